package app.bitmaps;

import android.graphics.Bitmap;

import app.game.Emblem;

/**
 * Request for the icon of an emblem: a bitmap already at hand when hasCached, else a cached upload by
 * index when cacheable, else the drawable.
 */
public final class EnumCacheEntry {

   public final boolean cacheable;
   public final int index;
   public final Emblem emblem;
   public final Bitmap bitmap;
   public final boolean hasCached;

   public EnumCacheEntry(boolean cacheable, int index, Emblem emblem, Bitmap bitmap, boolean hasCached) {
      this.cacheable = cacheable;
      this.index = index;
      this.emblem = emblem;
      this.bitmap = bitmap;
      this.hasCached = hasCached;
   }
}
