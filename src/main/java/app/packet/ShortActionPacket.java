/*
 * Serializes an OP_42 instruction as opcode byte and one short value, declared size 3; isValid
 * accepts any value.
 */
package app.packet;

import app.packet2.PacketWriter;

import java.io.IOException;

public final class ShortActionPacket extends Instruction {

	public final short value;

	/**
	 * Takes a short, so callers narrow the value themselves.
	 */
	public ShortActionPacket(short value) {
		super(Opcode.OP_42, 3);
		this.value = value;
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
