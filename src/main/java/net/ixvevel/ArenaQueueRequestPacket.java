/*
 * Encodes and decodes the arena queue request: a static writer emits the request-id header plus a
 * fixed sequence of fields, and decode reads the same sequence back, accepting payloads that stop
 * after the boolean.
 */
package net.ixvevel;

import app.packet2.RawPacket;

import app.game.TimeUtil;
import software.torrozo.nebuluous_engine.arenas.ArenaMode;
import arena.Tristate;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.logging.Level;
import logging.Logger;

public class ArenaQueueRequestPacket extends Packet {

	public ArenaQueueRequestPacket() {
		super(PacketType.ARENA_QUEUE_REQUEST);
	}

	public static byte[] writeArenaQueueData(PacketWriter out, int stat1, ArenaMode stat2, Tristate stat3, boolean stat4,
			int stat6, int stat5) {
		try {
			Packet.writeHeaderWithRequestId(out, PacketType.ARENA_QUEUE_REQUEST, stat1);

			// Each enum travels as one ordinal byte, so decode maps it back with the matching
			// fromOrdinal or fromByte lookup.
			out.writeByte(stat2.ordinal());
			out.writeByte(stat3.ordinal());
			out.writeBoolean(stat4);
			out.writeInt(stat5);
			out.writeInt(stat6);
		} catch (Exception e) {
			Logger.log(Level.SEVERE, "Exception occurred writing data.\n" + e.toString(), e);
			return null;
		}

		return out.toBytes();
	}

	@Override
	public boolean decode(RawPacket packet) throws IOException {
		this.requestId = packet.requestId;

		PacketInputStream in = new PacketInputStream(new ByteArrayInputStream(packet.data));

		ArenaMode.fromOrdinal(in.readByte());
		Tristate.fromByte(in.readByte());

		in.readBoolean();

		// Each trailing int is read only if bytes remain; the second one, which the writer fills
		// from stat6, is passed to TimeUtil.sync.
		if (in.available() > 0)
			in.readInt();

		if (in.available() > 0) {
			int clientVersion = in.readInt();
			TimeUtil.sync(clientVersion);
		}

		return true;
	}
}
