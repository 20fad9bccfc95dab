/*
 * Moves a particle along a straight line. move adds velocity × dt to the position and spin × dt to
 * the angle; for example velX 2 over dt 0.5 adds 1 to posX. Velocity and spin are fixed once
 * constructed.
 */
package software.torrozo.nebulous.views;

class Kinematics
{
    public float posX;
    public float posY;

    private float velX;
    private float velY;

    public float angle;
    private final float spin;

    public final float scale;
    public final float life;
    public final float fadeSpeed;

    public Kinematics(float x, float y, float velX, float velY, float direction, float rotationSpeed, float scale, float life, float fadeSpeed)
    {
        this.posX = x;
        this.posY = y;

        this.velX = velX;
        this.velY = velY;
        this.angle = direction;
        this.spin = rotationSpeed;
        this.scale = scale;
        this.life = life;
        this.fadeSpeed = fadeSpeed;
    }

    public void move(float dt)
    {
        this.posX += velX * dt;
        this.posY += velY * dt;

        this.angle += spin * dt;
    }
}
