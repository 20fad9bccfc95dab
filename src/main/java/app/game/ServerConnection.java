/*
 * Client-side controller for one game-server connection. Once startScheduler runs, run is called
 * every 10 ms. It first dispatches every packet added through enqueue, then decodes the raw frames
 * that onRawMessage accepted, and finally does periodic work: idle and timeout checks, batched
 * voice uploads and spawn fallbacks. dispatch routes each packet by type to a handler, which
 * updates connectionState (only through changeState), replaces or patches the current
 * BattleEngine, and notifies one listener set, often by posting runnables to an Android UI thread.
 * Outgoing requests are written through transport, which is the NetworkClient unless startSession
 * swaps in another PacketBuffer. Most methods lock this, and code that replaces currentSession
 * also holds stateLock.
 */
package app.game;

import app.model.ChatChannel;
import android.app.Activity;

import com.google.android.gms.internal.ads.l01;

import app.account.AccountListener;
import app.account.ExtraSettings;
import arena.ArenaMayhemMode;
import software.torrozo.nebuluous_engine.arenas.ArenaMode;
import app.arena.ChannelListener;
import app.async.ClientState;
import app.clan.ClanListener;
import app.codec.PayloadCodec;
import app.host.AppHost;
import app.lobby.TileListener;
import app.options.GameSettingsListener;
import app.packet2.AccountPacket;
import app.packet2.AccountStatePacket;
import app.packet2.AnnouncementPacket;
import net.ixvevel.ArenaStatusPacket;
import app.game.Attack;
import app.packet2.BasePacket;
import app.packet2.ChannelPacket;
import app.packet2.CharacterColorPacket;
import app.packet2.CharacterInfoPacket;
import app.packet2.ClanInfoPacket;
import app.packet2.ClanListPacket;
import app.packet2.ClientHandler;
import app.game.ClientInfo;
import app.packet2.ConfigPacket;
import app.packet2.CoordinatePacket;
import app.packet2.CountersPacket;
import app.packet2.DataPacket;
import net.ixvevel.DisconnectPacket;
import app.packet2.Endpoint;
import app.packet2.EntryListPacket;
import app.packet2.Frame;
import app.packet2.GroupPacket;
import app.packet2.ItemListPacket;
import app.packet2.ItemListPacket2;
import app.packet2.LobbyChangePacket;
import app.packet2.LoginPacket;
import app.packet2.MapChunkPacket;
import app.packet2.MatchStartPacket;
import app.packet2.ModePacket2;
import app.packet2.ModePacket3;
import app.packet2.ModeSyncMessage;
import app.packet2.NetworkClient;
import app.packet2.OptionalPacket;
import app.packet2.PacketBuffer;
import app.packet2.PacketWriter;
import app.packet2.PlayerAliasPacket;
import app.packet2.ProfilePacket2;
import app.packet2.RefreshPacket;
import app.packet2.RegionPacket;
import app.packet2.RoomConfigPacket;
import app.packet2.RoomNoticePacket;
import app.packet2.RoomSettings;
import app.packet2.Roster;
import app.packet2.SettingsPacket2;
import app.packet2.SettingsPacket3;
import app.packet2.SettingsPacket4;
import app.packet2.SimplePacket2;
import app.packet2.SpawnLayoutMessage;
import app.packet2.StateInfoPacket;
import app.packet2.StatusPacket;
import app.packet2.TagList;
import app.packet2.TeamListPacket;
import app.packet2.TypePacket;
import app.packet2.UnitUpdatePacket;
import app.tasks.UiTask;
import app.team.PlayerListener;
import app.timer.SocketCloseTask;
import app.ui2.ActionRunnable2;
import app.ui2.BattleRoyaleFragment;
import app.ui2.ClanHouseFragment;
import app.ui2.GameListUpdateRunnable;
import app.ui2.GameMenuFragment;
import app.ui2.MainThreadTask;
import app.ui2.RefreshRunnable;
import app.ui2.ThemedFragment;
import app.ui2.UiUpdateTask;
import app.ui2.UpdateRunnable;
import app.dialog.DialogHelper;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

import settings.AudioEngine;
import settings.RawPayload;
import software.torrozo.nebulous.application.MainActivity;

public final class ServerConnection implements Runnable, ClientHandler {
    /**
     * Static, so one pool of 13 threads serves every instance; sendUdpProbe submits its PingTask
     * jobs here.
     */
    public static final ExecutorService networkExecutor = Executors.newFixedThreadPool(13);
    /**
     * Held around every replacement of currentSession (constructor, startSession, connect,
     * restoreSession) and around onLobbyChange's room update, nested inside the monitor on this
     * when both are taken.
     */
    public final Object stateLock = new Object();
    /**
     * StateListener callbacks: state changes, connection state, idle warnings, timeouts, low frame
     * rate and online counts.
     */
    public final Set gameListeners = (Set) DialogHelper.newSet();
    /**
     * Chat-style packets that arrived in a game state while sessionHandler was null; queueOutgoing
     * caps it at 60 and setSessionHandler drains it.
     */
    public final LinkedList pendingMessages = new LinkedList<>();
    /**
     * ConnectionListener targets for chat and group messages while connectionState is not a game
     * state.
     */
    public final Set sessionListeners = (Set) DialogHelper.newSet();
    public final Set accountListeners = (Set) DialogHelper.newSet();
    public final Set channelListeners = (Set) DialogHelper.newSet();
    public final Set activityListeners = (Set) DialogHelper.newSet();
    public final Set noticeListeners = (Set) DialogHelper.newSet();
    public final Set settingsListeners = (Set) DialogHelper.newSet();
    public final Set memberListeners = (Set) DialogHelper.newSet();
    public final Set alertListeners = (Set) DialogHelper.newSet();
    public final Set viewListeners = (Set) DialogHelper.newSet();
    public final Set roomListeners = (Set) DialogHelper.newSet();
    public final Set friendListeners = (Set) DialogHelper.newSet();
    public final Set tileListeners = (Set) DialogHelper.newSet();
    public final Set playerListeners = (Set) DialogHelper.newSet();
    public final Set chatListeners = (Set) DialogHelper.newSet();
    public final Set configListeners = (Set) DialogHelper.newSet();
    // Most recently seen player records, capped at 100 entries.
    public final ConcurrentLinkedQueue gameOutgoingQueue = new ConcurrentLinkedQueue<>();
    /**
     * Default transport; connect and disconnect always restore it, and it is built with this
     * instance as its handler.
     */
    public final NetworkClient messageHandler = new NetworkClient(this);
    /**
     * currentTime of the last sign of server activity (clan info, clan list, type-22 packets,
     * connect, startScheduler); run disconnects once it is more than 10000 ms old while
     * protocolState is 2.
     */
    public final AtomicLong lastActivityTime = new AtomicLong(0L);
    /**
     * Byte chunks that run concatenates every 50 ms, compresses with PayloadCodec.compress and
     * sends as one DataPacket.
     */
    public final ConcurrentLinkedQueue pendingChunks = new ConcurrentLinkedQueue<>();
    public final PayloadCodec payloadCodec = new PayloadCodec(14, null);
    /**
     * Holds only the latest encoded request from sendPlayerList; run sends it at most once per
     * 1000 ms, so a newer request replaces an unsent older one.
     */
    public final AtomicReference sendBuffer = new AtomicReference<>();
    /**
     * Room id last reported by LobbyChangePacket or UnitUpdatePacket; left untouched while
     * replayMode is set.
     */
    public int currentIndex = -1;
    /**
     * Current group id, or -1 for none; onGroupUpdate sets it on action codes 1 or 2 and clears it
     * on 6, group chat for any other id is dropped, and sendGroupMessage addresses it.
     */
    public int currentVersion = -1;
    /**
     * updateRoomCache leaves any id contained here out of the cache.
     */
    public HashSet recentIds = new HashSet<>();
    /**
     * Milliseconds without local activity, raised by 10 per tick in run and zeroed by
     * resetIdleTimer; reaching 180000 (3600000 when isPremium) disconnects.
     */
    public long idleTime = 0L;
    public String lastMessageText = "";
    /**
     * Set the first time the local player's CharacterInfoPacket carries result 13; cleared by
     * disconnect and by run once the session is alive. While set, restoreSession and onProfile
     * leave the effect fields idle, and a target of -1 becomes -2.
     */
    public boolean wasAuthenticated = false;
    public float speedScale = 1.0F;
    public Effect primaryEffect = Effect.PRIMARY_IDLE;
    public int primaryCount = 0;
    public int secondaryCount = 0;
    public Effect effectC = Effect.EFFECT_C_IDLE;
    /**
     * Queue slot paired with effectC, from the latest SettingsPacket4 or StateInfoPacket.
     */
    public int waitSlot = -1;
    public Effect effectD = Effect.EFFECT_D_IDLE;
    public int effectIndexD = -1;
    public Effect effectE = Effect.EFFECT_E_IDLE;
    public Effect effectF = Effect.EFFECT_F_IDLE;
    public int extraCountA = 0;
    public int extraCountB = 0;
    /**
     * Mode index asked for by setMode, -1 for none; in SELECT_MODE run resends it every tick until
     * pendingSlot matches it.
     */
    public int pendingIndex = -1;
    /**
     * Value last reported through setPhase, either from a type-96 packet or a local reset to -1.
     */
    public int pendingSlot = -1;
    public boolean isPremium = false;
    /**
     * Single-thread scheduler that runs this every 10 ms; created by startScheduler and discarded
     * by shutdownExecutor.
     */
    public ScheduledExecutorService keepAliveExecutor = null;
    /**
     * Receives chat-style messages while in a game state; when null those messages wait in
     * pendingMessages.
     */
    public ConnectionListener sessionHandler = null;
    /**
     * Every send goes through this buffer, and getSeq and getAck read their numbers from it, so
     * swapping it changes the numbering of later packets.
     */
    public PacketBuffer transport = messageHandler;
    /**
     * Written only by changeState, which also notifies gameListeners.
     */
    public Effect connectionState = Effect.DISCONNECTED;
    /**
     * Milliseconds spent in SPAWNING or JOINING_ROOM; run falls back to IN_GAME or LOBBY once it
     * passes 1000.
     */
    public long idleTicks = 0L;
    /**
     * 1 after disconnect, 2 while talking to the server through connect or a join, 0 after
     * startSession; run's idle and timeout checks need 2, and sendChatMessage and sendChatTarget
     * do nothing at 0.
     */
    public byte protocolState = 1;
    /**
     * Whether a join request was sent from IN_GAME; a failed ModeSyncMessage returns to LOBBY only
     * when this is false.
     */
    public boolean wasInGame = false;
    public boolean closing = false;
    /**
     * Set by connect for AUTO_JOIN and by sendJoinRequest; restoreSession copies it into
     * replayMode and then clears it, and several other requests clear it first.
     */
    public boolean pendingFlag = false;
    /**
     * Id of the last chat-style message handled; a message carrying the same id is dropped.
     * Long.MAX_VALUE means none. Only the immediately preceding id is compared, across all message
     * kinds.
     */
    public long lastSequenceNumber = Long.MAX_VALUE;
    public byte[] pendingBytes = null;
    /**
     * Start of the 1000 ms throttle on join, spawn and arena requests; restoreSession also sets it
     * when it notifies.
     */
    public long lastNotifyTime = 0L;
    /**
     * While true, changeState switches state silently, canAct is false and room ids from the
     * server are not stored.
     */
    public boolean replayMode = false;
    /**
     * Earliest currentTime at which run may send the next batch from pendingChunks.
     */
    public long nextSendTime = 0L;
    /**
     * Time of the last incoming DataPacket, or -1 after run has already reported 400 ms of
     * silence.
     */
    public long lastFrameTime = 0L;
    public long currentTime = 0L;
    /**
     * When set, startMatch adds a hash token derived from it; pendingCount says for how many more
     * match starts it stays.
     */
    public Byte pendingByte = null;
    public int pendingCount = 0;
    /**
     * Last isBoosted value reported to the UI, so run posts a RefreshRunnable only on change.
     */
    public boolean lastBoosted = false;
    /**
     * Start of the current stretch of low frame averages while playing, or -1 when no stretch is
     * running.
     */
    public long firstIdleTime = -1L;
    /**
     * Last time run flushed sendBuffer, which spaces those sends at least 1000 ms apart.
     */
    public long lastPingTime = -1L;
    public int lastSlot = -1;
    public long lastWarnTime = 0L;
    public long lastErrorTime = 0L;
    public long lastLoopNanos = 0L;
    public GameEventListener context;
    public final AppHost callbackTarget;
    /**
     * The constructor sets it false; when true, run counts every tick as activity for the idle
     * timer.
     */
    public final boolean isTls;
    /**
     * Replaced, never mutated in place, when a connection or room starts; readers without the
     * monitor get whichever engine was last assigned.
     */
    public BattleEngine currentSession;
    /**
     * Raw frames accepted by onRawMessage and decoded by run after incomingQueue is empty.
     */
    public final ConcurrentLinkedQueue outboundQueue;
    /**
     * Already-decoded packets from enqueue, dispatched first on each tick.
     */
    public final ConcurrentLinkedQueue incomingQueue;
    /**
     * MapChunkPackets for a room other than the current one, held for flushQueued.
     */
    public final LinkedList deferredMessages;

    /**
     * Starts with an FFA BattleEngine on the NetworkClient with room id -1, so getSession has an
     * engine before any connect, and map chunks for real rooms are deferred until a room is set.
     */
    public ServerConnection(GameEventListener context, AppHost callbackTarget) {
        this.context = context;
        this.callbackTarget = callbackTarget;
        isTls = false;
        synchronized (stateLock) {
            currentSession = new BattleEngine(context, messageHandler, GameMode.FFA, 0, (byte) 0, (byte) 0, "NULL",
                    new byte[0], -1, (byte) 0, false, 0, 0, true, -1, false);
        }
        outboundQueue = new ConcurrentLinkedQueue<>();
        incomingQueue = new ConcurrentLinkedQueue<>();
        deferredMessages = new LinkedList<>();
    }

