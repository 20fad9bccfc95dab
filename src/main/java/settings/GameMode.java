/*
 * Lists four game modes as named constants with no extra data.
 */
package settings;

public enum GameMode {
    ARENA,
    TEAM_ARENA,
    CHALLENGE,
    BATTLE_ROYALE
}
