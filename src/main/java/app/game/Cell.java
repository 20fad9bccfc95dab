package app.game;

import app.packet2.PacketWriter;
import java.io.IOException;

public final class Cell extends Body {
	/** The blob that's currently occupying this cell */
	public Faction occupant = null;
	
	/** Progress value of this cell */
	public float progress = 0F;
	
	/** The left position of this cell */
	public final float left;
	
	/** The right position of this cell */
	public final float right;
	
	/** The top position of this cell */
	public final float top;
	
	/** The bottom position of this cell */
	public final float bottom;
	
	/** The column index */
	public final int column;
	
	/** The row index */
	public final int row;
	
	/**
	 * Initialises this cell with the given array coordinates
	 *
	 * @param column Column of the target cell
	 * @param row Row of the target cell
	 * @param size The grid size
	 * @param mapWidth Width of the map
	 */
	public Cell(int column, int row, byte size, float mapWidth) {
		this.column = column;
		this.row = row;
		// sizeFor gives 0 for sizes other than 0 to 3, which makes width infinite and the bounds
		// infinite or NaN. Example: with mapWidth 7000 and size 0, width is 200, and column 2
		// spans 400 to 600 with centre 500.
		float width = mapWidth / sizeFor(size);
		left = width * column;
		right = width * (column + 1);
		top = width * row;
		bottom = width * (row + 1);
		posX = (left + right) / 2F;
		posY = (top + bottom) / 2F;
	}
	
	/**
	 * Writes the contents of this cell to the specified {@link PacketWriter}
	 *
	 * @param packetWriter Packet writer to receive data
	 */
	public final void writeTo(PacketWriter packetWriter) throws IOException {
		// Shifts indices into signed byte range: column 0 is sent as -128, and 97 as -31.
		packetWriter.writeByte(column - 128);
		packetWriter.writeByte(row - 128);
		// -1 marks an empty cell.
		packetWriter.writeByte((occupant == null) ? -1 : occupant.type);
	}
	
	/**
	 * Returns the number of cells in a row for the given size
	 *
	 * @param size The grid size
	 */
	public static int sizeFor(byte size) {
		int result = 0;
		switch (size) {
			case 0:
				result = 35;
				break;
			case 1:
				result = 49;
				break;
			case 2:
				result = 70;
				break;
			case 3:
				result = 98;
				break;
		}
		return result;
	}
}
