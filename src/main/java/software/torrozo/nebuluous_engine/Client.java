/*
 * Runs one player's session with a game or lobby server: it holds the active GameInstance, the
 * outbound Connection and a client-side State machine, and passes server events on to many
 * listener sets. Inbound traffic arrives through onRawPacket and onMessage, which only enqueue,
 * except that game-tracked raw packets also go straight to the GameInstance. The thread started by
 * start() drains both queues every 10 ms in run, parses raw packets and routes each message
 * through dispatchMessage to a handler that updates fields and notifies listeners. The same loop
 * calls updateTick, which enforces the idle limit, the activity timeout and the join wait limit.
 * Send methods build a packet and send it on the current connection, some behind a state check and
 * a one-second throttle. Most methods synchronize on the Client, while every assignment of game
 * happens under the separate lock object.
 */
package software.torrozo.nebuluous_engine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

import software.torrozo.nebuluous_engine.arenas.ArenaListener;
import software.torrozo.nebuluous_engine.arenas.ArenaMode;
import software.torrozo.nebuluous_engine.clanwars.ClanWarControlEvent;
import software.torrozo.nebuluous_engine.clanwars.ClanWarListener;
import software.torrozo.nebuluous_engine.clanwars.ClanWarMode;
import software.torrozo.nebuluous_engine.clanwars.ClanWarSize;
import software.torrozo.nebuluous_engine.clanwars.ClanWarStatus;
import software.torrozo.nebuluous_engine.lobbies.CreateResult;
import software.torrozo.nebuluous_engine.lobbies.LobbyType;
import logging.Logger;
import software.torrozo.nebuluous_engine.networking.ArenaMember;
import software.torrozo.nebuluous_engine.networking.ClanChatMessage;
import software.torrozo.nebuluous_engine.networking.ClanHouseConfig;
import software.torrozo.nebuluous_engine.networking.ClanWarControlMessage;
import software.torrozo.nebuluous_engine.networking.ClanWarListResult;
import software.torrozo.nebuluous_engine.networking.ClanWarNotification;
import software.torrozo.nebuluous_engine.networking.ClanWarRequestMessage;
import software.torrozo.nebuluous_engine.networking.ClanWarUpdate;
import software.torrozo.nebuluous_engine.networking.ClickMessage;
import software.torrozo.nebuluous_engine.networking.ClientConnection;
import software.torrozo.nebuluous_engine.networking.ClientPreferencesMessage;
import software.torrozo.nebuluous_engine.networking.ClientStatusMessage;
import software.torrozo.nebuluous_engine.networking.ConnectMessage;
import software.torrozo.nebuluous_engine.networking.ConnectRequestMessage;
import software.torrozo.nebuluous_engine.networking.ConnectResultMessage;
import software.torrozo.nebuluous_engine.networking.ConnectionResult;
import software.torrozo.nebuluous_engine.networking.ConnectionState;
import software.torrozo.nebuluous_engine.networking.Connection;
import software.torrozo.nebuluous_engine.networking.ControlMessage;
import software.torrozo.nebuluous_engine.networking.JoinResult;
import software.torrozo.nebuluous_engine.networking.MessageListener;
import software.torrozo.nebuluous_engine.networking.MessageType;
import software.torrozo.nebuluous_engine.networking.NetMessage;
import software.torrozo.nebuluous_engine.networking.PacketBuffer;
import software.torrozo.nebuluous_engine.networking.PrivateChatMessage;
import software.torrozo.nebuluous_engine.networking.PublicChatMessage;
import software.torrozo.nebuluous_engine.networking.RequestMessage;
import software.torrozo.nebuluous_engine.networking.ShutdownWarningMessage;
import software.torrozo.nebuluous_engine.networking.SpectateMessage;
import software.torrozo.nebuluous_engine.networking.TeamArenaLeaveMessage;
import software.torrozo.nebuluous_engine.networking.SetPlayerFlagsMessage;
import software.torrozo.nebuluous_engine.networking.TeamArenaListResult;
import software.torrozo.nebuluous_engine.networking.TeamArenaStatusResult;
import software.torrozo.nebuluous_engine.networking.TeamArenaUpdate;
import software.torrozo.nebuluous_engine.networking.TopScoresMessage;
import software.torrozo.nebuluous_engine.networking.TourneyActionMessage;
import software.torrozo.nebuluous_engine.networking.ToggleMessage;
import software.torrozo.nebuluous_engine.networking.TourneyListResult;
import software.torrozo.nebuluous_engine.networking.TourneyStatusUpdate;
import software.torrozo.nebuluous_engine.networking.RawPacket;
import software.torrozo.nebuluous_engine.networking.ArenaListResult;
import software.torrozo.nebuluous_engine.networking.ArenaRequestMessage;
import software.torrozo.nebuluous_engine.networking.ArenaStatusMessage;
import software.torrozo.nebuluous_engine.networking.ChallengeMessage;
import software.torrozo.nebuluous_engine.networking.ChallengeResult;
import software.torrozo.nebuluous_engine.networking.LeaveGameMessage;
import software.torrozo.nebuluous_engine.networking.AccountListMessage;
import software.torrozo.nebuluous_engine.networking.DisconnectMessage;
import software.torrozo.nebuluous_engine.networking.JoinRequestMessage;
import software.torrozo.nebuluous_engine.networking.EnterGameResult;
import software.torrozo.nebuluous_engine.networking.FriendChatMessage;
import software.torrozo.nebuluous_engine.networking.GameChatMessage;
import software.torrozo.nebuluous_engine.networking.GameDataMessage;
import software.torrozo.nebuluous_engine.networking.GameLobbyCreateMessage;
import software.torrozo.nebuluous_engine.networking.GroupLobbyCreateResult;
import software.torrozo.nebuluous_engine.networking.JoinPrivateGameMessage;
import software.torrozo.nebuluous_engine.networking.GroupLobbyJoinResult;
import software.torrozo.nebuluous_engine.networking.GroupLobbyLeaveMessage;
import software.torrozo.nebuluous_engine.networking.CreateGroupLobbyMessage;
import software.torrozo.nebuluous_engine.networking.GroupLobbyListResult;
import software.torrozo.nebuluous_engine.networking.GroupLobbyListRequest;
import software.torrozo.nebuluous_engine.networking.GroupLobbyUpdate;
import software.torrozo.nebuluous_engine.networking.CreateLobbyRequest;
import software.torrozo.nebuluous_engine.networking.LobbyRequestMessage;
import software.torrozo.nebuluous_engine.networking.InviteMessage;
import software.torrozo.nebuluous_engine.networking.JoinGameMessage;
import software.torrozo.nebuluous_engine.networking.JoinResultMessage;
import software.torrozo.nebuluous_engine.networking.ResetMessage;
import software.torrozo.nebuluous_engine.networking.AccountStatusResult;
import software.torrozo.nebuluous_engine.team_arenas.ArenaTeam;
import software.torrozo.nebuluous_engine.team_arenas.TeamArenaListener;
import software.torrozo.nebuluous_engine.tourneys.TourneyAction;
import software.torrozo.nebuluous_engine.tourneys.TourneyGoerStatus;
import software.torrozo.nebuluous_engine.tourneys.TourneyListener;

/**
 * Implements Runnable so the client thread can run the processing loop, and MessageListener so the
 * connection can hand over raw packets, parsed messages and disconnect notices.
 */
public class Client implements Runnable, MessageListener {
    /**
     * Stays -1 until a successful connect result or a top-scores message copies its server number
     * here; neither does so while isSinglePlayer() is true.
     */
    public int sessionId = -1;

    /**
     * Held around each assignment of game and around resizeCells, apart from the Client monitor;
     * getGame() reads the field without taking it.
     */
    public final Object lock = new Object();

    //Event listeners.
    public Collection<StateListener> stateListeners = Collections.newSetFromMap(new ConcurrentHashMap<StateListener, Boolean>());
    /**
     * Each set is backed by a ConcurrentHashMap, so a listener added twice is kept once, and
     * listeners can be added or removed while a handler is iterating over the set.
     */
    public Collection<ChatListener> chatListeners = Collections.newSetFromMap(new ConcurrentHashMap<ChatListener, Boolean>());
    public Collection<ClanWarListener> clanWarListeners = Collections.newSetFromMap(new ConcurrentHashMap<ClanWarListener, Boolean>());
    public Collection<ArenaListener> arenaListeners = Collections.newSetFromMap(new ConcurrentHashMap<ArenaListener, Boolean>());
    public Collection<ChallengeListener> challengeListeners = Collections.newSetFromMap(new ConcurrentHashMap<ChallengeListener, Boolean>());
    public Collection<InviteListener> inviteListeners = Collections.newSetFromMap(new ConcurrentHashMap<InviteListener, Boolean>());
    public Collection<TeamArenaListener> teamArenaListeners = Collections.newSetFromMap(new ConcurrentHashMap<TeamArenaListener, Boolean>());
    public Collection<AccountStatusListener> accountStatusListeners = Collections.newSetFromMap(new ConcurrentHashMap<AccountStatusListener, Boolean>());
    /**
     * Despite the field name, holds SessionListeners; notifyChatHistory calls onRoomChanged on
     * each of them whenever the room name or hash changes.
     */
    public Collection<SessionListener> chatHistoryListeners = Collections.newSetFromMap(new ConcurrentHashMap<SessionListener, Boolean>());
    public Collection<JoinListener> joinListeners = Collections.newSetFromMap(new ConcurrentHashMap<JoinListener, Boolean>());
    public Collection<LobbyListener> lobbyListeners = Collections.newSetFromMap(new ConcurrentHashMap<LobbyListener, Boolean>());
    public Collection<FriendChatListener> friendChatListeners = Collections.newSetFromMap(new ConcurrentHashMap<FriendChatListener, Boolean>());
    public Collection<TourneyListener> tourneyListeners = Collections.newSetFromMap(new ConcurrentHashMap<TourneyListener, Boolean>());
    public Collection<ClanHouseListener> clanHouseListeners = Collections.newSetFromMap(new ConcurrentHashMap<ClanHouseListener, Boolean>());

    /**
     * Handed to every GameInstance this client creates; dispose sets it to null.
     */
    private GameApp app;

    //Replaced under lock.
    private GameInstance game;

    /**
     * Filled by onRawPacket, but only with types accepted by isQueuedType; processMessages drains
     * it after pendingMessages on each loop pass.
     */
    public ConcurrentLinkedQueue<RawPacket> receivedPackets;   //Raw packets, parsed and handled by the client thread.

    /**
     * Filled by onMessage, including the DisconnectMessage that onDisconnect posts;
     * processMessages empties it first on each pass.
     */
    public ConcurrentLinkedQueue<NetMessage> pendingMessages;  //Parsed messages, handled by the client thread.

    /**
     * A plain LinkedList, read and written only inside synchronized methods: handleGameData,
     * flushPendingGameData and disconnect. Entries whose serverNumber doesn't match when the queue
     * is flushed are discarded.
     */
    private Queue<GameDataMessage> pendingGameData;  //Game data for another game instance, held until that game is set up.

    /**
     * Milliseconds without player activity, counted by updateTick in 10 ms steps while in MULTI
     * mode; resetIdle returns it to 0, and reaching 180000 disconnects.
     */
    public long idleTime = 0;
    /**
     * Non-null from start() until stopThread(), which lets start() create only one loop thread at
     * a time.
     */
    private Thread thread;

    /**
     * Updated by the join and lobby requests and by startSingleGame with the room or lobby name
     * asked for; an empty string when none was given.
     */
    public String targetName = "";
    public String roomCode = "";
    /**
     * Stays -1 until a shutdown warning arrives, then holds its seconds value.
     */
    public int shutdownSeconds = -1;
    /**
     * Set from reconnecting by applyGameState and by a YOU_ARE_SPECTATING join result; cleared by
     * updateTick once the game reports playing, and by disconnect.
     */
    public boolean spectating = false;
    public float serverRate = 1;

