package app.packet2;

/**
 * Wire type 106. BasePacket.create makes it; nothing in the client reads its body.
 */
public final class Command extends BasePacket {
    public Command() {
        super((byte) 106);
    }
}
