/*
 * Carries a list of server ids. encode writes a count byte, then the serverId of each
 * ServerListing as an int, then a trailing salt int. decode reads the count and that many ints
 * into statuses, and skips the trailing int when it is present.
 */
package net.ixvevel;

import app.packet2.RawPacket;

import app.game.ServerListing;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import logging.Logger;

public class AccountStatusRequestPacket extends Packet
{
	public int[] statuses;
	public int count = 0;
	public AccountStatusRequestPacket() { super(PacketType.ACCOUNT_STATUS_REQUEST); }
	public static byte[] encode(PacketWriter writer, int requestId, List<ServerListing> results, int sourceSalt)
	{
		try
		{
			Packet.writeHeaderWithRequestId(writer, PacketType.ACCOUNT_STATUS_REQUEST, requestId);
			writer.writeByte(results.size());
			Iterator result = results.iterator();
			while (result.hasNext())
			{
				ServerListing listing = (ServerListing) result.next();
				writer.writeInt(listing.serverId);
			}
			writer.writeInt(sourceSalt);
		}
		catch (Exception e)
		{
			Logger.log(Level.SEVERE, "Exception occurred writing data. " + e.toString(), e);
			return null;
		}
		return writer.toBytes();
	}

	@Override
	public boolean decode(RawPacket data) throws IOException
	{
		this.requestId = data.requestId;
		DataInputStream input = new PacketInputStream(new ByteArrayInputStream(data.data));
		// Masking with 0xFF reads the count as unsigned, from 0 to 255, so a byte of 0xC8 gives
		// 200 rather than -56.
		this.count = input.readByte() & 0xFF;
		if (this.count < 0)
		{
			this.count = 0;
		}

		if (this.count > 256)
		{
			this.count = 256;
		}

		this.statuses = new int[this.count];
		for (int i = 0; i < this.count; i++)
		{
			int value = input.readInt();
			this.statuses[i] = value;
		}
		// The trailing salt int is read and then dropped.
		if (input.available() > 0)
		{
			input.readInt();
		}
		return true;
	}
}
