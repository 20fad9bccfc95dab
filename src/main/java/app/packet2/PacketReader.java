package app.packet2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * java.io.DataInputStream subclass providing read-side primitives:
 * scaled-integer unpacking, 24-bit unsigned reads, and normalised byte reads.
 */
public final class PacketReader extends DataInputStream {


    public PacketReader(ByteArrayInputStream byteArrayInputStream) {  
		super(byteArrayInputStream);
	}
    /** Read 3 bytes as an unsigned 24-bit integer (big-endian) → [0, 16777215]. */
    @SuppressWarnings("unused")
    public int readUInt24() throws IOException {
        // Each byte is masked so sign extension cannot leak into the result. For example, 01 00 FF
        // gives 65791.
        return ((readByte()&0xFF)<<16)+((readByte()&0xFF)<<8)+(readByte()&0xFF);
    }

    /**
     * Read a normalised byte range and rescale to [lo, hi].
     *
     * @param lo lower bound of the target range
     * @param hi upper bound of the target range
     */
    public float readRangeByte(float lo, float hi) throws IOException {
        int v=readByte()&0xFF;
        // 0 maps to lo and 255 to hi. For example, lo 0, hi 10 and byte 128 give about 5.02.
        return lo+(hi-lo)*v/255f;
    }

    /**
     * Read a 3-byte unsigned 24-bit integer and map it to [0, hi].
     * @param hi maximum value
     */
    public float readScaled24(float hi) throws IOException {
		final float lo=0f;
        // 16777215 maps exactly to hi. The result is limited to float precision.
        return lo+(hi-lo)*readUInt24()/16777215f;
    }

    /**
     * Read a big-endian unsigned short and map it to [0, hi].
     * @param hi maximum value
     */
    public float readScaled16(float hi) throws IOException {
		final float lo=0;
        // The mask turns the signed short into 0..65535. For example, hi 60 and raw 32768 give
        // about 30.0.
        return lo+(hi-lo)*(readShort()&0xFFFF)/65535f;
    }
}
