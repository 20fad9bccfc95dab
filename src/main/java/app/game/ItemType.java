/*
 * Builds a fixed catalogue of item types, each an id with an integer cost and value, and sorts
 * them into category lists when the class loads. Static initialisers run in source order, so the
 * constants exist before the category lists add them. ALL_TYPES is then assembled from those
 * lists, BY_ID indexes ALL_TYPES, and PURCHASABLE_TYPES is derived last by subtracting categories.
 * Instances compare and hash by id alone, which the id-keyed map and the list removals rely on.
 */
package app.game;

import app.enums.LevelFormatter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * All fields are final and equality is by id, so a deserialised copy equals the constant with the
 * same id even though it is a distinct object.
 */
public final class ItemType implements Serializable {
	
	/**
	 * This first group is later gathered into ALL_ITEMS. For ids 0 to 6 the value is exactly half
	 * the cost (50 gives 25), while ITEM_7 and ITEM_105 use a tenth. List order follows
	 * declaration order rather than id order, so ITEM_105 comes after ITEM_7.
	 */
	public static final ItemType ITEM_0 = new ItemType(0, 50, 25);
	public static final ItemType ITEM_1 = new ItemType(1, 300, 150);
	public static final ItemType ITEM_2 = new ItemType(2, 1000, 500);
	public static final ItemType ITEM_3 = new ItemType(3, 5000, 2500);
	public static final ItemType ITEM_4 = new ItemType(4, 10000, 5000);
	public static final ItemType ITEM_5 = new ItemType(5, 50000, 25000);
	public static final ItemType ITEM_6 = new ItemType(6, 100000, 50000);
	public static final ItemType ITEM_7 = new ItemType(7, 1000000, 100000);
	public static final ItemType ITEM_105 = new ItemType(105, 10000000, 1000000);
	
	/**
	 * Gathered into BASIC_ITEMS. Cost runs 4, 8, 16 and then rises by 8, while value doubles up to
	 * 8000 and then rises by 4000.
	 */
	public static final ItemType ITEM_8 = new ItemType(8, 4, 1000);
	public static final ItemType ITEM_9 = new ItemType(9, 8, 2000);
	public static final ItemType ITEM_10 = new ItemType(10, 16, 4000);
	public static final ItemType ITEM_11 = new ItemType(11, 24, 8000);
	public static final ItemType ITEM_12 = new ItemType(12, 32, 12000);
	public static final ItemType ITEM_13 = new ItemType(13, 40, 16000);
	
	/**
	 * Gathered into RARE_ITEMS, in rising order of both cost and value.
	 */
	public static final ItemType ITEM_14 = new ItemType(14, 8, 500);
	public static final ItemType ITEM_15 = new ItemType(15, 16, 1000);
	public static final ItemType ITEM_16 = new ItemType(16, 32, 2000);
	public static final ItemType ITEM_17 = new ItemType(17, 48, 3000);
	public static final ItemType ITEM_18 = new ItemType(18, 80, 5000);
	public static final ItemType ITEM_19 = new ItemType(19, 160, 10000);
	public static final ItemType ITEM_20 = new ItemType(20, 240, 20000);
	
	/**
	 * Gathered into EPIC_ITEMS; in every entry the value is twice the cost, so 5000 gives 10000.
	 */
	public static final ItemType ITEM_21 = new ItemType(21, 1000, 2000);
	public static final ItemType ITEM_22 = new ItemType(22, 5000, 10000);
	public static final ItemType ITEM_23 = new ItemType(23, 10000, 20000);
	public static final ItemType ITEM_24 = new ItemType(24, 15000, 30000);
	public static final ItemType ITEM_25 = new ItemType(25, 20000, 40000);
	
	/**
	 * ITEM_26 and ITEM_27 join the local legendaryCommon list built inside the ALL_TYPES
	 * initialiser, not a public list of their own.
	 */
	public static final ItemType ITEM_26 = new ItemType(26, 10000, 30000);
	
	public static final ItemType ITEM_27 = new ItemType(27, 5000, 20000);
	
