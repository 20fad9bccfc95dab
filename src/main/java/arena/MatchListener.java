/*
 * Receives match-wide updates with the player list, and single-player state changes with a join
 * result.
 */
package arena;

import java.util.List;

public interface MatchListener
{
	void onMatchUpdate(List<PlayerInfo> players, int matchId, PlayerState state, boolean ranked);

	void onPlayerUpdate(int playerId, PlayerState state, JoinResult result);
}
