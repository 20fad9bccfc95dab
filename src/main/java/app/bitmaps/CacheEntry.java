package app.bitmaps;

import android.graphics.Bitmap;

import app.game.Skin;

/**
 * Request for the icon of a skin: a bitmap already at hand when hasCached, else a cached upload by
 * index when cacheable, else the drawable.
 */
public final class CacheEntry {

   public final boolean cacheable;
   public final int index;
   public final Skin category;
   public final Bitmap bitmap;
   public final boolean hasCached;

   public CacheEntry(boolean cacheable, int index, Skin category, Bitmap bitmap, boolean hasCached) {
      this.cacheable = cacheable;
      this.index = index;
      this.category = category;
      this.bitmap = bitmap;
      this.hasCached = hasCached;
   }
}
