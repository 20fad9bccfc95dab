/*
 * Reads types 33 and 66, chosen by the mode passed to the constructor: mode 1 maps to 66 and every
 * other mode to 33. Both modes read the same layout, a short, a byte and an optional trailing int.
 * Only the tick is stored.
 */
package app.packet2;

import java.io.ByteArrayInputStream;

public final class ModePacket extends BasePacket {
    public final int mode;

    public ModePacket(int mode) {
        // Any mode other than 1, not just 0, receives type 33.
        super(mode != 1 ? (byte) 33 : (byte) 66);
        this.mode = mode;
    }

    @Override
    public final boolean read(Frame frame) {
        try {
            byte[] data = frame.data;
            int tick = frame.tick;
            switch (this.mode) {
                case 0: {
                    this.tick = tick;
                    PacketReader r = new PacketReader(new ByteArrayInputStream(data));
                    r.readShort(); r.readByte();
                    // The trailing int is read only while bytes remain, so a frame without it
                    // still succeeds.
                    if (r.available() > 0) r.readInt();
                    return true;
                }
                default: {
                    this.tick = tick;
                    PacketReader r = new PacketReader(new ByteArrayInputStream(data));
                    r.readShort(); r.readByte();
                    if (r.available() > 0) r.readInt();
                    return true;
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows any exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