    /**
     * Not synchronized. It stores the state and slot, then posts an UpdateRunnable to each
     * listener's host activity. Every listener must be a BattleRoyaleFragment, and one without an
     * activity is skipped.
     */
    public final void onRoomUpdate(ModePacket2 packet) {
        this.effectD = packet.state;
        this.effectIndexD = packet.slot;
        for (PlayerListener listener : (Set<PlayerListener>) playerListeners) {
            Effect state = this.effectD;
            int slot = this.effectIndexD;
            ThemedFragment fragment = (BattleRoyaleFragment) listener;
            Activity activity = fragment.hostActivity;
            if (activity == null) {
                continue;
            }
            activity.runOnUiThread(new UpdateRunnable(fragment, state, slot, 0));
        }
    }

    /**
     * Sends only when protocolState is nonzero and the state is IN_GAME, SPAWNING, PLAYING or
     * LOBBY. The type-4 body is text (null becomes ""), -1 and the ack number; sendChatTarget uses
     * the same type with an empty text and a real target id.
     */
    public final synchronized void sendChatMessage(String text) {
        if (protocolState != 0) {
            Effect state = connectionState;
            if (state == Effect.IN_GAME || state == Effect.SPAWNING || state == Effect.PLAYING || state == Effect.LOBBY) {
                PacketWriter writer = new PacketWriter();
                PacketBuffer buffer = this.transport;
                int seq = getSeq();
                int ack = getAck();
                byte[] bytes;
                try {
                    BasePacket.writeHeader((byte) 4, seq, writer);
                    writer.writeUTF(text == null ? "" : text);
                    writer.writeInt(-1);
                    writer.writeInt(ack);
                } catch (Exception e) {
                    Level level = Level.SEVERE;
                    e.toString();
                    bytes = null;
                    buffer.writeBytes(bytes);
                    return;
                }
                bytes = writer.toByteArray();
                buffer.writeBytes(bytes);
            }
        }
    }

    /**
     * Refreshes the sender's cached name, then posts an UpdateRunnable of kind 6 with sender id
     * and name to every ActivityListener, each of which must be a MainActivity.
     */
    public final synchronized void onLobbyChat(AnnouncementPacket packet) {
        updateRoomCache(packet.senderId, packet.senderName, null, null, null, null, null, null);
        for (ActivityListener listener : (Set<ActivityListener>) activityListeners) {
            String senderName = packet.senderName;
            int senderId = packet.senderId;
            MainActivity activity = (MainActivity) listener;
            activity.runOnUiThread(new UpdateRunnable(activity, senderId, senderName, 6));
        }
    }

    /**
     * Text longer than 200 characters is cut to its first 200; a 250-character message loses its
     * last 50. The type-46 body is -1, target id, text, 0L and the ack number.
     */
    public final synchronized void sendRoomMessage(int targetId, String text) {
        resetIdleTimer();
        if (text.length() > 200) {
            text = text.substring(0, 200);
        }
        PacketWriter writer = new PacketWriter();
        PacketBuffer buffer = this.transport;
        int seq = getSeq();
        int ack = getAck();
        byte[] bytes;
        try {
            BasePacket.writeHeader((byte) 46, seq, writer);
            writer.writeInt(-1);
            writer.writeInt(targetId);
            writer.writeUTF(text);
            writer.writeLong(0L);
            writer.writeInt(ack);
        } catch (Exception e) {
            Level level = Level.SEVERE;
            e.toString();
            bytes = null;
            buffer.writeBytes(bytes);
            return;
        }
        bytes = writer.toByteArray();
        buffer.writeBytes(bytes);
    }

    /**
     * Posts a UiTask carrying sender id, alert type and text to every ActivityListener's UI
     * thread, without touching the player cache.
     */
    public final synchronized void onPlayerChat(StatusPacket packet) {
        for (ActivityListener listener : (Set<ActivityListener>) activityListeners) {
            AlertType alertType = packet.alertType;
            String text = packet.text;
            int senderId = packet.senderId;
            MainActivity activity = (MainActivity) listener;
            activity.runOnUiThread(new UiTask(activity, senderId, alertType, text));
        }
    }

    /**
     * Same 200-character cap as sendRoomMessage. The type-36 body carries an empty string before
     * the text, then 0L, a zero byte, the ack number and false.
     */
    public final synchronized void sendWhisper(int targetId, String text) {
        resetIdleTimer();
        if (text.length() > 200) {
            text = text.substring(0, 200);
        }
        PacketWriter writer = new PacketWriter();
        PacketBuffer buffer = this.transport;
        int seq = getSeq();
        int ack = getAck();
        byte[] bytes;
        try {
            BasePacket.writeHeader((byte) 36, seq, writer);
            writer.writeInt(-1);
            writer.writeInt(targetId);
            writer.writeUTF("");
            writer.writeUTF(text);
            writer.writeLong(0L);
            writer.writeByte(0);
            writer.writeInt(ack);
            writer.writeBoolean(false);
        } catch (Exception e) {
            Level level = Level.SEVERE;
            e.toString();
            bytes = null;
            buffer.writeBytes(bytes);
            return;
        }
        bytes = writer.toByteArray();
        buffer.writeBytes(bytes);
    }

    /**
     * Drops repeats of the last message id. In a game state the message goes to sessionHandler, or
     * into pendingMessages when none is set; otherwise it goes to every sessionListener. The
     * channel comes from the packet and the rank is always STANDARD.
     */
    public final synchronized void onStatusUpdate(AccountPacket packet) {
        long messageId = packet.messageId;
        if (messageId == lastSequenceNumber) {
            return;
        }
        lastSequenceNumber = messageId;
        if (connectionState.isGameState()) {
            ConnectionListener handler = this.sessionHandler;
            if (handler != null) {
                handler.onChatMessage(packet.sequence, packet.senderId, packet.senderName, ElementType.NONE,
                        packet.nameColors, packet.channel, GuildRank.STANDARD, packet.text, packet.timestamp);
            } else {
                queueOutgoing(packet);
            }
        } else {
            Iterator iterator = sessionListeners.iterator();
            while (iterator.hasNext()) {
                ((ConnectionListener) iterator.next()).onChatMessage(packet.sequence, packet.senderId,
                        packet.senderName, ElementType.NONE, packet.nameColors, packet.channel, GuildRank.STANDARD,
                        packet.text, packet.timestamp);
            }
        }
    }

    /**
     * Caps the name at 128 characters. Unlike most requests, the type-25 body ends without an ack
     * number: "", name, -1, 0L, two zero bytes and false.
     */
    public final synchronized void sendNickname(String name) {
        resetIdleTimer();
        if (name.length() > 128) {
            name = name.substring(0, 128);
        }
        PacketWriter writer = new PacketWriter();
        PacketBuffer buffer = this.transport;
        int seq = getSeq();
        byte[] bytes;
        try {
            BasePacket.writeHeader((byte) 25, seq, writer);
            writer.writeUTF("");
            writer.writeUTF(name);
            writer.writeInt(-1);
            writer.writeLong(0L);
            writer.writeByte(0);
            writer.writeByte(0);
            writer.writeBoolean(false);
        } catch (Exception e) {
            Level level = Level.SEVERE;
            e.toString();
            bytes = null;
            buffer.writeBytes(bytes);
            return;
        }
        bytes = writer.toByteArray();
        buffer.writeBytes(bytes);
    }

    /**
     * Every ChatListener must be a ClanHouseFragment; each one with a host activity gets an
     * ActionRunnable2 of kind 2 carrying the packet's adData.
     */
    public final synchronized void onTileUpdate(CharacterColorPacket packet) {
        for (ChatListener listener : (Set<ChatListener>) chatListeners) {
            l01 adData = packet.adData;
            ThemedFragment fragment = (ClanHouseFragment) listener;
            Activity activity = fragment.hostActivity;
            if (activity == null) {
                continue;
            }
            activity.runOnUiThread(new ActionRunnable2(fragment, 2, adData));
        }
    }

    /**
     * The value is narrowed to a short, so 70000 goes out as 4464, followed by the byte 10 and the
     * ack number in a type-66 packet.
     */
    public final synchronized void sendPing(int value) {
        PacketWriter writer = new PacketWriter();
        PacketBuffer buffer = this.transport;
        int seq = getSeq();
        short shortValue = (short) value;
        byte flag = (byte) 10;
        int ack = getAck();
        byte[] bytes;
        try {
            BasePacket.writeHeader((byte) 66, seq, writer);
            writer.writeShort(shortValue);
            writer.writeByte(flag);
            writer.writeInt(ack);
        } catch (Exception e) {
            Level level = Level.SEVERE;
            e.toString();
            bytes = null;
            buffer.writeBytes(bytes);
            return;
        }
        bytes = writer.toByteArray();
        buffer.writeBytes(bytes);
    }

    /**
     * Forwards the single settings value to every AccountListener.
     */
    public final synchronized void onFriendUpdate(SettingsPacket3 packet) {
        for (AccountListener listener : (Set<AccountListener>) accountListeners) {
            listener.onSettingsValue(packet.value);
        }
    }

    /**
     * setPhase(-1) clears pendingSlot, so run keeps resending pendingIndex until the server
     * reports it back through a type-96 packet.
     */
    public final synchronized void setMode(int index) {
        pendingIndex = index;
        setPhase(-1);
    }

    public final synchronized void onMemberUpdate(ItemListPacket2 packet) {
        for (AccountListener listener : (Set<AccountListener>) accountListeners) {
            ArrayList items = packet.items;
            listener.onItems(packet.category, items);
        }
    }

    /**
     * Encoding is left to SettingsPacket2.encode, which gets the current sequence and ack numbers.
     */
    public final synchronized void sendControl(byte first, byte second, int value) {
        PacketWriter writer = new PacketWriter();
        transport.writeBytes(SettingsPacket2.encode(writer, getSeq(), first, second, value, getAck()));
    }

    /**
     * Handles type 19 by handing the current engine to every AccountListener; the packet's own
     * fields are not read.
     */
    public final synchronized void notifyViewers() {
        BattleEngine session = this.currentSession;
        Iterator iterator = accountListeners.iterator();
        while (iterator.hasNext()) {
            ((AccountListener) iterator.next()).onSessionReady(session);
        }
    }

    /**
     * Ignored until the connection is established (any state but DISCONNECTED and the three
     * CONNECTING states). A request less than 1000 ms after the last one gets result 14 and leaves
     * lastNotifyTime unchanged: at currentTime 5000 with lastNotifyTime 4500 it is refused. An
     * accepted request sets pendingFlag, so the session that restoreSession builds next starts in
     * replay mode. The type-56 body begins with the ack number.
     */
    public final synchronized void sendJoinRequest(String name, int roomId, Record record, int first, int second,
            int third) {
        Effect state = connectionState;
        if (state != Effect.DISCONNECTED && state != Effect.CONNECTING_LOBBY && state != Effect.CONNECTING_GAME
                && state != Effect.CONNECTING_DIRECT) {
            resetIdleTimer();
            long now = currentTime;
            long sinceLast = now - lastNotifyTime;
            int recordId = -1;
            // Requests less than a second apart are rejected locally.
            if (sinceLast < 1000L) {
                Iterator iterator = viewListeners.iterator();
                while (iterator.hasNext()) {
                    ((MainActivity) (ViewListener) iterator.next()).showResult((byte) 14, -1, 0L);
                }
                return;
            }
            lastNotifyTime = now;
            lastMessageText = name;
            wasInGame = connectionState == Effect.IN_GAME;
            pendingFlag = true;
            protocolState = 2;
            if (record != null) {
                recordId = record.id;
            }
            PacketWriter writer = new PacketWriter();
            PacketBuffer buffer = this.transport;
            int seq = getSeq();
            int ack = this.transport.ackNumber();
            byte[] bytes;
            try {
                BasePacket.writeHeader((byte) 56, seq, writer);
                writer.writeInt(ack);
                writer.writeInt(roomId);
                writer.writeUTF(name);
                writer.writeInt(recordId);
                writer.writeInt(first);
                writer.writeInt(second);
                writer.writeInt(third);
            } catch (Exception e) {
                Level level = Level.SEVERE;
                e.toString();
                bytes = null;
                buffer.writeBytes(bytes);
                return;
            }
            bytes = writer.toByteArray();
            buffer.writeBytes(bytes);
            return;
        }
    }

    /**
     * The rank and score are kept locally only when the packet is about the targeted player
     * itself; a target of -1 resets primaryEffect. Listeners get the raw values in every case.
     */
    public final synchronized void onStateUpdate(ArenaStatusPacket packet) {
        int playerId = packet.playerId;
        int targetId = packet.targetId;
        if (playerId == targetId) {
            primaryEffect = packet.state;
            primaryCount = packet.rank;
            secondaryCount = packet.score;
        } else if (targetId == -1) {
            primaryEffect = Effect.PRIMARY_IDLE;
        }
        for (AccountListener listener : (Set<AccountListener>) accountListeners) {
            Effect state = packet.state;
            listener.onArenaStatus(packet.rank, packet.score, packet.playerId, packet.targetId, state);
        }
    }

    /**
     * Type-56 request with no name, room -1 and fixed extras -1, 0, -1, identifying the target by
     * the record's id.
     */
    public final synchronized void joinWithSession(Record record) {
        sendJoinRequest("", -1, record, -1, 0, -1);
    }

    /**
     * Caches the joining player's name, element, alias and colours before the engine applies the
     * packet.
     */
    public final synchronized void onRoomJoin(ClientInfo packet) {
        updateRoomCache(packet.accountId, packet.name, packet.elementType, null, null, packet.alias,
                packet.aliasColors, packet.nameColors);
        currentSession.apply(packet);
    }

    /**
     * Type-56 request for a known room id with no record, so the record field is -1.
     */
    public final synchronized void joinByIndex(int roomId) {
        sendJoinRequest("", roomId, null, -1, 0, -1);
    }

