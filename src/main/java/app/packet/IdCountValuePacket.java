/*
 * Serializes an OP_43 instruction as opcode, id byte, count short and value through writeUInt24,
 * with a declared size of 7; isValid accepts any contents.
 */
package app.packet;

import app.packet2.PacketWriter;

import java.io.IOException;

public final class IdCountValuePacket extends Instruction {

	public final byte id;
	public final short count;
	public final int value;

	/**
	 * Takes byte and short directly, so callers do any narrowing.
	 */
	public IdCountValuePacket(byte id, short count, int value) {
		super(Opcode.OP_43, 7);
		this.id = id;
		this.count = count;
		this.value = value;
	}

	@Override
	public final boolean isValid(int maxSlots, int version) {
		return true;
	}

	@Override
	public final void write(PacketWriter buffer, float heightScale, short version) throws IOException {
		buffer.writeByte(this.opcode.code);
		buffer.writeByte(this.id);
		buffer.writeShort(this.count);
		buffer.writeUInt24(this.value);
	}
}
