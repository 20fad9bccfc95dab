/*
 * Four temperament values with byte codes 0 to 3 and labels; only INVALID and NEBULOUS are named
 * constants.
 */
package app.game;

public final class Temperament {

    public final byte code;
    public final String label;
    public static final Temperament INVALID = new Temperament((byte)0, "INVALID");
    public static final Temperament NEBULOUS = new Temperament((byte)1, "NEBULOUS");
    public static final Temperament[] VALUES;

    static {
        // Indexed by code, and the last two instances exist only here, so VALUES[2] and VALUES[3]
        // are the only way to reach them.
        VALUES = new Temperament[]{INVALID, NEBULOUS, new Temperament((byte)2, "ORBOROUS"), new Temperament((byte)3, "REBELLIOUS")};
    }

    public Temperament(byte code, String label) {
        this.code = code;
        this.label = label;
    }

    @Override
    public final String toString() {
        return label;
    }

}
