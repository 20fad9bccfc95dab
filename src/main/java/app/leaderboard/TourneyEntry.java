package app.leaderboard;

/**
 * One row of the tournament leaderboard: the coloured name, the account id (-1 when unknown), the
 * winnings and the 1-based rank.
 */
public class TourneyEntry {
    public CharSequence name;
    public int winnings;
    public int accountId;
    public int rank;

    public TourneyEntry(CharSequence name, int winnings, int accountId) {
        this.name = name;
        this.winnings = winnings;
        this.accountId = accountId;
    }
}
