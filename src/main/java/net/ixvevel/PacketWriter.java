/*
 * A DataOutputStream that writes into its own in-memory buffer, with helpers for three-byte
 * integers and for floats packed into fixed ranges. toBytes returns everything written since the
 * last reset.
 */
package net.ixvevel;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PacketWriter extends DataOutputStream {

    private final ByteArrayOutputStream
        buffer;

    public PacketWriter( ) {
        super( new ByteArrayOutputStream( ) );
        buffer = ( ByteArrayOutputStream ) out;
    }

    public void writeScaledFloat24( float value, float minValue, float maxValue ) throws IOException {
        if ( value < minValue ) {
            value = minValue;
        }
        if ( value > maxValue ) {
            value = maxValue;
        }
        // Clamped input maps linearly onto 0..0xFFFFFF and goes out high byte first; e.g. 0.5 in
        // the range 0..1 gives 8388607, written as 7F FF FF.
        int _value = ( int ) ( ( value - minValue ) * 0xFFFFFF / ( maxValue - minValue ) );
        writeByte( ( _value >>> 16 ) & 0xFF );
        writeByte( ( _value >>> 8 ) & 0xFF );
        writeByte( ( _value >>> 0 ) & 0xFF );
    }

    /**
     * Only the low 24 bits are written, and any higher bits are dropped.
     */
    public void writeInt24( int value ) throws IOException {
        writeByte( ( value >>> 16 ) & 0xFF );
        writeByte( ( value >>> 8 ) & 0xFF );
        writeByte( ( value >>> 0 ) & 0xFF );
    }

    public void writeScaledShort( float value, float minValue, float maxValue ) throws IOException {
        // Unlike the 24-bit version this does not clamp; maxValue maps to 65535, which writeShort
        // emits as FF FF.
        writeShort( ( short ) ( int ) ( ( value - minValue ) * 0xFFFF / ( maxValue - minValue ) ) );
    }

    public byte[] toBytes( ) { return buffer.toByteArray( ); }

    public int length( ) { return buffer.size( ); }

    public void reset( ) { buffer.reset( ); }

    public void writeScaledByte( float value, float minValue, float maxValue ) throws IOException {
        writeByte( ( int ) ( ( value - minValue ) * 0xFF / ( maxValue - minValue ) ) );
    }

}
