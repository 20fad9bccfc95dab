package app.leaderboard;

/**
 * One row of the clan-war leaderboard: the clan's name and name colours, its 1-based rank and its
 * wins, losses and draws.
 */
public class ClanWarEntry {
    public final String name;
    public final byte[] colors;
    public final int rank;
    public final int wins;
    public final int losses;
    public final int draws;

    public ClanWarEntry(String name, byte[] colors, int rank, int wins, int losses, int draws) {
        this.name = name;
        this.colors = colors;
        this.rank = rank;
        this.wins = wins;
        this.losses = losses;
        this.draws = draws;
    }
}
