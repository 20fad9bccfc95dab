/*
 * Mutable record of score, level, lives, flags and a bonus.
 */
package app.game;

public final class Stats {
    public int score;
    public byte level;
    public byte lives;
    public byte flags;
    public short bonus;
}
