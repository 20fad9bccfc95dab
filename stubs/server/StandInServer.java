/*
 * Stand-in for the game's online servers, which are not part of this project. One plain program
 * that listens on this machine (loopback) on the UDP ports the client picks from (27900 and 27901)
 * and answers the online client (net.ixvevel.UdpClient under app.game.GameClient) with the
 * protocol's own packet classes. Each online game runs in the program's own engine, an
 * app.game.GameRoom, joined the way the LAN host (app.net.RelayServer) joins its clients: the
 * connect request with the player's look goes to the room, the room answers the second handshake
 * with the player's ids, the game and the join result, and this server passes what the room sends
 * to the player's address. Besides the games it keeps the players that connect (their names,
 * looks and the account their sign-in ticket names), the group lobbies (chat lobbies and private
 * games), the public chat, the group chats, the arena and team arena queues, the tourney and
 * battle royale registrations, the clan wars, the clan house settings, invitations, challenges
 * and voice settings, and answers each request from that state. A player's clan, arena teams and
 * daily quest come from the account service (the account stand-in) that its ticket signs in to;
 * its game's room is told the quest, which it tells the player's client. Nothing is
 * matched or scheduled: queues and registrations are listed, no arena, tourney, battle royale or
 * clan war match is started. Start: README.md, "Start".
 */
package server;

import app.game.Avatar;
import app.game.ClientRecord;
import app.game.ConnectMode;
import app.game.Difficulty;
import app.game.EjectType;
import app.game.Flags;
import app.game.GameConfig;
import app.game.GameLoop;
import app.game.GameMode;
import app.game.GameRoom;
import app.game.Halo;
import app.game.Hat;
import app.game.InviteStatus;
import app.game.ItemEffect;
import app.game.MapSize;
import app.game.ParticleType;
import app.game.PlayMode;
import app.game.PlayerRole;
import app.game.PresenceStatus;
import app.game.Rank;
import app.game.Region;
import app.game.ServerCapacity;
import app.game.ServerListing;
import app.game.Theme;
import app.game.Visibility;
import app.game.WinCondition;
import app.game.WorldSize;
import app.game.ChallengeStatus;
import app.voice.ChannelType;
import app.voice.ListeningState;
import arena.PlayerState;
import battle.BattleAction;
import chat.ChatMessageInfo;
import chat.ChatSender;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.ixvevel.ChatMessagePacket;
import net.ixvevel.ClanChatMessagePacket;
import net.ixvevel.ClientSession;
import net.ixvevel.ConnectDetailsResult;
import net.ixvevel.ConnectRequestPacket;
import net.ixvevel.ConnectRequestTwoPacket;
import net.ixvevel.ConnectResult;
import net.ixvevel.ConnectStatusCode;
import net.ixvevel.DisconnectPacket;
import net.ixvevel.Endpoint;
import net.ixvevel.GameChatMessagePacket;
import net.ixvevel.GroupLobbyCreateRequest;
import net.ixvevel.GroupLobbyJoinRequest;
import net.ixvevel.GroupLobbyLeaveRequest;
import net.ixvevel.GroupLobbyListRequestPacket;
import net.ixvevel.KeepAlivePacket;
import net.ixvevel.Packet;
import net.ixvevel.PacketInputStream;
import net.ixvevel.PacketListener2;
import net.ixvevel.PacketType;
import net.ixvevel.PacketWriter;
import net.ixvevel.PlayerWsAccountUpdatePacket;
import net.ixvevel.VoiceControlPacket;
import net.ixvevel.VoiceDataPacket;
import org.json.JSONArray;
import org.json.JSONObject;
import software.torrozo.nebuluous_engine.ChallengeType;
import software.torrozo.nebuluous_engine.arenas.ArenaMode;
import software.torrozo.nebuluous_engine.clanwars.ClanWarControlEvent;
import software.torrozo.nebuluous_engine.clanwars.ClanWarMode;
import software.torrozo.nebuluous_engine.clanwars.ClanWarSize;
import software.torrozo.nebuluous_engine.clanwars.ClanWarStatus;
import software.torrozo.nebuluous_engine.lobbies.CreateResult;
import software.torrozo.nebuluous_engine.lobbies.LobbyType;
import software.torrozo.nebuluous_engine.networking.JoinResult;
import software.torrozo.nebuluous_engine.team_arenas.ArenaTeam;
import software.torrozo.nebuluous_engine.team_arenas.TeamArenaSize;
import software.torrozo.nebuluous_engine.tourneys.TourneyAction;
import software.torrozo.nebuluous_engine.tourneys.TourneyGoerStatus;

public class StandInServer implements PacketListener2 {
	/** The client sends a keep-alive every 500 ms; a player silent this long is dropped. */
	static final long SESSION_TIMEOUT_MS = 10000L;
	/**
	 * The client gives up on a connection that has sent it no game update, lobby list or lobby
	 * update for 10 s (GameClient.tick), so the players outside a game get theirs again this often.
	 */
	static final long LIST_REFRESH_MS = 4000L;
	/** Public chat messages held, per lobby and for the lobby browser, and replayed to who comes in. */
	static final int HELD_MESSAGES = 20;
	/** This stand-in is one node; the client echoes the id in its keep-alives. */
	static final int NODE_ID = 1;
	/** Seconds a timed online round lasts (GameLoop.clampRoundTime keeps untimed modes untimed). */
	static final short ROUND_SECONDS = 600;
	/** Members a group chat holds. */
	static final int GROUP_CHAT_SIZE = 50;
	/** The plasma the battle royale's winner gets. */
	static final int ROYALE_PRIZE = 0;
	/** How long the players of a public game see its round's results before the next round. */
	static final long RESULTS_MS = 5000L;
	/** How long after the enter-game result a player is told its quest (its client builds the game's world on its next frame). */
	static final long QUEST_DELAY_MS = 500L;
	/** The region whose server this stands in for (the region its players are in); another with -Dregion=NAME. */
	static final Region REGION = Region.fromName(System.getProperty("region", Region.US_EAST.name));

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
		/** The connect request's payload: the look the player joins each game with. */
		byte[] look;
		/** The sign-in ticket and the account it names (-1 without one). */
		String ticket = "";
		int accountId = -1;
		Clan clan;
		/** The account's daily quest and whether it is done. */
		WinCondition quest = WinCondition.NONE;
		boolean questDone;
		/**
		 * When a player who entered or watches a game is told its quest (0: nothing due). Its
		 * client builds the game's world only when its next frame takes the enter-game result, and
		 * the updates that reach it before go with the world it leaves.
		 */
		long questDue;
		PresenceStatus presence = PresenceStatus.ONLINE;
		/** The game it plays or watches, and its endpoint there (its id is the slot). */
		Game game;
		final Endpoint endpoint = new Endpoint();
		/** The last lobby list asked for, sent again to keep the list (and the connection) alive. */
		byte[] listRequest;
		long listSentAt;
		int groupChat = -1;
		/** Invitations to it: the inviter's slot. */
		int invitedBy = -1;
		int challengedBy = -1;
		int duoPartner = -1;
		ArenaMode arenaMode;
		PlayerState arenaState = PlayerState.INVALID;
		Team team;
		ArenaTeam.Status teamState = ArenaTeam.Status.INVALID;
		/** The tourney it registered for (mayhem, teams), or null. */
		boolean[] tourney;
		boolean royale;
		ClanWar war;
		ListeningState voice = ListeningState.OFF;
		ChannelType voiceChannel = ChannelType.GAME;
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

	/** A game this server runs: its room and the people in it. */
	static class Game {
		int id;
		String name;
		GameRoom room;
		/** Listed among the private games (created from the lobby browser), hidden from that list. */
		boolean listed;
		boolean hidden;
		/** When its round was seen over (0 while it plays). */
		long endedAt;
		/** Whose clan house room it is (clan id and room), or -1. */
		int clanId = -1;
		MapSize clanRoom;
		final List<Session> members = new ArrayList<>();
	}

	/** A clan as the account service tells it. */
	static class Clan {
		int id;
		String name;
		byte[] colors;
		Rank role;
	}

	/** An arena team as the account service tells it. */
	static class Team {
		int id;
		String name;
		TeamArenaSize size;
	}

	static class ClanWar {
		Clan clan;
		ClanWarMode mode;
		ClanWarSize size;
		boolean mayhem;
		final List<Session> players = new ArrayList<>();
		/** Invited accounts, with whether they came. */
		final Map<Integer, Boolean> invitees = new LinkedHashMap<>();
	}

