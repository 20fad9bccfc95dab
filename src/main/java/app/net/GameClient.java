/*
 * Runs the client side of a TCP game connection, plus a UDP listener that collects hosts
 * announcing themselves on the local network. connect2 starts a reader thread that opens the
 * socket and splits each incoming frame into a type byte, an optional 4-byte request id and a
 * payload. Handshake, disconnect and stats frames are handled here, and every other type goes to
 * the router. The handshake runs CONNECT_RESULT, then a reply carrying clientId, then
 * CONNECT_RESULT_2, whose status decides whether the link stays open. startDiscovery and
 * stopDiscovery own a separate pair of threads and the discoveredServers map.
 */
package app.net;

import android.content.Context;

import app.game.TimeUtil;
import app.dialog.DialogHelper;

import logging.Logger;

import net.ixvevel.ByteStream;
import net.ixvevel.ConnectDetailsResult;
import net.ixvevel.ConnectRequestTwoPacket;
import net.ixvevel.ConnectResult;
import net.ixvevel.ConnectStatusCode;
import net.ixvevel.ConnectionState;
import net.ixvevel.DisconnectPacket;
import net.ixvevel.NodeLevel;
import net.ixvevel.PacketListener;
import net.ixvevel.PacketType;
import net.ixvevel.PacketWriter;
import net.ixvevel.PingTracker;
import net.ixvevel.PlayerSessionStatsPacket;
import app.packet2.RawPacket;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import software.torrozo.nebulous.R;

public class GameClient extends BaseConnection implements ByteStream
{
    /**
     * Receives lifecycle callbacks: onReady once the socket is open, onConnected after the first
     * handshake reply is sent, onDisconnected on close, and onServerMessage for session-stats
     * frames.
     */
    private final ConnectionListener listener;
    /**
     * Reader thread of the current connection; closeConnection stops it and sets this back to
     * null.
     */
    private TcpThread connectThread = null;
    /**
     * Socket output stream, set by the reader thread once both streams are obtained; while it is
     * null, writeBytes drops data.
     */
    private OutputStream output = null;
    private String host;
    private int port;
    /**
     * Session ids filled in by the handshake: roomId and slot come from CONNECT_RESULT and are
     * overwritten by a successful CONNECT_RESULT_2. clientId stays 1 and is the id a
     * CONNECT_RESULT_2 must carry to be accepted.
     */
    private int roomId = 0;
    private int slot = 0;
    private int clientId = 1;
    private ConnectionState state = ConnectionState.DISCONNECTED;
    /**
     * True from a writeBoolean call until its delayed close has run, so repeated disconnect
     * requests in that window send nothing.
     */
    private boolean disconnecting = false;
    /**
     * Partial-frame state handed to readFrame, kept across calls on the single reader thread.
     */
    private FrameState readBuffer = new FrameState();
    private Thread udpThread = null;
    private Thread cleanupThread;
    /**
     * Stop flag for both discovery threads; stopDiscovery sets it before closing the socket, so
     * the threads exit instead of looping again.
     */
    private boolean stopped = false;
    /**
     * Hosts heard by discovery, keyed by the address string carried inside the announcement rather
     * than the datagram's sender; entries not refreshed for five seconds are pruned.
     */
    public Map<String, HostEntry> discoveredServers = new ConcurrentHashMap<>();
    public PacketListener router;
    private DatagramSocket broadcastSocket = null;
    /**
     * Guards creating and closing broadcastSocket, so stopDiscovery cannot close a socket that is
     * still being configured.
     */
    private final Object socketLock = new Object();
    /**
     * Marks bytes on send and receive to produce the ping and round-trip values that readInt and
     * readLong return; connect2 resets it.
     */
    private PingTracker statsTracker = new PingTracker();

    private class TcpThread extends Thread
    {
        private Socket socket = new Socket();

        /**
         * Marks the connection closed before closing the socket, so getConnectionState already
         * reports DISCONNECTED on the failure paths of run; close errors are ignored.
         */
        private void closeQuietly(Socket s)
        {
            state = ConnectionState.DISCONNECTED;
            try
            {
                s.close();
            }
            catch (IOException ignore)
            {

            }
        }

