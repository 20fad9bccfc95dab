package net.ixvevel;

/**
 * SESSION_STATS: Packet.create makes it; the client neither sends nor reads its body.
 */
public class SessionStatsPacket extends Packet {
    public SessionStatsPacket() {
        super(PacketType.SESSION_STATS);
    }
}
