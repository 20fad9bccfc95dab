/*
 * Renders text glyphs as textured quads held in three GL buffers, for positions, texture
 * coordinates and per-vertex colors, at six vertices per glyph. buildBuffers creates and fills
 * them, onBind points the attributes at them, and updateGlyphs later rewrites single glyph
 * positions in place. Positions are mapped from a space of size height into -1..1 when written.
 * setTransform stores origin, scale and aspect, and setPosition combines them into the one uniform
 * the vertex shader uses.
 */
package graphics.shader;

import static android.opengl.GLES20.*;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.List;

import app.game.Missile;
import app.util.DisplayUtils;

public class TextShader extends ShaderProgram {
    private final int positionLocation;
    private final int texCoordLocation;
    private final int colorLocation;
    private final int translateScaleAspectLocation;
    private float aspect;
    private float originX;
    private float originY;
    private float scale;
    /**
     * Null until buildBuffers runs; onBind reads it, so buildBuffers must run first.
     */
    private int[] buffers = null;
    /**
     * Lazily allocated scratch space for one glyph's 12 floats, reused by updateGlyphs.
     */
    FloatBuffer glyphBuffer = null;

    public TextShader() {
        // Vertices are scaled by .z on both axes, translated by .xy, then x alone is multiplied by
        // .w; depth is fixed at 0.85. The fragment keeps the vertex rgb and takes alpha only from
        // the texture, so aColor's alpha has no effect.
        super(
                "precision mediump float;"
                        + "attribute vec2 aPos;"
                        + "attribute vec2 aTex;" // Input texture coordinate
                        + "attribute vec4 aColor;" // Input color
                        + "uniform vec4 uTranslateScaleAspect;" // Translate x and y, scale, aspect
                        + "varying vec2 vTex;" // Output texture coordinate
                        + "varying vec4 vColor;" // Output color
                        + "void main() {"
                        + "float xScaled = aPos.x * uTranslateScaleAspect.z;"
                        + "float yScaled = aPos.y * uTranslateScaleAspect.z;"
                        + "gl_Position.x = (xScaled + uTranslateScaleAspect.x) * uTranslateScaleAspect.w;"
                        + "gl_Position.y = yScaled + uTranslateScaleAspect.y;"
                        + "gl_Position.z = 0.85;"
                        + "gl_Position.w = 1.0;"
                        + "vTex = aTex;"
                        + "vColor = aColor; "
                        + "}",
                "precision mediump float;" // fragment shader also needs 'float' precision
                        + "uniform sampler2D uTex;" // Texture
                        + "varying vec2 vTex;"
                        + "varying vec4 vColor;"
                        + "void main() {"
                        + "gl_FragColor = vec4(vColor.rgb, texture2D(uTex, vTex).a);"
                        + "}"
        );

        this.positionLocation = glGetAttribLocation(program, "aPos");
        this.texCoordLocation = glGetAttribLocation(program, "aTex");
        this.colorLocation = glGetAttribLocation(program, "aColor");
        this.translateScaleAspectLocation = glGetUniformLocation(program, "uTranslateScaleAspect");
        glUniform1i(glGetUniformLocation(program, "uTex"), 0);
    }


    @Override
    public void onUnbind() {
        super.onUnbind();
        glDisableVertexAttribArray(this.positionLocation);
        glDisableVertexAttribArray(this.texCoordLocation);
        glDisableVertexAttribArray(this.colorLocation);
    }

    @Override
    public void onBind() {
        super.onBind();
        glEnableVertexAttribArray(this.positionLocation);
        glEnableVertexAttribArray(this.texCoordLocation);
        glEnableVertexAttribArray(this.colorLocation);
        glBindBuffer(GL_ARRAY_BUFFER, buffers[0]);
        glVertexAttribPointer(this.positionLocation, 2, GL_FLOAT, false, 8, 0);
        glBindBuffer(GL_ARRAY_BUFFER, buffers[1]);
        glVertexAttribPointer(this.texCoordLocation, 2, GL_FLOAT, false, 8, 0);
        glBindBuffer(GL_ARRAY_BUFFER, buffers[2]);
        // Colors are four normalized unsigned bytes per vertex, so 255 becomes 1.0.
        glVertexAttribPointer(this.colorLocation, 4, GL_UNSIGNED_BYTE, true, 4, 0);
        glBindBuffer(GL_ARRAY_BUFFER, 0);
    }

