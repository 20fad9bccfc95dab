package app.game;

import java.util.Arrays;

/**
 * Positional state of a round, moving body.
 *
 * The pose is carried with two coordinates per axis:
 *   posX / posY       the current position
 *   prevX / prevY     the trailing position, carried toward the current one
 *                     along the velocity by {@link #advance}
 *
 * The body also keeps its start point, its radius, per-wall side flags and a
 * cached distance from the last overlap test.
 */
public class Body {

    /** Entries in {@link #cellFlags}. */
    public static final int MAX_WALLS = 7;

    /** Key under which {@link #cellFlags} were last computed. */
    public int cacheKey = -1;
    /** Cached square root of {@link #distSq}; negative when it must be recomputed. */
    public float cachedDistance = 0.0f;

    /** Per-wall side flags, cached under {@link #cacheKey}. */
    public final byte[] cellFlags = new byte[MAX_WALLS];

    /** Current position. */
    public float posX, posY;
    /** Trailing position, moved toward the current one along the velocity. */
    public float prevX, prevY;
    /** Position given at the last reset. */
    public float startX, startY;

    /** Collision radius. */
    public float radius;
    /** Current radius, eased toward {@link #radius}. */
    public float currentRadius;
    /** Radius change rate; the current radius eases toward {@link #radius}. */
    public float radiusRate;

    /** Velocity of the trailing position. */
    public float velX = 0.0f, velY = 0.0f;

    /** Squared distance from the last overlap test; infinite after a bounding-box reject. */
    public float distSq = 0.0f;

    /** Remaining cooldown time, counted down to zero by {@link #tickCooldown}. */
    public float cooldown = 0.0f;

    /** Set by {@link #disable()}, cleared by {@link #reset}. */
    public boolean disabled = false;

    /**
     * Every exact test ends here: distSq is stored on this body and cachedDistance is set negative
     * so getDistance takes the new root on its next call.
     */
    private float distanceSquared(float ax, float ay, float bx, float by) {
        float dx = ax - bx;
        float dy = ay - by;
        distSq = dx * dx + dy * dy;
        cachedDistance = -1.0f;
        return distSq;
    }

    /**
     * Whether two bodies lie on the same side of every wall. With no walls
     * every two bodies match. Each body's side flags are recomputed only when
     * its cache key differs from the given one; a zero flag on either body
     * matches any side, otherwise both bodies must carry equal flags.
     */
    public static boolean sharesCells(Body a, Body b, Wall[] walls, int blobName) {
        // Walls beyond MAX_WALLS would overflow cellFlags, so the caller must pass at most seven
        // walls.
        if (walls.length == 0) {
            return true;
        }
        byte[] sa = a.cellFlags;
        // Flags are reused while the key is unchanged, even if the body has moved, so the caller
        // must pass a new key whenever positions change.
        if (a.cacheKey != blobName) {
            for (int i = 0; i < walls.length; i++) {
                sa[i] = walls[i].sideOfFirst(a.posX, a.posY);
            }
            a.cacheKey = blobName;
        }
        byte[] sb = b.cellFlags;
        if (b.cacheKey != blobName) {
            for (int i = 0; i < walls.length; i++) {
                sb[i] = walls[i].sideOfFirst(b.posX, b.posY);
            }
            b.cacheKey = blobName;
        }
        // Entries past walls.length may hold earlier values, so only the given walls are compared.
        for (int i = 0; i < walls.length; i++) {
            if (sa[i] != (byte) 0 && sb[i] != (byte) 0 && sa[i] != sb[i]) {
                return false;
            }
        }
        return true;
    }

    public Body() {
    }

    public Body(float x, float y) {
        // The radius here is a fixed default; every other state value comes from reset.
        reset(x, y, 23.474998f);
    }

    /**
     * A body of the given size at (x, y) that goes with a player's cell, as a power-up carrier's
     * effect does while the cell holds it.
     */
    public Body(float x, float y, float size, PlayerCell2 cell) {
        reset(x, y, size);
        this.cell = cell;
    }

    /** The cell this body goes with, or null. */
    public PlayerCell2 cell;

    /** Places the body at a new position with a new radius and clears its state. */
    public void reset(float x, float y, float size) {
        posX = x;
        posY = y;
        prevX = x;
        prevY = y;
        startX = x;
        startY = y;
        radius = size;
        currentRadius = size;
        distSq = 0.0f;
        disabled = false;
        cachedDistance = 0.0f;
        cooldown = 0.0f;
        velX = 0.0f;
        velY = 0.0f;
        radiusRate = 0.0f;
        travelled = 0F;
        Arrays.fill(cellFlags, (byte) 0);
    }

    public final boolean isDisabled() {
        return disabled;
    }

    public void disable() {
        disabled = true;
    }

