package app.gl;

import java.nio.FloatBuffer;

/**
 * Calls of the 3D textured programs (StarShader, TextureEffectShader): matrix, colour, buffers and
 * texture effect.
 */
public interface TexturedShader {
    void setColorComponents(float[] color);

    void setPvmMatrix(float[] matrix);

    void setPackedColor(int color);

    void setColor(float r, float g, float b, float alpha);

    void setTexCoords(FloatBuffer buffer);

    void setVertexBuffers(FloatBuffer buffer, int bufferId, int vertexCount);

    void bindTexCoordBuffer(int bufferId);

    void updateBuffer(int bufferId, int vertexCount);

    void updateBufferForBlobRendering();

    void flushBuffer();

    void drawArrays();

    void drawElements(int indexCount);

    void setTexRotation(float rotation);

    void setTexRevolution(float widthFactor, float angle);

    void setTexZoom(float zoomX, float zoomY);

    void setTexOffset(float offsetX, float offsetY);

    void setRgbEnabled(float type);

    void setColorSampler(float r, float g, float b);
}
