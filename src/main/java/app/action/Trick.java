/*
 * Encodes a kind byte, a 16-bit count and a 24-bit amount after the opcode, 1 + 1 + 2 + 3 = 7
 * bytes as given to Packet; no values are checked.
 */
package app.action;

import net.ixvevel.PacketWriter;

import java.io.IOException;

public class Trick extends Packet {
	public byte kind;
	public short count;
	public int amount;
	
	public Trick(byte kind, short count, int amount) {
		super(OpCode.TRICK, 7);
		this.kind = kind;
		this.count = count;
		this.amount = amount;
	}

	@Override
	public void write(PacketWriter writer, float fpsMult, short protocolVersion) throws IOException {
		writer.writeByte(this.opCode.ordinal());
		writer.writeByte(this.kind);
		writer.writeShort(this.count);
		writer.writeInt24(this.amount);
	}

	@Override
	public boolean isValid(int width, int height) {
		return true;
	}
	
}
