package app.scores;

/**
 * One row of an online leaderboard: the styled name, the score and the account id (-1 when the
 * server sent none).
 */
public class HighScoreEntry2 {
    public CharSequence name;
    public int score;
    public int id;

    public HighScoreEntry2(CharSequence name, int score, int id) {
        this.name = name;
        this.score = score;
        this.id = id;
    }
}
