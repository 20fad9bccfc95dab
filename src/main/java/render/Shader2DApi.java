package render;

import java.nio.FloatBuffer;

/**
 * The flat drawing calls of a shader (colour, buffers, 2D placement); BlobRenderer takes them
 * and passes them on to the shader in use.
 */
public interface Shader2DApi {
    void bindBuffer(int bufferId);

    void bindTexture(int textureId);

    void setAspect(float aspect);

    void setScale(float scaleX, float scaleY);

    void setOffset(float offsetX, float offsetY);

    void setColor(float red, float green, float blue, float alpha);

    void setTranslate(float translateX, float translateY);

    void setTranslateScale(float translateX, float translateY, float scale);

    void setColorArray(float[] values);

    void uploadBuffer(FloatBuffer buffer, int bufferId, int vertexCount);

    void setRgbEnabled(float value);

    void drawTriangles();

    void updateBuffer(int bufferId, int vertexCount);

    void clearBuffers();

    void uploadVertices(FloatBuffer buffer);
}
