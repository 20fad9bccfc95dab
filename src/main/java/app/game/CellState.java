/*
 * Mutable record of an active flag, a position and a dead flag.
 */
package app.game;

public final class CellState {
    public boolean active;
    public float x;
    public float y;
    public boolean dead;
}
