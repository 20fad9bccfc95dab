package net.ixvevel;

/**
 * GROUP_CHAT_LEAVE_REQUEST: Packet.create makes it; the client neither sends nor reads its body.
 */
public class GroupChatLeaveRequestPacket extends Packet {
    public GroupChatLeaveRequestPacket() {
        super(PacketType.GROUP_CHAT_LEAVE_REQUEST);
    }
}
