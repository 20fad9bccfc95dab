package server;

import static org.junit.Assert.assertEquals;

import app.game.Avatar;
import app.game.ConnectMode;
import app.game.EjectType;
import app.game.GameMode;
import app.game.Halo;
import app.game.Hat;
import app.game.ItemEffect;
import app.game.ParticleType;
import app.game.PresenceStatus;
import app.game.Theme;
import app.packet2.RawPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import net.ixvevel.ChatMessagePacket;
import net.ixvevel.ConnectDetailsResult;
import net.ixvevel.ConnectStatusCode;
import net.ixvevel.ConnectionState;
import net.ixvevel.Packet;
import net.ixvevel.PacketListener;
import net.ixvevel.PacketWriter;
import net.ixvevel.UdpClient;
import org.junit.Test;

public class StandInServerTest {

    /** What the connection hands its listener, in order. */
    static class Inbox implements PacketListener {
        final BlockingQueue<Object> received = new LinkedBlockingQueue<>();

        @Override
        public void onConnectionLost() { received.add("lost"); }

        @Override
        public void onRawPacket(RawPacket packet) { received.add(packet); }

        @Override
        public void onPacket(Packet packet) { received.add(packet); }

        Object next() throws InterruptedException { return received.poll(5, TimeUnit.SECONDS); }
    }

    /** As GameClient.connect hands it on, for the lobbies (FIND_GROUP). */
    private static UdpClient connect(Inbox inbox, String name, int port) {
        UdpClient client = new UdpClient(inbox);
        client.connect("127.0.0.1", port, inbox, GameMode.FFA.ordinal(), ConnectMode.FIND_GROUP.ordinal(), -1, "",
                PresenceStatus.ONLINE, (short) 1101, false, name, Theme.DEFAULT, ItemEffect.NONE, new byte[0],
                Avatar.DEFAULT, Avatar.DEFAULT, 1.0F, EjectType.NONE, 0, 0, (byte) 0, 0, "", Hat.none, 0, Halo.NONE,
                (byte) 0, "", 0, 0, ParticleType.NONE, new byte[0]);
        return client;
    }

    @Test
    public void twoPlayersConnectAndExchangeAChatMessage() throws Exception {
        int port;
        try (DatagramSocket free = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        StandInServer server = new StandInServer(port);
        try {
            Inbox ann = new Inbox();
            Inbox bob = new Inbox();
            UdpClient annClient = connect(ann, "Ann", port);
            UdpClient bobClient = connect(bob, "Bob", port);
            assertEquals(ConnectStatusCode.SUCCESS, ((ConnectDetailsResult) ann.next()).status);
            assertEquals(ConnectStatusCode.SUCCESS, ((ConnectDetailsResult) bob.next()).status);
            assertEquals(ConnectionState.CONNECTED, annClient.readRecord());

            // as GameClient.sendPublicChat writes it
            annClient.writeBytes(ChatMessagePacket.encode(new PacketWriter(), annClient.readUnsignedShort(), "hello"));
            for (Inbox inbox : new Inbox[] { bob, ann }) {
                ChatMessagePacket chat = new ChatMessagePacket();
                chat.decode((RawPacket) inbox.next());
                assertEquals("Ann", chat.sender);
                assertEquals("hello", chat.message);
            }
            annClient.writeBoolean(false);
            bobClient.writeBoolean(false);
        } finally {
            server.close();
        }
    }
}
