/*
 * Reads an input stream to its end into a byte array, in 1024-byte chunks.
 */
package net.ixvevel;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class StreamUtil {

    public static byte[] readAll( InputStream in ) {
        byte[] buffer = new byte[ 1024 ];
        int length;
        ByteArrayOutputStream out = new ByteArrayOutputStream( );
        try {
            do {
                // The loop stops when read returns 0 or -1; an exception is printed, and the bytes
                // gathered so far are returned.
                length = in.read( buffer );
                if ( length > 0 ) {
                    out.write( buffer, 0, length );
                }
            }
            while ( length > 0 );
            out.close( );
        } catch ( Exception e ) {
            e.printStackTrace( );
        }
        return out.toByteArray( );
    }

}
