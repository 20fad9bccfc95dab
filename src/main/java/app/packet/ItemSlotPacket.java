/*
 * Serializes an OP_49 instruction as opcode, slot byte and the code of the given Effect, declared
 * size 3.
 */
package app.packet;

import app.game.Effect;
import app.packet2.PacketWriter;

import java.io.IOException;

public final class ItemSlotPacket extends Instruction {

	public final byte slot;
	public final Effect item;

	public ItemSlotPacket(int slot, Effect item) {
		super(Opcode.OP_49, 3);
		this.slot = (byte) slot;
		this.item = item;
	}

	@Override
	public final boolean isValid(int maxSlots, int version) {
		// Only the slot is checked; item must be non-null when write runs because its code is read
		// there.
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
		buffer.writeByte(this.item.code);
	}
}
