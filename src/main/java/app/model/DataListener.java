package app.model;

import java.util.List;

/**
 * One callback per kind of list result. target accompanies name-based player results.
 */
public interface DataListener
{
    void onPlayers(List<entries.HighScoreEntry2> entries);

    void onPlayersByName(List<entries.ArenaEntry2> entries, String target);

    void onClans(List<entries.XpEntry> entries);

    void onClanMembers(List<entries.XpEntry> entries);

    void onMails(List<entries.ArenaEntry> entries);

    void onFriends(List<entries.TourneyEntry> entries);

    void onBlocks(List<entries.BlockEntry> entries);
}
