package app.packet2;

/**
 * Wire type 2. BasePacket.create makes it; nothing in the client reads its body.
 */
public final class InputPacket extends BasePacket {
    public InputPacket() {
        super((byte) 2);
    }
}
