package game;

/** Whether the renderer draws its debug figures (frame rate, counts) over the game. */
public final class DebugOverlay {
    public static boolean visible;

    private DebugOverlay() {
    }
}
