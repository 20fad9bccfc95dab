package net.ixvevel;

/**
 * MINIMAP_UPDATE: Packet.create makes it; the client neither sends nor reads its body.
 */
public class RouteData extends Packet {
    public RouteData() {
        super(PacketType.MINIMAP_UPDATE);
    }
}
