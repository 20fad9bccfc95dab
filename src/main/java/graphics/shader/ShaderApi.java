/*
 * Declares rendering operations with no behaviour of their own: buffer and texture binding,
 * aspect, scale, offset, translation and color setters, vertex uploads, primitive choice, and
 * triangle drawing with buffer load and clear calls.
 */
package graphics.shader;

import java.nio.FloatBuffer;

public interface ShaderApi {
    void bindBuffer(int buffer);

    void bindTexture(int val);

    void setAspect(float aspect);

    void setScale(float x, float y);

    void setOffset(float x, float y);

    void setColor(float r, float g, float b, float a);

    void setTranslate(float x, float y);

    void setTranslateScale(float x, float y, float scale);

    void setColorArray(float[] val);

    void uploadBuffer(FloatBuffer buffer, int offset, int vertexCount);

    void setTransformArray(float[] val);

    void setRgbEnabled(float val);

    void drawTriangles();

    void updateBuffer(int buffer, int vertexCount);

    void clearBuffers();

    void uploadVertices(FloatBuffer buffer);

    void reset();

    void setPrimitive(int primitive);
}
