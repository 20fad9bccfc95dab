/*
 * Multiplier that boost raises by a small factor, capped at 30. It holds for a timer, then tick
 * lowers it by 0.025 per call down to a floor of 1.
 */
package app.game;

public class Momentum
{
    public static float GROWTH_RATE;
    float value;
    int timer;
    
    static {
        Momentum.GROWTH_RATE = 0.002f;
    }
    
    public Momentum(final int value) {
        super();
        this.value = value;
        this.timer = 40;
    }
    
    public void tick() {
        if (this.timer > 0) {
            --this.timer;
        }
        else if ((this.value -= 0.025f) < 1.0f) {
            this.value = 1.0f;
        }
    }
    
    public void boost(final float mul) {
        this.timer = 60;
        // Value 10 with mul 50 becomes 10 × 1.1 = 11.
        this.value *= Momentum.GROWTH_RATE * mul + 1.0f;
        if (this.value > 30.0f) {
            this.value = 30.0f;
        }
    }
}