    /**
     * These status fields are reset to INVALID by connectToServer, startSingleGame and a
     * successful group lobby join, and are set again by the clan war, team arena and tourney
     * handlers and by applyGameState.
     */
    public ClanWarStatus currentClanWarStatus = ClanWarStatus.INVALID;
    /**
     * Scores change only when an update's warId equals its myWarId, so updates about other wars
     * leave them alone.
     */
    public int currentWarOne = 0;
    public int currentWarTwo = 0;
    public TourneyGoerStatus currentTourneyStatus = TourneyGoerStatus.INVALID;
    public ArenaTeam.Status currentTeamArenaStatus = ArenaTeam.Status.INVALID;
    public int currentTeamArenaStartGameNbr = 0;
    public int currentTeamArenaTimeLeft = 0;

    /**
     * Built with this client as its listener; connection points here except while a single game
     * runs on a supplied connection.
     */
    private ClientConnection clientConnection = new ClientConnection(this);

    /**
     * Every send goes through this field; startSingleGame replaces it, and disconnect closes it
     * and sets it back to clientConnection.
     */
    private Connection connection = clientConnection;

    /**
     * Reports the state of whichever connection is current, which during a single game is the
     * supplied game connection and not clientConnection.
     */
    public ConnectionState getConnectionState() {
        return connection.getConnectionState();
    }

    /**
     * connectToServer sets a CONNECTING or RECONNECTING value before it connects, and a successful
     * connect result moves CONNECTING_GAME or CONNECTING_LOBBIES to the matching CONNECTED value;
     * JOINING_GAME and JOINING_LOBBY fall back after 1000 ms without an answer.
     */
    public enum State {
        DISCONNECTED,
        RECONNECTING,

        CONNECTING_LOBBIES,
        CONNECTING_GAME,

        CONNECTED_LOBBIES,
        CONNECTED_GAME,

        JOINING_GAME,
        JOINED_GAME,
        JOINING_LOBBY,
        JOINED_LOBBY
    }

    /**
     * Assigned only inside setState, which fires onStateChanged; getState reads it without
     * locking.
     */
    private State state = State.DISCONNECTED;

    /**
     * Time of the last sign of server life, taken from game updates, lobby lists and lobby
     * updates; in MULTI mode updateTick disconnects once it is more than 6000 ms old.
     */
    private AtomicLong lastActivityDate = new AtomicLong(0);
    /**
     * Checked by the run loop on each pass; stopThread sets it and interrupts the thread so a
     * sleep in progress ends early.
     */
    private boolean stopRequested = false;
    /**
     * Time spent in JOINING_GAME or JOINING_LOBBY, counted in 10 ms ticks and reset to 0 on any
     * tick in another state.
     */
    private long millisWaitingToJoin = 0;
    /**
     * Gates the idle and timeout checks in updateTick, which run only in MULTI; connecting and
     * joining set MULTI, a single game sets SINGLE, and disconnect sets NOT_PLAYING.
     */
    private PlayerMode playerMode = PlayerMode.NOT_PLAYING;
    /**
     * Each join, lobby or clan war request records whether the state was CONNECTED_GAME;
     * handleEnterGame reads it to decide whether a failed entry goes back to CONNECTED_LOBBIES.
     */
    private boolean playerMidGame = false;
    /**
     * Set by dispose so a later disconnectIfActive does nothing.
     */
    private boolean disposed = false;
    /**
     * applyGameState copies this flag into spectating and then clears it, so the next game entered
     * after a RECONNECT connect or a requestJoinWithAccount starts out spectating.
     */
    private boolean reconnecting = false;
    /**
     * Shared by friend, private, public and clan chat: a message with the same id as the last one
     * accepted from any of them is dropped. Starting at Long.MAX_VALUE lets the first message
     * through unless its id is that value.
     */
    private long lastReceivedId = Long.MAX_VALUE;

    /**
     * Holds the bytes of the last RequestMessage so resendLastPacket can send them again
     * unchanged.
     */
    private byte[] lastPacket = null;

    /**
     * Shared by the join, lobby and clan war control requests: a second request less than 1000 ms
     * after the last one accepted sends nothing and reports PLEASE_WAIT to the join listeners.
     */
    private long lastConnectAttempt = 0;

    /**
     * Only startSingleGame sets this to true; while it is true, sessionId is not updated from
     * server messages.
     */
    private boolean singlePlayer = false;

    /**
     * Builds an initial SINGLE-mode GameInstance on clientConnection under lock, so getGame()
     * returns a game before any connect is made.
     */
    public Client(GameApp app) {
        this.app = app;
        synchronized (lock) {
            game = new GameInstance(app, clientConnection, GameMode.FFA, 0, GameType.PUBLIC, GameSize.TINY, "NULL", new byte[0], -1, PlayerMode.SINGLE, false, 0);
        }
        receivedPackets = new ConcurrentLinkedQueue<RawPacket>();
        pendingMessages = new ConcurrentLinkedQueue<NetMessage>();
        pendingGameData = new LinkedList<GameDataMessage>();
    }

    /**
     * Decides which raw packets onRawPacket queues for the client thread; any other type is never
     * parsed there, so a new case in dispatchMessage only receives raw packets if its type is also
     * listed here.
     */
    public static boolean isQueuedType(int messageType) {
        return (messageType == MessageType.GAME_UPDATE.ordinal() ||
                messageType == MessageType.TOP_SCORES.ordinal() ||
                messageType == MessageType.GAME_DATA.ordinal() ||
                messageType == MessageType.CLAN_WAR_UPDATE.ordinal() ||
                messageType == MessageType.CLAN_WAR_CONTROL.ordinal() ||
                messageType == MessageType.CLAN_WAR_NOTIFICATION.ordinal() ||
                messageType == MessageType.CLAN_WAR_LIST_RESULT.ordinal() ||
                messageType == MessageType.GROUP_LOBBY_LEAVE.ordinal() ||
                messageType == MessageType.GROUP_LOBBY_UPDATE.ordinal() ||
                messageType == MessageType.GROUP_LOBBY_JOIN_RESULT.ordinal() ||
                messageType == MessageType.GROUP_LOBBY_CREATE_RESULT.ordinal() ||
                messageType == MessageType.CLAN_CHAT_MESSAGE.ordinal() ||
                messageType == MessageType.PUBLIC_CHAT_MESSAGE.ordinal() ||
                messageType == MessageType.GAME_CHAT_MESSAGE.ordinal() ||
                messageType == MessageType.GROUP_LOBBY_LIST_RESULT.ordinal() ||
                messageType == MessageType.SERVER_SHUTDOWN_WARNING.ordinal() ||
                messageType == MessageType.PRIVATE_CHAT_MESSAGE.ordinal() ||
                messageType == MessageType.FRIEND_CHAT_MESAGE.ordinal() ||
                messageType == MessageType.ACCOUNT_STATUS_RESULT.ordinal() ||
                messageType == MessageType.ENTER_GAME_RESULT.ordinal() ||
                messageType == MessageType.TEAM_ARENA_STATUS_RESULT.ordinal() ||
                messageType == MessageType.TEAM_ARENA_LIST_RESULT.ordinal() ||
                messageType == MessageType.TEAM_ARENA_UPDATE.ordinal() ||
                messageType == MessageType.ARENA_STATUS.ordinal() ||
                messageType == MessageType.ARENA_LIST_RESULT.ordinal() ||
                messageType == MessageType.JOIN_RESULT.ordinal() ||
                messageType == MessageType.CONNECT_RESULT_2.ordinal() ||
                messageType == MessageType.CLIENT_PREFERENCES.ordinal() ||
                messageType == MessageType.DISCONNECT.ordinal() ||
                messageType == MessageType.CHALLENGE.ordinal() ||
                messageType == MessageType.CHALLENGE_RESULT.ordinal() ||
                messageType == MessageType.CONNECT_RESULT.ordinal() ||
                messageType == MessageType.TOURNEY_LIST_RESULT.ordinal() ||
                messageType == MessageType.TOURNEY_STATUS_UPDATE.ordinal() ||
                messageType == MessageType.CLAN_HOUSE_CONFIG.ordinal() ||
                messageType == MessageType.INVITE.ordinal()
        );
    }

    /**
     * These types go straight to GameInstance.handleRawPacket on the receiving thread; both are
     * also in isQueuedType, so they reach dispatchMessage as well, where GAME_UPDATE only
     * refreshes activity and GAME_CHAT_MESSAGE is handled by handleGameChat.
     */
    public static boolean isGameTrackedType(int messageType) {
        return (messageType == MessageType.GAME_UPDATE.ordinal() ||
                messageType == MessageType.GAME_CHAT_MESSAGE.ordinal()
        );
    }

    /**
     * Main loop of the client thread: handle queued messages, run one tick, then sleep about 10 ms
     * until a stop is requested.
     */
    @Override
    public void run() {
        Thread.currentThread().setName("C");
        // Starting the activity clock here keeps the 6000 ms timeout in updateTick from firing on
        // the first tick.
        lastActivityDate.set(System.currentTimeMillis());

        // Thread.interrupted() also clears the interrupt flag, so an interrupt that arrives
        // outside the sleep ends the loop here.
        while (!stopRequested && !Thread.interrupted()) {
            long curTime = System.currentTimeMillis();

            // Messages are handled before the tick, so the timeout and join-wait checks see any
            // state change and activity time they bring.
            processMessages(curTime);
            updateTick(curTime);

            try {
                // updateTick adds a fixed 10 ms per pass to idleTime and millisWaitingToJoin, so
                // those counters follow the number of passes, not the time that has really passed.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                //The loop ends through stopRequested.
            }
        }
    }

    /**
     * Synchronized on the Client, so a tick never interleaves with a message handler or a send
     * method.
     */
    private synchronized void updateTick(final long now) {

        GameInstance gameInstance = getGame();
        if (gameInstance != null) {
            // A joined player with no cells and a respawn timer at exactly 0 is taken back to
            // CONNECTED_GAME; joinGame sets the timer to -1, which keeps this from firing until
            // the game changes the timer.
            if (state == State.JOINED_GAME && gameInstance.getPlayer().cellCount == 0 && gameInstance.respawnTimer == 0)
                returnToConnected();

            // Once the game reports the player as playing, the client no longer counts as
            // spectating.
            if (gameInstance.playing && spectating)
                spectating = false;

            if (playerMode == PlayerMode.MULTI) {
                Player currentPlayer = gameInstance.getPlayer();
                // Any nonzero activity on the controlled player clears the idle count; otherwise
                // one 10 ms tick is added.
                if (currentPlayer != null && currentPlayer.activity != 0)
                    resetIdle();
                else
                    idleTime += 10;

                if (playerMode == PlayerMode.MULTI) {
                    // Warns once per whole second in the last 10000 ms; idleTime rises in steps of
                    // 10 from 0, so it hits each multiple of 1000. At 175000 listeners get
                    // onIdleWarning(5); at 180000 they get 0, then the disconnect below calls
                    // setState, whose resetIdle sends -1 and zeroes the count.
                    if (180000 - idleTime <= 10000 && idleTime % 1000 == 0) {
                        for (StateListener stateListener : stateListeners) {
                            stateListener.onIdleWarning((int) ((180000 - idleTime) / 1000));
                        }
                    }

                    if (idleTime >= 180000) {
                        disconnect();
                        idleTime = 0;
                    }
                }

                // More than 6000 ms without server activity disconnects and reports a timeout;
                // disconnect sets playerMode to NOT_PLAYING, so this block stops running on later
                // ticks.
                if (now - lastActivityDate.get() > 6000 && state != State.DISCONNECTED) {
                    disconnect();
                    for (StateListener stateListener : stateListeners)
                        stateListener.onTimeout();
                }

                // Catches a connection that dropped on its own, so the client state follows it to
                // DISCONNECTED.
                if (connection.getConnectionState() == ConnectionState.DISCONNECTED && state != State.DISCONNECTED)
                    disconnect();
            }

            // Runs in every player mode. After 101 ticks (1010 ms) with no answer, JOINING_GAME
            // falls back to CONNECTED_GAME and JOINING_LOBBY to CONNECTED_LOBBIES; the next tick
            // sees another state and resets the counter.
            if ( state == State.JOINING_GAME || state == State.JOINING_LOBBY ) {
                millisWaitingToJoin += 10;
                if ( millisWaitingToJoin > 1000 )
                    setState(state == State.JOINING_GAME ? State.CONNECTED_GAME : State.CONNECTED_LOBBIES);
            } else //Not waiting to join anymore
                millisWaitingToJoin = 0;
        }
    }

