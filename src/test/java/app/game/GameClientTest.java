package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import chat.ChatMessageInfo;
import chat.ChatRecipient;
import chat.ChatSender;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import net.ixvevel.ByteStream;
import net.ixvevel.ChatMessagePacket;
import net.ixvevel.ConnectionState;
import net.ixvevel.NodeLevel;
import net.ixvevel.PacketType;
import net.ixvevel.PacketWriter;
import net.ixvevel.UdpClient;
import app.voice.ChannelType;
import app.voice.ListeningState;
import app.voice.VoiceListener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GameClientTest {

	/** A public chat message read off the connection reaches the registered chat listener on the next frame. */
	@Test
	public void publicChatFromConnectionReachesChatListener() {
		GameClient client = new GameClient(null, new VoiceListener() {
			@Override
			public void onVoiceData(byte[] buffer, int length) {}

			@Override
			public void onStateChange(ListeningState state, ChannelType type) {}
		}, false);
		List<Object[]> heard = new ArrayList<>();
		client.chatListeners.add(new ServerListener() {
			@Override
			public void onRoomInfo(int a, int b, int c, String d, byte[] e, String f) {}

			@Override
			public void onPlayerState(int senderId, int accountId, String name, Theme theme, byte[] colors, Rank rank,
					ChatScope scope, String message) {
				heard.add(new Object[] { senderId, name, theme, colors, rank, scope, message });
			}

			@Override
			public void onMapUpdate(int a, String b, Theme c, byte[] d, String e, int f, boolean g) {}

			@Override
			public void onListUpdate(ChatMessageInfo m, int a, List<ChatRecipient> b) {}

			@Override
			public void onKick(ChatSender a, String b, int c) {}

			@Override
			public void onServerInfo(int a, int b, String c, byte[] d, String e) {}
		});

		byte[] bytes = ChatMessagePacket.encodeFull(new PacketWriter(), 3, "bob", Theme.DEFAULT, new byte[] { 1, 2 },
				"hello", 42, 1000L);
		client.onRawPacket(UdpClient.toRawPacket(bytes, bytes.length));
		assertEquals(0, heard.size());
		client.run();

		assertEquals(1, heard.size());
		Object[] call = heard.get(0);
		assertEquals(42, call[0]);
		assertEquals("bob", call[1]);
		assertEquals(Theme.DEFAULT, call[2]);
		assertArrayEquals(new byte[] { 1, 2 }, (byte[]) call[3]);
		assertEquals(ChatScope.PUBLIC, call[5]);
		assertEquals("hello", call[6]);
	}

	/** The in-game accolade button names the watched player to the server in an ACCOLADE request. */
	@Test
	public void accoladeNamesTheWatchedPlayer() {
		GameEventListener host = (GameEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { GameEventListener.class }, (proxy, method, args) -> null);
		GameClient client = new GameClient(host, new VoiceListener() {
			@Override
			public void onVoiceData(byte[] buffer, int length) {}

			@Override
			public void onStateChange(ListeningState state, ChannelType type) {}
		}, false);
		List<byte[]> sent = new ArrayList<>();
		ByteStream connection = new ByteStream() {
			public void writeBoolean(boolean value) {}
			public void writeByte(byte value) {}
			public void writeBytes(byte[] data) { sent.add(data); }
			public ConnectionState getConnectionState() { return ConnectionState.CONNECTED; }
			public int readInt() { return 0; }
			public int readUnsignedShort() { return 7; }
			public int readUnsignedByte() { return 0; }
			public int available() { return 0; }
			public long readLong() { return 0L; }
			public void readInto(byte[] buffer, NodeLevel nodelevel) {}
		};
		client.startSingleGame(GameMode.FFA, connection, 6, "solo", WorldSize.TINY, 0, true, 0, "me", Theme.DEFAULT,
				ItemEffect.NONE, new byte[0], Avatar.DEFAULT, Avatar.DEFAULT, 0.0F, EjectType.NONE, 0, 0, Pet.NONE.id, -1, "",
				Hat.none, 0, ServerCapacity.X8, Halo.NONE, true, Pet.NONE.id, "", 0, 0, ParticleType.NONE, new byte[0], false,
				false);
		client.getCurrentGame().selectLocalCell(2);

		client.showAccolades();

		ByteBuffer request = ByteBuffer.wrap(sent.get(sent.size() - 1));
		assertEquals(PacketType.ACCOLADE.ordinal(), request.get() & 0xFF);
		assertEquals(7, request.getInt());
		assertEquals(0, request.get());
		assertEquals(2, request.getInt());
	}
}
