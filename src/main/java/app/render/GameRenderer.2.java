package app.render;

import account.AccountSettings;
import background.BackgroundResources;
import app.bitmaps.BitmapTextureCache;
import app.bitmaps.BoardRenderer;
import app.bitmaps.ChatBubbleRenderer;
import app.bitmaps.ColorBitmapLoader;
import app.bitmaps.DotLoader;
import app.bitmaps.ImageLoader;
import app.bitmaps.ItemIconLoader;
import app.bitmaps.PlayerLabelRenderer;
import app.bitmaps.ResourceBitmapLoader;
import app.bitmaps.ScoreRenderer;
import app.bitmaps.Texture;
import app.bitmaps.TierLoader;
import app.bitmaps.TypefaceLabelRenderer;
import app.bitmaps.XpPopupLoader;
import app.dialog.StatsHelper;
import game.GameState;
import app.game.Player;
import app.game.Terrain;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;
import software.torrozo.nebulous.views.GameView;

/**
 * Renderer for GameView. As a GLSurfaceView.Renderer, its frame callbacks run on the GL thread
 * rather than the UI thread.
 */
public final class GameRenderer implements GLSurfaceView.Renderer {
    public boolean enabled;
    public GameState gameState;
    public final GameView gameView;
    public final XpPopupLoader barRenderer;
    public final Texture countLayer;
    public final Texture projMatrixHandle;
    public final DotLoader lightingState;
    public final Texture backgroundTint;
    public final Texture backLayer;
    public final Texture colorHandle;
    public final ScoreRenderer mapSprites;
    public final ResourceBitmapLoader cancelPowerupSprite;
    public final Texture bonusLayer;
    public final Texture carBuffer;
    public final Texture noticeLayer;
    public final Texture combatLayer;
    public final Texture alertLayer;
    public final Texture buildLayer;
    public final Texture shaderBufferL;
    public final Texture endLayer;
    public final Texture lineVbo;
    public final Texture glowHandle;
    public final float[] colorCyan = {0, 1, 1, 1};
    public final float[] colorGreen = {0, 1, 0.2f, 1};
    public final float[] baseColor = {1, 1, 1, 1};
    public final float[] baseColors = {0.5f, 0.5f, 0.5f, 0.5f};
    public final float[] colorBright = {1, 1, 0, 1};
    public final float[] colorDim = {1, 0, 0, 1};
    public final float[] colorTranslucentWhite = {1, 1, 1, 0.5f};
    public final float[] colorBlack = {0, 0, 0, 1};
    public final float[] colorMagenta = {1, 0, 1, 1};
    /**
     * Holds the same values as colorCyan but is a distinct array, so changing one leaves the other
     * unchanged.
     */
    public final float[] colorFriendly = {0, 1, 1, 1};
    public final float[] colorEnemy = {1, 1, 0.5f, 1};
    public final float[] projectionMatrix = {0, 0.5f, 1, 1};
    public final LinkedList bullets = new LinkedList<>();
    public final LinkedList explosions = new LinkedList<>();
    public final LinkedList deferredTasks = new LinkedList<>();
    /**
     * Starts at the current wall-clock time in milliseconds, not at zero.
     */
    public final AtomicLong frameCounterAtomic = new AtomicLong(System.currentTimeMillis());
    public final ColorBitmapLoader cloudTexture = new ColorBitmapLoader(-1);
    public final ColorBitmapLoader detailProgram = new ColorBitmapLoader(0);
    public final ResourceBitmapLoader ballTexture;
    public final ResourceBitmapLoader effectB;
    public final ResourceBitmapLoader brickTexture;
    public final ResourceBitmapLoader boostProgram;
    public final ResourceBitmapLoader dirtTexture;
    public final ResourceBitmapLoader blobToggleSprite;
    public final ResourceBitmapLoader effectF;
    public final ResourceBitmapLoader ejectUltraSprite;
    public final ResourceBitmapLoader bulletTexture;
    public final ResourceBitmapLoader arrowSprite;
    public final BitmapTextureCache detailPaint;
    public final ResourceBitmapLoader arrowWidget;
    public final ResourceBitmapLoader paintSplatterSprite;
    public final ResourceBitmapLoader crossSprite;
    public final ResourceBitmapLoader arrowSprite2;
    public final ResourceBitmapLoader blackHoleSprite;
    public final ResourceBitmapLoader asteroidSprite;
    public final ResourceBitmapLoader crashProgram;
    public final ResourceBitmapLoader dpadSprite;
    public final ResourceBitmapLoader beamTexture2;
    public final ResourceBitmapLoader blackHole4Sprite;
    public final ResourceBitmapLoader effectM;
    public final ResourceBitmapLoader bulletTexture2;
    public final ResourceBitmapLoader circleShader;
    public final ResourceBitmapLoader backgroundNovaSprite;
    public final ResourceBitmapLoader debrisTexture;
    public final ResourceBitmapLoader dustTexture;
    public final ResourceBitmapLoader ejectParticleSprite;
    public final ResourceBitmapLoader bubbleTexture;
    public final ResourceBitmapLoader mistTexture;
    public final ResourceBitmapLoader asteroidLayer;
    public final ResourceBitmapLoader moonTexture;
    public final ResourceBitmapLoader bigDotSprite;
    public final ResourceBitmapLoader dotMaskSprite;
    public final ResourceBitmapLoader achieveArenaSprite;
    public final ResourceBitmapLoader achieveCwSprite;
    public final ResourceBitmapLoader crosshairTexture;
    public final ResourceBitmapLoader mineLayer;
    public final ResourceBitmapLoader beamLayer;
    public final ResourceBitmapLoader pointerTexture;
    public final ResourceBitmapLoader cursorTexture;
    public final ResourceBitmapLoader buttonTexture;
    public final ResourceBitmapLoader glowLayer;
    public final ResourceBitmapLoader emitterLayer;
    public final ResourceBitmapLoader ammoLayer;
    public final ResourceBitmapLoader badgeTexture;
    public final ResourceBitmapLoader bannerTexture;
    public final ResourceBitmapLoader labelTexture;
    public final ResourceBitmapLoader particle34Sprite;
    public final ResourceBitmapLoader beadSprite;
    public final ResourceBitmapLoader beadGoldSprite;
    public final ResourceBitmapLoader beadGreenSprite;
    public final ResourceBitmapLoader beadPurpleSprite;
    public final ResourceBitmapLoader ammoTexture;
    public final ResourceBitmapLoader egg2Sprite;
    public final ResourceBitmapLoader compassTexture;
    public final ResourceBitmapLoader egg4Sprite;
    public final ResourceBitmapLoader egg5Sprite;
    public final ResourceBitmapLoader egg6Sprite;
    public final ResourceBitmapLoader flagTexture;
    public final ResourceBitmapLoader capsuleTexture;
    public final ResourceBitmapLoader candySprite;
    public final ResourceBitmapLoader barrelTexture;
    public final ResourceBitmapLoader cloudLayer;
    public final ResourceBitmapLoader cakePlasmaSprite;
    public final ResourceBitmapLoader cakeXpSprite;
    public final ResourceBitmapLoader dustLayer;
    public final ResourceBitmapLoader background;
    public final ResourceBitmapLoader beaconLayer;
    public final ResourceBitmapLoader exhaustTexture;
    public final ResourceBitmapLoader powerupLayer;
    public final ResourceBitmapLoader fuselageTexture;
    public final ResourceBitmapLoader present3Sprite;
    public final ResourceBitmapLoader barShader;
    public final ResourceBitmapLoader coinParticleSprite;
    public final ResourceBitmapLoader doorTexture;
    public final ResourceBitmapLoader burstEffect;
    public final ResourceBitmapLoader hud;
    public final ResourceBitmapLoader altSpriteType0;
    public final ResourceBitmapLoader altSpriteType1;
    public final ResourceBitmapLoader bombPowerupSprite;
    public final ResourceBitmapLoader pillarTexture;
    public final ResourceBitmapLoader archTexture;
    public final ResourceBitmapLoader laserTexture;
    public final ResourceBitmapLoader effectQ;
    public final ResourceBitmapLoader healPowerupSprite;
    public final ResourceBitmapLoader chainTexture;
    public final ResourceBitmapLoader effectR;
    public final ResourceBitmapLoader gateTexture;
    public final ResourceBitmapLoader clonePowerupSprite;
    public final ResourceBitmapLoader recombinePowerupSprite;
    public final ResourceBitmapLoader labelTexture2;
    public final ResourceBitmapLoader barkTexture;
    public final ResourceBitmapLoader pushPowerupSprite;
    public final ResourceBitmapLoader spriteType12;
    public final ResourceBitmapLoader confusionSprite;
    public final ResourceBitmapLoader attractorPowerupSprite;
    public final ResourceBitmapLoader hookPowerupSprite;
    public final ResourceBitmapLoader graniteTexture;
    public final ResourceBitmapLoader minimapPowerupSprite;
    public final ResourceBitmapLoader concreteTexture;
    public final ResourceBitmapLoader arrowWidget2;
    public final ResourceBitmapLoader paintSplatterSprite2;
    public final ResourceBitmapLoader arrowWidget3;
    public final ResourceBitmapLoader paintSplatterSprite3;
    public final ResourceBitmapLoader asteroidSprite2;
    public final ResourceBitmapLoader asteroidSprite3;
    public final ResourceBitmapLoader asteroidLayer2;
    public final ResourceBitmapLoader asteroidLayer3;
    public final ResourceBitmapLoader asteroidSprite4;
    public final ResourceBitmapLoader dpadSprite2;
    public final ResourceBitmapLoader chainLinkSprite;
    public final ResourceBitmapLoader asteroidSprite5;
    public final ResourceBitmapLoader achieveCwSprite2;
    public final ResourceBitmapLoader asteroidSprite6;
    public final ResourceBitmapLoader bannerTexture2;
    public final ResourceBitmapLoader dpadSprite3;
    public final ResourceBitmapLoader cancelPowerupSprite2;
    public final ResourceBitmapLoader coinTexture;
    public final ResourceBitmapLoader freezeStatusSprite;
    public final ResourceBitmapLoader bombStatusSprite;
    public final ResourceBitmapLoader[] cornerPrograms;
    public final ResourceBitmapLoader beamTexture;
    public final ResourceBitmapLoader attractorAltSprite;
    public final ResourceBitmapLoader blindAltSprite;
    /**
     * The 90 entries are filled from BackgroundResources.abilityDrawableIds in the constructor.
     */
    public final ResourceBitmapLoader[] abilityIconsArray = new ResourceBitmapLoader[90];
    public final ResourceBitmapLoader[] iconSprites = new ResourceBitmapLoader[4];
    public final TierLoader[] layers = new TierLoader[100];
    public final Texture[] modelA2 = new Texture[100];