	private final List<DatagramSocket> sockets = new ArrayList<>();
	private final Map<Integer, Session> sessions = new HashMap<>();
	/** The sessions by slot (the endpoint id the rooms send to). */
	private final Map<Integer, Session> slots = new ConcurrentHashMap<>();
	private final Map<String, Lobby> lobbies = new LinkedHashMap<>();
	private final Map<Integer, Game> games = new LinkedHashMap<>();
	private final Map<Integer, List<Session>> groupChats = new HashMap<>();
	private final Map<Integer, ClanWar> clanWars = new LinkedHashMap<>();
	private final Map<Integer, GameConfig> clanHouses = new HashMap<>();
	/** Public chat of the players in no lobby (the lobby browser). */
	private final LinkedList<byte[]> heldMessages = new LinkedList<>();
	/** The account service the players' tickets sign in to (GetClanInfo, GetTeamList, GetDailyQuestDetails). */
	private final String accountServer;
	private int nextSlot = 1;
	private int nextLobbyId = 1;
	private int nextGameId = 1;
	private int nextGroupChat = 1000;
	private long nextMessageId = 1;
	private volatile boolean running = true;

	/** Binds each port on 127.0.0.1 and serves it on its own thread. */
	public StandInServer(String accountServer, int... ports) throws IOException {
		this.accountServer = accountServer;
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
		String accounts = System.getProperty("account.server", "http://127.0.0.1:8080");
		new StandInServer(accounts, ports);
		System.out.println("Stand-in game server listening on 127.0.0.1, UDP ports " + java.util.Arrays.toString(ports)
				+ "; accounts from " + accounts);
		Thread.currentThread().join();
	}

	public synchronized void close() {
		running = false;
		for (DatagramSocket socket : sockets) {
			socket.close();
		}
		for (Game game : games.values()) {
			game.room.stop(true, true);
		}
	}

