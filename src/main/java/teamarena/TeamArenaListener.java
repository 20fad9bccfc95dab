package teamarena;

import software.torrozo.nebuluous_engine.team_arenas.ArenaTeam;
import java.util.List;
import software.torrozo.nebuluous_engine.team_arenas.TeamArenaSize;

/**
 * Told by the GameClient of the team arena list, the states of teams and changes to one team.
 */
public interface TeamArenaListener {
	void onTeamArenaList(int arenaId, String arenaName, ArenaTeam.Status arenaState, int slots, int teamSize, boolean isPrivate,
			List<String> teamNames, List<TeamArenaSize> formats, List<Integer> teamIds, List<Boolean> readyFlags,
			List<Integer> scores);

	void onTeamArenaStatus(List<Integer> ids, List<ArenaTeam.Status> states, List<Byte> levels);

	void onTeamArenaUpdate(int id, String name, ArenaTeam.Status state, int slot, int team);
}
