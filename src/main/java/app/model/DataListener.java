/*
 * Callback receiving lists of players, clans, clan members, mails, friends and blocks; each method
 * gets one list, and onPlayersByName also gets a target string.
 */
package app.model;

import java.util.List;

import app.leaderboard.ArenaEntry;
import app.leaderboard.ArenaEntry2;
import app.leaderboard.ClanWarEntry;
import app.leaderboard.TourneyEntry;
import app.leaderboard.XpEntry;
import app.scores.HighScoreEntry2;

public interface DataListener
{
    void onPlayers(List<HighScoreEntry2> entries);

    void onPlayersByName(List<ArenaEntry2> entries, String target);

    void onClans(List<XpEntry> entries);

    void onClanMembers(List<XpEntry> entries);

    void onMails(List<ArenaEntry> entries);

    void onFriends(List<TourneyEntry> entries);

    void onBlocks(List<ClanWarEntry> entries);
}
