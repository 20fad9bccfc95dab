package net.ixvevel;

/**
 * BATTLE_ROYALE_RESULT_INTERNAL: Packet.create makes it; the client neither sends nor reads its body.
 */
public class BattleRoyaleResultPacket extends Packet {
    public BattleRoyaleResultPacket() {
        super(PacketType.BATTLE_ROYALE_RESULT_INTERNAL);
    }
}
