/*
 * Sends an XP amount as a 24-bit value after the opcode, four bytes in all, and always passes
 * validation.
 */
package app.action;

import net.ixvevel.PacketWriter;

import java.io.IOException;

public class XpGainedPacket extends Packet {

    public int amount;

    public XpGainedPacket(int amount) {
        super(OpCode.XP_GAINED, 4);
        this.amount = amount;
    }

    @Override
    public boolean isValid(int size, int off) {
        return true;
    }

    @Override
    public void write(PacketWriter w, float border, short gameVersion) throws IOException {
        w.writeByte(opCode.ordinal());
        w.writeInt24(amount);
    }
}
