package game;

/**
 * The state of the game this process runs, set by the room as it starts and stops the game.
 * Boosted plasma counts double while a game is in progress.
 */
public final class Game {
  public static volatile GameState state = GameState.IDLE;

  private Game() {
  }
}
