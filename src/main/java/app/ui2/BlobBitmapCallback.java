/*
 * Receives a loaded bitmap for a BlobSelectListener and forwards it to the UI thread inside a
 * TextureUpdater. The kind given at construction chooses the TextureUpdater code. The index
 * argument is not used, and nothing is posted once the listener owner's activity is null.
 */
package app.ui2;

import android.app.Activity;
import android.graphics.Bitmap;

public final class BlobBitmapCallback implements settings.BitmapCallback {
    public final BlobSelectListener holder;
    public final int kind;

    public BlobBitmapCallback(BlobSelectListener holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final void onBitmapLoaded(int i, Bitmap bitmap) {
        // Kinds map to TextureUpdater codes as follows: 0 to 4, 1 to 0, 2 to 1, 3 to 3, and any
        // other kind to 2, so a kind of 7 behaves like code 2. The kinds are not the same numbers
        // as the codes, so renumbering one side means updating this table.
        switch (this.kind) {
            case 0: {
                BlobSelectListener listener = this.holder;
                Activity activity = listener.owner.activity;
                if (activity != null) {
                    activity.runOnUiThread(new TextureUpdater(4, bitmap, listener));
                }
                return;
            }
            case 1: {
                BlobSelectListener listener = this.holder;
                Activity activity = listener.owner.activity;
                if (activity != null) {
                    activity.runOnUiThread(new TextureUpdater(0, bitmap, listener));
                }
                return;
            }
            case 2: {
                BlobSelectListener listener = this.holder;
                Activity activity = listener.owner.activity;
                if (activity != null) {
                    activity.runOnUiThread(new TextureUpdater(1, bitmap, listener));
                }
                return;
            }
            case 3: {
                BlobSelectListener listener = this.holder;
                Activity activity = listener.owner.activity;
                if (activity != null) {
                    activity.runOnUiThread(new TextureUpdater(3, bitmap, listener));
                }
                return;
            }
            default: {
                BlobSelectListener listener = this.holder;
                Activity activity = listener.owner.activity;
                if (activity != null) {
                    activity.runOnUiThread(new TextureUpdater(2, bitmap, listener));
                }
                return;
            }
        }
    }
}
