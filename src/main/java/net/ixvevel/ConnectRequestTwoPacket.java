/*
 * Carries a protocol version and a client id after a header with the request id. decode also keeps
 * the incoming RawPacket as its ClientSession connection, so it accepts only ClientSession
 * instances.
 */
package net.ixvevel;

import app.packet2.RawPacket;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.logging.Level;
import logging.Logger;

public class ConnectRequestTwoPacket extends Packet
{
	public int protocolVersion;
	public int clientId;
	public ClientSession connection;
	public ConnectRequestTwoPacket() { super(PacketType.CONNECT_REQUEST_2); }
	public static byte[] encode(PacketWriter writer, int requestId, int protocolVersion, int clientId)
	{
		try
		{
			Packet.writeHeaderWithRequestId(writer, PacketType.CONNECT_REQUEST_2, requestId);
			// decode reads these two ints back in the same order, protocol version first.
			writer.writeInt(protocolVersion);
			writer.writeInt(clientId);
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
		// A RawPacket that is not a ClientSession throws ClassCastException here.
		this.connection = (ClientSession) data;
		DataInputStream input = new PacketInputStream(new ByteArrayInputStream(data.data));
		this.protocolVersion = input.readInt();
		this.clientId = input.readInt();
		return true;
	}

	@Override
	public String toString() { return this.requestId + " " + this.protocolVersion + " " + this.clientId; }
}
