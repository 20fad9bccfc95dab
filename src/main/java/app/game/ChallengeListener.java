package app.game;

/**
 * Told by the GameClient of a challenge from another player and of the result of one.
 */
public interface ChallengeListener {
	void onChallenge(int senderId, String challengerName, int challengerId);

	void onChallengeResult(ChallengeStatus status, String token, int value);
}
