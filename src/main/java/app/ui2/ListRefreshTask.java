/*
 * Runnable that rebuilds a team list adapter from parallel lists of ids, names, kinds, flags and
 * counts, then passes the list summary on to the fragment. Mode 0 targets a LobbyBrowserFragment
 * and its arenaTeamAdapter. Any other mode targets a PlayerListFragment and its clanListAdapter,
 * so the fragment given must match the mode or the cast throws ClassCastException.
 */
package app.ui2;

import android.view.View;

import app.game.Effect;
import app.items.HeaderItem;
import app.items.TeamArenaSize;
import app.items.TeamItem;

import java.util.ArrayList;
import java.util.List;

// mode 0: LobbyBrowserFragment refresh
// other modes: PlayerListFragment refresh
public final class ListRefreshTask implements Runnable
{
    public final int mode;
    public final ThemedFragment target;
    public final Effect type;
    public final int requestId;
    public final String name;
    public final int level;
    public final boolean flag;
    /**
     * The five lists are read with the same index, so each must hold at least as many entries as
     * ids; the loops stop at ids.size().
     */
    public final List ids;
    public final List names;
    public final List kinds;
    public final List flags;
    public final List counts;
    public final int count;

    public ListRefreshTask(ThemedFragment target, Effect type, int requestId, String name, int level, boolean flag, ArrayList ids, ArrayList names, ArrayList kinds, ArrayList flags, ArrayList counts, int count, int mode)
    {
        this.mode = mode;
        this.target = target;
        this.type = type;
        this.requestId = requestId;
        this.name = name;
        this.level = level;
        this.flag = flag;
        this.ids = ids;
        this.names = names;
        this.kinds = kinds;
        this.flags = flags;
        this.counts = counts;
        this.count = count;
    }

    @Override
    public void run()
    {
        Effect headedList = Effect.HEADED_LIST;
        Effect headedGroupList = Effect.HEADED_GROUP_LIST;
        int mode = this.mode;
        List counts = this.counts;
        List flags = this.flags;
        List kinds = this.kinds;
        List names = this.names;
        List ids = this.ids;
        boolean flag = this.flag;
        ThemedFragment target = this.target;

        switch (mode)
        {
            case 0:
            {
                LobbyBrowserFragment lobby = (LobbyBrowserFragment) target;
                Effect type = this.type;
                int requestId = this.requestId;
                String name = this.name;
                int level = this.level;
                int count = this.count;

                // A fragment without an activity is skipped, and its adapter is left untouched.
                if (lobby.activity == null)
                    break;

                // Clearing first means each run replaces the list instead of appending to it.
                lobby.arenaTeamAdapter.clear();

                // Only the two headed list types get a HeaderItem, built from name and flag, ahead
                // of the rows.
                if (type == headedGroupList || type == headedList)
                    lobby.arenaTeamAdapter.add(new HeaderItem(name, flag));

                for (int i = 0; i < ids.size(); ++i)
                {
                    // The elements are cast to Integer, String, TeamArenaSize, Boolean and Integer
                    // in turn; a list holding another type fails here with ClassCastException.
                    lobby.arenaTeamAdapter.add(new TeamItem((Integer) ids.get(i), (String) names.get(i), (TeamArenaSize) kinds.get(i), (Boolean) flags.get(i), (Integer) counts.get(i)));
                }

                lobby.updateArenaTeamList(requestId, name, type, level, count);

                // The loading text is hidden only when the activity's currentMode is NO_LOADING;
                // otherwise its visibility is left as it was.
                if (lobby.activity.currentMode == Effect.NO_LOADING)
                    lobby.loadingText.setVisibility(View.GONE);
                break;
            }
            default:
            {
                PlayerListFragment fragment = (PlayerListFragment) target;
                Effect type = this.type;
                int requestId = this.requestId;
                String name = this.name;
                int level = this.level;
                int count = this.count;

                if (fragment.activity == null)
                    break;

                fragment.clanListAdapter.clear();

                if (type == headedGroupList || type == headedList)
                    fragment.clanListAdapter.add(new HeaderItem(name, flag));

                for (int i = 0; i < ids.size(); ++i)
                {
                    fragment.clanListAdapter.add(new TeamItem((Integer) ids.get(i), (String) names.get(i), (TeamArenaSize) kinds.get(i), (Boolean) flags.get(i), (Integer) counts.get(i)));
                }

                fragment.updateClanSlot(requestId, name, type, level, count);
                // pageIndex is zero-based while the label is one-based, so a pageIndex of 0 shows
                // 1.
                fragment.pageCountText.setText("" + (PlayerListFragment.pageIndex + 1));

                // In this branch the loading text is hidden only when the static menuMode equals
                // 7.
                if (PlayerListFragment.menuMode == 7)
                    fragment.loadingText.setVisibility(View.GONE);
            }
        }
    }
}
