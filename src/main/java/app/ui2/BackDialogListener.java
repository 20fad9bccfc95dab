/*
 * Reacts to a button on a dialog shown by BuyXmasPackFragment. The kind given at construction
 * decides the action: kind 0 sends request code 12 through the fragment's MainActivity, and every
 * other kind navigates back.
 */
package app.ui2;

import android.content.DialogInterface;

import software.torrozo.nebulous.application.MainActivity;

public final class BackDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final BuyXmasPackFragment fragment;

    public BackDialogListener(BuyXmasPackFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Both branches read the activity when the click happens, not at construction. Each skips
        // its action when that activity is null, so a click that arrives after the fragment has
        // lost its activity does nothing.
        switch (this.kind) {
            case 0: {
                BuyXmasPackFragment fragment = this.fragment;
                int index = BuyXmasPackFragment.DEFAULT_INDEX;
                MainActivity activity = fragment.activity;
                if (activity != null) {
                    activity.sendRequest((byte) 12, (byte) 0);
                }
                return;
            }

            default: {
                BuyXmasPackFragment fragment = this.fragment;
                int index = BuyXmasPackFragment.DEFAULT_INDEX;
                MainActivity activity = fragment.activity;
                if (activity != null) {
                    activity.onBackPressed();
                }
                return;
            }
        }
    }
}
