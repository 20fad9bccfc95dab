/*
 * Serializes an OP_31 instruction with two bytes and a short of flags, declared size 5; write
 * swaps the order of the two bytes by version, and addFlags lets callers merge more flags into the
 * packet before it is written.
 */
package app.packet;

import app.packet2.PacketWriter;

import java.io.IOException;

public final class FlaggedPairPacket extends Instruction {

	public final byte first;
	public final byte second;
	public short flags;

	public FlaggedPairPacket(int first, int second, int flags) {
		super(Opcode.OP_31, 5);
		this.first = (byte) first;
		this.second = (byte) second;
		this.flags = (short) flags;
	}

	@Override
	public final boolean isValid(int maxX, int maxY) {
		if(this.first > maxX - 1)
			return false;
		if(this.first < 0)
			return false;
		if(this.second > maxY - 1)
			return false;
		if(this.second < 0)
			return false;
		return true;
	}

	@Override
	public final void write(PacketWriter buffer, float heightScale, short version) throws IOException {
		buffer.writeByte(this.opcode.code);
		byte second = this.second;
		byte first = this.first;
		// from version 1189 on the second byte is sent first
		if(version >= 1189) {
			buffer.writeByte(second);
			buffer.writeByte(first);
		} else {
			buffer.writeByte(first);
			buffer.writeByte(second);
		}
		buffer.writeShort(this.flags);
	}

	public final void addFlags(short flags) {
		// Bits are ORed in, so existing 0x0004 plus 0x0001 gives 0x0005; addFlags never clears a
		// bit.
		this.flags = (short) (flags | this.flags);
	}
}
