/*
 * Hosts a game session over TCP and announces it by UDP broadcast. An accept thread hands each
 * incoming socket to its own reader thread. That thread decodes frames with readMessage, assigns
 * ids on CONNECT_REQUEST, schedules teardown on a DISCONNECT the sender may make, and passes
 * decoded packets to the GameRoom. Outgoing data goes through sendTo and broadcast, which find
 * sockets by endpoint id in clientSockets, and a failed write disconnects that client. start2
 * opens the server, and stop ends both threads and closes the accepted sockets.
 */
package app.net;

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
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.DatagramChannel;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import software.torrozo.nebulous.R;

public class RelayServer extends BaseConnection implements PacketListener2
{
    private final InetAddress address;
    private final int port;
    /**
     * Counter supplied by the caller; each connect request takes two consecutive values from it.
     */
    private final AtomicInteger idCounter;
    /**
     * Receives every forwarded packet, plus a DisconnectPacket built here whenever a write to a
     * client fails.
     */
    public final GameRoom listener;
    private AcceptThread acceptThread = null;
    /**
     * Maps endpoint id to socket and is filled when a CONNECT_REQUEST arrives; sockets that have
     * not sent one are only in clientThreads and cannot be written to.
     */
    private Map<Integer, Socket> clientSockets = new ConcurrentHashMap<>();
    /**
     * Maps each socket to its reader thread from the moment it is accepted; stop uses its keys to
     * close every socket.
     */
    private Map<Socket, Thread> clientThreads = new ConcurrentHashMap<>();
    /**
     * name and token are sent in each broadcast, in that order.
     */
    private final String token;
    private final String name;
    private Thread broadcastThread;

    public RelayServer(AtomicInteger idCounter, GameRoom listener, String name, String token, String address, int port)
    {
        this.idCounter = idCounter;
        this.listener = listener;
        this.name = name;
        this.token = token;
        // The host is resolved once here; the result is the destination of every discovery
        // datagram.
        this.address = new InetSocketAddress(address, port).getAddress();
        this.port = port;
    }

    private void handleClient(final Socket client)
    {
        Thread t = new Thread(new Runnable()
        {
            // Framing state for this one connection, used only by its reader thread.
            FrameState frameState = new FrameState();

            // Takes two ids from the counter: at 7, the endpoint id is 7, the sequence is 8, and
            // the counter moves to 9. The socket is registered before the reply because sendTo
            // finds it by endpoint id.
            private void handleConnectRequest(ConnectRequestPacket message)
            {
                ClientRecord cr = (ClientRecord) message.data;
                cr.clientInfo.endpointId = idCounter.getAndIncrement();
                cr.clientInfo.sequence = idCounter.getAndIncrement();
                cr.clientInfo.retries = message.sessionId;
                cr.clientInfo.version = message.version;
                clientSockets.put(cr.clientInfo.endpointId, client);
                sendTo(ConnectResult.writeResult(new PacketWriter(), cr.clientInfo.retries, cr.clientInfo.sequence, cr.clientInfo.endpointId, ""), cr.clientInfo);
            }

            @Override
            public void run()
            {
                Thread.currentThread().setName("TCP RECV " + client.toString());
                // Counts consecutive failures; it resets after each forwarded message and is left
                // unchanged when a read yields null, such as a keepalive or an undecodable frame.
                int errors = 0;

                // isConnected stays true after a socket is closed, so a closed or broken
                // connection ends this loop through the error count rather than this test.
                while (client.isConnected())
                {
                    try
                    {
                        Packet message = readMessage(client.getInputStream(), frameState);

                        if (message == null)
                            continue;

                        if (message.type == PacketType.CONNECT_REQUEST)
                            handleConnectRequest((ConnectRequestPacket) message);
                        else if (message.type == PacketType.DISCONNECT)
                        {
                            DisconnectPacket disconnect = (DisconnectPacket) message;

                            // a client may only end its own session
                            if (clientSockets.get(disconnect.requestId) != client)
                                continue;

                            // The close is delayed, and the packet still reaches the GameRoom on
                            // the next line.
                            scheduleDisconnect(disconnect);
                        }

                        // Connect requests and accepted disconnects are forwarded here too, after
                        // their own handling.
                        listener.handlePacket(message);
                        errors = 0;
                    }
                    catch (Exception e)
                    {
                        errors++;
                    }

                    // Five failures in a row end this thread; the socket itself is not closed
                    // here.
                    if (errors == 5)
                    {
                        Logger.log(Level.SEVERE, "GIVING UP AFTER 5 CONSECUTIVE ERRORS");
                        break;
                    }
                }
            }
        });

        clientThreads.put(client, t);
        t.start();
    }

