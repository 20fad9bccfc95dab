package app.render;

/**
 * A pellet of the given kind (and variant) flying from where it was eaten towards the cell that ate
 * it: it starts at startX, startY at startTime (ms) with velocity velX, velY; slot picks its
 * per-slot texture.
 */
public final class EffectParticle extends Particle {
    public final byte kind;
    public final int variant;
    public final long startTime;
    public final float startX;
    public final float startY;

    public EffectParticle(byte kind, int variant, int slot, float startX, float startY, float velX, float velY, long startTime) {
        this.kind = kind;
        this.variant = variant;
        this.slot = slot;
        this.startX = this.x = startX;
        this.startY = this.y = startY;
        this.velX = velX;
        this.velY = velY;
        this.startTime = startTime;
    }
}
