/*
 * Wraps one of two textured shader pairs chosen by mode and exposes them through RenderCommands.
 * Modes other than 1 project 3D vertices with the uPVM matrix and, when uEnableLighting is 1,
 * shade by the angle between +z and the vertex position taken as a normal; mode 1 rotates, scales
 * and moves 2D shapes by uAngleScaleTranslate and adds uRGBAdd to the texture. The location fields
 * are shared by both modes but refer to different uniforms in each. vertexCount carries the range
 * from setRange or uploadVertices to draw and goes back to -1 in clear.
 */
package app.gl;

import android.opengl.GLES20;

import graphics.shader.ShaderProgram;

import java.nio.FloatBuffer;
import java.util.logging.Level;

public final class TexturedProgram extends ShaderProgram implements RenderCommands {

    /**
     * -1 means no range is set; setRange and uploadVertices fill it and clear empties it.
     */
    public int vertexCount = -1;
    public final int positionLocation;
    /**
     * matrixLocation, transformLocation and colorLocation hold uPVM, uEnableLighting and uColor in
     * modes other than 1, and uAspect, uAngleScaleTranslate and uRGBAdd in mode 1, so what each
     * setter changes depends on mode.
     */
    public final int matrixLocation;
    public final int texCoordLocation;
    public final int transformLocation;
    public final int colorLocation;
    public final int mode;

    public TexturedProgram(int mode) {
        // The lit shader uses the object-space position as its normal, so a vertex at (0, 0, 1)
        // gets full brightness and one at (1, 0, 0) gets 0. The 2D shader reads
        // uAngleScaleTranslate as angle in x, uniform scale in y and translation in z, w.
        super(mode != 1 ? "precision mediump float;attribute vec3 aPos;attribute vec2 aTex;varying vec2 vTex;varying vec3 vNorm;uniform mat4 uPVM;void main() {   vTex = aTex;   gl_Position = uPVM * vec4(aPos, 1.0);   vNorm = aPos;}" : "precision mediump float;attribute vec2 aPos;attribute vec2 aTex;uniform float uAspect;uniform vec4 uAngleScaleTranslate;varying vec2 vTex;void main() {   float xScaled = aPos.x * uAngleScaleTranslate.y;   float yScaled = aPos.y * uAngleScaleTranslate.y;   float xRot = xScaled * cos(uAngleScaleTranslate.x) - yScaled * sin(uAngleScaleTranslate.x);   float yRot = yScaled * cos(uAngleScaleTranslate.x) + xScaled * sin(uAngleScaleTranslate.x);   gl_Position.x = (xRot + uAngleScaleTranslate.z) * uAspect;   gl_Position.y = yRot + uAngleScaleTranslate.w;   gl_Position.z = 0.0;   gl_Position.w = 1.0;   vTex = aTex;}", mode != 1 ? "precision mediump float;varying lowp vec2 vTex;varying vec3 vNorm;uniform sampler2D uTex;uniform float uEnableLighting;uniform vec4 uColor;void main() {   float lambertian = uEnableLighting == 1.0 ? clamp(dot(vec3(0.0, 0.0, 1.0), normalize(vNorm)), 0.0, 1.0) : 1.0;   vec4 color = texture2D(uTex, vTex) * uColor;   gl_FragColor = vec4(lambertian * color.rgb, color.a);}" : "precision mediump float;varying vec2 vTex;uniform sampler2D uTex;uniform vec4 uRGBAdd;void main() {   gl_FragColor = clamp(texture2D(uTex, vTex) + uRGBAdd, 0.0, 1.0);}");
        this.mode = mode;
        // every mode other than 1 uses the lit 3D shader, mode 1 the flat 2D shader
        if (this.mode != 1) {
            this.vertexCount = -1;
            this.positionLocation = GLES20.glGetAttribLocation(program, "aPos");
            this.texCoordLocation = GLES20.glGetAttribLocation(program, "aTex");
            this.matrixLocation = GLES20.glGetUniformLocation(program, "uPVM");
            this.transformLocation = GLES20.glGetUniformLocation(program, "uEnableLighting");
            this.colorLocation = GLES20.glGetUniformLocation(program, "uColor");
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTex"), 0);
            return;
        }
        this.positionLocation = GLES20.glGetAttribLocation(program, "aPos");
        this.texCoordLocation = GLES20.glGetAttribLocation(program, "aTex");
        // With these handles, setColor in mode 1 writes an additive color to uRGBAdd rather than a
        // multiplier.
        this.matrixLocation = GLES20.glGetUniformLocation(program, "uAspect");
        this.transformLocation = GLES20.glGetUniformLocation(program, "uAngleScaleTranslate");
        this.colorLocation = GLES20.glGetUniformLocation(program, "uRGBAdd");
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTex"), 0);
    }

    @Override
    public final void bindTexture(int buffer) {
        GLES20.glBindBuffer(34962, buffer);
        GLES20.glVertexAttribPointer(this.texCoordLocation, 2, 5126, false, 8, 0);
        GLES20.glBindBuffer(34962, 0);
    }

    @Override
    public final void clear() {
        switch(this.mode) {
            case 0:
                if (this.vertexCount == -1) {
                    Level level = Level.SEVERE;
                }
                this.vertexCount = -1;
                return;
            default:
                if (this.vertexCount == -1) {
                    Level level = Level.SEVERE;
                }

                this.vertexCount = -1;
        }
    }