	/**
	 * These also go into legendaryCommon, where ITEM_107 is inserted between ITEM_32 and ITEM_33,
	 * so list order differs from declaration order. A cost of 0, as in ITEM_33, is stored as is
	 * because the constructor checks no range.
	 */
	public static final ItemType ITEM_28 = new ItemType(28, 300000, 5000);
	public static final ItemType ITEM_29 = new ItemType(29, 300000, 5000);
	public static final ItemType ITEM_30 = new ItemType(30, 1200000, 25000);
	public static final ItemType ITEM_31 = new ItemType(31, 30000, 5000);
	public static final ItemType ITEM_32 = new ItemType(32, 60000, 15000);
	public static final ItemType ITEM_33 = new ItemType(33, 0, 3500);
	public static final ItemType ITEM_34 = new ItemType(34, 5, 1000);
	public static final ItemType ITEM_35 = new ItemType(35, 500, 100000);
	public static final ItemType ITEM_71 = new ItemType(71, 20, 5000);
	public static final ItemType ITEM_72 = new ItemType(72, 9001, 9000);
	public static final ItemType ITEM_73 = new ItemType(73, 100, 10000);
	public static final ItemType ITEM_106 = new ItemType(106, 100000000, 1000000);
	public static final ItemType ITEM_107 = new ItemType(107, 200, 50000);
	public static final ItemType ITEM_116 = new ItemType(116, 10000, 100000);
	
	/**
	 * Each of these goes into a small local group list in the ALL_TYPES initialiser. ITEM_120 is
	 * later removed again from PURCHASABLE_TYPES.
	 */
	public static final ItemType ITEM_36 = new ItemType(36, 2500, 25000);
	public static final ItemType ITEM_37 = new ItemType(37, 7500, 25000);
	public static final ItemType ITEM_38 = new ItemType(38, 3, 25000);
	public static final ItemType ITEM_39 = new ItemType(39, 3, 25000);
	public static final ItemType ITEM_101 = new ItemType(101, 60, 25000);
	public static final ItemType ITEM_102 = new ItemType(102, 0, 25000);
	public static final ItemType ITEM_63 = new ItemType(63, 50, 25000);
	public static final ItemType ITEM_64 = new ItemType(64, 33, 25000);
	public static final ItemType ITEM_40 = new ItemType(40, 2500, 25000);
	public static final ItemType ITEM_41 = new ItemType(41, 0, 2500);
	public static final ItemType ITEM_120 = new ItemType(120, 0, 100000);
	public static final ItemType ITEM_103 = new ItemType(103, 5, 25000);
	public static final ItemType ITEM_104 = new ItemType(104, 0, 2500);
	public static final ItemType ITEM_97 = new ItemType(97, 120, 25000);
	public static final ItemType ITEM_98 = new ItemType(98, 0, 25000);
	public static final ItemType ITEM_42 = new ItemType(42, 8, 25000);
	public static final ItemType ITEM_43 = new ItemType(43, 3, 25000);
	public static final ItemType ITEM_113 = new ItemType(113, 0, 100000);
	
	/**
	 * Gathered into the local legendary list in declaration order. ITEM_48, ITEM_49 and ITEM_50
	 * stay in ALL_TYPES and BY_ID but are removed from PURCHASABLE_TYPES.
	 */
	public static final ItemType ITEM_44 = new ItemType(44, 1000, 50000);
	public static final ItemType ITEM_92 = new ItemType(92, 5000, 50000);
	public static final ItemType ITEM_93 = new ItemType(93, 10000, 100000);
	public static final ItemType ITEM_46 = new ItemType(46, 1000, 10000);
	public static final ItemType ITEM_47 = new ItemType(47, 5000, 50000);
	public static final ItemType ITEM_94 = new ItemType(94, 10000, 100000);
	public static final ItemType ITEM_57 = new ItemType(57, 1000, 10000);
	public static final ItemType ITEM_58 = new ItemType(58, 5000, 50000);
	public static final ItemType ITEM_59 = new ItemType(59, 10000, 100000);
	public static final ItemType ITEM_48 = new ItemType(48, 1000, 10000);
	public static final ItemType ITEM_49 = new ItemType(49, 10000, 50000);
	public static final ItemType ITEM_50 = new ItemType(50, 100000, 1000000);
	public static final ItemType ITEM_60 = new ItemType(60, 1000, 10000);
	public static final ItemType ITEM_61 = new ItemType(61, 5000, 50000);
	public static final ItemType ITEM_62 = new ItemType(62, 10000, 100000);
	public static final ItemType ITEM_65 = new ItemType(65, 1000, 10000);
	public static final ItemType ITEM_66 = new ItemType(66, 5000, 50000);
	public static final ItemType ITEM_67 = new ItemType(67, 10000, 100000);
	public static final ItemType ITEM_68 = new ItemType(68, 1000, 10000);
	public static final ItemType ITEM_69 = new ItemType(69, 5000, 50000);
	public static final ItemType ITEM_70 = new ItemType(70, 10000, 100000);
	
