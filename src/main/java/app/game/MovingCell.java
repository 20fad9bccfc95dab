/*
 * Cell that takes a mode-specific position, radius and timing values when spawned. Its per-frame
 * step only advances a looping phase, holds the position still and lets the radius update. Because
 * spawn is public and can run again on an existing instance, any field that the chosen mode branch
 * does not assign keeps its earlier value.
 */
package app.game;

import java.util.Random;

public final class MovingCell extends Body {
    public Faction parent = null;
    public float spawnTimer = 0;
    public int lifetime = 0;
    public float wobble = 0;
    public float decay = 0;
    public float decayA = 0;
    public float decayB = 0;
    public float decayC = 0;
    public float phase = 0;

    public MovingCell(final Random random, final float bounds, final MovingCell[] others, final GameMode mode, final Faction parent) {
        spawn(random, bounds, others, mode, parent);
    }

    @Override
    public boolean advanceBy(final float delta) {
        // Adds 0.2 radians per unit of delta (0.0033333334 × 60), so a delta of 1/60 adds about
        // 0.0033. Subtracting one turn keeps phase within [0, 2π) as long as one step adds less
        // than a full turn.
        phase += 0.0033333334f * delta * 60f;
        if (phase >= 6.2831855f) {
            phase -= 6.2831855f;
        }
        // Copying the position into prev and zeroing the velocity holds the cell in place on each
        // step, so only the radius changes, through updateRadius.
        prevX = posX;
        prevY = posY;
        velX = 0;
        velY = 0;
        updateRadius(delta);
        return true;
    }

    public final void spawn(final Random random, final float bounds, final MovingCell[] others, final GameMode mode, final Faction parent) {
        this.parent = parent;
        this.spawnTimer = 0;
        if (mode == GameMode.DOMINATION) {
            // Radius lies in [30, 30 + bounds/12). With bounds 1200 and a draw of 0.5, radius is
            // 80 and lifetime is (80 − 15) / 100 × 10 = 6.5, truncated to 6.
            radius = (random.nextFloat() * 1.0f / 12.0f * bounds + 30);
            lifetime = (int) (((radius - 15f) / (0.083333336f * bounds)) * 10f);
            if (lifetime < 1) {
                lifetime = 1;
            }
            // Pick random positions until this cell overlaps no other cell
            boolean collided;
            // Rejection sampling keeps the circle within [0, bounds] on both axes. The loop ends
            // only when a free spot turns up, so the board needs room for it.
            do {
                posX = (radius + random.nextFloat() * (bounds - radius * 2f));
                posY = (radius + random.nextFloat() * (bounds - radius * 2f));
                collided = false;
                for (final MovingCell other : others) {
                    if (this != other && other != null && overlaps(other)) {
                        collided = true;
                        break;
                    }
                }
            } while (collided);
        } else if (mode == GameMode.X) {
            // Mode X needs a non-null parent, because the cell starts on the parent's position.
            posX = parent.posX;
            posY = parent.posY;
            radius = 0;
            wobble = 10;
        } else if (mode == GameMode.X2 || mode == GameMode.ROYALEDUO) {
            posX = bounds / 2f;
            posY = bounds / 2f;
            radius = 0;
            wobble = 0;
        } else if ((mode == GameMode.X13) || (mode == GameMode.CAMPAIGN || mode == GameMode.CAMPAIGN_2)) {
            posX = bounds / 2f;
            posY = bounds / 2f;
            // With bounds 600, radius is 100, decay, decayA and decayB are 10000, and decayC is
            // (600/3)² = 40000.
            radius = 0.16666667f * bounds;
            wobble = radius;
            decay = radius * radius;
            decayA = radius * radius;
            decayB = radius * radius;
            decayC = (bounds * 0.33333334f) * (bounds * 0.33333334f);
        } else if (mode == GameMode.X20) {
            posX = bounds / 2f;
            posY = bounds * 0.85f;
            radius = bounds * 0.05f;
            wobble = radius;
        }
        // Modes without a branch arrive here with the previous position and radius, or zeros on a
        // new cell.
        reset(posX, posY, radius);
    }
}
