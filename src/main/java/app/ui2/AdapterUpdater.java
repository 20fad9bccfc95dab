/*
 * Rebuilds the entry list of either the lobby browser or the player list fragment, and is run as a
 * Runnable. When action is 0 it works on a LobbyBrowserFragment's arenaSoloAdapter; for any other
 * value it works on a PlayerListFragment's playerAdapter, and the cast throws ClassCastException
 * if the stored fragment is the other type. Each branch clears the adapter. It then adds a header
 * ServerEntry when gameMode is one of the four OWN_ENTRY effects, appends items, and calls the
 * fragment's own update method. The branch stops early if the fragment has no activity.
 */
package app.ui2;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.game.Effect;
import settings.ServerEntry;
import app.util.GameUtils;

/**
 * Refills the entry list of a lobby or player list fragment
 *
 */
public final class AdapterUpdater implements Runnable {
    public final ThemedFragment fragment;
    public final Effect         gameMode;
    /**
     * action picks the target fragment, with 0 for the lobby browser and any other value for the
     * player list; position and gameMode are handed on to the fragment's update method.
     */
    public final int            action, position;
    public final boolean        flag;
    public final List items;

    public AdapterUpdater (ThemedFragment fragment, Effect gameMode, int position, boolean flag, ArrayList items, int action) {
        this.action   = action;
        this.fragment = fragment;
        this.gameMode = gameMode;
        this.position = position;
        this.flag     = flag;
        this.items    = items;
    }

    @Override
    public final void run() {
        // The four OWN_ENTRY effects are the only game modes that cause a header entry to be
        // inserted ahead of items.
        Effect effectQuaternary = Effect.OWN_ENTRY_QUATERNARY;
        Effect effectTertiary = Effect.OWN_ENTRY_TERTIARY;
        Effect effectSecondary = Effect.OWN_ENTRY_SECONDARY;
        Effect effectPrimary = Effect.OWN_ENTRY_PRIMARY;
        int action     = this.action;
        List items     = this.items;
        int position   = this.position;
        boolean flag   = this.flag;
        Effect gameMode    = this.gameMode;
        ThemedFragment fragment = this.fragment;
        switch (action) {
            case 0:
                LobbyBrowserFragment lobby = (LobbyBrowserFragment) fragment;
                if (lobby.activity == null)
                    return;
                lobby.arenaSoloAdapter.clear();

                // The header goes in before addAll, so it is always the first row. Its label is
                // the search-state name, a space, then the play-mode name for the activity's
                // arenaMode, and it carries position, an empty byte array and flag.
                if (gameMode == effectPrimary || gameMode == effectSecondary || gameMode == effectTertiary || gameMode == effectQuaternary)
                    lobby.arenaSoloAdapter.add(new ServerEntry(position, lobby.activity.gameState.arenaMode, GameUtils.getSearchStateName(gameMode, lobby.x0()) + " " + GameUtils.getPlayModeName(lobby.activity.gameState.arenaMode, lobby.x0()), new byte[]{}, flag));

                lobby.arenaSoloAdapter.addAll(items);
                // Called only after the adapter is refilled, so the update sees the final
                // contents.
                lobby.updateArenaSoloList(position, gameMode);

                // The loading text is hidden only when the activity's current effect is
                // LOADING_HIDDEN; otherwise its visibility is left unchanged.
                if (lobby.activity.currentEffect == Effect.LOADING_HIDDEN)
                    lobby.loadingText.setVisibility(View.GONE);
                return;
            default:
                PlayerListFragment player = (PlayerListFragment) fragment;
                if (player.activity == null)
                    return;
                player.playerAdapter.clear();

                if (gameMode == effectPrimary || gameMode == effectSecondary || gameMode == effectTertiary || gameMode == effectQuaternary)
                    player.playerAdapter.add(new ServerEntry(position, player.activity.gameState.arenaMode, GameUtils.getSearchStateName(gameMode, player.x0()) + " " + GameUtils.getPlayModeName(player.activity.gameState.arenaMode, player.x0()), new byte[]{}, flag));

                player.playerAdapter.addAll(items);
                player.updateTeamSelection(position, gameMode);
                // The int addition is evaluated before the concatenation, so pageIndex 0 is shown
                // as "1" and pageIndex 2 as "3".
                player.pageCountText.setText(PlayerListFragment.pageIndex + 1 + "");
                // The loading text is hidden only while the static menuMode is 7.
                if (PlayerListFragment.menuMode == 7) {
                    player.loadingText.setVisibility(View.GONE);
                }
        }
    }
}
