package app.bitmaps;

import app.game.GameMode;

/**
 * What the match-state label shows: time, colour, whether it finished, teams, draw, winner and mode.
 */
public final class Motion {

   public final int color;
   public final int time;
   public final boolean finished;
   public final int teamCount;
   public final boolean draw;
   public final int winner;
   public final GameMode mode;

   public Motion(int color, int time, boolean finished, int teamCount, boolean draw, int winner, GameMode mode) {
      this.color = color;
      this.time = time;
      this.finished = finished;
      this.teamCount = teamCount;
      this.draw = draw;
      this.winner = winner;
      this.mode = mode;
   }
}
