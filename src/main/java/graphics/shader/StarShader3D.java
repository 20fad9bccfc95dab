/*
 * Draws stars as small textured squares placed in 3D and projected by a single matrix uniform.
 * generate picks a star count from the world size, builds six interleaved vertices per star and
 * uploads them to one buffer. onBind then maps that buffer to aPos and aTex, and drawTriangles
 * draws all of them. Each fragment is a fixed light grey whose alpha comes from the texture on
 * unit 0, so the bound texture sets each star's shape. delete frees the buffer, after which
 * generate must run again before the next onBind.
 */
package graphics.shader;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.game.GameMode;
import app.game.WorldSize;
import app.util.DisplayUtils;

public class StarShader3D extends ShaderProgram implements ShaderApi {

    private int[] buffers = null;
    /**
     * Number of stars drawn. It is 300 until generate sets it.
     */
    private int count = 300;

    private final int posAttrib = GLES20.glGetAttribLocation(program, "aPos");
    private final int texAttrib = GLES20.glGetAttribLocation(program, "aTex");
    private final int pvmUniform = GLES20.glGetUniformLocation(program, "uPVM");

    public StarShader3D() {
        super(
            "precision mediump float;" +
                "attribute vec3 aPos;" +
                "attribute vec2 aTex;" +
                "uniform mat4 uPVM;" +
                "varying vec2 vTex;" +

                "void main() {" +
                "   vTex = aTex;" +
                "   gl_Position = uPVM * vec4(aPos, 1.0);" +
                "}",
            "precision mediump float;" +
                "uniform sampler2D uTex;" +
                "varying vec2 vTex;" +

                "void main() {" +
                "   gl_FragColor = vec4(0.8,0.8,0.8,texture2D(uTex, vTex).a);" +
                "}");

        // Points the uTex sampler at texture unit 0.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTex"), 0);
    }

    /**
     * Appends one axis-aligned square of half-width s, centered at (cx, cy) at depth z, as two
     * triangles. The first triangle is bottom-left, bottom-right, top-left; the second is
     * top-right, top-left, bottom-right. Each vertex's three coordinates are followed by its two
     * texture coordinates, so when both lists are the same list, as generate passes them, every
     * vertex is five consecutive floats.
     */
    private void addQuad(float cx, float cy, float z, float s, List<Float> vertexList, List<Float> texList) {
        vertexList.add(cx - s);
        vertexList.add(cy - s);
        vertexList.add(z);
        texList.add(0f);
        texList.add(0f);
        vertexList.add(cx + s);
        vertexList.add(cy - s);
        vertexList.add(z);
        texList.add(1f);
        texList.add(0f);
        vertexList.add(cx - s);
        vertexList.add(cy + s);
        vertexList.add(z);
        texList.add(0f);
        texList.add(1f);
        vertexList.add(cx + s);
        vertexList.add(cy + s);
        vertexList.add(z);
        texList.add(1f);
        texList.add(1f);
        vertexList.add(cx - s);
        vertexList.add(cy + s);
        vertexList.add(z);
        texList.add(0f);
        texList.add(1f);
        vertexList.add(cx + s);
        vertexList.add(cy - s);
        vertexList.add(z);
        texList.add(1f);
        texList.add(0f);
    }

    @Override
    public void onUnbind() {
        super.onUnbind();
        GLES20.glDisableVertexAttribArray(posAttrib);
        GLES20.glDisableVertexAttribArray(texAttrib);
    }

    @Override
    public void onBind() {
        super.onBind();
        GLES20.glEnableVertexAttribArray(posAttrib);
        GLES20.glEnableVertexAttribArray(texAttrib);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[0]);
        // The 20-byte stride matches the five-float interleaving. Texture coordinates start 12
        // bytes in, after x, y and z.
        GLES20.glVertexAttribPointer(posAttrib, 3, GLES20.GL_FLOAT, false, 4 * 5, 0);
        GLES20.glVertexAttribPointer(texAttrib, 2, GLES20.GL_FLOAT, false, 4 * 5, 3 * 4);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    @Override
    public void drawTriangles() {
        // Six vertices per star quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, count * 6);
    }

