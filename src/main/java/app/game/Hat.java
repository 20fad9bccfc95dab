/*
 * Holds a fixed catalog of hats, each with a drawing shift, a scale and a priority. A sentinel,
 * none, stands for wearing no hat. isAvailable checks a hat against the player's owned set and the
 * game mode. fromIndex turns a stored number into a catalog entry, falling back to none. toString
 * builds a name whose number is one higher than the index.
 */
package app.game;

import java.util.Set;

public class Hat {
   /**
    * The index -1 matches no position in all, so fromIndex returns this only for out-of-range
    * input.
    */
   public static final Hat none = new Hat((byte) -1, 0.0F, 0.0F, 1.0F, -1);
   /**
    * Position equals index, from 0 to 101. One-argument entries get shift (0, 1.0), scale 0.75 and
    * priority -2. Four-argument entries also get priority -2, and only the five-argument entries
    * set priority -1.
    */
   public static final Hat[] all = new Hat[]{
      new Hat((byte) 0),
      new Hat((byte) 1),
      new Hat((byte) 2),
      new Hat((byte) 3),
      new Hat((byte) 4),
      new Hat((byte) 5),
      new Hat((byte) 6),
      new Hat((byte) 7),
      new Hat((byte) 8),
      new Hat((byte) 9),
      new Hat((byte) 10),
      new Hat((byte) 11),
      new Hat((byte) 12),
      new Hat((byte) 13),
      new Hat((byte) 14),
      new Hat((byte) 15),
      new Hat((byte) 16),
      new Hat((byte) 17),
      new Hat((byte) 18),
      new Hat((byte) 19),
      new Hat((byte) 20),
      new Hat((byte) 21),
      new Hat((byte) 22),
      new Hat((byte) 23),
      new Hat((byte) 24),
      new Hat((byte) 25),
      new Hat((byte) 26),
      new Hat((byte) 27),
      new Hat((byte) 28),
      new Hat((byte) 29),
      new Hat((byte) 30),
      new Hat((byte) 31),
      new Hat((byte) 32),
      new Hat((byte) 33),
      new Hat((byte) 34),
      new Hat((byte) 35),
      new Hat((byte) 36),
      new Hat((byte) 37),
      new Hat((byte) 38),
      new Hat((byte) 39),
      new Hat((byte) 40),
      new Hat((byte) 41),
      new Hat((byte) 42),
      new Hat((byte) 43),
      new Hat((byte) 44),
      new Hat((byte) 45),
      new Hat((byte) 46),
      new Hat((byte) 47),
      new Hat((byte) 48),
      new Hat((byte) 49),
      new Hat((byte) 50),
      new Hat((byte) 51, 0.0F, 0.6F, 0.75F),
      new Hat((byte) 52),
      new Hat((byte) 53, 0.0F, 0.5F, 1.125F),
      new Hat((byte) 54, 0.0F, 0.4F, 0.90000004F),
      new Hat((byte) 55),
      new Hat((byte) 56),
      new Hat((byte) 57),
      new Hat((byte) 58),
      new Hat((byte) 59),
      new Hat((byte) 60),
      new Hat((byte) 61),
      new Hat((byte) 62),
      new Hat((byte) 63),
      new Hat((byte) 64),
      new Hat((byte) 65),
      new Hat((byte) 66, 0.0F, -0.05F, 0.9F, -1),
      new Hat((byte) 67, 0.0F, -0.05F, 0.9F, -1),
      new Hat((byte) 68, 0.0F, -0.1F, 1.5F, -1),
      new Hat((byte) 69, -0.1F, 0.1F, 1.5F),
      new Hat((byte) 70, 0.0F, 0.0F, 1.0F, -1),
      new Hat((byte) 71, 0.0F, 0.0F, 1.0F),
      new Hat((byte) 72, 0.0F, -0.1F, 1.2F, -1),
      new Hat((byte) 73, 0.0F, 0.0F, 1.0F, -1),
      new Hat((byte) 74, 0.0F, 1.25F, 1.1F, -1),
      new Hat((byte) 75, 0.0F, 0.0F, 1.6F, -1),
      new Hat((byte) 76, 0.0F, 0.0F, 1.1F, -1),
      new Hat((byte) 77, 0.0F, 0.5F, 2.0F, -1),
      new Hat((byte) 78, 0.0F, 0.0F, 1.0F),
      new Hat((byte) 79, 0.0F, 0.5F, 1.0F),
      new Hat((byte) 80, 0.0F, 0.85F, 1.1F),
      new Hat((byte) 81, 0.0F, 0.0F, 1.0F),
      new Hat((byte) 82, 0.0F, 0.25F, 1.25F),
      new Hat((byte) 83, 0.0F, 0.4F, 1.25F),
      new Hat((byte) 84, 0.0F, 1.2F, 0.65F),
      new Hat((byte) 85, 0.0F, -0.25F, 0.8F, -1),
      new Hat((byte) 86, 0.0F, 0.6F, 0.8F),
      new Hat((byte) 87, 0.0F, 1.25F, 0.5F),
      new Hat((byte) 88, 0.0F, 1.25F, 0.75F),
      new Hat((byte) 89, 0.0F, 0.0F, 1.0F),
      new Hat((byte) 90, 0.0F, -0.1F, 1.25F),
      new Hat((byte) 91, 0.04F, 0.32F, 1.48F),
      new Hat((byte) 92, 0.0F, 1.0F, 0.75F),
      new Hat((byte) 93, 0.0F, 0.85F, 0.75F),
      new Hat((byte) 94, 0.0F, 0.95F, 0.75F),
      new Hat((byte) 95, 0.0F, 1.0F, 0.75F),
      new Hat((byte) 96, 0.0F, 1.0F, 0.85F),
      new Hat((byte) 97, 0.15F, 1.2F, 1.0F),
      new Hat((byte) 98, 0.0F, 1.5F, 1.0F),
      new Hat((byte) 99, 0.0F, 0.0F, 1.0F),
      new Hat((byte) 100, 0.0F, 0.0F, 1.0F),
      new Hat((byte) 101, 0.0F, 0.0F, 1.0F)
   };

   public final byte index;
   /**
    * The only non-final field. Every Hat is a shared static instance, so changing it changes the
    * value for every user of that hat.
    */
   public int priority;
   public final float shiftX;
   public final float shiftY;
   public final float scale;

   public Hat(byte index) {
      // Default look for plain catalog entries: no horizontal shift, vertical shift 1.0 and scale
      // 0.75.
      this(index, 0.0F, 1.0F, 0.75F);
   }

   public Hat(byte index, float shiftX, float shiftY, float scale) {
      this(index, shiftX, shiftY, scale, -2);
   }

   public Hat(byte index, float shiftX, float shiftY, float scale, int priority) {
      this.index = index;
      this.priority = priority;
      this.shiftX = shiftX;
      this.shiftY = shiftY;
      this.scale = scale;
   }

   /**
    * FFA_CLASSIC blocks every hat. Otherwise index 85 and none are always allowed, and any other
    * hat needs to be in owned.
    */
   public static boolean isAvailable(Hat item, Set<Hat> owned, GameMode mode) {
      if (mode == GameMode.FFA_CLASSIC) {
         return false;
      } else if (item.index == 85) {
         return true;
      } else {
         return item == none ? true : owned.contains(item);
      }
   }

   public static Hat fromIndex(int index) {
      return index >= 0 && index < all.length ? all[index] : none;
   }

   /**
    * Adding one makes names start at 1, so all[0] is "hat_1" and all[101] is "hat_102".
    */
   public String toString() {
      return this == none ? "misc_none" : "hat_" + (this.index + 1);
   }
}
