package arena;

/**
 * Game Validation Status.
 */
public enum ValidationStatus
{
	/**
	 * Ordinals run from INVALID at 0 to COMPLETE at 3, in declaration order.
	 */
	INVALID,
	VALIDATING,
	IN_PROGRESS,
	COMPLETE;

	static
	{
		values();
	}
}
