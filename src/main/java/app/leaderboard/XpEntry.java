package app.leaderboard;

/**
 * One row of an XP leaderboard (players or clans): the coloured name, the XP, the 1-based rank and
 * the account id (-1 when the server sent none).
 */
public class XpEntry {
    public CharSequence name;
    public long xp;
    public int rank;
    public int id;

    public XpEntry(CharSequence name, long xp, int id) {
        this.name = name;
        this.xp = xp;
        this.id = id;
    }
}
