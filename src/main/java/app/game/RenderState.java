package app.game;

/** The renderer's state of the world it last drew; the renderer holds one but reads no member yet. */
public final class RenderState {
}