    /**
     * On RESULT_OK it advances CONNECTING_GAME to IN_GAME or CONNECTING_LOBBY to LOBBY, stores
     * speed and room id, and replays deferred map chunks for that room. A new max-player count is
     * requested only when it differs and lies between 1 and 64. On failure, result code 0 maps to
     * 0, 1 to 4, 3 to 16 and any other code to 6 before it is shown.
     */
    public final synchronized void onLobbyChange(LobbyChangePacket packet) {
        if (packet.result == Effect.RESULT_OK) {
            if (connectionState == Effect.CONNECTING_GAME) {
                changeState(Effect.IN_GAME, true);
            }
            if (connectionState == Effect.CONNECTING_LOBBY) {
                changeState(Effect.LOBBY, true);
            }
            speedScale = packet.speedScale;
            if (!replayMode) {
                currentIndex = packet.roomId;
            }
            if (packet.roomId != -1) {
                int roomId;
                synchronized (stateLock) {
                    BattleEngine session = this.currentSession;
                    int maxPlayers = session.maxPlayers;
                    byte requested = packet.maxPlayers;
                    if (maxPlayers != requested && requested >= 1 && requested <= 64) {
                        session.requestedMaxPlayers.set(requested);
                    }
                    roomId = session.roomId = packet.roomId;
                }
                flushQueued(roomId);
            }
        } else {
            for (ViewListener listener : (Set<ViewListener>) viewListeners) {
                byte code = packet.result.code;
                int result = code != 0 ? code != 1 ? code != 3 ? 6 : 16 : 4 : 0;
                int errorValue = packet.errorValue;
                ((MainActivity) listener).showResult((byte) result, errorValue, 0L);
            }
        }
    }

    /**
     * Sets the engine's atomic flag without locking, so it reaches whichever engine is current at
     * that moment.
     */
    public final void markReady() {
        currentSession.readyFlag.set(true);
    }

    /**
     * Reached from dispatch for type 7; it disconnects and notifies.
     */
    public final synchronized void stopSession() {
        disconnect(true);
    }

    /**
     * Used for a connection over a caller-supplied PacketBuffer. protocolState becomes 0, so
     * sendChatMessage and sendChatTarget stay silent, and campaign modes always get world size 14.
     * onPacket reports the state as it was before CONNECTING_GAME is set. The join packet uses
     * sequence 0 and writes 1 and 1215 before the JoinRequest body.
     */
    public final void startSession(GameMode mode, PacketBuffer buffer, int worldSize, String roomName, byte subVariant,
            int roomId, boolean ranked, int timeLimit, String playerName, ElementType elementType, byte colorCount,
            byte[] nameColors, ItemType firstItem, ItemType secondItem, float scale, Terrain terrain, int hatId,
            int haloId, byte skinFlags, int skinId, String clanName, TerrainType terrainType, int petId,
            byte playerCount, ItemType2 extraItem, boolean replay, byte particleId, String alias, int aliasColor,
            int levelId, Skin skin, byte[] aliasColors, boolean privateMode, boolean extraFlag) {
        synchronized (this) {
            replayMode = replay;
            int size = mode != GameMode.CAMPAIGN && mode != GameMode.CAMPAIGN_2 ? worldSize : 14;
            pendingFlag = false;
            this.transport = buffer;
            protocolState = 0;
            primaryEffect = Effect.PRIMARY_IDLE;
            effectE = Effect.EFFECT_E_IDLE;
            effectF = Effect.EFFECT_F_IDLE;
            effectC = Effect.EFFECT_C_IDLE;
            effectD = Effect.EFFECT_D_IDLE;
            waitSlot = -1;
            BattleEngine session;
            synchronized (stateLock) {
                currentSession.setActive(false);
                session = currentSession = new BattleEngine(context, buffer, mode, size, (byte) 0, subVariant,
                        roomName, new byte[0], roomId, protocolState, ranked, timeLimit,
                        GameWorld.maxPlayers(playerCount, mode), true, -1, extraFlag);
            }
            session.privateMode = privateMode;
            onPacket(connectionState);
            lastMessageText = roomName;
            Endpoint endpoint = new Endpoint();
            endpoint.version = 1215;
            JoinRequest request = new JoinRequest(endpoint, new byte[0], new Toggles(), playerName, elementType,
                    colorCount, nameColors, firstItem, secondItem, scale, terrain, hatId, haloId, skinFlags, skinId,
                    clanName, terrainType, petId, extraItem, particleId, alias, aliasColor, levelId, skin,
                    aliasColors, false);
            PacketWriter writer = new PacketWriter();
            byte[] bytes;
            try {
                BasePacket.writeHeader((byte) 6, 0, writer);
                writer.writeInt(1);
                writer.writeShort(1215);
                request.write(writer);
                bytes = writer.toByteArray();
            } catch (Exception e) {
                Level level = Level.SEVERE;
                e.toString();
                bytes = null;
            }
            buffer.writeBytes(bytes);
            changeState(Effect.CONNECTING_GAME, true);
        }
    }

    /**
     * Any result moves protocolState to 2. Result 0 rebuilds the session with notify on, halving
     * the world size in HALF_SIZE (200 becomes 100). Any other result returns to LOBBY unless the
     * request came from IN_GAME. Every ViewListener is shown the result, player id and ban time
     * either way.
     */
    public final void onSessionStart(ModeSyncMessage packet) {
        synchronized (this) {
            protocolState = 2;
            if (packet.result == 0) {
                GameMode mode = packet.mode;
                restoreSession(mode, mode == GameMode.HALF_SIZE ? packet.worldSize / 2 : packet.worldSize,
                        packet.variant, packet.subVariant, packet.roomName, packet.roomNameColors, packet.roomId,
                        (byte) 2, packet.ranked, packet.timeLimit, packet.effectEFlag, packet.primaryFlag,
                        packet.effectFFlag, packet.featureEnabled, packet.featureValue, packet.effectCFlag,
                        packet.extraSettings, packet.effectCAltFlag, packet.maxPlayers, true, packet.extraValue,
                        packet.extraFlag);
            } else if (!wasInGame) {
                changeState(Effect.LOBBY, true);
            }
            for (ViewListener listener : (Set<ViewListener>) viewListeners) {
                byte result = packet.result;
                long banTime = packet.banTime;
                int playerId = packet.playerId;
                ((MainActivity) listener).showResult(result, playerId, banTime);
            }
        }
    }

    /**
     * Returns at once while closing is set; otherwise it deactivates the engine before
     * disconnecting so it stops before the state change is announced, then stops the scheduler.
     */
    public final synchronized void endSession() {
        if (closing) {
            return;
        }
        currentSession.setActive(false);
        disconnect(true);
        shutdownExecutor();
    }

    /**
     * Drops repeats of the last message id, refreshes the cached sender and passes the event type
     * and both ids to every FriendListener.
     */
    public final synchronized void onRoomEvent(Attack packet) {
        long eventId = packet.eventId;
        if (eventId == lastSequenceNumber) {
            return;
        }
        lastSequenceNumber = eventId;
        updateRoomCache(packet.senderId, null, null, null, null, null, null, null);
        for (FriendListener listener : (Set<FriendListener>) friendListeners) {
            listener.onFriendEvent(packet.eventType, packet.senderId, packet.targetId);
        }
    }

