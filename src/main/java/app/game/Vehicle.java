/*
 * A Body whose speed and target speed are both clamped between minSpeed and maxSpeed. setSpeed
 * also sets target and derives radius with MathUtil.safeSqrt. It sets power to mass times 35
 * divided by MathUtil.safePow(radius, 0.37037036). configure stores minSpeed, mass and maxSpeed
 * before it calls setSpeed, since the clamp and formula read them.
 */
package app.game;


public abstract class Vehicle extends Body {

    public int mode;
    public float speed;
    public float target;
    public float maxSpeed;
    public float minSpeed;
    public float mass;
    public float power;

    public Vehicle() {
        // Starts with mode -1 and every bound, velocity and mass at zero.
        configure(-1, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
    }

    public final void setTarget(float t) {
        // minSpeed is checked before maxSpeed, so if minSpeed exceeds maxSpeed the target ends at
        // maxSpeed.
        if (t < minSpeed) {
            t = minSpeed;
        }
        if (t > maxSpeed) {
            t = maxSpeed;
        }
        target = t;
    }

    public final void setSpeed(float s) {
        if (s < minSpeed) {
            s = minSpeed;
        }
        if (s > maxSpeed) {
            s = maxSpeed;
        }
        // Unlike setTarget, this moves speed and target together and recomputes radius and power.
        target = s;
        speed = s;
        radius = MathUtil.safeSqrt(s);
        float l = mass * 35.0F;
        float r = MathUtil.safePow(radius, 0.37037036F);
        power = l / r;
    }

    public final void updateTarget(float t) {
        if (t < minSpeed) {
            t = minSpeed;
        }
        if (t > maxSpeed) {
            t = maxSpeed;
        }
        target = t;
    }

    public final void configure(int mode, float x, float y, float vx, float vy, float speed, float minSpeed, float mass, float maxSpeed) {
        // reset receives the radius currently held, and setSpeed below then recomputes radius from
        // the new speed.
        reset(x, y, radius);
        this.velX = vx;
        this.velY = vy;
        this.mode = mode;
        this.minSpeed = minSpeed;
        this.mass = mass;
        this.maxSpeed = maxSpeed;
        setSpeed(speed);
    }

    public final float getRadius() {
        return radius;
    }

    public final float getTarget() {
        return target;
    }

    /**
     * Reclamps after adding delta, so repeated shifts stop at a bound and never change speed
     * itself.
     */
    public final void shiftTarget(float delta) {
        setTarget(target + delta);
    }

    public final float getSpeed() {
        return speed;
    }

}
