/*
 * Plain holder pairing two floats (offset, scale) with two ints (index, count).
 */
package app.game;

public class Bounds {
	public float offset, scale;
	public int index, count;
}