	private void serve(DatagramSocket socket) {
		byte[] buffer = new byte[16384];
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
			if (session != null && (packet.requestId == NODE_ID || packet.requestId == session.slot)) {
				drop(session);
			}
			return;
		}
		// Everything else is sent by a connected player under its client id; steering goes under
		// its player id (its slot).
		Session session = sessions.get(raw.requestId);
		if (session == null && type == PacketType.CONTROL) {
			session = slots.get(raw.requestId);
		}
		if (session == null || !session.connected) {
			return;
		}
		session.output = raw.output;
		session.lastSeen = System.currentTimeMillis();
		switch (type) {
		case KEEP_ALIVE:
			new KeepAlivePacket().decode(raw);
			if (session.questDue != 0L && session.lastSeen >= session.questDue) {
				session.questDue = 0L;
				tellRoom(session);
			}
			break;
		case CONTROL:
		case JOIN_REQUEST:
			toRoom(session, raw);
			break;
		case PUBLIC_CHAT_MESSAGE:
			onPublicChat(session, raw);
			break;
		case GAME_CHAT_MESSAGE:
			if (session.game != null) {
				toRoom(session, raw);
			} else {
				onLobbyChat(session, raw);
			}
			break;
		case GROUP_LOBBY_LIST_REQUEST:
			new GroupLobbyListRequestPacket().decode(raw);
			session.listRequest = raw.data;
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
		case GROUP_LOBBY_WARN:
			// A lobby flagged as inappropriate: the flagging player's list already hides it; no answer.
			break;
		case ENTER_GAME_REQUEST:
			onEnterGame(session, in(raw));
			break;
		case SPECTATE_GAME_REQUEST:
			onSpectate(session, in(raw));
			break;
		case PLAYER_WS_ACCOUNT_UPDATE_INTERNAL:
			// The player's effect, split mode and blob limit for its next games: the rooms take none
			// of them, and there is no answer.
			break;
		case INVALIDATE_CLIENT:
			onInvalidateClient(session, in(raw));
			break;
		case CLIENT_STATUS_CHANGE_REQUEST:
			session.presence = PresenceStatus.fromByte(in(raw).readByte());
			break;
		case ACCOUNT_STATUS_REQUEST:
			onAccountStatus(session, in(raw));
			break;
		case FRIEND_CHAT_MESAGE:
			onFriendChat(session, in(raw));
			break;
		case PRIVATE_CHAT_MESSAGE:
			onPrivateChat(session, in(raw));
			break;
		case CLAN_CHAT_MESSAGE:
			onClanChat(session, in(raw));
			break;
		case GROUP_CHAT_CREATE_REQUEST:
			onCreateGroupChat(session);
			break;
		case GROUP_CHAT_JOIN_REQUEST:
			onJoinGroupChat(session, in(raw).readInt());
			break;
		case GROUP_CHAT_LEAVE_REQUEST:
			leaveGroupChat(session);
			break;
		case GROUP_CHAT_MESSAGE:
			onGroupChat(session, in(raw));
			break;
		case INVITE:
			onInvite(session, raw);
			break;
		case CHALLENGE:
			onChallenge(session, in(raw));
			break;
		case DESIRED_DUO_PARTNER:
			session.duoPartner = in(raw).readInt();
			send(session, ints(PacketType.DESIRED_DUO_PARTNER, session.duoPartner, -1, 0));
			break;
		case ARENA_QUEUE_REQUEST:
			onArenaQueue(session, in(raw));
			break;
		case ARENA_LEAVE_QUEUE_REQEUST:
			session.arenaState = PlayerState.INVALID;
			sendArenaStatus(session);
			break;
		case ARENA_LIST_REQUEST:
			sendArenaList(session);
			break;
		case TEAM_ARENA_QUEUE_REQUEST:
			onTeamArenaQueue(session, in(raw));
			break;
		case TEAM_ARENA_LEAVE_QUEUE_REQEUST:
			session.teamState = ArenaTeam.Status.INVALID;
			sendTeamArenaUpdate(session);
			break;
		case TEAM_ARENA_LIST_REQUEST:
			sendTeamArenaList(session);
			break;
		case TOURNEY_LIST_REQUEST:
			onTourneyList(session, in(raw));
			break;
		case TOURNEY_ACTION:
			onTourneyAction(session, in(raw));
			break;
		case BATTLE_ROYALE_LIST_REQUEST:
			sendBattleRoyale(session);
			break;
		case BATTLE_ROYALE_ACTION:
			onBattleRoyaleAction(session, in(raw));
			break;
		case CLAN_WAR_CONTROL:
			onClanWarControl(session, in(raw));
			break;
		case CLAN_WAR_LIST_REQUEST:
			onClanWarList(session, in(raw));
			break;
		case CLAN_HOUSE_CONFIG:
			onClanHouseConfig(session, in(raw));
			break;
		case VOICE_CONTROL:
			onVoiceControl(session, raw);
			break;
		case VOICE_DATA:
			onVoiceData(session, raw);
			break;
		default:
			System.out.println("Not served: " + type + " from " + session.name);
			break;
		}
	}

	private static PacketInputStream in(ClientSession raw) {
		return new PacketInputStream(new ByteArrayInputStream(raw.data));
	}

	// ---- the handshake ----

	/**
	 * The first half of the handshake. The connect request's payload carries, in
	 * ConnectRequestPacket.encode's order, the connect mode, the game asked for, the sign-in
	 * ticket, the presence and the player's name and look; the packet class keeps none of them, so
	 * they are read from their places. Looking for group lobbies, the player gets a slot and is
	 * told this node; to play, it is joined like a LAN client: it gets its endpoint ids and its
	 * game's room takes the request.
	 */
	private void onConnectRequest(ClientSession raw) throws IOException {
		ConnectRequestPacket request = new ConnectRequestPacket();
		request.decode(raw);
		PacketInputStream in = new PacketInputStream(new ByteArrayInputStream(raw.data));
		in.readInt();
		GameMode mode = GameMode.fromId(in.readByte());
		int connectMode = in.readByte();
		int gameId = in.readInt();
		String ticket = in.readUTF();
		PresenceStatus presence = PresenceStatus.fromByte(in.readByte());
		in.readShort();
		boolean mayhem = in.readBoolean();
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
		session.aliasColors = request.aliasColors;
		session.look = raw.data;
		session.presence = presence;
		session.connectMode = connectMode;
		session.output = raw.output;
		session.lastSeen = System.currentTimeMillis();
		session.endpoint.endpointId = session.slot;
		session.endpoint.sequence = nextSlot++;
		session.endpoint.retries = session.clientId;
		session.endpoint.version = request.version;
		signIn(session, ticket);
		sessions.put(session.clientId, session);
		slots.put(session.slot, session);
		if (connectMode == ConnectMode.FIND_GROUP.ordinal()) {
			send(session, ConnectResult.writeResult(new PacketWriter(), session.clientId, session.slot, NODE_ID, ""));
			return;
		}
		// To play: a public game of the mode asked for; to rejoin: the game it left, as a spectator.
		Game game = connectMode == ConnectMode.PLAY.ordinal() ? publicGame(mode, mayhem) : games.get(gameId);
		if (game != null) {
			join(session, game, connectMode == ConnectMode.RECONNECT.ordinal());
		}
		send(session, ConnectResult.writeResult(new PacketWriter(), session.clientId, session.endpoint.sequence,
				session.slot, ""));
	}

	/**
	 * The second half: the client echoes the node (or its endpoint) and its slot. A player looking
	 * for group lobbies is answered here, and held public chat follows; a player who connected to
	 * play is answered by its game's room (its ids, the game and its join result), or told there
	 * is no game.
	 */
	private void onConnectRequestTwo(ClientSession raw) throws IOException {
		ConnectRequestTwoPacket request = new ConnectRequestTwoPacket();
		request.decode(raw);
		Session session = sessions.get(request.clientId);
		if (session != null && session.game != null && request.requestId == session.slot) {
			session.connected = true;
			session.output = raw.output;
			session.lastSeen = System.currentTimeMillis();
			// A Reconnect leaves the client's RECONNECTING only on the enter-game result; its quest
			// then waits, as enter()'s does.
			boolean reconnect = session.connectMode == ConnectMode.RECONNECT.ordinal();
			if (reconnect) {
				send(session, entered(session.game));
			}
			session.game.room.handlePacket(request);
			if (reconnect) {
				session.questDue = System.currentTimeMillis() + QUEST_DELAY_MS;
			} else {
				tellRoom(session);
			}
			System.out.println(session.name + " connected to play in " + session.game.name + " (slot " + session.slot + ")");
			return;
		}
		if (session == null || request.requestId != NODE_ID || request.protocolVersion != session.slot
				|| session.connectMode != ConnectMode.FIND_GROUP.ordinal()) {
			raw.output.write(ConnectDetailsResult.writeResult(new PacketWriter(), NODE_ID, 0, request.clientId, 0, -1,
					ConnectStatusCode.GAME_NOT_FOUND, 1.0F, 0));
			if (session != null) {
				sessions.remove(session.clientId);
				slots.remove(session.slot);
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

	// ---- games ----

	/** What a room sends one of its players goes to that player's address. */
	@Override
	public void sendTo(byte[] data, Endpoint endpoint) {
		Session session = slots.get(endpoint.endpointId);
		if (session != null && data != null) {
			try {
				session.output.write(data);
			} catch (IOException e) {
				System.out.println("Send to " + session.name + ": " + e);
			}
		}
	}

	@Override
	public void broadcast(byte[] data, Iterable<Endpoint> targets) {
		for (Endpoint target : targets) {
			sendTo(data, target);
		}
	}

	/**
	 * A public game of that mode (with mayhem or not) with room for one more, or a new one, of the
	 * size and player count the client expects of the mode (GameClient.connect).
	 */
	private Game publicGame(GameMode mode, boolean mayhem) {
		for (Game game : games.values()) {
			if (!game.listed && game.clanId == -1 && game.room.mode == mode && game.room.ranked == mayhem
					&& !game.room.ended && game.members.size() < game.room.limit) {
				return game;
			}
		}
		WorldSize size = GameLoop.sizeForMode(mode);
		int places = GameLoop.teamSizeFor(mode, size);
		return newGame(mode.name(), mode, size, places, places / 2, Difficulty.MEDIUM, Visibility.PUBLIC, ServerCapacity.X8,
				mayhem, GameLoop.clampRoundTime(mode, ROUND_SECONDS, false, false));
	}

	/**
	 * A room of this server's, running; bots fill the slots up to minPlayers less one. The room
	 * tells its players mayhem (TOP_SCORES' solo flag) from its "special" argument and its bonus
	 * slots from its walls, which the client's world is built with (GameClient.connect).
	 */
	private Game newGame(String name, GameMode mode, WorldSize size, int maxPlayers, int minPlayers, Difficulty difficulty,
			Visibility visibility, ServerCapacity capacity, boolean mayhem, short seconds) {
		Game game = new Game();
		game.id = nextGameId++;
		game.name = name;
		game.room = new GameRoom(null, this, game.id, name, new byte[0], mode, minPlayers, System.nanoTime(), difficulty,
				maxPlayers, visibility, PlayMode.MULTI, size, seconds, null, null, null, "",
				visibility == Visibility.PRIVATE, null, GameLoop.bonusSlots(mode, size, mayhem), false, false, capacity, true,
				true, visibility == Visibility.PRIVATE, false, true, -1, false, mayhem, true);
		games.put(game.id, game);
		game.room.init();
		return game;
	}

	/**
	 * The player goes into the room as a LAN client does (RelayServer): its connect request, with
	 * the look it connected with, is handed to the room, which takes a slot for it (and spawns its
	 * blob, unless it only watches).
	 */
	private void join(Session session, Game game, boolean spectate) throws IOException {
		leaveGame(session);
		leaveLobby(session);
		ConnectRequestPacket request = new ConnectRequestPacket();
		request.sessionId = session.clientId;
		request.version = session.endpoint.version;
		ClientRecord record = record(session);
		record.role = spectate ? PlayerRole.GAME_SPECTATOR : PlayerRole.GAME_PLAYER;
		request.data = record;
		game.room.handlePacket(request);
		game.members.add(session);
		session.game = game;
	}

	/** The look the player connected with, read from ConnectRequestPacket.encode's places. */
	private static ClientRecord record(Session session) throws IOException {
		PacketInputStream in = new PacketInputStream(new ByteArrayInputStream(session.look));
		in.readInt();
		in.readByte();
		in.readByte();
		in.readInt();
		in.readUTF();
		in.readByte();
		in.readShort();
		in.readBoolean();
		Avatar aura = Avatar.fromId(in.readShort());
		String name = in.readUTF();
		EjectType eject = EjectType.fromId(in.readByte());
		int banCount = in.readInt();
		byte[] skinData = new byte[in.readByte()];
		in.readFully(skinData);
		byte primaryStyle = in.readByte();
		int favorite = in.readInt();
		String chatPrefix = in.readUTF();
		Hat hat = Hat.fromIndex(in.readByte());
		int scenery = in.readInt();
		Halo halo = Halo.fromIndex(in.readByte());
		byte secondaryStyle = in.readByte();
		String chatColor = in.readUTF();
		int weather = in.readInt();
		int zoomLevel = in.readInt();
		ParticleType particle = ParticleType.fromId(in.readByte());
		Theme theme = Theme.fromId(in.readByte());
		byte[] extraData = new byte[in.readByte()];
		in.readFully(extraData);
		ItemEffect effect = ItemEffect.fromByte(in.readByte());
		Avatar set = Avatar.fromId(in.readShort());
		float viewFactor = in.readScaledShort(0.0F, 60.0F);
		int muteCount = in.readInt();
		return new ClientRecord(session.endpoint, session.accountId, 0, "", new byte[0], PlayerRole.GAME_PLAYER, "", -1, new byte[0],
				Rank.INVALID, new Flags(), false, name, theme, effect, skinData, aura, set, viewFactor, eject, banCount,
				muteCount, 0L, 0L, primaryStyle, favorite, chatPrefix, hat, scenery, halo, secondaryStyle, chatColor,
				weather, zoomLevel, particle, extraData);
	}

	/** Leaving tells the room; a game nobody is left in ends. */
	private void leaveGame(Session session) {
		Game game = session.game;
		if (game == null) {
			return;
		}
		session.game = null;
		game.members.remove(session);
		game.room.handlePacket(new DisconnectPacket(session.slot, 0, session.clientId));
		if (game.members.isEmpty()) {
			game.room.stop(false, true);
			games.remove(game.id);
		}
	}

	/** A player's message to its game (steering, joining again, game chat), taken by the room's next tick. */
	private static void toRoom(Session session, ClientSession raw) throws IOException {
		if (session.game == null) {
			return;
		}
		Packet packet = Packet.create(PacketType.TYPES[raw.typeId]);
		packet.decode(raw);
		session.game.room.handlePacket(packet);
	}

	/**
	 * Puts a connected player into a game it asked for (or one it watches): it is told the game,
	 * goes into the room, and the room answers as it answers a connecting player. Its quest is
	 * told with its first keep-alive half a second on, when its client has the game's world.
	 */
	private void enter(Session session, Game game, boolean spectate) throws IOException {
		if (game == null || game.room.ended || game.members.size() >= game.room.limit) {
			PacketWriter out = header(PacketType.ENTER_GAME_RESULT);
			out.writeBoolean(false);
			out.writeLong(0L);
			out.writeInt((game == null || game.room.ended ? JoinResult.GAME_NOT_FOUND : JoinResult.FULL).ordinal());
			send(session, out.toBytes());
			return;
		}
		send(session, entered(game));
		join(session, game, spectate);
		ConnectRequestTwoPacket second = new ConnectRequestTwoPacket();
		second.requestId = session.slot;
		second.protocolVersion = session.endpoint.sequence;
		second.clientId = session.clientId;
		game.room.handlePacket(second);
		session.questDue = System.currentTimeMillis() + QUEST_DELAY_MS;
	}

	/** The enter-game result (EnterGameResultPacket) that takes the client into the game. */
	private static byte[] entered(Game game) throws IOException {
		GameRoom room = game.room;
		PacketWriter out = header(PacketType.ENTER_GAME_RESULT);
		out.writeBoolean(true);
		out.writeLong(0L);
		out.writeInt(JoinResult.SUCCESS.ordinal());
		out.writeInt(game.id);
		out.writeUTF(game.name);
		out.writeByte(room.mode.ordinal());
		out.writeInt(room.limit);
		out.writeByte(room.options.ordinal());
		out.writeByte(room.mapSize.ordinal());
		out.writeByte(0);
		out.writeBoolean(room.ranked);
		out.writeInt(room.debrisCount);
		out.writeBoolean(false);
		out.writeBoolean(false);
		out.writeBoolean(false);
		out.writeBoolean(false);
		out.writeInt(0);
		out.writeBoolean(false);
		out.writeByte(ClanWarSize.TINY.ordinal());
		out.writeBoolean(false);
		out.writeInt(room.cellLimit);
		out.writeInt(room.matchTime);
		out.writeBoolean(false);
		return out.toBytes();
	}

	/**
	 * ENTER_GAME_REQUEST (EnterGameRequestPacket.encode): a game by id, by name (a private game),
	 * the game a friend plays in, or the clan's house room of a size.
	 */
	private void onEnterGame(Session session, PacketInputStream in) throws IOException {
		int gameId = in.readInt();
		String name = in.readUTF();
		int friendId = in.readInt();
		if (in.available() > 2) {
			enter(session, clanHouse(session, MapSize.fromIndex(in.readByte())), false);
			return;
		}
		enter(session, findGame(gameId, name, friendId), false);
	}

	/**
	 * SPECTATE_GAME_REQUEST (SpectateGameRequestPacket.writeSpectateGameRequest, as GameClient
	 * fills it): the player's id, then a game by id or name, a friend, a player, a team or an arena.
	 */
	private void onSpectate(Session session, PacketInputStream in) throws IOException {
		in.readInt();
		int gameId = in.readInt();
		String name = in.readUTF();
		int friendId = in.readInt();
		int playerId = in.readInt();
		Game game = findGame(gameId, name, friendId);
		if (game == null && playerId != -1) {
			Session player = slots.get(playerId);
			game = player == null ? null : player.game;
		}
		enter(session, game, true);
	}

	private Game findGame(int gameId, String name, int friendId) {
		if (friendId != -1) {
			for (Session friend : sessions.values()) {
				if (friend.accountId == friendId && friend.game != null) {
					return friend.game;
				}
			}
			return null;
		}
		if (gameId != -1) {
			return games.get(gameId);
		}
		for (Game game : games.values()) {
			if (game.listed && game.name.equalsIgnoreCase(name)) {
				return game;
			}
		}
		return null;
	}

	// ---- group lobbies and private games ----

	/**
	 * Public chat reaches the players where the sender is, the sender included: the members of its
	 * lobby, or everyone in no lobby. It goes out under the sender's name, colours and slot, with the
	 * message's number where the client reads its id.
	 */
	private void onPublicChat(Session session, ClientSession raw) throws IOException {
		ChatMessagePacket chat = new ChatMessagePacket();
		chat.decode(raw);
		byte[] message = ChatMessagePacket.encodeFull(new PacketWriter(), session.slot, session.name, chat.colorType,
				session.aliasColors, chat.message, -1, nextMessageId++);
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

	/**
	 * The lobbies or private games this server runs, in the layout GroupLobbyListPacket reads, as
	 * the player's last list request (GroupLobbyListRequestPacket) asks: its kind, its page, and
	 * the game filter's mode, size, smallest and largest game, private and full.
	 */
	private void sendLobbyList(Session session) throws IOException {
		// Until the player asks for one, the first page of chat lobbies.
		byte[] request = session.listRequest != null ? session.listRequest : new byte[] { 0, 0, 10, (byte) LobbyType.CHAT.ordinal(),
				-1, -1, -1, -1, -1, -1, -1, -1 };
		PacketInputStream in = new PacketInputStream(new ByteArrayInputStream(request));
		int first = in.readShort();
		int count = in.readByte();
		LobbyType type = LobbyType.fromOrdinal(in.readByte());
		int mode = in.readByte();
		int size = in.readByte();
		in.readByte();
		int smallest = in.readByte();
		int largest = in.readByte();
		in.readByte();
		int hidden = in.readByte();
		int full = in.readByte();
		List<Object[]> entries = new ArrayList<>();
		if (type == LobbyType.PRIVATE_GAME) {
			for (Game game : games.values()) {
				int players = game.members.size();
				if (game.listed && (mode == -1 || game.room.mode.ordinal() == mode)
						&& (size == -1 || game.room.mapSize.ordinal() == size)
						&& (smallest == -1 || game.room.limit >= smallest) && (largest == -1 || game.room.limit <= largest)
						&& (hidden == -1 || game.hidden == (hidden == 1))
						&& (full == -1 || (players >= game.room.limit) == (full == 1))) {
					entries.add(new Object[] { game.id, game.room.limit, players, game.room.mode.ordinal(),
							game.room.mapSize.ordinal(), game.name, game.hidden });
				}
			}
		} else {
			for (Lobby lobby : lobbies.values()) {
				entries.add(new Object[] { lobby.id, lobby.maxPlayers, lobby.members.size(), lobby.gameMode,
						lobby.worldSize, lobby.name, lobby.isPrivate });
			}
		}
		PacketWriter out = header(PacketType.GROUP_LOBBY_LIST_RESULT);
		List<Object[]> page = entries.subList(Math.min(Math.max(first, 0), entries.size()),
				Math.min(Math.max(first, 0) + Math.max(Math.min(count, 127), 0), entries.size()));
		out.writeByte(page.size());
		for (Object[] entry : page) {
			out.writeInt((Integer) entry[0]);
			out.writeByte((Integer) entry[2]);
			out.writeByte((Integer) entry[1]);
			out.writeByte((Integer) entry[3]);
			out.writeByte((Integer) entry[4] & 0x03);
			out.writeUTF((String) entry[5]);
			out.writeByte((Boolean) entry[6] ? 1 : 0);
			out.writeInt(-1);
		}
		session.listSentAt = System.currentTimeMillis();
		send(session, out.toBytes());
	}

	/**
	 * The packet class keeps the game mode and world size; privacy, size, least players, lobby
	 * type, difficulty and name are read from their place in the payload. A private game's lobby
	 * is a game: the room starts at once and its creator goes in.
	 */
	private void onCreateLobby(Session session, ClientSession raw) throws IOException {
		GroupLobbyCreateRequest request = new GroupLobbyCreateRequest();
		request.decode(raw);
		PacketInputStream in = new PacketInputStream(new ByteArrayInputStream(raw.data));
		Lobby lobby = new Lobby();
		lobby.isPrivate = in.readBoolean();
		lobby.maxPlayers = in.readByte();
		int minPlayers = in.readByte();
		in.readByte();
		in.readByte();
		lobby.lobbyType = LobbyType.fromOrdinal(in.readByte()).ordinal();
		lobby.difficulty = in.readByte();
		lobby.name = in.readUTF();
		in.readUTF();
		in.readFloat();
		in.readShort();
		short seconds = in.readShort();
		boolean mayhem = in.readBoolean();
		in.skipBytes(in.readByte());
		in.skipBytes(Math.max(in.readByte(), 0));
		in.readByte();
		ServerCapacity capacity = ServerCapacity.fromByteOrDefault(in.readByte());
		lobby.gameMode = request.mode;
		WorldSize size = WorldSize.fromByteOrNull(request.subMode);
		lobby.worldSize = size == null ? 0 : size.ordinal();
		boolean game = lobby.lobbyType == LobbyType.PRIVATE_GAME.ordinal();

		CreateResult result = CreateResult.SUCCESS;
		if (lobby.name.trim().isEmpty() || lobby.name.length() > 16) {
			result = CreateResult.LOBBY_NAME_INVALID;
		} else if (lobbies.containsKey(lobby.name.toLowerCase()) || findGame(-1, lobby.name, -1) != null) {
			result = CreateResult.NAME_TAKEN;
		}
		if (game && result == CreateResult.SUCCESS) {
			Game created = newGame(lobby.name, GameMode.fromId((byte) lobby.gameMode), WorldSize.VALUES[lobby.worldSize],
					lobby.maxPlayers, minPlayers, Difficulty.fromId((byte) lobby.difficulty), Visibility.PRIVATE, capacity,
					mayhem, seconds);
			created.listed = true;
			created.hidden = lobby.isPrivate;
			enter(session, created, false);
			return;
		}
		PacketWriter out = header(PacketType.GROUP_LOBBY_CREATE_RESULT);
		out.writeInt(result.ordinal());
		if (result == CreateResult.SUCCESS) {
			leaveLobby(session);
			lobby.id = nextLobbyId++;
			lobbies.put(lobby.name.toLowerCase(), lobby);
			lobby.members.add(session);
			session.lobby = lobby;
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
		PacketWriter out = header(PacketType.GROUP_LOBBY_JOIN_RESULT);
		out.writeInt(result.ordinal());
		if (result == JoinResult.SUCCESS) {
			if (session.lobby != lobby) {
				leaveLobby(session);
				lobby.members.add(session);
				session.lobby = lobby;
			}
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
		PacketWriter out = header(PacketType.GROUP_LOBBY_UPDATE);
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
			member.listSentAt = System.currentTimeMillis();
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
		PacketWriter out = header(PacketType.GROUP_LOBBY_LEAVE);
		out.writeInt(lobby.id);
		send(session, out.toBytes());
	}

	// ---- accounts ----

	/**
	 * The account a sign-in ticket names: the client reads its account id from the ticket's
	 * leading number (AccountApi.getAccountId), and the clan it is in and its daily quest are asked
	 * of the account service with the ticket.
	 */
	private void signIn(Session session, String ticket) {
		session.ticket = ticket == null ? "" : ticket;
		session.accountId = -1;
		session.clan = null;
		session.quest = WinCondition.NONE;
		try {
			session.accountId = Integer.parseInt(session.ticket.split(",")[0]);
		} catch (NumberFormatException e) {
			return;
		}
		JSONObject quest = askAccounts("GetDailyQuestDetails", session);
		if (quest != null) {
			session.quest = WinCondition.BY_ID.getOrDefault((byte) quest.optInt("DQ"), WinCondition.NONE);
			session.questDone = quest.optBoolean("DQDone");
		}
		JSONObject answer = askAccounts("GetClanInfo", session);
		if (answer != null && answer.optInt("clanID", -1) != -1) {
			Clan clan = new Clan();
			clan.id = answer.optInt("clanID");
			clan.name = answer.optString("ClanName");
			clan.colors = bytes(answer.optJSONArray("ClanColors"));
			clan.role = Rank.fromName(answer.optString("ClanRole"));
			session.clan = clan;
		}
	}

	/** A request of the account service made with the player's ticket; null when it fails. */
	private JSONObject askAccounts(String request, Session session) {
		try {
			HttpURLConnection http = (HttpURLConnection) new URL(accountServer + "/api/account/" + request).openConnection();
			http.setConnectTimeout(2000);
			http.setReadTimeout(2000);
			http.setRequestMethod("POST");
			http.setDoOutput(true);
			try (OutputStream out = http.getOutputStream()) {
				out.write(("Game=Nebulous&Ticket=" + URLEncoder.encode(session.ticket, "UTF-8")).getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = http.getInputStream()) {
				JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				return answer.has("Error") ? null : answer;
			}
		} catch (Exception e) {
			System.out.println(request + " for " + session.name + " failed: " + e);
			return null;
		}
	}

	private static byte[] bytes(JSONArray array) {
		byte[] bytes = new byte[array == null ? 0 : array.length()];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) array.optInt(i);
		}
		return bytes;
	}

	/** INVALIDATE_CLIENT with a ticket: the player signed in (or out) again; its account is read anew. */
	private void onInvalidateClient(Session session, PacketInputStream in) throws IOException {
		String ticket = in.readUTF();
		if (in.readInt() == -1) {
			signIn(session, ticket);
			tellRoom(session);
		}
	}

	/** What the account service says of a signed-in player (its daily quest) goes to the room it is in, which tells its client. */
	private static void tellRoom(Session session) {
		if (session.game == null || session.accountId == -1) {
			return;
		}
		PlayerWsAccountUpdatePacket account = new PlayerWsAccountUpdatePacket();
		account.requestId = session.slot;
		account.hasStatus = true;
		account.status = session.quest;
		account.statusLocked = session.questDone;
		session.game.room.handlePacket(account);
	}

	/** The sessions signed in to an account. */
	private List<Session> signedIn(int accountId) {
		List<Session> found = new ArrayList<>();
		for (Session session : sessions.values()) {
			if (session.connected && accountId != -1 && session.accountId == accountId) {
				found.add(session);
			}
		}
		return found;
	}

	/**
	 * The accounts asked for (AccountStatusRequestPacket), in the layout AccountStatusResult reads:
	 * each account's id, what it is doing (ServerListing.RoomType), for one online (not appearing
	 * offline) the region and flavour of the server it is on (this one), whether it plays in a
	 * private game (bit 0x80) and whether its presence is hidden (bit 0x40, which the friend list
	 * reads as Hidden).
	 */
	private void onAccountStatus(Session session, PacketInputStream in) throws IOException {
		int count = in.readByte() & 0xFF;
		PacketWriter out = header(PacketType.ACCOUNT_STATUS_RESULT);
		out.writeByte(Math.min(count, 100));
		for (int i = 0; i < count; i++) {
			int accountId = in.readInt();
			if (i >= 100) {
				continue;
			}
			List<Session> found = signedIn(accountId);
			Session other = found.isEmpty() ? null : found.get(0);
			boolean online = other != null && other.presence != PresenceStatus.APPEAR_OFFLINE;
			ServerListing.RoomType doing = !online ? ServerListing.RoomType.OFFLINE
					: other.game != null ? roomType(other.game.room.mode)
					: other.lobby != null ? ServerListing.RoomType.CHAT_LOBBY : ServerListing.RoomType.ONLINE_UNKNOWN;
			boolean privateGame = online && other.game != null && other.game.listed;
			boolean hidden = online && other.presence == PresenceStatus.HIDDEN;
			out.writeInt(accountId);
			out.writeByte(doing.ordinal());
			// low nibble the region, high nibble the flavour of this server's games
			out.writeByte(online ? GameLoop.defaultTheme.ordinal() << 4 | REGION.id : 0);
			out.writeByte((privateGame ? 0x80 : 0) | (hidden ? 0x40 : 0));
			out.writeShort(0);
		}
		send(session, out.toBytes());
	}

	private static ServerListing.RoomType roomType(GameMode mode) {
		switch (mode) {
		case FFA_TIME:
			return ServerListing.RoomType.FFA_TIME_GAME;
		case FFA_CLASSIC:
			return ServerListing.RoomType.FFA_CLASSIC_GAME;
		case FFA_ULTRA:
			return ServerListing.RoomType.FFA_ULTRA_GAME;
		case TEAMS:
			return ServerListing.RoomType.TEAM_GAME;
		case TEAMS_TIME:
			return ServerListing.RoomType.TEAM_TIME_GAME;
		case CTF:
			return ServerListing.RoomType.CTF_GAME;
		case SURVIVAL:
			return ServerListing.RoomType.SURVIVAL_GAME;
		case SOCCER:
			return ServerListing.RoomType.SOCCER_GAME;
		case DOMINATION:
			return ServerListing.RoomType.DOMINATION_GAME;
		case ZA:
			return ServerListing.RoomType.ZA_GAME;
		default:
			return ServerListing.RoomType.FFA_GAME;
		}
	}

	// ---- friend, private, clan and group chat ----

	/**
	 * FRIEND_CHAT_MESAGE (FriendChatPacket.encode: the friend's account and the text): delivered
	 * to the friend and back to the sender, with the sender's account and name, the friend's
	 * account and the message's number.
	 */
	private void onFriendChat(Session session, PacketInputStream in) throws IOException {
		int friendId = in.readInt();
		String message = in.readUTF();
		if (session.accountId == -1) {
			return;
		}
		PacketWriter out = header(PacketType.FRIEND_CHAT_MESAGE, session.clientId);
		out.writeInt(session.accountId);
		out.writeUTF(session.name);
		out.writeUTF(message);
		out.writeLong(nextMessageId++);
		out.writeInt(friendId);
		byte[] chat = out.toBytes();
		for (Session to : signedIn(friendId)) {
			send(to, chat);
		}
		send(session, chat);
	}

	/**
	 * PRIVATE_CHAT_MESSAGE (PrivateChatMessagePacket.writePrivateChatMessage: the recipient's
	 * account and the text): delivered to the recipient and back to the sender, as
	 * PrivateChatMessagePacket reads it.
	 */
	private void onPrivateChat(Session session, PacketInputStream in) throws IOException {
		in.readInt();
		int recipientId = in.readInt();
		in.readUTF();
		String message = in.readUTF();
		if (session.accountId == -1) {
			return;
		}
		PacketWriter out = header(PacketType.PRIVATE_CHAT_MESSAGE, session.clientId);
		out.writeInt(session.accountId);
		out.writeInt(recipientId);
		out.writeUTF(session.name);
		out.writeUTF(message);
		out.writeLong(nextMessageId++);
		out.writeByte(session.aliasColors.length);
		out.write(session.aliasColors);
		byte[] chat = out.toBytes();
		for (Session to : signedIn(recipientId)) {
			send(to, chat);
		}
		send(session, chat);
	}

	/** CLAN_CHAT_MESSAGE (the text in the sender-name place): to the clan's connected members. */
	private void onClanChat(Session session, PacketInputStream in) throws IOException {
		in.readUTF();
		String message = in.readUTF();
		if (session.clan == null) {
			return;
		}
		// As the client sends it: the sender's name where the clan's name goes, the text in the sender's place.
		byte[] chat = ClanChatMessagePacket.writeClanChatMessage(new PacketWriter(), session.clientId, session.name,
				session.aliasColors, message, session.clan.role, session.accountId, nextMessageId++);
		for (Session member : sessions.values()) {
			if (member.connected && member.clan != null && member.clan.id == session.clan.id) {
				send(member, chat);
			}
		}
	}

	private void onCreateGroupChat(Session session) throws IOException {
		leaveGroupChat(session);
		int id = nextGroupChat++;
		List<Session> members = new ArrayList<>();
		members.add(session);
		groupChats.put(id, members);
		session.groupChat = id;
		send(session, groupChatResult(id, ChatMessageInfo.CREATE_SUCCESS, null));
	}

	/** Joining tells the member who else is there, and the others who came. */
	private void onJoinGroupChat(Session session, int id) throws IOException {
		List<Session> members = groupChats.get(id);
		if (members == null || members.size() >= GROUP_CHAT_SIZE) {
			send(session, groupChatResult(id, members == null ? ChatMessageInfo.JOIN_FAILED_NOT_FOUND
					: ChatMessageInfo.JOIN_FAILED_FULL, null));
			return;
		}
		if (session.groupChat != id) {
			leaveGroupChat(session);
			members.add(session);
			session.groupChat = id;
			groupChatStatus(id, session, ChatSender.JOINED);
		}
		send(session, groupChatResult(id, ChatMessageInfo.JOIN_SUCCESS, members));
	}

	private void leaveGroupChat(Session session) throws IOException {
		List<Session> members = groupChats.get(session.groupChat);
		if (members == null) {
			return;
		}
		int id = session.groupChat;
		members.remove(session);
		session.groupChat = -1;
		if (members.isEmpty()) {
			groupChats.remove(id);
		}
		groupChatStatus(id, session, ChatSender.LEFT);
		if (session.connected) {
			send(session, groupChatResult(id, ChatMessageInfo.LEAVE_SUCCESS, null));
		}
	}

	/** In the layout GroupChatJoinResult reads; the member list goes with a successful join. */
	private byte[] groupChatResult(int id, ChatMessageInfo status, List<Session> members) throws IOException {
		PacketWriter out = header(PacketType.GROUP_CHAT_RESULT);
		out.writeLong(id);
		out.writeByte(status.ordinal());
		out.writeInt(0);
		if (members != null) {
			out.writeByte(members.size());
			for (Session member : members) {
				out.writeInt(member.accountId);
				out.writeUTF(member.name);
			}
		}
		return out.toBytes();
	}

	private void groupChatStatus(int id, Session who, ChatSender change) throws IOException {
		PacketWriter out = header(PacketType.GROUP_CHAT_STATUS);
		out.writeLong(id);
		out.writeInt(0);
		out.writeByte(change.ordinal());
		out.writeInt(who.accountId);
		out.writeUTF(who.name);
		byte[] status = out.toBytes();
		for (Session member : groupChats.getOrDefault(id, new ArrayList<>())) {
			if (member != who) {
				send(member, status);
			}
		}
	}

	/** GROUP_CHAT_MESSAGE (GroupChatMessagePacket.encode): to the group's members, as that class reads it. */
	private void onGroupChat(Session session, PacketInputStream in) throws IOException {
		int id = in.readInt();
		String message = in.readUTF();
		List<Session> members = groupChats.get(id);
		if (members == null || !members.contains(session)) {
			return;
		}
		PacketWriter out = header(PacketType.GROUP_CHAT_MESSAGE, session.clientId);
		out.writeInt(id);
		out.writeInt(session.slot);
		out.writeInt(session.accountId);
		out.writeUTF(session.name);
		out.writeByte(session.aliasColors.length);
		out.write(session.aliasColors);
		out.writeLong(nextMessageId++);
		out.writeUTF(message);
		byte[] chat = out.toBytes();
		for (Session member : members) {
			send(member, chat);
		}
	}

	// ---- invitations, challenges ----

	/**
	 * INVITE carries either an invitation (InviteRequestPacket: an account or a name; or
	 * InvitePacket.encode, seven bytes, of REQUESTING and an account, as a profile or a list row
	 * sends it) or the invitee's answer (InvitePacket.encode: another status and an id). The
	 * invitee is told who invites it, the inviter that it was sent (or that nobody is there); an
	 * accepted invitation puts the invitee into the inviter's game, and the inviter is told the answer.
	 */
	private void onInvite(Session session, ClientSession raw) throws IOException {
		PacketInputStream in = in(raw);
		InviteStatus answer = raw.data.length == 7 ? InviteStatus.fromByte(in.readByte()) : InviteStatus.REQUESTING;
		if (answer != InviteStatus.REQUESTING) {
			Session inviter = slots.get(session.invitedBy);
			session.invitedBy = -1;
			if (inviter == null) {
				return;
			}
			send(inviter, invite(answer, session.accountId, session.name));
			if (answer == InviteStatus.ACCEPTED && inviter.game != null && session.game != inviter.game) {
				enter(session, inviter.game, false);
			}
			return;
		}
		int accountId = in.readInt();
		String name = raw.data.length == 7 ? "" : in.readUTF();
		Session invitee = null;
		for (Session other : sessions.values()) {
			if (other.connected && other != session && (accountId != -1 ? other.accountId == accountId : other.name.equalsIgnoreCase(name))) {
				invitee = other;
			}
		}
		if (invitee == null) {
			send(session, invite(InviteStatus.NOT_FOUND, accountId, name));
		} else if (invitee.invitedBy != -1) {
			send(session, invite(InviteStatus.INVITE_PENDING_FOR_TARGET, invitee.accountId, invitee.name));
		} else {
			invitee.invitedBy = session.slot;
			send(invitee, invite(InviteStatus.REQUESTING, session.accountId, session.name));
			send(session, invite(InviteStatus.SENT, invitee.accountId, invitee.name));
		}
	}

	/** In the layout InvitePacket reads. */
	private static byte[] invite(InviteStatus status, int accountId, String name) throws IOException {
		PacketWriter out = header(PacketType.INVITE);
		out.writeByte(status.ordinal());
		out.writeInt(accountId);
		out.writeUTF(name);
		return out.toBytes();
	}

	/**
	 * CHALLENGE (ChallengePacket.encode): a challenge goes to the account challenged and the
	 * challenger hears it was sent; accepting puts both in a new private game of two; declining
	 * tells the challenger.
	 */
	private void onChallenge(Session session, PacketInputStream in) throws IOException {
		ChallengeType type = ChallengeType.values()[Math.max(0, Math.min(in.readByte(), ChallengeType.values().length - 1))];
		int targetId = in.readInt();
		in.readBoolean();
		ServerCapacity capacity = ServerCapacity.fromByteOrDefault(in.readByte());
		if (type == ChallengeType.CHALLENGE) {
			List<Session> found = signedIn(targetId);
			if (found.isEmpty() || session.accountId == -1) {
				send(session, challengeResult(ChallengeStatus.NOT_FOUND, "", targetId));
				return;
			}
			Session target = found.get(0);
			if (target.challengedBy != -1) {
				send(session, challengeResult(ChallengeStatus.CHALLENGE_PENDING_FOR_CHALLENGEE, target.name, targetId));
				return;
			}
			target.challengedBy = session.slot;
			PacketWriter out = header(PacketType.CHALLENGE);
			out.writeInt(session.slot);
			out.writeInt(session.accountId);
			out.writeUTF(session.name);
			send(target, out.toBytes());
			send(session, challengeResult(ChallengeStatus.SENT, target.name, targetId));
			return;
		}
		Session challenger = slots.get(session.challengedBy);
		session.challengedBy = -1;
		if (challenger == null || challenger.accountId != targetId) {
			return;
		}
		if (type == ChallengeType.DECLINE) {
			send(challenger, challengeResult(ChallengeStatus.DECLINED, session.name, session.accountId));
			return;
		}
		Game duel = newGame(challenger.name + " v " + session.name, GameMode.FFA, WorldSize.TINY, 2, 1, Difficulty.MEDIUM,
				Visibility.PRIVATE, capacity, false, ROUND_SECONDS);
		enter(challenger, duel, false);
		enter(session, duel, false);
	}

	/** In the layout ChallengeResultPacket reads: the status, the other's name and account. */
	private static byte[] challengeResult(ChallengeStatus status, String name, int accountId) throws IOException {
		PacketWriter out = header(PacketType.CHALLENGE_RESULT);
		out.writeByte(status.ordinal());
		out.writeUTF(name);
		out.writeInt(accountId);
		return out.toBytes();
	}

	// ---- arenas and team arenas ----

	/** ARENA_QUEUE_REQUEST (ArenaQueueRequestPacket.writeArenaQueueData): the player searches for a match of that mode. */
	private void onArenaQueue(Session session, PacketInputStream in) throws IOException {
		session.arenaMode = ArenaMode.fromOrdinal(in.readByte());
		session.arenaState = PlayerState.SEARCHING;
		sendArenaStatus(session);
	}

	/** In the layout ArenaStatusPacket reads: the player's own entry (its slot) and state. */
	private void sendArenaStatus(Session session) throws IOException {
		PacketWriter out = header(PacketType.ARENA_STATUS);
		out.writeInt(session.slot);
		out.writeByte(session.arenaState.ordinal());
		out.writeByte(arena.JoinResult.OK.ordinal());
		send(session, out.toBytes());
	}

	/**
	 * The players searching for an arena match, in the layout ArenaListResult reads: the asker's
	 * own entry id and state first, then the others' names, colours, ids and modes.
	 */
	private void sendArenaList(Session session) throws IOException {
		List<Session> searching = new ArrayList<>();
		for (Session other : sessions.values()) {
			if (other != session && other.connected && other.arenaState == PlayerState.SEARCHING && searching.size() < 100) {
				searching.add(other);
			}
		}
		PacketWriter out = header(PacketType.ARENA_LIST_RESULT);
		out.writeInt(session.slot);
		out.writeByte(session.arenaState.ordinal() << 1);
		out.writeByte(searching.size());
		for (Session other : searching) {
			out.writeUTF(other.name);
			out.writeByte(other.aliasColors.length);
			out.write(other.aliasColors);
			out.writeInt(other.slot);
			out.writeByte((other.arenaMode.ordinal() & 0x07) << 4);
			out.writeByte(0);
		}
		send(session, out.toBytes());
	}

	/** TEAM_ARENA_QUEUE_REQUEST: the player's arena team (from the account service) searches. */
	private void onTeamArenaQueue(Session session, PacketInputStream in) throws IOException {
		int teamId = in.readInt();
		JSONObject answer = askAccounts("GetTeamList", session);
		JSONArray teams = answer == null ? null : answer.optJSONArray("Teams");
		for (int i = 0; teams != null && i < teams.length(); i++) {
			JSONObject team = teams.optJSONObject(i);
			if (team.optInt("Id") == teamId) {
				session.team = new Team();
				session.team.id = teamId;
				session.team.name = team.optString("Name");
				session.team.size = "THREE_V_THREE".equals(team.optString("TeamArenaSize")) ? TeamArenaSize.THREE_V_THREE
						: TeamArenaSize.TWO_V_TWO;
				session.teamState = ArenaTeam.Status.SEARCHING;
			}
		}
		sendTeamArenaUpdate(session);
	}

	/** In the layout TeamArenaUpdate reads: the player's team and its state. */
	private void sendTeamArenaUpdate(Session session) throws IOException {
		PacketWriter out = header(PacketType.TEAM_ARENA_UPDATE);
		out.writeInt(session.team == null ? -1 : session.team.id);
		out.writeUTF(session.team == null ? "" : session.team.name);
		out.writeByte(session.teamState.ordinal());
		out.writeByte(0);
		out.writeByte(0);
		send(session, out.toBytes());
	}

	/**
	 * The teams searching for a team arena match, in the layout TeamArenaListResult reads: the
	 * asker's own team first, then the others' names, ids and sizes.
	 */
	private void sendTeamArenaList(Session session) throws IOException {
		List<Session> searching = new ArrayList<>();
		for (Session other : sessions.values()) {
			if (other != session && other.connected && other.teamState == ArenaTeam.Status.SEARCHING && searching.size() < 100) {
				searching.add(other);
			}
		}
		PacketWriter out = header(PacketType.TEAM_ARENA_LIST_RESULT);
		out.writeUTF(session.team == null ? "" : session.team.name);
		out.writeInt(session.team == null ? -1 : session.team.id);
		out.writeByte(session.teamState.ordinal() & 0x07);
		out.writeByte(searching.size());
		for (Session other : searching) {
			out.writeUTF(other.team.name);
			out.writeInt(other.team.id);
			out.writeByte(other.team.size.ordinal() << 1);
			out.writeByte(0);
		}
		send(session, out.toBytes());
	}

	// ---- tourneys and battle royale ----

	/** TOURNEY_LIST_REQUEST (TourneyListRequestPacket.encode): the tourney of that kind (mayhem, teams). */
	private void onTourneyList(Session session, PacketInputStream in) throws IOException {
		in.readShort();
		in.readByte();
		sendTourney(session, in.readBoolean(), in.readBoolean());
	}

	/** TOURNEY_ACTION (TourneyActionPacket.writeTourneyAction): registering for a kind of tourney, or not. */
	private void onTourneyAction(Session session, PacketInputStream in) throws IOException {
		in.readInt();
		TourneyAction action = TourneyAction.fromByte(in.readByte());
		boolean mayhem = in.readBoolean();
		boolean teams = in.readBoolean();
		if (action == TourneyAction.REGISTER) {
			session.tourney = new boolean[] { mayhem, teams };
		} else if (action == TourneyAction.UNREGISTER) {
			session.tourney = null;
		}
		sendTourney(session, mayhem, teams);
	}

	/**
	 * A tourney in the layout TourneyListResultPacket reads: the asker's standing, no round and no
	 * start time (none is started here), the registrants' count, no prizes and no matches.
	 */
	private void sendTourney(Session session, boolean mayhem, boolean teams) throws IOException {
		int registrants = 0;
		for (Session other : sessions.values()) {
			if (other.connected && other.tourney != null && other.tourney[0] == mayhem && other.tourney[1] == teams) {
				registrants++;
			}
		}
		boolean registered = session.tourney != null && session.tourney[0] == mayhem && session.tourney[1] == teams;
		PacketWriter out = header(PacketType.TOURNEY_LIST_RESULT);
		out.writeByte((registered ? TourneyGoerStatus.REGISTERED : TourneyGoerStatus.UNREGISTERED).ordinal());
		out.writeByte(-1);
		out.writeInt(-1);
		out.writeInt24(registrants);
		out.writeByte(0);
		out.writeByte(0);
		out.writeByte(0);
		send(session, out.toBytes());
	}

	private void onBattleRoyaleAction(Session session, PacketInputStream in) throws IOException {
		in.readInt();
		BattleAction action = BattleAction.fromId(in.readByte());
		if (action == BattleAction.REGISTER || action == BattleAction.UNREGISTER) {
			session.royale = action == BattleAction.REGISTER;
		}
		sendBattleRoyale(session);
	}

	/**
	 * The battle royale: the registrants' count (BattleRoyaleStatusPacket's round, which the
	 * screen shows as such), then the asker's standing, the prize and no battles (none is started
	 * here), in the layout BattleRoyaleListResultPacket reads.
	 */
	private void sendBattleRoyale(Session session) throws IOException {
		int registrants = 0;
		for (Session other : sessions.values()) {
			if (other.connected && other.royale) {
				registrants++;
			}
		}
		PacketWriter status = header(PacketType.BATTLE_ROYALE_STATUS_UPDATE);
		status.writeInt(registrants);
		send(session, status.toBytes());
		PacketWriter out = header(PacketType.BATTLE_ROYALE_LIST_RESULT);
		out.writeByte((session.royale ? TourneyGoerStatus.REGISTERED : TourneyGoerStatus.UNREGISTERED).ordinal());
		out.writeByte(GameMode.BATTLE_ROYALE.ordinal());
		out.writeShort(ROYALE_PRIZE);
		out.writeByte(0);
		send(session, out.toBytes());
	}

	// ---- clan wars and clan houses ----

	/**
	 * CLAN_WAR_CONTROL (ClanWarControlPacket.encode): a clan member creates its clan's war (of a
	 * mode and size), joins or leaves it, or invites an account to it; the player is told the war
	 * it is in now.
	 */
	private void onClanWarControl(Session session, PacketInputStream in) throws IOException {
		ClanWarControlEvent action = ClanWarControlEvent.allValues[Math.max(0, Math.min(in.readByte(),
				ClanWarControlEvent.allValues.length - 1))];
		ClanWarMode mode = ClanWarMode.VALUES[Math.max(0, Math.min(in.readByte(), ClanWarMode.VALUES.length - 1))];
		ClanWarSize size = ClanWarSize.fromOrdinal(in.readByte());
		int clanId = in.readInt();
		boolean mayhem = in.readBoolean();
		in.readBoolean();
		int accountId = in.readInt();
		switch (action) {
		case CREATE:
			if (session.clan != null && !clanWars.containsKey(session.clan.id)) {
				ClanWar war = new ClanWar();
				war.clan = session.clan;
				war.mode = mode;
				war.size = size;
				war.mayhem = mayhem;
				clanWars.put(war.clan.id, war);
				joinClanWar(session, war);
			}
			break;
		case JOIN:
		case JOIN_FROM_SPECTATE:
			ClanWar war = clanWars.get(clanId);
			if (war != null && session.clan != null && session.clan.id == clanId) {
				joinClanWar(session, war);
			}
			break;
		case LEAVE:
			leaveClanWar(session);
			break;
		case INVITE:
		case UNINVITE:
			if (session.war != null) {
				if (action == ClanWarControlEvent.INVITE) {
					session.war.invitees.put(accountId, false);
				} else {
					session.war.invitees.remove(accountId);
				}
			}
			break;
		default:
			break;
		}
		ClanWar in_ = session.war;
		PacketWriter out = header(PacketType.CLAN_WAR_CONTROL);
		out.writeByte(action.ordinal());
		out.writeByte((in_ == null ? mode : in_.mode).ordinal());
		out.writeByte((in_ == null ? size : in_.size).ordinal());
		out.writeInt(in_ == null ? -1 : in_.clan.id);
		out.writeBoolean(false);
		out.writeBoolean(false);
		out.writeInt(0);
		out.writeInt(0);
		send(session, out.toBytes());
	}

	private void joinClanWar(Session session, ClanWar war) {
		leaveClanWar(session);
		war.players.add(session);
		war.invitees.replace(session.accountId, true);
		session.war = war;
	}

	private void leaveClanWar(Session session) {
		ClanWar war = session.war;
		if (war == null) {
			return;
		}
		session.war = null;
		war.players.remove(session);
		if (war.players.isEmpty()) {
			clanWars.remove(war.clan.id);
		}
	}

	/**
	 * The clan wars, in the layout ClanWarListResultPacket reads: the asker's war (its clan id, or
	 * -1), each war's clan, players and state (forming: none is started here), mode and size, and
	 * the invitees of the asker's war. Without "show all" only the asker's clan's war is listed.
	 */
	private void onClanWarList(Session session, PacketInputStream in) throws IOException {
		int first = in.readShort();
		int count = in.readByte();
		boolean all = in.readBoolean();
		List<ClanWar> wars = new ArrayList<>();
		for (ClanWar war : clanWars.values()) {
			if (all || (session.clan != null && war.clan.id == session.clan.id)) {
				wars.add(war);
			}
		}
		wars = wars.subList(Math.min(Math.max(first, 0), wars.size()), Math.min(Math.max(first, 0) + Math.max(count, 0), wars.size()));
		PacketWriter out = header(PacketType.CLAN_WAR_LIST_RESULT);
		out.writeInt(session.war == null ? -1 : session.war.clan.id);
		out.writeByte(wars.size());
		for (ClanWar war : wars) {
			out.writeUTF(war.clan.name);
			out.writeByte(war.clan.colors.length);
			out.write(war.clan.colors);
			out.writeInt(war.clan.id);
			out.writeByte(war.players.size());
			out.writeByte(0);
			out.writeByte(ClanWarStatus.FORMING.ordinal() | war.size.ordinal() << 3);
			out.writeByte(war.mode.ordinal() | (war.mayhem ? 0x10 : 0));
		}
		if (session.war != null) {
			out.writeByte(session.war.invitees.size());
			for (Map.Entry<Integer, Boolean> invitee : session.war.invitees.entrySet()) {
				List<Session> found = signedIn(invitee.getKey());
				out.writeInt(invitee.getKey());
				out.writeUTF(found.isEmpty() ? "" : found.get(0).name);
				out.writeBoolean(invitee.getValue());
			}
		}
		send(session, out.toBytes());
	}

	/**
	 * CLAN_HOUSE_CONFIG (ClanHouseConfigPacket.encode): the clan's house settings (a mode, split
	 * capacity and walls), kept; the clan's members are told them, in the same layout. No mode
	 * (the clan house screen opening) asks for the settings kept: the asker is told them.
	 */
	private void onClanHouseConfig(Session session, PacketInputStream in) throws IOException {
		if (session.clan == null) {
			return;
		}
		GameConfig config = new GameConfig();
		config.mode = GameMode.fromByteOrNull(in.readByte());
		config.skin = ServerCapacity.fromByteOrDefault(in.readByte());
		in.readInt();
		config.count = in.readByte();
		boolean asked = config.mode == null;
		if (asked) {
			config = clanHouses.getOrDefault(session.clan.id, new GameConfig());
		} else {
			clanHouses.put(session.clan.id, config);
		}
		PacketWriter out = header(PacketType.CLAN_HOUSE_CONFIG);
		out.writeByte(config.mode.ordinal());
		out.writeByte(config.skin.ordinal());
		out.writeInt(session.clan.id);
		out.writeByte(config.count);
		byte[] kept = out.toBytes();
		for (Session member : sessions.values()) {
			if (member == session || !asked && member.connected && member.clan != null && member.clan.id == session.clan.id) {
				send(member, kept);
			}
		}
	}

	/** The clan's house room of that size: a private game with the clan's house settings. */
	private Game clanHouse(Session session, MapSize room) {
		if (session.clan == null || room == null) {
			return null;
		}
		for (Game game : games.values()) {
			if (game.clanId == session.clan.id && game.clanRoom == room) {
				return game;
			}
		}
		GameConfig config = clanHouses.getOrDefault(session.clan.id, new GameConfig());
		WorldSize size = WorldSize.VALUES[room.ordinal() / 2];
		int slots = GameLoop.teamSizeFor(config.mode, size);
		Game game = newGame(session.clan.name, config.mode, size, slots, 1, Difficulty.MEDIUM, Visibility.PRIVATE,
				config.skin, room.name().endsWith("MAYHEM"), ROUND_SECONDS);
		game.clanId = session.clan.id;
		game.clanRoom = room;
		return game;
	}

	// ---- voice ----

	/** VOICE_CONTROL: the player's voice state and channel, kept and confirmed in the same layout. */
	private void onVoiceControl(Session session, ClientSession raw) throws IOException {
		VoiceControlPacket control = new VoiceControlPacket();
		control.decode(raw);
		session.voice = control.channel;
		session.voiceChannel = control.voiceScope;
		send(session, VoiceControlPacket.writeControl(new PacketWriter(), session.clientId, session.voice,
				session.voiceChannel, -1, 0));
	}

	/** VOICE_DATA: passed to the others in the sender's game (or lobby) who listen, with the sender's slot. */
	private void onVoiceData(Session session, ClientSession raw) throws IOException {
		VoiceDataPacket voice = new VoiceDataPacket();
		voice.decode(raw);
		if (session.voice != ListeningState.ON) {
			return;
		}
		List<Session> others = session.game != null ? session.game.members
				: session.lobby != null ? session.lobby.members : new ArrayList<>();
		byte[] data = VoiceDataPacket.writeVoiceData(new PacketWriter(), session.clientId, session.slot, voice.voiceData);
		for (Session other : others) {
			if (other != session && other.voice != ListeningState.OFF) {
				send(other, data);
			}
		}
	}

	// ---- leaving ----

	private void drop(Session session) throws IOException {
		session.connected = false;
		leaveGame(session);
		leaveLobby(session);
		leaveGroupChat(session);
		leaveClanWar(session);
		sessions.remove(session.clientId);
		slots.remove(session.slot);
		System.out.println(session.name + " left");
	}

	/**
	 * Drops the players gone silent, and sends the players outside a game their lobby list (or
	 * their lobby's members) again, so that the list stays current and the client keeps the
	 * connection.
	 */
	private void sweep() {
		while (running) {
			try {
				Thread.sleep(1000L);
				synchronized (this) {
					long now = System.currentTimeMillis();
					for (Session session : new ArrayList<>(sessions.values())) {
						if (now - session.lastSeen > SESSION_TIMEOUT_MS) {
							drop(session);
						} else if (session.connected && session.game == null && now - session.listSentAt > LIST_REFRESH_MS) {
							if (session.lobby != null) {
								sendLobbyUpdate(session.lobby);
							} else {
								sendLobbyList(session);
							}
						}
					}
					for (Game game : new ArrayList<>(games.values())) {
						if (game.room.ended && game.endedAt == 0) {
							game.endedAt = now;
						}
						if (game.room.ended && game.members.isEmpty()) {
							games.remove(game.id);
						} else if (game.room.ended && !game.listed && game.clanId == -1 && now - game.endedAt > RESULTS_MS) {
							// A public game's next round: its players go into a new game of its kind.
							for (Session member : new ArrayList<>(game.members)) {
								enter(member, publicGame(game.room.mode, game.room.ranked), false);
							}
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

	// ---- writing ----

	/** A packet of a type the client reads without a request id (UdpClient.toRawPacket). */
	private static PacketWriter header(PacketType type) throws IOException {
		PacketWriter out = new PacketWriter();
		out.writeByte(type.ordinal());
		return out;
	}

	/** A packet of a type the client reads with a request id. */
	private static PacketWriter header(PacketType type, int requestId) throws IOException {
		PacketWriter out = header(type);
		out.writeInt(requestId);
		return out;
	}

	/** A packet of ints, of a type the client reads without a request id. */
	private static byte[] ints(PacketType type, int... values) throws IOException {
		PacketWriter out = header(type);
		for (int value : values) {
			out.writeInt(value);
		}
		return out.toBytes();
	}

	private static void send(Session session, byte[] data) throws IOException {
		if (data != null && session.output != null) {
			session.output.write(data);
		}
	}
}
