/*
 * Plain data holder for one player's entry in a match.
 */
package arena;

import app.game.WorldSize;

public class PlayerInfo
{
	public int id;
	public GameMode mode;
	public String name;
	public byte[] token;
	public boolean ready;
	public int slot;

	public PlayerInfo()
	{
	}

	/**
	 * The token array is stored as the same reference, so later changes by the caller show through
	 * here.
	 */
	public PlayerInfo(int matchId, int teamId, int playerId, WorldSize worldSize, GameMode mode,
		String name, byte[] token, boolean ready, int slot)
	{
		this.id = playerId;
		this.mode = mode;
		this.name = name;
		this.token = token;
		this.ready = ready;
		this.slot = slot;
	}
}
