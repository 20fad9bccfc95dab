/*
 * Immutable holder of a preset, a game mode and a count; with no equals or hashCode, identity
 * decides equality.
 */
package app.bitmaps;

import app.game.GameMode;
import app.game.Preset;

public final class CacheKey {

   public final Preset item;
   public final GameMode state;
   public final int count;

   public CacheKey(Preset item, GameMode state, int count) {
      this.item = item;
      this.state = state;
      this.count = count;
   }
}
