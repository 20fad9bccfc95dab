/*
 * Manages one client's UDP session as a small state machine. connect stores the session
 * parameters, clears the stats, enters CONNECTING and starts the keep-alive task; the static
 * handle methods take incoming replies, adopt source and target ids and may open a data socket to
 * a new host, and an ACCEPTED state change cancels any reconnect, starts the heartbeat and enters
 * CONNECTED. setFlag tears the session down: it sends a control message, stops both timers, closes
 * both sockets and enters DISCONNECTED. The instance monitor guards session state, with timerLock
 * and reconnectLock taken inside it for the two timers.
 */
package app.packet2;

import app.async.ClientState;
import app.game.Avatar;
import app.game.ElementType;
import app.game.Effect;
import app.game.TimeUtil;
import app.game.PresenceStatus;
import app.game.ServerConnection;
import app.game.Skin;
import app.game.Terrain;
import app.game.TerrainType;
import app.game.ItemType2;
import app.io.SocketReader;
import app.network.ReconnectTask;
import app.task.KeepAliveTask;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Random;
import java.util.Timer;

public final class NetworkClient implements PacketBuffer {
    /**
     * Guards heartbeatTimer; startHeartbeat and cancelHeartbeat take it inside the instance
     * monitor, keeping one lock order.
     */
    public final Object timerLock = new Object();
    /**
     * Guards reconnectTimer; scheduleReconnect and cancelReconnect take it inside the instance
     * monitor, keeping one lock order.
     */
    public final Object reconnectLock = new Object();
    public final Random random = new Random();
    /**
     * Stats cleared by each connect call that proceeds, and read back through writeByte, readLong
     * and writerIndex.
     */
    public final ClientStats buffer = new ClientStats();

    /**
     * Readers for the two sockets; the close methods set the matching reader's stopped flag before
     * closing its socket.
     */
    public SocketReader listenTask = null;
    public SocketReader dataTask = null;
    public ClientListener listener;

    public String targetName;
    public int port;
    public short protocolVersion;
    public int slot;
    public boolean active;
    public int width;
    public int height;
    public PresenceStatus options;
    public String label;
    public ElementType alias;
    public byte colorIndex;
    public byte[] colors;
    public Avatar patternA;
    public Avatar patternB;
    public float scale;
    public Terrain zone;
    public int roleInt;
    public int localPort;
    public byte roleByte;
    public int flags;
    public String hostLabel;
    public TerrainType weapon;
    public int remoteSlot;
    public ItemType2 faction;
    public byte kind;
    public String tag;
    public int extra;
    public int extra2;
    public Skin layout;
    public byte[] payload;

    public long lastTime = 0L;

    /**
     * The handlers ignore incoming messages that carry a different client id.
     */
    public int clientId = 0;
    public String sessionKey = "";

    /**
     * Adopted from join replies and accepted state changes, and written into the control and
     * handshake packets.
     */
    public int sourceId = 0;
    public int targetId = 0;

    public ClientState state = ClientState.DISCONNECTED;

    public DatagramSocket listenSocket = null;
    public InetAddress listenAddress = null;
    public Thread listenThread = null;

    public DatagramSocket dataSocket = null;
    public InetAddress dataAddress = null;
    public Thread dataThread = null;

    /**
     * Null when nothing is scheduled, because the cancel methods null them after cancelling.
     */
    public Timer heartbeatTimer;
    public Timer reconnectTimer;

    /**
     * One task instance, started on a new thread by each connect call that reaches the CONNECTING
     * state.
     */
    public final KeepAliveTask keepAliveTask = new KeepAliveTask(1, this);

    public NetworkClient(ClientListener listener) {
        new ArrayList<>();
        new ArrayList<>();
        new HashSet<>(Collections.singletonList((byte) 20));
        this.listener = listener;
    }

