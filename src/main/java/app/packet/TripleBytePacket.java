/*
 * Serializes an OP_33 instruction as opcode then three bytes, declared size 4; isValid bounds
 * first and second by its arguments and third by the fixed range 0 to 23.
 */
package app.packet;

import app.packet2.PacketWriter;

import java.io.IOException;

public final class TripleBytePacket extends Instruction {

	public final byte first;
	public final byte second;
	public final byte third;

	public TripleBytePacket(int first, int second, int third) {
		super(Opcode.OP_33, 4);
		this.first = (byte) first;
		this.second = (byte) second;
		this.third = (byte) third;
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
		// The check on third does not depend on the arguments: 23 passes and 24 fails, whatever
		// maxX and maxY are.
		if(this.third > 23)
			return false;
		if(this.third < 0)
			return false;
		return true;
	}

	@Override
	public final void write(PacketWriter buffer, float heightScale, short version) throws IOException {
		buffer.writeByte(this.opcode.code);
		buffer.writeByte(this.first);
		buffer.writeByte(this.second);
		buffer.writeByte(this.third);
	}
}
