/*
 * Serializes an OP_20 instruction as opcode byte and a short id, declared size 3; any id is valid.
 */
package app.packet;

import app.packet2.PacketWriter;

import java.io.IOException;

public final class ShortIdPacket extends Instruction {

	public final short id;

	/**
	 * Accepts a short directly, so no cast happens here.
	 */
	public ShortIdPacket(short id) {
		super(Opcode.OP_20, 3);
		this.id = id;
	}

	@Override
	public final boolean isValid(int maxSlots, int version) {
		return true;
	}

	@Override
	public final void write(PacketWriter buffer, float heightScale, short version) throws IOException {
		buffer.writeByte(this.opcode.code);
		buffer.writeShort(this.id);
	}
}
