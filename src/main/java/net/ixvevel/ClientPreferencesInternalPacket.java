package net.ixvevel;

/**
 * CLIENT_PREFERENCES_INTERNAL: Packet.create makes it; the client neither sends nor reads its body.
 */
public class ClientPreferencesInternalPacket extends Packet {
    public ClientPreferencesInternalPacket() {
        super(PacketType.CLIENT_PREFERENCES_INTERNAL);
    }
}
