/*
 * Carries an x,y pair under type code 80. read copies the tick and the source RawPacket and reads
 * two ints; encode writes the same code, a tick and both ints and returns the writer's bytes, so
 * the two methods must keep the same field order.
 */
package app.packet2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.logging.Level;

public final class Position extends BasePacket {
	public int x;
	public int y;
	public RawPacket source;

	public Position() {
		super((byte) 80);
	}

	@Override
	public final boolean read(Frame packet) {
		try {
			tick = packet.tick;
			source = (RawPacket) packet;
			DataInputStream in = new PacketReader(new ByteArrayInputStream(packet.data));
			x = in.readInt();
			y = in.readInt();
			return true;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Returns null if any write throws, so callers must check the result before sending it.
	 */
	public static byte[] encode(PacketWriter writer, int tick, int x, int y) {
		try {
			BasePacket.writeHeader((byte) 80, tick, writer);
			writer.writeInt(x);
			writer.writeInt(y);
		} catch (Exception ex) {
			Level level = Level.SEVERE;
			ex.toString();
			return null;
		}
		return writer.toByteArray();
	}

	@Override
	public final String toString() {
		return tick + " " + x + " " + y;
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
