package royale;

import battle.BattleEntry;
import java.util.List;
import software.torrozo.nebuluous_engine.tourneys.TourneyGoerStatus;

/**
 * Told by the GameClient of the battle royale list and of the player's battle royale status.
 */
public interface BattleRoyaleListener {
	void onBattleRoyaleList(List<BattleEntry> entries, TourneyGoerStatus status, int round, int timeLimit);

	void onBattleRoyaleStatus(TourneyGoerStatus status, int round);
}
