/*
 * Handles selections on the leaderboard screen's spinners, with kind choosing whether a pick
 * changes the region, the game mode or the selected index, each forwarded to the owning
 * LeaderboardsFragment.
 */
package app.ui2;

import android.view.View;
import android.widget.AdapterView;

import app.game.Region;

public final class SpinnerListener implements android.widget.AdapterView.OnItemSelectedListener {

    public final LeaderboardsFragment owner;
    public final int kind;

    public SpinnerListener(LeaderboardsFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        switch (this.kind) {
            case 0: {
                LeaderboardsFragment owner = this.owner;
                Region targetRegion;
                boolean isOwnRegion;
                // Position 0 means the player's own region; later positions map to Region.VALUES
                // at position minus one, so position 3 picks index 2, and an index outside 0 to 12
                // falls back to Region.DEFAULT.
                if (position == 0) {
                    targetRegion = owner.activity.gameState.region;
                    isOwnRegion = true;
                } else {
                    byte i = (byte) (position - 1);
                    isOwnRegion = false;
                    if (i >= 0 && i < 13) {
                        targetRegion = Region.VALUES[i];
                    } else {
                        targetRegion = Region.DEFAULT;
                    }
                }
                owner.setRegion(targetRegion, isOwnRegion);
                return;
            }
            case 1: {
                LeaderboardsFragment owner3 = this.owner;
                if (owner3.activity != null) {
                    owner3.setGameMode(owner3.gameModeAdapter.getItem(position));
                }
                return;
            }
            default: {
                LeaderboardsFragment owner2 = this.owner;
                int newIndex = (int) id;
                // The row id serves as the index, and refresh(false) runs only when it differs
                // from the current one, so reselecting the same row does nothing.
                if (owner2.selectedIndex != newIndex) {
                    owner2.selectedIndex = newIndex;
                    owner2.updateDepth = owner2.updateDepth + 1 - 1;
                    owner2.refresh(false);
                    return;
                }
                return;
            }
        }
    }

    /**
     * Clearing the selection changes nothing.
     */
    @Override
    public final void onNothingSelected(AdapterView adapterView) {
    }
}
