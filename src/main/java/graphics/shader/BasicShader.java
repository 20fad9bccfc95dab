/*
 * Draws 2D textured, tinted geometry with one GL program. Its vertex stage scales, rotates,
 * translates and aspect-corrects each vertex, and its fragment stage multiplies a texture sample
 * by a uniform color. Callers set the viewport, which sends aspect to GL and keeps offset and
 * scale in fields, then a transform that folds those fields into uniforms, then a color, and then
 * load geometry and draw. vertexCount carries the loaded state between calls: -1 means nothing is
 * loaded, the bind and update methods set it, the draw methods read it, and clearBuffers or
 * resetBuffer return it to -1.
 */
package graphics.shader;

import static android.opengl.GLES20.*;

import java.nio.FloatBuffer;
import java.util.logging.Level;

import logging.Logger;
import render.Canvas2;

public class BasicShader extends ShaderProgram implements Canvas2 {
    /**
     * Parallel arrays indexed by the progressId given to bindBuffers.
     */
    protected final int[] vertexBuffers;
    protected final int[] texCoordBuffers;
    protected final int[] vertexCounts;
    protected final int positionLocation;
    protected final int texCoordLocation;
    private final int aspectLocation;
    private final int translateScaleLocation;
    private final int colorLocation;
    protected int vertexCount = -1; // Number of vertices
    /**
     * Written only by setViewport and read only by the transform setters.
     */
    private float offsetX;
    private float scale;
    private float offsetY;
    private final int angleDepthLocation;

    public BasicShader(int[] vertexBuffers, int[] texCoordBuffers, int[] vertexCounts) {
        // Vertex order is: scale by uTranslateScale.zw, rotate by uAngleDepth.x radians, translate
        // by .xy, then multiply x alone by uAspect; z is taken straight from uAngleDepth.y.
        super(
                "precision mediump float;"
                        + "attribute vec2 aPos;"
                        + "attribute vec2 aTex;" // Input texture coordinate
                        + "varying vec2 vTex;" // Output texture coordinate
                        + "uniform float uAspect;"
                        + "uniform vec4 uTranslateScale;" // Translate x and y, scale x and y
                        + "uniform vec2 uAngleDepth;" // Rotation angle and depth
                        + "void main() {"
                        + "float xScaled = aPos.x * uTranslateScale.z;"
                        + "float yScaled = aPos.y * uTranslateScale.w;"
                        + "float xRot = xScaled * cos(uAngleDepth.x) - yScaled * sin(uAngleDepth.x);"
                        + "float yRot = yScaled * cos(uAngleDepth.x) + xScaled * sin(uAngleDepth.x);"
                        + "gl_Position.x = (xRot + uTranslateScale.x) * uAspect;"
                        + "gl_Position.y = yRot + uTranslateScale.y;"
                        + "gl_Position.z = uAngleDepth.y;"
                        + "gl_Position.w = 1.0;"
                        + "vTex = aTex;"
                        + "}",
                "precision mediump float;" // fragment shader also needs 'float' precision
                        + "uniform vec4 uColor;"
                        + "varying lowp vec2 vTex;"
                        + "uniform sampler2D uTex;" // Texture
                        + "void main() {"
                        + "gl_FragColor = clamp(texture2D(uTex, vTex) * uColor, 0.0, 1.0);"
                        + "}"
        );
        this.vertexBuffers = vertexBuffers;
        this.texCoordBuffers = texCoordBuffers;
        this.vertexCounts = vertexCounts;

        positionLocation = glGetAttribLocation(program, "aPos");
        texCoordLocation = glGetAttribLocation(program, "aTex");
        aspectLocation = glGetUniformLocation(program, "uAspect");
        translateScaleLocation = glGetUniformLocation(program, "uTranslateScale");
        angleDepthLocation = glGetUniformLocation(program, "uAngleDepth");
        colorLocation = glGetUniformLocation(program, "uColor");
        // Binds the sampler to texture unit 0; glUniform writes go to the program currently in
        // use.
        glUniform1i(glGetUniformLocation(program, "uTex"), 0);
    }

    public void drawLineLoop() {
        // The check only logs; the draw still runs with the current count.
        if (vertexCount < 2) {
            Logger.log(Level.SEVERE, "BasicShader.DrawLineLoop called with < 2 vertices!");
        }
        glDrawArrays(GL_LINE_LOOP, 0, vertexCount);
    }

    /**
     * Arguments are (count, first), the reverse of glDrawArrays, so (4, 8) draws vertices 8 to 11.
     * vertexCount is neither used nor checked.
     */
    public void drawLineLoopRange(int vertexCount, int offset) {
        glDrawArrays(GL_LINE_LOOP, offset, vertexCount);
    }

    public void drawLineStripRange(int vertexCount, int offset) {
        glDrawArrays(GL_LINE_STRIP, offset, vertexCount);
    }

