/*
 * Serializes an OP_34 instruction as opcode byte and a short value, declared size 3; isValid
 * accepts any value.
 */
package app.packet;

import app.packet2.PacketWriter;

import java.io.IOException;

public final class ShortValuePacket extends Instruction {

	public final short value;

	public ShortValuePacket(int value) {
		super(Opcode.OP_34, 3);
		// The cast keeps the low 16 bits, so 70000 becomes 4464.
		this.value = (short) value;
	}

	@Override
	public final boolean isValid(int maxSlots, int version) {
		return true;
	}

	@Override
	public final void write(PacketWriter buffer, float heightScale, short version) throws IOException {
		buffer.writeByte(this.opcode.code);
		buffer.writeShort(this.value);
	}
}
