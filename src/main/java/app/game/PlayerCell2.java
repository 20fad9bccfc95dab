/*
 * Models a player's cell on top of Reactor. init sets up position, velocity and size limits and
 * resets all per-cell state. move then applies position and size updates, and each update call
 * eases speedFactor back to 1 and ticks the status countdowns down by one. Each countdown is -1
 * when inactive. absorb moves another cell's mass into this one, takes over its active countdowns
 * and records them as bits in the bonus packet. collectItems reads the queued packets plus that
 * bonus, and clearItems empties them, so bits set by absorb stay pending until clearItems runs.
 */
package app.game;

import app.action.BlobStatusPacket;
import app.action.Packet;
import java.util.ArrayList;
import java.util.List;
import game.Player;

public class PlayerCell2 extends Reactor implements Living {

    public static final float MIN_SIZE = MathUtil.safeSqrt(5.0F);
    public static final float MAX_MASS = MathUtil.safeSqrt(500000.0F);
    /**
     * 1.8 times MIN_SIZE. MIN_SIZE is the square root of 5, about 2.236, so this is about 4.02.
     */
    public static final float MERGE_SIZE = MIN_SIZE * 1.8F;
    /**
     * World lengths are given in multiples of the smallest cell's size: a NORMAL map side is
     * SCALE * 314.58, about 703.
     */
    public static final float SCALE = MIN_SIZE;

    public int teamId;
    public int colorId;
    /**
     * Multiplies the radius in getSpeed; update pulls it back toward 1.
     */
    public float speedFactor;
    public boolean alive;
    /**
     * Packets handed out by collectItems. init replaces the list, so re-running init on a cell
     * drops anything still queued.
     */
    public List<Packet> pendingItems;
    /**
     * Collects status bits set by absorb; collectItems only hands it out while its flags are
     * nonzero.
     */
    public BlobStatusPacket bonus;
    public float splitTimer;
    public float spawnTimer;
    public float scale;
    public float angle;
    public float velocityX2;
    public float velocityY2;
    public float targetX2;
    public float targetY2;
    public byte state;
    /**
     * The flags last given to move, returned by getFlags.
     */
    public short moveFlags = 0;
    // Countdowns, -1 when inactive; the flag number is the status bit set when passed on in absorb()
    public byte baseCooldown = 0;
    public byte cooldownFlag2 = 0;
    public byte cooldownFlag4 = 0;
    public byte cooldownFlag8 = 0;
    public byte cooldownFlag16 = 0;
    public byte cooldownFlag32 = 0;
    public byte cooldownFlag64 = 0;
    public byte cooldownFlag128 = 0;
    public byte extraCooldown = 0;
    public byte cooldownFlag512 = 0;
    public byte localCooldown = 0;
    public byte cooldownFlag4096 = 0;
    public byte orbiterCooldown = 0;
    /**
     * Disabled by pause, and also when absorb ends orbiterCooldown on the absorbed cell.
     */
    public Orbiter orbiter = null;
    /**
     * A second circle drawn for this cell, kept in view by the camera; null when there is none.
     */
    public Circle ghost = null;
    /** The side of each segment the renderer found this cell on, and the frame it looked in. */
    public final LobbyAccess[] wallSides = new LobbyAccess[7];
    public int sideCacheFrame = -1;
    /**
     * Static, so shared by every cell; changing either one affects all of them.
     */
    public static float shrinkRate = 0.01F;
    public static float maxSpeed = 1000.0F;

    public PlayerCell2(int teamId, int kind, float x, float y, float velocityX, float velocityY, float size, int colorId) {
        this.init(teamId, kind, x, y, velocityX, velocityY, size, colorId);
        // Every newly constructed cell is left paused after init has reset its state.
        this.pause();
    }

    @Override
    public boolean isAlive() {
        return this.alive;
    }

    @Override
    public short getFlags() {
        return this.moveFlags;
    }

    @Override
    public int getKind() {
        // The kind is stored as Reactor's level, which configure sets in init.
        return this.level;
    }

    @Override
    public float getX() {
        return this.targetX;
    }

    @Override
    public float getY() {
        return this.targetY;
    }

    @Override
    public boolean advance(float dt) {
        return super.advanceUntil(dt, 6480.0F);
    }

    @Override
    public void pause() {
        super.pause();
        // Read into a local so the null check and the disable call use the same reference.
        Orbiter orb = this.orbiter;
        if (orb != null) {
            orb.disable();
        }
        // Setting spawnTimer to 0 and scale to 1 puts these fields back to the values init gives
        // them.
        this.spawnTimer = 0.0F;
        this.scale = 1.0F;
    }

