/*
 * Encodes and decodes voice data as one leading byte followed by the raw audio bytes. The writer
 * calls that byte listeners, while decode stores it as voiceSender. A write exception is logged
 * and returns null.
 */
package net.ixvevel;

import app.packet2.RawPacket;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.logging.Level;
import logging.Logger;

public class VoiceDataPacket extends Packet {
	
	public int voiceSender;
	public byte[] voiceData;
	
	public VoiceDataPacket() {
		super(PacketType.VOICE_DATA);
	}
	
	public static byte[] writeVoiceData(PacketWriter w, int id, int listeners, byte[] data) {
		try {
			writeHeaderWithRequestId(w, PacketType.VOICE_DATA, id);
			w.writeByte(listeners);
			// Data longer than 8611 bytes is cut to its first 8611. A 9000-byte array therefore
			// sends only 8611 bytes.
			w.write(data, 0, Math.min(data.length, 8611));
		} catch (Exception e) {
			Logger.log(Level.SEVERE, "Exception occurred writing data. " + e.toString(), e);
			return null;
		}
		return w.toBytes();
	}

	@Override
	public boolean decode(RawPacket p) throws IOException {
		requestId = p.requestId;
		PacketInputStream s = new PacketInputStream(new ByteArrayInputStream(p.data));
		voiceSender = s.readByte();
		// Everything after the first byte becomes voiceData. The payload carries no length field,
		// so the audio ends where the packet ends.
		s.read(voiceData = new byte[s.available()]);
		return true;
	}

}
