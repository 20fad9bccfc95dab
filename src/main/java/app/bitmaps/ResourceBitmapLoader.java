/*
 * Decodes one fixed drawable resource each time render runs and ignores the key. render is
 * synchronized, so decodes on one instance never overlap.
 */
package app.bitmaps;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import software.torrozo.nebulous.application.MainActivity;

public final class ResourceBitmapLoader extends TextureCache {

   public final int resId;
   public final Resources resources;

   @Override
   public synchronized final Bitmap render(Object key) {
      return BitmapFactory.decodeResource(this.resources, this.resId, MainActivity.DECODE_OPTIONS);
   }

   public ResourceBitmapLoader(int resId, Resources resources, boolean preload) {
      this.resId = resId;
      this.resources = resources;
      if (preload) {
         // With preload, the request goes out from the constructor with a null key, which render
         // accepts.
         this.update((Object)null, false);
      }

   }
}
