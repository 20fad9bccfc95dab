/*
 * Encodes a shot at a grid cell with a power-up kind: four bytes holding the opcode, row, column
 * and kind, each narrowed to a byte on construction.
 */
package app.action;

import app.game.PowerUpCarrier;
import net.ixvevel.PacketWriter;

import java.io.IOException;

public class Shoot extends Packet {
	public byte row;
	public byte column;
	public byte kind;
	
	public Shoot(int row, int column, int kind) {
		super(OpCode.SHOOT, 4);
		this.row = ((byte) row);
		this.column = ((byte) column);
		this.kind = ((byte) kind);
	}
	
	@Override
	public boolean isValid(int width, int height) {
		// Row is bounded by width and column by height, both from 0 inclusive; a row of 200 was
		// narrowed to -56, so it fails the negative check. Kind must index
		// PowerUpCarrier.PowerUp.VALUES.
		if(this.row > width-1) return false;
		if(this.row < 0) return false;
		if(this.column > height-1) return false;
		if(this.column < 0) return false;
		if(this.kind > PowerUpCarrier.PowerUp.VALUES.length-1) return false;
		if(this.kind < 0) return false;
		return true;
	}
	
	@Override
	public void write(PacketWriter writer, float fpsMult, short protocolVersion) throws IOException {
		writer.writeByte(this.opCode.ordinal());
		writer.writeByte(this.row);
		writer.writeByte(this.column);
		writer.writeByte(this.kind);
	};

}
