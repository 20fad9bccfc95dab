package game;

/**
 * Where the game this process runs stands: IDLE before it starts and after it ends, INGAME while
 * it is played.
 */
public enum GameState {
  IDLE,
  INGAME
}
