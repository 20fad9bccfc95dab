/*
 * Encodes two values as 24-bit integers after the opcode byte, giving the 1 + 3 + 3 = 7 bytes
 * passed to Packet; isValid checks neither value.
 */
package app.action;

import net.ixvevel.PacketWriter;

import java.io.IOException;

public class EatCake extends Packet {
	public int low;
	public int high;
	
	public EatCake(int low, int high) {
		super(OpCode.EAT_CAKE, 7);
		this.low = low;
		this.high = high;
	}

	@Override
	public void write(PacketWriter writer, float fpsMult, short protocolVersion) throws IOException {
		writer.writeByte(this.opCode.ordinal());
		writer.writeInt24(this.low);
		writer.writeInt24(this.high);
	}

	@Override
	public boolean isValid(int width, int height) {
		return true;
	}

}
