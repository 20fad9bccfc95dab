/*
 * Runs one network game client: it tracks a connection state machine for the lobby servers and a
 * single game world, encodes the player's actions and requests into packets, and hands incoming
 * packets to typed listener sets. Network callbacks only enqueue (onPacket into messageQueue,
 * onRawPacket into rawQueue and the world's realtime queue). A scheduled frame in run() every 10
 * ms drains those queues through dispatchMessage and then calls tick(), which sends throttled
 * requests, flushes outgoing voice and enforces the idle, stall and join timeouts. Replacing
 * currentGame takes the client's monitor, then lock, then the old world's monitor. Call connect or
 * startSingleGame before game requests, and startScheduler so that queued packets get processed.
 */
package app.game;

import software.torrozo.nebuluous_engine.AccountStatusListener;
import software.torrozo.nebuluous_engine.ChallengeType;
import software.torrozo.nebuluous_engine.ClanRole;
import software.torrozo.nebuluous_engine.lobbies.LobbyType;
import arena.PlayerInfo;
import app.voice.ChannelType;
import app.voice.ListeningState;
import app.voice.GzipCodec;
import app.voice.VoiceListener;
import arena.MatchListener;
import arena.PlayerState;
import software.torrozo.nebuluous_engine.team_arenas.ArenaTeam;
import software.torrozo.nebuluous_engine.arenas.ArenaMode;
import arena.Tristate;
import software.torrozo.nebuluous_engine.clanwars.ClanWarControlEvent;
import clanwar.ClanWarListener;
import software.torrozo.nebuluous_engine.clanwars.ClanWarMode;
import software.torrozo.nebuluous_engine.clanwars.ClanWarSize;
import software.torrozo.nebuluous_engine.clanwars.ClanWarStatus;
import lobby.GroupLobbyListener;
import software.torrozo.nebuluous_engine.lobbies.CreateResult;
import logging.Logger;
import net.ixvevel.AccountStatusRequestPacket;
import net.ixvevel.AccountStatusResult;
import net.ixvevel.ArenaLeaveQueueRequest;
import net.ixvevel.ArenaListRequest;
import net.ixvevel.ArenaListResult;
import net.ixvevel.ArenaQueueRequestPacket;
import net.ixvevel.ArenaStatusPacket;
import net.ixvevel.BattleRoyaleActionPacket;
import net.ixvevel.BattleRoyaleListRequestPacket;
import net.ixvevel.BattleRoyaleListResultPacket;
import net.ixvevel.BattleRoyaleStatusPacket;
import net.ixvevel.ChallengePacket;
import net.ixvevel.ChallengeResultPacket;
import net.ixvevel.ClanChatMessagePacket;
import net.ixvevel.ClanHouseConfigPacket;
import net.ixvevel.ClanWarControlPacket;
import net.ixvevel.ClanWarListRequestPacket;
import net.ixvevel.ClanWarListResultPacket;
import net.ixvevel.ClanWarNotificationPacket;
import net.ixvevel.ClanWarUpdatePacket;
import net.ixvevel.ClientPreferencesPacket;
import net.ixvevel.ConnectRequestPacket;
import net.ixvevel.ConnectDetailsResult;
import net.ixvevel.ConnectStatusCode;
import software.torrozo.nebuluous_engine.networking.ConnectionResult;
import net.ixvevel.ByteStream;
import net.ixvevel.DuoPartnerPacket;
import net.ixvevel.DisconnectPacket;
import net.ixvevel.EnterGameRequestPacket;
import net.ixvevel.EnterGameResultPacket;
import net.ixvevel.FriendChatPacket;
import net.ixvevel.GameChatMessagePacket;
import net.ixvevel.GameDataPacket;
import net.ixvevel.GroupChatCreateRequestPacket;
import net.ixvevel.GroupChatJoinRequestPacket;
import net.ixvevel.GroupChatLeaveRequestPacket;
import net.ixvevel.GroupChatMessagePacket;
import net.ixvevel.GroupChatJoinResult;
import net.ixvevel.GroupChatStatusPacket;
import net.ixvevel.GroupLobbyCreateRequest;
import net.ixvevel.GroupLobbyCreateResult;
import net.ixvevel.GroupLobbyJoinRequest;
import net.ixvevel.GroupLobbyJoinResult;
import net.ixvevel.GroupLobbyLeaveRequest;
import net.ixvevel.GroupLobbyListPacket;
import net.ixvevel.GroupLobbyListRequestPacket;
import net.ixvevel.GroupLobbyWarnPacket;
import net.ixvevel.GroupLobbyUpdatePacket;
import net.ixvevel.InvitePacket;
import net.ixvevel.InviteRequestPacket;
import net.ixvevel.JoinPendingPacket;
import net.ixvevel.JoinRequestPacket;
import net.ixvevel.JoinResultPacket;
import net.ixvevel.MinimapData;
import net.ixvevel.Packet;
import net.ixvevel.PacketListener;
import net.ixvevel.PacketType;
import net.ixvevel.PacketWriter;
import net.ixvevel.PlayerWsAccountUpdatePacket;
import net.ixvevel.ClientStatusChangeRequestPacket;
import net.ixvevel.PrivateChatMessagePacket;
import net.ixvevel.ChatMessagePacket;
import app.packet2.RawPacket;
import software.torrozo.nebuluous_engine.networking.JoinResult;
import net.ixvevel.NodeLevel;
import net.ixvevel.ServerShutdownWarningPacket;
import net.ixvevel.SpectateGameRequestPacket;
import net.ixvevel.TeamArenaLeaveQueueRequestPacket;
import net.ixvevel.TeamArenaListRequestPacket;
import net.ixvevel.TeamArenaListResult;
import net.ixvevel.TeamArenaQueueRequestPacket;
import net.ixvevel.TeamArenaStatusResult;
import net.ixvevel.TeamArenaUpdate;
import net.ixvevel.TopScoresPacket;
import net.ixvevel.TourneyActionPacket;
import net.ixvevel.TourneyListRequestPacket;
import net.ixvevel.TourneyListResultPacket;
import net.ixvevel.TourneyStatusPacket;
import net.ixvevel.UdpClient;
import net.ixvevel.Endpoint;
import net.ixvevel.VoiceControlPacket;
import net.ixvevel.VoiceDataPacket;
import battle.BattleAction;
import game.Player;
import royale.BattleRoyaleListener;
import teamarena.TeamArenaListener;
import software.torrozo.nebuluous_engine.tourneys.TourneyAction;
import tourney.TourneyListener;
import software.torrozo.nebuluous_engine.tourneys.TourneyGoerStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

/**
 * As the frame task it runs under its own scheduler; as a PacketListener it passes itself to the
 * UDP client it creates, and receives decoded packets, raw packets and connection loss from it.
 */
public class GameClient implements Runnable, PacketListener {

	/**
	 * Where this client stands with the lobby servers and the game it plays in.
	 */
	public enum ConnectionState {
		/**
		 * Whenever the state becomes DISCONNECTED, setConnectionState clears the auth seed and its
		 * countdown.
		 */
		DISCONNECTED,
		RECONNECTING,
		/**
		 * The CONNECTING states come from connect or startSingleGame and advance to the matching
		 * CONNECTED state only when a successful connect result arrives.
		 */
		CONNECTING_LOBBIES,
		CONNECTING_GAME,
		CONNECTED_LOBBIES,
		CONNECTED_GAME,
		/**
		 * If tick counts more than 1000 ms in JOINING_GAME or JOINING_LOBBY without an answer, the
		 * state falls back to CONNECTED_GAME or CONNECTED_LOBBIES.
		 */
		JOINING_GAME,
		JOINED_GAME,
		JOINING_LOBBY,
		JOINED_LOBBY;

		/** Whether the client is connecting to, connected to or in a lobby rather than a game. */
		public boolean isLobby() {
			// The chat handlers use this to send chat only to the single chatHandler, or to defer
			// it, instead of sending it to every chat listener.
			return this == CONNECTING_LOBBIES || this == CONNECTED_LOBBIES || this == JOINING_LOBBY || this == JOINED_LOBBY;
		}
	}

	public int auxValue;
	/**
	 * Set from connect results and top scores except while offline; -1 until the first of them
	 * arrives.
	 */
	public int gameId = -1;
	/**
	 * Guards replacement of currentGame. startNewGame, startSingleGame, connect, onConnectResult
	 * and dispose take it while already holding the client's monitor.
	 */
	public final Object lock = new Object();
	/**
	 * Each listener set is backed by ConcurrentHashMap, so adding or removing a listener while a
	 * handler iterates the set does not throw ConcurrentModificationException.
	 */
	public Collection<GameCallbacks> gameListeners = Collections.newSetFromMap(new ConcurrentHashMap<>());
	/**
	 * Group chat id from the last create or join result. Group messages and statuses for any other
	 * id are ignored, and disconnect resets it to -1.
	 */
	public int groupId = -1;
	/**
	 * cachePlayer never records an account id that is in this set.
	 */
	public Set<Integer> ignoredIds = new HashSet<>();
	/**
	 * While the state is a lobby state, chat goes only to this handler; if no handler is attached,
	 * the chat is deferred into pendingMessages.
	 */
	private ServerListener chatHandler = null;
	/**
	 * Deferred chat packets, at most 60 with the oldest dropped first. setChatHandler replays
	 * them.
	 */
	public Queue<Packet> pendingMessages = new LinkedList<>();
	public Collection<ServerListener> chatListeners = Collections.newSetFromMap(new ConcurrentHashMap<>());
	public Collection<ClanWarListener> clanWarListeners = Collections.newSetFromMap(new ConcurrentHashMap<>());
	public Collection<MatchListener> arenaListeners = Collections.newSetFromMap(new ConcurrentHashMap<>());
	public Collection<ChallengeListener> challengeListeners = Collections.newSetFromMap(new ConcurrentHashMap<>());
	public Collection<InviteListener> inviteListeners = Collections.newSetFromMap(new ConcurrentHashMap<>());
	public Collection<TeamArenaListener> teamArenaListeners = Collections.newSetFromMap(new ConcurrentHashMap<>());
	public Collection<AccountStatusListener> accountListeners = Collections.newSetFromMap(new ConcurrentHashMap<>());
	public Collection<GameInfoListener> gameInfoListeners = Collections.newSetFromMap(new ConcurrentHashMap<>());
	/**
	 * Told of enter, join and lobby create or join results, and of PLEASE_WAIT refusals from the
	 * request throttle, each as a JoinResult with a wait time and an id.
	 */
	public Collection<app.game.PacketListener> statusListeners = Collections.newSetFromMap(new ConcurrentHashMap<>());
	public Collection<GroupLobbyListener> lobbyListeners = Collections.newSetFromMap(new ConcurrentHashMap<>());
	public Collection<FriendChatListener> friendChatListeners = Collections.newSetFromMap(new ConcurrentHashMap<>());
	public Collection<TourneyListener> tourneyListeners = Collections.newSetFromMap(new ConcurrentHashMap<>());
	public Collection<BattleRoyaleListener> battleRoyaleListeners = Collections.newSetFromMap(new ConcurrentHashMap<>());
	public Collection<ClanHouseListener> houseListeners = Collections.newSetFromMap(new ConcurrentHashMap<>());
	public Collection<DuoPartnerListener> duoPartnerListeners = Collections.newSetFromMap(new ConcurrentHashMap<>());
	/**
	 * Idle time that tick adds in 10 ms steps while a multiplayer player has no cells. At 180000
	 * ms, which is three minutes, the client disconnects.
	 */
	public long matchElapsedMs = 0L;
	/**
	 * Set to the game or lobby name of the last enter, spectate, join or create request.
	 */
	public String targetName = "";
	public boolean isSpectator = false;
	/**
	 * Scale taken from the last successful connect result.
	 */
	public float speedFactor = 1.0F;
	public ClanWarStatus clanWarStatus = ClanWarStatus.INVALID;
	/**
	 * Scores of the active clan war. They change only when an update's war id equals its active
	 * war id.
	 */
	public int clanScoreA = 0;
	public int clanScoreB = 0;
	public TourneyGoerStatus tourneyStatus = TourneyGoerStatus.INVALID;
	/**
	 * -1 until a tourney list or status packet arrives; a successful lobby join resets it to -1.
	 */
	public int tourneyRound = -1;
	public TourneyGoerStatus battleRoyaleStatus = TourneyGoerStatus.INVALID;
	public int battleRoyaleRound = -1;
	public PlayerState arenaStatus = PlayerState.INVALID;
	public ArenaTeam.Status teamArenaStatus = ArenaTeam.Status.INVALID;
	/**
	 * Filled from a team arena update's slot and team fields respectively.
	 */
	public int teamArenaScoreA = 0;
	public int teamArenaScoreB = 0;

	/**
	 * The UDP client for multiplayer. network points to it except during a single-player game, and
	 * disconnect and connect point network back to it.
	 */
	private final UdpClient defaultNetwork = new UdpClient(this);
	/**
	 * Every request is written to this stream, and the client id, player id and protocol version
	 * are read from it, so all of them follow whichever stream is current.
	 */
	private ByteStream network = defaultNetwork;
	private ConnectionState connectionState = ConnectionState.DISCONNECTED;
	/**
	 * Time of the last game update, lobby list or lobby update. In multiplayer, tick disconnects
	 * once more than 10000 ms pass without one.
	 */
	private final AtomicLong lastActivity = new AtomicLong(0L);
	/**
	 * Milliseconds spent in JOINING_GAME or JOINING_LOBBY, counted 10 per tick and reset to 0 when
	 * either state is left.
	 */
	private long joiningElapsed = 0L;
	private PlayMode playMode = PlayMode.NOT_PLAYING;
	/**
	 * Whether the last enter or clan war request went out from CONNECTED_GAME. If the enter then
	 * fails, the state stays as it is instead of dropping to CONNECTED_LOBBIES.
	 */
	private boolean wasConnectedGame = false;
	private boolean disposed = false;
	/**
	 * startNewGame reads this once into isSpectator and clears it. requestSpectate and a RECONNECT
	 * connect set it.
	 */
	private boolean joinAsSpectator = false;
	/**
	 * Id of the last clan, friend, group, private or public chat message. A message whose id
	 * equals it is dropped, so only a direct repeat is filtered. Long.MAX_VALUE means no id yet.
	 */
	private long lastMessageId = Long.MAX_VALUE;
	/**
	 * The exact bytes of the last team arena queue request, which resendTeamArenaQueue sends again
	 * unchanged.
	 */
	private byte[] lastTeamArenaRequest = null;
	/**
	 * One throttle shared by enter, spectate, join and clan war requests: a second request less
	 * than 1000 ms after the last accepted one gets PLEASE_WAIT instead.
	 */
	private long lastRequestTime = 0L;
	/**
	 * Set by startSingleGame from its offlineMode argument and cleared by connect and disconnect.
	 */
	private boolean offline = false;
	/**
	 * The partner chosen locally. In a ROYALEDUO game, tick sends it every frame for as long as it
	 * differs from desiredDuoPartner.
	 */
	public int duoPartnerId = -1;
	public int desiredDuoPartner = -1;
	/**
	 * The scope from the last voice control packet; it picks the node level that outgoing voice is
	 * sent with.
	 */
	private ChannelType voiceChannel = ChannelType.GAME;
	/**
	 * Players seen most recently, at most 100, with the least recent at the head; see cachePlayer.
	 */
	public Queue<LocalizedText> playerCache = new ConcurrentLinkedQueue<>();
	/**
	 * Voice chunks added by queueVoiceData from any thread; tick joins and sends them every 50 ms.
	 */
	private final Queue<byte[]> outgoingVoice = new ConcurrentLinkedQueue<>();
	private long nextFlushTime = 0L;
	/**
	 * Time incoming voice was last heard; -1 after the silence signal has been given.
	 */
	private long lastVoiceTime = 0L;
	private final GzipCodec voiceEncoder = new GzipCodec();
	private long currentTime = 0L;
	/**
	 * Sent with each join request. setAuthSeed sets it with a countdown of 3, and joinGame clears
	 * it after the third join.
	 */
	private int authSeed = 0;
	private int authCountdown = 0;
	private boolean lastSpectating = false;
	/**
	 * Start of the current stall window, or -1 when no stall is being timed.
	 */
	private long stallStart = -1L;
	/**
	 * The latest request waiting for tick. A newer request replaces an unsent older one, and tick
	 * sends at most one every 1000 ms.
	 */
	private final AtomicReference<byte[]> pendingPayload = new AtomicReference<>();
	private long lastPayloadSend = -1L;
	/**
	 * -1 when no limit has been set; otherwise applyPendingLimit copies it into the current world.
	 */
	private int pendingBlobLimit = -1;
	/**
	 * Times of the last frame-jitter and frame-length log lines; they decide between INFO and
	 * WARNING.
	 */
	private long lastFjLogTime = 0L;
	private long lastFbLogTime = 0L;
	/**
	 * Start of the previous frame in nanoseconds; 0 until the first frame has run.
	 */
	private long lastRunNanos = 0L;
	/**
	 * A single thread that runs this client every 10 ms; null while stopped.
	 */
	ScheduledExecutorService scheduler = null;
	private GameEventListener host;
	private final VoiceListener voiceSink;
	/**
	 * In tick, a host never accumulates idle time.
	 */
	private final boolean isHost;
	/**
	 * Replaced as a whole by startNewGame, startSingleGame and connect, never changed into another
	 * game in place; null after dispose.
	 */
	private GameWorld currentGame;
	/**
	 * Undecoded packets from onRawPacket, decoded and dispatched on the frame thread.
	 */
	public ConcurrentLinkedQueue<RawPacket> rawQueue;
	/**
	 * Decoded packets from onPacket; each frame handles all of them before any raw packet.
	 */
	public ConcurrentLinkedQueue<Packet> messageQueue;
	/**
	 * Game data whose game id differs from the current world's, waiting for a world with that id.
	 * It is only touched inside synchronized methods.
	 */
	private final Queue<GameDataPacket> deferredGameData;

