package app.game;

/**
 * Told by the GameClient of the name and extra data of the game it joined.
 */
public interface GameInfoListener {
	void onGameInfo(String name, byte[] extraData);
}
