/*
 * Parses team arena status entries into three parallel lists, where the same index in ids, states
 * and levels describes one team. Each entry is six bytes: an int id, a status byte and a level
 * byte.
 */
package net.ixvevel;

import app.packet2.RawPacket;
import app.packet2.PacketReader;

import software.torrozo.nebuluous_engine.team_arenas.ArenaTeam;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TeamArenaStatusResult extends Packet {

    public TeamArenaStatusResult( ) {
        super( PacketType.TEAM_ARENA_STATUS_RESULT );
    }

    public List< Integer >
        ids = new ArrayList<>( );
    public List< ArenaTeam.Status >
        states = new ArrayList<>( );
    public List< Byte >
        levels = new ArrayList<>( );

    @Override
    public boolean decode( RawPacket raw ) throws IOException {
        DataInputStream dIn = new PacketReader( new ByteArrayInputStream( raw.data ) );
        int count = dIn.readByte( );
        // All three lists are cleared together so their indexes stay aligned across repeated
        // decodes.
        ids.clear( );
        states.clear( );
        levels.clear( );
        for ( int ii = 0; ii < count; ++ii ) {
            int id = dIn.readInt( );
            ids.add( id );
            byte stateRaw = dIn.readByte( );
            ArenaTeam.Status state = ArenaTeam.Status.INVALID;
            // Bytes outside Status.CONSTANTS, including negative ones, map to INVALID instead of
            // failing the lookup.
            if ( ( stateRaw >= 0 ) && ( stateRaw < ArenaTeam.Status.CONSTANTS.length ) ) {
                state = ArenaTeam.Status.CONSTANTS[ stateRaw ];
            }
            states.add( state );
            byte lastLevel = dIn.readByte( );
            levels.add( lastLevel );
        }
        return true;
    }

}