	/**
	 * These continue the legendary list; in every entry the value is ten times the cost, in
	 * triples of 1000, 5000 and 10000.
	 */
	public static final ItemType ITEM_74 = new ItemType(74, 1000, 10000);
	public static final ItemType ITEM_75 = new ItemType(75, 5000, 50000);
	public static final ItemType ITEM_76 = new ItemType(76, 10000, 100000);
	public static final ItemType ITEM_77 = new ItemType(77, 1000, 10000);
	public static final ItemType ITEM_78 = new ItemType(78, 5000, 50000);
	public static final ItemType ITEM_79 = new ItemType(79, 10000, 100000);
	public static final ItemType ITEM_80 = new ItemType(80, 1000, 10000);
	public static final ItemType ITEM_81 = new ItemType(81, 5000, 50000);
	public static final ItemType ITEM_82 = new ItemType(82, 10000, 100000);
	public static final ItemType ITEM_83 = new ItemType(83, 1000, 10000);
	public static final ItemType ITEM_84 = new ItemType(84, 5000, 50000);
	public static final ItemType ITEM_85 = new ItemType(85, 10000, 100000);
	public static final ItemType ITEM_86 = new ItemType(86, 1000, 10000);
	public static final ItemType ITEM_87 = new ItemType(87, 5000, 50000);
	public static final ItemType ITEM_88 = new ItemType(88, 10000, 100000);
	public static final ItemType ITEM_89 = new ItemType(89, 1000, 10000);
	public static final ItemType ITEM_90 = new ItemType(90, 5000, 50000);
	public static final ItemType ITEM_91 = new ItemType(91, 10000, 100000);
	
	/**
	 * Gathered into SPECIAL_ITEMS, which PURCHASABLE_TYPES excludes.
	 */
	public static final ItemType ITEM_45 = new ItemType(45, 1, 3000);
	public static final ItemType ITEM_55 = new ItemType(55, 10, 10000);
	public static final ItemType ITEM_56 = new ItemType(56, 100, 100000);
	public static final ItemType ITEM_96 = new ItemType(96, 1000, 1000000);
	
	/**
	 * Gathered into SEASONAL_ITEMS, where every value is 100 times its cost (10 gives 1000); these
	 * are excluded from purchase.
	 */
	public static final ItemType ITEM_51 = new ItemType(51, 1, 100);
	public static final ItemType ITEM_52 = new ItemType(52, 10, 1000);
	public static final ItemType ITEM_53 = new ItemType(53, 100, 10000);
	public static final ItemType ITEM_54 = new ItemType(54, 1000, 100000);
	public static final ItemType ITEM_95 = new ItemType(95, 10000, 1000000);
	
	/**
	 * ITEM_99 and ITEM_100, together with ITEM_114 and ITEM_115, make up EVENT_ITEMS, which
	 * PURCHASABLE_TYPES excludes.
	 */
	public static final ItemType ITEM_99 = new ItemType(99, 0, 10000);
	public static final ItemType ITEM_100 = new ItemType(100, 1, 100000);
	
	public static final ItemType ITEM_114 = new ItemType(114, 10, 500000);
	public static final ItemType ITEM_115 = new ItemType(115, 100, 1000000);
	
	/**
	 * Gathered into LEVEL_ITEMS. Cost counts from 1 to 7, and each value is its cost times
	 * 1,000,000.
	 */
	public static final ItemType ITEM_108 = new ItemType(108, 1, 1000000);
	public static final ItemType ITEM_109 = new ItemType(109, 2, 2000000);
	public static final ItemType ITEM_110 = new ItemType(110, 3, 3000000);
	public static final ItemType ITEM_111 = new ItemType(111, 4, 4000000);
	public static final ItemType ITEM_112 = new ItemType(112, 5, 5000000);
	public static final ItemType ITEM_122 = new ItemType(122, 6, 6000000);
	public static final ItemType ITEM_123 = new ItemType(123, 7, 7000000);
	
