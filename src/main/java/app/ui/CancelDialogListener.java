package app.ui;

import android.content.DialogInterface;

/**
 * Dialog click listener that cancels the dialog.
 */
public final class CancelDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // cancel rather than dismiss, so the dialog's cancel listener also runs.
        dialog.cancel();
    }
}
