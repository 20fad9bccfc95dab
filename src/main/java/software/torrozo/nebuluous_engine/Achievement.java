/*
 * Defines a fixed catalog of achievements, each carrying an id, an XP reward and a coin reward,
 * and arranges it into several views when the class is first initialized. The static block sorts
 * the constants into eighteen group lists and concatenates those groups, in group order, into
 * ALL_ACHIEVEMENTS. It then indexes that list by id in ACHIEVEMENTS_BY_ID and derives
 * TRACKED_ACHIEVEMENTS by removing groups 16 to 18 and ids 48, 49 and 50. Equality and hashing use
 * only the id, and the list removals rely on that. Because the constructor is private, the
 * constants declared here are the only instances created by this class.
 */
package software.torrozo.nebuluous_engine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Achievement implements Serializable {
    /**
     * Group 1 runs from ids 0 to 7, and xpReward rises across it from 50 to 1000000 while
     * coinReward rises from 25 to 100000.
     */
    public static final Achievement ACHIEVEMENT_ID_0 = new Achievement(0, 50, 25);
    public static final Achievement ACHIEVEMENT_ID_1 = new Achievement(1, 300, 150);
    public static final Achievement ACHIEVEMENT_ID_2 = new Achievement(2, 1000, 500);
    public static final Achievement ACHIEVEMENT_ID_3 = new Achievement(3, 5000, 2500);
    public static final Achievement ACHIEVEMENT_ID_4 = new Achievement(4, 10000, 5000);
    public static final Achievement ACHIEVEMENT_ID_5 = new Achievement(5, 50000, 25000);
    public static final Achievement ACHIEVEMENT_ID_6 = new Achievement(6, 100000, 50000);
    public static final Achievement ACHIEVEMENT_ID_7 = new Achievement(7, 1000000, 100000);
    /**
     * From here through id 13, which is group 2, xpReward is the small number, for example 4 XP
     * with 1000 coins, and both rewards grow with the id.
     */
    public static final Achievement ACHIEVEMENT_ID_8 = new Achievement(8, 4, 1000);
    public static final Achievement ACHIEVEMENT_ID_9 = new Achievement(9, 8, 2000);
    public static final Achievement ACHIEVEMENT_ID_10 = new Achievement(10, 16, 4000);
    public static final Achievement ACHIEVEMENT_ID_11 = new Achievement(11, 24, 8000);
    public static final Achievement ACHIEVEMENT_ID_12 = new Achievement(12, 32, 12000);
    public static final Achievement ACHIEVEMENT_ID_13 = new Achievement(13, 40, 16000);
    public static final Achievement ACHIEVEMENT_ID_14 = new Achievement(14, 8, 500);
    public static final Achievement ACHIEVEMENT_ID_15 = new Achievement(15, 16, 1000);
    public static final Achievement ACHIEVEMENT_ID_16 = new Achievement(16, 32, 2000);
    public static final Achievement ACHIEVEMENT_ID_17 = new Achievement(17, 48, 3000);
    public static final Achievement ACHIEVEMENT_ID_18 = new Achievement(18, 80, 5000);
    public static final Achievement ACHIEVEMENT_ID_19 = new Achievement(19, 160, 10000);
    public static final Achievement ACHIEVEMENT_ID_20 = new Achievement(20, 240, 20000);
    public static final Achievement ACHIEVEMENT_ID_21 = new Achievement(21, 1000, 2000);
    public static final Achievement ACHIEVEMENT_ID_22 = new Achievement(22, 5000, 10000);
    public static final Achievement ACHIEVEMENT_ID_23 = new Achievement(23, 10000, 20000);
    public static final Achievement ACHIEVEMENT_ID_24 = new Achievement(24, 15000, 30000);
    public static final Achievement ACHIEVEMENT_ID_25 = new Achievement(25, 20000, 40000);
    public static final Achievement ACHIEVEMENT_ID_26 = new Achievement(26, 10000, 30000);
    public static final Achievement ACHIEVEMENT_ID_27 = new Achievement(27, 5000, 20000);
    /**
     * Ids 28 and 29 carry identical rewards of 300000 and 5000, but equals and hashCode look only
     * at the id, so they stay distinct in every list and in the map.
     */
    public static final Achievement ACHIEVEMENT_ID_28 = new Achievement(28, 300000, 5000);
    public static final Achievement ACHIEVEMENT_ID_29 = new Achievement(29, 300000, 5000);
    public static final Achievement ACHIEVEMENT_ID_30 = new Achievement(30, 1200000, 25000);
    public static final Achievement ACHIEVEMENT_ID_31 = new Achievement(31, 30000, 5000);
    public static final Achievement ACHIEVEMENT_ID_32 = new Achievement(32, 60000, 15000);
    /**
     * A reward of 0 is accepted as it stands, because the constructor does no range check; ids 41,
     * 98, 99, 100, 102 and 104 also have an xpReward of 0.
     */
    public static final Achievement ACHIEVEMENT_ID_33 = new Achievement(33, 0, 3500);
    public static final Achievement ACHIEVEMENT_ID_34 = new Achievement(34, 5, 1000);
    public static final Achievement ACHIEVEMENT_ID_35 = new Achievement(35, 500, 100000);
    /**
     * Ids 71 to 73 are declared between 35 and 36 and go into group 5 with ids 26 to 35.
     * Declaration order therefore follows the groups rather than the ids, and so does the order of
     * ALL_ACHIEVEMENTS.
     */
    public static final Achievement ACHIEVEMENT_ID_71 = new Achievement(71, 20, 5000);
    public static final Achievement ACHIEVEMENT_ID_72 = new Achievement(72, 9001, 9000);
    public static final Achievement ACHIEVEMENT_ID_73 = new Achievement(73, 100, 10000);
    public static final Achievement ACHIEVEMENT_ID_36 = new Achievement(36, 2500, 25000);
    public static final Achievement ACHIEVEMENT_ID_37 = new Achievement(37, 7500, 25000);
    /**
     * Ids 38 and 39 are another pair with the same rewards, 3 and 25000, that differ only by id;
     * they form group 8 together.
     */
    public static final Achievement ACHIEVEMENT_ID_38 = new Achievement(38, 3, 25000);
    public static final Achievement ACHIEVEMENT_ID_39 = new Achievement(39, 3, 25000);
    public static final Achievement ACHIEVEMENT_ID_101 = new Achievement(101, 60, 25000);
    public static final Achievement ACHIEVEMENT_ID_102 = new Achievement(102, 0, 25000);
    public static final Achievement ACHIEVEMENT_ID_63 = new Achievement(63, 50, 25000);
    public static final Achievement ACHIEVEMENT_ID_64 = new Achievement(64, 33, 25000);
    public static final Achievement ACHIEVEMENT_ID_40 = new Achievement(40, 2500, 25000);
    public static final Achievement ACHIEVEMENT_ID_41 = new Achievement(41, 0, 2500);
    public static final Achievement ACHIEVEMENT_ID_103 = new Achievement(103, 5, 25000);
    public static final Achievement ACHIEVEMENT_ID_104 = new Achievement(104, 0, 2500);
    public static final Achievement ACHIEVEMENT_ID_97 = new Achievement(97, 120, 25000);
    public static final Achievement ACHIEVEMENT_ID_98 = new Achievement(98, 0, 25000);
    public static final Achievement ACHIEVEMENT_ID_42 = new Achievement(42, 8, 25000);
    public static final Achievement ACHIEVEMENT_ID_43 = new Achievement(43, 3, 25000);
    public static final Achievement ACHIEVEMENT_ID_44 = new Achievement(44, 1000, 50000);
    public static final Achievement ACHIEVEMENT_ID_92 = new Achievement(92, 5000, 50000);
    public static final Achievement ACHIEVEMENT_ID_93 = new Achievement(93, 10000, 100000);
    public static final Achievement ACHIEVEMENT_ID_46 = new Achievement(46, 1000, 10000);
    public static final Achievement ACHIEVEMENT_ID_47 = new Achievement(47, 5000, 50000);
    public static final Achievement ACHIEVEMENT_ID_94 = new Achievement(94, 10000, 100000);
    public static final Achievement ACHIEVEMENT_ID_57 = new Achievement(57, 1000, 10000);
    public static final Achievement ACHIEVEMENT_ID_58 = new Achievement(58, 5000, 50000);
    public static final Achievement ACHIEVEMENT_ID_59 = new Achievement(59, 10000, 100000);
    /**
     * Ids 48, 49 and 50 belong to group 15 but are removed one by one from TRACKED_ACHIEVEMENTS,
     * while the rest of group 15 stays tracked.
     */
    public static final Achievement ACHIEVEMENT_ID_48 = new Achievement(48, 1000, 10000);
    public static final Achievement ACHIEVEMENT_ID_49 = new Achievement(49, 10000, 50000);
    public static final Achievement ACHIEVEMENT_ID_50 = new Achievement(50, 100000, 1000000);
    public static final Achievement ACHIEVEMENT_ID_60 = new Achievement(60, 1000, 10000);
    public static final Achievement ACHIEVEMENT_ID_61 = new Achievement(61, 5000, 50000);
    public static final Achievement ACHIEVEMENT_ID_62 = new Achievement(62, 10000, 100000);
    public static final Achievement ACHIEVEMENT_ID_65 = new Achievement(65, 1000, 10000);
    public static final Achievement ACHIEVEMENT_ID_66 = new Achievement(66, 5000, 50000);
    public static final Achievement ACHIEVEMENT_ID_67 = new Achievement(67, 10000, 100000);
    public static final Achievement ACHIEVEMENT_ID_68 = new Achievement(68, 1000, 10000);
    public static final Achievement ACHIEVEMENT_ID_69 = new Achievement(69, 5000, 50000);
    public static final Achievement ACHIEVEMENT_ID_70 = new Achievement(70, 10000, 100000);
    public static final Achievement ACHIEVEMENT_ID_74 = new Achievement(74, 1000, 10000);
    public static final Achievement ACHIEVEMENT_ID_75 = new Achievement(75, 5000, 50000);
    public static final Achievement ACHIEVEMENT_ID_76 = new Achievement(76, 10000, 100000);
    public static final Achievement ACHIEVEMENT_ID_77 = new Achievement(77, 1000, 10000);
    public static final Achievement ACHIEVEMENT_ID_78 = new Achievement(78, 5000, 50000);
    public static final Achievement ACHIEVEMENT_ID_79 = new Achievement(79, 10000, 100000);
    public static final Achievement ACHIEVEMENT_ID_80 = new Achievement(80, 1000, 10000);
    public static final Achievement ACHIEVEMENT_ID_81 = new Achievement(81, 5000, 50000);
    public static final Achievement ACHIEVEMENT_ID_82 = new Achievement(82, 10000, 100000);
    public static final Achievement ACHIEVEMENT_ID_83 = new Achievement(83, 1000, 10000);
    public static final Achievement ACHIEVEMENT_ID_84 = new Achievement(84, 5000, 50000);
    public static final Achievement ACHIEVEMENT_ID_85 = new Achievement(85, 10000, 100000);
    public static final Achievement ACHIEVEMENT_ID_86 = new Achievement(86, 1000, 10000);
    public static final Achievement ACHIEVEMENT_ID_87 = new Achievement(87, 5000, 50000);
    public static final Achievement ACHIEVEMENT_ID_88 = new Achievement(88, 10000, 100000);
    public static final Achievement ACHIEVEMENT_ID_89 = new Achievement(89, 1000, 10000);
    public static final Achievement ACHIEVEMENT_ID_90 = new Achievement(90, 5000, 50000);
    public static final Achievement ACHIEVEMENT_ID_91 = new Achievement(91, 10000, 100000);
    /**
     * Ids 45, 55, 56 and 96 make up group 16, ids 51 to 54 and 95 make up group 17, and ids 99 and
     * 100 make up group 18; all three groups are removed from TRACKED_ACHIEVEMENTS.
     */
    public static final Achievement ACHIEVEMENT_ID_45 = new Achievement(45, 1, 3000);
    public static final Achievement ACHIEVEMENT_ID_55 = new Achievement(55, 10, 10000);
    public static final Achievement ACHIEVEMENT_ID_56 = new Achievement(56, 100, 100000);
    public static final Achievement ACHIEVEMENT_ID_96 = new Achievement(96, 1000, 1000000);
    public static final Achievement ACHIEVEMENT_ID_51 = new Achievement(51, 1, 100);
    public static final Achievement ACHIEVEMENT_ID_52 = new Achievement(52, 10, 1000);
    public static final Achievement ACHIEVEMENT_ID_53 = new Achievement(53, 100, 10000);
    public static final Achievement ACHIEVEMENT_ID_54 = new Achievement(54, 1000, 100000);
    public static final Achievement ACHIEVEMENT_ID_95 = new Achievement(95, 10000, 1000000);
    public static final Achievement ACHIEVEMENT_ID_99 = new Achievement(99, 0, 10000);
    public static final Achievement ACHIEVEMENT_ID_100 = new Achievement(100, 0, 100000);

    /**
     * These are plain ArrayLists that are filled once in the static block below. ALL_ACHIEVEMENTS,
     * ACHIEVEMENTS_BY_ID and TRACKED_ACHIEVEMENTS copy their elements at that point, so a later
     * change to a group list is not reflected in those three.
     */
    public static final List<Achievement> ACHIEVEMENTS_GROUP_1 = new ArrayList<>();
    public static final List<Achievement> ACHIEVEMENTS_GROUP_2 = new ArrayList<>();
    public static final List<Achievement> ACHIEVEMENTS_GROUP_3 = new ArrayList<>();
    public static final List<Achievement> ACHIEVEMENTS_GROUP_4 = new ArrayList<>();
    public static final List<Achievement> ACHIEVEMENTS_GROUP_5 = new ArrayList<>();
    public static final List<Achievement> ACHIEVEMENTS_GROUP_6 = new ArrayList<>();
    public static final List<Achievement> ACHIEVEMENTS_GROUP_7 = new ArrayList<>();
    public static final List<Achievement> ACHIEVEMENTS_GROUP_8 = new ArrayList<>();
    public static final List<Achievement> ACHIEVEMENTS_GROUP_9 = new ArrayList<>();
    public static final List<Achievement> ACHIEVEMENTS_GROUP_10 = new ArrayList<>();
    public static final List<Achievement> ACHIEVEMENTS_GROUP_11 = new ArrayList<>();
    public static final List<Achievement> ACHIEVEMENTS_GROUP_12 = new ArrayList<>();
    public static final List<Achievement> ACHIEVEMENTS_GROUP_13 = new ArrayList<>();
    public static final List<Achievement> ACHIEVEMENTS_GROUP_14 = new ArrayList<>();
    public static final List<Achievement> ACHIEVEMENTS_GROUP_15 = new ArrayList<>();
    public static final List<Achievement> ACHIEVEMENTS_GROUP_16 = new ArrayList<>();
    public static final List<Achievement> ACHIEVEMENTS_GROUP_17 = new ArrayList<>();
    public static final List<Achievement> ACHIEVEMENTS_GROUP_18 = new ArrayList<>();

    /**
     * Holds 105 entries, one for each id from 0 to 104, in group order from 1 to 18 and, within
     * each group, in the order the group was filled.
     */
    public static final List<Achievement> ALL_ACHIEVEMENTS = new ArrayList<>();

    /**
     * The key is the boxed short id, so a lookup must pass a Short such as (short) 72. An Integer
     * with the same value is never equal to a Short, so it finds nothing.
     */
    public static final Map<Short, Achievement> ACHIEVEMENTS_BY_ID;

    /**
     * ALL_ACHIEVEMENTS without groups 16, 17 and 18 and without ids 48, 49 and 50: 105 minus 4, 5,
     * 2 and 3 leaves 91 entries.
     */
    public static final List<Achievement> TRACKED_ACHIEVEMENTS;

    static {
        // Static initializers run in textual order, so every ACHIEVEMENT_ID_ constant above is
        // already built when it is added here. A constant declared below this block would still be
        // null at this point. Each constant is added to exactly one group.
        ACHIEVEMENTS_GROUP_1.add(ACHIEVEMENT_ID_0);
        ACHIEVEMENTS_GROUP_1.add(ACHIEVEMENT_ID_1);
        ACHIEVEMENTS_GROUP_1.add(ACHIEVEMENT_ID_2);
        ACHIEVEMENTS_GROUP_1.add(ACHIEVEMENT_ID_3);
        ACHIEVEMENTS_GROUP_1.add(ACHIEVEMENT_ID_4);
        ACHIEVEMENTS_GROUP_1.add(ACHIEVEMENT_ID_5);
        ACHIEVEMENTS_GROUP_1.add(ACHIEVEMENT_ID_6);
        ACHIEVEMENTS_GROUP_1.add(ACHIEVEMENT_ID_7);

        ACHIEVEMENTS_GROUP_2.add(ACHIEVEMENT_ID_8);
        ACHIEVEMENTS_GROUP_2.add(ACHIEVEMENT_ID_9);
        ACHIEVEMENTS_GROUP_2.add(ACHIEVEMENT_ID_10);
        ACHIEVEMENTS_GROUP_2.add(ACHIEVEMENT_ID_11);
        ACHIEVEMENTS_GROUP_2.add(ACHIEVEMENT_ID_12);
        ACHIEVEMENTS_GROUP_2.add(ACHIEVEMENT_ID_13);

        ACHIEVEMENTS_GROUP_3.add(ACHIEVEMENT_ID_14);
        ACHIEVEMENTS_GROUP_3.add(ACHIEVEMENT_ID_15);
        ACHIEVEMENTS_GROUP_3.add(ACHIEVEMENT_ID_16);
        ACHIEVEMENTS_GROUP_3.add(ACHIEVEMENT_ID_17);
        ACHIEVEMENTS_GROUP_3.add(ACHIEVEMENT_ID_18);
        ACHIEVEMENTS_GROUP_3.add(ACHIEVEMENT_ID_19);
        ACHIEVEMENTS_GROUP_3.add(ACHIEVEMENT_ID_20);

        ACHIEVEMENTS_GROUP_4.add(ACHIEVEMENT_ID_21);
        ACHIEVEMENTS_GROUP_4.add(ACHIEVEMENT_ID_22);
        ACHIEVEMENTS_GROUP_4.add(ACHIEVEMENT_ID_23);
        ACHIEVEMENTS_GROUP_4.add(ACHIEVEMENT_ID_24);
        ACHIEVEMENTS_GROUP_4.add(ACHIEVEMENT_ID_25);

        // Group 5 holds ids 26 to 35 followed by 71, 72 and 73, which gives 13 entries.
        ACHIEVEMENTS_GROUP_5.add(ACHIEVEMENT_ID_26);
        ACHIEVEMENTS_GROUP_5.add(ACHIEVEMENT_ID_27);
        ACHIEVEMENTS_GROUP_5.add(ACHIEVEMENT_ID_28);
        ACHIEVEMENTS_GROUP_5.add(ACHIEVEMENT_ID_29);
        ACHIEVEMENTS_GROUP_5.add(ACHIEVEMENT_ID_30);
        ACHIEVEMENTS_GROUP_5.add(ACHIEVEMENT_ID_31);
        ACHIEVEMENTS_GROUP_5.add(ACHIEVEMENT_ID_32);
        ACHIEVEMENTS_GROUP_5.add(ACHIEVEMENT_ID_33);
        ACHIEVEMENTS_GROUP_5.add(ACHIEVEMENT_ID_34);
        ACHIEVEMENTS_GROUP_5.add(ACHIEVEMENT_ID_35);
        ACHIEVEMENTS_GROUP_5.add(ACHIEVEMENT_ID_71);
        ACHIEVEMENTS_GROUP_5.add(ACHIEVEMENT_ID_72);
        ACHIEVEMENTS_GROUP_5.add(ACHIEVEMENT_ID_73);

        // Groups 6 and 7 each hold a single achievement, 36 and 37. Groups 8 to 14 each hold a
        // pair of ids.
        ACHIEVEMENTS_GROUP_6.add(ACHIEVEMENT_ID_36);

        ACHIEVEMENTS_GROUP_7.add(ACHIEVEMENT_ID_37);

        ACHIEVEMENTS_GROUP_8.add(ACHIEVEMENT_ID_38);
        ACHIEVEMENTS_GROUP_8.add(ACHIEVEMENT_ID_39);

        ACHIEVEMENTS_GROUP_9.add(ACHIEVEMENT_ID_63);
        ACHIEVEMENTS_GROUP_9.add(ACHIEVEMENT_ID_64);

        ACHIEVEMENTS_GROUP_10.add(ACHIEVEMENT_ID_101);
        ACHIEVEMENTS_GROUP_10.add(ACHIEVEMENT_ID_102);

        ACHIEVEMENTS_GROUP_11.add(ACHIEVEMENT_ID_40);
        ACHIEVEMENTS_GROUP_11.add(ACHIEVEMENT_ID_41);

        ACHIEVEMENTS_GROUP_12.add(ACHIEVEMENT_ID_103);
        ACHIEVEMENTS_GROUP_12.add(ACHIEVEMENT_ID_104);

        ACHIEVEMENTS_GROUP_13.add(ACHIEVEMENT_ID_42);
        ACHIEVEMENTS_GROUP_13.add(ACHIEVEMENT_ID_43);

        ACHIEVEMENTS_GROUP_14.add(ACHIEVEMENT_ID_97);
        ACHIEVEMENTS_GROUP_14.add(ACHIEVEMENT_ID_98);

        // Group 15 is the largest, with 39 entries. Its order follows the declarations above: 44,
        // 92, 93, then 46, 47, 94, and so on, rather than ascending ids.
        ACHIEVEMENTS_GROUP_15.add(ACHIEVEMENT_ID_44);
        ACHIEVEMENTS_GROUP_15.add(ACHIEVEMENT_ID_92);
        ACHIEVEMENTS_GROUP_15.add(ACHIEVEMENT_ID_93);
        ACHIEVEMENTS_GROUP_15.add(ACHIEVEMENT_ID_46);
        ACHIEVEMENTS_GROUP_15.add(ACHIEVEMENT_ID_47);
        ACHIEVEMENTS_GROUP_15.add(ACHIEVEMENT_ID_94);
        ACHIEVEMENTS_GROUP_15.add(ACHIEVEMENT_ID_57);
        ACHIEVEMENTS_GROUP_15.add(ACHIEVEMENT_ID_58);
        ACHIEVEMENTS_GROUP_15.add(ACHIEVEMENT_ID_59);
        ACHIEVEMENTS_GROUP_15.add(ACHIEVEMENT_ID_48);
        ACHIEVEMENTS_GROUP_15.add(ACHIEVEMENT_ID_49);
        ACHIEVEMENTS_GROUP_15.add(ACHIEVEMENT_ID_50);
        ACHIEVEMENTS_GROUP_15.add(ACHIEVEMENT_ID_60);
        ACHIEVEMENTS_GROUP_15.add(ACHIEVEMENT_ID_61);
        ACHIEVEMENTS_GROUP_15.add(ACHIEVEMENT_ID_62);
        ACHIEVEMENTS_GROUP_15.add(ACHIEVEMENT_ID_65);
        ACHIEVEMENTS_GROUP_15.add(ACHIEVEMENT_ID_66);
        ACHIEVEMENTS_GROUP_15.add(ACHIEVEMENT_ID_67);
        ACHIEVEMENTS_GROUP_15.add(ACHIEVEMENT_ID_68);
        ACHIEVEMENTS_GROUP_15.add(ACHIEVEMENT_ID_69);
        ACHIEVEMENTS_GROUP_15.add(ACHIEVEMENT_ID_70);
        ACHIEVEMENTS_GROUP_15.add(ACHIEVEMENT_ID_74);
        ACHIEVEMENTS_GROUP_15.add(ACHIEVEMENT_ID_75);
        ACHIEVEMENTS_GROUP_15.add(ACHIEVEMENT_ID_76);
        ACHIEVEMENTS_GROUP_15.add(ACHIEVEMENT_ID_77);
        ACHIEVEMENTS_GROUP_15.add(ACHIEVEMENT_ID_78);
        ACHIEVEMENTS_GROUP_15.add(ACHIEVEMENT_ID_79);
        ACHIEVEMENTS_GROUP_15.add(ACHIEVEMENT_ID_80);
        ACHIEVEMENTS_GROUP_15.add(ACHIEVEMENT_ID_81);
        ACHIEVEMENTS_GROUP_15.add(ACHIEVEMENT_ID_82);
        ACHIEVEMENTS_GROUP_15.add(ACHIEVEMENT_ID_83);
        ACHIEVEMENTS_GROUP_15.add(ACHIEVEMENT_ID_84);
        ACHIEVEMENTS_GROUP_15.add(ACHIEVEMENT_ID_85);
        ACHIEVEMENTS_GROUP_15.add(ACHIEVEMENT_ID_86);
        ACHIEVEMENTS_GROUP_15.add(ACHIEVEMENT_ID_87);
        ACHIEVEMENTS_GROUP_15.add(ACHIEVEMENT_ID_88);
        ACHIEVEMENTS_GROUP_15.add(ACHIEVEMENT_ID_89);
        ACHIEVEMENTS_GROUP_15.add(ACHIEVEMENT_ID_90);
        ACHIEVEMENTS_GROUP_15.add(ACHIEVEMENT_ID_91);

        ACHIEVEMENTS_GROUP_16.add(ACHIEVEMENT_ID_45);
        ACHIEVEMENTS_GROUP_16.add(ACHIEVEMENT_ID_55);
        ACHIEVEMENTS_GROUP_16.add(ACHIEVEMENT_ID_56);
        ACHIEVEMENTS_GROUP_16.add(ACHIEVEMENT_ID_96);

        ACHIEVEMENTS_GROUP_17.add(ACHIEVEMENT_ID_51);
        ACHIEVEMENTS_GROUP_17.add(ACHIEVEMENT_ID_52);
        ACHIEVEMENTS_GROUP_17.add(ACHIEVEMENT_ID_53);
        ACHIEVEMENTS_GROUP_17.add(ACHIEVEMENT_ID_54);
        ACHIEVEMENTS_GROUP_17.add(ACHIEVEMENT_ID_95);

        ACHIEVEMENTS_GROUP_18.add(ACHIEVEMENT_ID_99);
        ACHIEVEMENTS_GROUP_18.add(ACHIEVEMENT_ID_100);

        // ArrayList.addAll appends in iteration order, so the result is group 1 first and group 18
        // last. For example, id 71 sits directly after id 35 and before id 36.
        ALL_ACHIEVEMENTS.addAll(ACHIEVEMENTS_GROUP_1);
        ALL_ACHIEVEMENTS.addAll(ACHIEVEMENTS_GROUP_2);
        ALL_ACHIEVEMENTS.addAll(ACHIEVEMENTS_GROUP_3);
        ALL_ACHIEVEMENTS.addAll(ACHIEVEMENTS_GROUP_4);
        ALL_ACHIEVEMENTS.addAll(ACHIEVEMENTS_GROUP_5);
        ALL_ACHIEVEMENTS.addAll(ACHIEVEMENTS_GROUP_6);
        ALL_ACHIEVEMENTS.addAll(ACHIEVEMENTS_GROUP_7);
        ALL_ACHIEVEMENTS.addAll(ACHIEVEMENTS_GROUP_8);
        ALL_ACHIEVEMENTS.addAll(ACHIEVEMENTS_GROUP_9);
        ALL_ACHIEVEMENTS.addAll(ACHIEVEMENTS_GROUP_10);
        ALL_ACHIEVEMENTS.addAll(ACHIEVEMENTS_GROUP_11);
        ALL_ACHIEVEMENTS.addAll(ACHIEVEMENTS_GROUP_12);
        ALL_ACHIEVEMENTS.addAll(ACHIEVEMENTS_GROUP_13);
        ALL_ACHIEVEMENTS.addAll(ACHIEVEMENTS_GROUP_14);
        ALL_ACHIEVEMENTS.addAll(ACHIEVEMENTS_GROUP_15);
        ALL_ACHIEVEMENTS.addAll(ACHIEVEMENTS_GROUP_16);
        ALL_ACHIEVEMENTS.addAll(ACHIEVEMENTS_GROUP_17);
        ALL_ACHIEVEMENTS.addAll(ACHIEVEMENTS_GROUP_18);

        ACHIEVEMENTS_BY_ID = new HashMap<>();

        // put replaces any earlier entry that has the same key. The ids from 0 to 104 are all
        // distinct, so no entry is lost, and the map ends with 105 keys that point at the same
        // objects as the lists.
        for (Achievement a : ALL_ACHIEVEMENTS)
            ACHIEVEMENTS_BY_ID.put(a.id, a);

        // This starts as a copy of the full list; the removals below change only this copy and
        // leave ALL_ACHIEVEMENTS unchanged.
        TRACKED_ACHIEVEMENTS = new ArrayList<>();
        TRACKED_ACHIEVEMENTS.addAll(ALL_ACHIEVEMENTS);
        // removeAll matches elements through equals, which compares ids, so every member of the
        // given group is dropped wherever it appears.
        TRACKED_ACHIEVEMENTS.removeAll(ACHIEVEMENTS_GROUP_16);
        TRACKED_ACHIEVEMENTS.removeAll(ACHIEVEMENTS_GROUP_17);
        TRACKED_ACHIEVEMENTS.removeAll(ACHIEVEMENTS_GROUP_18);
        // Passing an Achievement selects remove(Object), not the index overload. It drops only the
        // first element that equals the argument, and since each id appears once, that is the
        // single entry for that id.
        TRACKED_ACHIEVEMENTS.remove(ACHIEVEMENT_ID_48);
        TRACKED_ACHIEVEMENTS.remove(ACHIEVEMENT_ID_49);
        TRACKED_ACHIEVEMENTS.remove(ACHIEVEMENT_ID_50);
    }

    /**
     * Stored as a short, so ids up to 32767 keep their value; the largest id in the catalog is
     * 104.
     */
    public final short id;
    public final int xpReward;
    public final int coinReward;

    /**
     * Narrows the int id to short. An id above 32767 would wrap, for example 32768 becomes -32768,
     * and could then collide in the map with another id.
     */
    private Achievement(int id, int xpReward, int coinReward) {
        this.id = (short) id;
        this.xpReward = xpReward;
        this.coinReward = coinReward;
    }

    @Override
    public boolean equals(Object o) {
        // Two instances with the same id are equal even if their rewards differ. A deserialized
        // copy therefore still matches the constant in list contains and remove calls.
        return (o != null) && ((o instanceof Achievement) && id == ((Achievement) o).id);
    }

    @Override
    public int hashCode() {
        // Short.hashCode returns the value itself as an int, so id 72 hashes to 72. This is
        // consistent with equals, which also depends on the id alone.
        return Short.valueOf(id).hashCode();
    }
}
