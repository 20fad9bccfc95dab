/*
 * Stores a bit set of sample flags that callers add, replace, clear and test.
 */
package decoder;

public abstract class FlagHolder
{
	private int flags;

	public final void addFlags(int flags)
	{
		this.flags |= flags;
	}

	public void clearFlags()
	{
		flags = 0;
	}

	protected final boolean containsFlag(int flag)
	{
		// True only when every bit of flag is set, so flags 5 contain 4 and 1 but not 6.
		return (flags & flag) == flag;
	}

	public final boolean hasTopBit()
	{
		return containsFlag(Integer.MIN_VALUE);
	}

	public final boolean hasKeyFrameFlag()
	{
		return containsFlag(4);
	}

	public final boolean hasDecodeFlag()
	{
		return containsFlag(1);
	}

	public final void setFlags(int flags)
	{
		this.flags = flags;
	}
}