    /**
     * All joined and joining states, including the lobby ones, end in CONNECTED_GAME; any other
     * state is left as it is.
     */
    public void returnToConnected() {
        if (state == State.JOINED_GAME || state == State.JOINING_GAME || state == State.JOINING_LOBBY || state == State.JOINED_LOBBY)
            setState(State.CONNECTED_GAME);
    }

    /**
     * Unlike setState, calls onStateRefresh even when the state has not changed, so listeners can
     * redraw after the game instance is replaced.
     */
    private void notifyState(State newState) {
        for (StateListener stateListener : stateListeners)
            stateListener.onStateRefresh(newState);
    }

    /**
     * Forwards to the current game; after dispose getGame() returns null, so this and the other
     * game forwarders throw NullPointerException.
     */
    public void startActions() { getGame().startActions(); }

    public void stopActions() {
        getGame().stopActions();
    }

    /**
     * Drains the already parsed messages completely, then the raw packets, so a disconnect posted
     * by onDisconnect is handled before any raw data that arrives with it.
     */
    private void processMessages(long now) {
        while (true) {
            NetMessage nm = pendingMessages.poll();
            if (nm != null)
                dispatchMessage(nm, now);
            else break; //No more messages
        }

        while (true) {
            RawPacket rawPacket = receivedPackets.poll();
            if (rawPacket != null) {
                try {

                    // The raw type number indexes MessageType.allValues; an index out of range, or
                    // a failure to create or read the message, is caught below, logged, and only
                    // that packet is dropped.
                    NetMessage netMessage = NetMessage.create(MessageType.allValues[rawPacket.type]);

                    // A GAME_UPDATE is not read, because onRawPacket already gave its bytes to the
                    // GameInstance and dispatch only uses it as a sign of activity; any other
                    // message is dispatched only when read returns true.
                    if (netMessage.type == MessageType.GAME_UPDATE || netMessage.read(rawPacket))
                        dispatchMessage(netMessage, now);

                } catch (Exception e) {
                    Logger.log(Level.SEVERE, "Error parsing wrapper " + rawPacket.type);
                }

            } else break;
        }
    }

    /**
     * Casts each message to the class that belongs to its type and calls one handler; an exception
     * in a handler is logged and the loop goes on with the next message. Types without a case are
     * logged and dropped.
     */
    private void dispatchMessage(NetMessage netMessage, final long now) {
        try {
            switch (netMessage.type) {
                case CONNECT_RESULT_2:
                    handleConnectResult((ConnectResultMessage) netMessage);
                    break;
                case TOP_SCORES:
                    handleTopScores((TopScoresMessage) netMessage);
                    break;
                case CLAN_WAR_UPDATE:
                    handleClanWarUpdate((ClanWarUpdate) netMessage);
                    break;
                case CLAN_WAR_CONTROL:
                    handleClanWarControl((ClanWarControlMessage) netMessage);
                    break;
                case CLAN_HOUSE_CONFIG:
                    handleClanHouseConfig((ClanHouseConfig) netMessage);
                    break;

                case CLAN_WAR_NOTIFICATION:
                    handleClanWarNotification((ClanWarNotification) netMessage);
                    break;
                case CLAN_WAR_LIST_RESULT:
                    handleClanWarList((ClanWarListResult) netMessage);
                    break;
                case GROUP_LOBBY_LEAVE:
                    handleGroupLobbyLeave((GroupLobbyLeaveMessage) netMessage);
                    break;
                case GROUP_LOBBY_UPDATE:
                    handleGroupLobbyUpdate((GroupLobbyUpdate) netMessage, now);
                    break;
                case GROUP_LOBBY_JOIN_RESULT:
                    handleGroupLobbyJoin((GroupLobbyJoinResult) netMessage);
                    break;
                case GROUP_LOBBY_CREATE_RESULT:
                    handleGroupLobbyCreate((GroupLobbyCreateResult) netMessage);
                    break;
                case CLAN_CHAT_MESSAGE:
                    handleClanChat((ClanChatMessage) netMessage);
                    break;
                case PUBLIC_CHAT_MESSAGE:
                    handlePublicChat((PublicChatMessage) netMessage);
                    break;
                case GAME_CHAT_MESSAGE:
                    handleGameChat((GameChatMessage) netMessage);
                    break;
                case CHALLENGE:
                    handleChallenge((ChallengeMessage) netMessage);
                    break;
                case CHALLENGE_RESULT:
                    handleChallengeResult((ChallengeResult) netMessage);
                    break;
                case INVITE:
                    handleInvite((InviteMessage) netMessage);
                    break;
                case GROUP_LOBBY_LIST_RESULT:
                    handleGroupLobbyList((GroupLobbyListResult) netMessage, now);
                    break;
                case SERVER_SHUTDOWN_WARNING:
                    handleShutdownWarning((ShutdownWarningMessage) netMessage);
                    break;
                case PRIVATE_CHAT_MESSAGE:
                    handlePrivateChat((PrivateChatMessage) netMessage);
                    break;
                case CLIENT_PREFERENCES:
                    handleClientPreferences((ClientPreferencesMessage) netMessage);
                    break;
                case FRIEND_CHAT_MESAGE:
                    handleFriendChat((FriendChatMessage) netMessage);
                    break;
                case ACCOUNT_STATUS_RESULT:
                    handleAccountStatus((AccountStatusResult) netMessage);
                    break;
                case ENTER_GAME_RESULT:
                    handleEnterGame((EnterGameResult) netMessage);
                    break;
                case TEAM_ARENA_STATUS_RESULT:
                    handleTeamArenaStatus((TeamArenaStatusResult) netMessage);
                    break;
                case TEAM_ARENA_LIST_RESULT:
                    handleTeamArenaList((TeamArenaListResult) netMessage);
                    break;
                case TEAM_ARENA_UPDATE:
                    handleTeamArenaUpdate((TeamArenaUpdate) netMessage);
                    break;
                case ARENA_STATUS:
                    handleArenaStatus((ArenaStatusMessage) netMessage);
                    break;
                case ARENA_LIST_RESULT:
                    handleArenaList((ArenaListResult) netMessage);
                    break;
                case JOIN_RESULT:
                    handleJoinResult((JoinResultMessage) netMessage);
                    break;
                case DISCONNECT:
                    handleDisconnect((DisconnectMessage) netMessage);
                    break;
                case GAME_DATA:
                    handleGameData((GameDataMessage) netMessage);
                    break;
                case GAME_UPDATE:
                    // Besides recording activity, setLastActivity moves the lobby states to
                    // CONNECTED_GAME, so the first game update seen in a lobby marks the client as
                    // connected to a game.
                    setLastActivity(now);
                    break;
                case TOURNEY_LIST_RESULT:
                    handleTourneyList((TourneyListResult) netMessage);
                    break;
                case TOURNEY_STATUS_UPDATE:
                    handleTourneyStatusUpdate((TourneyStatusUpdate) netMessage);
                    break;
                default:
                    Logger.log(Level.SEVERE, "C: Uhandled message " + netMessage.type);
                    break;
            }
        } catch (Exception e) {
            Logger.log(Level.SEVERE, String.format("Failed to handle message %s", netMessage.type), e);
        }
    }

    /**
     * Stores the new tourney status before the listeners run, so a listener that reads
     * currentTourneyStatus sees the value it is being told about.
     */
    private void handleTourneyStatusUpdate(TourneyStatusUpdate statusUpdate) {
        currentTourneyStatus = statusUpdate.status;
        for (TourneyListener tourneyListener : tourneyListeners)
            tourneyListener.onTourneyStatus(statusUpdate.status, statusUpdate.tourneyId, statusUpdate.round, statusUpdate.matchId);
    }

    /**
     * A tourney list also carries the caller's own status, which replaces currentTourneyStatus
     * before the list goes to the listeners.
     */
    private void handleTourneyList(TourneyListResult tourneyList) {
        currentTourneyStatus = tourneyList.status;
        for (TourneyListener tourneyListener : tourneyListeners)
            tourneyListener.onTourneyList(tourneyList.tourneys, tourneyList.status, tourneyList.round, tourneyList.matchId, tourneyList.tourneyId, tourneyList.startTime, tourneyList.description);
    }

    /**
     * Preferences are not interpreted here; the current game instance handles them.
     */
    private synchronized void handleClientPreferences(ClientPreferencesMessage message) {
        getGame().handleMessage((NetMessage) message);
    }

    /**
     * Game data for the current game's server number is applied at once; data for any other server
     * is held in pendingGameData until flushPendingGameData runs with that number.
     */
    private synchronized void handleGameData(GameDataMessage message) {
        GameInstance gameInstance = getGame();

        if (message.serverNumber == gameInstance.serverNumber)
            gameInstance.handleGameData(message);
        else
            pendingGameData.add(message);
    }

    /**
     * Called by the connection; the disconnect is only queued, so disconnect() runs later on the
     * client thread through handleDisconnect.
     */
    @Override
    public void onDisconnect() { onMessage(new DisconnectMessage()); }

    public State getState() {
        return state;
    }

    /**
     * Calls resetIdle even when the state does not change, so every state assignment also clears
     * the idle count; listeners get onStateChanged with the new and previous values only on a real
     * change.
     */
    private synchronized void setState(State newState) {
        resetIdle();
        if (state != newState) {
            State prevState = state;
            state = newState;
            for (StateListener stateListener : stateListeners)
                stateListener.onStateChanged(newState, prevState);
        }
    }

    /**
     * Does nothing while a thread exists; otherwise clears the stop flag and restarts the activity
     * clock so the new loop does not time out at once.
     */
    public synchronized void start() {
        if (thread == null) {
            stopRequested = false;
            lastActivityDate.set(System.currentTimeMillis());
            thread = new Thread(this);
            thread.start();
        }
    }

    /**
     * Waits at most 500 ms for the loop to end and then drops the reference whether or not it has
     * ended, so a later start() can create a new thread.
     */
    private synchronized void stopThread() {
        if (thread != null) {
            stopRequested = true;
            thread.interrupt();

            try {
                thread.join(500);
            } catch (InterruptedException e) {
                Logger.log(Level.SEVERE, e.getMessage(), e);
            }
            thread = null;
        }
    }

    /**
     * Only sets a flag on the game; the game instance acts on it.
     */
    public void requestRespawn() { getGame().respawnRequested.set(true); }

    /**
     * A NORMAL click mode asks the game for an action, while AUTO and ULTRA switch the game's
     * clickType to that mode; other click modes change nothing.
     */
    public void cycleClickMode() {
        GameInstance gameInstance = getGame();
        switch (gameInstance.getControlledPlayer().clickMode) {
            case NORMAL:
                gameInstance.actionRequested.set(true);
                break;
            case AUTO:
                gameInstance.clickType = ClickType.AUTO;
                break;
            case ULTRA:
                gameInstance.clickType = ClickType.ULTRA;
                break;
        }
    }

    public void requestAction() { getGame().actionRequested.set(true); }

    public void resetClickType() { getGame().clickType = ClickType.NORMAL; }

    /**
     * The target lobby is narrowed to a short and the alliance lobby to a byte, so values out of
     * range wrap; an allianceLobbyId of 300, for example, is sent as 44.
     */
    public synchronized void createGroupLobby(int targetLobby, int allianceLobbyId, LobbyType target, GameMode mode, GameSize size, Boolean secondary, Integer unionLobbyId, Integer unionLobbyId2, Boolean tourneyMode) {
        PacketBuffer buffer = new PacketBuffer();
        connection.send(CreateGroupLobbyMessage.build(buffer, getPlayerId(), (short)targetLobby, (byte)allianceLobbyId, target, mode, size, secondary, unionLobbyId, unionLobbyId2, tourneyMode));
    }

