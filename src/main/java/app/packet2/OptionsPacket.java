/*
 * Consumes a type-84 frame: it records the tick and reads a short and a byte. Then up to two
 * booleans and an int follow, each read only while bytes remain. Only the tick is kept.
 */
package app.packet2;

import java.io.ByteArrayInputStream;

public final class OptionsPacket extends BasePacket {

    @Override
    public final boolean read(Frame f) {
        try {
            byte[] b = f.data;
            tick = f.tick;
            PacketReader r = new PacketReader(new ByteArrayInputStream(b));
            r.readShort();
            r.readByte();

            // The optional fields are positional, so a frame with just one extra byte yields only
            // the first boolean.
            if ( r.available() > 0) {
                r.readBoolean();
            }
            if ( r.available() > 0) {
                r.readBoolean();
            }
            if ( r.available() > 0) {
                r.readInt();
            }
            return true;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public OptionsPacket(){
        super((byte) 84);
    }

    // Rethrows any exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
