/*
 * Loads one small picture whose source depends on a mode fixed at construction. Mode 0 fetches a
 * bitmap by id from a BitmapCache; mode 1 decodes an item type icon, mode 2 a rarity icon and mode
 * 3 a level icon, each from Resources. Each setter compares its value with the key in source, and
 * only on a change invalidates, stores a fresh key and passes it to update. render casts its
 * argument to the key type of the mode. clear resets source to the mode's empty key without
 * requesting anything.
 */
package app.bitmaps;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.logging.Level;

import app.game.ItemType2;
import app.game.TerrainType;
import drawables.BackgroundResources;
import app.model.BitmapCache;
import software.torrozo.nebulous.application.MainActivity;

public final class ImageLoader extends TextureCache {
   
   /**
    * Selects both the key type held in source and the branch that render takes.
    */
   public final int mode;
   public Object source;
   /**
    * A BitmapCache in mode 0 and Resources otherwise; render casts it to match the mode.
    */
   public final Object provider;
   
   public final void setIconId(int iconId) {
      switch (this.mode) {
         // Mode 0 accepts every id, 0 included. The other branch skips -1 and casts source to
         // IntHolder, so setIconId suits only modes 0 and 3.
         case 0:
            BitmapKey key = (BitmapKey)this.source;
            if (key.id != iconId) {
               this.invalidate(false);
               this.update(this.source = new BitmapKey(iconId), true);
            }
            break;
         default:
            if (iconId != -1) {
               IntHolder holder = (IntHolder)this.source;
               if (holder.value != iconId) {
                  this.invalidate(false);
                  this.update(this.source = new IntHolder(iconId), true);
                  return;
               }
            }
            break;
      }

   }

   public final void setBadge(ItemType2 badge) {
      // ItemType2.NONE is ignored, so only clear brings the key back to NONE; source must hold a
      // TypeKey.
      if (badge != ItemType2.NONE) {
         TypeKey current = (TypeKey)this.source;
         if (current.type != badge) {
            this.invalidate(false);
            this.update(this.source = new TypeKey(badge), true);
         }
      }

   }

   public final void setRarity(TerrainType rarity) {
      // TerrainType.DEFAULT is ignored in the same way; source must hold a RarityKey, as it does
      // in mode 2.
      if (rarity != TerrainType.DEFAULT) {
         RarityKey current = (RarityKey)this.source;
         if (current.rarity != rarity) {
            this.invalidate(false);
            this.update(this.source = new RarityKey(rarity), true);
         }
      }

   }

   /**
    * Drops the icon asked for, so that the next request loads it again even when it asks for the
    * same one; with dropTexture the current icon is not drawn any more either.
    */
   public final void clear(boolean dropTexture) {
      this.invalidate(!dropTexture);
      // Each of modes 0 to 3 gets back the empty key its constructor sets, so the next setter
      // compares against that empty value.
      this.source = this.mode == 0 ? new BitmapKey(0) : this.mode == 2 ? new RarityKey(TerrainType.DEFAULT)
            : this.mode == 3 ? new IntHolder(-1) : new TypeKey(ItemType2.NONE);
   }

   @Override
   public final Bitmap render(Object request) {
      switch (this.mode) {
         case 0:
            BitmapKey bitmapKey = (BitmapKey)request;
            // request is reused as the result, so a null key, or the cache's placeholder, yields
            // null.
            request = null;
            if (bitmapKey != null) {
               Bitmap loaded = null;
               try {
                  BitmapCache cache = (BitmapCache)this.provider;

                  // Poll the cache until the bitmap is available.
                  do {
                     // Each empty answer waits 15 ms. The loop ends only when requestBitmap
                     // returns non-null or something throws; an interrupt lands in the catch and
                     // yields null.
                     loaded = cache.requestBitmap(bitmapKey.id, null);
                     if (loaded == null) {
                        Thread.sleep(15L);
                     }
                  } while (loaded == null);

                  // The placeholder means there is no real bitmap, so mode 0 returns null rather
                  // than that object.
                  if (loaded == BitmapCache.placeholder) {
                     return (Bitmap)request;
                  }
               } catch (Exception e) {
                  Level level = Level.SEVERE;
                  e.getMessage();
               }

               request = loaded;
            }

            return (Bitmap)request;
         case 1:
            TypeKey typeKey = (TypeKey)request;
            request = null;
            if (typeKey != null) {
               try {
                  // An exception from the lookup or the decode is caught and gives null, as in
                  // every branch.
                  int resId = BackgroundResources.typeIcon(typeKey.type);
                  request = BitmapFactory.decodeResource((Resources)this.provider, resId, MainActivity.DECODE_OPTIONS);
               } catch (Exception e) {
                  Level level = Level.SEVERE;
                  e.getMessage();
               }
            }

            return (Bitmap)request;
         case 2:
            RarityKey rarityKey = (RarityKey)request;
            request = null;
            if (rarityKey != null) {
               try {
                  int resId = BackgroundResources.rarityIcon(rarityKey.rarity);
                  request = BitmapFactory.decodeResource((Resources)this.provider, resId, MainActivity.DECODE_OPTIONS);
               } catch (Exception e) {
                  Level level = Level.SEVERE;
                  e.getMessage();
               }
            }

            return (Bitmap)request;
         default:
            IntHolder levelHolder = (IntHolder)request;
            request = null;
            if (levelHolder != null) {
               try {
                  int resId = levelHolder.value;
                  // The held value indexes levelIcons directly. A value outside the table, such as
                  // the -1 that clear sets, throws and is caught, so the result is null.
                  resId = BackgroundResources.levelIcons[resId];
                  request = BitmapFactory.decodeResource((Resources)this.provider, resId, MainActivity.DECODE_OPTIONS);
               } catch (Exception e) {
                  Level level = Level.SEVERE;
                  e.getMessage();
               }
            }

            return (Bitmap)request;
      }
   }

   public ImageLoader(int mode, Resources resources) {
      super(ItemIconLoader.DECODE_EXECUTOR);
      this.mode = mode;
      // Modes 1 to 3 start from the same empty keys that clear sets.
      switch (mode) {
         case 1:
            this.source = new TypeKey(ItemType2.NONE);
            this.provider = resources;
            return;
         case 2:
            this.source = new RarityKey(TerrainType.DEFAULT);
            this.provider = resources;
            return;
         case 3:
            this.source = new IntHolder(-1);
            this.provider = resources;
            return;
         default:
            this.source = new TypeKey(ItemType2.NONE);
            this.provider = resources;
      }
   }

   /**
    * Mode 0 starts from id 0, so setIconId(0) does nothing until another id has been set.
    */
   public ImageLoader(BitmapCache cache) {
      super(ItemIconLoader.DECODE_EXECUTOR);
      this.mode = 0;
      this.source = new BitmapKey(0);
      this.provider = cache;
   }
}
