/*
 * Handles clicks on a custom-skin slot in ManageCustomSkinsFragment, where position is the slot
 * index and action picks the behavior. With action 0, a slot under review gets a confirmation
 * dialog whose OK is handled by DialogClickHandler. Any other slot gets its upload details stored
 * on the activity, followed by a request. Action 1 asks for a new position in a numeric dialog
 * handled by InputDialogListener with code 5. Any other action applies the slot.
 */
package app.ui2;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import adapters.InputDialogListener;
import app.dialog.DialogHelper;
import settings.ReviewStatus;
import software.torrozo.nebulous.R;

/**
 * Click handler for the custom skin slot buttons
 *
 */
public final class ShopItemClickListener implements View.OnClickListener {
    public final int position;
    public final int action;
    public final ManageCustomSkinsFragment fragment;

    public ShopItemClickListener (ManageCustomSkinsFragment fragment, int position, int action) {
        this.action   = action;
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        int action = this.action;
        int position = this.position;
        ManageCustomSkinsFragment fragment = this.fragment;
        switch (action) {
            case 0:
                // position must be a valid index into slotStates and slotBitmaps; otherwise
                // ArrayIndexOutOfBoundsException is thrown.
                if (fragment.slotStates[position] == ReviewStatus.IN_REVIEW) {
                    new AlertDialog.Builder(fragment.activity)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(fragment.A0(R.string.Are_You_Sure_))
                            .setMessage(fragment.A0(R.string.CANCEL))
                            .setPositiveButton(fragment.A0(R.string.OK), new DialogClickHandler(fragment, position, 0))
                            .setNegativeButton(fragment.A0(R.string.CANCEL), null)
                            .show();
                    break;
                }
                // The bundle carries the fragment's upload price, the slot index, the skin
                // category id and the static account and pet skin slots.
                Bundle bundle = new Bundle();
                bundle.putLong("price", fragment.uploadPrice);
                bundle.putInt("index", position);
                bundle.putInt("TYPE", ManageCustomSkinsFragment.skinCategory.id);
                bundle.putInt("skinNumber", ManageCustomSkinsFragment.accountSkinSlot);
                bundle.putInt("petNumber", ManageCustomSkinsFragment.petSkinSlot);
                // The arguments and the slot's bitmap are placed on the activity before
                // sendRequest is called, so they are already set when the request is sent.
                fragment.activity.uploadArgs = bundle;
                fragment.activity.uploadBitmap = fragment.slotBitmaps[position];
                fragment.activity.sendRequest((byte) 48, (byte) 0);
                break;
            case 1:
                AlertDialog.Builder alert = new AlertDialog.Builder(fragment.activity);
                alert.setTitle(fragment.A0(R.string.New_Position));
                EditText et = new EditText(fragment.activity);
                // The dialog shows the 1-based position, so slot 0 appears as "1".
                et.setText(Integer.toString(position + 1));
                et.setInputType(InputType.TYPE_CLASS_NUMBER);
                // The whole prefilled text is selected, so typing replaces it instead of adding to
                // it.
                et.setSelection(0, et.getText().toString().length());
                alert.setView(et);
                alert.setPositiveButton(fragment.A0(R.string.OK), new InputDialogListener(fragment, position, et, 5));
                alert.setNegativeButton(fragment.A0(R.string.CANCEL), null);
                DialogHelper.showDialogWithInput(alert, et);
                break;
            case 2:
                // Actions 2 and 3 and any other value all call applySlot with the same position.
                fragment.applySlot(position);
                break;
            case 3:
                fragment.applySlot(position);
                break;
            default:
                fragment.applySlot(position);
        }
    }
}
