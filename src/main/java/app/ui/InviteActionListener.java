/*
 * Handles taps on a clan-request row. Kind 0 accepts and kind 1 rejects the request at
 * invite.index, and both remove the row and refresh. Any other kind records the index on the
 * activity and sends a request, leaving the row in place.
 */
package app.ui;

import android.view.View;

import settings.PendingInput;
import software.torrozo.nebulous.application.MainActivity;

public final class InviteActionListener implements View.OnClickListener {
    public final int kind;
    public final ItemAdapter owner;
    public final PendingInput invite;

    public InviteActionListener(ItemAdapter owner, PendingInput invite, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.invite = invite;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                owner.activity.networkClient.answerClanRequest(invite.index, true);
                owner.remove(invite);
                owner.notifyDataSetChanged();
                return;
            case 1:
                owner.activity.networkClient.answerClanRequest(invite.index, false);
                owner.remove(invite);
                owner.notifyDataSetChanged();
                return;
            // The pending index is stored and the pending item and text are cleared before
            // sendRequest is called. The row is neither removed nor refreshed on this path.
            default: {
                int defaultMode = ItemAdapter.DEFAULT_MODE;
                int index = invite.index;
                MainActivity activity = owner.activity;
                activity.pendingIndex = index;
                activity.pendingItem = null;
                activity.pendingText = "";
                activity.sendRequest((byte) 20, (byte) 0);
                return;
            }
        }
    }
}
