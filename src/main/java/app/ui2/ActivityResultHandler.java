/*
 * Routes a callback result to the custom skin screen, with the action number set at construction
 * choosing the branch. Action 0 expects an ActivityResult from an image pick, decodes the chosen
 * image into the fragment's skin bitmap and checks the custom skin button. Any other action
 * expects a Boolean, ignores its value and refreshes the fragment's views.
 */
package app.ui2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import java.util.Objects;

import app.dialog.DialogHelper;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public final class ActivityResultHandler implements ActivityResultCallback {
    public final int action;
    public final CustomSkinFragment fragment;

    public ActivityResultHandler(CustomSkinFragment fragment,int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onActivityResult(Object invoke) {
        switch (action) {
            case 0:
                ActivityResult it = (ActivityResult)invoke;
                final int SKIN_CUSTOM_INDEX0 = CustomSkinFragment.SKIN_CUSTOM_INDEX;

                // A cancelled or failed result leaves the skin untouched and shows nothing.
                if (it.getResultCode() == Activity.RESULT_OK) {
                    try {
                        Intent data = it.getData();
                        Objects.requireNonNull(data);
                        Uri selectedimg = data.getData();
                        Objects.requireNonNull(selectedimg);
                        fragment.setSkinBitmap(BitmapFactory.decodeStream(fragment.activity.getContentResolver().openInputStream(selectedimg), null, MainActivity.BITMAP_OPTIONS), true);
                        fragment.customSkinButton.setChecked(true);
                    } catch (Exception e) {
                        // Any exception here is shown as an error dialog with its message, and the
                        // custom skin button is then left unchecked. That includes the
                        // NullPointerException from a missing intent or URI and a failure to open
                        // the stream.
                        DialogHelper.showDialog(fragment.activity, fragment.A0(R.string.ERROR), e.getMessage(), fragment.A0(R.string.OK), null);
                    }
                }

            break;
            default:
                // The cast needs a Boolean, but its value is not used.
                Boolean it1 = (Boolean)invoke;
                final int SKIN_CUSTOM_INDEX1 = CustomSkinFragment.SKIN_CUSTOM_INDEX;

                fragment.refreshViews(false);
        }
    }
}
