package app.packet2;

/**
 * Wire type 64. BasePacket.create makes it; nothing in the client reads its body.
 */
public final class Type64Packet extends BasePacket {
    public Type64Packet() {
        super((byte) 64);
    }
}
