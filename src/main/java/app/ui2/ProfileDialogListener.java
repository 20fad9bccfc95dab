/*
 * Carries out the action the user confirmed on a mail: type 0 deletes the mail, type 1 reports the
 * sender with the mail's id and content, and any other type blocks the sender. Each action then
 * disables its button so it cannot be repeated from this screen. Nothing happens when the fragment
 * has no activity.
 */
package app.ui2;

import android.content.DialogInterface;

import settings.ReportReason;

public final class ProfileDialogListener implements DialogInterface.OnClickListener
{

    public final ReadMailFragment owner;
    public ProfileDialogListener(ReadMailFragment owner, int type)
    {
        this.owner = owner;
        this.type = type;
    }
    public final int type;
    @Override
    public final void onClick (DialogInterface dialog, int which)
    {
        switch(this.type) {
            case 0:
                if(owner.activity != null) {
                    // Passes true with the mail id, then disables the delete button.
                    owner.activity.accountApi.deleteMail(true, owner.mail.id);
                    owner.deleteButton.setEnabled(false);
                }
                break;
            case 1:
                if(owner.activity != null) {
                    owner.activity.accountApi.report(owner.mail.senderId, ReportReason.MAIL, owner.mail.id, owner.mail.content, owner.mail.senderName.toString());
                    owner.reportButton.setEnabled(false);
                }
                break;
            default:
                if(owner.activity != null) {
                    // The sender name is converted with toString because it is stored as a
                    // CharSequence-like value and not as a plain String.
                    owner.activity.playerSettings.blockAccount(owner.mail.senderId, owner.mail.senderName.toString(), this.owner.activity, true);
                    owner.blockButton.setEnabled(false);
                }
                break;
        }
    }
}
