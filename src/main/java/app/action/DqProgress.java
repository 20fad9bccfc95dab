/*
 * Encodes a progress value as the opcode byte followed by a 16-bit short, three bytes in all;
 * isValid accepts any value without a range check.
 */
package app.action;

import net.ixvevel.PacketWriter;

import java.io.IOException;

public class DqProgress extends Packet {
	public short value;
	
	public DqProgress(short value) {
		super(OpCode.DQ_PROGRESS, 3);
		this.value = value;
	}
	
	@Override
	public void write(PacketWriter writer, float fpsMult, short protocolVersion) throws IOException {
		writer.writeByte(this.opCode.ordinal());
		writer.writeShort(this.value);
	}

	@Override
	public boolean isValid(int width, int height) {
		return true;
	}

}
