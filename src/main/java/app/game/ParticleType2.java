/*
 * Maps bytes to particle kinds and names a default subset.
 */
package app.game;

public enum ParticleType2 {
	PUMPKIN, SNOWFLAKE, HEART, LEAF, BIGDOT, COIN, PRESENT, BEAD, EGG, RAINDROP, NEBULA, CANDY, SUN, MOON,
	NOTE, CAKE_PLASMA, CAKE_XP;
	public static final ParticleType2[] VALUES = values();
	
	/**
	 * Holds 12 of the 17 kinds and leaves out HEART, BIGDOT, COIN, CAKE_PLASMA and CAKE_XP.
	 */
	public static final ParticleType2[] DEFAULTS = { PUMPKIN, LEAF, PRESENT, SNOWFLAKE, BEAD, EGG, RAINDROP, NEBULA,
			CANDY, SUN, MOON, NOTE };
	
	/**
	 * Out-of-range bytes, including every negative byte, yield BIGDOT, the same as byte 4.
	 */
	public static ParticleType2 fromByte(byte b) {
		return (b >= 0 && b < ParticleType2.VALUES.length) ? VALUES[b] : ParticleType2.BIGDOT;
	}
}
