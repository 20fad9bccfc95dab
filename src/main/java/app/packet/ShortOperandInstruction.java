/*
 * Three-byte OP_46 instruction: the code followed by a caller-given short, valid for every value.
 */
package app.packet;

import app.packet2.PacketWriter;

import java.io.IOException;

public final class ShortOperandInstruction extends Instruction {

    public final short value;

    public ShortOperandInstruction(short value) {
        super(Opcode.OP_46, 3);
        this.value = value;
    }

    @Override
    public final void write(PacketWriter writer, float scale, short version) throws IOException {
        writer.writeByte(this.opcode.code);
        writer.writeShort(this.value);
    }

    @Override
    public final boolean isValid(int limit, int extra) {
        // Any short fills the two-byte slot, so no value is rejected.
        return true;
    }

}