    /**
     * Teardown after a failed write: the GameRoom gets a DisconnectPacket built from the
     * endpoint's ids, then the socket is closed and its reader thread given 250 ms to end. If the
     * socket was already removed, only the notification happens.
     */
    private void disconnectClient(Endpoint ci)
    {
        listener.handlePacket(new DisconnectPacket(ci.endpointId, ci.sequence, ci.retries));

        Socket s = clientSockets.remove(ci.endpointId);

        if (s != null)
        {
            try
            {
                s.close();
            }
            catch (IOException ex)
            {
                Logger.logError(Level.SEVERE, ex.getMessage(), ex);
            }

            Thread t = clientThreads.remove(s);
            t.interrupt();

            try
            {
                t.join(250);
            }
            catch (InterruptedException ignore)
            {

            }
        }
    }

    /**
     * Closes a client's socket 250 ms after its DISCONNECT, on a timer thread, so the reader
     * thread that received it is not the one joining itself. The GameRoom's handlePacket call
     * right after scheduling gets that window to run first.
     */
    private void scheduleDisconnect(DisconnectPacket packet)
    {
        new Timer().schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                // remove makes a repeated disconnect for the same id do nothing.
                final Socket s = clientSockets.remove(packet.requestId);

                if (s != null)
                {
                    try
                    {
                        s.close();
                    }
                    catch (IOException ex)
                    {
                        Logger.logError(Level.SEVERE, ex.getMessage(), ex);
                    }

                    Thread t = clientThreads.remove(s);

                    if (t != null)
                    {
                        t.interrupt();

                        try
                        {
                            t.join(250);
                        }
                        catch (InterruptedException ignore)
                        {

                        }
                    }
                }
            }
        }, 250);
    }

    /**
     * Frame layout is one type byte, a 4-byte big-endian request id, then the payload. Returns
     * null for keepalives, unknown types and frames that fail to decode; read errors propagate to
     * the caller.
     */
    public Packet readMessage(InputStream is, FrameState state) throws IOException
    {
        byte[] data = readFrame(is, state);
        int length = data.length;
        DataInputStream bis = new DataInputStream(new ByteArrayInputStream(data));

        final int t = bis.read();
        // Keepalives are dropped before the id is read, so they need only the type byte.
        if (t == PacketType.UDP_KEEPALIVE.ordinal())
            return null;

        // The same big-endian assembly as on the client: bytes 00 00 00 2A give 42.
        int requestId = 0;
        requestId += ((data[1] << 24) & 0xFF000000);
        requestId += ((data[2] << 16) & 0x00FF0000);
        requestId += ((data[3] << 8) & 0x0000FF00);
        requestId += ((data[4] << 0) & 0x000000FF);
        //read payload
        final int messageLength = length - 5;
        final byte[] payload = new byte[messageLength];

        //Read the data itself
        System.arraycopy(data, 5, payload, 0, messageLength);

        // The type byte indexes PacketType.TYPES directly, so a type outside that table throws,
        // and the caller counts it as a read error.
        Packet packetInstance = Packet.create(PacketType.TYPES[t]);

        if (packetInstance == null)
        {
            Logger.log(Level.SEVERE, "UNEXPECTED NULL MESSAGE IN BTML.Read()");
            return null;
        }

        boolean decodeSuccess = false;

        try
        {
            // Three decode paths: connect requests and account updates use decodeExtended,
            // CONNECT_REQUEST_2 is wrapped as a ClientSession with null extra fields, and all
            // other types decode from a RawPacket.
            if (t == PacketType.CONNECT_REQUEST.ordinal() || t == PacketType.PLAYER_WS_ACCOUNT_UPDATE_INTERNAL.ordinal())
                decodeSuccess = packetInstance.decodeExtended(new RawPacket(t, requestId, payload));
            else if (t == PacketType.CONNECT_REQUEST_2.ordinal())
                decodeSuccess = packetInstance.decode(new ClientSession(t, requestId, payload, null, null));
            else
                decodeSuccess = packetInstance.decode(new RawPacket(t, requestId, payload));
        }
        catch (Exception e)
        {
            // A decode exception is reported and the frame dropped, instead of counting as a read
            // error.
            Logger.reportError(Level.SEVERE, "Exception occurred parsing " + t, e, true);
        }

        if (decodeSuccess)
            return packetInstance;

        return null;
    }

    /**
     * Owns the listening socket; binding in the constructor makes a busy port fail inside start2's
     * try, which then shows the error dialog.
     */
    private class AcceptThread extends Thread
    {
        private final ServerSocket serverSocket;

        /**
         * Closing the server socket is how stop wakes a blocked accept.
         */
        public void closeServer()
        {
            try
            {
                serverSocket.close();
            }
            catch (IOException ex)
            {

            }
        }

        public AcceptThread() throws IOException
        {
            this.serverSocket = new ServerSocket(port);
        }

        @Override
        public void run()
        {
            Thread.currentThread().setName("BTS Accept");

            synchronized (RelayServer.this)
            {
                shutDown = false;
            }

            Socket client;

            while (!shutDown)
            {
                try
                {
                    client = serverSocket.accept();
                }
                catch (IOException ignore)
                {
                    // Any accept failure, including the close done by stop, ends this thread.
                    return;
                }

                if (client != null)
                    handleClient(client);
            }
        }
    }

    /**
     * Synchronized on the server, so frames sent through here from different threads do not
     * interleave on a socket. An unknown endpoint id drops the data, and a failed write
     * disconnects the client.
     */
    @Override
    public synchronized void sendTo(byte[] bytes, Endpoint endpoint)
    {
        Socket s = clientSockets.get(endpoint.endpointId);

        if (s != null)
        {
            try
            {
                if (!writeFrame(bytes, s.getOutputStream(), true))
                    disconnectClient(endpoint);
            }
            catch (Exception e)
            {
                disconnectClient(endpoint);
            }
        }
    }

    @Override
    public synchronized void broadcast(byte[] bytes, Iterable<Endpoint> targets)
    {
        // Targets are sent one at a time; a failing target is disconnected and the rest are still
        // sent to.
        for (Endpoint ci : targets)
            sendTo(bytes, ci);
    }

    /**
     * Clears the maps left from a previous run before the accept and broadcast threads start.
     */
    public synchronized void start2(final Context context)
    {
        clientThreads.clear();
        clientSockets.clear();
        // No longer shut down before either thread starts: the broadcast loop would end at once if it ran before the accept thread clears the flag.
        shutDown = false;

        try
        {
            acceptThread = new AcceptThread();
            acceptThread.start();

            broadcastThread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    DatagramSocket s = null;

                    try
                    {
                        // A connected datagram socket only sends to address and port, the same
                        // port the TCP server listens on.
                        s = DatagramChannel.open().socket();

                        s.setBroadcast(true);
                        s.connect(address, port);
                    }
                    catch (Exception e)
                    {
                        DialogHelper.showMessage(context, context.getString(R.string.ERROR), e.getLocalizedMessage(), context.getString(R.string.OK));
                    }

                    // Every 500 ms sends the magic value, name and token; send errors are printed
                    // and the loop continues.
                    while (!shutDown)
                    {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        DataOutputStream daos = new DataOutputStream(baos);

                        try
                        {
                            // discovery packets start with this magic value
                            daos.writeLong(627744962L);
                            daos.writeUTF(name);
                            daos.writeUTF(token);

                            byte[] data = baos.toByteArray();
                            s.send(new DatagramPacket(data, data.length, address, port));
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }

                        try
                        {
                            // stop interrupts this sleep, so the loop can see shutDown without
                            // waiting out the delay.
                            Thread.sleep(500);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            });

            broadcastThread.start();
        }
        catch (Exception e)
        {
            Logger.logError(Level.SEVERE, e.getMessage(), e);
            DialogHelper.showMessage(context, context.getString(R.string.ERROR), e.getLocalizedMessage(), context.getString(R.string.OK));
        }
    }

    /**
     * Sets shutDown, closes the listening socket and interrupts the broadcaster, waiting up to 500
     * ms for each thread, then closes every accepted socket. The maps keep their entries until the
     * next start2.
     */
    public synchronized void stop()
    {
        shutDown = true;

        if (acceptThread != null)
        {
            acceptThread.closeServer();

            try
            {
                acceptThread.join(500);
            }
            catch (InterruptedException ignore)
            {

            }
        }

        if (broadcastThread != null)
        {
            broadcastThread.interrupt();

            try
            {
                broadcastThread.join(500);
            }
            catch (InterruptedException ignore)
            {

            }
        }

        // Closing each socket makes its reader thread's reads fail, which ends that thread through
        // its error count.
        for (Socket s : clientThreads.keySet())
        {
            try
            {
                s.close();
            }
            catch (IOException e)
            {
                Logger.logError(Level.SEVERE, e.getMessage(), e);
            }
        }
    }
}
