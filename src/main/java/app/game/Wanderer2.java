package app.game;

import app.packet.OpcodePacket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/* A wanderer that follows a zone pattern and can be attached to an army,
 * carrying a projectile aimed at a player while attached. */
public final class Wanderer2 extends Wanderer {
    /* A speed derived from the world's base size. */
    public static final float BASE_SPEED = GameWorld.BASE_SIZE * 0.0035f;

    /* Index given at construction. */
    public final int slot;

    /* Set again whenever the wanderer is reset or attached. */
    public boolean needsRoute = true;
    /* Counter behind the pattern cycle; -1 when the pattern does not cycle. */
    public long patternTick;
    public Zone pattern;
    public Emblem morph;
    public int pause = 0;
    public boolean frozen = false;

    /* Time accumulated since the last snap back, capped at 0.6. */
    public float wanderTimer = 0;

    public Body lastHit = null;

    public Player currentTarget = null;

    /* The army this wanderer is attached to. */
    public Army owner = null;

    /* The projectile created when the wanderer is attached with a target. */
    public Projectile projectile = null;

    public Army spawnedBy = null;

    public Wanderer2(int runIndex, Faction blob, GameMode worldMode, Random random, float speed) {
        world = blob;
        kind = worldMode;
        this.speed = speed;
        reset(random);
        // Assigned after reset(random), and radius is set afterwards too, so whatever reset leaves
        // in radius is replaced by SIZE.
        slot = runIndex;
        radius = Wanderer.SIZE;
    }

    @Override
    public final void detach(boolean exiting) {
        detachOwner();
        super.detach(exiting);
    }

    /**
     * Attaches the wanderer to an army, with a projectile at the wanderer's
     * position aimed at the given player, and logs the event on the army.
     */
    public final void attachWithProjectile(Army army, Player target) {
        // Detaching first clears any earlier owner link and projectile; a projectile made before
        // this call would be discarded.
        detach(false);
        projectile = new Projectile(
                posX, posY, radius, target);
        owner = army;
        // Links both ways; detachOwner removes the army's link again.
        army.wanderer = this;
        army.eventLog.add(new OpcodePacket(4));
        needsRoute = true;
        spawnedBy = null;
        currentTarget = null;
    }

    /**
     * Picks a random available zone other than {@code ZONE_23} (any zone but
     * {@code ZONE_23} when none is available), starts the pattern cycle when
     * {@code ZONE_11} is picked, and resets the wanderer.
     */
    public final void chooseNewPattern(Random random, boolean[] availableZones) {
        ArrayList<Zone> available = new ArrayList<>(24);
        for (Zone candidate : Zone.VALUES) {
            // ZONE_23 is tested first, so index 23 is never read; availableZones needs at least 23
            // entries.
            if (candidate != Zone.ZONE_23 && availableZones[candidate.code()]) {
                available.add(candidate);
            }
        }
        if (available.isEmpty()) {
            available.addAll(Arrays.asList(Zone.VALUES));
            available.remove(Zone.ZONE_23);
        }
        Zone selected = available.get(random.nextInt(available.size()));
        pattern = selected;
        // Only ZONE_11 starts a cycle. advancePattern then moves the tick from 0 to 1, giving
        // offset 0, and replaces ZONE_11 with a cycle zone.
        patternTick = selected == Zone.ZONE_11 ? 0L : -1L;
        if (patternTick != -1L) {
            advancePattern(availableZones);
        }
        morph = Emblem.NONE;
        needsRoute = true;
        spawnedBy = null;
        currentTarget = null;
        pause = 0;
        lastHit = null;
        detachOwner();
        reset(random);
        radius = SIZE;
    }

    public final void detachOwner() {
        if (owner != null) {
            owner.wanderer = null;
            owner = null;
        }
        projectile = null;
    }

    public final void advancePattern(boolean[] availableZones) {
        // The tick grows by 1 per call, so the zone changes every tenth call: tick 9 becomes 10,
        // which gives offset 1.
        int offset = (int) (++patternTick / 10) % 23;
        /* Skip zones that are out of range, unavailable, ZONE_11, ZONE_16 or
         * ZONE_17, for at most 23 tries. */
        for (int attempt = 0;
             attempt < 23 && (offset >= availableZones.length
                     || !availableZones[offset]
                     || Zone.VALUES[offset] == Zone.ZONE_11
                     || Zone.VALUES[offset] == Zone.ZONE_16
                     || Zone.VALUES[offset] == Zone.ZONE_17);
             attempt++) {
            // Adding 10 moves exactly one zone forward. After 23 failed tries the last offset is
            // kept, even if it is unavailable.
            offset = (int) ((patternTick += 10) / 10) % 23;
        }
        // Reached only when every try failed; the cycle never stays on ZONE_11.
        if (Zone.VALUES[offset] == Zone.ZONE_11) {
            offset = (int) ((patternTick += 10) / 10) % 23;
        }
        pattern = Zone.VALUES[offset];
    }

    /* Advances the wanderer with the snap-back check; a snap back clears the
     * timer. */
    @Override
    public final boolean advanceBy(float elapsed) {
        // The timer stops growing once it reaches 0.6: 0.5 plus 0.2 is stored as 0.6.
        if (wanderTimer < 0.6F && (wanderTimer += elapsed) > 0.6F) {
            wanderTimer = 0.6F;
        }
        // A gap above √6480 ≈ 80.5 between the trailing and current positions snaps the body.
        boolean snapped = advance(elapsed, 6480.0f);
        if (snapped) {
            wanderTimer = 0.0f;
        }
        return snapped;
    }

    @Override
    public final void attachTo(Army army, Player target) {
        // The earlier owner link and projectile are cleared before the superclass attaches.
        detachOwner();
        super.attachTo(army, target);
        needsRoute = true;
        spawnedBy = null;
        currentTarget = null;
    }

}
