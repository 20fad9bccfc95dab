/*
 * Keeps a cell's spawn point, age, team, skin and colours on top of Reactor's movement, with state
 * telling whether it has been placed yet. initialize(...) readies it at its spawn point as
 * INACTIVE with no team and neutral skin; applySpawn(...) then jumps it to its target position and
 * size, takes skin and colours from the player and sets state from the size argument; moveTo(...)
 * also makes it NORMAL.
 */
package app.game;

import game.Player;

public class PlayerCell extends Reactor {
   public static final float START_SIZE;
   public static final float MIN_SIZE;
   float spawnX;
   float spawnY;
   public float timeAlive = 0.0F;
   public float timeSinceSplit = 0.0F;
   public PlayerCell.CellState state = PlayerCell.CellState.INACTIVE;
   public int eatCount;
   public int teamIndex;
   boolean isDead;
   boolean isInvisible;
   public boolean isVisible;
   public boolean isGhost;
   public int colorFill;
   public int colorBorder;
   public EjectType skin;
   public Mode skinStyle;
   /** Heading the cell's skin is drawn turned to (radians). */
   public float angle;

   @Override
   public boolean advance(float delta) {
      return super.advanceUntil(delta, 6480.0F);
   }

   @Override
   public void moveTo(float x, float y) {
      // A cell not yet NORMAL first jumps to the new point, so Reactor's moveTo starts from there;
      // a NORMAL cell moves on from where it is.
      if (this.state != PlayerCell.CellState.NORMAL) {
         super.x = x;
         super.y = y;
      }

      super.moveTo(x, y);
      super.radiusSpeed = 0.0F;
      this.state = PlayerCell.CellState.NORMAL;
   }

   public void initialize(int type, float spawnX, float spawnY, float x, float y, float velocityX, float velocityY) {
      // The x and y given to configure are overwritten just below, so the cell's current position
      // starts at the spawn point.
      super.configure(type, x, y, velocityX, velocityY, START_SIZE, START_SIZE, MIN_SIZE, 500000.0F);
      this.spawnX = spawnX;
      this.spawnY = spawnY;
      super.x = spawnX;
      super.y = spawnY;
      this.timeAlive = 0.0F;
      this.timeSinceSplit = 0.0F;
      this.state = PlayerCell.CellState.INACTIVE;
      this.eatCount = 0;
      this.teamIndex = -1;
      this.isDead = false;
      this.isInvisible = false;
      this.isVisible = true;
      this.skin = EjectType.NONE;
      this.skinStyle = Mode.NORMAL;
      this.colorFill = 0;
      this.colorBorder = 0;
   }

   void applySpawn(float x, float y, float timeAlive, float size, byte teamIndex, Player player, GameMode mode) {
      super.startX = super.x;
      super.startY = super.y;
      this.teamIndex = teamIndex;
      super.targetX = x;
      super.targetY = y;
      this.timeAlive = timeAlive;
      if (player != null) {
         this.skin = player.ejectType;
         this.skinStyle = player.clickMode;
         ColoredCell team = player.team;
         // team modes take the team's colours when the player has one
         if (mode != GameMode.TEAMS && mode != GameMode.CTF && mode != GameMode.TEAMS_TIME && mode != GameMode.ZA && mode != GameMode.SOCCER && mode != GameMode.DOMINATION && mode != GameMode.PAINT && mode != GameMode.TEAM_DEATHMATCH && mode != GameMode.X && mode != GameMode.X17 && mode != GameMode.X20 || team == null) {
            this.colorFill = player.color;
            this.colorBorder = player.outlineColor;
         } else {
            this.colorFill = team.fillColor;
            this.colorBorder = team.strokeColor;
         }
      } else {
         this.skin = EjectType.NONE;
         this.skinStyle = Mode.NORMAL;
         // Without a player the cell gets no skin and fixed fallback fill and border colours.
         this.colorFill = -8355712;
         this.colorBorder = -6250336;
      }

      // Only a positive size changes the radius; zero or a negative size leaves it as it was.
      if (size > 0.0F) {
         this.snapTo(size);
      }

      // Negative infinity is the one value that keeps the cell INACTIVE; any other size, including
      // zero, marks it NORMAL.
      if (size == Float.NEGATIVE_INFINITY) {
         this.state = PlayerCell.CellState.INACTIVE;
      } else {
         this.state = PlayerCell.CellState.NORMAL;
      }

      // Position and radius jump straight to their targets with all speeds cleared, so no motion
      // carries over from before the spawn.
      super.x = super.targetX;
      super.y = super.targetY;
      super.radius = super.targetRadius;
      super.velocityX = 0.0F;
      super.velocityY = 0.0F;
      super.radiusSpeed = 0.0F;
      this.resetElapsed();
   }

   static {
      START_SIZE = MathUtil.safeSqrt(5.0F);
      MIN_SIZE = MathUtil.safeSqrt(PlayerCell2.MIN_SIZE);
      float maxMass = PlayerCell2.MAX_MASS;
   }

   /**
    * INACTIVE after initialize or an applySpawn with size negative infinity; NORMAL after any
    * other applySpawn or any moveTo.
    */
   public static enum CellState {
      INACTIVE,
      NORMAL;
   }
}
