/*
 * Timer task that sends a keep-alive datagram for a NetworkClient. Each run builds a type-3
 * message from the client's tick, source id, address hash and client id, then sends it on a socket
 * chosen by whether the run number is odd or even. All work holds the client's monitor, so it does
 * not interleave with other code that synchronizes on the same client. Runs that send nothing are
 * counted, and more than 20 in a row set the client's flag.
 */
package app.packet2;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Objects;
import java.util.TimerTask;

public final class HeartbeatTask extends TimerTask {

    public final NetworkClient client;
    public final PacketWriter writer = new PacketWriter();
    /**
     * Counts every run; whether it is odd or even selects the socket.
     */
    public int sendCount = 0;
    /**
     * Consecutive runs without a send; any successful send sets it back to 0.
     */
    public int failCount = 0;

    public HeartbeatTask(NetworkClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        synchronized (client) {
            try {
                sendCount++;
                int addressHash = NetworkClient.addressHash(client);
                PacketWriter out = writer;
                int tick = client.f_tick;
                int sourceId = client.sourceId;
                int clientId = client.clientId;
                byte[] tmp = null;
                try {
                    out.reset();
                    out.writeByte((byte)3);
                    out.writeInt(tick);
                    out.writeInt(sourceId);
                    out.writeInt(addressHash);
                    out.writeInt(clientId);
                    tmp = out.toByteArray();
                } catch (Exception e) {
                    tmp=null;
                }
                // A failed encoding throws NullPointerException here, and the generic catch counts
                // that as a failure.
                Objects.requireNonNull(tmp);

                // The writer's byte count sets the datagram length, so only bytes written since
                // the reset are sent.
                int length = writer.byteCount();
                DatagramPacket packet = new DatagramPacket(tmp, length);
                // Odd runs go out on the listen socket, even runs on the data socket.
                DatagramSocket listen = this.client.listenSocket;
                DatagramSocket it = listen;
                boolean sent = false;
                if (sendCount % 2 == 1 && listen != null && listen.isConnected()) {
                    it.send(packet);
                    sent = true;
                }
                // Even runs fall back to the listen socket when no data socket exists. With only a
                // listen socket, every run therefore sends on it.
                DatagramSocket sock = this.client.dataSocket != null ? this.client.dataSocket : this.client.listenSocket;
                DatagramSocket usSock = sock;
                if (sendCount % 2 == 0 && sock != null && usSock.isConnected()) {
                    usSock.send(packet);
                    sent = true;
                }

                if (sent) {
                    failCount = 0;
                } else {
                    failCount++;
                }
            } catch (IOException e) {
                // The first I/O error after a success, or before any send, closes both sockets;
                // later errors only add to the count.
                if (failCount == 0) {
                    DatagramSocket a = this.client.listenSocket;
                    if (a != null) {
                        a.close();
                    }
                    DatagramSocket b = this.client.dataSocket;
                    if (b != null) {
                        b.close();
                    }
                }
                failCount++;
            } catch (Exception e) {
                failCount++;
            }
            // For example, 21 failing runs in a row set the flag, while a single success in
            // between starts the count again.
            if (failCount > 20) {
                this.client.setFlag(true);
            }
        }
    }
}
