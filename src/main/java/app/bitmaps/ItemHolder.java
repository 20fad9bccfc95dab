/*
 * Wraps one avatar as the request key that IconLoader passes to update.
 */
package app.bitmaps;

import app.game.Avatar;

public final class ItemHolder {
   public final Avatar item;

   public ItemHolder(Avatar item) {
      this.item = item;
   }
}
