/*
 * Sends an eject as the opcode and two direction bytes, three bytes in all.
 */
package app.action;

import net.ixvevel.PacketWriter;

import java.io.IOException;

public class EjectPacket extends Packet {

    public byte dirX;

    public byte dirY;

    public EjectPacket(int dirX, int dirY) {
        super(OpCode.EJECT, 3);
        this.dirX = (byte) dirX;
        this.dirY = (byte) dirY;
    }

    @Override
    public boolean isValid(int size, int off) {
        // dirX must lie in 0 to size minus 1 and dirY in 0 to off minus 1, the same two-range
        // check BlobExplodePacket uses.
        if (dirX > size - 1) return false;
        if (dirX < 0) return false;
        if (dirY > off - 1) return false;
        if (dirY < 0) return false;
        return true;
    }

    @Override
    public void write(PacketWriter w, float border, short gameVersion) throws IOException {
        w.writeByte(opCode.ordinal());
        w.writeByte(dirX);
        w.writeByte(dirY);
    }
}
