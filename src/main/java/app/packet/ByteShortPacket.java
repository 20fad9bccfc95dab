/*
 * Serializes an OP_40 instruction as opcode, index byte and a short count; isValid needs count
 * nonnegative and index in 0..maxSlots-1.
 */
package app.packet;

import app.packet2.PacketWriter;

import java.io.IOException;

public final class ByteShortPacket extends Instruction {

	public final byte index;
	public short count;

	public ByteShortPacket(int index, int count) {
		super(Opcode.OP_40, 4);
		this.index = (byte) index;
		this.count = (short) count;
	}

	@Override
	public final boolean isValid(int maxSlots, int version) {
		// count is cut to a short in the constructor, so 40000 wraps to -25536 and is rejected
		// here.
		if(this.count < 0)
			return false;
		if(this.index < 0 || this.index >= maxSlots)
			return false;
		return true;
	}

	@Override
	public final void write(PacketWriter buffer, float heightScale, short version) throws IOException {
		buffer.writeByte(this.opcode.code);
		buffer.writeByte(this.index);
		buffer.writeShort(this.count);
	}
}
