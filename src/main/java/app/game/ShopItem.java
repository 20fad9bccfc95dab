/*
 * Defines a fixed catalog of shop entries, each a code with two integer amounts, cost and refund,
 * created once as static constants. A static block puts every constant into exactly one named
 * category list and concatenates those lists into allItems. It then indexes allItems by code in
 * itemsByCode and derives sellableItems by removing several categories and four single entries.
 * Identity is the code alone: equals and hashCode ignore cost and refund, so list removal, map
 * lookup and deserialized copies all match by code. The constructor is private, so no other class
 * can create entries, though the public lists are mutable ArrayLists.
 */
package app.game;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopItem implements Serializable {
   /**
    * Static initializers run top to bottom, so every constant exists before the static block below
    * reads it; new constants must be declared above that block to be listed in it.
    */
   public static final ShopItem item0 = new ShopItem(0, 50, 25);
   public static final ShopItem item1 = new ShopItem(1, 300, 150);
   public static final ShopItem item2 = new ShopItem(2, 1000, 500);
   public static final ShopItem item3 = new ShopItem(3, 5000, 2500);
   public static final ShopItem item4 = new ShopItem(4, 10000, 5000);
   public static final ShopItem item5 = new ShopItem(5, 50000, 25000);
   public static final ShopItem item6 = new ShopItem(6, 100000, 50000);
   public static final ShopItem item7 = new ShopItem(7, 1000000, 100000);
   /**
    * Codes need not follow declaration order: code 105 is declared here and listed in coinPacks
    * right after code 7, and itemsByCode finds it by code, not by position.
    */
   public static final ShopItem item105 = new ShopItem(105, 10000000, 1000000);
   public static final ShopItem item8 = new ShopItem(8, 4, 1000);
   public static final ShopItem item9 = new ShopItem(9, 8, 2000);
   public static final ShopItem item10 = new ShopItem(10, 16, 4000);
   public static final ShopItem item11 = new ShopItem(11, 24, 8000);
   public static final ShopItem item12 = new ShopItem(12, 32, 12000);
   public static final ShopItem item13 = new ShopItem(13, 40, 16000);
   public static final ShopItem item14 = new ShopItem(14, 8, 500);
   public static final ShopItem item15 = new ShopItem(15, 16, 1000);
   public static final ShopItem item16 = new ShopItem(16, 32, 2000);
   public static final ShopItem item17 = new ShopItem(17, 48, 3000);
   public static final ShopItem item18 = new ShopItem(18, 80, 5000);
   public static final ShopItem item19 = new ShopItem(19, 160, 10000);
   public static final ShopItem item20 = new ShopItem(20, 240, 20000);
   public static final ShopItem item21 = new ShopItem(21, 1000, 2000);
   public static final ShopItem item22 = new ShopItem(22, 5000, 10000);
   public static final ShopItem item23 = new ShopItem(23, 10000, 20000);
   public static final ShopItem item24 = new ShopItem(24, 15000, 30000);
   public static final ShopItem item25 = new ShopItem(25, 20000, 40000);
   public static final ShopItem item26 = new ShopItem(26, 10000, 30000);
   public static final ShopItem item27 = new ShopItem(27, 5000, 20000);
   public static final ShopItem item28 = new ShopItem(28, 300000, 5000);
   public static final ShopItem item29 = new ShopItem(29, 300000, 5000);
   public static final ShopItem item30 = new ShopItem(30, 1200000, 25000);
   public static final ShopItem item31 = new ShopItem(31, 30000, 5000);
   public static final ShopItem item32 = new ShopItem(32, 60000, 15000);
   /**
    * Eight entries have cost 0 (codes 33, 41, 98, 99, 102, 104, 113 and 120); the constructor
    * stores zero as given, with no check on range or sign.
    */
   public static final ShopItem item33 = new ShopItem(33, 0, 3500);
   public static final ShopItem item34 = new ShopItem(34, 5, 1000);
   public static final ShopItem item35 = new ShopItem(35, 500, 100000);
   public static final ShopItem item71 = new ShopItem(71, 20, 5000);
   public static final ShopItem item72 = new ShopItem(72, 9001, 9000);
   public static final ShopItem item73 = new ShopItem(73, 100, 10000);
   public static final ShopItem item106 = new ShopItem(106, 100000000, 1000000);
   public static final ShopItem item107 = new ShopItem(107, 200, 50000);
   public static final ShopItem item116 = new ShopItem(116, 10000, 100000);
   public static final ShopItem item36 = new ShopItem(36, 2500, 25000);
   public static final ShopItem item37 = new ShopItem(37, 7500, 25000);
   public static final ShopItem item38 = new ShopItem(38, 3, 25000);
   public static final ShopItem item39 = new ShopItem(39, 3, 25000);
   public static final ShopItem item101 = new ShopItem(101, 60, 25000);
   public static final ShopItem item102 = new ShopItem(102, 0, 25000);
   public static final ShopItem item63 = new ShopItem(63, 50, 25000);
   public static final ShopItem item64 = new ShopItem(64, 33, 25000);
   public static final ShopItem item40 = new ShopItem(40, 2500, 25000);
   public static final ShopItem item41 = new ShopItem(41, 0, 2500);
   public static final ShopItem item120 = new ShopItem(120, 0, 100000);
   public static final ShopItem item103 = new ShopItem(103, 5, 25000);
   public static final ShopItem item104 = new ShopItem(104, 0, 2500);
   public static final ShopItem item97 = new ShopItem(97, 120, 25000);
   public static final ShopItem item98 = new ShopItem(98, 0, 25000);
   public static final ShopItem item42 = new ShopItem(42, 8, 25000);
   public static final ShopItem item43 = new ShopItem(43, 3, 25000);
   public static final ShopItem item113 = new ShopItem(113, 0, 100000);
   public static final ShopItem item44 = new ShopItem(44, 1000, 50000);
   public static final ShopItem item92 = new ShopItem(92, 5000, 50000);
   public static final ShopItem item93 = new ShopItem(93, 10000, 100000);
   public static final ShopItem item46 = new ShopItem(46, 1000, 10000);
   public static final ShopItem item47 = new ShopItem(47, 5000, 50000);
   public static final ShopItem item94 = new ShopItem(94, 10000, 100000);
   public static final ShopItem item57 = new ShopItem(57, 1000, 10000);
   public static final ShopItem item58 = new ShopItem(58, 5000, 50000);
   public static final ShopItem item59 = new ShopItem(59, 10000, 100000);
   public static final ShopItem item48 = new ShopItem(48, 1000, 10000);
   public static final ShopItem item49 = new ShopItem(49, 10000, 50000);
   public static final ShopItem item50 = new ShopItem(50, 100000, 1000000);
   public static final ShopItem item60 = new ShopItem(60, 1000, 10000);
   public static final ShopItem item61 = new ShopItem(61, 5000, 50000);
   public static final ShopItem item62 = new ShopItem(62, 10000, 100000);
   public static final ShopItem item65 = new ShopItem(65, 1000, 10000);
   public static final ShopItem item66 = new ShopItem(66, 5000, 50000);
   public static final ShopItem item67 = new ShopItem(67, 10000, 100000);
   public static final ShopItem item68 = new ShopItem(68, 1000, 10000);
   public static final ShopItem item69 = new ShopItem(69, 5000, 50000);
   public static final ShopItem item70 = new ShopItem(70, 10000, 100000);
   public static final ShopItem item74 = new ShopItem(74, 1000, 10000);
   public static final ShopItem item75 = new ShopItem(75, 5000, 50000);
   public static final ShopItem item76 = new ShopItem(76, 10000, 100000);
   public static final ShopItem item77 = new ShopItem(77, 1000, 10000);
   public static final ShopItem item78 = new ShopItem(78, 5000, 50000);
   public static final ShopItem item79 = new ShopItem(79, 10000, 100000);
   public static final ShopItem item80 = new ShopItem(80, 1000, 10000);
   public static final ShopItem item81 = new ShopItem(81, 5000, 50000);
   public static final ShopItem item82 = new ShopItem(82, 10000, 100000);
   public static final ShopItem item83 = new ShopItem(83, 1000, 10000);
   public static final ShopItem item84 = new ShopItem(84, 5000, 50000);
   public static final ShopItem item85 = new ShopItem(85, 10000, 100000);
   public static final ShopItem item86 = new ShopItem(86, 1000, 10000);
   public static final ShopItem item87 = new ShopItem(87, 5000, 50000);
   public static final ShopItem item88 = new ShopItem(88, 10000, 100000);
   public static final ShopItem item89 = new ShopItem(89, 1000, 10000);
   public static final ShopItem item90 = new ShopItem(90, 5000, 50000);
   public static final ShopItem item91 = new ShopItem(91, 10000, 100000);
   public static final ShopItem item45 = new ShopItem(45, 1, 3000);
   public static final ShopItem item55 = new ShopItem(55, 10, 10000);
   public static final ShopItem item56 = new ShopItem(56, 100, 100000);
   public static final ShopItem item96 = new ShopItem(96, 1000, 1000000);
   public static final ShopItem item51 = new ShopItem(51, 1, 100);
   public static final ShopItem item52 = new ShopItem(52, 10, 1000);
   public static final ShopItem item53 = new ShopItem(53, 100, 10000);
   public static final ShopItem item54 = new ShopItem(54, 1000, 100000);
   public static final ShopItem item95 = new ShopItem(95, 10000, 1000000);
   public static final ShopItem item99 = new ShopItem(99, 0, 10000);
   public static final ShopItem item100 = new ShopItem(100, 1, 100000);
   public static final ShopItem item114 = new ShopItem(114, 10, 500000);
   public static final ShopItem item115 = new ShopItem(115, 100, 1000000);
   public static final ShopItem item108 = new ShopItem(108, 1, 1000000);
   public static final ShopItem item109 = new ShopItem(109, 2, 2000000);
   public static final ShopItem item110 = new ShopItem(110, 3, 3000000);
   public static final ShopItem item111 = new ShopItem(111, 4, 4000000);
   public static final ShopItem item112 = new ShopItem(112, 5, 5000000);
   public static final ShopItem item122 = new ShopItem(122, 6, 6000000);
   /**
    * These costs come from the slow XP curve. Taking safePow as the ordinary power, level 5 gives
    * (5 - 1)^2 * 500 = 8000, level 25 gives 24^2 * 500 = 288000, and level 100 gives 99^2 * 500 =
    * 4900500, all well inside int before the cast. Calling XpCurve here means ShopItem's
    * initialization runs those methods first.
    */
   public static final ShopItem item117 = new ShopItem(117, (int) XpCurve.xpForLevelSlow(5), 1000);

   public static final ShopItem item118 = new ShopItem(118, (int) XpCurve.xpForLevelSlow(25), 10000);

   public static final ShopItem item119 = new ShopItem(119, (int) XpCurve.xpForLevelSlow(100), 100000);

   /**
    * Same cost as item119 but a different code, so the two stay unequal under equals and both get
    * their own map entry.
    */
   public static final ShopItem item121 = new ShopItem(121, (int) XpCurve.xpForLevelSlow(100), 1000000);

   /**
    * Created here at declaration, while the other final lists are assigned in the static block.
    * The compiler requires each final list to be assigned exactly once before initialization ends.
    */
   public static final List<ShopItem> coinPacks = new ArrayList<>();

   public static final List<ShopItem> boosters;

   public static final List<ShopItem> bundles;

   public static final List<ShopItem> chests;

   public static final List<ShopItem> premiumItems;

   public static final List<ShopItem> giftItems;

   public static final List<ShopItem> dailyItems;

   public static final List<ShopItem> weeklyItems;

   public static final List<ShopItem> trialItems;

   public static final List<ShopItem> eventItems;

   public static final List<ShopItem> promoItems;

   public static final List<ShopItem> rareItems;

   public static final List<ShopItem> legendaryItems;

   public static final List<ShopItem> seasonPasses;

   public static final List<ShopItem> skinPacks;

   public static final List<ShopItem> emoteItems;

   public static final List<ShopItem> relicItems;

   public static final List<ShopItem> shopItems;

   public static final List<ShopItem> vipItems;

   public static final List<ShopItem> giftBoxes;

   public static final List<ShopItem> tokenItems;

   public static final List<ShopItem> crateItems;

   public static final List<ShopItem> rewardItems;

   public static final List<ShopItem> allItems;

   /**
    * Keys are boxed Short values, so a lookup must pass a short: get(5) boxes to Integer and
    * returns null, while get((short) 5) finds item5.
    */
   public static final Map<Short, ShopItem> itemsByCode;

   public static final List<ShopItem> sellableItems;
   /*
   =======================================
   CONSTRUCTION
   =======================================
    */
   static {
      // Every constant declared above is added to exactly one category list, so allItems holds
      // each code once and itemsByCode gets one entry per code.
      coinPacks.add(item0);
      coinPacks.add(item1);
      coinPacks.add(item2);
      coinPacks.add(item3);
      coinPacks.add(item4);
      coinPacks.add(item5);
      coinPacks.add(item6);
      coinPacks.add(item7);
      coinPacks.add(item105);

      boosters = new ArrayList<>();
      boosters.add(item8);
      boosters.add(item9);
      boosters.add(item10);
      boosters.add(item11);
      boosters.add(item12);
      boosters.add(item13);

      bundles = new ArrayList<>();
      bundles.add(item14);
      bundles.add(item15);
      bundles.add(item16);
      bundles.add(item17);
      bundles.add(item18);
      bundles.add(item19);
      bundles.add(item20);

      chests = new ArrayList<>();
      chests.add(item21);
      chests.add(item22);
      chests.add(item23);
      chests.add(item24);
      chests.add(item25);

      premiumItems = new ArrayList<>();
      premiumItems.add(item26);
      premiumItems.add(item27);
      premiumItems.add(item28);
      premiumItems.add(item29);
      premiumItems.add(item30);
      premiumItems.add(item31);
      premiumItems.add(item32);
      // item107 sits between codes 32 and 33, so add order, not code order, decides iteration
      // order in premiumItems and in allItems.
      premiumItems.add(item107);
      premiumItems.add(item33);
      premiumItems.add(item34);
      premiumItems.add(item35);
      premiumItems.add(item71);
      premiumItems.add(item72);
      premiumItems.add(item73);
      premiumItems.add(item106);

      giftItems = new ArrayList<>();
      giftItems.add(item116);

      dailyItems = new ArrayList<>();
      dailyItems.add(item36);

      weeklyItems = new ArrayList<>();
      weeklyItems.add(item37);

      trialItems = new ArrayList<>();
      trialItems.add(item38);
      trialItems.add(item39);

      eventItems = new ArrayList<>();
      eventItems.add(item63);
      eventItems.add(item64);

      promoItems = new ArrayList<>();
      promoItems.add(item101);
      promoItems.add(item102);

      rareItems = new ArrayList<>();
      rareItems.add(item40);
      rareItems.add(item41);

      legendaryItems = new ArrayList<>();
      legendaryItems.add(item120);

      seasonPasses = new ArrayList<>();
      seasonPasses.add(item103);
      seasonPasses.add(item104);

      skinPacks = new ArrayList<>();
      skinPacks.add(item42);
      skinPacks.add(item43);

      emoteItems = new ArrayList<>();
      emoteItems.add(item97);
      emoteItems.add(item98);

      relicItems = new ArrayList<>();
      relicItems.add(item113);

      shopItems = new ArrayList<>();
      shopItems.add(item44);
      shopItems.add(item92);
      shopItems.add(item93);
      shopItems.add(item46);
      shopItems.add(item47);
      shopItems.add(item94);
      shopItems.add(item57);
      shopItems.add(item58);
      shopItems.add(item59);
      shopItems.add(item48);
      shopItems.add(item49);
      shopItems.add(item50);
      shopItems.add(item60);
      shopItems.add(item61);
      shopItems.add(item62);
      shopItems.add(item65);
      shopItems.add(item66);
      shopItems.add(item67);
      shopItems.add(item68);
      shopItems.add(item69);
      shopItems.add(item70);
      shopItems.add(item74);
      shopItems.add(item75);
      shopItems.add(item76);
      shopItems.add(item77);
      shopItems.add(item78);
      shopItems.add(item79);
      shopItems.add(item80);
      shopItems.add(item81);
      shopItems.add(item82);
      shopItems.add(item83);
      shopItems.add(item84);
      shopItems.add(item85);
      shopItems.add(item86);
      shopItems.add(item87);
      shopItems.add(item88);
      shopItems.add(item89);
      shopItems.add(item90);
      shopItems.add(item91);

      vipItems = new ArrayList<>();
      vipItems.add(item45);
      vipItems.add(item55);
      vipItems.add(item56);
      vipItems.add(item96);

      giftBoxes = new ArrayList<>();
      giftBoxes.add(item51);
      giftBoxes.add(item52);
      giftBoxes.add(item53);
      giftBoxes.add(item54);
      giftBoxes.add(item95);

      tokenItems = new ArrayList<>();
      tokenItems.add(item99);
      tokenItems.add(item100);
      tokenItems.add(item114);
      tokenItems.add(item115);

      crateItems = new ArrayList<>();
     crateItems.add(item108);
     crateItems.add(item109);
     crateItems.add(item110);
     crateItems.add(item111);
     crateItems.add(item112);
     crateItems.add(item122);

      rewardItems = new ArrayList<>();
      rewardItems.add(item117);
      rewardItems.add(item118);
      rewardItems.add(item119);
      rewardItems.add(item121);

      // allItems follows the category order below and, within each category, the add order above,
      // so iteration sees coinPacks first and rewardItems last.
      allItems = new ArrayList<>();
      allItems.addAll(coinPacks);
      allItems.addAll(boosters);
      allItems.addAll(bundles);
      allItems.addAll(chests);
      allItems.addAll(premiumItems);
      allItems.addAll(giftItems);
      allItems.addAll(dailyItems);
      allItems.addAll(weeklyItems);
      allItems.addAll(trialItems);
      allItems.addAll(eventItems);
      allItems.addAll(promoItems);
      allItems.addAll(rareItems);
      allItems.addAll(legendaryItems);
      allItems.addAll(seasonPasses);
      allItems.addAll(skinPacks);
      allItems.addAll(emoteItems);
      allItems.addAll(relicItems);
      allItems.addAll(shopItems);
      allItems.addAll(vipItems);
      allItems.addAll(giftBoxes);
      allItems.addAll(tokenItems);
      allItems.addAll(crateItems);
      allItems.addAll(rewardItems);

      itemsByCode = new HashMap<>();
      // put replaces the value on a repeated code, so if two constants ever shared a code, the one
      // later in allItems would win; with the codes above, each appears once.
      for (ShopItem item : allItems) itemsByCode.put(item.code, item);

      // Starts as a copy of allItems and subtracts from it. removeAll and remove compare with
      // equals, which matches on code, so any ShopItem with the same code as a listed one is
      // dropped.
      sellableItems = new ArrayList<>();
      sellableItems.addAll(allItems);
      // Whole categories go first: vipItems, giftBoxes, tokenItems, crateItems and rewardItems
      // contribute nothing to sellableItems.
      sellableItems.removeAll(vipItems);
      sellableItems.removeAll(giftBoxes);
      sellableItems.removeAll(tokenItems);
      sellableItems.removeAll(crateItems);
      sellableItems.removeAll(rewardItems);

      // Codes 48, 49 and 50 come out of the shopItems portion, and 120 is the only legendaryItems
      // entry, so legendaryItems contributes nothing either. remove drops only the first equal
      // element, which is enough because each code occurs once.
      sellableItems.remove(item48);
      sellableItems.remove(item49);
      sellableItems.remove(item50);
      sellableItems.remove(item120);
   }
   /*
   =======================================
   MISC
   =======================================
    */
   private ShopItem(int code, int cost, int refund) {
      // code is narrowed to short: values up to 32767 keep their value, while larger ones wrap,
      // e.g. 32768 becomes -32768 and 65536 becomes 0, and a wrapped code could collide in
      // itemsByCode. All codes above fall between 0 and 122.
      this.code = (short) code;
      this.cost = cost;
      this.refund = refund;
   }

   /**
    * All three are final and set only by the private constructor, so an entry's values never
    * change after class initialization.
    */
   public final short code;
   public final int cost;
   public final int refund;

   /*
   =======================================
   EQUALS/HASHCODE
   =======================================
    */
   @Override
   public boolean equals(Object obj) {
      // Only code is compared: two ShopItems with code 5 are equal whatever their cost or refund,
      // which is what lets a deserialized copy match its constant.
      return obj != null && obj instanceof ShopItem && this.code == ((ShopItem) obj).code;
   }

   @Override
   public int hashCode() {
      // Short.hashCode returns the value itself as an int, so code 105 hashes to 105, consistent
      // with equals comparing code alone.
      return Short.valueOf(this.code).hashCode();
   }
}
