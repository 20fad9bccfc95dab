/*
 * Encodes and decodes voice control messages. The writer always emits a listening state byte, a
 * scope byte, the session id and a volume level. decode accepts shorter payloads, filling the
 * scope and volume with defaults. The session id is consumed but not kept. A write exception is
 * logged and returns null.
 */
package net.ixvevel;

import app.packet2.RawPacket;

import app.voice.ChannelType;
import app.voice.ListeningState;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.logging.Level;
import logging.Logger;

public class VoiceControlPacket extends Packet {
	
	public ListeningState channel;
	public ChannelType voiceScope;
	public int volumeLevel;
	
	public VoiceControlPacket() {
		super(PacketType.VOICE_CONTROL);
	}
	
	public static byte[] writeControl(PacketWriter w, int id, ListeningState channel, ChannelType voiceScope, int sessionId, int volumeLevel) {
		try {
			writeHeaderWithRequestId(w, PacketType.VOICE_CONTROL, id);
			w.writeByte(channel.ordinal());
			w.writeByte(voiceScope.ordinal());
			w.writeInt(sessionId);
			w.writeInt(volumeLevel);
		} catch(Exception e) {
			Logger.log(Level.SEVERE, "Exception occurred writing data. " + e.toString(), e);
			return null;
		}
		return w.toBytes();
	}

	public boolean decode(RawPacket p) throws IOException {
		requestId = p.requestId;
		DataInputStream s = new PacketInputStream(new ByteArrayInputStream(p.data));
		channel = ListeningState.fromByte(s.readByte());
		// The scope and session id are treated as a pair. If only the state byte is present, the
		// scope defaults to ChannelType.GAME.
		if (s.available() > 0) {
			voiceScope = ChannelType.fromByte(s.readByte());
			s.readInt(); //sessionId
		} else {
			voiceScope = ChannelType.GAME;
		}
		// Without a volume int, volumeLevel falls back to 0.
		if (s.available() > 0) {
			volumeLevel = s.readInt();
		} else {
			volumeLevel = 0;
		}
		
		return true;
	}
}
