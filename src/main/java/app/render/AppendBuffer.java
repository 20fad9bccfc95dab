package app.render;

/** A growing vertex buffer (texture coordinates); the renderer holds an array of them but reads no member yet. */
public final class AppendBuffer {
}