    public void drawQuads(int quads) {
        // Six vertices per quad, so 3 quads draw 18 vertices.
        glDrawArrays(GL_TRIANGLES, 0, quads * 6);
    }

    public void buildBuffers(Missile[] letters, int[] colors, float height) {
        // A rebuild deletes the old buffers; new names are generated before uploadGlyphPositions
        // fills buffers[0].
        if (this.buffers == null) {
            this.buffers = new int[3];
        } else {
            glDeleteBuffers(this.buffers.length, this.buffers, 0);
        }
        glGenBuffers(this.buffers.length, this.buffers, 0);

        uploadGlyphPositions(letters, height);

        // Six u, v pairs per glyph, matching the corner order of uploadGlyphPositions so the two
        // triangles cover the unit square.
        float[] buffer = new float[letters.length * 12];
        int index = 0;
        for (int i = 0; i < letters.length; i++) {
            buffer[index++] = 0f;
            buffer[index++] = 0f;
            buffer[index++] = 1f;
            buffer[index++] = 0f;
            buffer[index++] = 0f;
            buffer[index++] = 1f;

            buffer[index++] = 1f;
            buffer[index++] = 1f;
            buffer[index++] = 0f;
            buffer[index++] = 1f;
            buffer[index++] = 1f;
            buffer[index++] = 0f;
        }

        FloatBuffer buf = DisplayUtils.toFloatBuffer(buffer);
        glBindBuffer(GL_ARRAY_BUFFER, buffers[1]);
        glBufferData(GL_ARRAY_BUFFER,
                buf.capacity() * 4,
                buf,
                GL_STATIC_DRAW);
        glBindBuffer(GL_ARRAY_BUFFER, 0);


        // Each glyph's color is repeated for its six vertices, 24 bytes per glyph, so colors needs
        // at least letters.length entries.
        int[] colorBuffer = new int[6];
        ByteBuffer fb = ByteBuffer.allocateDirect(24 * letters.length);
        // GL reads each int as four bytes in native order, so on a little-endian device the lowest
        // byte becomes red.
        fb.order(ByteOrder.nativeOrder());
        IntBuffer colorFbuf = fb.asIntBuffer();
        for (int i = 0; i < letters.length; i++) {
            Arrays.fill(colorBuffer, colors[i]);
            colorFbuf.put(colorBuffer);
        }
        // The puts left the position at the end; rewinding makes the upload start at the first
        // color.
        colorFbuf.position(0);
        glBindBuffer(GL_ARRAY_BUFFER, buffers[2]);
        glBufferData(GL_ARRAY_BUFFER,
                colorFbuf.capacity() * 4,
                colorFbuf,
                GL_STATIC_DRAW);
        glBindBuffer(GL_ARRAY_BUFFER, 0);
    }

    public void uploadGlyphPositions(Missile[] letters, float height) {
        float[] buffer = new float[letters.length * 12];
        int index = 0;
        for (int i = 0; i < letters.length; i++) {
            float halfSize = Missile.HALF_SIZE;
            // Maps 0..height onto -1..1 by value*2/height - 1 on both axes. With height 200,
            // center (100, 50) lands at (0, -0.5), and each corner is halfSize/100 away. Corners
            // go (-,-), (+,-), (-,+), then (+,+), (-,+), (+,-).
            buffer[index++] = (letters[i].x - halfSize) * 2f / height - 1f;
            buffer[index++] = ((letters[i].y - halfSize) * 2f) / height - 1f;

            buffer[index++] = (letters[i].x + halfSize) * 2f / height - 1f;
            buffer[index++] = (letters[i].y - halfSize) * 2f / height - 1f;

            buffer[index++] = (letters[i].x - halfSize) * 2f / height - 1f;
            buffer[index++] = (letters[i].y + halfSize) * 2f / height - 1f;

            buffer[index++] = (letters[i].x + halfSize) * 2f / height - 1f;
            buffer[index++] = (letters[i].y + halfSize) * 2f / height - 1f;

            buffer[index++] = (letters[i].x - halfSize) * 2f / height - 1f;
            buffer[index++] = ((letters[i].y + halfSize) * 2f) / height - 1f;

            buffer[index++] = (letters[i].x + halfSize) * 2f / height - 1f;
            buffer[index++] = (letters[i].y - halfSize) * 2f / height - 1f;

        }

        FloatBuffer buf = DisplayUtils.toFloatBuffer(buffer);
        glBindBuffer(GL_ARRAY_BUFFER, buffers[0]);
        // GL_DYNAMIC_DRAW because updateGlyphs rewrites parts of this buffer.
        glBufferData(GL_ARRAY_BUFFER,
                buf.capacity() * 4,
                buf,
                GL_DYNAMIC_DRAW);
        glBindBuffer(GL_ARRAY_BUFFER, 0);
    }

