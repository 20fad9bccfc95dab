package net.ixvevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.game.Avatar;
import app.game.EjectType;
import app.game.Halo;
import app.game.Hat;
import app.game.ItemEffect;
import app.game.ParticleType;
import app.game.PresenceStatus;
import app.game.Theme;
import app.packet2.RawPacket;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The online connection against a server socket on this machine's loopback address. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UdpClientTest {

    @Test
    public void handshakeThenPacketsReachTheListener() throws Exception {
        DatagramSocket server = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        server.setSoTimeout(3000);
        BlockingQueue<Object> received = new LinkedBlockingQueue<>();
        PacketListener listener = new PacketListener() {
            public void onConnectionLost() { received.add("lost"); }
            public void onRawPacket(RawPacket packet) { received.add(packet); }
            public void onPacket(Packet packet) { received.add(packet); }
        };
        UdpClient client = new UdpClient(listener);
        assertTrue(client.connect("127.0.0.1", server.getLocalPort(), listener, 0, 0, 5, "", PresenceStatus.ONLINE,
                (short) 1101, false, "me", Theme.VALUES[0], ItemEffect.NONE, new byte[0], Avatar.DEFAULT, Avatar.DEFAULT,
                1f, EjectType.NONE, 0, 0, (byte) 0, 0, "", Hat.none, 0, Halo.ALL[0], (byte) 0, "", 0, 0,
                ParticleType.NONE, new byte[0]));

        DatagramPacket in = new DatagramPacket(new byte[8192], 8192);
        server.receive(in);
        RawPacket request = UdpClient.toRawPacket(in.getData(), in.getLength());
        assertEquals(PacketType.CONNECT_REQUEST.ordinal(), request.typeId);
        // after the header's request id comes the client id the server answers to
        int clientId = new DataInputStream(new ByteArrayInputStream(request.data, 4, 4)).readInt();
        byte[] result = ConnectResult.writeResult(new PacketWriter(), 77, 9, 3, "");
        server.send(new DatagramPacket(result, result.length, in.getSocketAddress()));
        server.receive(in);
        assertEquals(PacketType.CONNECT_REQUEST_2.ordinal(), in.getData()[0]);
        byte[] details = ConnectDetailsResult.writeResult(new PacketWriter(), 4, 12, clientId, 1, 2,
                ConnectStatusCode.SUCCESS, 1.5f, 0);
        server.send(new DatagramPacket(details, details.length, in.getSocketAddress()));

        ConnectDetailsResult connected = (ConnectDetailsResult) received.poll(3, TimeUnit.SECONDS);
        assertEquals(ConnectStatusCode.SUCCESS, connected.status);
        assertEquals(ConnectionState.CONNECTED, client.getConnectionState());
        assertEquals(4, client.readUnsignedByte());
        assertEquals(12, client.available());

        byte[] chat = GroupChatLeaveRequestPacket.encode(new PacketWriter(), 1, 2, 3);
        server.send(new DatagramPacket(chat, chat.length, in.getSocketAddress()));
        RawPacket raw = (RawPacket) received.poll(3, TimeUnit.SECONDS);
        assertEquals(PacketType.GROUP_CHAT_LEAVE_REQUEST.ordinal(), raw.typeId);

        byte[] disconnect = DisconnectPacket.encode(new PacketWriter(), 0, clientId, 0);
        server.send(new DatagramPacket(disconnect, disconnect.length, in.getSocketAddress()));
        Object last = received.poll(3, TimeUnit.SECONDS);
        while (last instanceof RawPacket) {
            last = received.poll(3, TimeUnit.SECONDS);
        }
        assertEquals("lost", last);
        assertEquals(ConnectionState.DISCONNECTED, client.getConnectionState());
        server.close();
    }

    /** No server on the port: the connection ends, the listener hears it lost, and a new connect may start. */
    @Test
    public void anUnreachableServerEndsTheConnection() throws Exception {
        DatagramSocket gone = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        int port = gone.getLocalPort();
        gone.close();
        BlockingQueue<Object> received = new LinkedBlockingQueue<>();
        PacketListener listener = new PacketListener() {
            public void onConnectionLost() { received.add("lost"); }
            public void onRawPacket(RawPacket packet) { received.add(packet); }
            public void onPacket(Packet packet) { received.add(packet); }
        };
        UdpClient client = new UdpClient(listener);
        assertTrue(client.connect(InetAddress.getLoopbackAddress().getHostAddress(), port, listener, 0, 0, 5, "",
                PresenceStatus.ONLINE, (short) 1101, false, "me", Theme.VALUES[0], ItemEffect.NONE, new byte[0],
                Avatar.DEFAULT, Avatar.DEFAULT, 1f, EjectType.NONE, 0, 0, (byte) 0, 0, "", Hat.none, 0, Halo.ALL[0],
                (byte) 0, "", 0, 0, ParticleType.NONE, new byte[0]));

        assertEquals("lost", received.poll(3, TimeUnit.SECONDS));
        assertEquals(ConnectionState.DISCONNECTED, client.getConnectionState());
    }
}