	/**
	 * These CRATE_ITEMS take their cost from LevelFormatter.decodeAmount on a small encoded
	 * number, narrowed to int by the cast. ITEM_119 and ITEM_121 share the encoded input 100, so
	 * their costs match and only their values differ.
	 */
	public static final ItemType ITEM_117 = new ItemType(117, (int) LevelFormatter.decodeAmount(5), 1000);
	public static final ItemType ITEM_118 = new ItemType(118, (int) LevelFormatter.decodeAmount(25), 10000);
	public static final ItemType ITEM_119 = new ItemType(119, (int) LevelFormatter.decodeAmount(100), 100000);
	public static final ItemType ITEM_121 = new ItemType(121, (int) LevelFormatter.decodeAmount(100), 1000000);
	
	/**
	 * Each public category list is filled by its own static block right after its declaration.
	 * These blocks must stay below the ITEM_ constants they reference, because static initialisers
	 * run in source order.
	 */
	public static final ArrayList ALL_ITEMS = new ArrayList(); static {
		ALL_ITEMS.add(ITEM_0);
		ALL_ITEMS.add(ITEM_1);
		ALL_ITEMS.add(ITEM_2);
		ALL_ITEMS.add(ITEM_3);
		ALL_ITEMS.add(ITEM_4);
		ALL_ITEMS.add(ITEM_5);
		ALL_ITEMS.add(ITEM_6);
		ALL_ITEMS.add(ITEM_7);
		ALL_ITEMS.add(ITEM_105);
	}
	
	public static final ArrayList BASIC_ITEMS = new ArrayList(); static {
		BASIC_ITEMS.add(ITEM_8);
		BASIC_ITEMS.add(ITEM_9);
		BASIC_ITEMS.add(ITEM_10);
		BASIC_ITEMS.add(ITEM_11);
		BASIC_ITEMS.add(ITEM_12);
		BASIC_ITEMS.add(ITEM_13);
	}
	
	public static final ArrayList RARE_ITEMS = new ArrayList(); static {
		RARE_ITEMS.add(ITEM_14);
		RARE_ITEMS.add(ITEM_15);
		RARE_ITEMS.add(ITEM_16);
		RARE_ITEMS.add(ITEM_17);
		RARE_ITEMS.add(ITEM_18);
		RARE_ITEMS.add(ITEM_19);
		RARE_ITEMS.add(ITEM_20);
	}
	
	public static final ArrayList EPIC_ITEMS = new ArrayList(); static {
		EPIC_ITEMS.add(ITEM_21);
		EPIC_ITEMS.add(ITEM_22);
		EPIC_ITEMS.add(ITEM_23);
		EPIC_ITEMS.add(ITEM_24);
		EPIC_ITEMS.add(ITEM_25);
	}
	
	public static final ArrayList SPECIAL_ITEMS = new ArrayList(); static {
		SPECIAL_ITEMS.add(ITEM_45);
		SPECIAL_ITEMS.add(ITEM_55);
		SPECIAL_ITEMS.add(ITEM_56);
		SPECIAL_ITEMS.add(ITEM_96);
	}
	
	public static final ArrayList SEASONAL_ITEMS = new ArrayList(); static {
		SEASONAL_ITEMS.add(ITEM_51);
		SEASONAL_ITEMS.add(ITEM_52);
		SEASONAL_ITEMS.add(ITEM_53);
		SEASONAL_ITEMS.add(ITEM_54);
		SEASONAL_ITEMS.add(ITEM_95);
	}
	
	public static final ArrayList EVENT_ITEMS = new ArrayList(); static {
		EVENT_ITEMS.add(ITEM_99);
		EVENT_ITEMS.add(ITEM_100);
		EVENT_ITEMS.add(ITEM_114);
		EVENT_ITEMS.add(ITEM_115);
	}
	
	public static final ArrayList LEVEL_ITEMS = new ArrayList(); static {
		LEVEL_ITEMS.add(ITEM_108);
		LEVEL_ITEMS.add(ITEM_109);
		LEVEL_ITEMS.add(ITEM_110);
		LEVEL_ITEMS.add(ITEM_111);
		LEVEL_ITEMS.add(ITEM_112);
		LEVEL_ITEMS.add(ITEM_122);
		LEVEL_ITEMS.add(ITEM_123);
	}
	
	public static final ArrayList CRATE_ITEMS = new ArrayList(); static {
		CRATE_ITEMS.add(ITEM_117);
		CRATE_ITEMS.add(ITEM_118);
		CRATE_ITEMS.add(ITEM_119);
		CRATE_ITEMS.add(ITEM_121);
	}
	
