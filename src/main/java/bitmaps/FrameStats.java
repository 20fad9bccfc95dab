package bitmaps;

/**
 * The renderer's frame count and the time (ms) it last reached each frame, and how many frames
 * ran in the last full second.
 */
public final class FrameStats {
    public static int lastFrame;
    public static long lastFrameTime;
    public static int framesPerSecond;
    private static int secondStartFrame;
    private static long secondStartTime;

    private FrameStats() {
    }

    public static synchronized void record(int frame, long now) {
        lastFrame = frame;
        lastFrameTime = now;
        if (now - secondStartTime >= 1000L) {
            framesPerSecond = frame - secondStartFrame;
            secondStartFrame = frame;
            secondStartTime = now;
        }
    }
}
