/*
 * Builds a client's presence-status change request. decode consumes the status byte and the
 * optional deadline without storing them, so a decoded instance carries only its request id.
 */
package net.ixvevel;

import app.packet2.RawPacket;
import app.packet2.PacketReader;

import app.game.PresenceStatus;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.logging.Level;
import logging.Logger;

/**
 * @category NETWORK PACKET
 */
public class ClientStatusChangeRequestPacket extends Packet {

    public ClientStatusChangeRequestPacket() {
        super(PacketType.CLIENT_STATUS_CHANGE_REQUEST);
    }

    public static byte[] encode(final PacketWriter out, final int requestId, final PresenceStatus status, final int statusDeadline) {
        try {
            Packet.writeHeaderWithRequestId(out, PacketType.CLIENT_STATUS_CHANGE_REQUEST, requestId);
            // The status goes out as its code value, not its ordinal, so the wire byte is whatever
            // code the constant holds.
            out.writeByte(status.code);
            out.writeInt(statusDeadline);
        } catch (Exception ex) {
            Logger.log(Level.SEVERE, "Exception occurred writing data. " + ex.toString(), ex);
            return null;
        }
        return out.toBytes();
    }

    @Override
    public boolean decode(final RawPacket incoming) throws IOException {
        requestId = incoming.requestId;
        final DataInputStream data = new PacketReader(new ByteArrayInputStream(incoming.data));
        data.readByte();

        // The deadline is optional; a payload holding only the status byte still decodes and
        // returns true.
        if (data.available() > 0) {
            data.readInt();
        }

        return true;
    }
}
