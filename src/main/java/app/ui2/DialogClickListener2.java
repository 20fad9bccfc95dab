/*
 * Handles clicks in a color-name dialog of ColorNameFragment. Case 0 starts a purchase for the
 * color setting at the fragment's price, with a ClientListener on the fragment to receive the
 * result; any other case sends request code 27. Both do nothing if the fragment is detached.
 */
package app.ui2;

import android.content.DialogInterface;

import software.torrozo.nebulous.application.MainActivity;

public final class DialogClickListener2 implements DialogInterface.OnClickListener {
    public final int caseId;
    public final ColorNameFragment owner;

    public DialogClickListener2(ColorNameFragment owner, int caseId) {
        this.caseId = caseId;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int option) {
        switch (this.caseId) {
            case 0: {
                int highlightColor = ColorNameFragment.HIGHLIGHT_COLOR;
                MainActivity activity = this.owner.activity;
                if (activity == null) break;
                // The setting key comes from a static method and the price from the fragment
                // instance; 0 is passed as the second argument.
                activity.showPurchaseProgress(ColorNameFragment.getColorSettingKey(), 0, this.owner.price, new ClientListener(this.owner));
                break;
            }
            default: {
                int highlightColor = ColorNameFragment.HIGHLIGHT_COLOR;
                MainActivity activity = this.owner.activity;
                if (activity == null) break;
                // Every caseId other than 0 takes this path.
                activity.sendRequest((byte)27, (byte)0);
            }
        }
    }
}
