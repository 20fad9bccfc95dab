package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import chat.ChatMessageInfo;
import chat.ChatRecipient;
import chat.ChatSender;
import java.util.ArrayList;
import java.util.List;
import net.ixvevel.ChatMessagePacket;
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
}
