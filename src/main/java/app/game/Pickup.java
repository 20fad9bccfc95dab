package app.game;

import java.util.Random;

/**
 * A pickup body with a stage, a target and a randomly rolled variant. Its intensity grows up to 0.6.
 */
public final class Pickup extends Body {
	public byte targetId = -1;
  public byte stage = 4;
  public int variant = -1;

	public byte mode;
	public float intensity = 0.0F;
	public int counter = 0;

	/**
	 * Raises intensity by tick, capped at 0.6, so 0.5 plus 0.3 gives 0.6. The method always
	 * returns true, and a negative tick lowers intensity.
	 */
	@Override
	public final boolean advanceBy(float tick){
		if(intensity < 0.6f){
			float next = this.intensity + tick;
			this.intensity = next;
			if(next > 0.6f){
				this.intensity = 0.6f;
			}
		}
		return true;
	}

	/** Reset the body at (x, y), set stage and target, and roll the variant. */
	public final void configure(byte stage, float x, float y, byte targetId, Random rng) {
		this.reset(x, y, 3.5f);
		this.stage = stage;
		this.targetId = targetId;
		// Stages 1, 6, 7 and 14 roll 0..2, stage 8 rolls 0..5, and every other stage gets 0.
		if (stage == 1 || stage == 14 || stage == 6 || stage == 7) this.variant = rng.nextInt(3);
		else if (stage != 8) this.variant = 0;
		else this.variant = rng.nextInt(6);
	}
}
