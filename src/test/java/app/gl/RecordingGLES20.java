package app.gl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowLegacyCanvas;

/**
 * Test shadows that keep the GL calls a test looks at: uniforms set, textures bound, deleted and
 * uploaded, and arrays drawn. Robolectric has no GL context, so these calls are what a draw does.
 */
public final class RecordingGLES20 {
    public static final List<float[]> uniforms4f = new ArrayList<>();
    public static final List<Integer> boundTextures = new ArrayList<>();
    public static final List<Integer> deletedTextures = new ArrayList<>();
    public static final List<Bitmap> uploads = new ArrayList<>();
    public static final List<int[]> drawnArrays = new ArrayList<>();
    /**
     * Every uniform vec4 set and every array drawn, in order: {location, x, y, z, w} and {program
     * in use, mode, first, count}; uniform locations are the program's id times 1000 plus the
     * name's number, so each program's uniforms have their own.
     */
    public static final List<float[]> calls = new ArrayList<>();
    private static final List<String> uniformNames = new ArrayList<>();
    private static int program;

    private RecordingGLES20() {
    }

    public static void clear() {
        uniforms4f.clear();
        boundTextures.clear();
        deletedTextures.clear();
        uploads.clear();
        drawnArrays.clear();
        calls.clear();
    }

    @Implements(GLES20.class)
    public static class Gles extends ShadowGLES20 {
        @Implementation
        protected static void glUniform4f(int location, float x, float y, float z, float w) {
            uniforms4f.add(new float[] {location, x, y, z, w});
            calls.add(new float[] {location, x, y, z, w});
        }

        @Implementation
        protected static int glGetUniformLocation(int program, String name) {
            if (!uniformNames.contains(name)) {
                uniformNames.add(name);
            }
            return program * 1000 + uniformNames.indexOf(name) + 1;
        }

        @Implementation
        protected static void glUseProgram(int program) {
            RecordingGLES20.program = program;
        }

        @Implementation
        protected static void glBindTexture(int target, int texture) {
            boundTextures.add(texture);
        }

        @Implementation
        protected static void glDeleteTextures(int n, int[] textures, int offset) {
            for (int i = 0; i < n; i++) {
                deletedTextures.add(textures[offset + i]);
            }
        }

        @Implementation
        protected static void glDrawArrays(int mode, int first, int count) {
            drawnArrays.add(new int[] {mode, first, count});
            calls.add(new float[] {program, mode, first, count});
        }
    }

    /** A canvas that keeps the text drawn on it, in order: plain lines and styled text's runs. */
    @Implements(Canvas.class)
    public static class TextCanvas extends ShadowLegacyCanvas {
        public final StringBuilder text = new StringBuilder();

        @Implementation
        @Override
        protected void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
            this.text.append(text, start, end);
            super.drawText(text, start, end, x, y, paint);
        }

        @Implementation
        protected void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd, float x,
                float y, boolean isRtl, Paint paint) {
            this.text.append(text, start, end);
        }
    }

    @Implements(GLUtils.class)
    public static class Utils {
        @Implementation
        protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
            uploads.add(bitmap);
        }
    }
}
