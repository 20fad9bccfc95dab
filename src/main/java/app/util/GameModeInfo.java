package app.util;

import java.util.HashMap;

import app.game.GameMode;

/**
 * What the mode list shows about a game mode: whether it is popular, its description (null when
 * it has none) and the id of its video, which the server sends. Every mode has an entry.
 */
public class GameModeInfo {
    public static final HashMap<GameMode, GameModeInfo> BY_MODE = new HashMap<>();
    public static final HashMap<GameMode, GameModeInfo> byMode = BY_MODE;

    static {
        for (GameMode mode : GameMode.ALL_MODES)
            BY_MODE.put(mode, new GameModeInfo(false));
    }

    public final boolean popular;
    public String description;
    public String videoId;

    public GameModeInfo(boolean popular) {
        this.popular = popular;
    }
}
