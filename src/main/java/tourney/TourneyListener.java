package tourney;

import java.util.List;
import listing.GameListing;
import software.torrozo.nebuluous_engine.tourneys.TourneyGoerStatus;

/**
 * Told by the GameClient of the tourney list and of the player's tourney status.
 */
public interface TourneyListener {
	void onTourneyList(List<GameListing> players, TourneyGoerStatus status, List<Integer> ranks, int round,
			List<Integer> rankIds, int seed, int tourneyId);

	void onTourneyStatus(TourneyGoerStatus status, int round, boolean visible, boolean started);
}
