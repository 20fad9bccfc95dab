/*
 * Wraps a MatchSettings payload. Plain decode returns false, decodeExtended reads the payload from
 * the packet data, and serialize writes a header without a request id, followed by the payload's
 * own encoding.
 */
package net.ixvevel;

import app.packet2.RawPacket;

import app.game.MatchSettings;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.logging.Level;
import logging.Logger;

public class PlayerSessionStatsPacket extends Packet {

	public MatchSettings payload;

	public PlayerSessionStatsPacket() {
		super(PacketType.PLAYER_SESSION_STATS_UPDATE_INTERNAL);
	}

	@Override
	public boolean decode(RawPacket packet) {
		return false;
	}

	@Override
	public boolean decodeExtended(RawPacket packet) throws IOException {
		PacketInputStream in = new PacketInputStream(new ByteArrayInputStream(packet.data));
		// MatchSettings reads its own fields from the stream, so the layout of the data bytes is
		// entirely the payload's.
		this.payload = new MatchSettings(in);

		return true;
	}

	/**
	 * Writes the packet header followed by the payload.
	 * 
	 * @return the encoded bytes, or null if writing failed
	 */
	public byte[] serialize(PacketWriter out) {
		try {

			Packet.writeHeader(out, PacketType.PLAYER_SESSION_STATS_UPDATE_INTERNAL);

			// A null payload throws here; the catch logs it and the method returns null.
			payload.write(out);
		} catch (Exception e) {
			Logger.log(Level.SEVERE, "Exception occurred writing data.\n" + e.toString(), e);
			return null;
		}

		return out.toBytes();
	}

	public PlayerSessionStatsPacket(int stat1, int stat2,
			MatchSettings stat3, String name, short stat4) {
		super(PacketType.PLAYER_SESSION_STATS_UPDATE_INTERNAL);

		this.payload = stat3;
	}
}
