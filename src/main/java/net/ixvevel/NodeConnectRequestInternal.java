/*
 * A packet type whose decode reads nothing from the body and always returns false.
 */
package net.ixvevel;

import app.packet2.RawPacket;

public class NodeConnectRequestInternal extends Packet {

    public NodeConnectRequestInternal( ) {
        super( PacketType.NODE_CONNECT_REQUEST_INTERNAL );
    }

    @Override
    public boolean decode( RawPacket raw ) {
        return false;
    }

}
