/*
 * Dialog button listener for ColorBlobFragment. Mode 0 starts a purchase of the fragment's item at
 * its original color, with a PurchaseListener for the result; any other mode sends request 27.
 * Both do nothing without an attached activity.
 */
package app.ui2;

import android.content.DialogInterface;

import software.torrozo.nebulous.application.MainActivity;

public final class DialogClickListener3 implements DialogInterface.OnClickListener
{
    public final ColorBlobFragment owner;
    public final int mode;

    public DialogClickListener3(ColorBlobFragment colorBlobFragment2, int i)
    {
        mode = i;
        owner = colorBlobFragment2;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // The activity is read when the button is clicked, not when the listener is built, so a
        // fragment detached in between is caught.
        MainActivity activity = owner.activity;
        switch (mode) {
            case 0:
                if (activity != null)
                    activity.startPurchase(ColorBlobFragment.itemName(), 0, owner.originalColor, new PurchaseListener(owner));
                break;
            default:
                if (activity != null)
                    activity.sendRequest((byte) 27, (byte) 0);
                break;
        }
    }
}
