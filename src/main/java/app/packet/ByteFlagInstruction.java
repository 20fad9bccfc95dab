/*
 * Two-byte instruction: the OP_50 code followed by one byte value; it always reports itself valid.
 */
package app.packet;

import app.packet2.PacketWriter;

import java.io.IOException;

public final class ByteFlagInstruction extends Instruction {

    public final byte value;

    public ByteFlagInstruction(int value) {
        super(Opcode.OP_50, 2);
        // Keeps only the low eight bits, so 256 is stored as 0 and 255 as -1.
        this.value = (byte) value;
    }

    @Override
    public final void write(PacketWriter writer, float scale, short version) throws IOException {
        writer.writeByte(this.opcode.code);
        writer.writeByte(this.value);
    }

    @Override
    public final boolean isValid(int limit, int extra) {
        return true;
    }

}
