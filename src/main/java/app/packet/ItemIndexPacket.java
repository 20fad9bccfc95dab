/*
 * Serializes an OP_14 instruction as opcode byte and a short item index, declared size 3.
 */
package app.packet;

import app.game.ItemType;
import app.packet2.PacketWriter;

import java.io.IOException;

public final class ItemIndexPacket extends Instruction {

	public final short index;

	public ItemIndexPacket(short index) {
		super(Opcode.OP_14, 3);
		this.index = index;
	}

	@Override
	public final boolean isValid(int maxSlots, int version) {
		if(this.index < 0) {
			return false;
		} else if(this.index >= ItemType.ALL_TYPES.size()) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public final void write(PacketWriter buffer, float heightScale, short version) throws IOException {
		buffer.writeByte(this.opcode.code);
		buffer.writeShort(this.index);
	}
}