    @Override
    public void update(float dt, GameMode mode, WorldSize dim) {
        float factor = this.speedFactor;
        if (factor != 1.0F) {
            // Closes one eighth of the gap to 1 on each call: 2.0 becomes 1.875, then about 1.766.
            // Once within 0.01 it is set to exactly 1, so this branch stops running.
            this.speedFactor = factor += (1.0F - factor) / 8.0F;
            if (Math.abs(this.speedFactor - 1.0F) < 1.0E-2F) {
                this.speedFactor = 1.0F;
            }
        }
        super.update(dt, mode, dim);
        // Each countdown drops by one per call and stops at -1. A value of 3 reaches 0 after three
        // calls and -1 (inactive) after the fourth. extraCooldown is not counted down here.
        int cd = this.cooldownFlag8;
        if (cd > -1) {
            cd--;
            this.cooldownFlag8 = (byte) cd;
        }
        cd = this.baseCooldown;
        if (cd > -1) {
            cd--;
            this.baseCooldown = (byte) cd;
        }
        cd = this.cooldownFlag2;
        if (cd > -1) {
            cd--;
            this.cooldownFlag2 = (byte) cd;
        }
        cd = this.cooldownFlag4;
        if (cd > -1) {
            cd--;
            this.cooldownFlag4 = (byte) cd;
        }
        cd = this.cooldownFlag16;
        if (cd > -1) {
            cd--;
            this.cooldownFlag16 = (byte) cd;
        }
        cd = this.cooldownFlag32;
        if (cd > -1) {
            cd--;
            this.cooldownFlag32 = (byte) cd;
        }
        cd = this.cooldownFlag64;
        if (cd > -1) {
            cd--;
            this.cooldownFlag64 = (byte) cd;
        }
        cd = this.cooldownFlag128;
        if (cd > -1) {
            cd--;
            this.cooldownFlag128 = (byte) cd;
        }
        cd = this.localCooldown;
        if (cd > -1) {
            cd--;
            this.localCooldown = (byte) cd;
        }
        cd = this.cooldownFlag512;
        if (cd > -1) {
            cd--;
            this.cooldownFlag512 = (byte) cd;
        }
        cd = this.cooldownFlag4096;
        if (cd > -1) {
            cd--;
            this.cooldownFlag4096 = (byte) cd;
        }
        cd = this.orbiterCooldown;
        if (cd > -1) {
            cd--;
            this.orbiterCooldown = (byte) cd;
        }
    }

    void collectItems(List<Packet> items) {
        // Adds every queued packet, then adds bonus only when its flags are nonzero. Nothing is
        // removed, so a second call before clearItems yields the same items again.
        items.addAll(this.pendingItems);
        BlobStatusPacket bonus = this.bonus;
        if (bonus.flags != 0) {
            items.add(bonus);
        }
    }

    /**
     * Merges cell into this one. Only ROYALEDUO applies the partner rules; every other mode takes
     * the plain path of adding cell's mass here and pausing cell.
     */
    public void absorb(PlayerCell2 cell, Player affected, GameMode type) {
        Player partner;
        if (type == GameMode.ROYALEDUO) {
            // If affected is set to auto-respawn and its partner's playerId equals this cell's
            // colorId, only auto-respawn is turned off. Because of the early return, no mass moves
            // and no countdowns are handed over.
            if (affected.isAutoRespawn() && (partner = affected.partner) != null && partner.playerId == this.colorId) {
                affected.setAutoRespawn(false);
                return;
            } else if (affected.aliveCellCount() == 1 && (partner = affected.partner) != null && partner.playing) {
                if (partner.isAutoRespawn()) {
                    this.addThrottle(cell.getThrottle() + 5.0F);
                    cell.pause();
                } else {
                    this.addThrottle(cell.getThrottle() - 5.0F);
                    cell.snapTo(5.0F);
                    affected.setAutoRespawn(true);
                }
            } else {
                this.addThrottle(cell.getThrottle());
                cell.pause();
            }
        } else {
            this.addThrottle(cell.getThrottle());
            cell.pause();
        }
        // Each active countdown on cell (0 or more) is copied here and sets its bit in bonus. It
        // is then set to -1 on cell so it is not carried over twice. A countdown already active on
        // this cell is overwritten.
        if (cell.cooldownFlag16 >= 0) {
            this.bonus.addFlags((short) 0x10);
            this.cooldownFlag16 = cell.cooldownFlag16;
            cell.cooldownFlag16 = -1;
        }
        if (cell.cooldownFlag8 >= 0) {
            this.bonus.addFlags((short) 8);
            this.cooldownFlag8 = cell.cooldownFlag8;
            cell.cooldownFlag8 = -1;
        }
        if (cell.cooldownFlag4 >= 0) {
            this.bonus.addFlags((short) 4);
            this.cooldownFlag4 = cell.cooldownFlag4;
            cell.cooldownFlag4 = -1;
        }
        if (cell.cooldownFlag2 >= 0) {
            this.bonus.addFlags((short) 2);
            this.cooldownFlag2 = cell.cooldownFlag2;
            cell.cooldownFlag2 = -1;
        }
        if (cell.cooldownFlag32 >= 0) {
            this.bonus.addFlags((short) 0x20);
            this.cooldownFlag32 = cell.cooldownFlag32;
            cell.cooldownFlag32 = -1;
        }
        if (cell.cooldownFlag64 >= 0) {
            this.bonus.addFlags((short) 0x40);
            this.cooldownFlag64 = cell.cooldownFlag64;
            cell.cooldownFlag64 = -1;
        }
        if (cell.cooldownFlag4096 >= 0) {
            this.bonus.addFlags((short) 0x1000);
            this.cooldownFlag4096 = cell.cooldownFlag4096;
            cell.cooldownFlag4096 = -1;
        }
        // The orbiter countdown is not handed over: it is ended on cell and cell's orbiter is
        // disabled, with no bonus bit set.
        if (cell.orbiterCooldown >= 0) {
            cell.orbiterCooldown = -1;
            Orbiter t = cell.orbiter;
            if (t != null) {
                t.disable();
            }
        }
        if (cell.cooldownFlag128 >= 0) {
            this.bonus.addFlags((short) 0x80);
            this.cooldownFlag128 = cell.cooldownFlag128;
            cell.cooldownFlag128 = -1;
        }
        if (cell.cooldownFlag512 >= 0) {
            this.bonus.addFlags((short) 0x200);
            this.cooldownFlag512 = cell.cooldownFlag512;
            cell.cooldownFlag512 = -1;
        }
        // localCooldown is likewise only ended on cell. absorb leaves baseCooldown and
        // extraCooldown alone.
        if (cell.localCooldown >= 0) {
            cell.localCooldown = -1;
        }
    }

