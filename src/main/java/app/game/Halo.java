package app.game;

import java.util.Set;

/**
 * The halos drawn around a blob. A halo's index (its ordinal) is what packets, settings and the
 * database store; its name is its drawable. NONE, also called background, is the plain halo
 * everyone has, index 0, drawn as background_nova.
 */
public enum Halo {
    NONE, halo_1,
    halo_2, halo_3, halo_4, halo_5, halo_6, halo_7, halo_8, halo_9, halo_10, halo_11, halo_12, halo_13,
    halo_14, halo_15, halo_16, halo_17, halo_18, halo_19, halo_20, halo_21, halo_22, halo_23, halo_24,
    halo_25, halo_26, halo_27, halo_28, halo_29, halo_30, halo_31, halo_32, halo_33, halo_34, halo_35,
    halo_36, halo_37, halo_38, halo_39, halo_40, halo_41, halo_42, halo_43, halo_44, halo_45, halo_46,
    halo_47, halo_48, halo_49, halo_50;

    public static final Halo[] ALL = values();
    public static final Halo background = NONE;

    public final int index = ordinal();
    public final int id = ordinal();
    public final int order = ordinal();
    /** Plasma price; 0 means no requirement. Set from the server's price list. */
    public int cost;
    public int requiredAchievements;

    /** The halo with that index; others give NONE. */
    public static Halo fromIndex(int index) {
        return index >= 0 && index < ALL.length ? ALL[index] : NONE;
    }

    public static Halo fromIndex(byte index) {
        return fromIndex((int) index);
    }

    public static Halo fromId(int id) {
        return fromIndex(id);
    }

    public static Halo get(int index) {
        return fromIndex(index);
    }

    @Override
    public String toString() {
        return this == NONE ? "background_nova" : name();
    }

    /** Owned halos, and those without a cost, may be worn. */
    public static boolean isAvailable(Halo halo, Set<?> selected, Set<Halo> owned, GameMode mode) {
        return halo.cost == 0 || owned.contains(halo);
    }
}
