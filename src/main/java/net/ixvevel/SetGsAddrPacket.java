package net.ixvevel;

/**
 * SET_GS_ADDR: Packet.create makes it; the client neither sends nor reads its body.
 */
public class SetGsAddrPacket extends Packet {
    public SetGsAddrPacket() {
        super(PacketType.SET_GS_ADDR);
    }
}
