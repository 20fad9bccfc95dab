/*
 * Serializes an OP_39 instruction as opcode then first and second, each through writeUInt24,
 * declared size 7; isValid accepts any pair.
 */
package app.packet;

import app.packet2.PacketWriter;

import java.io.IOException;

public final class VarIntPairPacket extends Instruction {

	public final int first;
	public final int second;

	public VarIntPairPacket(int first, int second) {
		super(Opcode.OP_39, 7);
		this.first = first;
		this.second = second;
	}

	@Override
	public final boolean isValid(int maxSlots, int version) {
		return true;
	}

	@Override
	public final void write(PacketWriter buffer, float heightScale, short version) throws IOException {
		buffer.writeByte(this.opcode.code);
		// first must precede second; swapping these calls changes the wire order.
		buffer.writeUInt24(this.first);
		buffer.writeUInt24(this.second);
	}
}
