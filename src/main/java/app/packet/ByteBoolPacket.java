/*
 * Serializes an OP_18 instruction as opcode byte, id byte, then the enabled flag, with a fixed
 * declared size of 3.
 */
package app.packet;

import app.packet2.PacketWriter;

import java.io.IOException;

public final class ByteBoolPacket extends Instruction {

	public final byte id;
	public final boolean enabled;

	public ByteBoolPacket(int id, boolean enabled) {
		super(Opcode.OP_18, 3);
		this.id = (byte) id;
		this.enabled = enabled;
	}

	@Override
	public final boolean isValid(int maxSlots, int version) {
		// Accepts ids 0 to 18; the constructor cast wraps large ints, so 200 becomes -56 and fails
		// here.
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
		buffer.writeBoolean(this.enabled);
	}
}
