package teamarena;

import software.torrozo.nebuluous_engine.team_arenas.TeamArenaSize;

/** One team row of the team arena list: its id, name, size, mayhem flag and how many watch it. */
public class TeamEntry {
    public final int id;
    public final String name;
    public final TeamArenaSize size;
    public final boolean mayhem;
    public final int spectatorCount;

    public TeamEntry(int id, String name, TeamArenaSize size, boolean mayhem, int spectatorCount) {
        this.id = id;
        this.name = name;
        this.size = size;
        this.mayhem = mayhem;
        this.spectatorCount = spectatorCount;
    }
}
