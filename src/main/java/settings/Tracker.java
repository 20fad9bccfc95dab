/*
 * Holds a Region, a long that starts at -1 and a best value that starts at Integer.MAX_VALUE,
 * which is read under a lock.
 */
package settings;

import app.game.Region;

public final class Tracker {
   public final Region source;
   public long lastTime = -1L;
   public int bestValue = Integer.MAX_VALUE;

   public Tracker(Region source) {
      this.source = source;
   }

   public final synchronized int getBestValue() {
      return this.bestValue;
   }
}
