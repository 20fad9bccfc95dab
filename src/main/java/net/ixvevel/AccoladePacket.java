/*
 * Builds and parses the accolade message. encode writes a header carrying the request id, then one
 * byte and one int. decode reads a type byte and then an optional int, so a payload made only of
 * the type byte still parses.
 */
package net.ixvevel;

import app.packet2.RawPacket;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.logging.Level;
import logging.Logger;

public class AccoladePacket extends Packet
{
	public byte accoladeType;
	public int accoladeValue;
	public AccoladePacket()
	{
		super(PacketType.ACCOLADE);
		this.accoladeType = (byte) 0;
	}

	public static byte[] encode(PacketWriter writer, int requestId, int sel, int trackId)
	{
		try
		{
			Packet.writeHeaderWithRequestId(writer, PacketType.ACCOLADE, requestId);
			writer.writeByte(sel);
			writer.writeInt(trackId);
		}
		catch (Exception e)
		{
			Logger.log(Level.SEVERE, "Exception occurred writing data. " + e.toString(), e);
			// Any exception while writing is logged and turned into a null result, so callers must
			// check for null before sending.
			return null;
		}
		return writer.toBytes();
	}

	@Override
	public boolean decode(RawPacket data) throws IOException
	{
		this.requestId = data.requestId;
		DataInputStream input = new PacketInputStream(new ByteArrayInputStream(data.data));
		this.accoladeType = input.readByte();
		// A one-byte payload leaves accoladeValue at 0.
		if (input.available() > 0)
		{
			this.accoladeValue = input.readInt();
		}
		else
		{
			this.accoladeValue = 0;
		}

		return true;
	}
}
