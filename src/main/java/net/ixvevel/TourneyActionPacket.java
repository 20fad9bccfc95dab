/*
 * Encodes and decodes a tourney action request. The writer emits the request-id header, an id int,
 * the action ordinal and two booleans, adding an int only when the second boolean is true. Decode
 * reads the same layout back into the accepted flag.
 */
package net.ixvevel;

import app.packet2.RawPacket;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.logging.Level;
import logging.Logger;
import software.torrozo.nebuluous_engine.tourneys.TourneyAction;

public class TourneyActionPacket extends Packet {
	public boolean accepted;

	public TourneyActionPacket() {
		super(PacketType.TOURNEY_ACTION);
	}

	public static byte[] writeTourneyAction(PacketWriter out, int stat1, int stat2, TourneyAction stat3,
			boolean stat4, boolean stat5, int stat6) {
		try {
			Packet.writeHeaderWithRequestId(out, PacketType.TOURNEY_ACTION, stat1);
			out.writeInt(stat2);
			out.writeByte(stat3.ordinal());
			out.writeBoolean(stat4);
			out.writeBoolean(stat5);

			// The trailing int exists only when stat5 is true; decode mirrors this by reading it
			// only after a true second boolean.
			if (stat5) {
				out.writeInt(stat6);
			}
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
		int tourneyId = in.readInt();
		byte typeId = in.readByte();

		TourneyAction type = TourneyAction.fromByte(typeId);

		if (in.available() > 0) {
			boolean isFirst = in.readBoolean();

			if (in.available() > 0) {
				// Assigns and tests in one step. If the first boolean arrives without the second,
				// accepted is set false; with neither, it keeps its current value.
				if (this.accepted = in.readBoolean()) {
					int toTourneyId = in.readInt();
				}
			} else {
				this.accepted = false;
			}
		}

		return true;
	}
}
