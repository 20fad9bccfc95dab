/*
 * Draws textured triangles with independent x and y scale, a chosen depth, a tint color and an
 * optional rainbow effect. The camera works as in the grid shader: setViewport stores center and
 * zoom, and setTransform turns a world position and size into the uTranslateScale uniform. Buffers
 * follow the particle shader's order: onBind, updateBuffer, drawTriangles, clearBuffers, with the
 * vertexCount sentinel only feeding log messages. setDefaults restores identity transform, white
 * color and rainbow off; the constructor calls it while the program is in use.
 */
package graphics.shader;

import android.opengl.GLES20;

import java.util.logging.Level;

import logging.Logger;

public class PlayerTextShader extends ShaderProgram {
    private final int posLocation;
    private final int texLocation;
    private final int translateScaleLocation;
    private final int aspectLocation;
    private final int depthLocation;
    private final int colorLocation;
    private final int rgbEnabledLocation;
    /**
     * -1 means no buffer is loaded.
     */
    private int vertexCount = -1;
    private float centerX;
    private float centerY;
    private float scale;

    public PlayerTextShader() {
        // uRGBEnabled picks the fragment mode: exactly -1 gives texture times color, 1 or more
        // shifts a sine rainbow along texture x, and 0 up to 1 shifts it along texture y. Red,
        // blue and green sines are a third of a cycle apart. Because the hue is multiplied by 2π,
        // whole units add full cycles, so 1.25 gives the same shift as 0.25 but across x.
        super("precision mediump float;" + "attribute vec2 aPos;" + "attribute vec2 aTex;" + "varying vec2 vTex;" + "uniform float uAspect;" + "uniform vec4 uTranslateScale;" + "uniform float uDepth;" + "" + "void main() {" + "float xScaled = aPos.x * uTranslateScale.z;" + "float yScaled = aPos.y * uTranslateScale.w;" + "" + "gl_Position.x = (xScaled + uTranslateScale.x) * uAspect;" + "gl_Position.y = yScaled + uTranslateScale.y;" + "gl_Position.z = uDepth;" + "gl_Position.w = 1.0;" + "" + "vTex = aTex;" + "" + "}", "" + "precision mediump float;" + "" + "const float M_PI = 3.141592653589793;" + "uniform vec4 uColor;" + "uniform float uRGBEnabled;" + "varying lowp vec2 vTex;" + "uniform sampler2D uTex;" + "" + "void main() {" + "   if ( uRGBEnabled == -1.0)" + "   {" + "       vec4 rgba = texture2D(uTex, vTex);" + "       gl_FragColor = rgba *  uColor;" + "   }" + "   else if(uRGBEnabled >= 1.0)" + "   {" + "       float hue = (vTex.x + uRGBEnabled) * M_PI * 2.0;" + "" + "       float r = sin(hue + M_PI * 2.0 * 0.0 / 3.0) * 1.0 / 2.0 + 0.5;" + "       float b = sin(hue + M_PI * 2.0 * 1.0 / 3.0) * 1.0 / 2.0 + 0.5;" + "       float g = sin(hue + M_PI * 2.0 * 2.0 / 3.0) * 1.0 / 2.0 + 0.5;" + "" + "       gl_FragColor = texture2D(uTex, vTex) * uColor * vec4(r, g, b, 1.0);" + "   }" + "   else if(uRGBEnabled >= 0.0)" + "   {" + "       float hue = (vTex.y + uRGBEnabled) * M_PI * 2.0;" + "" + "       float r = sin(hue + M_PI * 2.0 * 0.0 / 3.0) * 1.0 / 2.0 + 0.5;" + "       float b = sin(hue + M_PI * 2.0 * 1.0 / 3.0) * 1.0 / 2.0 + 0.5;" + "       float g = sin(hue + M_PI * 2.0 * 2.0 / 3.0) * 1.0 / 2.0 + 0.5;" + "" + "       gl_FragColor = texture2D(uTex, vTex) * uColor * vec4(r, g, b, 1.0);" + "   }" + "}");
        this.posLocation = GLES20.glGetAttribLocation(this.program, "aPos");
        this.texLocation = GLES20.glGetAttribLocation(this.program, "aTex");
        this.translateScaleLocation = GLES20.glGetUniformLocation(this.program, "uTranslateScale");
        this.aspectLocation = GLES20.glGetUniformLocation(this.program, "uAspect");
        this.depthLocation = GLES20.glGetUniformLocation(this.program, "uDepth");
        this.rgbEnabledLocation = GLES20.glGetUniformLocation(this.program, "uRGBEnabled");
        this.colorLocation = GLES20.glGetUniformLocation(this.program, "uColor");

        // Sampler on unit 0, set while this program is in use.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(this.program, "uTex"), 0);
        this.setDefaults();
    }