    public static int addressHash(NetworkClient client) {
        synchronized (client) {
            InetAddress address = client.dataAddress;
            if (address == null) {
                address = client.listenAddress;
            }
            if (address != null) {
                String host = address.getHostAddress();
                byte[] emptyBytes = TimeUtil.emptyBytes;
                if (host != null) {
                    String[] parts = host.split("\\.");
                    if (parts.length >= 4) {
                        int[] octets = new int[parts.length];
                        for (int i = 0; i < parts.length; i++) {
                            octets[i] = Integer.parseInt(parts[i]);
                        }
                        return octets[0] & 0xFF | (octets[1] << 8 & 0xFF00) | (octets[2] << 16 & 0xFF0000) | (octets[3] << 24 & 0xFF000000);
                    }
                }
            }
            return 0;
        }
    }

    /**
     * Join replies are ignored once connected or when addressed to another client id. Otherwise
     * the ids are adopted and, if the reply names a host other than the listen address, a data
     * socket is opened to it; with no listen address nothing is opened.
     */
    public static void handleJoinReply(NetworkClient client, ChannelMessage message) {
        synchronized (client) {
            if (client.getHeader() == ClientState.CONNECTED) {
                return;
            }
            if (message.clientId != client.clientId) {
                String.format("Ignoring %s message for client %d.", message.type, message.targetId);
                return;
            }
            client.targetId = message.targetId;
            client.sourceId = message.sourceId;
            if (client.listenAddress != null && !client.listenAddress.getHostAddress().equals((String) message.host)) {
                client.connectToHost((String) message.host);
            }
        }
    }

    /**
     * Acts on a state change for this client unless disconnected. ACCEPTED adopts the ids, stops
     * any reconnect, starts the heartbeat and enters CONNECTED before the packet is forwarded, so
     * the listener sees the session live. Any other effect is forwarded first and then tears the
     * session down, so the listener receives it ahead of the DISCONNECTED notice.
     */
    public static void handleStateChange(NetworkClient client, Missile packet) {
        synchronized (client) {
            if (packet.clientId != client.clientId) {
                String.format("Ignoring %s message for client %d.", packet.type, packet.clientId);
                return;
            }
            if (client.getHeader() == ClientState.DISCONNECTED) {
                return;
            }
            if (packet.effect == Effect.ACCEPTED) {
                client.targetId = packet.targetId;
                client.sourceId = packet.sourceId;
                client.cancelReconnect();
                client.startHeartbeat();
                client.setState(ClientState.CONNECTED, true);
            }
            ((ServerConnection) client.listener).enqueue(packet);
            if (packet.effect != Effect.ACCEPTED) {
                client.setFlag(true);
            }
        }
    }

    public static void handleHostUpdate(NetworkClient client, MessageBody packet) {
        synchronized (client) {
            // For this update intValue carries the client id and value the host string.
            if (packet.intValue != client.clientId) {
                String.format("Ignoring %s message for client %d.", packet.type, packet.tick);
                return;
            }
            if (client.listenAddress != null && !client.listenAddress.getHostAddress().equals((String) packet.value)) {
                client.connectToHost((String) packet.value);
            }
        }
    }

    /**
     * Replaces any pending reconnect with a one-shot ReconnectTask firing after 3000 ms;
     * cancelling first leaves at most one reconnect timer per client.
     */
    public static void scheduleReconnect(NetworkClient client) {
        synchronized (client) {
            synchronized (client.reconnectLock) {
                client.cancelReconnect();
                client.reconnectTimer = new Timer();
                client.reconnectTimer.schedule(new ReconnectTask(9, client), 3000L);
            }
        }
    }

    @Override
    public synchronized void setFlag(boolean notify) {
        PacketWriter writer = new PacketWriter();
        writeBytes(ControlMessage.encode(writer, sourceId, targetId, clientId));
        cancelReconnect();
        cancelHeartbeat();
        closeListenSocket();
        closeDataSocket();
        setState(ClientState.DISCONNECTED, notify);
    }

