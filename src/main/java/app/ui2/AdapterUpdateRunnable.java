/*
 * Carries a snapshot of a selected index, an Effect and a position range, and applies it to one of
 * two list screens when run. Kind 0 targets a LobbyBrowserFragment and its private games adapter,
 * and every other kind targets a PlayerListFragment and its player adapter. In both branches the
 * screen's action button is enabled only when no item is selected with a non-NONE effect and the
 * game has a current player. The adapter then takes the index as its current user, gets the range
 * state and is refreshed.
 */
package app.ui2;

import android.view.View;

import app.game.Effect;

public final class AdapterUpdateRunnable implements Runnable
{
    public final ThemedFragment fragment;
    public final int endPos;
    public final int startPos;
    public final Effect state;
    public final int index;
    public final int kind;
    public final int count;

    public AdapterUpdateRunnable(ThemedFragment fragment, int index, Effect state, int startPos, int endPos, int count, int kind)
    {
        this.fragment = fragment;
        this.kind = kind;
        this.index = index;
        this.state = state;
        this.startPos = startPos;
        this.endPos = endPos;
        this.count = count;
    }

    @Override
    public final void run()
    {
        // The kind alone decides the cast, so a fragment of the other type with a matching kind
        // would throw ClassCastException.
        switch(kind)
        {
            case 0:
                if (fragment.activity != null)
                {
                    if (fragment.activity.currentEffect == Effect.LOBBY && ((LobbyBrowserFragment) fragment).createButton.getVisibility() == View.VISIBLE)
                    {
                        ((LobbyBrowserFragment) fragment).createButton.setEnabled(!(index != -1 && state != Effect.NONE || ((LobbyBrowserFragment) fragment).activity.gameState.currentPlayer == null));
                    }
                    ((LobbyBrowserFragment) fragment).privateGamesAdapter.currentUserId = index;
                    ((LobbyBrowserFragment) fragment).privateGamesAdapter.setItemState(startPos, state, endPos, count);
                    ((LobbyBrowserFragment) fragment).privateGamesAdapter.notifyDataSetChanged();
                }
                break;
            default:
                if (fragment.activity != null)
                {
                    // menuMode is read statically, so this check depends on shared state rather
                    // than on this fragment instance.
                    if (PlayerListFragment.menuMode == 6 && ((PlayerListFragment) fragment).specialActionButton.getVisibility() == View.VISIBLE)
                        ((PlayerListFragment) fragment).specialActionButton.setEnabled(!(index != -1 && state != Effect.NONE || ((PlayerListFragment) fragment).activity.gameState.currentPlayer == null));
                    ((PlayerListFragment) fragment).playerAdapter.currentUserId = index;
                    ((PlayerListFragment) fragment).playerAdapter.setItemState(startPos, state, endPos, count);
                    ((PlayerListFragment) fragment).playerAdapter.notifyDataSetChanged();
                }
                break;
        }
    }
}
