package app.packet2;

import java.io.ByteArrayInputStream;
import java.util.logging.Level;

// 108: data
public final class DataPacket extends BasePacket {
    public byte[] data;
    /**
     * Writes a type-108 encoded frame directly to the provided PacketWriter.
     * @param out PacketWriter to use
     * @param data payload bytes to include
     */
    public static byte[] encodeData(PacketWriter out, int tick, byte[] data) {
        try {
			writeHeader((byte)108, tick,out);
            // A leading zero byte, which read() skips.
            out.writeByte(0);
            // The payload is capped at 8611 bytes and the rest is dropped. A null array ends in
            // the catch and returns null.
            int n = Math.min(data.length, 8611);
            out.write(data, 0, n);
        } catch(Exception e) { Level severe = Level.SEVERE; e.toString(); return null; }
        return out.toByteArray();
    }

    @Override 
	public boolean read(Frame f) {
        try {
            tick=f.tick;
            PacketReader in=new PacketReader(new ByteArrayInputStream(f.data));
			in.readByte();
			// Everything after the skipped byte is the payload. An empty remainder gives a
			// zero-length array.
			data=new byte[in.available()];
			in.read(data);
        }catch(Throwable t){ throw sneak(t); } return true;
    }

    public DataPacket() { super((byte)108); }

    private static <T extends Throwable> RuntimeException sneak(Throwable t) throws T {
        throw (T) t;
    }
}