    @Override
    public void writeBytes(byte[] bytes) {
        // Bytes are dropped silently when not connected, oversized or with no connected socket;
        // the caller gets no error.
        if (state != ClientState.CONNECTED) {
            return;
        }
        // Packets whose first byte is 108 may be up to 8616 bytes, others up to 1436, so a
        // 1500-byte packet starting with 5 is dropped. The array must be non-empty, since bytes[0]
        // is read before the try.
        int max = bytes[0] == 108 ? 8616 : 1436;
        if (bytes.length > max) {
            return;
        }
        try {
            // The data socket is preferred; the listen socket is the fallback when the data socket
            // is missing or unconnected. Both are connected sockets, so the packet needs no
            // address.
            DatagramSocket socket = dataSocket;
            if (socket == null || !socket.isConnected()) {
                socket = listenSocket;
            }
            if (socket == null || !socket.isConnected()) {
                return;
            }
            socket.send(new DatagramPacket(bytes, bytes.length));
        } catch (Exception e) {
            e.getMessage();
        }
    }

    @Override
    public synchronized ClientState getHeader() {
        return state;
    }

    /**
     * Starts a session. A connected client is first torn down with notification; a CONNECTING
     * client returns true with nothing changed; any other state that isn't DISCONNECTED returns
     * false. Otherwise the parameters are stored, colors is copied so later changes by the caller
     * don't reach this client, the stats are cleared, CONNECTING is entered and the keep-alive
     * task starts on its own thread.
     */
    public synchronized boolean connect(String targetName, int port, ServerConnection listener, int slot, int width, int height, String sessionKey, PresenceStatus options, boolean active, String label, ElementType alias, byte colorIndex, byte[] colors, Avatar patternA, Avatar patternB, float scale, Terrain zone, int roleInt, int localPort, byte roleByte, int flags, String hostLabel, TerrainType weapon, int remoteSlot, ItemType2 faction, byte kind, String tag, int extra, int extra2, Skin layout, byte[] payload) {
        if (getHeader() == ClientState.CONNECTED) {
            setFlag(true);
        }
        ClientState currentState = getHeader();
        ClientState targetState = ClientState.CONNECTING;
        if (currentState == targetState) {
            return true;
        }
        currentState = getHeader();
        ClientState idleState = ClientState.DISCONNECTED;
        if (currentState != idleState) {
            getHeader();
            return false;
        }
        this.targetName = targetName;
        this.port = port;
        this.listener = listener;
        // Set to the same fixed value on every connect, whatever the arguments.
        protocolVersion = 1215;
        this.slot = slot;
        this.active = active;
        this.width = width;
        this.height = height;
        this.sessionKey = sessionKey;
        this.options = options;
        this.label = label;
        this.alias = alias;
        this.colorIndex = colorIndex;
        this.colors = Arrays.copyOf(colors, colors.length);
        this.patternA = patternA;
        this.patternB = patternB;
        this.scale = scale;
        this.zone = zone;
        this.roleInt = roleInt;
        this.localPort = localPort;
        this.roleByte = roleByte;
        this.flags = flags;
        this.hostLabel = hostLabel;
        this.weapon = weapon;
        this.remoteSlot = remoteSlot;
        this.faction = faction;
        this.kind = kind;
        this.tag = tag;
        this.extra = extra;
        this.extra2 = extra2;
        this.layout = layout;
        this.payload = payload;
        ClientStats stats = buffer;
        stats.lastUpdate = 0L;
        Arrays.fill(stats.timestamps, 0L);
        Arrays.fill(stats.counts, 0L);
        setState(targetState, true);
        new Thread(keepAliveTask).start();
        return true;
    }

    /**
     * A control message for another client is ignored. For this client the session is torn down
     * first, so the listener gets the DISCONNECTED notice, if the state changed, before the
     * message itself.
     */
    public synchronized void handlePacket(ControlMessage message) {
        if (message.clientId != clientId) {
            return;
        }
        setFlag(true);
        ((ServerConnection) listener).enqueue(message);
    }

