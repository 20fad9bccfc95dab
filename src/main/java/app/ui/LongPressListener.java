/*
 * Long-press handler serving two screens. On the custom skins screen it loads the slot's skin when
 * that slot's purchase count label is visible. Otherwise it asks the user to confirm deleting the
 * skin, but only if the slot is not UNUSED. On the emote grid, slots 80 and 88 open an options
 * dialog with toggle-favorite and custom-skin choices, and every other slot toggles its favorite
 * at once.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;

import app.ui2.DialogClickHandler;
import app.ui2.HideViewCallback;
import app.ui2.ManageCustomSkinsFragment;
import settings.ReviewStatus;
import software.torrozo.nebulous.R;

/**
 * In mode 0, target is an EmoteAdapter holding emote slots. In any other mode, target is a
 * ManageCustomSkinsFragment and slot indexes its skin arrays.
 */
public final class LongPressListener implements View.OnLongClickListener {

    public final int mode;

    public final Object target;

    public final int slot;

    public LongPressListener(Object target, int slot, int mode) {
        this.mode = mode;

        this.target = target;
        this.slot = slot;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        // Stays false unless a skin load starts, so the skins branch reports the press as consumed
        // only in that case.
        boolean handled = false;
        int mode = this.mode;
        int slot = this.slot;
        Object target = this.target;
        if (mode != 0) {
            ManageCustomSkinsFragment manageCustomSkinsFragment = (ManageCustomSkinsFragment) target;
            // 0 equals View.VISIBLE.
            if (manageCustomSkinsFragment.purchaseCountLabels[slot].getVisibility() == 0) {
                manageCustomSkinsFragment.activity.loadCustomSkin(manageCustomSkinsFragment.customSkinIds[slot], new HideViewCallback(manageCustomSkinsFragment, slot));
                handled = true;
            } else {
                // An UNUSED slot gets no dialog and the press is not consumed. Yes hands the slot
                // to DialogClickHandler kind 1, and No only closes the dialog.
                if (manageCustomSkinsFragment.slotStates[slot] != ReviewStatus.UNUSED) {
                    new AlertDialog.Builder(manageCustomSkinsFragment.activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(manageCustomSkinsFragment.getStringById(R.string.Are_You_Sure_)).setMessage(manageCustomSkinsFragment.getStringById(R.string.DELETE) + "  " + manageCustomSkinsFragment.getStringById(R.string.SKIN) + " ... " + manageCustomSkinsFragment.getStringById(R.string.This_cannot_be_undone_)).setPositiveButton(manageCustomSkinsFragment.getStringById(R.string.Yes), new DialogClickHandler(manageCustomSkinsFragment, slot, 1)).setNegativeButton(manageCustomSkinsFragment.getStringById(R.string.No), null).show();
                }
            }
            return handled;
        }
        EmoteAdapter backListener = (EmoteAdapter) target;
        backListener.getClass();
        // The same two slot numbers are the custom emote slots in SwitchClickListener. The emote
        // branch always returns true.
        if (slot == 80 || slot == 88) {

            AlertDialog.Builder builder = new AlertDialog.Builder(backListener.activity);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(backListener.activity.getString(R.string.OPTIONS));
            builder.setPositiveButton(backListener.activity.getString(R.string.TOGGLE_FAVORITE), new EmoteToggleListener(backListener, slot, 0));
            builder.setNeutralButton(backListener.activity.getString(R.string.CUSTOM_SKIN), new EmoteToggleListener(backListener, slot, 1));
            builder.setNegativeButton(backListener.activity.getString(R.string.CANCEL), null);
            builder.show();
        } else {
            backListener.toggleFavorite(slot);
        }
        return true;
    }
}
