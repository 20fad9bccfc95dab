/*
 * Sends a single count byte after the opcode and always passes validation.
 */
package app.action;

import net.ixvevel.PacketWriter;

import java.io.IOException;

public class LpCountPacket extends Packet {

    public byte lpCount;

    public LpCountPacket(int lpCount) {
        super(OpCode.LP_COUNT, 2);
        // The byte cast turns 200 into -56, which is still sent because validation never rejects.
        this.lpCount = (byte) lpCount;
    }

    @Override
    public boolean isValid(int size, int off) {
        return true;
    }

    @Override
    public void write(PacketWriter w, float border, short gameVersion) throws IOException {
        w.writeByte(opCode.ordinal());
        w.writeByte(lpCount);
    }
}
