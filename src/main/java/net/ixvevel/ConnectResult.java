/*
 * Builds and parses the basic connect reply: two ints followed by a modified UTF-8 message, with
 * the request id carried in the header.
 */
package net.ixvevel;

import app.packet2.RawPacket;
import app.packet2.PacketReader;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.logging.Level;

public class ConnectResult extends Packet {

    public ConnectResult( ) { super( PacketType.CONNECT_RESULT ); }

    public String
        message;
    public int
        clientId,
        serverId;

    public static byte[]
        writeResult( PacketWriter writer, int sessionId, int nodeId, int requestId, String message ) {
        try {
            writeHeaderWithRequestId(writer, PacketType.CONNECT_RESULT, requestId );
            // Decode reads the first int as clientId and the second as serverId.
            writer.writeInt( sessionId );
            writer.writeInt( nodeId );
            // writeUTF throws on a null message or on one over 65535 encoded bytes; the exception
            // is caught below and null is returned.
            writer.writeUTF( message );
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
        clientId = dIn.readInt( );
        serverId = dIn.readInt( );

        message = dIn.readUTF( );
        return true;
    }

}
