package net.ixvevel;

import java.util.logging.Level;

import logging.Logger;

/**
 * TEAM_ARENA_LEAVE_QUEUE_REQEUST: Packet.create makes it; the client sends it and never reads its body.
 */
public class TeamArenaLeaveQueueRequestPacket extends Packet {
    public TeamArenaLeaveQueueRequestPacket() {
        super(PacketType.TEAM_ARENA_LEAVE_QUEUE_REQEUST);
    }

    public static byte[] encode(PacketWriter writer, int requestId, int protocolVersion) {
        try {
            writeHeaderWithRequestId(writer, PacketType.TEAM_ARENA_LEAVE_QUEUE_REQEUST, requestId);
            writer.writeShort(protocolVersion);
        } catch (Exception e) {
            Logger.log(Level.SEVERE, "Exception occurred writing data. " + e.toString(), e);
            return null;
        }
        return writer.toBytes();
    }
}
