package app.packet2;

/**
 * Wire type 68. BasePacket.create makes it; nothing in the client reads its body.
 */
public final class Type68Packet extends BasePacket {
    public Type68Packet() {
        super((byte) 68);
    }
}
