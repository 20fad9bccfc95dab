/*
 * Measures round-trip latency to host:port over the given UDP socket. It resolves and connects,
 * sends a header-only packet of type 117, waits for one datagram, and reports the elapsed
 * milliseconds through session.onEvent. Any failure inside the try reports Integer.MAX_VALUE
 * instead.
 */
package app.game;

import app.packet2.BasePacket;
import app.packet2.PacketWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Objects;

public final class PingTask implements Runnable
{
	public final ServerConnection owner;
	public final Listener session;
	public final DatagramSocket socket;
	public final String host;
	public final int port;
	
	public PingTask(ServerConnection owner, Listener session, DatagramSocket socket, String host, int port)
	{
		this.owner = owner;
		this.session = session;
		this.socket = socket;
		this.host = host;
		this.port = port;
	}
	
	@Override
	public final void run()
	{
		DatagramSocket ds = socket;
		String host = this.host;
		int port = this.port;
		// If messageHandler is null, the NullPointerException is thrown before the try, so run
		// exits without calling onEvent.
		owner.messageHandler.getClass();
		int result = Integer.MAX_VALUE;
		try
		{
			InetAddress ia = InetAddress.getByName(host);
			ds.setReceiveBufferSize(65536);
			ds.setSendBufferSize(65536);
			ds.connect(ia, port);
			PacketWriter pw = new PacketWriter();
			byte[] bytes = null;
			try
			{
				BasePacket.writeHeader((byte) 117, 0, pw);
				bytes = pw.toByteArray();
			}
			catch(Exception ex)
			{
				// bytes stays null, so the ping is aborted below
			}
			// If header writing failed, this throws into the outer catch, so the result stays
			// Integer.MAX_VALUE.
			Objects.requireNonNull(bytes);
			DatagramPacket dp = new DatagramPacket(bytes, pw.byteCount());
			long start = System.currentTimeMillis();
			ds.send(dp);
			// Only the arrival of a reply matters. The one-byte buffer keeps the first byte, and
			// the rest of a longer datagram is discarded.
			ds.receive(new DatagramPacket(new byte[1], 1));
			long end = System.currentTimeMillis();
			ds.close();
			result = (int) (end - start);
		}
		catch(Exception e)
		{
			// any failure reports the maximum latency
		}
		session.onEvent(result);
	}
}
