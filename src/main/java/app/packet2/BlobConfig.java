package app.packet2;

/**
 * Wire type 95. BasePacket.create makes it; nothing in the client reads its body.
 */
public final class BlobConfig extends BasePacket {
    public BlobConfig() {
        super((byte) 95);
    }
}
