package app.render;

/** A draw layer of the renderer; the renderer holds an array of them but reads no member yet. */
public final class RenderLayer {
}
