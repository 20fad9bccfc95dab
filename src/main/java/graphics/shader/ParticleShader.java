/*
 * Draws textured triangles tinted by a color uniform; each vertex is scaled, rotated by an angle
 * and translated, then its x is scaled by aspect. Callers own the vertex buffer: onBind enables
 * both attribute arrays, updateBuffer points them at a buffer and records its vertex count,
 * drawTriangles draws that many, and clearBuffers marks the buffer released. The vertexCount
 * sentinel only produces log messages for calls out of this order; no call is refused. Uniform
 * setters act on the program currently in use, so they belong after onBind.
 */
package graphics.shader;

import android.opengl.GLES20;

import java.util.logging.Level;

import logging.Logger;

public class ParticleShader extends ShaderProgram
{
    private final int posLocation;
    private final int texLocation;
    private final int aspectLocation;
    private final int scaleLocation;
    private final int translateAngleLocation;
    private final int colorLocation;
    /**
     * -1 means no buffer is loaded; updateBuffer sets a count and clearBuffers restores -1.
     */
    private int vertexCount = -1;

    public ParticleShader()
    {
        // Rotation uses uTranslateAngle.z in radians, as GLSL sin and cos expect, applied after
        // scaling and before the xy translation; depth is fixed at 0.
        super("precision lowp float;" +
                "attribute vec2 aPos;" +
                "attribute vec2 aTex;" +
                "" +
                "uniform float uAspect;" +
                "uniform float uScale;" +
                "uniform vec3 uTranslateAngle;" +
                "" +
                "varying vec2 vTex;" +
                "" +
                "void main() {" +
                "   float xScaled = aPos.x * uScale;" +
                "   float yScaled = aPos.y * uScale;" +
                "" +
                "   float xRot = xScaled * cos(uTranslateAngle.z) - yScaled * sin(uTranslateAngle.z);" +
                "   float yRot = yScaled * cos(uTranslateAngle.z) + xScaled * sin(uTranslateAngle.z);" +
                "" +
                "   gl_Position.x = (xRot + uTranslateAngle.x) * uAspect;" +
                "   gl_Position.y = yRot + uTranslateAngle.y;" +
                "   gl_Position.z = 0.0;" +
                "   gl_Position.w = 1.0;" +
                "" +
                "   vTex = aTex;" +
                "" +
                "}", "" +
                "precision lowp float;" +
                "" +
                "varying lowp vec2 vTex;" +
                "" +
                "uniform sampler2D uTex;" +
                "uniform vec4 uColor;" +
                "" +
                "void main() {" +
                "   gl_FragColor = texture2D(uTex, vTex) * uColor;" +
                "}");
        this.posLocation = GLES20.glGetAttribLocation(this.program, "aPos");
        this.texLocation = GLES20.glGetAttribLocation(this.program, "aTex");
        this.aspectLocation = GLES20.glGetUniformLocation(this.program, "uAspect");
        this.scaleLocation = GLES20.glGetUniformLocation(this.program, "uScale");
        this.translateAngleLocation = GLES20.glGetUniformLocation(this.program, "uTranslateAngle");
        this.colorLocation = GLES20.glGetUniformLocation(this.program, "uColor");

        // The sampler reads texture unit 0; setting it here works because the base constructor
        // leaves this program in use.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(this.program, "uTex"), 0);
    }

    @Override
    public void onUnbind()
    {
        super.onUnbind();
        GLES20.glDisableVertexAttribArray(this.posLocation);
        GLES20.glDisableVertexAttribArray(this.texLocation);
    }

    @Override
    public void onBind()
    {
        super.onBind();
        GLES20.glEnableVertexAttribArray(this.posLocation);
        GLES20.glEnableVertexAttribArray(this.texLocation);
    }

    public void setAspect(float aspect)
    {
        GLES20.glUniform1f(this.aspectLocation, aspect);
    }

    public void setScale(float scale)
    {
        GLES20.glUniform1f(this.scaleLocation, scale);
    }

    public void setTranslateAngle(float x, float y, float angle)
    {
        GLES20.glUniform3f(this.translateAngleLocation, x, y, angle);
    }

    public void clearBuffers()
    {
        if (vertexCount == -1)
        {
            Logger.log(Level.SEVERE, "LevelUpParticleShader.ClearBuffers called with no loaded buffers!");
        }
        // The reset happens even after the error is logged.
        this.vertexCount = -1;
    }

    public void setColor(float r, float g, float b, float a)
    {
        GLES20.glUniform4f(this.colorLocation, r, g, b, a);
    }

    public void updateBuffer(int buffer, int vertexCount)
    {
        if (this.vertexCount != -1)
        {
            Logger.log(Level.SEVERE, "LevelUpParticleShader.UpdateBuffer called with loaded buffers!");
        }
        this.vertexCount = vertexCount;

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffer);
        // Interleaved vertices of four floats (x, y, u, v) give a 16-byte stride, with texture
        // coordinates 8 bytes in.
        GLES20.glVertexAttribPointer(this.posLocation, 2, GLES20.GL_FLOAT, false, 16, 0);
        GLES20.glVertexAttribPointer(this.texLocation, 2, GLES20.GL_FLOAT, false, 16, 8);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    public void drawTriangles()
    {
        if (vertexCount < 3)
        {
            Logger.log(Level.SEVERE, "LevelUpParticleShader.DrawTriangles called with < 3 vertices!");
        }
        // Draws even after logging a short vertex count.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, this.vertexCount);
    }
}
