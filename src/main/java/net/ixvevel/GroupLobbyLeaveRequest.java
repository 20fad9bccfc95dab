/*
 * Builds and parses the request to leave a group lobby, whose body is a single int lobby id
 * following the header.
 */
package net.ixvevel;

import app.packet2.RawPacket;
import app.packet2.PacketReader;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.logging.Level;

public class GroupLobbyLeaveRequest extends Packet {

    public GroupLobbyLeaveRequest( ) { super( PacketType.GROUP_LOBBY_LEAVE ); }

    public static byte[]
        writeRequest( PacketWriter writer, int requestId, int lobbyId ) {
        try {
            // Write failures are logged and reported as a null return.
            writeHeaderWithRequestId(writer, PacketType.GROUP_LOBBY_LEAVE, requestId );
            writer.writeInt( lobbyId );
        } catch ( Exception e ) {
            logging.Logger.log( Level.SEVERE, "Exception occurred writing data. " + e.toString( ), e );
            return null;
        }
        return writer.toBytes( );
    }

    @Override
    public boolean decode( RawPacket raw ) throws IOException {
        requestId = raw.requestId;
        DataInputStream dIn = new PacketReader( new ByteArrayInputStream( raw.data ) );
        // The int is optional on decode, so a header-only packet still succeeds with only
        // requestId set.
        if ( dIn.available( ) > 0 ) {
            int disconnect = dIn.readInt( );
        }
        return true;
    }

}
