/*
 * Copies a switch's checked state into one of three player-list display flags, then calls
 * refreshPlayerList after the flag has been written. Mode 0 sets gameState.showPlasma, mode 1 sets
 * activity.showBlobId, and every other mode sets activity.showAccountId. There is no activity null
 * check, so the owner must still have its activity when a switch changes.
 */
package app.ui2;

import android.widget.CompoundButton;

public final class ToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final PlayerListFragment owner;

    public ToggleListener(PlayerListFragment owner, int i) {
        mode = i;
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        int i = this.mode;
        final PlayerListFragment owner = this.owner;
        switch (i) {
            case 0:
                owner.activity.gameState.showPlasma = z;
                owner.refreshPlayerList();
                return;
            case 1:
                owner.activity.showBlobId = z;
                owner.refreshPlayerList();
                return;
            // Mode 2, and any mode value not handled above, controls the account id display.
            default:
                owner.activity.showAccountId = z;
                owner.refreshPlayerList();
                return;
        }
    }
}
