package app.bitmaps;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A GL texture made from a bitmap that the subclass renders for a key. update asks for a new
 * bitmap, on the executor when async and at once otherwise; bind, on the GL thread, uploads the
 * newest bitmap, binds the texture and tells whether there is one to draw with.
 */
public abstract class TextureCache {
    private static final Executor RENDER_EXECUTOR = Executors.newSingleThreadExecutor();

    /** The key a caller last asked for, for callers that compare before they update. */
    public Object key;
    private final Executor executor;
    private final int[] textureId = new int[1];
    private int generation;
    private Bitmap pending;
    private Bitmap uploaded;
    private boolean hasTexture;

    public TextureCache() {
        this(RENDER_EXECUTOR);
    }

    public TextureCache(Executor executor) {
        this.executor = executor;
    }

    public abstract Bitmap render(Object key);

    public void update(final Object key, boolean async) {
        final int requested;
        synchronized (this) {
            requested = ++generation;
        }
        if (!async) {
            deliver(requested, render(key));
            return;
        }
        executor.execute(() -> deliver(requested, render(key)));
    }

    private synchronized void deliver(int requested, Bitmap bitmap) {
        // A bitmap for a key that a later update replaced is dropped.
        if (requested == generation && bitmap != null) {
            pending = bitmap;
        }
    }

    /**
     * Drops a bitmap still waiting for upload; unless keepTexture, the current texture is not
     * drawn any more until the next bitmap arrives.
     */
    public synchronized void invalidate(boolean keepTexture) {
        generation++;
        pending = null;
        if (!keepTexture) {
            hasTexture = false;
        }
    }

    /**
     * Runs on the GL thread: uploads a new bitmap if one arrived and binds the texture. Returns
     * false while there is nothing to draw.
     */
    public boolean bind() {
        Bitmap bitmap;
        synchronized (this) {
            bitmap = pending;
            pending = null;
        }
        if (bitmap != null) {
            if (textureId[0] == 0) {
                GLES20.glGenTextures(1, textureId, 0);
            }
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId[0]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            synchronized (this) {
                uploaded = bitmap;
                hasTexture = true;
            }
            return true;
        }
        if (!hasTexture) {
            return false;
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId[0]);
        return true;
    }

    /**
     * Deletes the GL texture, as when the GL context goes; the last bitmap is uploaded again on
     * the next bind.
     */
    public synchronized void release() {
        if (textureId[0] != 0) {
            GLES20.glDeleteTextures(1, textureId, 0);
            textureId[0] = 0;
        }
        if (pending == null) {
            pending = uploaded;
        }
        hasTexture = false;
    }
}
