/*
 * Bluetooth RFCOMM game server: listen() opens a server socket on a thread that accepts clients
 * and gives each socket its own reader thread. A reader turns each frame into a Packet with
 * readMessage. It assigns ids on a connect request, schedules socket removal on a disconnect, and
 * passes every decoded packet to messageSink. Outgoing data goes through sendTo and broadcast,
 * which look up the socket by endpoint id. clientSockets (endpoint id to socket) and socketThreads
 * (socket to reader) are the state shared between readers, timers and callers. stop() ends the
 * accept thread and closes every socket.
 */
package app.net;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import app.game.ClientRecord;
import app.game.GameRoom;

import app.dialog.DialogHelper;

import logging.Logger;

import net.ixvevel.ClientSession;
import net.ixvevel.ConnectRequestPacket;
import net.ixvevel.ConnectResult;
import net.ixvevel.DisconnectPacket;
import net.ixvevel.Endpoint;
import net.ixvevel.Packet;
import net.ixvevel.PacketListener2;
import net.ixvevel.PacketType;
import net.ixvevel.PacketWriter;
import app.packet2.RawPacket;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import software.torrozo.nebulous.R;

public class BluetoothServer extends BaseConnection implements PacketListener2
{
    /**
     * Waits for incoming connections until the server socket is closed or shutDown is set.
     */
    private class AcceptThread extends Thread
    {
        private final BluetoothServerSocket serverSocket;

        public AcceptThread(UUID uuid) throws IOException
        {
            serverSocket = adapter.listenUsingRfcommWithServiceRecord("NEBULOUS", uuid);
        }

        public void cancel()
        {
            try
            {
                serverSocket.close();
            }
            catch (IOException e)
            {
            }
        }

        @Override
        public void run()
        {
            Thread.currentThread().setName("BTS Accept");

            // shutDown is cleared on this thread, under the server's lock, so writeFrame starts
            // accepting frames only once accepting has begun.
            synchronized (BluetoothServer.this)
            {
                shutDown = false;
            }

            while (!shutDown)
            {
                BluetoothSocket socket;
                try
                {
                    socket = serverSocket.accept();
                }
                catch (IOException e)
                {
                    // cancel() closes the server socket, which makes accept throw, and the thread
                    // ends here.
                    return;
                }

                if (socket == null)
                    continue;

                // Each accepted socket gets a reader at once; it is added to clientSockets only
                // when its connect request arrives.
                startReader(socket);
            }
        }
    }

    private final BluetoothAdapter adapter;

    public final GameRoom messageSink;
    private final AtomicInteger nextId;

    private AcceptThread acceptThread = null;

    private Map<Integer, BluetoothSocket> clientSockets = new ConcurrentHashMap<>();
    private Map<BluetoothSocket, Thread> socketThreads = new ConcurrentHashMap<>();

    public BluetoothServer(BluetoothAdapter adapter, AtomicInteger nextId, GameRoom messageSink)
    {
        this.adapter = adapter;
        this.nextId = nextId;
        this.messageSink = messageSink;
    }