    /**
     * Opens a data channel to host on the configured port: the old data socket is closed, a
     * handshake carrying targetId, sourceId and clientId in that order is encoded, and a new
     * socket with 64 KiB buffers connects, sends it and gets a reader thread. Exceptions are
     * swallowed, so callers can't tell whether the channel opened; writeBytes falls back to the
     * listen socket when the data socket isn't connected.
     */
    public synchronized void connectToHost(String host) {
        try {
            closeDataSocket();
            PacketWriter writer = new PacketWriter();
            byte[] payload = PacketEncoder.encode(writer, targetId, sourceId, clientId);
            Objects.requireNonNull(payload);
            // The packet length comes from writer.byteCount(), not from the array length.
            DatagramPacket packet = new DatagramPacket(payload, writer.byteCount());
            dataAddress = InetAddress.getByName(host);
            dataSocket = new DatagramSocket();
            dataSocket.setReceiveBufferSize(65536);
            dataSocket.setSendBufferSize(65536);
            dataSocket.connect(dataAddress, port);
            dataSocket.send(packet);
            dataTask = new SocketReader(this, dataSocket);
            dataThread = new Thread(dataTask);
            dataThread.start();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * A transition to the current state is a no-op, so repeated disconnects notify at most once;
     * only a change to DISCONNECTED with notify set sends the listener a ControlMessage.
     */
    public synchronized void setState(ClientState newState, boolean notify) {
        if (state == newState) {
            return;
        }
        state = newState;
        if (newState == ClientState.DISCONNECTED && notify) {
            ServerConnection serverConnection = (ServerConnection) listener;
            serverConnection.enqueue(new ControlMessage());
        }
    }

    /**
     * Cancelling first leaves at most one heartbeat timer; the new one runs HeartbeatTask at once
     * and then every 500 ms.
     */
    public synchronized void startHeartbeat() {
        synchronized (timerLock) {
            cancelHeartbeat();
            if (heartbeatTimer == null) {
                heartbeatTimer = new Timer();
                heartbeatTimer.scheduleAtFixedRate(new HeartbeatTask(this), 0L, 500L);
            }
        }
    }

    /**
     * Cancellation errors are swallowed; the field is nulled so later schedules and cancels see no
     * pending timer.
     */
    public synchronized void cancelReconnect() {
        try {
            synchronized (reconnectLock) {
                if (reconnectTimer != null) {
                    reconnectTimer.cancel();
                    reconnectTimer = null;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same pattern as cancelReconnect, under timerLock for the heartbeat timer.
     */
    public synchronized void cancelHeartbeat() {
        try {
            synchronized (timerLock) {
                if (heartbeatTimer != null) {
                    heartbeatTimer.cancel();
                    heartbeatTimer = null;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sets the reader's stopped flag, closes the socket, interrupts the reader thread and waits up
     * to 100 ms for it. The socket and address fields are cleared even when a step throws.
     */
    public synchronized void closeListenSocket() {
        try {
            if (listenTask != null) {
                listenTask.stopped = true;
            }
            if (listenSocket != null) {
                listenSocket.close();
            }
            if (listenThread != null) {
                listenThread.interrupt();
                try {
                    listenThread.join(100L);
                } catch (Exception e) {
                    e.getMessage();
                }
                listenThread = null;
            }
        } catch (Exception e) {
            e.toString();
        }
        listenSocket = null;
        listenAddress = null;
    }

    /**
     * Same shutdown sequence as closeListenSocket, applied to the data channel.
     */
    public synchronized void closeDataSocket() {
        try {
            if (dataTask != null) {
                dataTask.stopped = true;
            }
            if (dataSocket != null) {
                dataSocket.close();
            }
            if (dataThread != null) {
                dataThread.interrupt();
                try {
                    dataThread.join(100L);
                } catch (Exception e) {
                    e.getMessage();
                }
                dataThread = null;
            }
        } catch (Exception e) {
            e.toString();
        }
        dataAddress = null;
        dataSocket = null;
    }

    /**
     * These PacketBuffer accessors expose the session ids: remaining gives clientId, capacity
     * targetId, readerIndex sourceId.
     */
    @Override
    public int remaining() {
        return clientId;
    }

    @Override
    public int capacity() {
        return targetId;
    }

    @Override
    public int readerIndex() {
        return sourceId;
    }

    /**
     * Stats operations delegate to buffer: writeByte adds a value, readLong returns its sum,
     * writerIndex its count.
     */
    @Override
    public void writeByte(byte value) {
        buffer.add(value);
    }

    @Override
    public long readLong() {
        return buffer.sum();
    }

    @Override
    public int writerIndex() {
        return buffer.count;
    }
}
