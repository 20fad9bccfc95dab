/*
 * Mutable record of an index, a kind byte and coordinates.
 */
package app.game;

public final class Spot {
    public int index;
    public byte kind;
    public float x;
    public float y;
}
