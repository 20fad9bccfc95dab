package software.torrozo.nebulous.application;

import org.robolectric.shadows.ShadowLooper;

/** A frame of the game screen as the renderer's thread would run it (no GL thread runs under Robolectric). */
public final class GameFrames {

    private GameFrames() {}

    /** Runs the main looper, then lays out each activity's controls and ticks its client's world. */
    public static void frame(MainActivity... activities) throws InterruptedException {
        Thread.sleep(25);
        ShadowLooper.idleMainLooper();
        for (MainActivity activity : activities) {
            activity.gameNotifier.setViewSize(activity.gameView.getWidth(), activity.gameView.getHeight());
            synchronized (activity.gameClient.lock) {
                activity.gameClient.getCurrentGame().tick();
            }
        }
    }
}
