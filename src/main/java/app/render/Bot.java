package app.render;

/**
 * One star of the renderer's draw queue (spawnStars): it flies out from x, y in the unit circle at
 * the given speed, turning at angularVelocity, in the colour red, green, blue.
 */
public final class Bot {
    public float x;
    public float y;
    public final float velX;
    public final float velY;
    public float angle;
    public final float angularVelocity;
    public final float red;
    public final float green;
    public final float blue;

    public Bot(float x, float y, float speed, float angularVelocity, float red, float green, float blue) {
        this.x = x;
        this.y = y;
        this.velX = x * speed;
        this.velY = y * speed;
        this.angularVelocity = angularVelocity;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }
}
