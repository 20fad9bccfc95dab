/*
 * Sends a status byte and a 16-bit flag set for one blob in five bytes; callers can OR in more
 * flags or reset them before the packet is written.
 */
package app.action;

import net.ixvevel.PacketWriter;

import java.io.IOException;

public class BlobStatusPacket extends Packet {

    public byte blobId;

    public byte status;

    public short flags;

    public BlobStatusPacket(int blobId, int status, int flags) {
        super(OpCode.BLOB_STATUS, 5);
        this.blobId = (byte) blobId;
        this.status = (byte) status;
        this.flags = (short) flags;
    }

    @Override
    public boolean isValid(int size, int off) {
        // Only the blob index is checked against size and the status against off; the flags are
        // never checked.
        if (blobId > size - 1) return false;
        if (blobId < 0) return false;
        if (status > off - 1) return false;
        if (status < 0) return false;
        return true;
    }

    @Override
    public void write(PacketWriter w, float border, short gameVersion) throws IOException {
        w.writeByte(opCode.ordinal());
        w.writeByte(blobId);
        w.writeByte(status);
        w.writeShort(flags);
    }

    /**
     * ORs bits into the current flags, so 0x0001 followed by adding 0x0004 gives 0x0005.
     */
    public void addFlags(short flags) {
        this.flags |= flags;
    }

    /**
     * Drops every flag set so far, including those from the constructor.
     */
    public void clearFlags() {
        flags = 0;
    }
}
