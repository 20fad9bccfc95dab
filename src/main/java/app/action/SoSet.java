/*
 * Encodes an index byte and a 32-bit amount after the opcode, 1 + 1 + 4 = 6 bytes in all.
 */
package app.action;

import app.game.ParticleType2;
import net.ixvevel.PacketWriter;

import java.io.IOException;

public class SoSet extends Packet {
	public byte index;
	public int amount;
	
	public SoSet(int index, int amount) {
		super(OpCode.SO_SET, 6);
		this.index = ((byte) index);
		this.amount = amount;
	}
	
	@Override
	public boolean isValid(int width, int height) {
		// A negative amount rejects the packet. An out-of-range index is not rejected but
		// overwritten with the BIGDOT ordinal, so isValid mutates the packet; an index of -1 is
		// written as BIGDOT.
		if(this.amount < 0) return false;
		if(this.index < 0) this.index = ((byte) ParticleType2.BIGDOT.ordinal());
		if(this.index >= ParticleType2.VALUES.length) this.index = ((byte) ParticleType2.BIGDOT.ordinal());
		return true;
	}
	
	@Override
	public void write(PacketWriter writer, float fpsMult, short protocolVersion) throws IOException {
		writer.writeByte(this.opCode.ordinal());
		writer.writeByte(this.index);
		writer.writeInt(this.amount);
	};

}
