/*
 * Writes a spectate request as seven fields after the request header: gameId, team, channel
 * string, language, countryId, ownerAccess and sessionId. decode walks the same order but keeps
 * only requestId. A write exception is logged and returns null.
 */
package net.ixvevel;

import app.packet2.RawPacket;

import app.game.ClientRecord;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.logging.Level;
import logging.Logger;

public class SpectateGameRequestPacket extends Packet {
	
	public ClientRecord spectateOption;
	
	public SpectateGameRequestPacket() {
		super(PacketType.SPECTATE_GAME_REQUEST);
	}

	public static byte[] writeSpectateGameRequest(PacketWriter w, int id, int gameId, int team, String channel, int language, int countryId, int ownerAccess, int sessionId) {
		try {
			writeHeaderWithRequestId(w, PacketType.SPECTATE_GAME_REQUEST, id);
			w.writeInt(gameId);
			w.writeInt(team);
			w.writeUTF(channel);
			w.writeInt(language);
			w.writeInt(countryId);
			w.writeInt(ownerAccess);
			w.writeInt(sessionId);
		} catch(Exception e) {
			Logger.log(Level.SEVERE, "Exception occurred writing data. " + e.toString(), e);
			return null;
		}
		return w.toBytes();
	}

	@Override
	public boolean decode(RawPacket p) throws IOException {
		requestId = p.requestId;
		DataInputStream s = new PacketInputStream(new ByteArrayInputStream(p.data));
		// Each field is read and discarded. This still matters, because a payload shorter than the
		// writer's layout makes these reads throw an IOException instead of decoding silently.
		s.readInt(); // gameId
		s.readInt(); // team
		s.readUTF(); // channel
		s.readInt(); // language
		s.readInt(); // countryId
		s.readInt(); // ownerAccess
		s.readInt(); // sessionId
		
		return true;
	}
}
