/*
 * Builds and parses the detailed connect reply. A status byte always comes first, and only SUCCESS
 * is followed by four ints, a float scale and one byte. Decode mirrors this and leaves the other
 * fields untouched for any other status.
 */
package net.ixvevel;

import app.packet2.RawPacket;
import app.packet2.PacketReader;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.logging.Level;

public class ConnectDetailsResult extends Packet {

    public ConnectDetailsResult( ) { super( PacketType.CONNECT_RESULT_2 ); }

    public ConnectStatusCode status;
    /**
     * Stays 1.0 unless a successful reply supplies a value, which decode keeps within 1.0..2.0.
     */
    public float
        scale = 1.0f;
    public int
        nodeId,
        sessionId,
        mapId,
        roomId;
    public byte
        flags;

    public static byte[]
        writeResult( PacketWriter writer, int nodeId, int playerId, int requestId, int tilemapId, int roomId, ConnectStatusCode status, float gameScale, int blimpBaseColor ) {
        try {
            writeHeaderWithRequestId(writer, PacketType.CONNECT_RESULT_2, requestId );
            // The status is sent as its ordinal, which decode maps back through
            // ConnectStatusCode.ALL.
            writer.writeByte( status.ordinal( ) );
            if ( status == ConnectStatusCode.SUCCESS ) {
                // The write order is nodeId, playerId, tilemapId, roomId; decode reads these
                // positions into nodeId, sessionId, mapId and roomId.
                writer.writeInt( nodeId );
                writer.writeInt( playerId );
                writer.writeInt( tilemapId );
                writer.writeInt( roomId );

                writer.writeFloat( gameScale );
                writer.writeByte( blimpBaseColor );
            }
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
        int code = dIn.readByte( );
        // Codes outside the enum, including negative bytes, become UNKNOWN so the array lookup
        // cannot fail.
        if ( ( code < 0 ) || ( code >= ConnectStatusCode.ALL.length ) ) {
            code = ConnectStatusCode.UNKNOWN.ordinal( );
        }

        status = ConnectStatusCode.ALL[ code ];
        if ( status == ConnectStatusCode.SUCCESS ) {
            nodeId = dIn.readInt( );
            sessionId = dIn.readInt( );
            mapId = dIn.readInt( );
            roomId = dIn.readInt( );
            scale = dIn.readFloat( );
            // NaN and infinities reset to 1.0, and then the value is clamped to 1.0..2.0; e.g. 2.5
            // becomes 2.0 and 0.25 becomes 1.0.
            if ( Float.isNaN( scale ) || Float.isInfinite( scale ) )
                scale = 1.0f;
            if ( scale < 1.0f )
                scale = 1.0f;
            if ( scale > 2.0f )
                scale = 2.0f;
            flags = dIn.readByte( );
        }
        return true;
    }

}
