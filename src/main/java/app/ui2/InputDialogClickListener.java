/*
 * Applies a chosen avatar and a zoom value typed into a dialog to the player's blob configuration,
 * then closes the avatar screen. The action set at construction decides where the avatar goes.
 * Action 0 sets the current skin, 1 sets only the pending skin, and any other value sets both.
 */
package app.ui2;

import android.content.DialogInterface;
import android.widget.EditText;

import app.dialog.DialogHelper;
import app.game.Avatar;
import settings.ListCategory;
import software.torrozo.nebulous.R;

public final class InputDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final AvatarFragment fragment;
    public final Avatar setting;
    public final EditText input;

    public InputDialogClickListener(AvatarFragment fragment, final Avatar setting, final EditText input, int action) {
        this.action = action;
        this.fragment = fragment;
        this.setting = setting;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                final ListCategory defaultCategory0 = fragment.defaultCategory;

                // Without an activity the click does nothing: no skin is set and the screen stays
                // open.
                if (fragment.activity != null) {
                    fragment.activity.gameState.blobConfig.skin = setting;

                    // The skin assignment above has already happened, so a bad zoom still keeps
                    // the new skin. For example, "1.5" sets the zoom to 1.5. By contrast, "abc" or
                    // an empty field throws NumberFormatException, which is shown in an error
                    // dialog, and setZoom is not called.
                    try {
                        float zoom = Float.parseFloat(input.getText().toString());
                        fragment.activity.gameState.blobConfig.setZoom(zoom);
                    } catch (Exception e) {
                        DialogHelper.showDialog(fragment.activity, fragment.A0(R.string.ERROR), e.getLocalizedMessage(), fragment.A0(R.string.OK), null);
                    }

                    // Runs whether or not parsing succeeded.
                    fragment.closeScreen();
                }

            break;
            case 1:
                final ListCategory defaultCategory1 = fragment.defaultCategory;

                if (fragment.activity != null) {
                    fragment.activity.gameState.blobConfig.pendingSkin = setting;

                    try {
                        float zoom = Float.parseFloat(input.getText().toString());
                        fragment.activity.gameState.blobConfig.setZoom(zoom);
                    } catch (Exception e) {
                        DialogHelper.showDialog(fragment.activity, fragment.A0(R.string.ERROR), e.getLocalizedMessage(), fragment.A0(R.string.OK), null);
                    }

                    fragment.closeScreen();
                }

            break;
            default:
                final ListCategory defaultCategory2 = fragment.defaultCategory;

                if (fragment.activity != null) {
                    fragment.activity.gameState.blobConfig.skin = setting;
                    fragment.activity.gameState.blobConfig.pendingSkin = setting;

                    try {
                        float zoom = Float.parseFloat(input.getText().toString());
                        fragment.activity.gameState.blobConfig.setZoom(zoom);
                    } catch (Exception e) {
                        DialogHelper.showDialog(fragment.activity, fragment.A0(R.string.ERROR), e.getLocalizedMessage(), fragment.A0(R.string.OK), null);
                    }

                    fragment.closeScreen();
                }
        }
    }
}
