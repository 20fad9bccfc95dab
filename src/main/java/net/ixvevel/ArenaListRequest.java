/*
 * Builds and parses the arena list request: a short, a spot-filter byte and an int flag, written
 * in that order after the request header.
 */
package net.ixvevel;

import app.packet2.RawPacket;
import app.packet2.PacketReader;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.logging.Level;

public class ArenaListRequest extends Packet {

    public ArenaListRequest( ) { super( PacketType.ARENA_LIST_REQUEST ); }

    public static byte[]
        writeRequest( PacketWriter writer, int requestId, short beta, byte spotsFilter, int rankedFlag ) {
        try {
            // A failure in any write is logged and yields null instead of a byte array.
            writeHeaderWithRequestId(writer, PacketType.ARENA_LIST_REQUEST, requestId );
            writer.writeShort( beta );
            writer.writeByte( spotsFilter );
            writer.writeInt( rankedFlag );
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
        // The leading short and filter byte are required; if the body is shorter, DataInputStream
        // throws an EOFException out of decode.
        short unused = dIn.readShort( );
        byte spotsFilter = dIn.readByte( );
        // The trailing int is optional, so a body of exactly three bytes still decodes.
        if ( dIn.available( ) > 0 ) {
            int rankedFlag = dIn.readInt( );
        }
        return true;
    }

}