	public GameClient(GameEventListener gameEvents, VoiceListener voice, boolean hosting) {
		this.host = gameEvents;
		this.voiceSink = voice;
		this.isHost = hosting;
		synchronized (this.lock) {
			// A world exists from construction on, so getCurrentGame returns a world before any
			// connect. This one uses the UDP client, game id -1 and PlayMode.SINGLE.
			this.currentGame = new GameWorld(gameEvents, this.defaultNetwork, GameMode.FFA, 0, Visibility.PUBLIC,
					WorldSize.TINY, "NULL", new byte[0], -1, PlayMode.SINGLE, false, 0, 0, false, true, true, -1,
					false);
		}
		this.rawQueue = new ConcurrentLinkedQueue<>();
		this.messageQueue = new ConcurrentLinkedQueue<>();
		this.deferredGameData = new LinkedList<>();
	}

	/**
	 * Routes one decoded packet by its type to the matching handler. An exception from a handler
	 * is logged here, so the frame goes on with the rest of the queue.
	 */
	private void dispatchMessage(Packet packet) {
		try {
			switch (packet.type) {
			// Game updates arrive here undecoded. This client only marks activity and state; the
			// world reads the data from its own raw queue.
			case GAME_UPDATE:
				this.onGameUpdate();
				break;
			case TOP_SCORES:
				this.onTopScores((TopScoresPacket) packet);
				break;
			case GAME_DATA:
				this.onGameData((GameDataPacket) packet);
				break;
			case CLAN_WAR_UPDATE:
				this.onClanWarUpdate((ClanWarUpdatePacket) packet);
				break;
			case CLAN_WAR_CONTROL:
				this.onClanWarControl((ClanWarControlPacket) packet);
				break;
			case CLAN_WAR_NOTIFICATION:
				this.onClanWarNotification((ClanWarNotificationPacket) packet);
				break;
			case CLAN_WAR_LIST_RESULT:
				this.onClanWarList((ClanWarListResultPacket) packet);
				break;
			case GROUP_LOBBY_LEAVE:
				this.onGroupLobbyLeave((GroupLobbyLeaveRequest) packet);
				break;
			case GROUP_LOBBY_UPDATE:
				this.onGroupLobbyUpdate((GroupLobbyUpdatePacket) packet);
				break;
			case GROUP_LOBBY_JOIN_RESULT:
				this.onGroupLobbyJoin((GroupLobbyJoinResult) packet);
				break;
			case GROUP_LOBBY_CREATE_RESULT:
				this.onGroupLobbyCreate((GroupLobbyCreateResult) packet);
				break;
			case CLAN_CHAT_MESSAGE:
				this.onClanChat((ClanChatMessagePacket) packet);
				break;
			case PUBLIC_CHAT_MESSAGE:
				this.onPublicChat((ChatMessagePacket) packet);
				break;
			case GAME_CHAT_MESSAGE:
				this.onGameChat((GameChatMessagePacket) packet);
				break;
			case GROUP_LOBBY_LIST_RESULT:
				this.onLobbyList((GroupLobbyListPacket) packet);
				break;
			case SERVER_SHUTDOWN_WARNING:
				this.onServerShutdownWarning((ServerShutdownWarningPacket) packet);
				break;
			case PRIVATE_CHAT_MESSAGE:
				this.onPrivateChat((PrivateChatMessagePacket) packet);
				break;
			case FRIEND_CHAT_MESAGE:
				this.onFriendChat((FriendChatPacket) packet);
				break;
			case ACCOUNT_STATUS_RESULT:
				this.onAccountStatus((AccountStatusResult) packet);
				break;
			case ENTER_GAME_RESULT:
				this.onEnterGameResult((EnterGameResultPacket) packet);
				break;
			case TEAM_ARENA_STATUS_RESULT:
				this.onTeamArenaStatus((TeamArenaStatusResult) packet);
				break;
			case TEAM_ARENA_LIST_RESULT:
				this.onTeamArenaListResult((TeamArenaListResult) packet);
				break;
			case TEAM_ARENA_UPDATE:
				this.onTeamArenaUpdate((TeamArenaUpdate) packet);
				break;
			case ARENA_STATUS:
				this.onArenaStatus((ArenaStatusPacket) packet);
				break;
			case ARENA_LIST_RESULT:
				this.onArenaList((ArenaListResult) packet);
				break;
			case JOIN_RESULT:
				this.onJoinResult((JoinResultPacket) packet);
				break;
			case CONNECT_RESULT_2:
				this.onConnectResult((ConnectDetailsResult) packet);
				break;
			case CLIENT_PREFERENCES:
				this.onClientPreferences((ClientPreferencesPacket) packet);
				break;
			case DISCONNECT:
				this.onDisconnect((DisconnectPacket) packet);
				break;
			case CHALLENGE:
				this.onChallenge((ChallengePacket) packet);
				break;
			case CHALLENGE_RESULT:
				this.onChallengeResult((ChallengeResultPacket) packet);
				break;
			case TOURNEY_LIST_RESULT:
				this.onTourneyList((TourneyListResultPacket) packet);
				break;
			case TOURNEY_STATUS_UPDATE:
				this.onTourneyStatus((TourneyStatusPacket) packet);
				break;
			case BATTLE_ROYALE_LIST_RESULT:
				this.onBattleRoyaleList((BattleRoyaleListResultPacket) packet);
				break;
			case BATTLE_ROYALE_STATUS_UPDATE:
				this.onBattleRoyaleStatus((BattleRoyaleStatusPacket) packet);
				break;
			case CLAN_HOUSE_CONFIG:
				this.onClanHouseConfig((ClanHouseConfigPacket) packet);
				break;
			case INVITE:
				this.onInvite((InvitePacket) packet);
				break;
			case DESIRED_DUO_PARTNER:
				this.onDesiredDuoPartner((DuoPartnerPacket) packet);
				break;
			case GROUP_CHAT_MESSAGE:
				this.onGroupChat((GroupChatMessagePacket) packet);
				break;
			case GROUP_CHAT_RESULT:
				this.onGroupChatResult((GroupChatJoinResult) packet);
				break;
			case GROUP_CHAT_STATUS:
				this.onGroupChatStatus((GroupChatStatusPacket) packet);
				break;
			case VOICE_CONTROL:
				this.onVoiceControl((VoiceControlPacket) packet);
				break;
			case VOICE_DATA:
				this.onVoiceData((VoiceDataPacket) packet);
				break;
			// Any type not listed above is logged and dropped.
			default:
				Logger.log(Level.SEVERE, "C: Uhandled message " + packet.type);
				break;
			}
		} catch (Exception e) {
			Logger.logError(Level.SEVERE, String.format("Failed to handle message %s", packet.type), e);
		}
	}

	/**
	 * Each listener gets fresh copies of the lists, so a listener that changes its lists affects
	 * neither the packet nor the other listeners.
	 */
	private synchronized void onTeamArenaListResult(TeamArenaListResult msg) {
		for (TeamArenaListener listener : this.teamArenaListeners) {
			listener.onTeamArenaList(msg.arenaId, msg.arenaName, msg.arenaState, msg.slots, msg.teamSize,
					msg.isPrivate, new ArrayList<>(msg.teamNames), new ArrayList<>(msg.formats),
					new ArrayList<>(msg.teamIds), new ArrayList<>(msg.readyFlags), new ArrayList<>(msg.scores));
		}
	}

	/**
	 * Drains messageQueue completely, then rawQueue, and returns once rawQueue is empty. A packet
	 * added to messageQueue while raw packets are being handled waits for the next frame.
	 */
	private void processMessages() {
		while (true) {
			Packet packet = this.messageQueue.poll();
			if (packet == null) {
				while (true) {
					RawPacket raw = this.rawQueue.poll();
					if (raw == null) {
						return;
					}

					try {
						// PacketType.TYPES is indexed by the raw type id. An id outside the array
						// throws and is logged like a failed handler, and the loop moves on to the
						// next raw packet.
						Packet decoded = Packet.create(PacketType.TYPES[raw.typeId]);
						// game updates are decoded by the world itself
						if (decoded.type != PacketType.GAME_UPDATE && !decoded.decode(raw)) {
							// A packet that fails to decode is skipped without being dispatched.
							continue;
						}

						this.dispatchMessage(decoded);
					} catch (Exception e) {
						Logger.logDetailed(Level.SEVERE, "Error handling message " + raw.typeId, e, true);
					}
				}
			}
			this.dispatchMessage(packet);
		}
	}

	private synchronized void onTeamArenaStatus(TeamArenaStatusResult msg) {
		for (TeamArenaListener listener : this.teamArenaListeners) {
			listener.onTeamArenaStatus(new ArrayList<>(msg.ids), new ArrayList<>(msg.states),
					new ArrayList<>(msg.levels));
		}
	}

	private synchronized void onTeamArenaUpdate(TeamArenaUpdate msg) {
		// The update's slot field becomes score A and its team field score B.
		this.teamArenaStatus = msg.state;
		this.teamArenaScoreA = msg.slot;
		this.teamArenaScoreB = msg.team;
		for (TeamArenaListener listener : this.teamArenaListeners) {
			listener.onTeamArenaUpdate(msg.id, msg.name, msg.state, msg.slot, msg.team);
		}
	}

	private synchronized void onTopScores(TopScoresPacket msg) {
		// An offline single-player game keeps its own game id.
		if (!this.isOffline()) {
			int current = this.gameId;
			int incoming = msg.gameId;
			if (current != incoming) {
				this.gameId = incoming;
			}
		}

		GameWorld world = this.getCurrentGame();
		// A renamed game first updates the world's name and extra data, then tells the info
		// listeners.
		if (!world.name.equals(msg.gameName)) {
			this.notifyGameInfo(world.name = msg.gameName, world.extraData = msg.extraData);
		}

		world.timeLimit = msg.timeLimit;
		world.finished = msg.finished;
		// The world is rebuilt when the mode, visibility, world size, solo flag or spectator count
		// differs, or when the world holds fewer players than reported. X15 counts half the
		// players, so 30 reported needs 15 slots. A world with room for more players does not
		// force a rebuild.
		if (!(world.gameMode == msg.gameType && world.visibility == msg.gameSpeed
				&& world.maxPlayers >= (msg.gameType == GameMode.X15 ? msg.playerCount / 2 : msg.playerCount)
				&& world.worldSize == msg.arenaSize && world.isSolo == msg.isSolo
				&& world.spectatorCount == msg.spectatorCount)) {
			Logger.log(Level.SEVERE, "OnTopScoresMessage - NEW CG");
			GameMode mode = msg.gameType;
			// The rebuild passes announce as false, so the connection state and the state
			// listeners are left alone. The current play mode and the old world's maxBlobs carry
			// over.
			this.startNewGame(mode, mode == GameMode.X15 ? msg.playerCount / 2 : (int) msg.playerCount, msg.gameSpeed,
					msg.arenaSize, msg.gameName, msg.extraData, msg.gameId, this.playMode, msg.isSolo,
					msg.spectatorCount, false, false, false, msg.isCustom, msg.scoreLimit,
					false, msg.weather, false, world.maxBlobs, false, msg.timeLimit,
					msg.finished);
			world = this.getCurrentGame();

			if (world.gameMode == GameMode.BATTLE_ROYALE && !this.isSpectator) {
				this.battleRoyaleStatus = TourneyGoerStatus.COMPETING;
			}

			// Data that arrived for this game id before its world existed is applied now.
			this.flushDeferredData(msg.gameId);
		}

		// The world handles the packet after any rebuild, so the new world receives it.
		world.handle(msg);
	}

	/**
	 * REGISTERED with a round above 0 is reported as STARTING, to listeners too.
	 */
	private void onTourneyList(TourneyListResultPacket msg) {
		if (msg.status == TourneyGoerStatus.REGISTERED && msg.round > 0) {
			msg.status = TourneyGoerStatus.STARTING;
		}

		// onTourneyStatus starts from the stored status and round.
		this.tourneyStatus = msg.status;
		this.tourneyRound = msg.round;
		for (TourneyListener listener : this.tourneyListeners) {
			listener.onTourneyList(msg.players, msg.status, msg.ranks, msg.round, msg.rankIds, msg.seed,
					msg.tourneyId);
		}
	}