    @Override
    public final void setRange(int buffer, int count) {
        switch(this.mode) {
            case 0:
                if (this.vertexCount != -1) {
                    Level level = Level.SEVERE;
                }
                this.vertexCount = 6;
                GLES20.glBindBuffer(34962, buffer);
                GLES20.glVertexAttribPointer(this.positionLocation, 3, 5126, false, 20, 0);
                GLES20.glVertexAttribPointer(this.texCoordLocation, 2, 5126, false, 20, 12);
                GLES20.glBindBuffer(34962, 0);
                return;
            default:
                if (this.vertexCount != -1) {
                    Level level = Level.SEVERE;
                }
                this.vertexCount = 6;
                GLES20.glBindBuffer(34962, buffer);
                GLES20.glVertexAttribPointer(this.positionLocation, 2, 5126, false, 16, 0);
                GLES20.glVertexAttribPointer(this.texCoordLocation, 2, 5126, false, 16, 8);
                GLES20.glBindBuffer(34962, 0);
        }
    }

    @Override
    public final void uploadVertices(FloatBuffer positions, int texCoordBuffer, int count) {
        if (this.vertexCount != -1) {
            Level level = Level.SEVERE;
        }
        this.vertexCount = count;
        GLES20.glVertexAttribPointer(this.positionLocation, 3, 5126, false, 12, positions);
        GLES20.glBindBuffer(34962, texCoordBuffer);
        GLES20.glVertexAttribPointer(this.texCoordLocation, 2, 5126, false, 8, 0);
        GLES20.glBindBuffer(34962, 0);
    }

    @Override
    public final void draw() {
        switch(this.mode) {
            case 0:
                if (this.vertexCount < 3) {
                    Level level = Level.SEVERE;
                }
                GLES20.glDrawArrays(4, 0, this.vertexCount);
                return;
            default:
                if (this.vertexCount < 3) {
                    Level level = Level.SEVERE;
                }

                GLES20.glDrawArrays(4, 0, this.vertexCount);
        }
    }

    // interleaved layout of the currently bound buffer: 3 position floats, then 2 texture floats
    @Override
    public final void bindInterleavedPointers() {
        // Unlike setRange, this leaves vertexCount untouched.
        GLES20.glVertexAttribPointer(this.positionLocation, 3, 5126, false, 20, 0);
        GLES20.glVertexAttribPointer(this.texCoordLocation, 2, 5126, false, 20, 12);
    }

    @Override
    public final void onUnbind() {
        // Both modes disable the same two arrays that onBind enables.
        int mode = this.mode;
        int texCoord = this.texCoordLocation;
        int position = this.positionLocation;
        switch(mode) {
            case 0:
                GLES20.glDisableVertexAttribArray(position);
                GLES20.glDisableVertexAttribArray(texCoord);
                return;
            default:
                GLES20.glDisableVertexAttribArray(position);
                GLES20.glDisableVertexAttribArray(texCoord);
        }
    }

    @Override
    public final void onBind() {
        int mode = this.mode;
        int texCoord = this.texCoordLocation;
        int position = this.positionLocation;
        switch(mode) {
            case 0:
                super.onBind();
                GLES20.glEnableVertexAttribArray(position);
                GLES20.glEnableVertexAttribArray(texCoord);
                return;
            default:
                super.onBind();
                GLES20.glEnableVertexAttribArray(position);
                GLES20.glEnableVertexAttribArray(texCoord);
        }
    }

    @Override
    public final void setColor(float[] color) {
        float red = color[0];
        float green = color[1];
        float blue = color[2];
        float alpha = color[3];
        GLES20.glUniform4f(this.colorLocation, red, green, blue, alpha);
    }

    // packed color with red in the lowest byte and alpha in the highest
    @Override
    public final void setColor(int color) {
        // Bytes are masked after shifting, so a negative packed value unpacks the same as its
        // unsigned form.
        float red = (float)(color & 255) / 255.0F;
        float green = (float)(color >> 8 & 255) / 255.0F;
        float blue = (float)(color >> 16 & 255) / 255.0F;
        float alpha = (float)(color >> 24 & 255) / 255.0F;
        GLES20.glUniform4f(this.colorLocation, red, green, blue, alpha);
    }

    @Override
    public final void setTranslateScale(float x, float y, float width, float height) {
        GLES20.glUniform4f(this.colorLocation, 0.0F, 0.0F, 0.0F, 0.0F);
    }

    @Override
    public final void setAspect(float aspect) {
    }

    @Override
    public final void setDepth(float depth) {
    }

    @Override
    public final void setVertices(FloatBuffer texCoords) {
        // Points only the texture-coordinate attribute at client memory as packed pairs, with no
        // buffer binding of its own.
        GLES20.glVertexAttribPointer(this.texCoordLocation, 2, 5126, false, 8, texCoords);
    }

    @Override
    public final void setTransform(float[] matrix) {
        // Uploads one 4x4 matrix from matrix starting at index 0, read column-major because
        // transpose is false; in modes other than 1 it is uPVM, which multiplies (x, y, z, 1).
        GLES20.glUniformMatrix4fv(this.matrixLocation, 1, false, matrix, 0);
    }

    @Override
    public final void setRotation(float x, float y, float z) {
    }

    @Override
    public final void setOffset(float x, float y) {
    }

    @Override
    public final void setScale(float x, float y) {
    }

    @Override
    public final void drawIndexed(int count) {
        // Draws count indices as triangles, read as 32-bit unsigned ints from offset 0 of the
        // element array buffer the caller has bound; it ignores vertexCount, and GL_UNSIGNED_INT
        // indices need OES_element_index_uint on OpenGL ES 2.0.
        GLES20.glDrawElements(4, count, 5125, 0);
    }

    @Override
    public final void setTranslation(float x, float y) {
    }
}
