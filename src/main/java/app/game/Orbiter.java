package app.game;


public final class Orbiter extends Body {
	/** The smallest radius of an orbiter */
	public static final float MIN_RADIUS = MathUtil.safeSqrt(70);
	
	/** The largest radius of an orbiter */
	public static final float MAX_RADIUS = MathUtil.safeSqrt(560);
	
	/** A larger orbiter radius */
	public static final float LARGE_RADIUS = MathUtil.safeSqrt(2000);
	
	/** The current angle of this orbiter */
	public float angle = 0F;
	
	/** The index of this orbiter */
	public final int index;
	
	/** The side index of this orbiter */
	public int side;
	
	public int cooldown2 = 60;
	
	/**
	 * Initialises this orbiter with the given properties
	 *
	 * @param index Index of this orbiter
	 * @param side Side index of this orbiter
	 * @param x X position
	 * @param y Y position
	 * @param velX Speed on x-axis
	 * @param velY Speed on y-axis
	 */
	public Orbiter(int index, int side, float x, float y, float velX, float velY) {
		this.index = index;
		reset(side, x, y, velX, velY, MAX_RADIUS, 60);
	}
	
	/**
	 * Moves this orbiter based on the given delta time
	 *
	 * @param dt Delta time (in seconds)
	 *
	 * @return The result of advancing this body
	 */
	@Override
	public final boolean advanceBy(float dt) {
		boolean result = advance(dt, 0F);
		// interp is 0 when currentRadius equals MAX_RADIUS and 1 when it equals MIN_RADIUS.
		float interp = (MAX_RADIUS - currentRadius) / (MAX_RADIUS - MIN_RADIUS);
		float speed = MathUtil.lerp(interp, 0.0033333334F, 0.026666667F);
		// even indices turn one way, odd ones the other
		angle += ((index % 2 == 0) ? -speed : speed) * 60F * dt;
		// Only angles at or past 2π are wrapped. Even indices turn negative and are never brought
		// back up.
		while (angle >= 6.2831855F) {
			angle -= 6.2831855F;
		}
		return result;
	}
	
	/**
	 * (Re)sets this orbiter with the given properties
	 *
	 * @param side Side index of this orbiter
	 * @param x X position
	 * @param y Y position
	 * @param velX Speed on x-axis
	 * @param velY Speed on y-axis
	 * @param size Radius, clamped between MIN_RADIUS and MAX_RADIUS
	 * @param cooldown2 New value of cooldown2
	 */
	public final void reset(int side, float x, float y, float velX, float velY, float size, int cooldown2) {
		float radius = size;
		if (radius < MIN_RADIUS) {
			radius = MIN_RADIUS;
		}
		if (radius > MAX_RADIUS) {
			radius = MAX_RADIUS;
		}
		reset(x, y, radius);
		this.side = side;
		this.velX = velX;
		this.velY = velY;
		this.cooldown2 = cooldown2;
		this.angle = 0F;
	}
}
