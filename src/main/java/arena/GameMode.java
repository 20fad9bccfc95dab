/*
 * Names match modes; fromByte maps a byte by ordinal, so 1 gives FFA and 5 or -1 gives INVALID.
 */
package arena;

/**
 * Game Modes
 */
public enum GameMode
{
	INVALID,
	FFA,
	ONE_V_ONE,
	ONE_V_ONE_U,
	ONE_V_ONE_P;

	public static final GameMode[] VALUES;

	public static GameMode fromByte(byte mode)
	{
		return mode >= 0 && mode < VALUES.length ? VALUES[mode] : INVALID;
	}

	static
	{
		VALUES = values();
	}
}
