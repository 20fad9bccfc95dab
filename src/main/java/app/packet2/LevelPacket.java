/*
 * Decodes a type-97 frame into a state byte and two optional ints, and records the tick.
 */
package app.packet2;

import java.io.ByteArrayInputStream;

public final class LevelPacket extends BasePacket {
    public int primary;
    public byte state = 0;
    public int secondary = 0;

    @Override
    public final boolean read(Frame f) {
        try {
            byte[] b = f.data;
            tick = f.tick;
            PacketReader f2 = new PacketReader(new ByteArrayInputStream(b));
            state = f2.readByte();
            // Each missing trailing int sets its field to 0, so values from an earlier read on the
            // same instance don't carry over. For example, a frame with only the state byte and
            // one int leaves secondary at 0.
            if (f2.available() > 0) { primary = f2.readInt(); } else { primary = 0; }
            if (f2.available() > 0) { secondary = f2.readInt(); } else { secondary = 0; }
            return true;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public LevelPacket() {
        super((byte) 97);
    }

    // Rethrows any exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
