/*
 * Two-byte OP_54 instruction whose caller-given byte operand is written unchanged after the code.
 */
package app.packet;

import app.packet2.PacketWriter;

import java.io.IOException;

public final class ByteOperandInstruction extends Instruction {

    public final byte value;

    public ByteOperandInstruction(byte value) {
        super(Opcode.OP_54, 2);
        this.value = value;
    }

    @Override
    public final void write(PacketWriter writer, float scale, short version) throws IOException {
        writer.writeByte(this.opcode.code);
        writer.writeByte(this.value);
    }

    /**
     * Returns true for every value, since any byte fits the one-byte slot.
     */
    @Override
    public final boolean isValid(int limit, int extra) {
        return true;
    }

}
