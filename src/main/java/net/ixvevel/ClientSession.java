package net.ixvevel;

import app.packet2.RawPacket;
import java.io.OutputStream;
import java.net.SocketAddress;

/**
 * A raw packet that arrived on a client's own connection: keep-alive and connect requests carry
 * it, so the room can tell whose session a request opens or keeps alive.
 */
public class ClientSession extends RawPacket {
    public final SocketAddress address;
    public final OutputStream output;

    public ClientSession(int typeId, int requestId, byte[] data, SocketAddress address, OutputStream output) {
        super(typeId, requestId, data);
        this.address = address;
        this.output = output;
    }
}
