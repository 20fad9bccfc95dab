/*
 * Three player roles; ClientRecord.read defaults to GAME_PLAYER, and the static block calls
 * values() and discards the result.
 */
package app.game;

public enum PlayerRole
{
	LOBBYGOER,
	GAME_PLAYER,
	GAME_SPECTATOR;

	static
	{
		values();
	}
}
