package net.ixvevel;

/**
 * Never on the wire: GameClient hands it to the game world just before a join request goes out,
 * so the world knows a join is pending.
 */
public class JoinPendingPacket extends Packet {
    public JoinPendingPacket() {
        super(PacketType.JOIN_REQUEST);
    }
}
