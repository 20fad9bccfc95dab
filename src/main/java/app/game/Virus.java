/*
 * A circle whose radius stays between MIN_SIZE and MAX_SIZE, turning its angle on each advance and
 * counting ticks down to zero.
 */
package app.game;

public class Virus extends Circle {
   public static final float MIN_SIZE;
   public static final float MAX_SIZE;
   public static final float LARGE_SIZE;
   public int type;
   public int ticks = 60;
   public boolean isActive = false;
   public float angle = 0.0F;
   public final int direction;

   public Virus(int direction, int type, float x, float y, float velocityX, float velocityY) {
      this.direction = direction;
      this.initialize(type, x, y, velocityX, velocityY, MAX_SIZE, 60);
   }

   @Override
   public boolean advance(float delta) {
      boolean result = super.advance(delta);
      // A smaller radius spins faster: at MAX_SIZE the fraction is 0 and clamps to about 0.0033,
      // giving 0.2 radians per unit of delta after the factor 60; at MIN_SIZE it is 1 and clamps
      // to about 0.0267, giving 1.6.
      float speed = MathUtil.clamp((MAX_SIZE - super.radius) / (MAX_SIZE - MIN_SIZE), 0.0033333334F, 0.026666667F);
      // Even direction values spin the other way.
      if (this.direction % 2 == 0) {
         speed = -speed;
      }

      this.angle += speed * 60.0F * delta;

      // Takes off whole turns while the angle is at or above 2π.
      while(this.angle >= 6.2831855F) {
         this.angle -= 6.2831855F;
      }

      return result;
   }

   public void initialize(int type, float x, float y, float velocityX, float velocityY, float radius, int ticks) {
      // The radius is clamped into MIN_SIZE..MAX_SIZE before the circle is reset.
      if (radius < MIN_SIZE) {
         radius = MIN_SIZE;
      }

      super.reset(x, y, radius > MAX_SIZE ? MAX_SIZE : radius);
      this.type = type;
      super.velocityX = velocityX;
      super.velocityY = velocityY;
      this.ticks = ticks;
      this.angle = 0.0F;
   }

   public void tick() {
      if (this.ticks > 0) {
         --this.ticks;
      }

   }

   public void reinitialize(float x, float y, float radius, int ticks, float delay) {
      super.animateTo(x, y, radius);
      this.ticks = ticks;
      if (ticks > 0) {
         super.resetPosition();
      }

      super.setDelay(delay);
   }

   static {
      MIN_SIZE = MathUtil.safeSqrt(70.0F);
      MAX_SIZE = MathUtil.safeSqrt(560.0F);
      LARGE_SIZE = MathUtil.safeSqrt(2000.0F);
   }
}
