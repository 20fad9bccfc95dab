/*
 * Four world sizes with two byte decoders that differ only in their fallback.
 */
package app.game;

public enum WorldSize {
   TINY,
   SMALL,
   NORMAL,
   LARGE;

   public static final WorldSize[] VALUES = values();

   /**
    * Bytes outside 0 to 3, negatives included, give NORMAL.
    */
   public static WorldSize fromByteOrNormal(byte index) {
      if (index >= 0 && index < VALUES.length) {
         return VALUES[index];
      } else {
         return NORMAL;
      }
   }

   /**
    * The same out-of-range bytes give null here.
    */
   public static WorldSize fromByteOrNull(byte index) {
      if (index >= 0 && index < VALUES.length) {
         return VALUES[index];
      } else {
         return null;
      }
   }
}
