/*
 * Outcomes of a connection attempt; JoinResult.fromConnectionResult maps each of them onto a join
 * result.
 */
package software.torrozo.nebuluous_engine.networking;

public enum ConnectionResult
{
    SUCCESS, GAME_NOT_FOUND, UNKNOWN, ACCOUNT_ALREADY_SIGNED_IN;

    public static final ConnectionResult[] allValues = values();
}
