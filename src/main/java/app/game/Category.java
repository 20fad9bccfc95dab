/*
 * Wraps a single byte id; ALL holds seven shared instances whose ids 0 to 6 match their array
 * positions, so ALL[id] finds one.
 */
package app.game;

public final class Category {
   public static final Category[] ALL = new Category[]{new Category((byte)0), new Category((byte)1), new Category((byte)2), new Category((byte)3), new Category((byte)4), new Category((byte)5), new Category((byte)6)};
   public final byte id;

   public Category(byte id) {
      this.id = id;
   }

   @Override
   public final String toString() {
      throw new RuntimeException("not implemented");
   }
}
