/*
 * Models one participant whose size follows its speed. tick eases speed toward a clamped target,
 * derives radius and power from the speed, and counts down the timed effects, where -1 means
 * inactive and zero or more means active. transferEffects hands other's target to shiftTarget and
 * takes over other's active effects, recording each one as a bit on body. init resets every field
 * so an instance can be set up again.
 */
package app.game;

import app.packet.FlaggedPairPacket;
import app.dialog.DialogHelper;
import java.util.ArrayList;

public final class Player extends Vehicle implements Placeable {
   public FlaggedPairPacket body;
   public ArrayList attachments;
   public int team;
   public float recoil;
   public float pulseTime;
   public float driftX;
   public float shakeTime;
   public float driftY;
   public float speedScale;
   public byte stateBits;
   public int clientId;
   public float pulseScale;
   public short dirtyFlags;
   public byte shieldTicks;
   public byte speedTicks;
   public byte magnetTicks;
   public byte boostTicks;
   public byte ghostTicks;
   public byte frozenTicks;
   public byte stunTicks;
   public byte slowTicks;
   public byte invertTicks;
   public byte sizeTicks;
   public byte jumpTicks;
   public byte reverseTicks;
   public byte freezeTicks;
   public byte holdTicks;
   public float wobble;
   public float lagOffset;
   public Companion companion;
   public boolean eliminated;
   public static final float baseSize = MathUtil.safeSqrt(5.0F);
   public static final float largeSize;

   public Player(int clientId, int index, float x, float y, float initialSpeed, float mass, float angle, int team) {
      // init runs first and disable second, so a fresh player starts disabled, with its drift and
      // pulse reset.
      this.init(clientId, index, x, y, initialSpeed, mass, angle, team);
      this.disable();
   }

   public final void collectAttachments(ArrayList list) {
      list.addAll(this.attachments);
      // body is added only while one of its flag bits is set, so a player with no effects
      // contributes just its attachments.
      if (this.body.flags != 0) {
         list.add(this.body);
      }

   }

   public final void transferEffects(Player other, Army army, GameMode mode) {
      // In ROYALEDUO the outcome depends on the army; in every other mode other's target goes to
      // shiftTarget and other is disabled.
      if (mode == GameMode.ROYALEDUO) {
         // If the army is defending and its leader is on this team, the army is stopped and the
         // method returns at once, so no target and no effect moves.
         if (army.isDefending() && army.leader != null && army.leader.team == this.team) {
            army.setRunning(false);
            return;
         } else if (army.countAlive() == 1 && army.leader != null && army.leader.alive) {
            if (army.leader.isDefending()) {
               this.shiftTarget(other.target + 5.0F);
               other.disable();
            } else {
               this.shiftTarget(other.target - 5.0F);
               other.setSpeed(5.0F);
               army.setRunning(true);
            }
         } else {
            this.shiftTarget(other.target);
            other.disable();
         }
      } else {
         this.shiftTarget(other.target);
         other.disable();
      }

      // Each active effect moves across with its remaining ticks and sets a body flag bit: speed
      // 2, magnet 4, boost 8, ghost 16, frozen 32, stun 64, slow 128, size 512, reverse 4096.
      // other is left at -1 for each of them.
      if (other.ghostTicks >= 0) {
         this.body.addFlags((short)16);
         this.ghostTicks = other.ghostTicks;
         other.ghostTicks = -1;
      }

      if (other.boostTicks >= 0) {
         this.body.addFlags((short)8);
         this.boostTicks = other.boostTicks;
         other.boostTicks = -1;
      }

      if (other.magnetTicks >= 0) {
         this.body.addFlags((short)4);
         this.magnetTicks = other.magnetTicks;
         other.magnetTicks = -1;
      }

      if (other.speedTicks >= 0) {
         this.body.addFlags((short)2);
         this.speedTicks = other.speedTicks;
         other.speedTicks = -1;
      }

      if (other.frozenTicks >= 0) {
         this.body.addFlags((short)32);
         this.frozenTicks = other.frozenTicks;
         other.frozenTicks = -1;
      }

      if (other.stunTicks >= 0) {
         this.body.addFlags((short)64);
         this.stunTicks = other.stunTicks;
         other.stunTicks = -1;
      }

      if (other.reverseTicks >= 0) {
         this.body.addFlags((short)4096);
         this.reverseTicks = other.reverseTicks;
         other.reverseTicks = -1;
      }

      // Freeze and jump are cleared on other without being moved, and a cleared freeze also
      // disables other's companion. Shield and invert stay with other.
      if (other.freezeTicks >= 0) {
         other.freezeTicks = -1;
         if (other.companion != null) {
            other.companion.disabled = true;
         }
      }

      if (other.slowTicks >= 0) {
         this.body.addFlags((short)128);
         this.slowTicks = other.slowTicks;
         other.slowTicks = -1;
      }

      if (other.sizeTicks >= 0) {
         this.body.addFlags((short)512);
         this.sizeTicks = other.sizeTicks;
         other.sizeTicks = -1;
      }

      if (other.jumpTicks >= 0) {
         other.jumpTicks = -1;
      }

   }

