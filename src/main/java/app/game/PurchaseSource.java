/*
 * Purchase origins, decoded from a position index.
 */
package app.game;

public enum PurchaseSource {
   NONE,
   OFFERS,
   IAP,
   INGAME;

   public static PurchaseSource[] VALUES = values();

   public static PurchaseSource fromIndex(int index) {
      // Any index failing the lookup, such as -1 or 4, yields NONE.
      try {
         return VALUES[index];
      } catch (Exception e) {
         return NONE;
      }
   }
}
