/*
 * Writes a checkbox's new state into the owning home fragment's game settings, with caseId
 * choosing which setting. Case 0 sets the mayhem flag; case 1 and every other id set the flag for
 * the finding-groups warning. Each branch does nothing once the fragment has no activity.
 */
package app.ui2;

import android.widget.CompoundButton;

import java.util.HashMap;

import software.torrozo.nebulous.application.MainActivity;

public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int caseId;
    public final HomeFragment owner;

    public CheckChangeListener(HomeFragment homeFragment, int caseId) {
        this.caseId = caseId;
        this.owner = homeFragment;
    }

    /**
     * isChecked is copied straight into the setting; the read of serverIps in each branch plays no
     * part in the result.
     */
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.caseId) {
            default: {
                HashMap<ServerId, String> serverIps = HomeFragment.serverIps;
                MainActivity activity = this.owner.activity;
                if (activity == null) break;
                // Any caseId other than 0 and 1 lands here and sets the finding-groups warning
                // flag, the same as case 1.
                activity.gameState.dontShowFindingGroupsWarning = isChecked;
                break;
            }
            case 0: {
                HashMap<ServerId, String> serverIps = HomeFragment.serverIps;
                MainActivity activity = this.owner.activity;
                if (activity == null) break;
                // Toggles mayhem mode in the shared game state.
                activity.gameState.mayhem = isChecked;
                break;
            }
            case 1: {
                HashMap<ServerId, String> serverIps = HomeFragment.serverIps;
                MainActivity activity = this.owner.activity;
                if (activity == null) break;
                activity.gameState.dontShowFindingGroupsWarning = isChecked;
                break;
            }
        }
    }
}