    /* ---------------------------------------------------------------------- *
     * Bounds check API
     * ---------------------------------------------------------------------- */

    public final void checkFinite() {
        // Throws on the first non-finite value, checked in the order x, y, radius; the message
        // carries this body's toString.
        if (Float.isNaN(posX)) {
            throw new RuntimeException("Object x NAN detected! " + this);
        }
        if (Float.isInfinite(posX)) {
            throw new RuntimeException("Object x INF detected! " + this);
        }
        if (Float.isNaN(posY)) {
            throw new RuntimeException("Object y NAN detected! " + this);
        }
        if (Float.isInfinite(posY)) {
            throw new RuntimeException("Object y INF detected! " + this);
        }
        if (Float.isNaN(radius)) {
            throw new RuntimeException("Object radius NAN detected! " + this);
        }
        if (Float.isInfinite(radius)) {
            throw new RuntimeException("Object radius INF detected! " + this);
        }
    }

    /**
     * Overlap check — true iff the two bodies' circles at their current
     * positions intersect.
     *
     * The bounding-box early-return is an exact "no overlap" reject, not an
     * approximation: boxes that do not overlap cannot hold overlapping circles.
     */
    public boolean overlaps(Body other) {
        float sum = other.radius + this.radius;
        // Both bodies share one box test; a reject makes distSq and cachedDistance infinite, so
        // getDistance then returns infinity without a root.
        if (this.posX + this.radius < other.posX - other.radius
                || this.posX - this.radius > other.posX + other.radius
                || this.posY + this.radius < other.posY - other.radius
                || this.posY - this.radius > other.posY + other.radius) {
            cachedDistance = Float.POSITIVE_INFINITY;
            distSq = Float.POSITIVE_INFINITY;
            return false;
        }
        // Touching circles count as overlapping (<=). Radii 10 and 10 overlap up to a centre
        // distance of exactly 20.
        return distanceSquared(this.posX, this.posY, other.posX, other.posY) <= sum * sum;
    }

    /** Like {@link #overlaps}, with the sum of the radii shrunk by {@code margin}. */
    public boolean overlapsWithMargin(Body other, float margin) {
        // A positive margin demands a deeper overlap: radii 10 and 10 with margin 4 overlap only
        // within 16.
        float sum = other.radius + this.radius - margin;
        // Only this body's box is shrunk, which still matches the shrunk sum along each axis.
        if (this.posX + this.radius - margin < other.posX - other.radius
                || this.posX - this.radius + margin > other.posX + other.radius
                || this.posY + this.radius - margin < other.posY - other.radius
                || this.posY - this.radius + margin > other.posY + other.radius) {
            cachedDistance = Float.POSITIVE_INFINITY;
            distSq = Float.POSITIVE_INFINITY;
            return false;
        }
        return distanceSquared(this.posX, this.posY, other.posX, other.posY) <= sum * sum;
    }

    /** Overlap test between both bodies' trailing positions, with the radii sum shrunk by {@code margin}. */
    public final boolean overlapsFromPrev(Body other, float margin) {
        float sum = other.radius + this.radius - margin;
        if (this.prevX + this.radius - margin < other.prevX - other.radius
                || this.prevX - this.radius + margin > other.prevX + other.radius
                || this.prevY + this.radius - margin < other.prevY - other.radius
                || this.prevY - this.radius + margin > other.prevY + other.radius) {
            cachedDistance = Float.POSITIVE_INFINITY;
            distSq = Float.POSITIVE_INFINITY;
            return false;
        }
        return distanceSquared(this.prevX, this.prevY, other.prevX, other.prevY) <= sum * sum;
    }

    /** Overlap test between this body's and a player's trailing positions. */
    public boolean overlapsTarget(Body other) {
        float sum = other.radius + this.radius;
        if (this.prevX + this.radius < other.prevX - other.radius
                || this.prevX - this.radius > other.prevX + other.radius
                || this.prevY + this.radius < other.prevY - other.radius
                || this.prevY - this.radius > other.prevY + other.radius) {
            cachedDistance = Float.POSITIVE_INFINITY;
            distSq = Float.POSITIVE_INFINITY;
            return false;
        }
        return distanceSquared(this.prevX, this.prevY, other.prevX, other.prevY) <= sum * sum;
    }

    /** Overlap test of this body's trailing position against the other body's start point. */
    public final boolean overlapsStart(Body other) {
        // A negative margin widens the reach: radii 10 and 10 reach 32 from the start point.
        float margin = -12.0f;
        float sum = other.radius + this.radius - margin;
        if (this.prevX + this.radius - margin < other.startX - other.radius
                || this.prevX - this.radius + margin > other.startX + other.radius
                || this.prevY + this.radius - margin < other.startY - other.radius
                || this.prevY - this.radius + margin > other.startY + other.radius) {
            cachedDistance = Float.POSITIVE_INFINITY;
            distSq = Float.POSITIVE_INFINITY;
            return false;
        }
        return distanceSquared(this.prevX, this.prevY, other.startX, other.startY) <= sum * sum;
    }

