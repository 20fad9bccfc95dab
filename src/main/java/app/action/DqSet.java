/*
 * Encodes enabling or disabling a win condition by index: an opcode byte, an index byte and a
 * boolean, three bytes in all.
 */
package app.action;

import app.game.WinConditionType;
import net.ixvevel.PacketWriter;

import java.io.IOException;

public class DqSet extends Packet {
	public final byte index;
	public final boolean enabled;
	
	public DqSet(int index, boolean enabled) {
		super(OpCode.DQ_SET, 3);
		this.index = ((byte) index);
		this.enabled = enabled;
	}
	
	@Override
	public boolean isValid(int width, int height) {
		// The index was narrowed to a byte in the constructor, so 130 becomes -126 and is
		// rejected; only 0 up to one below the WinConditionType count pass.
		return (this.index >= 0 && this.index < WinConditionType.VALUES.length);
	}
	
	@Override
	public void write(PacketWriter writer, float fpsMult, short protocolVersion) throws IOException {
		writer.writeByte(this.opCode.ordinal());
		writer.writeByte(this.index);
		writer.writeBoolean(this.enabled);
	};

}