        /**
         * Used by closeConnection; closing the socket is what unblocks a read in progress, because
         * interrupting a thread does not end a blocking socket read.
         */
        public void closeSocket()
        {
            try
            {
                if (socket != null)
                    socket.close();
            }
            catch (IOException ignore)
            {

            }
        }

        @Override
        public void run()
        {
            Thread.currentThread().setName("TCPC");

            try
            {
                socket = new Socket();
                // Connects with a 3500 ms timeout; on failure the listener is told at once,
                // because no read loop will start to report it.
                socket.connect(new InetSocketAddress(GameClient.this.host, port), 3500);
            }
            catch (IOException e)
            {
                Logger.logError(Level.SEVERE, e.getMessage(), e);
                closeQuietly(socket);
                listener.onDisconnected();
                return;
            }

            try
            {
                output = socket.getOutputStream();
            }
            catch (IOException e)
            {
                Logger.logError(Level.SEVERE, e.getMessage(), e);

                closeQuietly(socket);
                return;
            }

            InputStream inputStream;

            try
            {
                inputStream = socket.getInputStream();
            }
            catch (IOException e)
            {
                Logger.logError(Level.SEVERE, e.getMessage(), e);

                closeQuietly(socket);
                return;
            }

            // The state becomes CONNECTED only after both streams are obtained; the server's
            // CONNECT_RESULT then drives the rest of the handshake.
            state = ConnectionState.CONNECTED;
            listener.onReady();

            // Runs until closeConnection sets shutDown; a read failure closes the connection from
            // this thread and leaves the loop.
            while (!shutDown)
            {
                byte[] frame;

                try
                {
                    frame = readFrame(inputStream, readBuffer);
                }
                catch (Exception e)
                {
                    Logger.logError(Level.SEVERE, e.getMessage(), e);
                    closeConnection();
                    break;
                }
                int type;
                RawPacket message;

                try
                {
                    int length = frame.length;
                    DataInputStream bis = new DataInputStream(new ByteArrayInputStream(frame));
                    type = bis.read();

                    // For game updates, the byte right after the type goes to the tracker, as the
                    // receive side of what writeByte marks on send.
                    if (type == PacketType.GAME_UPDATE.ordinal())
                        statsTracker.markReceived(frame[1]);

                    // these message types carry a 4-byte request id after the type byte
                    if (type == PacketType.CLAN_CHAT_MESSAGE.ordinal() || type == PacketType.CONNECT_RESULT.ordinal() || type == PacketType.CONNECT_RESULT_2.ordinal()
                            || type == PacketType.DISCONNECT.ordinal() || type == PacketType.FRIEND_CHAT_MESAGE.ordinal() || type == PacketType.JOIN_RESULT.ordinal()
                            || type == PacketType.CLIENT_PREFERENCES.ordinal() || type == PacketType.PRIVATE_CHAT_MESSAGE.ordinal() || type == PacketType.PUBLIC_CHAT_MESSAGE.ordinal()
                            || type == PacketType.GAME_CHAT_MESSAGE.ordinal() || type == PacketType.GROUP_CHAT_MESSAGE.ordinal() || type == PacketType.SESSION_STATS.ordinal()
                            || type == PacketType.VOICE_CONTROL.ordinal() || type == PacketType.VOICE_DATA.ordinal())
                    {
                        // Big-endian assembly. Each mask keeps the sign extension of a negative
                        // byte out of the other bytes: bytes 00 00 01 FF give 256 + 255 = 511,
                        // where unmasked they would give 256 - 1 = 255.
                        int requestId = 0;
                        requestId += ((frame[1] << 24) & 0xFF000000);
                        requestId += ((frame[2] << 16) & 0x00FF0000);
                        requestId += ((frame[3] << 8) & 0x0000FF00);
                        requestId += ((frame[4] << 0) & 0x000000FF);
                        // The payload is everything after the 5-byte header, so a 9-byte frame
                        // gives a 4-byte payload.
                        final int messageLength = length - 5;
                        final byte[] payload = new byte[messageLength];
                        System.arraycopy(frame, 5, payload, 0, messageLength);
                        message = new RawPacket(type, requestId, payload);
                    }
                    else
                    {
                        // Other types, PLAYER_SESSION_STATS_UPDATE_INTERNAL included, carry no id:
                        // the payload starts right after the type byte, and the id is recorded as
                        // 0.
                        final int messageLength = length - 1;
                        final byte[] payload = new byte[messageLength];
                        System.arraycopy(frame, 1, payload, 0, messageLength);
                        message = new RawPacket(type, 0, payload);
                    }
                }
                catch (IOException e)
                {
                    Logger.logError(Level.SEVERE, e.getMessage(), e);
                    // A frame that cannot be split is skipped, and the connection stays open.
                    continue;
                }

                try
                {
                    // Handshake, disconnect and stats frames are handled on this thread; a frame
                    // that fails to decode is dropped without a log entry.
                    if (type == PacketType.CONNECT_RESULT.ordinal())
                    {
                        ConnectResult result = new ConnectResult();

                        if (result.decode(message))
                            onConnectResult(result);
                    }
                    else if (type == PacketType.CONNECT_RESULT_2.ordinal())
                    {
                        ConnectDetailsResult result = new ConnectDetailsResult();

                        if (result.decode(message))
                            onConnectResponse(result);
                    }
                    else if (type == PacketType.DISCONNECT.ordinal())
                    {
                        DisconnectPacket message1 = new DisconnectPacket();

                        if (message1.decode(message))
                            onDisconnect(message1);
                    }
                    else if (type == PacketType.PLAYER_SESSION_STATS_UPDATE_INTERNAL.ordinal())
                    {
                        PlayerSessionStatsPacket payload = new PlayerSessionStatsPacket();
                        if (payload.decodeExtended(message))
                            onPlayerStatsUpdate(payload);
                    }
                    else
                    {
                        // Router errors are logged per frame, so one bad message does not end the
                        // read loop.
                        try
                        {
                            router.onRawPacket(message);
                        }
                        catch (Exception e)
                        {
                            Logger.logError(Level.SEVERE, "Error routing message " + type + "." + e.getMessage(), e);
                        }
                    }
                }
                catch (Exception e)
                {
                    Logger.reportError(Level.SEVERE, "Exception occurred handling " + type, e, true);
                }
            }
        }
    }