    /**
     * The control type goes out as a short and the value as a byte, so a value of 256 arrives as
     * 0.
     */
    public synchronized void sendControl(int controlType, int value, boolean down) {
        PacketBuffer buffer = new PacketBuffer();
        connection.send(ControlMessage.build(buffer, getPlayerId(), (short)controlType, (byte) value, down));
    }

    public synchronized void sendClanWarInvite(int allianceId, int warFlag) {
        PacketBuffer buffer = new PacketBuffer();
        connection.send(ClanWarRequestMessage.build(buffer, getPlayerId(), (short)allianceId, (byte) warFlag));
    }

    /**
     * Sends a SetPlayerFlagsMessage naming the other player's id together with the war flag byte.
     */
    public synchronized void sendClanWarCancel(int playerId, int warFlag) {
        PacketBuffer buffer = new PacketBuffer();
        connection.send(SetPlayerFlagsMessage.build(buffer, getPlayerId(), (short)playerId, (byte) warFlag));
    }

    /**
     * Sends the ally and enemy toggles for one alliance as a ToggleMessage with the flag byte.
     */
    public synchronized void sendClanWarSetup(int allianceId, int warFlag, boolean ally, boolean enemy) {
        PacketBuffer buffer = new PacketBuffer();
        connection.send(ToggleMessage.build(buffer, getPlayerId(), (short)allianceId, (byte) warFlag, ally, enemy));
    }

    /**
     * Follows the throttle of the join requests: within 1000 ms of the last attempt only
     * PLEASE_WAIT is reported. Otherwise it records playerMidGame, clears reconnecting and sends
     * the event with mode ALL and size TINY, plus the given param and client rate.
     */
    public synchronized void sendClanWarControl(ClanWarControlEvent clanWarControlEvent, int param, int clientRate) {
        resetIdle();
        if (System.currentTimeMillis() - lastConnectAttempt < 1000) {
            for (JoinListener joinListener : joinListeners)
                joinListener.onJoinResult(JoinResult.PLEASE_WAIT, 0, -1);
        } else {
            lastConnectAttempt = System.currentTimeMillis();
            if (state == State.CONNECTED_GAME)
                playerMidGame = true;
            else
                playerMidGame = false;
            reconnecting = false;

            PacketBuffer buffer = new PacketBuffer();
            connection.send(ClanWarControlMessage.build(buffer, getPlayerId(), clanWarControlEvent, ClanWarMode.ALL, ClanWarSize.TINY, param, false, false, clientRate));
        }
    }

    /**
     * A null game mode in ClanHouseConfig asks for the current setting; incoming CLAN_HOUSE_CONFIG
     * messages reach listeners through handleClanHouseConfig.
     */
    public void requestClanHouseConfig() {
        resetIdle();
        PacketBuffer buffer = new PacketBuffer();
        connection.send(ClanHouseConfig.build(buffer, getPlayerId(), null));
    }

    /**
     * Sends the same message as requestClanHouseConfig, but with the chosen mode in place of null.
     */
    public void requestClanHouseMode(GameMode gameMode) {
        resetIdle();
        PacketBuffer buffer = new PacketBuffer();
        connection.send(ClanHouseConfig.build(buffer, getPlayerId(), gameMode));
    }

    /**
     * Same throttle and bookkeeping as sendClanWarControl, but sends the caller's mode, size and
     * flags, with -1 for both the param and the client rate.
     */
    public synchronized void sendClanWarControlFull(ClanWarControlEvent clanWarControlEvent, ClanWarMode mode, ClanWarSize size, boolean nameVisible, boolean captainControl) {
        resetIdle();

        if (System.currentTimeMillis() - lastConnectAttempt < 1000) {
            for (JoinListener joinListener : joinListeners)
                joinListener.onJoinResult(JoinResult.PLEASE_WAIT, 0, -1);
        } else {
            lastConnectAttempt = System.currentTimeMillis();
            if (state == State.CONNECTED_GAME)
                playerMidGame = true;
            else
                playerMidGame = false;
            reconnecting = false;

            PacketBuffer buffer = new PacketBuffer();
            connection.send(ClanWarControlMessage.build(buffer, getPlayerId(), clanWarControlEvent, mode, size, -1, nameVisible, captainControl, -1));
        }
    }

    /**
     * Sends the whole account list in one message, with no state check.
     */
    public synchronized void sendAccountList(List<PlayerAccount> accountList) {
        PacketBuffer bdw = new PacketBuffer();
        connection.send(AccountListMessage.build(bdw, getPlayerId(), accountList));
    }

    public synchronized void sendClientStatus(ClientStatus status) {
        PacketBuffer bdw = new PacketBuffer();
        connection.send(ClientStatusMessage.build(bdw, getPlayerId(), status));
    }

    /**
     * Cuts the text to its first 100 characters, so a 150-character message is sent as characters
     * 0 to 99; a null message throws before anything is sent.
     */
    public synchronized void sendChat(String message) {
        resetIdle();
        String max100 = message.length() > 100 ? message.substring(0, 100) : message;
        PacketBuffer buffer = new PacketBuffer();
        connection.send(ClanChatMessage.build(buffer, getPlayerId(), max100));
    }

    /**
     * Same 100-character cut as sendChat, sent as a public chat message.
     */
    public synchronized void sendPublicChat(String message) {
        resetIdle();
        String max100 = message.length() > 100 ? message.substring(0, 100) : message;
        PacketBuffer buffer = new PacketBuffer();
        connection.send(PublicChatMessage.build(buffer, getPlayerId(), max100));
    }

    /**
     * Same 100-character cut; the target id, hash and forum flag go to GameChatMessage unchanged.
     */
    public synchronized void sendGameChat(String gameChatText, String targetedId, byte[] targetedHash, boolean isTargetForum) {
        resetIdle();
        String max100 = gameChatText.length() > 100 ? gameChatText.substring(0, 100) : gameChatText;
        PacketBuffer buffer = new PacketBuffer();
        connection.send(GameChatMessage.build(buffer, getPlayerId(), max100, targetedId, targetedHash, isTargetForum));
    }

    /**
     * Friend and private chat allow 200 characters, twice the limit of the other chat kinds.
     */
    public synchronized void sendFriendChat(final int accountId, String text) {
        resetIdle();
        String max200 = text.length() > 200 ? text.substring(0, 200) : text;
        PacketBuffer buffer = new PacketBuffer();
        connection.send(FriendChatMessage.build(buffer, getPlayerId(), accountId, max200));
    }

    public synchronized void sendPrivateChat(final int destAccountId, String text) {
        resetIdle();
        String max200 = text.length() > 200 ? text.substring(0, 200) : text;
        PacketBuffer buffer = new PacketBuffer();
        connection.send(PrivateChatMessage.build(buffer, getPlayerId(), destAccountId, max200));
    }

    public synchronized void sendGroupLobbyList() {
        PacketBuffer buffer = new PacketBuffer();
        connection.send(GroupLobbyListRequest.build(buffer, getPlayerId()));
    }

    /**
     * Sends only while joining or in a lobby; the state changes only when the server's
     * GROUP_LOBBY_LEAVE reaches handleGroupLobbyLeave.
     */
    public synchronized void sendGroupLobbyLeave() {
        if (state == State.JOINING_LOBBY || state == State.JOINED_LOBBY) {
            PacketBuffer buffer = new PacketBuffer();
            connection.send(GroupLobbyLeaveMessage.build(buffer, getPlayerId()));
        }
    }

    public Player getPlayer() { return getGame().getPlayer(); }

    /**
     * Drops any current session, replaces the game instance for the new server, sets the
     * connecting state that matches connectMode and starts clientConnection.connect; the state
     * becomes DISCONNECTED again if connect returns false.
     */
    public synchronized void connectToServer(final String host, int startingCell, GameMode gameMode, ConnectMode connectMode, int playerLimit, int serverNumber, String key, ClientStatus status, String serverName, boolean streamMode, final String playerId, byte[] playerHash, ConnectionSettings connectionSettings, AuthInfo authInfo, int currentVersion, byte platform, byte version, int connectionTimeoutMillis, String platformMessage, String password, GameOptions gameOptions, final int overwriteServerId, int accessType, AccessInfo accessInfo) {
        singlePlayer = false;

        // Closes any earlier connection and resets the player mode, spectating and pending game
        // data before the new session begins.
        if (state != State.DISCONNECTED)
            disconnect();

        // CAMPAIGN always uses a player limit of 14, whatever the caller passes.
        int curPlayerLimit = gameMode == GameMode.CAMPAIGN ? 14 : playerLimit;

        resetIdle();
        lastActivityDate.set(System.currentTimeMillis());

        // The game size comes from GameConfig for the mode, not from the caller.
        GameSize gameSize = GameConfig.getGameSize(gameMode);

        // A RECONNECT marks the session so applyGameState starts the first game entered in
        // spectating mode.
        reconnecting = connectMode == ConnectMode.RECONNECT;
        // Returns from a single game's connection to the network connection.
        connection = clientConnection;
        playerMode = PlayerMode.MULTI;
        currentClanWarStatus = ClanWarStatus.INVALID;
        currentTeamArenaStatus = ArenaTeam.Status.INVALID;
        currentTourneyStatus = TourneyGoerStatus.INVALID;

        synchronized(lock) {
            // Stream mode gives 16 cells per player instead of 8.
            game = new GameInstance(app, connection, gameMode, curPlayerLimit, GameType.PUBLIC, gameSize, serverName, new byte[0], serverNumber, playerMode, streamMode, streamMode ? 16 : 8);
        }
        // Refreshes listeners with the state as it stands before the connect mode is applied,
        // which after the disconnect above is DISCONNECTED.
        notifyState(state);

        // Room history is keyed by server name with an empty hash until the game's real room
        // arrives.
        notifyChatHistory(serverName, new byte[0]);

        // The state is set before connecting, so a connect failure below can move it straight back
        // to DISCONNECTED.
        switch (connectMode) {
            case PLAY:
                setState(State.CONNECTING_GAME);
                break;
            case FIND_GROUP:
                setState(State.CONNECTING_LOBBIES);
                break;
            case RECONNECT:
                setState(State.RECONNECTING);
                break;
        }

        if (!clientConnection.connect(host, startingCell, this, gameMode.ordinal(), connectMode.ordinal(), serverNumber, key, status, (short) 435, streamMode, playerId, playerHash, connectionSettings, authInfo, currentVersion, platform, connectionTimeoutMillis, platformMessage, gameOptions, overwriteServerId, accessInfo, version, password, accessType))
            setState(State.DISCONNECTED);
    }

    /**
     * These entry points all go through requestJoinWithAccount, using -1 for an unused server
     * number, position, tourney id or account, and 0 for no clan war.
     */
    public synchronized void loginAccount(PlayerAccount playerAccount) { requestJoinWithAccount("", -1, playerAccount, -1, 0, -1); }

    public synchronized void loginAccountWithName(PlayerAccount playerAccount, String intent) { requestJoinWithAccount(intent, -1, playerAccount, -1, 0,-1); }

    public synchronized void joinByNumber(int serverNumber) { requestJoinWithAccount("", serverNumber, null, -1, 0, -1); }

    public synchronized void joinGameNamed(String gameRoomName) { requestJoinWithAccount(gameRoomName, -1, null, -1, 0, -1); }

    public synchronized void joinByPosition(int position) { requestJoinWithAccount("", -1, null, position, 0, -1); }

    public synchronized void joinByTourneyId(int tourneyId) { requestJoinWithAccount("", -1, null, -1, 0, tourneyId); }

    public synchronized void joinByClanWar(int clanWarId) { requestJoinWithAccount("", -1, null, -1, clanWarId, -1); }

