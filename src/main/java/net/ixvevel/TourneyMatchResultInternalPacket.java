/*
 * Packet of type TOURNEY_MATCH_RESULT_INTERNAL whose decode reads nothing and always returns
 * false.
 */
package net.ixvevel;

import app.packet2.RawPacket;

public class TourneyMatchResultInternalPacket extends Packet {
    public TourneyMatchResultInternalPacket() {
        super(PacketType.TOURNEY_MATCH_RESULT_INTERNAL);
    }

    @Override
    public boolean decode(RawPacket raw) {
        return false;
    }
}
