/*
 * Serializes an OP_22 instruction as opcode, mode byte and count byte; isValid never rejects, it
 * repairs the mode instead.
 */
package app.packet;

import app.packet2.PacketWriter;

import java.io.IOException;

public final class ModeCountPacket extends Instruction {

	public byte mode;
	public final byte count;

	public ModeCountPacket(byte mode, int count) {
		super(Opcode.OP_22, 3);
		this.mode = mode;
		// Caps count at 127 before the cast, so 300 is sent as 127; only the upper side is capped.
		this.count = (byte) Math.min(count, 127);
	}

	@Override
	public final boolean isValid(int maxSlots, int version) {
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
		buffer.writeByte(this.count);
	}
}
