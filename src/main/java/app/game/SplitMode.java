package app.game;

/**
 * How the local player's primary action splits: a normal split, or the automatic and ultra
 * split modes that the world carries out.
 */
public enum SplitMode {
	NORMAL,
	AUTO,
	ULTRA
}
