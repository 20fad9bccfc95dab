/*
 * Computer-controlled Player. setup chooses tuning numbers by difficulty id, setMode switches
 * between Behavior states under a timer, and fireWeapon queues a random pick from one of two item
 * pools as an EmotePacket on the primary cell. update runs the Player update, then may fire from
 * the meander pool when the given player has no live cells. Call setup before relying on setMode,
 * since setup sets aggressionTicks.
 */
package app.game;

import app.action.EmotePacket;
import java.util.Random;
import net.ixvevel.Sprite;

public class Drone extends Player
{
    /**
     * Item pools for fireWeapon: meandering draws from this one, otherwise chaseWeapons. Each slot
     * is equally likely, so a value that appears twice is drawn twice as often.
     */
    public static final int[] meanderWeapons;
    public static final int[] chaseWeapons;
    public int level;
    public int chaseTimer;
    public int fireCooldown;
    public int modeTimer;
    public int chaseBoost;
    public int shotsFired;
    public Behavior mode;
    public int spawnDelay;
    public int reloadCount;
    private int aggressionTicks;
    public int ammo;
    public BlackHole hole;
    
    static {
        meanderWeapons = new int[] { 1, 2, 3, 4, 6, 6, 7, 8, 10, 11, 13, 16, 17, 20, 21, 27, 30, 31, 33, 35, 37, 42, 44, 46, 59, 66, 67, 668, 77, 82 };
        chaseWeapons = new int[] { 2, 8, 9, 12, 13, 14, 18, 19, 24, 25, 29, 30, 32, 34, 36, 38, 39, 41, 65, 71, 78, 84, 85 };
    }
    
    public Drone() {
        super();
        this.level = 1;
        this.chaseTimer = 0;
        this.fireCooldown = 0;
        this.modeTimer = 0;
        this.chaseBoost = 0;
        this.shotsFired = 0;
        this.ammo = 0;
        this.mode = Behavior.MEANDERING;
    }
    
    @Override
    public void onSpawn(final WorldSize worldSize, final Player leader, final GameMode mode, final int teamSize) {
        super.onSpawn(worldSize, leader, mode, teamSize);
        // After the Player spawn, shotsFired starts at the difficulty's spawnDelay instead of
        // zero.
        this.shotsFired = this.spawnDelay;
    }
    
    public void setup(final int playerCode, final int endpointSequence, final float x, final float y, final Difficulty diff, final GameMode mode, final Visibility visibility, final boolean authenticated, final int clanRoleId, final int teamId, final Random rnd) {
        // The sprite uses playerCode as both endpoint id and sequence, with the largest short as
        // version.
        final Sprite entry = new Sprite();
        entry.endpointId = playerCode;
        entry.sequence = playerCode;
        entry.version = Short.MAX_VALUE;
        super.init(entry, -2, endpointSequence, x, y, mode, visibility, "", new byte[0], authenticated, Rank.INVALID, 0L, 0L, clanRoleId, teamId, rnd, false);
        // Random heading in [-π, π).
        this.heading = rnd.nextFloat() * 2.0f * 3.1415927f + -3.1415927f;
        this.level = 1;
        this.modeTimer = 0;
        this.shotsFired = 0;
        this.mode = Behavior.MEANDERING;
        // Ids 1, 2 and 3 have their own values; any other id, 0 included, takes the default
        // branch.
        switch (diff.id) {
            case 1: { // MEDIUM
                this.aggressionTicks = 13;
                this.fireCooldown = 100;
                this.spawnDelay = 20;
                this.reloadCount = 10;
                break;
            }
            case 2: { // HARD
                this.aggressionTicks = 6;
                this.fireCooldown = 120;
                this.spawnDelay = 6;
                this.reloadCount = 5;
                break;
            }
            case 3: { // IMPOSSIBLE
                this.aggressionTicks = 6;
                this.fireCooldown = 300;
                this.spawnDelay = 6;
                this.reloadCount = 0;
                break;
            }
            default: {
                this.aggressionTicks = 20;
                this.fireCooldown = 80;
                this.spawnDelay = 100;
                this.reloadCount = 20;
                break;
            }
        }
    }
    
    public void fireWeapon(final boolean meandering, final Random rnd) {
        final int[] pool = meandering ? Drone.meanderWeapons : Drone.chaseWeapons;
        final PlayerCell2 primary = this.getCell();
        if (primary == null) {
            return;
        }
        // Each call draws one index uniformly from the chosen pool; with no primary cell nothing
        // is queued.
        final int item = pool[rnd.nextInt(pool.length)];
        primary.pendingItems.add(new EmotePacket(this.teamId, primary.layer, item, 0, 1101));
    }
    
    public void reload() {
        // Refills ammo to the difficulty's reloadCount, which is 0 for id 3.
        this.ammo = this.reloadCount;
    }
    
    public void setMode(final Behavior mode) {
        if (this.mode == mode) {
            return;
        }
        if (this.mode == Behavior.CHASING) {
            // Leaving CHASING sets chaseBoost even when the switch below is refused.
            this.chaseBoost = 30;
        }
        // A switch is refused while modeTimer is positive, unless the new mode is
        // DEFENSIVE_SHOOTING. An accepted switch restarts modeTimer at aggressionTicks (6 for ids
        // 2 and 3) and clears chaseTimer.
        if (this.modeTimer <= 0 || mode == Behavior.DEFENSIVE_SHOOTING) {
            this.mode = mode;
            this.modeTimer = this.aggressionTicks;
            this.chaseTimer = 0;
        }
    }
    
    @Override
    public boolean update(final Player player, final PlayerCell2 cell, final long time, final Visibility visibility, final Difficulty difficulty, final PlayMode playMode, final int feedInterval, final GameMode minDuration, final Random rnd) {
        super.update(player, cell, time, visibility, difficulty, playMode, feedInterval, minDuration, rnd);
        // 10% chance per call, and only when the player has no alive cells.
        if (player.getAliveCellCount() == 0 && rnd.nextDouble() < 0.1) {
            this.fireWeapon(true, rnd);
        }
        // Always returns false, whatever the Player update returned.
        return false;
    }
    
    public enum Behavior
    {
        MEANDERING, 
        CHASING, 
        FLEEING, 
        DEFENSIVE_SHOOTING, 
        TARGETING;
    }
}
