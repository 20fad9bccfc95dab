/*
 * Serializes an OP_23 instruction as opcode, mode byte and int id, declared size 6.
 */
package app.packet;

import app.packet2.PacketWriter;

import java.io.IOException;

public final class ModePacket extends Instruction {

	public final int id;
	public byte mode;

	public ModePacket(int mode, int id) {
		super(Opcode.OP_23, 6);
		this.mode = (byte) mode;
		this.id = id;
	}

	@Override
	public final boolean isValid(int maxSlots, int version) {
		// The id check runs first, so a rejected packet keeps its original mode; otherwise a mode
		// of 20 is rewritten to 4.
		if(this.id < 0)
			return false;
		// out-of-range modes fall back to mode 4
		if(this.mode < 0)
			this.mode = (byte) 4;
		if(this.mode >= 17)
			this.mode = (byte) 4;
		return true;
	}

	@Override
	public final void write(PacketWriter buffer, float heightScale, short version) throws IOException {
		buffer.writeByte(this.opcode.code);
		buffer.writeByte(this.mode);
		buffer.writeInt(this.id);
	}
}
