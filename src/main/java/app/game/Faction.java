/*
 * Body that orders itself by rank and age and takes colours and a start position from its variant
 * and the game mode. configure sets the variant's two colour ints and a position given as
 * fractions of bounds, then passes that position and BASE_SIZE to the inherited reset. compareTo
 * puts the highest rank first and breaks ties by greater age. The no-argument constructor skips
 * configure and leaves every field at its default.
 */
package app.game;


public final class Faction extends Body implements Comparable {
    public static final float BASE_SIZE = MathUtil.safeSqrt(30.0f);
    public int type;
    public int rank;
    public int age;
    public int flash;
    public int fillColor;
    public int borderColor;
    /** How many cells stand on this faction's ground; the board recounts it each frame. */
    public int cellCount;

    /**
     * Uses variant -1, the only variant that places the body at the centre, and only outside mode
     * X.
     */
    public Faction(final float bounds, final GameMode mode) {
        configure(-1, bounds, mode);
    }

    /**
     * Leaves all fields at their defaults, so configure must run before the position or colours
     * are used.
     */
    public Faction() {
    }

    @Override
    public int compareTo(final Object other) {
        final Faction otherFaction = (Faction) other;
        if (otherFaction.rank != this.rank) {
            return otherFaction.rank - this.rank;
        }
        return otherFaction.age - this.age;
    }

    @Override
    public boolean advanceBy(final float delta) {
        throw null;
    }

    /**
     * Unknown variants such as 4 match no case, so the colours and position keep their earlier
     * values while type, age, rank and flash are still reset.
     */
    public final void configure(final int variant, final float bounds, final GameMode mode) {
        this.type = variant;
        this.age = 0;
        this.rank = 0;
        this.flash = 0;
        // Positions scale with bounds: variant 1 with bounds 1000, in any mode other than SOCCER,
        // X and X20, lands at (900, 900).
        switch (variant) {
            case 0:
                this.fillColor = -16776991;
                this.borderColor = -16776961;
                // Only variants 0 and 1 have SOCCER and X20 spots; variants 2 and 3 use their
                // corner positions in those modes.
                if (mode == GameMode.SOCCER) {
                    this.posX = 0.0f * bounds;
                    this.posY = 0.5f * bounds;
                } else if (mode == GameMode.X) {
                    this.posX = 0.25f * bounds;
                    this.posY = 0.5f * bounds;
                } else if (mode == GameMode.X20) {
                    this.posX = 0.5f * bounds;
                    this.posY = 0.85f * bounds;
                } else {
                    this.posY = 0.1f * bounds;
                    this.posX = 0.1f * bounds;
                }
                break;
            case 1:
                this.fillColor = -16719616;
                this.borderColor = -16711936;
                if (mode == GameMode.SOCCER) {
                    this.posX = 1.0f * bounds;
                    this.posY = 0.5f * bounds;
                } else if (mode == GameMode.X) {
                    this.posX = 0.75f * bounds;
                    this.posY = 0.5f * bounds;
                } else if (mode == GameMode.X20) {
                    this.posX = 0.5f * bounds;
                    this.posY = 0.15f * bounds;
                } else {
                    this.posY = 0.9f * bounds;
                    this.posX = 0.9f * bounds;
                }
                break;
            case 2:
                this.fillColor = -5177344;
                this.borderColor = -3211264;
                if (mode == GameMode.X) {
                    this.posX = 0.5f * bounds;
                    this.posY = 0.25f * bounds;
                } else {
                    this.posX = 0.9f * bounds;
                    this.posY = 0.1f * bounds;
                }
                break;
            case 3:
                this.fillColor = -16719391;
                this.borderColor = -16711681;
                if (mode == GameMode.X) {
                    this.posX = 0.5f * bounds;
                    this.posY = 0.75f * bounds;
                } else {
                    this.posX = 0.1f * bounds;
                    this.posY = 0.9f * bounds;
                }
                break;
            case -1:
                this.fillColor = -3355444;
                this.borderColor = -1;
                if (mode == GameMode.X) {
                    this.posX = 1.0f * bounds;
                    this.posY = 0;
                } else {
                    this.posX = 0.5f * bounds;
                    this.posY = 0.5f * bounds;
                }
                break;
        }
        // Runs after the switch in every case, so reset gets whatever posX and posY hold at this
        // point, including unchanged values for unknown variants.
        this.reset(this.posX, this.posY, BASE_SIZE);
    }
}
