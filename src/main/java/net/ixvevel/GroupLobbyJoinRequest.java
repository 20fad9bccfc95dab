/*
 * Builds and parses the join-lobby request: name and password strings, a byte-counted alias colour
 * array, a theme byte and an int asset version. writeRequest always writes every field, while
 * decode treats everything after the password as optional and keeps only aliasColors on the
 * instance.
 */
package net.ixvevel;

import app.packet2.RawPacket;
import app.packet2.PacketReader;

import app.game.Theme;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.logging.Level;

public class GroupLobbyJoinRequest extends Packet {

    public GroupLobbyJoinRequest( ) { super( PacketType.GROUP_LOBBY_JOIN_REQUEST ); }

    public byte[] aliasColors;

    public static byte[]
        writeRequest( PacketWriter writer, int requestId, String name, String password, Theme mapTheme, byte[] aliasColors, int assetVersion ) {
        try {
            writeHeaderWithRequestId(writer, PacketType.GROUP_LOBBY_JOIN_REQUEST, requestId );
            // A null name or password makes writeUTF throw, and that is logged and turned into a
            // null return.
            writer.writeUTF( name );
            writer.writeUTF( password );

            // The count goes out as one byte, and decode refuses counts above 16.
            writer.writeByte( aliasColors.length );
            writer.write( aliasColors, 0, aliasColors.length );
            writer.writeByte( mapTheme.ordinal( ) );

            writer.writeInt( assetVersion );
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
        String name = dIn.readUTF( );
        String password = dIn.readUTF( );
        // If no bytes remain after the password, aliasColors becomes an empty array rather than
        // null.
        if ( dIn.available( ) > 0 ) {
            byte aliasColorsCount = dIn.readByte( );
            // A count of 17 throws a RuntimeException, which leaves decode as an unchecked
            // exception.
            aliasColors = new byte[ aliasColorsCount ];
            if ( aliasColors.length > 16 )
                throw new RuntimeException( "INVALID ALIAS COLORS LENGTH!" );
            dIn.readFully( aliasColors, 0, aliasColors.length );
        } else {
            aliasColors = new byte[ 0 ];
        }
        Theme theme = Theme.DEFAULT;
        if ( dIn.available( ) > 0 ) {
            theme = Theme.fromId( dIn.readByte( ) );
        }
        if ( dIn.available( ) > 0 ) {
            int assetVersion = dIn.readInt( );
            // we ignore this...
        }
        return true;
    }

}
