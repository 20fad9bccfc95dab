package app.bitmaps;

import android.graphics.Bitmap;

/**
 * A bitmap handed to a {@link BitmapTextureCache} as its key, so each hand-over is a new key even
 * when the same bitmap comes again.
 */
public final class BitmapHolder {
    public final Bitmap bitmap;

    public BitmapHolder(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
