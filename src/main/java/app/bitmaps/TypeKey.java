/*
 * Immutable key of one item type, which ImageLoader decodes into a type icon.
 */
package app.bitmaps;

import app.game.ItemType2;

public final class TypeKey {

   public final ItemType2 type;

   public TypeKey(ItemType2 type) {
      this.type = type;
   }
}
