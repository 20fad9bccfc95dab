package net.ixvevel;

/**
 * GROUP_CHAT_JOIN_REQUEST: Packet.create makes it; the client neither sends nor reads its body.
 */
public class GroupChatJoinRequestPacket extends Packet {
    public GroupChatJoinRequestPacket() {
        super(PacketType.GROUP_CHAT_JOIN_REQUEST);
    }
}
