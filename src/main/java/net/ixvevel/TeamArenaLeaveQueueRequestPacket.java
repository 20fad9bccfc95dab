package net.ixvevel;

/**
 * TEAM_ARENA_LEAVE_QUEUE_REQEUST: Packet.create makes it; the client neither sends nor reads its body.
 */
public class TeamArenaLeaveQueueRequestPacket extends Packet {
    public TeamArenaLeaveQueueRequestPacket() {
        super(PacketType.TEAM_ARENA_LEAVE_QUEUE_REQEUST);
    }
}
