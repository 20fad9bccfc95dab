package app.packet2;

public final class RawPacket extends Frame {
    public RawPacket(byte opcode, int sequence, byte[] payload) {
        super(opcode, sequence, payload);
    }

    @Override
    public final String toString() {
        // throw null always raises NullPointerException, so don't log or concatenate instances.
        throw null;
    }
}
