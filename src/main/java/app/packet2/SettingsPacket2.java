/*
 * Builds and parses type-107 frames carrying a mode byte, a level byte and two ints; parsing
 * clamps mode to 0–2 and level to 0–4 and accepts shorter bodies.
 */
package app.packet2;

import java.io.ByteArrayInputStream;
import java.util.logging.Level;

public final class SettingsPacket2 extends BasePacket {
    public byte mode;
    public byte level;
    public int value;

    /**
     * Writes a type-107 encoded frame directly to the provided PacketWriter.
     * @param out PacketWriter to use
     */
    public static byte[] encodeSettings(PacketWriter out, int tick, byte mode, byte level, int value, int value2) {
        // Any write failure returns null instead of bytes.
        try {
			writeHeader((byte)107, tick,out);
            out.writeByte(mode);
            out.writeByte(level);
            out.writeInt(value);
            out.writeInt(value2);
        } catch(Exception e) { Level severe = Level.SEVERE; e.toString(); return null; }
        return out.toByteArray();
    }

    @Override 
	public boolean read(Frame f) {
        try {
            tick = f.tick;
			PacketReader in=new PacketReader(new ByteArrayInputStream(f.data));
			{ byte _bmd=in.readByte(); mode=(_bmd<0||_bmd>=3)?0:_bmd; }
			// A body holding only the mode byte leaves level and value at 0; a level byte of 7 is
			// read as 0.
			if (in.available() > 0) {
				{ byte _blv=in.readByte(); level=(_blv<0||_blv>=5)?0:_blv; }
				// Skips the first int, so value takes the second one, which encodeSettings writes
				// as value2.
				in.readInt();
			}else level=0;
			if (in.available() > 0) {
                value=in.readInt();
			}else value=0;
        }catch(Throwable t){ throw sneak(t); } return true;
    }
    public SettingsPacket2() { super((byte)107); }

    private static <T extends Throwable> RuntimeException sneak(Throwable t) throws T {
        throw (T) t;
    }
}
