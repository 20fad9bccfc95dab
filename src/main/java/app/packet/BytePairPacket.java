/*
 * Serializes an OP_4 instruction as opcode, x byte and y byte; the layout and bounds checks are
 * the same as ByteCoordsPacket's, and only the opcode differs.
 */
package app.packet;

import app.packet2.PacketWriter;

import java.io.IOException;

public final class BytePairPacket extends Instruction {

	public final byte x;
	public final byte y;

	public BytePairPacket(int x, int y) {
		super(Opcode.OP_4, 3);
		this.x = (byte) x;
		this.y = (byte) y;
	}

	@Override
	public final boolean isValid(int maxX, int maxY) {
		// x must lie in 0..maxX-1 and y in 0..maxY-1.
		if(this.x > maxX - 1)
			return false;
		if(this.x < 0)
			return false;
		if(this.y > maxY - 1)
			return false;
		if(this.y < 0)
			return false;
		return true;
	}

	@Override
	public final void write(PacketWriter buffer, float heightScale, short version) throws IOException {
		buffer.writeByte(this.opcode.code);
		buffer.writeByte(this.x);
		buffer.writeByte(this.y);
	}
}
