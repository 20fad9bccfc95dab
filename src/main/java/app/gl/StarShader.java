/*
 * Renders a background star field in one of two ways chosen by mode: mode 1 draws each star as a
 * GL point placed and sized by its depth in the vertex shader, while mode 0 draws each star as a
 * textured quad through a projection-view-model matrix. A generate method fills one GL array
 * buffer with random star geometry and sets starCount; onBind then points the attributes at that
 * buffer and drawArrays draws starCount points or starCount times six vertices. generateStars
 * writes the 3-float layout the point path reads and generateStarQuads the 5-float layout mode 0
 * reads, so the call must match the mode, and it must run before onBind, which dereferences
 * bufferIds[0].
 */
package app.gl;

import app.game.GameMode;

import android.opengl.GLES20;

import graphics.shader.ShaderProgram;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Random;

import settings.ViewHelpers;
import app.util.GameUtils;

/* Program for rendering stars. */
public final class StarShader extends ShaderProgram implements TexturedShader {
    /**
     * Fixed at construction; picks the shader sources and, in onBind, onUnbind, drawArrays and
     * delete, the attribute layout and draw call.
     */
    public final int mode;

    /**
     * Holds the single GL buffer name; null until a generate method first runs, and set back to
     * null by delete in mode 0.
     */
    public int[] bufferIds = null;

    /**
     * Number of stars in the current buffer; the generate methods overwrite it and drawArrays
     * sizes the draw from it, so it must describe the last generated data.
     */
    public int starCount = 300;

    /**
     * Location of aPos, which both shader variants declare.
     */
    public final int positionLocation;

    // Texture coordinate attribute in mode 0
    public final int translateScaleLocation;

    // Projection-view-model matrix uniform in mode 0
    public final int aspectDensityPointMinMaxLocation;

    public StarShader(final int mode) {
        // In the point shader x and y are divided by depth, so nearer stars (smaller aPos.z)
        // spread farther from the centre and move more with uTranslateScale.xy; with
        // uTranslateScale.z 1, aspect 1 and no translation, a star at (0.5, 0.5) and depth 2 lands
        // at (0.25, 0.25). Depth is pinned at 0.999, just inside the far plane, and point size is
        // (4.1 - depth) times the density component, clamped between the min and max components.
        super((mode != 1) ?
                        "precision highp float;"
                        + "attribute vec3 aPos;"
                        + "attribute vec2 aTex;"
                        + "uniform mat4 uPVM;"
                        + "varying vec2 vTex;"
                        + "void main() {"
                        + "   vTex = aTex;"
                        + "   gl_Position = uPVM * vec4(aPos, 1.0);"
                        + "}" :
                        "precision highp float;"
                        + "attribute vec3 aPos;"
                        + "uniform vec3 uTranslateScale;"
                        + "uniform vec4 uAspectDensityPointMinMax;"
                        + "void main() {"
                        + "float starScaleX = uAspectDensityPointMinMax.x * uTranslateScale.z / aPos.z;"
                        + "float starScaleY = uTranslateScale.z / aPos.z;"
                        + "float xScaled = aPos.x * starScaleX - (uTranslateScale.x * starScaleX / uTranslateScale.z);"
                        + "float yScaled = aPos.y * starScaleY - (uTranslateScale.y * starScaleY / uTranslateScale.z);"
                        + "gl_Position.x = xScaled;"
                        + "gl_Position.y = yScaled;"
                        + "gl_Position.z = 0.999;"
                        + "gl_Position.w = 1.0;"
                        + "gl_PointSize = clamp((4.1 - aPos.z) * uAspectDensityPointMinMax.y, uAspectDensityPointMinMax.z, uAspectDensityPointMinMax.w);"
                        + "}",
                (mode != 1) ?
                        "precision mediump float;"
                        + "uniform sampler2D uTex;"
                        + "varying vec2 vTex;"
                        + "void main() {"
                        + "   gl_FragColor = vec4(0.8,0.8,0.8,texture2D(uTex, vTex).a);"
                        + "}" :
                        "precision mediump float;"
                        + "void main() {"
                        + "gl_FragColor = vec4(0.8,0.8,0.8,1.0);"
                        + "}"
        );
        this.mode = mode;
        if (mode != 1) {
            bufferIds = null;
            starCount = 300;
            positionLocation = GLES20.glGetAttribLocation(program, "aPos");
            translateScaleLocation = GLES20.glGetAttribLocation(program, "aTex");
            aspectDensityPointMinMaxLocation = GLES20.glGetUniformLocation(program, "uPVM");
            // The quad variant samples only unit 0, and its fragment colour is a fixed 0.8 grey
            // whose alpha comes from the texture.
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTex"), 0);
        } else {
            // The point variant reads no texture and no matrix; its placement comes only from the
            // two uniforms located here.
            positionLocation = GLES20.glGetAttribLocation(program, "aPos");
            translateScaleLocation = GLES20.glGetUniformLocation(program, "uTranslateScale");
            aspectDensityPointMinMaxLocation = GLES20.glGetUniformLocation(program, "uAspectDensityPointMinMax");
        }
    }