    /**
     * Allowed only once a connection is up, never while disconnected, connecting or reconnecting.
     * Within 1000 ms of the last attempt it only reports PLEASE_WAIT; otherwise it sends a
     * ConnectRequestMessage for the connection's current lobby. Setting reconnecting makes
     * applyGameState start the game that is entered next in spectating mode.
     */
    private synchronized void requestJoinWithAccount(String gameRoomName, int joinServerNumber, PlayerAccount playerAccount, int position, int joinClanWarId, int tourneyId) {
        if (state != State.DISCONNECTED && state != State.CONNECTING_LOBBIES && state != State.CONNECTING_GAME && state != State.RECONNECTING) {
            resetIdle();

            if (System.currentTimeMillis() - lastConnectAttempt < 1000) {
                for (JoinListener joinListener : joinListeners)
                    joinListener.onJoinResult(JoinResult.PLEASE_WAIT, 0, -1);
            } else {
                lastConnectAttempt = System.currentTimeMillis();
                targetName = gameRoomName;
                if (state == State.CONNECTED_GAME)
                    playerMidGame = true;
                else
                    playerMidGame = false;
                reconnecting = true;
                playerMode = PlayerMode.MULTI;

                int accountId = playerAccount == null ? -1 : playerAccount.accountId;

                PacketBuffer buffer = new PacketBuffer();
                connection.send(ConnectRequestMessage.build(buffer, getPlayerId(), connection.getLobbyId(), joinServerNumber, gameRoomName, accountId, position, joinClanWarId, tourneyId));
            }
        }
    }

    /**
     * These variants go through requestLobbyJoin with an empty name, -1 lobby id or null account
     * when that value is not used.
     */
    public synchronized void joinWithAccount(PlayerAccount playerAccount) { requestLobbyJoin("", -1, playerAccount); }

    public synchronized void joinWithAccountNamed(PlayerAccount playerAccount, String lobbyName) { requestLobbyJoin(lobbyName, -1, playerAccount); }

    public synchronized void sendLobbyRequestByName(String serverName) { requestLobbyJoin(serverName, -1, null); }

    public synchronized void sendLobbyRequest(int lobbyId) { requestLobbyJoin("", lobbyId, null); }

    /**
     * Same gating and 1000 ms throttle as requestJoinWithAccount, but clears reconnecting and
     * sends a JoinRequestMessage naming a lobby rather than a game.
     */
    private synchronized void requestLobbyJoin(String lobbyName, int lobbyId, PlayerAccount playerAccount) {
        if (state != State.DISCONNECTED && state != State.CONNECTING_LOBBIES && state != State.CONNECTING_GAME && state != State.RECONNECTING) {
            resetIdle();

            if (System.currentTimeMillis() - lastConnectAttempt < 1000) {
                for (JoinListener joinListener : joinListeners)
                    joinListener.onJoinResult(JoinResult.PLEASE_WAIT, 0, -1);
            } else {
                lastConnectAttempt = System.currentTimeMillis();
                targetName = lobbyName;
                if (state == State.CONNECTED_GAME)
                    playerMidGame = true;
                else
                    playerMidGame = false;
                reconnecting = false;
                playerMode = PlayerMode.MULTI;

                int accountId = playerAccount == null ? -1 : playerAccount.accountId;

                PacketBuffer buffer = new PacketBuffer();
                connection.send(JoinRequestMessage.build(buffer, getPlayerId(), connection.getLobbyId(), lobbyId, lobbyName, accountId));
            }
        }
    }

    /**
     * Same gating and throttle as requestLobbyJoin, but the JoinRequestMessage names a clan house
     * room and targetName is left unchanged.
     */
    public synchronized void joinClanHouse(ClanHouseRoom clanHouseRoom) {
        if (state != State.DISCONNECTED && state != State.CONNECTING_LOBBIES && state != State.CONNECTING_GAME && state != State.RECONNECTING) {
            resetIdle();

            if (System.currentTimeMillis() - lastConnectAttempt < 1000) {
                for (JoinListener joinListener : joinListeners)
                    joinListener.onJoinResult(JoinResult.PLEASE_WAIT, 0, -1);
            } else {
                lastConnectAttempt = System.currentTimeMillis();
                if (state == State.CONNECTED_GAME)
                    playerMidGame = true;
                else
                    playerMidGame = false;
                reconnecting = false;
                playerMode = PlayerMode.MULTI;

                PacketBuffer buffer = new PacketBuffer();
                connection.send(JoinRequestMessage.build(buffer, getPlayerId(), connection.getLobbyId(), clanHouseRoom));
            }
        }
    }

    /**
     * Allowed only in CONNECTED_GAME or CONNECTED_LOBBIES, with no throttle and no change of
     * state.
     */
    public synchronized void createLobby(int lobbyId, LobbyType lobbyType) {
        if (state == State.CONNECTED_GAME || state == State.CONNECTED_LOBBIES) {
            resetIdle();
            PacketBuffer buffer = new PacketBuffer();
            connection.send(CreateLobbyRequest.build(buffer, getPlayerId(), lobbyId, lobbyType));
        }
    }

    public synchronized void sendChallenge(ChallengeType type, int targetClanId, boolean naturalBackgrounds, boolean gum) {
        PacketBuffer buffer = new PacketBuffer();
        connection.send(ChallengeMessage.build(buffer, getPlayerId(), type, targetClanId, naturalBackgrounds, gum));
    }

    /**
     * Passes the challenger, challenge type and clan on to each challenge listener; nothing is
     * stored.
     */
    private synchronized void handleChallenge(ChallengeMessage challengeMessage) {
        for (ChallengeListener challengeListener : challengeListeners)
            challengeListener.onChallenge(challengeMessage.senderId, challengeMessage.type, challengeMessage.clanId);
    }

    public synchronized void sendInviteStatus(InviteStatus inviteStatus, int clanId) {
        final PacketBuffer buffer = new PacketBuffer();
        connection.send(InviteMessage.build(buffer, getPlayerId(), inviteStatus, clanId));
    }

    /**
     * Invites are only passed on to listeners; answers go out through sendInviteStatus.
     */
    private synchronized void handleInvite(InviteMessage inviteMessage) {
        for (InviteListener inviteListener : inviteListeners)
            inviteListener.onInvite(inviteMessage.status, inviteMessage.clanName, inviteMessage.clanId);
    }

    /**
     * Passes each challenge result and clan id on to the challenge listeners unchanged.
     */
    private synchronized void handleChallengeResult(ChallengeResult challengeResult) {
        for (ChallengeListener challengeListener : challengeListeners) {
            challengeListener.onChallengeResult(challengeResult.result, challengeResult.clanId);
        }
    }

    /**
     * Starts a local game over the supplied connection without calling disconnect and without
     * checking the current state. It builds the game instance, sends a ConnectMessage directly and
     * then waits in CONNECTING_GAME until a connect result comes back through the listener
     * methods.
     */
    public synchronized void startSingleGame(GameMode gameMode, Connection gameConnection, int playerLimit, String serverName, GameSize gameSize, int serverNumber, boolean streamMode, final String playerId, byte[] playerHash, ConnectionSettings connectionSettings, AuthInfo authInfo, int currentVersion, byte platform, int connectionTimeoutMillis, String platformMessage, GameOptions gameOptions, int startingCell, boolean hellMode, AccessInfo accessInfo, boolean singlePlayer, byte gumMode, String password, int teamSize) {
        this.singlePlayer = singlePlayer;
        // As in connectToServer, CAMPAIGN forces a player limit of 14.
        int curPlayerLimit = gameMode == GameMode.CAMPAIGN ? 14 : playerLimit;

        reconnecting = false;
        // From here on every send goes over the game connection until disconnect restores
        // clientConnection.
        connection = gameConnection;
        playerMode = PlayerMode.SINGLE;
        currentClanWarStatus = ClanWarStatus.INVALID;
        currentTeamArenaStatus = ArenaTeam.Status.INVALID;
        currentTourneyStatus = TourneyGoerStatus.INVALID;

        synchronized(lock) {
            // Either stream mode or hell mode gives 16 cells per player; otherwise 8.
            game = new GameInstance(app, gameConnection, gameMode, curPlayerLimit, GameType.PUBLIC, gameSize, serverName, new byte[0], serverNumber, playerMode, streamMode, streamMode || hellMode ? 16 : 8);
        }
        notifyState(state);

        targetName = serverName;

        ConnectMessage connectMessage = new ConnectMessage();
        // The connect message is built in place here, with connect mode PLAY and version 435 set
        // both on the message and on the member record it carries.
        connectMessage.protocol = 1;
        connectMessage.connectMode = ConnectMode.PLAY.ordinal();
        connectMessage.version = 435;
        ArenaMember thisPlayer = new ArenaMember();
        thisPlayer.version = 435;
        connectMessage.playerInfo = new PlayerInfo(thisPlayer, -1, 0, "", AccountActivity.GAME_PLAYER, "", new byte[0], ClanRole.INVALID, new BaseFragment(), playerId, playerHash, connectionSettings, authInfo, currentVersion, 0L, platform, connectionTimeoutMillis, platformMessage, gameOptions, startingCell, accessInfo, gumMode, password, teamSize);

        // Sent before the state changes, so a listener reacting to CONNECTING_GAME finds the
        // connect request already sent.
        gameConnection.send(connectMessage.write(new PacketBuffer()));
        setState(State.CONNECTING_GAME);
    }

    /**
     * Only the direction, target hash, click type and key modifiers are marked present; the move,
     * eject, split, respawn and action parts are flagged absent.
     */
    public synchronized void sendClick(int direction, long targetHash, ClickType clickType, long keyModifiers) {
        ClickMessage clickMessage = new ClickMessage();
        clickMessage.senderId = getPlayerId();
        clickMessage.hasMove = false;
        clickMessage.hasEject = false;
        clickMessage.hasDirection = true;
        clickMessage.direction = direction;
        clickMessage.targetHash = targetHash;
        clickMessage.hasClickType = true;
        clickMessage.clickType = clickType;
        clickMessage.keyModifiers = keyModifiers;
        clickMessage.hasSplit = false;
        clickMessage.hasRespawn = false;
        clickMessage.hasAction = false;
        connection.send(clickMessage.write(new PacketBuffer()));
    }

    /**
     * Allowed only while connected to a game or already joining or joined, with the shared 1000 ms
     * throttle. It resets the game's respawn timer, spectate target and state through a
     * ResetMessage before asking to join, then waits in JOINING_GAME, which updateTick abandons
     * after 1000 ms without a join result.
     */
    public synchronized void joinGame(final String password, byte[] passwordHash, ConnectionSettings connectionSettings, AuthInfo authInfo, int startingCell, ArenaOptions arenaOptions, ArenaOptions arenaStatus, int currentVersion, final String identity, String signature, GameOptions gameOptions, final int overwriteServerId, final int accessType, AccessInfo accessInfo) {
        if (state == State.CONNECTED_GAME || state == State.JOINING_GAME || state == State.JOINED_GAME) {
            if (System.currentTimeMillis() - lastConnectAttempt < 1000) {
                for (JoinListener joinListener : joinListeners)
                    joinListener.onJoinResult(JoinResult.PLEASE_WAIT, 0, -1);
            } else {
                lastConnectAttempt = System.currentTimeMillis();
                reconnecting = false;

                GameInstance gameInstance = getGame();
                gameInstance.respawnTimer = -1;
                // The spectate target is kept only for an arena match or tourney while spectating;
                // in every other case it is cleared to -1.
                if (!(gameInstance.arenaMatch || gameInstance.tourney) || !spectating)
                    gameInstance.spectateTarget = -1;
                gameInstance.handleMessage(new ResetMessage());

                setState(State.JOINING_GAME);

                PacketBuffer buffer = new PacketBuffer();
                // authInfo, connectionSettings, arenaOptions and arenaStatus are dereferenced
                // here, so a null in any of them throws before anything is sent.
                connection.send(JoinGameMessage.build(buffer, getPlayerId(), password, passwordHash, authInfo.token, startingCell, (short)connectionSettings.getCode(), arenaOptions.id, currentVersion, identity, gameOptions, overwriteServerId, accessInfo, arenaStatus.id, signature, accessType));
            }
        }
    }

