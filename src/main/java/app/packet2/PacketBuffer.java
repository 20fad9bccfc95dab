/*
 * Declares buffer operations: reader and writer indexes, byte writes, a long read, size queries, a
 * ClientState header and a flag setter.
 */
package app.packet2;

import app.async.ClientState;

public interface PacketBuffer {
    ClientState getHeader();

    int writerIndex();

    int readerIndex();

    long readLong();

    void writeBytes(byte[] arr);

    void writeByte(byte w);

    void setFlag(boolean b);

    int remaining();

    int capacity();
}
