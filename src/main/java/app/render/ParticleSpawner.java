/*
 * Keeps one player's cosmetic render state up to date each frame and emits short-lived particles
 * around that player's cells. updateUnit is the per-frame entry point. It uses the player's
 * skinPhase to pick the side-0 or side-1 loaders and IconLoader list, and pushes name, chat,
 * pet-name, badge, rarity and gradient requests to the held loaders. It then advances the
 * name-colour fade and the two pet companions, and chooses a particle type and count from the
 * current avatar kind. Once the cooldown in alphaScale has run out, it picks a cell with a chance
 * proportional to its mass and calls emit, which draws position, velocity, spin and colour through
 * a large switch and hands them to spawn to write the next slot of the 16-entry particles ring.
 * kind must be set before updateUnit, emit or pickAngle run, because all three dereference it.
 */
package app.render;

import app.game.Avatar;
import app.game.StonePrism;
import app.bitmaps.LongBox;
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
import android.graphics.Color;
import software.torrozo.nebulous.views.SpriteKind;
import app.game.ProfileIcon;
import app.game.Projectile;
import app.game.PlayerCell2;
import app.game.MathUtil;
import app.game.GameRoom;
import app.game.XpCurve;
import app.game.ParticleType;
import app.game.Circle;
import app.game.Pet;
import app.game.Emblem;
import app.game.ItemType2;
import app.game.Skin;
import app.game.TerrainType;
import app.game.GameMode;
import game.Player;
import app.game.Transform;
import android.content.res.Resources;
import android.graphics.Bitmap;
import app.dialog.DialogHelper;
import java.util.HashSet;
import settings.ViewHelpers;
import app.dialog.StatsHelper;
import app.bitmaps.IconLoader;
import app.model.IntPair;
import app.bitmaps.LabelKey;
import software.torrozo.nebulous.views.GameView;

/**
 * All state lives in public fields, and many fields are aliases of the same object. The
 * constructor assigns pairs such as chatBubbleRenderer and nameTag, or fadeAnims, fadeCurve,
 * yAnims and bodies, from one argument. Writing through either name of a pair therefore changes
 * what the other sees.
 */
public final class ParticleSpawner {
    /**
     * Seeded from System.nanoTime, so sequences differ between runs. RNG, RANDOM and random are
     * three separate generators: emit draws only from RANDOM (through a local that shadows the
     * random field), while updateUnit and pickAngle draw from the static field random.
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
    public final LongBox stringCache = new LongBox(20);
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
    /**
     * Same object as nameTag: the constructor assigns both from its first argument, and updateUnit
     * calls set on it through the nameTag name, skipping the call while the player is in the muted
     * set.
     */
    public final ChatBubbleRenderer chatBubbleRenderer;
    /**
     * Same object as renderTarget. updateUnit passes it the level derived from the player's xp
     * together with the friends, ignored and highlighted sets and the display toggles.
     */
    public final PlayerLabelRenderer playerLabelRenderer;
    /**
     * Same object as labels. updateUnit hands it the player's name, name bytes and name style on
     * every call.
     */
    public final TypefaceLabelRenderer typefaceLabelRenderer;
	/** Primary texture. */
    public final Texture renderId;
	/** Secondary texture. */
    public final Texture secondaryRenderId;
    /**
     * The constructor's left loader. fadeAnims, fadeCurve, yAnims and bodies all start as this
     * object, and updateUnit points bodies back at fadeCurve whenever skinPhase is 0.
     */
    public final ItemIconLoader fadeAnims;
    /**
     * The constructor's right loader, shared with fadeOut, zAnims and the initial
     * nextInterpolator. On side 0 it receives the second-layer request for the LAYERED avatars.
     */
    public final ItemIconLoader wAnims;
    /**
     * The loader passed in the constructor parameter named tick (a loader, unrelated to the int
     * field tick). It is aliased as rightBodies, which becomes bodies when skinPhase is non-zero.
     */
    public final ItemIconLoader xAnims;
    /**
     * Aliased as alphaCurve, which becomes nextInterpolator on side 1 and so carries that side's
     * second-layer request.
     */
    public final ItemIconLoader vAnims;
    public ItemIconLoader yAnims;
    public ItemIconLoader zAnims;
    /**
     * Receives the icon request for unit.pet whenever isAnimating is true, and is cleared
     * otherwise.
     */
    public final TierLoader leftRingFader;
    /**
     * Receives the icon request for unit.secondPet whenever isLocked is true, and is cleared
     * otherwise.
     */
    public final TierLoader rightRingFader;
    /**
     * Receives the trail request built from the player's particle type and variant while
     * categoryShown holds, and is cleared otherwise.
     */
    public final TierLoader arrowFader;
    /**
     * Gets the halo badge when showBadge is set and is cleared otherwise.
     */
    public final ImageLoader anchorX;
    /**
     * Holds the icon code of unit.pet while isAnimating is true.
     */
    public final ImageLoader anchorY;
    /**
     * Same object as rightPulse, which holds the icon code of unit.secondPet while isLocked is
     * true.
     */
    public final ImageLoader searchIndex;
    /**
     * Same object as drag, which gets the hat rarity when showRarity is set.
     */
    public final ImageLoader interpolationIndex;
    /**
     * Same object as gradient. Its state is read as an IntPair whose first value is compared with
     * gradientId, so it must already hold an IntPair before updateUnit runs with a positive
     * gradientId.
     */
    public final Texture gradientAnims;
	/** The particle slots. */
    public final SpriteEffect[] particleSprites;
    /**
     * Raw list of IconLoader objects for side 0. updateUnit grows it to kind.bodyCount, shrinks it
     * from the end, and empties it when the avatar is hidden.
     */
    public final List activeParticles;
    /**
     * The constructor's sender argument: the IconLoader list for side 1. It is managed exactly
     * like activeParticles while skinPhase is non-zero.
     */
    public final List freeParticles;
    public List listPtr;
    public final ImageLoader rotation;
    public final ImageLoader alphaPulse;

    // Shared random source for all particle randomisation.
    public static final Random RANDOM = new Random(System.nanoTime());

    // Palette picked by the item's intensity value.
    public static final int[][] CONFETTI_COLORS = {{234, 32, 89}, {251, 230, 43}, {54, 174, 76}, {54, 174, 76},
            {251, 230, 43}, {234, 32, 89}, {101, 42, 142}, {13, 137, 203}, {13, 137, 203}, {101, 42, 142}};
    public boolean active;

    /**
     * The current avatar. updateUnit, emit and pickAngle all read its fields and category without
     * a null check, so it must be assigned before the first call.
     */
    public Avatar kind;
    /**
     * Target colour of the name-colour effect in GL float form. It is only filled by
     * GameView.toGlColor when the random pick fires, so it holds zeros until then. currentColor
     * eases toward it.
     */
    public final float[] rgba = new float[4];
    /**
     * Companion state for unit.secondPet; leftRig plays the same role for unit.pet.
     */
    public final Projectile activeSprites = new Projectile();

    /**
     * Particles per second-scale budget chosen in updateUnit, clamped to at most 16. Branches
     * whose switch reaches default leave it unchanged, so it can carry over from an earlier call.
     * emit divides by it.
     */
    public int count;
    public int lastSpawnIndex;
    /** Spin phases (0 to 2π) that the renderer turns each frame by the player's two spin rates. */
    public float velocityX, velocityY;
    /** The player's cell count at the renderer's last update; 0 while it had none. */
    public int phase;

    /**
     * Spawn cooldown. emit sets it to 1.25 divided by count, updateUnit subtracts delta from it
     * each call and clamps it at 0, and a new particle is only emitted once it has reached 0 or
     * below.
     */
    public float alphaScale;
    public ItemIconLoader funcOut;
    public ItemIconLoader funcAlpha;
    public ItemIconLoader funcSlow;
    public TierLoader primaryTiers;
    public TierLoader secondaryTiers;
    public ImageLoader primaryImages;
    public ImageLoader secondaryImages;
    public SpriteEffect[] items;
    public List scratchList;
    public List liveList;
    /**
     * The generator used by updateUnit and pickAngle. emit never touches it, because its local of
     * the same name refers to RANDOM.
     */
    public static final Random random = new Random(System.nanoTime());
    /**
     * Per-instance copy of the same ten rows as PALETTE and CONFETTI_COLORS. Because it is neither
     * static nor final, it can be replaced or edited for one spawner alone.
     */
    public int[][] palette = {
        {234, 32, 89}, {251, 230, 43}, {54, 174, 76}, {54, 174, 76}, {251, 230, 43},
        {234, 32, 89}, {101, 42, 142}, {13, 137, 203}, {13, 137, 203}, {101, 42, 142}
    };
    public boolean isReady;
    /**
     * Skin id of the side chosen by skinPhase. It feeds the isVisible rule, the body requests and
     * the isDirty rule.
     */
    public int activeColor;
    /**
     * Twenty-entry LongBox, created with the instance and not touched by the shown methods.
     */
    public final LongBox colorState = new LongBox(20);
    /**
     * Companion state for unit.pet. Its target, position, wobble and transform are advanced each
     * frame in updateUnit while pets are enabled.
     */
    public final Projectile leftRig = new Projectile();
    /**
     * Phase kept in 0 to below 1, advanced by delta/4 for name effects 3 and 5 and by delta/2 for
     * effects 4 and 6, then wrapped by subtracting 1.
     */
    public float gravity;
    public int facing;
    /**
     * Mirrors the imagesEnabled argument of the last updateUnit call.
     */
    public boolean hasTarget;
    /**
     * Set on every updateUnit call. It is true whenever the player's flags, fade or skin state
     * require the avatar to be redrawn, otherwise it depends on the avatar's animation,
     * translucency and custom-skin state.
     */
    public boolean isDirty;
    public Decal currentStyle;
    public Decal pendingStyle;
    /**
     * True while the unit.pet companion is shown. The companion loop also counts it when
     * offsetting two pets.
     */
    public boolean isAnimating;
    /**
     * True while the unit.secondPet companion is shown, the counterpart of isAnimating.
     */
    public boolean isLocked;
    /**
     * Particle flag for side 0. updateUnit clears it, sets it again when the trail or an
     * effect-bearing avatar applies, and clears it when count ends up at 0. isSideActive(0)
     * returns it.
     */
    public boolean isRunning;
    /**
     * Particle flag for any non-zero side, handled exactly like isRunning.
     */
    public boolean isReversed;
    /**
     * When true, SCATTER avatars get fresh random sprite velocities each call, and the
     * spawnParticles and side checks no longer stop emission.
     */
    public boolean alwaysSpawn;
    /**
     * labels, renderTarget and nameTag are non-final aliases of the three final renderer fields.
     * updateUnit calls set through these names.
     */
    public TypefaceLabelRenderer labels;
    public PlayerLabelRenderer renderTarget;
    public ChatBubbleRenderer nameTag;
    /**
     * Texture for the unit.pet name. Its state must be a LabelKey, and it is rebuilt only when the
     * name text changes.
     */
    public Texture primaryTexture;
    /**
     * Texture for the unit.secondPet name, kept in the same way as primaryTexture.
     */
    public Texture secondaryTexture;
    public ItemIconLoader fadeCurve;
    public ItemIconLoader fadeOut;
    public ItemIconLoader rightBodies;
    public ItemIconLoader alphaCurve;
    /**
     * Body loader of the current side: fadeCurve on side 0, rightBodies otherwise. It is switched
     * at the top of updateUnit.
     */
    public ItemIconLoader bodies;
    /**
     * Second-layer loader of the current side: fadeOut on side 0, alphaCurve otherwise.
     */
    public ItemIconLoader nextInterpolator;
    public ImageLoader rightPulse;
    public ImageLoader drag;
    /**
     * Gradient texture whose IntPair state records the gradient id last requested, so an unchanged
     * id does not trigger a reload.
     */
    public Texture gradient;
    /**
     * Same array as particleSprites. A cell's level indexes it both for the sprite passed to emit
     * and for the heading the companions orbit, so levels must stay below its length.
     */
    public SpriteEffect[] effects;
    /**
     * IconLoader list of the current side, switched together with bodies and nextInterpolator.
     */
    public List currentList;
    public ImageLoader overlayImage;

	/**
	 * The count argument sets the length of the sprite-effect array. Each loader argument is
	 * stored under two field names, so later reassignment of the non-final alias changes only that
	 * alias.
	 */
	public ParticleSpawner(ChatBubbleRenderer nameTag, PlayerLabelRenderer labelRenderer, Texture sprites,
						   Texture textures, ItemIconLoader left, ItemIconLoader right, ItemIconLoader tick,
						   ItemIconLoader velocityLoader, int count, TierLoader leftRingFader,
						   TierLoader arrowFader, TypefaceLabelRenderer nameTag2, ImageLoader rotation,
						   ImageLoader alphaPulse, ImageLoader drag, ImageLoader anchorY, TierLoader rightRingFader,
						   List activeParticles, List sender, Texture gradient, ImageLoader rightPulse,
						   ImageLoader anchorX) {
		// Explicit resets of the animation flags and offsets. selectedIndex starts at -1 rather
		// than 0.
		this.countdown = 0;
		this.offsetX = 0.0f;
		this.offsetY = 0.0f;
		this.angle = 0.0f;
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
		// Each chained assignment stores the same object in a final field and in its non-final
		// alias.
		this.nameTag = this.chatBubbleRenderer = nameTag;
		this.renderTarget = this.playerLabelRenderer = labelRenderer;
		this.labels = this.typefaceLabelRenderer = nameTag2;
		this.primaryTexture = this.renderId = sprites;
		this.secondaryTexture = this.secondaryRenderId = textures;
		// left and right are each stored twice: as fadeAnims/fadeCurve and yAnims/bodies, and as
		// wAnims/fadeOut and zAnims/nextInterpolator. bodies and nextInterpolator therefore start
		// on the side-0 loaders.
		this.fadeCurve = this.fadeAnims = left;
		this.fadeOut = this.wAnims = right;
		// This tick is the loader parameter, not the int field. The ring index keeps its default
		// 0, so the first spawn writes slot 0.
		this.rightBodies = this.xAnims = tick;
		this.alphaCurve = this.vAnims = velocityLoader;
		this.bodies = this.yAnims = left;
		this.nextInterpolator = this.zAnims = right;
		this.leftRingFader = leftRingFader;
		this.rightRingFader = rightRingFader;
		this.arrowFader = arrowFader;
		this.anchorX = anchorX;
		this.anchorY = anchorY;
		this.rightPulse = this.searchIndex = rightPulse;
		this.drag = this.interpolationIndex = drag;
		this.gradient = this.gradientAnims = gradient;
		// count fixes the number of sprite effects. Cell levels used later as indices into effects
		// must be below this count.
		this.effects = this.particleSprites = new SpriteEffect[count];
		this.activeParticles = activeParticles;
		this.freeParticles = sender;
		// currentList and listPtr start on the side-0 list until the first updateUnit call
		// switches sides.
		this.currentList = this.listPtr = activeParticles;
		this.rotation = rotation;
		this.alphaPulse = alphaPulse;

		// Every sprite slot is filled up front, so effects[level] is never null for an in-range
		// level.
		for (int i = 0; i < this.particleSprites.length; i++) {
			this.particleSprites[i] = new SpriteEffect();
		}

		// All particle slots are created here, and spawn only overwrites fields. No Particle is
		// allocated per spawn.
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
							int slot, SpriteKind style) {
		// Reads the slot first and advances afterwards. After 16 spawns the ring starts
		// overwriting the oldest slot, whatever it still holds.
		int index = this.tick;
		Particle p = this.particles[index];
		// Parameter mapping: u and v become velocity, r the angle, g the spin, b the packed ARGB
		// colour and a the size.
		p.x = x;
		p.y = y;
		p.vx = u;
		p.vy = v;
		p.angle = r;
		p.spin = g;
		// Both size and initialSize take the same value a.
		p.size = a;
		p.initialSize = a;
		p.color = b;
		p.slot = slot;
		p.style = style;
		// phase restarts at 0 so that a reused slot begins its life anew instead of continuing the
		// previous particle's progress.
		p.phase = 0.0f;
		// Cycle the pool.
		if ((this.tick = index + 1) >= 16) {
			this.tick = 0;
		}
	}

