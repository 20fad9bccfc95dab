package app.packet2;

/**
 * Wire type 1. BasePacket.create makes it; nothing in the client reads its body.
 */
public final class Missile extends BasePacket {
    public Missile() {
        super((byte) 1);
    }
}
