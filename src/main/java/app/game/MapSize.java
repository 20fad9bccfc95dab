/*
 * Lists four map sizes, each followed by its mayhem variant.
 */
package app.game;

public enum MapSize {
   TINY,
   TINY_MAYHEM,
   SMALL,
   SMALL_MAYHEM,
   NORMAL,
   NORMAL_MAYHEM,
   LARGE,
   LARGE_MAYHEM;

   public static MapSize[] VALUES = values();

   /**
    * Indexes outside 0 to 7 give null.
    */
   public static MapSize fromIndex(int index) {
      return index >= 0 && index < VALUES.length ? VALUES[index] : null;
   }
}
