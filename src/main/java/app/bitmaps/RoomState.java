package app.bitmaps;

import app.game.Effect;

/**
 * What an arena's label shows: its kind, colour, players and capacity, queue state, mission and team.
 */
public final class RoomState {

   public final Effect effect;
   public final int defaultColor;
   public final int current;
   public final int capacity;
   public final boolean inQueue;
   public final int mission;
   public final int team;

   public RoomState(Effect effect, int defaultColor, int current, int capacity, boolean inQueue, int mission, int team) {
      this.effect = effect;
      this.defaultColor = defaultColor;
      this.current = current;
      this.capacity = capacity;
      this.inQueue = inQueue;
      this.mission = mission;
      this.team = team;
   }
}
