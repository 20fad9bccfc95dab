/*
 * Fixed set of challenge answers, with VALUES caching values() for lookup by ordinal.
 */
package app.game;

public enum ChallengeAnswer {

	INVALID,

	CHALLENGE,
	ACCEPT,
	DECLINE;
	
	public static final ChallengeAnswer[] VALUES = values();
	
}
