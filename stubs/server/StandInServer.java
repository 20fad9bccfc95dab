/*
 * Stand-in for the game's online servers, which are not part of this project. One plain program
 * that listens on this machine (loopback) on the UDP ports the client picks from (27900 and 27901)
 * and answers the online client (net.ixvevel.UdpClient under app.game.GameClient) with the
 * protocol's own packet classes. It keeps the players that connect and the names they give, the
 * group lobbies (rooms) they create and join, and the public chat messages they send, and answers
 * from that state: the connect handshake, keep-alives, public and lobby chat, the lobby list,
 * creating, joining and leaving a lobby (with the member list sent to the members), and
 * disconnects. It runs no game world: asked to connect to play, it answers that there is no game.
 * Start: README.md, "Start".
 */
package server;

import app.game.ConnectMode;
import app.game.WorldSize;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import net.ixvevel.ChatMessagePacket;
import net.ixvevel.ClientSession;
import net.ixvevel.ConnectDetailsResult;
import net.ixvevel.ConnectRequestPacket;
import net.ixvevel.ConnectRequestTwoPacket;
import net.ixvevel.ConnectResult;
import net.ixvevel.ConnectStatusCode;
import net.ixvevel.DisconnectPacket;
import net.ixvevel.GameChatMessagePacket;
import net.ixvevel.GroupLobbyCreateRequest;
import net.ixvevel.GroupLobbyJoinRequest;
import net.ixvevel.GroupLobbyLeaveRequest;
import net.ixvevel.GroupLobbyListRequestPacket;
import net.ixvevel.KeepAlivePacket;
import net.ixvevel.PacketInputStream;
import net.ixvevel.PacketType;
import net.ixvevel.PacketWriter;
import software.torrozo.nebuluous_engine.lobbies.CreateResult;
import software.torrozo.nebuluous_engine.lobbies.LobbyType;
import software.torrozo.nebuluous_engine.networking.JoinResult;

public class StandInServer {
	/** The client sends a keep-alive every 500 ms; a player silent this long is dropped. */
	static final long SESSION_TIMEOUT_MS = 10000L;
	/** Public chat messages held, per lobby and for the lobby browser, and replayed to who comes in. */
	static final int HELD_MESSAGES = 20;
	/** This stand-in is one node; the client echoes the id in its keep-alives. */
	static final int NODE_ID = 1;

	static class Session {
		int clientId;
		int slot;
		String name;
		byte[] aliasColors = new byte[0];
		int connectMode;
		OutputStream output;
		boolean connected;
		long lastSeen;
		Lobby lobby;
	}

	static class Lobby {
		int id;
		String name;
		boolean isPrivate;
		int maxPlayers;
		int gameMode;
		int worldSize;
		int lobbyType;
		int difficulty;
		final List<Session> members = new ArrayList<>();
		final LinkedList<byte[]> heldMessages = new LinkedList<>();
	}

	private final List<DatagramSocket> sockets = new ArrayList<>();
	private final Map<Integer, Session> sessions = new HashMap<>();
	private final Map<String, Lobby> lobbies = new LinkedHashMap<>();
	/** Public chat of the players in no lobby (the lobby browser). */
	private final LinkedList<byte[]> heldMessages = new LinkedList<>();
	private int nextSlot = 1;
	private int nextLobbyId = 1;
	private long nextMessageId = 1;
	private volatile boolean running = true;

	/** Binds each port on 127.0.0.1 and serves it on its own thread. */
	public StandInServer(int... ports) throws IOException {
		for (int port : ports) {
			DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
			sockets.add(socket);
			Thread thread = new Thread(() -> serve(socket), "StandInServer:" + port);
			thread.setDaemon(true);
			thread.start();
		}
		Thread sweeper = new Thread(this::sweep, "StandInServer:sweep");
		sweeper.setDaemon(true);
		sweeper.start();
	}

	public static void main(String[] args) throws Exception {
		int[] ports = args.length == 0 ? new int[] { 27900, 27901 } : new int[args.length];
		for (int i = 0; i < args.length; i++) {
			ports[i] = Integer.parseInt(args[i]);
		}
		new StandInServer(ports);
		System.out.println("Stand-in game server listening on 127.0.0.1, UDP ports " + java.util.Arrays.toString(ports));
		Thread.currentThread().join();
	}

	public void close() {
		running = false;
		for (DatagramSocket socket : sockets) {
			socket.close();
		}
	}

