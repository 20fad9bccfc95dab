package net.ixvevel;

import java.util.logging.Level;

import logging.Logger;

/**
 * GROUP_CHAT_LEAVE_REQUEST: Packet.create makes it; the client sends it and never reads its body.
 */
public class GroupChatLeaveRequestPacket extends Packet {
    public GroupChatLeaveRequestPacket() {
        super(PacketType.GROUP_CHAT_LEAVE_REQUEST);
    }

    public static byte[] encode(PacketWriter writer, int requestId, int groupId, int protocolVersion) {
        try {
            writeHeaderWithRequestId(writer, PacketType.GROUP_CHAT_LEAVE_REQUEST, requestId);
            writer.writeInt(groupId);
            writer.writeShort(protocolVersion);
        } catch (Exception e) {
            Logger.log(Level.SEVERE, "Exception occurred writing data. " + e.toString(), e);
            return null;
        }
        return writer.toBytes();
    }
}
