package app.bitmaps;

/**
 * Key of an icon loaded by id from the bitmap cache.
 */
public final class BitmapKey {

   public final int id;

   public BitmapKey(int id) {
      this.id = id;
   }
}