    @Override
    public void onUnbind() {
        super.onUnbind();
        GLES20.glDisableVertexAttribArray(this.posLocation);
        GLES20.glDisableVertexAttribArray(this.texLocation);
    }

    @Override
    public void onBind() {
        super.onBind();
        GLES20.glEnableVertexAttribArray(this.posLocation);
        GLES20.glEnableVertexAttribArray(this.texLocation);
    }

    public void setDefaults() {
        GLES20.glUniform4f(this.translateScaleLocation, 0, 0, 1, 1);
        GLES20.glUniform1f(this.aspectLocation, 1.0f);
        GLES20.glUniform1f(this.depthLocation, 0.0f);

        // -1 selects the plain textured mode.
        GLES20.glUniform1f(this.rgbEnabledLocation, -1.0f);
        GLES20.glUniform4f(colorLocation, 1.0f, 1.0f, 1.0f, 1.0f);
    }

    public void setViewport(float aspect, float cx, float cy, float scale) {
        GLES20.glUniform1f(this.aspectLocation, aspect);
        this.centerX = cx;
        this.centerY = cy;
        this.scale = scale;
    }

    public void setTransform(float x, float y, float sx, float sy, float depth) {
        // sx and sy are each multiplied by the zoom, so sx = 2 with scale = 0.5 reaches the shader
        // as 1; depth goes straight to gl_Position.z.
        GLES20.glUniform4f(this.translateScaleLocation, (x - centerX) * scale, (-y + centerY) * scale, sx * scale, sy * scale);
        GLES20.glUniform1f(this.depthLocation, depth);
    }


    public void setColorArray(float[] color) {
        // Reads only the first four elements as r, g, b, a; a shorter array throws
        // ArrayIndexOutOfBoundsException.
        GLES20.glUniform4f(colorLocation, color[0], color[1], color[2], color[3]);
    }

    public void clearBuffers() {
        if (vertexCount == -1) {
            Logger.log(Level.SEVERE, "PlayerTextShader.ClearBuffers called with no loaded buffers!");
        }
        this.vertexCount = -1;
    }

    public void updateBuffer(int buffer, int vertexCount) {
        if (this.vertexCount != -1) {
            Logger.log(Level.SEVERE, "PlayerTextShader.UpdateBuffer called with loaded buffers!");
        }
        this.vertexCount = vertexCount;

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffer);
        // Four floats per vertex (x, y, u, v): 16-byte stride, texture coordinates at byte 8.
        GLES20.glVertexAttribPointer(this.posLocation, 2, GLES20.GL_FLOAT, false, 16, 0);
        GLES20.glVertexAttribPointer(this.texLocation, 2, GLES20.GL_FLOAT, false, 16, 8);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    public void setRgbEnabled(float enabled) {
        // -1 for plain, 0 to under 1 for a rainbow along y, 1 and above for one along x.
        GLES20.glUniform1f(this.rgbEnabledLocation, enabled);
    }

    public void drawTriangles() {
        if (vertexCount < 3) {
            Logger.log(Level.SEVERE, "PlayerTextShader.DrawTriangles called with < 3 vertices!");
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, this.vertexCount);
    }
}