    /**
     * Body of cleanupThread. Every 250 ms it removes hosts not heard for 5000 ms or more: an entry
     * with lastSeen 10000 is removed at 15000 but kept at 14999. The lock on each entry is the
     * same one the UDP thread takes when it refreshes lastSeen.
     */
    private void pruneServers()
    {
        while (!stopped)
        {
            long currentAdjustedTimeMS = TimeUtil.adjustedMillis(System.nanoTime());
            // ConcurrentHashMap iterators tolerate concurrent puts and support remove, so the UDP
            // thread can keep adding entries during the sweep.
            Iterator<Map.Entry<String, HostEntry>> iter = discoveredServers.entrySet().iterator();

            while (iter.hasNext())
            {
                Map.Entry<String, HostEntry> entry = iter.next();
                HostEntry de = entry.getValue();

                synchronized (de)
                {
                    if (currentAdjustedTimeMS >= de.lastSeen + 5000L)
                        iter.remove();
                }
            }

            try
            {
                // stopDiscovery interrupts this sleep; the loop then sees stopped and ends.
                Thread.sleep(250);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared teardown for read failures, rejected handshakes and the delayed close from
     * writeBoolean. shutDown is set first so the read loop will not continue, closing the socket
     * wakes a blocked read, and the join waits at most 500 ms.
     */
    private synchronized void closeConnection()
    {
        shutDown = true;

        if (connectThread != null)
        {
            connectThread.closeSocket();
            connectThread.interrupt();

            try
            {
                connectThread.join(500);
            }
            catch (Exception ignore)
            {

            }
            connectThread = null;
        }

        // The listener is notified on every call, even when no reader thread was running.
        state = ConnectionState.DISCONNECTED;
        listener.onDisconnected();
    }

    /**
     * First handshake step: stores the ids the server assigned and answers with them plus
     * clientId. onConnected fires once the reply is written, not once the server accepts it.
     */
    private synchronized void onConnectResult(ConnectResult message)
    {
        roomId = message.requestId;
        slot = message.serverId;

        writeBytes(ConnectRequestTwoPacket.encode(new PacketWriter(), roomId, slot, clientId));
        listener.onConnected();
    }

    private synchronized void onConnectResponse(ConnectDetailsResult message)
    {
        // A reply addressed to another client id is logged and ignored, which leaves the ids and
        // the connection untouched.
        if (message.requestId != clientId)
        {
            Logger.log(Level.INFO, String.format("Ignoring %s message for client %d.", message.type.toString(), message.requestId));
            return;
        }

        if (message.status == ConnectStatusCode.SUCCESS)
        {
            roomId = message.nodeId;
            slot = message.sessionId;
        }

        // The router sees the result whatever its status; on failure the connection is then
        // closed, so router code runs before onDisconnected.
        router.onPacket(message);

        if (message.status != ConnectStatusCode.SUCCESS)
            closeConnection();
    }

    /**
     * A disconnect sent by the server goes through the same path as a local one; while still
     * CONNECTED, the client answers with its own disconnect packet before the delayed close.
     */
    private void onDisconnect(DisconnectPacket message)
    {
        writeBoolean(true);
    }

    // called on TCP thread
    private void onPlayerStatsUpdate(PlayerSessionStatsPacket message)
    {
        listener.onServerMessage(message.payload);
    }

    /**
     * Disconnects in two stages: while CONNECTED it sends a disconnect packet built from slot,
     * roomId and clientId, then closes 250 ms later on a timer thread. Running closeConnection
     * there rather than inline also keeps its join off the reader thread when the call comes from
     * onDisconnect.
     */
    @Override
    public synchronized void writeBoolean(boolean forceDisconnectPacket)
    {
        // Returns at once while a close is pending or after the connection is closed; in
        // CONNECTING no packet is sent, but the close is still scheduled.
        if (disconnecting || state == ConnectionState.DISCONNECTED)
            return;

        if (state == ConnectionState.CONNECTED)
        {
            PacketWriter writer = new PacketWriter();
            writeBytes(DisconnectPacket.encode(writer, available(), readUnsignedByte(), readUnsignedShort()));
        }

        disconnecting = true;
        new Timer().schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                closeConnection();
                disconnecting = false;
            }
        }, 250);
    }

