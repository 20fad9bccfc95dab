/*
 * Serializes an OP_45 instruction as opcode byte and a slot, declared size 2; isValid accepts any
 * slot.
 */
package app.packet;

import app.packet2.PacketWriter;

import java.io.IOException;

public final class SelectSlotPacket extends Instruction {

	public final int slot;

	public SelectSlotPacket(int slot) {
		super(Opcode.OP_45, 2);
		this.slot = slot;
	}

	@Override
	public final boolean isValid(int maxSlots, int version) {
		return true;
	}

	@Override
	public final void write(PacketWriter buffer, float heightScale, short version) throws IOException {
		buffer.writeByte(this.opcode.code);
		// Capped only at write time: a stored 300 is written as 127.
		buffer.writeByte(Math.min(this.slot, 127));
	}
}
