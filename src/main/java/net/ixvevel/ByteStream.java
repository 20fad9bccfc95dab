/*
 * Declares byte-level writes, reads of ints, longs and unsigned values, a count of available
 * bytes, and connection state.
 */
package net.ixvevel;

public interface ByteStream {
	public void writeBoolean(boolean value);
	public void writeByte(byte value);
	public void writeBytes(byte[] data);
	public ConnectionState getConnectionState();
	public int readInt();
	public int readUnsignedShort();
	public int readUnsignedByte();
	public int available();
	public long readLong();
	public void readInto(byte[] buffer, NodeLevel nodelevel);
}
