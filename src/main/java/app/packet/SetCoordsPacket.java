/*
 * Serializes an OP_48 instruction as opcode, slot byte, x and y through writeScaled24 with
 * heightScale, then z through writeNormalized with bounds 0 and 16; declared size 9.
 */
package app.packet;

import app.packet2.PacketWriter;

import java.io.IOException;

public final class SetCoordsPacket extends Instruction {

	public final byte slot;
	public final float x;
	public final float y;
	public final float z;

	public SetCoordsPacket(int slot, float x, float y, float z) {
		super(Opcode.OP_48, 9);
		this.slot = (byte) slot;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	@Override
	public final boolean isValid(int maxSlots, int version) {
		// Slot must lie in 0..maxSlots-1; the float coordinates are not checked.
		if(this.slot > maxSlots - 1)
			return false;
		if(this.slot < 0)
			return false;
		return true;
	}

	@Override
	public final void write(PacketWriter buffer, float heightScale, short version) throws IOException {
		buffer.writeByte(this.opcode.code);
		buffer.writeByte(this.slot);
		buffer.writeScaled24(this.x, heightScale);
		buffer.writeScaled24(this.y, heightScale);
		buffer.writeNormalized(this.z, 0, 16);
	}
}
