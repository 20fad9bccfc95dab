/*
 * Extends DataInputStream with readers that map unsigned 8-, 16- and 24-bit big-endian values
 * linearly onto a float range given by the caller, plus a raw unsigned 24-bit read.
 */
package net.ixvevel;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PacketInputStream extends DataInputStream
{
	public PacketInputStream(InputStream in) { super(in); }
	public float readScaledByte(float lower, float upper) throws IOException { return (float) (255 & (this.readByte() & 255)) * (upper - lower) / 255.0F + lower; }
	public float readScaled24(float lower, float upper) throws IOException
	{
		int high = this.readByte() & 255;
		int mid = this.readByte() & 255;
		int low = this.readByte() & 255;
		// Dividing by 16777215, the largest 24-bit value, maps the bytes 80 00 00 to about halfway
		// between lower and upper.
		return (float) (high << 16 | (mid << 8 | low)) * (upper - lower) / 1.6777215E7F + lower;
	}

	public int readUnsigned24() throws IOException
	{
		int high = this.readByte() & 255;
		int mid = this.readByte() & 255;
		int low = this.readByte() & 255;
		return high << 16 | (mid << 8 | low);
	}

	public float readScaledShort(float lower, float upper) throws IOException
	{
		// Masking with 0xFFFF undoes sign extension, so a raw short of -1 becomes 65535 and
		// returns upper.
		float value = (float) (0xFFFF & this.readShort());
		return value * (upper - lower) / 65535.0F + lower;
	}
}
