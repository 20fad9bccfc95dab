/*
 * Loads one skin or emblem picture. Mode 1 handles emblems through EnumCacheEntry and every other
 * mode handles skins through CacheEntry. The matching setter builds a new entry, and only when a
 * field differs from the current request does it invalidate and pass the entry to update. render
 * takes the first source that applies: a bitmap the caller supplied with hasCached set, an icon
 * decoded from Resources when the index is 0 or the entry is not cacheable, or a bitmap polled by
 * index from cache2. Calling the other mode's setter fails on the cast of request.
 */
package app.bitmaps;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.logging.Level;

import app.game.Emblem;
import app.game.Skin;
import drawables.BackgroundResources;
import app.model.BitmapCache;
import software.torrozo.nebulous.application.MainActivity;

public final class TierLoader extends TextureCache {

   /**
    * 1 selects emblems and any other value selects skins; the constructor, clear and render all
    * read it this way.
    */
   public final int mode;
   public final Resources resources;
   public final BitmapCache cache2;
   /**
    * Holds an EnumCacheEntry in mode 1 and a CacheEntry otherwise; each setter casts it to its own
    * type.
    */
   public Object request;

   public final void setBitmapRequest(boolean cacheable, int index, Skin category, Bitmap bitmap, boolean hasCached) {
      CacheEntry current = (CacheEntry)this.request;
      // Skin and bitmap are compared by reference, and a difference in any one field starts a new
      // load.
      if (current.cacheable != cacheable || current.index != index || current.bitmap != bitmap || current.category != category || current.hasCached != hasCached) {
         this.invalidate(false);
         CacheEntry next = new CacheEntry(cacheable, index, category, bitmap, hasCached);
         this.update(this.request = next, true);
      }

   }

   public final void setIconRequest(boolean cacheable, int index, Emblem emblem, Bitmap bitmap, boolean hasCached) {
      EnumCacheEntry current = (EnumCacheEntry)this.request;
      // Emblems are compared by id, not by reference like the bitmap.
      if (current.cacheable != cacheable || current.index != index || current.emblem.id != emblem.id || current.bitmap != bitmap || current.hasCached != hasCached) {
         this.invalidate(false);
         current = new EnumCacheEntry(cacheable, index, emblem, bitmap, hasCached);
         this.update(this.request = current, true);
      }

   }

   /**
    * Drops the request, so that the next request loads its picture again even when it asks for the
    * same one; with dropTexture the current picture is not drawn any more either.
    */
   public final void clear(boolean dropTexture) {
      this.invalidate(!dropTexture);
      // Goes back to the mode's empty entry, the same one the constructor sets.
      this.request = this.mode == 1 ? new EnumCacheEntry(false, 0, Emblem.NONE, (Bitmap)null, false)
            : new CacheEntry(false, 0, Skin.NONE, (Bitmap)null, false);
   }

   @Override
   public final Bitmap render(Object o) {
      Resources resources = this.resources;
      int mode = this.mode;
      BitmapCache cache2 = this.cache2;
      Bitmap bitmap2 = null;
      // Every mode other than 1 folds into case 0.
      switch (mode == 1 ? 1 : 0) {
         case 0: {
            CacheEntry entry = (CacheEntry)o;
            if (entry != null) {
               Throwable throwable;
               lookup: {
                  try {
                     if (entry.hasCached) {
                        Bitmap bitmap1 = entry.bitmap;
                        if (bitmap1 != null) {
                           return bitmap1;
                        }
                     }
                  } catch (Exception exception) {
                     throwable = exception;
                     break lookup;
                  }
                  int i = entry.index;
                  Bitmap loaded;
                  try {
                     // Index 0, or an entry that is not cacheable, decodes the skin icon directly
                     // and never touches cache2.
                     if (i == 0 || !entry.cacheable)
                        return BitmapFactory.decodeResource(resources, BackgroundResources.skinIcon(entry.category), MainActivity.DECODE_OPTIONS);
                     loaded = null;
                  } catch (Exception exception1) {
                     throwable = exception1;
                     break lookup;
                  }
                  try {
                     // Poll the cache until the bitmap is available.
                     do {
                        // Each null answer waits 15 ms before asking again. The loop ends only on
                        // a non-null bitmap or an exception.
                        loaded = cache2.requestBitmap(i, null);
                        if (loaded == null)
                           Thread.sleep(15L);
                     } while (loaded == null);
                     // For skins the placeholder yields null and does not fall back to an icon.
                     if (loaded == BitmapCache.placeholder)
                        return bitmap2;
                     return loaded;
                  } catch (Exception exception2) {
                     throwable = exception2;
                     // After a caught exception render returns bitmap2. That holds loaded when the
                     // poll step threw, and null when an earlier step threw.
                     bitmap2 = loaded;
                  }
               }
               Level level = Level.SEVERE;
               throwable.getMessage();
            }
            return bitmap2;
         }
         default: {
            EnumCacheEntry enumentry = (EnumCacheEntry)o;
            if (enumentry != null) {
               Throwable throwable1;
               lookup: {
                  try {
                     if (enumentry.hasCached) {
                        Bitmap bitmap = enumentry.bitmap;
                        if (bitmap != null) {
                           return bitmap;
                        }
                     }
                  } catch (Exception exception3) {
                     throwable1 = exception3;
                     break lookup;
                  }
                  Emblem emblem = enumentry.emblem;
                  int i = enumentry.index;
                  Bitmap loaded;
                  try {
                     // Emblems follow the same order: a supplied bitmap, then a direct decode for
                     // index 0 or a non-cacheable entry, then the cache.
                     if (i == 0 || !enumentry.cacheable)
                        return BitmapFactory.decodeResource(resources, BackgroundResources.emblemIcon(emblem), MainActivity.DECODE_OPTIONS);
                     loaded = null;
                  } catch (Exception exception4) {
                     throwable1 = exception4;
                     break lookup;
                  }
                  try {
                     // Poll the cache until the bitmap is available.
                     do {
                        loaded = cache2.requestBitmap(i, null);
                        if (loaded == null)
                           Thread.sleep(15L);
                     } while (loaded == null);
                     // Emblems fall back to their decoded icon on the placeholder, except
                     // Emblem.NONE, which yields null.
                     if (loaded == BitmapCache.placeholder) {
                        if (emblem != Emblem.NONE)
                           bitmap2 = BitmapFactory.decodeResource(resources, BackgroundResources.emblemIcon(emblem), MainActivity.DECODE_OPTIONS);
                        return bitmap2;
                     }
                     return loaded;
                  } catch (Exception exception5) {
                     throwable1 = exception5;
                     bitmap2 = loaded;
                  }
               }
               Level level1 = Level.SEVERE;
               throwable1.getMessage();
            }
            return bitmap2;
         }
      }
   }

   public TierLoader(Resources resources, BitmapCache cache, int mode) {
      super(ItemIconLoader.DECODE_EXECUTOR);
      // The emblem entry is the start for mode 1; other modes replace it with the empty skin entry
      // below.
      this.request = new EnumCacheEntry(false, 0, Emblem.NONE, (Bitmap)null, false);
      this.mode = mode;
      if (mode != 1) {
         this.request = new CacheEntry(false, 0, Skin.NONE, (Bitmap)null, false);
         this.resources = resources;
         this.cache2 = cache;
      } else {
         this.resources = resources;
         this.cache2 = cache;
      }

   }

}