	/**
	 * Concatenates every category into one list in a fixed order: the first group, basic, rare,
	 * epic, the legendary groups, special, seasonal, event, level and crate. The legendary lists
	 * are locals, so after this block they are reachable only through ALL_TYPES, BY_ID and
	 * PURCHASABLE_TYPES.
	 */
	public static final ArrayList ALL_TYPES = new ArrayList(); static {
		ArrayList legendaryCommon = new ArrayList();
		legendaryCommon.add(ITEM_26);
		legendaryCommon.add(ITEM_27);
		legendaryCommon.add(ITEM_28);
		legendaryCommon.add(ITEM_29);
		legendaryCommon.add(ITEM_30);
		legendaryCommon.add(ITEM_31);
		legendaryCommon.add(ITEM_32);
		legendaryCommon.add(ITEM_107);
		legendaryCommon.add(ITEM_33);
		legendaryCommon.add(ITEM_34);
		legendaryCommon.add(ITEM_35);
		legendaryCommon.add(ITEM_71);
		legendaryCommon.add(ITEM_72);
		legendaryCommon.add(ITEM_73);
		legendaryCommon.add(ITEM_106);
		
		ArrayList legendaryGhostClan = new ArrayList();
		legendaryGhostClan.add(ITEM_116);
		
		ArrayList legendaryJazzy = new ArrayList();
		legendaryJazzy.add(ITEM_36);
		
		ArrayList legendarySmiley = new ArrayList();
		legendarySmiley.add(ITEM_37);
		
		ArrayList legendaryCake = new ArrayList();
		legendaryCake.add(ITEM_38);
		legendaryCake.add(ITEM_39);
		
		ArrayList legendaryGroup63 = new ArrayList();
		legendaryGroup63.add(ITEM_63);
		legendaryGroup63.add(ITEM_64);
		
		ArrayList legendaryGroup101 = new ArrayList();
		legendaryGroup101.add(ITEM_101);
		legendaryGroup101.add(ITEM_102);
		
		ArrayList legendaryYoutuber = new ArrayList();
		legendaryYoutuber.add(ITEM_40);
		legendaryYoutuber.add(ITEM_41);
		
		ArrayList legendaryRainbowClan = new ArrayList();
		legendaryRainbowClan.add(ITEM_120);
		
		ArrayList legendaryLightIcon = new ArrayList();
		legendaryLightIcon.add(ITEM_103);
		legendaryLightIcon.add(ITEM_104);
		
		ArrayList legendarySpiral = new ArrayList();
		legendarySpiral.add(ITEM_97);
		legendarySpiral.add(ITEM_98);
		
		ArrayList legendaryGroup42 = new ArrayList();
		legendaryGroup42.add(ITEM_42);
		legendaryGroup42.add(ITEM_43);
		
		ArrayList legendaryYinYang = new ArrayList();
		legendaryYinYang.add(ITEM_113);
		
		ArrayList legendary = new ArrayList();
		legendary.add(ITEM_44);
		legendary.add(ITEM_92);
		legendary.add(ITEM_93);
		legendary.add(ITEM_46);
		legendary.add(ITEM_47);
		legendary.add(ITEM_94);
		legendary.add(ITEM_57);
		legendary.add(ITEM_58);
		legendary.add(ITEM_59);
		legendary.add(ITEM_48);
		legendary.add(ITEM_49);
		legendary.add(ITEM_50);
		legendary.add(ITEM_60);
		legendary.add(ITEM_61);
		legendary.add(ITEM_62);
		legendary.add(ITEM_65);
		legendary.add(ITEM_66);
		legendary.add(ITEM_67);
		legendary.add(ITEM_68);
		legendary.add(ITEM_69);
		legendary.add(ITEM_70);
		legendary.add(ITEM_74);
		legendary.add(ITEM_75);
		legendary.add(ITEM_76);
		legendary.add(ITEM_77);
		legendary.add(ITEM_78);
		legendary.add(ITEM_79);
		legendary.add(ITEM_80);
		legendary.add(ITEM_81);
		legendary.add(ITEM_82);
		legendary.add(ITEM_83);
		legendary.add(ITEM_84);
		legendary.add(ITEM_85);
		legendary.add(ITEM_86);
		legendary.add(ITEM_87);
		legendary.add(ITEM_88);
		legendary.add(ITEM_89);
		legendary.add(ITEM_90);
		legendary.add(ITEM_91);
		
		// The order of these addAll calls sets the order of ALL_TYPES and so of PURCHASABLE_TYPES.
		// This block must follow the public category blocks above so that those lists are already
		// filled.
		ALL_TYPES.addAll(ALL_ITEMS);
		ALL_TYPES.addAll(BASIC_ITEMS);
		ALL_TYPES.addAll(RARE_ITEMS);
		ALL_TYPES.addAll(EPIC_ITEMS);
		ALL_TYPES.addAll(legendaryCommon);
		ALL_TYPES.addAll(legendaryGhostClan);
		ALL_TYPES.addAll(legendaryJazzy);
		ALL_TYPES.addAll(legendarySmiley);
		ALL_TYPES.addAll(legendaryCake);
		ALL_TYPES.addAll(legendaryGroup63);
		ALL_TYPES.addAll(legendaryGroup101);
		ALL_TYPES.addAll(legendaryYoutuber);
		ALL_TYPES.addAll(legendaryRainbowClan);
		ALL_TYPES.addAll(legendaryLightIcon);
		ALL_TYPES.addAll(legendarySpiral);
		ALL_TYPES.addAll(legendaryGroup42);
		ALL_TYPES.addAll(legendaryYinYang);
		ALL_TYPES.addAll(legendary);
		ALL_TYPES.addAll(SPECIAL_ITEMS);
		ALL_TYPES.addAll(SEASONAL_ITEMS);
		ALL_TYPES.addAll(EVENT_ITEMS);
		ALL_TYPES.addAll(LEVEL_ITEMS);
		ALL_TYPES.addAll(CRATE_ITEMS);
	}
	
