/*
 * Serializes an OP_51 instruction as the opcode followed by eight floats, each passed through
 * writeScaled24 with the caller's heightScale, in field order first to eighth; the declared size
 * is 25 and isValid accepts any values.
 */
package app.packet;

import app.packet2.PacketWriter;

import java.io.IOException;

public final class OctetFloatPacket extends Instruction {

	public final float first;
	public final float second;
	public final float third;
	public final float fourth;
	public final float fifth;
	public final float sixth;
	public final float seventh;
	public final float eighth;

	public OctetFloatPacket(float first, float second, float third, float fourth, float fifth, float sixth, float seventh, float eighth) {
		super(Opcode.OP_51, 25);
		this.first = first;
		this.second = second;
		this.third = third;
		this.fourth = fourth;
		this.fifth = fifth;
		this.sixth = sixth;
		this.seventh = seventh;
		this.eighth = eighth;
	}

	@Override
	public final boolean isValid(int maxSlots, int version) {
		return true;
	}

	@Override
	public final void write(PacketWriter buffer, float heightScale, short version) throws IOException {
		buffer.writeByte(this.opcode.code);
		// heightScale is supplied per write call, not stored, so one packet can be written under
		// different scales; the order of these eight calls fixes the wire order.
		buffer.writeScaled24(this.first, heightScale);
		buffer.writeScaled24(this.second, heightScale);
		buffer.writeScaled24(this.third, heightScale);
		buffer.writeScaled24(this.fourth, heightScale);
		buffer.writeScaled24(this.fifth, heightScale);
		buffer.writeScaled24(this.sixth, heightScale);
		buffer.writeScaled24(this.seventh, heightScale);
		buffer.writeScaled24(this.eighth, heightScale);
	}
}