    /**
     * Every loader, texture and pool slot is created here from gameView's resources. activity
     * supplies skinBitmapLoader to the skin-based pools, so it must already be set when this runs.
     */
    public GameRenderer(GameView gameView, MainActivity activity) {
        this.gameView = gameView;
        this.barRenderer = new XpPopupLoader(gameView.getResources());
        this.countLayer = new Texture(10, gameView.getResources());
        this.projMatrixHandle = new Texture(1, gameView.getResources());
        this.lightingState = new DotLoader(gameView.getResources());
        this.backgroundTint = new Texture(7, gameView.getResources());
        this.backLayer = new Texture(6, gameView.getResources());
        this.colorHandle = new Texture(15, gameView.getResources());
        this.mapSprites = new ScoreRenderer(gameView.getResources());
        this.cancelPowerupSprite = new ResourceBitmapLoader(R.drawable.cancel_powerup, gameView.getResources(), false);
        this.bonusLayer = new Texture(8, gameView.getResources());
        this.carBuffer = new Texture(11, gameView.getResources());
        this.noticeLayer = new Texture(13, gameView.getResources());
        this.combatLayer = new Texture(12, gameView.getResources());
        this.alertLayer = new Texture(5, gameView.getResources());
        this.buildLayer = new Texture(2, gameView.getResources());
        this.shaderBufferL = new Texture(4, gameView.getResources());
        this.endLayer = new Texture(0, gameView.getResources());
        this.lineVbo = new Texture(14, gameView.getResources());
        this.glowHandle = new Texture(3, gameView.getResources());
        this.ballTexture = new ResourceBitmapLoader(R.drawable.eject2, gameView.getResources(), true);
        this.effectB = new ResourceBitmapLoader(R.drawable.eject_charge, gameView.getResources(), false);
        this.brickTexture = new ResourceBitmapLoader(R.drawable.button_speed, gameView.getResources(), false);
        this.boostProgram = new ResourceBitmapLoader(R.drawable.button_recombine, gameView.getResources(), false);
        this.dirtTexture = new ResourceBitmapLoader(R.drawable.button_invis, gameView.getResources(), false);
        this.blobToggleSprite = new ResourceBitmapLoader(R.drawable.button_blob_toggle, gameView.getResources(), false);
        this.effectF = new ResourceBitmapLoader(R.drawable.eject_auto, gameView.getResources(), false);
        this.ejectUltraSprite = new ResourceBitmapLoader(R.drawable.eject_ultra, gameView.getResources(), false);
        this.bulletTexture = new ResourceBitmapLoader(R.drawable.split2, gameView.getResources(), true);
        this.arrowSprite = new ResourceBitmapLoader(R.drawable.split_charge, gameView.getResources(), false);
        this.detailPaint = new BitmapTextureCache();
        this.arrowWidget = new ResourceBitmapLoader(R.drawable.minimap_circle, gameView.getResources(), false);
        this.paintSplatterSprite = new ResourceBitmapLoader(R.drawable.paint_splatter, gameView.getResources(), true);
        this.crossSprite = new ResourceBitmapLoader(R.drawable.x, gameView.getResources(), false);
        this.arrowSprite2 = new ResourceBitmapLoader(R.drawable.arrow, gameView.getResources(), false);
        this.blackHoleSprite = new ResourceBitmapLoader(R.drawable.black_hole_3, gameView.getResources(), true);
        this.asteroidSprite = new ResourceBitmapLoader(R.drawable.asteroid, gameView.getResources(), false);
        this.crashProgram = new ResourceBitmapLoader(R.drawable.quasar, gameView.getResources(), false);
        this.dpadSprite = new ResourceBitmapLoader(R.drawable.dpad_movement, gameView.getResources(), true);
        this.beamTexture2 = new ResourceBitmapLoader(R.drawable.energy_well, gameView.getResources(), true);
        this.blackHole4Sprite = new ResourceBitmapLoader(R.drawable.black_hole_4, gameView.getResources(), false);
        this.effectM = new ResourceBitmapLoader(R.drawable.hole_nebulous, gameView.getResources(), false);
        this.bulletTexture2 = new ResourceBitmapLoader(R.drawable.misc_soccer, gameView.getResources(), false);
        this.circleShader = new ResourceBitmapLoader(R.drawable.nova, gameView.getResources(), true);
        this.backgroundNovaSprite = new ResourceBitmapLoader(R.drawable.background_nova, gameView.getResources(), false);
        this.debrisTexture = new ResourceBitmapLoader(R.drawable.particle, gameView.getResources(), false);
        this.dustTexture = new ResourceBitmapLoader(R.drawable.particle2, gameView.getResources(), false);
        this.ejectParticleSprite = new ResourceBitmapLoader(R.drawable.eject_particle, gameView.getResources(), false);
        this.bubbleTexture = new ResourceBitmapLoader(R.drawable.particle_26, gameView.getResources(), false);
        this.mistTexture = new ResourceBitmapLoader(R.drawable.pumpkin_dot, gameView.getResources(), false);
        this.asteroidLayer = new ResourceBitmapLoader(R.drawable.leafdot, gameView.getResources(), false);
        this.moonTexture = new ResourceBitmapLoader(R.drawable.plasma, gameView.getResources(), false);
        this.bigDotSprite = new ResourceBitmapLoader(R.drawable.bigdot, gameView.getResources(), false);
        this.dotMaskSprite = new ResourceBitmapLoader(R.drawable.dot_mask, gameView.getResources(), true);
        this.achieveArenaSprite = new ResourceBitmapLoader(R.drawable.achieve_arena_particle, gameView.getResources(), false);
        this.achieveCwSprite = new ResourceBitmapLoader(R.drawable.achieve_cw_particle, gameView.getResources(), false);
        this.crosshairTexture = new ResourceBitmapLoader(R.drawable.snowflake1, gameView.getResources(), false);
        this.mineLayer = new ResourceBitmapLoader(R.drawable.snowflake2, gameView.getResources(), false);
        this.beamLayer = new ResourceBitmapLoader(R.drawable.snowflake3, gameView.getResources(), false);
        this.pointerTexture = new ResourceBitmapLoader(R.drawable.snowflake4, gameView.getResources(), false);
        this.cursorTexture = new ResourceBitmapLoader(R.drawable.snowflake5, gameView.getResources(), false);
        this.buttonTexture = new ResourceBitmapLoader(R.drawable.snowflake6, gameView.getResources(), false);
        this.glowLayer = new ResourceBitmapLoader(R.drawable.particle_31, gameView.getResources(), false);
        // This uses the same drawable as bubbleTexture, but each field gets its own loader.
        this.emitterLayer = new ResourceBitmapLoader(R.drawable.particle_26, gameView.getResources(), false);
        this.ammoLayer = new ResourceBitmapLoader(R.drawable.particle_27, gameView.getResources(), false);
        this.badgeTexture = new ResourceBitmapLoader(R.drawable.particle_28, gameView.getResources(), false);
        this.bannerTexture = new ResourceBitmapLoader(R.drawable.particle_32, gameView.getResources(), false);
        this.labelTexture = new ResourceBitmapLoader(R.drawable.particle_33, gameView.getResources(), false);
        this.particle34Sprite = new ResourceBitmapLoader(R.drawable.particle_34, gameView.getResources(), false);
        this.beadSprite = new ResourceBitmapLoader(R.drawable.bead, gameView.getResources(), false);
        this.beadGoldSprite = new ResourceBitmapLoader(R.drawable.bead_gold, gameView.getResources(), false);
        this.beadGreenSprite = new ResourceBitmapLoader(R.drawable.bead_green, gameView.getResources(), false);
        this.beadPurpleSprite = new ResourceBitmapLoader(R.drawable.bead_purple, gameView.getResources(), false);
        this.ammoTexture = new ResourceBitmapLoader(R.drawable.egg1, gameView.getResources(), false);
        this.egg2Sprite = new ResourceBitmapLoader(R.drawable.egg2, gameView.getResources(), false);
        this.compassTexture = new ResourceBitmapLoader(R.drawable.egg3, gameView.getResources(), false);
        this.egg4Sprite = new ResourceBitmapLoader(R.drawable.egg4, gameView.getResources(), false);
        this.egg5Sprite = new ResourceBitmapLoader(R.drawable.egg5, gameView.getResources(), false);
        this.egg6Sprite = new ResourceBitmapLoader(R.drawable.egg6, gameView.getResources(), false);
        this.flagTexture = new ResourceBitmapLoader(R.drawable.raindrop, gameView.getResources(), false);
        this.capsuleTexture = new ResourceBitmapLoader(R.drawable.nebula, gameView.getResources(), false);
        this.candySprite = new ResourceBitmapLoader(R.drawable.particle_candy, gameView.getResources(), false);
        this.barrelTexture = new ResourceBitmapLoader(R.drawable.particle_sun, gameView.getResources(), false);
        this.cloudLayer = new ResourceBitmapLoader(R.drawable.particle_moon, gameView.getResources(), false);
        this.cakePlasmaSprite = new ResourceBitmapLoader(R.drawable.cake_plasma, gameView.getResources(), false);
        this.cakeXpSprite = new ResourceBitmapLoader(R.drawable.cake_xp, gameView.getResources(), false);
        this.dustLayer = new ResourceBitmapLoader(R.drawable.note_1, gameView.getResources(), false);
        this.background = new ResourceBitmapLoader(R.drawable.note_2, gameView.getResources(), false);
        this.beaconLayer = new ResourceBitmapLoader(R.drawable.note_3, gameView.getResources(), false);
        this.exhaustTexture = new ResourceBitmapLoader(R.drawable.spring_leaf, gameView.getResources(), false);
        this.powerupLayer = new ResourceBitmapLoader(R.drawable.present1, gameView.getResources(), false);
        this.fuselageTexture = new ResourceBitmapLoader(R.drawable.present2, gameView.getResources(), false);
        this.present3Sprite = new ResourceBitmapLoader(R.drawable.present3, gameView.getResources(), false);
        this.barShader = new ResourceBitmapLoader(R.drawable.particle_30, gameView.getResources(), false);
        this.coinParticleSprite = new ResourceBitmapLoader(R.drawable.coin_particle, gameView.getResources(), false);
        this.doorTexture = new ResourceBitmapLoader(R.drawable.progressbar, gameView.getResources(), false);
        this.burstEffect = new ResourceBitmapLoader(R.drawable.particle_16, gameView.getResources(), false);
        this.hud = new ResourceBitmapLoader(R.drawable.particle_29, gameView.getResources(), false);
        this.altSpriteType0 = new ResourceBitmapLoader(R.drawable.leaderboards, gameView.getResources(), false);
        this.altSpriteType1 = new ResourceBitmapLoader(R.drawable.shock_pu, gameView.getResources(), false);
        this.bombPowerupSprite = new ResourceBitmapLoader(R.drawable.bomb_pu, gameView.getResources(), false);
        this.pillarTexture = new ResourceBitmapLoader(R.drawable.pu_radiation, gameView.getResources(), false);
        this.archTexture = new ResourceBitmapLoader(R.drawable.freeze_pu, gameView.getResources(), false);
        this.laserTexture = new ResourceBitmapLoader(R.drawable.poison_pu, gameView.getResources(), false);
        this.effectQ = new ResourceBitmapLoader(R.drawable.magnet_pu, gameView.getResources(), false);
        this.healPowerupSprite = new ResourceBitmapLoader(R.drawable.heal_pu, gameView.getResources(), false);
        this.chainTexture = new ResourceBitmapLoader(R.drawable.speed_pu, gameView.getResources(), false);
        this.effectR = new ResourceBitmapLoader(R.drawable.shield_pu, gameView.getResources(), false);
        this.gateTexture = new ResourceBitmapLoader(R.drawable.pu_shroom, gameView.getResources(), false);
        this.clonePowerupSprite = new ResourceBitmapLoader(R.drawable.pu_clone, gameView.getResources(), false);
        this.recombinePowerupSprite = new ResourceBitmapLoader(R.drawable.recombine_pu, gameView.getResources(), false);
        this.labelTexture2 = new ResourceBitmapLoader(R.drawable.pu_phase, gameView.getResources(), false);
        this.barkTexture = new ResourceBitmapLoader(R.drawable.refresh, gameView.getResources(), false);
        this.pushPowerupSprite = new ResourceBitmapLoader(R.drawable.push_pu, gameView.getResources(), false);
        this.spriteType12 = new ResourceBitmapLoader(R.drawable.tp_pu, gameView.getResources(), false);
        this.confusionSprite = new ResourceBitmapLoader(R.drawable.confusion, gameView.getResources(), false);
        this.attractorPowerupSprite = new ResourceBitmapLoader(R.drawable.attractor_pu, gameView.getResources(), false);
        this.hookPowerupSprite = new ResourceBitmapLoader(R.drawable.hook_pu, gameView.getResources(), false);
        this.graniteTexture = new ResourceBitmapLoader(R.drawable.paint_pu, gameView.getResources(), false);
        this.minimapPowerupSprite = new ResourceBitmapLoader(R.drawable.pu_minimap, gameView.getResources(), false);
        this.concreteTexture = new ResourceBitmapLoader(R.drawable.misc_none, gameView.getResources(), false);
        this.arrowWidget2 = new ResourceBitmapLoader(R.drawable.shock_shot, gameView.getResources(), true);
        this.paintSplatterSprite2 = new ResourceBitmapLoader(R.drawable.bomb_shot, gameView.getResources(), true);
        this.arrowWidget3 = new ResourceBitmapLoader(R.drawable.radiation_shot, gameView.getResources(), true);
        this.paintSplatterSprite3 = new ResourceBitmapLoader(R.drawable.freeze_shot, gameView.getResources(), true);
        this.asteroidSprite2 = new ResourceBitmapLoader(R.drawable.poison_shot, gameView.getResources(), true);
        this.asteroidSprite3 = new ResourceBitmapLoader(R.drawable.magnet_shot, gameView.getResources(), true);
        this.asteroidLayer2 = new ResourceBitmapLoader(R.drawable.heal_shot, gameView.getResources(), true);
        this.asteroidLayer3 = new ResourceBitmapLoader(R.drawable.attractor_shot, gameView.getResources(), true);
        this.asteroidSprite4 = new ResourceBitmapLoader(R.drawable.hook_shot, gameView.getResources(), true);
        this.dpadSprite2 = new ResourceBitmapLoader(R.drawable.chain_link, gameView.getResources(), false);
        this.chainLinkSprite = new ResourceBitmapLoader(R.drawable.blind_shot, gameView.getResources(), true);
        this.asteroidSprite5 = new ResourceBitmapLoader(R.drawable.swap_shot, gameView.getResources(), true);
        this.achieveCwSprite2 = new ResourceBitmapLoader(R.drawable.push_shot, gameView.getResources(), true);
        this.asteroidSprite6 = new ResourceBitmapLoader(R.drawable.shock_status, gameView.getResources(), false);
        this.bannerTexture2 = new ResourceBitmapLoader(R.drawable.freeze_status, gameView.getResources(), false);
        this.dpadSprite3 = new ResourceBitmapLoader(R.drawable.bomb_status, gameView.getResources(), false);
        this.cancelPowerupSprite2 = new ResourceBitmapLoader(R.drawable.poisoned_status, gameView.getResources(), false);
        this.coinTexture = new ResourceBitmapLoader(R.drawable.shield_status, gameView.getResources(), false);
        this.freezeStatusSprite = new ResourceBitmapLoader(R.drawable.clone_status, gameView.getResources(), false);
        this.bombStatusSprite = new ResourceBitmapLoader(R.drawable.radiation_cloud, gameView.getResources(), false);
        this.cornerPrograms = new ResourceBitmapLoader[]{new ResourceBitmapLoader(R.drawable.direction_arrow_1, gameView.getResources(), false), new ResourceBitmapLoader(R.drawable.direction_arrow_2, gameView.getResources(), false), new ResourceBitmapLoader(R.drawable.direction_arrow_3, gameView.getResources(), false)};
        // beamTexture is the same object as recombinePowerupSprite, not a second loader, so
        // anything done to one shows through the other. blindAltSprite below shares
        // chainLinkSprite in the same way.
        this.beamTexture = this.recombinePowerupSprite;
        // This loads the same drawable as attractorPowerupSprite, but as a separate loader
        // instance.
        this.attractorAltSprite = new ResourceBitmapLoader(R.drawable.attractor_pu, gameView.getResources(), false);
        this.blindAltSprite = this.chainLinkSprite;
        this.jointArrayPlaceholder = new ResourceBitmapLoader[42];
        this.meshArray = new ChatBubbleRenderer[100];
        this.beamEffects = new TierLoader[100];
        this.meshTextures = new Texture[100];
        this.modelC = new ImageLoader[100];
        this.modelB = new ImageLoader[100];
        this.lineArray = new ImageLoader[100];
        this.labelArrayA = new ItemIconLoader[100];
        this.labelArrayB = new ItemIconLoader[100];
        this.listArrayA = new ArrayList<>();
        this.jointArray = new ItemIconLoader[100];
        this.dotArray = new ItemIconLoader[100];
        this.effectList = new ArrayList<>();
        this.modelD = new ImageLoader[100];
        this.borderSprites = new TierLoader[100];
        this.animationsA = new TypefaceLabelRenderer[100];
        this.animationsB = new PlayerLabelRenderer[100];
        this.decalTextures = new Texture[100];
        this.modelE = new ImageLoader[100];
        this.modelF = new ImageLoader[100];
        this.colorBuffer = new float[4];
        this.tempColorAlt = new float[4];
        // Seeded from nanoTime, so the cell and blue palettes built below differ from run to run.
        this.random = new Random(System.nanoTime());
        this.cellColors = new int[504];
        this.blueColors = new int[64];
        this.effectPool = new AccountSettings(1);
        this.colorScratchA = new float[10];
        this.colorScratchB = new float[10];
        this.indexScratch = new int[10];
        this.ringAngles = new float[10];
        this.drawQueue = new ArrayList<>();
        this.isInitialized = false;
        this.fpsValue = 0.0f;
        this.elapsedMillis = 0L;
        this.lastFrameTime = 0L;
        this.boneMatrices = null;
        this.cellGroups = new ParticleSpawner[0];
        this.animTime = 0.0f;
        this.bubbleOrbitStart = System.currentTimeMillis();
        this.titleLabel = null;
        this.subtitleLabel = null;
        this.scoreLabel = null;
        this.timerLabel = null;
        this.statusLabel = null;
        this.noticeLabel = null;
        this.killsLabel = null;
        this.compassLabel = null;
        this.teamLabel = null;
        this.rankLabel = null;
        this.levelLabel = null;
        this.xpLabel = null;
        this.coinLabel = null;
        this.textureId = -1;
        this.spectateTarget = null;
        this.followTarget = null;
        this.selectedPlayer = null;
        this.selectedClan = null;
        this.selectedItem = null;
        this.pendingMessage = null;
        this.pendingInvite = null;
        this.pendingAlert = null;
        this.pendingTitle = null;
        this.pendingSkin = null;
        this.pendingTexture = null;
        this.isMapOpen = false;
        this.glErrorReportedLate = false;
        this.lastEffectTime = 0L;
        this.frameIndex = 0;
        this.fixedStepCount = 0;
        this.aspectRatio = 0.0f;
        this.frameDelta = 0.0f;
        this.fadeLevel = 0.0f;
        this.animState = 0;
        this.quadIndex = 0;
        this.lastFrameKey = -1;
        // One sixtieth of a second: 1/60 ≈ 0.016666668.
        this.frameTimeScale = 0.016666668f;
        this.pulsePhase = 1.0f;
        this.isFullscreen = true;
        this.effects = new Effect[0];
        this.isVsyncEnabled = false;
        this.isAntialiased = false;
        this.isBloomEnabled = false;
        this.isMotionBlur = false;
        this.isDepthOfField = false;
        this.isSsaoEnabled = false;
        this.boardWidth = 100.0f;
        this.boardHeight = 100.0f;
        this.loadedTextureNames = new HashSet<>(0);
        this.hiddenIds = new HashSet<>(0);
        this.hiddenSet = new HashSet<>(0);
        this.forceRedraw = false;
        this.frameSkip = 0;
        this.lastPresentNanos = 0L;
        this.errorCount = 0;
        this.frameCount = 0;
        this.fastMode = false;
        this.isDebugMode = true;
        this.isLogging = true;
        this.effectsEnabled = true;
        this.isPaintingOverlay = true;
        this.fixedCenter = false;
        this.mapTimestamp = 0L;
        this.bonusTimestamp = 0L;
        this.idleStartNanos = 0L;
        this.combatTimestamp = 0L;
        this.lastPhaseChange = 0L;
        this.isMenuOpen = false;
        this.isChatOpen = false;
        this.activeEffects = new HashSet<>();
        this.showMinimap = false;
        this.showLeaderboard = false;
        this.animator = null;
        this.cameraTargetX = 0.0f;
        this.cameraTargetY = 0.0f;
        this.cameraTargetZ = 0.0f;
        this.cameraShake = 1.0f;
        this.zoomScale = 1.0f;
        this.lastSteps = 0;
        this.particles = null;
        // Random light colors for cells
        for (int i = 0; i < this.cellColors.length; ++i) {
            // Each channel is 100 + nextInt(136), which ranges from 100 to 235. The 504 cell
            // colors are therefore never darker than 100 or brighter than 235 in any channel.
            this.cellColors[i] = Color.rgb(this.random.nextInt(136) + 100, this.random.nextInt(136) + 100, this.random.nextInt(136) + 100);
        }
        // Random bluish colors
        for (int i = 0; i < this.blueColors.length; ++i) {
            // The blue channel ranges from 200 to 255 and green from 0 to 255. Red is always 0.
            int blue = this.random.nextInt(56) + 200;
            this.blueColors[i] = Color.rgb(0, this.random.nextInt(256), blue);
        }
        for (int i = 0; i < this.effects.length; ++i) {
            this.effects[i] = new Effect();
        }
        this.resources = gameView.getResources();
        gameView.getContext().getPackageName();
        // BackgroundResources.abilityDrawableIds must hold at least 90 ids, the length of
        // abilityIconsArray. Otherwise this throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < this.abilityIconsArray.length; ++i) {
            this.abilityIconsArray[i] = new ResourceBitmapLoader(BackgroundResources.abilityDrawableIds[i], this.resources, false);
        }
        // Terrain.BY_ID must have at least 42 entries to cover every slot of
        // jointArrayPlaceholder.
        for (int i = 0; i < this.jointArrayPlaceholder.length; ++i) {
            this.jointArrayPlaceholder[i] = new ResourceBitmapLoader(BackgroundResources.resourceFor(Terrain.BY_ID[i]), this.resources, false);
        }
        // Four fixed nebula colors, with indices 0 to 3 mapping to red, green, blue and yellow.
        this.iconSprites[0] = new ResourceBitmapLoader(R.drawable.nebula_red, this.resources, false);
        this.iconSprites[1] = new ResourceBitmapLoader(R.drawable.nebula_green, this.resources, false);
        this.iconSprites[2] = new ResourceBitmapLoader(R.drawable.nebula_blue, this.resources, false);
        this.iconSprites[3] = new ResourceBitmapLoader(R.drawable.nebula_yellow, this.resources, false);
        this.boardRenderer = new BoardRenderer(gameView.getContext(), this.resources);
        // Adds one empty list per slot, 100 in all, to match the 100-slot arrays. effectList below
        // is built the same way.
        for (int i = 0; i < 100; ++i) {
            this.listArrayA.add(new ArrayList());
        }
        // From here on, every 100-slot pool array is filled completely, so no slot is null once
        // the constructor returns. labelArrayA and jointArray pass true; labelArrayB and dotArray
        // pass false.
        for (int i = 0; i < this.labelArrayA.length; ++i) {
            this.labelArrayA[i] = new ItemIconLoader(this.resources, activity.skinBitmapLoader, true);
        }
        for (int i = 0; i < this.labelArrayB.length; ++i) {
            this.labelArrayB[i] = new ItemIconLoader(this.resources, activity.skinBitmapLoader, false);
        }
        for (int i = 0; i < 100; ++i) {
            this.effectList.add(new ArrayList());
        }
        for (int i = 0; i < this.jointArray.length; ++i) {
            this.jointArray[i] = new ItemIconLoader(this.resources, activity.skinBitmapLoader, true);
        }
        for (int i = 0; i < this.dotArray.length; ++i) {
            this.dotArray[i] = new ItemIconLoader(this.resources, activity.skinBitmapLoader, false);
        }
        // layers and beamEffects use tier argument 1, while borderSprites further down uses 0.
        for (int i = 0; i < this.layers.length; ++i) {
            this.layers[i] = new TierLoader(this.resources, activity.skinBitmapLoader, 1);
        }
        for (int i = 0; i < this.beamEffects.length; ++i) {
            this.beamEffects[i] = new TierLoader(this.resources, activity.skinBitmapLoader, 1);
        }
        for (int i = 0; i < this.animationsA.length; ++i) {
            this.animationsA[i] = new TypefaceLabelRenderer(this.resources, activity);
        }
        for (int i = 0; i < this.animationsB.length; ++i) {
            this.animationsB[i] = new PlayerLabelRenderer(this.resources);
        }
        // Type 10 matches countLayer. meshTextures and modelA2 below both use type 9.
        for (int i = 0; i < this.decalTextures.length; ++i) {
            this.decalTextures[i] = new Texture(10, this.resources);
        }
        for (int i = 0; i < this.modelE.length; ++i) {
            this.modelE[i] = new ImageLoader(activity.skinBitmapLoader);
        }
        for (int i = 0; i < this.modelF.length; ++i) {
            this.modelF[i] = new ImageLoader(activity.skinBitmapLoader);
        }
        for (int i = 0; i < this.meshTextures.length; ++i) {
            this.meshTextures[i] = new Texture(9, this.resources);
        }
        for (int i = 0; i < this.modelA2.length; ++i) {
            this.modelA2[i] = new Texture(9, this.resources);
        }
        for (int i = 0; i < this.meshArray.length; ++i) {
            this.meshArray[i] = new ChatBubbleRenderer(this.resources);
        }
        for (int i = 0; i < this.lineArray.length; ++i) {
            this.lineArray[i] = new ImageLoader(2, this.resources);
        }
        for (int i = 0; i < this.modelC.length; ++i) {
            this.modelC[i] = new ImageLoader(3, this.resources);
        }
        for (int i = 0; i < this.modelB.length; ++i) {
            this.modelB[i] = new ImageLoader(3, this.resources);
        }
        for (int i = 0; i < this.modelD.length; ++i) {
            this.modelD[i] = new ImageLoader(1, this.resources);
        }
        for (int i = 0; i < this.borderSprites.length; ++i) {
            this.borderSprites[i] = new TierLoader(this.resources, activity.skinBitmapLoader, 0);
        }
        // These class-wide initializers run on every construction, after all the pools above have
        // been built.
        PlayerLabelRenderer.initResources(this.resources);
        Texture.initOutlines(this.resources);
        Texture.initFills(this.resources);
        Texture.initShadows(this.resources);
        Texture.initMasks(this.resources);
    }

    // Moves inner vertices lying beyond the line dx*x + dy*y = xdotd back onto it, along their ray from the center.
    public static void limitPolygonPush(SpriteEffect poly, Player player, float threshold, float dx, float dy, float xdotd) {
        if (Math.abs(xdotd) / StatsHelper.safeSqrt(dy * dy + dx * dx) < threshold) {
            return;
        }
        // Index 0 and index vertexCount-1 are never moved; only the vertices between them are
        // tested. A polygon with fewer than three vertices is left as it is.
        for (int i = 1; i < poly.vertexCount - 1; ++i) {
            float scale = player.scale;
            // The test runs in scaled space, the same space as dx, dy and xdotd. Values written
            // back are divided by scale again, so the stored arrays stay unscaled.
            float rawX = poly.rawX[i] * scale;
            float rawY = poly.rawY[i] * scale;

            // A vertex is moved only when its scaled dot product with (dx, dy) exceeds xdotd; one
            // lying exactly on the line stays put. Because this is written as a negated <=, a NaN
            // coordinate also enters this branch.
            if (!(rawY * dy + rawX * dx <= xdotd)) {
                // The direction is built so that -dirY/dirX equals rawY/rawX, the slope of the ray
                // from the origin through the vertex. The point (t, t*rawY/rawX) therefore stays
                // on that ray.
                float dirX = -1.0f * rawX / rawY;
                float dirY = 1.0f;

                // For a vertex on the x-axis the direction becomes (1, 0). Then t reduces to
                // xdotd/dx and liney to 0, which is where the line crosses the x-axis.
                if (rawY == 0.0f) {
                    dirX = 1.0f;
                    dirY = 0.0f;
                }

                // t is the x coordinate where the ray meets the line; simplified, it is
                // xdotd*rawX/(dx*rawX + dy*rawY). Example with scale 1: a vertex at (4, 2) with
                // dx=1, dy=0 and xdotd=3 gives t=3 and liney=1.5, so the vertex moves to (3, 1.5).
                float t = xdotd * dirX / (dx * dirX - dy * dirY);
                float linex = t / scale;
                float liney = -dirY / dirX * t / scale;

                // The new point is written only if its magnitude on at least one axis is smaller
                // than that of the scaled vertex. Otherwise the vertex keeps its old coordinates.
                if (Math.abs(linex) < Math.abs(rawX) || Math.abs(liney) < Math.abs(rawY)) {
                    poly.rawX[i] = linex;
                    poly.rawY[i] = liney;
                }
            }
        }
    }

    // Triangle-fan unit circle: center followed by numSegments + 1 rim points.
    public static float[] makeCircleVertices(int numSegments) {
        // Two floats per point: the center pair plus numSegments+1 rim points, so numSegments=4
        // gives 12 floats. numSegments must be at least 1, because it divides the angle step.
        float[] d = new float[(numSegments + 2) * 2];
        d[0] = 0;
        d[1] = 0;

        // The loop includes i == numSegments. The last rim point sits at angle 2π and closes the
        // fan onto the first rim point.
        for (int i = 0; i <= numSegments; ++i) {
            float theta = i * 2.0f * 3.1415927f / numSegments;
            float cos = StatsHelper.cosineOf(theta);
            float sin = StatsHelper.sineOf(theta);
            // Rim point i lands at offset 2i+2, right after the center pair at offsets 0 and 1.
            d[i * 2 + 2] = cos;
            d[i * 2 + 2 + 1] = sin;
        }

        return d;
    }

}
