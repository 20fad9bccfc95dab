/*
 * Immutable key of one terrain type, which ImageLoader mode 2 turns into a rarity icon.
 */
package app.bitmaps;

import app.game.TerrainType;

public final class RarityKey {
   
   public final TerrainType rarity;

   public RarityKey(TerrainType rarity) {
      this.rarity = rarity;
   }

}
