/*
 * Fixed catalogue of numbered presets, each holding a size, a point value and an optional game
 * mode, plus a lookup table by id. Two presets are equal when their ids match, and hashCode hashes
 * that same id, so presets behave consistently as map or set keys.
 */
package app.game;

import java.util.ArrayList;
import java.util.HashMap;

public final class Preset {
    /**
     * EMPTY, TYPE_8, TYPE_9 and TYPE_12 carry a null mode, so code that reads kind must handle
     * null.
     */
    public static final Preset EMPTY = new Preset(0, 0, 0, null);
    public static final Preset TYPE_1 = new Preset(1, 1, 90000, GameMode.FFA_TIME);
    public static final Preset TYPE_4 = new Preset(4, 1, 100000, GameMode.SURVIVAL);
    public static final Preset TYPE_14 = new Preset(14, 1, 100000, GameMode.ZA);
    public static final Preset TYPE_3 = new Preset(3, 1, 60000, GameMode.CTF);
    public static final Preset TYPE_11 = new Preset(11, 1, 50000, GameMode.DOMINATION);
    public static final Preset TYPE_15 = new Preset(15, 1, 50000, GameMode.PAINT);
    public static final Preset TYPE_2 = new Preset(2, 1, 50000, GameMode.TEAMS_TIME);
    public static final Preset TYPE_5 = new Preset(5, 1, 30000, GameMode.SOCCER);
    public static final Preset TYPE_6 = new Preset(6, 7500, 70000, GameMode.FFA);
    public static final Preset TYPE_13 = new Preset(13, 7500, 70000, GameMode.FFA_ULTRA);
    public static final Preset TYPE_7 = new Preset(7, 15000, 50000, GameMode.TEAMS);
    public static final Preset TYPE_16 = new Preset(16, 1, 55000, GameMode.TEAM_DEATHMATCH);
    public static final Preset TYPE_17 = new Preset(17, 7500, 70000, GameMode.SPLIT_16X);
    public static final Preset TYPE_8 = new Preset(8, 125, 45000, null);
    public static final Preset TYPE_9 = new Preset(9, 20, 45000, null);
    public static final Preset TYPE_12 = new Preset(12, 1, 80000, null);
    public static final Preset TYPE_18 = new Preset(18, 5, 200000, GameMode.CAMPAIGN);

    /**
     * Raw map keyed by Byte, so lookups must use Byte.valueOf(id); an Integer key with the same
     * number finds nothing.
     */
    public static final HashMap BY_ID;

    static {
        final ArrayList<Preset> presets = new ArrayList<Preset>();
        presets.add(EMPTY);
        presets.add(TYPE_1);
        presets.add(TYPE_4);
        presets.add(TYPE_3);
        presets.add(TYPE_11);
        presets.add(TYPE_2);
        presets.add(TYPE_5);
        presets.add(TYPE_6);
        presets.add(TYPE_7);
        presets.add(TYPE_8);
        presets.add(TYPE_9);
        presets.add(TYPE_12);
        presets.add(TYPE_13);
        presets.add(TYPE_14);
        presets.add(TYPE_15);
        presets.add(TYPE_16);
        presets.add(TYPE_17);
        presets.add(TYPE_18);
        BY_ID = new HashMap();
        for (final Preset preset : presets) {
            BY_ID.put(Byte.valueOf(preset.id), preset);
        }
    }

    public final byte id;
    public final int size;
    public final int points;
    public final GameMode kind;

    public Preset(final int id, final int size, final int points, final GameMode kind) {
        // The int id is narrowed to a byte, so ids must stay within -128..127 to keep their value.
        this.id = (byte) id;
        this.size = size;
        this.points = points;
        this.kind = kind;
    }

    @Override
    public boolean equals(final Object other) {
        if (!(other instanceof Preset)) {
            return false;
        }
        return this.id == ((Preset) other).id;
    }

    @Override
    public int hashCode() {
        return Byte.valueOf(this.id).hashCode();
    }
}