    // Picks position, velocity, spin and colour of one particle for the current emitter and spawns it.
    public final void emit(int type, Player unit, PlayerCell2 config, SpriteEffect item) {
        // Restarts the spawn cooldown that updateUnit drains by delta. For example, count 10 gives
        // 0.125 and count 16 gives 0.078125, so a larger count means shorter gaps between
        // particles. updateUnit only calls emit after checking that count is above 0.
        alphaScale = 1.25F / count;
        // Particle size is a fifth of the cell radius: radius 50 gives size 10. size is also added
        // to the radius to set the spawn reach.
        float size = config.radius * 0.2F;
        // The angle is drawn from the static random generator through pickAngle before emit draws
        // position values from RANDOM.
        float angle = pickAngle(unit, type, item);
        // Shadows the static field random, so every draw below comes from RANDOM.
        Random random = RANDOM;
        float spawnAngle = DialogHelper.randomScaled(random, 3.1415927F, 2.0F);
        // roll is kept in its own variable because case 763 reuses it to choose a colour.
        float roll = random.nextFloat();
        // Spawn reach runs from 0 up to just below radius plus size. For example, radius 50, size
        // 10 and roll 0.5 give distance 30. A roll of exactly 0 gives distance 0, and the inline
        // divisions by distance in some cases below then produce NaN or infinity.
        float distance = (config.radius + size) * roll;
        float x = MathUtil.offsetX(spawnAngle, distance, config.x);
        float y = MathUtil.offsetY(spawnAngle, distance, config.y);
        // Defaults are zero velocity, zero spin and white. Each case overwrites only the
        // components it names, so any colour channel a case leaves alone stays at 255.
        float vx = 0.0F;
        float vy = 0.0F;
        float spin = 0.0F;
        int red = 255;
        int green = 255;
        int blue = 255;

        // type is 1-based. Cases 39 and 40 are particle types 40 and 41, which get random colours.
        // Case 41 is type 42, which stays white with no motion. Every other type falls through to
        // the per-category switch.
        switch (type - 1) {
            case 39:
            case 40:
                // nextInt(136)+120 gives 120 to 255 for each channel independently.
                red = random.nextInt(136) + 120;
                green = random.nextInt(136) + 120;
                blue = random.nextInt(136) + 120;
                break;
            case 41:
                break;
            default: {
                // The look depends on the category of the current emitter.
                int ordinal = kind.category.ordinal();
                // Keys are ordinals of kind.category. Any ordinal not listed reaches the inner
                // default and keeps the white, motionless defaults.
                switch (ordinal) {
                    // The largest group: each channel is independently 120 to 255, with no
                    // velocity or spin.
                    case 64:
                    case 410:
                    case 419:
                    case 581:
                    case 597:
                    case 606:
                    case 611:
                    case 615:
                    case 617:
                    case 618:
                    case 620:
                    case 635:
                    case 646:
                    case 659:
                    case 670:
                    case 674:
                    case 685:
                    case 687:
                    case 690:
                    case 691:
                    case 692:
                    case 697:
                    case 699:
                    case 700:
                    case 701:
                    case 703:
                    case 709:
                    case 730:
                    case 735:
                    case 739:
                    case 743:
                    case 745:
                    case 765:
                    case 790:
                    case 796:
                    case 831:
                    case 834:
                    case 926:
                    case 927:
                    case 957:
                    case 959:
                    case 974:
                    case 975:
                    case 978:
                    case 992:
                    case 995:
                    case 1006:
                    case 1008:
                    case 1026:
                    case 1041:
                    case 1048:
                    case 1050:
                    case 1054:
                    case 877:
                        red = random.nextInt(136) + 120;
                        green = random.nextInt(136) + 120;
                        blue = random.nextInt(136) + 120;
                        break;
                    // Red 75 to 110, green 220 to 255, blue 50 to 85.
                    case 65:
                    case 512:
                        red = random.nextInt(36) + 75;
                        green = random.nextInt(36) + 220;
                        blue = random.nextInt(36) + 50;
                        break;
                    // With item.flip only red drops to 128, leaving green and blue at 255. Without
                    // it, all three channels become 128.
                    case 66:
                    case 604:
                    case 1051:
                        if (item.flip) {
                            red = 128;
                        } else {
                            red = 128;
                            green = 128;
                            blue = 128;
                        }
                        break;
                    case 67:
                    case 200:
                    case 214:
                    case 215:
                    case 235:
                    case 359:
                    case 362:
                    case 364:
                    case 365:
                    case 374:
                    case 381:
                    case 388:
                    case 399:
                    case 420:
                    case 492:
                    case 513:
                    case 514:
                    case 542:
                    case 543:
                    case 560:
                    case 570:
                    case 579:
                    case 580:
                    case 588:
                    case 593:
                    case 594:
                    case 603:
                    case 619:
                    case 626:
                    case 642:
                    case 644:
                    case 660:
                    case 662:
                    case 668:
                    case 675:
                    case 676:
                    case 682:
                    case 683:
                    case 688:
                    case 689:
                    case 693:
                    case 698:
                    case 702:
                    case 710:
                    case 738:
                    case 747:
                    case 749:
                    case 800:
                    case 830:
                    case 930:
                    case 984:
                    case 999:
                    case 1000:
                    case 1013:
                    case 1017:
                    case 1057: {
                        // item.colorTarget is read in reverse order: index 2 is red, 1 is green and 0 is
                        // blue. A component of 1.0 gives 255, and the cast truncates, so 0.5 gives
                        // 127. Components are expected in 0..1.
                        float[] color = item.colorTarget;
                        red = (int) (color[2] * 255.0F);
                        green = (int) (color[1] * 255.0F);
                        blue = (int) (color[0] * 255.0F);
                        break;
                    }
                    // Blue 0 to 35, green 105 to 140, red 171 to 206.
                    case 68:
                        blue = random.nextInt(36);
                        green = random.nextInt(36) + 105;
                        red = random.nextInt(36) + 171;
                        break;
                    // Each channel is drawn separately in 120 to 135, so the result is a near-grey
                    // with small random tints.
                    case 69:
                    case 605:
                        blue = random.nextInt(16) + 120;
                        green = random.nextInt(16) + 120;
                        red = random.nextInt(16) + 120;
                        break;
                    // Blue and green 170 to 205, red 220 to 255.
                    case 70:
                    case 602:
                        blue = random.nextInt(36) + 170;
                        green = random.nextInt(36) + 170;
                        red = random.nextInt(36) + 220;
                        break;
                    // Each channel is 20 to 255, a wider spread than the common 120 to 255 group.
                    case 86:
                    case 248:
                    case 249:
                    case 377:
                    case 554:
                    case 563:
                    case 649:
                        red = random.nextInt(236) + 20;
                        green = random.nextInt(236) + 20;
                        blue = random.nextInt(236) + 20;
                        break;
                    // Channels 220 to 255 each. spin = 2 − nextFloat×4 lies in (−2, 2]: a draw of
                    // 0.25 gives spin 1.
                    case 87:
                    case 664:
                        red = random.nextInt(36) + 220;
                        green = random.nextInt(36) + 220;
                        blue = random.nextInt(36) + 220;
                        spin = 2.0F - random.nextFloat() * 4.0F;
                        break;
                    case 88:
                        blue = random.nextInt(36) + 82;
                        green = random.nextInt(36) + 220;
                        red = random.nextInt(36) + 196;
                        break;
                    // Each channel is 150 to 189, drawn separately.
                    case 179:
                        blue = random.nextInt(40) + 150;
                        green = random.nextInt(40) + 150;
                        red = random.nextInt(40) + 150;
                        break;
                    // Blue 186 to 255, green 30 to 59, red 0 to 29.
                    case 183:
                    case 648:
                        blue = random.nextInt(70) + 186;
                        green = random.nextInt(30) + 30;
                        red = random.nextInt(30);
                        break;
                    // Green is not assigned and stays 255. Red is 253 to 255 and blue 195 to 224.
                    case 184:
                        blue = random.nextInt(30) + 195;
                        red = random.nextInt(3) + 253;
                        break;
                    // Blue 171 to 200, green 184 to 213, red 112 to 141.
                    case 186:
                        blue = random.nextInt(30) + 171;
                        green = random.nextInt(30) + 184;
                        red = random.nextInt(30) + 112;
                        break;
                    // Each channel is 220 to 255, drawn separately.
                    case 188:
                    case 469:
                    case 471:
                    case 1019:
                    case 1020:
                        blue = random.nextInt(36) + 220;
                        green = random.nextInt(36) + 220;
                        red = random.nextInt(36) + 220;
                        break;
                    // nextInt(2)+254 gives red 254 or 255. Blue is 123 to 158 and green 106 to
                    // 141.
                    case 190:
                    case 558:
                        blue = random.nextInt(36) + 123;
                        green = random.nextInt(36) + 106;
                        red = random.nextInt(2) + 254;
                        break;
                    // Blue 220 to 255, green 61 to 70, red 66 to 75.
                    case 191:
                    case 795:
                        blue = random.nextInt(36) + 220;
                        green = random.nextInt(10) + 61;
                        red = random.nextInt(10) + 66;
                        break;
                    // Blue 243 to 252, green 185 to 194, red 85 to 94.
                    case 198:
                        blue = random.nextInt(10) + 243;
                        green = random.nextInt(10) + 185;
                        red = random.nextInt(10) + 85;
                        break;
                    // Each channel is 50 to 255.
                    case 199:
                        red = random.nextInt(206) + 50;
                        green = random.nextInt(206) + 50;
                        blue = random.nextInt(206) + 50;
                        break;
                    case 204: {
                        // colorCurrent uses the same reversed order as colorTarget: index 2 is red and index
                        // 0 is blue.
                        float[] altColor = item.colorCurrent;
                        red = (int) (altColor[2] * 255.0F);
                        green = (int) (altColor[1] * 255.0F);
                        blue = (int) (altColor[0] * 255.0F);
                        break;
                    }
                    case 206:
                    case 222:
                    case 771:
                        red = random.nextInt(136) + 120;
                        green = random.nextInt(136) + 120;
                        blue = random.nextInt(136) + 120;
                        break;
                    // Colour plus a velocity from MathUtil.scaledDelta, which gets the spawn
                    // point, the cell centre, a scale of 25 and the spawn distance.
                    case 207:
                        blue = random.nextInt(10) + 245;
                        green = random.nextInt(40) + 127;
                        red = random.nextInt(20) + 67;
                        vx = MathUtil.scaledDelta(x, config.x, 25.0F, distance);
                        vy = MathUtil.scaledDelta(y, config.y, 25.0F, distance);
                        break;
                    // The velocity is (−sin, cos) of the angle from pickAngle times 6, which is
                    // the angle's direction turned by a quarter turn. Type 2 from pickAngle gives
                    // an angle in 0 to π/2.
                    case 216:
                    case 217:
                    case 218:
                    case 219:
                    case 220:
                    case 669:
                    case 671:
                    case 673:
                        vx = -(MathUtil.sine(angle) * 6.0F);
                        vy = MathUtil.cosine(angle) * 6.0F;
                        break;
                    // Red 200 to 255, green 0 to 44, blue 70 to 119.
                    case 230:
                        red = random.nextInt(56) + 200;
                        green = random.nextInt(45);
                        blue = random.nextInt(50) + 70;
                        break;
                    // Red is forced to 0, blue is 200 to 255 and green anywhere in 0 to 255. Spin
                    // is in (−2, 2] and vertical velocity is −5.
                    case 239:
                    case 240:
                    case 241:
                    case 242:
                    case 243:
                    case 679:
                    case 680:
                        blue = random.nextInt(56) + 200;
                        green = random.nextInt(256);
                        spin = 2.0F - random.nextFloat() * 4.0F;
                        red = 0;
                        vy = -5.0F;
                        break;
                    // Red 156 to 255, green and blue 0 to 29.
                    case 251:
                    case 663:
                        red = random.nextInt(100) + 156;
                        green = random.nextInt(30);
                        blue = random.nextInt(30);
                        break;
                    // Red 150 to 179, green 200 to 229, blue 0.
                    case 252:
                        red = random.nextInt(30) + 150;
                        green = random.nextInt(30) + 200;
                        blue = 0;
                        break;
                    // Red 20 to 119, green 0 to 79, blue 200 to 229.
                    case 253:
                    case 931:
                        red = random.nextInt(100) + 20;
                        green = random.nextInt(80);
                        blue = random.nextInt(30) + 200;
                        break;
                    // Red is fixed at 100, green and blue 150 to 189.
                    case 254:
                        green = random.nextInt(40) + 150;
                        blue = random.nextInt(40) + 150;
                        red = 100;
                        break;
                    // Red and green 100 to 199, blue 200 to 229.
                    case 255:
                        red = random.nextInt(100) + 100;
                        green = random.nextInt(100) + 100;
                        blue = random.nextInt(30) + 200;
                        break;
                    // Red and green 20 to 39, blue 100 to 249.
                    case 256:
                    case 706:
                        red = random.nextInt(20) + 20;
                        green = 20 + random.nextInt(20);
                        blue = random.nextInt(150) + 100;
                        break;
                    // Only green varies, 100 to 255, with red and blue 0.
                    case 257:
                    case 785:
                        red = 0;
                        green = random.nextInt(156) + 100;
                        blue = 0;
                        break;
                    // Red 200 to 255, green 0 to 44, blue 100 to 149: the same red and green
                    // ranges as case 230 with a higher blue band.
                    case 280:
                    case 750:
                    case 799:
                        red = random.nextInt(56) + 200;
                        green = random.nextInt(45);
                        blue = random.nextInt(50) + 100;
                        break;
                    // Colour and velocity come from scaledDelta with scale 50. Blue and green are
                    // 100 to 254 and red is 0.
                    case 281:
                        blue = random.nextInt(155) + 100;
                        green = random.nextInt(155) + 100;
                        vx = MathUtil.scaledDelta(x, config.x, 50.0F, distance);
                        vy = MathUtil.scaledDelta(y, config.y, 50.0F, distance);
                        red = 0;
                        break;
                    // Colour stays white. Spin is in (−2, 2] and vertical velocity is −2.
                    case 293:
                    case 295:
                    case 298:
                    case 309:
                    case 310:
                    case 311:
                    case 312:
                    case 313:
                    case 314:
                    case 315:
                        spin = 2.0F - random.nextFloat() * 4.0F;
                        vy = -2.0F;
                        break;
                    // Colour stays white. Spin is wider, in (−5, 5], and vertical velocity is −5.
                    case 294:
                    case 296:
                    case 297:
                    case 391:
                    case 392:
                    case 393:
                    case 395:
                    case 705:
                        spin = 5.0F - random.nextFloat() * 10.0F;
                        vy = -5.0F;
                        break;
                    // Red 0, green 200 to 255, blue 150 to 255.
                    case 304:
                        red = 0;
                        green = random.nextInt(56) + 200;
                        blue = random.nextInt(106) + 150;
                        break;
                    // Velocity comes from scaledDelta with scale 50. Blue is 200 to 255, green 25
                    // to 224 and red 0.
                    case 318:
                    case 376:
                    case 552:
                    case 589:
                    case 661:
                    case 717:
                    case 721:
                        vx = MathUtil.scaledDelta(x, config.x, 50.0F, distance);
                        vy = MathUtil.scaledDelta(y, config.y, 50.0F, distance);
                        blue = random.nextInt(56) + 200;
                        green = random.nextInt(200) + 25;
                        red = 0;
                        break;
                    // A coin flip picks either green 200 to 255 with red and blue 50, or red 200
                    // to 255 with green and blue 50.
                    case 336:
                    case 363:
                    case 654:
                    case 752:
                    case 788:
                        if (random.nextBoolean()) {
                            green = random.nextInt(56) + 200;
                            blue = 50;
                            red = 50;
                        } else {
                            red = random.nextInt(56) + 200;
                            green = 50;
                            blue = 50;
                        }
                        break;
                    // One shade ties the channels together. For example, shade 40 gives blue 196,
                    // green 100 and red 0. Across all draws blue spans 156 to 255 and green 20 to
                    // 218.
                    case 339:
                    case 361:
                    case 556:
                    case 629:
                    case 997: {
                        int shade = random.nextInt(100);
                        blue = shade + 156;
                        green = shade * 2 + 20;
                        red = 0;
                        break;
                    }
                    // One shade sets green and blue to 3×shade+20 (20 to 185) and red to shade+200
                    // (200 to 255). For example, shade 10 gives red 210 and green and blue 50.
                    case 340:
                    case 786:
                    case 952:
                    case 998: {
                        int shade = random.nextInt(56);
                        green = shade * 3 + 20;
                        blue = shade * 3 + 20;
                        red = shade + 200;
                        break;
                    }
                    // Red 0 in both branches. A coin flip picks blue 156 to 175 with green 0, or
                    // blue and green each 200 to 209.
                    case 341:
                        red = 0;
                        if (random.nextBoolean()) {
                            blue = random.nextInt(20) + 156;
                            green = 0;
                        } else {
                            blue = random.nextInt(10) + 200;
                            green = random.nextInt(10) + 200;
                        }
                        break;
                    // Blue and green 175 to 194, red 165 to 174.
                    case 342:
                        blue = random.nextInt(20) + 175;
                        green = random.nextInt(20) + 175;
                        red = random.nextInt(10) + 165;
                        break;
                    // nextInt(3) only yields 0, 1 or 2, so one of the three fixed colours is
                    // always chosen. Vertical velocity is −5.
                    case 343: {
                        int pick = random.nextInt(3);
                        if (pick == 0) {
                            blue = 251;
                            red = 47;
                            green = 247;
                        } else if (pick == 1) {
                            blue = 122;
                            red = 142;
                            green = 49;
                        } else if (pick == 2) {
                            blue = 5;
                            red = 99;
                            green = 161;
                        }
                        vy = -5.0F;
                        break;
                    }
                    // One of two fixed colours by coin flip, with vertical velocity −5.
                    case 344:
                        if (random.nextBoolean()) {
                            green = 162;
                            red = 74;
                            blue = 244;
                        } else {
                            green = 167;
                            red = 85;
                            blue = 85;
                        }
                        vy = -5.0F;
                        break;
                    // A coin flip picks a fixed colour or one with blue 20 to 139. Vertical
                    // velocity is −5.
                    case 345:
                        if (random.nextBoolean()) {
                            green = 29;
                            red = 37;
                            blue = 237;
                        } else {
                            blue = random.nextInt(120) + 20;
                            green = 170;
                            red = 76;
                        }
                        vy = -5.0F;
                        break;
                    // nextInt(2) yields 0 or 1, so both branches cover every draw. Vertical
                    // velocity is −5.
                    case 346: {
                        int pick = random.nextInt(2);
                        if (pick == 0) {
                            red = random.nextInt(150) + 73;
                            green = 231;
                            blue = 12;
                        } else if (pick == 1) {
                            green = random.nextInt(30) + 225;
                            red = 34;
                            blue = 238;
                        }
                        vy = -5.0F;
                        break;
                    }
                    // Colour from item.colorTarget, read in reverse order like the other
                    // colorTarget cases, with vertical velocity −5.
                    case 347: {
                        float[] color = item.colorTarget;
                        red = (int) (color[2] * 255.0F);
                        green = (int) (color[1] * 255.0F);
                        blue = (int) (color[0] * 255.0F);
                        vy = -5.0F;
                        break;
                    }
                    // Colour stays white. Spin is in (−2, 2] and vertical velocity is −3.5.
                    case 348:
                    case 349:
                    case 350:
                    case 351:
                    case 352:
                    case 746:
                        spin = 2.0F - random.nextFloat() * 4.0F;
                        vy = -3.5F;
                        break;
                    // Blue and red share one shade of 200 to 255 and green stays 255. Spin is in
                    // (−2, 2] and vertical velocity is −5.
                    case 353:
                    case 354:
                    case 355:
                    case 356:
                    case 357: {
                        int shade = 255 - random.nextInt(56);
                        spin = 2.0F - random.nextFloat() * 4.0F;
                        vy = -5.0F;
                        blue = shade;
                        red = shade;
                        break;
                    }
                    // Blue copies green (156 to 255), and red stays 255.
                    case 358:
                        green = random.nextInt(100) + 156;
                        blue = green;
                        break;
                    // Red 0, blue 236 to 255, green 200 to 255.
                    case 360:
                        red = 0;
                        blue = random.nextInt(20) + 236;
                        green = random.nextInt(56) + 200;
                        break;
                    // The particle starts on the rim at facing = π/2 − item.angle. It flies within
                    // ±0.3 rad of that direction at a speed of 75 to 125, drawn separately for x
                    // and y, and takes its colour from colorTarget.
                    case 371: {
                        float facing = 1.5707964F - item.angle;
                        float spread = facing + 0.3F - random.nextFloat() * 0.6F;
                        float dirX = MathUtil.cosine(spread);
                        vx = (random.nextFloat() * 50.0F + 75.0F) * dirX;
                        float dirY = MathUtil.sine(spread);
                        vy = (random.nextFloat() * 50.0F + 75.0F) * dirY;
                        x = MathUtil.cosine(facing) * config.radius + config.x;
                        y = MathUtil.sine(facing) * config.radius + config.y;
                        float[] color = item.colorTarget;
                        red = (int) (color[2] * 255.0F);
                        green = (int) (color[1] * 255.0F);
                        blue = (int) (color[0] * 255.0F);
                        break;
                    }
                    // The particle starts outside the cell at 1.0 to 1.5 radii along a random
                    // direction. For example, a draw of 0.4 gives 1.2 radii. Its velocity of 25
                    // points opposite to that direction.
                    case 372:
                    case 609:
                    case 610:
                    case 655:
                    case 667:
                    case 732:
                    case 757:
                    case 857:
                    case 879:
                    case 887: {
                        float reach = (random.nextFloat() * 1.0F / 2.0F + 1.0F) * config.radius;
                        float dir = DialogHelper.randomScaled(random, 3.1415927F, 2.0F);
                        x = MathUtil.offsetX(dir, reach, config.x);
                        y = MathUtil.offsetY(dir, reach, config.y);
                        vx = -MathUtil.cosine(dir) * 25.0F;
                        vy = -MathUtil.sine(dir) * 25.0F;
                        // The ordinal is read again to split this shared placement into three
                        // colour rules.
                        int categoryOrdinal = kind.category.ordinal();
                        if (categoryOrdinal == 655 || categoryOrdinal == 887) {
                            float[] color = item.colorTarget;
                            red = (int) (color[2] * 255.0F);
                            green = (int) (color[1] * 255.0F);
                            blue = (int) (color[0] * 255.0F);
                        } else if (categoryOrdinal == 757) {
                            // With probability 0.75 it takes red 200 to 255, green 0 to 44 and
                            // blue 100 to 149. Otherwise it takes red 0 with green and blue 200 to
                            // 255.
                            if (!(random.nextFloat() < 0.75F)) {
                                green = random.nextInt(56) + 200;
                                blue = random.nextInt(56) + 200;
                                red = 0;
                            } else {
                                red = random.nextInt(56) + 200;
                                green = random.nextInt(45);
                                blue = random.nextInt(50) + 100;
                            }
                        } else {
                            red = random.nextInt(256);
                            green = random.nextInt(256);
                            blue = random.nextInt(256);
                        }
                        break;
                    }
                    // Velocity is 75 along facing = π/2 − item.angle. The start point lies on the
                    // rim at an angle from ViewHelpers.randomInRange, and the colour is fixed.
                    case 373: {
                        float facing = 1.5707964F - item.angle;
                        vx = MathUtil.cosine(facing) * 75.0F;
                        vy = MathUtil.sine(facing) * 75.0F;
                        float edge = ViewHelpers.randomInRange(random, 3.1415927F, facing - 1.5707964F);
                        x = MathUtil.offsetX(edge, config.radius, config.x);
                        y = MathUtil.offsetY(edge, config.radius, config.y);
                        red = 254;
                        green = 252;
                        blue = 190;
                        break;
                    }
                    case 379:
                        green = 208;
                        blue = 240;
                        red = 156;
                        break;
                    // One shade shifts all three channels. For example, shade 20 gives red 220,
                    // green 110 and blue 20. Blue uses shade/2 with integer division, so it stays
                    // in 10 to 29.
                    case 380: {
                        int shade = random.nextInt(40);
                        red = shade + 200;
                        green = shade + 90;
                        blue = shade / 2 + 10;
                        break;
                    }
                    // A fixed colour with a scaledDelta velocity of scale 50.
                    case 382:
                        vx = MathUtil.scaledDelta(x, config.x, 50.0F, distance);
                        vy = MathUtil.scaledDelta(y, config.y, 50.0F, distance);
                        red = 31;
                        green = 182;
                        blue = 49;
                        break;
                    // Red 4 to 33, green 90 to 119, blue 171 to 200.
                    case 383:
                        red = random.nextInt(30) + 4;
                        green = random.nextInt(30) + 90;
                        blue = random.nextInt(30) + 171;
                        break;
                    // Red is left at 255 and blue set to 0. green = 156 − nextInt(40) lies in 117
                    // to 156, and velocity is a scaledDelta with scale 50.
                    case 386:
                        green = 156 - random.nextInt(40);
                        vx = MathUtil.scaledDelta(x, config.x, 50.0F, distance);
                        vy = MathUtil.scaledDelta(y, config.y, 50.0F, distance);
                        blue = 0;
                        break;
                    // Red and green share one shade: shade 30 gives red 30 and green 130. Velocity
                    // is a scaledDelta with scale 50.
                    case 389:
                    case 733: {
                        int shade = random.nextInt(140);
                        green = shade + 100;
                        vx = MathUtil.scaledDelta(x, config.x, 50.0F, distance);
                        vy = MathUtil.scaledDelta(y, config.y, 50.0F, distance);
                        red = shade;
                        break;
                    }
                    // Red is fixed at 250, green is 90 to 129 and blue 10 to 49, both moving with
                    // the same shade.
                    case 390: {
                        int shade = random.nextInt(40);
                        green = shade + 90;
                        blue = shade + 10;
                        red = 250;
                        break;
                    }
                    // vy is computed inline as the vertical offset from the centre times 50 over
                    // the distance. For example, offset 6 and distance 10 give vy 30. vx still
                    // comes from scaledDelta.
                    case 394:
                        vx = MathUtil.scaledDelta(x, config.x, 50.0F, distance);
                        vy = (y - config.y) * 50.0F / distance;
                        break;
                    // nextFloat > 0.25 takes the first branch with probability 0.75.
                    case 396:
                        if (random.nextFloat() > 0.25F) {
                            blue = random.nextInt(20) + 235;
                            green = random.nextInt(20) + 27;
                            red = random.nextInt(20) + 36;
                        } else {
                            blue = random.nextInt(20) + 140;
                            green = random.nextInt(20) + 198;
                            red = random.nextInt(20) + 63;
                        }
                        break;
                    // Velocity is 30 along facing = 3π/2 − item.angle, reversed for the
                    // level_trident category. The start point is on the rim, and the colour is red
                    // 0, blue 200 to 255 and green 25 to 224.
                    case 397:
                    case 557:
                    case 591:
                    case 780:
                    case 1029: {
                        float facing = 4.712389F - item.angle;
                        vx = MathUtil.cosine(facing) * 30.0F;
                        vy = MathUtil.sine(facing) * 30.0F;
                        if (kind.category == ProfileIcon.level_trident) {
                            vx = -vx;
                            vy = -vy;
                        }
                        float edge = ViewHelpers.randomInRange(random, 3.1415927F, facing + 1.5707964F);
                        x = MathUtil.offsetX(edge, config.radius, config.x);
                        y = MathUtil.offsetY(edge, config.radius, config.y);
                        blue = random.nextInt(56) + 200;
                        green = random.nextInt(200) + 25;
                        red = 0;
                        break;
                    }
                    // Same 0.75 to 0.25 split as case 396, with different channel ranges.
                    case 398:
                        if (random.nextFloat() > 0.25F) {
                            blue = random.nextInt(20) + 124;
                            green = random.nextInt(20) + 62;
                            red = random.nextInt(20) + 54;
                        } else {
                            blue = random.nextInt(20) + 93;
                            green = random.nextInt(20) + 126;
                            red = random.nextInt(20) + 52;
                        }
                        break;
                    // Velocity is 10 along the random spawnAngle that placed the particle, so
                    // particles move in the direction of their own offset from the centre. Spin is
                    // in (−5, 5].
                    case 402:
                    case 403:
                    case 404:
                    case 405:
                    case 406:
                        vx = MathUtil.cosine(spawnAngle) * 10.0F;
                        vy = MathUtil.sine(spawnAngle) * 10.0F;
                        spin = 5.0F - random.nextFloat() * 10.0F;
                        break;
                    case 408:
                        red = 230;
                        green = 230;
                        blue = 230;
                        break;
                    // Red is fixed at 250, with green 219 to 248 and blue 122 to 151 moving
                    // together.
                    case 409: {
                        int shade = random.nextInt(30);
                        green = shade + 219;
                        blue = shade + 122;
                        red = 250;
                        break;
                    }
                    // Same direction rule as cases 402 to 406, but slower (speed 3) and with spin
                    // in (−2, 2].
                    case 414:
                    case 415:
                    case 416:
                    case 417:
                    case 418:
                        vx = MathUtil.cosine(spawnAngle) * 3.0F;
                        vy = MathUtil.sine(spawnAngle) * 3.0F;
                        spin = 2.0F - random.nextFloat() * 4.0F;
                        break;
                    // Blue 131 to 150, green 234 to 253, red 104 to 123.
                    case 421:
                    case 1001:
                        blue = random.nextInt(20) + 131;
                        green = random.nextInt(20) + 234;
                        red = random.nextInt(20) + 104;
                        break;
                    // Only a downward-signed vertical velocity of 3 is set, and the colour stays
                    // white.
                    case 454:
                    case 455:
                    case 456:
                    case 457:
                    case 458:
                        vy = 3.0F;
                        break;
                    // Random colour. An outward scaledDelta velocity is added only while
                    // item.progress is below 1.
                    case 467:
                    case 595:
                    case 616:
                        blue = random.nextInt(136) + 70;
                        green = random.nextInt(136) + 70;
                        red = random.nextInt(136) + 120;
                        if (item.progress < 1.0F) {
                            vx = MathUtil.scaledDelta(x, config.x, 50.0F, distance);
                            vy = MathUtil.scaledDelta(y, config.y, 50.0F, distance);
                        }
                        break;
                    // Exact float comparison: only an angle of exactly 2.0 gives the red-dominant
                    // colour, and every other value gives the blue-dominant one.
                    case 468:
                        if (item.angle == 2.0F) {
                            red = random.nextInt(56) + 200;
                            green = 50;
                            blue = 50;
                        } else {
                            blue = random.nextInt(56) + 200;
                            green = 50;
                            red = 50;
                        }
                        break;
                    // Velocity is 75 opposite to facing. The start point is on the rim, and blue
                    // is 150 to 249 with red and green 0.
                    case 470: {
                        float facing = 1.5707964F - item.angle;
                        vx = -(MathUtil.cosine(facing) * 75.0F);
                        vy = -(MathUtil.sine(facing) * 75.0F);
                        float edge = ViewHelpers.randomInRange(random, 3.1415927F, facing - 1.5707964F);
                        x = MathUtil.offsetX(edge, config.radius, config.x);
                        y = MathUtil.offsetY(edge, config.radius, config.y);
                        blue = random.nextInt(100) + 150;
                        red = 0;
                        green = 0;
                        break;
                    }
                    // The outward velocity is scaled by |progress|. For example, an offset of (6,
                    // 8), distance 10 and progress −0.5 give vx 30 and vy 40.
                    case 473:
                    case 797: {
                        float[] color = item.colorTarget;
                        red = (int) (color[2] * 255.0F);
                        green = (int) (color[1] * 255.0F);
                        blue = (int) (color[0] * 255.0F);
                        vx = (x - config.x) * 100.0F / distance * Math.abs(item.progress);
                        vy = (y - config.y) * 100.0F / distance * Math.abs(item.progress);
                        break;
                    }
                    case 491: {
                        // The integer part of progress picks a confetti row, and any out-of-range
                        // index falls back to row 0. The row is read as blue, green, red. For
                        // example, progress 7.3 picks row 7, giving blue 13, green 137 and red
                        // 203.
                        float phase = item.progress;
                        int index = (int) phase;
                        int[] rgb = CONFETTI_COLORS[index < 0 || index >= CONFETTI_COLORS.length ? 0 : index];
                        blue = rgb[0];
                        green = rgb[1];
                        red = rgb[2];
                        // Each whole step of progress turns the direction by a tenth of a turn.
                        // For example, progress 2.5 with item.angle 0 gives 0.25 turn − π/2 = 0,
                        // so the particle starts on the rim along that direction and moves outward
                        // at 50.
                        float dir = phase / 10.0F * 3.1415927F * 2.0F - 1.5707964F - item.angle;
                        vx = MathUtil.cosine(dir) * 50.0F;
                        vy = MathUtil.sine(dir) * 50.0F;
                        x = MathUtil.offsetX(dir, config.radius, config.x);
                        y = MathUtil.offsetY(dir, config.radius, config.y);
                        break;
                    }
                    case 493:
                    case 600:
                        blue = random.nextInt(30) + 220;
                        green = random.nextInt(30) + 220;
                        red = 0;
                        break;
                    // Red or green dominates by coin flip, blue is 50, and velocity is outward
                    // scaled by |progress| as in case 473.
                    case 494:
                        if (random.nextBoolean()) {
                            green = random.nextInt(56) + 200;
                            red = 50;
                        } else {
                            red = 200 + random.nextInt(56);
                            green = 50;
                        }
                        vx = (x - config.x) * 100.0F / distance * Math.abs(item.progress);
                        vy = (y - config.y) * 100.0F / distance * Math.abs(item.progress);
                        blue = 50;
                        break;
                    // A coin flip picks blue 200 to 255 with green 185 to 240 and red 50, or red
                    // 200 to 255 with green and blue 50.
                    case 510:
                    case 511:
                    case 582:
                        if (random.nextBoolean()) {
                            blue = random.nextInt(56) + 200;
                            green = random.nextInt(56) + 185;
                            red = 50;
                        } else {
                            red = random.nextInt(56) + 200;
                            green = 50;
                            blue = 50;
                        }
                        break;
                    case 515:
                        blue = random.nextInt(56) + 200;
                        green = random.nextInt(200) + 25;
                        red = 0;
                        break;
                    // Like case 371, but the speed of 25 to 50 is negated, and the start point is
                    // pulled back from the rim by 0.3 of the velocity. Colour comes from
                    // colorTarget.
                    case 516: {
                        float facing = 1.5707964F - item.angle;
                        float spread = facing + 0.3F - random.nextFloat() * 0.6F;
                        float dirX = MathUtil.cosine(spread);
                        vx = -((random.nextFloat() * 25.0F + 25.0F) * dirX);
                        float dirY = MathUtil.sine(spread);
                        vy = -((random.nextFloat() * 25.0F + 25.0F) * dirY);
                        x = MathUtil.cosine(facing) * config.radius + config.x - 0.3F * vx;
                        y = MathUtil.sine(facing) * config.radius + config.y - 0.3F * vy;
                        float[] color = item.colorTarget;
                        red = (int) (color[2] * 255.0F);
                        green = (int) (color[1] * 255.0F);
                        blue = (int) (color[0] * 255.0F);
                        break;
                    }
                    case 517: {
                        // Red and green are complementary and blue stays 255. For example, mix 0.3
                        // gives red 178 and green 76 after truncation.
                        float mix = random.nextFloat();
                        red = (int) ((1.0F - mix) * 255.0F);
                        green = (int) (mix * 255.0F);
                        break;
                    }
                    // item.flip selects one of two fixed colours.
                    case 519:
                        if (item.flip) {
                            red = 132;
                            green = 36;
                            blue = 255;
                        } else {
                            red = 253;
                            green = 202;
                            blue = 175;
                        }
                        break;
                    case 526:
                    case 807: {
                        // offset lies in (−0.5, 0.5]. When item.angle is strictly between 0 and π,
                        // particles start at the rim point at angle 0 and head at −(0.25 +
                        // 0.1×offset)π, so offset 0 gives −π/4. Otherwise they start at angle π
                        // and head π/4 past it.
                        float offset = 0.5F - random.nextFloat();
                        float itemAngle = item.angle;
                        float dir;
                        float side;
                        if (itemAngle > 0.0F && itemAngle < 3.1415927F) {
                            dir = 0.0F - (0.1F * offset + 0.25F) * 3.1415927F;
                            side = 0.0F;
                        } else {
                            dir = (0.1F * offset + 0.25F) * 3.1415927F + 3.1415927F;
                            side = 3.1415927F;
                        }
                        float speed = ViewHelpers.randomInRange(random, 50.0F, 75.0F);
                        vx = MathUtil.cosine(dir) * speed;
                        vy = MathUtil.sine(dir) * speed;
                        x = MathUtil.cosine(side) * config.radius + config.x;
                        y = MathUtil.sine(side) * config.radius + config.y;
                        blue = random.nextInt(5) + 200;
                        // The bound shrinks as |offset| grows and is always at least 1. For
                        // example, offset 0.1 gives 0.4×500 = 200, so green is 0 to 200. Offset
                        // 0.5 gives a bound of 1 and green 0.
                        green = random.nextInt((int) ((0.5F - Math.abs(offset)) * 500.0F) + 1);
                        red = 0;
                        break;
                    }
                    // Blue is 200 to 255 and green 4×shade+20 (20 to 240) from the same shade. For
                    // example, shade 10 gives blue 210 and green 60.
                    case 527:
                    case 531: {
                        int shade = random.nextInt(56);
                        blue = shade + 200;
                        green = shade * 4 + 20;
                        red = 0;
                        break;
                    }
                    // Colour from colorTarget with a vertical velocity of 7.5.
                    case 529: {
                        float[] color = item.colorTarget;
                        red = (int) (color[2] * 255.0F);
                        green = (int) (color[1] * 255.0F);
                        blue = (int) (color[0] * 255.0F);
                        vy = 7.5F;
                        break;
                    }
                    // Velocity uses scaledDelta with a negative scale of −50. Blue copies green,
                    // 20 to 185, and red 200 to 255 rises with the same shade.
                    case 530: {
                        int shade = random.nextInt(56);
                        green = shade * 3 + 20;
                        vx = MathUtil.scaledDelta(x, config.x, -50.0F, distance);
                        vy = MathUtil.scaledDelta(y, config.y, -50.0F, distance);
                        red = shade + 200;
                        blue = green;
                        break;
                    }
                    // Red 128 to 255, green 255, blue 0.
                    case 544:
                        red = 128 + random.nextInt(128);
                        green = 255;
                        blue = 0;
                        break;
                    // Green follows |progress| and blue its complement. For example, progress −0.2
                    // gives green 51 and blue 204. Red stays 255.
                    case 545:
                        green = (int) (Math.abs(item.progress) * 255.0F);
                        blue = (int) ((1.0F - Math.abs(item.progress)) * 255.0F);
                        break;
                    case 546:
                        green = random.nextInt(50) + 165;
                        blue = 200;
                        red = 0;
                        break;
                    // Velocity is 75 along facing, but the start point uses the random distance
                    // instead of the rim radius, so particles appear inside the cell.
                    case 555: {
                        float facing = 1.5707964F - item.angle;
                        vx = MathUtil.cosine(facing) * 75.0F;
                        vy = MathUtil.sine(facing) * 75.0F;
                        float edge = ViewHelpers.randomInRange(random, 3.1415927F, facing - 1.5707964F);
                        x = MathUtil.offsetX(edge, distance, config.x);
                        y = MathUtil.offsetY(edge, distance, config.y);
                        blue = random.nextInt(56) + 200;
                        green = random.nextInt(100) + 25;
                        red = 0;
                        break;
                    }
                    // The particle starts on the rim at facing, with the same blue/green shade
                    // rule as cases 339 and 361.
                    case 559: {
                        float facing = 1.5707964F - item.angle;
                        x = MathUtil.cosine(facing) * config.radius + config.x;
                        y = MathUtil.sine(facing) * config.radius + config.y;
                        int shade = random.nextInt(100);
                        blue = shade + 156;
                        green = shade * 2 + 20;
                        red = 0;
                        break;
                    }
                    // One shade of 0 to 69 shifts red 125 to 194, green 22 to 91 and blue 131 to
                    // 200 together.
                    case 562: {
                        int shade = random.nextInt(70);
                        red = shade + 125;
                        green = shade + 22;
                        blue = shade + 131;
                        break;
                    }
                    case 564:
                        if (random.nextBoolean()) {
                            red = 214;
                            green = 71;
                            blue = 211;
                        } else {
                            red = 74;
                            green = 252;
                            blue = 246;
                        }
                        break;
                    // Red stays 255. green = 212 − nextInt(150) lies in 63 to 212, and blue is 20.
                    case 572:
                        green = 212 - random.nextInt(150);
                        blue = 20;
                        break;
                    // Velocity is 15 along facing, with red 200 to 255, green 100 to 255 and blue
                    // 0.
                    case 577: {
                        float facing = 1.5707964F - item.angle;
                        vx = MathUtil.cosine(facing) * 15.0F;
                        vy = MathUtil.sine(facing) * 15.0F;
                        green = random.nextInt(156) + 100;
                        red = random.nextInt(56) + 200;
                        blue = 0;
                        break;
                    }
                    // Random colour with a velocity of 40 in a second random direction, drawn
                    // separately from the spawn angle.
                    case 578: {
                        red = random.nextInt(136) + 120;
                        green = random.nextInt(136) + 120;
                        blue = random.nextInt(136) + 120;
                        float dir = DialogHelper.randomScaled(random, 3.1415927F, 2.0F);
                        vx = MathUtil.cosine(dir) * 40.0F;
                        vy = MathUtil.sine(dir) * 40.0F;
                        break;
                    }
                    // Red 200 to 255 and green 4×shade+20 share one shade, so shade 55 gives red
                    // 255 and green 240. Blue is 0.
                    case 583: {
                        int shade = random.nextInt(56);
                        red = shade + 200;
                        green = shade * 4 + 20;
                        blue = 0;
                        break;
                    }
                    // The speed scale is |progress|×100: progress 0.3 passes a scale of 30 to
                    // scaledDelta.
                    case 584:
                    case 596:
                    case 650:
                    case 883:
                    case 922:
                        blue = random.nextInt(56) + 200;
                        green = random.nextInt(200) + 25;
                        vx = MathUtil.scaledDelta(x, config.x, Math.abs(item.progress) * 100.0F, distance);
                        vy = MathUtil.scaledDelta(y, config.y, Math.abs(item.progress) * 100.0F, distance);
                        red = 0;
                        break;
                    // Colour from colorTarget with a horizontal velocity of 7.5.
                    case 585:
                    case 643: {
                        float[] color = item.colorTarget;
                        red = (int) (color[2] * 255.0F);
                        green = (int) (color[1] * 255.0F);
                        blue = (int) (color[0] * 255.0F);
                        vx = 7.5F;
                        break;
                    }
                    // Colour from colorTarget with a vertical velocity of −7.5.
                    case 586: {
                        float[] color = item.colorTarget;
                        red = (int) (color[2] * 255.0F);
                        green = (int) (color[1] * 255.0F);
                        blue = (int) (color[0] * 255.0F);
                        vy = -7.5F;
                        break;
                    }
                    // Same as case 578 but with speed 30.
                    case 592:
                    case 726: {
                        red = random.nextInt(136) + 120;
                        green = random.nextInt(136) + 120;
                        blue = random.nextInt(136) + 120;
                        float dir = DialogHelper.randomScaled(random, 3.1415927F, 2.0F);
                        vx = MathUtil.cosine(dir) * 30.0F;
                        vy = MathUtil.sine(dir) * 30.0F;
                        break;
                    }
                    // Blue 169 to 188, green 236 to 255, red 165 to 184, with a horizontal
                    // velocity of 5.5.
                    case 601:
                        blue = random.nextInt(20) + 169;
                        green = random.nextInt(20) + 236;
                        red = random.nextInt(20) + 165;
                        vx = 5.5F;
                        break;
                    // Random colour with an outward velocity scaled by |progress|, computed inline
                    // as in case 473.
                    case 607:
                    case 731:
                    case 1016:
                        red = random.nextInt(136) + 120;
                        green = random.nextInt(136) + 120;
                        blue = random.nextInt(136) + 120;
                        vx = (x - config.x) * 100.0F / distance * Math.abs(item.progress);
                        vy = (y - config.y) * 100.0F / distance * Math.abs(item.progress);
                        break;
                    // Red is fixed at 7, blue 255 and green 43 to 142.
                    case 608:
                        green = random.nextInt(100) + 43;
                        blue = 255;
                        red = 7;
                        break;
                    // Red equals green (0 to 255) and blue stays 255.
                    case 614:
                        green = random.nextInt(256);
                        red = green;
                        break;
                    case 623:
                        green = 131;
                        blue = 255;
                        red = 186;
                        break;
                    // Blue equals green and red stays 255.
                    case 625:
                        green = random.nextInt(256);
                        blue = green;
                        break;
                    // Blue 0 to 99, green 156 to 205, red 100 to 149.
                    case 627:
                        blue = random.nextInt(100);
                        green = random.nextInt(50) + 156;
                        red = random.nextInt(50) + 100;
                        break;
                    // Velocity is 15 along facing, green is 0 to 255, and red and blue stay 255.
                    case 628: {
                        float facing = 1.5707964F - item.angle;
                        vx = MathUtil.cosine(facing) * 15.0F;
                        vy = MathUtil.sine(facing) * 15.0F;
                        green = random.nextInt(256);
                        break;
                    }
                    // Speed along facing is 15 times MathUtil.cosine of item.progress, so the sign
                    // and size of the motion follow progress. Green is 255 − blue.
                    case 630: {
                        float facing = 1.5707964F - item.angle;
                        float dirX = MathUtil.cosine(facing);
                        vx = MathUtil.cosine(item.progress) * dirX * 15.0F;
                        float dirY = MathUtil.sine(facing);
                        vy = MathUtil.cosine(item.progress) * dirY * 15.0F;
                        blue = random.nextInt(256);
                        red = 200;
                        green = 255 - blue;
                        break;
                    }
                    case 636:
                        red = 132;
                        green = 255;
                        blue = 151;
                        break;
                    case 637:
                        green = 255;
                        blue = 255;
                        red = 49;
                        break;
                    // Only red varies (100 to 255). Green and blue stay 255.
                    case 638:
                        red = random.nextInt(156) + 100;
                        break;
                    // Green is 0 to 154, blue 0 and red 255.
                    case 639:
                        green = random.nextInt(155);
                        blue = 0;
                        break;
                    // Red and green 100 to 255 with blue 0, and a vertical velocity of −35.
                    case 645:
                        green = random.nextInt(156) + 100;
                        red = random.nextInt(156) + 100;
                        blue = 0;
                        vy = -35.0F;
                        break;
                    // The first branch leaves green at 255. The second sets green and blue to 246
                    // to 255 with red 82 to 101.
                    case 647:
                        if (random.nextBoolean()) {
                            red = random.nextInt(20) + 209;
                            blue = random.nextInt(20) + 51;
                        } else {
                            red = random.nextInt(20) + 82;
                            green = random.nextInt(10) + 246;
                            blue = random.nextInt(10) + 246;
                        }
                        break;
                    // Red 200 to 255, green 100 and blue 50 to 255.
                    case 651:
                    case 748:
                        blue = random.nextInt(206) + 50;
                        red = random.nextInt(56) + 200;
                        green = 100;
                        break;
                    // The first branch keeps red 255 and sets green 50. The second keeps green 255
                    // and draws red 50 to 255.
                    case 652:
                        if (random.nextBoolean()) {
                            blue = random.nextInt(206) + 50;
                            green = 50;
                        } else {
                            blue = random.nextInt(50) + 206;
                            red = random.nextInt(206) + 50;
                        }
                        break;
                    case 653:
                    case 684:
                        // An angle above angle2 picks the blue palette; equal or below
                        // picks the red one.
                        if (item.angle > item.angle2) {
                            int shade = random.nextInt(100);
                            blue = shade + 156;
                            green = shade * 2 + 20;
                            red = 0;
                        } else {
                            int shade = random.nextInt(56);
                            green = shade * 3 + 20;
                            blue = shade * 3 + 20;
                            red = shade + 200;
                        }
                        break;
                    // Colour from colorTarget with velocity 40 along 3π/2 − item.angle.
                    case 656: {
                        float[] color = item.colorTarget;
                        red = (int) (color[2] * 255.0F);
                        green = (int) (color[1] * 255.0F);
                        blue = (int) (color[0] * 255.0F);
                        float facing = 4.712389F - item.angle;
                        vx = MathUtil.cosine(facing) * 40.0F;
                        vy = MathUtil.sine(facing) * 40.0F;
                        break;
                    }
                    case 657: {
                        // pick 0 assigns nothing, so a quarter of the particles stay white. The
                        // other three picks give fixed primary colours.
                        int pick = random.nextInt(4);
                        if (pick == 1) {
                            red = 0;
                            green = 0;
                            blue = 255;
                        } else if (pick == 2) {
                            red = 255;
                            green = 0;
                            blue = 0;
                        } else if (pick == 3) {
                            red = 255;
                            green = 255;
                            blue = 0;
                        }
                        break;
                    }
                    // Red 0, blue 200 to 255, green 25 to 224, with a vertical velocity of 12.5.
                    case 658:
                    case 722:
                        blue = random.nextInt(56) + 200;
                        green = random.nextInt(200) + 25;
                        red = 0;
                        vy = 12.5F;
                        break;
                    // Same colour rule, with a small scaledDelta velocity scaled by |progress|×5.
                    case 665:
                        blue = random.nextInt(56) + 200;
                        green = random.nextInt(200) + 25;
                        vx = MathUtil.scaledDelta(x, config.x, Math.abs(item.progress) * 5.0F, distance);
                        vy = MathUtil.scaledDelta(y, config.y, Math.abs(item.progress) * 5.0F, distance);
                        red = 0;
                        break;
                    // A coin flip picks the blue-dominant or the red-dominant colour.
                    case 666:
                        if (random.nextBoolean()) {
                            blue = random.nextInt(56) + 200;
                            green = random.nextInt(200) + 25;
                            red = 0;
                        } else {
                            green = random.nextInt(100) + 25;
                            red = random.nextInt(56) + 200;
                            blue = 0;
                        }
                        break;
                    // Green 220 to 255, blue 61 to 70, red 66 to 75.
                    case 672:
                        green = random.nextInt(36) + 220;
                        blue = random.nextInt(10) + 61;
                        red = random.nextInt(10) + 66;
                        break;
                    // Blue and green 200 to 255, red 0, with a scaledDelta velocity scaled by
                    // |progress|×15.
                    case 686:
                        blue = random.nextInt(56) + 200;
                        green = random.nextInt(56) + 200;
                        vx = MathUtil.scaledDelta(x, config.x, Math.abs(item.progress) * 15.0F, distance);
                        vy = MathUtil.scaledDelta(y, config.y, Math.abs(item.progress) * 15.0F, distance);
                        red = 0;
                        break;
                    // Like case 516 but not negated and pulled back by 0.25 of the velocity, with
                    // the blue/green shade colour.
                    case 694: {
                        float facing = 1.5707964F - item.angle;
                        float spread = facing + 0.3F - random.nextFloat() * 0.6F;
                        float dirX = MathUtil.cosine(spread);
                        vx = (random.nextFloat() * 25.0F + 25.0F) * dirX;
                        float dirY = MathUtil.sine(spread);
                        vy = (random.nextFloat() * 25.0F + 25.0F) * dirY;
                        x = MathUtil.cosine(facing) * config.radius + config.x - 0.25F * vx;
                        y = MathUtil.sine(facing) * config.radius + config.y - 0.25F * vy;
                        int shade = random.nextInt(100);
                        blue = shade + 156;
                        red = 0;
                        green = shade * 2 + 20;
                        break;
                    }
                    // Green is 255 − blue, so the two always sum to 255. Red stays 255.
                    case 695:
                        blue = random.nextInt(256);
                        green = 255 - blue;
                        break;
                    case 696:
                        blue = random.nextInt(56) + 200;
                        spin = 2.0F - random.nextFloat() * 4.0F;
                        vy = -5.0F;
                        red = 0;
                        break;
                    // Probability 2/3 gives blue 0 with red and green 255. Otherwise green is 0.
                    case 704:
                        if (random.nextFloat() < 0.6666667F) {
                            blue = 0;
                        } else {
                            green = 0;
                        }
                        break;
                    // The particle sits on the line from the centre along facing, 0 to 1 radius
                    // out. Only green stays 255.
                    case 707: {
                        float facing = 1.5707964F - item.angle;
                        float reach = random.nextFloat() * config.radius;
                        x = MathUtil.offsetX(facing, reach, config.x);
                        y = MathUtil.offsetY(facing, reach, config.y);
                        red = 0;
                        blue = 0;
                        break;
                    }
                    // Blue and green 200 to 255, red 0, with a vertical velocity of −10.
                    case 708:
                        blue = random.nextInt(56) + 200;
                        green = random.nextInt(56) + 200;
                        red = 0;
                        vy = -10.0F;
                        break;
                    // Only the INSET avatar moves the start point, to 0.85 of the radius along
                    // facing. Every kind takes its colour from colorTarget.
                    case 711:
                    case 740:
                    case 741: {
                        if (kind == Avatar.INSET) {
                            float facing = 1.5707964F - item.angle;
                            x = MathUtil.cosine(facing) * config.radius * 0.85F + config.x;
                            y = MathUtil.sine(facing) * config.radius * 0.85F + config.y;
                        }
                        float[] color = item.colorTarget;
                        red = (int) (color[2] * 255.0F);
                        green = (int) (color[1] * 255.0F);
                        blue = (int) (color[0] * 255.0F);
                        break;
                    }
                    case 716: {
                        // The particle is placed at the spawn distance along a new random
                        // direction, and moves along the tangent (dir + π/2). For example,
                        // distance 25, radius 50 and progress −3 give speed 0.5 × 3 / 15 × 100 =
                        // 10. Its sign flips with progress.
                        red = random.nextInt(136) + 120;
                        green = random.nextInt(136) + 120;
                        blue = random.nextInt(136) + 120;
                        float dir = DialogHelper.randomScaled(random, 3.1415927F, 2.0F);
                        x = MathUtil.offsetX(dir, distance, config.x);
                        y = MathUtil.offsetY(dir, distance, config.y);
                        float tangent = dir + 1.5707964F;
                        float speed = distance / config.radius * -item.progress / 15.0F * 100.0F;
                        vx = MathUtil.cosine(tangent) * speed;
                        vy = MathUtil.sine(tangent) * speed;
                        break;
                    }
                    // Inside 0.516 of the radius the colour is red and green 255 with blue 0.
                    // Farther out it is red 255, green 188 and blue 207.
                    case 719: {
                        float dir = DialogHelper.randomScaled(random, 3.1415927F, 2.0F);
                        x = MathUtil.offsetX(dir, distance, config.x);
                        y = MathUtil.offsetY(dir, distance, config.y);
                        if (distance / config.radius < 0.516F) {
                            blue = 0;
                        } else {
                            green = 188;
                            blue = 207;
                        }
                        break;
                    }
                    // The particle starts at the spawn distance along facing and moves along it at
                    // 75. Blue and red scale the same random shade, and green is 255.
                    case 720: {
                        float facing = 1.5707964F - item.angle;
                        vx = MathUtil.cosine(facing) * 75.0F;
                        vy = MathUtil.sine(facing) * 75.0F;
                        x = MathUtil.offsetX(facing, distance, config.x);
                        y = MathUtil.offsetY(facing, distance, config.y);
                        float shade = ViewHelpers.randomInRange(random, 0.5F, 0.5F);
                        blue = (int) (189.0F * shade);
                        red = (int) (shade * 144.0F);
                        green = 255;
                        break;
                    }
                    // A coin flip zeroes either red or blue, and green is drawn from 0 to 255
                    // either way.
                    case 727:
                        if (random.nextBoolean()) {
                            red = 0;
                            green = random.nextInt(256);
                        } else {
                            green = random.nextInt(256);
                            blue = 0;
                        }
                        break;
                    // Red 0, green 200 to 255, blue 255, with a vertical velocity of 7.5.
                    case 728:
                        red = 0;
                        green = random.nextInt(56) + 200;
                        vy = 7.5F;
                        break;
                    // item.flip selects colorTarget. Otherwise each channel is 120 to 255.
                    case 729:
                        if (item.flip) {
                            float[] color = item.colorTarget;
                            red = (int) (color[2] * 255.0F);
                            green = (int) (color[1] * 255.0F);
                            blue = (int) (color[0] * 255.0F);
                        } else {
                            red = random.nextInt(136) + 120;
                            green = random.nextInt(136) + 120;
                            blue = random.nextInt(136) + 120;
                        }
                        break;
                    case 734:
                    case 753:
                    case 768:
                    case 776:
                    case 781:
                    case 793:
                    case 836:
                    case 737:
                    case 769: {
                        // Blend between colours by the item's intensity, with an optional drift.
                        float driftX = 0.0F;
                        float driftY = 0.0F;
                        int categoryOrdinal = kind.category.ordinal();
                        if (categoryOrdinal == 737) {
                            driftY = 30.0F;
                        } else if (categoryOrdinal == 769) {
                            float dir = DialogHelper.randomScaled(random, 3.1415927F, 2.0F);
                            float speed = random.nextFloat() * 40.0F;
                            driftX = MathUtil.cosine(dir) * speed;
                            driftY = MathUtil.sine(dir) * speed;
                        }
                        // For example, progress 1.25 takes the middle band with blend 0.25, giving
                        // red 63, green 191 and blue 0. Progress 0.5 gives blue 127 and green 127.
                        float phase = item.progress;
                        vx = driftX;
                        vy = driftY;
                        if (phase < 1.0F) {
                            blue = (int) ((1.0F - phase) * 255.0F);
                            green = (int) (phase * 255.0F);
                            red = 0;
                        } else if (phase < 2.0F) {
                            float blend = phase - 1.0F;
                            red = (int) (blend * 255.0F);
                            green = (int) ((1.0F - blend) * 255.0F);
                            blue = 0;
                        } else {
                            float blend = phase - 2.0F;
                            blue = (int) (blend * 255.0F);
                            red = (int) ((1.0F - blend) * 255.0F);
                            green = 0;
                        }
                        break;
                    }
                    // One of two fixed colours by coin flip, plus a velocity of 40 in a random
                    // direction.
                    case 736: {
                        if (random.nextBoolean()) {
                            green = 166;
                            red = 255;
                            blue = 191;
                        } else {
                            green = 251;
                            red = 177;
                            blue = 255;
                        }
                        float dir = DialogHelper.randomScaled(random, 3.1415927F, 2.0F);
                        vx = MathUtil.cosine(dir) * 40.0F;
                        vy = MathUtil.sine(dir) * 40.0F;
                        break;
                    }
                    // nextInt(3) covers all three fixed colours. The outward speed is 100 scaled
                    // by |progress|.
                    case 742: {
                        int pick = random.nextInt(3);
                        if (pick == 0) {
                            red = 0;
                            green = 255;
                            blue = 255;
                        } else if (pick == 1) {
                            red = 255;
                            green = 0;
                            blue = 0;
                        } else if (pick == 2) {
                            red = 255;
                            green = 0;
                            blue = 255;
                        }
                        vx = Math.abs(item.progress) * ((x - config.x) * 100.0F / distance);
                        vy = Math.abs(item.progress) * ((y - config.y) * 100.0F / distance);
                        break;
                    }
                    // shade is 0 to 126. Blue is 2×shade (0 to 252) and green shade+127 (127 to
                    // 253), and red stays 255.
                    case 744:
                    case 1021: {
                        int shade = random.nextInt(127);
                        blue = shade * 2;
                        green = shade + 127;
                        break;
                    }
                    // Blue 100 to 255, green 0, red 255, with a vertical velocity of 50.
                    case 751:
                        blue = random.nextInt(156) + 100;
                        green = 0;
                        vy = 50.0F;
                        break;
                    case 754:
                    case 774:
                        red = random.nextInt(136) + 120;
                        green = random.nextInt(136) + 120;
                        blue = random.nextInt(136) + 120;
                        // The speed factor here is |angle2| rather than progress.
                        vx = (x - config.x) * 100.0F / distance * Math.abs(item.angle2);
                        vy = (y - config.y) * 100.0F / distance * Math.abs(item.angle2);
                        break;
                    // Red and green 0, so only blue stays 255.
                    case 756:
                    case 844:
                    case 956:
                    case 962:
                    case 983:
                        red = 0;
                        green = 0;
                        break;
                    // Red 0, blue 200 to 255, green 25 to 224.
                    case 758:
                        blue = random.nextInt(56) + 200;
                        green = random.nextInt(200) + 25;
                        red = 0;
                        break;
                    // Random colour with a vertical velocity of 8.5.
                    case 759:
                        red = random.nextInt(136) + 120;
                        green = random.nextInt(136) + 120;
                        blue = random.nextInt(136) + 120;
                        vy = 8.5F;
                        break;
                    // Red and blue 0, so only green stays 255.
                    case 760:
                    case 963:
                        red = 0;
                        blue = 0;
                        break;
                    // The outward speed is 50×|progress|. item.flip selects colorTarget over a
                    // random colour.
                    case 762:
                        vx = (x - config.x) * 50.0F / distance * Math.abs(item.progress);
                        vy = (y - config.y) * 50.0F / distance * Math.abs(item.progress);
                        if (item.flip) {
                            float[] color = item.colorTarget;
                            red = (int) (color[2] * 255.0F);
                            green = (int) (color[1] * 255.0F);
                            blue = (int) (color[0] * 255.0F);
                        } else {
                            red = random.nextInt(136) + 120;
                            green = random.nextInt(136) + 120;
                            blue = random.nextInt(136) + 120;
                        }
                        break;
                    case 763:
                        // Reuses roll, the draw that set distance, so particles placed beyond a
                        // quarter of the spawn reach get the first colour and nearer ones the
                        // second.
                        if (roll > 0.25F) {
                            red = 138;
                            green = 191;
                            blue = 247;
                        } else {
                            red = 221;
                            green = 249;
                            blue = 253;
                        }
                        break;
                    case 764:
                        // Random colour. The particle is moved onto the centre's y, keeping its x
                        // offset.
                        red = random.nextInt(136) + 120;
                        green = random.nextInt(136) + 120;
                        blue = random.nextInt(136) + 120;
                        y = config.y;
                        // y is forced onto the centre line, and vy is 200 × targetAngle.
                        vy = item.targetAngle * 200.0F;
                        break;
                    // Half of the particles take blue 0 to 255 with green 0. The rest stay white.
                    case 767:
                    case 835:
                        if (!random.nextBoolean()) {
                            blue = random.nextInt(256);
                            green = 0;
                        }
                        break;
                    // Velocity is a scaledDelta with scale 50. Blue is 200 to 255, green 30 to
                    // 255, and red is capped at green by Math.min.
                    case 770:
                    case 1052:
                        vx = MathUtil.scaledDelta(x, config.x, 50.0F, distance);
                        vy = MathUtil.scaledDelta(y, config.y, 50.0F, distance);
                        blue = random.nextInt(56) + 200;
                        green = random.nextInt(226) + 30;
                        red = Math.min(random.nextInt(225), green);
                        break;
                    // One of two fixed colours by coin flip.
                    case 773:
                        if (random.nextBoolean()) {
                            red = 182;
                            green = 187;
                            blue = 31;
                        } else {
                            red = 95;
                            green = 157;
                            blue = 233;
                        }
                        break;
                    case 777: {
                        // nextInt(5) covers all five fixed colours.
                        int pick = random.nextInt(5);
                        if (pick == 0) {
                            red = 0;
                            green = 255;
                            blue = 255;
                        } else if (pick == 1) {
                            red = 0;
                            green = 0;
                            blue = 255;
                        } else if (pick == 2) {
                            red = 255;
                            green = 0;
                            blue = 0;
                        } else if (pick == 3) {
                            red = 255;
                            green = 255;
                            blue = 0;
                        } else if (pick == 4) {
                            red = 255;
                            green = 0;
                            blue = 255;
                        }
                        break;
                    }
                    // Blue equals green (55 to 254) and red stays 255.
                    case 778:
                        green = random.nextInt(200) + 55;
                        blue = green;
                        break;
                    case 779:
                        // This velocity grows with the raw offset from the centre rather than a
                        // normalised one, so particles placed farther out move faster. x uses
                        // progress and y uses param; an offset of 4 with progress 0.5 gives
                        // vx 4.
                        vx = (x - config.x) * (Math.abs(item.progress) * 2.0F);
                        vy = (y - config.y) * (Math.abs(item.param) * 2.0F);
                        blue = random.nextInt(156) + 100;
                        red = random.nextInt(156) + 100;
                        break;
                    case 782:
                        // With probability at most 2/3 only blue remains. Otherwise only red
                        // remains.
                        if (random.nextFloat() <= 0.6666667F) {
                            red = 0;
                            green = 0;
                        } else {
                            green = 0;
                            blue = 0;
                        }
                        break;
                    // Red 0, then either pure blue or pure green by coin flip.
                    case 789:
                        red = 0;
                        if (random.nextBoolean()) {
                            green = 0;
                            blue = 255;
                        } else {
                            green = 255;
                            blue = 0;
                        }
                        break;
                    // Velocity grows with the raw offset, like case 779. The colour is either a
                    // fixed blue or, by coin flip, red only.
                    case 791:
                        vx = Math.abs(item.progress) * 2.0F * (x - config.x);
                        vy = Math.abs(item.param) * 2.0F * (y - config.y);
                        if (random.nextBoolean()) {
                            red = 0;
                            green = 179;
                            blue = 255;
                        } else {
                            green = 0;
                            blue = 0;
                        }
                        break;
                    // Blue 0 to 255, green 0, red 255.
                    case 792:
                        blue = random.nextInt(256);
                        green = 0;
                        break;
                    case 801: {
                        // nextInt(6) covers all six fixed colours.
                        int pick = random.nextInt(6);
                        if (pick == 0) {
                            red = 0;
                            green = 255;
                            blue = 255;
                        } else if (pick == 1) {
                            red = 255;
                            green = 255;
                            blue = 0;
                        } else if (pick == 2) {
                            red = 255;
                            green = 0;
                            blue = 255;
                        } else if (pick == 3) {
                            red = 0;
                            green = 0;
                            blue = 255;
                        } else if (pick == 4) {
                            red = 255;
                            green = 75;
                            blue = 75;
                        } else if (pick == 5) {
                            red = 25;
                            green = 255;
                            blue = 25;
                        }
                        break;
                    }
                    // Green 234 to 253, red 164 to 223, blue 252.
                    case 803:
                        green = random.nextInt(20) + 234;
                        red = random.nextInt(60) + 164;
                        blue = 252;
                        break;
                    // One mix value raises blue 137 to 255 and red 208 to 255 together. Green is
                    // 0.
                    case 805: {
                        float mix = random.nextFloat();
                        blue = (int) (118.0F * mix + 137.0F);
                        red = (int) (mix * 47.0F + 208.0F);
                        green = 0;
                        break;
                    }
                    case 806:
                        red = 0;
                        blue = random.nextInt(155);
                        vy = 10.0F;
                        break;
                    case 808:
                        vx = MathUtil.scaledDelta(x, config.x, 50.0F, distance);
                        vy = MathUtil.scaledDelta(y, config.y, 50.0F, distance);
                        green = random.nextInt(256);
                        blue = 0;
                        break;
                    case 809: {
                        int shade = random.nextInt(66);
                        green = shade * 2 + 110;
                        red = shade + 190;
                        blue = green;
                        break;
                    }
                    case 810: {
                        // Green is 255 − shade and blue is shade, while red is drawn below shade.
                        // The guard avoids nextInt(0), which Random rejects, when shade is 0.
                        int shade = random.nextInt(256);
                        green = 255 - shade;
                        red = shade > 0 ? random.nextInt(shade) : 0;
                        blue = shade;
                        break;
                    }
                    // Red is drawn below green, guarded against a bound of 0. Blue is 255, with
                    // velocity 25 along facing.
                    case 811: {
                        float facing = 1.5707964F - item.angle;
                        green = random.nextInt(256);
                        red = green > 0 ? random.nextInt(green) : 0;
                        vx = MathUtil.cosine(facing) * 25.0F;
                        vy = MathUtil.sine(facing) * 25.0F;
                        blue = 255;
                        break;
                    }
                    case 812:
                        // Horizontal velocity alternates sign with each sixth of progress. For
                        // example, progress 0.4 gives floor 2 (even) and −20, and progress 0.5
                        // gives 3 and +20.
                        vx = (int) (float) Math.floor(item.progress * 6.0F) % 2 == 0 ? -20.0F : 20.0F;
                        break;
                    case 814:
                        blue = random.nextInt(156) + 100;
                        green = random.nextInt(106) + 150;
                        break;
                    case 815:
                        green = 208;
                        blue = 255;
                        red = 184;
                        vy = 15.0F;
                        break;
                    // Only vx is set from scaledDelta with scale −50, so vy stays 0. Green 156 to
                    // 254 and blue 206 to 255 share one shade.
                    case 816: {
                        vx = MathUtil.scaledDelta(x, config.x, -50.0F, distance);
                        int shade = random.nextInt(50);
                        green = shade * 2 + 156;
                        blue = shade + 206;
                        break;
                    }
                    // pull shrinks as progress approaches 1 and is 0 at progress 1. For example,
                    // progress 0.5 gives a scale of 15.
                    case 820: {
                        float pull = (1.0F - item.progress) * 30.0F;
                        vx = MathUtil.scaledDelta(x, config.x, pull, distance);
                        vy = MathUtil.scaledDelta(y, config.y, pull, distance);
                        break;
                    }
                    // Blue and green random, red 255.
                    case 822:
                        blue = random.nextInt(256);
                        green = random.nextInt(256);
                        break;
                    // Red and blue share a value of 0 to 126, and green stays 255.
                    case 823:
                        red = random.nextInt(127);
                        blue = red;
                        break;
                    // A coin flip picks a partial override that keeps red 255, or a full fixed
                    // colour.
                    case 824:
                        if (random.nextBoolean()) {
                            green = 187;
                            blue = 144;
                        } else {
                            red = 191;
                            green = 238;
                            blue = 250;
                        }
                        break;
                    // Red is the larger of green and a second draw below 255, so red is never
                    // below green. Blue is 0.
                    case 825:
                    case 965:
                        green = random.nextInt(256);
                        red = Math.max(green, random.nextInt(255));
                        blue = 0;
                        break;
                    // One branch lowers only red to 128. The other keeps only red at 255.
                    case 827:
                        if (random.nextBoolean()) {
                            red = 128;
                        } else {
                            green = 0;
                            blue = 0;
                        }
                        break;
                    case 828:
                    case 1028:
                        green = random.nextInt(256);
                        blue = 0;
                        break;
                    // Red is the bound (1 to 255) and blue is drawn strictly below it, so blue is
                    // always less than red.
                    case 829:
                        if (random.nextBoolean()) {
                            int bound = random.nextInt(255) + 1;
                            blue = random.nextInt(bound);
                            red = bound;
                            green = 0;
                        } else {
                            green = random.nextInt(256);
                            blue = 0;
                        }
                        break;
                    case 833:
                    case 1042:
                        red = 247;
                        green = 122;
                        blue = 180;
                        break;
                    case 838:
                        vy = -10.0F;
                        break;
                    case 839:
                        vx = MathUtil.scaledDelta(x, config.x, 10.0F, distance);
                        vy = MathUtil.scaledDelta(y, config.y, 10.0F, distance);
                        spin = 4.0F - random.nextFloat() * 8.0F;
                        break;
                    case 840:
                        vx = MathUtil.scaledDelta(x, config.x, 5.0F, distance);
                        vy = MathUtil.scaledDelta(y, config.y, 5.0F, distance);
                        spin = 2.0F - random.nextFloat() * 4.0F;
                        break;
                    case 843: {
                        int pick = random.nextInt(3);
                        if (pick == 0) {
                            green = 0;
                        } else if (pick == 1) {
                            blue = 0;
                        } else if (pick == 2) {
                            green = 0;
                            blue = 0;
                        }
                        break;
                    }
                    case 845:
                        red = 195;
                        green = 154;
                        blue = 0;
                        break;
                    // Red is green/2 + 128 with integer division: green 255 gives 255 and green 1
                    // gives 128.
                    case 854:
                        green = random.nextInt(256);
                        red = green / 2 + 128;
                        break;
                    // Blue 150 to 255, green 150 to 199, red 150.
                    case 856:
                        blue = random.nextInt(106) + 150;
                        green = random.nextInt(50) + 150;
                        red = 150;
                        break;
                    case 858:
                        blue = random.nextInt(20) + 202;
                        green = random.nextInt(20) + 233;
                        red = random.nextInt(20) + 233;
                        break;
                    case 866:
                    case 868:
                    case 1007:
                    case 1032:
                        red = 6;
                        green = 152;
                        blue = 227;
                        break;
                    // One branch makes red and blue complementary with green 0. The other keeps
                    // blue 255 with green 0 to 127.
                    case 867:
                        if (random.nextBoolean()) {
                            blue = random.nextInt(256);
                            red = 255 - blue;
                            green = 0;
                        } else {
                            red = 0;
                            green = random.nextInt(128);
                        }
                        break;
                    // A coin flip lowers red or green to 0 to 127 and zeroes the other of green or
                    // blue.
                    case 869:
                    case 871:
                        if (random.nextBoolean()) {
                            red = random.nextInt(128);
                            green = 0;
                        } else {
                            green = random.nextInt(128);
                            blue = 0;
                        }
                        break;
                    // Green and blue 0, so only red remains.
                    case 870:
                    case 961:
                    case 969:
                    case 1011:
                        green = 0;
                        blue = 0;
                        break;
                    case 872:
                        red = random.nextInt(40);
                        green = 0;
                        break;
                    // Random colour with a vertical velocity of −10.
                    case 875:
                        red = random.nextInt(136) + 120;
                        green = random.nextInt(136) + 120;
                        blue = random.nextInt(136) + 120;
                        vy = -10.0F;
                        break;
                    case 876:
                        blue = random.nextInt(255);
                        green = 0;
                        break;
                    case 878: {
                        float dir = DialogHelper.randomScaled(random, 3.1415927F, 2.0F);
                        vx = MathUtil.cosine(dir) * 30.0F;
                        vy = MathUtil.sine(dir) * 30.0F;
                        float[] color = item.colorTarget;
                        red = (int) (color[2] * 255.0F);
                        green = (int) (color[1] * 255.0F);
                        blue = (int) (color[0] * 255.0F);
                        break;
                    }
                    // A point below the centre line in y is mirrored above it, so y never exceeds
                    // the centre's y. For example, centre 100 and y 112 give 88.
                    case 880:
                        y = y > config.y ? 2.0F * config.y - y : y;
                        red = 35;
                        vy = -10.0F;
                        break;
                    // The particle starts exactly at the centre, moving against a random direction
                    // at a speed from randomInRange(40, 10).
                    case 881:
                    case 1033: {
                        float dir = DialogHelper.randomScaled(random, 3.1415927F, 2.0F);
                        float speed = ViewHelpers.randomInRange(random, 40.0F, 10.0F);
                        vx = -MathUtil.cosine(dir) * speed;
                        vy = -MathUtil.sine(dir) * speed;
                        x = config.x;
                        y = config.y;
                        blue = random.nextInt(256);
                        green = 0;
                        red = 255;
                        break;
                    }
                    case 882:
                    case 1002:
                        green = 0;
                        break;
                    case 884: {
                        green = random.nextInt(255);
                        float dir = DialogHelper.randomScaled(random, 3.1415927F, 2.0F);
                        vx = MathUtil.cosine(dir) * 40.0F;
                        vy = MathUtil.sine(dir) * 40.0F;
                        red = 255;
                        blue = green;
                        break;
                    }
                    // middle is at least low, and red is at least middle, so red ≥ blue ≥ green.
                    // For example, draws 50, 120 and 90 give green 50, blue 120 and red 120.
                    case 885: {
                        int low = random.nextInt(255);
                        int middle = Math.max(low, random.nextInt(255));
                        red = Math.max(low, Math.max(random.nextInt(255), middle));
                        green = low;
                        blue = middle;
                        vx = 10.0F;
                        break;
                    }
                    // As in case 394, vy is computed inline with scale 15. For example, offset 4
                    // and distance 8 give vy 7.5.
                    case 886:
                        vx = MathUtil.scaledDelta(x, config.x, 15.0F, distance);
                        vy = (y - config.y) * 15.0F / distance;
                        break;
                    // Blue is green/2 + 128, so it stays within 128 to 255.
                    case 889:
                        green = random.nextInt(256);
                        blue = green / 2 + 128;
                        break;
                    // Green and blue are each capped at red by Math.min, with an outward
                    // scaledDelta velocity of scale 50.
                    case 890:
                        vx = MathUtil.scaledDelta(x, config.x, 50.0F, distance);
                        vy = MathUtil.scaledDelta(y, config.y, 50.0F, distance);
                        red = random.nextInt(255);
                        green = Math.min(red, random.nextInt(255));
                        blue = Math.min(red, random.nextInt(255));
                        break;
                    // The rim point and the velocity of 30 share one angle, so particles fly
                    // straight out from where they appear.
                    case 891: {
                        float edge = ViewHelpers.randomInRange(random, 3.1415927F, 4.712389F - item.angle - 1.5707964F);
                        x = MathUtil.offsetX(edge, config.radius, config.x);
                        y = MathUtil.offsetY(edge, config.radius, config.y);
                        vx = MathUtil.cosine(edge) * 30.0F;
                        vy = MathUtil.sine(edge) * 30.0F;
                        blue = random.nextInt(56) + 200;
                        green = random.nextInt(200) + 25;
                        red = 0;
                        break;
                    }
                    case 923:
                    case 924:
                        green = random.nextInt(255);
                        blue = 0;
                        break;
                    case 925:
                        red = 0;
                        blue = random.nextInt(127);
                        break;
                    case 928:
                    case 1010:
                        green = random.nextInt(56) + 200;
                        blue = Math.max(green, random.nextInt(56) + 200);
                        red = 0;
                        break;
                    case 953:
                        green = random.nextInt(128);
                        blue = 0;
                        break;
                    case 954:
                        if (random.nextFloat() < 0.33333334F) {
                            green = 0;
                            blue = 0;
                        } else {
                            red = 0;
                            green = random.nextInt(128);
                        }
                        break;
                    // Blue is nine tenths of green with integer division: green 100 gives 90 and
                    // green 127 gives 114.
                    case 955:
                        green = random.nextInt(128);
                        blue = green * 9 / 10;
                        break;
                    // item.flip picks green 255 or 128, with red and blue 0.
                    case 960:
                        red = 0;
                        green = item.flip ? 255 : 128;
                        blue = 0;
                        break;
                    // Red is the larger of blue and a second draw, so red is never below blue.
                    case 964:
                        blue = random.nextInt(256);
                        red = Math.max(blue, random.nextInt(256));
                        green = 0;
                        break;
                    case 966:
                        red = random.nextInt(200) + 50;
                        green = 0;
                        blue = 0;
                        break;
                    case 968:
                        blue = random.nextInt(100) + 150;
                        green = 0;
                        break;
                    case 970:
                        green = 127;
                        blue = 0;
                        break;
                    // Red 0 leaves green and blue at 255.
                    case 972:
                    case 977:
                    case 979:
                        red = 0;
                        break;
                    // Blue 0 with a vertical velocity of −15.
                    case 973:
                        blue = 0;
                        vy = -15.0F;
                        break;
                    // Red 0. Blue is the larger of green and 150 to 255, so blue is at least 150
                    // and never below green.
                    case 985:
                    case 986:
                        red = 0;
                        green = random.nextInt(256);
                        blue = Math.max(green, random.nextInt(106) + 150);
                        break;
                    // Like cases 397 to 1029 in placement and speed but with no trident reversal.
                    // Red is the larger of green and a second draw.
                    case 1009: {
                        float facing = 4.712389F - item.angle;
                        vx = MathUtil.cosine(facing) * 30.0F;
                        vy = MathUtil.sine(facing) * 30.0F;
                        float edge = ViewHelpers.randomInRange(random, 3.1415927F, facing + 1.5707964F);
                        x = MathUtil.offsetX(edge, config.radius, config.x);
                        y = MathUtil.offsetY(edge, config.radius, config.y);
                        green = random.nextInt(256);
                        red = Math.max(green, random.nextInt(255));
                        blue = 0;
                        break;
                    }
                    case 1014:
                        if (random.nextBoolean()) {
                            green = 0;
                            blue = 0;
                        } else {
                            red = 0;
                            green = 215;
                        }
                        break;
                    // Velocity is 30 along facing, the start point is on the rim, and the colour
                    // is blue only (0 to 255).
                    case 1015: {
                        float facing = 1.5707964F - item.angle;
                        vx = MathUtil.cosine(facing) * 30.0F;
                        vy = MathUtil.sine(facing) * 30.0F;
                        float edge = ViewHelpers.randomInRange(random, 3.1415927F, facing + 1.5707964F);
                        x = MathUtil.offsetX(edge, config.radius, config.x);
                        y = MathUtil.offsetY(edge, config.radius, config.y);
                        blue = random.nextInt(256);
                        red = 0;
                        green = 0;
                        break;
                    }
                    // Colour from colorTarget with a scaledDelta velocity of scale 20.
                    case 1018: {
                        vx = MathUtil.scaledDelta(x, config.x, 20.0F, distance);
                        vy = MathUtil.scaledDelta(y, config.y, 20.0F, distance);
                        float[] color = item.colorTarget;
                        red = (int) (color[2] * 255.0F);
                        green = (int) (color[1] * 255.0F);
                        blue = (int) (color[0] * 255.0F);
                        break;
                    }
                    // Red 0. Half of the draws give blue and green 220 to 255. A quarter give blue
                    // with green 0, and a quarter give blue with green 110 to 127.
                    case 1022:
                        red = 0;
                        if (random.nextBoolean()) {
                            blue = random.nextInt(36) + 220;
                            green = random.nextInt(36) + 220;
                        } else if (random.nextBoolean()) {
                            blue = random.nextInt(36) + 220;
                            green = 0;
                        } else {
                            blue = random.nextInt(36) + 220;
                            green = random.nextInt(18) + 110;
                        }
                        break;
                    // Red 0, with two blue variants chosen by coin flip.
                    case 1023:
                        red = 0;
                        if (random.nextBoolean()) {
                            blue = random.nextInt(36) + 220;
                            green = random.nextInt(18) + 110;
                        } else {
                            blue = random.nextInt(36) + 220;
                            green = 0;
                        }
                        break;
                    case 1024:
                        red = random.nextInt(64);
                        green = random.nextInt(128) + 128;
                        blue = 0;
                        break;
                    // shade 0 to 99 lowers blue and red together from 255 and green from 205. For
                    // example, shade 50 gives red and blue 205 and green 155.
                    case 1031: {
                        int shade = random.nextInt(100);
                        blue = 255 - shade;
                        green = 205 - shade;
                        red = blue;
                        break;
                    }
                    case 1043:
                        blue = random.nextInt(56) + 200;
                        green = random.nextInt(100) + 25;
                        red = 0;
                        break;
                    case 1053:
                        red = random.nextInt(56) + 200;
                        green = 0;
                        blue = 0;
                        break;
                    default:
                        break;
                }
                break;
            }
        }
        // Color.rgb packs an opaque ARGB value. The cell level becomes the particle slot, and type
        // − 1 indexes SpriteKind, so type 1 maps to its first constant.
        spawn(x, y, vx, vy, angle, spin, Color.rgb(red, green, blue), size, config.level, SpriteKind.values()[type - 1]);
    }

