/*
 * Handles taps on a clan invitation row in an ItemAdapter. Codes 0 and 1 open a Yes/No
 * confirmation showing the sender's text. Its Yes button runs a ClanInviteResponder with 1 to join
 * or 0 to reject. Any other code builds a colored name for the sender, stores it as the selected
 * player and sends request 23.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;

import app.dialog.DialogHelper;
import app.util.GameUtils;

import settings.BinaryPayload;
import settings.ViewHelpers;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

/**
 * Each row button gets its own instance, sharing the adapter and the invitation payload.
 */
public final class InviteClickListener implements android.view.View.OnClickListener {
    public final ItemAdapter owner;
    public final BinaryPayload request;
    // 0 = join clan, 1 = reject invitation, otherwise select the sender
    public final int action;

    public InviteClickListener(final ItemAdapter owner, final BinaryPayload request, final int action) {
        this.action = action;
        this.owner = owner;
        this.request = request;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.action) {
            case 0: {
                final ItemAdapter adapter = this.owner;
                final MainActivity activity = adapter.activity;
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(activity.getString(R.string.Are_You_Sure_));
                final StringBuilder message = new StringBuilder();
                ViewHelpers.appendResourceName(activity, R.string.JOIN_CLAN, message, ": ");
                // The message reads as the JOIN_CLAN string, a colon and the invitation's text; No
                // is the negative button.
                DialogHelper.showWithNegativeButton(activity, R.string.No, builder.setMessage(message.append(request.text).toString()).setPositiveButton(activity.getString(R.string.Yes), new ClanInviteResponder(adapter, request, 1)), null);
                return;
            }
            case 1: {
                final ItemAdapter adapter = this.owner;
                final MainActivity activity = adapter.activity;
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(activity.getString(R.string.Are_You_Sure_));
                final StringBuilder message = new StringBuilder();
                ViewHelpers.appendResourceName(activity, R.string.Reject_Invitation, message, ": ");
                // Same dialog as case 0 but with the Reject_Invitation string, and the responder
                // gets 0 instead of 1.
                DialogHelper.showWithNegativeButton(activity, R.string.No, builder.setMessage(message.append(request.text).toString()).setPositiveButton(activity.getString(R.string.Yes), new ClanInviteResponder(adapter, request, 0)), null);
                return;
            }
            default: {
                final ItemAdapter adapter = this.owner;
                final String name = request.text;
                final byte[] data = request.data;
                final MainActivity activity = adapter.activity;
                // The coloring takes the name and the payload bytes, and whether the name appears
                // in the activity's known and tagged name sets.
                activity.selectedPlayerName = GameUtils.createColoredName(name, data, activity.knownNames.contains(name), activity.taggedNames.contains(request.text));
                // Request 23 is sent with 0 once the selected name has been set.
                activity.sendRequest((byte) 23, (byte) 0);
                return;
            }
        }
    }
}