    /**
     * Sends nothing in a single game, and nothing unless the client is connected, joining or
     * joined.
     */
    public synchronized void sendHouseRequest(int lobbyId) {
        if (getPlayerMode() != PlayerMode.SINGLE && (state == State.CONNECTED_GAME || state == State.JOINING_GAME || state == State.JOINED_GAME || state == State.CONNECTED_LOBBIES)) {
            PacketBuffer buffer = new PacketBuffer();
            connection.send(LobbyRequestMessage.build(buffer, getPlayerId(), lobbyId));
        }
    }

    /**
     * Same gating as sendHouseRequest, but the lobby is named instead of numbered.
     */
    public synchronized void sendLobbyRequestByNameImpl(String targetName) {
        if (getPlayerMode() != PlayerMode.SINGLE && (state == State.CONNECTED_GAME || state == State.JOINING_GAME || state == State.JOINED_GAME || state == State.CONNECTED_LOBBIES)) {
            PacketBuffer buffer = new PacketBuffer();
            connection.send(LobbyRequestMessage.build(buffer, getPlayerId(), targetName));
        }
    }

    /**
     * Allowed only in the lobby states; moves to JOINING_LOBBY before sending, and
     * handleGroupLobbyCreate later settles on JOINED_LOBBY or CONNECTED_LOBBIES.
     */
    public synchronized void createGameLobby(String lobbyName, boolean botPlayer, int minutes, int seconds, String password, byte[] passwordHash, GameMode gameMode, Difficulty difficulty, LobbyType lobbyType, String code, GameSize gameSize, float speed, short minLevel, short maxLevel, boolean allowSpectators, boolean[] options, ArenaMode arenaMode, boolean hidden) {
        if (state == State.CONNECTED_LOBBIES || state == State.JOINING_LOBBY || state == State.JOINED_LOBBY) {
            reconnecting = false;
            targetName = lobbyName;
            roomCode = code;
            setState(State.JOINING_LOBBY);
            PacketBuffer buffer = new PacketBuffer();
            connection.send(GameLobbyCreateMessage.build(buffer, getPlayerId(), lobbyName, botPlayer, minutes, seconds, password, passwordHash, gameMode, gameSize, difficulty, lobbyType, speed, minLevel, maxLevel, allowSpectators, options, arenaMode, hidden));
        }

    }

    /**
     * Sends only from a lobby state and only for a lobby name of at most 16 characters; a null
     * name or password throws.
     */
    public synchronized void joinPrivateGame(String lobbyName, String password, byte[] passwordHash, String code) {
        if ((state == State.CONNECTED_LOBBIES || state == State.JOINING_LOBBY || state == State.JOINED_LOBBY) && lobbyName.length() <= 16 && password.length() >= 0) {
            reconnecting = false;
            targetName = lobbyName;
            roomCode = code;
            setState(State.JOINING_LOBBY);

            PacketBuffer buffer = new PacketBuffer();
            connection.send(JoinPrivateGameMessage.build(buffer, getPlayerId(), lobbyName, password, passwordHash));
        }
    }

    /**
     * Clears modes, spectating and held game data and sets DISCONNECTED, which fires listeners and
     * resets idle time. The connection is closed and set back to clientConnection after the try
     * block, so this happens even when a listener throws.
     */
    public synchronized void disconnect() {
        try {
            singlePlayer = false;
            playerMode = PlayerMode.NOT_PLAYING;
            spectating = false;
            pendingGameData.clear();
            setState(State.DISCONNECTED);
        } catch (Exception clex) {
            Logger.log(Level.SEVERE, "Exception in Client.Disconnect", clex);
        }
        connection.close();
        connection = clientConnection;
    }

    private synchronized void handleDisconnect(DisconnectMessage disconnectMessage) {
        disconnect();
    }

    /**
     * On success moves CONNECTING_GAME or CONNECTING_LOBBIES to the connected value; RECONNECTING
     * is left as it is. A server number of -1 binds no game server, otherwise cells are resized
     * and the number stored under lock before held game data for that server is flushed. On
     * failure only the join listeners hear, with the mapped result and the server's code.
     */
    private synchronized void handleConnectResult(ConnectResultMessage connectResultMessage) {
        if (connectResultMessage.result == ConnectionResult.SUCCESS) {
            if (state == State.CONNECTING_GAME)
                setState(State.CONNECTED_GAME);
            if (state == State.CONNECTING_LOBBIES)
                setState(State.CONNECTED_LOBBIES);

            serverRate = connectResultMessage.serverRate;

            if (!isSinglePlayer())
                sessionId = connectResultMessage.serverNumber;

            if (connectResultMessage.serverNumber != -1) {
                synchronized(lock) {
                    GameInstance gameInstance = getGame();
                    if (gameInstance.cellsPerPlayer != connectResultMessage.cellsPerPlayer)
                        resizeCells(connectResultMessage.cellsPerPlayer, gameInstance.players);

                    gameInstance.serverNumber = connectResultMessage.serverNumber;
                }

                flushPendingGameData(connectResultMessage.serverNumber);
            }

        } else {
            for (JoinListener joinListener : joinListeners)
                joinListener.onJoinResult(JoinResult.fromConnectionResult(connectResultMessage.result), 0, connectResultMessage.code);
        }
    }

    /**
     * Any lobby state becomes CONNECTED_GAME, so for example a client in JOINED_LOBBY that
     * receives a game update moves to CONNECTED_GAME.
     */
    public synchronized void setLastActivity(long now) {
        lastActivityDate.set(now);
        if (state == State.CONNECTED_LOBBIES || state == State.JOINED_LOBBY || state == State.JOINING_LOBBY)
            setState(State.CONNECTED_GAME);
    }

    /**
     * A join result whose sender is not the server id is only passed to the game instance. The
     * server's own answer may start spectating, moves a connected or joining client to JOINED_GAME
     * on success or if the game is already playing, and is also passed to the game and to the join
     * listeners with the wait time and code.
     */
    private synchronized void handleJoinResult(JoinResultMessage joinResultMessage) {
        GameInstance gameInstance = getGame();

        if (joinResultMessage.senderId != getServerId())
            gameInstance.handleMessage((NetMessage) joinResultMessage);
        else {
            if (joinResultMessage.result == JoinResult.YOU_ARE_SPECTATING && !spectating) {
                gameInstance.startSpectating();
                spectating = true;
            }

            if (state == State.CONNECTED_GAME || state == State.JOINING_GAME) {
                if (joinResultMessage.result == JoinResult.SUCCESS || gameInstance.playing)
                    setState(State.JOINED_GAME);
                else
                    setState(State.CONNECTED_GAME);
            }

            gameInstance.handleMessage((NetMessage) joinResultMessage);

            for (JoinListener joinListener : joinListeners)
                joinListener.onJoinResult(joinResultMessage.result, joinResultMessage.waitMillis, joinResultMessage.code);
        }
    }

    public int getServerId() { return connection.getServerId(); }

    public int getPlayerId() { return connection.getPlayerId(); }

    public int getLobbyId() {
        return connection.getLobbyId();
    }

    /**
     * The arena list is only passed on to listeners with its mode, page and count.
     */
    private synchronized void handleArenaList(ArenaListResult arenaListResult) {
        for (ArenaListener arenaListener : arenaListeners)
            arenaListener.onArenaList(arenaListResult.arenas, arenaListResult.mode, arenaListResult.page, arenaListResult.count);
    }

    private synchronized void handleArenaStatus(ArenaStatusMessage message) {
        for (ArenaListener arenaListener : arenaListeners)
            arenaListener.onArenaStatus(message.status, message.mode, message.position);
    }

    /**
     * Keeps the status, start game number and time left for later reads before notifying
     * listeners.
     */
    private synchronized void handleTeamArenaUpdate(TeamArenaUpdate teamArenaUpdate) {
        currentTeamArenaStatus = teamArenaUpdate.status;
        currentTeamArenaStartGameNbr = teamArenaUpdate.startGameNumber;
        currentTeamArenaTimeLeft = teamArenaUpdate.timeLeft;

        for (TeamArenaListener teamArenaListener : teamArenaListeners)
            teamArenaListener.onTeamArenaUpdate(teamArenaUpdate.teamId, teamArenaUpdate.arenaId, teamArenaUpdate.status, teamArenaUpdate.startGameNumber, teamArenaUpdate.timeLeft);
    }

    /**
     * Each listener gets its own new ArrayList copy of every member list, made inside the loop.
     */
    private synchronized void handleTeamArenaList(TeamArenaListResult teamArenaListResult) {
        for (TeamArenaListener teamArenaListener : teamArenaListeners)
            teamArenaListener.onTeamArenaList(teamArenaListResult.arenaId, teamArenaListResult.teamName, teamArenaListResult.status, teamArenaListResult.wins, teamArenaListResult.losses, teamArenaListResult.startGameNumber, new ArrayList<>(teamArenaListResult.memberNames), new ArrayList<>(teamArenaListResult.memberHashes), new ArrayList<>(teamArenaListResult.memberIds), new ArrayList<>(teamArenaListResult.memberRoles));
    }

    /**
     * As in handleTeamArenaList, each listener receives new ArrayList copies of the id, name and
     * status lists.
     */
    private synchronized void handleTeamArenaStatus(TeamArenaStatusResult teamArenaStatusResult) {
        for (TeamArenaListener teamArenaListener : teamArenaListeners)
            teamArenaListener.onTeamArenaStatus(new ArrayList<>(teamArenaStatusResult.teamIds), new ArrayList<>(teamArenaStatusResult.teamNames), new ArrayList<>(teamArenaStatusResult.statuses));
    }

    /**
     * Always switches to MULTI. Success rebuilds the game from the result's settings through
     * applyGameState; a failure returns to CONNECTED_LOBBIES only if the request was not made from
     * CONNECTED_GAME. The join listeners hear the result either way.
     */
    private synchronized void handleEnterGame(EnterGameResult enterGameResult) {
        playerMode = PlayerMode.MULTI;

        if (enterGameResult.result == JoinResult.SUCCESS) {
            applyGameState(enterGameResult.gameMode, enterGameResult.playerLimit, enterGameResult.gameType, enterGameResult.gameSize, enterGameResult.roomName, enterGameResult.roomHash, enterGameResult.serverNumber, playerMode, enterGameResult.streamMode, enterGameResult.arenaMatch, enterGameResult.clanWar, enterGameResult.teamArena, enterGameResult.ranked, enterGameResult.clanWarId, enterGameResult.tourney, enterGameResult.clanWarSize, enterGameResult.tourneyMatch, enterGameResult.cellsPerPlayer);
        } else {
            if (!playerMidGame) //If the player is in the lobby.
                setState(State.CONNECTED_LOBBIES);
        }

        for (JoinListener joinListener : joinListeners)
            joinListener.onJoinResult(enterGameResult.result, enterGameResult.waitMillis, enterGameResult.code);
    }

