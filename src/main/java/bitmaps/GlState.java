package bitmaps;

import android.opengl.GLES20;

/** GL state for translucent overlay shapes: blended by the source alpha. */
public final class GlState {
    public void prepare() {
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }
}
