/*
 * Packet of type TOURNEY_START_INTERNAL; decode reads nothing and always returns false.
 */
package net.ixvevel;

import app.packet2.RawPacket;

public class TourneyStartInternalPacket extends Packet {

    public TourneyStartInternalPacket() {
        super(PacketType.TOURNEY_START_INTERNAL);
    }

    @Override
    public boolean decode(RawPacket raw) {
        return false;
    }

}