    /**
     * Waits up to 500 ms for a running tick to finish. An interruption is swallowed. The field is
     * cleared so that startScheduler can create a new executor.
     */
    public final synchronized void shutdownExecutor() {
        ExecutorService executor = this.keepAliveExecutor;
        if (executor == null) {
            return;
        }
        executor.shutdown();
        try {
            this.keepAliveExecutor.awaitTermination(500L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Level level = Level.SEVERE;
            e.getMessage();
        }
        this.keepAliveExecutor = null;
    }

    /**
     * Repeat detection here uses the engine's own lastUpdateId, not lastSequenceNumber. After the
     * routing used by the other chat handlers, the engine applies the packet whether the message
     * was delivered or buffered.
     */
    public final synchronized void onRoomSettings(RoomSettings packet) {
        BattleEngine session = this.currentSession;
        long messageId = packet.messageId;
        if (messageId == session.lastUpdateId) {
            return;
        }
        session.lastUpdateId = messageId;
        updateRoomCache(packet.senderId, packet.senderName, packet.elementType, null, null, null, null,
                packet.nameColors);
        if (connectionState.isGameState()) {
            ConnectionListener handler = this.sessionHandler;
            if (handler != null) {
                handler.onTeamMessage(packet.sequence, packet.senderId, packet.senderName, packet.text,
                        packet.elementType, packet.clanRole, packet.timestamp, packet.verified, packet.nameColors);
            } else {
                queueOutgoing(packet);
            }
        } else {
            for (ConnectionListener listener : (Set<ConnectionListener>) sessionListeners) {
                listener.onTeamMessage(packet.sequence, packet.senderId, packet.senderName, packet.text,
                        packet.elementType, packet.clanRole, packet.timestamp, packet.verified, packet.nameColors);
            }
        }
        session.apply(packet);
    }

    /**
     * State 3 clears pendingFlag. The value is written only when hasValue is true, so the type-86
     * packet is four bytes longer in that case.
     */
    public final synchronized void sendStateChange(byte state, boolean first, boolean hasValue, int value) {
        resetIdleTimer();
        if (state == 3) {
            pendingFlag = false;
        }
        PacketWriter writer = new PacketWriter();
        PacketBuffer buffer = this.transport;
        int seq = getSeq();
        int ack = getAck();
        byte[] bytes;
        try {
            BasePacket.writeHeader((byte) 86, seq, writer);
            writer.writeInt(ack);
            writer.writeByte(state);
            writer.writeBoolean(first);
            writer.writeBoolean(hasValue);
            if (hasValue) {
                writer.writeInt(value);
            }
        } catch (Exception e) {
            Level level = Level.SEVERE;
            e.toString();
            bytes = null;
            buffer.writeBytes(bytes);
            return;
        }
        bytes = writer.toByteArray();
        buffer.writeBytes(bytes);
    }

    /**
     * A chunk for the current room caches every player entry and is applied at once; any other
     * chunk waits in deferredMessages until flushQueued.
     */
    public final synchronized void onPacket2(MapChunkPacket packet) {
        BattleEngine session = this.currentSession;
        if (packet.roomId == session.roomId) {
            for (PlayerEntry entry : (ArrayList<PlayerEntry>) packet.entries) {
                updateRoomCache(entry.accountId, entry.name, entry.elementType, null, null, entry.alias,
                        entry.aliasColors, entry.nameColors);
            }
            session.apply(packet);
        } else {
            // Held until the matching room becomes current.
            deferredMessages.add(packet);
        }
    }

    /**
     * Every call refreshes lastActivityTime, which restarts run's 10-second timeout, but only the
     * first creates the executor. It starts at once and repeats every 10,000,000 ns, which is 10
     * ms.
     */
    public final synchronized void startScheduler() {
        lastActivityTime.set(currentTime);
        if (keepAliveExecutor != null) {
            return;
        }
        (keepAliveExecutor = Executors.newSingleThreadScheduledExecutor())
                .scheduleAtFixedRate(this, 0L, 10000000L, TimeUnit.NANOSECONDS);
    }

    /**
     * Not synchronized. A repeated id is dropped first, then a message for a group other than
     * currentVersion is dropped without recording its id. Delivery follows the same handler,
     * buffer or listeners rule as the other chat handlers.
     */
    public final void onRoomList2(CountersPacket packet) {
        long messageId = packet.messageId;
        if (messageId == lastSequenceNumber) {
            return;
        }
        if (packet.groupId != currentVersion) {
            return;
        }
        lastSequenceNumber = messageId;
        if (connectionState.isGameState()) {
            ConnectionListener handler = this.sessionHandler;
            if (handler != null) {
                handler.onGroupChat(packet.sequence, packet.senderId, packet.senderName, packet.nameColors,
                        packet.text, packet.timestamp);
            } else {
                queueOutgoing(packet);
            }
        } else {
            Iterator iterator = sessionListeners.iterator();
            while (iterator.hasNext()) {
                ((ConnectionListener) iterator.next()).onGroupChat(packet.sequence, packet.senderId,
                        packet.senderName, packet.nameColors, packet.text, packet.timestamp);
            }
        }
    }

    /**
     * Keeps gameOutgoingQueue in least-recently-updated order. An existing entry is pulled out and
     * re-added at the tail, null arguments keep earlier values, and ids of 0 or less or found in
     * recentIds are skipped. Adding the 101st distinct id evicts the head. The id must not be
     * null, because it is unboxed.
     */
    public final synchronized void updateRoomCache(Integer id, String name, ElementType elementType, String clanName,
            byte[] clanColors, String alias, byte[] aliasColors, byte[] nameColors) {
        if (id.intValue() > 0 && !recentIds.contains(id)) {
            Iterator iterator = gameOutgoingQueue.iterator();
            RoomCacheEntry entry;
            while (true) {
                if (!iterator.hasNext()) {
                    entry = null;
                    break;
                }
                entry = (RoomCacheEntry) iterator.next();
                if (entry.id == id.intValue()) {
                    iterator.remove();
                    break;
                }
            }
            if (entry == null) {
                entry = new RoomCacheEntry(id);
            }
            if (name != null) {
                entry.name = name;
            }
            if (elementType != null) {
                entry.elementType = elementType;
            }
            if (nameColors != null) {
                entry.nameColors = nameColors;
            }
            if (clanName != null) {
                entry.clanName = clanName;
            }
            if (clanColors != null) {
                entry.clanColors = clanColors;
            }
            if (alias != null) {
                entry.alias = alias;
            }
            if (aliasColors != null) {
                entry.aliasColors = aliasColors;
            }
            gameOutgoingQueue.add(entry);
            if (gameOutgoingQueue.size() > 100) {
                gameOutgoingQueue.remove();
            }
            return;
        }
    }

    /**
     * Not synchronized. Action codes 1 and 2 adopt the packet's group id and code 6 clears it
     * before the status is routed like other chat messages, so later group chat is filtered
     * against the new id.
     */
    public final void onGroupUpdate(GroupPacket packet) {
        long messageId = packet.messageId;
        if (messageId == lastSequenceNumber) {
            return;
        }
        lastSequenceNumber = messageId;
        byte code = packet.action.code;
        if (code != 1 && code != 2) {
            if (code == 6) {
                currentVersion = -1;
            }
        } else {
            currentVersion = packet.groupId;
        }
        if (connectionState.isGameState()) {
            ConnectionListener handler = this.sessionHandler;
            if (handler != null) {
                handler.onGroupStatus(packet.action, packet.groupId, packet.details);
            } else {
                queueOutgoing(packet);
            }
        } else {
            Iterator iterator = sessionListeners.iterator();
            while (iterator.hasNext()) {
                ((ConnectionListener) iterator.next()).onGroupStatus(packet.action, packet.groupId, packet.details);
            }
        }
    }

    /**
     * Only the first, second and third sections are flagged, so AccountStatePacket.encode writes
     * just those three id and time pairs with the sequence number.
     */
    public final synchronized void sendTimedAction(int firstId, long firstTime, byte secondType, long secondTime,
            int thirdId, long thirdTime) {
        AccountStatePacket packet = new AccountStatePacket();
        packet.seq = getSeq();
        packet.hasName = false;
        packet.hasColors = false;
        packet.hasFirst = true;
        packet.firstId = firstId;
        packet.firstTime = firstTime;
        packet.hasExtra = false;
        packet.hasSecond = true;
        packet.secondType = secondType;
        packet.secondTime = secondTime;
        packet.hasThird = true;
        packet.thirdId = thirdId;
        packet.thirdTime = thirdTime;
        packet.hasOptionA = false;
        packet.hasOptionB = false;
        packet.hasOptionC = false;
        transport.writeBytes(packet.encode(new PacketWriter()));
    }

    /**
     * Not synchronized. Checks the repeat and the group id in the same order as onRoomList2, then
     * routes a sender, text and name group event.
     */
    public final void onTimeSyncAck(ChannelPacket packet) {
        long messageId = packet.messageId;
        if (messageId == lastSequenceNumber) {
            return;
        }
        if (packet.groupId != currentVersion) {
            return;
        }
        lastSequenceNumber = messageId;
        if (connectionState.isGameState()) {
            ConnectionListener handler = this.sessionHandler;
            if (handler != null) {
                handler.onGroupEvent(packet.senderId, packet.text, packet.senderName);
            } else {
                queueOutgoing(packet);
            }
        } else {
            Iterator iterator = sessionListeners.iterator();
            while (iterator.hasNext()) {
                ((ConnectionListener) iterator.next()).onGroupEvent(packet.senderId, packet.text, packet.senderName);
            }
        }
    }

    /**
     * ROOM_JOINED moves to IN_ROOM and anything else to LOBBY. The shown code maps 0 to 0, 1 to 1,
     * 2 or 3 to 2 and any other code to 6.
     */
    public final synchronized void onSeatUpdate(ModePacket3 packet) {
        if (packet.result == Effect.ROOM_JOINED) {
            changeState(Effect.IN_ROOM, true);
        } else {
            changeState(Effect.LOBBY, true);
        }
        for (ViewListener listener : (Set<ViewListener>) viewListeners) {
            byte code = packet.result.code;
            int result;
            if (code != 0) {
                if (code != 1) {
                    result = 2;
                    if (code != 2 && code != 3) {
                        result = 6;
                    }
                } else {
                    result = 1;
                }
            } else {
                result = 0;
            }
            int value = packet.value;
            ((MainActivity) listener).showResult((byte) result, value, 0L);
        }
    }

    /**
     * Result 0 resets every effect field and waitSlot before entering IN_ROOM; any other result
     * returns to LOBBY. The raw result goes to the viewers.
     */
    public final synchronized void onConnectionReset(TypePacket packet) {
        if (packet.result == 0) {
            primaryEffect = Effect.PRIMARY_IDLE;
            effectE = Effect.EFFECT_E_IDLE;
            effectF = Effect.EFFECT_F_IDLE;
            effectC = Effect.EFFECT_C_IDLE;
            effectD = Effect.EFFECT_D_IDLE;
            waitSlot = -1;
            changeState(Effect.IN_ROOM, true);
        } else {
            changeState(Effect.LOBBY, true);
        }
        for (ViewListener listener : (Set<ViewListener>) viewListeners) {
            byte result = packet.result;
            int value = packet.value;
            ((MainActivity) listener).showResult(result, value, 0L);
        }
    }

    /**
     * Handles type 32: only IN_ROOM and JOINING_ROOM fall back to LOBBY, and other states are left
     * as they are.
     */
    public final synchronized void onIdle() {
        Effect state = connectionState;
        if (state == Effect.IN_ROOM || state == Effect.JOINING_ROOM) {
            changeState(Effect.LOBBY, true);
        }
    }

    /**
     * Counts as server activity for the timeout before passing the clan info on.
     */
    public final synchronized void onRoomList(ClanInfoPacket packet) {
        lastActivityTime.set(currentTime);
        Iterator iterator = roomListeners.iterator();
        while (iterator.hasNext()) {
            ((ClanListener) iterator.next()).onClanInfo(packet.info);
        }
    }

    /**
     * Forces IN_ROOM, caches the first count entries from the parallel ids, names, types and
     * colors lists (each must have at least count elements), then gives listeners the full lists
     * and total.
     */
    public final synchronized void onRoomBatch(ClanListPacket packet) {
        lastActivityTime.set(currentTime);
        Effect state = connectionState;
        Effect inRoom = Effect.IN_ROOM;
        if (state != inRoom) {
            changeState(inRoom, true);
        }
        for (int i = 0; i < packet.count; i++) {
            updateRoomCache((Integer) packet.ids.get(i), (String) packet.names.get(i),
                    (ElementType) packet.types.get(i), null, null, null, null, (byte[]) packet.colors.get(i));
        }
        for (ClanListener listener : (Set<ClanListener>) roomListeners) {
            ArrayList names = packet.names;
            ArrayList types = packet.types;
            ArrayList ids = packet.ids;
            listener.onClanList(packet.total, names, types, ids, packet.colors, packet.ranks);
        }
    }

    /**
     * Always false in replay mode; otherwise true only in IN_GAME, LOBBY, SPAWNING, JOINING_ROOM,
     * PLAYING and IN_ROOM.
     */
    public final boolean canAct() {
        if (!replayMode) {
            Effect state = connectionState;
            if (state == Effect.IN_GAME || state == Effect.LOBBY || state == Effect.SPAWNING
                    || state == Effect.JOINING_ROOM || state == Effect.PLAYING || state == Effect.IN_ROOM) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the sender's clan name in the cache, then posts a UiTask of kind 2 with notice type,
     * sender and clan to every NoticeListener.
     */
    public final synchronized void onLobbyNotice(RoomNoticePacket packet) {
        updateRoomCache(packet.senderId, null, null, packet.clanName, null, null, null, null);
        for (NoticeListener listener : (Set<NoticeListener>) noticeListeners) {
            NoticeType noticeType = packet.noticeType;
            String clanName = packet.clanName;
            int senderId = packet.senderId;
            MainActivity activity = (MainActivity) listener;
            activity.runOnUiThread(new UiTask(activity, noticeType, senderId, clanName, 2));
        }
    }

    /**
     * The probe runs on the shared pool while a separate java.util.Timer, created on every call,
     * closes the socket 2000 ms later. If the socket cannot be opened, nothing is submitted.
     */
    public final synchronized void sendUdpProbe(String host, int port, PingListener listener) {
        try {
            DatagramSocket socket = new DatagramSocket();
            networkExecutor.submit(new PingTask(this, listener, socket, host, port));
            // Closes the socket after two seconds.
            new Timer().schedule(new SocketCloseTask(this, 2, socket), 2000L);
        } catch (SocketException e) {
            Level level = Level.SEVERE;
            e.getMessage();
        }
    }

    /**
     * Packets about other players are cached and applied with no state change. For the local
     * player, the first result 13 marks a special event and sets wasAuthenticated. From IN_GAME or
     * SPAWNING, a nonzero result while dead returns to IN_GAME and anything else moves to PLAYING,
     * before the engine applies the packet.
     */
    public final synchronized void onGameUpdate(CharacterInfoPacket packet) {
        BattleEngine session = this.currentSession;
        updateRoomCache(packet.accountId, packet.name, packet.elementType, null, null, packet.alias,
                packet.aliasColors, packet.nameColors);
        if (packet.playerId != transport.playerId()) {
            session.apply(packet);
            return;
        }
        if (packet.result == 13 && !wasAuthenticated) {
            session.markSpecialEvent();
            wasAuthenticated = true;
        }
        Effect state = connectionState;
        Effect inGame = Effect.IN_GAME;
        if (state == inGame || state == Effect.SPAWNING) {
            if (packet.result != 0 && !session.alive) {
                changeState(inGame, true);
            } else {
                changeState(Effect.PLAYING, true);
            }
        }
        session.apply(packet);
        for (ViewListener listener : (Set<ViewListener>) viewListeners) {
            byte result = packet.result;
            long value = packet.value;
            int accountId = packet.accountId;
            ((MainActivity) listener).showResult(result, accountId, value);
        }
    }

    /**
     * Not synchronized. Every ConfigListener must be a GameMenuFragment, and each with a host
     * activity gets a UiUpdateTask of kind 0 so it can re-read pendingSlot.
     */
    public final void setPhase(int slot) {
        pendingSlot = slot;
        Iterator iterator = configListeners.iterator();
        while (iterator.hasNext()) {
            GameMenuFragment fragment = (GameMenuFragment) (ConfigListener) iterator.next();
            Activity activity = fragment.hostActivity;
            if (activity == null) {
                continue;
            }
            activity.runOnUiThread(new UiUpdateTask(fragment, 0));
        }
    }

    /**
     * Clan messages: a repeated id is dropped, the sender's clan is cached, then the message is
     * routed by the same game-state rule.
     */
    public final synchronized void onMatchUpdate(PlayerAliasPacket packet) {
        long messageId = packet.messageId;
        if (messageId == lastSequenceNumber) {
            return;
        }
        lastSequenceNumber = messageId;
        updateRoomCache(packet.senderId, null, null, packet.clanName, null, null, null, null);
        if (connectionState.isGameState()) {
            ConnectionListener handler = this.sessionHandler;
            if (handler != null) {
                handler.onClanMessage(packet.sequence, packet.senderId, packet.senderName, packet.clanName,
                        packet.clanColors, packet.text, packet.timestamp);
            } else {
                queueOutgoing(packet);
            }
        } else {
            Iterator iterator = sessionListeners.iterator();
            while (iterator.hasNext()) {
                ((ConnectionListener) iterator.next()).onClanMessage(packet.sequence, packet.senderId,
                        packet.senderName, packet.clanName, packet.clanColors, packet.text, packet.timestamp);
            }
        }
    }

    /**
     * Ignored while the player is alive. With effect E enabled or TEAM_MODE, after authentication,
     * a target of -1 is stored as -2; any other value is stored as given.
     */
    public final synchronized void setTurnState(int target) {
        BattleEngine session = this.currentSession;
        if (!session.alive) {
            resetIdleTimer();
            session.requestedTarget = (session.effectEEnabled || session.mode == GameMode.TEAM_MODE)
                    && wasAuthenticated && target == -1 ? -2 : target;
        }
    }

    /**
     * LEAVE_REQUEST clears pendingFlag before the state's one-byte code is sent in a type-111
     * packet.
     */
    public final synchronized void sendState(Effect state) {
        resetIdleTimer();
        if (state == Effect.LEAVE_REQUEST) {
            pendingFlag = false;
        }
        PacketWriter writer = new PacketWriter();
        PacketBuffer buffer = this.transport;
        int seq = getSeq();
        int ack = getAck();
        byte[] bytes;
        try {
            BasePacket.writeHeader((byte) 111, seq, writer);
            writer.writeInt(ack);
            writer.writeByte(state.code);
        } catch (Exception e) {
            Level level = Level.SEVERE;
            e.toString();
            bytes = null;
            buffer.writeBytes(bytes);
            return;
        }
        bytes = writer.toByteArray();
        buffer.writeBytes(bytes);
    }

    /**
     * Whispers: a repeated id is dropped and the sender is cached, then the message is delivered
     * with channel WHISPER and rank NONE.
     */
    public final synchronized void onScoreUpdate(ProfilePacket2 packet) {
        long messageId = packet.messageId;
        if (messageId == lastSequenceNumber) {
            return;
        }
        lastSequenceNumber = messageId;
        updateRoomCache(packet.senderId, packet.senderName, packet.elementType, null, null, null, null,
                packet.nameColors);
        if (connectionState.isGameState()) {
            ConnectionListener handler = this.sessionHandler;
            if (handler != null) {
                handler.onChatMessage(packet.sequence, packet.senderId, packet.senderName, packet.elementType,
                        packet.nameColors, ChatChannel.WHISPER, GuildRank.NONE, packet.text, packet.timestamp);
            } else {
                queueOutgoing(packet);
            }
        } else {
            Iterator iterator = sessionListeners.iterator();
            while (iterator.hasNext()) {
                ((ConnectionListener) iterator.next()).onChatMessage(packet.sequence, packet.senderId,
                        packet.senderName, packet.elementType, packet.nameColors, ChatChannel.WHISPER,
                        GuildRank.NONE, packet.text, packet.timestamp);
            }
        }
    }

    /**
     * The queue is copied and cleared before dispatching, and lastSequenceNumber is reset so the
     * first replayed message is not taken for a repeat of the last one seen. Passing null only
     * detaches the handler.
     */
    public final synchronized void setSessionHandler(ConnectionListener handler) {
        this.sessionHandler = handler;
        if (handler == null) {
            return;
        }
        // Replays the messages that arrived while no handler was set.
        LinkedList list = new LinkedList<>(pendingMessages);
        pendingMessages.clear();
        lastSequenceNumber = Long.MAX_VALUE;
        while (list.size() > 0) {
            dispatch((BasePacket) list.poll());
        }
    }

    /**
     * Broadcasts the packet's online count to every StateListener.
     */
    public final synchronized void onPlayerList(TagList packet) {
        Iterator iterator = gameListeners.iterator();
        while (iterator.hasNext()) {
            ((StateListener) iterator.next()).onOnlineCount(packet.count);
        }
    }

    /**
     * The idle timer is reset even when the state is unchanged, which returns early. In replay
     * mode the state still changes but listeners hear nothing.
     */
    public final synchronized void changeState(Effect state, boolean notify) {
        resetIdleTimer();
        Effect previous = connectionState;
        if (previous == state) {
            return;
        }
        connectionState = state;
        if (!replayMode && notify) {
            Iterator iterator = gameListeners.iterator();
            while (iterator.hasNext()) {
                ((StateListener) iterator.next()).onStateChanged(state, previous);
            }
        }
    }

    /**
     * Not synchronized. The pieces "!mute ", id, " " and minutes go through DialogHelper.concat
     * and the result is sent as chat text through AccountPacket.encode.
     */
    public final void sendMute(int playerId, int minutes) {
        resetIdleTimer();
        PacketWriter writer = new PacketWriter();
        transport.writeBytes(AccountPacket.encode(writer, getSeq(), DialogHelper.concat("!mute ", playerId, " ", minutes),
                getAck()));
    }

    /**
     * Each listener gets fresh copies of the roster lists, so one listener's edits never reach
     * another.
     */
    public final synchronized void onBanList(Roster packet) {
        for (GameSettingsListener listener : (Set<GameSettingsListener>) settingsListeners) {
            listener.onRoster(packet.rosterId, packet.page, packet.pageCount, packet.title,
                    new ArrayList<>(packet.names), new ArrayList<>(packet.types), new ArrayList<>(packet.ids),
                    new ArrayList<>(packet.colors), new ArrayList<>(packet.ranks), packet.state, packet.editable);
        }
    }

    /**
     * Tears down any live connection first, then restores the NetworkClient, sets protocolState 2
     * and builds a new engine. The player name fills the room-name slot and defaults come from
     * GameWorld. Join type code 0 moves to CONNECTING_GAME, 1 to CONNECTING_LOBBY and 2 to
     * CONNECTING_DIRECT; other codes keep the state. If the NetworkClient refuses to connect, the
     * state returns to DISCONNECTED.
     */
    public final void connect(String host, int port, GameMode mode, Effect joinType, int worldSize, int roomId,
            String serverKey, PresenceStatus presence, String playerName, boolean ranked, String clanName,
            ElementType elementType, byte colorCount, byte[] nameColors, ItemType firstItem, ItemType secondItem,
            float scale, Terrain terrain, int hatId, int haloId, byte skinFlags, byte particleId, int skinId,
            String title, String alias, TerrainType terrainType, int petId, int aliasColor, ItemType2 extraItem,
            int levelId, Skin skin, byte[] aliasColors) {
        synchronized (this) {
            replayMode = false;
            Effect state = connectionState;
            Effect disconnected = Effect.DISCONNECTED;
            if (state != disconnected) {
                disconnect(true);
            }
            int size = mode != GameMode.CAMPAIGN && mode != GameMode.CAMPAIGN_2 ? worldSize : 14;
            resetIdleTimer();
            lastActivityTime.set(currentTime);
            byte variant = GameWorld.defaultVariant(mode);
            pendingFlag = joinType == Effect.AUTO_JOIN;
            transport = messageHandler;
            protocolState = 2;
            primaryEffect = Effect.PRIMARY_IDLE;
            effectE = Effect.EFFECT_E_IDLE;
            effectF = Effect.EFFECT_F_IDLE;
            effectC = Effect.EFFECT_C_IDLE;
            effectD = Effect.EFFECT_D_IDLE;
            waitSlot = -1;
            synchronized (stateLock) {
                currentSession.setActive(false);
                currentSession = new BattleEngine(context, transport, mode, size, (byte) 0, variant, playerName,
                        new byte[0], roomId, protocolState, ranked,
                        GameWorld.defaultTimeLimit(mode, variant, ranked), GameWorld.maxPlayers((byte) 0, mode),
                        false, -1, false);
            }
            onPacket(connectionState);
            notifyRoomName(playerName, new byte[0]);
            byte code = joinType.code;
            if (code != 0) {
                if (code != 1) {
                    if (code == 2) {
                        changeState(Effect.CONNECTING_DIRECT, true);
                    }
                } else {
                    changeState(Effect.CONNECTING_LOBBY, true);
                }
            } else {
                changeState(Effect.CONNECTING_GAME, true);
            }
            if (!messageHandler.connect(host, port, this, mode.id, joinType.code, roomId, serverKey, presence, ranked,
                    clanName, elementType, colorCount, nameColors, firstItem, secondItem, scale, terrain, hatId,
                    haloId, skinFlags, skinId, title, terrainType, petId, extraItem, particleId, alias, aliasColor,
                    levelId, skin, aliasColors)) {
                changeState(disconnected, true);
            }
        }
    }

    /**
     * Stores effect F and both counters, then forwards them with the settings id and settings to
     * every GameSettingsListener.
     */
    public final synchronized void onChatEvent(ConfigPacket packet) {
        effectF = packet.effectF;
        extraCountA = packet.countA;
        extraCountB = packet.countB;
        Iterator iterator = settingsListeners.iterator();
        while (iterator.hasNext()) {
            ((GameSettingsListener) iterator.next()).onConfig(packet.settingsId, packet.settings, packet.effectF,
                    packet.countA, packet.countB);
        }
    }

    /**
     * Allowed only from LOBBY, JOINING_ROOM or IN_ROOM. It enters JOINING_ROOM before sending, so
     * if no answer moves the state within about 1000 ms, run falls back to LOBBY.
     */
    public final synchronized void sendLogin(String roomName, boolean hidden, int first, int second, String password,
            ElementType elementType, byte[] nameColors, GameMode mode, Difficulty difficulty, Effect roomType,
            byte variant, short minLevel, short maxLevel, boolean ranked, int timeLimit, boolean[] options,
            ArenaMode arenaMode, byte teamCount, boolean flagA, boolean flagB, boolean flagC, boolean flagD,
            boolean flagE, boolean flagF) {
        Effect state = connectionState;
        if (state != Effect.LOBBY && state != Effect.JOINING_ROOM && state != Effect.IN_ROOM) {
            return;
        }
        pendingFlag = false;
        lastMessageText = roomName;
        changeState(Effect.JOINING_ROOM, true);
        PacketWriter writer = new PacketWriter();
        transport.writeBytes(LoginPacket.encode(writer, getSeq(), roomName, hidden, first, second, password,
                elementType, nameColors, mode, variant, difficulty, roomType, minLevel, maxLevel, ranked, timeLimit,
                options, arenaMode, teamCount, flagA, flagB, getAck(), flagC, flagD, flagE, flagF));
    }

    /**
     * Updates the room id and, on a name change, the room name. If mode, variant, sub-variant,
     * ranked and time limit match and the world is not larger, the engine is kept and only a new
     * max-player count from 1 to 64 is requested: a 300 world with a 250 packet is kept. Otherwise
     * the session is rebuilt without notification and the effect flags are raised from the packet.
     */
    public final synchronized void onProfile(UnitUpdatePacket packet) {
        if (!replayMode) {
            int index = currentIndex;
            int roomId = packet.roomId;
            if (index != roomId) {
                currentIndex = roomId;
            }
        }
        BattleEngine session = this.currentSession;
        if (!session.roomName.equals(packet.roomName)) {
            session.roomName = packet.roomName;
            session.roomNameColors = packet.roomNameColors;
            notifyRoomName(session.roomName, session.roomNameColors);
        }
        int extraValue = session.extraValue = packet.extraValue;
        boolean extraFlag = session.extraFlag = packet.extraFlag;
        GameMode currentMode = session.mode;
        GameMode mode = packet.mode;
        if (currentMode == mode && session.variant == packet.variant && session.worldSize >= packet.worldSize
                && session.subVariant == packet.subVariant && session.ranked == packet.ranked
                && session.timeLimit == packet.timeLimit) {
            int maxPlayers = session.maxPlayers;
            byte requested = packet.maxPlayers;
            if (maxPlayers != requested) {
                Level level = Level.SEVERE;
                if (requested >= 1 && requested <= 64) {
                    session.requestedMaxPlayers.set(requested);
                }
            }
        } else {
            Level level = Level.SEVERE;
            restoreSession(mode, mode == GameMode.HALF_SIZE ? packet.worldSize / 2 : (int) packet.worldSize,
                    packet.variant, packet.subVariant, packet.roomName, packet.roomNameColors, packet.roomId,
                    protocolState, packet.ranked, packet.timeLimit, packet.effectEFlag, packet.primaryFlag,
                    packet.effectFFlag, packet.featureEnabled, packet.featureValue, packet.effectCFlag,
                    packet.extraSettings, packet.effectCAltFlag, packet.maxPlayers, false, extraValue, extraFlag);
            effectE = packet.effectEFlag ? Effect.EFFECT_E_ACTIVE : Effect.EFFECT_E_IDLE;
            primaryEffect = packet.primaryFlag ? Effect.PRIMARY_ACTIVE : Effect.PRIMARY_IDLE;
            effectF = packet.effectFFlag ? Effect.EFFECT_F_ACTIVE : Effect.EFFECT_F_IDLE;
            if ((packet.effectCFlag || packet.effectCAltFlag) && !wasAuthenticated) {
                effectC = Effect.EFFECT_C_ACTIVE;
            }
            if (session.mode == GameMode.TEAM_MODE && !wasAuthenticated) {
                effectD = Effect.EFFECT_D_ACTIVE;
            }
            flushQueued(packet.roomId);
        }
        session.apply(packet);
    }

    /**
     * Resets the join flags, drops deferred chunks and the group, closes the current transport and
     * falls back to the NetworkClient before DISCONNECTED is announced.
     */
    public final synchronized void disconnect(boolean notify) {
        try {
            replayMode = false;
            protocolState = 1;
            wasAuthenticated = false;
            deferredMessages.clear();
            currentVersion = -1;
        } catch (Exception e) {
            Level level = Level.SEVERE;
        }
        transport.close(false);
        transport = messageHandler;
        changeState(Effect.DISCONNECTED, notify);
    }

    /**
     * Not synchronized. A WAITING state with a positive slot is rewritten in the packet itself as
     * QUEUED, so listeners and effectC see the queued state.
     */
    public final void onChannelSync(SettingsPacket4 packet) {
        if (packet.state == Effect.EFFECT_C_WAITING && packet.slot > 0) {
            packet.state = Effect.EFFECT_C_QUEUED;
        }
        effectC = packet.state;
        waitSlot = packet.slot;
        for (TileListener listener : (Set<TileListener>) tileListeners) {
            ArrayList entries = packet.entries;
            Effect state = packet.state;
            int channelId = packet.channelId;
            int slot = packet.slot;
            ArrayList values = packet.values;
            listener.onChannelSync(channelId, slot, packet.label, entries, values, packet.extra, state);
        }
    }

    /**
     * Same state check and 1000 ms throttle as sendJoinRequest, but pendingFlag is cleared instead
     * of set. The type-40 body ends with the byte -1 and the short 1215.
     */
    public final synchronized void sendJoinServer(String name, int roomId, Record record) {
        Effect state = connectionState;
        if (state != Effect.DISCONNECTED && state != Effect.CONNECTING_LOBBY && state != Effect.CONNECTING_GAME
                && state != Effect.CONNECTING_DIRECT) {
            resetIdleTimer();
            long now = currentTime;
            if (now - lastNotifyTime < 1000L) {
                Iterator iterator = viewListeners.iterator();
                while (iterator.hasNext()) {
                    ((MainActivity) (ViewListener) iterator.next()).showResult((byte) 14, -1, 0L);
                }
                return;
            }
            lastNotifyTime = now;
            lastMessageText = name;
            wasInGame = connectionState == Effect.IN_GAME;
            pendingFlag = false;
            protocolState = 2;
            int recordId = record == null ? -1 : record.id;
            PacketWriter writer = new PacketWriter();
            PacketBuffer buffer = this.transport;
            int seq = getSeq();
            int ack = this.transport.ackNumber();
            byte[] bytes;
            try {
                BasePacket.writeHeader((byte) 40, seq, writer);
                writer.writeInt(ack);
                writer.writeInt(roomId);
                writer.writeUTF(name);
                writer.writeInt(recordId);
                writer.writeByte(-1);
                writer.writeShort(1215);
            } catch (Exception e) {
                Level level = Level.SEVERE;
                e.toString();
                bytes = null;
                buffer.writeBytes(bytes);
                return;
            }
            bytes = writer.toByteArray();
            buffer.writeBytes(bytes);
            return;
        }
    }

    /**
     * Same WAITING-to-QUEUED rewrite as onChannelSync, passing only slot, state, entries and extra
     * to listeners.
     */
    public final void onStatusSync(StateInfoPacket packet) {
        if (packet.state == Effect.EFFECT_C_WAITING && packet.slot > 0) {
            packet.state = Effect.EFFECT_C_QUEUED;
        }
        effectC = packet.state;
        waitSlot = packet.slot;
        for (TileListener listener : (Set<TileListener>) tileListeners) {
            Effect state = packet.state;
            listener.onStatusSync(packet.slot, state, packet.entries, packet.extra);
        }
    }

    /**
     * Type-40 request with no name or room, identified only by the record's id.
     */
    public final synchronized void joinWithDefault(Record record) {
        sendJoinServer("", -1, record);
    }

    /**
     * Empties deferredMessages: chunks for the given room are applied through onPacket2, and all
     * others are dropped. Callers pass the id of the room they just made current.
     */
    public final synchronized void flushQueued(int roomId) {
        for (MapChunkPacket packet = (MapChunkPacket) deferredMessages.poll(); packet != null;
                packet = (MapChunkPacket) deferredMessages.poll()) {
            if (packet.roomId == roomId) {
                onPacket2(packet);
            }
        }
    }

    /**
     * Type-40 request by record, with a name and no room.
     */
    public final synchronized void joinNamed(Record record, String name) {
        sendJoinServer(name, -1, record);
    }

    /**
     * Clears pendingFlag. Both mode codes and the switch precede the ack number, and the value
     * follows it.
     */
    public final synchronized void sendRoomSetting(ArenaMode arenaMode, boolean enabled, ArenaMayhemMode mayhemMode,
            int value) {
        pendingFlag = false;
        PacketWriter writer = new PacketWriter();
        PacketBuffer buffer = this.transport;
        int seq = getSeq();
        int ack = getAck();
        byte[] bytes;
        try {
            BasePacket.writeHeader((byte) 58, seq, writer);
            writer.writeByte(arenaMode.code);
            writer.writeByte(mayhemMode.code);
            writer.writeBoolean(enabled);
            writer.writeInt(ack);
            writer.writeInt(value);
        } catch (Exception e) {
            Level level = Level.SEVERE;
            e.toString();
            bytes = null;
            buffer.writeBytes(bytes);
            return;
        }
        bytes = writer.toByteArray();
        buffer.writeBytes(bytes);
    }

    /**
     * Type-40 request for the given room with no name and no record.
     */
    public final synchronized void sendKick(int roomId) {
        sendJoinServer("", roomId, null);
    }

    /**
     * Bounded at 60: when full, the oldest packet is dropped, so the 61st message leaves the
     * newest 60 queued.
     */
    public final void queueOutgoing(BasePacket packet) {
        LinkedList messages = pendingMessages;
        if (messages.size() >= 60) {
            messages.poll();
        }
        messages.add(packet);
    }

    /**
     * Type-40 request carrying only a name.
     */
    public final synchronized void sendWhisperName(String name) {
        sendJoinServer(name, -1, null);
    }

    /**
     * Sets the flag on whichever engine is current, without locking.
     */
    public final void markSecondary() {
        currentSession.secondaryFlag.set(true);
    }

    /**
     * Each known type is cast to its packet class and sent to one handler. Unknown types are
     * ignored, and any exception from a cast or handler is caught so the caller's loop goes on.
     */
    public final void dispatch(BasePacket packet) {
        try {
            switch (packet.type) {
                case 1:
                    onLobbyChange((LobbyChangePacket) packet);
                    break;
                case 7:
                    {
                        DisconnectPacket disconnectPacket = (DisconnectPacket) packet;
                        stopSession();
                        break;
                    }
                case 8:
                    onRoomSettings((RoomSettings) packet);
                    break;
                case 9:
                    onStatusUpdate((AccountPacket) packet);
                    break;
                case 11:
                    onGameUpdate((CharacterInfoPacket) packet);
                    break;
                case 15:
                    onRoomJoin((ClientInfo) packet);
                    break;
                case 18:
                    onMemberUpdate((ItemListPacket2) packet);
                    break;
                case 19:
                    {
                        RefreshPacket refreshPacket = (RefreshPacket) packet;
                        notifyViewers();
                        break;
                    }
                case 20:
                    onProfile((UnitUpdatePacket) packet);
                    break;
                case 21:
                    onPlayerList((TagList) packet);
                    break;
                case 22:
                    // Type 22 counts as activity and promotes LOBBY, IN_ROOM or JOINING_ROOM to
                    // IN_GAME.
                    synchronized (this) {
                        lastActivityTime.set(currentTime);
                        Effect state = connectionState;
                        if (state == Effect.LOBBY || state == Effect.IN_ROOM || state == Effect.JOINING_ROOM) {
                            changeState(Effect.IN_GAME, true);
                        }
                        break;
                    }
                case 24:
                    onRoomList((ClanInfoPacket) packet);
                    break;
                case 25:
                    onScoreUpdate((ProfilePacket2) packet);
                    break;
                case 28:
                    onSeatUpdate((ModePacket3) packet);
                    break;
                case 30:
                    onConnectionReset((TypePacket) packet);
                    break;
                case 31:
                    onRoomBatch((ClanListPacket) packet);
                    break;
                case 32:
                    {
                        OptionalPacket optionalPacket = (OptionalPacket) packet;
                        onIdle();
                        break;
                    }
                case 36:
                    onMatchUpdate((PlayerAliasPacket) packet);
                    break;
                case 41:
                    onSessionStart((ModeSyncMessage) packet);
                    break;
                case 45:
                    onBulkUpdate((EntryListPacket) packet);
                    break;
                case 46:
                    onRoomEvent((Attack) packet);
                    break;
                case 49:
                    onFriendUpdate((SettingsPacket3) packet);
                    break;
                case 50:
                    onStateUpdate((ArenaStatusPacket) packet);
                    break;
                case 51:
                    onInfoUpdate((ItemListPacket) packet);
                    break;
                case 59:
                    onRegionUpdate((RegionPacket) packet);
                    break;
                case 67:
                    onBanList((Roster) packet);
                    break;
                case 70:
                    onChatEvent((ConfigPacket) packet);
                    break;
                case 75:
                    onPacket2((MapChunkPacket) packet);
                    break;
                case 76:
                    onLobbyChat((AnnouncementPacket) packet);
                    break;
                case 77:
                    onPlayerChat((StatusPacket) packet);
                    break;
                case 85:
                    onChannelSync((SettingsPacket4) packet);
                    break;
                case 89:
                    onStatusSync((StateInfoPacket) packet);
                    break;
                case 94:
                    onTileUpdate((CharacterColorPacket) packet);
                    break;
                case 95:
                    onLobbyNotice((RoomNoticePacket) packet);
                    break;
                case 96:
                    setPhase(((CoordinatePacket) packet).value);
                    break;
                case 102:
                    onGroupUpdate((GroupPacket) packet);
                    break;
                case 103:
                    onTimeSyncAck((ChannelPacket) packet);
                    break;
                case 104:
                    onRoomList2((CountersPacket) packet);
                    break;
                case 107:
                    {
                        SettingsPacket2 settingsPacket = (SettingsPacket2) packet;
                        byte value = settingsPacket.value;
                        byte category = settingsPacket.category;
                        MainActivity activity = (MainActivity) callbackTarget;
                        // Hands the category and value to a MainThreadTask on the main activity's
                        // UI thread.
                        activity.runOnUiThread(new MainThreadTask(activity, category, value));
                        break;
                    }
                case 108:
                    {
                        DataPacket dataPacket = (DataPacket) packet;
                        // lastFrameTime is updated even when nothing is recording, so run's 400 ms
                        // silence check only measures gaps in arrivals.
                        lastFrameTime = currentTime;
                        byte[] data = dataPacket.data;
                        AudioEngine audio = ((MainActivity) callbackTarget).transitionHelper;
                        if (audio.mode != 0 && audio.recording) {
                            audio.pendingAudio.add(new RawPayload(data));
                        }
                        break;
                    }
                case 113:
                    onTeamList((TeamListPacket) packet);
                    break;
                case 114:
                    onRoomUpdate((ModePacket2) packet);
                    break;
                default:
                    {
                        Level level = Level.SEVERE;
                        break;
                    }
            }
        } catch (Exception e) {
            Level level = Level.SEVERE;
            String.format("Failed to handle message %s", Byte.valueOf(packet.type));
        }
    }

    /**
     * Within the last 10 s before the idle limit, listeners first get onIdleWarning(-1). At the
     * 180000 ms limit with idleTime 171000, 9000 is at most 10000, so the warning fires before the
     * counter goes back to 0.
     */
    public final synchronized void resetIdleTimer() {
        if ((isPremium ? 3600000 : 180000) - idleTime <= 10000L) {
            Iterator iterator = gameListeners.iterator();
            while (iterator.hasNext()) {
                ((StateListener) iterator.next()).onIdleWarning(-1);
            }
        }
        idleTime = 0L;
    }

    /**
     * Only TIMED_MODE engines have the awaiting flag cleared; other modes ignore the call.
     */
    public final void clearAwaiting() {
        BattleEngine session = this.currentSession;
        if (session.mode == GameMode.TIMED_MODE) {
            session.awaitingFlag.set(false);
        }
    }

    /**
     * Rebuilds the engine for a room the server confirmed. The lock order is this, then stateLock,
     * then the old engine. Units, bullets, effects, armies, target and local player carry over
     * only when the room id is unchanged. Score, kills, currency, level and arena data always
     * carry over. With notify set it also restarts the request throttle, replays deferred chunks,
     * announces the name and enters IN_GAME.
     */
    public final void restoreSession(GameMode mode, int worldSize, byte variant, byte subVariant, String roomName,
            byte[] roomNameColors, int roomId, byte state, boolean ranked, int timeLimit, boolean effectEEnabled,
            boolean primaryEnabled, boolean effectFEnabled, boolean featureEnabled, int featureValue,
            boolean effectCEnabled, ExtraSettings extraSettings, boolean effectCAltEnabled, int maxPlayers,
            boolean notify, int extraValue, boolean extraFlag) {
        synchronized (this) {
            // The flag set by sendJoinRequest becomes this session's replay mode and is consumed
            // here.
            replayMode = pendingFlag;
            pendingFlag = false;
            pendingIndex = -1;
            setPhase(-1);
            synchronized (stateLock) {
                BattleEngine session = this.currentSession;
                boolean sameRoom;
                boolean persistent;
                long score;
                long xp;
                int kills;
                int deaths;
                int coins;
                int gems;
                int level;
                boolean statsLoaded;
                byte arenaState;
                boolean arenaFlag;
                boolean privateMode;
                int streak;
                byte rankByte;
                SpawnLayoutMessage spawnLayout;
                int target;
                int localPlayerId;
                Army[] armies;
                Unit[] units;
                Bullet[] bullets;
                TimedEffect[] timedEffects;
                synchronized (session) {
                    this.currentSession.setActive(false);
                    sameRoom = roomId == session.roomId;
                    // Entities are carried over only when staying in the same room.
                    if (sameRoom) {
                        Army[] oldArmies = session.armies;
                        armies = new Army[oldArmies.length];
                        System.arraycopy(oldArmies, 0, armies, 0, oldArmies.length);
                        Unit[] oldUnits = session.units;
                        units = new Unit[oldUnits.length];
                        System.arraycopy(oldUnits, 0, units, 0, oldUnits.length);
                        Bullet[] oldBullets = session.bullets;
                        bullets = new Bullet[oldBullets.length];
                        System.arraycopy(oldBullets, 0, bullets, 0, oldBullets.length);
                        TimedEffect[] oldEffects = session.timedEffects;
                        timedEffects = new TimedEffect[oldEffects.length];
                        System.arraycopy(oldEffects, 0, timedEffects, 0, oldEffects.length);
                        target = session.target;
                        localPlayerId = session.localPlayer != null ? session.localPlayer.id : -1;
                    } else {
                        bullets = null;
                        timedEffects = null;
                        units = null;
                        armies = null;
                        target = -1;
                        localPlayerId = -1;
                    }
                    persistent = session.persistent;
                    score = session.score;
                    kills = session.kills;
                    xp = session.xp;
                    deaths = session.deaths;
                    coins = session.coins;
                    gems = session.gems;
                    level = session.level;
                    statsLoaded = session.statsLoaded;
                    arenaState = session.arenaState;
                    arenaFlag = session.arenaFlag;
                    privateMode = session.privateMode;
                    streak = session.streak;
                    rankByte = session.rankByte;
                    spawnLayout = session.spawnLayout;
                }
                BattleEngine restored = new BattleEngine(context, transport, mode, worldSize, variant, subVariant,
                        roomName, roomNameColors, roomId, state, ranked, timeLimit, maxPlayers, persistent,
                        extraValue, extraFlag);
                if (sameRoom) {
                    // Armies are rebuilt slot by slot up to the shorter length, each reset from
                    // the old army's identity fields and then copied at the new engine's tick.
                    for (int i = 0; i < Math.min(restored.armies.length, armies.length); i++) {
                        Army army = restored.armies[i];
                        Army old = armies[i];
                        army.reset(old.accountId, old.name, old.id, old.skin, old.color, mode, variant, old.level,
                                old.hat, ranked, old.halo, old.nameColors, old.clanName, old.clanColors,
                                restored.maxPlayers, restored.rules, old.petId, false);
                        restored.armies[i].copyFrom(armies[i], restored.tick);
                    }
                    Unit[] newUnits = restored.units;
                    System.arraycopy(units, 0, newUnits, 0, Math.min(newUnits.length, units.length));
                    Bullet[] newBullets = restored.bullets;
                    System.arraycopy(bullets, 0, newBullets, 0, Math.min(newBullets.length, bullets.length));
                    TimedEffect[] newEffects = restored.timedEffects;
                    System.arraycopy(timedEffects, 0, newEffects, 0, Math.min(newEffects.length, timedEffects.length));
                    restored.target = restored.requestedTarget = target;
                    restored.selectLocalPlayer(localPlayerId);
                }
                restored.effectEEnabled = effectEEnabled;
                if (effectEEnabled && !wasAuthenticated) {
                    effectE = Effect.EFFECT_E_ACTIVE;
                }
                restored.effectCEnabled = effectCEnabled;
                restored.effectCAltEnabled = effectCAltEnabled;
                restored.primaryEnabled = primaryEnabled;
                if (primaryEnabled && !wasAuthenticated) {
                    primaryEffect = Effect.PRIMARY_ACTIVE;
                }
                restored.extraSettings = extraSettings;
                restored.effectFEnabled = effectFEnabled;
                if (effectFEnabled && !wasAuthenticated) {
                    effectF = Effect.EFFECT_F_ACTIVE;
                }
                if (effectCEnabled && !wasAuthenticated) {
                    effectC = Effect.EFFECT_C_ACTIVE;
                }
                if (restored.mode == GameMode.TEAM_MODE && !wasAuthenticated) {
                    effectD = Effect.EFFECT_D_ACTIVE;
                }
                restored.featureEnabled = featureEnabled;
                restored.featureValue = featureValue;
                restored.score = score;
                restored.kills = kills;
                restored.xp = xp;
                restored.deaths = deaths;
                restored.coins = coins;
                restored.gems = gems;
                restored.level = level;
                restored.statsLoaded = statsLoaded;
                restored.arenaState = arenaState;
                restored.arenaFlag = arenaFlag;
                restored.privateMode = privateMode;
                restored.streak = streak;
                restored.rankByte = rankByte;
                restored.spawnLayout = spawnLayout;
                this.currentSession = restored;
            }
            if (notify) {
                lastNotifyTime = currentTime;
                flushQueued(roomId);
                notifyRoomName(roomName, roomNameColors);
                changeState(Effect.IN_GAME, true);
                onPacket(connectionState);
            }
        }
    }

    public final void clearPending() {
        BattleEngine session = this.currentSession;
        if (session.mode == GameMode.TIMED_MODE) {
            session.pendingFlag.set(false);
        }
    }

    /**
     * Not synchronized. Types 8, 22, 96, 105 and 109 go straight to the engine's raw queue, and
     * handled types go to run's decode queue, so 8, 22 and 96 take both paths.
     */
    public final void onRawMessage(Frame frame) {
        byte type = frame.type;
        if ((type != 8 && type != 22 && type != 96 && type != 105 && type != 109 ? 0 : 1) != 0) {
            currentSession.rawQueue.add(frame);
        }
        if (isHandledType(type)) {
            outboundQueue.add(frame);
        }
    }

    public final void markFlag2() {
        currentSession.tertiaryFlag.set(true);
    }

    /**
     * Stores the encoded request instead of sending it; run writes it later, at most once per
     * second. The record count is written as one byte.
     */
    public final synchronized void sendPlayerList(ArrayList list) {
        AtomicReference reference = sendBuffer;
        PacketWriter writer = new PacketWriter();
        int seq = getSeq();
        int ack = getAck();
        byte[] bytes;
        try {
            BasePacket.writeHeader((byte) 44, seq, writer);
            writer.writeByte(list.size());
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                writer.writeInt(((Record) iterator.next()).id);
            }
            writer.writeInt(ack);
        } catch (Exception e) {
            Level level = Level.SEVERE;
            e.toString();
            bytes = null;
            reference.set(bytes);
            return;
        }
        bytes = writer.toByteArray();
        reference.set(bytes);
    }

    /**
     * Same layout as sendPing (short slot, byte 10, ack number) under type 33.
     */
    public final synchronized void sendSlot(int slot) {
        PacketWriter writer = new PacketWriter();
        PacketBuffer buffer = this.transport;
        int seq = getSeq();
        short shortSlot = (short) slot;
        byte flag = (byte) 10;
        int ack = getAck();
        byte[] bytes;
        try {
            BasePacket.writeHeader((byte) 33, seq, writer);
            writer.writeShort(shortSlot);
            writer.writeByte(flag);
            writer.writeInt(ack);
        } catch (Exception e) {
            Level level = Level.SEVERE;
            e.toString();
            bytes = null;
            buffer.writeBytes(bytes);
            return;
        }
        bytes = writer.toByteArray();
        buffer.writeBytes(bytes);
    }

    /**
     * Only from IN_GAME, SPAWNING or PLAYING, and at most once per 1000 ms. It clears the spawn
     * timer, applies SimplePacket2(5) locally and enters SPAWNING before sending. With pendingByte
     * set, the token is the XOR of TimeUtil hashes of the sequence number and that byte, otherwise
     * 0. After pendingCount uses are spent, pendingByte is cleared.
     */
    public final synchronized void startMatch(String playerName, ElementType elementType, byte colorCount,
            byte[] nameColors, ItemType firstItem, ItemType secondItem, float scale, Terrain terrain, int hatId,
            int haloId, Emblem emblem, Emblem secondEmblem, int skinId, String clanName, String alias,
            TerrainType terrainType, int petId, int aliasColor, ItemType2 extraItem, int levelId, Skin skin,
            byte[] aliasColors, boolean privateMode) {
        Effect state = connectionState;
        if (state != Effect.IN_GAME && state != Effect.SPAWNING && state != Effect.PLAYING) {
            return;
        }
        long now = currentTime;
        if (now - lastNotifyTime < 1000L) {
            Iterator iterator = viewListeners.iterator();
            while (iterator.hasNext()) {
                ((MainActivity) (ViewListener) iterator.next()).showResult((byte) 14, -1, 0L);
            }
            return;
        }
        lastNotifyTime = now;
        pendingFlag = false;
        BattleEngine session = this.currentSession;
        session.privateMode = privateMode;
        session.spawnTimer = -1.0F;
        if ((session.effectEEnabled || session.mode == GameMode.TEAM_MODE) && wasAuthenticated
                && session.target == -1) {
            session.target = -2;
        }
        session.apply(new SimplePacket2(5));
        changeState(Effect.SPAWNING, true);
        PacketWriter writer = new PacketWriter();
        transport.writeBytes(MatchStartPacket.encode(writer, getSeq(), playerName, elementType, colorCount, nameColors,
                terrain.code, hatId, haloId, (short) firstItem.code(), (short) secondItem.code(), scale, emblem.id,
                skinId, clanName, terrainType, petId, extraItem, secondEmblem.id, alias, aliasColor, levelId, skin,
                aliasColors,
                pendingByte != null ? TimeUtil.hash(getSeq()) ^ TimeUtil.hash(pendingByte.byteValue()) : 0,
                getAck()));
        int count = pendingCount;
        if (count > 0) {
            pendingCount = count - 1;
        }
        if (pendingCount == 0) {
            pendingByte = null;
        }
    }

    public final synchronized void sendArenaRequest(Effect arenaType, int value, boolean enabled, byte option,
            boolean first, boolean second) {
        PacketWriter writer = new PacketWriter();
        transport.writeBytes(AnnouncementPacket.encode(writer, getSeq(), arenaType, value, enabled, option, getAck(),
                first, second));
    }

    // Runs every 10 ms: drains queued packets, then handles timeouts, keep-alives and voice data.
    @Override
    public final void run() {
        long nanoTime = System.nanoTime();
        // Milliseconds from System.nanoTime, which is monotonic rather than wall-clock time; every
        // timer in this class compares against this value, taken once per tick.
        currentTime = nanoTime / 1000000L;
        // Drains incomingQueue completely, then outboundQueue, and only when both are empty does
        // the periodic work run and the method return.
        while (true) {
            BasePacket queued = (BasePacket) incomingQueue.poll();
            if (queued == null) {
                while (true) {
                    Frame frame = (Frame) outboundQueue.poll();
                    if (frame == null) {
                        synchronized (this) {
                            BattleEngine session = this.currentSession;
                            if (session != null) {
                                // Flushes the stored player-list request, keeping at least 1000 ms
                                // between sends.
                                if (currentTime - lastPingTime >= 1000L) {
                                    byte[] pending = (byte[]) sendBuffer.getAndSet(null);
                                    if (pending != null) {
                                        this.transport.writeBytes(pending);
                                        lastPingTime = currentTime;
                                    }
                                }
                                // Warns about low frame rate only after frame averages below 75
                                // for more than 5000 ms while playing alive, and only if the
                                // server was heard within 2500 ms. For example, low since 10000
                                // and now 15100 fires, then the window restarts.
                                if (session.frameStats.average() < 75L && protocolState == 2 && session.alive
                                        && connectionState == Effect.PLAYING) {
                                    if (firstIdleTime == -1L) {
                                        firstIdleTime = currentTime;
                                    }
                                    long now = currentTime;
                                    if (now - firstIdleTime > 5000L && now - lastActivityTime.get() < 2500L) {
                                        Iterator iterator = gameListeners.iterator();
                                        while (iterator.hasNext()) {
                                            ((StateListener) iterator.next()).onLowFrameRate();
                                        }
                                        firstIdleTime = currentTime;
                                    }
                                } else {
                                    firstIdleTime = -1L;
                                }
                                Effect state = connectionState;
                                Effect playing = Effect.PLAYING;
                                // A dead player in PLAYING whose spawn timer reached 0 goes back
                                // to IN_GAME.
                                if (state == playing && !session.alive && session.spawnTimer == 0.0F
                                        && (state == playing || state == Effect.SPAWNING
                                                || state == Effect.JOINING_ROOM || state == Effect.IN_ROOM)) {
                                    changeState(Effect.IN_GAME, true);
                                }
                                if (session.alive && wasAuthenticated) {
                                    wasAuthenticated = false;
                                }
                                // The UI hears about boosted changes only on a transition; the
                                // context must be a MainActivity.
                                boolean boosted = session.isBoosted();
                                if (boosted != lastBoosted) {
                                    MainActivity activity = (MainActivity) this.context;
                                    activity.runOnUiThread(new RefreshRunnable(activity, boosted, 0));
                                    lastBoosted = boosted;
                                }
                                if (protocolState == 2) {
                                    Army localPlayer = session.localPlayer;
                                    // A local player with nonzero size counts as activity;
                                    // otherwise idle time grows 10 ms per tick.
                                    if (localPlayer != null && localPlayer.size != 0.0F || isTls) {
                                        resetIdleTimer();
                                    } else {
                                        idleTime += 10L;
                                    }
                                    long limit = isPremium ? 3600000 : 180000;
                                    long idle = idleTime;
                                    // Counts down once per whole second in the last 10 s: with
                                    // limit 180000 and idle 172000, listeners get
                                    // onIdleWarning(8).
                                    if (limit - idle <= 10000L && idle % 1000L == 0L) {
                                        Iterator iterator = gameListeners.iterator();
                                        while (iterator.hasNext()) {
                                            ((StateListener) iterator.next())
                                                    .onIdleWarning((int) ((limit - idleTime) / 1000L));
                                        }
                                    }
                                    if (idleTime >= limit) {
                                        disconnect(true);
                                        idleTime = 0L;
                                    }
                                    // In SELECT_MODE a type-96 request for pendingIndex is written
                                    // every tick until pendingSlot equals it.
                                    if (session.mode == GameMode.SELECT_MODE) {
                                        int index = pendingIndex;
                                        if (index != -1 && index != pendingSlot) {
                                            PacketWriter writer = new PacketWriter();
                                            PacketBuffer buffer = this.transport;
                                            int seq = getSeq();
                                            int requested = pendingIndex;
                                            int ack = getAck();
                                            byte[] bytes;
                                            try {
                                                BasePacket.writeHeader((byte) 96, seq, writer);
                                                writer.writeInt(requested);
                                                writer.writeInt(-1);
                                                writer.writeInt(ack);
                                                bytes = writer.toByteArray();
                                            } catch (Exception e) {
                                                Level level = Level.SEVERE;
                                                e.toString();
                                                bytes = null;
                                            }
                                            buffer.writeBytes(bytes);
                                        }
                                    }
                                    // No server activity for over 10000 ms disconnects and then
                                    // reports onTimeout.
                                    if (currentTime - lastActivityTime.get() > 10000L
                                            && connectionState != Effect.DISCONNECTED) {
                                        disconnect(true);
                                        Iterator iterator = gameListeners.iterator();
                                        while (iterator.hasNext()) {
                                            ((StateListener) iterator.next()).onTimeout();
                                        }
                                    }
                                    if (this.transport.getState() == ClientState.CLOSED
                                            && connectionState != Effect.DISCONNECTED) {
                                        disconnect(true);
                                    }
                                }
                                // SPAWNING or JOINING_ROOM lasting over 1000 ms (about 101 ticks)
                                // falls back to IN_GAME or LOBBY respectively.
                                Effect current = connectionState;
                                Effect spawning = Effect.SPAWNING;
                                if (current != spawning && current != Effect.JOINING_ROOM) {
                                    idleTicks = 0L;
                                } else if ((idleTicks += 10L) > 1000L) {
                                    changeState(current == spawning ? Effect.IN_GAME : Effect.LOBBY, true);
                                }
                                // Every 50 ms all queued chunks are joined in order into one
                                // array. They are sent only if the transport is CONNECTED and
                                // compression succeeds; otherwise that batch is lost.
                                if (currentTime >= nextSendTime) {
                                    ArrayList chunks = new ArrayList<>();
                                    int total = 0;
                                    while (true) {
                                        byte[] chunk = (byte[]) pendingChunks.poll();
                                        if (chunk == null) {
                                            byte[] combined;
                                            if (total > 0) {
                                                combined = new byte[total];
                                                int offset = 0;
                                                for (int i = 0; i < chunks.size(); i++) {
                                                    byte[] part = (byte[]) chunks.get(i);
                                                    System.arraycopy(part, 0, combined, offset, part.length);
                                                    offset += part.length;
                                                }
                                            } else {
                                                combined = null;
                                            }
                                            if (combined != null && this.transport.getState() == ClientState.CONNECTED) {
                                                byte[] compressed = PayloadCodec.compress(combined);
                                                if (compressed != null) {
                                                    PacketWriter writer = new PacketWriter();
                                                    this.transport.writeBytes(DataPacket.encode(writer, getSeq(), compressed));
                                                }
                                            }
                                            nextSendTime = currentTime + 50L;
                                            break;
                                        }
                                        chunks.add(chunk);
                                        total += chunk.length;
                                    }
                                }
                                long now = currentTime;
                                long frameTime = lastFrameTime;
                                // After 400 ms without incoming voice data, one empty payload is
                                // queued for the recorder, and lastFrameTime becomes -1 so this
                                // happens once per gap.
                                if (now - frameTime > 400L && frameTime != -1L) {
                                    byte[] empty = new byte[0];
                                    AudioEngine audio = ((MainActivity) callbackTarget).transitionHelper;
                                    if (audio.mode != 0 && audio.recording) {
                                        audio.pendingAudio.add(new RawPayload(empty));
                                    }
                                    lastFrameTime = -1L;
                                }
                            }
                        }
                        // A tick longer than its 10 ms budget is noted, at WARNING when more than
                        // 5 minutes passed since the last note or the overrun exceeds 1000 ms,
                        // otherwise at INFO.
                        long elapsed = (System.nanoTime() - nanoTime) / 1000000L;
                        if (elapsed > 10.0F) {
                            long now = currentTime;
                            if (now <= lastErrorTime + 300000L && elapsed - 10L <= 1000L) {
                                Level level = Level.INFO;
                            } else {
                                Level level = Level.WARNING;
                            }
                            lastErrorTime = now;
                            String.format("C -- FB: %d ms", Long.valueOf(elapsed - 10L));
                        }
                        // Drift compares the gap between tick starts with 10 ms; a gap of 40 ms
                        // gives drift 30, which exceeds 25.
                        long drift = Math.abs((nanoTime - lastLoopNanos) / 1000000L - 10L);
                        if (drift > 25L && lastLoopNanos > 0L) {
                            long now = currentTime;
                            if (now <= lastWarnTime + 300000L && drift - 10L <= 1000L) {
                                Level level = Level.INFO;
                            } else {
                                Level level = Level.WARNING;
                            }
                            lastWarnTime = now;
                        }
                        lastLoopNanos = nanoTime;
                        return;
                    }
                    try {
                        // Type 22 is dispatched without reading its body; any other frame is
                        // dispatched only if it reads successfully. Exceptions, including a null
                        // from BasePacket.create, are caught so one bad frame does not end the
                        // tick.
                        BasePacket packet = BasePacket.create(frame.type);
                        Objects.requireNonNull(packet);
                        if (packet.type != 22 && !packet.read(frame)) {
                            continue;
                        }
                        dispatch(packet);
                    } catch (Exception e) {
                        Level level = Level.SEVERE;
                    }
                }
            }
            dispatch(queued);
        }
    }

    /**
     * Type-100 request carrying the value followed by the ack number.
     */
    public final synchronized void sendSelection(int value) {
        PacketWriter writer = new PacketWriter();
        PacketBuffer buffer = this.transport;
        int seq = getSeq();
        int ack = getAck();
        byte[] bytes;
        try {
            BasePacket.writeHeader((byte) 100, seq, writer);
            writer.writeInt(value);
            writer.writeInt(ack);
        } catch (Exception e) {
            Level level = Level.SEVERE;
            e.toString();
            bytes = null;
            buffer.writeBytes(bytes);
            return;
        }
        bytes = writer.toByteArray();
        buffer.writeBytes(bytes);
    }

    /**
     * Caps the text at 128 characters before AccountPacket.encode adds the sequence and ack
     * numbers.
     */
    public final synchronized void sendChat(String text) {
        resetIdleTimer();
        String trimmed = text.length() > 128 ? text.substring(0, 128) : text;
        PacketWriter writer = new PacketWriter();
        transport.writeBytes(AccountPacket.encode(writer, getSeq(), trimmed, getAck()));
    }

    /**
     * Allowed from LOBBY, JOINING_ROOM or IN_ROOM, and silently refused for names over 16
     * characters. The colour array is prefixed by its length as one byte.
     */
    public final synchronized void sendCreateRoom(String roomName, String password, ElementType elementType,
            byte[] nameColors) {
        Effect state = connectionState;
        if (state != Effect.LOBBY && state != Effect.JOINING_ROOM && state != Effect.IN_ROOM
                || roomName.length() > 16) {
            return;
        }
        pendingFlag = false;
        lastMessageText = roomName;
        changeState(Effect.JOINING_ROOM, true);
        PacketWriter writer = new PacketWriter();
        PacketBuffer buffer = this.transport;
        int seq = getSeq();
        int ack = getAck();
        byte[] bytes;
        try {
            BasePacket.writeHeader((byte) 29, seq, writer);
            writer.writeUTF(roomName);
            writer.writeUTF(password);
            writer.writeByte(nameColors.length);
            writer.write(nameColors, 0, nameColors.length);
            writer.writeByte(elementType.code);
            writer.writeInt(ack);
        } catch (Exception e) {
            Level level = Level.SEVERE;
            e.toString();
            bytes = null;
            buffer.writeBytes(bytes);
            return;
        }
        bytes = writer.toByteArray();
        buffer.writeBytes(bytes);
    }

    /**
     * Throttled like the join requests, but with no check of the connection state. The type-49
     * body has two zero bytes and two false flags around the value.
     */
    public final synchronized void sendArenaJoin(Effect arenaType, int value, int extra) {
        resetIdleTimer();
        long now = currentTime;
        if (now - lastNotifyTime < 1000L) {
            Iterator iterator = viewListeners.iterator();
            while (iterator.hasNext()) {
                ((MainActivity) (ViewListener) iterator.next()).showResult((byte) 14, -1, 0L);
            }
            return;
        }
        lastNotifyTime = now;
        wasInGame = connectionState == Effect.IN_GAME;
        pendingFlag = false;
        PacketWriter writer = new PacketWriter();
        PacketBuffer buffer = this.transport;
        int seq = getSeq();
        int ack = getAck();
        byte[] bytes;
        try {
            BasePacket.writeHeader((byte) 49, seq, writer);
            writer.writeByte(arenaType.code);
            writer.writeByte(0);
            writer.writeByte(0);
            writer.writeInt(value);
            writer.writeBoolean(false);
            writer.writeBoolean(false);
            writer.writeInt(extra);
            writer.writeInt(ack);
        } catch (Exception e) {
            Level level = Level.SEVERE;
            e.toString();
            bytes = null;
            buffer.writeBytes(bytes);
            return;
        }
        bytes = writer.toByteArray();
        buffer.writeBytes(bytes);
    }

    /**
     * Not synchronized; broadcasts a state to every StateListener without a previous state, unlike
     * changeState.
     */
    public final void onPacket(Effect state) {
        Iterator iterator = gameListeners.iterator();
        while (iterator.hasNext()) {
            ((StateListener) iterator.next()).onConnectionState(state);
        }
    }

    /**
     * Same prefix as sendSlot (short slot, byte 10) with the switch before the ack number, under
     * type 17.
     */
    public final synchronized void sendSlotToggle(int slot, boolean enabled) {
        PacketWriter writer = new PacketWriter();
        PacketBuffer buffer = this.transport;
        int seq = getSeq();
        short shortSlot = (short) slot;
        byte flag = (byte) 10;
        int ack = getAck();
        byte[] bytes;
        try {
            BasePacket.writeHeader((byte) 17, seq, writer);
            writer.writeShort(shortSlot);
            writer.writeByte(flag);
            writer.writeBoolean(enabled);
            writer.writeInt(ack);
        } catch (Exception e) {
            Level level = Level.SEVERE;
            e.toString();
            bytes = null;
            buffer.writeBytes(bytes);
            return;
        }
        bytes = writer.toByteArray();
        buffer.writeBytes(bytes);
    }

    /**
     * Every AlertListener must be a GameMenuFragment; each with a host activity gets an n_2
     * runnable of kind 4 carrying the name and colours.
     */
    public final synchronized void notifyRoomName(String roomName, byte[] roomNameColors) {
        Iterator iterator = alertListeners.iterator();
        while (iterator.hasNext()) {
            ThemedFragment fragment = (GameMenuFragment) (AlertListener) iterator.next();
            Activity activity = fragment.hostActivity;
            if (activity == null) {
                continue;
            }
            activity.runOnUiThread(new androidx.emoji2.text.n_2(fragment, roomName, roomNameColors, 4));
        }
    }

    /**
     * Type-47 packet: the presence code and the ack number.
     */
    public final synchronized void sendPresence(PresenceStatus presence) {
        PacketWriter writer = new PacketWriter();
        PacketBuffer buffer = this.transport;
        int seq = getSeq();
        int ack = getAck();
        byte[] bytes;
        try {
            BasePacket.writeHeader((byte) 47, seq, writer);
            writer.writeByte(presence.code);
            writer.writeInt(ack);
        } catch (Exception e) {
            Level level = Level.SEVERE;
            e.toString();
            bytes = null;
            buffer.writeBytes(bytes);
            return;
        }
        bytes = writer.toByteArray();
        buffer.writeBytes(bytes);
    }

    /**
     * Unpacks each member into parallel arrays. Flag bit 0x80 means highlighted and 0x40 means
     * online, and a level outside 0 to 49 becomes 1. The packed byte 0x25 gives role 5 and status
     * 2. An entry that throws keeps whatever id it already got and falls back to NONE values with
     * level 1.
     */
    public final synchronized void onBulkUpdate(EntryListPacket packet) {
        int[] ids = new int[packet.entries.size()];
        byte[] levels = new byte[packet.entries.size()];
        byte[] highlighted = new byte[packet.entries.size()];
        boolean[] online = new boolean[packet.entries.size()];
        MemberRole[] roles = new MemberRole[packet.entries.size()];
        MemberStatus[] statuses = new MemberStatus[packet.entries.size()];
        short[] values = new short[packet.entries.size()];
        for (int i = 0; i < packet.entries.size(); i++) {
            try {
                ids[i] = ((MemberEntry) packet.entries.get(i)).id;
                highlighted[i] = (((MemberEntry) packet.entries.get(i)).flags & 0x80) == 128 ? (byte) 1 : (byte) 0;
                online[i] = (((MemberEntry) packet.entries.get(i)).flags & 0x40) == 64;
                byte level = ((MemberEntry) packet.entries.get(i)).level;
                // Bytes are signed, so a stored level of 200 arrives as -56 and is also replaced
                // by 1.
                if (level < 0 || level >= 50) {
                    level = 1;
                }
                levels[i] = level;
                byte packed = ((MemberEntry) packet.entries.get(i)).packed;
                // Low nibble holds the role, high nibble the status.
                byte role = (byte) (packed & 0xf);
                roles[i] = role >= 0 && role < 13 ? MemberRole.BY_CODE[role] : MemberRole.DEFAULT;
                byte status = (byte) ((packed & 0xf0) >>> 4);
                // Because the byte is widened with sign before masking, 0xF3 yields status 15,
                // which maps to NONE.
                statuses[i] = status >= 0 && status < 4 ? MemberStatus.BY_CODE[status] : MemberStatus.NONE;
                values[i] = ((MemberEntry) packet.entries.get(i)).value;
            } catch (Exception e) {
                Level level = Level.SEVERE;
                highlighted[i] = 0;
                online[i] = false;
                levels[i] = 1;
                roles[i] = MemberRole.NONE;
                statuses[i] = MemberStatus.NONE;
                values[i] = -1;
            }
        }
        Iterator iterator = memberListeners.iterator();
        while (iterator.hasNext()) {
            ((MemberListener) iterator.next()).onMembers(ids, levels, highlighted, online, roles, statuses, values);
        }
    }

    /**
     * Caps the text at 128 characters; RoomSettings.encode writes it with the sender's name,
     * element, colours and flag.
     */
    public final synchronized void sendTeamChat(String text, String name, ElementType elementType, byte[] nameColors,
            boolean flag) {
        resetIdleTimer();
        String trimmed = text.length() > 128 ? text.substring(0, 128) : text;
        PacketWriter writer = new PacketWriter();
        transport.writeBytes(RoomSettings.encode(writer, getSeq(), trimmed, name, elementType, nameColors, flag, getAck()));
    }

    /**
     * Passes the item category, list, page and total to every ChannelListener.
     */
    public final synchronized void onInfoUpdate(ItemListPacket packet) {
        for (ChannelListener listener : (Set<ChannelListener>) channelListeners) {
            ArrayList items = packet.items;
            listener.onChannelItems(packet.category, items, packet.page, packet.total);
        }
    }

    /**
     * Sends to currentVersion, which is -1 when no group is active.
     */
    public final synchronized void sendGroupMessage(String text) {
        PacketWriter writer = new PacketWriter();
        PacketBuffer buffer = this.transport;
        int seq = getSeq();
        int groupId = currentVersion;
        int ack = getAck();
        byte[] bytes;
        try {
            BasePacket.writeHeader((byte) 104, seq, writer);
            writer.writeLong(0L);
            writer.writeInt(groupId);
            writer.writeInt(-1);
            writer.writeUTF("");
            writer.writeByte(0);
            writer.writeUTF(text);
            writer.writeInt(ack);
            writer.writeBoolean(false);
        } catch (Exception e) {
            Level level = Level.SEVERE;
            e.toString();
            bytes = null;
            buffer.writeBytes(bytes);
            return;
        }
        bytes = writer.toByteArray();
        buffer.writeBytes(bytes);
    }

    /**
     * Stores the region's state as effectE before telling the ChannelListeners.
     */
    public final synchronized void onRegionUpdate(RegionPacket packet) {
        effectE = packet.state;
        Iterator iterator = channelListeners.iterator();
        while (iterator.hasNext()) {
            ((ChannelListener) iterator.next()).onRegion(packet.regionId, packet.state, packet.extra);
        }
    }

    /**
     * The boxed parameters are passed through unchanged, so how a null is written depends on
     * RoomConfigPacket.encode.
     */
    public final synchronized void sendRoomConfig(int slot, int option, Effect roomType, GameMode mode, Byte variant,
            Boolean ranked, Integer minLevel, Integer maxLevel, Byte teamCount, Boolean flagA, Boolean flagB,
            boolean flagC, Boolean flagD) {
        PacketWriter writer = new PacketWriter();
        transport.writeBytes(RoomConfigPacket.encode(writer, getSeq(), (short) slot, (byte) option, roomType, mode,
                variant, ranked, minLevel, maxLevel, teamCount, flagA, flagB, flagC, getAck(), flagD));
    }

    /**
     * Not synchronized. Like onRoomUpdate, but it posts a GameListUpdateRunnable with the team
     * list and team id.
     */
    public final void onTeamList(TeamListPacket packet) {
        effectD = packet.state;
        effectIndexD = packet.slot;
        for (PlayerListener listener : (Set<PlayerListener>) playerListeners) {
            ArrayList teams = packet.teams;
            Effect state = packet.state;
            int slot = packet.slot;
            int teamId = packet.teamId;
            BattleRoyaleFragment fragment = (BattleRoyaleFragment) listener;
            Activity activity = fragment.hostActivity;
            if (activity == null) {
                continue;
            }
            activity.runOnUiThread(new GameListUpdateRunnable(fragment, teams, state, teamId, slot));
        }
    }

    /**
     * Same guards as sendChatMessage; the type-4 body is an empty text followed by the target id
     * instead of -1.
     */
    public final synchronized void sendChatTarget(int targetId) {
        if (protocolState != 0) {
            Effect state = connectionState;
            if (state == Effect.IN_GAME || state == Effect.SPAWNING || state == Effect.PLAYING || state == Effect.LOBBY) {
                PacketWriter writer = new PacketWriter();
                PacketBuffer buffer = this.transport;
                int seq = getSeq();
                int ack = getAck();
                byte[] bytes;
                try {
                    BasePacket.writeHeader((byte) 4, seq, writer);
                    writer.writeUTF("");
                    writer.writeInt(targetId);
                    writer.writeInt(ack);
                } catch (Exception e) {
                    Level level = Level.SEVERE;
                    e.toString();
                    bytes = null;
                    buffer.writeBytes(bytes);
                    return;
                }
                bytes = writer.toByteArray();
                buffer.writeBytes(bytes);
            }
        }
    }

    /**
     * Frames whose type is not listed here are never queued by onRawMessage, so a new type needs
     * an entry both here and in dispatch.
     */
    public static boolean isHandledType(byte type) {
        switch (type) {
            case 1:
            case 7:
            case 8:
            case 9:
            case 11:
            case 15:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 24:
            case 25:
            case 28:
            case 30:
            case 31:
            case 32:
            case 36:
            case 41:
            case 45:
            case 46:
            case 49:
            case 50:
            case 51:
            case 59:
            case 67:
            case 70:
            case 75:
            case 76:
            case 77:
            case 81:
            case 85:
            case 89:
            case 94:
            case 95:
            case 96:
            case 102:
            case 103:
            case 104:
            case 107:
            case 108:
            case 113:
            case 114:
                return true;
            default:
                return false;
        }
    }

    public final BattleEngine getSession() {
        return currentSession;
    }

    public final byte getProtocolState() {
        return protocolState;
    }

    /**
     * Read from transport on every call, so after startSession or disconnect swaps the buffer,
     * numbering follows the new one.
     */
    public final int getSeq() {
        return transport.sequenceNumber();
    }

    /**
     * Also read live from transport, like getSeq.
     */
    public final int getAck() {
        return transport.ackNumber();
    }

    public final Effect getConnectionState() {
        return connectionState;
    }

    /**
     * Safe from any thread; the packet is dispatched on the next tick, ahead of any raw frames.
     */
    public final void enqueue(BasePacket packet) {
        incomingQueue.add(packet);
    }

    /**
     * Returns replayMode.
     */
    public final boolean isClosing() {
        return replayMode;
    }
}
