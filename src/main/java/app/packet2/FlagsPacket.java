/*
 * Consumes a type-86 frame: it records the tick and reads an int and a byte. Then comes an
 * optional boolean, and then an optional boolean that, when true, is followed by an int. Only the
 * tick is kept.
 */
package app.packet2;

import app.game.MathUtil;

import java.io.ByteArrayInputStream;

public final class FlagsPacket extends BasePacket {

    @Override
    public final boolean read(Frame f) {
        try {
            byte[] b = f.data;
            tick = f.tick;
            PacketReader r = new PacketReader(new ByteArrayInputStream(b));
            r.readInt();
            r.readByte();

            final int VAL_ID = MathUtil.zero;
            if ( r.available() > 0) {
                r.readBoolean();
            }
            if (r.available() > 0) {
                // The int is on the wire only when this flag is true, so it must be read
                // conditionally to stay aligned.
                if (r.readBoolean()){
                    r.readInt();
                }
            }
            return true;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public FlagsPacket() {
        super((byte) 86);
    }

    // Rethrows any exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
