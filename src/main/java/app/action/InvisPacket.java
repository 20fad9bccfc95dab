/*
 * Sends a blob id as a short after the opcode, three bytes in all; nothing is validated.
 */
package app.action;

import net.ixvevel.PacketWriter;

import java.io.IOException;

public class InvisPacket extends Packet {

    public short blobId;

    public InvisPacket(short blobId) {
        super(OpCode.INVIS, 3);
        this.blobId = blobId;
    }

    @Override
    public boolean isValid(int size, int off) {
        return true;
    }

    @Override
    public void write(PacketWriter w, float border, short gameVersion) throws IOException {
        w.writeByte(opCode.ordinal());
        w.writeShort(blobId);
    }
}
