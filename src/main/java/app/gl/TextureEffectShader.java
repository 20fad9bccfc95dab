/*
 * Draws a textured triangle mesh whose texture coordinates can be rotated, offset, revolved and
 * zoomed in the vertex shader, and whose fragments get one of several colour effects picked by the
 * float uniform uRGBEnabled. Setters write single uniforms; vertex data reaches the attributes
 * either as a client-side position array plus a texture-coordinate buffer (setVertexBuffers) or as
 * one interleaved buffer (updateBuffer and updateBufferForBlobRendering). vertexCount carries the
 * count from the first two to drawArrays, and flushBuffer resets it to -1. onBind enables both
 * attribute arrays and onUnbind disables them, so pointer setup and drawing belong between the
 * two.
 */
package app.gl;

import android.opengl.GLES20;

import graphics.shader.ShaderProgram;

import java.nio.FloatBuffer;
import java.util.logging.Level;

/* Program for rendering textured vertex array */
public final class TextureEffectShader extends ShaderProgram implements TexturedShader {
    /**
     * -1 means no vertex source is pending; glDrawArrays rejects a negative count, so
     * setVertexBuffers or updateBuffer must run before drawArrays.
     */
    public int vertexCount = -1;

    /**
     * Instance initializers run after the superclass constructor, so program is already set when
     * these locations are looked up.
     */
    public final int positionLocation = GLES20.glGetAttribLocation(program, "aPos");

    public final int texCoordLocation = GLES20.glGetAttribLocation(program, "aTex");

    public final int pvmLocation = GLES20.glGetUniformLocation(program, "uPVM");

    public final int texRevolutionLocation = GLES20.glGetUniformLocation(program,
            "uTexRevolution");

    public final int texRotationLocation = GLES20.glGetUniformLocation(program,
            "uTexRotation");

    public final int texZoomLocation = GLES20.glGetUniformLocation(program,
            "uTexZoom");

    public final int texOffsetLocation = GLES20.glGetUniformLocation(program,
            "uTexOffset");

    public final int colorLocation = GLES20.glGetUniformLocation(program, "uColor");

    public final int rgbEnabledLocation = GLES20.glGetUniformLocation(program,
            "uRGBEnabled");

    public final int colorSamplerLocation = GLES20.glGetUniformLocation(program,
            "uColorSampler");

