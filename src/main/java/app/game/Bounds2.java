/*
 * Mutable holder of origin, scale, depth range and alpha, with identity-style defaults.
 */
package app.game;

public class Bounds2 {
	public float originX;
	public float scaleX;
	public float originY;
	public float scaleY;
	public float minDepth;
	public float maxDepth;
	public float alpha;
	public Bounds2() {
		originX = 0.0f;
		scaleX = 1.0f;
		originY = 0.0f;
		scaleY = 1.0f;
		minDepth = -1.0f;
		maxDepth = 1.0f;
		alpha = 1.0f;
	}

	/**
	 * Restores exactly the constructor's defaults, so the two must be edited together.
	 */
	public void reset() {
		originX = 0.0f;
		scaleX = 1.0f;
		originY = 0.0f;
		scaleY = 1.0f;
		minDepth = -1.0f;
		maxDepth = 1.0f;
		alpha = 1.0f;
	}
}
