/*
 * Enumerates four arena match kinds, from solo arena to battle royale.
 */
package app.model;

public enum ArenaType {
    ARENA,
    TEAM_ARENA,
    CHALLENGE,
    BATTLE_ROYALE
}
