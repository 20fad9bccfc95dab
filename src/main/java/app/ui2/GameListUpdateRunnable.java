/*
 * Runs on the battle royale screen to replace its match list with the given items and hide the
 * loading layout. It then copies the state and the two ints into the fragment's fields before
 * updateViews redraws.
 */
package app.ui2;

import java.util.ArrayList;
import java.util.List;

import app.game.Effect;

public final class GameListUpdateRunnable implements Runnable {
    public final BattleRoyaleFragment owner;
    public final List items;
    public final Effect state;
    public final int pageIndex;
    public final int pageFlag;

    @Override
    public final void run() {
        int index = BattleRoyaleFragment.DEFAULT_VALUE;
        BattleRoyaleFragment owner = this.owner;
        // Nothing is changed if the fragment has lost its activity.
        if (owner.activity == null) {
            return;
        }
        owner.matchAdapter.clear();
        owner.matchAdapter.addAll(this.items);
        owner.matchAdapter.notifyDataSetChanged();
        // 8 is View.GONE, so the loading layout is hidden and takes no space.
        owner.loadingLayout.setVisibility(8);
        owner.registrationStatus = this.state;
        // The fields are assigned before updateViews, which reads them.
        owner.prizeAmount = this.pageIndex;
        owner.registrantCount = this.pageFlag;
        owner.updateViews();
    }

    public GameListUpdateRunnable(BattleRoyaleFragment battleRoyaleFragment, ArrayList items, Effect state, int pageIndex, int pageFlag) {
        this.owner = battleRoyaleFragment;
        this.items = items;
        this.state = state;
        this.pageIndex = pageIndex;
        this.pageFlag = pageFlag;
    }
}
