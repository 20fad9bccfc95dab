/*
 * Supplies a 1 by 1 bitmap filled with one color; render ignores its key, so the constructor can
 * request it at once with a null key.
 */
package app.bitmaps;

import android.graphics.Bitmap;

public final class ColorBitmapLoader extends TextureCache {
   
   public final int color;

   @Override
   public final Bitmap render(Object key) {
      Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
      bitmap.eraseColor(this.color);
      return bitmap;
   }

   public ColorBitmapLoader(int color) {
      this.color = color;
      this.update((Object)null, false);
   }

}
