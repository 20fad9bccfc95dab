package app.control;

import android.graphics.PointF;

/**
 * One recorded press: the time since the event before it, and where it landed. Two presses are
 * the same touch when they land on the same point, whatever their timing.
 */
final class TimedTouch {
    final long durationMs;
    final PointF point;

    TimedTouch(long durationMs, PointF point) {
        this.durationMs = durationMs;
        this.point = point;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TimedTouch && point.equals(((TimedTouch) o).point);
    }

    @Override
    public int hashCode() {
        return point.hashCode();
    }
}
