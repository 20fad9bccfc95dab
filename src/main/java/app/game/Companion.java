/*
 * Describes a satellite of a Player that reads most of its values from its owner: the orbit offset
 * comes from the owner's radius, the radius from the owner's speed and the kind from the owner's
 * flags. Each instance fixes its direction and its sway side once, at construction.
 */
package app.game;

import java.util.Random;

public final class Companion extends Body implements Placeable {
   public final Player owner;
   public final int index;
   public final float baseSin;
   public final float baseCos;
   public final float swayOffset;
   public final float swayAmount;

   /**
    * The random choice only picks a side: the offset is ±0.4 and the amount is ±sqrt(0.4), about
    * ±0.632, and both always share the same sign.
    */
   public Companion(Player owner, int index, float angle, Random random) {
      this.owner = owner;
      this.index = index;
      this.baseCos = MathUtil.cosine(angle);
      this.baseSin = MathUtil.sine(angle);
      if (random.nextBoolean()) {
         this.swayOffset = 0.4F;
         this.swayAmount = MathUtil.safeSqrt(0.4F);
      } else {
         this.swayOffset = -0.4F;
         this.swayAmount = -MathUtil.safeSqrt(0.4F);
      }

   }

   public final float getOrbitX() {
      return this.owner.radius + this.swayAmount;
   }

   @Override
   public final boolean isActive() {
      return this.owner.eliminated || this.disabled;
   }

   @Override
   public final float getRadius() {
      return this.owner.speed + this.swayOffset;
   }

   public final float getScale() {
      // Owner radius is sqrt(speed), so the first argument is sqrt(speed / 2000), which equals 1 at
      // speed 2000.
      return MathUtil.lerpClamped(this.owner.radius / MathUtil.safeSqrt(2000.0F), 4.0F, 1.0F);
   }

   @Override
   public final float getHeight() {
      return this.posX;
   }

   @Override
   public final short getKind() {
      // Sets bit 8192 on the owner's flags, so an owner kind of 0 becomes 8192 and a kind of 5
      // becomes 8197.
      return (short)(this.owner.dirtyFlags | 8192);
   }

   @Override
   public final float getWeight() {
      return this.posY;
   }

   @Override
   public final int getIndex() {
      return this.index;
   }
}
