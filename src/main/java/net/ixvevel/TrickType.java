package net.ixvevel;

/**
 * TTL_REFRESH_RESPONSE_INTERNAL: Packet.create makes it; the client neither sends nor reads its body.
 */
public class TrickType extends Packet {
    public TrickType() {
        super(PacketType.TTL_REFRESH_RESPONSE_INTERNAL);
    }
}