    private void startReader(final BluetoothSocket socket)
    {
        Thread readThread = new Thread(new Runnable()
        {
            // Each reader has its own FrameState, because frames from different sockets are read
            // in parallel.
            private FrameState frameState = new FrameState();

            private void handleConnectRequest(ConnectRequestPacket message)
            {
                // assign ids to the new client and answer with a connect result
                ClientRecord clientRecord = (ClientRecord) message.data;
                // Two consecutive ids come from the shared counter: if it holds 7, endpointId is
                // 7, sequence is 8, and the counter ends at 9.
                clientRecord.clientInfo.endpointId = nextId.getAndIncrement();
                clientRecord.clientInfo.sequence = nextId.getAndIncrement();
                clientRecord.clientInfo.retries = message.sessionId;
                clientRecord.clientInfo.version = message.version;
                // The socket is stored before the reply, so sendTo can find it by endpointId.
                clientSockets.put(clientRecord.clientInfo.endpointId, socket);
                sendTo(ConnectResult.writeResult(new PacketWriter(), clientRecord.clientInfo.retries, clientRecord.clientInfo.sequence, clientRecord.clientInfo.endpointId, ""), clientRecord.clientInfo);
            }

            @Override
            public void run()
            {
                Thread.currentThread().setName("BTS RECV " + socket.toString());
                int errorCount = 0;
                while (socket.isConnected())
                {
                    try
                    {
                        Packet message;

                        // A null result (keepalive, malformed frame or failed decode) skips
                        // handling but does not reset errorCount.
                        if ((message = readMessage(socket.getInputStream(), frameState)) == null)
                            continue;

                        if (message.type == PacketType.CONNECT_REQUEST)
                            handleConnectRequest((ConnectRequestPacket) message);
                        else if (message.type == PacketType.DISCONNECT)
                            scheduleRemoval((DisconnectPacket) message);

                        // Connect and disconnect packets also reach messageSink after the local
                        // handling above.
                        messageSink.handlePacket(message);

                        errorCount = 0;
                    }
                    catch (Exception e)
                    {
                        errorCount++;
                    }

                    // Ten consecutive exceptions end this reader; any successfully handled packet
                    // resets the count.
                    if (errorCount == 10)
                    {
                        Logger.log(Level.SEVERE, "GIVING UP AFTER 5 CONSECUTIVE ERRORS");
                        break;
                    }
                }
            }
        });

        // The thread is registered before it starts, so removal code can always find it by socket.
        socketThreads.put(socket, readThread);

        readThread.start();
    }

    /**
     * Tells messageSink the endpoint left, then closes its socket and stops its reader, waiting up
     * to 250 ms for the reader to finish.
     */
    private synchronized void removeClient(Endpoint endpoint)
    {
        messageSink.handlePacket(new DisconnectPacket(endpoint.endpointId, endpoint.sequence, endpoint.retries));
        BluetoothSocket socket = clientSockets.remove(endpoint.endpointId);

        if (socket != null)
        {
            try
            {
                socket.close();
            }
            catch (IOException e)
            {
                Logger.logException(Level.SEVERE, e.getMessage(), e);
            }

            Thread thread = socketThreads.remove(socket);
            thread.interrupt();

            try
            {
                thread.join(250);
            }
            catch (InterruptedException e)
            {

            }
        }
    }

