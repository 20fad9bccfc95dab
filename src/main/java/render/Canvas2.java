package render;

/**
 * Drawing of a blob: its mesh buffers, where and how big it stands, and the draw itself.
 */
public interface Canvas2 {
    void loadBlobBuffers(int bandIndex);

    void unloadBlobBuffers();

    void setPositionSize(float centerX, float centerY, float width, float unused);

    void setPositionSizeRotation(float centerX, float centerY, float width, float rotation, float unused);

    void setRectangle(float centerX, float centerY, float width, float height, float rotation, float unused);

    void drawSphere();

    void drawSphereAlt();
}
