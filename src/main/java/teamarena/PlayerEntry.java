package teamarena;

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
}
