/*
 * Handles a lobby-browser dialog button by an action code fixed at construction, and does nothing
 * once the owning fragment has no activity. Action 0 cancels the dialog. Action 1 sets
 * ColorNameFragment.colorType to 4, then sends request 54. Any other action resets
 * FriendListAdapter's edit mode and seeds its initial colour from the player's blob colour, then
 * sends request 64.
 */
package app.ui2;

import android.content.DialogInterface;

import app.game.TimeUtil;
import software.torrozo.nebulous.application.MainActivity;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int action;
    public final LobbyBrowserFragment owner;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int action = this.action;
        ThemedFragment owner = this.owner;
        switch (action) {
            case 0:
                boolean selectedServer = LobbyBrowserFragment.pendingRefresh;
                if (owner.activity != null) {
                    dialog.cancel();
                }

                return;
            case 1:
                selectedServer = LobbyBrowserFragment.pendingRefresh;
                MainActivity activity = owner.activity;
                if (activity != null) {
                    // The static field is written before sendRequest, so it already holds 4 when
                    // the request is issued.
                    ColorNameFragment.colorType = 4;
                    activity.sendRequest((byte) 54, (byte) 0);
                }

                return;
            default:
                selectedServer = LobbyBrowserFragment.pendingRefresh;
                MainActivity current = owner.activity;
                if (current != null) {
                    FriendListAdapter.editMode = 0;
                    // The blob colour is turned into an index by TimeUtil.toColorIndex before it
                    // is stored.
                    int color = TimeUtil.toColorIndex(current.gameState.getBlobColor());
                    FriendListAdapter.initialColor = color;
                    current = owner.activity;
                    current.sendRequest((byte) 64, (byte) 0);
                }

        }
    }

    public DialogActionListener(LobbyBrowserFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }
}
