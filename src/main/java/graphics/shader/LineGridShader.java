/*
 * Builds a square grid of evenly spaced grey lines spanning [-1, 1] on both axes in a GPU buffer
 * and draws it as GL_LINES, positioned by a scale-and-translate uniform and corrected for aspect.
 * buildGeometry must run before onBind, because onBind reads vertexBuffer[0] and the array stays
 * null until then. setViewport stores the camera center and zoom, and setTransform later combines
 * them with the grid's own position and size.
 */
package graphics.shader;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import app.util.DisplayUtils;
import app.game.WorldSize;

public class LineGridShader extends ShaderProgram {
    private final int posLocation;
    private final int translateScaleLocation;
    private final int aspectLocation;
    public int[] vertexBuffer = null;
    private float centerX;
    private float centerY;
    private float scale;
    /**
     * Lines per direction; the default equals the NORMAL size and each buildGeometry call replaces
     * it.
     */
    private int segmentCount = 21;

    public LineGridShader() {
        // Positions are multiplied by uTranslateScale.z, offset by its xy, and x is then scaled by
        // uAspect; lines sit at fixed depth 0.95 in a constant mid grey.
        super("precision mediump float;" + "attribute vec2 aPos;" + "" + "uniform vec3 uTranslateScale;" + "uniform float uAspect;" + "" + "void main() {" + "float xScaled = aPos.x * uTranslateScale.z;" + "float yScaled = aPos.y * uTranslateScale.z;" + "" + "gl_Position.x = (xScaled + uTranslateScale.x) * uAspect;" + "gl_Position.y = yScaled + uTranslateScale.y;" + "gl_Position.z = 0.95;" + "gl_Position.w = 1.0;" + "" + "}", "" + "precision mediump float;" + "" + "void main() {" + "gl_FragColor = vec4(0.5,0.5,0.5,1.0);" + "}");
        this.posLocation = GLES20.glGetAttribLocation(program, "aPos");
        this.translateScaleLocation = GLES20.glGetUniformLocation(program, "uTranslateScale");
        this.aspectLocation = GLES20.glGetUniformLocation(program, "uAspect");
    }

    @Override
    public void onUnbind() {
        super.onUnbind();
        GLES20.glDisableVertexAttribArray(posLocation);
    }

    @Override
    public void onBind() {
        super.onBind();
        GLES20.glEnableVertexAttribArray(posLocation);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.vertexBuffer[0]);
        // Two floats per vertex give an 8-byte stride; the pointer keeps the buffer bound at this
        // moment, so unbinding it next does not detach it.
        GLES20.glVertexAttribPointer(posLocation, 2, GLES20.GL_FLOAT, false, 8, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    public void drawLines(float width) {
        GLES20.glLineWidth(width);
        // segmentCount vertical plus segmentCount horizontal lines of two vertices each; for
        // NORMAL, 21 * 2 * 2 = 84 vertices.
        GLES20.glDrawArrays(GLES20.GL_LINES, 0, this.segmentCount * 2 * 2);
    }

    public void buildGeometry(WorldSize worldSize) {
        switch (worldSize) {
            case TINY:
                this.segmentCount = 10;
                break;
            case SMALL:
                this.segmentCount = 14;
                break;
            case NORMAL:
                this.segmentCount = 21;
                break;
            case LARGE:
                this.segmentCount = 29;
                break;
        }

        // Four floats per line (two vertices of x, y) across twice segmentCount lines; 21 gives
        // 168 floats.
        float[] coords = new float[this.segmentCount * 2 * 4];
        // Vertical lines, evenly spaced across [-1, 1]
        for (int i = 0; i < this.segmentCount; i++) {
            // 2i/(n-1) - 1 puts the first line at -1 and the last at 1; with n = 21, i = 10 lands
            // on 0.
            coords[i * 4 + 0] = (float) (i * 2) / (segmentCount - 1) - 1.0f;
            coords[i * 4 + 1] = -1.0f;
            coords[i * 4 + 2] = (float) (i * 2) / (segmentCount - 1) - 1.0f;
            coords[i * 4 + 3] = 1.0f;
        }
        // Horizontal lines, evenly spaced across [-1, 1]
        for (int i = 0; i < this.segmentCount; i++) {
            coords[(segmentCount + i) * 4 + 0] = -1.0f;
            coords[(segmentCount + i) * 4 + 1] = (float) (i * 2) / (segmentCount - 1) - 1.0f;
            coords[(segmentCount + i) * 4 + 2] = 1.0f;
            coords[(segmentCount + i) * 4 + 3] = (float) (i * 2) / (segmentCount - 1) - 1.0f;
        }

        FloatBuffer buffer = DisplayUtils.toFloatBuffer(coords);
        if (this.vertexBuffer == null) {
            this.vertexBuffer = new int[1];
        } else {
            // A rebuild frees the previous GPU buffer before a new one is generated into the same
            // slot.
            GLES20.glDeleteBuffers(1, this.vertexBuffer, 0);
        }
        GLES20.glGenBuffers(1, this.vertexBuffer, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.vertexBuffer[0]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, buffer.capacity() * Float.BYTES, buffer, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    public void setViewport(float aspect, float cx, float cy, float scale) {
        GLES20.glUniform1f(this.aspectLocation, aspect);
        this.centerX = cx;
        this.centerY = cy;
        this.scale = scale;
    }

    public void setTransform(float x, float y, float s) {
        // x and y become relative to the camera center, with y negated so larger world y sits
        // lower; x = 5, centerX = 3, scale = 0.1 gives 0.2 before aspect. The size s gets the same
        // zoom.
        GLES20.glUniform3f(this.translateScaleLocation, (x - centerX) * scale, (-y + centerY) * scale, scale * s);
    }
}
