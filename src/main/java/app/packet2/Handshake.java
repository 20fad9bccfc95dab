/*
 * Decodes a handshake frame (type 4): copies the tick, skips a leading string, reads id, and reads
 * horizon only when bytes remain, resetting it to 0 otherwise so a reused instance holds no old
 * value.
 */
package app.packet2;

import java.io.ByteArrayInputStream;

public final class Handshake extends BasePacket {
	public int id;
	public int horizon = 0;

	public Handshake() {
		super((byte) 4);
	}

	@Override
	public final boolean read(Frame packet) {
		try {
			tick = packet.tick;
			PacketReader reader = new PacketReader(new ByteArrayInputStream(packet.data));
			reader.readUTF();
			id = reader.readInt();
			if (reader.available() > 0) {
				horizon = reader.readInt();
			} else {
				horizon = 0;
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