    /** Counts a positive cooldown down by {@code delta}, stopping at zero. */
    public final void tickCooldown(float delta) {
        // A zero or negative cooldown is left untouched.
        if (cooldown > 0.0f) {
            cooldown -= delta;
            if (cooldown < 0.0f) {
                cooldown = 0.0f;
            }
        }
    }

    public final void setCooldown(float ct) {
        // A positive cooldown set while none is running, or while disabled, first stops all
        // motion; the value is stored in every case, even a negative one.
        if (ct > 0.0f) {
            if (cooldown <= 0.0f || disabled) {
                resetPosition();
            }
        }
        cooldown = ct;
    }

    /**
     * Moves the trailing position along the velocity for the share of
     * {@code dt} still allowed, and lets the radius ease toward its target.
     *
     * When {@code stayRadius} is positive and the squared distance between the
     * trailing and the current position exceeds it, the body snaps to its
     * current position instead and {@code true} is returned.
     */
    public final boolean advance(float dt, float stayRadius) {
        // The time budget is spent before the snap test, so a snapping call still uses up its
        // share.
        float delta = consumeTime(dt);
        if (delta <= 0f) {
            return false;
        }
        if (stayRadius > 0.0f) {
            float dx = prevX - posX;
            float dy = prevY - posY;
            // stayRadius is compared with a squared distance. A snap returns at once, without
            // moving or easing the radius.
            if (dx * dx + dy * dy > stayRadius) {
                resetPosition();
                return true;
            }
        }
        prevX += delta * velX;
        prevY += delta * velY;
        updateRadius(delta);
        return false;
    }

    /** Eases {@link #currentRadius} toward {@link #radius}. */
    public final void updateRadius(float delta) {
        // Overshoot is clamped to the target and the rate cleared, so easing stops there; a zero
        // rate changes nothing.
        if (radiusRate > 0.0f) {
            currentRadius += radiusRate * delta;
            if (currentRadius > radius) {
                currentRadius = radius;
                radiusRate = 0.0f;
            }
        } else if (radiusRate < 0.0f) {
            currentRadius += radiusRate * delta;
            if (currentRadius < radius) {
                currentRadius = radius;
                radiusRate = 0.0f;
            }
        }
    }

    public float travelled = 0F;

    /**
     * Caps how much time this body may advance after its last aim.
     *
     * Returns the portion of {@code dt} the body is still allowed (zero once
     * the limit is spent) and accumulates the time spent.
     */
    public final float consumeTime(float dt) {
        byte[] bytes = TimeUtil.emptyBytes;
        // The limit is 0.05 s × 1.3 = 0.065 s. With travelled 0.05 and dt 0.03, the call returns
        // 0.015 and later calls return 0 until aimAt.
        float limit = 50 / 1000.0f * 1.3f;
        if (travelled >= limit) {
            return 0f;
        }
        if (travelled + dt > limit) {
            dt = limit - travelled;
            travelled = limit;
        } else {
            travelled += dt;
        }
        return dt;
    }

    /**
     * Sets the current position and rebuilds the velocity so the trailing
     * position covers the step in 50 ms; restarts the time budget.
     */
    public void aimAt(float x, float y) {
        posX = x;
        posY = y;
        float dx = posX - prevX;
        byte[] bytes = TimeUtil.emptyBytes;
        // Moving 5 units gives velX 100. The 0.065 s budget moves the trailing point 6.5, going
        // 1.5 past the new position along the same line.
        float step = 50 / 1000.0f;
        velX = dx / step;
        velY = (posY - prevY) / step;
        travelled = 0.0f;
    }

    /** Snaps the trailing position and the radius to the current ones and stops all motion. */
    public final void resetPosition() {
        prevX = posX;
        prevY = posY;
        velX = 0.0f;
        velY = 0.0f;
        radiusRate = 0.0f;
        currentRadius = radius;
    }

    /** Square root of {@link #distSq}, computed once and reused until the next overlap test. */
    public final float getDistance() {
        // A negative cache means an exact test ran since the last root; infinity from a box reject
        // is returned as it is.
        if (cachedDistance < 0.0f) {
            cachedDistance = MathUtil.safeSqrt(distSq);
        }
        return cachedDistance;
    }

    /** Per-frame advance without the snap-back check. */
    public boolean advanceBy(float dt) {
        // A stayRadius of 0 turns the snap test off.
        return advance(dt, 0.0f);
    }
}
