package app.bitmaps;

import app.game.Effect;

/**
 * An icon and the slot it is drawn in.
 */
public final class CachedIcon {

   public final Effect image;
   public final int slot;

   public CachedIcon(Effect image, int slot) {
      this.image = image;
      this.slot = slot;
   }
}
