package app.packet2;

/**
 * Wire type 42. BasePacket.create makes it; nothing in the client reads its body.
 */
public final class Type42Packet extends BasePacket {
    public Type42Packet() {
        super((byte) 42);
    }
}
