/*
 * Serializes an OP_19 instruction as opcode byte then id byte, matching the declared size of 2.
 */
package app.packet;

import app.packet2.PacketWriter;

import java.io.IOException;

public final class ByteIdPacket extends Instruction {

	public final byte id;

	public ByteIdPacket(int id) {
		super(Opcode.OP_19, 2);
		this.id = (byte) id;
	}

	@Override
	public final boolean isValid(int maxSlots, int version) {
		// Accepts ids 0 to 18, as ByteBoolPacket does; 130 wraps to -126 in the constructor cast
		// and fails.
		if(this.id < 0)
			return false;
		if(this.id >= 19)
			return false;
		return true;
	}

	@Override
	public final void write(PacketWriter buffer, float heightScale, short version) throws IOException {
		buffer.writeByte(this.opcode.code);
		buffer.writeByte(this.id);
	}
}
