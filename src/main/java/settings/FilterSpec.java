/*
 * Immutable value holding a sort key, a start and an end index, and a GameMode filter, each set
 * once in the constructor.
 */
package settings;

import app.game.GameMode;

public final class FilterSpec {
   public final int startIndex;
   public final int endIndex;
   public final GameMode filter;
   public final int sortKey;

   public FilterSpec(int sortKey, int startIndex, int endIndex, GameMode filter) {
      this.sortKey = sortKey;
      this.startIndex = startIndex;
      this.endIndex = endIndex;
      this.filter = filter;
   }
}
