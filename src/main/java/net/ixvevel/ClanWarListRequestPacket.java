/*
 * Builds and parses a clan war list request. The builder writes the header with a request id, then
 * a short, a byte, a boolean and an int. decode reads the same fields in that order and keeps only
 * the request id.
 */
package net.ixvevel;

import app.packet2.RawPacket;
import app.packet2.PacketReader;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.logging.Level;
import logging.Logger;

public class ClanWarListRequestPacket extends Packet {

	public ClanWarListRequestPacket() {
		super(PacketType.CLAN_WAR_LIST_REQUEST);
	}

	/**
	 * Any write failure is logged and yields null instead of bytes, so callers must check the
	 * result.
	 */
	public static byte[] buildClanWarListRequest(PacketWriter buffer, int requestId, short health, byte level, boolean afk,
			int state) {
		try {
			writeHeaderWithRequestId(buffer, PacketType.CLAN_WAR_LIST_REQUEST, requestId);
			buffer.writeShort(health);
			buffer.writeByte(level);
			buffer.writeBoolean(afk);
			buffer.writeInt(state);
		} catch (Exception e) {
			Logger.log(Level.SEVERE, "Exception occurred writing data.\n" + e.toString(), e);
			return null;
		}
		return buffer.toBytes();
	}

	@Override
	public boolean decode(RawPacket packet) throws IOException {
		requestId = packet.requestId;
		DataInputStream in = new PacketReader(new ByteArrayInputStream(packet.data));
		in.readShort();
		in.readByte();
		in.readBoolean();
		// The trailing int is optional, so payloads that end after the boolean still decode.
		if (in.available() > 0) {
			in.readInt();
		}
		return true;
	}

}
