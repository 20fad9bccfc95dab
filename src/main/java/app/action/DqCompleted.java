/*
 * Encodes a win-condition index after the opcode byte, so the packet is two bytes, and
 * range-checks that index against WinConditionType.
 */
package app.action;

import app.game.WinConditionType;
import net.ixvevel.PacketWriter;

import java.io.IOException;

public class DqCompleted extends Packet {
	public final byte index;
	
	public DqCompleted(int index) {
		super(OpCode.DQ_COMPLETED, 2);
		this.index = ((byte) index);
	}
	
	@Override
	public boolean isValid(int width, int height) {
		// The constructor narrows the int to a byte, so 200 arrives here as -56 and fails; only 0
		// up to one below the WinConditionType count pass.
		return (this.index >= 0 && this.index < WinConditionType.VALUES.length);
	}
	
	@Override
	public void write(PacketWriter writer, float fpsMult, short protocolVersion) throws IOException {
		writer.writeByte(this.opCode.ordinal());
		writer.writeByte(this.index);
	};

}
