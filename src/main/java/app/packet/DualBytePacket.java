package app.packet;

import app.packet2.PacketWriter;

import java.io.IOException;

/**
 * From version 859 on, this sends two bytes; before that it sends only the first.
 */
public final class DualBytePacket extends Instruction {

	public final byte first;
	public final byte second;

	public DualBytePacket(int first, int second, int version) {
		// The version must match the one later passed to write, or size and output disagree.
		super(Opcode.OP_25, version >= 859 ? 3 : 2);
		this.first = (byte) first;
		this.second = (byte) second;
	}

	@Override
	public final boolean isValid(int maxSlots, int version) {
		return true;
	}

	@Override
	public final void write(PacketWriter buffer, float heightScale, short version) throws IOException {
		buffer.writeByte(this.opcode.code);
		buffer.writeByte(this.first);
		// Older versions never see the second byte.
		if(version >= 859) {
			buffer.writeByte(this.second);
		}
	}
}
