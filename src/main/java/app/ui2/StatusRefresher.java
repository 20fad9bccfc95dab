/*
 * Updates an AvatarFragment's skin previews after a skin is chosen. refreshStatus takes 1 for the
 * first slot, 2 for the second, or 0 for both. For each slot it marks the slot enabled, shows the
 * bitmap from the stored ImageSlot and sets visibility. It tints the avatar green when the slot is
 * selected and red otherwise, and ticks the custom skin box if it is unchecked. Nothing happens
 * when the fragment has no activity.
 */
package app.ui2;

import android.graphics.Color;
import android.view.View;

import settings.ImageSlot;
import settings.ListCategory;

public final class StatusRefresher {
    public final ImageSlot status;
    public final AvatarFragment host;

    public StatusRefresher(AvatarFragment fragment, ImageSlot slot) {
        this.host = fragment;
        this.status = slot;
    }

    public final void refreshStatus(int which) {
        ListCategory category = AvatarFragment.defaultCategory;

        AvatarFragment outer = host;
        if (outer.activity != null) {
            // Value 0 passes both this check and the next one, so both slots are refreshed.
            if (which == 0 || which == 1) {
                outer.primarySkinEnabled = true;
                outer.setPreviewImage(1, status.source.bitmap);
                outer.primaryAvatarView.setVisibility(outer.isSkinSlotVisible() ? View.VISIBLE : View.GONE);
                outer.primaryAvatarView.tintColor = outer.isSkinSlotSelected(1) ? Color.rgb(0, 255, 0) : Color.rgb(255, 0, 0);
                if (!outer.useCustomSkinCheck.isChecked()) {
                    // The listener is detached during setChecked so the fragment's own change
                    // handler does not run, and is then restored.
                    outer.useCustomSkinCheck.setOnCheckedChangeListener(null);
                    outer.useCustomSkinCheck.setChecked(true);
                    outer.useCustomSkinCheck.setOnCheckedChangeListener(outer);
                }
            }
            if (which == 0 || which == 2) {
                outer.secondarySkinEnabled = true;
                // Both slots display the same stored source bitmap.
                outer.setPreviewImage(2, this.status.source.bitmap);
                outer.secondaryAvatarView.setVisibility(outer.isSkinSlotVisible() ? View.VISIBLE : View.GONE);
                outer.secondaryAvatarView.tintColor = outer.isSkinSlotSelected(2) ? Color.rgb(0, 255, 0) : Color.rgb(255, 0, 0);
                if (!outer.useCustomSkinCheck.isChecked()) {
                    outer.useCustomSkinCheck.setOnCheckedChangeListener(null);
                    outer.useCustomSkinCheck.setChecked(true);
                    outer.useCustomSkinCheck.setOnCheckedChangeListener(outer);
                }
            }
        }
    }
}
