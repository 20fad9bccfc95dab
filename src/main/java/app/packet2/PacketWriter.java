package app.packet2;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PacketWriter extends DataOutputStream {



    public final void writeScaled24(float v, float hi) throws IOException {
        final float min = 0;
		// v is clamped to [0, hi]. For example, hi 100 and v 50 write 8388607. hi must be above 0.
		if(v < min) v = min;
        if(v > hi)  v = hi;
        writeUInt24((int)((v - min) * 16777215f / (hi - min)));
    }

    /**
     * Write the low 24 bits of an integer (big-endian).
     * @param v value whose low 24 bits are written
     */
    public final void writeUInt24(int v) throws IOException {
       // Bits above 24 are dropped. For example, 0x01234567 writes 23 45 67.
       writeByte((v>>>16)&0xFF); writeByte((v>>>8)&0xFF); writeByte(v&0xFF);
    }

    /**
     * Scale v from [lo, hi] to [0, 255] and write as one byte.
     *
     * @param v  value to encode
     * @param lo lower bound of source range
     * @param hi upper bound of source range
     */
    public final void writeNormalized(float v, float lo, float hi) throws IOException {
        // There is no clamping, so values outside [lo, hi] wrap when the low 8 bits are kept. v =
        // hi writes 255.
        writeByte((int)((v - lo) * 255f / (hi - lo)));
    }

    /**
     * Scale v from [lo, hi] to [0, 65535] and write as a big-endian unsigned short.
     *
     * @param v  value to encode
     * @param hi upper bound of source range (lower bound is 0)
     */
    public final void writeScaled16(float v, float hi) throws IOException {
        final float lo=0;
        int raw=(int)((v - lo) * 65535f / (hi - lo));
        // Raw values above 32767 are written as negative shorts with the same bits, and
        // readScaled16 masks them back. Values above hi wrap.
        writeShort((short)raw);
    }

    public PacketWriter() { super(new ByteArrayOutputStream()); }

    // --- extra methods (unique names — do not overlap DataOutputStream) ---

    public final byte[] toByteArray() { return ((java.io.ByteArrayOutputStream)out).toByteArray(); }
    public final int    byteCount()   { return ((java.io.ByteArrayOutputStream)out).size(); }
    /**
     * Discards everything written so far, including any header.
     */
    public final void   reset()       { ((java.io.ByteArrayOutputStream)out).reset(); }
    /**
     * This is the same stream that toByteArray, byteCount and reset use.
     */
    public final java.io.ByteArrayOutputStream buffer = (java.io.ByteArrayOutputStream)out;
}
