/*
 * Bitmap callback that hands the loaded image to a ButtonImageUpdater and posts it with the
 * activity's runOnUiThread. That call runs the updater at once when already on the UI thread and
 * queues it otherwise, so the button is changed only on the UI thread.
 */
package app.ui;

import android.graphics.Bitmap;
import android.widget.ImageButton;

import settings.BitmapCallback;

public final class BitmapLoadListener implements BitmapCallback {

    public final int mode;

    public final EmoteAdapter backListener;

    public final ImageButton imageButton;

    @Override // settings.BitmapCallback
    public final void onBitmapLoaded(int i, Bitmap bitmap) {

        int mode = this.mode;
        ImageButton imageButton = this.imageButton;

        EmoteAdapter backListener = this.backListener;
        // Mode 0 builds updater kind 1 and every other mode kind 0. The callback's int argument is
        // not used.
        switch (mode) {
            case 0:
                backListener.getClass();
                ButtonImageUpdater button2ImagePoster = new ButtonImageUpdater(1, bitmap, imageButton);
                backListener.activity.runOnUiThread(button2ImagePoster);
                return;
            default:
                backListener.getClass();
                ButtonImageUpdater button1ImagePoster = new ButtonImageUpdater(0, bitmap, imageButton);
                backListener.activity.runOnUiThread(button1ImagePoster);
                return;
        }
    }

    public BitmapLoadListener(EmoteAdapter backListener, ImageButton imageButton, int mode) {
        this.mode = mode;

        this.backListener = backListener;
        this.imageButton = imageButton;
    }
}
