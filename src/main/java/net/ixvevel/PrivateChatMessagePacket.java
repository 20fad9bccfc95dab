/*
 * Carries a private chat message. The static writer emits a request with placeholder sender
 * fields. Decode reads the full record, caps the message text and validates the optional colour
 * block.
 */
package net.ixvevel;

import app.packet2.RawPacket;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.logging.Level;
import logging.Logger;

public class PrivateChatMessagePacket extends Packet {
	public int senderId;
	public int recipientId;
	public String senderName;
	public String message;
	public long timestamp;
	public byte[] accountColors;

	public PrivateChatMessagePacket() {
		super(PacketType.PRIVATE_CHAT_MESSAGE);
	}

	public static byte[] writePrivateChatMessage(PacketWriter out, int stat1, int stat2, String stat3, int stat4) {
		try {
			Packet.writeHeaderWithRequestId(out, PacketType.PRIVATE_CHAT_MESSAGE, stat1);
			// The writer sends -1 as sender id, an empty sender name, timestamp 0 and a
			// zero-length colour block; the recipient id and text come from stat2 and stat3, and
			// stat4 trails as an int.
			out.writeInt(-1);
			out.writeInt(stat2);
			out.writeUTF("");
			out.writeUTF(stat3);
			out.writeLong(0L);
			out.writeByte(0);
			out.writeInt(stat4);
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
		this.senderId = in.readInt();
		this.recipientId = in.readInt();
		this.senderName = in.readUTF();
		this.message = in.readUTF();

		// Texts longer than 200 chars are cut to their first 200; e.g. a 250-char message keeps
		// chars 0..199.
		if (this.message.length() > 200) {
			this.message = this.message.substring(0, 200);
		}

		this.timestamp = in.readLong();

		if (in.available() > 0) {
			// The length byte is signed, so values from 128 up read as negative and are rejected,
			// along with anything over 16.
			int accountColorsLength = in.readByte();

			if (accountColorsLength < 0 || accountColorsLength > 16)
				throw new RuntimeException("INVALID ACCOUNT COLORS LENGTH!");

			this.accountColors = new byte[accountColorsLength];

			in.readFully(this.accountColors, 0, this.accountColors.length);
		} else {
			this.accountColors = new byte[0];
		}

		// Consumes the trailing int, written from stat4, when it is present.
		if (in.available() > 0) {
			in.readInt();
		}

		return true;
	}
}
