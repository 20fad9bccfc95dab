/*
 * Draws a field of GL point stars whose depth value controls both parallax and point size.
 * generate picks a star count from the world size and fills one vertex buffer with random x and y
 * in -1..1 and depth in 2.1..4.1. It must run before onBind points aPos at that buffer and before
 * draw. The two setters load the camera translation and scale, plus aspect, density and size
 * limits, into uniforms of the program currently in use.
 */
package graphics.shader;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.Random;

import app.game.GameMode;
import app.game.WorldSize;
import app.util.DisplayUtils;

public class PointStarShader extends ShaderProgram {

    private int[] buffers = null;
    /**
     * Number of points drawn. It is 300 until generate overwrites it.
     */
    private int count = 300;

    private final int posAttrib = GLES20.glGetAttribLocation(program, "aPos");
    private final int translateScaleUniform = GLES20.glGetUniformLocation(program, "uTranslateScale");
    private final int aspectDensityUniform = GLES20.glGetUniformLocation(program, "uAspectDensityPointMinMax");

    public PointStarShader() {
        // The vertex shader divides the camera scale by each star's depth, so a star at depth 2.1
        // moves and zooms about twice as much as one at 4.1. It subtracts the camera offset in
        // that same scaled space. Point size is (4.1 - depth) times density, clamped to the
        // min/max pixel limits; a star at depth 3.1 with density 3 gets 3 pixels unless clamped.
        super(
            "precision mediump float;" +
                "attribute vec3 aPos;" +
                "uniform vec3 uTranslateScale;" +
                "uniform vec4 uAspectDensityPointMinMax;" +

                "void main() {" +
                "float starScaleX = uAspectDensityPointMinMax.x * uTranslateScale.z / aPos.z;" +
                "float starScaleY = uTranslateScale.z / aPos.z;" +

                "float xScaled = aPos.x * starScaleX - (uTranslateScale.x * starScaleX / uTranslateScale.z);" +
                "float yScaled = aPos.y * starScaleY - (uTranslateScale.y * starScaleY / uTranslateScale.z);" +

                "gl_Position.x = xScaled;" +
                "gl_Position.y = yScaled;" +
                "gl_Position.z = 0.95;" +
                "gl_Position.w = 1.0;" +
                "gl_PointSize = clamp((4.1 - aPos.z) * uAspectDensityPointMinMax.y, uAspectDensityPointMinMax.z, uAspectDensityPointMinMax.w);" +
                "}",

            "precision mediump float;" +
                "void main() {" +
                "gl_FragColor = vec4(0.8,0.8,0.8,1.0);" +
                "}");
    }

    @Override
    public void onUnbind() {
        super.onUnbind();
        GLES20.glDisableVertexAttribArray(posAttrib);
    }

    @Override
    public void onBind() {
        super.onBind();
        GLES20.glEnableVertexAttribArray(posAttrib);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[0]);
        // Three floats per star: x, y and depth.
        GLES20.glVertexAttribPointer(posAttrib, 3, GLES20.GL_FLOAT, false, 4 * 3, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    public void draw() {
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, count * 1);
    }

    public void generate(WorldSize starFieldSize, Random rand, GameMode gameMode) {
        // A size not listed leaves the count from the previous call.
        switch (starFieldSize) {
            case TINY: count = 150; break;
            case SMALL: count = 212; break;
            case NORMAL: count = 300; break;
            case LARGE: count = 424; break;
        }

        float[] data = new float[count * 3];

        for (int i = 0; i < count; i++) {
            // Redraws both coordinates until the point lies in the unit circle.
            if (gameMode == GameMode.X6) {//Place all stars inside the unit circle
                float x;
                float y;
                do {
                    x = rand.nextFloat() * 2 - 1;
                    y = rand.nextFloat() * 2 - 1;
                } while (x * x + y * y > 1.0f);
                data[i * 3 + 0] = x;
                data[i * 3 + 1] = y;
            } else {
                data[i * 3 + 0] = rand.nextFloat() * 2 - 1;
                data[i * 3 + 1] = rand.nextFloat() * 2 - 1;
            }
            // Depth falls in 2.1..4.1, which keeps the point size factor (4.1 - z) above zero.
            data[i * 3 + 2] = rand.nextFloat() * 2 + 2.1f;
        }
        FloatBuffer f = DisplayUtils.toFloatBuffer(data);

        // Deletes any earlier buffer before generating a new id.
        if (buffers == null) buffers = new int[1];
        else GLES20.glDeleteBuffers(1, buffers, 0);

        GLES20.glGenBuffers(1, buffers, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[0]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, f.capacity() * 4, f, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    public void setTranslateScale(float x, float y, float scale) {
        GLES20.glUniform3f(translateScaleUniform, x, y, scale);
    }

    public void setAspectDensityPointMinMax(float aspect, float pixelDensity, float minSizeInPixels, float maxSizeInPixels) {
        GLES20.glUniform4f(aspectDensityUniform, aspect, pixelDensity, minSizeInPixels, maxSizeInPixels);
    }

}
