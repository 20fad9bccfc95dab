/*
 * Encodes a split at an index as the opcode byte plus one index byte, and checks that index
 * against the width passed to isValid.
 */
package app.action;

import net.ixvevel.PacketWriter;

import java.io.IOException;

public class Split extends Packet {
	public byte index;
	
	public Split(int index) {
		super(OpCode.SPLIT, 2);
		this.index = ((byte) index);
	}

	@Override
	public boolean isValid(int width, int height) {
		// Only 0 through width-1 pass and height is ignored; the index was narrowed to a byte, so
		// 255 becomes -1 and fails.
		if(this.index > width-1) return false;
		if(this.index < 0) return false;
		return true;
	}

	@Override
	public void write(PacketWriter writer, float fpsMult, short protocolVersion) throws IOException {
		writer.writeByte(this.opCode.ordinal());
		writer.writeByte(this.index);
	}

}
