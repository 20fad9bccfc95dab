/*
 * Carries one count for type 7. encode writes the header, then a leading int and the count. read
 * skips that leading int and keeps the count, so the two layouts match.
 */
package app.packet2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class CountPacket extends BasePacket {
    public int count;


    /**
     * Any failed write makes this return null instead of throwing, so callers must check the
     * result. writeHeader resets the supplied writer before anything is written.
     */
    public static byte[] encode(PacketWriter w, int unused, int tickValue, int count) {
        try {
            writeHeader((byte) 7, tickValue, w);
            w.writeInt(unused);
            w.writeInt(count);
        } catch (Exception e) {
            return null;
        }
        return w.toByteArray();
    }

    public CountPacket(){
        super((byte) 7);
    }

    public CountPacket(int tick, int count)
    {
        super((byte) 7);
        this.tick = tick;
        this.count = count;
    }

    @Override
    public final boolean read(Frame f) {
        try {
            byte[] b = f.data;
            tick = f.tick;
            DataInputStream d = new PacketReader(new ByteArrayInputStream(b));
            // Skips the leading int that encode writes before the count.
            d.readInt();
            this.count = d.readInt();
            return true;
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
