package arena;

/**
 * Game Player Join Result.
 */
public enum JoinResult
{
	UNKNOWN,
	OK,
	INVALID_ACCOUNT_ID,
	ALREADY_IN_QUEUE,
	ALREADY_IN_ARENA,
	VALIDATING;

	/**
	 * Cached values(); index i holds the constant with ordinal i.
	 */
	public static final JoinResult[] VALUES = values();
}
