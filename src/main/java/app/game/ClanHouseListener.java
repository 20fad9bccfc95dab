package app.game;

/**
 * Told by the GameClient of a new clan house configuration.
 */
public interface ClanHouseListener {
	void onClanHouseConfig(GameConfig config);
}
