/*
 * Sends a blob split as the opcode, a blob index and a split count, three bytes in all.
 */
package app.action;

import net.ixvevel.PacketWriter;

import java.io.IOException;

public class BlobExplodePacket extends Packet {

    public byte blobId;

    public byte splitCount;

    /**
     * Values above 127 turn negative in the byte cast and then fail isValid.
     */
    public BlobExplodePacket(int blobId, int splitCount) {
        super(OpCode.BLOB_EXPLODE, 3);
        this.blobId = (byte) blobId;
        this.splitCount = (byte) splitCount;
    }

    @Override
    public boolean isValid(int size, int off) {
        // The blob index must lie in 0 to size minus 1 and the split count in 0 to off minus 1;
        // with size 4, ids 0 to 3 pass and 4 fails.
        if (blobId > size - 1) return false;
        if (blobId < 0) return false;
        if (splitCount > off - 1) return false;
        if (splitCount < 0) return false;
        return true;
    }

    @Override
    public void write(PacketWriter w, float border, short gameVersion) throws IOException {
        w.writeByte(opCode.ordinal());
        w.writeByte(blobId);
        w.writeByte(splitCount);
    }
}
