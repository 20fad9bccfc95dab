/*
 * Keeps the 11 newest accepted timestamps and the last notify time for RequestThrottle. head is
 * the next slot to overwrite, so offset -1 is the newest entry.
 */
package app.throttle;

public class TimestampRing {

    private final long[] timestamps;

    long lastNotified;
    private int head;

    public TimestampRing() {
        this.lastNotified = 0;
        this.timestamps = new long[11];
        this.head = 0;
    }

    /**
     * Wraps only once, so offsets must lie between -length and length-1.
     */
    private int wrapIndex(int index) {
        index = head + index;

        if (index < 0) {
            index += timestamps.length;
        }

        if (index >= timestamps.length) {
            index -= timestamps.length;
        }

        return index;
    }

    long timestampAt(int distanceFromHead) {
        return timestamps[wrapIndex(distanceFromHead)];
    }

    void record(long now) {
        timestamps[head] = now;
        head++;

        if (head >= timestamps.length) {
            head -= timestamps.length;
        }
    }

}
