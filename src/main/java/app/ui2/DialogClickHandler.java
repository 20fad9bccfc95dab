/*
 * Sends one of two account requests when a button of a custom-skin dialog is pressed: action 0
 * cancels the skin upload at the stored position, and any other action deletes the custom skin at
 * that position. Both go through the hosting activity's network client.
 */
package app.ui2;

import android.content.DialogInterface;

import java.util.HashMap;

import app.dispatch.TaskDispatcher;
import settings.AccountApi;
import settings.ApiResponseHandler;
import settings.ItemCategory;
import settings.ViewHelpers;
import software.torrozo.nebulous.application.MainActivity;

public final class DialogClickHandler implements DialogInterface.OnClickListener {

    /**
     * Chooses the request: 0 means cancel the upload, and every other value means delete.
     */
    public final int action;
    public final ManageCustomSkinsFragment owner;
    public final int position;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0 -> {
                MainActivity activity = this.owner.activity;
                // A null activity means the fragment is no longer attached, so no request is sent
                // and the click does nothing.
                if (activity != null) {
                    ItemCategory category = ManageCustomSkinsFragment.skinCategory;
                    AccountApi client = activity.networkClient;
                    HashMap params = ViewHelpers.newHashMap(client);
                    params.put("index", this.position);
                    params.put("Type", category);
                    client.postRequest("CancelSkinUpload", params, 1, new ApiResponseHandler(this.owner, this.position, 2));
                }
            }
            default -> {
                MainActivity activity = this.owner.activity;
                if (activity != null) {
                    // The position indexes the owner's customSkinIds array, so it must be within
                    // that array's bounds when the dialog is clicked.
                    int skinId = this.owner.customSkinIds[this.position];
                    HideViewCallback callback = new HideViewCallback(this.owner, this.position);
                    AccountApi client = activity.networkClient;
                    client.postRequest("DeleteCustomSkin", AccountApi.singleEntry(skinId, "customSkinID"), 2, new TaskDispatcher(9, callback));
                }
            }
        }
    }

    /**
     * The arguments come in the order owner, position, action, which differs from the order the
     * fields are declared in.
     */
    public DialogClickHandler(ManageCustomSkinsFragment owner, int position, int action) {
        this.action = action;
        this.owner = owner;
        this.position = position;
    }
}
