package teamarena;

import app.core2.ArenaState;
import java.util.List;
import software.torrozo.nebuluous_engine.team_arenas.TeamArenaSize;

/**
 * Told by the GameClient of the team arena list, the states of teams and changes to one team.
 */
public interface TeamArenaListener {
	void onTeamArenaList(int arenaId, String arenaName, ArenaState arenaState, int slots, int teamSize, boolean isPrivate,
			List<String> teamNames, List<TeamArenaSize> formats, List<Integer> teamIds, List<Boolean> readyFlags,
			List<Integer> scores);

	void onTeamArenaStatus(List<Integer> ids, List<ArenaState> states, List<Byte> levels);

	void onTeamArenaUpdate(int id, String name, ArenaState state, int slot, int team);
}
