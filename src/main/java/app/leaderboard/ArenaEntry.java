package app.leaderboard;

/**
 * One row of the arena leaderboard by player: the coloured name, the 1-based rank, wins, losses,
 * draws, the account id (-1 when unknown) and the rating (MMR, 0 when the server sent none).
 */
public class ArenaEntry {
    public final CharSequence name;
    public final int rank;
    public final int wins;
    public final int losses;
    public final int draws;
    public final int accountId;
    public final int rating;

    public ArenaEntry(CharSequence name, int rank, int wins, int losses, int draws, int accountId, int rating) {
        this.name = name;
        this.rank = rank;
        this.wins = wins;
        this.losses = losses;
        this.draws = draws;
        this.accountId = accountId;
        this.rating = rating;
    }
}
