/*
 * Constant order matters, since ItemCount.fromJson picks a place by its JSON ordinal.
 */
package app.model;

public enum ArenaPlace {
    ARENA_1ST,
    ARENA_2ND,
    ARENA_3RD,
    TEAM_ARENA_1ST,
    TEAM_ARENA_2ND,
    TEAM_ARENA_3RD,
}
