/*
 * Encodes the DOM_CP_GAINED action as a single opcode byte, which matches the size of 1 given to
 * Packet; isValid always returns true.
 */
package app.action;

import net.ixvevel.PacketWriter;

import java.io.IOException;

public class DomCpGained extends Packet {
	
	public DomCpGained() {
		super(OpCode.DOM_CP_GAINED, 1);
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
