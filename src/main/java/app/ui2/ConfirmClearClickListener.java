/*
 * Confirms a mail dialog: action 0 sends request 27, while any other action clears the stored
 * draft recipient and subject and empties both text fields.
 */
package app.ui2;

import android.content.DialogInterface;

public final class ConfirmClearClickListener implements DialogInterface.OnClickListener {

    public final int action;
    public final WriteMailFragment owner;

    public ConfirmClearClickListener(WriteMailFragment owner, int i) {
        this.action = i;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        WriteMailFragment frag = this.owner;
        // Both branches do nothing while the fragment has no activity attached.
        switch (this.action) {
            case 0:
                int index = WriteMailFragment.NO_SELECTION;
                if (frag.activity != null)
                    frag.activity.sendRequest((byte) 27, (byte) 0);
                break;
            default:
                index = WriteMailFragment.NO_SELECTION;
                if (frag.activity != null) {
                    // The activity's draft values are cleared as well as the visible text.
                    frag.activity.draftRecipient = null;
                    frag.activity.draftSubject = null;
                    frag.subjectField.setText("");
                    frag.messageField.setText("");
                }
                break;
        }
    }
}