    /**
     * Builds point star data: starCount positions with x and y in [-1, 1) and a depth from
     * ViewHelpers.randomInRange with bounds 0.1 and 2, uploaded to a fresh GL buffer.
     */
    public final void generateStars(final byte animationMode, final Random random, final GameMode variant) {
        // Each step raises the count by about the square root of two (150, 212, 300, 424); an
        // animationMode outside 0 to 3 keeps whatever starCount already holds.
        switch (animationMode) {
            case 0:
                starCount = 150;
                break;
            case 1:
                starCount = 212;
                break;
            case 2:
                starCount = 300;
                break;
            case 3:
                starCount = 424;
                break;
        }
        // Three floats per star, x, y and depth, matching the 12-byte stride onBind() uses outside mode
        // 0.
        final float[] starPositions = new float[starCount * 3];
        for (int i = 0; i < starCount; ++i) {
            // Rejection sampling keeps a point from the square only if it lies inside the unit
            // circle, about pi/4 or 78.5 percent of tries, so one star may use several pairs of
            // random floats.
            if (variant == GameMode.X6) {
                // Generate positions within circle
                float x, y;
                do {
                    x = random.nextFloat() * 2f - 1;
                    y = random.nextFloat() * 2f - 1;
                } while (x * x + y * y > 1);
                starPositions[i * 3] = x;
                starPositions[i * 3 + 1] = y;
            } else {
                // Generate positions within square
                starPositions[i * 3] = random.nextFloat() * 2f - 1f;
                starPositions[i * 3 + 1] = random.nextFloat() * 2f - 1f;
            }
            starPositions[i * 3 + 2] = ViewHelpers.randomInRange(random, 0.1f, 2f);
        }
        final Buffer vertexData = GameUtils.toFloatBuffer(starPositions);

        // Set up mesh data
        if (bufferIds == null) {
            bufferIds = new int[1];
        } else {
            // A repeated call deletes the previous buffer before generating a new name, so
            // regenerating does not leave the old upload allocated.
            GLES20.glDeleteBuffers(1, bufferIds, 0);
        }
        GLES20.glGenBuffers(1, bufferIds, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferIds[0]);
        // The size is capacity() times 4, the byte size of a float; 300 stars give 900 floats, so
        // 3600 bytes when the buffer's capacity matches the array.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexData.capacity() * 4, vertexData,
                GLES20.GL_STATIC_DRAW);
        // Leaving GL_ARRAY_BUFFER at 0 keeps later glVertexAttribPointer calls that pass
        // client-side arrays from being read as offsets into this buffer.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    public static void appendQuad(final float x, final float y, final float z, final float size,
                                  final ArrayList vertices,
                                  final ArrayList texCoords) {
        // Two counter-clockwise triangles, six vertices, with size as the half-width. Each vertex
        // adds xyz to vertices, then uv to texCoords. When one list is passed for both, the result
        // interleaves x, y, z, u, v in 20 bytes, the stride onBind() uses in mode 0.
        final float x0 = x - size;
        final float x1 = x + size;
        final float y0 = y - size;
        final float y1 = y + size;
        // Corner (x0, y0) gets uv (0, 0) and (x1, y1) gets (1, 1), so v grows with y; for x 0, y 0
        // and size 0.5 the quad spans -0.5 to 0.5 on both axes at depth z.
        vertices.add(x0);
        vertices.add(y0);
        vertices.add(z);
        texCoords.add(0f);
        texCoords.add(0f);
        vertices.add(x1);
        vertices.add(y0);
        vertices.add(z);
        texCoords.add(1f);
        texCoords.add(0f);
        vertices.add(x0);
        vertices.add(y1);
        vertices.add(z);
        texCoords.add(0f);
        texCoords.add(1f);
        vertices.add(x1);
        vertices.add(y1);
        vertices.add(z);
        texCoords.add(1f);
        texCoords.add(1f);
        vertices.add(x0);
        vertices.add(y1);
        vertices.add(z);
        texCoords.add(0f);
        texCoords.add(1f);
        vertices.add(x1);
        vertices.add(y0);
        vertices.add(z);
        texCoords.add(1f);
        texCoords.add(0f);
    }

    /**
     * Builds the quad star data for mode 0: six x, y, z, u, v vertices per star, with x and y in
     * [-1.5, 1.5) and depth in [0.5, 1.5).
     */
    public final void generateStarQuads(final byte animationMode, final Random random, final GameMode variant,
                                        final float density) {
        switch (animationMode) {
            case 0:
                starCount = 150;
                break;
            case 1:
                starCount = 212;
                break;
            case 2:
                starCount = 300;
                break;
            case 3:
                starCount = 424;
                break;
        }
        // Half-width of each quad scales with density; density 2 gives 0.000005.
        final float starVisualSize = 0.0000025f * density;
        final ArrayList buffer = new ArrayList<>();
        for (int i = 0; i < starCount; ++i) {
            // In the circle case all three values are redrawn on every rejected try, so each
            // attempt consumes three random floats and the sequence differs from the square case.
            if (variant == GameMode.X6) {
                // Generate visible positions within circle
                float x0, y0, z;
                do {
                    x0 = (random.nextFloat() - 0.5f) * 3;
                    y0 = (random.nextFloat() - 0.5f) * 3;
                    z = 0.5f + random.nextFloat();
                } while (x0 * x0 + y0 * y0 > 2.25f); // 1.5 ^ 2
                appendQuad(x0, y0, z, starVisualSize, buffer, buffer);
            } else {
                // Generate visible positions within square
                final float x = (random.nextFloat() - 0.5f) * 3;
                final float y = (random.nextFloat() - 0.5f) * 3;
                final float z = 0.5f + random.nextFloat();
                appendQuad(x, y, z, starVisualSize, buffer, buffer);
            }
        }
        // The raw list holds boxed Float values, unboxed here; 300 stars give 300 × 6 × 5 = 9000
        // floats, matching the starCount × 6 vertices drawArrays draws in mode 0.
        final float[] starPositions = new float[buffer.size()];
        for (int i = 0; i < starPositions.length; ++i)
            starPositions[i] = (Float) buffer.get(i);
        final Buffer vertexData = GameUtils.toFloatBuffer(starPositions);

        // Set up mesh data
        if (bufferIds == null) {
            bufferIds = new int[1];
        } else {
            GLES20.glDeleteBuffers(1, bufferIds, 0);
        }
        GLES20.glGenBuffers(1, bufferIds, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferIds[0]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexData.capacity() * 4, vertexData,
                GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    @Override
    public final void onUnbind() {
        // Mirrors onBind, which enables two arrays in mode 0 and one otherwise; enabled arrays are
        // global GL state, so leaving them on would let later draws read the star buffer.
        switch (mode) {
            case 0:
                GLES20.glDisableVertexAttribArray(positionLocation);
                GLES20.glDisableVertexAttribArray(translateScaleLocation);
                break;
            default:
                GLES20.glDisableVertexAttribArray(positionLocation);
                break;
        }
    }

    @Override
    public final void setPvmMatrix(final float[] matrix) {
        GLES20.glUniformMatrix4fv(aspectDensityPointMinMaxLocation, 1, false, matrix, 0);
    }

    /**
     * The colour, texture-transform and client-buffer setters below do nothing: both fragment
     * shaders use a fixed grey, and star geometry comes only from the generate methods.
     */
    @Override
    public final void setPackedColor(final int color) {
    }

    @Override
    public final void setColor(final float r, final float g, final float b, final float alpha) {
    }

    @Override
    public final void setColorComponents(final float[] color) {
    }

    @Override
    public final void setTexCoords(final FloatBuffer buffer) {
    }

    @Override
    public final void bindTexCoordBuffer(final int bufferId) {
    }

    @Override
    public final void setVertexBuffers(final FloatBuffer buffer, final int bufferId, final int vertexCount) {
    }

    @Override
    public final void setTexRotation(final float rotation) {
    }

    @Override
    public final void setTexRevolution(final float widthFactor, final float angle) {
    }

    @Override
    public final void updateBuffer(final int bufferId, final int vertexCount) {
        // Replacing the star buffer from outside is refused with a RuntimeException rather than
        // ignored, and blob rendering below is refused the same way.
        throw new RuntimeException("Attempt to invoke StarShader3D.UpdateBuffer (not supported)");
    }

    @Override
    public final void updateBufferForBlobRendering() {
        throw new RuntimeException("Attempt to invoke StarShader3D.UpdateBufferForBlobRendering (not supported)");
    }

    @Override
    public final void flushBuffer() {
    }

    @Override
    public final void drawArrays() {
        // One point per star in mode 1, otherwise two triangles or six vertices per star, so 300
        // stars draw 300 points or 1800 vertices.
        if (mode == 1) {
            GLES20.glDrawArrays(GLES20.GL_POINTS, 0, starCount);
        } else {
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, starCount * 6);
        }
    }

    @Override
    public final void drawElements(final int indexCount) {
    }

    @Override
    public final void setTexZoom(final float zoomX, final float zoomY) {
    }

    @Override
    public final void setTexOffset(final float offsetX, final float offsetY) {
    }

    @Override
    public final void setRgbEnabled(final float type) {
    }

    @Override
    public final void setColorSampler(final float r, final float g, final float b) {

    }

    @Override
    public final void onBind() {
        // The star buffer is bound only while setting pointers: each glVertexAttribPointer records
        // the buffer bound at that moment, so the attributes keep reading the star data after
        // unbinding.
        switch (mode) {
            case 0:
                super.onBind();
                GLES20.glEnableVertexAttribArray(positionLocation);
                GLES20.glEnableVertexAttribArray(translateScaleLocation);
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferIds[0]);
                // Interleaved 20-byte vertices, three position floats at offset 0 and two texture
                // floats at offset 12, the layout generateStarQuads writes.
                GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 20, 0);
                GLES20.glVertexAttribPointer(translateScaleLocation, 2, GLES20.GL_FLOAT, false, 20, 12);
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
                break;
            default:
                super.onBind();
                GLES20.glEnableVertexAttribArray(positionLocation);
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferIds[0]);
                // Reads the x, y, depth triples generateStars packs, with no texture data between
                // them.
                GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 12, 0);
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
                break;
        }
    }

    @Override
    public final void delete() {
        // In mode 0 the buffer is deleted and bufferIds cleared, so a second delete skips
        // glDeleteBuffers and a later generate call allocates a fresh name array.
        switch (mode) {
            case 0:
                super.delete();
                if (bufferIds != null) {
                    GLES20.glDeleteBuffers(1, bufferIds, 0);
                    bufferIds = null;
                }
                break;
            default:
                super.delete();
                break;
        }
    }
}
