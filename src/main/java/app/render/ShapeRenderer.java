package app.render;

import java.nio.FloatBuffer;

/**
 * Draw calls of the 2D shape program (EffectProgram) that the renderer makes through this type.
 */
public interface ShapeRenderer {
    void bindTexture(int buffer);

    void clear();

    void setRange(int buffer, int count);

    void setColor(float[] color);

    void setColor(int color);

    void setUniformTransform(float x, float y, float size, float angle, float depth);

    void setFullTransform(float x, float y, float width, float height, float angle, float depth);

    void setUniformScaleTransform(float x, float y, float size, float depth);

    void setRangeNoop();

    void redrawFan();

    void draw();

    void setVertices(FloatBuffer texCoords);

    void setBufferIndex(int index);

    void bindBuffers(FloatBuffer positions, int texCoordBuffer, int count);
}
