/*
 * A packet type whose decode ignores the raw data and always reports false.
 */
package net.ixvevel;

import app.packet2.RawPacket;

public class NodeResetRequestInternal extends Packet {

    public NodeResetRequestInternal( ) {
        super( PacketType.NODE_RESET_REQUEST_INTERNAL );
    }

    @Override
    public boolean decode( RawPacket raw ) {
        return false;
    }

}
