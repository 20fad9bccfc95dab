package app.bitmaps;

/**
 * The number of players a search has found.
 */
public final class Player {

   public final int count;

   public Player(int count) {
      this.count = count;
   }
}
