/*
 * Holds a match's fixed settings and its player slots, plus static per-mode lookups for board size
 * and player capacity. The constructor sizes the slot list with maxPlayersOf, and
 * markPlayerInvalid updates the first slot whose endpoint id matches.
 */
package arena;

import app.game.WorldSize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A match model
 */
public class Match
{
	public final int matchId;
	public final GameMode gameMode;
	public final boolean ranked;

	public List<PlayerSlot> players;
	public int nextIndex;

	public final boolean privateMatch;

	/**
	 * Set when the match is called off; a cancelled match counts for no one's wins.
	 */
	public boolean cancelled = false;

	public Match(int matchId, String secret, byte[] token,
		GameMode gameMode, boolean boardSize, WorldSize worldSize, boolean ranked, ValidationStatus status,
		boolean privateMatch)
	{
		this.matchId = matchId;
		this.gameMode = gameMode;
		this.ranked = ranked;
		this.privateMatch = privateMatch;
		maxPlayersOf(gameMode);
		// The capacity is only an initial size hint: the ArrayList still grows past it, and
		// INVALID gives 0.
		this.players = new ArrayList<PlayerSlot>(maxPlayersOf(gameMode));
		this.nextIndex = 0;
	}

	public static WorldSize boardSizeOf(GameMode gameMode)
	{
		switch (gameMode)
		{
			case ONE_V_ONE:
			case ONE_V_ONE_P:
			case ONE_V_ONE_U:
				return WorldSize.TINY;

			case FFA:
				return WorldSize.SMALL;

			default:
				return WorldSize.TINY;
		}
	}

	/**
	 * Linear search by slot index that returns the first match, or null if none; index 3 in a
	 * two-slot list gives null.
	 */
	public static PlayerSlot findPlayer(int index, Collection<PlayerSlot> players)
	{
		for (PlayerSlot player : players)
		{
			if (player.index == index)
			{
				return player;
			}
		}

		return null;
	}

	public static int maxPlayersOf(GameMode gameMode)
	{
		switch (gameMode)
		{
			case ONE_V_ONE:
			case ONE_V_ONE_P:
			case ONE_V_ONE_U:
				return 2;

			case FFA:
				return 8;

			default:
				return 0;
		}
	}

	/**
	 * Matches on the slot's endpoint id, not its index; only the first match changes, and no match
	 * leaves every slot as it was.
	 */
	public void markPlayerInvalid(int playerId)
	{
		for (PlayerSlot player : players)
		{
			if (player.account.endpointId == playerId)
			{
				player.state = PlayerState.INVALID;
				break;
			}
		}
	}
}
