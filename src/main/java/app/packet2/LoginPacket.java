package app.packet2;

import app.game.Effect;
import java.io.ByteArrayInputStream;
import java.util.logging.Level;

public final class LoginPacket extends BasePacket {
    public int version;
    public String name;

    /**
     * Writes a type-76 frame directly to {@code out}.
     *
     * Body after the header:
     *   mode id (byte), version (int), -1 (int), empty UTF string,
     *   floor (boolean), team (byte), points (int), landOn (boolean), jailed (boolean)
     */
    public static byte[] encodeLogin(PacketWriter out, int tick, Effect mode, int version, boolean floor, byte team, int points, boolean landOn, boolean jailed) {
        try {
			writeHeader((byte)76, tick,out);
            out.writeByte(mode.id);
            out.writeInt(version);
			out.writeInt(-1);
			out.writeUTF("");
            out.writeBoolean(floor);
            out.writeByte(team);
			out.writeInt(points);
			out.writeBoolean(landOn);
			out.writeBoolean(jailed);
		} catch(Exception e) { Level severe = Level.SEVERE; e.toString(); return null; }
        return out.toByteArray();
    }

    @Override 
	public boolean read(Frame frame) {
        try {
			tick=frame.tick;
            PacketReader in=new PacketReader(new ByteArrayInputStream(frame.data));
			{ byte _bmo=in.readByte(); Effect effect=Effect.MODES[(_bmo<0||_bmo>=4)?0:_bmo]; }
            // The first int is the version; the -1 after it is skipped.
			version=in.readInt();
            in.readInt();
			name=in.readUTF();
			in.readBoolean();
			// The trailing team, points and flag pair are optional. Each group is read only if
			// bytes remain, and the two flags are read together.
			if (in.available() > 0) {
				in.readByte();
			}
			if (in.available() > 0) {
				in.readInt();
			}
			if (in.available() > 0) {
				in.readBoolean();
				in.readBoolean();
			}

        } catch(Throwable t){ throw sneak(t); } return true;
    }

    public LoginPacket() { super((byte)76); }

    private static <T extends Throwable> RuntimeException sneak(Throwable t) throws T {
        throw (T) t;
    }
}