    /**
     * The removal runs 250 ms later, because the reader passes the same packet to messageSink
     * right after this call and the socket must stay mapped meanwhile.
     */
    private void scheduleRemoval(final DisconnectPacket packet)
    {
        new Timer().schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                // The socket is looked up by the packet's requestId, which is used as the endpoint
                // id.
                BluetoothSocket socket = clientSockets.remove(packet.requestId);
                if (socket != null)
                {
                    try
                    {
                        socket.close();
                    }
                    catch (IOException e)
                    {
                        Logger.logException(Level.SEVERE, e.getMessage(), e);
                    }

                    Thread thread = socketThreads.remove(socket);

                    if (thread != null)
                    {
                        thread.interrupt();

                        try
                        {
                            thread.join(250);
                        }
                        catch (InterruptedException e)
                        {

                        }
                    }
                }
            }
        }, 250);
    }

    /**
     * Drops the message for an unknown endpoint. A failed or throwing write removes the client and
     * tells messageSink it disconnected.
     */
    @Override
    public synchronized void sendTo(byte[] message, Endpoint endpoint)
    {
        BluetoothSocket socket = clientSockets.get(endpoint.endpointId);
        if (socket == null)
            return;

        try
        {
            OutputStream outputStream = socket.getOutputStream();
            if (!writeFrame(message, outputStream, false))
                removeClient(endpoint);
        }
        catch (Exception e)
        {
            removeClient(endpoint);
        }
    }

    @Override
    public synchronized void broadcast(byte[] message, Iterable<Endpoint> recipients)
    {
        // Each recipient is sent in turn; a failure removes only that recipient.
        for (Endpoint endpoint : recipients)
            sendTo(message, endpoint);
    }

    /**
     * A second call while an accept thread exists does nothing; otherwise the maps from any
     * earlier session are cleared first.
     */
    public synchronized void listen(UUID uuid, Context context)
    {
        if (acceptThread != null)
            return;

        adapter.cancelDiscovery();

        //sensibly clear state
        socketThreads.clear();
        clientSockets.clear();

        //start the accept thread
        try
        {
            acceptThread = new AcceptThread(uuid);
            acceptThread.start();
        }
        catch (Exception e)
        {
            // When the server socket cannot be opened, acceptThread stays null, so listen can be
            // called again.
            Logger.logException(Level.SEVERE, e.getMessage(), e);
            DialogHelper.showDialog(context, context.getString(R.string.ERROR), e.getLocalizedMessage(), context.getString(R.string.OK));
        }
    }

    /**
     * A frame is laid out as a type byte, a four-byte big-endian session id, then the payload.
     * Returns null for keepalives, for malformed or unknown types, and for failed decodes.
     */
    public Packet readMessage(InputStream inputStream, FrameState frameState) throws IOException
    {
        byte[] bytes = readFrame(inputStream, frameState);
        int byteSize = bytes.length;

        int messageTypeIndex = new DataInputStream(new ByteArrayInputStream(bytes)).read();

        // Keepalives are checked before the size check, so a one-byte keepalive frame is accepted.
        if (messageTypeIndex == PacketType.UDP_KEEPALIVE.ordinal())
            return null;

        int bytesWithFluff = 5;
        int sessionId = 0;

        // The type must index PacketType.TYPES and the frame must hold the full five-byte header;
        // for example, a 4-byte frame is discarded.
        if (messageTypeIndex < 0 || messageTypeIndex >= PacketType.TYPES.length || byteSize < bytesWithFluff)
        {
            Logger.log(Level.SEVERE, "Discarding malformed message of type " + messageTypeIndex);
            return null;
        }

        sessionId = (bytes[1] << 24 & 0xFF000000) + (bytes[2] << 16 & 0x00FF0000) + (bytes[3] << 8 & 0x0000FF00) + (bytes[4] << 0 & 0x000000FF);

        byte[] trimmedBytes = new byte[byteSize - bytesWithFluff];
        System.arraycopy(bytes, bytesWithFluff, trimmedBytes, 0, byteSize - bytesWithFluff);


        Packet packet = Packet.create(PacketType.TYPES[messageTypeIndex]);

        if (packet == null)
        {
            Logger.log(Level.SEVERE, "UNEXPECTED NULL MESSAGE IN BTML.Read()");
            return null;
        }

        boolean success = false;
        try
        {
            // Connect requests and internal account updates use decodeExtended. CONNECT_REQUEST_2
            // is decoded from a ClientSession whose last two arguments are null; all other types
            // use plain decode.
            if (messageTypeIndex == PacketType.CONNECT_REQUEST.ordinal())
            {
                RawPacket rawPacket = new RawPacket(messageTypeIndex, sessionId, trimmedBytes);
                success = packet.decodeExtended(rawPacket);
            }
            else if (messageTypeIndex == PacketType.PLAYER_WS_ACCOUNT_UPDATE_INTERNAL.ordinal())
            {
                RawPacket rawPacket = new RawPacket(messageTypeIndex, sessionId, trimmedBytes);
                success = packet.decodeExtended(rawPacket);
            }
            else if (messageTypeIndex == PacketType.CONNECT_REQUEST_2.ordinal())
            {
                success = packet.decode(new ClientSession(messageTypeIndex, sessionId, trimmedBytes, null, null));
            }
            else
            {
                success = packet.decode(new RawPacket(messageTypeIndex, sessionId, trimmedBytes));
            }
        }
        catch (Exception e)
        {
            // A decode exception is reported, and success stays false, so null is returned.
            Logger.reportException(Level.SEVERE, "Exception occurred parsing " + messageTypeIndex, e, true);
        }

        return success ? packet : null;
    }

    /**
     * Sets shutDown first, so writeFrame refuses further frames, then closes the server socket so
     * accept fails.
     */
    public synchronized void stop()
    {
        shutDown = true;

        if (acceptThread != null)
        {
            acceptThread.cancel();

            try
            {
                acceptThread.join(500);
            }
            catch (InterruptedException e)
            {

            }

            acceptThread = null;
        }

        // Closing each socket makes its reader's blocked read fail and its isConnected check end
        // the loop.
        for (BluetoothSocket socket : socketThreads.keySet())
            try
            {
                socket.close();
            }
            catch (IOException e)
            {
                Logger.logException(Level.SEVERE, e.getMessage(), e);
            }
    }
}
