/*
 * Declares a packet with no fields of its own, tagged with type code 91.
 */
package app.packet2;

public final class EmptyMessage extends BasePacket {
    public EmptyMessage() {
        super((byte) 91);
    }
}
