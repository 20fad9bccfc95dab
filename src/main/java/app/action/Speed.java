/*
 * Encodes a speed value as the opcode byte followed by a 16-bit short, three bytes in all; isValid
 * accepts any value.
 */
package app.action;

import net.ixvevel.PacketWriter;

import java.io.IOException;

public class Speed extends Packet {
	public short value;
	
	public Speed(short value) {
		super(OpCode.SPEED, 3);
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
