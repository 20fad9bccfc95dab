/*
 * Completion callback that hides one of ManageCustomSkinsFragment's purchase-count labels, chosen
 * by index.
 */
package app.ui2;

import settings.DoneListener;

public final class HideViewCallback implements DoneListener {
    public final ManageCustomSkinsFragment owner;
    public final int index;

    public HideViewCallback(ManageCustomSkinsFragment owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void onDone() {
        // 8 is View.GONE, so the label also stops taking layout space.
        this.owner.purchaseCountLabels[this.index].setVisibility(8);
    }
}
