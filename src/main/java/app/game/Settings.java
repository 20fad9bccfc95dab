/*
 * Mutable settings holder with defaults of scale 1 and count 40.
 */
package app.game;

public final class Settings {
    public float scale = 1;
    public int count = 40;
}
