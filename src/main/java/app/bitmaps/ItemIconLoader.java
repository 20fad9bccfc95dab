/*
 * Produces one item picture per request from three sources, tried in this order: a bitmap the
 * caller already holds, a bitmap polled by index from a BitmapCache, or an icon decoded from
 * Resources for an avatar. setRequest packs its five arguments into a StateKey. Only when one of
 * them differs from the current request does it invalidate and hand that key to update, and render
 * then works through the sources.
 */
package app.bitmaps;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import app.game.Avatar;
import drawables.BackgroundResources;
import app.model.BitmapCache;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public final class ItemIconLoader extends TextureCache {

   /**
    * A fixed pool of 32 threads, passed to the base class by this loader and also by IconLoader,
    * ImageLoader and TierLoader.
    */
   public static final ExecutorService DECODE_EXECUTOR = Executors.newFixedThreadPool(32);

   public final Resources resources;
   public final BitmapCache bitmapCache;
   /**
    * When true, icons come from BackgroundResources.avatarIcon; when false, only a few kind
    * ordinals have their own drawable.
    */
   public final boolean useCompactIcons;
   public StateKey request;

   @Override
   public final Bitmap render(Object key) {
      StateKey state = (StateKey)key;
      key = null;
      if (state != null) {
         Bitmap loaded = null;

         lookup: {
            Bitmap decoded;
            try {
               // A bitmap supplied with hasCached set wins over every other source. hasCached with
               // a null bitmap falls through to the other sources.
               if (state.hasCached) {
                  decoded = state.bitmap;
                  if (decoded != null) {
                     return decoded;
                  }
               }

               Avatar avatar = state.avatar;
               int index = state.index;
               // Index 0, or a request that is not cacheable, skips the cache and decodes the
               // avatar's icon directly.
               if (index != 0 && state.cacheable) {
                  loaded = null;
                  BitmapCache cache = this.bitmapCache;

                  // Poll the cache until the bitmap is available.
                  do {
                     Bitmap next = cache.requestBitmap(index, null);
                     loaded = next;
                     if (next == null) {
                        // Each empty answer waits 15 ms. An interrupt here lands in the catch and
                        // makes the result null.
                        Thread.sleep(15L);
                        loaded = next;
                     }
                  } while (loaded == null);

                  // The placeholder falls back to the decoded avatar icon, or to null for
                  // Avatar.NONE.
                  if (loaded == BitmapCache.placeholder) {
                     if (avatar != Avatar.NONE) {
                        decoded = this.decodeIcon(avatar);
                        key = decoded;
                     }
                     return (Bitmap)key;
                  }
                  break lookup;
               }

               decoded = this.decodeIcon(avatar);
            } catch (Exception e) {
               // After any exception, render returns what loaded held, which is null unless the
               // poll had already returned.
               Level level = Level.SEVERE;
               e.getMessage();
               break lookup;
            }

            return decoded;
         }

         key = loaded;
      }

      return (Bitmap)key;
   }

   public final Bitmap decodeIcon(Avatar avatar) {
       int resId;
       if (this.useCompactIcons) {
           resId = BackgroundResources.avatarIcon(avatar.kind);
       } else {
           // Ordinals that are not listed here decode misc_none.
           switch(avatar.kind.ordinal()) {
           case 69:
               resId = R.drawable.misc_chomp_2;
               break;
           case 400:
               resId = R.drawable.plasma_eye_2;
               break;
           case 512:
               resId = R.drawable.level_copter_2;
               break;
           case 519:
               resId = R.drawable.level_boo2;
               break;
           case 605:
               resId = R.drawable.plasma_squid_2;
               break;
           case 690:
               resId = R.drawable.xmas6b;
               break;
           case 720:
               resId = R.drawable.level_laser_2;
               break;
           case 864:
               resId = R.drawable.pack_bow_2;
               break;
           default:
               resId = R.drawable.misc_none;
           }
       }

       return BitmapFactory.decodeResource(this.resources, resId, MainActivity.DECODE_OPTIONS);
   }

   public final void setRequest(boolean cacheable, int index, Avatar avatar, Bitmap bitmap, boolean hasCached) {
      StateKey current = this.request;
      // Avatar and bitmap are compared by reference, so a different Bitmap object counts as a
      // change even when it shows the same picture.
      if (current.cacheable != cacheable || current.index != index || current.avatar != avatar || current.bitmap != bitmap || current.hasCached != hasCached) {
         this.invalidate(false);
         StateKey next = new StateKey(cacheable, index, avatar, bitmap, hasCached);
         this.update(this.request = next, true);
      }

   }

   /**
    * Drops the request, so that the next setRequest loads its picture again even when it asks for
    * the same one; with dropTexture the current picture is not drawn any more either.
    */
   public final void clear(boolean dropTexture) {
      this.invalidate(!dropTexture);
      this.request = new StateKey(false, 0, Avatar.NONE, (Bitmap)null, false);
   }

   public ItemIconLoader(Resources resources, BitmapCache bitmapCache, boolean useCompactIcons) {
      super(DECODE_EXECUTOR);
      // The first request is the same empty one that clear sets, so a first setRequest with those
      // values does nothing.
      this.request = new StateKey(false, 0, Avatar.NONE, (Bitmap)null, false);
      this.resources = resources;
      this.bitmapCache = bitmapCache;
      this.useCompactIcons = useCompactIcons;
   }
   
}
