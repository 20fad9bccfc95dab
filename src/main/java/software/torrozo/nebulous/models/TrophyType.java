/*
 * Six constants, ordinals 0 (ARENA_1ST) through 5 (TEAM_ARENA_3RD), no members.
 */
package software.torrozo.nebulous.models;

public enum TrophyType {
    ARENA_1ST,
    ARENA_2ND,
    ARENA_3RD,
    TEAM_ARENA_1ST,
    TEAM_ARENA_2ND,
    TEAM_ARENA_3RD;
}
