package app.bitmaps;

import android.graphics.Bitmap;

/**
 * A texture whose bitmap is made elsewhere (a background picked by the player, a detail image)
 * and handed in whole; bind uploads the newest one.
 */
public final class BitmapTextureCache extends TextureCache {
    /** Set once the bitmap has been asked for, so it is loaded only once. */
    public boolean backgroundRequested;

    public void setBitmap(BitmapHolder holder, boolean async) {
        key = holder;
        update(holder, async);
    }

    @Override
    public Bitmap render(Object key) {
        return key == null ? null : ((BitmapHolder) key).bitmap;
    }
}