    public final void updateUnit(
        final Player unit,
        final boolean spawnParticles,
        final boolean imagesEnabled,
        final boolean avatarsEnabled,
        final boolean avatarEffects,
        boolean customSkin,
        final boolean customSkinAlt,
        final Bitmap skinBitmap,
        final Bitmap skinBitmapAlt,
        final boolean showLevels,
        final boolean showClans,
        final boolean restricted,
        final HashSet friends,
        final HashSet ignored,
        final boolean petsEnabled,
        final float delta,
        final boolean customPet,
        final Bitmap petBitmap,
        final boolean customPet2,
        final Bitmap petBitmap2,
        final boolean showRarity,
        final HashSet highlighted,
        final boolean showRanks,
        final boolean showTitles,
        final Bitmap trailBitmap,
        final boolean customTrail,
        final boolean particlesEnabled,
        final Resources resources,
        final boolean allowMultiple,
        final int gradientId,
        final GameMode gameMode,
        final boolean showStats,
        final int frame,
        final HashSet muted,
        final boolean showBadge,
        final float speed)
    {
        // Recorded on every call so that other code can see whether image loading was enabled on
        // the last update.
        hasTarget = imagesEnabled;
        // Any non-zero skinPhase selects side 1. The skin id is taken from the matching skin
        // field.
        final byte team = unit.skinPhase;
        final int color = team == 0 ? unit.skinId : unit.altSkinId;
        activeColor = color;
        Bitmap teamSkin;
        // Switching bodies, nextInterpolator and currentList here lets the rest of the method work
        // on a single side. On side 1 the customSkin argument is also replaced by customSkinAlt.
        if (team == 0)
        {
            bodies = fadeCurve;
            nextInterpolator = fadeOut;
            currentList = activeParticles;
            teamSkin = skinBitmap;
        }
        else
        {
            bodies = rightBodies;
            nextInterpolator = alphaCurve;
            currentList = freeParticles;
            customSkin = customSkinAlt;
            teamSkin = skinBitmapAlt;
        }
        // A PLAIN-family avatar is shown only when the skin id is −1, or non-zero while
        // restricted. For example, PLAIN with skin 0 is hidden, and PLAIN with skin 5 is shown
        // only if restricted. Other kinds need only avatarsEnabled.
        isVisible = avatarsEnabled && (kind != Avatar.PLAIN && kind != Avatar.PLAIN_LEVELED && kind != Avatar.PLAIN_ALT || color == -1 || color != 0 && restricted);
        labels.set(unit.name, unit.nameBytes, unit.nameStyle);
        renderTarget.set(XpCurve.levelForSlow(unit.accountStats.xp), unit.playerId, unit.accountName, ignored, friends, highlighted, unit.accountStatus, gameMode, showLevels, showClans, showRanks, showTitles, showStats, unit.accountNameBytes, unit.skinData);
        // A muted player's chat bubble is not updated and keeps whatever it held before.
        if (!muted.contains(unit.playerId))
            nameTag.set(unit.lastMessageTime, unit.chatText);

        final String caption = unit.petName;
        // The pet name texture is rebuilt only when the text differs from its cached LabelKey, so
        // an unchanged name costs a string comparison per frame.
        if (!((LabelKey) primaryTexture.state).text.equals(caption))
        {
            primaryTexture.update(primaryTexture.state = new LabelKey(caption), true);
        }
        final String caption2 = unit.secondPetName;
        if (!((LabelKey) secondaryTexture.state).text.equals(caption2))
        {
            secondaryTexture.update(secondaryTexture.state = new LabelKey(caption2), true);
        }

        // Badge and rarity are cleared when their toggles are off, so switching a toggle off drops
        // the request at once.
        if (showBadge)
        {
            anchorX.setBadge(ItemType2.fromId(unit.halo.id));
        } else
        {
            anchorX.clear(true);
        }

        if (showRarity)
        {
            drag.setRarity(TerrainType.fromId(unit.hat.index));
        } else
        {
            drag.clear(true);
        }
        // A gradientId of 0 or below leaves the current gradient untouched rather than clearing
        // it. A positive id reloads only when it differs from the stored pair's first value.
        if (gradientId > 0)
        {
            if (((IntPair) gradient.state).first != gradientId)
            {
                gradient.update(gradient.state = new IntPair(gradientId, 1), true);
            }
        }

        if (isVisible)
        {
            // Multi-body avatars get one IconLoader per body. Without allowMultiple the count is
            // capped at 1, so bodyCount 3 gives a single loader.
            int amt = kind.bodyCount;
            if (amt > 0 && !allowMultiple)
                amt = 1;

            if (amt > 0)
            {
                // New loaders are created with their list index. Surplus ones are removed from the
                // end and released so that their resources go too.
                if (currentList.size() != amt)
                {
                    while (currentList.size() < amt)
                        currentList.add(new IconLoader(currentList.size(), resources));
                    while (currentList.size() > amt)
                        ((IconLoader) currentList.remove(currentList.size() - 1)).release();
                }

                // Every loader is told the current kind on each call, so an avatar change takes
                // effect in the same frame.
                for (int index = 0; index < currentList.size(); index++)
                {
                    ((IconLoader) currentList.get(index)).setItem(kind);
                }
            }
            else
            {
                // Single-body avatars (bodyCount 0 or less) load through the body loader. The
                // custom bitmap is used only if images are enabled and the side's custom-skin flag
                // is set.
                bodies.setRequest(restricted, activeColor, kind, teamSkin, imagesEnabled && customSkin);

                if (kind == Avatar.LAYERED_1 || kind == Avatar.LAYERED_2 || kind == Avatar.LAYERED_3 || kind == Avatar.LAYERED_4 || kind == Avatar.LAYERED_5 || kind == Avatar.LAYERED_6 || kind == Avatar.LAYERED_7 || kind == Avatar.LAYERED_8)
                {
                    // LAYERED avatars also request a second layer, which never uses the custom
                    // bitmap.
                    nextInterpolator.setRequest(restricted, activeColor, kind, teamSkin, false);
                }
            }
        }
        else
        {
            // A hidden avatar clears both loaders and releases and drops every IconLoader of the
            // current side.
            bodies.clear(true);
            nextInterpolator.clear(true);

            for (int index = 0; index < currentList.size(); index++)
            {
                ((IconLoader) currentList.get(index)).release();
            }
            currentList.clear();
        }

        final float fade = alphaScale;
        // Drains the spawn cooldown and clamps it at 0. For example, 0.05 with delta 0.016 leaves
        // 0.034, and 0.01 with the same delta clamps to 0. A cooldown already at 0 is left alone.
        if (fade > 0.0F && (alphaScale = fade - delta) < 0.0F)
        {
            alphaScale = 0.0F;
        }

        final ParticleType unitCategory = unit.particle;
        int categoryImage;
        // The trail is hidden only when the particle type is NONE, the variant is not −1, and the
        // variant is 0 or the view is unrestricted. With NONE, variant −1 is shown, variant 0 is
        // hidden, and variant 7 is shown only when restricted.
        final boolean categoryShown = !(unitCategory == ParticleType.NONE && (categoryImage = unit.particleVariant) != -1 && (categoryImage == 0 || !restricted));

        if (categoryShown)
            arrowFader.setBitmapRequest(restricted, unit.particleVariant, Skin.fromIndex(unitCategory.id), trailBitmap, imagesEnabled && customTrail);
        else
        {
            arrowFader.clear(true);
        }

        final byte flags = unit.flags;
        boolean dirty;
        // Redraw is forced when flag bit 0, bit 1 or bit 0x20 is set, when fadeTime is positive,
        // or when a non-zero skin meets a single-body avatar. Otherwise it needs avatars and
        // effects enabled plus an animated or translucent kind, or a custom skin bitmap on a
        // single-body avatar.
        if ((flags & 1) == 0 && (flags & 2) == 0)
        {
            final int smoke = flags & 0x20;
            if (smoke == 0 && (smoke != 0 || !(unit.fadeTime > 0.0F)) && (activeColor == 0 || kind.bodyCount != 0))
            {
                dirty = avatarsEnabled && avatarEffects && (kind.animated || kind.translucent || imagesEnabled && customSkin && teamSkin != null && kind.bodyCount == 0);
            }
            else
                dirty = true;
        }
        else
            dirty = true;
        isDirty = dirty;

        // Selects the per-frame name effect by the ordinal of unit.nameEffect. Ordinals not listed
        // do nothing.
        final byte face = (byte) unit.nameEffect.ordinal();
        switch (face)
        {
        case 1:
        case 2:
        {
            // Chance per call of picking a new target colour: speed/60 for effect 1 and twice that
            // for effect 2. For example, speed 30 gives 0.5 for effect 1 and 1.0 for effect 2.
            final float chance = (face == 2 ? speed * 2.0F : speed * 1.0F) / 60.0F;
            if (random.nextFloat() < chance)
            {
                // The new target has each channel in 50 to 255, converted to GL floats in rgba.
                GameView.toGlColor(rgba, Color.rgb(random.nextInt(206) + 50, random.nextInt(206) + 50, random.nextInt(206) + 50));
            }
            // Only components more than 0.01 away are moved, using ViewHelpers.scaledOffset with
            // rate 0.05 and speed. Each component is then clamped to 0 to 1.
            for (int p = 0; p < currentColor.length; p++)
            {
                if (Math.abs(currentColor[p] - rgba[p]) > 0.01F)
                {
                    final float value = currentColor[p];
                    //move each color component towards the target color
                    currentColor[p] = ViewHelpers.scaledOffset(rgba[p], value, 0.05F, speed, value);
                }
                if (currentColor[p] < 0.0F)
                    currentColor[p] = 0.0F;
                if (currentColor[p] > 1.0F)
                    currentColor[p] = 1.0F;
            }
            break;
        }
        case 3:
        case 5:
        {
            // A cycle takes 4 units of delta here and 2 in the next case. For example, 0.9 plus
            // 0.5/4 is 1.025, which wraps to 0.025. Subtracting 1 only once keeps the value below
            // 1 as long as one step stays below 1.
            final float next = delta / 4.0F + gravity;
            gravity = next;
            if (next >= 1.0F)
                gravity = next - 1.0F;
            break;
        }
        case 4:
        case 6:
        {
            final float next = delta / 2.0F + gravity;
            gravity = next;
            if (next >= 1.0F)
                gravity = next - 1.0F;
            break;
        }
        default:
            break;
        }

        // Same hide rule as the trail: with Pet.NONE the pet is shown only for skin −1 or a
        // non-zero skin while restricted. Any real pet is shown while pets are enabled.
        boolean petShown;
        if (petsEnabled)
        {
            if (unit.pet == Pet.NONE)
            {
                final int id = unit.petSkin;
                petShown = !(id != -1 && (id == 0 || !restricted));
            }
            else
                petShown = true;
        }
        else
            petShown = false;
        isAnimating = petShown;

        if (isAnimating)
        {
            // The icon request uses the Emblem for the pet's id and the custom pet bitmap only
            // when images and customPet are both on.
            leftRingFader.setIconRequest(restricted, unit.petSkin, Emblem.byIndex(unit.pet.id), petBitmap, imagesEnabled && customPet);
            anchorY.setIconId(unit.pet.getCode());
        }
        else
        {
            leftRingFader.clear(true);
            anchorY.clear(true);
        }

        boolean pet2Shown;
        if (petsEnabled)
        {
            if (unit.secondPet == Pet.NONE)
            {
                final int id = unit.secondPetSkin;
                pet2Shown = !(id != -1 && (id == 0 || !restricted));
            }
            else
                pet2Shown = true;
        }
        else
            pet2Shown = false;
        isLocked = pet2Shown;

        if (isLocked)
        {
            rightRingFader.setIconRequest(restricted, unit.secondPetSkin, Emblem.byIndex(unit.secondPet.id), petBitmap2, imagesEnabled && customPet2);
            rightPulse.setIconId(unit.secondPet.getCode());
        }
        else
        {
            rightRingFader.clear(true);
            rightPulse.clear(true);
        }
        // Companion movement runs only while pets are enabled. Otherwise both targets are set to
        // null below, and the next enable snaps them onto their cell.
        if (petsEnabled)
        {
            // The move modes are refreshed each frame so that the transform switch below follows
            // pet changes.
            leftRig.moveMode = unit.pet;
            activeSprites.moveMode = unit.secondPet;
            // Counts the shown pets. With two, each companion is offset by 22.5° to opposite
            // sides.
            int numRings = isAnimating ? 1 : 0;
            if (isLocked)
                ++numRings;
            for (int index = 1; index <= 2; index++)
            {
                final Pet emLevel = index == 1 ? unit.pet : unit.secondPet;
                final int sat = index == 1 ? unit.petSkin : unit.secondPetSkin;

                // A companion is moved when a pet is set or its skin id is non-zero. This is a
                // looser test than the display rule above, so a hidden pet with a non-zero skin
                // still moves.
                if (emLevel != Pet.NONE || sat != 0)
                {
                    final Projectile sat1 = index == 1 ? leftRig : activeSprites;
                    final Circle mc = sat1.target;
                    // Companions follow the player's largest cell.
                    final PlayerCell2 target = unit.getLargestCell();

                    // The target is refreshed when there is none, when it stopped, or when a
                    // different cell is now largest. Position snaps onto the cell only on first
                    // attach, so later switches make the companion travel.
                    if (mc == null || mc.isStopped() || mc != target)
                    {
                        sat1.target = target;
                        if (target != null && mc == null)
                        {
                            sat1.posX = target.x;
                            sat1.posY = target.y;
                        }
                    }

                    if (target == null)
                    {
                        // With no cell to follow, the remaining steps for this companion are
                        // skipped, leaving its position as it was.
                        continue;
                    }
                    // The companion's target radius is twice StatsHelper.safeSqrt of the cell
                    // mass.
                    sat1.radius = StatsHelper.safeSqrt(target.getMass()) * 2.0F;

                    // The orbit angle comes from the heading stored in the sprite effect at the
                    // cell's level, so the level must index effects.
                    float rads = effects[target.level].heading;
                    if (numRings > 1)
                    {
                        if (index == 1)
                            rads += StatsHelper.degreesToRadians(22.5F);
                        else
                            rads -= StatsHelper.degreesToRadians(22.5F);
                    }
                    // The companion stands off by twice its radius beyond the cell edge. For
                    // example, radius 10 and cell radius 40 give 60.
                    final float dist = sat1.radius * 2.0F + target.radius;
                    // The trail point is dist from the cell, on the side opposite the heading's
                    // cosine in x. Its y comes from ViewHelpers.mapScaleOffset.
                    sat1.trailX = -StatsHelper.cosineOf(rads) * dist + target.x;
                    final float trailY = sat1.trailY = ViewHelpers.mapScaleOffset(rads, dist, target.y);
                    final float dx = sat1.trailX - sat1.posX;
                    final float dy = trailY - sat1.posY;
                    // Squared gap to the trail point. It is compared below with the linear value 4
                    // × radius, so radius 10 means "farther than about 6.3 units".
                    final float dist2 = dy * dy + dx * dx;

                    //use a hybrid model of moving and popping around if too far away
                    final float wobble = sat1.wobble;
                    // wobble counts down by delta and stops at −1/3, which marks the end of the
                    // pause between wobbles.
                    if (wobble > -0.33333334F)
                        sat1.wobble = wobble - delta;
                    if (dist2 > sat1.radius * 4.0F)
                    {
                        // Far away, the companion moves toward the trail point by a step
                        // proportional to delta and to twice safeSqrt of the squared gap, so it
                        // closes larger gaps faster.
                        final float dist3 = StatsHelper.safeSqrt(dist2) * 2.0F;
                        final float angle = StatsHelper.atan2Angle(dy, dx);
                        sat1.posX = StatsHelper.cosineOf(angle) * dist3 * delta + sat1.posX;
                        sat1.posY = StatsHelper.sineOf(angle) * dist3 * delta + sat1.posY;
                        // It turns to face its travel only once no wobble is active. Resetting
                        // wobble to 0 cancels any wobble in progress.
                        if (sat1.wobble <= 0.0F)
                            sat1.spin = angle;
                        sat1.wobble = 0.0F;
                    }
                    else
                    {
                        final float current = sat1.wobble;
                        // A running wobble drifts the companion along wobbleRate at an eighth of
                        // the cell's speed and faces it that way.
                        if (current > 0.0F)
                        {
                            final float dist3 = target.getSpeed() / 8.0F;
                            sat1.posX = StatsHelper.cosineOf(sat1.wobbleRate) * dist3 * delta + sat1.posX;
                            sat1.posY = StatsHelper.sineOf(sat1.wobbleRate) * dist3 * delta + sat1.posY;
                            sat1.spin = sat1.wobbleRate;
                        }
                        else if (current <= -0.33333334F)
                        {
                            // After the pause a new wobble starts, lasting 0.5 to 1.0 units of
                            // delta. Its heading lies within ±π/4 of the direction from atan2Angle
                            // toward the trail point.
                            sat1.wobble = random.nextFloat() * 1.0F / 2.0F + 0.5F;
                            final float angle = StatsHelper.atan2Angle(dy, dx);
                            sat1.wobbleRate = (random.nextFloat() * 2.0F - 1.0F) * 3.1415927F / 4.0F + angle;
                        }
                    }

                    // Keeps the previous and current positions, shifting the older one into startX
                    // and startY.
                    sat1.startX = sat1.prevX;
                    sat1.startY = sat1.prevY;
                    sat1.prevX = sat1.posX;
                    sat1.prevY = sat1.posY;
                    final float currentRadius = sat1.currentRadius;
                    // The drawn radius eases a third of the way to the target each call. For
                    // example, 12 toward 18 becomes 14.
                    sat1.currentRadius = (sat1.radius - currentRadius) / 3.0F + currentRadius;

                    final byte id = sat1.moveMode.id;
                    final Transform specialTf = sat1.transform;
                    // Each pet move mode writes the companion's Transform. left takes angles, and
                    // top, scaleY and skewY take offsets and scales.
                    switch (id)
                    {
                    case 32:
                    {
                        // Turn speed follows a triangle wave over 480 frames, from 0 to −30 and
                        // back. For example, frames 120 and 360 both give −15, applied as a change
                        // per delta.
                        final float step = -((frame % 480 < 240 ? frame % 240 / 240.0F : (240 - frame % 240) / 240.0F) * 30.0F);
                        specialTf.left = step * delta + specialTf.left;
                        specialTf.scaleX = 1.0F;
                        specialTf.top = 0.0F;
                        specialTf.scaleY = 1.0F;
                        specialTf.skewY = 1.0F;
                        break;
                    }
                    case 65:
                        // Constant spin of π per unit of delta.
                        specialTf.left = delta * 3.1415927F + specialTf.left;
                        specialTf.scaleX = 1.0F;
                        specialTf.top = 0.0F;
                        specialTf.scaleY = 1.0F;
                        specialTf.skewY = 1.0F;
                        break;
                    case 66:
                        // For the first 60 of every 120 frames the facing jitters by ±0.15 every 3
                        // frames. The rest of the time it faces the travel direction minus π/2.
                        if (frame % 120 < 60)
                            specialTf.left = sat1.spin - 1.5707964F + (frame % 6 < 3 ? -0.15F : 0.15F);
                        else
                            specialTf.left = sat1.spin - 1.5707964F;
                        specialTf.scaleX = 1.0F;
                        specialTf.top = 0.0F;
                        specialTf.scaleY = 1.0F;
                        specialTf.skewY = 1.0F;
                        break;
                    case 70:
                        specialTf.left = 0.0F;
                        specialTf.scaleX = 1.0F;
                        // top bounces between −0.25 and 0.25 using the absolute StatsHelper.sineOf
                        // of a phase that completes 2π every 60 frames.
                        specialTf.top = Math.abs(StatsHelper.sineOf(frame % 60 / 60.0F * 3.1415927F * 2.0F)) * 0.5F + -0.25F;
                        specialTf.scaleY = 1.0F;
                        specialTf.skewY = 1.0F;
                        break;
                    case 71:
                    {
                        specialTf.left = 0.0F;
                        specialTf.scaleX = 1.0F;
                        // top climbs from −0.125 at step 0 to about 0.108 at step 14. It then
                        // jumps to 0.125 and falls back to about −0.108 by step 29, using (frame −
                        // 15) mod 30.
                        final int step = frame % 30;
                        if (step < 15)
                            specialTf.top = step * 0.5F / 30.0F + -0.125F;
                        else
                            specialTf.top = (0.5F - (frame - 15) % 30 / 30.0F) * 0.5F + -0.125F;
                        specialTf.scaleY = 1.0F;
                        specialTf.skewY = 1.0F;
                        break;
                    }
                    case 72:
                    {
                        // The facing swings ±π/4 around spin − π/2 over 60 frames: frame 0 gives
                        // spin − 3π/4 and frame 30 gives spin − π/4. top is Float.MIN_NORMAL for
                        // the first half and 0 for the second.
                        final int num2 = frame % 60;
                        specialTf.left = sat1.spin - (Math.abs(30 - num2) - 15) / 15.0F * 3.1415927F / 4.0F - 1.5707964F;
                        specialTf.scaleX = 1.0F;
                        specialTf.top = num2 < 30 ? 1.1754944e-38F : 0.0F;
                        specialTf.scaleY = 1.0F;
                        specialTf.skewY = 1.0F;
                        break;
                    }
                    case 78:
                    {
                        specialTf.left = 0.0F;
                        specialTf.scaleX = 1.0F;
                        specialTf.top = 0.0F;
                        // alpha is a countdown timer. When it drops below 0 it restarts at 0 to 2
                        // and skewY jumps to 4, then falls by 10 per unit of delta back to 1.
                        if ((specialTf.alpha -= delta) < 0.0F)
                        {
                            specialTf.alpha = random.nextFloat() * 2.0F;
                            specialTf.skewY = 4.0F;
                        }
                        final float skew = specialTf.skewY;
                        if (skew > 1.0F && (specialTf.skewY = skew - 10.0F * delta) < 1.0F)
                            specialTf.skewY = 1.0F;
                        specialTf.scaleY = 1.0F;
                        break;
                    }
                    case 0:
                    case 79:
                    {
                        // Mode 0 faces the travel direction and mode 79 keeps angle 0. Both pulse
                        // scaleY, with skewX as the signed rate.
                        if (id == 0)
                            specialTf.left = sat1.spin - 1.5707964F;
                        else
                            specialTf.left = 0.0F;
                        specialTf.scaleX = 1.0F;
                        specialTf.top = 0.0F;
                        //pulse the vertical scale between 0 and 1
                        final float scale = specialTf.skewX * delta + specialTf.scaleY;
                        specialTf.scaleY = scale;
                        // At each limit scaleY is clamped and skewX flips sign, so scaleY ramps
                        // between 0 and 1 taking one unit of delta per ramp.
                        if (scale > 1.0F)
                        {
                            specialTf.scaleY = 1.0F;
                            specialTf.skewX = -1.0F;
                        }
                        else if (scale < 0.0F)
                        {
                            specialTf.scaleY = 0.0F;
                            specialTf.skewX = 1.0F;
                        }
                        specialTf.skewY = 1.0F;
                        break;
                    }
                    default:
                        // Any other mode simply faces the travel direction turned by −π/2.
                        specialTf.left = sat1.spin - 1.5707964F;
                        specialTf.scaleX = 1.0F;
                        specialTf.top = 0.0F;
                        specialTf.scaleY = 1.0F;
                        specialTf.skewY = 1.0F;
                        break;
                    }
                }
            }
        }
        else
        {
            // Dropping the targets makes the next enabled frame treat both companions as newly
            // attached and snap them onto their cell.
            leftRig.target = null;
            activeSprites.target = null;
        }

        if (alwaysSpawn)
        {
            // SCATTER avatars redraw every sprite effect's velocity and acceleration in random
            // directions on each call. The velocity magnitude comes from randomInRange(0.1, 0.25),
            // and the acceleration is below 0.075.
            if (kind == Avatar.SCATTER_1 || kind == Avatar.SCATTER_2 || kind == Avatar.SCATTER_3 || kind == Avatar.SCATTER_4 || kind == Avatar.SCATTER_5 || kind == Avatar.SCATTER_6)
            {
                for (int index = 0; index < effects.length; index++)
                {
                    final SpriteEffect ip = effects[index];

                    final float newDegree = DialogHelper.randomScaled(random, 3.1415927F, 2.0F);
                    final float power = ViewHelpers.randomInRange(random, 0.1F, 0.25F);
                    ip.velX = StatsHelper.cosineOf(newDegree) * power;
                    ip.velY = StatsHelper.sineOf(newDegree) * power;

                    final float newDegree1 = DialogHelper.randomScaled(random, 3.1415927F, 2.0F);
                    final float power1 = random.nextFloat() * 0.075F;
                    ip.accelX = StatsHelper.cosineOf(newDegree1) * power1;
                    ip.accelY = StatsHelper.sineOf(newDegree1) * power1;
                }
            }
        }

        // Emission stops here unless the caller asked for particles, the avatar always emits, or
        // alwaysSpawn is set.
        if (!spawnParticles && !kind.alwaysParticles && !alwaysSpawn)
        {
            return;
        }
        final byte side = unit.skinPhase;
        if (side == 0)
        {
            // The side's particle flag is cleared first and set again only if a reason below still
            // applies.
            isRunning = false;
        }
        else
        {
            isReversed = false;
        }
        // A shown trail keeps the side active. Otherwise it stays active only when particles are
        // enabled, the kind is not SCATTER_5, and the avatar has a level of 50 or more, any effect
        // id other than −1, or alwaysParticles.
        if (categoryShown)
        {
            if (side == 0)
                isRunning = true;
            else
                isReversed = true;
        }
        else if (kind != Avatar.SCATTER_5 && particlesEnabled
            && (kind.requiredLevel >= 50 || kind.pelletEffect != -1 || kind.flameEffect != -1 || kind.speedEffect != -1 || kind.virusEffect != -1
                || kind.itemEffect != -1 || kind.chaosEffect != -1 || kind.gravityEffect != -1 || kind.magnetEffect != -1
                || kind.nucleusEffect != -1 || kind.ghostEffect != -1 || kind.iridescentEffect != -1 || kind.cloudEffect != -1
                || kind.alwaysParticles))
        {
            if (side == 0)
                isRunning = true;
            else
                isReversed = true;
        }
        // An inactive side emits nothing unless alwaysSpawn overrides it.
        if (!isSideActive(side) && !alwaysSpawn)
            return;

        int particleType;
        // The default particle type is 1, or 29 for kinds in the RANGED range, RANGED_EXTRA, or
        // requiredLevel above 999. The branches below may replace it.
        if ((kind.sortIndex() < Avatar.RANGED_FIRST.sortIndex() || kind.sortIndex() > Avatar.RANGED_LAST.sortIndex()) && kind != Avatar.RANGED_EXTRA && kind.requiredLevel <= 999)
            particleType = 1;
        else
            particleType = 29;

        final Avatar current = kind;
        final int avatarLevel = current.requiredLevel;
        if (avatarLevel != -1)
        {
            // Uses L = max(player level, avatar level). count is ceil(1 − e^(−(L−50)/60)) × 16.
            // For example, L 70 gives ceil(0.28) × 16 = 16, L 50 gives 0, and L 0 gives
            // ceil(−1.30) × 16 = −16. Results are only 16, 0 or negative multiples of 16.
            count = (int) (Math.ceil(1.0F - StatsHelper.safePow(2.7182817F, (Math.max(XpCurve.levelForSlow(unit.accountStats.xp), avatarLevel) - 50.0F) / 30.0F * -0.5F)) * 16.0);

            // Two leveled kinds override the particle type. Other leveled kinds keep the default
            // from above.
            if (kind == Avatar.PLAIN_LEVELED)
                particleType = 4;
            else if (kind == Avatar.LEVELED_SPECIAL)
                particleType = 43;
        }
        else if (current.cloudEffect != -1)
        {
            // Cloud avatars pick one of types 26 to 28 uniformly per spawn. Ordinals 454 to 458
            // set count, and other ordinals keep count from an earlier call.
            switch (random.nextInt(3))
            {
            case 0:
                particleType = 26;
                break;
            case 1:
                particleType = 27;
                break;
            case 2:
                particleType = 28;
                break;
            }

            switch (kind.category.ordinal())
            {
            case 454:
                count = 8;
                break;
            case 455:
                count = 16;
                break;
            case 456:
                count = 11;
                break;
            case 457:
                count = 5;
                break;
            case 458:
                count = 14;
                break;
            default:
                break;
            }
        }
        else
        {
            final ProfileIcon avatarCategory = current.category;
            if (current.iridescentEffect != -1)
            {
                // Iridescent tiers map ordinals 414 to 418 to counts 5, 8, 11, 14 and 16. The
                // particle type is 25.
                switch (avatarCategory.ordinal())
                {
                case 414:
                    count = 5;
                    break;
                case 415:
                    count = 8;
                    break;
                case 416:
                    count = 11;
                    break;
                case 417:
                    count = 14;
                    break;
                case 418:
                    count = 16;
                    break;
                default:
                    break;
                }

                particleType = 25;
            }
            else if (current.ghostEffect != -1)
            {
                // Ghost tiers map ordinals 402 to 406 to counts 5 to 16, with particle type 24.
                switch (avatarCategory.ordinal())
                {
                case 402:
                    count = 5;
                    break;
                case 403:
                    count = 8;
                    break;
                case 404:
                    count = 11;
                    break;
                case 405:
                    count = 14;
                    break;
                case 406:
                    count = 16;
                    break;
                default:
                    break;
                }

                particleType = 24;
            }
            else if (current.nucleusEffect != -1)
            {
                // Nucleus tiers use particle type 23. Ordinal 395 maps to 8, out of order with its
                // neighbours.
                switch (avatarCategory.ordinal())
                {
                case 391:
                    count = 5;
                    break;
                case 392:
                    count = 11;
                    break;
                case 393:
                    count = 14;
                    break;
                case 394:
                    count = 16;
                    break;
                case 395:
                    count = 8;
                    break;
                default:
                    break;
                }

                particleType = 23;
            }
            else if (current == Avatar.STREAM_1 || current == Avatar.STREAM_2 || current == Avatar.STREAM_3 || current == Avatar.STREAM_4 || current == Avatar.STREAM_5)
            {
                // Each spawn draws one of types 31 to 33, with a fixed count of 10.
                switch (random.nextInt(3))
                {
                case 0:
                    particleType = 31;
                    break;
                case 1:
                    particleType = 32;
                    break;
                case 2:
                    particleType = 33;
                    break;
                }

                count = 10;
            }
            else if (current == Avatar.BURST_1 || current == Avatar.BURST_2 || current == Avatar.BURST_3 || current == Avatar.LAYERED_8 || current == Avatar.BURST_4 || current == Avatar.BURST_5)
            {
                // One of types 40 to 42. Type 42 reaches emit's case 41 and stays white.
                switch (random.nextInt(3))
                {
                case 0:
                    particleType = 41;
                    break;
                case 1:
                    particleType = 40;
                    break;
                case 2:
                    particleType = 42;
                    break;
                }

                count = 10;
            }
            else if (current == Avatar.SHOWER_SIX)
            {
                // One of six types, 34 to 39, drawn uniformly per spawn.
                switch (random.nextInt(6))
                {
                case 0:
                    particleType = 34;
                    break;
                case 1:
                    particleType = 35;
                    break;
                case 2:
                    particleType = 36;
                    break;
                case 3:
                    particleType = 37;
                    break;
                case 4:
                    particleType = 38;
                    break;
                case 5:
                    particleType = 39;
                    break;
                }

                count = 10;
            }
            else if (current == Avatar.SHOWER_FOUR_1 || current == Avatar.SHOWER_FOUR_2)
            {
                switch (random.nextInt(4))
                {
                case 0:
                    particleType = 36;
                    break;
                case 1:
                    particleType = 37;
                    break;
                case 2:
                    particleType = 38;
                    break;
                case 3:
                    particleType = 39;
                    break;
                }

                count = 10;
            }
            else if (current == Avatar.SHOWER_SINGLE)
            {
                count = 10;

                particleType = 35;
            }
            else if (current == Avatar.SHOWER_PAIR)
            {
                // A coin flip between type 34 and the nucleus type 23.
                particleType = random.nextBoolean() ? 34 : 23;

                count = 10;
            }
            else if (current == Avatar.TRIO_1 || current == Avatar.TRIO_2 || current == Avatar.TRIO_3 || current == Avatar.TRIO_4)
            {
                // One of types 7 to 9. Count depends on the category, and unlisted ordinals keep
                // the earlier count.
                switch (random.nextInt(3))
                {
                case 0:
                    particleType = 7;
                    break;
                case 1:
                    particleType = 8;
                    break;
                case 2:
                    particleType = 9;
                    break;
                }

                switch (kind.category.ordinal())
                {
                case 294:
                    count = 5;
                    break;
                case 705:
                    count = 15;
                    break;
                case 296:
                    count = 11;
                    break;
                case 297:
                    count = 16;
                    break;
                default:
                    break;
                }
            }
            else if (current == Avatar.SPLASH_1 || current == Avatar.SPLASH_2 || current == Avatar.SPLASH_3)
            {
                // One of types 10 to 12, with count set only for ordinals 293, 295 and 298.
                switch (random.nextInt(3))
                {
                case 0:
                    particleType = 10;
                    break;
                case 1:
                    particleType = 11;
                    break;
                case 2:
                    particleType = 12;
                    break;
                }
                switch (kind.category.ordinal())
                {
                case 293:
                    count = 8;
                    break;
                case 295:
                    count = 14;
                    break;
                case 298:
                    count = 16;
                    break;
                default:
                    break;
                }
            }
            else if (current.pelletEffect != -1)
            {
                // Pellet tiers use particle type 2, whose pickAngle range is 0 to π/2.
                switch (avatarCategory.ordinal())
                {
                case 669:
                case 671:
                case 673:
                    count = 16;
                    break;
                case 216:
                    count = 5;
                    break;
                case 217:
                    count = 8;
                    break;
                case 218:
                    count = 11;
                    break;
                case 219:
                    count = 14;
                    break;
                case 220:
                    count = 16;
                    break;
                default:
                    break;
                }

                particleType = 2;
            }
            else if (current.flameEffect != -1 || current == Avatar.FLAME_EXTRA)
            {
                // Flame tiers use particle type 3. FLAME_EXTRA joins this branch even without a
                // flame effect id.
                switch (avatarCategory.ordinal())
                {
                case 679:
                case 680:
                    count = 16;
                    break;
                case 696:
                    count = 15;
                    break;
                case 239:
                    count = 5;
                    break;
                case 240:
                    count = 8;
                    break;
                case 241:
                    count = 11;
                    break;
                case 242:
                    count = 14;
                    break;
                case 243:
                    count = 16;
                    break;
                default:
                    break;
                }

                particleType = 3;
            }
            else if (current.virusEffect != -1)
            {
                // Virus avatars share types 7 to 9 with the TRIO kinds but use their own counts.
                switch (random.nextInt(3))
                {
                case 0:
                    particleType = 7;
                    break;
                case 1:
                    particleType = 8;
                    break;
                case 2:
                    particleType = 9;
                    break;
                }
                switch (kind.category.ordinal())
                {
                case 309:
                    count = 15;
                    break;
                case 310:
                    count = 5;
                    break;
                case 311:
                    count = 11;
                    break;
                case 312:
                    count = 7;
                    break;
                case 313:
                    count = 9;
                    break;
                case 314:
                    count = 16;
                    break;
                case 315:
                    count = 13;
                    break;
                default:
                    break;
                }
            }
            else if (current.itemEffect != -1)
            {
                // Item tiers use particle type 14, whose pickAngle range is ±π/4.
                switch (avatarCategory.ordinal())
                {
                case 343:
                    count = 5;
                    break;
                case 344:
                    count = 8;
                    break;
                case 345:
                    count = 11;
                    break;
                case 346:
                    count = 14;
                    break;
                case 347:
                    count = 16;
                    break;
                default:
                    break;
                }

                particleType = 14;
            }
            else if (current.chaosEffect != -1)
            {
                // Chaos avatars draw one of types 15 to 20 per spawn.
                switch (random.nextInt(6))
                {
                case 0:
                    particleType = 15;
                    break;
                case 1:
                    particleType = 16;
                    break;
                case 2:
                    particleType = 17;
                    break;
                case 3:
                    particleType = 18;
                    break;
                case 4:
                    particleType = 19;
                    break;
                case 5:
                    particleType = 20;
                    break;
                }

                switch (kind.category.ordinal())
                {
                case 746:
                    count = 16;
                    break;
                case 348:
                    count = 5;
                    break;
                case 349:
                    count = 8;
                    break;
                case 350:
                    count = 11;
                    break;
                case 351:
                    count = 14;
                    break;
                case 352:
                    count = 16;
                    break;
                default:
                    break;
                }
            }
            else if (current.gravityEffect != -1)
            {
                // Gravity tiers use particle type 21.
                switch (avatarCategory.ordinal())
                {
                case 353:
                    count = 5;
                    break;
                case 354:
                    count = 8;
                    break;
                case 355:
                    count = 11;
                    break;
                case 356:
                    count = 14;
                    break;
                case 357:
                    count = 16;
                    break;
                default:
                    break;
                }

                particleType = 21;
            }
            else if (current.magnetEffect != -1)
            {
                // Magnet tiers use particle type 22. emit has no case for ordinals 366 to 370, so
                // their particles keep the white, motionless defaults.
                switch (avatarCategory.ordinal())
                {
                case 366:
                    count = 5;
                    break;
                case 367:
                    count = 8;
                    break;
                case 368:
                    count = 11;
                    break;
                case 369:
                    count = 14;
                    break;
                case 370:
                    count = 16;
                    break;
                default:
                    break;
                }

                particleType = 22;
            }
            else
            {
                // Fallback for avatars with no effect id. The listed ordinals set count and
                // sometimes the type, and any other ordinal sets count to 0, which ends the call
                // below.
                switch (avatarCategory.ordinal())
                {
                case 260:
                    count = 10;
                    particleType = 5;
                    break;
                case 262:
                    count = 10;
                    particleType = 6;
                    break;
                case 292:
                    count = 8;
                    particleType = 13;
                    break;
                case 775:
                    count = 10;
                    particleType = 30;
                    break;
                case 876:
                    count = 10;
                    particleType = 1;
                    break;
                case 805:
                case 875:
                case 877:
                case 878:
                    count = 10;
                    particleType = 29;
                    break;
                case 879:
                case 1017:
                case 1048:
                    count = 15;
                    particleType = 29;
                    break;
                case 280:
                case 281:
                case 304:
                case 364:
                case 386:
                case 389:
                case 399:
                case 733:
                    count = 10;
                    break;
                case 376:
                    count = 12;
                    break;
                case 373:
                case 377:
                case 390:
                case 494:
                case 585:
                case 685:
                case 686:
                case 687:
                case 688:
                case 689:
                case 690:
                case 691:
                case 692:
                case 693:
                case 694:
                case 695:
                case 697:
                case 698:
                case 699:
                case 700:
                case 701:
                case 702:
                case 703:
                case 704:
                case 706:
                case 707:
                case 708:
                case 709:
                case 710:
                case 711:
                case 726:
                case 732:
                case 739:
                case 797:
                case 807:
                case 887:
                case 1050:
                case 1051:
                case 1052:
                case 1057:
                    count = 15;
                    break;
                case 721:
                case 722:
                    // Same stepped formula as the leveled branch, but it reads kind.requiredLevel, so the
                    // result is still only 0, 16 or a negative multiple of 16 before clamping.
                    count = (int) (Math.ceil(1.0F - StatsHelper.safePow(2.7182817F, (Math.max(XpCurve.levelForSlow(unit.accountStats.xp), kind.requiredLevel) - 50.0F) / 30.0F * -0.5F)) * 16.0);
                    break;
                default:
                    count = 0;
                    break;
                }
            }
        }

        // A shown trail guarantees at least 8 particles. The cap keeps count at 16 or below.
        if (categoryShown && count <= 8)
            count = 8;
        if (count > 16)
            count = 16;
        // A zero or negative count turns the side's particle flag off and spawns nothing.
        if (count <= 0)
        {
            count = 0;

            if (unit.skinPhase == 0)
                isRunning = false;
            else
                isReversed = false;

            return;
        }

        if (unit.cellCount > 0)
        {
            // A particle is emitted only after the cooldown has run out and while flag bit 0x20 is
            // clear.
            if (alphaScale <= 0.0F && (unit.flags & 0x20) == 0)
            {
                // Only cells that have not stopped are counted.
                float totalMass = 0.0F;
                float largest = 0.0F;
                for (int index = 0; index < unit.cells.length; index++)
                {
                    final PlayerCell2 cell = unit.cells[index];
                    if (!cell.isStopped())
                    {
                        final float mass = cell.getMass();
                        totalMass += mass;
                        if (mass > largest)
                            largest = mass;
                    }
                }
                // Below half of GameRoom.SPAWN_MASS in total nothing is emitted, and the cooldown
                // stays at 0, so the check repeats next call.
                if (totalMass < GameRoom.SPAWN_MASS / 2.0F)
                    return;

                //pick a cell with a chance proportional to its mass
                final float pick = random.nextFloat() * totalMass;
                // Cumulative walk for the weighted pick. For example, masses 30 and 10 give a
                // total of 40, and a pick of 35 passes the first cell (sum 30) and lands on the
                // second (sum 40).
                float sum = 0.0F;
                PlayerCell2 chosen = null;
                for (int index = 0; index < unit.cells.length; index++)
                {
                    final PlayerCell2 cell = unit.cells[index];
                    if (!cell.isStopped())
                    {
                        sum += cell.getMass();
                        if (pick < sum)
                        {
                            chosen = cell;
                            break;
                        }
                    }
                }
                // The chosen cell's level selects the sprite effect handed to emit, which also
                // restarts the cooldown.
                if (chosen != null)
                    emit(particleType, unit, chosen, effects[chosen.level]);
                return;
            }
        }
    }

