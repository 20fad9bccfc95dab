/*
 * Four fixed difficulty levels keyed by a byte id, with clamped lookup by id and exact lookup by
 * display name.
 */
package app.game;

public final class Difficulty {
    public static final Difficulty EASY = new Difficulty((byte) 0);
    public static final Difficulty MEDIUM = new Difficulty((byte) 1);
    public static final Difficulty HARD = new Difficulty((byte) 2);
    public static final Difficulty IMPOSSIBLE = new Difficulty((byte) 3);
    /**
     * Ordered so that VALUES[i].id equals i, which fromId relies on when it indexes by id.
     */
    public static final Difficulty[] VALUES = new Difficulty[]{EASY, MEDIUM, HARD, IMPOSSIBLE};

    public final byte id;

    /**
     * Public, so extra instances can exist; they never equal the constants, because there is no
     * equals and comparison is by reference.
     */
    public Difficulty(final byte id) {
        this.id = id;
    }

    /**
     * Clamps out-of-range ids instead of failing: fromId(-3) gives EASY and fromId(9) gives
     * IMPOSSIBLE.
     */
    public static Difficulty fromId(final byte id) {
        if (id < 0) {
            return EASY;
        }
        if (id >= 4) {
            return IMPOSSIBLE;
        }
        return VALUES[id];
    }

    /**
     * The inverse of toString, for the names that settings store.
     */
    public static Difficulty valueOf(String name) {
        // Matching is exact and case-sensitive, so "hard" throws.
        for (Difficulty d : VALUES) if (d.toString().equals(name)) return d;
        throw new IllegalArgumentException(name);
    }

    public final byte getId() {
        return this.id;
    }

    @Override
    public String toString() {
        switch (this.id) {
            case 0:
                return "Easy";
            case 1:
                return "Medium";
            case 2:
                return "Hard";
            case 3:
                return "Impossible";
            default:
                return "Unknown";
        }
    }
}
