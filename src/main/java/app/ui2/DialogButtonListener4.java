/*
 * Handles a skin dialog button. Action 0 buys the fragment's current skin slot with coins under
 * "SKIN_MAP", passing the fragment as callback. Action 1 sends request 27, and any other action
 * sends request 12.
 */
package app.ui2;

import android.content.DialogInterface;

public final class DialogButtonListener4 implements DialogInterface.OnClickListener {

    public final int action;
    public final CustomSkinFragment owner;

    public DialogButtonListener4(CustomSkinFragment owner, int i) {
        this.action = i;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        CustomSkinFragment frag = this.owner;
        int slotId = CustomSkinFragment.pendingSkinSlot;
        
        // No action runs while the fragment is detached from its activity.
        if (frag.activity == null)
            return;
            
        switch (this.action) {
            case 0:
                frag.activity.networkClient.coinPurchase("SKIN_MAP", 0, frag.skinSlot, frag);
                break;
            case 1:
                frag.activity.sendRequest((byte) 27, (byte) 0);
                break;
            default:
                frag.activity.sendRequest((byte) 12, (byte) 0);
                break;
        }
    }
}