    /**
     * Side 0 reads isRunning and every other side value reads isReversed, matching how updateUnit
     * sets them.
     */
    public final boolean isSideActive(final byte side)
    {
        if (side == 0)
            return isRunning;
        return isReversed;
    }

    /**
     * Returns the particle angle for a type. The level_ball category always gets 0, and the
     * sixteenth ParticleType value overrides the result with the heading-based range. Random draws
     * happen even when the result is then discarded.
     */
    public final float pickAngle(final Player unit, final int angleType, final SpriteEffect effect)
    {
        float e;

        switch (angleType)
        {
        case 1:
        case 4:
            // A full random angle from DialogHelper.randomScaled, used for types 1 and 4.
            e = DialogHelper.randomScaled(random, 3.1415927F, 2.0F);
            break;
        case 2:
            // The −π/4 and +π/4 cancel, so type 2 covers 0 to just below π/2.
            e = random.nextFloat() * 3.1415927F / 2.0F - 0.7853982F + 0.7853982F;
            break;
        case 3:
            // 0.19634955 is π/16, so type 3 covers −π/16 to just below π/16.
            e = random.nextFloat() * 3.1415927F / 8.0F - 0.19634955F;
            break;
        case 14:
            // Type 14 covers −π/4 to just below π/4.
            e = random.nextFloat() * 3.1415927F / 2.0F - 0.7853982F;
            break;
        case 23:
        case 24:
        case 25:
        case 29:
        case 31:
        case 32:
        case 33:
        case 34:
        case 35:
        case 36:
        case 37:
        case 38:
        case 39:
        case 40:
        case 41:
        case 42:
            e = DialogHelper.randomScaled(random, 3.1415927F, 2.0F);
            break;
        case 30:
        {
            // A quarter-turn window starting π/8 before −heading − π/2, so it is centred on
            // −heading − π/2 for the sprite effect passed in.
            final float start = -effect.heading - 1.5707964F - 0.3926991F;
            e = random.nextFloat() * 3.1415927F / 4.0F + start;
            break;
        }

        default:
            // Any unlisted type, including 5 to 13, gets angle 0.
            e = 0.0F;
            break;
        }

        float angle = 0.0F;
        if (kind.category != ProfileIcon.level_ball)
            angle = e;

        // This particle type always uses the heading window, replacing the level_ball zero as
        // well.
        if (unit.particle == ParticleType.VALUES[15])
        {
            final float start = -effect.heading - 1.5707964F - 0.3926991F;
            angle = random.nextFloat() * 3.1415927F / 4.0F + start;
        }

        return angle;
    }}
