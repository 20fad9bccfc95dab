/*
 * Carries a sample's data buffer, timestamp, flags and crypto info. The buffer grows on demand by
 * allocation mode: 1 uses heap buffers, 2 uses direct buffers, and any other value, as in
 * createPlaceholder, refuses to allocate.
 */
package decoder;

import java.nio.ByteBuffer;

public class SampleBuffer extends FlagHolder
{
	private final int allocationMode;
	public final CryptoInfoHolder cryptoInfo;
	public ByteBuffer data;
	public long timeUs;

	public SampleBuffer(int allocationMode)
	{
		cryptoInfo = new CryptoInfoHolder();
		this.allocationMode = allocationMode;
	}

	private ByteBuffer createBuffer(int size)
	{
		if (allocationMode == 1)
		{
			return ByteBuffer.allocate(size);
		}
		else if (allocationMode == 2)
		{
			return ByteBuffer.allocateDirect(size);
		}
		else
		{
			// Getting here means growth was needed in a mode that can't allocate; the current
			// capacity reads 0 when no buffer exists.
			int currentSize = data == null ? 0 : data.capacity();
			throw new IllegalStateException("Buffer too small (" + currentSize + " < " + size + ")");
		}
	}

	public static SampleBuffer createPlaceholder() {
		return new SampleBuffer(0);
	}

	@Override
	public void clearFlags()
	{
		super.clearFlags();

		if (data != null)
		{
			data.clear();
		}
	}

	public void ensureCapacity(int newCapacity)
	{
		if (data == null)
		{
			data = createBuffer(newCapacity);
			return;
		}

		int capacity = data.capacity();
		int position = data.position();
		// Space is counted from the current position, so position 100 with newCapacity 50 needs
		// 150 bytes.
		int requiredCapacity = position + newCapacity;

		if (capacity >= requiredCapacity)
		{
			return;
		}

		ByteBuffer newData = createBuffer(requiredCapacity);
		// Bytes already written are copied over, and the new buffer is left positioned after them
		// so appending continues.
		if (position > 0)
		{
			data.position(0);
			data.limit(position);
			newData.put(data);
		}

		data = newData;
	}

	public final void flip2()
	{
		data.flip();
	}

	public final boolean requiresSecureDecryption()
	{
		return containsFlag(0x40000000);
	}

	public final boolean isUnallocated()
	{
		return data == null && allocationMode == 0;
	}
}
