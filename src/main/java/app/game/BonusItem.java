/*
 * Holds a fixed catalog of bonus items. Each entry has an index, an unlock threshold, three float
 * adjustments (offset, speed, turn) and a mirror flag. isAvailable decides whether a player may
 * use an entry, either from how many shop items they own or from direct ownership. fromIndex maps
 * a stored number back to a catalog entry.
 */
package app.game;

import java.util.Set;

public class BonusItem {
   /**
    * Entry 0 of all, with threshold 0, so the shop-count rule can never unlock it; isAvailable
    * instead treats it as available by identity.
    */
   public static final BonusItem background = new BonusItem((byte) 0, 0);
   /** The background under the name IconRenderer ignores. */
   public static final BonusItem NONE = background;
   /**
    * Each array position equals that entry's index byte, from 0 to 50, so fromIndex can look
    * entries up by position. Entries 42–50 have threshold 0, so only ownedBonus can make them
    * available.
    */
   public static final BonusItem[] all = new BonusItem[]{
      background,
      new BonusItem((byte) 1, 10),
      new BonusItem((byte) 2, 15),
      new BonusItem((byte) 3, 20),
      new BonusItem((byte) 4, 25),
      new BonusItem((byte) 5, 35),
      new BonusItem((byte) 6, 40),
      new BonusItem((byte) 7, 45),
      new BonusItem((byte) 8, 55, true),
      new BonusItem((byte) 9, 60, 0.0F, 0.0F, 9.0F),
      new BonusItem((byte) 10, 65, 3.0F, 0.0F, 0.0F),
      new BonusItem((byte) 11, 50, true),
      new BonusItem((byte) 12, 30, 0.0F, 9.0F),
      new BonusItem((byte) 13, 75, -6.0F),
      new BonusItem((byte) 14, 33),
      new BonusItem((byte) 15, 70, 3.0F, 9.0F),
      new BonusItem((byte) 16, 28),
      new BonusItem((byte) 17, 66, -9.0F, 4.5F, 0.0F),
      new BonusItem((byte) 18, 80, 6.0F, 3.0F),
      new BonusItem((byte) 19, 85, 0.0F, 0.0F, -6.0F),
      new BonusItem((byte) 20, 48, 0.0F, 0.0F, -9.0F),
      new BonusItem((byte) 21, 52, 0.0F, 0.0F, 6.0F),
      new BonusItem((byte) 22, 62, 3.0F, 0.0F, 0.0F),
      new BonusItem((byte) 23, 27),
      new BonusItem((byte) 24, 12),
      new BonusItem((byte) 25, 17),
      new BonusItem((byte) 26, 23),
      new BonusItem((byte) 27, 57, 0.0F, 3.0F, 0.0F),
      new BonusItem((byte) 28, 43),
      new BonusItem((byte) 29, 90, -6.0F),
      new BonusItem((byte) 30, 13),
      new BonusItem((byte) 31, 14),
      new BonusItem((byte) 32, 37),
      new BonusItem((byte) 33, 46),
      new BonusItem((byte) 34, 34),
      new BonusItem((byte) 35, 11),
      new BonusItem((byte) 36, 51, -3.0F, 0.0F, 0.0F),
      new BonusItem((byte) 37, 61, 3.0F, 0.0F, 0.0F),
      new BonusItem((byte) 38, 72, 0.0F, -9.0F),
      new BonusItem((byte) 39, 41, 6.0F),
      new BonusItem((byte) 40, 16),
      new BonusItem((byte) 41, 49),
      new BonusItem((byte) 42, 0),
      new BonusItem((byte) 43, 0),
      new BonusItem((byte) 44, 0),
      new BonusItem((byte) 45, 0),
      new BonusItem((byte) 46, 0),
      new BonusItem((byte) 47, 0, -0.5F, 0.0F, 0.0F),
      new BonusItem((byte) 48, 0),
      new BonusItem((byte) 49, 0),
      new BonusItem((byte) 50, 0)
   };

   public final byte index;
   /**
    * Owned shop items needed to unlock this entry; zero disables that route.
    */
   public final int threshold;
   public final float offset;
   public final float speed;
   public final float turn;
   public final boolean mirror;

   public BonusItem(byte index, int threshold) {
      this(index, threshold, 0.0F);
   }

   public BonusItem(byte index, int threshold, boolean mirror) {
      this(index, threshold, 0.0F, 0.0F, 0.0F, mirror);
   }

   /**
    * A single float sets speed, not offset: entry 13 with -6.0F gets speed -6 and offset 0.
    */
   public BonusItem(byte index, int threshold, float speed) {
      this(index, threshold, speed, 0.0F);
   }

   /**
    * Two floats fill speed and turn with offset 0, so entry 12 (0, 9) gets turn 9, while the
    * three-float form fills offset, speed and turn.
    */
   public BonusItem(byte index, int threshold, float speed, float turn) {
      this(index, threshold, 0.0F, speed, turn, false);
   }

   public BonusItem(byte index, int threshold, float offset, float speed, float turn) {
      this(index, threshold, offset, speed, turn, false);
   }

   public BonusItem(byte index, int threshold, float offset, float speed, float turn, boolean mirror) {
      this.index = index;
      this.threshold = threshold;
      this.offset = offset;
      this.speed = speed;
      this.turn = turn;
      this.mirror = mirror;
   }

   /**
    * Under FFA_CLASSIC no entry is available, not even background. Otherwise a positive threshold
    * met by the shop count wins, e.g. threshold 10 with 12 shop items gives true. Failing that,
    * direct ownership in ownedBonus decides.
    */
   public static boolean isAvailable(BonusItem item, Set<ShopItem> ownedShop, Set<BonusItem> ownedBonus, GameMode mode) {
      if (mode == GameMode.FFA_CLASSIC) {
         return false;
      } else if (item == background) {
         return true;
      } else {
         return ownedShop.size() >= item.threshold && item.threshold > 0
            ? true
            : ownedBonus.contains(item);
      }
   }

   /**
    * Negative or too-large indexes, for example 51, give background rather than throwing.
    */
   public static BonusItem fromIndex(int index) {
      return index >= 0 && index < all.length ? all[index] : background;
   }

   /**
    * Background has its own fixed name; every other entry is named from its index byte, e.g.
    * "halo_8".
    */
   public String toString() {
      return this == background ? "background_nova" : "halo_" + this.index;
   }
}
