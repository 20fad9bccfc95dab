package net.ixvevel;

/**
 * SHUTDOWN_NODE_INTERNAL: Packet.create makes it; the client neither sends nor reads its body.
 */
public class ShutdownNodePacket extends Packet {
    public ShutdownNodePacket() {
        super(PacketType.SHUTDOWN_NODE_INTERNAL);
    }
}
