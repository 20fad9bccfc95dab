package bitmaps;

/**
 * An overlay shown over the game view; while one is set the renderer raises the players' labels.
 */
public final class Overlay {
}
