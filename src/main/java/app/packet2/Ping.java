/*
 * Reads a ping frame (type 47): copies the tick, reads one byte, and reads a trailing int only
 * when bytes remain, so both the short and the long form parse.
 */
package app.packet2;

import java.io.ByteArrayInputStream;

public final class Ping extends BasePacket {
	public Ping() {
		super((byte) 47);
	}

	@Override
	public final boolean read(Frame packet) {
		try {
			tick = packet.tick;
			PacketReader in = new PacketReader(new ByteArrayInputStream(packet.data));
			in.readByte();
			if (in.available() > 0) {
				in.readInt();
			}
			return true;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