    /**
     * In the fragment shader uRGBEnabled values -1 and -2 are matched exactly, while values of 0
     * and above are tested from the highest threshold down, so the integer part picks the effect
     * and, since each whole step adds whole sine cycles, only the fraction shifts its phase. Any
     * other negative value matches no branch and writes no colour. At -2, x stretches about the
     * centre by 4/(4 - vTex.y), 4/3 at the top, and alpha rises with vTex.y to 0.9. Branch 3 waves
     * y by 0.025 six times across x; branches 4 and 5 ripple or swirl and skip the lambertian
     * factor.
     */
    public TextureEffectShader() {
        // The vertex shader rotates aTex about (0.5, 0.5) by -uTexRotation, adds uTexOffset,
        // shifts by a vector of length uTexRevolution.x at angle uTexRevolution.y, then scales
        // about the centre by uTexZoom. A rotation of pi/2 turns uv (1, 0.5) into (0.5, 0); a zoom
        // of 2 moves 0.75 to 1.0, so the texture appears half size. vNorm carries the position,
        // and the fragment shader shades by the z of its normalized value, 1 facing +z and 0
        // side-on.
        super("precision mediump float;"
                        + "attribute vec3 aPos;"
                        + "attribute vec2 aTex;"
                        + "varying vec2 vTex;"
                        + "varying vec3 vNorm;"
                        + "uniform mat4 uPVM;"
                        + "uniform vec2 uTexRevolution;"
                        + "uniform float uTexRotation;"
                        + "uniform vec2 uTexZoom;"
                        + "uniform vec2 uTexOffset;"
                        + "void main() {"
                        + "   vTex = aTex;"
                        + "   gl_Position = uPVM * vec4(aPos, 1.0);"
                        + "   vTex.x = (aTex.x - 0.5 ) * cos(-uTexRotation) - (aTex.y - 0.5 ) * sin(-uTexRotation) + 0.5;"
                        + "   vTex.y = (aTex.y - 0.5 ) * cos(-uTexRotation) + (aTex.x - 0.5 ) * sin(-uTexRotation) + 0.5;"
                        + "   vTex += uTexOffset;"
                        + "   vTex.x += uTexRevolution.x * cos(uTexRevolution.y);"
                        + "   vTex.y += uTexRevolution.x * sin(uTexRevolution.y);"
                        + "   vTex.x = (vTex.x - 0.5 ) * uTexZoom.x + 0.5;"
                        + "   vTex.y = (vTex.y - 0.5 ) * uTexZoom.y + 0.5;"
                        + "   vNorm = aPos;"
                        + "}",
                // uRGBEnabled selects the colour effect applied to the texture
                "precision mediump float;"
                        + "const float M_PI = 3.141592653589793;"
                        + "uniform vec4 uColor;"
                        + "uniform vec3 uColorSampler;"
                        + "uniform float uRGBEnabled;"
                        + "uniform sampler2D uTex;"
                        + "varying vec2 vTex;"
                        + "varying vec3 vNorm;"
                        + "void main() {"
                        + "   float lambertian = dot(vec3(0.0, 0.0, 1.0), normalize(vNorm));"
                        + "   if ( uRGBEnabled == -1.0)"
                        + "   {"
                        + "       vec4 rgb = texture2D(uTex, vTex);"
                        + "       vec4 newRGB;"
                        + "       newRGB.r = rgb.r * uColorSampler.x + rgb.g * uColorSampler.y + rgb.b * uColorSampler.z;"
                        + "       newRGB.g = rgb.r * uColorSampler.z + rgb.g * uColorSampler.x + rgb.b * uColorSampler.y;"
                        + "       newRGB.b = rgb.r * uColorSampler.y + rgb.g * uColorSampler.z + rgb.b * uColorSampler.x;"
                        + "       newRGB.a = rgb.a;"
                        + "       vec4 color = newRGB * uColor;"
                        + "       gl_FragColor = vec4(lambertian * color.rgb, color.a);"
                        + "   }"
                        + "   else if (uRGBEnabled == -2.0)"
                        + "   {"
                        + "       float y = vTex.y;"
                        + "       float x = (vTex.x - 0.5) * 4.0 / (4.0 - vTex.y) + 0.5;"
                        + "       float a = clamp(vTex.y, 0.0, 1.0) * 0.9;"
                        + "       vec4 color = texture2D(uTex, vec2(x,y)) *  vec4(uColor.rgb, uColor.a * a);"
                        + "       gl_FragColor = vec4(lambertian * color.rgb, color.a);"
                        + "   }"
                        + "   else if (uRGBEnabled >= 5.0)"
                        + "   {"
                        + "       vec2 tVec = vTex - vec2(0.5, 0.5);"
                        + "       float a = atan(tVec.y, tVec.x);"
                        + "       float d = length(tVec);"
                        + "       float sampleA = a + 5.0 / 12.0 * sin((d - uRGBEnabled) * M_PI * 2.0);"
                        + "       float sampleX = d * cos(sampleA) + 0.5; "
                        + "       float sampleY = d * sin(sampleA) + 0.5; "
                        + "       gl_FragColor = texture2D(uTex, vec2(sampleX, sampleY)) *  uColor;"
                        + "   }"
                        + "   else if (uRGBEnabled >= 4.0)"
                        + "   {"
                        + "       vec2 tVec = vTex - vec2(0.5, 0.5);"
                        + "       float a = atan(tVec.y, tVec.x);"
                        + "       float d = length(tVec);"
                        + "       float sampleD = clamp(d + 0.015 * sin((uRGBEnabled + 2.0 * sqrt(2.0) * d) * M_PI * 2.0 * 5.0), 0.0, 0.5);"
                        + "       float sampleX = sampleD * cos(a) + 0.5; "
                        + "       float sampleY = sampleD * sin(a) + 0.5; "
                        + "       gl_FragColor = texture2D(uTex, vec2(sampleX, sampleY)) *  uColor;"
                        + "   }"
                        + "   else if (uRGBEnabled >= 3.0)"
                        + "   {"
                        + "       float x = vTex.x;"
                        + "       float y = vTex.y + 0.025 * sin((vTex.x + uRGBEnabled) * M_PI * 2.0 * 6.0);"
                        + "       vec4 color = texture2D(uTex, vec2(x,y)) * uColor * vec4(uColor.rgb, 1.0);"
                        + "       gl_FragColor = vec4(lambertian * color.rgb, color.a);"
                        + "   }"
                        + "   else if(uRGBEnabled >= 2.0)"
                        + "   {"
                        + "       float d = sqrt((vTex.x - 0.5) * (vTex.x - 0.5) + (vTex.y - 0.5) * (vTex.y - 0.5));"
                        + "       float hue = (-d + uRGBEnabled - 2.0) * M_PI * 2.0;"
                        + "       float r = sin(hue + M_PI * 2.0 * 0.0 / 3.0) * 1.0 / 2.0 + 0.5;"
                        + "       float b = sin(hue + M_PI * 2.0 * 1.0 / 3.0) * 1.0 / 2.0 + 0.5;"
                        + "       float g = sin(hue + M_PI * 2.0 * 2.0 / 3.0) * 1.0 / 2.0 + 0.5;"
                        + "       vec4 color = texture2D(uTex, vTex) * uColor * vec4(r, g, b, 1.0);"
                        + "       gl_FragColor = vec4(lambertian * color.rgb, color.a);"
                        + "   }"
                        + "   else if(uRGBEnabled >= 1.0)"
                        + "   {"
                        + "       float hue = (vTex.x + uRGBEnabled) * M_PI * 2.0;"
                        + "       float a = sin(hue) * 1.0 / 2.0 + 0.5;"
                        + "       vec4 color = texture2D(uTex, vTex) * uColor * vec4(1.0, 1.0, 1.0, a);"
                        + "       gl_FragColor = vec4(lambertian * color.rgb, color.a);"
                        + "   }"
                        + "   else if(uRGBEnabled >= 0.0)"
                        + "   {"
                        + "       float hue = (vTex.y + uRGBEnabled) * M_PI * 2.0;"
                        + "       float r = sin(hue + M_PI * 2.0 * 0.0 / 3.0) * 1.0 / 2.0 + 0.5;"
                        + "       float b = sin(hue + M_PI * 2.0 * 1.0 / 3.0) * 1.0 / 2.0 + 0.5;"
                        + "       float g = sin(hue + M_PI * 2.0 * 2.0 / 3.0) * 1.0 / 2.0 + 0.5;"
                        + "       vec4 color = texture2D(uTex, vTex) * uColor * vec4(r, g, b, 1.0);"
                        + "       gl_FragColor = vec4(lambertian * color.rgb, color.a);"
                        + "   }"
                        + "}");
        // Starting uniforms leave the texture untransformed: sampler on unit 0, no rotation,
        // revolution or offset, and zoom 1.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTex"), 0);
        GLES20.glUniform2f(texRevolutionLocation, 0, 0);
        GLES20.glUniform1f(texRotationLocation, 0);
        GLES20.glUniform2f(texZoomLocation, 1, 1);
        GLES20.glUniform2f(texOffsetLocation, 0, 0);
        // -1 with colour sampler (1, 0, 0) is channel mixing that keeps rgb as sampled; (0, 1, 0)
        // would make red take green, green take blue and blue take red. Branches 0 to 2 instead
        // tint with sine rainbows whose phases 0, 1/3 and 2/3 of a cycle go to red, blue and
        // green, running along vTex.y for 0 and outward from the centre for 2, while branch 1
        // pulses alpha along vTex.x.
        GLES20.glUniform1f(rgbEnabledLocation, -1);
        GLES20.glUniform3f(colorSamplerLocation, 1, 0, 0);
        // White, so the texture is multiplied by 1 until a colour setter runs.
        setColor(1, 1, 1, 1);
    }

