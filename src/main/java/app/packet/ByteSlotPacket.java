/*
 * Serializes an OP_32 instruction as opcode byte then slot byte, declared size 2.
 */
package app.packet;

import app.packet2.PacketWriter;

import java.io.IOException;

public final class ByteSlotPacket extends Instruction {

	public final byte slot;

	public ByteSlotPacket(int slot) {
		super(Opcode.OP_32, 2);
		this.slot = (byte) slot;
	}

	@Override
	public final boolean isValid(int maxSlots, int version) {
		// Slots 0 to maxSlots - 1 pass; with maxSlots 4, slot 4 is rejected.
		if(this.slot > maxSlots - 1)
			return false;
		if(this.slot < 0)
			return false;
		return true;
	}

	@Override
	public final void write(PacketWriter buffer, float heightScale, short version) throws IOException {
		buffer.writeByte(this.opcode.code);
		buffer.writeByte(this.slot);
	}
}
