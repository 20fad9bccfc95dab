/*
 * Serializes an OP_15 instruction as opcode byte and value through writeUInt24, declared size 4;
 * isValid accepts any value, including negatives.
 */
package app.packet;

import app.packet2.PacketWriter;

import java.io.IOException;

public final class VarIntPacket extends Instruction {

	public final int value;

	public VarIntPacket(int value) {
		super(Opcode.OP_15, 4);
		this.value = value;
	}

	@Override
	public final boolean isValid(int maxSlots, int version) {
		return true;
	}

	@Override
	public final void write(PacketWriter buffer, float heightScale, short version) throws IOException {
		buffer.writeByte(this.opcode.code);
		buffer.writeUInt24(this.value);
	}
}
