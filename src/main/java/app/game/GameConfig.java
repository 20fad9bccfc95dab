/*
 * Plain mutable holder of a game mode, a ServerCapacity and a count; the no-argument constructor
 * keeps the defaults FFA, X8 and 0.
 */
package app.game;

public class GameConfig {
    public GameMode mode = GameMode.FFA;
    public ServerCapacity skin = ServerCapacity.X8;
    public int count = 0;

    public GameConfig() {

    }

    public GameConfig(GameMode mode, ServerCapacity skin, int count) {
        this.mode = mode;
        this.skin = skin;
        this.count = count;
    }
}
