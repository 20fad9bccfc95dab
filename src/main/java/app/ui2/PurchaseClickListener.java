/*
 * Handles a dialog button for a skin on the avatar screen, by a mode fixed at construction, and
 * does nothing once the fragment has no activity. Mode 0 asks the network client for a SKIN_TRIAL
 * item for the currently selected skin id. Any other mode marks an external action as pending,
 * then starts the session state with the activity. Both paths give the call they make a
 * ConnectionListener wrapping the stored callback.
 */
package app.ui2;

import android.content.DialogInterface;

import java.util.Objects;

import settings.ListCategory;
import settings.SimpleCallback;
import software.torrozo.nebulous.application.MainActivity;

public final class PurchaseClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final AvatarFragment owner;
    public final SimpleCallback item;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int mode = this.mode;
        SimpleCallback item = this.item;
        AvatarFragment owner = this.owner;
        switch (mode) {
            case 0:
                ListCategory listCategory = AvatarFragment.defaultCategory;
                MainActivity activity = owner.activity;
                if (activity != null) {
                    // The skin id is read when the button is pressed, not when the dialog was
                    // built.
                    int skinId = owner.selectedSkinId;
                    ConnectionListener listener = new ConnectionListener(item);
                    activity.networkClient.requestItem("SKIN_TRIAL", 1, skinId, listener);
                }
                return;
            default:
                ListCategory listCategory2 = AvatarFragment.defaultCategory;
                MainActivity currentActivity = owner.activity;
                if (currentActivity != null) {
                    currentActivity.externalActionPending = true;
                    // A null callback throws NullPointerException here, before the session is
                    // started.
                    Objects.requireNonNull(item);
                    currentActivity.sessionState.start(currentActivity, null, new ConnectionListener(item));
                }
        }
    }

    public PurchaseClickListener(AvatarFragment owner, SimpleCallback item, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.item = item;
    }
}
