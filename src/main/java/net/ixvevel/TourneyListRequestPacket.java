/*
 * Encodes and reads a tourney list request: after a request-id header come a short, a byte, two
 * booleans and an int, each a filter value passed in by the caller.
 */
package net.ixvevel;

import app.packet2.RawPacket;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.logging.Level;
import logging.Logger;

public class TourneyListRequestPacket extends Packet {

    public TourneyListRequestPacket() {
        super(PacketType.TOURNEY_LIST_REQUEST);
    }

    public static byte[] encode(PacketWriter writer, int requestID, short filters2, byte filters, boolean filters3, boolean filters4, int filters5) {
        try {
            writeHeaderWithRequestId(writer, PacketType.TOURNEY_LIST_REQUEST, requestID);
            // The wire order is filters2, filters, filters3, filters4, filters5, which differs
            // from the names' numbering; decode must follow this order.
            writer.writeShort(filters2);
            writer.writeByte(filters);
            writer.writeBoolean(filters3);
            writer.writeBoolean(filters4);
            writer.writeInt(filters5);
        } catch (Exception e) {
            Logger.log(Level.SEVERE, "Exception occurred writing data.\n" + e.toString(), e);
            return null;
        }

        return writer.toBytes();
    }

    @Override
    public boolean decode(RawPacket raw) throws IOException {
        this.requestId = raw.requestId;
        DataInputStream reader = new PacketInputStream(new ByteArrayInputStream(raw.data));

        reader.readShort();
        reader.readByte();
        // Only the short and the byte are required on read; each later field is read only if bytes
        // remain, and none of the values are kept on the packet.
        if (reader.available() > 0)
            reader.readBoolean();
        if (reader.available() > 0)
            reader.readBoolean();
        if (reader.available() > 0)
            reader.readInt();
        return true;
    }
}
