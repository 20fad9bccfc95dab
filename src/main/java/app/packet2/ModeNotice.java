/*
 * Handles a type 48 frame holding one status byte; read indexes PresenceStatus.VALUES only when
 * the byte falls within the array bounds, so an out-of-range code raises no index error, and read
 * returns true either way.
 */
package app.packet2;

import app.game.PresenceStatus;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class ModeNotice extends BasePacket {
	public ModeNotice() {
		super((byte) 48);
	}

	@Override
	public final boolean read(Frame packet) {
		try {
			DataInputStream in = new PacketReader(new ByteArrayInputStream(packet.data));
			byte statusCode = in.readByte();
			if (statusCode >= 0 && statusCode < PresenceStatus.VALUES.length) {
				PresenceStatus status = PresenceStatus.VALUES[statusCode];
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
