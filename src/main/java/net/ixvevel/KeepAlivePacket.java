/*
 * Encodes and decodes keep-alive messages that carry three ints: session id, game server address
 * and a flag. Only the address is stored on decode. The session id is skipped, and the flag is
 * consumed only when present. toString renders the address through TimeUtil.formatAddress.
 */
package net.ixvevel;

import app.packet2.RawPacket;

import app.game.TimeUtil;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.logging.Level;
import logging.Logger;

public class KeepAlivePacket extends Packet {
	public ClientSession sender;
	
	public int gameServerAddress;

	
	public KeepAlivePacket() {
		super(PacketType.KEEP_ALIVE);
	}
	
	/**
	 * A write exception is logged and returns null.
	 */
	public static byte[] writeKeepAlive(PacketWriter w, int id, int sessionId, int gsAddress, int flag) {
		try {
			writeHeaderWithRequestId(w, PacketType.KEEP_ALIVE, id);
			w.writeInt(sessionId);
			w.writeInt(gsAddress);
			w.writeInt(flag);
		} catch (Exception e) {
			Logger.log(Level.SEVERE, "Exception occurred writing data. " + e.toString(), e);
			return null;
		}
		return w.toBytes();
	}
	
	@Override
	public boolean decode(RawPacket p) throws IOException {
		// The raw packet must actually be a ClientSession, or this cast throws ClassCastException.
		sender = (ClientSession)p;
		requestId = p.requestId;
		DataInputStream s = new PacketInputStream(new ByteArrayInputStream(p.data));
		s.readInt(); // sessionId
		gameServerAddress = s.readInt();
		// The flag is optional, so an eight-byte payload decodes too.
		if(s.available() > 0) {
			s.readInt(); // flag
		}
		return true;
	}
	
	@Override
	public String toString() {
		return "KEEP_ALIVE: gsaddress " + TimeUtil.formatAddress(gameServerAddress);
	}

}