	/**
	 * Maps each id to its type. Because put replaces the entry for an equal key, a repeated id
	 * would keep the later type, but the shown lists cover each id from 0 to 123 once. Keys are
	 * boxed Short values, so a lookup must pass a Short: an int argument boxes to an Integer,
	 * which never equals a Short, and get returns null.
	 */
	public static final HashMap BY_ID = new HashMap(); static {
		// The cast is unchecked; it holds because ALL_TYPES only receives ItemType constants.
		for (ItemType type : (ArrayList<ItemType>) ALL_TYPES) {
			BY_ID.put(type.id, type);
		}
	}
	
	/**
	 * Copies ALL_TYPES, then subtracts the non-purchasable categories and four single items.
	 * removeAll and remove match through the id-based equals, and the copy keeps the order of
	 * ALL_TYPES.
	 */
	public static final ArrayList PURCHASABLE_TYPES; static {
		PURCHASABLE_TYPES = new ArrayList();
		PURCHASABLE_TYPES.addAll(ALL_TYPES);
		PURCHASABLE_TYPES.removeAll(SPECIAL_ITEMS);
		PURCHASABLE_TYPES.removeAll(SEASONAL_ITEMS);
		PURCHASABLE_TYPES.removeAll(EVENT_ITEMS);
		PURCHASABLE_TYPES.removeAll(LEVEL_ITEMS);
		PURCHASABLE_TYPES.removeAll(CRATE_ITEMS);
		// remove(Object) deletes only the first match, which is enough because each id occurs once
		// in ALL_TYPES.
		PURCHASABLE_TYPES.remove(ITEM_48);
		PURCHASABLE_TYPES.remove(ITEM_49);
		PURCHASABLE_TYPES.remove(ITEM_50);
		PURCHASABLE_TYPES.remove(ITEM_120);
	}
	
	public final short id;
	public final int cost;
	public final int value;
	
	/**
	 * Narrows id to short without a check, so values above 32767 would wrap, though every id here
	 * is at most 123. Cost and value are stored without validation.
	 */
	public ItemType(int id, int cost, int value) {
		this.id = (short) id;
		this.cost = cost;
		this.value = value;
	}
	
	/**
	 * Equality ignores cost and value; the removeAll calls and the BY_ID keys depend on matching
	 * by id.
	 */
	@Override
	public final boolean equals(Object obj) {
		return (obj instanceof ItemType) && id == ((ItemType) obj).id;
	}
	
	/**
	 * Must stay consistent with equals. Short's hash is its numeric value, so id 105 hashes to
	 * 105.
	 */
	@Override
	public final int hashCode() {
		return Short.valueOf(id).hashCode();
	}
}
