/*
 * Runnable with two roles for CustomSkinFragment. In mode 0 it loops on its own thread until the
 * fragment's stopped flag is set. Every 20 ms it moves offsetX and offsetY by 2 for each direction
 * flag that is set, and posts a mode 1 copy to the UI thread. That copy applies the offsets
 * through updateOffsetViews.
 */
package app.ui2;

public final class WheelAnimationTask implements Runnable
{
    public final CustomSkinFragment customSkinFragment;
    public final int mode;

    public WheelAnimationTask(CustomSkinFragment customSkinFragment, int i)
    {
        this.mode = i;
        this.customSkinFragment = customSkinFragment;
    }

    @Override
    public final void run() {
        int i = this.mode;
        CustomSkinFragment customSkinFragment3 = this.customSkinFragment;
        if (i == 0) {
            while (!customSkinFragment3.stopped) {
                // A monotonic clock in milliseconds, so nextTickTime must be set on this same
                // nanoTime-based clock.
                long j = System.nanoTime() / 1000000L;
                long j2 = customSkinFragment3.nextTickTime;
                // -1 pauses movement. Once the time is reached the offsets change on every pass,
                // because the loop never advances nextTickTime; holding increaseX for one second
                // adds about 100.
                if (j2 != -1 && j >= j2) {
                    if (customSkinFragment3.increaseX) {
                        customSkinFragment3.offsetX += 2.0f;
                    }
                    // Opposite flags set together cancel out for that axis.
                    if (customSkinFragment3.decreaseX) {
                        customSkinFragment3.offsetX -= 2.0f;
                    }
                    if (customSkinFragment3.decreaseY) {
                        customSkinFragment3.offsetY -= 2.0f;
                    }
                    if (customSkinFragment3.increaseY) {
                        customSkinFragment3.offsetY += 2.0f;
                    }
                    if (customSkinFragment3.activity != null) {
                        // Offsets are changed here, but the views are updated only through this
                        // UI-thread post.
                        customSkinFragment3.activity.runOnUiThread(new WheelAnimationTask(customSkinFragment3, 1));
                    }
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException unused) {
                }
            }
            return;
        }
        customSkinFragment3.updateOffsetViews();
    }
}
