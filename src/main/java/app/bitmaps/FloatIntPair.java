package app.bitmaps;

/**
 * An index with a rate that one label shows.
 */
public final class FloatIntPair {

   public final int index;
   public final float scale;

   public FloatIntPair(int index, float scale) {
      this.index = index;
      this.scale = scale;
   }
}
