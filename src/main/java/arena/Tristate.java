/*
 * A yes/no/either value decoded from a byte by ordinal.
 */
package arena;

/**
 * Three-state yes/no/either value.
 */
public enum Tristate
{
	NO,
	YES,
	EITHER;

	public static final Tristate[] VALUES = Tristate.values();

	public static Tristate fromByte(byte ordinal)
	{
		// Out-of-range bytes decode as EITHER, so 7 and -1 both give EITHER.
		return ordinal >= 0 && (ordinal < VALUES.length) ? VALUES[ordinal] : EITHER;
	}
}
