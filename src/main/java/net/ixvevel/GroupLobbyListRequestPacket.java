/*
 * Builds and parses the group lobby list request. The writer emits a short and two bytes, then
 * optional filters, each as one byte where -1 stands for null. Decode reads that layout back but
 * keeps only the two rank filters in fields. It guards each optional section with an available()
 * check, so a payload that ends early still decodes and leaves the remaining fields at their
 * defaults.
 */
package net.ixvevel;

import app.packet2.RawPacket;

import app.game.GameMode;
import app.game.ServerCapacity;
import app.game.WorldSize;
import software.torrozo.nebuluous_engine.lobbies.LobbyType;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.logging.Level;
import logging.Logger;

public class GroupLobbyListRequestPacket extends Packet {
	/**
	 * Null when the request carried -1 or when the payload ended before the rank bytes.
	 */
	public Integer maxRank;
	public Integer minRank;

	public GroupLobbyListRequestPacket() {
		super(PacketType.GROUP_LOBBY_LIST_REQUEST);
	}

	public static byte[] writeGroupLobbyRequest(PacketWriter out, int stat1, short stat2, byte stat3, LobbyType stat4,
			GameMode stat5, WorldSize stat6, Boolean stat7, Integer stat9, Integer stat8, ServerCapacity stat16,
			Boolean stat10, Boolean stat11, boolean stat12, int stat13, Boolean stat14) {
		try {
			Packet.writeHeaderWithRequestId(out, PacketType.GROUP_LOBBY_LIST_REQUEST, stat1);

			out.writeShort(stat2);
			out.writeByte(stat3);
			out.writeByte(stat4.ordinal());
			out.writeByte((stat5 == null) ? -1 : stat5.ordinal());
			out.writeByte((stat6 == null) ? -1 : stat6.ordinal());
			out.writeByte((stat7 == null) ? -1 : (stat7 ? 1 : 0));
			// Ranks go out as single bytes, so only values in -128..127 survive the round trip,
			// and -1 is reserved for null.
			out.writeByte((stat9 == null) ? -1 : stat9);
			out.writeByte((stat8 == null) ? -1 : stat8);
			out.writeByte((stat16 == null) ? -1 : stat16.ordinal());

			out.writeByte((stat10 == null) ? -1 : (stat10 ? 1 : 0));
			out.writeByte((stat11 == null) ? -1 : (stat11 ? 1 : 0));
			out.writeBoolean(stat12);
			out.writeInt(stat13);
			out.writeByte((stat14 == null) ? -1 : (stat14 ? 1 : 0));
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

		int pageIndex = in.readShort();
		byte groupSize = in.readByte();
		LobbyType faction = LobbyType.fromOrdinal(in.readByte());

		// The five bytes in this block follow a single available() check, so a payload must carry
		// all five or none of them.
		if (in.available() > 0) {
			GameMode gameModeId = GameMode.fromByteOrNull(in.readByte());
			WorldSize arenaType = WorldSize.fromByteOrNull(in.readByte());
			// Skips the byte the writer fills from stat7; minRank then takes the byte written from
			// stat9, and maxRank takes the one written from stat8.
			in.readByte();

			this.minRank = Integer.valueOf((int) in.readByte());
			if (this.minRank == -1)
				this.minRank = null;

			this.maxRank = Integer.valueOf((int) in.readByte());
			if (this.maxRank.intValue() == -1)
				this.maxRank = null;
		}

		if (in.available() > 0) {
			ServerCapacity serverCapacity = ServerCapacity.fromByteOrNull(in.readByte());
		}

		if (in.available() > 0)
			in.readByte();
		
		if (in.available() > 0)
			in.readByte();

		if (in.available() > 0)
			in.readBoolean();

		if (in.available() > 0)
			in.readInt();

		if (in.available() > 0)
			in.readByte();

		return true;
	}
}