	private synchronized void stopScheduler() {
		ScheduledExecutorService service = this.scheduler;
		if (service == null) {
			return;
		}

		// shutdown stops new frames from starting. awaitTermination waits up to 500 ms for a frame
		// that is running, and the scheduler is cleared whether or not that frame finished.
		service.shutdown();
		try {
			this.scheduler.awaitTermination(500L, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Logger.logError(Level.SEVERE, e.getMessage(), e);
		}

		this.scheduler = null;
	}

	private void onTourneyStatus(TourneyStatusPacket msg) {
		// This uses the same promotion as onTourneyList, but applies it to the stored status,
		// because this packet carries no status. Listeners get the stored status together with
		// this packet's round.
		if (this.tourneyStatus == TourneyGoerStatus.REGISTERED && msg.round > 0) {
			this.tourneyStatus = TourneyGoerStatus.STARTING;
		}

		this.tourneyRound = msg.round;
		for (TourneyListener listener : this.tourneyListeners) {
			listener.onTourneyStatus(this.tourneyStatus, msg.round, msg.visible, msg.started);
		}
	}

	private void onVoiceControl(VoiceControlPacket msg) {
		// The scope is kept for routing outgoing voice in tick; the sink hears both the packet's
		// channel and the scope.
		ChannelType channel = this.voiceChannel = msg.voiceScope;
		this.voiceSink.onStateChange(msg.channel, channel);
	}

	private void onVoiceData(VoiceDataPacket msg) {
		// Stamps the time, so that tick can signal silence 400 ms after the last voice packet.
		this.lastVoiceTime = this.currentTime;
		this.voiceSink.onVoiceData(msg.voiceData, msg.voiceSender);
	}

	private synchronized void tick() {
		// Returns at once after dispose has cleared the world.
		GameWorld world = this.getCurrentGame();
		if (world == null) {
			return;
		}

		long sinceSend = this.currentTime - this.lastPayloadSend;
		byte[] voiceData = null;
		// At most one pending request goes out every 1000 ms. If the last one was sent 300 ms ago,
		// the payload waits for a later tick and can still be replaced in the meantime.
		if (sinceSend >= 1000L) {
			byte[] payload = this.pendingPayload.getAndSet(null);
			if (payload != null) {
				this.network.writeBytes(payload);
				this.lastPayloadSend = this.currentTime;
			}
		}

		// report a stalled game when server ticks stop advancing while the connection is alive
		if (world.getServerTick() < 75L && this.getPlayMode() == PlayMode.MULTI && world.spawned
				&& this.connectionState == ConnectionState.JOINED_GAME) {
			// The window opens on the first stalled tick. After more than 5000 ms, and only if
			// data arrived within the last 2500 ms, listeners get onConnected2 and a new window
			// opens, so the report repeats about every 5 s while the stall lasts.
			if (this.stallStart == -1L) {
				this.stallStart = this.currentTime;
			}
			long now = this.currentTime;
			if (now - this.stallStart > 5000L && now - this.lastActivity.get() < 2500L) {
				for (GameCallbacks callbacks : this.gameListeners) {
					callbacks.onConnected2();
				}
				this.stallStart = this.currentTime;
			}
		} else {
			// Any tick that does not meet the stall conditions closes the window.
			this.stallStart = -1L;
		}

		// A joined player who is not spawned, and whose death timer reads exactly 0, leaves the
		// game, which puts the state back to CONNECTED_GAME. joinGame sets the timer to -1, so a
		// fresh join is not undone by this check.
		if (this.connectionState == ConnectionState.JOINED_GAME && !world.spawned && world.deathTimer == 0.0F) {
			this.leaveGame();
		}

		// Spawning ends spectator mode.
		if (world.spawned && this.isSpectator) {
			this.isSpectator = false;
		}

		boolean spectating = world.isSpectating();
		// The host hears about spectating only when it changes, not on every tick.
		if (spectating != this.lastSpectating) {
			this.host.onReadyChanged(spectating);
			this.lastSpectating = spectating;
		}

		if (this.playMode == PlayMode.MULTI) {
			Player player = world.getLocalPlayer();
			// By operator precedence this reads as (a player exists and has cells) or isHost.
			// Either case resets the idle timer; otherwise 10 ms is added per tick.
			if (player != null && player.cellCount != 0 || this.isHost) {
				this.resetMatchTimer();
			} else {
				this.matchElapsedMs += 10L;
			}

			long elapsed = this.matchElapsedMs;
			// A countdown runs during the last 10 s, once per whole second: at 172000 ms elapsed,
			// listeners get onProgress(8).
			if (180000L - elapsed <= 10000L && elapsed % 1000L == 0L) {
				for (GameCallbacks callbacks : this.gameListeners) {
					callbacks.onProgress((int) ((180000L - this.matchElapsedMs) / 1000L));
				}
			}

			// At 180000 ms the session is dropped and the idle timer starts over.
			if (this.matchElapsedMs >= 180000L) {
				this.disconnect(true);
				this.matchElapsedMs = 0L;
			}

			// The partner packet is sent every tick while the desired partner differs. It stops
			// once the server's DESIRED_DUO_PARTNER packet reports the same partner, because that
			// packet sets desiredDuoPartner.
			if (world.gameMode == GameMode.ROYALEDUO) {
				int partner = this.duoPartnerId;
				if (partner != -1 && partner != this.desiredDuoPartner) {
					PacketWriter writer = new PacketWriter();
					this.network.writeBytes(DuoPartnerPacket.encode(writer, this.getClientId(), this.duoPartnerId, -1,
							this.getProtocolVersion()));
				}
			}

			// More than 10000 ms without a game update or lobby message drops the connection and
			// tells the listeners that the session closed.
			if (this.currentTime - this.lastActivity.get() > 10000L
					&& this.connectionState != ConnectionState.DISCONNECTED) {
				this.disconnect(true);
				for (GameCallbacks callbacks : this.gameListeners) {
					callbacks.onClosed();
				}
			}

			// If the network layer has already dropped, the client state follows it.
			if (this.network.getConnectionState() == net.ixvevel.ConnectionState.DISCONNECTED
					&& this.connectionState != ConnectionState.DISCONNECTED) {
				this.disconnect(true);
			}
		}

		ConnectionState state = this.connectionState;
		ConnectionState joiningGame = ConnectionState.JOINING_GAME;
		// Leaving the joining states resets the count. Staying in them for more than 1000 ms,
		// which is 101 ticks, falls back to CONNECTED_GAME or CONNECTED_LOBBIES.
		if (state != joiningGame && state != ConnectionState.JOINING_LOBBY) {
			this.joiningElapsed = 0L;
		} else if ((this.joiningElapsed += 10L) > 1000L) {
			this.setConnectionState(
					state == joiningGame ? ConnectionState.CONNECTED_GAME : ConnectionState.CONNECTED_LOBBIES, true);
		}

		// Every 50 ms, all queued voice chunks are joined into one buffer in queue order: chunks
		// of 320 and 160 bytes become one 480-byte buffer.
		if (this.currentTime >= this.nextFlushTime) {
			List<byte[]> chunks = new ArrayList<>();
			int total = 0;
			while (true) {
				byte[] chunk = this.outgoingVoice.poll();
				if (chunk == null) {
					if (total > 0) {
						voiceData = new byte[total];
						int offset = 0;
						for (int index = 0; index < chunks.size(); index++) {
							byte[] part = chunks.get(index);
							System.arraycopy(part, 0, voiceData, offset, part.length);
							offset += part.length;
						}
					}

					// Voice is sent only while the stream is connected and the encoder returns
					// data; otherwise the drained chunks are dropped.
					if (voiceData != null && this.network.getConnectionState() == net.ixvevel.ConnectionState.CONNECTED) {
						int[] sequence = new int[1];
						byte[] encoded = this.voiceEncoder.pack(voiceData);
						if (encoded != null) {
							PacketWriter writer = new PacketWriter();
							// GAME channel audio goes via NodeLevel.NODE and any other channel via
							// NodeLevel.ROOT. The channel is set by onVoiceControl.
							this.network.readInto(
									VoiceDataPacket.writeVoiceData(writer, this.getClientId(), sequence[0], encoded),
									this.voiceChannel == ChannelType.GAME ? NodeLevel.NODE : NodeLevel.ROOT);
						}
					}

					// The next flush is due 50 ms after this one, whether or not anything was
					// sent.
					this.nextFlushTime = this.currentTime + 50L;
					break;
				}
				chunks.add(chunk);
				total += chunk.length;
			}
		}

		long now = this.currentTime;
		long lastVoice = this.lastVoiceTime;
		// 400 ms after the last incoming voice, the sink gets one empty buffer from sender 0.
		// Setting the time to -1 keeps this from repeating until voice arrives again.
		if (now - lastVoice > 400L && lastVoice != -1L) {
			this.voiceSink.onVoiceData(new byte[0], 0);
			this.lastVoiceTime = -1L;
		}
	}

	/**
	 * Drains the whole deferred queue: entries for this id go to onGameData, and entries for any
	 * other id are discarded. Callers set the current world's id to this id first, so the matching
	 * entries reach the world.
	 */
	private synchronized void flushDeferredData(int id) {
		for (GameDataPacket data = this.deferredGameData.poll(); data != null; data = this.deferredGameData.poll()) {
			if (data.gameId == id) {
				this.onGameData(data);
			}
		}
	}

	/**
	 * Caps the queue at 60 entries: the 61st deferred message pushes out the oldest.
	 */
	private void deferMessage(Packet msg) {
		if (this.pendingMessages.size() >= 60) {
			this.pendingMessages.poll();
		}

		this.pendingMessages.add(msg);
	}

	/**
	 * Reports the given state through onRoleChanged, apart from the onStatusChanged that
	 * setConnectionState sends.
	 */
	private void notifyConnectionState(ConnectionState state) {
		for (GameCallbacks callbacks : this.gameListeners) {
			callbacks.onRoleChanged(state);
		}
	}

	/**
	 * Game info listeners and config listeners get the same name and array.
	 */
	private synchronized void notifyGameInfo(String name, byte[] extraData) {
		for (GameInfoListener listener : this.gameInfoListeners) {
			listener.onGameInfo(name, extraData);
		}
		for (DataListener listener : this.configListeners) {
			listener.onData(name, extraData);
		}
	}

	private synchronized void onAccountStatus(AccountStatusResult msg) {
		// Parallel arrays with one slot per entry, so a listener reads entry i at index i of every
		// array.
		int[] accountIds = new int[msg.entries.size()];
		ServerListing.RoomType[] activities = new ServerListing.RoomType[msg.entries.size()];
		Visibility[] visibilities = new Visibility[msg.entries.size()];
		boolean[] online = new boolean[msg.entries.size()];
		Region[] regions = new Region[msg.entries.size()];
		Flavor[] flavors = new Flavor[msg.entries.size()];
		short[] values = new short[msg.entries.size()];

		for (int i = 0; i < msg.entries.size(); i++) {
			try {
				accountIds[i] = msg.entries.get(i).score;
				// Bit 0x80 of flags marks a private status and bit 0x40 marks online: flags 0xC0
				// give PRIVATE and online, while 0x40 gives PUBLIC and online.
				visibilities[i] = (msg.entries.get(i).flags & 0x80) == 128 ? Visibility.PRIVATE : Visibility.PUBLIC;
				online[i] = (msg.entries.get(i).flags & 0x40) == 64;
				activities[i] = ServerListing.RoomType.fromId(msg.entries.get(i).level);
				// low nibble holds the region, high nibble the flavor
				byte packed = msg.entries.get(i).lives;
				// A lives byte of 0x21 gives region index 1 and flavor 2. A region index past the
				// end of Region.VALUES throws and lands in the fallback below.
				regions[i] = Region.VALUES[(packed & 0xf) >>> 0];
				flavors[i] = Flavor.fromByte((byte) ((packed & 0xf0) >>> 4));
				values[i] = msg.entries.get(i).bonus;
			} catch (Exception e) {
				Logger.log(Level.SEVERE, "Exception occurred handling OnAccountStatusResultMessage");
				visibilities[i] = Visibility.PUBLIC;
				online[i] = false;
				activities[i] = ServerListing.RoomType.UNKNOWN;
				regions[i] = Region.US_EAST;
				flavors[i] = Flavor.INVALID;
				values[i] = -1;
			}
		}

		for (AccountStatusListener listener : this.accountListeners) {
			listener.onAccountStatus(accountIds, activities, visibilities, online, regions, flavors, values);
		}
		// Snapshot listeners get the same arrays as the account listeners, not copies.
		for (SnapshotListener listener : this.snapshotListeners) {
			listener.onSnapshot(accountIds, activities, visibilities, online, regions, flavors, values);
		}
	}

	/**
	 * Replaces the current world with a new one for the given game. The old world's counters and
	 * options (coins, beads, replay fields, split mode, minimap and others) always carry over;
	 * players, cells, items and ornaments carry over only when the new id equals the old one. With
	 * announce set, it also flushes deferred data, reports the game info and moves to
	 * CONNECTED_GAME.
	 */
	private synchronized void startNewGame(GameMode mode, int maxPlayers, Visibility visibility, WorldSize worldSize,
			String name, byte[] extraData, int newGameId, PlayMode newPlayMode, boolean isSolo, int spectatorCount,
			boolean inArena, boolean inClanWar, boolean inTeamArena, boolean customRules, int scoreLimit,
			boolean inTourney, ClanWarSize clanWarSize, boolean tourneyPending, int maxBlobs, boolean announce,
			int timeLimit, boolean finished) {
		// The spectate flag that a request left behind is used once, here, and then cleared.
		this.isSpectator = this.joinAsSpectator;
		this.joinAsSpectator = false;
		// The duo partner is reset with every new world, and setDuoPartner tells its listeners -1.
		this.duoPartnerId = -1;
		this.setDuoPartner(-1);
		WinCondition defaultCondition = WinCondition.NONE;
		Mode defaultSplitMode = Mode.NORMAL;
		// Locks are taken in this order: the client, then lock, then the old world.
		synchronized (this.lock) {
			GameWorld old = this.currentGame;
			boolean sameGame;
			boolean fastTicks;
			long replayTick;
			int replayParamA;
			long replayTimeA;
			int replayParamB;
			long replayTimeB;
			int coinsCollected;
			int beadsCollected;
			int bonusPoints;
			boolean replayActive;
			WinCondition winCondition;
			boolean showNames;
			boolean autoSpectate;
			int pelletsEaten;
			Mode splitMode;
			MinimapData minimapData;
			int localCellId;
			int spectatedId;
			Player[] oldPlayers;
			PlayerCell[] oldCells;
			Missile[] oldItems;
			Ornament[] oldOrnaments;
			synchronized (old) {
				// The old world is stopped before any of its state is read.
				this.currentGame.stop(false, true);
				sameGame = newGameId == old.gameId;
				oldItems = null;
				// keep the old world's entities when the server restarts the same game
				if (sameGame) {
					Player[] players = old.players;
					oldPlayers = new Player[players.length];
					System.arraycopy(players, 0, oldPlayers, 0, players.length);
					PlayerCell[] cells = old.cells;
					oldCells = new PlayerCell[cells.length];
					System.arraycopy(cells, 0, oldCells, 0, cells.length);
					Missile[] items = old.items;
					oldItems = new Missile[items.length];
					System.arraycopy(items, 0, oldItems, 0, items.length);
					Ornament[] ornaments = old.ornaments;
					oldOrnaments = new Ornament[ornaments.length];
					System.arraycopy(ornaments, 0, oldOrnaments, 0, ornaments.length);
					spectatedId = old.spectatedId;
					// Kept so the new world can select the same local cell.
					localCellId = old.getLocalPlayer().playerId;
				} else {
					oldOrnaments = null;
					oldCells = null;
					oldPlayers = null;
					localCellId = -1;
					spectatedId = -1;
				}
				// These values move to the new world even when the game id changes.
				fastTicks = old.fastTicks;
				replayTick = old.replayTick;
				replayParamA = old.replayParamA;
				replayTimeA = old.replayTimeA;
				replayParamB = old.replayParamB;
				replayTimeB = old.replayTimeB;
				coinsCollected = old.coinsCollected;
				beadsCollected = old.beadsCollected;
				bonusPoints = old.bonusPoints;
				replayActive = old.replayActive;
				winCondition = old.winCondition;
				showNames = old.showNames;
				autoSpectate = old.autoSpectate;
				pelletsEaten = old.pelletsEaten;
				splitMode = old.splitMode;
				minimapData = old.minimapData;
			}

			// Built with the client's current stream and host, and with the caller's maxBlobs.
			GameWorld world = new GameWorld(this.host, this.network, mode, maxPlayers, visibility, worldSize, name,
					extraData, newGameId, newPlayMode, isSolo, spectatorCount, maxBlobs, false, true, fastTicks,
					timeLimit, finished);
			if (sameGame) {
				// When sizes differ, only the shorter length carries over: 50 old players into a
				// 40-slot world keeps 40. The players themselves are shared, like the cells.
				for (int index = 0; index < Math.min(world.players.length, oldPlayers.length); index++) {
					world.players[index] = oldPlayers[index];
				}
				PlayerCell[] cells = world.cells;
				System.arraycopy(oldCells, 0, cells, 0, Math.min(cells.length, oldCells.length));
				Missile[] items = world.items;
				System.arraycopy(oldItems, 0, items, 0, Math.min(items.length, oldItems.length));
				Ornament[] ornaments = world.ornaments;
				System.arraycopy(oldOrnaments, 0, ornaments, 0, Math.min(ornaments.length, oldOrnaments.length));
				// Both the spectated id and the spectate target take the old world's spectated id.
				world.spectatedId = world.spectateTarget = spectatedId;
				world.selectLocalCell(localCellId);
			}

			world.inArena = inArena;
			// Statuses become COMPETING only for a player; a spectating client keeps its statuses
			// as they were.
			if (inArena && !this.isSpectator) {
				this.arenaStatus = PlayerState.COMPETEING;
			}

			world.inTourney = inTourney;
			world.tourneyPending = tourneyPending;
			world.inClanWar = inClanWar;
			if (inClanWar && !this.isSpectator) {
				this.clanWarStatus = ClanWarStatus.IN_PROGRESS;
			}

			world.clanWarSize = clanWarSize;
			world.inTeamArena = inTeamArena;
			if (inTeamArena && !this.isSpectator) {
				this.teamArenaStatus = ArenaTeam.Status.COMPETING;
			}

			if (inTourney && !this.isSpectator) {
				this.tourneyStatus = TourneyGoerStatus.COMPETING;
			}

			if (world.gameMode == GameMode.BATTLE_ROYALE && !this.isSpectator) {
				this.battleRoyaleStatus = TourneyGoerStatus.COMPETING;
			}

			world.customRules = customRules;
			world.scoreLimit = scoreLimit;
			world.replayTick = replayTick;
			world.replayParamA = replayParamA;
			world.replayTimeA = replayTimeA;
			world.replayParamB = replayParamB;
			world.replayTimeB = replayTimeB;
			world.coinsCollected = coinsCollected;
			world.beadsCollected = beadsCollected;
			world.bonusPoints = bonusPoints;
			world.replayActive = replayActive;
			world.winCondition = winCondition;
			world.showNames = showNames;
			world.autoSpectate = autoSpectate;
			world.pelletsEaten = pelletsEaten;
			world.splitMode = splitMode;
			world.minimapData = minimapData;
			// The new world becomes current only after all of its fields are set.
			this.currentGame = world;
		}

		if (announce) {
			// Counts as a request, so a join within the next 1000 ms is answered with PLEASE_WAIT.
			this.lastRequestTime = this.currentTime;
			this.flushDeferredData(newGameId);
			this.notifyGameInfo(name, extraData);
			// onStatusChanged fires only if the state actually changed, while the onRoleChanged
			// call below always fires.
			this.setConnectionState(ConnectionState.CONNECTED_GAME, true);
			this.notifyConnectionState(this.connectionState);
		}
	}

	private synchronized void onArenaList(ArenaListResult msg) {
		for (MatchListener listener : this.arenaListeners) {
			listener.onMatchUpdate(msg.arenas, msg.total, msg.arenaType, msg.hidden);
		}
	}

	private synchronized void onArenaStatus(ArenaStatusPacket msg) {
		// The last arena status is kept for callers to read.
		this.arenaStatus = msg.state;
		for (MatchListener listener : this.arenaListeners) {
			listener.onPlayerUpdate(msg.arenaId, msg.state, msg.mode);
		}
	}

	/**
	 * Incoming packets are handled first, so tick sees the state they changed in the same frame.
	 */
	private void runFrame() {
		this.processMessages();
		this.tick();
	}

	private void onBattleRoyaleList(BattleRoyaleListResultPacket msg) {
		// A list result carries the status but no round, so listeners get the stored round.
		this.battleRoyaleStatus = msg.status;
		for (BattleRoyaleListener listener : this.battleRoyaleListeners) {
			listener.onBattleRoyaleList(msg.entries, msg.status, this.battleRoyaleRound, msg.timeLimit);
		}
	}

	private void onBattleRoyaleStatus(BattleRoyaleStatusPacket msg) {
		// A status packet carries only the round, so listeners get the stored status.
		this.battleRoyaleRound = msg.round;
		for (BattleRoyaleListener listener : this.battleRoyaleListeners) {
			listener.onBattleRoyaleStatus(this.battleRoyaleStatus, this.battleRoyaleRound);
		}
	}

	private synchronized void onChallenge(ChallengePacket msg) {
		// The challenger is cached by id and name before the listeners hear about the challenge.
		this.cachePlayer(msg.challengerId, msg.challengerName, null, null, null, null, null, null);
		for (ChallengeListener listener : this.challengeListeners) {
			listener.onChallenge(msg.senderId, msg.challengerName, msg.challengerId);
		}
	}

	private synchronized void onChallengeResult(ChallengeResultPacket msg) {
		for (ChallengeListener listener : this.challengeListeners) {
			listener.onChallengeResult(msg.challengeType, msg.challengeToken, msg.challengeValue);
		}
	}

	private synchronized void onClanChat(ClanChatMessagePacket msg) {
		// sentAt is the duplicate key, shared with the other chat kinds through lastMessageId.
		long id = msg.sentAt;
		if (id == this.lastMessageId) {
			return;
		}

		this.lastMessageId = id;
		// In a lobby state, the chat goes to the single handler, or is deferred if there is none;
		// otherwise it goes to every chat listener.
		if (this.connectionState.isLobby()) {
			ServerListener handler = this.chatHandler;
			if (handler != null) {
				handler.onPlayerState(msg.senderLevel, -1, msg.clanName, Theme.DEFAULT, msg.accountColors,
						msg.senderRank, ChatScope.CLAN, msg.senderName);
			} else {
				this.deferMessage(msg);
			}
		} else {
			for (ServerListener listener : this.chatListeners) {
				listener.onPlayerState(msg.senderLevel, -1, msg.clanName, Theme.DEFAULT, msg.accountColors,
						msg.senderRank, ChatScope.CLAN, msg.senderName);
			}
		}
	}

	/**
	 * Resets the idle timer on every call, even when the state is unchanged, and in that case
	 * returns without notifying. Offline sessions never notify.
	 */
	private synchronized void setConnectionState(ConnectionState state, boolean notify) {
		this.resetMatchTimer();
		ConnectionState previous = this.connectionState;
		if (previous == state) {
			return;
		}

		this.connectionState = state;
		if (state == ConnectionState.DISCONNECTED) {
			// A dropped connection forgets any pending auth seed.
			this.authSeed = 0;
			this.authCountdown = 0;
		}

		if (!this.isOffline() && notify) {
			for (GameCallbacks callbacks : this.gameListeners) {
				callbacks.onStatusChanged(state, previous);
			}
		}
	}

	private synchronized void onClanHouseConfig(ClanHouseConfigPacket msg) {
		for (ClanHouseListener listener : this.houseListeners) {
			listener.onClanHouseConfig(msg.config);
		}
	}

	private synchronized void onClanWarControl(ClanWarControlPacket msg) {
		for (ClanWarListener listener : this.clanWarListeners) {
			listener.onClanWarControl(msg.action, msg.scope, msg.side, msg.clanId);
		}
	}

	private synchronized void onClanWarList(ClanWarListResultPacket msg) {
		for (ClanWarListener listener : this.clanWarListeners) {
			listener.onClanWarList(msg.clans, msg.selectedClanId);
		}
	}

	private synchronized void onClanWarNotification(ClanWarNotificationPacket msg) {
		GameWorld world = this.getCurrentGame();
		for (ClanWarListener listener : this.clanWarListeners) {
			listener.onClanWarNotification(world);
		}
	}

	private synchronized void onClanWarUpdate(ClanWarUpdatePacket msg) {
		int warId = msg.warId;
		int activeWarId = msg.activeWarId;
		// Equal ids mean the reported war is the active one, so the status becomes IN_PROGRESS and
		// the scores are stored. An active id of -1 ends the war. Any other pair leaves the status
		// and scores as they were, though listeners still get the packet's scores.
		if (warId == activeWarId) {
			this.clanWarStatus = ClanWarStatus.IN_PROGRESS;
			this.clanScoreA = msg.scoreA;
			this.clanScoreB = msg.scoreB;
		} else if (activeWarId == -1) {
			this.clanWarStatus = ClanWarStatus.INVALID;
		}

		for (ClanWarListener listener : this.clanWarListeners) {
			listener.onClanWarUpdate(this.clanWarStatus, msg.scoreA, msg.scoreB, msg.warId, msg.activeWarId);
		}
	}

	private synchronized void onClientPreferences(ClientPreferencesPacket msg) {
		this.getCurrentGame().handle(msg);
	}

	/**
	 * The types the world reads by itself from its own raw queue; onRawPacket hands them to the
	 * world before the client's own queue.
	 */
	public static boolean isRealtimeMessage(int typeId) {
		switch (PacketType.fromId((byte) typeId)) {
		case GAME_UPDATE:
		case GAME_CHAT_MESSAGE:
		case DESIRED_DUO_PARTNER:
		case SESSION_STATS:
		case MINIMAP_UPDATE:
			return true;
		default:
			return false;
		}
	}

	private synchronized void onConnectResult(ConnectDetailsResult msg) {
		if (msg.status == ConnectStatusCode.SUCCESS) {
			// Only a connecting state advances; a result that arrives in any other state leaves
			// the state as it is.
			if (this.connectionState == ConnectionState.CONNECTING_GAME) {
				this.setConnectionState(ConnectionState.CONNECTED_GAME, true);
			}

			if (this.connectionState == ConnectionState.CONNECTING_LOBBIES) {
				this.setConnectionState(ConnectionState.CONNECTED_LOBBIES, true);
			}

			this.speedFactor = msg.scale;
			// An offline game keeps its gameId field, though the world's id below is still set.
			if (!this.isOffline()) {
				this.gameId = msg.roomId;
			}

			// A room id of -1 means there is no room yet, so the world and the deferred data are
			// left as they are.
			if (msg.roomId != -1) {
				int id;
				synchronized (this.lock) {
					GameWorld world = this.getCurrentGame();
					int current = world.maxBlobs;
					byte requested = msg.flags;
					// The world's max blobs follow the result's flags byte whenever the two
					// differ.
					if (current != requested) {
						world.setMaxBlobs(requested);
					}
					id = world.gameId = msg.roomId;
				}
				// Flushed after lock is released, but still inside the client's monitor.
				this.flushDeferredData(id);
			}
		} else {
			for (app.game.PacketListener listener : this.statusListeners) {
				// ConnectionResult is looked up by the status's ordinal, so both enums must list
				// their values in the same order.
				listener.onPacket(JoinResult.fromConnectionResult(ConnectionResult.allValues[msg.status.ordinal()]), 0L, -1);
			}
		}
	}

	/**
	 * The types that onRawPacket queues for dispatch on the frame thread. GAME_UPDATE,
	 * GAME_CHAT_MESSAGE and DESIRED_DUO_PARTNER are realtime as well, so both the world and the
	 * client see them.
	 */
	public static boolean isHandledMessage(int typeId) {
		switch (PacketType.fromId((byte) typeId)) {
		case GAME_UPDATE:
		case TOP_SCORES:
		case GAME_DATA:
		case CLAN_WAR_UPDATE:
		case CLAN_WAR_CONTROL:
		case CLAN_WAR_NOTIFICATION:
		case CLAN_WAR_LIST_RESULT:
		case GROUP_LOBBY_LEAVE:
		case GROUP_LOBBY_UPDATE:
		case GROUP_LOBBY_JOIN_RESULT:
		case GROUP_LOBBY_CREATE_RESULT:
		case CLAN_CHAT_MESSAGE:
		case PUBLIC_CHAT_MESSAGE:
		case GAME_CHAT_MESSAGE:
		case GROUP_LOBBY_LIST_RESULT:
		case SERVER_SHUTDOWN_WARNING:
		case PRIVATE_CHAT_MESSAGE:
		case FRIEND_CHAT_MESAGE:
		case ACCOUNT_STATUS_RESULT:
		case ENTER_GAME_RESULT:
		case TEAM_ARENA_STATUS_RESULT:
		case TEAM_ARENA_LIST_RESULT:
		case TEAM_ARENA_UPDATE:
		case ARENA_STATUS:
		case ARENA_LIST_RESULT:
		case JOIN_RESULT:
		case CONNECT_RESULT_2:
		case CLIENT_PREFERENCES:
		case DISCONNECT:
		case CHALLENGE:
		case CHALLENGE_RESULT:
		case CONNECT_RESULT:
		case TOURNEY_LIST_RESULT:
		case TOURNEY_STATUS_UPDATE:
		case BATTLE_ROYALE_LIST_RESULT:
		case BATTLE_ROYALE_STATUS_UPDATE:
		case CLAN_HOUSE_CONFIG:
		case INVITE:
		case DESIRED_DUO_PARTNER:
		case GROUP_CHAT_MESSAGE:
		case GROUP_CHAT_RESULT:
		case GROUP_CHAT_STATUS:
		case VOICE_CONTROL:
		case VOICE_DATA:
			return true;
		default:
			return false;
		}
	}

	private void onDesiredDuoPartner(DuoPartnerPacket msg) {
		// The server's partner id becomes the desired one; once it equals duoPartnerId, tick stops
		// sending partner packets.
		this.setDuoPartner(msg.partnerIdA);
	}

	private synchronized void onDisconnect(DisconnectPacket msg) {
		// Also reached through onConnectionLost, which queues a DisconnectPacket so that the
		// teardown happens on the frame thread.
		this.disconnect(true);
	}

	private void onEnterGameResult(EnterGameResultPacket msg) {
		synchronized (this) {
			// The play mode becomes MULTI even when the enter fails.
			PlayMode mode = this.playMode = PlayMode.MULTI;
			if (msg.success) {
				GameMode gameMode = msg.gameMode;
				// X15 halves the reported player count. With announce true, the new world moves
				// the state to CONNECTED_GAME.
				this.startNewGame(gameMode, gameMode == GameMode.X15 ? msg.maxPlayers / 2 : msg.maxPlayers,
						msg.visibility, msg.worldSize, msg.name, msg.extraData, msg.gameId, mode, msg.isSolo,
						msg.spectatorCount, msg.inArena, msg.inClanWar, msg.inTeamArena, msg.customRules,
						msg.scoreLimit, msg.inTourney, msg.clanWarSize, msg.tourneyPending, msg.maxBlobs, true,
						msg.timeLimit, msg.finished);
			} else if (!this.wasConnectedGame) {
				// A failed enter made from a lobby goes back to CONNECTED_LOBBIES; one made from a
				// game keeps the current state.
				this.setConnectionState(ConnectionState.CONNECTED_LOBBIES, true);
			}

			for (app.game.PacketListener listener : this.statusListeners) {
				// Listeners get the result with the server's wait time and code, whether the enter
				// succeeded or not.
				listener.onPacket(msg.result, msg.waitTime, msg.code);
			}
		}
	}

	private synchronized void onFriendChat(FriendChatPacket msg) {
		long id = msg.messageId;
		if (id == this.lastMessageId) {
			return;
		}

		this.lastMessageId = id;
		// Only the sender's id is cached; the name is not stored here.
		this.cachePlayer(msg.accountId, null, null, null, null, null, null, null);
		for (FriendChatListener listener : this.friendChatListeners) {
			listener.onFriendChat(msg.accountId, msg.name, msg.message);
		}
		// Preference listeners also get the recipient id, which the friend chat listeners do not.
		for (Matcher listener : this.preferenceListeners) {
			listener.matches(msg.accountId, msg.recipientId, msg.message);
		}
	}

	private synchronized void onGameChat(GameChatMessagePacket msg) {
		GameWorld world = this.getCurrentGame();
		long id = msg.timestamp;
		// Game chat keeps its own duplicate key on the world, so it does not disturb
		// lastMessageId.
		if (id == world.lastChatId) {
			return;
		}

		world.lastChatId = id;
		this.cachePlayer(msg.chatFlags, msg.senderName, msg.chatType, null, null, null, null, msg.aliasColors);
		if (this.connectionState.isLobby()) {
			ServerListener handler = this.chatHandler;
			if (handler != null) {
				handler.onMapUpdate(msg.channelId, msg.senderName, msg.chatType, msg.aliasColors, msg.message,
						msg.chatFlags, msg.isTeamChat);
			} else {
				this.deferMessage(msg);
			}
		} else {
			for (ServerListener listener : this.chatListeners) {
				listener.onMapUpdate(msg.channelId, msg.senderName, msg.chatType, msg.aliasColors, msg.message,
						msg.chatFlags, msg.isTeamChat);
			}
		}

		// The world handles the message after the listeners, even when the message went to the
		// lobby handler or was deferred.
		world.handle(msg);
	}

	/**
	 * Data for the current game updates the player cache (by account id: a bot's or a guest's is -1,
	 * so none is kept), then the world. Data for any other id is held until a world with that id
	 * starts, or until disconnect() clears it.
	 */
	private synchronized void onGameData(GameDataPacket msg) {
		GameWorld world = this.getCurrentGame();
		if (msg.gameId == world.gameId) {
			for (LevelData info : msg.objects) {
				this.cachePlayer(info.flags, info.title, info.theme, null, null, info.description, info.spawnData,
						info.extraData);
			}

			world.handle(msg);
		} else {
			// data for a game that has not started yet
			this.deferredGameData.add(msg);
		}
	}

	private void onGroupChat(GroupChatMessagePacket msg) {
		long id = msg.messageId;
		if (id == this.lastMessageId) {
			return;
		}

		// A message for another group returns before lastMessageId is updated, so it cannot hide a
		// later message with the same id.
		if (msg.groupId != this.groupId) {
			return;
		}

		this.lastMessageId = id;
		if (this.connectionState.isLobby()) {
			ServerListener handler = this.chatHandler;
			if (handler != null) {
				handler.onServerInfo(msg.senderId, msg.accountId, msg.senderName, msg.message, msg.extra);
			} else {
				this.deferMessage(msg);
			}
		} else {
			for (ServerListener listener : this.chatListeners) {
				listener.onServerInfo(msg.senderId, msg.accountId, msg.senderName, msg.message, msg.extra);
			}
		}
	}

	private void onGroupChatResult(GroupChatJoinResult msg) {
		switch (msg.joinStatus) {
		case CREATE_SUCCESS:
		case JOIN_SUCCESS:
			// Create and join results set the group id that gates onGroupChat and
			// onGroupChatStatus, a leave result clears it, and any other result leaves it as it
			// was.
			this.groupId = (int) msg.groupId;
			break;
		case LEAVE_SUCCESS:
			this.groupId = -1;
			break;
		default:
			break;
		}

		if (this.connectionState.isLobby()) {
			ServerListener handler = this.chatHandler;
			if (handler != null) {
				// The handler gets the result even when it reports a failure.
				handler.onListUpdate(msg.joinStatus, (int) msg.groupId, msg.members);
			} else {
				this.deferMessage(msg);
			}
		} else {
			for (ServerListener listener : this.chatListeners) {
				listener.onListUpdate(msg.joinStatus, (int) msg.groupId, msg.members);
			}
		}
	}

	private void onGroupChatStatus(GroupChatStatusPacket msg) {
		if (msg.groupId != this.groupId) {
			return;
		}

		if (this.connectionState.isLobby()) {
			ServerListener handler = this.chatHandler;
			if (handler != null) {
				handler.onKick(msg.statusType, msg.memberName, msg.memberId);
			} else {
				this.deferMessage(msg);
			}
		} else {
			for (ServerListener listener : this.chatListeners) {
				listener.onKick(msg.statusType, msg.memberName, msg.memberId);
			}
		}
	}

	private synchronized void onGroupLobbyCreate(GroupLobbyCreateResult msg) {
		if (msg.status == CreateResult.SUCCESS) {
			this.setConnectionState(ConnectionState.JOINED_LOBBY, true);
		} else {
			// A failed create returns to CONNECTED_LOBBIES, undoing the JOINING_LOBBY state that
			// createLobby set.
			this.setConnectionState(ConnectionState.CONNECTED_LOBBIES, true);
		}

		for (app.game.PacketListener listener : this.statusListeners) {
			listener.onPacket(msg.toResult(), 0L, msg.lobbyId);
		}
	}

	private synchronized void onGroupLobbyJoin(GroupLobbyJoinResult msg) {
		if (msg.result == JoinResult.SUCCESS) {
			// Joining a lobby clears every competition status and the tourney round.
			this.clanWarStatus = ClanWarStatus.INVALID;
			this.arenaStatus = PlayerState.INVALID;
			this.teamArenaStatus = ArenaTeam.Status.INVALID;
			this.tourneyStatus = TourneyGoerStatus.INVALID;
			this.battleRoyaleStatus = TourneyGoerStatus.INVALID;
			this.tourneyRound = -1;
			this.setConnectionState(ConnectionState.JOINED_LOBBY, true);
		} else {
			this.setConnectionState(ConnectionState.CONNECTED_LOBBIES, true);
		}

		for (app.game.PacketListener listener : this.statusListeners) {
			listener.onPacket(msg.result, 0L, msg.lobbyId);
		}
	}

	private synchronized void onGroupLobbyLeave(GroupLobbyLeaveRequest msg) {
		ConnectionState state = this.connectionState;
		// Only a client that is in a lobby, or joining one, drops back; in any other state the
		// packet is ignored.
		if (state == ConnectionState.JOINED_LOBBY || state == ConnectionState.JOINING_LOBBY) {
			this.setConnectionState(ConnectionState.CONNECTED_LOBBIES, true);
		}
	}

	private synchronized void requestEnterGame(String name, int id, ServerListing friend) {
		this.requestEnterGame(name, id, friend, null);
	}

	/**
	 * A room, when given, asks for the clan house room of that size and goes with the request as
	 * its MapSize code.
	 */
	private synchronized void requestEnterGame(String name, int id, ServerListing friend, MapSize room) {
		// Ignored without notice while disconnected, connecting or reconnecting.
		ConnectionState state = this.connectionState;
		if (state != ConnectionState.DISCONNECTED && state != ConnectionState.CONNECTING_LOBBIES
				&& state != ConnectionState.CONNECTING_GAME && state != ConnectionState.RECONNECTING) {
			this.resetMatchTimer();
			long now = this.currentTime;
			// A request 600 ms after the last accepted one is refused with PLEASE_WAIT and nothing
			// is sent. lastRequestTime does not move, so a retry after the full 1000 ms goes
			// through.
			if (now - this.lastRequestTime < 1000L) {
				for (app.game.PacketListener listener : this.statusListeners) {
					listener.onPacket(JoinResult.PLEASE_WAIT, 0L, -1);
				}
				return;
			}

			this.lastRequestTime = now;
			this.targetName = name;
			// onEnterGameResult reads this if the enter fails.
			this.wasConnectedGame = this.connectionState == ConnectionState.CONNECTED_GAME;
			this.joinAsSpectator = false;
			this.playMode = PlayMode.MULTI;
			// -1 when no friend is given.
			int friendId = friend == null ? -1 : friend.serverId;
			PacketWriter writer = new PacketWriter();
			this.network.writeBytes(room == null
					? EnterGameRequestPacket.encode(writer, this.getClientId(), this.network.available(), id, name,
							friendId)
					: EnterGameRequestPacket.encode(writer, this.getClientId(), this.network.available(), id, name,
							friendId, room));
		}
	}

	private synchronized void onLobbyList(GroupLobbyListPacket msg) {
		// A lobby list counts as activity for tick's 10000 ms idle check.
		this.lastActivity.set(this.currentTime);
		for (GroupLobbyListener listener : this.lobbyListeners) {
			listener.onLobbyList(msg.lobbies);
		}
	}

	private synchronized void requestSpectate(String name, int id, ServerListing friend, int playerId, int teamId,
			int arenaId) {
		ConnectionState state = this.connectionState;
		if (state != ConnectionState.DISCONNECTED && state != ConnectionState.CONNECTING_LOBBIES
				&& state != ConnectionState.CONNECTING_GAME && state != ConnectionState.RECONNECTING) {
			this.resetMatchTimer();
			long now = this.currentTime;
			if (now - this.lastRequestTime < 1000L) {
				for (app.game.PacketListener listener : this.statusListeners) {
					listener.onPacket(JoinResult.PLEASE_WAIT, 0L, -1);
				}
				return;
			}

			this.lastRequestTime = now;
			this.targetName = name;
			this.wasConnectedGame = this.connectionState == ConnectionState.CONNECTED_GAME;
			// Unlike an enter, this makes the next world start in spectator mode.
			this.joinAsSpectator = true;
			this.playMode = PlayMode.MULTI;
			int friendId = friend == null ? -1 : friend.serverId;
			PacketWriter writer = new PacketWriter();
			this.network.writeBytes(SpectateGameRequestPacket.writeSpectateGameRequest(writer, this.getClientId(),
					this.network.available(), id, name, friendId, playerId, teamId, arenaId));
		}
	}

	private synchronized void onGroupLobbyUpdate(GroupLobbyUpdatePacket msg) {
		this.lastActivity.set(this.currentTime);
		ConnectionState state = this.connectionState;
		ConnectionState joined = ConnectionState.JOINED_LOBBY;
		// Any lobby update means the client is in a lobby.
		if (state != joined) {
			this.setConnectionState(joined, true);
		}

		// ids, names, colorTypes and aliasColors are read at the same index, up to count.
		for (int i = 0; i < msg.count; i++) {
			this.cachePlayer(msg.ids.get(i), msg.names.get(i), msg.colorTypes.get(i), null, null, null, null,
					msg.aliasColors.get(i));
		}

		for (GroupLobbyListener listener : this.lobbyListeners) {
			listener.onLobbyUpdate(msg.names, msg.colorTypes, msg.ids, msg.timeScale, msg.aliasColors,
					msg.flags);
		}
	}

	private synchronized void onInvite(InvitePacket msg) {
		this.cachePlayer(msg.accountId, null, null, msg.name, null, null, null, null);
		for (InviteListener listener : this.inviteListeners) {
			listener.onInviteResult(msg.inviteType, msg.name, msg.accountId);
		}
	}

	private synchronized void onJoinResult(JoinResultPacket msg) {
		GameWorld world = this.getCurrentGame();
		this.cachePlayer(msg.sessionId, msg.accountName, msg.gameType, null, null, null, msg.extraData, msg.aliasColors);
		// results for other players only update the world
		if (msg.localId != this.getPlayerId()) {
			world.handle(msg);
			return;
		}

		// The local cell is reset only on the change into spectating.
		if (msg.result == JoinResult.YOU_ARE_SPECTATING && !this.isSpectator) {
			world.resetLocalCell();
			this.isSpectator = true;
		}

		ConnectionState state = this.connectionState;
		ConnectionState connectedGame = ConnectionState.CONNECTED_GAME;
		// Only the game-side states change here; every other state is left alone.
		if (state == connectedGame || state == ConnectionState.JOINING_GAME) {
			// A failed join while not spawned returns to CONNECTED_GAME; a success, or any result
			// while spawned, gives JOINED_GAME.
			if (msg.result != JoinResult.SUCCESS && !world.spawned) {
				this.setConnectionState(connectedGame, true);
			} else {
				this.setConnectionState(ConnectionState.JOINED_GAME, true);
			}
		}

		world.handle(msg);
		for (app.game.PacketListener listener : this.statusListeners) {
			listener.onPacket(msg.result, msg.extraLong, msg.sessionId);
		}
	}

	private synchronized void onPrivateChat(PrivateChatMessagePacket msg) {
		long id = msg.timestamp;
		if (id == this.lastMessageId) {
			return;
		}

		this.lastMessageId = id;
		this.cachePlayer(msg.senderId, null, null, msg.senderName, null, null, null, null);
		if (this.connectionState.isLobby()) {
			ServerListener handler = this.chatHandler;
			if (handler != null) {
				// senderId is passed as both of the first two arguments.
				handler.onRoomInfo(msg.senderId, msg.senderId, msg.recipientId, msg.senderName,
						msg.accountColors, msg.message);
			} else {
				this.deferMessage(msg);
			}
		} else {
			for (ServerListener listener : this.chatListeners) {
				listener.onRoomInfo(msg.senderId, msg.senderId, msg.recipientId, msg.senderName,
						msg.accountColors, msg.message);
			}
		}
	}

	private synchronized void onPublicChat(ChatMessagePacket msg) {
		long id = msg.timestamp;
		if (id == this.lastMessageId) {
			return;
		}

		this.lastMessageId = id;
		// channel is the account id that gets cached, and it is passed as the handler's first two
		// arguments.
		this.cachePlayer(msg.channel, msg.sender, msg.colorType, null, null, null, null, msg.aliasColors);
		if (this.connectionState.isLobby()) {
			ServerListener handler = this.chatHandler;
			if (handler != null) {
				handler.onPlayerState(msg.channel, msg.channel, msg.sender, msg.colorType, msg.aliasColors,
						Rank.INVALID, ChatScope.PUBLIC, msg.message);
			} else {
				this.deferMessage(msg);
			}
		} else {
			for (ServerListener listener : this.chatListeners) {
				listener.onPlayerState(msg.channel, msg.channel, msg.sender, msg.colorType, msg.aliasColors,
						Rank.INVALID, ChatScope.PUBLIC, msg.message);
			}
		}
	}

	private synchronized void onServerShutdownWarning(ServerShutdownWarningPacket msg) {
		int seconds = msg.secondsLeft;
		for (GameCallbacks callbacks : this.gameListeners) {
			callbacks.onCountdown(msg.secondsLeft);
		}
	}

	public synchronized void spectateArena(int arenaId) {
		this.requestSpectate("", -1, null, -1, 0, arenaId);
	}

	/**
	 * Only sets a flag on the current world; nothing is sent from here.
	 */
	public void requestSplit() {
		this.getCurrentGame().pendingSplit.set(true);
	}

	public void requestAbility() {
		this.getCurrentGame().pendingAbility.set(true);
	}

	public void requestPing() {
		this.getCurrentGame().pendingPing.set(true);
	}

	/**
	 * In NORMAL click mode this sets the primary action flag. AUTO and ULTRA switch the world's
	 * split mode instead and set no flag.
	 */
	public void startPrimaryAction() {
		GameWorld world = this.getCurrentGame();
		switch (world.getLocalPlayer().clickMode) {
		case NORMAL:
			world.primaryAction.set(true);
			break;
		case AUTO:
			world.splitMode = Mode.AUTO;
			break;
		case ULTRA:
			world.splitMode = Mode.ULTRA;
			break;
		default:
			break;
		}
	}

	public synchronized void startSingleGame(GameMode mode, ByteStream connection, int maxPlayers,
			String gameName, WorldSize worldSize, int newGameId, boolean isSolo, int spectatorCount,
			String playerName, Theme theme, ItemEffect effect, byte[] skinData, Avatar aura, Avatar set,
			float viewFactor, EjectType ejectType, int banCount, int muteCount, byte primaryStyle, int favorite,
			String chatPrefix, Hat hat, int scenery, ServerCapacity capacity, Halo halo, boolean offlineMode,
			byte secondaryStyle, String chatColor, int weather, int zoomLevel, ParticleType particle,
			byte[] extraData, boolean autoSpectate, boolean finished) {
		// With offlineMode set, gameId is kept and state changes are not announced, and
		// isConnected reports false.
		this.offline = offlineMode;
		// CAMPAIGN always has 14 players, whatever maxPlayers says.
		int players = mode == GameMode.CAMPAIGN ? 14 : maxPlayers;
		this.joinAsSpectator = false;
		// Requests go to the given stream from now on, until disconnect points network back to
		// UDP.
		this.network = connection;
		this.playMode = PlayMode.SINGLE;
		this.clanWarStatus = ClanWarStatus.INVALID;
		this.arenaStatus = PlayerState.INVALID;
		this.teamArenaStatus = ArenaTeam.Status.INVALID;
		this.tourneyStatus = TourneyGoerStatus.INVALID;
		this.battleRoyaleStatus = TourneyGoerStatus.INVALID;
		this.tourneyRound = -1;
		GameWorld world;
		synchronized (this.lock) {
			// The old world is stopped before the new one replaces it.
			this.currentGame.stop(false, true);
			world = this.currentGame = new GameWorld(this.host, connection, mode, players, Visibility.PUBLIC,
					worldSize, gameName, new byte[0], newGameId, this.playMode, isSolo, spectatorCount,
					GameLoop.cellCapFor(mode, capacity), false, true, true, -1, finished);
		}

		world.autoSpectate = autoSpectate;
		this.notifyConnectionState(this.connectionState);
		this.targetName = gameName;
		ConnectRequestPacket request = new ConnectRequestPacket();
		// The connect request goes out on the given stream with version 1101, the same value
		// connect uses.
		request.sessionId = 1;
		ConnectMode.PLAY.ordinal();
		request.version = 1101;
		Endpoint version = new Endpoint();
		version.version = 1101;
		request.data = new ClientRecord(version, -1, 0, "", new byte[0], PlayerRole.GAME_PLAYER, "", -1,
				new byte[0], Rank.INVALID, new Flags(), false, playerName, theme, effect, skinData, aura,
				set, viewFactor, ejectType, banCount, muteCount, 0L, 0L, primaryStyle, favorite, chatPrefix, hat,
				scenery, halo, secondaryStyle, chatColor, weather, zoomLevel, particle, extraData);
		connection.writeBytes(request.serializeWrapper(new PacketWriter()));
		// The state stays at CONNECTING_GAME until a connect result arrives.
		this.setConnectionState(ConnectionState.CONNECTING_GAME, true);
	}

	/**
	 * Clears the flag only in X19 games.
	 */
	public void stopPrimaryAction() {
		if (this.getCurrentGame().gameMode == GameMode.X19) {
			this.getCurrentGame().primaryAction.set(false);
		}
	}

	/**
	 * Does nothing after dispose. Otherwise it stops the world, disconnects with notification and
	 * stops the frame scheduler, in that order.
	 */
	public synchronized void shutdown() {
		if (this.disposed) {
			return;
		}

		this.currentGame.stop(false, true);
		this.disconnect(true);
		this.stopScheduler();
	}

	public void startSecondaryAction() {
		this.getCurrentGame().secondaryAction.set(true);
	}

	public void stopSecondaryAction() {
		if (this.getCurrentGame().gameMode == GameMode.X19) {
			this.getCurrentGame().secondaryAction.set(false);
		}
	}

	public synchronized void sendTourneyAction(TourneyAction action, boolean accept, boolean spectate,
			int tourneyId) {
		this.resetMatchTimer();
		// Joining one's own match clears the spectate flag, so the next world starts with a
		// player.
		if (action == TourneyAction.JOIN_MY_MATCH) {
			this.joinAsSpectator = false;
		}

		PacketWriter writer = new PacketWriter();
		this.network.writeBytes(TourneyActionPacket.writeTourneyAction(writer, this.getClientId(), this.getProtocolVersion(), action,
				accept, spectate, tourneyId));
	}

	public void requestPause() {
		this.getCurrentGame().pendingPause.set(true);
	}

	public synchronized void startScheduler() {
		// Resets the activity clock on each call, so tick's 10000 ms idle check starts fresh. A
		// second call does not start a second thread. The first frame runs at once and the next
		// ones every 10 ms.
		this.lastActivity.set(this.currentTime);
		if (this.scheduler != null) {
			return;
		}

		(this.scheduler = Executors.newSingleThreadScheduledExecutor()).scheduleAtFixedRate(this, 0L, 10000000L,
				TimeUnit.NANOSECONDS);
	}

	public boolean isOffline() {
		return this.offline;
	}

	public void leaveGame() {
		// Lobby states also fall back to CONNECTED_GAME; any other state is left as is.
		ConnectionState state = this.connectionState;
		if (state != ConnectionState.JOINED_GAME && state != ConnectionState.JOINING_GAME
				&& state != ConnectionState.JOINING_LOBBY && state != ConnectionState.JOINED_LOBBY) {
			return;
		}

		this.setConnectionState(ConnectionState.CONNECTED_GAME, true);
	}

	public synchronized void joinGame(String name, Theme theme, ItemEffect effect, byte[] skinData, Avatar aura,
			Avatar set, float viewFactor, EjectType ejectType, int banCount, int muteCount, Pet wings, Pet board,
			int favorite, String chatPrefix, String chatColor, Hat hat, int scenery, int weather, Halo halo,
			int zoomLevel, ParticleType particle, byte[] extraData, boolean autoSpectate) {
		ConnectionState state = this.connectionState;
		// Only valid while connected to a game, joining one or in one.
		if (state != ConnectionState.CONNECTED_GAME && state != ConnectionState.JOINING_GAME
				&& state != ConnectionState.JOINED_GAME) {
			return;
		}

		long now = this.currentTime;
		if (now - this.lastRequestTime < 1000L) {
			for (app.game.PacketListener listener : this.statusListeners) {
				listener.onPacket(JoinResult.PLEASE_WAIT, 0L, -1);
			}
			return;
		}

		this.lastRequestTime = now;
		this.joinAsSpectator = false;
		GameWorld world = this.getCurrentGame();
		world.autoSpectate = autoSpectate;
		// -1 keeps tick from treating the join as a death with the timer at 0 and leaving again at
		// once.
		world.deathTimer = -1.0F;
		// An arena or battle royale spectator with no target gets -2, as in setSpectateTarget.
		if ((world.inArena || world.gameMode == GameMode.BATTLE_ROYALE) && this.isSpectator
				&& world.spectatedId == -1) {
			world.spectatedId = -2;
		}

		// The world is told a join is pending before the request goes out.
		world.handle(new JoinPendingPacket());
		this.setConnectionState(ConnectionState.JOINING_GAME, true);
		PacketWriter writer = new PacketWriter();
		this.network.writeBytes(JoinRequestPacket.encode(writer, this.getClientId(), name, theme, effect, skinData,
				ejectType.id, banCount, muteCount, aura.getCode(), set.getCode(), viewFactor, wings.id,
				favorite, chatPrefix, hat, scenery, halo, board.id, chatColor, weather, zoomLevel, particle,
				extraData, this.authSeed, this.getProtocolVersion()));
		// The countdown runs 3 before the first join, then 2, then 1, and reaches 0 after the
		// third join, which clears the seed. All three requests carry the seed.
		int countdown = this.authCountdown;
		if (countdown > 0) {
			this.authCountdown = countdown - 1;
		}

		if (this.authCountdown == 0) {
			this.authSeed = 0;
		}
	}

	public void requestSpawn() {
		this.getCurrentGame().pendingSpawn.set(true);
	}

	public synchronized void joinGroupChat(int chatId) {
		PacketWriter writer = new PacketWriter();
		this.network.writeBytes(GroupChatJoinRequestPacket.encode(writer, this.getClientId(), chatId, this.getProtocolVersion()));
	}

	public void resetCurrentGame() {
		this.getCurrentGame().reset();
	}

	public synchronized void cachePlayer(Integer accountId, String name, Theme theme, String altName, byte[] avatar,
			String extraInfo, byte[] extraData, byte[] nameData) {
		// Account ids of 0 or below, and ignored ids, are never cached. The Integer is unboxed
		// here, so a null id throws.
		if (accountId.intValue() > 0 && !this.ignoredIds.contains(accountId)) {
			// An existing record is taken out of the queue so that it can be added again at the
			// tail.
			Iterator<LocalizedText> iterator = this.playerCache.iterator();
			LocalizedText record = null;
			while (iterator.hasNext()) {
				LocalizedText cached = iterator.next();
				if (cached.key == accountId.intValue()) {
					iterator.remove();
					record = cached;
					break;
				}
			}

			if (record == null) {
				record = new LocalizedText(accountId);
			}

			// A null argument leaves the stored field as it was, so calls that know only some of
			// the fields merge into one record.
			if (name != null) {
				record.displayLabel = name;
			}

			if (theme != null) {
				record.kind = theme;
			}

			if (nameData != null) {
				record.iconData = nameData;
			}

			if (altName != null) {
				record.setFallbackName(altName);
			}

			if (avatar != null) {
				record.thumbData = avatar;
			}

			if (extraInfo != null) {
				record.description = extraInfo;
			}

			if (extraData != null) {
				record.trailerData = extraData;
			}

			// re-added at the tail so the least recently seen player is evicted first
			this.playerCache.add(record);
			// Adding the 101st distinct player removes the head, which is the player seen least
			// recently.
			if (this.playerCache.size() > 100) {
				this.playerCache.remove();
			}
		}
	}

	public synchronized void joinLobby(String lobbyName, String password, Theme theme, String playerName,
			byte[] nameData) {
		ConnectionState state = this.connectionState;
		if (state != ConnectionState.CONNECTED_LOBBIES && state != ConnectionState.JOINING_LOBBY
				&& state != ConnectionState.JOINED_LOBBY || lobbyName.length() > 16 || password.length() < 0) {
			return;
		}

		this.joinAsSpectator = false;
		this.targetName = lobbyName;
		// The state moves to JOINING_LOBBY before the request goes out; the join result, or tick's
		// 1000 ms timeout, moves it on.
		this.setConnectionState(ConnectionState.JOINING_LOBBY, true);
		PacketWriter writer = new PacketWriter();
		this.network.writeBytes(GroupLobbyJoinRequest.writeRequest(writer, this.getClientId(), lobbyName, password, theme,
				nameData, this.getProtocolVersion()));
	}

	public synchronized void sendPlayerSettings(int effectId, long effectDuration, Mode splitMode,
			long splitModeDuration, int blobLimit, long blobLimitDuration) {
		// Only the timer, clan war and rank sections are flagged as present. The effect fills the
		// timer, the split mode fills the clan war role and the blob limit fills the rank, each
		// with its duration as the expiry.
		PlayerWsAccountUpdatePacket settings = new PlayerWsAccountUpdatePacket();
		settings.sequence = this.getClientId();
		settings.hasAccount = false;
		settings.hasStatus = false;
		settings.hasTimer = true;
		settings.timerLevel = effectId;
		settings.timerExpiry = effectDuration;
		settings.hasCooldown = false;
		settings.hasClanWar = true;
		settings.clanWarRole = splitMode;
		settings.clanWarExpiry = splitModeDuration;
		settings.hasRank = true;
		settings.rank = blobLimit;
		settings.rankExpiry = blobLimitDuration;
		settings.hasSets = false;
		settings.hasFlags = false;
		settings.hasPoints = false;
		this.network.writeBytes(settings.encode(new PacketWriter()));
	}

	public synchronized void leaveGroupChat() {
		PacketWriter writer = new PacketWriter();
		// Sends the current groupId. The id is cleared only when the leave result arrives.
		this.network.writeBytes(GroupChatLeaveRequestPacket.encode(writer, this.getClientId(), this.groupId,
				this.getProtocolVersion()));
	}

	public synchronized void joinArenaQueue(ArenaMode type, boolean accept, Tristate team, int targetId) {
		this.joinAsSpectator = false;
		PacketWriter writer = new PacketWriter();
		this.network.writeBytes(ArenaQueueRequestPacket.writeArenaQueueData(writer, this.getClientId(), type, team, accept, targetId,
				this.getProtocolVersion()));
	}

	public synchronized void requestGroupLobby(int lobbyId, LobbyType mode) {
		ConnectionState state = this.connectionState;
		// Sent only while connected to a game or to the lobby servers, not from inside a lobby.
		if (state != ConnectionState.CONNECTED_GAME && state != ConnectionState.CONNECTED_LOBBIES) {
			return;
		}

		this.resetMatchTimer();
		PacketWriter writer = new PacketWriter();
		this.network.writeBytes(GroupLobbyWarnPacket.encode(writer, this.getClientId(), lobbyId, mode,
				this.getProtocolVersion()));
	}

	public synchronized void leaveLobby() {
		ConnectionState state = this.connectionState;
		// The state changes only when the server's leave arrives through onGroupLobbyLeave.
		if (state == ConnectionState.JOINING_LOBBY || state == ConnectionState.JOINED_LOBBY) {
			PacketWriter writer = new PacketWriter();
			this.network.writeBytes(GroupLobbyLeaveRequest.writeRequest(writer, this.getClientId(), this.getProtocolVersion()));
		}
	}

	public synchronized void joinTeamArenaQueue(int arenaId, boolean accept) {
		this.joinAsSpectator = false;
		// The encoded bytes are kept for resendTeamArenaQueue.
		byte[] data = this.lastTeamArenaRequest = TeamArenaQueueRequestPacket.encode(new PacketWriter(), this.getClientId(),
				arenaId, accept, this.getProtocolVersion());
		this.network.writeBytes(data);
	}

	public GameWorld getCurrentGame() {
		return this.currentGame;
	}

	public synchronized void leaveArena() {
		PacketWriter writer = new PacketWriter();
		this.network.writeBytes(ArenaLeaveQueueRequest.writeRequest(writer, this.getClientId(), this.getProtocolVersion()));
	}

	public PlayMode getPlayMode() {
		return this.playMode;
	}

	public synchronized void leaveTeamArena() {
		PacketWriter writer = new PacketWriter();
		this.network.writeBytes(TeamArenaLeaveQueueRequestPacket.encode(writer, this.getClientId(), this.getProtocolVersion()));
	}

	public void requestReady() {
		this.getCurrentGame().pendingReady.set(true);
	}

	public int getClientId() {
		// Read from the current stream on each call, so the id changes when network is swapped.
		return this.network.readUnsignedShort();
	}

	public synchronized void resendTeamArenaQueue() {
		// Sends exactly the stored bytes, with the client id and version they were encoded with;
		// does nothing before a first queue request.
		byte[] data = this.lastTeamArenaRequest;
		if (data == null) {
			return;
		}

		this.joinAsSpectator = false;
		this.network.writeBytes(data);
	}

	public int getPlayerId() {
		return this.network.readUnsignedByte();
	}

	public synchronized void resetMatchTimer() {
		// If the countdown was showing, with 10 s or less left, listeners get onProgress(-1) to
		// clear it.
		if (180000L - this.matchElapsedMs <= 10000L) {
			for (GameCallbacks callbacks : this.gameListeners) {
				callbacks.onProgress(-1);
			}
		}

		this.matchElapsedMs = 0L;
	}

	public int getProtocolVersion() {
		return this.network.available();
	}

	public ConnectionState getConnectionState() {
		return this.connectionState;
	}

	public void clearCurrentGame() {
		this.getCurrentGame().clear();
	}

	public int getAuthCountdown() {
		return this.authCountdown;
	}

	public boolean isConnected() {
		// An offline session is never reported as connected.
		if (!this.isOffline()) {
			ConnectionState state = this.connectionState;
			if (state == ConnectionState.CONNECTED_GAME || state == ConnectionState.CONNECTED_LOBBIES
					|| state == ConnectionState.JOINING_GAME || state == ConnectionState.JOINING_LOBBY
					|| state == ConnectionState.JOINED_GAME || state == ConnectionState.JOINED_LOBBY) {
				return true;
			}
		}

		return false;
	}

	public void requestReset() {
		this.getCurrentGame().pendingReset.set(true);
	}

	public boolean hasAuthSeed() {
		return this.authSeed != 0;
	}

	public synchronized void requestAccountStatus(List<ServerListing> friends) {
		// Not sent at once: tick sends it within a second, and a newer call made before then
		// replaces this one.
		this.pendingPayload.set(AccountStatusRequestPacket.encode(new PacketWriter(), this.getClientId(), friends,
				this.getProtocolVersion()));
	}

	public void setDuoPartner(int partnerId) {
		// Listeners hear the desired partner on every call, even when it has not changed.
		this.desiredDuoPartner = partnerId;
		for (DuoPartnerListener listener : this.duoPartnerListeners) {
			listener.onDuoPartnerChanged(partnerId);
		}
	}

	public synchronized void requestArenaList(int page, int count) {
		PacketWriter writer = new PacketWriter();
		this.network.writeBytes(ArenaListRequest.writeRequest(writer, this.getClientId(), (short) page, (byte) count,
				this.getProtocolVersion()));
	}

	public synchronized void setSpectateTarget(int target) {
		GameWorld world = this.getCurrentGame();
		// Ignored while spawned. In an arena or battle royale, a spectator's -1 becomes -2; any
		// other value passes through unchanged.
		if (!world.spawned) {
			this.resetMatchTimer();
			world.spectateTarget = (world.inArena || world.gameMode == GameMode.BATTLE_ROYALE) && this.isSpectator
					&& target == -1 ? -2 : target;
		}
	}

	/**
	 * Tells the battle royale listeners the status and round last heard from the server; no
	 * request goes out.
	 */
	public synchronized void requestBattleStatus() {
		for (BattleRoyaleListener listener : this.battleRoyaleListeners) {
			listener.onBattleRoyaleStatus(this.battleRoyaleStatus, this.battleRoyaleRound);
		}
	}

	public synchronized void requestBattleRoyaleList() {
		PacketWriter writer = new PacketWriter();
		this.network.writeBytes(BattleRoyaleListRequestPacket.encode(writer, this.getClientId(),
				this.getProtocolVersion()));
	}

	public synchronized void setChatHandler(ServerListener handler) {
		this.chatHandler = handler;
		if (handler == null) {
			return;
		}

		// replay chat messages that arrived while no handler was attached
		Queue<Packet> queued = new LinkedList<>(this.pendingMessages);
		this.pendingMessages.clear();
		// The last deferred message set lastMessageId to its own id, so without this reset its
		// replay would be dropped as a duplicate.
		this.lastMessageId = Long.MAX_VALUE;
		while (queued.size() > 0) {
			// The handler is already set, so replayed chat in a lobby state reaches it instead of
			// being deferred again.
			this.dispatchMessage(queued.poll());
		}
	}

	public synchronized void sendChallenge(ChallengeType type, int targetId, boolean ranked,
			ServerCapacity capacity, boolean isPrivate, boolean spectatable) {
		PacketWriter writer = new PacketWriter();
		this.network.writeBytes(ChallengePacket.encode(writer, this.getClientId(), type, targetId, ranked, capacity,
				this.getProtocolVersion(), isPrivate, spectatable));
	}

	public synchronized void sendClanChat(String message) {
		this.resetMatchTimer();
		// Text over 128 characters is cut to its first 128.
		String text = message.length() > 128 ? message.substring(0, 128) : message;
		PacketWriter writer = new PacketWriter();
		this.network.writeBytes(ClanChatMessagePacket.writeSystemClanChat(writer, this.getClientId(), text, this.getProtocolVersion()));
	}

	@Override
	public void onConnectionLost() {
		// Queued like any other packet, so the disconnect happens on the next frame.
		this.onPacket(new DisconnectPacket());
	}

	public synchronized void searchClanWar(ClanWarControlEvent action, int targetClanId, int opponentId) {
		this.resetMatchTimer();
		long now = this.currentTime;
		if (now - this.lastRequestTime < 1000L) {
			for (app.game.PacketListener listener : this.statusListeners) {
				listener.onPacket(JoinResult.PLEASE_WAIT, 0L, -1);
			}
			return;
		}

		this.lastRequestTime = now;
		this.wasConnectedGame = this.connectionState == ConnectionState.CONNECTED_GAME;
		this.joinAsSpectator = false;
		PacketWriter writer = new PacketWriter();
		// This form shares the 1000 ms request throttle and targets a clan and an opponent, with
		// mode ALL, size TINY and neither ranked nor listed.
		this.network.writeBytes(ClanWarControlPacket.encode(writer, this.getClientId(), action, ClanWarMode.ALL,
				ClanWarSize.TINY, targetClanId, false, false, opponentId, this.getProtocolVersion()));
	}

	@Override
	public void onRawPacket(RawPacket msg) {
		// A type can be both realtime and handled, and then goes to both queues; a type that is
		// neither is dropped.
		if (isRealtimeMessage(msg.typeId)) {
			this.getCurrentGame().enqueueRawMessage(msg);
		}

		if (isHandledMessage(msg.typeId)) {
			this.rawQueue.add(msg);
		}
	}

	public synchronized void searchClanWar(ClanWarControlEvent action, ClanWarMode scope, ClanWarSize size,
			boolean ranked, boolean listed) {
		this.resetMatchTimer();
		long now = this.currentTime;
		if (now - this.lastRequestTime < 1000L) {
			for (app.game.PacketListener listener : this.statusListeners) {
				listener.onPacket(JoinResult.PLEASE_WAIT, 0L, -1);
			}
			return;
		}

		this.lastRequestTime = now;
		this.wasConnectedGame = this.connectionState == ConnectionState.CONNECTED_GAME;
		this.joinAsSpectator = false;
		PacketWriter writer = new PacketWriter();
		// This form searches by scope and size, with -1 for both the target clan and the opponent.
		this.network.writeBytes(ClanWarControlPacket.encode(writer, this.getClientId(), action, scope, size, -1, ranked,
				listed, -1, this.getProtocolVersion()));
	}

	@Override
	public void onPacket(Packet packet) {
		// Only enqueues; the packet is handled in the next frame.
		this.messageQueue.add(packet);
	}

	public synchronized void requestClanWarList(int page, int count, boolean ownOnly) {
		PacketWriter writer = new PacketWriter();
		this.network.writeBytes(ClanWarListRequestPacket.buildClanWarListRequest(writer, this.getClientId(), (short) page, (byte) count,
				ownOnly, this.getProtocolVersion()));
	}

	public synchronized void sendBattleRoyaleAction(BattleAction action) {
		this.resetMatchTimer();
		if (action == BattleAction.JOIN_MY_MATCH) {
			this.joinAsSpectator = false;
		}

		PacketWriter writer = new PacketWriter();
		this.network.writeBytes(BattleRoyaleActionPacket.encode(writer, this.getClientId(), this.getProtocolVersion(),
				action));
	}

	public synchronized void sendPresence(PresenceStatus status) {
		PacketWriter writer = new PacketWriter();
		this.network.writeBytes(ClientStatusChangeRequestPacket.encode(writer, this.getClientId(), status,
				this.getProtocolVersion()));
	}

	public void queueVoiceData(byte[] data) {
		// Copied so that the caller can reuse its buffer.
		byte[] copy = Arrays.copyOf(data, data.length);
		this.outgoingVoice.add(copy);
	}

	public synchronized void sendGameChat(String message, String senderName, Theme theme, byte[] nameData,
			boolean teamOnly) {
		this.resetMatchTimer();
		// Text over 128 characters is cut to its first 128, as in public and clan chat.
		String text = message.length() > 128 ? message.substring(0, 128) : message;
		PacketWriter writer = new PacketWriter();
		this.network.writeBytes(GameChatMessagePacket.writeGameChatIncoming(writer, this.getClientId(), text, senderName, theme, nameData,
				teamOnly, this.getProtocolVersion()));
	}

	public synchronized void sendGroupChat(String message) {
		PacketWriter writer = new PacketWriter();
		// Sent with the current groupId, which is -1 when the client is in no group; the text is
		// not cut.
		this.network.writeBytes(GroupChatMessagePacket.encode(writer, this.getClientId(), this.groupId, message,
				this.getProtocolVersion()));
	}

	public synchronized void requestGroupLobbyList(int page, int count, LobbyType mode, GameMode gameMode,
			WorldSize worldSize, Boolean soloFilter, Integer minSize, Integer maxSize, ServerCapacity capacity,
			Boolean privateFilter, Boolean fullFilter, boolean includeEmpty, Boolean rankedFilter) {
		// The boxed filters may be null and are passed to the encoder as they are.
		PacketWriter writer = new PacketWriter();
		this.network.writeBytes(GroupLobbyListRequestPacket.writeGroupLobbyRequest(writer, this.getClientId(), (short) page, (byte) count,
				mode, gameMode, worldSize, soloFilter, minSize, maxSize, capacity, privateFilter, fullFilter,
				includeEmpty, this.getProtocolVersion(), rankedFilter));
	}

	public void resetSplitMode() {
		this.getCurrentGame().splitMode = Mode.NORMAL;
	}

	public synchronized void invitePlayer(int accountId) {
		// Sent only outside single-player and only while connected to a game, joining one, in one,
		// or connected to the lobby servers; otherwise nothing goes out.
		if (this.getPlayMode() != PlayMode.SINGLE) {
			ConnectionState state = this.connectionState;
			if (state == ConnectionState.CONNECTED_GAME || state == ConnectionState.JOINING_GAME
					|| state == ConnectionState.JOINED_GAME || state == ConnectionState.CONNECTED_LOBBIES) {
				PacketWriter writer = new PacketWriter();
				this.network.writeBytes(InviteRequestPacket.encode(writer, this.getClientId(), accountId,
						this.getProtocolVersion()));
			}
		}
	}

	public void requestQuit() {
		this.getCurrentGame().pendingQuit.set(true);
	}

	public synchronized void invitePlayer(String playerName) {
		if (this.getPlayMode() != PlayMode.SINGLE) {
			ConnectionState state = this.connectionState;
			if (state == ConnectionState.CONNECTED_GAME || state == ConnectionState.JOINING_GAME
					|| state == ConnectionState.JOINED_GAME || state == ConnectionState.CONNECTED_LOBBIES) {
				PacketWriter writer = new PacketWriter();
				this.network.writeBytes(InviteRequestPacket.encodeByName(writer, this.getClientId(), playerName,
						this.getProtocolVersion()));
			}
		}
	}

	public void mutePlayer(int accountId, int duration) {
		this.resetMatchTimer();
		PacketWriter writer = new PacketWriter();
		// Sent as a clan chat command string: account 42 muted for 60 gives !mute 42 60. The text
		// is not cut.
		this.network.writeBytes(ClanChatMessagePacket.writeSystemClanChat(writer, this.getClientId(),
				"!mute " + accountId + " " + duration, this.getProtocolVersion()));
	}

	public synchronized void respondToInvite(InviteStatus status, int inviteId) {
		PacketWriter writer = new PacketWriter();
		// The status answers the invite with this id.
		this.network.writeBytes(InvitePacket.encode(writer, this.getClientId(), status, inviteId,
				this.getProtocolVersion()));
	}

	public void connect(String address, int port, GameMode mode, ConnectMode connectMode, int maxPlayers,
			int newGameId, String lobbyKey, PresenceStatus presence, String gameName, boolean isSolo,
			String playerName, Theme theme, ItemEffect effect, byte[] skinData, Avatar aura, Avatar set,
			float viewFactor, EjectType ejectType, int banCount, int muteCount, byte primaryStyle,
			byte secondaryStyle, int favorite, String chatPrefix, String chatColor, Hat hat, int scenery,
			int weather, Halo halo, int zoomLevel, ParticleType particle, byte[] extraData, boolean fastTicks) {
		synchronized (this) {
			this.offline = false;
			ConnectionState state = this.connectionState;
			ConnectionState disconnected = ConnectionState.DISCONNECTED;
			// A live session is torn down first, and listeners are told of DISCONNECTED.
			if (state != disconnected) {
				this.disconnect(true);
			}
			// What the previous game (the home screen's demo) sent and no frame took yet is not this session's.
			this.rawQueue.clear();

			int players = mode == GameMode.CAMPAIGN ? 14 : maxPlayers;
			this.resetMatchTimer();
			this.lastActivity.set(this.currentTime);
			WorldSize worldSize = GameLoop.sizeForMode(mode);
			// A RECONNECT makes the next world start as a spectator.
			this.joinAsSpectator = connectMode == ConnectMode.RECONNECT;
			// Multiplayer always uses the UDP client, even right after a single-player stream.
			this.network = this.defaultNetwork;
			this.playMode = PlayMode.MULTI;
			this.clanWarStatus = ClanWarStatus.INVALID;
			this.arenaStatus = PlayerState.INVALID;
			this.teamArenaStatus = ArenaTeam.Status.INVALID;
			this.tourneyStatus = TourneyGoerStatus.INVALID;
			this.battleRoyaleStatus = TourneyGoerStatus.INVALID;
			this.tourneyRound = -1;
			synchronized (this.lock) {
				this.currentGame.stop(false, true);
				// GameLoop supplies the world size, bonus slots and blob cap for this mode, with
				// ServerCapacity.X8 used for the cap.
				this.currentGame = new GameWorld(this.host, this.network, mode, players, Visibility.PUBLIC, worldSize,
						gameName, new byte[0], newGameId, this.playMode, isSolo,
						GameLoop.bonusSlots(mode, worldSize, isSolo),
						GameLoop.cellCapFor(mode, ServerCapacity.X8), false, true, fastTicks, -1, false);
			}

			this.notifyConnectionState(this.connectionState);
			this.notifyGameInfo(gameName, new byte[0]);
			// Any other connect mode leaves the state unchanged.
			switch (connectMode) {
			case PLAY:
				this.setConnectionState(ConnectionState.CONNECTING_GAME, true);
				break;
			case FIND_GROUP:
				this.setConnectionState(ConnectionState.CONNECTING_LOBBIES, true);
				break;
			case RECONNECT:
				this.setConnectionState(ConnectionState.RECONNECTING, true);
				break;
			default:
				break;
			}

			// The game.server system property replaces the region's address (README: 127.0.0.1).
			if (!this.defaultNetwork.connect(System.getProperty("game.server", address), port, this, mode.ordinal(), connectMode.ordinal(), newGameId,
					lobbyKey, presence, (short) 1101, isSolo, playerName, theme, effect, skinData, aura, set,
					viewFactor, ejectType, banCount, muteCount, primaryStyle, favorite, chatPrefix, hat, scenery, halo,
					secondaryStyle, chatColor, weather, zoomLevel, particle, extraData)) {
				// If the UDP client refuses to start, the client goes straight back to
				// DISCONNECTED.
				this.setConnectionState(disconnected, true);
			}
		}
	}

	public synchronized void sendFriendChat(int accountId, String message) {
		this.resetMatchTimer();
		// ServerListing chat allows 200 characters before cutting.
		String text = message.length() > 200 ? message.substring(0, 200) : message;
		PacketWriter writer = new PacketWriter();
		this.network.writeBytes(FriendChatPacket.encode(writer, this.getClientId(), accountId, text,
				this.getProtocolVersion()));
	}

	public synchronized void createGroupChat() {
		PacketWriter writer = new PacketWriter();
		this.network.writeBytes(GroupChatCreateRequestPacket.buildGroupChatCreate(writer, this.getClientId(), this.getProtocolVersion()));
	}

	public synchronized void sendPrivateChat(int accountId, String message) {
		this.resetMatchTimer();
		// Cut to 200 characters, like friend chat.
		String text = message.length() > 200 ? message.substring(0, 200) : message;
		PacketWriter writer = new PacketWriter();
		this.network.writeBytes(PrivateChatMessagePacket.writePrivateChatMessage(writer, this.getClientId(), accountId, text,
				this.getProtocolVersion()));
	}

	public synchronized void createLobby(String lobbyName, boolean isPrivate, int maxMembers, int minLevel,
			String playerName, Theme theme, byte[] nameData, GameMode gameMode, Difficulty lobbyType,
			LobbyType lobbyMode, String password, WorldSize worldSize, float speed, short startMass, short maxMass,
			boolean allowBots, int timeLimit, boolean[] options, arena.GameMode arenaType, ServerCapacity capacity,
			boolean teamChat, boolean spectatable, boolean ranked, boolean mirrored, boolean hardcore,
			boolean listed) {
		// Uses the same state rule as joinLobby but without the name length check, and stays in
		// JOINING_LOBBY until the create result arrives.
		ConnectionState state = this.connectionState;
		if (state != ConnectionState.CONNECTED_LOBBIES && state != ConnectionState.JOINING_LOBBY
				&& state != ConnectionState.JOINED_LOBBY) {
			return;
		}

		this.joinAsSpectator = false;
		this.targetName = lobbyName;
		this.setConnectionState(ConnectionState.JOINING_LOBBY, true);
		PacketWriter writer = new PacketWriter();
		this.network.writeBytes(GroupLobbyCreateRequest.writeRequest(writer, this.getClientId(), lobbyName, isPrivate, maxMembers,
				minLevel, playerName, theme, nameData, gameMode, worldSize, lobbyType, lobbyMode, speed, startMass,
				maxMass, allowBots, timeLimit, options, arenaType, capacity, teamChat, spectatable,
				this.getProtocolVersion(), ranked, mirrored, hardcore, listed));
	}

	public synchronized void onGameUpdate() {
		// Game updates count as activity, and one that arrives in a lobby state means the client
		// is in a game again.
		this.lastActivity.set(this.currentTime);
		ConnectionState state = this.connectionState;
		if (state == ConnectionState.CONNECTED_LOBBIES || state == ConnectionState.JOINED_LOBBY
				|| state == ConnectionState.JOINING_LOBBY) {
			this.setConnectionState(ConnectionState.CONNECTED_GAME, true);
		}
	}

	public synchronized void sendPublicChat(String message) {
		this.resetMatchTimer();
		String text = message.length() > 128 ? message.substring(0, 128) : message;
		PacketWriter writer = new PacketWriter();
		// Cut to 128 characters; unlike the other chat requests, no protocol version is passed.
		this.network.writeBytes(ChatMessagePacket.encode(writer, this.getClientId(), text));
	}

	public synchronized void dispose() {
		// shutdown stops the world, the connection and the scheduler before the listener sets are
		// cleared. Afterwards getCurrentGame returns null.
		this.shutdown();
		this.gameListeners.clear();
		this.chatListeners.clear();
		this.chatHandler = null;
		this.clanWarListeners.clear();
		this.accountListeners.clear();
		this.friendChatListeners.clear();
		this.statusListeners.clear();
		this.gameInfoListeners.clear();
		this.tourneyListeners.clear();
		this.battleRoyaleListeners.clear();
		this.host = null;
		synchronized (this.lock) {
			// The old world's listener is cut off before the reference is dropped.
			this.currentGame.eventListener = null;
			this.currentGame = null;
		}
		this.disposed = true;
	}

	public synchronized void requestTeamArenaList(int page, int count) {
		PacketWriter writer = new PacketWriter();
		this.network.writeBytes(TeamArenaListRequestPacket.encode(writer, this.getClientId(), (short) page, (byte) count,
				this.getProtocolVersion()));
	}

	public synchronized void disconnect(boolean notify) {
		try {
			// Clears state that belongs to one session; deferred game data and the group id are
			// lost.
			this.offline = false;
			this.playMode = PlayMode.NOT_PLAYING;
			this.isSpectator = false;
			this.deferredGameData.clear();
			this.groupId = -1;
		} catch (Exception e) {
			Logger.logError(Level.SEVERE, "Exception in Client.Disconnect", e);
		}

		// writeBoolean(false) is called on whichever stream is current, before network is swapped
		// back to UDP.
		this.network.writeBoolean(false);
		this.network = this.defaultNetwork;
		// With notify false, the state changes without onStatusChanged.
		this.setConnectionState(ConnectionState.DISCONNECTED, notify);
	}

	public synchronized void requestTourneyList(int page, int count, boolean ownOnly, boolean activeOnly) {
		PacketWriter writer = new PacketWriter();
		this.network.writeBytes(TourneyListRequestPacket.encode(writer, this.getClientId(), (short) page, (byte) count,
				ownOnly, activeOnly, this.getProtocolVersion()));
	}

	public void applyPendingLimit() {
		// Re-applies the last limit to the current world, which matters after a new world has
		// replaced the one setPendingLimit wrote to.
		if (this.pendingBlobLimit == -1) {
			return;
		}

		this.getCurrentGame().requestedMaxBlobs.set(this.pendingBlobLimit);
	}

	public void sendClanHouseConfig(GameConfig config) {
		this.resetMatchTimer();
		PacketWriter writer = new PacketWriter();
		this.network.writeBytes(ClanHouseConfigPacket.encode(writer, this.getClientId(), config,
				this.getProtocolVersion()));
	}

	public void setPendingLimit(int limit) {
		this.pendingBlobLimit = limit;
		this.getCurrentGame().requestedMaxBlobs.set(limit);
	}

	public synchronized void setDuoPartnerId(int partnerId) {
		this.duoPartnerId = partnerId;
		this.setDuoPartner(-1);
	}

	public void setBlobLimit(int maxBlobs, int extraScore) {
		// The extra score goes to the current world; the limit is also kept for later worlds.
		this.getCurrentGame().extraScore = extraScore;
		this.setPendingLimit(maxBlobs);
	}

	public void setAuthSeed(PowerType type) {
		// A null type clears both the seed and the countdown.
		if (type == null) {
			this.authSeed = 0;
			this.authCountdown = 0;
			return;
		}

		// The type's ordinal and the client id are mixed separately and then XORed; the seed lasts
		// for three joins.
		int clientHash = TimeUtil.mix(this.getClientId());
		this.authSeed = TimeUtil.mix(type.ordinal()) ^ clientHash;
		this.authCountdown = 3;
	}

	@Override
	public void run() {
		long startTime = System.nanoTime();
		// One timestamp per frame: every handler and tick in this frame compares against it.
		this.currentTime = TimeUtil.fromNanos(startTime);
		this.runFrame();
		// Elapsed whole milliseconds; a frame's budget is 10 ms.
		long frameMs = (System.nanoTime() - startTime) / 1000000L;
		// frames are scheduled every 10 ms; log frames that take longer
		if (frameMs > 10.0F) {
			long now = this.currentTime;
			// INFO when the last such log came within 300000 ms and the overrun is at most 1000
			// ms, otherwise WARNING; a 15 ms frame logs 5 ms.
			Level level = now <= this.lastFbLogTime + 300000L && frameMs - 10L <= 1000L ? Level.INFO : Level.WARNING;
			this.lastFbLogTime = now;
			Logger.log(level, String.format("C -- FB: %d ms", Long.valueOf(frameMs - 10L)));
		}

		// Jitter is how far the gap since the previous frame's start differs from 10 ms: frames 40
		// ms apart give 30, which gets logged. The first frame is skipped because lastRunNanos is
		// still 0.
		long jitter = Math.abs((startTime - this.lastRunNanos) / 1000000L - 10L);
		if (jitter > 25L && this.lastRunNanos > 0L) {
			long now = this.currentTime;
			Level level = now <= this.lastFjLogTime + 300000L && jitter - 10L <= 1000L ? Level.INFO : Level.WARNING;
			this.lastFjLogTime = now;
			Logger.log(level, String.format("C -- FJ: %d ms", Long.valueOf(jitter)));
		}

		this.lastRunNanos = startTime;
	}

	public synchronized void enterGame(GameTicket ticket) {
		// Uses the same state guard and throttle as requestEnterGame, but sends a ticket and
		// leaves targetName unchanged.
		ConnectionState state = this.connectionState;
		if (state != ConnectionState.DISCONNECTED && state != ConnectionState.CONNECTING_LOBBIES
				&& state != ConnectionState.CONNECTING_GAME && state != ConnectionState.RECONNECTING) {
			this.resetMatchTimer();
			long now = this.currentTime;
			if (now - this.lastRequestTime < 1000L) {
				for (app.game.PacketListener listener : this.statusListeners) {
					listener.onPacket(JoinResult.PLEASE_WAIT, 0L, -1);
				}
				return;
			}

			this.lastRequestTime = now;
			this.wasConnectedGame = this.connectionState == ConnectionState.CONNECTED_GAME;
			this.joinAsSpectator = false;
			this.playMode = PlayMode.MULTI;
			PacketWriter writer = new PacketWriter();
			this.network.writeBytes(EnterGameRequestPacket.encodeTicket(writer, this.getClientId(),
					this.network.available(), ticket));
		}
	}

	public synchronized void sendVoiceControl(ListeningState state, ChannelType channel, int targetId) {
		PacketWriter writer = new PacketWriter();
		this.network.writeBytes(VoiceControlPacket.writeControl(writer, this.getClientId(), state, channel, targetId,
				this.getProtocolVersion()));
	}

	public synchronized void enterGameWithFriend(ServerListing friend) {
		this.requestEnterGame("", -1, friend);
	}

	public synchronized void spectateTeam(int teamId) {
		// Team spectating passes no game, friend or player and no arena.
		this.requestSpectate("", -1, null, -1, teamId, -1);
	}

	public synchronized void enterGameWithFriend(ServerListing friend, String name) {
		this.requestEnterGame(name, -1, friend);
	}

	public synchronized void spectatePlayer(int playerId) {
		// Team 0 and arena -1 are the same defaults that the other spectate forms use.
		this.requestSpectate("", -1, null, playerId, 0, -1);
	}

	/** Enters the clan's own clan house room of that size. */
	public synchronized void enterRoom(MapSize room) {
		this.requestEnterGame("", -1, null, room);
	}

	public synchronized void enterGame(int id) {
		this.requestEnterGame("", id, null);
	}

	public synchronized void spectateFriend(ServerListing friend) {
		this.requestSpectate("", -1, friend, -1, 0, -1);
	}

	public synchronized void enterGame(String name) {
		this.requestEnterGame(name, -1, null);
	}

	public synchronized void spectateFriend(ServerListing friend, String name) {
		this.requestSpectate(name, -1, friend, -1, 0, -1);
	}

	/**
	 * A config with no mode asks for the stored one, which comes back through onClanHouseConfig.
	 */
	public void clearClanHouseConfig() {
		this.resetMatchTimer();
		PacketWriter writer = new PacketWriter();
		GameConfig config = new GameConfig();
		config.mode = null;
		this.network.writeBytes(ClanHouseConfigPacket.encode(writer, this.getClientId(), config,
				this.getProtocolVersion()));
	}

	public synchronized void spectateGame(int id) {
		this.requestSpectate("", id, null, -1, 0, -1);
	}

	public net.ixvevel.ConnectionState getNetworkState() {
		// The stream's own state, which can differ from connectionState; tick disconnects when the
		// stream reports DISCONNECTED.
		return this.network.getConnectionState();
	}

	public synchronized void spectateByName(String name) {
		this.requestSpectate(name, -1, null, -1, 0, -1);
	}

	// ---- the names the screens and adapters call ----

	/** Accounts the server's config lists as moderators, and those with extra rights. */
	public Set<Integer> moderatorIds = new HashSet<>();
	public Set<Integer> privilegedAccountIds = new HashSet<>();
	/** The signed-in account as the account calls last left it; -1 once signed out. */
	public int accountId = -1;
	/** Unread messages shown on the menu; -1 until counted. */
	public int messageCount = -1;
	/** Whether the game menu joins with the room's player count alone. */
	public boolean quickJoin = false;
	/** Told the game's name and extra data, like gameInfoListeners. */
	public Collection<DataListener> configListeners = Collections.newSetFromMap(new ConcurrentHashMap<>());
	/** Told of each friend chat message: its sender, its recipient and text. */
	public Collection<Matcher> preferenceListeners = Collections.newSetFromMap(new ConcurrentHashMap<>());
	/** Told the online status of the accounts asked for, like accountListeners. */
	public Collection<SnapshotListener> snapshotListeners = Collections.newSetFromMap(new ConcurrentHashMap<>());
	/**
	 * The same collection object as snapshotListeners, not a copy: adding to either one registers
	 * for the account status snapshots.
	 */
	public Collection<SnapshotListener> listeners = this.snapshotListeners;

	public synchronized void spectate(int gameId) {
		// Goes through requestSpectate, so the state guard and the 1000 ms throttle apply.
		this.spectateGame(gameId);
	}

	public synchronized void spectate(ServerListing friend) {
		this.spectateFriend(friend);
	}

	public synchronized void spectatePrivate(ServerListing friend, String name) {
		this.spectateFriend(friend, name);
	}

	public synchronized void spectatePlayerGame(ServerListing friend) {
		this.spectateFriend(friend);
	}

	public synchronized void spectatePlayerPrivateGame(ServerListing friend, String name) {
		this.spectateFriend(friend, name);
	}

	public synchronized void join(ServerListing friend) {
		// Goes through requestEnterGame with no name or game id, so the throttle applies.
		this.enterGameWithFriend(friend);
	}

	public synchronized void joinPlayer(ServerListing friend) {
		this.enterGameWithFriend(friend);
	}

	public synchronized void joinPlayerGame(ServerListing friend) {
		this.enterGameWithFriend(friend);
	}

	public synchronized void joinPrivate(ServerListing friend, String name) {
		this.enterGameWithFriend(friend, name);
	}

	public synchronized void joinPlayerPrivateGame(ServerListing friend, String name) {
		this.enterGameWithFriend(friend, name);
	}

	public synchronized void sendJoinRequestName(String name) {
		// Enters the game with this name, through the same throttle as the other enter requests.
		this.enterGame(name);
	}

	public synchronized void sendCreateRequestLabel(String name) {
		// Spectates the game with this name; no lobby is created.
		this.spectateByName(name);
	}

	/** Spectates a team of the team arena list. */
	public synchronized void requestQuickPlay(int teamId) {
		this.spectateTeam(teamId);
	}

	/** Leaves the team arena queue. */
	public synchronized void sendRefresh() {
		this.leaveTeamArena();
	}

	/** Spectates the arena an arena list entry plays in. */
	public synchronized void sendCreateRequestIndex(int arenaId) {
		this.spectateArena(arenaId);
	}

	/** Stops searching for an arena match. */
	public synchronized void sendFindGroup() {
		this.leaveArena();
	}

	public synchronized void invite(InviteStatus status, int accountId) {
		// accountId is passed to respondToInvite as the invite id.
		this.respondToInvite(status, accountId);
	}

	public synchronized void sendInvite(InviteStatus status, int accountId) {
		this.respondToInvite(status, accountId);
	}

	public synchronized void sendClanInvite(InviteStatus status, int accountId) {
		this.respondToInvite(status, accountId);
	}

	public synchronized void performClanWarAction(ClanWarControlEvent action, int targetClanId, int opponentId) {
		// Uses the targeted form of searchClanWar, with its throttle.
		this.searchClanWar(action, targetClanId, opponentId);
	}

	public synchronized void sendClanWarAction(ClanWarControlEvent action, int targetClanId, int opponentId) {
		this.searchClanWar(action, targetClanId, opponentId);
	}

	public synchronized void sendMatchSearchWithTeams(ClanWarControlEvent action, ClanWarMode scope, ClanWarSize size,
			boolean ranked, boolean listed) {
		this.searchClanWar(action, scope, size, ranked, listed);
	}

	public synchronized void sendChannelMessage(String message, String senderName, Theme theme, byte[] nameData,
			boolean teamOnly) {
		// Behaves like sendGameChat, including the 128-character cut.
		this.sendGameChat(message, senderName, theme, nameData, teamOnly);
	}

	/** Asks for the online status of these accounts. */
	public synchronized void setFriends(List<ServerListing> friends) {
		this.requestAccountStatus(friends);
	}

	public synchronized void requestStatuses(List<ServerListing> accounts) {
		// Like setFriends, this goes through the pending payload, at most once per second.
		this.requestAccountStatus(accounts);
	}

	public synchronized void updateAccounts(List<ServerListing> accounts) {
		this.requestAccountStatus(accounts);
	}

	/** Asks for the online status of one account. */
	public synchronized void refreshAccount(int accountId) {
		// A single-account request replaces any list request still pending within the same second.
		this.requestAccountStatus(Collections.singletonList(new ServerListing(accountId)));
	}

	public synchronized void refreshAccountById(int accountId) {
		this.refreshAccount(accountId);
	}

	/** Asks the server to reload the own account from the login ticket (after a purchase or a sign-in). */
	public synchronized void refreshAccount(String loginTicket) {
		// Sent at once, not through the pending payload.
		this.network.writeBytes(net.ixvevel.InvalidateClientPacket.encodeWithMessage(new PacketWriter(), this.getClientId(),
				loginTicket, this.getProtocolVersion()));
	}

	public synchronized void refreshMember(int accountId) {
		this.refreshAccount(accountId);
	}

	public synchronized void updateClanMember(int accountId) {
		this.refreshAccount(accountId);
	}

	/** Joins the game the client is in with the player's look; the clan name is not sent. */
	public synchronized void requestJoin(String name, Theme theme, ItemEffect effect, byte[] skinData, Avatar aura,
			Avatar set, float viewFactor, EjectType ejectType, int banCount, int muteCount, Pet wings, Pet board,
			int favorite, String chatPrefix, String chatColor, Hat hat, int scenery, int weather, Halo halo,
			int zoomLevel, ParticleType particle, String clanName, byte[] clanColors) {
		// clanColors goes as the join's extra data, and auto-spectate is always off.
		this.joinGame(name, theme, effect, skinData, aura, set, viewFactor, ejectType, banCount, muteCount, wings,
				board, favorite, chatPrefix, chatColor, hat, scenery, weather, halo, zoomLevel, particle, clanColors,
				false);
	}

	/** Queues for the team arena with the team picked. */
	public synchronized void sendPreferences(int teamId, boolean accept) {
		this.joinTeamArenaQueue(teamId, accept);
	}

	/** Flags a lobby of the list as inappropriate. */
	public synchronized void sendGroupInvite(int lobbyId, LobbyType type) {
		this.requestGroupLobby(lobbyId, type);
	}

	/** Queues for an arena match of that mode, or for practice. */
	public synchronized void sendLobbyAction(ArenaMode mode, boolean practice, Tristate mayhem, int ratingLimit) {
		// practice, mayhem and ratingLimit fill the queue request's accept, team and target id
		// fields.
		this.joinArenaQueue(mode, practice, mayhem, ratingLimit);
	}

	/** Gives the player being watched an accolade (type 0); the server credits it to that player. */
	public synchronized void showAccolades() {
		// The accolade goes to the local player's id, taken from the current world.
		this.network.writeBytes(net.ixvevel.AccoladePacket.encode(new PacketWriter(), this.getClientId(), 0,
				this.getLocalPlayer().playerId));
	}

	/** The player the local player controls or watches. */
	public game.Player getLocalPlayer() {
		return this.getCurrentGame().getLocalPlayer();
	}
}
