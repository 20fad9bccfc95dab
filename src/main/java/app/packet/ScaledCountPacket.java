/*
 * Serializes an OP_38 instruction; extra is appended only from version 882, the same test that
 * sets the declared size to 9 rather than 6.
 */
package app.packet;

import app.packet2.PacketWriter;

import java.io.IOException;

public final class ScaledCountPacket extends Instruction {

	public final int count;
	public final float scale;
	public final int extra;

	public ScaledCountPacket(float scale, int count, int extra, int version) {
		super(Opcode.OP_38, version >= 882 ? 9 : 6);
		this.count = count;
		this.scale = scale;
		this.extra = extra;
	}

	@Override
	public final boolean isValid(int maxSlots, int version) {
		return true;
	}

	@Override
	public final void write(PacketWriter buffer, float heightScale, short version) throws IOException {
		buffer.writeByte(this.opcode.code);
		buffer.writeUInt24(this.count);
		// Sends scale less one: 1.0 is passed as 0, and 1.5 as 0.5.
		buffer.writeScaled16(this.scale - 1, 1);
		if(version >= 882) {
			buffer.writeUInt24(this.extra);
		}
	}
}
