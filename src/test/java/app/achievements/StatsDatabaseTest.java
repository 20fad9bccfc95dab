package app.achievements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.game.GameMode;
import app.game.MatchStats;
import app.game.Theme;
import app.scores.HighScoreEntry;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatsDatabaseTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void createsTablesRecordsAndReadsBackAGamesStats() {
        StatsDatabase db = new StatsDatabase(context);
        SQLiteDatabase raw = db.getReadableDatabase();
        List<String> tables = new ArrayList<>();
        try (Cursor c = raw.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null)) {
            while (c.moveToNext())
                tables.add(c.getString(0));
        }
        raw.close();
        assertTrue(tables.toString(), tables.contains("single_player_stats"));
        assertTrue(tables.toString(), tables.contains("single_player_high_scores"));

        MatchStats stats = db.getStats(GameMode.FFA_CLASSIC);
        stats.totalDamage = 123456789012L;
        stats.maxStreak = 4321;
        stats.totalDistance = 777;
        stats.longestSpan = 60000L;
        assertTrue(db.updateStats(GameMode.FFA_CLASSIC, stats));

        MatchStats back = new StatsDatabase(context).getStats(GameMode.FFA_CLASSIC);
        assertEquals(GameMode.FFA_CLASSIC, back.mode);
        assertEquals(123456789012L, back.totalDamage);
        assertEquals(4321, back.maxStreak);
        assertEquals(777, back.totalDistance);
        assertEquals(60000L, back.longestSpan);
        // other modes keep their own rows
        assertEquals(0, new StatsDatabase(context).getStats(GameMode.FFA).maxStreak);
    }

    @Test
    public void highScoresKeepTheBestHundredPerModeAndPageBestFirst() {
        StatsDatabase db = new StatsDatabase(context);
        for (int score = 1; score <= 101; score++)
            db.saveHighScore("p" + score, Theme.DEFAULT, new byte[0], score, GameMode.FFA, false);
        // equal to the lowest kept score: not stored
        db.saveHighScore("tie", Theme.DEFAULT, new byte[0], 2, GameMode.FFA, false);
        db.saveHighScore("mayhem", Theme.DEFAULT, new byte[0], 5, GameMode.FFA, true);

        List<HighScoreEntry> top = db.getHighScores(context, GameMode.FFA, false, 0, 3);
        assertEquals(3, top.size());
        assertEquals(101, top.get(0).score);
        assertEquals(100, top.get(1).score);
        assertEquals(99, top.get(2).score);

        // "to" is a count; positions past the end are skipped
        List<HighScoreEntry> tail = db.getHighScores(context, GameMode.FFA, false, 98, 5);
        assertEquals(2, tail.size());
        assertEquals(3, tail.get(0).score);
        assertEquals(2, tail.get(1).score);

        List<HighScoreEntry> mayhem = db.getHighScores(context, GameMode.FFA, true, 0, 10);
        assertEquals(1, mayhem.size());
        assertEquals(5, mayhem.get(0).score);
    }

    @Test
    public void anInstallUpgradedFromVersion48KeepsItsX11Stats() {
        SQLiteDatabase raw = new StatsDatabase(context).getWritableDatabase();
        raw.delete("single_player_stats", "gameMode=?", new String[] {"X11"});
        raw.setVersion(48);
        raw.close();

        StatsDatabase db = new StatsDatabase(context);
        MatchStats stats = db.getStats(GameMode.X11);
        stats.maxStreak = 12;
        db.updateStats(GameMode.X11, stats);
        assertEquals(12, new StatsDatabase(context).getStats(GameMode.X11).maxStreak);
    }
}
