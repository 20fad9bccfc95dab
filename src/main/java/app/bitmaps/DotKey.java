/*
 * Immutable pair of a DOT_ICONS index, or -1 for none, and a number.
 */
package app.bitmaps;

public final class DotKey {
   public final int value;
   public final byte index;

   public DotKey(byte index, int value) {
      this.value = value;
      this.index = index;
   }
}
