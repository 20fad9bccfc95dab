package app.packet2;

/**
 * Wire type 10. BasePacket.create makes it; nothing in the client reads its body.
 */
public final class GamePreset extends BasePacket {
    public GamePreset() {
        super((byte) 10);
    }
}
