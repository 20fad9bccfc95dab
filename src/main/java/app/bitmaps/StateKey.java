package app.bitmaps;

import android.graphics.Bitmap;

import app.game.Avatar;

/**
 * Request for the skin icon of an avatar: a bitmap already at hand when hasCached, else a cached upload by
 * index when cacheable, else the drawable.
 */
public final class StateKey {

   public final boolean cacheable;
   public final int index;
   public final Avatar avatar;
   public final Bitmap bitmap;
   public final boolean hasCached;

   public StateKey(boolean cacheable, int index, Avatar avatar, Bitmap bitmap, boolean hasCached) {
      this.cacheable = cacheable;
      this.index = index;
      this.avatar = avatar;
      this.bitmap = bitmap;
      this.hasCached = hasCached;
   }
}
