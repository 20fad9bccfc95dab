/*
 * Serializes an OP_8 instruction as opcode byte then index byte, declared size 2, with the same
 * layout and bounds as ByteIndexPacket.
 */
package app.packet;

import app.packet2.PacketWriter;

import java.io.IOException;

public final class SetIndexPacket extends Instruction {

	public final byte index;

	public SetIndexPacket(int index) {
		super(Opcode.OP_8, 2);
		this.index = (byte) index;
	}

	@Override
	public final boolean isValid(int maxSlots, int version) {
		// With maxSlots 3, indexes 0, 1 and 2 pass.
		if(this.index > maxSlots - 1)
			return false;
		if(this.index < 0)
			return false;
		return true;
	}

	@Override
	public final void write(PacketWriter buffer, float heightScale, short version) throws IOException {
		buffer.writeByte(this.opcode.code);
		buffer.writeByte(this.index);
	}
}
