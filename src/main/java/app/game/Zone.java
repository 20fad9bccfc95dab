/*
 * Defines twenty-four zone constants with codes 0 to 23 and a VALUES array that lists them in code
 * order. Wanderer2 compares zones by identity and indexes both VALUES and its availability array
 * by code, so each zone's array position must equal its code.
 */
package app.game;

public final class Zone {
    public static final Zone ZONE_0 = new Zone((byte) 0);
    public static final Zone ZONE_1 = new Zone((byte) 1);
    public static final Zone ZONE_2 = new Zone((byte) 2);
    public static final Zone ZONE_3 = new Zone((byte) 3);
    public static final Zone ZONE_4 = new Zone((byte) 4);
    public static final Zone ZONE_5 = new Zone((byte) 5);
    public static final Zone ZONE_6 = new Zone((byte) 6);
    public static final Zone ZONE_7 = new Zone((byte) 7);
    public static final Zone ZONE_8 = new Zone((byte) 8);
    public static final Zone ZONE_9 = new Zone((byte) 9);
    public static final Zone ZONE_10 = new Zone((byte) 10);
    public static final Zone ZONE_11 = new Zone((byte) 11);
    public static final Zone ZONE_12 = new Zone((byte) 12);
    public static final Zone ZONE_13 = new Zone((byte) 13);
    public static final Zone ZONE_14 = new Zone((byte) 14);
    public static final Zone ZONE_15 = new Zone((byte) 15);
    public static final Zone ZONE_16 = new Zone((byte) 16);
    public static final Zone ZONE_17 = new Zone((byte) 17);
    public static final Zone ZONE_18 = new Zone((byte) 18);
    public static final Zone ZONE_19 = new Zone((byte) 19);
    public static final Zone ZONE_20 = new Zone((byte) 20);
    public static final Zone ZONE_21 = new Zone((byte) 21);
    public static final Zone ZONE_22 = new Zone((byte) 22);
    public static final Zone ZONE_23 = new Zone((byte) 23);

    /**
     * Must stay below the constants: static fields initialise in textual order, so declaring the
     * array first would fill it with nulls.
     */
    public static final Zone[] VALUES = {
            ZONE_0, ZONE_1, ZONE_2, ZONE_3, ZONE_4,
            ZONE_5, ZONE_6, ZONE_7, ZONE_8, ZONE_9,
            ZONE_10, ZONE_11, ZONE_12, ZONE_13, ZONE_14,
            ZONE_15, ZONE_16, ZONE_17, ZONE_18, ZONE_19,
            ZONE_20, ZONE_21, ZONE_22, ZONE_23
    };

    public final byte code;

    /**
     * A zone built here with an existing code is a separate object. Since equals is not
     * overridden, it fails identity checks against the matching constant.
     */
    public Zone(byte code) {
        this.code = code;
    }

    public final byte code() {
        return code;
    }
}
