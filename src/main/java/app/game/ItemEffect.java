/*
 * Lists item effect kinds and maps a byte to one of them by ordinal position.
 */
package app.game;

public enum ItemEffect {
   NONE,
   COLOR_CYCLE_SLOW,
   COLOR_CYCLE_FAST,
   RAINBOW_HORIZONTAL_SLOW,
   RAINBOW_HORIZONTAL_FAST,
   RAINBOW_VERTICAL_SLOW,
   RAINBOW_VERTICAL_FAST,
   ;

   public static final ItemEffect[] VALUES = values();

   public static ItemEffect fromByte(byte b) {
      // Negative bytes and bytes past the last ordinal both fall back to NONE.
      if (b < 0 || b >= VALUES.length) return NONE;

      return VALUES[b];
   }
}
