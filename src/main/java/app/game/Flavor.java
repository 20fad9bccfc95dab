/*
 * Maps a byte to a constant, falling back to INVALID when out of range.
 */
package app.game;

public enum Flavor {
	INVALID, NEBULOUS, ORBOROUS, REBELLIOUS;
	public static final Flavor[] VALUES = values();

	public static Flavor fromByte(byte b) {
		return (b >= 0 && b < Flavor.VALUES.length) ? VALUES[b] : Flavor.INVALID;
	}
}
