/*
 * Deferred task that hands one entry's label, game mode filter, count and limit to a fragment for
 * display. Mode 0 goes to LobbyBrowserFragment.showLobbyEntry and every other mode goes to
 * PlayerListFragment.showPlayerEntry.
 */
package app.ui2;

import app.game.GameMode;

public final class HistoryLoadTask implements Runnable {
    public final int mode;
    public final ThemedFragment owner;
    public final String label;
    public final GameMode filter;
    public final int count;
    public final int limit;
    public final int index;

    public HistoryLoadTask(ThemedFragment owner, int index, String label, GameMode filter, int count, int limit, int mode) {
        this.owner = owner;
        this.index = index;
        this.label = label;
        this.filter = filter;
        this.count = count;
        this.limit = limit;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                // owner must be a LobbyBrowserFragment in mode 0 and a PlayerListFragment in every
                // other mode, or this cast throws ClassCastException.
                LobbyBrowserFragment fragment = (LobbyBrowserFragment) this.owner;
                // Skipped once the fragment has no activity, for example when it was detached
                // before the task ran.
                if (fragment.activity != null)
                    fragment.showLobbyEntry(this.index, this.label, this.filter, this.count, this.limit);
                return;
            }
            default: {
                PlayerListFragment fragment = (PlayerListFragment) this.owner;
                if (fragment.activity != null)
                    fragment.showPlayerEntry(this.index, this.label, this.filter, this.count, this.limit);
            }
        }
    }
}
