/*
 * Builds the arena queue request: a header with the request id, then an int, a boolean and an int.
 * decode consumes the same fields but keeps only the request id.
 */
package net.ixvevel;

import app.packet2.RawPacket;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.logging.Level;
import logging.Logger;

public class TeamArenaQueueRequestPacket extends Packet
{
	public TeamArenaQueueRequestPacket() { super(PacketType.TEAM_ARENA_QUEUE_REQUEST); }
	public static byte[] encode(PacketWriter writer, int requestId, int queueId, boolean arenaSize, int beamPing)
	{
		try
		{
			Packet.writeHeaderWithRequestId(writer, PacketType.TEAM_ARENA_QUEUE_REQUEST, requestId);
			writer.writeInt(queueId);
			writer.writeBoolean(arenaSize);
			writer.writeInt(beamPing);
		}
		catch (Exception e)
		{
			Logger.log(Level.SEVERE, "Exception occurred writing data.\n" + e.toString(), e);
			return null;
		}
		return writer.toBytes();
	}

	@Override
	public boolean decode(RawPacket data) throws IOException
	{
		this.requestId = data.requestId;
		DataInputStream input = new PacketInputStream(new ByteArrayInputStream(data.data));
		input.readInt();
		input.readBoolean();
		// The trailing int is optional, so a payload that ends after the boolean still decodes.
		if (input.available() > 0)
		{
			input.readInt();
		}

		return true;
	}
}
