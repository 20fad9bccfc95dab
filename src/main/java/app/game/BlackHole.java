/*
 * Circle that spawns with a clamped radius, can be animated to a new position and type, and
 * advances a spin angle on each step before the base movement runs.
 */
package app.game;

public class BlackHole extends Circle {
	public HoleType holeType;
	public int variant;
	public float angle;
	public boolean spinning;
	public int ticks;
	public int stage;

	public BlackHole() {
		angle = 0.0f;
		spinning = false;
		ticks = 0;
		stage = 0;
	}

	public void spawn(final int variant, final float x, final float y, final float vx,
			final float vy, final HoleType type, float radius) {
		// The radius is clamped to [0.0001, 62.6] before reset.
		if (radius < 1.0E-4f) {
			radius = 1.0E-4f;
		}
		super.reset(x, y, (radius > 62.6f) ? 62.6f : radius);
		this.variant = variant;
		holeType = type;
		velocityX = vx;
		velocityY = vy;
		angle = 0.0f;
		stage = 0;
		ticks = 0;
	}

	public void relocate(final float x, final float y, final float radius, final HoleType type,
			final float ticks) {
		holeType = type;
		super.animateTo(x, y, radius);
		// At or below this radius, resetPosition runs after the animation target is set.
		if (radius <= 2.3475f) {
			this.resetPosition();
		}
		setDelay(ticks);
	}

	@Override
	public boolean advance(final float dtMs) {
		// Adds 0.2 radians per millisecond of dt. A single subtraction wraps it, so 6.4 becomes
		// about 0.117.
		angle += 0.0033333334f * dtMs * 60.0f;
		if (angle >= 6.2831855f) {
			angle -= 6.2831855f;
		}
		return super.advance(dtMs);
	}

	public enum HoleType {
		NORMAL,
		SUPERMASSIVE,
		TELEPORT,
		NEBU;

		public static final HoleType[] VALUES = values();

		public static HoleType fromByte(final byte b) {
			// Bytes outside 0 to 3 fall back to NORMAL; 2 gives TELEPORT.
			if (b < 0 || b >= HoleType.VALUES.length) {
				return HoleType.NORMAL;
			}
			return HoleType.VALUES[b];
		}
	}
}
