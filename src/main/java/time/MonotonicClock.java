package time;

import android.os.SystemClock;

/**
 * Milliseconds since boot, which never jump when the wall clock is changed.
 */
public class MonotonicClock implements Clock {
    public long now() {
        return SystemClock.elapsedRealtime();
    }
}
