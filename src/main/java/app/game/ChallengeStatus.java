/*
 * Lists challenge outcomes; VALUES calls values() once, so indexing by ordinal needs no fresh
 * array copy.
 */
package app.game;

public enum ChallengeStatus {

	SENT,
	EXPIRED,
	NOT_FOUND,
	CHALLENGE_PENDING_FOR_CHALLENGER,
	CHALLENGE_PENDING_FOR_CHALLENGEE,
	DECLINED,
	INCOMPATIBLE_VERSION;
	
	public static final ChallengeStatus[] VALUES = values();
	
}