    @Override
    public void writeByte(byte val)
    {
        // Only records the byte with the stats tracker; nothing is written to the socket.
        statsTracker.markSent(val);
    }

    @Override
    public void writeBytes(byte[] val)
    {
        // Reads the field once, so the null check and the write use the same stream; data sent
        // before the reader thread has connected is dropped.
        OutputStream out = output;
        if (out == null)
            return;

        writeFrame(val, out, true);
    }

    @Override
    public synchronized ConnectionState getConnectionState()
    {
        return state;
    }

    /**
     * These read methods report connection values instead of reading a stream: readInt gives the
     * tracker's ping, readLong its average round trip, and readUnsignedShort, readUnsignedByte and
     * available give clientId, roomId and slot.
     */
    @Override
    public int readInt()
    {
        return statsTracker.getPing();
    }

    @Override
    public int readUnsignedShort()
    {
        return clientId;
    }

    @Override
    public int readUnsignedByte()
    {
        return roomId;
    }

    @Override
    public int available()
    {
        return slot;
    }

    @Override
    public long readLong()
    {
        return statsTracker.averageRtt();
    }

    @Override
    public void readInto(byte[] buf, NodeLevel fromTlevel)
    {
        // Sends the buffer as a single frame through writeBytes.
        writeBytes(buf);
    }

    public GameClient(ConnectionListener listener, PacketListener router)
    {
        this.listener = listener;
        this.router = router;
    }

