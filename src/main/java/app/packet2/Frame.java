package app.packet2;

/**
 * One received message before decoding: its type byte, the tick (the 4-byte id after the type
 * byte) and the payload after them.
 */
public class Frame {
    public final byte type;
    public final int tick;
    public final byte[] data;

    public Frame(byte type, int tick, byte[] data) {
        this.type = type;
        this.tick = tick;
        this.data = data;
    }
}
