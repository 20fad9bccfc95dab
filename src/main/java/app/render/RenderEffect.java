package app.render;

/** A screen effect of the renderer; the renderer holds an array of them but reads no member yet. */
public final class RenderEffect {
}
