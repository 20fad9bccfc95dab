package net.ixvevel;

/**
 * MINIMAP_UPDATE: Packet.create makes it; the game world keeps the last one. The client neither
 * sends nor reads its body.
 */
public class MinimapData extends Packet {
    public MinimapData() {
        super(PacketType.MINIMAP_UPDATE);
    }
}
