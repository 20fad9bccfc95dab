/*
 * Confirms a bulk removal when a list is long-pressed, with the list chosen by the action code.
 * The three cases reject all clan invitations, delete all mail or remove all watched accounts.
 * Each shows a warning dialog whose positive button runs a g_2 built with code 2, 4 or 5 and the
 * adapter. The negative button closes the dialog without doing anything.
 */
package app.ui;

import android.view.View;

import app.dialog.DialogHelper;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

/**
 * Long-press listener that confirms a "remove all" action with a dialog.
 */
public final class LongPressRemoveListener implements android.view.View.OnLongClickListener {
    public final android.widget.ArrayAdapter adapter;
    public final int action; // 0 = ItemAdapter, 1 = MailAdapter, otherwise WatcheeAdapter

    public LongPressRemoveListener(final android.widget.ArrayAdapter adapter, final int action) {
        this.action = action;
        this.adapter = adapter;
    }

    @Override
    public final boolean onLongClick(final View v) {
        switch (this.action) {
            case 0: {
                final ItemAdapter itemAdapter = (ItemAdapter) this.adapter;
                final MainActivity act = itemAdapter.activity;
                // The message joins Reject_Invitation, ALL and an exclamation mark; Yes passes
                // code 2 and the adapter to g_2.
                DialogHelper.showWithNegativeButton(act, R.string.No,
                        new android.app.AlertDialog.Builder(act).setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle(act.getString(R.string.Are_You_Sure_))
                                .setMessage(act.getString(R.string.Reject_Invitation) + ": " + act.getString(R.string.ALL) + "!")
                                .setPositiveButton(act.getString(R.string.Yes), new com.facebook.login.g_2(2, itemAdapter)),
                        null);
                // Returning true marks the long press as handled, so no normal click follows.
                return true;
            }
            case 1: {
                final MailAdapter mailAdapter = (MailAdapter) this.adapter;
                final MainActivity act = mailAdapter.activity;
                // This dialog uses OK and CANCEL instead of Yes and No, and passes code 4 with the
                // mail adapter.
                DialogHelper.showWithNegativeButton(act, R.string.CANCEL,
                        new android.app.AlertDialog.Builder(act).setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle(act.getString(R.string.Are_You_Sure_))
                                .setMessage(act.getString(R.string.Delete_ALL_Messages_))
                                .setPositiveButton(act.getString(R.string.OK), new com.facebook.login.g_2(4, mailAdapter)),
                        null);
                return true;
            }
            default: {
                final WatcheeAdapter watcheeAdapter = (WatcheeAdapter) this.adapter;
                final MainActivity act = watcheeAdapter.activity;
                DialogHelper.showWithNegativeButton(act, R.string.No,
                        new android.app.AlertDialog.Builder(act).setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle(act.getString(R.string.Are_You_Sure_))
                                .setMessage(DialogHelper.joinResourceStrings(act, R.string.REMOVE, new StringBuilder(), " ", R.string.ALL))
                                .setPositiveButton(act.getString(R.string.Yes), new com.facebook.login.g_2(5, watcheeAdapter)),
                        null);
                return true;
            }
        }
    }
}
