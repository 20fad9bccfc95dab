/*
 * Mutable holder of left, top, scale, skew and alpha floats; skewX starts at -1.
 */
package app.game;

public final class Transform {
	public float left = 0F;
	
	public float scaleX = 1F;
	
	public float top = 0F;
	
	public float scaleY = 1F;
	
	public float skewX = (float) (-1);
	
	public float skewY = 1F;
	
	public float alpha = 1F;
}