    /**
     * Replaces the game instance under lock with one built from the given settings. When the
     * server number is unchanged, players, tiles, entities, the spectate target and the controlled
     * slot carry over; session fields always carry over. Afterwards it flushes held game data,
     * reports the room and ends in CONNECTED_GAME.
     */
    private synchronized void applyGameState(GameMode gameMode, final int playerLimit, GameType gameType, GameSize gameSize, String roomName, byte[] roomHash, final int serverNumber, PlayerMode playerMode, boolean streamMode, final boolean arenaMatch, final boolean clanWar, final boolean teamArena, final boolean ranked, final int clanWarId, final boolean tourney, final ClanWarSize clanWarSize, final boolean tourneyMatch, final int cellsPerPlayer) {
        // A pending reconnect turns into spectating here, and the flag is used up.
        spectating = reconnecting;
        reconnecting = false;

        SessionState activeList = SessionState.DEFAULT;
        synchronized (lock) {
            GameInstance buffer = game;
            boolean sameServer = serverNumber == buffer.serverNumber;

            Player[] cells = null;
            Tile[] tiles = null;
            Entity[] entities = null;
            int cameraX = -1, cameraZ = -1;

            if (sameServer) {
                // Only the array is new; the Player objects are shared with the old game, so the
                // resizeCells call below changes their cell arrays in the old game too.
                cells = new Player[buffer.players.length];
                System.arraycopy(buffer.players, 0, cells, 0, buffer.players.length);
                resizeCells(cellsPerPlayer, cells);

                tiles = new Tile[buffer.tiles.length];
                System.arraycopy(buffer.tiles, 0, tiles, 0, buffer.tiles.length);

                entities = new Entity[buffer.entities.length];
                System.arraycopy(buffer.entities, 0, entities, 0, buffer.entities.length);

                // cameraX holds the old spectate target and cameraZ the controlled player's slot;
                // both stay -1 when the server changes.
                cameraX = buffer.spectateTarget;
                cameraZ = buffer.getControlledPlayer().slot;
            }

            // Session timing and options are read from the old game so they survive even a change
            // of server.
            long sessionStart = buffer.sessionStart;
            int sessionCount = buffer.sessionCount;
            long sessionTime = buffer.sessionTime;
            boolean sessionActive = buffer.sessionActive;

            SessionState sessionState = buffer.sessionState;
            boolean sessionOption = buffer.sessionOption;

            GameInstance nextGame = new GameInstance(app, connection, gameMode, playerLimit, gameType, gameSize, roomName, roomHash, serverNumber, playerMode, streamMode, cellsPerPlayer);

            if (sameServer) {
                // Only the shorter length is copied: if the new arrays are shorter, trailing
                // entries are dropped, and if longer, the rest stay as the new game built them.
                System.arraycopy(cells, 0, nextGame.players, 0, Math.min(nextGame.players.length, cells.length));

                for (int i = 0; i < Math.min(nextGame.tiles.length, tiles.length); i++)
                    nextGame.tiles[i] = tiles[i];

                for (int i = 0; i < Math.min(nextGame.entities.length, entities.length); i++)
                    nextGame.entities[i] = entities[i];

                nextGame.spectateTarget = cameraX;
                nextGame.setControlledSlot(cameraZ);
            }

            nextGame.arenaMatch = arenaMatch;
            nextGame.tourney = tourney;
            nextGame.tourneyMatch = tourneyMatch;

            nextGame.clanWar = clanWar;
            // Clan war, team arena and tourney statuses are raised to their active values only for
            // a participant, not for a spectator.
            if (clanWar && !spectating)
                currentClanWarStatus = ClanWarStatus.IN_PROGRESS;

            nextGame.clanWarSize = clanWarSize;

            nextGame.teamArena = teamArena;
            if (teamArena && !spectating)
                currentTeamArenaStatus = ArenaTeam.Status.COMPETING;

            if (tourney && !spectating)
                currentTourneyStatus = TourneyGoerStatus.COMPETING;

            nextGame.ranked = ranked;
            nextGame.clanWarId = clanWarId;
            nextGame.sessionStart = sessionStart;
            nextGame.sessionCount = sessionCount;
            nextGame.sessionTime = sessionTime;
            nextGame.sessionActive = sessionActive;
            nextGame.sessionState = sessionState;
            nextGame.sessionOption = sessionOption;

            // After this swap under lock, getGame() returns the new instance.
            this.game = nextGame;
        }

        // Arena and tourney spectators send a target of -2 at once, the same value
        // sendSpectateTarget uses in place of -1 in that case.
        if ((arenaMatch || tourney) && spectating)
            sendSpectateTarget(-2);

        flushPendingGameData(serverNumber);
        notifyChatHistory(roomName, roomHash);
        setState(State.CONNECTED_GAME);
        notifyState(state);
    }

    //Only called whilst SYNCHRONIZED.
    private void resizeCells(int require, Player[] cells) {
        // Gives each player a cell array of exactly require entries, keeping existing cells up to
        // that length and creating new ones for empty slots with the player's id, the slot index
        // and the player's slot. Going from 8 to 16, cells 0 to 7 are kept and 8 to 15 are
        // created; going from 16 to 8, cells 8 to 15 are dropped.
        for (Player player : cells) {
            PlayerCell[] result = new PlayerCell[require];
            System.arraycopy(player.cells, 0, result, 0, Math.min(result.length, player.cells.length));

            for (int n = 0; n < result.length; n++) {
                if (result[n] == null)
                    result[n] = new PlayerCell(player.getId(), n, 0, 0, 0, 0, 5.0F, player.slot);
            }

            player.cells = result;
        }
        // Written to the current game field, which may not be the instance that owns the cells
        // array passed in.
        game.cellsPerPlayer = require;

    }

    /**
     * Drains the whole queue: entries for the given server are applied, all others are discarded.
     * At each call site the current game's server number already equals the argument, so
     * handleGameData applies each matching entry instead of queueing it again.
     */
    private synchronized void flushPendingGameData(int serverNumber) {
        GameDataMessage next = pendingGameData.poll();
        while (next != null) {
            if (next.serverNumber == serverNumber)
                handleGameData(next);
            next = pendingGameData.poll();
        }
    }

    private synchronized void handleAccountStatus(AccountStatusResult accountStatusResult) {
        // All seven arrays are sized to the entry count and filled in parallel, so index i in each
        // refers to the same account.
        int[] ids = new int[accountStatusResult.entries.size()];
        PlayerAccount.Status[] status = new PlayerAccount.Status[accountStatusResult.entries.size()];
        GameType[] gameType = new GameType[accountStatusResult.entries.size()];
        boolean[] friendJoining = new boolean[accountStatusResult.entries.size()];
        Region[] region = new Region[accountStatusResult.entries.size()];
        GameDesignator[] designator = new GameDesignator[accountStatusResult.entries.size()];
        short[] teamMembers = new short[accountStatusResult.entries.size()];

        for (int i = 0; i < accountStatusResult.entries.size(); i++) {
            try {
                ids[i] = accountStatusResult.entries.get(i).accountId;
                // Bit 0x80 marks a private game, bit 0x40 a friend joining, and the low five bits
                // index the status; flags 0xC3, for example, give PRIVATE, friendJoining true and
                // status index 3.
                gameType[i] = (accountStatusResult.entries.get(i).flags & 0x80) == 0x80 ? GameType.PRIVATE : GameType.PUBLIC;
                friendJoining[i] = (accountStatusResult.entries.get(i).flags & 0x40) == 0x40;
                status[i] = PlayerAccount.Status.allValues[(byte) (accountStatusResult.entries.get(i).flags & 0x1F)];
                byte regionDesignatorFlag = accountStatusResult.entries.get(i).location;
                // The low nibble of location indexes the region and the high nibble the
                // designator; masking after the byte is widened leaves 0 to 15 even for a negative
                // byte, so 0x21 gives region index 1 and designator index 2.
                region[i] = Region.allValues[(regionDesignatorFlag & 0xF) >>> 0];
                designator[i] = GameDesignator.allValues[(regionDesignatorFlag & 0xF0) >>> 4];
                teamMembers[i] = accountStatusResult.entries.get(i).teamSize;
            } catch (Exception e) {
                // A bad index fills this entry with defaults while the other entries stay as
                // decoded; ids[i], set before any lookup, keeps the real account id.
                Logger.log(Level.SEVERE, "Exception occurred handling OnAccountStatusResultMessage");
                gameType[i] = GameType.PUBLIC;
                friendJoining[i] = false;
                status[i] = PlayerAccount.Status.UNKNOWN;
                region[i] = Region.US_EAST;
                designator[i] = GameDesignator.INVALID;
                teamMembers[i] = -1;
            }
        }

        for (AccountStatusListener accountStatusListener : accountStatusListeners)
            accountStatusListener.onAccountStatus(ids, status, gameType, friendJoining, region, designator, teamMembers);
    }

    private synchronized void handleFriendChat(FriendChatMessage friendChatMessage) {
        // Drops a message whose id equals the last one accepted from any friend, private, public
        // or clan chat.
        if (friendChatMessage.messageId != lastReceivedId) {
            lastReceivedId = friendChatMessage.messageId;

            for (FriendChatListener friendChatListener : friendChatListeners)
                friendChatListener.onFriendChat(friendChatMessage.accountId, friendChatMessage.name, friendChatMessage.text);
        }
    }

    private synchronized void handlePrivateChat(PrivateChatMessage privateChatMessage) {
        // Uses the same shared id check as the other chat handlers.
        if (privateChatMessage.messageId != lastReceivedId) {
            lastReceivedId = privateChatMessage.messageId;
            for (ChatListener chatListener : chatListeners)
                chatListener.onPrivateChat(privateChatMessage.senderId, privateChatMessage.accountId, privateChatMessage.name, privateChatMessage.nameHash, privateChatMessage.text);
        }
    }

    /**
     * Keeps the client in step with the server's scoreboard message: it updates sessionId, the
     * room name and hash, and the cell count, and rebuilds the game when mode, type, limit, size
     * or stream mode differ, before handing the message to the game.
     */
    private synchronized void handleTopScores(TopScoresMessage topScoresMessage) {
        if (!isSinglePlayer() && sessionId != topScoresMessage.serverNumber)
            sessionId = topScoresMessage.serverNumber;

        GameInstance gameInstance = getGame();
        // The assignments inside the call store the new room name and hash on the game before chat
        // history listeners are told.
        if (!gameInstance.roomName.equals(topScoresMessage.roomName))
            notifyChatHistory(gameInstance.roomName = topScoresMessage.roomName, gameInstance.roomHash = topScoresMessage.roomHash);

        if (gameInstance.cellsPerPlayer != topScoresMessage.cellsPerPlayer) {
            synchronized(lock) {
                resizeCells(topScoresMessage.cellsPerPlayer, gameInstance.players);
            }
        }

        // A change in any of these settings means a different game, so the instance is rebuilt
        // instead of patched.
        if (gameInstance.gameMode != topScoresMessage.gameMode || gameInstance.gameType != topScoresMessage.gameType || gameInstance.playerLimit != topScoresMessage.playerLimit || gameInstance.gameSize != topScoresMessage.gameSize || gameInstance.streamMode != topScoresMessage.streamMode) {
            Logger.log(Level.SEVERE, "OnTopScoresMessage - NEW CG");

            applyGameState(topScoresMessage.gameMode, topScoresMessage.playerLimit, topScoresMessage.gameType, topScoresMessage.gameSize, topScoresMessage.roomName, topScoresMessage.roomHash, topScoresMessage.serverNumber, playerMode, topScoresMessage.streamMode, topScoresMessage.arenaMatch, topScoresMessage.clanWar, topScoresMessage.teamArena, topScoresMessage.ranked, topScoresMessage.clanWarId, topScoresMessage.tourney, topScoresMessage.clanWarSize, topScoresMessage.tourneyMatch, topScoresMessage.cellsPerPlayer);

            // Unlike applyGameState, these lines set the statuses from the message even while
            // spectating, and clear clan war and team arena when the message says they are off.
            currentClanWarStatus = topScoresMessage.clanWar ? ClanWarStatus.IN_PROGRESS : ClanWarStatus.INVALID;
            currentTeamArenaStatus = topScoresMessage.teamArena ? ArenaTeam.Status.COMPETING : ArenaTeam.Status.INVALID;
            if (topScoresMessage.tourney || topScoresMessage.tourneyMatch)
                currentTourneyStatus = TourneyGoerStatus.COMPETING;

            flushPendingGameData(topScoresMessage.serverNumber);
        }

        // Calls getGame() again so the message reaches the rebuilt instance, not the one read at
        // the top.
        getGame().handleMessage((NetMessage) topScoresMessage);
    }

    private synchronized void notifyChatHistory(String roomName, byte[] roomHash) {
        for (SessionListener chatHistoryListener : chatHistoryListeners)
            chatHistoryListener.onRoomChanged(roomName, roomHash);
    }

    private synchronized void handleShutdownWarning(ShutdownWarningMessage shutdownWarningMessage) {
        shutdownSeconds = shutdownWarningMessage.seconds;

        for (StateListener stateListener : stateListeners)
            stateListener.onShutdownWarning(shutdownWarningMessage.seconds);
    }