    @Override
    public final void setColorComponents(final float[] color) {
        // Reads color[0] to color[3] as red, green, blue, alpha; a shorter array throws
        // ArrayIndexOutOfBoundsException.
        GLES20.glUniform4f(colorLocation, color[0], color[1], color[2], color[3]);
    }

    @Override
    public final void setPvmMatrix(final float[] matrix) {
        GLES20.glUniformMatrix4fv(pvmLocation, 1, false, matrix, 0);
    }

    @Override
    public final void setPackedColor(final int color) {
        // Red is the low byte, then green, blue, and alpha in the high byte; the 0xFF mask removes
        // sign extension from >>, so 0x80FF0000 gives (0, 0, 1, 0.502).
        GLES20.glUniform4f(colorLocation, (color & 0xFF) / 255f, ((color >> 8) & 0xFF) / 255f, ((color >> 16) & 0xFF) / 255f, ((color >> 24) & 0xFF) / 255f);
    }

    @Override
    public final void setColor(final float r, final float g, final float b, final float alpha) {
        GLES20.glUniform4f(colorLocation, r, g, b, alpha);
    }

    @Override
    public final void setTexCoords(final FloatBuffer buffer) {
        // Tightly packed uv pairs from a client-side array, which GL reads this way only while no
        // buffer is bound to GL_ARRAY_BUFFER.
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, buffer);
    }

    @Override
    public final void setVertexBuffers(final FloatBuffer buffer, final int bufferId, final int vertexCount) {
        if (this.vertexCount != -1) {
            Level level = Level.SEVERE;
        }
        this.vertexCount = vertexCount;
        // Positions are pointed at the client FloatBuffer before bufferId is bound, since with a
        // buffer bound the same call would take the array's address as an offset; texture
        // coordinates then come from bufferId at offset 0.
        GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 12, buffer);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferId);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    @Override
    public final void bindTexCoordBuffer(final int bufferId) {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferId);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    @Override
    public final void updateBuffer(final int bufferId, final int vertexCount) {
        if (this.vertexCount != -1) {
            Level level = Level.SEVERE;
        }
        this.vertexCount = vertexCount;
        // One interleaved buffer, xyz at offset 0 and uv at offset 12 in each 20-byte vertex, the
        // layout StarShader.appendQuad builds when given one list for both.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferId);
        GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 20, 0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 20, 12);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    @Override
    public final void updateBufferForBlobRendering() {
        // Same interleaved layout as updateBuffer, but read from whatever buffer the caller has
        // bound, and vertexCount is left unchanged.
        GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 20, 0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 20, 12);
    }

    @Override
    public final void flushBuffer() {
        if (vertexCount == -1) {
            Level level = Level.SEVERE;
        }
        // Back to the -1 sentinel, so the next draw needs a fresh vertex source.
        vertexCount = -1;
    }

    @Override
    public final void drawArrays() {
        if (vertexCount < 3) {
            Level level = Level.SEVERE;
        }
        // Independent triangles, so a count that is not a multiple of 3 leaves the trailing
        // vertices undrawn.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount);
    }

    @Override
    public final void drawElements(final int indexCount) {
        // Reads indexCount 32-bit indices from the element array buffer the caller has bound,
        // starting at offset 0.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_INT, 0);
    }

    @Override
    public final void setTexRotation(final float rotation) {
        // Radians; the vertex shader applies the angle negated.
        GLES20.glUniform1f(texRotationLocation, rotation);
    }

    @Override
    public final void setTexRevolution(final float widthFactor, final float angle) {
        // Moves the sample point by widthFactor along angle radians; widthFactor 0.1 at angle 0
        // shifts u by 0.1.
        GLES20.glUniform2f(texRevolutionLocation, widthFactor, angle);
    }

    @Override
    public final void setTexZoom(final float zoomX, final float zoomY) {
        // Values above 1 shrink the texture on the surface and values below 1 enlarge it, both
        // about the centre.
        GLES20.glUniform2f(texZoomLocation, zoomX, zoomY);
    }

    @Override
    public final void setTexOffset(final float offsetX, final float offsetY) {
        GLES20.glUniform2f(texOffsetLocation, offsetX, offsetY);
    }

    @Override
    public final void setRgbEnabled(final float type) {
        // Must be exactly -1 or -2 for those effects; other values pick a branch by threshold.
        GLES20.glUniform1f(rgbEnabledLocation, type);
    }

    @Override
    public final void setColorSampler(final float r, final float g, final float b) {
        GLES20.glUniform3f(colorSamplerLocation, r, g, b);
    }

    @Override
    public final void onBind() {
        super.onBind();
        // Both arrays stay enabled until onUnbind; their pointers come separately from
        // setVertexBuffers, updateBuffer or updateBufferForBlobRendering.
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
    }

    @Override
    public final void onUnbind() {
        // Enabled arrays are global GL state, so disabling them keeps the next program from
        // reading this shader's pointers.
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
    }
}
