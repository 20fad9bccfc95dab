package net.ixvevel;

/**
 * CLAN_WAR_RESULT_INTERNAL: Packet.create makes it; the client neither sends nor reads its body.
 */
public class ClanWarResultInternalPacket extends Packet {
    public ClanWarResultInternalPacket() {
        super(PacketType.CLAN_WAR_RESULT_INTERNAL);
    }
}
