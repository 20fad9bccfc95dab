/*
 * Two-byte OP_47 instruction whose int value is written as one byte after the code.
 */
package app.packet;

import app.packet2.PacketWriter;

import java.io.IOException;

public final class ByteRangeInstruction extends Instruction {

    public final int value;

    public ByteRangeInstruction(int value) {
        super(Opcode.OP_47, 2);
        this.value = value;
    }

    @Override
    public final void write(PacketWriter writer, float scale, short version) throws IOException {
        writer.writeByte(this.opcode.code);
        writer.writeByte(this.value);
    }

    @Override
    public final boolean isValid(int limit, int extra) {
        // Checks the full int, not just its low byte: with limit 10, 9 passes, while 10 and -1
        // fail.
        int value = this.value;
        return value >= 0 && value < limit;
    }

}
