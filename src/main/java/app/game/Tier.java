/*
 * Holds eight shared tiers with codes 0 to 7.
 */
package app.game;

public final class Tier {
    /**
     * Each element's index equals its code, so VALUES[code] finds the tier for any code from 0 to
     * 7.
     */
    public static final Tier[] VALUES = {
            new Tier((byte) (0)),
            new Tier((byte) (1)),
            new Tier((byte) (2)),
            new Tier((byte) (3)),
            new Tier((byte) (4)),
            new Tier((byte) (5)),
            new Tier((byte) (6)),
            new Tier((byte) (7))
    };

    public final byte code;

    public Tier(byte code) {
        this.code = code;
    }

    @Override
    public final String toString() {
        throw new RuntimeException("not implemented");
    }
}
