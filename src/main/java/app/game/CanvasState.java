/*
 * Mutable holder of one public int and three public float fields.
 */
package app.game;

public final class CanvasState {
	public int x;
	public float y, z, w;
}