    public void drawLines() {
        if (vertexCount < 2) {
            Logger.log(Level.SEVERE, "BasicShader.DrawLines called with < 2 vertices!");
        }
        glDrawArrays(GL_LINES, 0, vertexCount);
    }

    public void drawTriangleFan() {
        if (vertexCount < 3) {
            Logger.log(Level.SEVERE, "BasicShader.DrawTriangleFan called with < 3 vertices!");
        }
        glDrawArrays(GL_TRIANGLE_FAN, 0, vertexCount);
    }

    @Override
    public void onUnbind() {
        super.onUnbind();
        glDisableVertexAttribArray(positionLocation);
        glDisableVertexAttribArray(texCoordLocation);
    }

    @Override
    public void onBind() {
        super.onBind();
        glEnableVertexAttribArray(positionLocation);
        glEnableVertexAttribArray(texCoordLocation);
    }

    public void setViewport(float aspect, float offsetX, float offsetY, float scale) {
        // Only aspect reaches GL now; offset and scale take effect at the next transform call.
        glUniform1f(aspectLocation, aspect);
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.scale = scale;
    }

    public void setColorAlpha(float[] argb, float alpha) {
        // Elements 0 to 2 become r, g, b, and alpha takes the place of element 3.
        glUniform4f(colorLocation, argb[0], argb[1], argb[2], alpha);
    }

    public void setColorArgbAlpha(int color, float alpha) {
        // Bytes are read lowest first as r, g, b, a, and the mask strips the sign bits left by the
        // arithmetic shift. For example, 0x80FF0000 gives r 0, g 0, b 1 and a about 0.502, and a
        // is then multiplied by alpha.
        float r = (color & 0xff) / 255.f;
        float g = (color >> 8 & 0xff) / 255.f;
        float b = (color >> 16 & 0xff) / 255.f;
        float a = (color >> 24 & 0xff) / 255.f;
        glUniform4f(colorLocation, r, g, b, a * alpha);
    }

    public void setColorRgbaAlpha(float[] argb, float alpha) {
        glUniform4f(colorLocation, argb[0], argb[1], argb[2], argb[3] * alpha);
    }

    public void setTransform(float centerX, float centerY, float scaleX, float scaleY, float depth) {
        // Y is negated, so a larger centerY moves the shape down. Example: offset (10, 5), scale
        // 0.1, center (20, 15), scaleX 2 and scaleY 1 give translation (1.0, -1.0) and axis scales
        // 0.2 and 0.1, with the angle at 0.
        glUniform4f(translateScaleLocation, (centerX - offsetX) * scale, (-centerY + offsetY) * scale, scaleX * scale, scale * scaleY);
        glUniform2f(angleDepthLocation, 0, depth);
    }

    @Override
    public void setColorArray(float[] argb) {
        glUniform4f(colorLocation, argb[0], argb[1], argb[2], argb[3]);
    }

    @Override
    public void setColorArgb(int color) {
        float r = (color >> 0 & 0xff) / 255.f;
        float g = (color >> 8 & 0xff) / 255.f;
        float b = (color >> 16 & 0xff) / 255.f;
        float a = (color >> 24 & 0xff) / 255.f;
        glUniform4f(colorLocation, r, g, b, a);
    }

    @Override
    public void drawDefault() {
        drawTriangleFan();
    }

    @Override
    public void clearBuffers() {
        // Logs a clear when nothing is loaded, but still resets.
        if (this.vertexCount == -1) {
            Logger.log(Level.SEVERE, "BasicShader.ClearBuffers called with no loaded buffers!");
        }
        this.vertexCount = -1;
    }

    @Override
    public void bindTexCoordBuffer(int texCoordBuffer) {
        // Replaces only the texture coordinate pointer; stride 8 means packed u, v float pairs.
        glBindBuffer(GL_ARRAY_BUFFER, texCoordBuffer);
        glVertexAttribPointer(texCoordLocation, 2, GL_FLOAT, false, 8, 0);
        glBindBuffer(GL_ARRAY_BUFFER, 0);
    }

    @Override
    public void bindBuffers(int progressId) {
        // Unlike the update methods, this does not check for loaded data, and an out-of-range
        // progressId throws. Positions and texture coordinates sit in separate packed buffers.
        // Unbinding GL_ARRAY_BUFFER afterwards leaves each pointer attached to the buffer that was
        // bound at its glVertexAttribPointer call.
        this.vertexCount = vertexCounts[progressId];
        glBindBuffer(GL_ARRAY_BUFFER, vertexBuffers[progressId]);
        glVertexAttribPointer(positionLocation, 2, GL_FLOAT, false, 8, 0);
        glBindBuffer(GL_ARRAY_BUFFER, texCoordBuffers[progressId]);
        glVertexAttribPointer(texCoordLocation, 2, GL_FLOAT, false, 8, 0);
        glBindBuffer(GL_ARRAY_BUFFER, 0);
    }

