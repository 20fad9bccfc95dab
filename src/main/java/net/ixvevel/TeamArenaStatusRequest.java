/*
 * Parses a request listing team arena ids: a signed byte count, that many int ids, then an
 * optional trailing int.
 */
package net.ixvevel;

import app.packet2.RawPacket;
import app.packet2.PacketReader;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TeamArenaStatusRequest extends Packet {

    public TeamArenaStatusRequest( ) {
        super( PacketType.TEAM_ARENA_STATUS_REQUEST );
    }

    public List< Integer >
        ids = new ArrayList<>( );
    public int
        count = 0;

    @Override
    public boolean decode( RawPacket raw ) throws IOException {
        requestId = raw.requestId;
        DataInputStream dIn = new PacketReader( new ByteArrayInputStream( raw.data ) );
        // A negative count reads no ids, but the count field keeps the negative value.
        count = dIn.readByte( );
        // Clearing first stops a reused instance from accumulating ids across decodes.
        ids.clear( );
        for ( int ii = 0; ii < count; ++ii ) {
            int id = dIn.readInt( );
            ids.add( id );
        }
        if ( dIn.available( ) > 0 ) {
            int lastKill = dIn.readInt( );
        }
        return true;
    }
}
