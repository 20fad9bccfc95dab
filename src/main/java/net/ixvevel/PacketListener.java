package net.ixvevel;

import app.packet2.RawPacket;

/**
 * Receives what a connection reads: raw packets as they arrive, packets the connection has
 * already decoded (such as the connect details), and the loss of the connection.
 */
public interface PacketListener {
    void onConnectionLost();

    void onRawPacket(RawPacket packet);

    void onPacket(Packet packet);
}