    @Override
    public void setTransformScaled(float centerX, float centerY, float size, float depth) {
        glUniform4f(translateScaleLocation,
                (centerX - offsetX) * scale,
                (-centerY + offsetY) * scale,
                scale * size,
                scale * size);
        glUniform2f(angleDepthLocation, 0, depth);
    }

    public void setColorRgba(float r, float g, float b, float a) {
        glUniform4f(colorLocation, r, g, b, a);
    }

    @Override
    public void setTransformWithTexOffset(float centerX, float centerY, float size, float angle, float depth) {
        // Uses uniform scale like setTransformScaled, but passes angle through to the shader's
        // rotation.
        glUniform4f(translateScaleLocation,
                (centerX - offsetX) * scale,
                (-centerY + offsetY) * scale,
                scale * size,
                scale * size);
        glUniform2f(angleDepthLocation, angle, depth);
    }

    @Override
    public void setTransformWithTexCoords(float centerX, float centerY, float scaleX, float scaleY, float angle, float depth) {
        // Scaling happens before rotation: with scale 1, scaleX 2, scaleY 1 and angle pi/2, vertex
        // (1, 0) becomes (2, 0) and then (0, 2).
        glUniform4f(translateScaleLocation, (centerX - offsetX) * scale, (-centerY + offsetY) * scale, scaleX * scale, scale * scaleY);
        glUniform2f(angleDepthLocation, angle, depth);
    }

    @Override
    public void updateBuffer(int geometryBuffer, int inputVertices) {
        // Logs if data is already loaded, then overwrites it.
        if (this.vertexCount != -1) {
            Logger.log(Level.SEVERE, "BasicShader.UpdateBuffer called with loaded buffers!");
        }
        this.vertexCount = inputVertices;
        glBindBuffer(GL_ARRAY_BUFFER, geometryBuffer);
        // Interleaved at 16 bytes per vertex: x, y at byte 0 and u, v at byte 8.
        glVertexAttribPointer(positionLocation, 2, GL_FLOAT, false, 16, 0);
        glVertexAttribPointer(texCoordLocation, 2, GL_FLOAT, false, 16, 8);
        glBindBuffer(GL_ARRAY_BUFFER, 0);
    }

    public void updateBuffers(FloatBuffer fillBuffer, int progressBuffer, int vertices) {
        if (this.vertexCount != -1) {
            Logger.log(Level.SEVERE, "BasicShader.UpdateBuffers called with loaded buffers!");
        }
        this.vertexCount = vertices;
        // Positions come from client memory and texture coordinates from progressBuffer. A client
        // pointer needs no array buffer bound, and every method here leaves it unbound.
        glVertexAttribPointer(positionLocation, 2, GL_FLOAT, false, 8, fillBuffer);
        glBindBuffer(GL_ARRAY_BUFFER, progressBuffer);
        glVertexAttribPointer(texCoordLocation, 2, GL_FLOAT, false, 8, 0);
        glBindBuffer(GL_ARRAY_BUFFER, 0);
    }

    @Override
    public void resetBuffer() {
        // Same as clearBuffers, without the log.
        this.vertexCount = -1;
    }

    @Override
    public void drawTriangles() {
        // GL ignores any leftover vertices past the last full triangle.
        if (this.vertexCount < 3) {
            Logger.log(Level.SEVERE, "BasicShader.DrawTriangles called with < 3 vertices!");
        }
        glDrawArrays(GL_TRIANGLES, 0, vertexCount);
    }

    @Override
    public void setTexCoordPointer(FloatBuffer texCoordPointer) {
        glVertexAttribPointer(texCoordLocation, 2, GL_FLOAT, false, 8, texCoordPointer);
    }

    /**
     * For subclasses with their own sources, which must use the same attribute and uniform names
     * for these lookups to find them.
     */
    protected BasicShader(String vertexShader, String fragmentShader, int[] vertexBuffers, int[] texCoordBuffers, int[] vertexCounts) {
        super(vertexShader, fragmentShader);

        this.vertexBuffers = vertexBuffers;
        this.texCoordBuffers = texCoordBuffers;
        this.vertexCounts = vertexCounts;

        positionLocation = glGetAttribLocation(program, "aPos");
        texCoordLocation = glGetAttribLocation(program, "aTex");
        aspectLocation = glGetUniformLocation(program, "uAspect");
        translateScaleLocation = glGetUniformLocation(program, "uTranslateScale");
        angleDepthLocation = glGetUniformLocation(program, "uAngleDepth");
        colorLocation = glGetUniformLocation(program, "uColor");
        glUniform1i(glGetUniformLocation(program, "uTex"), 0);
    }
}
