package app.render;

/**
 * A pellet flying from where it was eaten towards the cell that ate it: it starts at startX,
 * startY at startTime (ms) with velocity velX, velY and is drawn with its texture.
 */
public final class TrailParticle extends Particle {
    public final int textureId;
    public final long startTime;
    public final float startX;
    public final float startY;

    public TrailParticle(int textureId, long startTime, float startX, float startY, float velX, float velY) {
        this.textureId = textureId;
        this.startTime = startTime;
        this.startX = this.x = startX;
        this.startY = this.y = startY;
        this.velX = velX;
        this.velY = velY;
    }
}
