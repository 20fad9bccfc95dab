package net.ixvevel;

import app.packet2.RawPacket;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.logging.Level;
import logging.Logger;

/**
 * Asks for one page of the team arena list. Client to server only.
 */
public class TeamArenaListRequestPacket extends Packet {

    public TeamArenaListRequestPacket() {
        super(PacketType.TEAM_ARENA_LIST_REQUEST);
    }

    public static byte[] encode(PacketWriter writer, int requestId, short page, byte count, int protocolVersion) {
        try {
            writeHeaderWithRequestId(writer, PacketType.TEAM_ARENA_LIST_REQUEST, requestId);
            writer.writeShort(page);
            writer.writeByte(count);
            writer.writeShort(protocolVersion);
        } catch (Exception e) {
            Logger.log(Level.SEVERE, "Exception occurred writing data. " + e.toString(), e);
            return null;
        }
        return writer.toBytes();
    }
}
