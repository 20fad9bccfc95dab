/*
 * Handles taps on a mail row. Action 0 asks for confirmation and, on OK, passes the entry to
 * DialogActionListener with code 4 for deletion. Any other action records the entry's id as the
 * selected mail and switches to screen 52.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;

import app.dialog.DialogHelper;

import settings.ServerEntry;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public final class ConfirmClickListener2 implements View.OnClickListener {
    /**
     * 0 means delete with confirmation; any other value opens the message.
     */
    public final int action;
    public final MailAdapter menu;
    public final ServerEntry entry;

    @Override
    public final void onClick(View view) {
        int i2 = action;
        ServerEntry serverEntry = entry;
        MailAdapter mailAdapter = menu;
        switch (i2) {
            case 0 -> {
                mailAdapter.getClass();
                MainActivity mainActivity = mailAdapter.activity;
                // Only the OK button acts; the CANCEL button added by showWithNegativeButton has a
                // null listener.
                DialogHelper.showWithNegativeButton(mainActivity, R.string.CANCEL, new AlertDialog.Builder(mainActivity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(mainActivity.getString(R.string.Are_You_Sure_)).setMessage(mainActivity.getString(R.string.Delete_Message)).setPositiveButton(mainActivity.getString(R.string.OK), new DialogActionListener(mailAdapter, 4, serverEntry)), null);
            }
            default -> {
                mailAdapter.getClass();
                long j = serverEntry.id;
                MainActivity mainActivity2 = mailAdapter.activity;
                // selectedMailId is set before showScreen so that the new screen can find the
                // chosen message.
                mainActivity2.selectedMailId = j;
                mainActivity2.showScreen((byte) 52, (byte) 0);
            }
        }
    }

    public ConfirmClickListener2(MailAdapter mailAdapter, ServerEntry serverEntry, int i2) {
        this.action = i2;
        this.menu = mailAdapter;
        this.entry = serverEntry;
    }
}
