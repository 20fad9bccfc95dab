/*
 * Serializes an OP_36 instruction as opcode, kind, slot and group bytes, adding the int id from
 * version 1053 on, when the declared size grows from 4 to 8.
 */
package app.packet;

import app.packet2.PacketWriter;

import java.io.IOException;

public final class TypedSlotPacket extends Instruction {

	public final byte kind;
	public final byte slot;
	public final byte group;
	public final int id;

	public TypedSlotPacket(int kind, int slot, int group, int id, int version) {
		// The version must match the one later passed to write, or size and output disagree.
		super(Opcode.OP_36, version >= 1053 ? 8 : 4);
		this.kind = (byte) kind;
		this.slot = (byte) slot;
		this.group = (byte) group;
		this.id = id;
	}

	@Override
	public final boolean isValid(int maxX, int maxY) {
		// kind is bounded by maxX and slot by maxY.
		if(this.kind > maxX - 1)
			return false;
		if(this.kind < 0)
			return false;
		if(this.slot > maxY - 1)
			return false;
		if(this.slot < 0)
			return false;
		// The two group checks together accept 1 to 90: group 0 gives -1 and fails, 90 gives 89
		// and passes, and 91 fails.
		if(this.group - 1 > 89)
			return false;
		if(this.group - 1 < 0)
			return false;
		return true;
	}

	@Override
	public final void write(PacketWriter buffer, float heightScale, short version) throws IOException {
		buffer.writeByte(this.opcode.code);
		buffer.writeByte(this.kind);
		buffer.writeByte(this.slot);
		buffer.writeByte(this.group);
		if(version >= 1053) {
			buffer.writeInt(this.id);
		}
	}
}
