/*
 * Abstract Circle whose size follows a throttle value. setThrottle, addThrottle and limitThrottle
 * set the throttle clamped to [minThrottle, maxThrottle]; update drains it above 1000 and eases a
 * smoothed copy toward it; the smoothed value then sets targetRadius and exhaust. snapTo moves
 * throttle and smoothed together with no easing. The no-argument constructor uses a range of 0 to
 * 0, which pins both values at 0 until configure sets real bounds.
 */
package app.game;

public abstract class Reactor extends Circle
{
    public int level;
    protected float exhaust;
    private float smoothed;
    private float minThrottle;
    private float maxThrottle;
    private float multiplier;
    private float throttle;
    
    public Reactor() {
        this.configure(-1, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f);
    }
    
    /**
     * Stores direction and velocity as velocityX and velocityY and sets the bounds before snapTo,
     * so the new energy is clamped by these bounds and not the old ones.
     */
    public void configure(final int index, final float tx, final float ty, final float direction, final float velocity, final float energy, final float minE, final float multiplier, final float maxE) {
        super.reset(tx, ty, this.targetRadius);
        this.velocityX = direction;
        this.velocityY = velocity;
        this.level = index;
        this.minThrottle = minE;
        this.maxThrottle = maxE;
        this.multiplier = multiplier;
        this.snapTo(energy);
    }
    
    public void update(final float dt, final GameMode mode, final WorldSize worldSize) {
        // Clamps again first, because the bounds may have changed since the throttle was last set.
        if (this.throttle < this.minThrottle) {
            this.throttle = this.minThrottle;
        }
        if (this.throttle > this.maxThrottle) {
            this.throttle = this.maxThrottle;
        }
        // Throttle above 1000 drains over time, much faster in X9 mode from 5000 on
        if (this.throttle > 1000.0f) {
            // The drain is MathUtil.safeSqrt of the excess over 1000, times dt. It is divided by
            // 10, except in X9 at 5000 or more, where it is doubled: a drain twenty times faster.
            switch (mode) {
                case X9: {
                    if (this.throttle >= 5000.0f) {
                        this.setThrottle(this.throttle - MathUtil.safeSqrt(this.throttle - 1000.0f) * dt * 2.0f);
                        break;
                    }
                    this.setThrottle(this.throttle - MathUtil.safeSqrt(this.throttle - 1000.0f) * dt * 1.0f / 10.0f);
                    break;
                }
                default: {
                    this.setThrottle(this.throttle - MathUtil.safeSqrt(this.throttle - 1000.0f) * dt * 1.0f / 10.0f);
                    break;
                }
            }
        }
        // Once smoothed has caught up, nothing else changes.
        if (this.smoothed == this.throttle) {
            return;
        }
        // Ease the smoothed value towards the throttle
        this.smoothed += (this.throttle - this.smoothed) * 0.2f;
        // Each call closes 20% of the gap, so a throttle of 100 from smoothed 0 gives 20, then 36,
        // then 48.8. Within 0.01 it snaps to the throttle.
        if (Math.abs(this.smoothed - this.throttle) < 0.01f) {
            this.smoothed = this.throttle;
        }
        if (this.smoothed < this.minThrottle) {
            this.smoothed = this.minThrottle;
        }
        if (this.smoothed > this.maxThrottle) {
            this.smoothed = this.maxThrottle;
        }
        // Radius and exhaust come from smoothed, not throttle, so size changes lag behind the
        // throttle.
        this.targetRadius = MathUtil.safeSqrt(this.smoothed);
        this.exhaust = this.multiplier * 35.0f / MathUtil.safePow(this.targetRadius, 0.37037036f);
    }
    
    public float getTargetRadius() {
        return this.targetRadius;
    }
    
    public float getThrottle() {
        return this.throttle;
    }
    
    public void addThrottle(final float add) {
        this.setThrottle(this.throttle + add);
    }
    
    /**
     * Clamps into the bounds without touching smoothed; update does the easing.
     */
    public void setThrottle(float throttle) {
        if (throttle < this.minThrottle) {
            throttle = this.minThrottle;
        }
        this.throttle = ((throttle > this.maxThrottle) ? this.maxThrottle : throttle);
    }
    
    /**
     * Unlike setThrottle, this also sets smoothed, radius and exhaust at once, so there is no
     * easing.
     */
    public void snapTo(float throttle) {
        if (throttle < this.minThrottle) {
            throttle = this.minThrottle;
        }
        if (throttle > this.maxThrottle) {
            throttle = this.maxThrottle;
        }
        this.throttle = throttle;
        this.smoothed = throttle;
        this.targetRadius = MathUtil.safeSqrt(this.smoothed);
        this.exhaust = this.multiplier * 35.0f / MathUtil.safePow(this.targetRadius, 0.37037036f);
    }
    
    /**
     * Applies the same clamp as setThrottle to the given cap, which becomes the throttle whether
     * or not it is below the current value.
     */
    public void limitThrottle(float max) {
        if (max < this.minThrottle) {
            max = this.minThrottle;
        }
        this.throttle = ((max > this.maxThrottle) ? this.maxThrottle : max);
    }
    
    public float getSmoothed() {
        return this.smoothed;
    }
}
