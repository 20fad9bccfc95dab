package teamarena;

import software.torrozo.nebuluous_engine.team_arenas.ArenaTeam;

/** One player row of a leaderboard or arena list: rank, coloured name, XP, ids, clan tag and name colours. */
public class PlayerEntry {
    public int id;
    public int accountId = -1;
    public CharSequence name = "";
    public long xp;
    /** One-based place on the board. */
    public int rank;
    public String tag = "";
    public byte[] colors = new byte[0];
    public boolean mayhem;

    public PlayerEntry() {
    }

    /** The own row at the top of the team arena list; its status and counts are shown from the adapter's updateTeam. */
    public PlayerEntry(int id, String name, ArenaTeam.Status status, int roundsRemaining, int roundsComplete, boolean mayhem) {
        this.id = id;
        this.name = name;
        this.mayhem = mayhem;
    }
}
