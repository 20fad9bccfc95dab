package app.scores;

/**
 * One row of the single-player high-score table: the styled player name and the score. Entries
 * sort best first.
 */
public class HighScoreEntry implements Comparable<HighScoreEntry> {
    public CharSequence displayName;
    public int score;

    @Override
    public int compareTo(HighScoreEntry other) {
        return Integer.compare(other.score, score);
    }
}
