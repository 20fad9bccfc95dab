package app.overlay;

import android.graphics.Bitmap;

import java.util.concurrent.Executor;

import app.bitmaps.TextureCache;

/**
 * A TextureCache whose bitmap is drawn from a state of type T.
 */
public abstract class AsyncTexture<T> extends TextureCache {

    public AsyncTexture() {
    }

    public AsyncTexture(Executor executor) {
        super(executor);
    }

    abstract Bitmap renderBitmap(T state);

    @SuppressWarnings("unchecked")
    @Override
    public final Bitmap render(Object key) {
        return renderBitmap((T) key);
    }
}
