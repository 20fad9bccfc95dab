/*
 * Builds and parses the leave-queue request, whose body holds only a player id after a header
 * carrying the request id.
 */
package net.ixvevel;

import app.packet2.RawPacket;
import app.packet2.PacketReader;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.logging.Level;

public class ArenaLeaveQueueRequest extends Packet {

    public ArenaLeaveQueueRequest( ) { super( PacketType.ARENA_LEAVE_QUEUE_REQEUST ); }

    public static byte[]
        writeRequest( PacketWriter writer, int requestId, int playerId ) {
        // Any failure while writing is logged and turns into a null return rather than a thrown
        // exception, so callers must check for null.
        try {
            writeHeaderWithRequestId(writer, PacketType.ARENA_LEAVE_QUEUE_REQEUST, requestId );
            writer.writeInt( playerId );
        } catch ( Exception e ) {
            logging.Logger.log( Level.SEVERE, "Exception occurred writing data.\n" + e.toString( ), e );
            return null;
        }
        return writer.toBytes( );
    }

    @Override
    public boolean decode( RawPacket raw ) throws IOException {
        requestId = raw.requestId;
        DataInputStream dIn = new PacketReader( new ByteArrayInputStream( raw.data ) );
        // The id is read only when bytes remain, so an empty body still decodes successfully.
        if ( dIn.available( ) > 0 ) {
            int playerId = dIn.readInt( );
        }
        return true;
    }

}