	private void serve(DatagramSocket socket) {
		byte[] buffer = new byte[8192];
		while (running) {
			DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
			try {
				socket.receive(datagram);
			} catch (IOException e) {
				break;
			}
			// Every client packet is the type byte, the 4-byte request id, then the payload.
			int length = datagram.getLength();
			if (length < 5) {
				continue;
			}
			byte[] data = datagram.getData();
			int requestId = (data[1] & 0xFF) << 24 | (data[2] & 0xFF) << 16 | (data[3] & 0xFF) << 8 | (data[4] & 0xFF);
			byte[] payload = new byte[length - 5];
			System.arraycopy(data, 5, payload, 0, payload.length);
			SocketAddress from = datagram.getSocketAddress();
			ClientSession raw = new ClientSession(data[0] & 0xFF, requestId, payload, from, replyTo(socket, from));
			try {
				handle(raw);
			} catch (Exception e) {
				System.out.println("Bad " + PacketType.fromId(data[0]) + " from " + from + ": " + e);
			}
		}
	}

	private static OutputStream replyTo(DatagramSocket socket, SocketAddress address) {
		return new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				write(new byte[] { (byte) b }, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				socket.send(new DatagramPacket(b, off, len, address));
			}
		};
	}

	private synchronized void handle(ClientSession raw) throws IOException {
		PacketType type = PacketType.fromId((byte) raw.typeId);
		if (type == PacketType.CONNECT_REQUEST) {
			onConnectRequest(raw);
			return;
		}
		if (type == PacketType.CONNECT_REQUEST_2) {
			onConnectRequestTwo(raw);
			return;
		}
		if (type == PacketType.DISCONNECT) {
			DisconnectPacket packet = new DisconnectPacket();
			packet.decode(raw);
			Session session = sessions.get(packet.value);
			if (session != null && packet.requestId == NODE_ID) {
				drop(session);
			}
			return;
		}
		// Everything else is sent by a connected player under its client id.
		Session session = sessions.get(raw.requestId);
		if (session == null || !session.connected) {
			return;
		}
		session.output = raw.output;
		session.lastSeen = System.currentTimeMillis();
		switch (type) {
		case KEEP_ALIVE:
			new KeepAlivePacket().decode(raw);
			break;
		case PUBLIC_CHAT_MESSAGE:
			onPublicChat(session, raw);
			break;
		case GAME_CHAT_MESSAGE:
			onLobbyChat(session, raw);
			break;
		case GROUP_LOBBY_LIST_REQUEST:
			new GroupLobbyListRequestPacket().decode(raw);
			sendLobbyList(session);
			break;
		case GROUP_LOBBY_CREATE_REQUEST:
			onCreateLobby(session, raw);
			break;
		case GROUP_LOBBY_JOIN_REQUEST:
			onJoinLobby(session, raw);
			break;
		case GROUP_LOBBY_LEAVE:
			new GroupLobbyLeaveRequest().decode(raw);
			leaveLobby(session);
			break;
		default:
			System.out.println("Not served: " + type + " from " + session.name);
			break;
		}
	}

	/**
	 * The first half of the handshake: the player gets a slot and is told this node. The packet
	 * class keeps neither the connect mode nor the player's name, so those are read from their
	 * place in the payload.
	 */
	private void onConnectRequest(ClientSession raw) throws IOException {
		ConnectRequestPacket request = new ConnectRequestPacket();
		request.decode(raw);
		PacketInputStream in = new PacketInputStream(new ByteArrayInputStream(raw.data));
		in.readInt();
		in.readByte();
		int connectMode = in.readByte();
		in.readInt();
		in.readUTF();
		in.readByte();
		in.readShort();
		in.readBoolean();
		in.readShort();
		String name = in.readUTF();

		Session old = sessions.get(request.sessionId);
		if (old != null) {
			drop(old);
		}
		Session session = new Session();
		session.clientId = request.sessionId;
		session.slot = nextSlot++;
		session.name = name;
		session.connectMode = connectMode;
		session.output = raw.output;
		session.lastSeen = System.currentTimeMillis();
		sessions.put(session.clientId, session);
		send(session, ConnectResult.writeResult(new PacketWriter(), session.clientId, session.slot, NODE_ID, ""));
	}

	/**
	 * The second half: the client echoes the node and its slot; held public chat follows. Only the
	 * lobbies are served: a player who asks to play or rejoin a game is told there is none.
	 */
	private void onConnectRequestTwo(ClientSession raw) throws IOException {
		ConnectRequestTwoPacket request = new ConnectRequestTwoPacket();
		request.decode(raw);
		Session session = sessions.get(request.clientId);
		if (session == null || request.requestId != NODE_ID || request.protocolVersion != session.slot
				|| session.connectMode != ConnectMode.FIND_GROUP.ordinal()) {
			raw.output.write(ConnectDetailsResult.writeResult(new PacketWriter(), NODE_ID, 0, request.clientId, 0, -1,
					ConnectStatusCode.GAME_NOT_FOUND, 1.0F, 0));
			if (session != null) {
				sessions.remove(session.clientId);
			}
			return;
		}
		session.connected = true;
		session.output = raw.output;
		session.lastSeen = System.currentTimeMillis();
		send(session, ConnectDetailsResult.writeResult(new PacketWriter(), NODE_ID, session.slot, session.clientId, 0, -1,
				ConnectStatusCode.SUCCESS, 1.0F, 0));
		System.out.println(session.name + " connected (slot " + session.slot + ")");
		for (byte[] message : heldMessages) {
			send(session, message);
		}
	}

	/**
	 * Public chat reaches the players where the sender is, the sender included: the members of its
	 * lobby, or everyone in no lobby. It goes out under the sender's name and slot, with the
	 * message's number where the client reads its id.
	 */
	private void onPublicChat(Session session, ClientSession raw) throws IOException {
		ChatMessagePacket chat = new ChatMessagePacket();
		chat.decode(raw);
		byte[] message = ChatMessagePacket.encodeFull(new PacketWriter(), session.slot, session.name, chat.colorType,
				chat.aliasColors, chat.message, -1, nextMessageId++);
		LinkedList<byte[]> held = session.lobby == null ? heldMessages : session.lobby.heldMessages;
		held.add(message);
		if (held.size() > HELD_MESSAGES) {
			held.removeFirst();
		}
		for (Session other : sessions.values()) {
			if (other.connected && other.lobby == session.lobby) {
				send(other, message);
			}
		}
	}

	/** Sent to the members of the sender's lobby. */
	private void onLobbyChat(Session session, ClientSession raw) throws IOException {
		GameChatMessagePacket chat = new GameChatMessagePacket();
		chat.decode(raw);
		if (session.lobby == null) {
			return;
		}
		String sender = chat.senderName.isEmpty() ? session.name : chat.senderName;
		byte[] message = GameChatMessagePacket.writeGameChatOutgoing(new PacketWriter(), session.slot, sender,
				chat.chatType, chat.aliasColors, session.slot, chat.isTeamChat, System.currentTimeMillis(),
				chat.message, false);
		for (Session member : session.lobby.members) {
			send(member, message);
		}
	}

	/** The lobbies this server runs, in the layout GroupLobbyListPacket reads. */
	private void sendLobbyList(Session session) throws IOException {
		PacketWriter out = new PacketWriter();
		out.writeByte(PacketType.GROUP_LOBBY_LIST_RESULT.ordinal());
		int count = Math.min(lobbies.size(), 127);
		out.writeByte(count);
		Iterator<Lobby> it = lobbies.values().iterator();
		for (int i = 0; i < count; i++) {
			Lobby lobby = it.next();
			out.writeInt(lobby.id);
			out.writeByte(lobby.maxPlayers);
			out.writeByte(lobby.members.size());
			out.writeByte(lobby.gameMode);
			out.writeByte(lobby.worldSize & 0x03);
			out.writeUTF(lobby.name);
			out.writeByte(lobby.isPrivate ? 1 : 0);
			out.writeInt(-1);
		}
		send(session, out.toBytes());
	}

	/**
	 * The packet class keeps the game mode and world size; privacy, size, lobby type, difficulty
	 * and name are read from their place in the payload.
	 */
	private void onCreateLobby(Session session, ClientSession raw) throws IOException {
		GroupLobbyCreateRequest request = new GroupLobbyCreateRequest();
		request.decode(raw);
		PacketInputStream in = new PacketInputStream(new ByteArrayInputStream(raw.data));
		Lobby lobby = new Lobby();
		lobby.isPrivate = in.readBoolean();
		lobby.maxPlayers = in.readByte();
		in.readByte();
		in.readByte();
		in.readByte();
		lobby.lobbyType = LobbyType.fromOrdinal(in.readByte()).ordinal();
		lobby.difficulty = in.readByte();
		lobby.name = in.readUTF();
		lobby.gameMode = request.mode;
		WorldSize size = WorldSize.fromByteOrNull(request.subMode);
		lobby.worldSize = size == null ? 0 : size.ordinal();

		CreateResult result = CreateResult.SUCCESS;
		if (lobby.name.trim().isEmpty() || lobby.name.length() > 16) {
			result = CreateResult.LOBBY_NAME_INVALID;
		} else if (lobbies.containsKey(lobby.name.toLowerCase())) {
			result = CreateResult.NAME_TAKEN;
		}
		PacketWriter out = new PacketWriter();
		out.writeByte(PacketType.GROUP_LOBBY_CREATE_RESULT.ordinal());
		out.writeInt(result.ordinal());
		if (result == CreateResult.SUCCESS) {
			leaveLobby(session);
			lobby.id = nextLobbyId++;
			lobbies.put(lobby.name.toLowerCase(), lobby);
			lobby.members.add(session);
			session.lobby = lobby;
			session.aliasColors = request.aliasColors;
			out.writeInt(lobby.id);
		}
		send(session, out.toBytes());
		if (result == CreateResult.SUCCESS) {
			sendLobbyUpdate(lobby);
		}
	}

	/** The packet class keeps no lobby name, so it is read from the start of the payload. */
	private void onJoinLobby(Session session, ClientSession raw) throws IOException {
		GroupLobbyJoinRequest request = new GroupLobbyJoinRequest();
		request.decode(raw);
		String name = new PacketInputStream(new ByteArrayInputStream(raw.data)).readUTF();
		Lobby lobby = lobbies.get(name.toLowerCase());
		JoinResult result = JoinResult.SUCCESS;
		if (lobby == null) {
			result = JoinResult.GAME_NOT_FOUND;
		} else if (lobby.members.size() >= lobby.maxPlayers && !lobby.members.contains(session)) {
			result = JoinResult.FULL;
		}
		PacketWriter out = new PacketWriter();
		out.writeByte(PacketType.GROUP_LOBBY_JOIN_RESULT.ordinal());
		out.writeInt(result.ordinal());
		if (result == JoinResult.SUCCESS) {
			if (session.lobby != lobby) {
				leaveLobby(session);
				lobby.members.add(session);
				session.lobby = lobby;
			}
			session.aliasColors = request.aliasColors;
			out.writeByte(lobby.lobbyType);
			out.writeByte(lobby.gameMode);
			out.writeByte(lobby.worldSize);
			out.writeInt(lobby.difficulty);
			out.writeInt(lobby.maxPlayers);
			out.writeInt(1);
			out.writeUTF(lobby.name);
			out.writeBoolean(lobby.isPrivate);
			out.writeInt(lobby.id);
		}
		send(session, out.toBytes());
		if (result == JoinResult.SUCCESS) {
			sendLobbyUpdate(lobby);
			for (byte[] message : lobby.heldMessages) {
				send(session, message);
			}
		}
	}

	/** The members, in the layout GroupLobbyUpdatePacket reads; the flag marks the host (the first). */
	private void sendLobbyUpdate(Lobby lobby) throws IOException {
		PacketWriter out = new PacketWriter();
		out.writeByte(PacketType.GROUP_LOBBY_UPDATE.ordinal());
		out.writeFloat(1.0F);
		out.writeByte(lobby.members.size());
		for (Session member : lobby.members) {
			out.writeUTF(member.name);
			out.writeByte(0);
			out.writeByte(member.aliasColors.length);
			out.write(member.aliasColors);
			out.writeInt(member.slot);
			out.writeBoolean(member == lobby.members.get(0));
		}
		byte[] update = out.toBytes();
		for (Session member : lobby.members) {
			send(member, update);
		}
	}

	/** Leaving tells the player; an emptied lobby closes. */
	private void leaveLobby(Session session) throws IOException {
		Lobby lobby = session.lobby;
		if (lobby == null) {
			return;
		}
		session.lobby = null;
		lobby.members.remove(session);
		if (lobby.members.isEmpty()) {
			lobbies.remove(lobby.name.toLowerCase());
		} else {
			sendLobbyUpdate(lobby);
		}
		PacketWriter out = new PacketWriter();
		out.writeByte(PacketType.GROUP_LOBBY_LEAVE.ordinal());
		out.writeInt(lobby.id);
		send(session, out.toBytes());
	}

	private void drop(Session session) throws IOException {
		leaveLobby(session);
		sessions.remove(session.clientId);
		System.out.println(session.name + " left");
	}

	private void sweep() {
		while (running) {
			try {
				Thread.sleep(1000L);
				synchronized (this) {
					long now = System.currentTimeMillis();
					for (Session session : new ArrayList<>(sessions.values())) {
						if (now - session.lastSeen > SESSION_TIMEOUT_MS) {
							drop(session);
						}
					}
				}
			} catch (InterruptedException e) {
				return;
			} catch (IOException e) {
				System.out.println("Sweep: " + e);
			}
		}
	}

	private static void send(Session session, byte[] data) throws IOException {
		if (data != null) {
			session.output.write(data);
		}
	}
}
