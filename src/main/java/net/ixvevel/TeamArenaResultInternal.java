package net.ixvevel;

import app.packet2.RawPacket;

public class TeamArenaResultInternal extends Packet {

    public TeamArenaResultInternal( ) {
        // Tags each instance with the TEAM_ARENA_RESULT_INTERNAL type through the Packet
        // constructor.
        super( PacketType.TEAM_ARENA_RESULT_INTERNAL );
    }

    @Override
    public boolean decode( RawPacket raw ) {
        // Reads nothing from raw and returns false for every input.
        return false;
    }

}
