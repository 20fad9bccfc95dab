package app.render;

import app.bitmaps.TextureCache;
import java.util.Random;
import software.torrozo.nebulous.views.SpriteKind;

/**
 * One particle. A spawner's particle (ParticleSpawner.spawn fills a slot of its ring of 16) moves
 * from x, y by vx, vy, is drawn size big with the sprite of its slot and lives while life is
 * positive. A background particle of the menu (the renderer's particles) drifts across the screen
 * in GL units from posX, posY by velX, velY with its texture; a fresh one starts just past the
 * right edge, at x 1.05.
 */
public class Particle {
    public float x;
    public float y;
    public float vx;
    public float vy;
    public float size;
    public float initialSize;
    public float angle;
    public float spin;
    /** Time since the spawn, for the wobble of drifting particles. */
    public float phase;
    public float life;
    public float decay;
    public int slot;
    public int color;
    public SpriteKind style;

    public float posX;
    public float posY;
    public float velX;
    public float velY;
    public float length;
    public float brightness;
    public TextureCache texture;

    public Particle() {
    }

    /**
     * A background particle. Positions lie in -1..1; unless spread is set the particle starts at x
     * 1.05, just past the right edge, and it drifts left, the faster ones longer and brighter.
     */
    public Particle(Random random, boolean spread, TextureCache texture) {
        this.texture = texture;
        this.posX = spread ? random.nextFloat() * 2.0F - 1.0F : 1.05F;
        this.posY = random.nextFloat() * 2.0F - 1.0F;
        float speed = random.nextFloat();
        this.velX = -0.05F - 0.15F * speed;
        this.velY = 0.0F;
        this.size = 0.005F + 0.02F * speed;
        this.length = 4.0F * this.size;
        this.brightness = random.nextFloat() * 182.0F / 255.0F;
    }
}
