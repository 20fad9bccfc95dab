/*
 * Serializes an OP_17 instruction: opcode, long timestamp, kind byte and int id, then mode and
 * extra only from version 859.
 */
package app.packet;

import app.packet2.PacketWriter;

import java.io.IOException;

public final class TimestampedPacket extends Instruction {

	public final long timestamp;
	public final byte kind;
	public final int id;
	public final byte mode;
	public final int extra;

	public TimestampedPacket(long timestamp, byte kind, int id, byte mode, int extra, int version) {
		// The version here and in write must be equal; with 900 here and 800 there, 18 is declared
		// while mode and extra are left out.
		super(Opcode.OP_17, version >= 859 ? 18 : 14);
		this.timestamp = timestamp;
		this.kind = kind;
		this.id = id;
		this.mode = mode;
		this.extra = extra;
	}

	@Override
	public final boolean isValid(int maxSlots, int version) {
		return true;
	}

	@Override
	public final void write(PacketWriter buffer, float heightScale, short version) throws IOException {
		buffer.writeByte(this.opcode.code);
		buffer.writeLong(this.timestamp);
		buffer.writeByte(this.kind);
		buffer.writeInt(this.id);
		if(version >= 859) {
			buffer.writeByte(this.mode);
			buffer.writeUInt24(this.extra);
		}
	}
}
