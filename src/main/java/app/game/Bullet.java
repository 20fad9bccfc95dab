package app.game;

public final class Bullet extends Body {
	/** Half of the player's base size */
	public static final float SIZE = Player.baseSize / 2F;
	
	public short power = 0;
	
	@Override
	public final void aimAt(float newX, float newY) {
		// The start point becomes the previous position before re-aiming, so the new path begins
		// where the bullet last was.
		startX = prevX;
		startY = prevY;
		super.aimAt(newX, newY);
		resetPosition();
	}
}
