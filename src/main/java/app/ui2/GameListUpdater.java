/*
 * Copies a snapshot of match entries and tourney values into a TourneyFragment when run. If the
 * fragment has no activity it does nothing. Otherwise it replaces the match adapter's contents,
 * hides the loading layout, stores each captured value in a fragment field and calls updateViews
 * last, so the views redraw from the new values.
 */
package app.ui2;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.game.Effect;

final public class GameListUpdater implements Runnable
{
    public final TourneyFragment owner;
    public final List games;
    public final Effect state;
    public final int mode, difficulty, duration;
    public final List saveSlots, loadSlots;

    @Override
    public final void run()
    {
        TourneyFragment f = owner;

        // A fragment without an activity is skipped before any adapter or view is touched.
        if (f.activity == null)
            return;
        f.matchAdapter.clear();
        f.matchAdapter.addAll(games);
        f.matchAdapter.notifyDataSetChanged();
        f.loadingLayout.setVisibility(View.GONE);
        f.tourneyState = state;
        f.startsInSeconds = mode;
        f.roundIndex = difficulty;
        f.registrantCount = duration;
        f.currentPrizeList = saveSlots;
        f.nextPrizeList = loadSlots;
        f.updateViews();
    }

    public GameListUpdater(TourneyFragment owner, ArrayList games, Effect state, int mode, int difficulty, int duration, ArrayList saveSlots, ArrayList loadSlots)
    {
        this.owner = owner;
        this.games = games;
        this.state = state;
        this.mode = mode;
        this.difficulty = difficulty;
        this.duration = duration;
        this.saveSlots = saveSlots;
        this.loadSlots = loadSlots;
    }
}
