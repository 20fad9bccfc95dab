package app.game;

/** Fixed numbers the packets share. */
public final class GameConstants {
    /** How many range codes a range instruction has (0 to 2). */
    public static final int LIMIT = 3;

    private GameConstants() {
    }
}
