/*
 * Draws textured 3D triangles with one GL program that moves each vertex by a single
 * projection-view-model matrix. It tints the texture by a uniform color and can shade it by a
 * Lambert term against a fixed +z light. Geometry is loaded through updateBuffer, uploadBuffer or
 * reset, then drawn by drawTriangles, or drawn indexed through setPrimitive. vertexCount uses -1
 * for nothing loaded, as in BasicShader. The 2D setters are empty because only the matrix places
 * geometry.
 */
package graphics.shader;

import static android.opengl.GLES20.*;

import java.nio.FloatBuffer;
import java.util.logging.Level;

import logging.Logger;

public class BasicShader3D extends ShaderProgram implements ShaderApi {
    private final int positionLocation;
    private final int texCoordLocation;
    private final int pvmLocation;
    private final int lightingLocation;
    private final int colorLocation;
    /**
     * drawTriangles reads this; setPrimitive does not.
     */
    private int vertexCount = -1; // Number of vertices

    public BasicShader3D() {
        // The normal handed to the fragment stage is the model-space position. Shading is
        // therefore the cosine between a vertex's direction from the model origin and +z: (0, 0,
        // 2) gives 1.0 and (1, 0, 0) gives 0. Shading applies only when uEnableLighting equals
        // exactly 1.0, and alpha is never shaded.
        super(
            "precision mediump float;"
                + "attribute vec3 aPos;"
                + "attribute vec2 aTex;" // Input texture coordinate
                + "varying vec2 vTex;" // Output texture coordinate
                + "varying vec3 vNorm;" // Normal vector
                + "uniform mat4 uPVM;" // Projection * View * Model matrix
                + "void main() {"
                + "   vTex = aTex;"
                + "   gl_Position = uPVM * vec4(aPos, 1.0);"
                + "   vNorm = aPos;"
                + "}",
            "precision mediump float;" // fragment shader also needs 'float' precision
                + "varying lowp vec2 vTex;"
                + "varying vec3 vNorm;" // Normal vector

                + "uniform sampler2D uTex;" // Texture
                + "uniform float uEnableLighting;"
                + "uniform vec4 uColor;"
                + "void main() {"
                + "   float lambertian = uEnableLighting == 1.0 " +
                "? clamp(dot(vec3(0.0, 0.0, 1.0), normalize(vNorm)), 0.0, 1.0) " +
                ": 1.0;"
                + "   vec4 color = texture2D(uTex, vTex) * uColor;"
                + "   gl_FragColor = vec4(lambertian * color.rgb, color.a);"
                + "}"
        );

        positionLocation = glGetAttribLocation(program, "aPos");
        texCoordLocation = glGetAttribLocation(program, "aTex");
        pvmLocation = glGetUniformLocation(program, "uPVM");
        lightingLocation = glGetUniformLocation(program, "uEnableLighting");
        colorLocation = glGetUniformLocation(program, "uColor");

        glUniform1i(glGetUniformLocation(program, "uTex"), 0);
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

    public void setLightingEnabled(boolean enabled) {
        // Exactly 1.0 or 0.0, matching the shader's equality test.
        glUniform1f(lightingLocation, enabled ? 1.0f : 0.0f);
    }

    @Override
    public void setColorArray(float[] argb) {
        glUniform4f(colorLocation, argb[0], argb[1], argb[2], argb[3]);
    }

    @Override
    public void clearBuffers() {
        if (this.vertexCount == -1) {
            Logger.log(Level.SEVERE, "BasicShader3D.ClearBuffers called with no loaded buffers!");
        }
        this.vertexCount = -1;
    }

    @Override
    public void bindTexture(int texModel) {
        // Points aTex at a buffer of packed u, v floats; position and vertexCount are untouched.
        glBindBuffer(GL_ARRAY_BUFFER, texModel);
        glVertexAttribPointer(texCoordLocation, 2, GL_FLOAT, false, 8, 0);
        glBindBuffer(GL_ARRAY_BUFFER, 0);
    }

    @Override
    public void setColor(float r, float g, float b, float a) {
        glUniform4f(this.colorLocation, r, g, b, a);
    }

    @Override
    public void setScale(float height, float width) {

    }

    @Override
    public void setOffset(float x, float y) {

    }

    @Override
    public void updateBuffer(int geometryBuffer, int vertexCount) {
        if (this.vertexCount != -1) {
            Logger.log(Level.SEVERE, "BasicShader3D.UpdateBuffer called with loaded buffers!");
        }
        this.vertexCount = vertexCount;
        glBindBuffer(GL_ARRAY_BUFFER, geometryBuffer);
        // Interleaved at 20 bytes per vertex: x, y, z at byte 0 and u, v at byte 12.
        glVertexAttribPointer(positionLocation, 3, GL_FLOAT, false, 20, 0);
        glVertexAttribPointer(texCoordLocation, 2, GL_FLOAT, false, 20, 12);
        glBindBuffer(GL_ARRAY_BUFFER, 0);
    }

    @Override
    public void uploadBuffer(FloatBuffer buffer, int indexBuffer, int count) {
        if (this.vertexCount != -1) {
            Logger.log(Level.SEVERE, "BasicShader3D.UpdateBuffers called with loaded buffers!");
        }
        this.vertexCount = count;
        // Positions come from client memory as three packed floats each; texture coordinates come
        // from the buffer passed as indexBuffer.
        glVertexAttribPointer(positionLocation, 3, GL_FLOAT, false, 12, buffer);
        glBindBuffer(GL_ARRAY_BUFFER, indexBuffer);
        glVertexAttribPointer(texCoordLocation, 2, GL_FLOAT, false, 8, 0);
        glBindBuffer(GL_ARRAY_BUFFER, 0);
    }

    @Override
    public void drawTriangles() {
        if (this.vertexCount < 3) {
            Logger.log(Level.SEVERE, "BasicShader3D.DrawTriangles called with < 3 vertices!");
        }
        glDrawArrays(GL_TRIANGLES, 0, vertexCount);
    }

    @Override
    public void uploadVertices(FloatBuffer texCoordPointer) {
        glVertexAttribPointer(texCoordLocation, 2, GL_FLOAT, false, 8, texCoordPointer);
    }

    @Override
    public void bindBuffer(int color) {
        // Lowest byte is red and highest is alpha, as in BasicShader.setColorArgb.
        float r = (color >> 0 & 255) / 255.f;
        float g = (color >> 8 & 255) / 255.f;
        float b = (color >> 16 & 255) / 255.f;
        float a = (color >> 24 & 255) / 255.f;
        glUniform4f(colorLocation, r, g, b, a);
    }

    @Override
    public void setRgbEnabled(float r) {

    }

    @Override
    public void reset() {
        // Re-applies the 20-byte layout to whatever GL_ARRAY_BUFFER is bound at the call, so bind
        // the geometry first; vertexCount is unchanged.
        glVertexAttribPointer(positionLocation, 3, GL_FLOAT, false, 20, 0);
        glVertexAttribPointer(texCoordLocation, 2, GL_FLOAT, false, 20, 12);
    }

    @Override
    public void setPrimitive(int count) {
        // Draws count 32-bit indices from the start of the bound element array buffer, ignoring
        // vertexCount.
        glDrawElements(GL_TRIANGLES, count, GL_UNSIGNED_INT, 0);
    }

    @Override
    public void setTransformArray(float[] transform) {
        // Uploads one 4x4 matrix from transform[0..15], column-major since transpose is false.
        glUniformMatrix4fv(pvmLocation, 1, false, transform, 0);
    }

    @Override
    public void setTranslate(float x, float y) {

    }

    @Override
    public void setTranslateScale(float x, float y, float scale) {

    }

    @Override
    public void setAspect(float aspect) {

    }
}
