/*
 * Sends one blob index after the opcode, two bytes in all.
 */
package app.action;

import net.ixvevel.PacketWriter;

import java.io.IOException;

public class RecombinePacket extends Packet {

    public byte blobId;

    public RecombinePacket(int blobId) {
        super(OpCode.RECOMBINE, 2);
        this.blobId = (byte) blobId;
    }

    @Override
    public boolean isValid(int size, int off) {
        // Valid in 0 to size minus 1; ids above 127 turn negative in the constructor's cast and
        // fail here.
        if (blobId > size - 1) return false;
        if (blobId < 0) return false;
        return true;
    }

    @Override
    public void write(PacketWriter w, float border, short gameVersion) throws IOException {
        w.writeByte(opCode.ordinal());
        w.writeByte(blobId);
    }
}
