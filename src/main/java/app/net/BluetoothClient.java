/*
 * Bluetooth RFCOMM game client: connect() starts a thread that opens a socket to the given device
 * and then loops on readFrame. Each frame's first byte picks a packet type. For some types a
 * four-byte big-endian session id follows. Connect, connect-details, disconnect and session-stats
 * packets are handled here; all others go to messageRouter. The connect thread, the 250 ms
 * disconnect timer and callers share state, shutDown, outputStream and the game and player ids;
 * most access goes through methods synchronized on this object. connect() must run first, because
 * it clears shutDown, and writes are dropped until the thread has obtained outputStream.
 */
package app.net;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import app.game.GameClient;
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
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.logging.Level;

import software.torrozo.nebulous.R;

/**
 * Client side of a Bluetooth RFCOMM game connection. One connect thread opens the socket and then
 * reads frames until disconnectInternal or cancel sets shutDown.
 */
public class BluetoothClient extends BaseConnection implements ByteStream
{
    /**
     * Owns the socket for one connection attempt. It runs the connect, the retry and the read
     * loop, and tears down through disconnectInternal on any failure.
     */
    private class ConnectThread extends Thread
    {
        private BluetoothSocket socket = null;
        private final UUID uuid;

        /**
         * An IOException here propagates to connect(), which logs it and shows an error dialog.
         */
        public ConnectThread(BluetoothDevice device, UUID uuid) throws IOException
        {
            this.uuid = uuid;
            socket = device.createRfcommSocketToServiceRecord(uuid);
        }

        private void closeSocket(BluetoothSocket socket)
        {
            try
            {
                socket.close();
            }
            catch (IOException e)
            {

            }
        }

        /**
         * Closing the socket makes a blocked connect or read fail, which is how disconnectInternal
         * and cancel stop this thread.
         */
        public void cancel()
        {
            try
            {
                socket.close();
            }
            catch (IOException e)
            {

            }
        }

        @Override
        public void run()
        {
            Thread.currentThread().setName("BTC");

            try
            {
                // Connection is tried twice, with a 500 ms pause. If the second attempt fails, the
                // connection is dropped through disconnectInternal.
                socket.connect();
            }
            catch (IOException e)
            {
                Logger.logException(Level.SEVERE, e.getMessage(), e);
                // The failed socket is closed before the retry; the retry below creates a new
                // socket for the same device and uuid.
                closeSocket(socket);

                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException e1)
                {

                }

                // A disconnect during the first attempt leaves shutDown set; no retry then.
                if (shutDown)
                    return;

                try
                {
                    socket = device.createRfcommSocketToServiceRecord(uuid);
                    socket.connect();
                }
                catch (IOException e1)
                {
                    closeSocket(socket);
                    disconnectInternal();
                    return;
                }
            }

            InputStream inputStream;

            try
            {
                // Stored in the outer field that writeBytes reads, so sends start working only
                // from this point.
                outputStream = socket.getOutputStream();
                inputStream = socket.getInputStream();
            }
            catch (IOException e1)
            {
                Logger.logException(Level.SEVERE, e1.getMessage(), e1);
                closeSocket(socket);
                disconnectInternal();
                return;
            }

            // State is set to CONNECTED before onReady, so the listener sees CONNECTED from its
            // callback.
            state = ConnectionState.CONNECTED;

            listener.onReady();

