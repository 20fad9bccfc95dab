/*
 * Maps byte codes 0 to 3 to four shared constants. Stance does not override equals, so an instance
 * made with the public constructor never equals a constant, even with the same code.
 */
package app.game;

/**
 * A four-valued code with one shared instance per value; unknown codes map
 * to {@link #LOW}.
 */
public final class Stance {
    public static final Stance LOW = new Stance((byte) 0);
    public static final Stance MID = new Stance((byte) 1);
    public static final Stance HIGH = new Stance((byte) 2);
    public static final Stance TOP = new Stance((byte) 3);

    /**
     * Index equals code, which fromCode relies on: fromCode(2) gives HIGH, fromCode(4) gives LOW.
     */
    public static final Stance[] VALUES = {LOW, MID, HIGH, TOP};

    public final byte code;

    public Stance(byte code) {
        this.code = code;
    }

    public static Stance fromCode(int code) {
        if (code >= 0 && code < VALUES.length) {
            return VALUES[code];
        }
        return LOW;
    }

    public final byte getCode() {
        return code;
    }

    @Override
    public final String toString() {
        throw new RuntimeException("not implemented");
    }
}