    /**
     * A lobby list counts as server activity for the 6000 ms timeout.
     */
    private synchronized void handleGroupLobbyList(GroupLobbyListResult groupLobbyListResult, final long now) {
        lastActivityDate.set(now);

        for (LobbyListener lobbyListener : lobbyListeners)
            lobbyListener.onLobbyList(groupLobbyListResult.lobbies);
    }

    private synchronized void handleGameChat(GameChatMessage gameChatMessage) {
        GameInstance gameInstance = getGame();
        // Game chat is checked against the game's own last chat id, not the shared lastReceivedId,
        // and only new messages reach listeners and the game.
        if (gameChatMessage.messageId != gameInstance.lastChatId) {
            gameInstance.lastChatId = gameChatMessage.messageId;

            for (ChatListener chatListener : chatListeners)
                chatListener.onGameChat(gameChatMessage.senderId, gameChatMessage.text, gameChatMessage.name, gameChatMessage.nameHash, gameChatMessage.accountId, gameChatMessage.forum);

            gameInstance.handleMessage(gameChatMessage);
        }
    }

    private synchronized void handlePublicChat(PublicChatMessage groupChatMessage) {
        // Public chat carries no clan role, so listeners receive INVALID with mode PUBLIC.
        if (groupChatMessage.messageId != lastReceivedId) {
            lastReceivedId = groupChatMessage.messageId;
            for (ChatListener chatListener : chatListeners)
                chatListener.onChat(groupChatMessage.senderId, groupChatMessage.accountId, groupChatMessage.name, groupChatMessage.nameHash, ClanRole.INVALID, ChatMode.PUBLIC, groupChatMessage.text);
        }
    }

    private synchronized void handleClanChat(ClanChatMessage clanChatMessage) {
        if (clanChatMessage.messageId != lastReceivedId) {
            lastReceivedId = clanChatMessage.messageId;
            // Clan chat carries no name hash, so listeners receive an empty array with the
            // sender's role.
            for (ChatListener chatListener : chatListeners)
                chatListener.onChat(clanChatMessage.senderId, clanChatMessage.accountId, clanChatMessage.name, new byte[0], clanChatMessage.role, ChatMode.CLAN, clanChatMessage.text);
        }
    }

    /**
     * Success puts the client in JOINED_LOBBY and any other result back in CONNECTED_LOBBIES; the
     * result is converted for the join listeners either way.
     */
    private synchronized void handleGroupLobbyCreate(GroupLobbyCreateResult groupLobbyCreateResult) {
        if (groupLobbyCreateResult.result == CreateResult.SUCCESS)
            setState(State.JOINED_LOBBY);
        else
            setState(State.CONNECTED_LOBBIES);

        for (JoinListener joinListener : joinListeners)
            joinListener.onJoinResult(groupLobbyCreateResult.getJoinResult(), 0, groupLobbyCreateResult.code);
    }

    private synchronized void handleGroupLobbyJoin(GroupLobbyJoinResult groupLobbyJoinResult) {
        // Entering a lobby clears any clan war, team arena and tourney status left from an earlier
        // game.
        if (groupLobbyJoinResult.result == JoinResult.SUCCESS) {
            currentClanWarStatus = ClanWarStatus.INVALID;
            currentTeamArenaStatus = ArenaTeam.Status.INVALID;
            currentTourneyStatus = TourneyGoerStatus.INVALID;
            setState(State.JOINED_LOBBY);
        } else
            setState(State.CONNECTED_LOBBIES);

        for (JoinListener joinListener : joinListeners)
            joinListener.onJoinResult(groupLobbyJoinResult.result, 0, groupLobbyJoinResult.code);
    }

    /**
     * Any lobby update counts as activity and forces JOINED_LOBBY, even if the client was in
     * another state.
     */
    private synchronized void handleGroupLobbyUpdate(GroupLobbyUpdate groupLobbyUpdate, final long now) {
        lastActivityDate.set(now);

        if (state != State.JOINED_LOBBY)
            setState(State.JOINED_LOBBY);

        for (LobbyListener lobbyListener : lobbyListeners)
            lobbyListener.onLobbyUpdate(groupLobbyUpdate.lobbyId, groupLobbyUpdate.members, groupLobbyUpdate.settings, groupLobbyUpdate.status);
    }

    /**
     * Other states are left unchanged, so a leave notice while in a game has no effect.
     */
    private synchronized void handleGroupLobbyLeave(GroupLobbyLeaveMessage groupLobbyLeaveMessage) {
        if (state == State.JOINED_LOBBY || state == State.JOINING_LOBBY)
            setState(State.CONNECTED_LOBBIES);
    }

    private synchronized void handleClanWarList(ClanWarListResult clanWarListResult) {
        for (ClanWarListener clanWarListener : clanWarListeners)
            clanWarListener.onClanWarList(clanWarListResult.wars, clanWarListResult.count);
    }

    /**
     * Listeners receive the current game instance, not the notification's own fields.
     */
    private synchronized void handleClanWarNotification(ClanWarNotification clanWarNotification) {
        GameInstance buffer = getGame();

        for (ClanWarListener clanWarListener : clanWarListeners)
            clanWarListener.onClanWarNotification(buffer);
    }

    /**
     * Passes the event, mode, size and value on to listeners; nothing is stored.
     */
    private synchronized void handleClanWarControl(ClanWarControlMessage clanWarControlMessage) {
        for (ClanWarListener clanWarListener : clanWarListeners)
            clanWarListener.onClanWarControl(clanWarControlMessage.event, clanWarControlMessage.mode, clanWarControlMessage.size, clanWarControlMessage.value);
    }

    /**
     * Passes only the game mode on to clan house listeners; a null mode is passed unchanged.
     */
    private synchronized void handleClanHouseConfig(ClanHouseConfig clanHouseConfig) {
        for (ClanHouseListener clanHouseListener : clanHouseListeners)
            clanHouseListener.onClanHouseConfig(clanHouseConfig.gameMode);
    }

    /**
     * An update about the caller's own war stores its status and scores; a myWarId of -1 clears
     * the status; updates about other wars change no fields but still reach listeners.
     */
    private synchronized void handleClanWarUpdate(ClanWarUpdate clanWarUpdate) {
        if (clanWarUpdate.warId == clanWarUpdate.myWarId) {
            currentClanWarStatus = clanWarUpdate.status;
            currentWarOne = clanWarUpdate.scoreOne;
            currentWarTwo = clanWarUpdate.scoreTwo;
        } else if (clanWarUpdate.myWarId == -1)
            currentClanWarStatus = ClanWarStatus.INVALID;

        for (ClanWarListener clanWarListener : clanWarListeners)
            clanWarListener.onClanWarUpdate(clanWarUpdate.status, clanWarUpdate.scoreOne, clanWarUpdate.scoreTwo, clanWarUpdate.warId, clanWarUpdate.myWarId);
    }

    public PlayerMode getPlayerMode() {
        return playerMode;
    }

    /**
     * Inside the 10000 ms warning window, which opens at idleTime 170000, listeners get -1 to
     * clear the warning; at 172000, for example, 180000 - 172000 = 8000 so the -1 is sent. Since
     * setState calls this, every state change does the same.
     */
    public synchronized void resetIdle() {
        if (180000 - idleTime <= 10000) {
            for (StateListener stateListener : stateListeners)
                stateListener.onIdleWarning(-1);
        }
        idleTime = 0;
    }

    /**
     * Sends only while the player is not playing; an arena or tourney spectator asking for -1 is
     * sent -2, and the game's spectateTarget is updated before sending.
     */
    public synchronized void sendSpectateTarget(int newTarget) {
        GameInstance gameInstance = getGame();
        if (!gameInstance.playing) {
            resetIdle();
            if ((gameInstance.arenaMatch || gameInstance.tourney) && spectating && newTarget == -1)
                newTarget = -2;

            gameInstance.spectateTarget = newTarget;
            PacketBuffer buffer = new PacketBuffer();
            connection.send(SpectateMessage.build(buffer, getPlayerId(), newTarget));
        }
    }

    /**
     * Ends the session and the loop, clears the listener sets named below, and drops app and game;
     * afterwards getGame() returns null and the methods that forward to the game throw.
     */
    public synchronized void dispose() {
        disconnectIfActive();
        stateListeners.clear();
        chatListeners.clear();
        clanWarListeners.clear();
        accountStatusListeners.clear();
        friendChatListeners.clear();
        joinListeners.clear();
        chatHistoryListeners.clear();
        tourneyListeners.clear();
        app = null;
        synchronized(lock) {
            game.eventHandler = null;
            game = null;
        }

        disposed = true;
    }

    /**
     * After dispose this does nothing, so a disposed client is neither disconnected nor stopped a
     * second time.
     */
    public synchronized void disconnectIfActive() {
        if (!disposed) {
            disconnect();
            stopThread();
        }
    }

    /**
     * JOIN_MY_MATCH clears reconnecting so the match that follows is not entered as a spectator;
     * the current lobby id goes with every action.
     */
    public synchronized void sendTourneyAction(TourneyAction tourneyAction, boolean playAgain, boolean podium, int targetClientId) {
        resetIdle();
        if (tourneyAction == TourneyAction.JOIN_MY_MATCH)
            reconnecting = false;
        PacketBuffer buffer = new PacketBuffer();
        connection.send(TourneyActionMessage.build(buffer, getPlayerId(), getLobbyId(), tourneyAction, playAgain, podium, targetClientId));
    }

    /**
     * Clears reconnecting so the game that follows is entered as a participant; the random and
     * chores flags are passed in that order to the builder.
     */
    public synchronized void sendArenaRequest(ArenaMode arenaMode, boolean chores, boolean random) {
        reconnecting = false;
        PacketBuffer buffer = new PacketBuffer();
        connection.send(ArenaRequestMessage.build(buffer, getPlayerId(), arenaMode, random, chores));
    }

    public synchronized void sendLeaveGame() {
        PacketBuffer buffer = new PacketBuffer();
        connection.send(LeaveGameMessage.build(buffer, getPlayerId()));
    }

    public synchronized void sendTeamArenaLeave() {
        PacketBuffer buffer = new PacketBuffer();
        connection.send(TeamArenaLeaveMessage.build(buffer, getPlayerId()));
    }

    /**
     * Keeps the built bytes in lastPacket so resendLastPacket can send the same request again.
     */
    public synchronized void sendRequest(int requestType, boolean enabled) {
        reconnecting = false;
        lastPacket = RequestMessage.build(new PacketBuffer(), getPlayerId(), requestType, enabled);
        connection.send(lastPacket);
    }

    /**
     * Does nothing until sendRequest has run once.
     */
    public synchronized void resendLastPacket() {
        if (lastPacket != null) {
            reconnecting = false;
            connection.send(lastPacket);
        }
    }

    /**
     * Runs on the caller's thread, not the client thread. Game-tracked types are handed to the
     * game at once, queued types wait for processMessages, and a type in neither list is dropped.
     */
    @Override
    public void onRawPacket(RawPacket rawPacket) {
        if (isGameTrackedType(rawPacket.type))
            getGame().handleRawPacket(rawPacket);
        if (isQueuedType(rawPacket.type))
            receivedPackets.add(rawPacket);
    }

    /**
     * Only queues the message; it is handled later on the client thread.
     */
    @Override
    public void onMessage(NetMessage message) {
        pendingMessages.add(message);
    }

    /**
     * Unsynchronized read; the value changes whenever a game is rebuilt and is null after dispose.
     */
    public GameInstance getGame() {
        return game;
    }

    public Player getCurrentPlayer() {
        return getGame().getControlledPlayer();
    }

    /**
     * Stored on the game's pendingTarget; the game instance decides when to use it.
     */
    public void setPendingTarget(int pendingTarget) {
        getGame().pendingTarget.set(pendingTarget);
    }

    public boolean isSinglePlayer() {
        return singlePlayer;
    }
}
