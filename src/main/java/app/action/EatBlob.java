/*
 * Encodes the EAT_BLOB action as a single opcode byte, which matches the size of 1 given to
 * Packet; isValid always returns true.
 */
package app.action;

import net.ixvevel.PacketWriter;

import java.io.IOException;

public class EatBlob extends Packet {

	public EatBlob() {
		super(OpCode.EAT_BLOB, 1);
	}

	@Override
	public void write(PacketWriter writer, float fpsMult, short protocolVersion) throws IOException {
		writer.writeByte(this.opCode.ordinal());
	}

	@Override
	public boolean isValid(int width, int height) {
		return true;
	}

}
