/*
 * Listener told the new GameMode when it changes.
 */
package settings;

import app.game.GameMode;

public interface GameModeCallback
{
    void onGameModeChanged(GameMode gameMode);
}
