/*
 * Defines effect values that are compared by identity, each carrying a byte code. Codes are reused
 * across groups of constants, so two distinct instances can share a code, and == rather than code
 * decides which effect is meant. Groups that have an array are stored so that each element's
 * position equals its code. resolve maps an index and game mode to one of EFFECT_78 to EFFECT_82,
 * and isSpecialKind tests membership in a fixed set of four instances.
 */
package app.game;

public final class Effect {

    /**
     * Not unique across constants: EFFECT_2 and EFFECT_6 both carry 1.
     */
    public final byte code;
    /**
     * EFFECT_1 to EFFECT_5 hold codes 0 to 4. Creature starts in EFFECT_1 and checks EFFECT_2 and
     * EFFECT_4 in setState.
     */
    public static final Effect EFFECT_1 = new Effect((byte) 0);
    public static final Effect EFFECT_2 = new Effect((byte) 1);
    public static final Effect EFFECT_3 = new Effect((byte) 2);
    public static final Effect EFFECT_4 = new Effect((byte) 3);
    public static final Effect EFFECT_5 = new Effect((byte) 4);
    public static final Effect EFFECT_6 = new Effect((byte) 1);
    public static final Effect EFFECT_7 = new Effect((byte) 2);
    public static final Effect EFFECT_8 = new Effect((byte) 3);
    /**
     * Slot 0 is a separate instance with code 0, not EFFECT_1, so EFFECTS_9[0] == EFFECT_1 is
     * false. Slots 1 to 3 are EFFECT_6 to EFFECT_8.
     */
    public static final Effect[] EFFECTS_9 = {
            new Effect((byte) 0), EFFECT_6, EFFECT_7, EFFECT_8
    };
    /**
     * EFFECT_10 to EFFECT_19 hold codes 0 to 9 with no lookup array; isSpecialKind tests four of
     * them.
     */
    public static final Effect EFFECT_10 = new Effect((byte) 0);
    public static final Effect EFFECT_11 = new Effect((byte) 1);
    public static final Effect EFFECT_12 = new Effect((byte) 2);
    public static final Effect EFFECT_13 = new Effect((byte) 3);
    public static final Effect EFFECT_14 = new Effect((byte) 4);
    public static final Effect EFFECT_15 = new Effect((byte) 5);
    public static final Effect EFFECT_16 = new Effect((byte) 6);
    public static final Effect EFFECT_17 = new Effect((byte) 7);
    public static final Effect EFFECT_18 = new Effect((byte) 8);
    public static final Effect EFFECT_19 = new Effect((byte) 9);
    /**
     * Codes 0 to 2 with no array, so these are reachable only by name.
     */
    public static final Effect EFFECT_20 = new Effect((byte) 0);
    public static final Effect EFFECT_21 = new Effect((byte) 1);
    public static final Effect EFFECT_22 = new Effect((byte) 2);
    public static final Effect EFFECT_23 = new Effect((byte) 0);
    public static final Effect EFFECT_24 = new Effect((byte) 1);
    public static final Effect EFFECT_25 = new Effect((byte) 2);
    /**
     * Position equals code, so EFFECTS_26[2] is EFFECT_25.
     */
    public static final Effect[] EFFECTS_26 = {
            EFFECT_23, EFFECT_24, EFFECT_25
    };
    public static final Effect EFFECT_27 = new Effect((byte) 0);
    public static final Effect EFFECT_28 = new Effect((byte) 1);
    public static final Effect EFFECT_29 = new Effect((byte) 2);
    public static final Effect EFFECT_30 = new Effect((byte) 3);
    public static final Effect EFFECT_31 = new Effect((byte) 4);
    /**
     * Every slot is a named constant, so EFFECTS_32[code] is identical to EFFECT_27 through
     * EFFECT_31.
     */
    public static final Effect[] EFFECTS_32 = {
            EFFECT_27, EFFECT_28, EFFECT_29, EFFECT_30, EFFECT_31
    };
    public static final Effect EFFECT_33 = new Effect((byte) 1);
    /**
     * Only code 1 has a named constant. The other five slots are instances reachable only through
     * this array.
     */
    public static final Effect[] EFFECTS_34 = {
            new Effect((byte) 0), EFFECT_33, new Effect((byte) 2), new Effect((byte) 3), new Effect((byte) 4), new Effect((byte) 5)
    };
    public static final Effect EFFECT_35 = new Effect((byte) 0);
    public static final Effect EFFECT_36 = new Effect((byte) 2);
    public static final Effect EFFECT_37 = new Effect((byte) 3);
    /**
     * Slot 1 has no name and can only be reached as EFFECTS_38[1].
     */
    public static final Effect[] EFFECTS_38 = {
            EFFECT_35, new Effect((byte) 1), EFFECT_36, EFFECT_37
    };
    public static final Effect EFFECT_39 = new Effect((byte) 0);
    public static final Effect EFFECT_40 = new Effect((byte) 1);
    public static final Effect EFFECT_41 = new Effect((byte) 2);
    public static final Effect EFFECT_42 = new Effect((byte) 3);
    public static final Effect[] EFFECTS_43 = {
            EFFECT_39, EFFECT_40, EFFECT_41, EFFECT_42
    };
    public static final Effect EFFECT_44 = new Effect((byte) 2);
    public static final Effect EFFECT_45 = new Effect((byte) 3);
    public static final Effect EFFECT_46 = new Effect((byte) 5);
    public static final Effect EFFECT_47 = new Effect((byte) 6);
    /**
     * Codes 0, 1 and 4 exist only as array slots, between the named codes 2, 3, 5 and 6.
     */
    public static final Effect[] EFFECTS_48 = {
            new Effect((byte) 0), new Effect((byte) 1), EFFECT_44, EFFECT_45, new Effect((byte) 4), EFFECT_46, EFFECT_47
    };
    public static final Effect EFFECT_49 = new Effect((byte) 0);
    public static final Effect EFFECT_50 = new Effect((byte) 1);
    public static final Effect EFFECT_51 = new Effect((byte) 2);
    public static final Effect EFFECT_52 = new Effect((byte) 4);
    public static final Effect EFFECT_53 = new Effect((byte) 5);
    /**
     * Code 3 is the only unnamed slot, so EFFECTS_54[3] is the only way to reach it.
     */
    public static final Effect[] EFFECTS_54 = {
            EFFECT_49, EFFECT_50, EFFECT_51, new Effect((byte) 3), EFFECT_52, EFFECT_53
    };
    public static final Effect EFFECT_55 = new Effect((byte) 0);
    public static final Effect EFFECT_56 = new Effect((byte) 1);
    public static final Effect EFFECT_57 = new Effect((byte) 2);
    public static final Effect[] EFFECTS_58 = {
            EFFECT_55, EFFECT_56, EFFECT_57
    };
    public static final Effect EFFECT_59 = new Effect((byte) 0);
    public static final Effect EFFECT_60 = new Effect((byte) 1);
    public static final Effect EFFECT_61 = new Effect((byte) 2);
    public static final Effect[] EFFECTS_62 = {
            EFFECT_59, EFFECT_60, EFFECT_61, new Effect((byte) 3), new Effect((byte) 4), new Effect((byte) 5), new Effect((byte) 6)
    };
    public static final Effect EFFECT_63 = new Effect((byte) 0);
    /**
     * Only code 0 is named; codes 1 and 2 live only in the array.
     */
    public static final Effect[] EFFECTS_64 = {
            EFFECT_63, new Effect((byte) 1), new Effect((byte) 2)
    };
    public static final Effect EFFECT_65 = new Effect((byte) 0);
    public static final Effect EFFECT_66 = new Effect((byte) 4);
    /**
     * Codes 1 to 3 are unnamed, while EFFECT_66 sits at index 4.
     */
    public static final Effect[] EFFECTS_67 = {
            EFFECT_65, new Effect((byte) 1), new Effect((byte) 2), new Effect((byte) 3), EFFECT_66
    };
    public static final Effect EFFECT_68 = new Effect((byte) 0);
    public static final Effect EFFECT_69 = new Effect((byte) 2);
    public static final Effect EFFECT_70 = new Effect((byte) 3);
    public static final Effect EFFECT_71 = new Effect((byte) 4);
    public static final Effect EFFECT_72 = new Effect((byte) 5);
    public static final Effect EFFECT_73 = new Effect((byte) 6);
    public static final Effect EFFECT_74 = new Effect((byte) 7);
    public static final Effect EFFECT_75 = new Effect((byte) 8);
    public static final Effect EFFECT_76 = new Effect((byte) 9);
    /**
     * Ten entries indexed by code 0 to 9; only code 1 is unnamed.
     */
    public static final Effect[] EFFECTS_77 = {
            EFFECT_68, new Effect((byte) 1), EFFECT_69, EFFECT_70, EFFECT_71, EFFECT_72, EFFECT_73, EFFECT_74, EFFECT_75, EFFECT_76
    };
    public static final Effect EFFECT_78 = new Effect((byte) 0);
    public static final Effect EFFECT_79 = new Effect((byte) 1);
    public static final Effect EFFECT_80 = new Effect((byte) 2);
    public static final Effect EFFECT_81 = new Effect((byte) 3);
    public static final Effect EFFECT_82 = new Effect((byte) 4);
    /**
     * Holds exactly the five constants resolve can return, so a returned effect also sits at its
     * own code here; for example, EFFECT_81 is EFFECTS_83[3].
     */
    public static final Effect[] EFFECTS_83 = {
            EFFECT_78, EFFECT_79, EFFECT_80, EFFECT_81, EFFECT_82
    };
    public static final Effect EFFECT_84 = new Effect((byte) 0);
    /**
     * Codes 1 to 3 are unnamed and exist only here.
     */
    public static final Effect[] EFFECTS_85 = {
            EFFECT_84, new Effect((byte) 1), new Effect((byte) 2), new Effect((byte) 3)
    };
    public static final Effect EFFECT_86 = new Effect((byte) 0);
    public static final Effect EFFECT_87 = new Effect((byte) 2);
    public static final Effect EFFECT_88 = new Effect((byte) 3);
    public static final Effect EFFECT_89 = new Effect((byte) 4);
    public static final Effect EFFECT_90 = new Effect((byte) 5);
    /**
     * Code 1 is the only unnamed slot; the rest match EFFECT_86 through EFFECT_90.
     */
    public static final Effect[] EFFECTS_91 = {
            EFFECT_86, new Effect((byte) 1), EFFECT_87, EFFECT_88, EFFECT_89, EFFECT_90
    };
    public static final Effect EFFECT_92 = new Effect((byte) 0);
    public static final Effect EFFECT_93 = new Effect((byte) 2);
    public static final Effect EFFECT_94 = new Effect((byte) 3);
    public static final Effect EFFECT_95 = new Effect((byte) 4);
    public static final Effect EFFECT_96 = new Effect((byte) 5);
    /**
     * Same layout as EFFECTS_91 but with separate instances, so entries of the two arrays never
     * compare equal.
     */
    public static final Effect[] EFFECTS_97 = {
            EFFECT_92, new Effect((byte) 1), EFFECT_93, EFFECT_94, EFFECT_95, EFFECT_96
    };

