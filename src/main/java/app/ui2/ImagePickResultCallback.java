/*
 * Handles the results of an image pick for OptionsFragment. In mode 0 the chosen image is decoded,
 * scaled down if large, handed to GameView.pendingRendererRef, shown on bgImageButton, and saved
 * as the background. Any failure on that path shows an error dialog with the exception message.
 * Other modes receive a Boolean and only call requestImagePick(false).
 */
package app.ui2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import java.util.Objects;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;
import software.torrozo.nebulous.views.GameView;
import app.dialog.StatsHelper;
import app.state.GameState;

public final class ImagePickResultCallback implements ActivityResultCallback<Object>
{
    public final OptionsFragment owner;
    public final int mode;

    public ImagePickResultCallback(OptionsFragment optionsFragment, int i)
    {
        this.mode = i;
        this.owner = optionsFragment;
    }

    @Override
    public final void onActivityResult(Object a2)
    {
        int i = this.mode;
        OptionsFragment optionsFragment = this.owner;
        if (i == 0)
        {
            final ActivityResult a22 = (ActivityResult) a2;
            // -1 is Activity.RESULT_OK; a cancelled pick returns without changes.
            if (a22.getResultCode() == -1)
            {
                Throwable e;
                try
                {
                    // A missing result intent or URI makes requireNonNull throw, and so does a
                    // null decode on the next line; the catch below turns each into the error
                    // dialog.
                    Bitmap bitmap = BitmapFactory.decodeStream(optionsFragment.activity.getContentResolver().openInputStream(Objects.requireNonNull(Objects.requireNonNull(a22.getData()).getData())), null, MainActivity.bitmapOptions);
                    Objects.requireNonNull(bitmap);
                    int max = Math.max(bitmap.getWidth(), bitmap.getHeight());

                    // Scales so the longest side becomes 4096 and keeps the aspect ratio. For
                    // example, 5000x3000 gives d = 0.8192, so the result is 4096x2458, since
                    // 2457.6 rounds up.
                    if (max > 4096)
                    {
                        double width = (double) max;
                        double d = 4096.0d / width;
                        Double.isNaN(width);
                        Double.isNaN(width);
                        Double.isNaN(width);
                        Double.isNaN(width);
                        Double.isNaN(width);
                        int round = (int) Math.round(((double) bitmap.getWidth()) * d);
                        double height = (double) bitmap.getHeight();
                        Double.isNaN(height);
                        Double.isNaN(height);
                        Double.isNaN(height);
                        Double.isNaN(height);
                        Double.isNaN(height);
                        bitmap = Bitmap.createScaledBitmap(bitmap, round, (int) Math.round(height * d), true);
                    }

                    // The renderer reference is set before the UI and storage are updated, so the
                    // game view gets the image even if saving fails.
                    GameView.pendingRendererRef.set(bitmap);

                    optionsFragment.bgImageButton.setImageBitmap(bitmap);
                    MainActivity activity = optionsFragment.activity;
                    activity.gameState.getClass();
                    GameState.saveBackgroundImage(bitmap, activity);
                    return;
                } catch (Exception exc) {
                    e = exc;
                }

                StatsHelper.showDialog(optionsFragment.activity, optionsFragment.getString(R.string.ERROR), e.getMessage(), optionsFragment.getString(R.string.OK), null);
                return;
            }
            return;
        }

        Boolean bool = (Boolean) a2;
        // The Boolean result is not read; the pick is simply requested again with false.
        optionsFragment.requestImagePick(false);
    }
}