    /**
     * Resets every per-cell field, so calling it again reuses the cell. pendingItems and bonus are
     * created anew each time, so references to the old ones held elsewhere no longer affect this
     * cell.
     */
    public void init(int teamId, int kind, float x, float y, float velocityX, float velocityY, float size, int colorId) {
        super.configure(kind, x, y, velocityX, velocityY, size, 5.0F, PlayerCell2.MIN_SIZE, 500000.0F);
        this.teamId = teamId;
        this.colorId = colorId;
        this.pendingItems = new ArrayList<Packet>(2);
        this.moveFlags = 0;
        // -1 marks every countdown inactive, so update skips them and absorb hands none over until
        // one is set to 0 or more.
        this.baseCooldown = this.cooldownFlag2 = this.cooldownFlag4 = this.cooldownFlag8 = this.cooldownFlag16 = this.cooldownFlag32 = this.cooldownFlag64 = this.cooldownFlag128 = this.extraCooldown = this.localCooldown = this.cooldownFlag512 = this.cooldownFlag4096 = this.orbiterCooldown = -1;
        this.bonus = new BlobStatusPacket(colorId, kind, 0);
        this.orbiter = null;
        this.splitTimer = this.spawnTimer = 0.0F;
        this.speedFactor = this.scale = 1.0F;
        this.velocityX2 = this.velocityY2 = this.targetX2 = this.targetY2 = 0.0F;
        this.state = 0;
        this.angle = 0.0F;
    }

    void clearItems() {
        this.pendingItems.clear();
        this.bonus.clearFlags();
    }

    /**
     * Stores flags as given and recomputes the facing angle only for real moves. A positive
     * newSize snaps the size, while 0 or less keeps the current size. spawnTime is passed on to
     * setDelay.
     */
    public void move(float newX, float newY, float newSize, short flags, float spawnTime) {
        this.moveFlags = flags;
        float ox = newX - this.targetX;
        float oy = newY - this.targetY;
        // Offsets of 0.001 or less on both axes keep the previous angle, since a near-zero offset
        // gives no usable direction.
        if (Math.abs(ox) > 1.0E-3F || Math.abs(oy) > 1.0E-3F) {
            this.angle = -MathUtil.angleOf(oy, ox);
        }
        super.moveTo(newX, newY);
        if (newSize > 0.0F) {
            super.snapTo(newSize);
        }
        // Runs after the optional snap, so it reads targetRadius as the snap left it.
        super.resizeTo(this.targetRadius);
        super.setDelay(spawnTime);
    }

    /**
     * The cell's mass. Its size is the square root of its mass.
     */
    public float getMass() {
        return this.getThrottle();
    }

    public float getSpeed() {
        // Example: radius 10 with speedFactor 1.5 gives 15; as update eases the factor back to 1,
        // the speed falls back to the radius.
        return radius * this.speedFactor;
    }
}
