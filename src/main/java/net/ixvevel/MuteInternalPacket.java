package net.ixvevel;

/**
 * MUTE_INTERNAL: Packet.create makes it; the client neither sends nor reads its body.
 */
public class MuteInternalPacket extends Packet {
    public MuteInternalPacket() {
        super(PacketType.MUTE_INTERNAL);
    }
}