            // shutDown is false from connect() until disconnectInternal or cancel. A read failure
            // ends the loop through disconnectInternal.
            while (!shutDown)
            {
                //read in packet from stream
                byte[] bytes;
                try
                {
                    // readBuffer is used only by this thread. Any read failure, including a bad
                    // size, ends the connection.
                    bytes = readFrame(inputStream, readBuffer);
                }
                catch (Exception e)
                {
                    Logger.logException(Level.SEVERE, e.getMessage(), e);
                    disconnectInternal();
                    return;
                }

                try
                {
                    int byteSize = bytes.length;

                    // Reads the first byte as an unsigned value from 0 to 255. The frame always
                    // has at least one byte, because readFrame rejects size 0.
                    int messageTypeIndex = new DataInputStream(new ByteArrayInputStream(bytes)).read();

                    // For GAME_UPDATE, the second byte is a ping marker; it is matched against the
                    // value given to writeByte when it was sent.
                    if (messageTypeIndex == PacketType.GAME_UPDATE.ordinal() && byteSize > 1)
                        pingTracker.markReceived(bytes[1]);
                    
                    //separate the specific packet bytes from the whole send of bytes
                    int bytesWithFluff;
                    int sessionId = 0;
                    // These types carry a four-byte session id after the type byte. Every other
                    // type has only the type byte before its payload, and its sessionId stays 0.
                    if (messageTypeIndex == PacketType.CONNECT_RESULT.ordinal() ||
                            messageTypeIndex == PacketType.CONNECT_RESULT_2.ordinal() ||
                            messageTypeIndex == PacketType.DISCONNECT.ordinal() ||
                            messageTypeIndex == PacketType.FRIEND_CHAT_MESAGE.ordinal() ||
                            messageTypeIndex == PacketType.JOIN_RESULT.ordinal() ||
                            messageTypeIndex == PacketType.CLIENT_PREFERENCES.ordinal() ||
                            messageTypeIndex == PacketType.PRIVATE_CHAT_MESSAGE.ordinal() ||
                            messageTypeIndex == PacketType.PUBLIC_CHAT_MESSAGE.ordinal() ||
                            messageTypeIndex == PacketType.GAME_CHAT_MESSAGE.ordinal() ||
                            messageTypeIndex == PacketType.GROUP_CHAT_MESSAGE.ordinal() ||
                            messageTypeIndex == PacketType.SESSION_STATS.ordinal() ||
                            messageTypeIndex == PacketType.VOICE_CONTROL.ordinal() ||
                            messageTypeIndex == PacketType.VOICE_DATA.ordinal() ||
                            messageTypeIndex == PacketType.CLAN_CHAT_MESSAGE.ordinal())
                    {
                        // With a five-byte header, a 12-byte frame leaves a 7-byte payload. Frames
                        // under 5 bytes are skipped, and the loop keeps reading.
                        bytesWithFluff = 5;
                        if (byteSize < bytesWithFluff)
                        {
                            Logger.log(Level.SEVERE, "Discarding short message of type " + messageTypeIndex);
                            continue;
                        }
                        // Big-endian: bytes 00 00 01 02 give 258. Each mask keeps one byte, so
                        // sign extension of negative bytes does not leak into the sum.
                        sessionId = (bytes[1] << 24 & 0xFF000000) + (bytes[2] << 16 & 0x00FF0000) + (bytes[3] << 8 & 0x0000FF00) + (bytes[4] << 0 & 0x000000FF);
                    }
                    else
                        bytesWithFluff = 1;
                    byte[] trimmedBytes = new byte[byteSize - bytesWithFluff];
                    System.arraycopy(bytes, bytesWithFluff, trimmedBytes, 0, byteSize - bytesWithFluff);

                    RawPacket rawPacket = new RawPacket(messageTypeIndex, sessionId, trimmedBytes);

                    try
                    {
                        //connect or disconnect packets control our network state
                        if (messageTypeIndex == PacketType.CONNECT_RESULT.ordinal())
                        {
                            ConnectResult connectResult = new ConnectResult();
                            if (connectResult.decode(rawPacket))
                                onConnectResult(connectResult);

                            continue;
                        }
                        if (messageTypeIndex == PacketType.CONNECT_RESULT_2.ordinal())
                        {
                            ConnectDetailsResult connectResult2 = new ConnectDetailsResult();
                            if (connectResult2.decode(rawPacket))
                                onConnectStatus(connectResult2);

                            continue;
                        }
                        if (messageTypeIndex == PacketType.DISCONNECT.ordinal())
                        {
                            DisconnectPacket disconnected = new DisconnectPacket();
                            if (disconnected.decode(rawPacket))
                                onDisconnect(disconnected);

                            continue;
                        }
                        // This type is not in the header list above, so its payload starts after
                        // one byte and sessionId is 0.
                        if (messageTypeIndex == PacketType.PLAYER_SESSION_STATS_UPDATE_INTERNAL.ordinal())
                        {
                            PlayerSessionStatsPacket sessionStats = new PlayerSessionStatsPacket();
                            if (sessionStats.decodeExtended(rawPacket))
                                onSessionStats(sessionStats);

                            continue;
                        }

                        //route this packet to the appropriate entry point
                        try
                        {
                            // A routing failure is logged and the loop goes on, so one bad packet
                            // does not end the connection.
                            messageRouter.onRawPacket(rawPacket);
                        }
                        catch (Exception e)
                        {
                            Logger.logException(Level.SEVERE, "Error routing message " + messageTypeIndex + "." + e.getMessage(), e);
                        }

                    }
                    catch (Exception e)
                    {
                        Logger.reportException(Level.SEVERE, "Exception occurred handling " + messageTypeIndex, e, true);
                    }
                }
                catch (IOException e)
                {
                    // Covers an IOException from reading the type byte; the frame is dropped and
                    // reading continues.
                    Logger.logException(Level.SEVERE, e.getMessage(), e);
                }
            }
        }
    }

    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final ConnectionListener listener;
    /**
     * Receives every packet not handled in the read loop, plus the connect-details result.
     */
    public GameClient messageRouter;

    private ConnectThread connectThread = null;

    /**
     * Null until the connect thread gets the socket's streams; writeBytes drops data while it is
     * null.
     */
    private OutputStream outputStream = null;

    /**
     * gameId and playerId are set from the server's connect replies and are read back when the
     * disconnect packet is built. clientId stays 1 and is compared with the requestId of
     * connect-details results.
     */
    private int gameId = 0;
    private int playerId = 0;
    private int clientId = 1;
    private ConnectionState state = ConnectionState.DISCONNECTED;
    /**
     * True during the 250 ms between writeBoolean and teardown, so repeated disconnect calls in
     * that window do nothing.
     */
    private boolean disconnecting = false;

    private FrameState readBuffer = new FrameState();

    private PingTracker pingTracker = new PingTracker();

    public BluetoothClient(BluetoothAdapter adapter, BluetoothDevice device, ConnectionListener listener, GameClient messageRouter)
    {
        this.adapter = adapter;
        this.device = device;
        this.listener = listener;
        this.messageRouter = messageRouter;
    }

    /**
     * Sets shutDown first, so the read loop stops and writeFrame refuses further writes. Then it
     * waits up to 500 ms for the connect thread, unless called on it.
     */
    private synchronized void disconnectInternal()
    {
        // Repeated calls are no-ops, so onDisconnected fires once per connection, whichever path
        // ends it first.
        if (state == ConnectionState.DISCONNECTED)
            return;

        shutDown = true;

        //stop the connect thread
        if (connectThread != null)
        {
            connectThread.cancel();
            connectThread.interrupt();

            try
            {
                // When the read thread itself disconnects, joining itself would only wait out the
                // 500 ms, so it skips the join.
                if (connectThread != Thread.currentThread())
                    connectThread.join(500);
            }
            catch (Exception e)
            {
            }

            connectThread = null;
        }

        //reset state
        state = ConnectionState.DISCONNECTED;

        listener.onDisconnected();
    }

    /**
     * Takes the ids from the first connect reply and answers with a second connect request
     * carrying clientId, before telling the listener it is connected.
     */
    private synchronized void onConnectResult(ConnectResult result)
    {
        gameId = result.requestId;
        playerId = result.serverId;

        byte[] connectRequestTwo = ConnectRequestTwoPacket.encode(new PacketWriter(), gameId, playerId, clientId);
        writeBytes(connectRequestTwo);
        
        listener.onConnected();
    }

    private synchronized void onConnectStatus(ConnectDetailsResult connectResult2)
    {
        // Results for another requestId are logged and ignored; only clientId 1 is handled.
        if (connectResult2.requestId != clientId)
        {
            Logger.log(Level.INFO, String.format("Ignoring %s message for client %d.", connectResult2.type.toString(), connectResult2.requestId));
            return;
        }
        
        // On SUCCESS the ids are replaced; on other statuses the old ids stay, the router still
        // gets the result, and then the connection is torn down.
        if (connectResult2.status == ConnectStatusCode.SUCCESS)
        {
            gameId = connectResult2.nodeId;
            playerId = connectResult2.sessionId;
        }

        //route response to game client
        messageRouter.onPacket(connectResult2);

        //disconnect on error
        if (connectResult2.status != ConnectStatusCode.SUCCESS)
            disconnectInternal();
    }

    /**
     * A server disconnect goes through the same path as a local disconnect: it sends a disconnect
     * back when CONNECTED, then tears down after 250 ms.
     */
    private void onDisconnect(DisconnectPacket disconnect)
    {
        writeBoolean(true);
    }

    /**
     * Passes the payload, not the packet, on to the listener.
     */
    private void onSessionStats(PlayerSessionStatsPacket stats)
    {
        listener.onServerMessage(stats.payload);
    }
    
    /**
     * Starts a disconnect; the boolean argument is not read. It returns at once when already
     * disconnected or when a disconnect is pending.
     */
    @Override
    public synchronized void writeBoolean(boolean v)
    {
        if (disconnecting || state == ConnectionState.DISCONNECTED)
            return;

        // A disconnect packet is sent only when CONNECTED; while still CONNECTING, only the
        // delayed teardown runs.
        if(state == ConnectionState.CONNECTED)
        {
            //send disconnect message to server
            int channelIndex = available();
            // These calls return, in order: playerId from available(), gameId from
            // readUnsignedByte() and clientId from readUnsignedShort().
            int gameId = readUnsignedByte();
            int playerId = readUnsignedShort();
            PacketWriter packetWriter = new PacketWriter();
            byte[] disconnectPacket = DisconnectPacket.encode(packetWriter, channelIndex, gameId, playerId);
            writeBytes(disconnectPacket);
        }

        disconnecting = true;
        // The 250 ms delay lets the disconnect packet go out before disconnectInternal sets
        // shutDown and writes are refused.
        new Timer().schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                disconnectInternal();
                // Cleared after teardown so a later connection can be disconnected again.
                disconnecting = false;
            }
        }, 250);
    }

    @Override
    public void writeByte(byte b)
    {
        // Records the send of a ping marker; the matching markReceived call is in the read loop.
        pingTracker.markSent(b);
    }

    @Override
    public void writeBytes(byte[] bytes)
    {
        if (outputStream == null)
            return;

        // The result of writeFrame is discarded. Writes fail quietly after shutDown, and
        // IOExceptions are logged inside writeFrame.
        writeFrame(bytes, outputStream, false);
    }

    @Override
    public synchronized ConnectionState getConnectionState()
    {
        return state;
    }

    @Override
    public int readInt()
    {
        // readInt, readUnsignedShort, readUnsignedByte, available and readLong return ping data or
        // ids and never read from the socket.
        return pingTracker.getPing();
    }

    @Override
    public int readUnsignedShort()
    {
        return clientId;
    }

    @Override
    public int readUnsignedByte()
    {
        return gameId;
    }

    @Override
    public int available()
    {
        return playerId;
    }

    @Override
    public long readLong()
    {
        return pingTracker.averageRtt();
    }

    /**
     * channelIndex is not used; the buffer is sent as one frame.
     */
    @Override
    public void readInto(byte[] sendBuffer, NodeLevel channelIndex)
    {
        writeBytes(sendBuffer);
    }

    /**
     * Only starts from DISCONNECTED, so a second call while connecting or connected does nothing.
     */
    public synchronized void connect(UUID uuid, Context context)
    {
        if (state != ConnectionState.DISCONNECTED)
            return;

        // Discovery is stopped before connecting because an ongoing scan slows down Bluetooth
        // connections.
        adapter.cancelDiscovery();

        // Ping history from an earlier connection is cleared so it does not affect the new ping
        // averages.
        pingTracker.reset();

        //init state
        state = ConnectionState.CONNECTING;
        // Cleared before the thread starts, so the read loop runs and writeFrame accepts frames.
        shutDown = false;

        //start the connect thread
        try
        {
            connectThread = new ConnectThread(device, uuid);
            connectThread.start();
        }
        catch (Exception e)
        {
            Logger.logException(Level.SEVERE, e.getMessage(), e);
            // Only the thread's creation or start can fail here; the state goes back so connect
            // can be tried again.
            state = ConnectionState.DISCONNECTED;
            DialogHelper.showDialog(context, context.getString(R.string.ERROR), e.getLocalizedMessage(), context.getString(R.string.OK));
        }
    }

    public synchronized void disconnect()
    {
        writeBoolean(true);
    }

    /**
     * Stops the connect thread and closes its socket without telling the listener, for a client
     * that a new one replaces: the listener's disconnect handling would end the new one too. As in
     * disconnectInternal, it waits up to 500 ms for the thread before the state is reset, so a
     * connect that was finishing cannot leave the state CONNECTED.
     */
    public synchronized void cancel()
    {
        shutDown = true;
        if (connectThread != null)
        {
            connectThread.cancel();
            connectThread.interrupt();

            try
            {
                // The connect thread never calls cancel, so no check for the current thread is
                // made here.
                connectThread.join(500);
            }
            catch (Exception e)
            {
            }

            connectThread = null;
        }
        state = ConnectionState.DISCONNECTED;
    }
}
