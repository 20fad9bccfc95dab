/*
 * Immutable key of an effect, an index and a count, with identity equality.
 */
package app.bitmaps;

import app.game.Effect;

public final class TripleKey {
   public final Effect type;
   public final int index;
   public final int count;

   public TripleKey(Effect type, int index, int count) {
      this.type = type;
      this.index = index;
      this.count = count;
   }
}
