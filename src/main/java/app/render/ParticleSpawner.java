package app.render;

import app.game.Avatar;
import app.game.StonePrism;

import com.google.android.gms.internal.ads.rr0;

import java.util.Arrays;
import java.util.List;
import java.util.Random;
import app.bitmaps.ChatBubbleRenderer;
import app.bitmaps.ImageLoader;
import app.bitmaps.ItemIconLoader;
import app.bitmaps.PlayerLabelRenderer;
import app.bitmaps.Texture;
import app.bitmaps.TierLoader;
import app.bitmaps.TypefaceLabelRenderer;

public final class ParticleSpawner {
	/**
	 * The seed comes from System.nanoTime(), so the random sequence changes from run to run and
	 * cannot be replayed.
	 */
	public static final Random RNG = new Random(System.nanoTime());

	/** Neon-ish 10-entry palette (r,g,b). */
	// @formatter:off
	public static final int[][] PALETTE = {
			{ 234,  32,  89},
			{251, 230,  43},
			{ 54, 174,  76},
			{ 54, 174,  76},
			{251, 230,  43},
			{234,  32,  89},
			{101,  42, 142},
			{ 13, 137, 203},
			{ 13, 137, 203},
			{101,  42, 142},
	};
	// @formatter:on

	public boolean isFree;
	/** Current avatar anchor. */
	public Avatar avatar;
	public int currentStyleId;
	/** Next slot of the particle ring buffer. */
	public int tick;
	/** Current color, white by default. */
	public final float[] currentColor = new float[4];
	/** Scratch color, white by default. */
	public final float[] scratchColor = new float[4];
	/** All cached messages. */
	public final rr0 stringCache = new rr0(20);
	public final StonePrism primaryPrism = new StonePrism();
	public final StonePrism secondaryPrism = new StonePrism();
	/** Ring buffer of particles. */
	public final Particle[] particles = new Particle[16];
	public int countdown;
	public float offsetX;
	public float offsetY;
	public float angle;
	public int selectedIndex;
	public boolean isFlipped;
	public boolean isFinished;
	public Decal primaryDecal;
	public Decal secondaryDecal;
	public boolean isModified;
	public boolean isVisible;
	public boolean isActive;
	public boolean isStarted;
	public boolean isLooping;
	public float elapsedTime;
	public int flipCounter;
	public boolean isStopped;
	public final ChatBubbleRenderer chatBubbleRenderer;
	public final PlayerLabelRenderer playerLabelRenderer;
	public final TypefaceLabelRenderer typefaceLabelRenderer;
	/** Primary texture. */
	public final Texture renderId;
	/** Secondary texture. */
	public final Texture secondaryRenderId;
	public final ItemIconLoader fadeAnims;
	public final ItemIconLoader wAnims;
	public final ItemIconLoader xAnims;
	public final ItemIconLoader vAnims;
	public ItemIconLoader yAnims;
	public ItemIconLoader zAnims;
	public final TierLoader leftRingFader;
	public final TierLoader rightRingFader;
	public final TierLoader arrowFader;
	public final ImageLoader anchorX;
	public final ImageLoader anchorY;
	public final ImageLoader searchIndex;
	public final ImageLoader interpolationIndex;
	public final Texture gradientAnims;
	/** The particle slots. */
	public final SpriteEffect[] particleSprites;
	public final List activeParticles;
	public final List freeParticles;
	public List listPtr;
	public final ImageLoader rotation;
	public final ImageLoader alphaPulse;

	public ParticleSpawner(ChatBubbleRenderer nameTag, PlayerLabelRenderer labelRenderer, Texture sprites,
						   Texture textures, ItemIconLoader left, ItemIconLoader right, ItemIconLoader tick,
						   ItemIconLoader velocityLoader, int count, TierLoader leftRingFader,
						   TierLoader rightRingFader, TypefaceLabelRenderer nameTag2, ImageLoader anchorX,
						   ImageLoader anchorY, ImageLoader rightPulse, ImageLoader drag, TierLoader arrowFader,
						   List activeParticles, List sender, Texture gradient, ImageLoader rotation,
						   ImageLoader alphaPulse) {
		this.countdown = 0;
		this.offsetX = 0.0f;
		this.offsetY = 0.0f;
		this.angle = 0.0f;
		// -1 is not a valid array index.
		this.selectedIndex = -1;
		this.isFlipped = false;
		this.isFinished = false;
		this.primaryDecal = null;
		this.secondaryDecal = null;
		this.isModified = false;
		this.isVisible = false;
		this.isActive = false;
		this.isStarted = false;
		this.isLooping = false;
		this.elapsedTime = 0.0f;
		this.flipCounter = 0;
		this.isStopped = false;
		this.chatBubbleRenderer = nameTag;
		this.playerLabelRenderer = labelRenderer;
		this.typefaceLabelRenderer = nameTag2;
		this.renderId = sprites;
		this.secondaryRenderId = textures;
		this.fadeAnims = left;
		this.wAnims = right;
		this.xAnims = tick;
		this.vAnims = velocityLoader;
		// yAnims and zAnims start as the same loaders as fadeAnims and wAnims. Unlike those, they
		// are not final and can be repointed later.
		this.yAnims = left;
		this.zAnims = right;
		this.leftRingFader = leftRingFader;
		this.rightRingFader = rightRingFader;
		this.arrowFader = arrowFader;
		this.anchorX = anchorX;
		this.anchorY = anchorY;
		this.searchIndex = rightPulse;
		this.interpolationIndex = drag;
		this.gradientAnims = gradient;
		// count sets the number of sprite slots. Zero gives an empty array, and a negative count
		// throws NegativeArraySizeException.
		this.particleSprites = new SpriteEffect[count];
		this.activeParticles = activeParticles;
		this.freeParticles = sender;
		// listPtr starts on activeParticles and can later be moved to another list.
		this.listPtr = activeParticles;
		this.rotation = rotation;
		this.alphaPulse = alphaPulse;

		for (int i = 0; i < this.particleSprites.length; i++) {
			this.particleSprites[i] = new SpriteEffect();
		}

		for (int j = 0; j < this.particles.length; ++j) {
			this.particles[j] = new Particle();
		}

		// Render state defaults
		Arrays.fill(this.currentColor, 1.0f);      // current color = white
		Arrays.fill(this.scratchColor, 1.0f);      // scratch color = white
	}

	/**
	 * Fills the next particle slot and advances the ring buffer.
	 */
	public final void spawn(float x, float y, float u, float v, float r, float g, int b, float a,
							int lifespan, int capacity) {
		// tick must be between 0 and 15 on entry, or the particle lookup throws. The field is
		// public, so any outside writer must keep it in that range.
		int index = this.tick;
		Particle p = this.particles[index];
		p.x = x;
		p.y = y;
		p.vx = u;
		p.vy = v;
		p.ax = r;
		p.ay = g;
		// Both size and colorCurveRed take the same value a.
		p.size = a;
		p.colorCurveRed = a;
		p.blendingMode = b;
		p.colorCurveRgb = lifespan;
		p.capacity = capacity;
		// Slots are reused, so this is cleared on every spawn. Otherwise the previous occupant's
		// value would carry over.
		p.colorCurveGreen = 0.0f;
		// Cycle the pool.
		if ((this.tick = index + 1) >= 16) {
			// The wrap limit of 16 has to match the length of particles. After slot 15 is written,
			// tick goes back to 0, so the 17th spawn without a reset overwrites the first
			// particle.
			this.tick = 0;
		}
	}

}
