/*
 * Handles the positive button of the skin upload dialog. Action 0 disables the upload button,
 * shows a wait message and sends an UploadSkin request. The request carries the fragment's type,
 * index, community flag and encoded image, and replies are routed through a TaskDispatcher to a
 * ResponseCallback with code 14. Any other action sends request code 27 through the activity. Both
 * paths do nothing when the fragment has no activity.
 */
package app.ui2;

import android.content.DialogInterface;

import java.util.HashMap;

import app.tasks.TaskDispatcher;
import settings.AccountApi;
import settings.ItemCategory;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public final class SkinUploadClickListener implements DialogInterface.OnClickListener {

    public final int action;
    public final SkinUploadFragment owner;

    public SkinUploadClickListener(SkinUploadFragment fragment, int action) {
        this.action = action;
        this.owner = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        SkinUploadFragment fragment = this.owner;
        switch (this.action) {
            case 0:
                int defaultIndex = SkinUploadFragment.defaultIndex;
                if (fragment.activity != null) {
                    // Disabled first, so the button cannot be tapped again while this upload is
                    // under way.
                    fragment.uploadButton.setEnabled(false);
                    fragment.activity.showMessage(0, fragment.getString(R.string.Please_Wait___));
                    AccountApi api = fragment.activity.networkClient;
                    // These values are read at click time, so they reflect the latest successful
                    // prepareSkinImage run and the current checkbox state.
                    ItemCategory type = fragment.skinType;
                    int index = fragment.skinIndex;
                    String encoded = fragment.encodedSkinData;
                    boolean isCommunity = fragment.communityCheckBox.isChecked();
                    ResponseCallback callback = new ResponseCallback(14, fragment);
                    // The user id is taken from the API's own activity reference rather than from
                    // the fragment.
                    String uid = api.activity.gameState.userId;
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("Type", type);
                    params.put("Index", Integer.valueOf(index));
                    params.put("IsCommunity", isCommunity);
                    params.put("Data", encoded);
                    // These three values are passed positionally to sendRequest; the local names
                    // only label them.
                    int method = 0;
                    boolean requireJsonResult = true;
                    boolean useFullResponse = true;
                    TaskDispatcher task = new TaskDispatcher(api, uid, callback, 10);
                    api.sendRequest("UploadSkin", params, method, requireJsonResult, useFullResponse, task);
                    break;
                }
                break;
            default:
                int defaultIndex2 = SkinUploadFragment.defaultIndex;
                MainActivity activity = fragment.activity;
                if (activity != null) {
                    // Request code 27 is sent instead of an upload when the dialog offered
                    // GET_PLASMA.
                    activity.sendRequest((byte) 27, (byte) 0);
                    break;
                }
                break;
        }
    }
}
