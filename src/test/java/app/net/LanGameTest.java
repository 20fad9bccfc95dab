package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.game.Avatar;
import app.game.ClientRecord;
import app.game.Difficulty;
import app.game.EjectType;
import app.game.Flags;
import app.game.GameEventListener;
import app.game.GameMode;
import app.game.GameRoom;
import app.game.Halo;
import app.game.Hat;
import app.game.ItemEffect;
import app.game.MatchSettings;
import app.game.ParticleType;
import app.game.PlayMode;
import app.game.PlayerRole;
import app.game.Rank;
import app.game.ServerCapacity;
import app.game.Theme;
import app.game.Visibility;
import app.game.WorldSize;
import app.model.GameConnection;
import app.packet2.RawPacket;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import net.ixvevel.ConnectRequestPacket;
import net.ixvevel.ConnectRequestTwoPacket;
import net.ixvevel.Endpoint;
import net.ixvevel.GameChatMessagePacket;
import net.ixvevel.GameUpdatePacket;
import net.ixvevel.Packet;
import net.ixvevel.PacketListener;
import net.ixvevel.PacketType;
import net.ixvevel.PacketWriter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class LanGameTest {

    /**
     * The LAN job as LanFragment hosts it: a GameRoom whose GameConnection relays through a
     * RelayServer, and an app.net.GameClient joining it; the room answers it with the same packets
     * as the local player (its ids, game updates) and passes its game chat on.
     */
    @Test
    public void lanClientJoinsHostAndReceivesItsPackets() throws Exception {
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        BlockingQueue<Packet> atHost = new LinkedBlockingQueue<>();
        GameEventListener events = (GameEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {GameEventListener.class}, (proxy, method, args) -> null);
        AtomicInteger ids = new AtomicInteger(1);
        GameConnection session = new GameConnection(ids);
        GameRoom room = new GameRoom(events, session, 1, "LAN", new byte[0], GameMode.FFA, 4, 42L, Difficulty.MEDIUM, 4,
                Visibility.PUBLIC, PlayMode.SINGLE, WorldSize.TINY, (short) 60, null, null, null, null, false, null, 0, false,
                false, ServerCapacity.X8, true, true, true, false, true, -1, false, true, false) {
            @Override
            public void handlePacket(Packet packet) {
                super.handlePacket(packet);
                atHost.add(packet);
            }
        };
        RelayServer host = new RelayServer(ids, room, "Host", "127.0.0.1", "127.0.0.1", port);
        session.gameSession = room;
        session.relay = host;
        host.start2(RuntimeEnvironment.getApplication());

        BlockingQueue<RawPacket> atClient = new LinkedBlockingQueue<>();
        CountDownLatch connected = new CountDownLatch(1);
        GameClient[] client = new GameClient[1];
        // MainActivity's part: on ready the game client sends its connect request (startSingleGame).
        ConnectionListener activity = new ConnectionListener() {
            public void onReady() {
                ConnectRequestPacket request = new ConnectRequestPacket();
                request.sessionId = 1;
                request.version = 1101;
                Endpoint endpoint = new Endpoint();
                endpoint.version = 1101;
                request.data = new ClientRecord(endpoint, -1, 0, "", new byte[0], PlayerRole.GAME_PLAYER, "", -1, new byte[0],
                        Rank.INVALID, new Flags(), false, "Guest", Theme.DEFAULT, ItemEffect.NONE, new byte[0], Avatar.DEFAULT,
                        Avatar.DEFAULT, 0.0F, EjectType.NONE, 0, 0, 0L, 0L, (byte) 1, 0, "", Hat.none, 0, Halo.NONE, (byte) 0, "", 0, 0,
                        ParticleType.NONE, new byte[0]);
                client[0].writeBytes(request.serializeWrapper(new PacketWriter()));
            }

            public void onConnected() {
                connected.countDown();
            }

            public void onDisconnected() {
            }

            public void onServerMessage(MatchSettings data) {
            }
        };
        PacketListener router = new PacketListener() {
            public void onConnectionLost() {
            }

            public void onRawPacket(RawPacket packet) {
                atClient.add(packet);
            }

            public void onPacket(Packet packet) {
            }
        };
        client[0] = new GameClient(activity, router);
        try {
            client[0].connect2(RuntimeEnvironment.getApplication(), "127.0.0.1", port);

            ConnectRequestPacket request = (ConnectRequestPacket) atHost.poll(5, TimeUnit.SECONDS);
            assertNotNull(request);
            Endpoint joined = ((ClientRecord) request.data).clientInfo;
            assertEquals("Guest", ((ClientRecord) request.data).title);
            assertTrue(connected.await(5, TimeUnit.SECONDS));
            // the host's ids came back in the connect result and the client answers with them
            assertEquals(joined.endpointId, client[0].readUnsignedByte());
            assertEquals(joined.sequence, client[0].available());
            ConnectRequestTwoPacket second = (ConnectRequestTwoPacket) atHost.poll(5, TimeUnit.SECONDS);
            assertNotNull(second);
            assertEquals(joined.endpointId, second.requestId);

            // The room joins the guest and answers: its player id, then a game update with the cells
            // of the guest and the room's three bots.
            room.tick();
            RawPacket raw = next(atClient, PacketType.GAME_UPDATE);
            assertEquals(joined.endpointId, client[0].available());
            GameUpdatePacket update = new GameUpdatePacket();
            assertTrue(update.decode(raw));
            assertEquals(4, update.cellCount);

            // Its game chat goes through the room to every client, with the guest as the channel.
            client[0].writeBytes(GameChatMessagePacket.writeGameChatIncoming(new PacketWriter(), 1, "hello", "Guest",
                    Theme.DEFAULT, new byte[0], false, client[0].available()));
            while (!(atHost.poll(5, TimeUnit.SECONDS) instanceof GameChatMessagePacket)) {
            }
            room.tick();
            GameChatMessagePacket chat = new GameChatMessagePacket();
            assertTrue(chat.decode(next(atClient, PacketType.GAME_CHAT_MESSAGE)));
            assertEquals("hello", chat.message);
            assertEquals("Guest", chat.senderName);
            assertEquals(joined.endpointId, chat.channelId);
        } finally {
            client[0].stop();
            host.stop();
        }
    }

    /** The next packet of that type the client reads, within 5 s for each. */
    private static RawPacket next(BlockingQueue<RawPacket> queue, PacketType type) throws InterruptedException {
        RawPacket raw;
        do {
            raw = queue.poll(5, TimeUnit.SECONDS);
            assertNotNull(raw);
        } while (raw.typeId != type.ordinal());
        return raw;
    }
}
