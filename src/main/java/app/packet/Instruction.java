/*
 * Base for encoded instructions: each holds its Opcode and its size in bytes counting the opcode
 * byte, writes itself to a PacketWriter, and answers isValid.
 */
package app.packet;

import app.packet2.PacketWriter;

import java.io.IOException;

public abstract class Instruction {

    public final Opcode opcode;
    public final int size;

    public Instruction(Opcode opcode, int size) {
        this.opcode = opcode;
        this.size = size;
    }

    public abstract void write(PacketWriter writer, float scale, short version) throws IOException;

    public abstract boolean isValid(int limit, int extra);

}