    public void generate(WorldSize starFieldSize, Random rand, GameMode gameMode, float size) {

        // A size not listed keeps the count from the previous call.
        switch (starFieldSize) {
            case TINY: count = 150; break;
            case SMALL: count = 212; break;
            case NORMAL: count = 300; break;
            case LARGE: count = 424; break;
        }

        size *= 2.5e-6f;//Magic conversion constant
        List<Float> vertexList = new ArrayList<Float>();
        for (int i = 0; i < count; i++) {
            float x;
            float y;
            float z;
            // Retries until the point lies within radius 1.5, redrawing the depth on each retry as
            // well.
            if (gameMode == GameMode.X6) { // Place all stars inside a circle of radius 1.5
                do {
                    x = (rand.nextFloat() - 0.5f) * 3f;
                    y = (rand.nextFloat() - 0.5f) * 3f;
                    z = rand.nextFloat() + 0.5f;
                } while (x * x + y * y > 1.5f * 1.5f);
                // The same list is passed twice so that positions and texture coordinates
                // interleave.
                addQuad(x, y, z, size, vertexList, vertexList);
            } else {
                // x and y are uniform over -1.5..1.5 and depth over 0.5..1.5.
                x = (rand.nextFloat() - 0.5f) * 3f;
                y = (rand.nextFloat() - 0.5f) * 3f;
                z = rand.nextFloat() + 0.5f;
                addQuad(x, y, z, size, vertexList, vertexList);
            }
        }

        // Unboxes the list into count * 6 vertices * 5 floats; 300 stars give 9000 floats.
        float[] data = new float[vertexList.size()];
        for (int i = 0; i < data.length; i++) {
            data[i] = vertexList.get(i);
        }

        FloatBuffer f = DisplayUtils.toFloatBuffer(data);

        // When regenerating, the previous buffer is deleted first.
        if (buffers == null) buffers = new int[1];
        else GLES20.glDeleteBuffers(1, buffers, 0);

        GLES20.glGenBuffers(1, buffers, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[0]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, f.capacity() * 4, f, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    /**
     * Unlike the empty methods below, this and reset throw a RuntimeException on every call.
     */
    @Override
    public void updateBuffer(int length, int offset) {
        throw new RuntimeException("Attempt to invoke StarShader3D.UpdateBuffer (not supported)");
    }

    @Override
    public void reset() {
        throw new RuntimeException("Attempt to invoke StarShader3D.UpdateBufferForBlobRendering (not supported)");
    }

    @Override
    public void setTransformArray(float[] matrix) {
        // Transpose must be false in OpenGL ES 2.0, so the matrix is read in column-major order.
        // The uniform goes to the program currently in use.
        GLES20.glUniformMatrix4fv(pvmUniform, 1, false, matrix, 0);
    }

    @Override
    public void delete() {
        super.delete();

        // The null check lets delete run twice or before generate. Nulling the array makes the
        // next generate allocate fresh ids instead of deleting again.
        if(buffers != null) {
            GLES20.glDeleteBuffers(1, buffers, 0);
            buffers = null;
        }
    }

    // Unsupported methods below this line.

    @Override
    public void setPrimitive(int i) {}

    @Override
    public void bindBuffer(int i) {}

    @Override
    public void uploadVertices(FloatBuffer vertices) {}

    @Override
    public void uploadBuffer(FloatBuffer vertices, int offset, int length) {}

    @Override
    public void bindTexture(int i) {}

    @Override
    public void setTranslateScale(float x, float y, float scale) {}

    @Override
    public void setTranslate(float x, float y) {}

    @Override
    public void setOffset(float x, float y) {}

    @Override
    public void setScale(float x, float y) {}

    @Override
    public void setAspect(float aspect) {}

    @Override
    public void setColor(float r, float g, float b, float a) {}

    @Override
    public void setRgbEnabled(float b) {}

    @Override
    public void setColorArray(float[] data) {}

    @Override
    public void clearBuffers() {}
}
