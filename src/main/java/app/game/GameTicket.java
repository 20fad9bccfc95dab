package app.game;

/**
 * A game to enter, as GameClient.enterGame(GameTicket) sends it: the game's id and name, and the
 * server id of the friend whose game it is (-1 for none).
 */
public class GameTicket {
	public int gameId;
	public String name;
	public int friendId = -1;
}