    /**
     * Host and port are stored even while a connection is open, so they take effect on the next
     * connect; only a DISCONNECTED client starts a new reader thread.
     */
    public synchronized void connect2(Context context, String host, int port)
    {
        this.host = host;
        this.port = port;

        if (state != ConnectionState.DISCONNECTED)
            return;

        statsTracker.reset();
        // The state becomes CONNECTING before the thread starts, so a second connect2 returns
        // early; shutDown is cleared so the new read loop runs.
        state = ConnectionState.CONNECTING;
        shutDown = false;

        try
        {
            connectThread = new TcpThread();
            connectThread.start();
        }
        catch (Exception e)
        {
            Logger.logError(Level.SEVERE, e.getMessage(), e);
            DialogHelper.showMessage(context, context.getString(R.string.ERROR), e.getLocalizedMessage(), context.getString(R.string.OK));
        }
    }

    /**
     * Binds a broadcast-enabled UDP socket to the given address and port, then starts the receive
     * and prune threads. If the socket cannot be set up, it returns false without starting either
     * thread.
     */
    public synchronized boolean startDiscovery(String socketAddr, int port)
    {
        try
        {
            synchronized (socketLock)
            {
                broadcastSocket = new DatagramSocket(null);
                // Address reuse has to be set before bind to take effect, which is why the socket
                // is created unbound.
                broadcastSocket.setReuseAddress(true);
                broadcastSocket.setBroadcast(true);

                InetSocketAddress address = new InetSocketAddress(socketAddr, port);
                broadcastSocket.bind(address);
            }
        }
        catch (Exception ex)
        {
            return false;
        }

        stopped = false;
        udpThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                while (!stopped)
                {
                    // A fresh zero-filled buffer on each pass: after a failed receive it reads
                    // back as 0, fails the magic check, and nothing is recorded.
                    byte[] inBuffer = new byte[1024];
                    DatagramPacket inPacket = new DatagramPacket(inBuffer, inBuffer.length);

                    try
                    {
                        // A local copy, because stopDiscovery sets the field to null; a null
                        // socket ends the thread.
                        DatagramSocket s = broadcastSocket;
                        if (s == null)
                            return;

                        s.receive(inPacket);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }

                    ByteArrayInputStream bais = new ByteArrayInputStream(inBuffer);
                    DataInputStream dis = new DataInputStream(bais);

                    try
                    {
                        final long peek = dis.readLong();

                        // discovery packets start with this magic value
                        if (peek == 627744962L)
                        {
                            // The name and then the address follow the magic value, both as
                            // writeUTF strings.
                            final String serverName = dis.readUTF();
                            final String serverIp = dis.readUTF();

                            HostEntry hostEntry = discoveredServers.get(serverIp);

                            if (hostEntry == null)
                            {
                                HostEntry newEntry = new HostEntry(serverName, serverIp, TimeUtil.adjustedMillis(System.nanoTime()));
                                discoveredServers.put(serverIp, newEntry);
                            }
                            else
                            {
                                // The entry is updated under its own lock, so pruneServers reads
                                // lastSeen only between whole updates.
                                synchronized (hostEntry)
                                {
                                    hostEntry.name = serverName;
                                    hostEntry.address = serverIp;
                                    hostEntry.lastSeen = TimeUtil.adjustedMillis(System.nanoTime());
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });

        udpThread.start();

        cleanupThread = new Thread(() -> pruneServers());
        cleanupThread.start();
        return true;
    }

    /**
     * Ends discovery first, then starts the delayed disconnect of the TCP link.
     */
    public synchronized void stop()
    {
        stopDiscovery();
        writeBoolean(true);
    }

    public synchronized void stopDiscovery()
    {
        // stopped is set before the socket closes, so the receive loop, woken by the close, exits
        // instead of waiting again.
        stopped = true;

        synchronized (socketLock)
        {
            DatagramSocket s = broadcastSocket;
            if (s != null)
            {
                s.close();
                broadcastSocket = null;
            }
        }

        if (udpThread != null)
            udpThread.interrupt();

        if (cleanupThread != null)
            cleanupThread.interrupt();

        // Each thread gets at most 250 ms to finish, and the method returns either way.
        try
        {
            udpThread.join(250);
        }
        catch (Exception ignore)
        {

        }

        try
        {
            cleanupThread.join(250);
        }
        catch (Exception ignore)
        {

        }
    }
}
