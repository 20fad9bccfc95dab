/*
 * Three-byte OP_24 instruction: the code, then a short that isValid requires to be at least 1.
 */
package app.packet;

import app.packet2.PacketWriter;

import java.io.IOException;

public final class PositiveShortInstruction extends Instruction {

    public final short value;

    public PositiveShortInstruction(int value) {
        super(Opcode.OP_24, 3);
        this.value = (short) value;
    }

    @Override
    public final void write(PacketWriter writer, float scale, short version) throws IOException {
        writer.writeByte(this.opcode.code);
        writer.writeShort(this.value);
    }

    @Override
    public final boolean isValid(int limit, int extra) {
        // Tests the stored short after the cast, so 32768 becomes -32768 and fails, while 65537
        // becomes 1 and passes.
        return this.value >= 1;
    }

}