    public void setTransform(float aspect, float originX, float originY, float scale) {
        // Only stored; nothing reaches GL until setPosition.
        this.aspect = aspect;
        this.originX = originX;
        this.originY = originY;
        this.scale = scale;
    }

    public void updateGlyphs(List<Missile> glyphs, float height) {
        // Returns before touching buffers or allocating glyphBuffer.
        if (glyphs.size() == 0) return;
        if (glyphBuffer == null) {
            // room for the 12 floats of one glyph quad
            ByteBuffer fb = ByteBuffer.allocateDirect(48);
            fb.order(ByteOrder.nativeOrder());
            this.glyphBuffer = fb.asFloatBuffer();
        }

        // Needs buffers from buildBuffers; the position buffer stays bound for every
        // glBufferSubData in the loop.
        glBindBuffer(GL_ARRAY_BUFFER, buffers[0]);
        for (Missile updateGlyph : glyphs) {
            glyphBuffer.position(0);
            float halfSize = Missile.HALF_SIZE;
            this.glyphBuffer.put((updateGlyph.x - halfSize) * 2f / height - 1f);
            this.glyphBuffer.put(((updateGlyph.y - halfSize) * 2f) / height - 1f);

            this.glyphBuffer.put((updateGlyph.x + halfSize) * 2f / height - 1f);
            this.glyphBuffer.put((updateGlyph.y - halfSize) * 2f / height - 1f);

            this.glyphBuffer.put((updateGlyph.x - halfSize) * 2f / height - 1f);
            this.glyphBuffer.put((updateGlyph.y + halfSize) * 2f / height - 1f);

            this.glyphBuffer.put((updateGlyph.x + halfSize) * 2f / height - 1f);
            this.glyphBuffer.put((updateGlyph.y + halfSize) * 2f / height - 1f);

            this.glyphBuffer.put((updateGlyph.x - halfSize) * 2f / height - 1f);
            this.glyphBuffer.put((updateGlyph.y + halfSize) * 2f / height - 1f);

            this.glyphBuffer.put((updateGlyph.x + halfSize) * 2f / height - 1f);
            this.glyphBuffer.put((updateGlyph.y - halfSize) * 2f / height - 1f);

            glyphBuffer.position(0);
            // Each glyph takes 48 bytes, so variant is its slot: variant 3 writes bytes 144 to
            // 191, and variant must be below the glyph count of the last build. The rewind makes
            // the upload start at the first float.
            glBufferSubData(GL_ARRAY_BUFFER, updateGlyph.variant * 48, this.glyphBuffer.capacity() * 4, this.glyphBuffer);
        }
        glBindBuffer(GL_ARRAY_BUFFER, 0);
    }

    public void setPosition(float x, float y, float size) {
        // Y is negated, so a larger y moves down. Example: origin (0, 0), scale 0.01, aspect 0.5,
        // position (40, 20) and size 2 give translation (0.4, -0.2) and scale 0.02, so a vertex at
        // x 10 lands at (0.2 + 0.4) * 0.5 = 0.3.
        glUniform4f(translateScaleAspectLocation, (x - originX) * this.scale, (-y + originY) * this.scale, this.scale * size, aspect);
    }
}
