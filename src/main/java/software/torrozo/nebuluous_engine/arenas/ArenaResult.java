/*
 * Outcome of an arena match; unlike the other enums in this package it keeps no cached allValues.
 */
package software.torrozo.nebuluous_engine.arenas;

public enum ArenaResult
{
    WIN, LOSS, DRAW;
}
