/*
 * Immutable holder for one byte array. The reference is stored as given, not copied, so later
 * changes to the array show through.
 */
package settings;

public final class RawPayload {
    public final byte[] data;

    public RawPayload(byte[] data) {
        this.data = data;
    }
}
