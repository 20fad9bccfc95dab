package app.render;

/**
 * Texture-effect uniforms of a shape program (TextureProgram2) that the renderer sets through
 * this type.
 */
public interface ShaderUniforms extends ShapeRenderer {
    void use();

    void setTexRotation(float rotation);

    void setTexRevolution(float widthFactor, float angle);

    void setTexZoom(float zoomX, float zoomY);

    void setTexOffset(float offsetX, float offsetY);

    void setRgbEnabled(float type);

    void setColorSampler(float r, float g, float b);
}
