/*
 * Player lifecycle states; VALUES caches values() so callers can index by ordinal without a fresh
 * array.
 */
package arena;

public enum PlayerState
{
	INVALID,
	SEARCHING,
	COMPETEING,
	DONE,
	VALIDATING;

	public static final PlayerState[] VALUES = values();
}