    /**
     * For mode id 21, the case lists cover every index from 1 to 20. For mode id 40, index 1 maps
     * to EFFECT_81 and 2 to 5 map to EFFECT_80. Any other mode or index, including 0 and anything
     * above 20, falls through to EFFECT_78. For example, index 10 in mode 21 gives EFFECT_79 with
     * code 1.
     */
    public static Effect resolve(int index, GameMode mode) {
        if(mode.id == 21){
            switch(index){
                case  1:case  3:case 5:case 6:case 8:case 11:case 12:case 15:case 17:case 18:case 19:case 20:
                    return EFFECT_80;
                case  2:case  4:case 7:case 9:case 13:case 16:
                    return EFFECT_81;
                case 10: return EFFECT_79;
                case 14: return EFFECT_82;
            }
        } else if(mode.id == 40){
            if(index == 1) return EFFECT_81;
            if(index == 2 || index == 3||index == 4||index == 5) return EFFECT_80;
        }
        return EFFECT_78;
    }

    /**
     * Public, so callers can make more instances, but these never match any constant under ==.
     */
    public Effect(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return this.code;
    }

    /**
     * Identity test against four constants with codes 2, 4, 8 and 9. An array slot or new instance
     * with the same code returns false.
     */
    public boolean isSpecialKind() {
        return this == EFFECT_12 || this == EFFECT_14 || this == EFFECT_18 || this == EFFECT_19;
    }
}
