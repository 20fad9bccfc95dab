/*
 * A one-byte packet holding only the flag-returned opcode; it carries no data and always passes
 * validation.
 */
package app.action;

import net.ixvevel.PacketWriter;

import java.io.IOException;

public class CtfFlagReturnedPacket extends Packet {

    public CtfFlagReturnedPacket() {
        super(OpCode.CTF_FLAG_RETURNED, 1);
    }

    @Override
    public boolean isValid(int size, int off) {
        return true;
    }

    @Override
    public void write(PacketWriter w, float border, short gameVersion) throws IOException {
        w.writeByte(opCode.ordinal());
    }
}
