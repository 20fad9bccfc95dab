/*
 * Decodes a presence status change result by reading one status byte and mapping it to a
 * PresenceStatus.
 */
package net.ixvevel;

import app.packet2.RawPacket;
import app.packet2.PacketReader;

import app.game.PresenceStatus;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class ClientStatusChangeResultPacket extends Packet {

	public ClientStatusChangeResultPacket() {
		super(PacketType.CLIENT_STATUS_CHANGE_RESULT);
	}

	@Override
	public boolean decode(RawPacket packet) throws IOException {
		DataInputStream in = new PacketReader(new ByteArrayInputStream(packet.data));
		// readByte is signed, so a byte above 127 arrives negative and, like an index past the
		// enum, raises IOException.
		int statusIndex = in.readByte();
		if (statusIndex < 0 || statusIndex >= PresenceStatus.VALUES.length)
			throw new IOException("Invalid presence status: " + statusIndex);
		PresenceStatus status = PresenceStatus.VALUES[statusIndex];
		return true;
	}

}
