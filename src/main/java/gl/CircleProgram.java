package gl;

/**
 * The selection circle's drawing state, taken from the renderer's view each time the surface
 * changes: aspect ratio, screen offset and scale.
 */
public final class CircleProgram {
    public float aspectRatio;
    public float offsetX;
    public float offsetY;
    public float cameraShake;
}
