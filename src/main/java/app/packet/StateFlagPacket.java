/*
 * Serializes an OP_37 instruction as opcode, mode byte, enabled flag, level byte, id through
 * writeUInt24 and a short extra, in that fixed order with declared size 9; isValid accepts any
 * contents.
 */
package app.packet;

import app.packet2.PacketWriter;

import java.io.IOException;

public final class StateFlagPacket extends Instruction {

	public final byte mode;
	public final boolean enabled;
	public final byte level;
	public final int id;
	public final short extra;

	public StateFlagPacket(int mode, boolean enabled, int level, int id, short extra) {
		super(Opcode.OP_37, 9);
		// mode and level are cut to bytes here, so 260 becomes 4.
		this.mode = (byte) mode;
		this.enabled = enabled;
		this.level = (byte) level;
		this.id = id;
		this.extra = extra;
	}

	@Override
	public final boolean isValid(int maxSlots, int version) {
		return true;
	}

	@Override
	public final void write(PacketWriter buffer, float heightScale, short version) throws IOException {
		buffer.writeByte(this.opcode.code);
		buffer.writeByte(this.mode);
		buffer.writeBoolean(this.enabled);
		buffer.writeByte(this.level);
		buffer.writeUInt24(this.id);
		buffer.writeShort(this.extra);
	}
}
