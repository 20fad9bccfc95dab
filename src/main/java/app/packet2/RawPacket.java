package app.packet2;

public class RawPacket extends Frame {
    /** The packet's type byte read as 0..255 (a PacketType ordinal for the lobby protocol). */
    public final int typeId;
    /** The 4-byte request id that follows the type byte, or 0 for types that carry none. */
    public final int requestId;

    public RawPacket(int opcode, int sequence, byte[] payload) {
        super((byte) opcode, sequence, payload);
        this.typeId = opcode & 0xFF;
        this.requestId = sequence;
    }

    @Override
    public final String toString() {
        // throw null always raises NullPointerException, so don't log or concatenate instances.
        throw null;
    }
}
