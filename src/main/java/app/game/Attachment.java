/*
 * Models an object a player can carry, placed at a spawn point read from its shape cell until
 * attachTo binds it to a player and cell, and returned to a free state by detach or respawn. A
 * host and its attachment point at each other, so attachTo and detach keep player.attachment in
 * step with host. The drop delay that detach adds depends on whether the mode is CTF or SOCCER.
 * init must run before respawn, because respawn reads shape, mode and the spawn range.
 */
package app.game;

import game.Player;

import app.action.CtfGainedPacket;
import java.util.Random;

public class Attachment extends Circle
{
    public static final float SPAWN_RADIUS;
    private GameMode mode;
    /**
     * Holds the map half size passed to init; respawn uses it as the upper bound of the random y
     * in SOCCER.
     */
    private float randomSpeed;
    public ColoredCell shape;
    public Player previousHost;
    public Player host;
    public PlayerCell2 world;
    public boolean free;
    public float holdTime;
    public boolean active;
    
    static {
        SPAWN_RADIUS = ColoredCell.DEFAULT_SIZE;
    }
    
    public Attachment() {
        super();
        this.free = true;
        this.holdTime = 0.0f;
        this.active = true;
    }
    
    public void attachTo(final Player player, final PlayerCell2 cell) {
        // Detaching first, with no delay, clears the previous host's attachment field before the
        // new player takes over.
        this.detach(false);
        this.host = player;
        this.world = cell;
        this.targetX = this.world.targetX;
        this.targetY = this.world.targetY;
        this.velocityX = 0.0f;
        this.velocityY = 0.0f;
        this.free = false;
        this.holdTime = 0.0f;
        this.active = false;
        player.attachment = this;
        // Every attach queues a stat event on the new host.
        player.statEvents.add(new CtfGainedPacket());
    }
    
    public void respawn(final Random rand) {
        // In SOCCER the y is random in [0, map half size): half size 500 and nextFloat 0.3 give
        // 150. Other modes reuse the shape's target y.
        super.reset(this.shape.targetX, (this.mode == GameMode.SOCCER) ? (rand.nextFloat() * this.randomSpeed) : this.shape.targetY, Attachment.SPAWN_RADIUS);
        this.active = true;
        this.velocityX = 0.0f;
        this.velocityY = 0.0f;
        this.free = true;
        this.holdTime = 0.0f;
        // detach copies host into previousHost, so previousHost can only be cleared after this
        // call.
        this.detach(false);
        this.previousHost = null;
    }
    
    public void init(final ColoredCell attached, final GameMode mode, final Random rand, final float mapHalfSize) {
        this.shape = attached;
        this.mode = mode;
        this.randomSpeed = mapHalfSize;
        // shape, mode and range must be assigned before respawn reads them.
        this.respawn(rand);
    }
    
    public void detach(final boolean addDelay) {
        if (this.host != null) {
            this.host.attachment = null;
            // PowerUpCarrier instances never add a delay, and modes other than CTF and SOCCER
            // leave respawnDelay unchanged.
            if (addDelay && !(this instanceof PowerUpCarrier)) {
                if (this.mode == GameMode.CTF) {
                    this.host.respawnDelay = 3.0f;
                }
                if (this.mode == GameMode.SOCCER) {
                    this.host.respawnDelay = 1.5f;
                }
            }
        }
        // Runs even with no host, so detaching a free object sets previousHost to null.
        this.previousHost = this.host;
        this.host = null;
        this.world = null;
        this.holdTime = 0.0f;
    }
    
    public void relocate(final float x, final float y, final ColoredCell shape) {
        super.moveTo(x, y);
        this.shape = shape;
    }
    
    public Attachment(final ColoredCell shape, final GameMode gameMode, final Random rand, final float mapSize) {
        super();
        this.free = true;
        this.holdTime = 0.0f;
        this.active = true;
        this.init(shape, gameMode, rand, mapSize);
    }
}
