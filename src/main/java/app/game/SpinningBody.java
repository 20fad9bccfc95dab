/*
 * A Body that also spins: advanceBy turns angle by a speed-scaled step before handing movement to
 * advance, and reset sets position, velocity and a clamped mass.
 */
package app.game;

public final class SpinningBody extends Body {

    public float angle;
    public byte phase;
    public boolean active;
    public int kind;
    public int tick;

    public SpinningBody() {
        angle = 0.0F;
        active = false;
        tick = 0;
    }

    @Override
    public final boolean advanceBy(float speed) {
        // Turns the body a little each frame, wrapped to one full turn.
        float a = 0.0033333334F * speed * 60.0F + angle;
        angle = a;
        // At speed 1 the step is 0.0033333334 * 60 = 0.2 radians. One subtraction keeps angle
        // below a full turn while the step stays under 2 pi, which holds for speeds below about
        // 31.4.
        if (a >= 6.2831855F) {
            angle = a - 6.2831855F;
        }
        return advance(speed, 0.0F);
    }

    public final void reset(int kind, float x, float y, float vx, float vy, byte phase, float mass) {
        // Mass is held to [0.0001, 62.6] before Body.reset, so 0 becomes 0.0001 and 100 becomes
        // 62.6.
        if (mass < 0.0001F) mass = 0.0001F;
        super.reset(x, y, mass > 62.6F ? 62.6F : mass);
        this.kind = kind;
        this.phase = phase;
        this.velX = vx;
        this.velY = vy;
        angle = 0.0F;
        tick = 0;
    }
}