   public final void init(int clientId, int index, float x, float y, float initialSpeed, float mass, float angle, int team) {
      // Every timed effect starts at -1, meaning inactive, and body is a new packet for this team
      // and index with no flags set.
      this.configure(index, x, y, initialSpeed, mass, angle, 5.0F, baseSize, 500000.0F);
      this.clientId = clientId;
      this.team = team;
      this.attachments = new ArrayList(2);
      this.driftX = 0.0F;
      this.driftY = 0.0F;
      this.pulseScale = 1.0F;
      this.dirtyFlags = 0;
      this.shieldTicks = -1;
      this.speedTicks = -1;
      this.magnetTicks = -1;
      this.boostTicks = -1;
      this.ghostTicks = -1;
      this.frozenTicks = -1;
      this.stunTicks = -1;
      this.slowTicks = -1;
      this.invertTicks = -1;
      this.jumpTicks = -1;
      this.sizeTicks = -1;
      this.reverseTicks = -1;
      this.freezeTicks = -1;
      this.body = new FlaggedPairPacket(team, index, 0);
      this.holdTicks = 0;
      this.companion = null;
      this.recoil = 0.0F;
      this.speedScale = 1.0F;
      this.wobble = 0.0F;
      this.pulseTime = 0.0F;
      this.lagOffset = 0.0F;
      this.shakeTime = 0.0F;
      this.stateBits = 0;
   }

   public final void tick(float delta, GameMode mode) {
      if (this.speedScale != 1.0F) {
         // speedScale closes one eighth of its gap to 1 each tick, so 0.5 becomes 0.5625, and it
         // snaps to 1 once it is within 0.01.
         this.speedScale = (1.0F - this.speedScale) / 8.0F + this.speedScale;
         if (Math.abs(this.speedScale - 1.0F) < 0.01F) {
            this.speedScale = 1.0F;
         }
      }

      if (this.target < this.minSpeed) {
         this.target = this.minSpeed;
      }

      if (this.target > this.maxSpeed) {
         this.target = this.maxSpeed;
      }

      // Above 1000 the target decays by sqrt(target - 1000) * delta / 10, so a target of 1100 with
      // delta 1 drops by 1. In modes with id 19 (X6) or 24 (X9), a target of 5000 or more decays
      // with delta * 2 instead, twenty times faster: 5000 drops by about 126.5.
      if (this.target > 1000.0F) {
         if (mode.id != 19 && mode.id != 24) {
            this.updateTarget(this.target - MathUtil.safeSqrt(this.target - 1000.0F) * delta * 1.0F / 10.0F);
         } else if (this.target >= 5000.0F) {
            this.updateTarget(this.target - MathUtil.safeSqrt(this.target - 1000.0F) * delta * 2.0F);
         } else {
            this.updateTarget(this.target - MathUtil.safeSqrt(this.target - 1000.0F) * delta * 1.0F / 10.0F);
         }
      }

      if (this.speed != this.target) {
         this.speed = DialogHelper.approach(this.target, this.speed, 0.2F, this.speed);
         if (Math.abs(this.speed - this.target) < 0.01F) {
            this.speed = this.target;
         }

         if (this.speed < this.minSpeed) {
            this.speed = this.minSpeed;
         }

         if (this.speed > this.maxSpeed) {
            this.speed = this.maxSpeed;
         }

         // Size and power are recomputed only when speed changed. Speed 100 gives radius 10.
         this.radius = MathUtil.safeSqrt(this.speed);
         // Power falls as the radius grows, with exponent 0.37037036 (10/27). At radius 10 the
         // divisor is about 2.346, so a mass of 1 gives a power of about 14.9.
         this.power = this.mass * 35.0F / MathUtil.safePow(this.radius, 0.37037036F);
      }

      // Each counter above -1 drops by one per tick and then rests at -1, so a value of n stays
      // active for n + 1 more ticks. invertTicks and holdTicks are not counted down here.
      if (this.boostTicks > -1) {
         --this.boostTicks;
      }

      if (this.shieldTicks > -1) {
         --this.shieldTicks;
      }

      if (this.speedTicks > -1) {
         --this.speedTicks;
      }

      if (this.magnetTicks > -1) {
         --this.magnetTicks;
      }

      if (this.ghostTicks > -1) {
         --this.ghostTicks;
      }

      if (this.frozenTicks > -1) {
         --this.frozenTicks;
      }

      if (this.stunTicks > -1) {
         --this.stunTicks;
      }

      if (this.slowTicks > -1) {
         --this.slowTicks;
      }

      if (this.jumpTicks > -1) {
         --this.jumpTicks;
      }

      if (this.sizeTicks > -1) {
         --this.sizeTicks;
      }

      if (this.reverseTicks > -1) {
         --this.reverseTicks;
      }

      if (this.freezeTicks > -1) {
         --this.freezeTicks;
      }

   }

   @Override
   public final void disable() {
      this.disabled = true;
      if (this.companion != null) {
         this.companion.disabled = true;
      }

      this.driftY = 0.0F;
      this.pulseScale = 1.0F;
   }

   public final float getEffectiveSize() {
      // tick eases speedScale back to 1, so a reduced scale lowers the result only briefly: power
      // 14.9 at scale 0.5 gives 7.45.
      return this.power * this.speedScale;
   }

   @Override
   public final boolean isActive() {
      return this.eliminated;
   }

   @Override
   public final float getHeight() {
      return this.posX;
   }

   @Override
   public final short getKind() {
      return this.dirtyFlags;
   }

   @Override
   public final float getWeight() {
      return this.posY;
   }

   @Override
   public final int getIndex() {
      return this.mode;
   }

   @Override
   public final boolean advanceBy(float amount) {
      return this.advance(amount, 6480.0F);
   }

   static {
      // Runs after baseSize's initializer, which comes earlier in the file, so largeSize is
      // sqrt(5) * 1.8, about 4.02.
      largeSize = baseSize * 1.8F;
      // result is not used
      MathUtil.safeSqrt(500000.0F);
   }
}
