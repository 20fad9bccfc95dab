package arena;

/**
 * Game Outcome
 */
public enum Outcome
{
	/**
	 * Ordinals follow declaration order: WIN is 0, LOSS 1, DRAW 2.
	 */
	WIN,
	LOSS,
	DRAW
}
