/*
 * OP_35 instruction carrying a 24-bit first operand and, from version 859 on, a one-byte second
 * operand.
 */
package app.packet;

import app.packet2.PacketWriter;

import java.io.IOException;

public final class PairInstruction extends Instruction {

    public final int first;
    public final int second;

    public PairInstruction(int first, int second, int version) {
        // the second operand takes one more byte from version 859 on
        super(Opcode.OP_35, 4 + (version >= 859 ? 1 : 0));
        this.first = first;
        this.second = second;
    }

    @Override
    public final void write(PacketWriter writer, float scale, short version) throws IOException {
        writer.writeByte(this.opcode.code);
        // The constructor fixed size from its own version, so write with that same version: an
        // instruction built with 858 and written with 859 reports size 4 but emits five bytes.
        writer.writeUInt24(this.first);
        if (version >= 859) {
            writer.writeByte(this.second);
        }
    }

    @Override
    public final boolean isValid(int limit, int extra) {
        return true;
    }

}
