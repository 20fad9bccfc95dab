/*
 * Links a HomeFragment to game-mode and match callbacks. onGameModeChanged stores a non-null mode,
 * then syncs the modes adapter and the spinner to the stored mode. For the two campaign modes it
 * forces the mayhem box checked and disabled. For other modes it enables the box only while the
 * connection is idle or settings are unlocked. onMatchResult uses only its two highlight flags.
 */
package app.ui2;

import java.util.ArrayList;
import java.util.HashMap;

import app.game.Effect;
import app.game.GameMode;
import settings.GameModeCallback;
import settings.MatchListener;
import settings.PlayerSettings;
import software.torrozo.nebulous.application.MainActivity;

public final class PlanChangeListener implements MatchListener, GameModeCallback {
    @Override
    public final void onGameModeChanged(GameMode mode) {

        MainActivity activity = this.owner.activity;
        if(activity != null) {
            PlayerSettings settings = activity.playerSettings;
            // A null mode keeps the current setting, but the adapter, the spinner and the mayhem
            // box are still resynced to it.
            if(mode != null) {
                settings.gameMode = mode;
            }

            // The spinner position is looked up from the modes adapter, so the stored mode must be
            // one of the modes the adapter holds.
            this.owner.modesAdapter.select(settings.gameMode);
            this.owner.gameModeSpinner.setSelection(this.owner.modesAdapter.indexOf(this.owner.activity.playerSettings.gameMode));
            HomeFragment fragment = this.owner;
            if(fragment.activity.playerSettings.gameMode != GameMode.CAMPAIGN && this.owner.activity.playerSettings.gameMode != GameMode.CAMPAIGN_2) {
                fragment = this.owner;
                fragment.mayhemCheckBox.setEnabled(fragment.activity.game.connectionState == Effect.IDLE || this.owner.activity.game.settingsUnlocked);
            } else {
                this.owner.mayhemCheckBox.setChecked(true);
                this.owner.mayhemCheckBox.setEnabled(false);
            }

        }
    }

    @Override
    public final void onMatchResult(String name, int code, HashMap values, ArrayList entries, ArrayList moreEntries, ArrayList otherEntries, int count, ArrayList results, ArrayList moreResults, boolean firstHighlighted, boolean secondHighlighted, double value) {

        if(this.owner.activity != null) {
            // Only the two highlight flags are passed on, and every other match value is ignored
            // here.
            this.owner.highlightButtons(firstHighlighted, secondHighlighted);
        }

    }

    public PlanChangeListener(HomeFragment owner) {
        this.owner = owner;
    }

    public final HomeFragment owner;
}
