package app.packet2;

import frames.Header;

public interface PacketBuffer {
    Header getHeader();

    int writerIndex();

    int readerIndex();

    long readLong();

    void writeBytes(byte[] arr);

    void writeByte(byte w);

    void setFlag(boolean b);

    int remaining();

    int capacity();
}
