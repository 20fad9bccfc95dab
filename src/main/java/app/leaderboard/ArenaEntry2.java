package app.leaderboard;

/**
 * One row of the arena leaderboard: the team or player name, the 1-based rank, wins, losses,
 * draws and the rating (MMR, 0 when the server sent none).
 */
public class ArenaEntry2 {
    public final String name;
    public final int rank;
    public final int wins;
    public final int losses;
    public final int draws;
    public final int rating;

    public ArenaEntry2(String name, int rank, int wins, int losses, int draws, int rating) {
        this.name = name;
        this.rank = rank;
        this.wins = wins;
        this.losses = losses;
        this.draws = draws;
        this.rating = rating;
    }
}
