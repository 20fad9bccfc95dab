/*
 * Receives one loaded custom skin bitmap, with its ownership status, for a single slot of
 * ManageCustomSkinsFragment. The slot index and a size come from construction, and the id passed
 * in is not used.
 */
package app.ui2;

import android.graphics.Bitmap;

import settings.BitmapLoadListener;
import settings.ItemOwnership;

public final class ResultCallback implements BitmapLoadListener {
    public final ManageCustomSkinsFragment holder;
    public final int index;
    public final int size;

    public ResultCallback(ManageCustomSkinsFragment holder, int index, int size) {
        this.holder = holder;
        this.index = index;
        this.size = size;
    }

    @Override
    public final void onBitmapLoaded(int id, Bitmap bitmap, ItemOwnership status) {
        String tag = ManageCustomSkinsFragment.TAG;
        ManageCustomSkinsFragment target = this.holder;
        // Nothing is updated once the fragment has no activity. The bitmap is set first, then the
        // slot state is updated with the status and the stored size.
        if (target.activity != null) {
            int slotIndex = this.index;
            target.setSlotBitmap(slotIndex, bitmap);
            target.updateSlotState(slotIndex, status, this.size);
        }
    }
}
