package app.bitmaps;

import app.game.Effect;
import app.game.GameMode;

/**
 * What a game's label shows: its kind, countdown, players and capacity, mode and objective.
 */
public final class MatchInfo {

   public final Effect effect;
   public final int countdown;
   public final int current;
   public final int capacity;
   public final GameMode mode;
   public final Effect objective;

   public MatchInfo(Effect effect, int countdown, int current, int capacity, GameMode mode, Effect objective) {
      this.effect = effect;
      this.countdown = countdown;
      this.current = current;
      this.capacity = capacity;
      this.mode = mode;
      this.objective = objective;
   }
}
