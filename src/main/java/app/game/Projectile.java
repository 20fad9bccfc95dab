package app.game;

/**
 * A body that can carry a target player and, when built with the no-argument
 * constructor, a transform.
 */
public final class Projectile extends Body {
    /**
     * Null unless built with the no-argument constructor; reset checks for null before touching
     * it.
     */
    public final Transform transform;

    /** The cell it follows; {@code null} when there is none. */
    public PlayerCell2 target = null;

    /** Cleared to zero on reset. */
    public float trailX, trailY;

    public float spin = 0;

    /** {@link Pet#NONE} by default. */
    public Pet moveMode = Pet.NONE;

    public float wobble = 0.0f;

    public float wobbleRate = 0.0f;

    /** Set back to {@code 1} on reset. */
    public int priority = 1;

    public Projectile() {
        transform = new Transform();
    }

    public Projectile(float x, float y, float radius, PlayerCell2 aim) {
        // Assigned before reset, since the reset override reads it.
        transform = null;
        reset(x, y, radius);
        // Set after reset, because reset clears target.
        target = aim;
    }

    @Override
    public final void reset(float x, float y, float size) {
        super.reset(x, y, size);
        target = null;
        trailX = 0;
        trailY = 0;
        priority = 1;
        if (transform != null) {
            transform.scaleX = 1.0f;
            transform.scaleY = 1.0f;
            transform.left = 0.0f;
            transform.skewX = -1.0f;
            transform.skewY = 1.0f;
            transform.alpha = 1.0f;
            transform.top = 0.0f;
        }
    }
}
