/*
 * Circle subclass that fades in over time and carries a particle type, palette and variant.
 * configure sets it up fresh with a random variant, while respawn records the current position,
 * type and variant before moving it.
 */
package app.game;

import java.util.Random;

public class Ornament extends Circle {
	
	public float fade = 0;
	public byte palette = -1;
	public ParticleType2 type = ParticleType2.BIGDOT;
	public int variant = -1;
	public ParticleType2 previousType;
	public int previousVariant;
	
	@Override
	public boolean advance(float delta) {
		// fade grows by delta and is capped at 0.6, e.g. 0.5 plus 0.2 clamps to 0.6; advance
		// always returns true.
		if (this.fade < 0.6f) {
			if ((this.fade += delta) > 0.6f) this.fade = 0.6f;
		}
		return true;
	}
	
	public void configure(ParticleType2 type, float startX, float startY, byte palette, Random random) {
		super.reset(startX, startY, 3.5f);
		this.type = type;
		this.palette = palette;
		// EGG draws a variant from 0..5, the four other listed types from 0..2, and every other
		// type gets 0.
		switch (type) {
			case PRESENT: this.variant = random.nextInt(3); break;
			case SNOWFLAKE: this.variant = random.nextInt(3); break;
			case BEAD: this.variant = random.nextInt(3); break;
			case EGG: this.variant = random.nextInt(6); break;
			case NOTE: this.variant = random.nextInt(3); break;
			default: this.variant = 0;
		}
	}
	
	public void respawn(ParticleType2 type, float startX, float startY) {
		// Read before moveTo, so the pre-move x and y are kept as the start point.
		this.startX = this.x; this.startY = this.y;
		this.previousType = this.type; this.previousVariant = this.variant;
		this.type = type;
		super.moveTo(startX, startY);
		resetPosition();
	}
	
}
