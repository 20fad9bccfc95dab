package app.bitmaps;

/**
 * What the player's status label shows: level, sign-in, rank, load and spectate state, colour and progress.
 */
public final class LoginState {

   public final int level;
   public final boolean signedIn;
   public final int rank;
   public final boolean loaded;
   public final boolean spectating;
   public final int color;
   public final boolean hasProgress;
   public final int progress;

   public LoginState(int level, boolean signedIn, int rank, boolean loaded, boolean spectating, int color, boolean hasProgress, int progress) {
      this.level = level;
      this.signedIn = signedIn;
      this.rank = rank;
      this.loaded = loaded;
      this.spectating = spectating;
      this.color = color;
      this.hasProgress = hasProgress;
      this.progress = progress;
   }
}
