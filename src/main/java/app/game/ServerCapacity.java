/*
 * Buckets counts into three capacities and decodes bytes with a choice of fallback.
 */
package app.game;

public enum ServerCapacity {
	X8, X16, X32;

	public static ServerCapacity[] VALUES = values();

	/**
	 * 32 and above gives X32 and 16 to 31 gives X16; anything lower, including zero and negatives,
	 * gives X8.
	 */
	public static ServerCapacity fromCount(int count) {
		if (count >= 32)
			return X32;
		if (count >= 16)
			return X16;
		return X8;
	}

	public static ServerCapacity fromByteOrDefault(byte b) {
		return (b >= 0 && b < ServerCapacity.VALUES.length) ? VALUES[b] : X8;
	}

	/**
	 * Unlike fromByteOrDefault, this returns null for bytes out of range.
	 */
	public static ServerCapacity fromByteOrNull(byte b) {
		return (b >= 0 && b < ServerCapacity.VALUES.length) ? VALUES[b] : null;
	}
}
