/*
 * Builds and parses a group chat creation request. The builder writes the header with a request id
 * and one int, and logs and returns null on failure. decode keeps only the request id and reads
 * the int only when bytes remain.
 */
package net.ixvevel;

import app.packet2.RawPacket;
import app.packet2.PacketReader;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.logging.Level;
import logging.Logger;

public class GroupChatCreateRequestPacket extends Packet {

	public GroupChatCreateRequestPacket() {
		super(PacketType.GROUP_CHAT_CREATE_REQUEST);
	}

	public static byte[] buildGroupChatCreate(PacketWriter buffer, int requestId, int num) {
		try {
			writeHeaderWithRequestId(buffer, PacketType.GROUP_CHAT_CREATE_REQUEST, requestId);
			buffer.writeInt(num);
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
		if (in.available() > 0)
			in.readInt();
		return true;
	}
}
