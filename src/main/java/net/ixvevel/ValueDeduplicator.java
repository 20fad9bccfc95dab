/*
 * Tracks the last accepted byte to flag repeats, with a separate wrapping byte counter handed out
 * by nextSequence.
 */
package net.ixvevel;

public class ValueDeduplicator {

    private byte sequence = 0;
    private byte last = 0;
    private int skip = 0;
    private boolean duplicate = false;

    public byte getLast() {
        return last;
    }

    public byte nextSequence() {
        return ++sequence;
    }

    /**
     * A repeat of last sets duplicate and leaves last unchanged; a pending skip instead accepts
     * the value unconditionally.
     */
    public void accept(byte value) {
        if (skip != 0) {
            skip--;
        }
        else {
            if (value == last) {
                duplicate = true;
                return;
            }
        }
        last = value;
        duplicate = false;
    }

    public boolean isDuplicate() {
        return duplicate;
    }

    public void reset() {
        sequence = 0;
        last = -1;
        // After reset the next value is always accepted, even -1.
        skip = 1;
        duplicate = false;
    }
}
