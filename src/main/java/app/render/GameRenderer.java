package app.render;

import app.account.AccountSettings;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import app.bitmaps.BitmapTextureCache;
import app.overlay.TeamScoreRenderer;
import app.bitmaps.ChatBubbleRenderer;
import app.bitmaps.ColorBitmapLoader;
import app.bitmaps.DotLoader;
import app.bitmaps.ImageLoader;
import app.bitmaps.ItemIconLoader;
import app.bitmaps.PlayerLabelRenderer;
import app.bitmaps.ResourceBitmapLoader;
import app.overlay.ScoreRenderer;
import app.bitmaps.Texture;
import app.bitmaps.TierLoader;
import app.bitmaps.TypefaceLabelRenderer;
import app.bitmaps.XpPopupLoader;
import graphics.shader.ShaderProgram;
import app.game.Effect;
import app.gl.EffectProgram;
import graphics.shader.ColorGridShader;
import app.gl.OutlineProgram;
import app.gl.StarShader;
import app.gl.TextureProgram;
import app.gl.TexturedProgram;
import app.gl.TexturedQuadProgram;
import app.gl.TintedTextureProgram;
import app.control.TouchController;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;
import app.model.SettingsManager;
import software.torrozo.nebulous.views.GameView;
import drawables.BackgroundResources;
import app.dialog.StatsHelper;
import app.game.Terrain;
import android.graphics.Color;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;
import app.game.Avatar;
import app.game.ProfileIcon;
import app.game.GameWorld;
import android.opengl.GLES20;
import app.game.RenderState;
import app.util.GameUtils;
import android.content.Context;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.logging.Level;
import software.torrozo.nebulous.views.SpriteKind;
import app.bitmaps.TextureCache;
import arena.Match;
import app.game.Projectile;
import app.game.Circle;
import app.dialog.DialogHelper;
import java.util.List;
import settings.ViewHelpers;
import app.game.GameMode;
import app.game.MathUtil;
import java.util.Iterator;
import app.game.ControlPoint;
import app.game.GridCell;
import app.game.WinCondition;
import app.game.StatusEffect;
import app.model.IntPair;
import app.enums.LevelFormatter;
import sorting.Comparators;
import java.util.Collections;
import app.game.AvatarUtils;
import settings.Opcode;
import app.bitmaps.IconLoader;
import app.game.Ornament;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import javax.microedition.khronos.opengles.GL10;
import software.torrozo.nebulous.data.GenericFileProvider;
import android.opengl.Matrix;
import app.gl.TextureProgram2;
import bitmaps.GlState;
import app.bitmaps.BitmapHolder;
import app.game.Hat;
import app.game.Halo;
import app.game.Pet;
import app.game.Session;
import software.torrozo.nebulous.application.OptionsFragment;
import app.game.GameClient.ConnectionState;
import game.DebugOverlay;
import app.game.GameClient;
import app.game.TimeUtil;
import android.app.Activity;
import gl.CircleProgram;
import app.overlay.AnimatedFrameRenderer;
import bitmaps.FrameStats;
import app.game.Marker;
import bitmaps.Overlay;
import app.tasks2.AchievementText;
import settings.GraphicsSettings;
import software.torrozo.nebulous.views.ParticlePool;
import javax.microedition.khronos.egl.EGLConfig;
import app.game.Attachment;
import app.game.PowerUpCarrier;
import app.game.PlayerCell;
import app.game.PlayerCell2;
import render.Spark;
import app.model.BackgroundStyle;
import java.util.Set;
import app.bitmaps.StatusLabel;
import app.bitmaps.TextBitmapLoader;
import app.model.Clan;
import app.bitmaps.LongBox;
import app.game.Orb;
import app.game.ColoredCell;
import app.game.EjectType;
import app.game.WorldSize;
import app.game.Segment;
import app.game.LatencyLevel;
import net.ixvevel.MinimapData;
import app.game.Missile;
import app.game.Virus;
import app.game.BlackHole;
import app.game.Mode;
import app.action.EmotePacket;
import app.control.HandSide;
import app.game.LobbyAccess;
import app.model.GameScreen;
import app.action.LevelUpPacket;

/**
 * As a GLSurfaceView.Renderer, this object's frame callbacks run on the view's render thread, not
 * the UI thread. All state sits in public fields, so any class can read or replace it. The class
 * is final, so no subclass can add state or override the callbacks. Plain fields have no
 * cross-thread visibility guarantee under the Java memory model: a value written on the UI thread
 * is not promised to reach the render thread without some synchronization.
  *
 * Renderer for GameView. As a GLSurfaceView.Renderer, its frame callbacks run on the GL thread
 * rather than the UI thread.
 *
 * Renderer for the game surface. GLSurfaceView invokes Renderer callbacks on its own GL thread,
 * and GLES20 calls made from this class need that thread and its current context.
 *
 * Renders the game on a GLSurfaceView. drawScene draws every army's particle effects in screen
 * space from the camera's previous position, scale and offsets.
 *
 * Renders game entities, unit labels, wanderer particles and the selection ring with GLES20, so
 * every method here must run on the GL thread. Per-army state is looked up as spawners[army.slot]
 * in drawEntity and spawners[index] in drawUnitLabel, so the spawner array must be ordered like
 * engine.armies.
 *
 * Draws the game world, background stars and particles with GL ES 2.0. All methods must run on the
 * GL thread with a current context.
 *
 * OpenGL renderer for the game view.
 *
 * Renders the battle. World points map to the screen as x = (wx - camera2.prevX) * zoom + offsetX
 * and y = (camera2.prevY - wy) * zoom + offsetY, so world y is mirrored. For example, with the
 * camera at (100, 50), zoom 2 and offset (540, 960), the point (110, 40) lands at (560, 980).
 *
 * An OpenGL surface renderer that turns the battle state into per-army cell groups, sprites and
 * outline deformation.
 *
 * Renderer for the game view. The public fields are filled by applySettings and read by the draw
 * methods. Because applySettings creates and deletes GLES20 objects, it and the draw methods must
 * run on the thread that owns the GL context.
 *
 * Renderer whose draw helpers share one world-to-screen mapping: screenX = (worldX -
 * camera2.prevX) * zoom + offsetX and screenY = (camera2.prevY - worldY) * zoom + offsetY, so
 * world Y is flipped on screen. The GL calls here need the GL context to be current on the calling
 * thread.
 *
 * Heavy lifting for the animation
 *
 * Renders game entities with GLES20. Every screen position follows one mapping: x = (world x -
 * camera2 x) * zoom + offsetX, and y = (camera2 y - world y) * zoom + offsetY, so y is inverted
 * relative to x.
 */
public final class GameRenderer implements GLSurfaceView.Renderer {

    /**
     * Screen extent used to cull anything whose square lies fully outside 0..viewWidth by
     * 0..viewHeight.
     */
    //========== Instance Fields ==========
    
    public float viewWidth;

	// === State flags ===
    public boolean showGrid;

	// === State flags ===
    public boolean showNames;
    public boolean showMass;
    public boolean showSkins;
    public boolean showBorders;
    public boolean showMinimap;
    public float offsetX;
    public boolean showChat; // total number of allowed circle details

    public float offsetY;
    public boolean showLeaderboard;
    public float baseScale;
    public boolean showFps;
    public float zoom;
    public boolean showPing;
    public float aspectRatio;
    public boolean showTeammates;

	// === Background & flags ===
    public Bitmap backgroundBitmap;

	// === Background & flags ===
    public Bitmap bgBitmap2;

	// === Background & flags ===
    public Bitmap bgBitmap3;

	// === Background & flags ===
    public Bitmap bgBitmap4;
    public SettingsManager displaySettings;

	// === Background & flags ===
    public Bitmap bgBitmap5;
    public DisplayMetrics displayMetrics;
    public PlayerCell focusUnit;
    public Effect primaryEffect;

	// === Timing / pacing ===
    public int frameIndex;
    public Effect secondaryEffect;
    public int animFrame;
    /**
     * A byte is signed, -128 to 127. A flag in the top bit makes modeFlags negative, so test bits
     * with a mask such as (modeFlags & 0xFF) rather than comparing the raw value.
     */
    public byte modeFlags;
    public int cellCount;
    public boolean isInitialized;
    public int mapValue;
    public boolean effectsEnabled;
    public int bonusValue;
    public boolean isCapturing;
    public Effect hoverEffect;
    public boolean darkTheme;
    public Effect selectEffect;
    public Effect trailEffect;
    public boolean hasBackground;
    public int sortValue;
    public float fadeLevel;
    public int lastSteps;
    public boolean hasParticles;
    public float frameTimeScale;
    public boolean isDepthOfField;
    /**
     * GL calls given a FloatBuffer read from its current position. A position left advanced by an
     * earlier put or get shifts every vertex GL reads from it.
     */
    public FloatBuffer[] vertexBuffers;

	// === Fields ===
    public boolean isPaused;
    public FloatBuffer pointBuffer;
    public float baseAlpha;
    public FloatBuffer lineBuffer;
    public String statusText;
    public float[] colorBuffer;
    /**
     * Same signed byte range as modeFlags; values above 127 cannot be stored without wrapping
     * negative.
     */
    public byte animState;
    public FloatBuffer texCoordBuffer;
    public TouchController touchHandler;

    // Reusable buffer for cropping textured quad UVs
    public FloatBuffer labelBuffer;
    public float cameraTargetX;
    public float viewHeight;
    public float cameraTargetY;
    public float boardLeft;
    public float cameraTargetZ;
    public float boardTop;
    public float cameraOffsetX;
    public float boardBottom;
    public boolean isSpectating;
    public float boardRight;
    public boolean isReplaying;
    /**
     * Every final field from here on must be assigned exactly once in each constructor. Final
     * fixes only the reference: arrays and loaders held here can still change their contents.
     */
    public final GameView gameView;
    public XpPopupLoader xpPopups;
    public ImageLoader arrowImage;
    public ImageLoader crownImage;
    public DotLoader dotLoader;
    public ImageLoader starImage;
    public ImageLoader shieldImage;
    public ImageLoader skullImage;
    public TypefaceLabelRenderer[] animationsA;
    public PlayerLabelRenderer[] animationsB;
    public ResourceBitmapLoader backgroundSprite;
    public ImageLoader flagImage;
    public ImageLoader lockImage;
    public ImageLoader heartImage;
    public ImageLoader boltImage;
    public ImageLoader clockImage;
    public ImageLoader coinImage;
    public ImageLoader gemImage;
    public ImageLoader trophyImage;
    public ImageLoader bombImage;
    public ImageLoader eyeImage;
    /**
     * These matrix arrays are final, so they are reused rather than reallocated. A step that
     * writes into one overwrites whatever an earlier step stored there, so the order of writes and
     * reads within a frame matters.
     */
    public final float[] projectionMatrix = {0, 0.5f, 1, 1};
    public float[] viewMatrix;
    public float[] modelMatrix;
    public float[] mvpMatrix;
    public float[] tempMatrix;
    public float[] inverseMatrix;
    public final float[] colorScratchA;
    public final float[] colorScratchB;
    public final float[] colorCyan = {0, 1, 1, 1};
    public final float[] colorGreen = {0, 1, 0.2f, 1};
    /**
     * Holds the same values as colorCyan but is a distinct array, so changing one leaves the other
     * unchanged.
     */
    public final float[] colorFriendly = {0, 1, 1, 1};
    public final float[] colorEnemy = {1, 1, 0.5f, 1};
    /**
     * Raw LinkedLists: the compiler checks no element type, so any object can be added. Each
     * element reads back as Object, and a wrong type fails only at the cast. LinkedList is
     * unsynchronized, so use from both the UI and render threads needs outside locking.
     */
    public final LinkedList bullets = new LinkedList<>();
    public final LinkedList explosions = new LinkedList<>();
    public final LinkedList deferredTasks = new LinkedList<>();
    /**
     * AtomicLong keeps increments and reads of frameCounter atomic from any thread, unlike the
     * plain int counters such as frameIndex or renderedFrames.
     */
	// === Timing / pacing ===
	
    public int frameCounter;
    public ColorBitmapLoader skinColors;
    public ColorBitmapLoader teamColors;
    public final ResourceBitmapLoader paintSplatterSprite;
    public ResourceBitmapLoader debrisSprite;
    public final ResourceBitmapLoader dpadSprite;
    public final ResourceBitmapLoader arrowSprite;
    public ResourceBitmapLoader activeSprite;
    public ResourceBitmapLoader ranksPaintSprite;
    public ResourceBitmapLoader bulletSprite;
    public final ResourceBitmapLoader ejectParticleSprite;
    public ResourceBitmapLoader ringSprite;
    public final ResourceBitmapLoader ejectUltraSprite;
    public BitmapTextureCache textureCache;
    public ResourceBitmapLoader exhaustSprite;
    public final ResourceBitmapLoader crossSprite;
    public ResourceBitmapLoader keySprite;
    public final ResourceBitmapLoader asteroidSprite;
    public ResourceBitmapLoader circleSprite;
    public ResourceBitmapLoader barSprite;
    public ResourceBitmapLoader crashSprite;
    public ResourceBitmapLoader ballSprite;
    public ResourceBitmapLoader brickSprite;
    public ResourceBitmapLoader mistSprite;
    public ResourceBitmapLoader dirtSprite;
    public ResourceBitmapLoader ankhSprite;
    public ResourceBitmapLoader saniSprite;
    public ResourceBitmapLoader apepSprite;
    public ResourceBitmapLoader moonSprite;
    public ResourceBitmapLoader fuselageSprite;
    public ResourceBitmapLoader chainSprite;
    public ResourceBitmapLoader laserSprite;
    public ResourceBitmapLoader pillarSprite;
    public final ResourceBitmapLoader blindAltSprite;
    public ResourceBitmapLoader beamSprite;
    public ResourceBitmapLoader boostSprite;
    public ResourceBitmapLoader doorSprite;
    public ResourceBitmapLoader burstEffectSprite;
    public ResourceBitmapLoader archSprite;
    public final ResourceBitmapLoader attractorAltSprite;
    public final ResourceBitmapLoader blackHole4Sprite;
    public final ResourceBitmapLoader present3Sprite;
    public final ResourceBitmapLoader achieveCwSprite;
    public final ResourceBitmapLoader achieveArenaSprite;
    public final ResourceBitmapLoader backgroundNovaSprite;
    public final ResourceBitmapLoader bigDotSprite;
    public ResourceBitmapLoader dustLayerSprite;
    public final ResourceBitmapLoader altSpriteType0;
    public final ResourceBitmapLoader altSpriteType1;
    public final ResourceBitmapLoader healPowerupSprite;
    public ResourceBitmapLoader bubbleSprite;
    public ResourceBitmapLoader powerupLayerSprite;
    public final ResourceBitmapLoader bombPowerupSprite;
    public ResourceBitmapLoader burstSprite;
    public final ResourceBitmapLoader blackHoleSprite;
    public final ResourceBitmapLoader coinParticleSprite;
    public ResourceBitmapLoader redParticleSprite;
    public ResourceBitmapLoader orangeParticleSprite;
    public ResourceBitmapLoader rainbowParticleSprite;
    public ResourceBitmapLoader fireWeaponSprite;
    public ResourceBitmapLoader strikeWeaponSprite;
    public final ResourceBitmapLoader dotMaskSprite;
    public ResourceBitmapLoader airAbilitySprite;
    public ResourceBitmapLoader earthAbilitySprite;
    public ResourceBitmapLoader waterAbilitySprite;
    public ResourceBitmapLoader invulnerabilityAbilitySprite;
    public ResourceBitmapLoader splitAbilitySprite;
    public ResourceBitmapLoader invisibilityAbilitySprite;
    public ResourceBitmapLoader speedAbilitySprite;
    public ResourceBitmapLoader freezeAbilitySprite;
    public ResourceBitmapLoader dustSprite;
    public ResourceBitmapLoader shrinkAbilitySprite;
    public ResourceBitmapLoader projectilePowerupSprite;
    public ResourceBitmapLoader penetrationAbilitySprite;
    public ResourceBitmapLoader watermelonWeaponSprite;
    public ResourceBitmapLoader virusSprite;
    public ResourceBitmapLoader plasmaSprite;
    public ResourceBitmapLoader dotSprite;
    public ResourceBitmapLoader splitDotSprite;
    public ResourceBitmapLoader buttonUpSprite;
    public ResourceBitmapLoader buttonDownSprite;
    public ResourceBitmapLoader rectUpSprite;
    public ResourceBitmapLoader rectDownSprite;
    public ResourceBitmapLoader boxSprite;
    public ResourceBitmapLoader dotButtonSprite;
    public ResourceBitmapLoader dpadUpSprite;
    public ResourceBitmapLoader dpadLeftSprite;
    public ResourceBitmapLoader dpadDownSprite;
    public ResourceBitmapLoader dpadRightSprite;
    public ResourceBitmapLoader cornerSprite;
    public ResourceBitmapLoader balanceSprite;
    public ResourceBitmapLoader sliderSprite;
    public ResourceBitmapLoader radarSprite;
    public ResourceBitmapLoader mineSprite;
    public ResourceBitmapLoader pointerSprite;
    public ResourceBitmapLoader userIndicatorSprite;
    public ResourceBitmapLoader drumSprite;
    public ResourceBitmapLoader kickSprite;
    public ResourceBitmapLoader mapTimerSprite;
    public ResourceBitmapLoader bonusSprite;
    public ResourceBitmapLoader pulseRingSprite;
    public ResourceBitmapLoader outerRingSprite;
    public ResourceBitmapLoader innerRingSprite;
    public ResourceBitmapLoader boldRingSprite;
    public ResourceBitmapLoader watchSprite;
    public ResourceBitmapLoader crownSprite;
    public ResourceBitmapLoader quickTapSprite;
    public ResourceBitmapLoader feedTimerSprite;
    public ResourceBitmapLoader cannonTimerSprite;
    public ResourceBitmapLoader leaderboardCrownSprite;
    public ResourceBitmapLoader quickTapBadgeSprite;
    public ResourceBitmapLoader chatSprite;
    public ResourceBitmapLoader mapSelectSprite;
    public ResourceBitmapLoader bombTimingSprite;
    public ResourceBitmapLoader gravitySprite;
    public ResourceBitmapLoader bulletRingSprite;
    public ResourceBitmapLoader nubSprite;
    public ResourceBitmapLoader baseNubSprite;
    public ResourceBitmapLoader mapNubSprite;
    public ResourceBitmapLoader mapBaseNubSprite;
    public ResourceBitmapLoader userIndicatorMapSprite;
    public ResourceBitmapLoader particleSprite;
    public ResourceBitmapLoader glowSprite;
    public ResourceBitmapLoader shadowSprite;
    /**
     * The array reference is final, but its length is fixed once created and its slots can still
     * be reassigned.
     */
    public ResourceBitmapLoader[] cornerSprites;
    public ResourceBitmapLoader outlineSprite;
    public ResourceBitmapLoader highlightSprite;
    public ResourceBitmapLoader selectionSprite;
    public ResourceBitmapLoader[] abilitySprites;
    public final ResourceBitmapLoader[] iconSprites = new ResourceBitmapLoader[4];
    public ResourceBitmapLoader[] skinSprites;
    public ItemIconLoader[] itemIcons;
    public TierLoader[] beamTiers;
    public TierLoader[] borderTiers;
    public ImageLoader[] playerIcons;
    public ImageLoader[] teamIcons;
    public TypefaceLabelRenderer[] nameLabels;
    public TypefaceLabelRenderer[] massLabels;
    public TypefaceLabelRenderer[] clanLabels;
    public ChatBubbleRenderer[] chatBubbles;
    public ChatBubbleRenderer[] teamChatBubbles;
    /**
     * Raw ArrayList, so the same unchecked-element rule applies. Its iterator is fail-fast: adding
     * or removing during a for-each loop throws ConcurrentModificationException.
     */
    public final ArrayList effectList;
    public ChatBubbleRenderer[] emoteBubbles;
    public ChatBubbleRenderer[] systemBubbles;
    /**
     * Same raw, fail-fast ArrayList rules as effectList: do not modify drawQueue while iterating
     * it.
     */
    public final ArrayList drawQueue;
    public TypefaceLabelRenderer[] scoreLabels;
    public final TierLoader[] layers = new TierLoader[100];
    public ScoreRenderer[] scoreRenderers;
    public final Texture[] decalTextures;
    public ResourceBitmapLoader[] labelPieces;
    public TypefaceLabelRenderer[] leaderboardLabels;
    public TypefaceLabelRenderer[] leaderboardScores;
    public float[] colorValues;
    public final float[] tempColorAlt;
    public final Random random;
    public int[] bufferIdsA;
    public int[] bufferIdsB;
    public AccountSettings accountSettings;
    public final float[] ringAngles;
    public float[] lightColor;
    public final int[] indexScratch;
    public float[] scratchVector;
    /**
     * Raw ArrayList: anything can be queued here, and a wrong element type surfaces only when it
     * is cast on the way out.
     */
    public ArrayList pendingLabels;
    public boolean surfaceCreated;
    /**
     * Step applied by every motion branch in drawScene. Velocity damping, however, is applied once
     * per drawn frame and is not scaled by this value.
     */
    public float frameDelta;
    /**
     * Timestamps and elapsed times are long. A millisecond count held in an int would overflow
     * after 2^31-1 ms, about 24.8 days.
     */
    public long lastFrameTime;
    public long elapsedMillis;
    public float[][] boneMatrices;
    public ParticleSpawner[] cellGroups;
    public float cameraShake;
    public long lastUpdateTime;
    public ResourceBitmapLoader currentBackgroundSprite;
    public Circle selectedBody;
    /**
     * GL object names in these int arrays belong to the EGL context that created them. When
     * GLSurfaceView recreates its context, for example after the surface is lost, the old names
     * refer to nothing and must be generated and uploaded again.
     */
    public int[] arrowBufferIds;
    public int[] fillBufferIds;
    public int[] lineBufferIds;
    public int[] pathBufferIds;
    public int[] vboIds;
    public int[] drawCounts;
    public int[] vertexCounts;
    public int[] textureIds;
    public int[] labelTextureIds;
    public int[] indexBufferIds;
    public int[] iconTextureIds;
    public int pathVertexCount;
    public ShaderProgram adRenderer;
    public StarShader starShader;
    public StarShader overlayStarShader;
    public TexturedQuadProgram texturedQuadProgram;
    public TintedTextureProgram tintedTextureProgram;
    public TexturedProgram texturedProgram;
    public OutlineProgram outlineProgram;
    public TextureProgram textureProgram;
    public ColorGridShader gridMesh;
    public EffectProgram effectProgram;
    public boolean texturesLoaded;
    public boolean buffersReady;
    public long surfaceCreatedTime;
    public int surfaceWidth;
    public int surfaceHeight;

    // Lower and upper bound for the GL line width.
    public float lightPosX;
    public float lightPosY;
    public float lightPosZ;
    /**
     * Signed byte, -128 to 127, like modeFlags and animState.
     */
    public byte viewMode;

	// === Timing / pacing ===
    public int fixedStepCount;
    public int orderCounter;
    public float cameraOffsetY;
    public float cameraOffsetZ;
    public boolean needsResize;
    public RenderEffect[] renderEffects;
    public boolean cameraLocked;
    public boolean highQuality;
    public boolean antiAliasing;
    public boolean cellBorders;
    public boolean cellShadows;
    public boolean cellGlow;
    public float touchX;
    public float touchY;
    /**
     * Raw HashSets match entries by equals and hashCode. A boxed Integer and a boxed Long with the
     * same number are not equal, so the key type used to add must match the one used to look up or
     * remove.
     */
	// === Sets / collections ===
	
    public HashSet hiddenSet;

	// === Sets / collections ===
    public HashSet hiddenIds;
    public HashSet pendingIds;
    public boolean debugMode;
    public int lastFrameKey;
    public long lastStatsTime;
    public int droppedFrames;
    public int renderedFrames;
    public boolean drawArrows;
    public boolean drawLines;
    public boolean drawPaths;
    public boolean drawIcons;
    public boolean drawOutlines;
    public boolean drawLabels;
    public long lastTapTime;
    public long lastSplitTime;
    public long lastEjectTime;
    public long lastZoomTime;
    public long lastPanTime;
    public boolean screenshotRequested;
    public boolean recordingRequested;
    public HashSet visibleIds;
    public boolean hudVisible;
    public boolean controlsVisible;
    public DepthState depthState;
    public float zoomTarget;
    public float zoomVelocity;
    public float panX;
    public float panY;
    public float frameSkip;
    public float animTime;
    public RenderLayer[] renderLayers;

	// === Misc ===
    public Resources resources;
    public final TeamScoreRenderer boardRenderer;
    public boolean enabled;
    public final XpPopupLoader barRenderer;
    public final Texture countLayer;
    public final Texture projMatrixHandle;
    public final Texture lightingState;
    public final Texture backgroundTint;

	// === Textures (OpenGL) ===
    public final Texture backLayer;

	// === Textures (OpenGL) ===
    public final Texture colorHandle;
    public final Texture mapSprites;
    public final ResourceBitmapLoader cancelPowerupSprite;
    public final Texture bonusLayer;
    public final Texture carBuffer;
    public final Texture noticeLayer;

	// === Textures (OpenGL) ===
    public final Texture combatLayer;
    public final Texture alertLayer;
    public final Texture buildLayer;

	// === Textures (OpenGL) ===
    public final Texture shaderBufferL;

	// === Textures (OpenGL) ===
    public final Texture endLayer;

	// === Textures (OpenGL) ===
    public final Texture lineVbo;
    public final Texture glowHandle;
    public final float[] baseColor = {1, 1, 1, 1};
    public final float[] baseColors = {0.5f, 0.5f, 0.5f, 0.5f};
    public final float[] colorBright = {1, 1, 0, 1};
    public final float[] colorDim = {1, 0, 0, 1};
    public final float[] colorTranslucentWhite = {1, 1, 1, 0.5f};
    public final float[] colorBlack = {0, 0, 0, 1};
    public final float[] colorMagenta = {1, 0, 1, 1};
    /**
     * Starts at the current wall-clock time in milliseconds, not at zero.
     */
    public final AtomicLong frameCounterAtomic = new AtomicLong(System.currentTimeMillis());

	// === Image loaders ===
    public final ColorBitmapLoader cloudTexture = new ColorBitmapLoader(-1);
    public final ColorBitmapLoader detailProgram = new ColorBitmapLoader(0);
    public final ResourceBitmapLoader ballTexture;
    public final ResourceBitmapLoader effectB;
    public final ResourceBitmapLoader brickTexture;
    public final ResourceBitmapLoader boostProgram;
    public final ResourceBitmapLoader dirtTexture;
    public final ResourceBitmapLoader blobToggleSprite;
    public final ResourceBitmapLoader effectF;
    public final ResourceBitmapLoader bulletTexture;
    public final BitmapTextureCache detailPaint;
    public final ResourceBitmapLoader arrowWidget;
    public final ResourceBitmapLoader arrowSprite2;
    public final ResourceBitmapLoader crashProgram;
    public final ResourceBitmapLoader beamTexture2;
    public final ResourceBitmapLoader effectM;
    public final ResourceBitmapLoader bulletTexture2;
    public final ResourceBitmapLoader circleShader;
    public final ResourceBitmapLoader debrisTexture;
    public final ResourceBitmapLoader dustTexture;
    public final ResourceBitmapLoader bubbleTexture;
    public final ResourceBitmapLoader mistTexture;
    public final ResourceBitmapLoader asteroidLayer;
    public final ResourceBitmapLoader moonTexture;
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
    public final ResourceBitmapLoader barShader;
    public final ResourceBitmapLoader doorTexture;
    public final ResourceBitmapLoader burstEffect;
    public final ResourceBitmapLoader hud;
    public final ResourceBitmapLoader pillarTexture;
    public final ResourceBitmapLoader archTexture;
    public final ResourceBitmapLoader laserTexture;
    public final ResourceBitmapLoader effectQ;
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
    /**
     * The 90 entries are filled from BackgroundResources.abilityDrawableIds in the constructor.
     */
    public final ResourceBitmapLoader[] abilityIconsArray = new ResourceBitmapLoader[90];
    public final Texture[] modelA2 = new Texture[100];
    public int state;
    public Texture texture;
    public ResourceBitmapLoader firstBitmapLoader;
    public ResourceBitmapLoader secondBitmapLoader;
    public ResourceBitmapLoader thirdBitmapLoader;
    public ResourceBitmapLoader fourthBitmapLoader;
    public ResourceBitmapLoader fifthBitmapLoader;
    public TierLoader[] tierLoaders;
    public ItemIconLoader[] itemIconLoaders;
    public ArrayList entries;
    public ResourceBitmapLoader currentBitmapLoader;
    public int[] handles;
    public RenderEntry[] effects;
    public final ArrayList listArrayA;
    public RenderState renderState;
    public Texture[] cellSprites;

	// === Camera / view ===
    public game.Player camera2;
    public int renderCount;
    public boolean texturesReady;
    public boolean detailed;
    public int renderMode;
    /**
     * Also used as a Body, since drawScene reads its prevX and prevY. Its unitCount is one of the
     * conditions that let particles draw.
     */
    public TouchController camera;
    public float scale;
    public ResourceBitmapLoader overlayTexture;
    public ResourceBitmapLoader cellTexture;
    public ResourceBitmapLoader menuTitleTex;
    public ResourceBitmapLoader aLabelTexture;
    public ResourceBitmapLoader boardTexture;
    public ResourceBitmapLoader arenaSprite;
    public ResourceBitmapLoader markerLayer;
    public ResourceBitmapLoader style32Sprite;
    public ResourceBitmapLoader debrisTrailLayer;
    public ResourceBitmapLoader style20Sprite;
    public ResourceBitmapLoader stackTexture;
    public ResourceBitmapLoader menuIconSprite;
    public ResourceBitmapLoader leaderboard;
    public ResourceBitmapLoader outlineTexture;
    public ResourceBitmapLoader[] styleTextures;
    public ResourceBitmapLoader trailTexture;
    public ResourceBitmapLoader flashTexture;
    public ResourceBitmapLoader[] skinTextures;
    /**
     * Scratch RGBA buffer that is overwritten for every particle drawn. Nothing should keep a
     * reference to its contents between particles.
     */
    public float[] color;
    /**
     * Parallel to engine.armies: spawners[i] belongs to engine.armies[i], so this array must never
     * be longer than engine.armies.
     */
    public ParticleSpawner[] spawners;
    public ResourceBitmapLoader currentTexture;
    public int[] textureHandles;
    public int[] particleTextures;
    public int[] bufferHandles;
    public int[] programHandles;
    public boolean showParticles;
    public Match match;
    public boolean isFlipped;
    public Texture mainTexture;
    public float[] highlightColor;
    public ResourceBitmapLoader backgroundOverlay;
    public ResourceBitmapLoader nodeBackground;
    public ResourceBitmapLoader attractorSprite;
    public ResourceBitmapLoader[] abilityIcons;
    public final ItemIconLoader[] dotArray;
    public final TierLoader[] borderSprites;
    public ResourceBitmapLoader activeTexture;
    public int[] textureIds2;

	// === Rendering pass ===
    public EffectProgram batch;
    public int shiftAmount;

	// === State flags ===
    public boolean animating;
    public boolean fastPath;
    public boolean frozen;
    public float[] accentColor;
    public ResourceBitmapLoader orbTexture;
    public ResourceBitmapLoader cloneStatusSprite;
    public ResourceBitmapLoader burstTexture;
    public ResourceBitmapLoader blinkEffect;
    public DepthState animator2;
    public boolean showAllNames;
    public boolean showTeamNames;
    public boolean useVertexBuffers;
    public float layerMax;
    public float layerMin;
    public float layerOffset;
    public float layerScale;
    public boolean forceAllVisible;
    public Effect currentEffect;
    public byte selectionMode;
    public int drawCount;
    public boolean hideSpecialSkins;
    public boolean teamMode;
    public boolean optionEnabled;
    public Effect previousEffect;
    public boolean spectating;
    public FloatBuffer[] circleBuffers;
    public game.Player focusArmy;
    public String pendingName;
    public float labelAlpha;
    public float screenWidth;
    public float labelScale;
    public float screenHeight;
    public boolean labelsEnabled;
    public ColorBitmapLoader colorLoader;
    public float[] whiteColor = baseColor;
    public float[] ringColorPrimary = colorBright;
    public float[] ringColorSecondary = colorDim;
    public float[] shadowColor;
    public float[] outlineColor;
    public LinkedList pendingQueue;
    public LinkedList activeQueue;
    public DotLoader dotTexture;
    public ResourceBitmapLoader backgroundTexture;
    public ResourceBitmapLoader borderTexture;
    public ResourceBitmapLoader gridTexture;
    public ResourceBitmapLoader shadowTexture;
    public ResourceBitmapLoader glowTexture;
    public ResourceBitmapLoader haloTexture;
    public ResourceBitmapLoader markerTexture;
    public ResourceBitmapLoader itemIcon3;
    public ResourceBitmapLoader itemIcon2;
    public ResourceBitmapLoader itemIcon21;
    public ResourceBitmapLoader itemIcon0;
    public ResourceBitmapLoader itemIcon1;
    public ResourceBitmapLoader itemIcon18;
    public ResourceBitmapLoader itemIcon7;
    public ResourceBitmapLoader itemIcon4;
    public ResourceBitmapLoader itemIcon5;
    public ResourceBitmapLoader itemIcon19;
    public ResourceBitmapLoader itemIcon20;
    public ResourceBitmapLoader itemIcon6;
    public ResourceBitmapLoader itemIcon15;
    public ResourceBitmapLoader itemIcon13;
    public ResourceBitmapLoader itemIcon14;
    public ResourceBitmapLoader itemIcon12;
    public ResourceBitmapLoader itemIcon8;
    public ResourceBitmapLoader itemIcon9;
    public ResourceBitmapLoader itemIcon10;
    public ResourceBitmapLoader itemIcon22;
    public ResourceBitmapLoader itemIcon23;
    public ResourceBitmapLoader burstIcon3;
    public ResourceBitmapLoader burstIcon2;
    public ResourceBitmapLoader burstIcon21;
    public ResourceBitmapLoader burstIcon0;
    public ResourceBitmapLoader burstIcon1;
    public ResourceBitmapLoader burstIcon18;
    public ResourceBitmapLoader burstIcon7;
    public ResourceBitmapLoader burstIcon8;
    public ResourceBitmapLoader burstIcon9;
    public ResourceBitmapLoader burstIcon10;
    public ResourceBitmapLoader burstIcon13;
    public ResourceBitmapLoader burstIcon14;
    public ResourceBitmapLoader[] frameTextures;
    public ResourceBitmapLoader crownTexture;
    public ResourceBitmapLoader[] iconTextures;
    public float[] colorScratch;
    public float[][] circleVertexData;
    public int[] circleVertexCounts;
    public int[] frameBufferIds;
    public int[] circlePointCounts;
    public int[] quadBuffers;
    public int[] renderBufferIds;
    public TintedTextureProgram labelProgram;
    public EffectProgram ringProgram;
    public int labelCount;
    public boolean showNewTags;
    public boolean suspended;
    public HashSet seenPlayers;
    public boolean compactLabels;
    public Overlay overlay;
    public StarShader cameraMain;
    public float cameraAngleB;
    public float cameraAngleC;
    public AppendBuffer[] uvVbos;
    public Particle[] particles;
    public TexturedProgram animator;
    public TextureCache particleTexture;
    public boolean showNameTags;
    public boolean showAllNameTags;
    public boolean hasBottomBar;
    public boolean hasTopBar;
    public boolean hasBottomRow;

    // Object the camera moves towards
    public Circle anchor;
    public StatusEffect bonusStatus;
    public int bonusCount;
    public StatusEffect debuffStatus;
    public int debuffCount;
    public byte selectionState;
    public int teamTarget;
    public int teamCount;
    public boolean hasBackground2;
    public StatusEffect abilityStatus;
    public StatusEffect teamStatus;
    public StatusEffect buffStatus;
    public int buffCount;
    public int buffTarget;
    public boolean showOwnNameTag;
    public boolean hideFocused;
    public String currentMapName;
    public boolean hasPostProcessing;
    public Texture countPopup;
    public StatusLabel bonusPopup;
    public DotLoader badgePopup;
    public Texture collectCounter;
    public StatusLabel scoreDisplay;
    public Texture speedDisplay;
    public StatusLabel comboDisplay;
    public ScoreRenderer objectiveDisplay;
    public StatusLabel abilityDisplay;
    public StatusLabel buffDisplay;
    public StatusLabel teamStatusDisplay;
    public StatusLabel bonusDisplay;
    public StatusLabel debuffDisplay;
    public float[] colorBackground2 = baseColor;
    public float[] colorMinimapBackground = baseColors;
    public float[] colorNeutral;
    public ColorBitmapLoader cloudOverlay;
    public Texture pauseIcon;
    public Texture boostIcon;
    public Texture shieldIcon;
    public Texture magnetIcon;
    public Texture bombIcon;
    public Texture crownIcon;
    public Texture skullIcon;
    public Texture rankIcon;
    public Texture flagIcon;
    public Texture markerIcon;
    public Texture lockIcon;
    public Texture starIcon;
    public final ChatBubbleRenderer[] meshArray;
    public final ItemIconLoader[] labelArrayA;
    public final ItemIconLoader[] labelArrayB;
    public final ItemIconLoader[] jointArray;
    public float fpsValue;
    public NameTag[] nameTags;
    public Texture currentIcon;
    public long lastPhaseChange;
    public int frameIndex2;
    public long lastPresentNanos;
    public int frameIndex3;
    public boolean isDebugMode;
    public long bonusTimestamp;
    public long combatTimestamp;
    public long collectTimestamp;
    public long comboTimestamp;
    public boolean showCombo;
    public int lastComboValue;

    /** Clear color selection. */
    public Opcode blendState;
    public Texture detailLayer;
    public Texture tintLayer;
    public Texture lineLayer;
    public Texture haloLayer;
    public Texture colorLayer;
    public Texture frameLayer;
    public Texture cornerLayer;
    public ColorBitmapLoader cloudTexture2;
    public ResourceBitmapLoader chaosSprite;
    public ResourceBitmapLoader crumbleEffect;
    public ResourceBitmapLoader gravityPowerupSprite;
    public ResourceBitmapLoader keyPowerupSprite;
    public ResourceBitmapLoader magnetPowerupSprite;
    public ResourceBitmapLoader crumbleEffect2;
    public ResourceBitmapLoader detailSprite;
    public ResourceBitmapLoader keyTexture;
    public ResourceBitmapLoader shieldPowerupSprite;
    public ResourceBitmapLoader altSpriteType3;
    public ResourceBitmapLoader altSpriteType2;
    public ResourceBitmapLoader altSpriteType21;
    public ResourceBitmapLoader altSpriteType0b;
    public ResourceBitmapLoader altSpriteType1b;
    public ResourceBitmapLoader altSpriteType18;
    public ResourceBitmapLoader altSpriteType7;
    public ResourceBitmapLoader altSpriteType8;
    public ResourceBitmapLoader altSpriteType10;
    public ResourceBitmapLoader altSpriteType13;
    public ResourceBitmapLoader altSpriteType14;
    public ResourceBitmapLoader altSpriteType9;
    public ResourceBitmapLoader ejectBasicSprite;

	// === Sets / collections ===
    public HashSet activeEffects;
    public long lastEffectTime;
    public final TierLoader[] beamEffects;
    public final ParticlePool effectPool;
    public boolean active;
    public Effect effect;
    public float lineWidth;
    public ResourceBitmapLoader extraSprite;
    public ResourceBitmapLoader spareSprite;
    public Texture iconTexture;
    public int[] bufferIds;
    public TextureProgram2 borderPass;
    public Overlay[] overlays;

    // Screen-space effect toggles (applied to focused unit only)
    public boolean isAntialiased;
    public boolean isSsaoEnabled;
    public boolean isBloomEnabled;
    public boolean isMotionBlur;
    public boolean fixedCenter;
    public float cameraForwardOffset;
    public boolean isSurfaceReady;
    public float[] matrix;
    public float[] tintColor;
    public GlState glState;
    public final ImageLoader[] lineArray;

	// === State flags ===
    public boolean showLabels;
    public boolean isPaintingOverlay;
    public boolean isFlipped2;
    public boolean initialized;
    public boolean isLogging;

	// === Sets / collections ===
    public HashSet loadedTextureNames;
    public boolean showEffects;
    public boolean showTrails;
    public boolean showArrows;
    public boolean showHats;
    public boolean leftControls;
    public boolean rightControls;
    public boolean paused;
    public boolean showStatus;
    public boolean showCellBorders;
    public Session session;
    public Pet companion;
    public int companionLevel;
    public Pet secondCompanion;
    public int secondCompanionLevel;
    public byte colorId;
    public int backgroundColor;
    public int frontItemColor;
    public int topItemColor;
    public boolean showPellets;
    public Hat topItem;
    public boolean showIcons;
    public Halo frontItem;
    public Avatar skin;
    public int skinColor;
    public int skinStyle;
    public boolean isHidden;
    public game.Player player;
    public boolean showSplitGuides;
    public String displayName;
    public byte nameColor;
    public BackgroundStyle backgroundMode;
    public float hudScale;
    public float nameScale;
    public float massScale;
    public float chatScale;
    public boolean showShadows;
    public ColorBitmapLoader fillBitmap;
    public ScoreRenderer scoreRenderer;
    public ResourceBitmapLoader baseTexture;
    public ColorBitmapLoader ringBitmap;
    public ColorBitmapLoader glowBitmap;
    public BitmapTextureCache backgroundCache;
    public ResourceBitmapLoader centerIconTexture;
    public ResourceBitmapLoader arrowTexture;
    public ResourceBitmapLoader shieldTexture;
    public ResourceBitmapLoader ringTexture;
    public ResourceBitmapLoader crossTexture;
    public ResourceBitmapLoader sparkTexture;
    public ResourceBitmapLoader starTexture;
    public ResourceBitmapLoader attractorTexture;
    public ItemIconLoader[] iconLoaders;
    public TextureCache[] sprites;
    public ResourceBitmapLoader frameTexture;
    public int[] quadBufferIds;
    public ShaderProgram boundProgram;
    public StarShader zoneRingProgram;
    public StarShader depthRingProgram;
    public OutlineProgram gridProgram;
    public TextureProgram2 borderProgram;
    public EffectProgram spriteProgram;
    public int frameCount;
    public float pulsePhase;
    public boolean pulseFalling;
    public boolean showSpeed;
    public boolean showMassText;
    public boolean showTimer;
    public float backgroundTiling;
    public float backgroundBrightness;
    public Set highlightedIds;
    public Set ignoredIds;
    public Set markedIds;
    public boolean showLevels;
    public boolean showClans;
    public boolean showEjections;
    public Set filterIds;
    public boolean showTeamColors;
    public float zoomSpeed;
    public float viewScale;
    public boolean hasSelection;
    public boolean surfaceReady;
    public Circle currentObject;
    public float pixelScale;
    public ColorBitmapLoader hudTexture;
    public ColorBitmapLoader panelTexture;
    public ResourceBitmapLoader rearTexture;
    public TierLoader tierTexture;
    public ResourceBitmapLoader iconSprite;
    public ResourceBitmapLoader markerSprite;
    public ResourceBitmapLoader badgeSprite;
    public ResourceBitmapLoader trailSprite;
    public ResourceBitmapLoader splashSprite;
    public ResourceBitmapLoader pulseSprite;
    public ResourceBitmapLoader[] effectSprites;
    public BitmapTextureCache[] digitTextures;
    public ColorBitmapLoader[] colorTextures;
    public TextureCache[] textureCaches;
    public BitmapTextureCache[] labelTextures;
    public int[] vertexBufferIds;
    public int[] pathBufferId;
    public boolean isMenuOpen;
    public boolean isChatOpen;
    public ConnectionState lastState;
    public boolean showStats;
    public float minDimension;
    public boolean hideElapsed;
    public GraphicsSettings graphicsSettings;
    public Texture borderLayer;
    public Texture gridLayer;
    public Texture shadowLayer;
    public Texture ringLayer;
    public Texture trailLayer;
    public TextureCache sparkSprite;
    public TextureCache effectSprite;
    public TextureCache starSprite;
    public ChatBubbleRenderer[] chatBubbleRenderers;
    public final Texture[] meshTextures;
    public ImageLoader[] lineModels;
    public ImageLoader[] modelF;
    public ImageLoader[] modelC;
    public Marker[] innerMarkers;
    public Marker[] outerMarkers;
    public ArrayList playerLists;
    public Marker[] joints;
    public Marker[] dots;
    public ArrayList playerEffectLists;
    public ImageLoader[] modelE;
    public AnimatedFrameRenderer[] animations;
    public AnimatedFrameRenderer.FrameState[] animationStates;
    public ImageLoader[] modelB;
    public ImageLoader[] modelD;
    public int[] mapBufferIds;
    public boolean pendingSetup;
    public long lastFpsSampleTime;
    /**
     * The world drawn each frame, taken from the client in onDrawFrame.
     */
    public GameWorld world;
    public StarShader cameraOverlay;
    public OutlineProgram effectModel;
    public TintedTextureProgram spriteRenderer;
    public TexturedQuadProgram bulletRenderer;
    public CircleProgram selectionCircle;
    public boolean glErrorFlagMain;
    public boolean glErrorReportedLate;
    public float stepAccumulator;
    public float frameScale;
    public boolean forceRedraw;
    public int maxCellsPerPlayer;
    public boolean altMode;
    public Texture mapLayer;
    private static final int INITIAL_CIRCLE_DETAIL = 2;
    private static final int CIRCLE_DETAIL_INCREMENT = 2;
    private static final int MAX_CIRCLE_DETAIL = 10;
    public float maxPointerSize;
    public FloatBuffer colorBuffer2;
    public Texture overlayLayer;
    public ColorBitmapLoader blankTexture;
    public ResourceBitmapLoader swirlSprite;
    public ResourceBitmapLoader statusOverlaySprite;
    public ResourceBitmapLoader bulletTexture3;
    public ParticlePool markerGrid;
    public int[] vboIdsA;
    public TextureProgram programJ;
    public int defaultColor;
    public Attachment wanderer;
    public float lineScale;
    public BitmapTextureCache secondaryPaint;
    public ResourceBitmapLoader displayTexture;
    public ResourceBitmapLoader weaponIconSprite;
    public int[] cellColors;
    public int[] blueColors;
    public long bubbleOrbitStart;
    public long mapTimestamp;
    public long idleStartNanos;
    public float boardWidth;
    public float boardHeight;
    public float zoomScale;
    public int textureId;
    public int quadIndex;
    public int errorCount;
    public boolean isMapOpen;
    public boolean isFullscreen;
    public boolean isVsyncEnabled;
    public boolean fastMode;
    public TextBitmapLoader titleLabel;
    public TextBitmapLoader subtitleLabel;
    public TextBitmapLoader scoreLabel;
    public TextBitmapLoader timerLabel;
    public TextBitmapLoader statusLabel;
    public TextBitmapLoader noticeLabel;
    public TextBitmapLoader killsLabel;
    public TextBitmapLoader compassLabel;
    public TextBitmapLoader teamLabel;
    public TextBitmapLoader rankLabel;
    public TextBitmapLoader levelLabel;
    public TextBitmapLoader xpLabel;
    public TextBitmapLoader coinLabel;
    public game.Player spectateTarget;
    public game.Player followTarget;
    public game.Player selectedPlayer;
    public Clan selectedClan;
    public Avatar selectedItem;
    public String pendingMessage;
    public String pendingInvite;
    public String pendingAlert;
    public String pendingTitle;
    public Avatar pendingSkin;
    public Texture pendingTexture;

    /**
     * Every loader, texture and pool slot is created here from gameView's resources. activity
     * supplies imageCache to the skin-based pools, so it must already be set when this runs.
     */
    public GameRenderer(GameView gameView, MainActivity activity) {
        this.gameView = gameView;
        this.barRenderer = new XpPopupLoader(gameView.getResources());
        this.countLayer = new Texture(10, gameView.getResources());
        this.projMatrixHandle = new Texture(1, gameView.getResources());
        this.lightingState = new Texture(15, gameView.getResources());
        this.backgroundTint = new Texture(7, gameView.getResources());
        this.backLayer = new Texture(6, gameView.getResources());
        this.colorHandle = new Texture(15, gameView.getResources());
        this.mapSprites = new Texture(8, gameView.getResources());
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
        this.rearTexture = this.blobToggleSprite = new ResourceBitmapLoader(R.drawable.button_blob_toggle, gameView.getResources(), false);
        this.effectF = new ResourceBitmapLoader(R.drawable.eject_auto, gameView.getResources(), false);
        this.ejectUltraSprite = new ResourceBitmapLoader(R.drawable.eject_ultra, gameView.getResources(), false);
        this.bulletTexture = new ResourceBitmapLoader(R.drawable.split2, gameView.getResources(), true);
        this.arrowSprite = new ResourceBitmapLoader(R.drawable.split_charge, gameView.getResources(), false);
        this.backgroundCache = this.detailPaint = new BitmapTextureCache();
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
        this.centerIconTexture = this.bulletTexture2 = new ResourceBitmapLoader(R.drawable.misc_soccer, gameView.getResources(), false);
        this.borderTexture = new ResourceBitmapLoader(R.drawable.zone_border, gameView.getResources(), false);
        this.circleShader = new ResourceBitmapLoader(R.drawable.nova, gameView.getResources(), true);
        this.backgroundNovaSprite = new ResourceBitmapLoader(R.drawable.background_nova, gameView.getResources(), false);
        this.debrisTexture = new ResourceBitmapLoader(R.drawable.particle, gameView.getResources(), false);
        this.dustTexture = new ResourceBitmapLoader(R.drawable.particle2, gameView.getResources(), false);
        this.swirlSprite = this.ejectParticleSprite = new ResourceBitmapLoader(R.drawable.eject_particle, gameView.getResources(), false);
        this.bubbleTexture = new ResourceBitmapLoader(R.drawable.particle_26, gameView.getResources(), false);
        this.mistTexture = new ResourceBitmapLoader(R.drawable.pumpkin_dot, gameView.getResources(), false);
        this.asteroidLayer = new ResourceBitmapLoader(R.drawable.leafdot, gameView.getResources(), false);
        this.moonTexture = new ResourceBitmapLoader(R.drawable.plasma, gameView.getResources(), false);
        this.bigDotSprite = new ResourceBitmapLoader(R.drawable.bigdot, gameView.getResources(), false);
        this.ringTexture = this.dotMaskSprite = new ResourceBitmapLoader(R.drawable.dot_mask, gameView.getResources(), true);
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
        this.debrisTrailLayer = this.egg6Sprite = new ResourceBitmapLoader(R.drawable.egg6, gameView.getResources(), false);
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
        this.itemIcon3 = this.altSpriteType1 = new ResourceBitmapLoader(R.drawable.shock_pu, gameView.getResources(), false);
        this.itemIcon2 = this.bombPowerupSprite = new ResourceBitmapLoader(R.drawable.bomb_pu, gameView.getResources(), false);
        this.itemIcon21 = this.pillarTexture = new ResourceBitmapLoader(R.drawable.pu_radiation, gameView.getResources(), false);
        this.itemIcon0 = this.archTexture = new ResourceBitmapLoader(R.drawable.freeze_pu, gameView.getResources(), false);
        this.itemIcon1 = this.laserTexture = new ResourceBitmapLoader(R.drawable.poison_pu, gameView.getResources(), false);
        this.itemIcon18 = this.effectQ = new ResourceBitmapLoader(R.drawable.magnet_pu, gameView.getResources(), false);
        this.itemIcon7 = this.healPowerupSprite = new ResourceBitmapLoader(R.drawable.heal_pu, gameView.getResources(), false);
        this.itemIcon4 = this.chainTexture = new ResourceBitmapLoader(R.drawable.speed_pu, gameView.getResources(), false);
        this.itemIcon5 = this.effectR = new ResourceBitmapLoader(R.drawable.shield_pu, gameView.getResources(), false);
        this.itemIcon19 = this.gateTexture = new ResourceBitmapLoader(R.drawable.pu_shroom, gameView.getResources(), false);
        this.itemIcon20 = this.clonePowerupSprite = new ResourceBitmapLoader(R.drawable.pu_clone, gameView.getResources(), false);
        this.itemIcon6 = this.recombinePowerupSprite = new ResourceBitmapLoader(R.drawable.recombine_pu, gameView.getResources(), false);
        this.itemIcon15 = this.labelTexture2 = new ResourceBitmapLoader(R.drawable.pu_phase, gameView.getResources(), false);
        this.itemIcon13 = this.barkTexture = new ResourceBitmapLoader(R.drawable.refresh, gameView.getResources(), false);
        this.itemIcon14 = this.pushPowerupSprite = new ResourceBitmapLoader(R.drawable.push_pu, gameView.getResources(), false);
        this.itemIcon12 = this.spriteType12 = new ResourceBitmapLoader(R.drawable.tp_pu, gameView.getResources(), false);
        this.confusionSprite = new ResourceBitmapLoader(R.drawable.confusion, gameView.getResources(), false);
        this.itemIcon8 = this.attractorPowerupSprite = new ResourceBitmapLoader(R.drawable.attractor_pu, gameView.getResources(), false);
        this.itemIcon9 = this.hookPowerupSprite = new ResourceBitmapLoader(R.drawable.hook_pu, gameView.getResources(), false);
        this.itemIcon10 = this.graniteTexture = new ResourceBitmapLoader(R.drawable.paint_pu, gameView.getResources(), false);
        this.itemIcon22 = this.minimapPowerupSprite = new ResourceBitmapLoader(R.drawable.pu_minimap, gameView.getResources(), false);
        this.itemIcon23 = this.concreteTexture = new ResourceBitmapLoader(R.drawable.misc_none, gameView.getResources(), false);
        this.burstIcon3 = this.arrowWidget2 = new ResourceBitmapLoader(R.drawable.shock_shot, gameView.getResources(), true);
        this.burstIcon2 = this.paintSplatterSprite2 = new ResourceBitmapLoader(R.drawable.bomb_shot, gameView.getResources(), true);
        this.burstIcon21 = this.arrowWidget3 = new ResourceBitmapLoader(R.drawable.radiation_shot, gameView.getResources(), true);
        this.burstIcon0 = this.paintSplatterSprite3 = new ResourceBitmapLoader(R.drawable.freeze_shot, gameView.getResources(), true);
        this.burstIcon1 = this.asteroidSprite2 = new ResourceBitmapLoader(R.drawable.poison_shot, gameView.getResources(), true);
        this.burstIcon18 = this.asteroidSprite3 = new ResourceBitmapLoader(R.drawable.magnet_shot, gameView.getResources(), true);
        this.burstIcon7 = this.asteroidLayer2 = new ResourceBitmapLoader(R.drawable.heal_shot, gameView.getResources(), true);
        this.burstIcon8 = this.asteroidLayer3 = new ResourceBitmapLoader(R.drawable.attractor_shot, gameView.getResources(), true);
        this.burstIcon9 = this.asteroidSprite4 = new ResourceBitmapLoader(R.drawable.hook_shot, gameView.getResources(), true);
        this.dpadSprite2 = new ResourceBitmapLoader(R.drawable.chain_link, gameView.getResources(), false);
        this.burstIcon10 = this.chainLinkSprite = new ResourceBitmapLoader(R.drawable.blind_shot, gameView.getResources(), true);
        this.burstIcon13 = this.asteroidSprite5 = new ResourceBitmapLoader(R.drawable.swap_shot, gameView.getResources(), true);
        this.burstIcon14 = this.achieveCwSprite2 = new ResourceBitmapLoader(R.drawable.push_shot, gameView.getResources(), true);
        this.blinkEffect = this.asteroidSprite6 = new ResourceBitmapLoader(R.drawable.shock_status, gameView.getResources(), false);
        this.statusOverlaySprite = this.orbTexture = this.bannerTexture2 = new ResourceBitmapLoader(R.drawable.freeze_status, gameView.getResources(), false);
        this.burstTexture = this.dpadSprite3 = new ResourceBitmapLoader(R.drawable.bomb_status, gameView.getResources(), false);
        this.cancelPowerupSprite2 = new ResourceBitmapLoader(R.drawable.poisoned_status, gameView.getResources(), false);
        this.coinTexture = new ResourceBitmapLoader(R.drawable.shield_status, gameView.getResources(), false);
        this.cloneStatusSprite = this.freezeStatusSprite = new ResourceBitmapLoader(R.drawable.clone_status, gameView.getResources(), false);
        this.bombStatusSprite = new ResourceBitmapLoader(R.drawable.radiation_cloud, gameView.getResources(), false);
        this.frameTextures = this.cornerPrograms = new ResourceBitmapLoader[]{new ResourceBitmapLoader(R.drawable.direction_arrow_1, gameView.getResources(), false), new ResourceBitmapLoader(R.drawable.direction_arrow_2, gameView.getResources(), false), new ResourceBitmapLoader(R.drawable.direction_arrow_3, gameView.getResources(), false)};
        // beamTexture is the same object as recombinePowerupSprite, not a second loader, so
        // anything done to one shows through the other. blindAltSprite below shares
        // chainLinkSprite in the same way.
        this.beamTexture = this.recombinePowerupSprite;
        // This loads the same drawable as attractorPowerupSprite, but as a separate loader
        // instance.
        this.attractorAltSprite = new ResourceBitmapLoader(R.drawable.attractor_pu, gameView.getResources(), false);
        this.blindAltSprite = this.chainLinkSprite;
        this.labelPieces = new ResourceBitmapLoader[42];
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
        this.colorScratch = this.tempColorAlt = new float[4];
        // Seeded from nanoTime, so the cell and blue palettes built below differ from run to run.
        this.random = new Random(System.nanoTime());
        this.bufferIdsA = this.cellColors = new int[504];
        this.bufferIdsB = this.blueColors = new int[64];
        this.effectPool = new ParticlePool();
        this.markerGrid = this.effectPool;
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
        this.effects = new RenderEntry[0];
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
            this.effects[i] = new RenderEntry();
        }
        this.resources = gameView.getResources();
        gameView.getContext().getPackageName();
        // BackgroundResources.abilityDrawableIds must hold at least 90 ids, the length of
        // abilityIconsArray. Otherwise this throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < this.abilityIconsArray.length; ++i) {
            this.abilityIconsArray[i] = new ResourceBitmapLoader(BackgroundResources.abilityDrawableIds[i], this.resources, false);
        }
        // The draw code reads the emote icons as abilityIcons.
        this.abilityIcons = this.abilityIconsArray;
        // Terrain.BY_ID must have at least 42 entries to cover every slot of
        // labelPieces.
        for (int i = 0; i < this.labelPieces.length; ++i) {
            this.labelPieces[i] = new ResourceBitmapLoader(BackgroundResources.resourceFor(Terrain.BY_ID[i]), this.resources, false);
        }
        // Four fixed nebula colors, with indices 0 to 3 mapping to red, green, blue and yellow.
        this.iconSprites[0] = new ResourceBitmapLoader(R.drawable.nebula_red, this.resources, false);
        this.iconSprites[1] = new ResourceBitmapLoader(R.drawable.nebula_green, this.resources, false);
        this.iconSprites[2] = new ResourceBitmapLoader(R.drawable.nebula_blue, this.resources, false);
        this.iconSprites[3] = new ResourceBitmapLoader(R.drawable.nebula_yellow, this.resources, false);
        this.boardRenderer = new TeamScoreRenderer(this.resources, gameView.getContext());
        // The HUD labels and popups drawHud fills and draws each frame.
        this.countPopup = new Texture(10, this.resources);
        this.collectCounter = new Texture(7, this.resources);
        this.speedDisplay = new Texture(11, this.resources);
        this.objectiveDisplay = new ScoreRenderer(this.resources);
        this.scoreDisplay = new StatusLabel(this.resources);
        this.comboDisplay = new StatusLabel(this.resources);
        this.abilityDisplay = new StatusLabel(this.resources);
        this.buffDisplay = new StatusLabel(this.resources);
        this.teamStatusDisplay = new StatusLabel(this.resources);
        this.bonusDisplay = new StatusLabel(this.resources);
        this.debuffDisplay = new StatusLabel(this.resources);
        this.bonusPopup = new StatusLabel(this.resources);
        this.dotTexture = this.badgePopup = new DotLoader(this.resources);
        this.graphicsSettings = new GraphicsSettings();
        this.glState = new GlState();
        // Adds one empty list per slot, 100 in all, to match the 100-slot arrays. effectList below
        // is built the same way.
        for (int i = 0; i < 100; ++i) {
            this.listArrayA.add(new ArrayList());
        }
        // From here on, every 100-slot pool array is filled completely, so no slot is null once
        // the constructor returns. labelArrayA and jointArray pass true; labelArrayB and dotArray
        // pass false.
        for (int i = 0; i < this.labelArrayA.length; ++i) {
            this.labelArrayA[i] = new ItemIconLoader(this.resources, activity.imageCache, true);
        }
        for (int i = 0; i < this.labelArrayB.length; ++i) {
            this.labelArrayB[i] = new ItemIconLoader(this.resources, activity.imageCache, false);
        }
        for (int i = 0; i < 100; ++i) {
            this.effectList.add(new ArrayList());
        }
        for (int i = 0; i < this.jointArray.length; ++i) {
            this.jointArray[i] = new ItemIconLoader(this.resources, activity.imageCache, true);
        }
        for (int i = 0; i < this.dotArray.length; ++i) {
            this.dotArray[i] = new ItemIconLoader(this.resources, activity.imageCache, false);
        }
        // layers and beamEffects use tier argument 1, while borderSprites further down uses 0.
        for (int i = 0; i < this.layers.length; ++i) {
            this.layers[i] = new TierLoader(this.resources, activity.imageCache, 1);
        }
        for (int i = 0; i < this.beamEffects.length; ++i) {
            this.beamEffects[i] = new TierLoader(this.resources, activity.imageCache, 1);
        }
        for (int i = 0; i < this.animationsA.length; ++i) {
            this.animationsA[i] = new TypefaceLabelRenderer(this.resources, activity);
        }
        // Each slot's HUD tag: its name label and a label for its clan.
        this.nameTags = new NameTag[this.animationsA.length];
        for (int i = 0; i < this.nameTags.length; ++i) {
            this.nameTags[i] = new NameTag(this.animationsA[i], new TypefaceLabelRenderer(this.resources, activity));
        }
        for (int i = 0; i < this.animationsB.length; ++i) {
            this.animationsB[i] = new PlayerLabelRenderer(this.resources);
        }
        // Type 10 matches countLayer. meshTextures and modelA2 below both use type 9.
        for (int i = 0; i < this.decalTextures.length; ++i) {
            this.decalTextures[i] = new Texture(10, this.resources);
        }
        for (int i = 0; i < this.modelE.length; ++i) {
            this.modelE[i] = new ImageLoader(activity.imageCache);
        }
        for (int i = 0; i < this.modelF.length; ++i) {
            this.modelF[i] = new ImageLoader(activity.imageCache);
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
            this.borderSprites[i] = new TierLoader(this.resources, activity.imageCache, 0);
        }
        // These class-wide initializers run on every construction, after all the pools above have
        // been built.
        PlayerLabelRenderer.initResources(this.resources);
        Texture.loadPlasmaIcons(this.resources);
        Texture.loadThumbsUpIcon(this.resources);
        Texture.loadPlayersIcon(this.resources);
        Texture.loadEyeIcon(this.resources);
    }

    // Moves inner vertices lying beyond the line dx*x + dy*y = xdotd back onto it, along their ray from the center.
    public static void limitPolygonPush(SpriteEffect poly, PlayerCell2 player, float threshold, float dx, float dy, float xdotd) {
        if (Math.abs(xdotd) / StatsHelper.safeSqrt(dy * dy + dx * dx) < threshold) {
            return;
        }
        // Index 0 and index vertexCount-1 are never moved; only the vertices between them are
        // tested. A polygon with fewer than three vertices is left as it is.
        for (int i = 1; i < poly.vertexCount - 1; ++i) {
            float scale = player.radius;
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

    /**
     * Applies the texture transform for one item's category before it is drawn. Texture wrap modes
     * set here stay on the bound GL_TEXTURE_2D object after return. Branches that set none draw
     * with whatever wrap mode that texture already had. The GLES20 calls need the GL thread with a
     * current context and the target texture bound.
     */
    public static void applyEffect(ParticleSpawner cGroup, ShaderUniforms canvas, PlayerCell2 player, SpriteEffect item) {
        // Dispatch is on the enum ordinal, so every case label below is tied to the declaration
        // position of an AvatarCategory constant. Inserting, removing or reordering constants in
        // that enum moves categories into other branches without any compile error. Only
        // plasma_bee, level_skull, xmas16 and the SCALED_VARIANT avatar are compared by name.
        int id = cGroup.kind.category.ordinal();
        if (id != 183) {
            // Leaving this block by break playerScroll lands on the player-position scroll after
            // it. So does an id of 184, 190, 191 or 206 failing the test below.
            playerScroll: {
                // 184, 190, 191 and 206 fail this test and drop to the player scroll after the
                // labelled block.
                if (id != 184 && id != 190 && id != 191 && id != 206) {
                    // Leaving this block by break rotateOnly, or with id 207, lands on the plain
                    // rotate at the end of the enclosing if.
                    rotateOnly: {
                        if (id != 207) {
                            // 263 skips the rotate-only path and goes to the player-position
                            // scroll.
                            if (id == 263) {
                                break playerScroll;
                            }
                            // 264 skips the switch and goes to the rotation-driven vertical scroll
                            // at the end of this block.
                            if (id != 264) {
                                // Starts at 0 because the middle band of the colour cycle never
                                // assigns red. In that band red is 0.
                                float red = 0.0f;
                                switch (id) {
                                    // 68 and 70 leave this switch and get the 0.1 polar offset
                                    // after it.
                                    case 68:
                                    case 70:
                                        break;
                                    case 69:
                                        break rotateOnly;
                                    default:
                                        switch (id) {
                                            case 86:
                                                break;
                                            case 87:
                                                break rotateOnly;
                                            case 88:
                                                break playerScroll;
                                            default:
                                                {
                                                    // Reading item.colorCurrent here needs a non-null item for
                                                    // every id that reaches this block. The array itself
                                                    // is indexed only by the 670 group (needs at least
                                                    // three values) and by 880 (needs four).
                                                    float[] coords = item.colorCurrent;
                                                    switch (id) {
                                                        case 179:
                                                        case 186:
                                                        case 188:
                                                        case 214:
                                                        case 222:
                                                        case 251:
                                                        case 253:
                                                        case 254:
                                                        case 301:
                                                        case 307:
                                                        case 318:
                                                        case 336:
                                                        case 339:
                                                        case 356:
                                                        case 357:
                                                        case 358:
                                                        case 361:
                                                        case 363:
                                                        case 368:
                                                        case 370:
                                                        case 371:
                                                        case 372:
                                                        case 373:
                                                        case 376:
                                                        case 382:
                                                        case 383:
                                                        case 386:
                                                        case 388:
                                                        case 389:
                                                        case 390:
                                                        case 394:
                                                        case 396:
                                                        case 399:
                                                        case 406:
                                                        case 408:
                                                        case 413:
                                                        case 420:
                                                        case 421:
                                                        case 452:
                                                        case 454:
                                                        case 455:
                                                        case 456:
                                                        case 467:
                                                        case 470:
                                                        case 491:
                                                        case 493:
                                                        case 494:
                                                        case 495:
                                                        case 496:
                                                        case 510:
                                                        case 511:
                                                        case 512:
                                                        case 516:
                                                        case 518:
                                                        case 530:
                                                        case 532:
                                                        case 534:
                                                        case 542:
                                                        case 543:
                                                        case 544:
                                                        case 545:
                                                        case 552:
                                                        case 554:
                                                        case 555:
                                                        case 557:
                                                        case 558:
                                                        case 559:
                                                        case 560:
                                                        case 561:
                                                        case 562:
                                                        case 563:
                                                        case 572:
                                                        case 573:
                                                        case 574:
                                                        case 578:
                                                        case 579:
                                                        case 580:
                                                        case 581:
                                                        case 582:
                                                        case 584:
                                                        case 588:
                                                        case 589:
                                                        case 593:
                                                        case 595:
                                                        case 596:
                                                        case 597:
                                                        case 598:
                                                        case 599:
                                                        case 605:
                                                        case 607:
                                                        case 610:
                                                        case 614:
                                                        case 615:
                                                        case 616:
                                                        case 618:
                                                        case 626:
                                                        case 629:
                                                        case 631:
                                                        case 633:
                                                        case 635:
                                                        case 636:
                                                        case 637:
                                                        case 639:
                                                        case 644:
                                                        case 646:
                                                        case 647:
                                                        case 650:
                                                        case 651:
                                                        case 655:
                                                        case 656:
                                                        case 659:
                                                        case 660:
                                                        case 661:
                                                        case 662:
                                                        case 664:
                                                        case 665:
                                                        case 666:
                                                        case 667:
                                                        case 674:
                                                        case 679:
                                                        case 682:
                                                        case 686:
                                                        case 688:
                                                        case 689:
                                                        case 690:
                                                        case 691:
                                                        case 694:
                                                        case 696:
                                                        case 702:
                                                        case 704:
                                                        case 707:
                                                        case 711:
                                                        case 718:
                                                        case 719:
                                                        case 720:
                                                        case 721:
                                                        case 726:
                                                        case 727:
                                                        case 731:
                                                        case 735:
                                                        case 736:
                                                        case 738:
                                                        case 741:
                                                        case 742:
                                                        case 752:
                                                        case 756:
                                                        case 758:
                                                        case 763:
                                                        case 767:
                                                        case 773:
                                                        case 777:
                                                        case 788:
                                                        case 789:
                                                        case 813:
                                                        case 818:
                                                        case 823:
                                                        case 824:
                                                        case 829:
                                                        case 830:
                                                        case 834:
                                                        case 843:
                                                        case 845:
                                                        case 854:
                                                        case 861:
                                                        case 864:
                                                        case 866:
                                                        case 868:
                                                        case 870:
                                                        case 872:
                                                        case 881:
                                                        case 883:
                                                        case 884:
                                                        case 886:
                                                        case 889:
                                                        case 891:
                                                        case 922:
                                                        case 923:
                                                        case 924:
                                                        case 927:
                                                        case 956:
                                                        case 961:
                                                        case 962:
                                                        case 963:
                                                        case 966:
                                                        case 974:
                                                        case 977:
                                                        case 978:
                                                        case 984:
                                                        case 997:
                                                        case 1000:
                                                        case 1006:
                                                        case 1007:
                                                        case 1011:
                                                        case 1016:
                                                        case 1019:
                                                        case 1020:
                                                        case 1021:
                                                        case 1022:
                                                        case 1023:
                                                        case 1032:
                                                        case 1042:
                                                        case 1052:
                                                        case 1054:
                                                            // Every id listed from 179 onward here gets only the
                                                            // plain rotation.
                                                            break rotateOnly;
                                                        case 235:
                                                        case 252:
                                                        case 255:
                                                        case 256:
                                                        case 297:
                                                        case 298:
                                                        case 299:
                                                        case 304:
                                                        case 305:
                                                        case 306:
                                                        case 308:
                                                        case 309:
                                                        case 314:
                                                        case 341:
                                                        case 342:
                                                        case 346:
                                                        case 351:
                                                        case 352:
                                                        case 353:
                                                        case 355:
                                                        case 359:
                                                        case 360:
                                                        case 362:
                                                        case 369:
                                                        case 379:
                                                        case 393:
                                                        case 398:
                                                        case 410:
                                                        case 411:
                                                        case 412:
                                                        case 419:
                                                        case 453:
                                                        case 471:
                                                        case 513:
                                                        case 535:
                                                        case 603:
                                                        case 608:
                                                        case 611:
                                                        case 625:
                                                        case 672:
                                                        case 680:
                                                        case 706:
                                                        case 745:
                                                        case 795:
                                                        case 1001:
                                                        case 1013:
                                                            // Every id listed from 235 onward here gets only the
                                                            // player-position scroll.
                                                            break playerScroll;
                                                        case 257:
                                                        case 645:
                                                            // 3553, 10242, 10243 and 10497 are GL_TEXTURE_2D,
                                                            // GL_TEXTURE_WRAP_S, GL_TEXTURE_WRAP_T and
                                                            // GL_REPEAT. Repeat wrapping lets the offset run
                                                            // past 1 without clamping at the texture edge.
                                                            GLES20.glTexParameteri(3553, 10242, 10497);
                                                            GLES20.glTexParameteri(3553, 10243, 10497);
                                                            // One full turn of rotation (2π) scrolls exactly one
                                                            // texture height, so with repeat wrapping the motion
                                                            // loops without a seam. Rotation π gives an offset
                                                            // of -0.5.
                                                            canvas.setTexOffset(0.0f, -item.rotation / 6.2831855f);
                                                            return;
                                                        case 291:
                                                        case 749:
                                                        case 778:
                                                        case 800:
                                                        case 1031:
                                                            // Polar offset of 0.1 along phase, then rotation,
                                                            // then a uniform 0.83 scale.
                                                            canvas.setTexRevolution(0.1f, item.phase);
                                                            canvas.setTexRotation(item.rotation);
                                                            canvas.setTexZoom(0.83f, 0.83f);
                                                            return;
                                                        case 292:
                                                        case 600:
                                                        case 1024:
                                                            {
                                                                float angle = item.rotation;
                                                                // X is scaled by the reciprocal of
                                                                // StatsHelper.cosineOf(turns * 2π + rotation). A result
                                                                // of 0 makes the scale infinite, and a negative
                                                                // result mirrors X.
                                                                canvas.setTexZoom(1.0f / StatsHelper.cosineOf(item.progress * 3.1415927f * 2.0f + angle),
                                                                        1.0f);
                                                                return;
                                                            }
                                                        case 300:
                                                        case 364:
                                                        case 375:
                                                        case 380:
                                                        case 556:
                                                        case 609:
                                                        case 620:
                                                        case 622:
                                                        case 627:
                                                        case 649:
                                                        case 796:
                                                            {
                                                                float angle = item.rotation;
                                                                canvas.setTexRotation(item.progress * 3.1415927f * 2.0f + angle);
                                                                float size = item.phase;
                                                                canvas.setTexZoom(size, size);
                                                                return;
                                                            }
                                                        case 316:
                                                        case 533:
                                                        case 652:
                                                        case 743:
                                                        case 775:
                                                        case 995:
                                                            {
                                                                float angle = item.rotation;
                                                                // Mirrors only when rotation is strictly inside (0,
                                                                // π), the reverse of the test in 381 and 526. The
                                                                // angle is not reduced first, so 2π + 1 counts as
                                                                // outside and stays unmirrored.
                                                                canvas.setTexZoom(!(angle > 0.0f) || !(angle < 3.1415927f) ? 1.0f : -1.0f,
                                                                        1.0f);
                                                                return;
                                                            }
                                                        case 317:
                                                        case 461:
                                                        case 472:
                                                        case 474:
                                                        case 590:
                                                        case 621:
                                                            {
                                                                canvas.setTexOffset(item.accelX, item.accelY);
                                                                ProfileIcon avatarCategory = cGroup.kind.category;
                                                                // plasma_bee and level_skull get the offset but keep
                                                                // size 1. Every other category here is enlarged by
                                                                // 15%.
                                                                if (avatarCategory != ProfileIcon.plasma_bee && avatarCategory != ProfileIcon.level_skull) {
                                                                    canvas.setTexZoom(1.15f, 1.15f);
                                                                }
                                                                return;
                                                            }
                                                        case 377:
                                                        case 733:
                                                            canvas.setTexRevolution(0.1f, item.phase);
                                                            return;
                                                        case 381:
                                                        case 492:
                                                        case 519:
                                                        case 1050:
                                                            {
                                                                canvas.setTexRotation(item.rotation);
                                                                float angle = item.rotation;
                                                                // Unmirrored only for rotation strictly inside (0,
                                                                // π). Exactly 0, exactly π, values past 2π and NaN
                                                                // all mirror.
                                                                canvas.setTexZoom(angle > 0.0f && angle < 3.1415927f ? 1.0f : -1.0f, 1.0f);
                                                                return;
                                                            }
                                                        case 397:
                                                        case 514:
                                                        case 577:
                                                        case 594:
                                                        case 617:
                                                        case 628:
                                                        case 630:
                                                        case 684:
                                                        case 811:
                                                        case 1009:
                                                        case 1015:
                                                        case 1029:
                                                            // A plain break, so these ids get only the shared
                                                            // offset and rotation after the switch.
                                                            break;
                                                        case 409:
                                                            GLES20.glTexParameteri(3553, 10242, 10497);
                                                            GLES20.glTexParameteri(3553, 10243, 10497);
                                                            // X sways by a quarter of StatsHelper.sineOf(phase). Y
                                                            // scrolls one texture height per full turn, as in
                                                            // 257.
                                                            canvas.setTexOffset(StatsHelper.sineOf(item.phase) / 4.0f, -item.rotation / 6.2831855f);
                                                            return;
                                                        case 418:
                                                        case 458:
                                                            GLES20.glTexParameteri(3553, 10242, 10497);
                                                            GLES20.glTexParameteri(3553, 10243, 10497);
                                                            // Horizontal parallax only, matching the X term of
                                                            // the shared scroll. The vertical offset stays 0.
                                                            canvas.setTexOffset(player.x * 0.15f / player.radius, 0.0f);
                                                            return;
                                                        case 425:
                                                            {
                                                                GLES20.glTexParameteri(3553, 10242, 10497);
                                                                GLES20.glTexParameteri(3553, 10243, 10497);
                                                                // Walks the offset around a square, one side per quarter of the remaining progress.
                                                                float remaining = 2.0f - (item.progress + 1.0f);
                                                                // remaining equals 1 - progress, so it exceeds 1
                                                                // only for negative progress. For example, progress
                                                                // 0.6 gives remaining 0.4 and the offset (0.25,
                                                                // 0.15).
                                                                if (remaining <= 0.25f) {
                                                                    canvas.setTexOffset(remaining, 0.0f);
                                                                    return;
                                                                }
                                                                if (remaining <= 0.5f) {
                                                                    canvas.setTexOffset(0.25f, remaining - 0.25f);
                                                                    return;
                                                                }
                                                                if (remaining <= 0.75f) {
                                                                    canvas.setTexOffset(0.25f - (remaining - 0.5f), 0.25f);
                                                                    return;
                                                                }
                                                                if (remaining <= 1.0f) {
                                                                    canvas.setTexOffset(0.0f, remaining - 0.5f);
                                                                    return;
                                                                }
                                                                if (remaining <= 1.25f) {
                                                                    canvas.setTexOffset(remaining - 1.0f, 0.0f);
                                                                    return;
                                                                }
                                                                if (remaining <= 1.5f) {
                                                                    canvas.setTexOffset(0.25f, remaining - 0.75f);
                                                                    return;
                                                                }
                                                                if (remaining <= 1.75f) {
                                                                    canvas.setTexOffset(0.25f - (remaining - 1.5f), 0.25f);
                                                                    return;
                                                                }
                                                                canvas.setTexOffset(0.0f, remaining - 1.0f);
                                                                return;
                                                            }
                                                        case 468:
                                                            // rotation 1 makes the Y scale infinite. 0.5 and 1.5
                                                            // both double it.
                                                            canvas.setTexZoom(1.0f, 1.0f / Math.abs(item.rotation - 1.0f));
                                                            return;
                                                        case 469:
                                                        case 551:
                                                        case 564:
                                                        case 606:
                                                        case 701:
                                                        case 703:
                                                        case 705:
                                                            {
                                                                // 33648 is GL_MIRRORED_REPEAT, so the scrolled
                                                                // texture tiles with every other copy mirrored.
                                                                GLES20.glTexParameteri(3553, 10242, 33648);
                                                                GLES20.glTexParameteri(3553, 10243, 33648);
                                                                // Parallax offset of 0.15 times the player position,
                                                                // divided by zoom: posX 100 at zoom 2 gives 7.5. A
                                                                // positive posY gives a negative vertical offset. A
                                                                // zoom of 0 makes both offsets infinite.
                                                                float scaledX = player.x * 0.15f;
                                                                float zoom = player.radius;
                                                                canvas.setTexOffset(scaledX / zoom, -player.y * 0.15f / zoom);
                                                                return;
                                                            }
                                                        case 473:
                                                        case 797:
                                                            {
                                                                canvas.setTexRotation(item.rotation);
                                                                float progress = item.progress;
                                                                // The 1/progress test separates +0.0 from -0.0. -0.0
                                                                // gives -Infinity and is mirrored, and NaN is
                                                                // mirrored as well because every comparison with it
                                                                // is false.
                                                                canvas.setTexZoom(1.0f,
                                                                        progress >= 0.0f && (progress != 0.0f || 1.0f / progress >= 0.0f)
                                                                        ? 1.0f : -1.0f);
                                                                return;
                                                            }
                                                        case 517:
                                                            // Polar offset of 0.25 and a doubled size. The wrap
                                                            // calls come after the canvas calls.
                                                            canvas.setTexRevolution(0.25f, item.phase);
                                                            canvas.setTexRotation(item.rotation);
                                                            canvas.setTexZoom(2.0f, 2.0f);
                                                            GLES20.glTexParameteri(3553, 10242, 10497);
                                                            GLES20.glTexParameteri(3553, 10243, 10497);
                                                            return;
                                                        case 526:
                                                        case 553:
                                                        case 807:
                                                            {
                                                                float angle = item.rotation;
                                                                canvas.setTexZoom(angle > 0.0f && angle < 3.1415927f ? 1.0f : -1.0f, 1.0f);
                                                                return;
                                                            }
                                                        case 529:
                                                        case 683:
                                                        case 728:
                                                            {
                                                                GLES20.glTexParameteri(3553, 10242, 10497);
                                                                GLES20.glTexParameteri(3553, 10243, 10497);
                                                                // X parallax as in the shared scroll. Y combines the
                                                                // parallax with one texture height per turn: with
                                                                // posY 0, rotation π gives -0.5.
                                                                float scaledX = player.x * 0.15f;
                                                                float zoom = player.radius;
                                                                float scrollY = -player.y * 0.15f / zoom;
                                                                canvas.setTexOffset(scaledX / zoom, -item.rotation / 6.2831855f + scrollY);
                                                                return;
                                                            }
                                                        case 531:
                                                        case 648:
                                                        case 663:
                                                        case 668:
                                                        case 697:
                                                        case 744:
                                                        case 747:
                                                        case 860:
                                                            {
                                                                float size = item.phase;
                                                                canvas.setTexZoom(size, size);
                                                                return;
                                                            }
                                                        case 570:
                                                        case 642:
                                                        case 1057:
                                                            {
                                                                canvas.setTexRotation(item.rotation);
                                                                float progress = item.progress;
                                                                // Same zero-sign rule as 473: +0.0 keeps X, while
                                                                // -0.0, negative values and NaN mirror X.
                                                                canvas.setTexZoom(progress >= 0.0f && (progress != 0.0f || 1.0f / progress >= 0.0f)
                                                                        ? 1.0f : -1.0f, 1.0f);
                                                                return;
                                                            }
                                                        case 585:
                                                        case 601:
                                                        case 602:
                                                        case 643:
                                                        case 885:
                                                            GLES20.glTexParameteri(3553, 10242, 10497);
                                                            GLES20.glTexParameteri(3553, 10243, 10497);
                                                            // The offset moves left as progress grows. Repeat
                                                            // wrap keeps the edge from clamping.
                                                            canvas.setTexOffset(-item.progress, 0.0f);
                                                            return;
                                                        case 586:
                                                        case 669:
                                                            canvas.setTexOffset(0.0f, item.progress);
                                                            return;
                                                        case 591:
                                                        case 856:
                                                            canvas.setTexOffset(item.phase, item.progress);
                                                            canvas.setTexRotation(item.rotation);
                                                            return;
                                                        case 592:
                                                        case 878:
                                                        case 887:
                                                            canvas.setTexRotation(item.rotation);
                                                            // The offset has length progress, with
                                                            // StatsHelper.sineOf(phase) on X and
                                                            // StatsHelper.cosineOf(phase) on Y. It is applied after
                                                            // the rotation.
                                                            canvas.setTexOffset(StatsHelper.sineOf(item.phase) * item.progress, StatsHelper.cosineOf(item.phase) * item.progress);
                                                            return;
                                                        case 623:
                                                            {
                                                                GLES20.glTexParameteri(3553, 10242, 10497);
                                                                GLES20.glTexParameteri(3553, 10243, 10497);
                                                                canvas.setTexOffset(0.0f, item.progress);
                                                                canvas.setTexRotation(item.rotation);
                                                                float size = item.phase;
                                                                canvas.setTexZoom(size, size);
                                                                return;
                                                            }
                                                        case 632:
                                                        case 770:
                                                        case 890:
                                                            {
                                                                float size = item.phase;
                                                                canvas.setTexZoom(size, size);
                                                                canvas.setTexRotation(item.rotation);
                                                                return;
                                                            }
                                                        case 638:
                                                            {
                                                                float angle = item.rotation;
                                                                canvas.setTexZoom(1.0f,
                                                                        1.0f / StatsHelper.cosineOf(item.progress * 3.1415927f / 2.0f + angle));
                                                                return;
                                                            }
                                                        case 653:
                                                            canvas.setTexOffset(item.phase, 0.0f);
                                                            canvas.setTexZoom(0.83f, 0.83f);
                                                            return;
                                                        case 654:
                                                            // Unlike 653, rotation supplies a vertical offset
                                                            // here, not an angle.
                                                            canvas.setTexOffset(item.phase, item.rotation);
                                                            canvas.setTexZoom(0.83f, 0.83f);
                                                            return;
                                                        case 657:
                                                        case 675:
                                                        case 676:
                                                        case 820:
                                                        case 928:
                                                        case 985:
                                                            {
                                                                canvas.setTexRotation(item.rotation);
                                                                float size = item.progress;
                                                                canvas.setTexZoom(size, size);
                                                                return;
                                                            }
                                                        case 1033:
                                                            GLES20.glTexParameteri(3553, 10242, 10497);
                                                            GLES20.glTexParameteri(3553, 10243, 10497);
                                                        // Case 1033 falls into this block after setting
                                                        // repeat wrap. The other four ids draw with the wrap
                                                        // mode the texture already has.
                                                        case 670:
                                                        case 740:
                                                        case 760:
                                                        case 803:
                                                            {
                                                                canvas.setTexRotation(item.rotation);
                                                                // coords[2] divided by 3 is the offset distance, so
                                                                // coords must hold at least three values.
                                                                canvas.setTexRevolution(coords[2] / 3.0f, item.phase);
                                                                // progress 0 gives size 0.5 and progress 1 gives
                                                                // 2.0, growing linearly between.
                                                                float size = item.progress * 1.5f + 0.5f;
                                                                canvas.setTexZoom(size, size);
                                                                return;
                                                            }
                                                        case 671:
                                                            canvas.setTexRevolution(0.2f, item.phase);
                                                            canvas.setTexZoom(0.83f, 0.83f);
                                                            return;
                                                        case 673:
                                                            canvas.setTexOffset(0.0f, -item.progress);
                                                            canvas.setTexRotation(item.rotation);
                                                            return;
                                                        case 685:
                                                            {
                                                                float progress = item.progress;
                                                                // progress -0.25 and 0.25 both give an X offset of
                                                                // -0.5. Only the non-negative side is mirrored
                                                                // horizontally, and scale(1, 1) leaves the size
                                                                // unchanged.
                                                                if (progress < 0.0f) {
                                                                    canvas.setTexOffset(-progress * 2.0f - 1.0f, 0.0f);
                                                                    canvas.setTexZoom(1.0f, 1.0f);
                                                                    return;
                                                                }
                                                                canvas.setTexOffset(progress * 2.0f - 1.0f, 0.0f);
                                                                canvas.setTexZoom(-1.0f, 1.0f);
                                                                return;
                                                            }
                                                        case 687:
                                                            {
                                                                // S wraps mirrored, T repeats.
                                                                GLES20.glTexParameteri(3553, 10242, 33648);
                                                                GLES20.glTexParameteri(3553, 10243, 10497);
                                                                // The exponent is floor(progress * 6): progress 0.5
                                                                // gives 3, just under 1 gives 5, and 1 gives 6.
                                                                // Negative progress gives a negative exponent.
                                                                float factor = StatsHelper.safePow(2.0f,
                                                                        (float) Math.floor(item.progress * 6.0f));
                                                                canvas.setTexZoom(factor, factor);
                                                                return;
                                                            }
                                                        case 692:
                                                            {
                                                                GLES20.glTexParameteri(3553, 10242, 10497);
                                                                GLES20.glTexParameteri(3553, 10243, 10497);
                                                                float posX = player.x;
                                                                float baseSize = GameWorld.BASE_SIZE;
                                                                // Ten texture units per BASE_SIZE of travel,
                                                                // independent of zoom: posX equal to BASE_SIZE gives
                                                                // 10. Y is negated.
                                                                canvas.setTexOffset(posX / baseSize * 10.0f, -player.y / baseSize * 10.0f);
                                                                return;
                                                            }
                                                        case 693:
                                                            // flipped true leaves Y unmirrored, and false
                                                            // mirrors it.
                                                            canvas.setTexZoom(1.0f, item.flip ? 1.0f : -1.0f);
                                                            return;
                                                        case 698:
                                                            // Doubles the size, then applies the same polar
                                                            // offset of length progress as 592.
                                                            canvas.setTexZoom(2.0f, 2.0f);
                                                            canvas.setTexOffset(StatsHelper.sineOf(item.phase) * item.progress, StatsHelper.cosineOf(item.phase) * item.progress);
                                                            return;
                                                        case 699:
                                                        case 739:
                                                            // Both axes take the same StatsHelper.cos result, so
                                                            // the sprite stays square. A result of 0 collapses
                                                            // it, and a negative result flips both axes.
                                                            canvas.setTexZoom(StatsHelper.cosineOf(item.progress * 3.1415927f * 2.0f),
                                                                    StatsHelper.cosineOf(item.progress * 3.1415927f * 2.0f));
                                                            return;
                                                        // Falls through: after the rotation, 757 and 857
                                                        // also get the mirrored-wrap zoom of 700.
                                                        case 757:
                                                        case 857:
                                                            canvas.setTexRotation(item.rotation);
                                                        case 700:
                                                        case 750:
                                                        case 799:
                                                            {
                                                                GLES20.glTexParameteri(3553, 10242, 33648);
                                                                GLES20.glTexParameteri(3553, 10243, 33648);
                                                                // For xmas16 the exponent steps in whole units:
                                                                // progress 0.5 gives exponent 3. Other categories
                                                                // get a smooth exponent of |1 - progress| * 6, which
                                                                // runs from 6 at progress 0 down to 0 at progress 1
                                                                // and rises again past it.
                                                                float factor = StatsHelper.safePow(2.0f,
                                                                        cGroup.kind.category == ProfileIcon.xmas16
                                                                        ? (float) Math.floor(item.progress * 6.0f)
                                                                        : Math.abs(1.0f - item.progress) * 6.0f);
                                                                canvas.setTexZoom(factor, factor);
                                                                return;
                                                            }
                                                        case 708:
                                                            GLES20.glTexParameteri(3553, 10242, 10497);
                                                            GLES20.glTexParameteri(3553, 10243, 10497);
                                                            // Horizontal parallax from the player, with the
                                                            // vertical scroll driven by rotation, one texture
                                                            // height per turn.
                                                            canvas.setTexOffset(player.x * 0.15f / player.radius, -item.rotation / 6.2831855f);
                                                            return;
                                                        case 709:
                                                        case 790:
                                                        case 867:
                                                            canvas.setRgbEnabled(item.progress);
                                                            return;
                                                        case 716:
                                                        case 782:
                                                        case 858:
                                                        case 925:
                                                            canvas.setTexRotation(item.rotation);
                                                            // flipped true leaves X unmirrored after the
                                                            // rotation. False mirrors it.
                                                            canvas.setTexZoom(item.flip ? 1.0f : -1.0f, 1.0f);
                                                            return;
                                                        case 717:
                                                        case 730:
                                                        case 791:
                                                        case 808:
                                                        case 859:
                                                            // rotation and phase are used directly as the X and
                                                            // Y scale factors, not as angles.
                                                            canvas.setTexZoom(item.rotation, item.phase);
                                                            return;
                                                        // No return at the end: 737 continues into the
                                                        // colour cycle below, so it is both scrolled and
                                                        // tinted.
                                                        case 737:
                                                            GLES20.glTexParameteri(3553, 10242, 10497);
                                                            GLES20.glTexParameteri(3553, 10243, 10497);
                                                            canvas.setTexOffset(player.x * 0.15f / player.radius, item.progress);
                                                        case 734:
                                                        case 768:
                                                        case 836:
                                                        case 862:
                                                            {
                                                                // Cycles the tint from red to green to blue as progress goes from 0 to 3.
                                                                float green = item.progress;
                                                                float blue;
                                                                // progress 0.25 gives (0.75, 0.25, 0), 1.5 gives (0,
                                                                // 0.5, 0.5) and 2.25 gives (0.25, 0, 0.75). The
                                                                // channels sum to 1 inside [0, 3). Outside that
                                                                // range they leave [0, 1]: 3.5 gives red 1.5 and
                                                                // blue -0.5, and -0.5 gives red 1.5 and green -0.5.
                                                                if (green < 1.0f) {
                                                                    red = 1.0f - green;
                                                                    blue = 0.0f;
                                                                } else if (green < 2.0f) {
                                                                    blue = green - 1.0f;
                                                                    green = 1.0f - blue;
                                                                } else {
                                                                    red = green - 2.0f;
                                                                    blue = 1.0f - red;
                                                                    green = 0.0f;
                                                                }
                                                                canvas.setColorSampler(red, green, blue);
                                                                return;
                                                            }
                                                        case 746:
                                                        case 753:
                                                        case 754:
                                                        case 769:
                                                        case 774:
                                                        case 776:
                                                        case 781:
                                                        case 793:
                                                        case 926:
                                                        case 1041:
                                                            {
                                                                // Same colour cycle as the block for 734, followed
                                                                // by a rotation.
                                                                float green = item.progress;
                                                                float blue;
                                                                if (green < 1.0f) {
                                                                    red = 1.0f - green;
                                                                    blue = 0.0f;
                                                                } else if (green < 2.0f) {
                                                                    blue = green - 1.0f;
                                                                    green = 1.0f - blue;
                                                                } else {
                                                                    red = green - 2.0f;
                                                                    blue = 1.0f - red;
                                                                    green = 0.0f;
                                                                }
                                                                canvas.setColorSampler(red, green, blue);
                                                                canvas.setTexRotation(item.rotation);
                                                                // Compared by reference to one Avatar instance, not
                                                                // by category. Only that avatar is stretched
                                                                // horizontally by extent.
                                                                if (cGroup.kind == Avatar.SCALED_VARIANT) {
                                                                    canvas.setTexZoom(item.angle2, 1.0f);
                                                                }
                                                                return;
                                                            }
                                                        case 748:
                                                            canvas.setTexRotation(item.rotation);
                                                            // The same three calls as 517 with the rotation
                                                            // first. Translation and rotation do not commute, so
                                                            // the two cases differ whenever both are nonzero.
                                                            canvas.setTexRevolution(0.25f, item.phase);
                                                            canvas.setTexZoom(2.0f, 2.0f);
                                                            return;
                                                        case 751:
                                                            {
                                                                float angle = item.rotation;
                                                                // Same X stretch as 292, followed by a vertical
                                                                // offset of progress.
                                                                canvas.setTexZoom(1.0f / StatsHelper.cosineOf(item.progress * 3.1415927f * 2.0f + angle),
                                                                        1.0f);
                                                                canvas.setTexOffset(0.0f, item.progress);
                                                                return;
                                                            }
                                                        case 759:
                                                            canvas.setTexOffset(0.0f, -item.progress);
                                                            return;
                                                        case 764:
                                                            // Only the S wrap mode is set here. T keeps whatever
                                                            // mode the bound texture already has.
                                                            GLES20.glTexParameteri(3553, 10242, 10497);
                                                            canvas.setTexOffset(-item.progress, item.targetAngle);
                                                            return;
                                                        case 765:
                                                            // progress 0 makes the X scale infinite, 0.5 doubles
                                                            // it, and a negative value mirrors it.
                                                            canvas.setTexZoom(1.0f / item.progress, 1.0f);
                                                            return;
                                                        case 779:
                                                        case 1008:
                                                            // rotation and phase are halved and used as the X
                                                            // and Y scale factors.
                                                            canvas.setTexZoom(item.rotation / 2.0f, item.phase / 2.0f);
                                                            return;
                                                        case 780:
                                                            // progress and extent, each divided by 8, give the X
                                                            // and Y offsets.
                                                            canvas.setTexOffset(item.progress / 8.0f, item.angle2 / 8.0f);
                                                            canvas.setTexRotation(item.rotation);
                                                            return;
                                                        case 801:
                                                            // The offset direction is fixed at -π/2 with length
                                                            // 0.2, independent of the item. Only the rotation
                                                            // varies.
                                                            canvas.setTexRevolution(0.2f, -1.5707964f);
                                                            canvas.setTexRotation(item.rotation);
                                                            return;
                                                        case 810:
                                                        case 814:
                                                        case 822:
                                                        case 869:
                                                        case 882:
                                                        case 964:
                                                        case 975:
                                                        case 1002:
                                                        case 1043:
                                                            {
                                                                GLES20.glTexParameteri(3553, 10242, 33648);
                                                                GLES20.glTexParameteri(3553, 10243, 33648);
                                                                // Ten texture units per HALF_SIZE of travel,
                                                                // independent of zoom, with Y negated and mirrored
                                                                // wrap. posX equal to HALF_SIZE gives an offset of
                                                                // 10.
                                                                float scaledX = player.x * 10.0f;
                                                                float halfSize = GameWorld.HALF_SIZE;
                                                                canvas.setTexOffset(scaledX / halfSize, player.y * -10.0f / halfSize);
                                                                return;
                                                            }
                                                        case 812:
                                                            {
                                                                GLES20.glTexParameteri(3553, 10242, 10497);
                                                                GLES20.glTexParameteri(3553, 10243, 10497);
                                                                float factor = StatsHelper.safePow(2.0f,
                                                                        (float) Math.floor(item.progress * 6.0f));
                                                                // Even steps are mirrored horizontally: progress 0.4
                                                                // gives step 2 and an X factor of minus the Y
                                                                // factor, while 0.5 gives step 3 and no mirror.
                                                                // Java's % keeps the sign of the dividend, so step
                                                                // -1 gives -1 and is not mirrored, while step -2
                                                                // gives 0 and is.
                                                                canvas.setTexZoom((int) Math.floor(item.progress * 6.0f) % 2 == 0 ? -factor : factor, factor);
                                                                return;
                                                            }
                                                        case 815:
                                                            {
                                                                // A fixed upward shift of -0.325 in Y before scaling
                                                                // by progress.
                                                                canvas.setTexOffset(0.0f, -0.325f);
                                                                float size = item.progress;
                                                                canvas.setTexZoom(size, size);
                                                                return;
                                                            }
                                                        case 816:
                                                            canvas.setTexZoom(item.progress, 1.0f);
                                                            return;
                                                        case 817:
                                                        case 1051:
                                                        case 1056:
                                                            {
                                                                float angle = item.rotation;
                                                                canvas.setTexZoom(angle > 0.0f && angle < 3.1415927f ? 1.0f : -1.0f, 1.0f);
                                                                canvas.setRgbEnabled(item.progress + 1.0f);
                                                                return;
                                                            }
                                                        case 819:
                                                            canvas.setRgbEnabled(item.progress);
                                                            // Here flipped true mirrors X, the opposite sense to
                                                            // 716 and 693, where true leaves the image
                                                            // unmirrored.
                                                            canvas.setTexZoom(item.flip ? -1.0f : 1.0f, 1.0f);
                                                            return;
                                                        // 986 sets its frame 3 past progress, then falls
                                                        // into the repeat-wrap world scroll below.
                                                        case 986:
                                                            canvas.setRgbEnabled(item.progress + 3.0f);
                                                        case 827:
                                                        case 841:
                                                        case 871:
                                                        case 953:
                                                        case 965:
                                                        case 968:
                                                        case 969:
                                                        case 970:
                                                        case 972:
                                                        case 998:
                                                        case 999:
                                                        case 1053:
                                                            {
                                                                GLES20.glTexParameteri(3553, 10242, 10497);
                                                                GLES20.glTexParameteri(3553, 10243, 10497);
                                                                // Same HALF_SIZE scroll as 810 but with repeat wrap,
                                                                // so the tiles are not mirrored.
                                                                float scaledX = player.x * 10.0f;
                                                                float halfSize = GameWorld.HALF_SIZE;
                                                                canvas.setTexOffset(scaledX / halfSize, player.y * -10.0f / halfSize);
                                                                return;
                                                            }
                                                        case 828:
                                                            {
                                                                // rotation and phase serve both as scale factors and
                                                                // as angle inputs. rotation also feeds the turn
                                                                // angle, and phase sets the polar direction.
                                                                canvas.setTexZoom(item.rotation, item.phase);
                                                                float angle = item.rotation;
                                                                canvas.setTexRotation(item.progress * 6.2831855f + angle);
                                                                canvas.setTexRevolution(0.1f, item.phase);
                                                                return;
                                                            }
                                                        case 833:
                                                            {
                                                                // progress 0 keeps size 1, progress 1 halves it, and
                                                                // progress -1 divides by zero.
                                                                float size = 1.0f / (item.progress + 1.0f);
                                                                canvas.setTexZoom(size, size);
                                                                canvas.setTexRotation(item.rotation);
                                                                return;
                                                            }
                                                        // 875 sets a frame of a quarter of progress, then
                                                        // falls into 838. 838 only sets repeat wrap and
                                                        // applies no transform.
                                                        case 875:
                                                            canvas.setRgbEnabled(item.progress / 4.0f);
                                                        case 838:
                                                            GLES20.glTexParameteri(3553, 10242, 10497);
                                                            GLES20.glTexParameteri(3553, 10243, 10497);
                                                            return;
                                                        case 839:
                                                            {
                                                                // Eight full periods of StatsHelper.sin as progress
                                                                // goes from 0 to 1. The 0.2 amplitude is divided by
                                                                // (progress + 1) squared, so at progress 1 it is a
                                                                // quarter: 0.05. progress -1 divides by zero.
                                                                float wave = StatsHelper.sineOf(item.progress * 8.0f * 3.1415927f * 2.0f)
                                                                        * 0.2f;
                                                                float damping = item.progress + 1.0f;
                                                                float distance = wave / (damping * damping);
                                                                canvas.setTexOffset(StatsHelper.sineOf(item.phase) * distance, StatsHelper.cosineOf(item.phase) * distance);
                                                                float angle = item.rotation;
                                                                canvas.setTexZoom(angle > 0.0f && angle < 3.1415927f ? 1.0f : -1.0f, 1.0f);
                                                                return;
                                                            }
                                                        // 877 scales by extent, then falls into 840 for its
                                                        // frame and rotation.
                                                        case 877:
                                                            {
                                                                float size = item.angle2;
                                                                canvas.setTexZoom(size, size);
                                                            }
                                                        case 840:
                                                            canvas.setRgbEnabled(item.progress + 2.0f);
                                                            canvas.setTexRotation(item.rotation);
                                                            return;
                                                        case 844:
                                                            canvas.setTexRevolution(item.progress, item.phase);
                                                            canvas.setTexRotation(item.rotation);
                                                            canvas.setTexZoom(0.83f, 0.83f);
                                                            return;
                                                        case 876:
                                                            {
                                                                // Frame one past progress, then the mirrored-wrap
                                                                // HALF_SIZE scroll as in 810, then a rotation.
                                                                canvas.setRgbEnabled(item.progress + 1.0f);
                                                                GLES20.glTexParameteri(3553, 10242, 33648);
                                                                GLES20.glTexParameteri(3553, 10243, 33648);
                                                                float scaledX = player.x * 10.0f;
                                                                float halfSize = GameWorld.HALF_SIZE;
                                                                canvas.setTexOffset(scaledX / halfSize, player.y * -10.0f / halfSize);
                                                                canvas.setTexRotation(item.rotation);
                                                                return;
                                                            }
                                                        case 879:
                                                            canvas.setRgbEnabled(item.progress + 4.0f);
                                                            return;
                                                        case 880:
                                                            {
                                                                // Interpolates between the offsets held in the coordinate array.
                                                                float t = item.progress;
                                                                // t 0 gives (coords[2], coords[3]) and t 1 gives
                                                                // (coords[0], coords[1]). coords [4, 8, 0, 0] at t
                                                                // 0.25 gives (1, 2). The array needs four values.
                                                                float endX = coords[0] * t;
                                                                float inverse = 1.0f - t;
                                                                float offsetX = coords[2] * inverse + endX;
                                                                float endY = coords[1] * t;
                                                                canvas.setTexOffset(offsetX, inverse * coords[3] + endY);
                                                                return;
                                                            }
                                                        case 929:
                                                            {
                                                                // The exponent is (progress - 0.5) * 5: progress 0
                                                                // gives -2.5, 0.5 gives 0 and 1 gives 2.5.
                                                                float factor = StatsHelper.safePow(2.0f, (item.progress - 0.5f) * 5.0f);
                                                                canvas.setTexZoom(factor, factor);
                                                                float scaledX = player.x * 10.0f;
                                                                float halfSize = GameWorld.HALF_SIZE;
                                                                canvas.setTexOffset(scaledX / halfSize, player.y * -10.0f / halfSize);
                                                                GLES20.glTexParameteri(3553, 10242, 10497);
                                                                GLES20.glTexParameteri(3553, 10243, 10497);
                                                                return;
                                                            }
                                                        case 954:
                                                            // phase and rotation are both multiplied by four, so
                                                            // this category turns four times as fast as 291.
                                                            canvas.setTexRevolution(0.1f, item.phase * 4.0f);
                                                            canvas.setTexRotation(item.rotation * 4.0f);
                                                            canvas.setTexZoom(0.83f, 0.83f);
                                                            return;
                                                        case 955:
                                                            canvas.setRgbEnabled(item.progress + 3.0f);
                                                            return;
                                                        case 959:
                                                            canvas.setRgbEnabled(3.0f);
                                                            // Fixed frame 3 with a red tint equal to progress.
                                                            // Green and blue are set to 0.
                                                            canvas.setColorSampler(item.progress, 0.0f, 0.0f);
                                                            return;
                                                        case 973:
                                                            GLES20.glTexParameteri(3553, 10242, 33648);
                                                            GLES20.glTexParameteri(3553, 10243, 33648);
                                                            // X uses the HALF_SIZE scroll, and Y comes from
                                                            // progress * 2 with posY ignored.
                                                            canvas.setTexOffset(player.x * 10.0f / GameWorld.HALF_SIZE, item.progress * 2.0f);
                                                            return;
                                                        case 979:
                                                        case 1014:
                                                            {
                                                                float angle = item.rotation;
                                                                canvas.setTexZoom(angle > 0.0f && angle < 3.1415927f ? 1.0f : -1.0f, 1.0f);
                                                                // This break leaves the switch instead of returning.
                                                                // These two ids therefore also get the vertical
                                                                // offset and rotation after the switch, on top of
                                                                // the mirror.
                                                                break;
                                                            }
                                                        case 983:
                                                            // A vertical offset of a quarter of extent, with no
                                                            // rotation.
                                                            canvas.setTexOffset(0.0f, item.angle2 / 4.0f);
                                                            return;
                                                        case 1010:
                                                            canvas.setTexRotation(item.rotation);
                                                            canvas.setRgbEnabled(item.progress + 4.0f);
                                                            return;
                                                        case 1017:
                                                        case 1018:
                                                            canvas.setRgbEnabled(item.progress + 5.0f);
                                                            return;
                                                        case 1026:
                                                            {
                                                                GLES20.glTexParameteri(3553, 10242, 10497);
                                                                GLES20.glTexParameteri(3553, 10243, 10497);
                                                                float scaledX = player.x * 10.0f;
                                                                float halfSize = GameWorld.HALF_SIZE;
                                                                // Repeat-wrap HALF_SIZE scroll, then the frame is
                                                                // set from progress.
                                                                canvas.setTexOffset(scaledX / halfSize, player.y * -10.0f / halfSize);
                                                                canvas.setRgbEnabled(item.progress);
                                                                return;
                                                            }
                                                        case 1028:
                                                            {
                                                                float size = item.progress;
                                                                canvas.setTexZoom(size, size);
                                                                return;
                                                            }
                                                        case 1048:
                                                            canvas.setRgbEnabled(item.progress + 3.0f);
                                                            canvas.setTexRotation(item.rotation);
                                                            return;
                                                        default:
                                                            // Ids not in the large switch fall to this chain of
                                                            // small switches. Anything they miss returns
                                                            // untouched.
                                                            switch (id) {
                                                                case 198:
                                                                    {
                                                                        // Same uniform scale by phase as id 183.
                                                                        float size = item.phase;
                                                                        canvas.setTexZoom(size, size);
                                                                        return;
                                                                    }
                                                                case 199:
                                                                case 200:
                                                                    break rotateOnly;
                                                                default:
                                                                    switch (id) {
                                                                        case 274:
                                                                        case 275:
                                                                            break playerScroll;
                                                                        case 276:
                                                                            break rotateOnly;
                                                                        default:
                                                                            switch (id) {
                                                                                case 278:
                                                                                case 281:
                                                                                    break rotateOnly;
                                                                                case 279:
                                                                                case 280:
                                                                                    break playerScroll;
                                                                                default:
                                                                                    // Ids matched nowhere get no transform and no wrap
                                                                                    // change.
                                                                                    return;
                                                                            }
                                                                    }
                                                            }
                                                    }
                                                    // Shared tail for every plain break out of the
                                                    // switch on the ids below: 397, 514, 577 and the
                                                    // rest of that group, plus 979 and 1014 after their
                                                    // mirror. The tail offsets vertically by progress,
                                                    // then rotates.
                                                    canvas.setTexOffset(0.0f, item.progress);
                                                    canvas.setTexRotation(item.rotation);
                                                    return;
                                                }
                                        }
                                        // Reached by the plain breaks for 68, 70 and 86. It
                                        // offsets 0.1 in the direction given by phase.
                                        canvas.setTexRevolution(0.1f, item.phase);
                                        return;
                                }
                                // Reached only by id 264. It sets repeat wrap and scrolls
                                // vertically by one texture height per full turn, without the
                                // player-position scroll.
                                GLES20.glTexParameteri(3553, 10242, 10497);
                                GLES20.glTexParameteri(3553, 10243, 10497);
                                canvas.setTexOffset(0.0f, -item.rotation / 6.2831855f);
                                return;
                            }
                        }
                    }
                    // Plain rotation for 69, 87, 207 and every break rotateOnly.
                    canvas.setTexRotation(item.rotation);
                    return;
                }
            }
            // Scrolls the texture with the player's position.
            GLES20.glTexParameteri(3553, 10242, 10497);
            GLES20.glTexParameteri(3553, 10243, 10497);
            // Same parallax as the mirrored-wrap cases: posX 100 at zoom 2 gives 7.5, and Y is
            // negated. Reached by every break playerScroll and by 184, 190, 191 and 206.
            float scaledX = player.x * 0.15f;
            float zoom = player.radius;
            canvas.setTexOffset(scaledX / zoom, -player.y * 0.15f / zoom);
            return;
        }
        // Only id 183 reaches here. Phase is used as a uniform scale, so phase 0 collapses the
        // sprite and a negative phase mirrors both axes.
        float size = item.phase;
        canvas.setTexZoom(size, size);
    }


    public final void updateMesh(boolean updateAll) {
        // A non-positive grid size drops the mesh, so the next positive size builds a fresh one.
        if (this.world.gridSize <= 0) {
            ColorGridShader gridMesh = this.gridMesh;
            if (gridMesh != null) {
                gridMesh.delete();
                this.gridMesh = null;
            }
            return;
        }
        if (gridMesh == null) {
            gridMesh = new ColorGridShader();
            // The view values are copied only when the mesh is created.
            gridMesh.setViewport(aspectRatio, offsetX, offsetY, cameraShake);
        }
        GameWorld engine = this.world;
        int size = engine.gridSize;
        if (updateAll) {
            gridMesh.buildGrid(engine.tiles, size);
        } else if (engine.dirtyTiles == null) {
            // Without a dirty-tile list every colour is re-uploaded. Otherwise only the tiles in the
            // dirty list are patched, and an empty list leaves the buffer unchanged.
            gridMesh.updateColors(engine.tiles, size);
        } else {
            gridMesh.updateCellColors(engine.dirtyTiles, size);
        }

        this.bindProgram(this.gridMesh);
        float mapCenter = world.arenaSize / 2f;
        float originX = -this.camera2.centerX + mapCenter;
        float originY = this.camera2.centerY - mapCenter;
        float baseX = originX * this.zoom + this.offsetX;
        float baseY = originY * this.zoom + this.offsetY;
        this.gridMesh.applyTransform(baseX, baseY, mapCenter * this.zoom);
        this.gridMesh.draw(size);
    }
    public static float[] toUvCoords(float[] normalizedVertices) {
        float[] uvs = new float[normalizedVertices.length / 2 * 2];
        int vo = 0;
        int po = 0;

        while (vo < normalizedVertices.length) {
            // Maps -1..1 onto 0..1 and flips y for texture space, so (-1,-1) becomes (0,1) and
            // (1,1) becomes (1,0).
            uvs[po++] = (normalizedVertices[vo++] + 1.0f) / 2.0f;
            uvs[po++] = 1.0f - (normalizedVertices[vo++] + 1.0f) / 2.0f;
        }

        return uvs;
    }

    /**
     * from is the last index and is included. With from 3, elements 0 and 3 swap, then 1 and 2.
     */
    public static void reverseArray(int from, Object[] arr) {
        for (int i = 0, j = from; i < j; ++i, --j) {
            Object temp = arr[i];
            arr[i] = arr[j];
            arr[j] = temp;
        }
    }

    public static File saveScreenshot(Bitmap bitmap, Context context) {
        String path = context.getFilesDir() + "/Screenshots";
        File directory = new File(path);

        if (!directory.exists()) directory.mkdirs();

        // The name is fixed, so each call overwrites the previous screenshot.
        File file = new File(directory, "nebulous_screenshot.png");
        try {
            FileOutputStream out = new FileOutputStream(file);

            // PNG is lossless, so the quality value 90 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            Level level = Level.SEVERE;
            e.getMessage();
        }

        return file;
    }

    /**
     * Advances and draws the particles of all running spawners, one textured quad per particle.
     * Motion is integrated here too, so each call moves particles even when some of them end up
     * culled or undrawn.
     */
    public final void drawScene() {
        // Nothing is bound or drawn unless all of these hold: the surface and textures are ready,
        // particles are enabled, the camera has units or the engine still has active time, and
        // something is visible. bind and end are paired only inside this block.
        if (surfaceCreated && texturesReady && showParticles && (this.camera2.cellCount > 0 || world.deathTimer > 0.0f) && world.players.length > 0) {
            effectProgram.setRange(particleTextures[0], 6);
            for (int i = 0; i < cellGroups.length; ++i) {
                final ParticleSpawner particleSpawner = cellGroups[i];
                // Only running or reversed spawners are walked. Their army is looked up by the
                // same index i.
                if (particleSpawner.isRunning || particleSpawner.isReversed) {
                    final game.Player army = world.players[i];
                    final int teamState = army.particleVariant;
                    // An army counts as highlighted when its teamState is non-zero and either
                    // names are shown or teamState is -1.
                    final boolean highlighted = teamState != 0 && (showNames || teamState == -1);
                    // Skinned armies try their own texture first. A highlighted army is treated as
                    // skinned even when its skin is NONE.
                    final boolean skinned = army.particle != app.game.ParticleType.NONE || highlighted;
                    for (int j = 0; j < particleSpawner.count; ++j) {
                        // particles live in a ring buffer of 16 slots, oldest first
                        final int slotIndex = (particleSpawner.tick - particleSpawner.count + j + 16) % 16;
                        // Worked example: with tick 3 and count 5, j runs over slots 14, 15, 0, 1,
                        // 2, so the newest particle sits at tick-1. The +16 keeps the dividend
                        // non-negative, because Java's % keeps the sign of a negative left side.
                        // That only holds while count - j does not exceed tick + 16.
                        final Particle particle = particleSpawner.particles[slotIndex];
                        // Particles with no size are skipped before the motion step, so they are
                        // neither moved nor drawn.
                        if (particle.size <= 0.0f) {
                            continue;
                        }
                        // particle.slot must be a valid index into particleSlots. For cases 248
                        // and 249 this entry supplies the centre and radius.
                        final SpriteEffect spriteEffect = particleSpawner.particleSprites[particle.slot];
                        final game.Player cameraBody = this.camera2;
                        // World to screen: subtract the camera's previous position and multiply by
                        // scale, with Y flipped. For example, x 110, prevX 100, scale 2 and
                        // offsetX 400 give 420. This runs before the motion step, so branches that
                        // move the particle without recomputing screenX and screenY draw last
                        // frame's position.
                        float screenX = (particle.x - cameraBody.centerX) * this.scale + offsetX;
                        float screenY = (cameraBody.centerY - particle.y) * this.scale + offsetY;
                        // The cases match ordinals of kind.type. Reordering or inserting constants
                        // in that enum silently moves kinds into different branches.
                        final int type = particleSpawner.kind.type.ordinal();
                        switch (type) {
                            case 248: {
                                // orbits the owning cell
                                if (!spriteEffect.active || army.cells[particle.slot].isStopped()) {
                                    continue;
                                }
                                // Here particle.x holds an orbit angle, not a world position, and
                                // grows by frameDelta each frame.
                                particle.x += frameDelta;
                                // The orbit radius is spriteEffect.scale times size/initialSize.
                                // The result is placed around centerX and centerY directly,
                                // without the camera transform.
                                screenX = StatsHelper.cosineOf(particle.x) * spriteEffect.scale * particle.size / particle.initialSize + spriteEffect.originX;
                                screenY = StatsHelper.sineOf(particle.x) * spriteEffect.scale * particle.size / particle.initialSize + spriteEffect.originY;
                                break;
                            }
                            case 249: {
                                // sits on the owning cell's rim
                                if (!spriteEffect.active || army.cells[particle.slot].isStopped()) {
                                    continue;
                                }
                                // Unlike 248, the angle is not advanced and is negated. The radius
                                // is cut to 7/8 of the scaled size, so the particle stays just
                                // inside the rim.
                                screenX = StatsHelper.cosineOf(-particle.angle) * spriteEffect.scale * particle.size / particle.initialSize * 7.0f / 8.0f + spriteEffect.originX;
                                screenY = StatsHelper.sineOf(-particle.angle) * spriteEffect.scale * particle.size / particle.initialSize * 7.0f / 8.0f + spriteEffect.originY;
                                break;
                            }
                            case 87:
                            case 348:
                            case 349:
                            case 350:
                            case 351:
                            case 352:
                            case 746: {
                                // spin only
                                particle.angle = particle.spin * frameDelta + particle.angle;
                                break;
                            }
                            case 207:
                            case 281:
                            case 318:
                            case 371:
                            case 372:
                            case 373:
                            case 375:
                            case 376:
                            case 382:
                            case 386:
                            case 389:
                            case 394:
                            case 467:
                            case 470:
                            case 473:
                            case 491:
                            case 494:
                            case 516:
                            case 526:
                            case 530:
                            case 555:
                            case 584:
                            case 589:
                            case 595:
                            case 607:
                            case 609:
                            case 610:
                            case 616:
                            case 650:
                            case 655:
                            case 656:
                            case 665:
                            case 686:
                            case 694:
                            case 716:
                            case 717:
                            case 720:
                            case 721:
                            case 731:
                            case 732:
                            case 733:
                            case 741:
                            case 742:
                            case 754:
                            case 757:
                            case 762:
                            case 769:
                            case 770:
                            case 774:
                            case 779:
                            case 781:
                            case 791:
                            case 797:
                            case 807:
                            case 808:
                            case 820:
                            case 879:
                            case 881:
                            case 883:
                            case 884:
                            case 887:
                            case 890:
                            case 1016:
                            case 1033:
                            case 1052: {
                                // drift with strong damping
                                final float vx = particle.vx *= 0.95f;
                                final float vy = particle.vy *= 0.95f;
                                particle.x = vx * frameDelta + particle.x;
                                particle.y = vy * frameDelta + particle.y;
                                break;
                            }
                            case 343:
                            case 344:
                            case 345:
                            case 346:
                            case 347:
                            case 454:
                            case 455:
                            case 456:
                            case 457:
                            case 458:
                            case 529:
                            case 586:
                            case 658:
                            case 708:
                            case 728:
                            case 759:
                            case 806:
                            case 838:
                            case 875:
                            case 880:
                            case 973: {
                                // vertical movement only
                                particle.y = particle.vy * frameDelta + particle.y;
                                break;
                            }
                            case 397:
                            case 557:
                            case 577:
                            case 591:
                            case 628:
                            case 630:
                            case 780:
                            case 812:
                            case 856:
                            case 891:
                            case 1009:
                            case 1015:
                            case 1018:
                            case 1029: {
                                // drift with light damping
                                final float vx = particle.vx *= 0.97f;
                                final float vy = particle.vy *= 0.97f;
                                particle.x = vx * frameDelta + particle.x;
                                particle.y = vy * frameDelta + particle.y;
                                break;
                            }
                            case 402:
                            case 403:
                            case 404:
                            case 405:
                            case 406:
                            case 414:
                            case 415:
                            case 416:
                            case 417:
                            case 418:
                            case 578:
                            case 592:
                            case 615:
                            case 736:
                            case 811:
                            case 839:
                            case 840:
                            case 878:
                            case 886: {
                                // Moves and spins at constant velocity, with no damping.
                                particle.x = particle.vx * frameDelta + particle.x;
                                particle.y = particle.vy * frameDelta + particle.y;
                                particle.angle = particle.spin * frameDelta + particle.angle;
                                break;
                            }
                            case 816: {
                                // Only vx is damped and only x moves. Any vy is ignored.
                                particle.vx *= 0.95f;
                                particle.x = particle.vx * frameDelta + particle.x;
                                break;
                            }
                            case 585:
                            case 601:
                            case 602:
                            case 643:
                            case 885: {
                                // horizontal movement only
                                particle.x = particle.vx * frameDelta + particle.x;
                                break;
                            }
                            case 645:
                            case 751:
                            case 764: {
                                // Here the position step uses the undamped vy and the damping
                                // comes after it, the reverse of the order in the damped drift
                                // cases.
                                final float vy = particle.vy;
                                particle.y = frameDelta * vy + particle.y;
                                particle.vy = vy * 0.95f;
                                break;
                            }
                            case 737: {
                                // falls under gravity
                                particle.vy = particle.vy - 20.0f * frameDelta;
                                particle.y = particle.vy * frameDelta + particle.y;
                                break;
                            }
                            case 815:
                            case 1028: {
                                // Half the fall rate of case 737.
                                particle.vy = particle.vy - 10.0f * frameDelta;
                                particle.y = particle.vy * frameDelta + particle.y;
                                break;
                            }
                            case 216:
                            case 217:
                            case 218:
                            case 219:
                            case 220:
                            case 669:
                            case 671:
                            case 673: {
                                // moves, then the screen position follows the new place
                                particle.x = particle.vx * frameDelta + particle.x;
                                particle.y = particle.vy * frameDelta + particle.y;
                                screenX = (particle.x - cameraBody.centerX) * this.scale + offsetX;
                                screenY = (cameraBody.centerY - particle.y) * this.scale + offsetY;
                                break;
                            }
                            case 239:
                            case 240:
                            case 241:
                            case 242:
                            case 243:
                            case 353:
                            case 354:
                            case 355:
                            case 356:
                            case 357:
                            case 679:
                            case 680:
                            case 696: {
                                // moves and wobbles sideways
                                particle.x = particle.vx * frameDelta + particle.x;
                                particle.y = particle.vy * frameDelta + particle.y;
                                particle.angle = particle.spin * frameDelta + particle.angle;
                                // phase drives the wobble below and only ever grows.
                                particle.phase += frameDelta;
                                // The wobble is 2 world units wide at three times the phase rate.
                                // It changes only the drawn position, never particle.x.
                                final float wobbleX = StatsHelper.cosineOf(particle.phase * 3.0f + particle.angle + particle.spin) * 2.0f + particle.x;
                                screenX = offsetX + (wobbleX - cameraBody.centerX) * this.scale;
                                screenY = offsetY + (cameraBody.centerY - particle.y) * this.scale;
                                break;
                            }
                            case 293:
                            case 294:
                            case 295:
                            case 296:
                            case 297:
                            case 298:
                            case 309:
                            case 310:
                            case 311:
                            case 312:
                            case 313:
                            case 314:
                            case 315:
                            case 391:
                            case 392:
                            case 393:
                            case 395:
                            case 705: {
                                // Rises or falls and spins. The drawn position is the one computed
                                // before this step.
                                particle.y = particle.vy * frameDelta + particle.y;
                                particle.angle = particle.spin * frameDelta + particle.angle;
                                break;
                            }
                            case 955:
                            case 959: {
                                // stays in place and bobs vertically
                                particle.angle = particle.spin * frameDelta + particle.angle;
                                particle.phase += frameDelta;
                                screenX = (particle.x - cameraBody.centerX) * this.scale + offsetX;
                                // The bob amplitude of 2 world units is added before scaling, so
                                // on screen it is 2 * scale pixels.
                                screenY = (StatsHelper.cosineOf(particle.phase * 3.0f + particle.angle + particle.spin) * 2.0f
                                        + (cameraBody.centerY - particle.y)) * this.scale + offsetY;
                                break;
                            }
                            default: {
                                // Unlisted kinds do not move and are drawn at their current
                                // position.
                                break;
                            }
                        }
                        float halfWidth;
                        float halfHeight;
                        // Cell-sized particles take their width from the owner's scale and a fixed
                        // height from that scale alone. With scale 80 and size/initialSize 0.5,
                        // halfWidth is 5 and halfHeight is 0.8.
                        if (particleSpawner.kind == Avatar.CELL_SIZED) {
                            halfWidth = particle.size / particle.initialSize * spriteEffect.scale / 8.0f;
                            halfHeight = spriteEffect.scale / 100.0f;
                        }
                        else {
                            // Other particles are square: their world size is converted to pixels
                            // with the view scale.
                            halfWidth = particle.size * this.scale;
                            halfHeight = halfWidth;
                        }
                        // && binds tighter than ||. The size doubles for style 2 on unskinned
                        // armies, or for skin 25 on armies that are not highlighted.
                        if (particle.style == SpriteKind.BAT && !skinned || !highlighted && army.particle.id == 25) {
                            halfWidth *= 2.0f;
                            halfHeight *= 2.0f;
                        }
                        // Quads lying wholly outside the view are skipped before any texture
                        // upload. Their motion has already been applied.
                        if (screenX + halfWidth < 0.0f || screenX - halfWidth > viewWidth || screenY + halfHeight < 0.0f || screenY - halfHeight > viewHeight) {
                            continue;
                        }
                        final byte skinId = army.particle.id;
                        TextureCache textureCache;
                        if (skinId == 30) {
                            // this skin cycles through four textures by slot
                            final int frame = slotIndex % 4;
                            if (frame == 0) {
                                textureCache = pointerTexture;
                            }
                            else if (frame == 1) {
                                textureCache = cursorTexture;
                            }
                            else if (frame == 2) {
                                textureCache = buttonTexture;
                            }
                            else if (frame == 3) {
                                textureCache = glowLayer;
                            }
                            else {
                                textureCache = particleSpawner.arrowFader;
                            }
                        }
                        else {
                            textureCache = particleSpawner.arrowFader;
                        }
                        boolean loaded;
                        // A skinned army uses its skin texture when the upload succeeds.
                        // Otherwise, or when the army is unskinned, the particle falls back to a
                        // texture chosen by its style.
                        if (skinned && textureCache.bind()) {
                            loaded = true;
                        }
                        else {
                            // The style is mapped through j1_2.f. Results 3 and 42 share
                            // cloudTexture, and any result not listed here uses debrisTexture.
                            switch (particle.style.ordinal()) {
                                case 1: {
                                    loaded = bubbleTexture.bind();
                                    break;
                                }
                                case 2: {
                                    loaded = cellTexture.bind();
                                    break;
                                }
                                case 3:
                                case 42: {
                                    loaded = cloudTexture.bind();
                                    break;
                                }
                                case 4: {
                                    loaded = arrowWidget.bind();
                                    break;
                                }
                                case 5: {
                                    loaded = menuTitleTex.bind();
                                    break;
                                }
                                case 6: {
                                    loaded = aLabelTexture.bind();
                                    break;
                                }
                                case 7: {
                                    loaded = dustTexture.bind();
                                    break;
                                }
                                case 8: {
                                    loaded = boardTexture.bind();
                                    break;
                                }
                                case 9: {
                                    loaded = stackTexture.bind();
                                    break;
                                }
                                case 10: {
                                    loaded = fuselageTexture.bind();
                                    break;
                                }
                                case 11: {
                                    loaded = present3Sprite.bind();
                                    break;
                                }
                                case 12: {
                                    loaded = coinParticleSprite.bind();
                                    break;
                                }
                                case 13: {
                                    loaded = beadSprite.bind();
                                    break;
                                }
                                case 14: {
                                    loaded = ammoTexture.bind();
                                    break;
                                }
                                case 15: {
                                    loaded = egg2Sprite.bind();
                                    break;
                                }
                                case 16: {
                                    loaded = compassTexture.bind();
                                    break;
                                }
                                case 17: {
                                    loaded = egg4Sprite.bind();
                                    break;
                                }
                                case 18: {
                                    loaded = egg5Sprite.bind();
                                    break;
                                }
                                case 19: {
                                    loaded = debrisTrailLayer.bind();
                                    break;
                                }
                                case 20: {
                                    loaded = style20Sprite.bind();
                                    break;
                                }
                                case 21: {
                                    loaded = capsuleTexture.bind();
                                    break;
                                }
                                case 22: {
                                    loaded = candySprite.bind();
                                    break;
                                }
                                case 23: {
                                    loaded = barrelTexture.bind();
                                    break;
                                }
                                case 24: {
                                    loaded = cloudLayer.bind();
                                    break;
                                }
                                case 25: {
                                    loaded = dustLayer.bind();
                                    break;
                                }
                                case 26: {
                                    loaded = this.background.bind();
                                    break;
                                }
                                case 27: {
                                    loaded = beaconLayer.bind();
                                    break;
                                }
                                case 28: {
                                    loaded = emitterLayer.bind();
                                    break;
                                }
                                case 29: {
                                    loaded = menuIconSprite.bind();
                                    break;
                                }
                                case 30: {
                                    loaded = arenaSprite.bind();
                                    break;
                                }
                                case 31: {
                                    loaded = markerLayer.bind();
                                    break;
                                }
                                case 32: {
                                    loaded = style32Sprite.bind();
                                    break;
                                }
                                case 33: {
                                    loaded = leaderboard.bind();
                                    break;
                                }
                                case 34: {
                                    loaded = hud.bind();
                                    break;
                                }
                                case 35: {
                                    loaded = pointerTexture.bind();
                                    break;
                                }
                                case 36: {
                                    loaded = cursorTexture.bind();
                                    break;
                                }
                                case 37: {
                                    loaded = buttonTexture.bind();
                                    break;
                                }
                                case 38: {
                                    loaded = glowLayer.bind();
                                    break;
                                }
                                case 39: {
                                    loaded = bannerTexture.bind();
                                    break;
                                }
                                case 40: {
                                    loaded = labelTexture.bind();
                                    break;
                                }
                                case 41: {
                                    loaded = particle34Sprite.bind();
                                    break;
                                }
                                default: {
                                    loaded = debrisTexture.bind();
                                    break;
                                }
                            }
                        }
                        // If no texture uploads, the particle is not drawn this frame but stays in
                        // the buffer and is tried again next frame.
                        if (loaded) {
                            final float[] rgba = color;
                            // The particle's own colour, including alpha, is used unless FADE mode
                            // overrides the alpha below.
                            GameView.toGlColor(rgba, particle.color);
                            // In FADE mode only armies with flag bit 0x2 take alpha from the
                            // effect's fade, and only while that fade is positive. Every other
                            // case is drawn fully opaque.
                            if (world.mode == GameMode.X) {
                                if ((army.flags & 0x2) != 0) {
                                    final float fade = spriteEffect.fade;
                                    if (fade > 0.0f) {
                                        rgba[3] = inverseAlpha(fade);
                                    }
                                    else {
                                        rgba[3] = 1.0f;
                                    }
                                }
                                else {
                                    rgba[3] = 1.0f;
                                }
                            }
                            effectProgram.setColor(rgba);
                            effectProgram.setFullTransform(screenX, screenY, halfWidth, halfHeight, particle.angle, 0.997f);
                            // Flushing after each quad pairs every draw with the colour and
                            // texture chosen just above it.
                            effectProgram.draw();
                        }
                    }
                }
            }
            // Runs only when bind ran above, keeping the two calls paired.
            effectProgram.clear();
        }
    }

    public final void drawObjects() {
        // Nothing is drawn unless debug mode is on, the camera army has units or time is pending,
        // and units exist.
        if (!debugMode || !(camera2.cellCount > 0 || world.deathTimer > 0.0f) || world.players.length <= 0)
            return;

        batch.setRange(textureIds2[0], 6);
        for (int k = 0; k < cellGroups.length; k++) {
            ParticleSpawner group = cellGroups[k];
            // Pass 1 uses the left or primary set of fields, and pass 2 uses the second set.
            for (int i = 1; i <= 2; i++) {
                boolean use = i == 1 ? group.isAnimating : group.isLocked;
                Projectile rig = i == 1 ? group.leftRig : group.activeSprites;
                if (use && rig.target != null) {
                    // The vertical offset is the transform's top scaled by the rig's size.
                    float objY = rig.prevY + rig.transform.top * rig.radius;
                    float distX = (rig.prevX - camera2.centerX) * zoom + offsetX;
                    // Screen Y is flipped relative to world Y.
                    float distY = (camera2.centerY - objY) * zoom + offsetY;
                    float size = rig.radius * zoom;
                    // size acts as a half-extent, so sprites are culled only when they are
                    // completely off screen.
                    if (distX + size < 0 || distX - size > viewWidth)
                        continue;
                    if (distY + size < 0 || distY - size > viewHeight)
                        continue;

                    // world.units is indexed in parallel with cellGroups by the same k.
                    game.Player worm = world.players[k];
                    SpriteEffect particle = group.particleSprites[rig.target.level];
                    float scaleY2 = 1.0f;
                    // The fade is applied only when flag bit 2 is set and a fade is in progress.
                    if ((worm.flags & 2) != 0 && particle.fade > 0)
                        scaleY2 *= inverseAlpha(particle.fade);

                    if ((worm.flags & 0x20) != 0 || worm.fadeTime > 0)
                        scaleY2 *= getFadeFactor(worm);

                    Decal ability = i == 1 ? group.currentStyle : group.pendingStyle;
                    TextureCache abilityCooldown = i == 1 ? group.primaryTexture : group.secondaryTexture;
                    TextureCache radialBorderTexture = i == 1 ? group.leftRingFader : group.rightRingFader;
                    TextureCache lineTexture = i == 1 ? group.anchorY : group.rightPulse;

                    // The glow is drawn at 1.25 times the size, tinted with the owner's colour,
                    // only in detailed mode and once the count reaches 100.
                    if (rig.moveMode.getCode() >= 100 && detailed && backgroundNovaSprite.bind()) {
                        GameView.toGlColor(colorBuffer, worm.color);
                        colorBuffer[3] = scaleY2;
                        batch.setColor(colorBuffer);
                        batch.setUniformScaleTransform(distX, distY, size * 1.25f, 0.992f);
                        batch.draw();
                    }

                    // Only RGB comes from baseColor. The alpha combines the fade factor with the
                    // transform's scaleY.
                    System.arraycopy(baseColor, 0, colorBuffer, 0, 3);
                    colorBuffer[3] = scaleY2 * rig.transform.scaleY;
                    batch.setColor(colorBuffer);

                    // line from the projectile to its target, drawn with a repeating texture
                    if (rig.moveMode.getSlot() != -1 && lineTexture.bind()) {
                        // blLength is half the distance from the projectile to its target, because
                        // the line sprite is centred on their midpoint. Example: rig at (0,0) and
                        // target at (6,8) give a distance of 10, so blLength is 5 and headSize is
                        // about 5.88.
                        float blLength = MathUtil.safeSqrt((objY - rig.target.y) * (objY - rig.target.y) + (rig.prevX - rig.target.x) * (rig.prevX - rig.target.x)) / 2;
                        float headSize = blLength / 0.85f;
                        float blX = ((rig.prevX + rig.target.x) / 2 - camera2.centerX) * zoom + offsetX;
                        float blY = ((camera2.centerY - (objY + rig.target.y) / 2)) * zoom + offsetY;

                        float blScale = zoom * 0.85f;
                        float blHeight = blLength * zoom;
                        // The quarter turn lines the sprite's long axis up with the
                        // projectile-to-target direction.
                        float blAngle = MathUtil.angleOf(objY - rig.target.y, rig.prevX - rig.target.x) + (float) (Math.PI / 2);

                        // V runs from 1 down to -headSize/4, so the number of texture repeats
                        // grows with the line's length.
                        float[] lineData = {0, 1, 1, 1,
                                1, -headSize / 4, 0, 1,
                                1, -headSize / 4, 0, -headSize / 4};

                        texCoordBuffer.clear();
                        texCoordBuffer.put(lineData);
                        texCoordBuffer.position(0);

                        batch.setVertices(texCoordBuffer);
                        batch.setFullTransform(blX, blY, blScale, blHeight, blAngle, .992f);
                        // REPEAT is set only for this draw so the negative V range tiles the line
                        // texture. It is put back to CLAMP_TO_EDGE so later sprites do not wrap,
                        // and the icon texture is rebound for the draws that follow.
                        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
                        batch.draw();
                        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                        batch.bindTexture(iconTextureIds[0]);
                    }

                    // horizontal facing depends on the movement kind
                    byte charType = rig.moveMode.id;
                    int facing;
                    if (charType == 32 || charType == 66) {
                        facing = 1;
                    } else if (charType == 72) {
                        facing = rig.transform.top == 0 ? 1 : -1;
                    } else if (charType == 78) {
                        facing = 1;
                    } else {
                        facing = rig.prevX > rig.startX ? 1 : (rig.prevX < rig.startX ? -1 : rig.priority);
                    }
                    // The facing is stored so the next frame can keep it when x does not change.
                    rig.priority = facing;

                    if (radialBorderTexture.bind()) {
                        if (rig.moveMode.id == 78) {
                            // The RGB is saved before it is scaled by brightness and restored
                            // after the draw, so later sprites use the unscaled colour.
                            System.arraycopy(colorBuffer, 0, tempColorAlt, 0, 3);
                            for (int j = 0; j < 3; j++)
                                colorBuffer[j] *= rig.transform.skewY;
                            batch.setColor(colorBuffer);
                        }

                        // A negative width (facing -1) mirrors the sprite horizontally.
                        batch.setFullTransform(distX, distY, facing * size * rig.transform.scaleX, size * rig.transform.scaleX, rig.transform.left, 0.992f);
                        batch.draw();

                        if (rig.moveMode.id == 78) {
                            System.arraycopy(tempColorAlt, 0, colorBuffer, 0, 3);
                            batch.setColor(colorBuffer);
                        }
                    }

                    if (abilityCooldown.bind()) {
                        batch.setFullTransform(distX, distY, size * 2 * 0.75f, size / 2 * 0.75f, 0, 0.9917596f);
                        batch.draw();
                    }

                    if (ability != null && detailed) {
                        // This copies the whole colour, alpha included, so baseColor must be at
                        // least as long as colorBuffer.
                        System.arraycopy(baseColor, 0, colorBuffer, 0, colorBuffer.length);
                        int charType2 = ability.type;

                        TextureCache texture;
                        if (charType2 == 80) {
                            texture = group.rotation;
                        } else if (charType2 == 88) {
                            texture = group.alphaPulse;
                        } else {
                            // Any kind other than 80 or 88 must lie between 1 and
                            // abilityIcons.length, because it is used as a one-based index.
                            texture = abilityIcons[charType2 - 1];
                        }

                        if (texture.bind()) {
                            // these kinds are never mirrored
                            switch (charType2) {
                                case 8:
                                case 12:
                                case 22:
                                case 43:
                                case 44:
                                case 58:
                                case 59:
                                case 60:
                                case 69:
                                case 72:
                                case 73:
                                case 74:
                                case 75:
                                case 77:
                                case 80:
                                case 81:
                                case 83:
                                case 90:
                                    // This override changes only the local facing for the ability
                                    // icon. The stored rig.priority keeps the movement-based value.
                                    facing = 1;
                                    break;
                                default:
                                    break;
                            }

                            colorBuffer[3] = scaleY2 * ability.alpha;
                            batch.setColor(colorBuffer);
                            batch.setFullTransform(distX, distY, facing * size * ability.scale, size * ability.scale, ability.rotation, 0.99187976f);
                            batch.draw();
                            batch.clear();
                            // The range is set again for the rigs and groups drawn after this one.
                            batch.setRange(textureIds2[0], 6);
                        }
                    }
                }
            }
        }

        // The batch is closed even when no group drew anything.
        batch.clear();
    }

    /**
     * Draws one cell: the body, optional parallax passes, the trail, the layered-skin reset,
     * decals and status overlays. It writes into the shared colorBuffer and advances per-cell
     * state held in effect (frame index and time, pulse, spin, scroll). On return the depth mask
     * is depthWrite, or false when drawLayers is false. Blending is switched off unless blended
     * was true.
     */
    public final void drawObject(game.Player army, PlayerCell2 player, ParticleSpawner cell, SpriteEffect effect, boolean blended, ShaderUniforms canvas,
            float alpha, boolean flipped, boolean hidden, float x, float y, float radius, float border, boolean drawLayers,
            boolean depthWrite) {
        GLES20.glDepthMask(depthWrite);
        // Per-frame sprite animation; some skins switch to an alternative texture while the effect is active.
        TextureCache spriteFrame = cell.bodies;
        boolean uploaded = cell.isVisible;
        if (uploaded) {
            Avatar avatar = cell.kind;
            int frameCount = avatar.frameCount;
            if (frameCount > 0) {
                List frames = cell.currentList;
                int frame;
                if (this.animating) {
                    long now = this.world.lastTickMillis;
                    // At most one frame is advanced per call. lastFrameTime is set to now rather
                    // than advanced by the duration, so a low frame rate slows the animation
                    // instead of skipping frames.
                    if (now >= effect.lastFrameTime + avatar.frameDuration) {
                        effect.frameIndex++;
                        effect.lastFrameTime = now;
                    }
                    // This also catches an index left larger by an earlier skin with more frames,
                    // so frames.get never sees an index past frameCount - 1.
                    if (effect.frameIndex >= frameCount) {
                        effect.frameIndex = 0;
                    }
                    frame = effect.frameIndex;
                } else {
                    // Without animation frame 0 is shown, and effect.frameIndex is left as it was.
                    frame = 0;
                }
                spriteFrame = (TextureCache) frames.get(frame);
            } else if (avatar != Avatar.ACTIVE_SWAP_SKIN_1 && avatar != Avatar.ACTIVE_SWAP_SKIN_2
                    && avatar != Avatar.ACTIVE_SWAP_SKIN_3 && avatar != Avatar.ACTIVE_SWAP_SKIN_4
                    && avatar != Avatar.ACTIVE_SWAP_SKIN_5 && avatar != Avatar.ACTIVE_SWAP_SKIN_6
                    && avatar != Avatar.ACTIVE_SWAP_SKIN_7 || !effect.active) {
                if (avatar == Avatar.CHARGE_SWAP_SKIN && effect.progress > 0.0F) {
                    spriteFrame = cell.nextInterpolator;
                }
            } else {
                spriteFrame = cell.nextInterpolator;
            }
            // From here on, uploaded reflects the chosen frame. A failed upload falls through to
            // the untextured path below, including the flat army or team colour.
            uploaded = spriteFrame.bind();
        }

        if (!uploaded) {//if uploading texture failed
            // The detail fallback is used only when the skin asks for it and both fastPath and
            // detailed are on; otherwise the cloud texture is used.
            if (cell.kind.usesDetailProgram && this.fastPath && this.detailed) {
                this.detailProgram.bind();
            } else {
                this.cloudTexture.bind();
            }
        }

        float[] base = this.baseColor;
        float[] colors = this.colorBuffer;
        float alphaScale;
        if (!uploaded) {
            int color;
            app.game.ColoredCell team;
            // The team colour applies only in team modes and when the army has a team; otherwise
            // the army's own colour is used.
            if (this.world.teamCount != 0 && (team = army.team) != null) {
                color = team.fillColor;
            } else {
                color = army.color;
            }

            GameView.toGlColor(colors, color);
            alphaScale = 1.0f;
        } else {
            // Textured cells start from the base RGBA, so each skin case below only overrides what
            // it needs.
            System.arraycopy(base, 0, colors, 0, 4);

            // Bit 1 in army.flags, or detailed being off, skips all skin tinting and leaves
            // alphaScale at 1.
            if ((army.flags & 1) == 0 && this.detailed) {
                int ordinal = cell.kind.type.ordinal();
                float[] skinColor = effect.colorCurrent;
                float wave;
                switch (ordinal) {
                    case 64:
                        alphaScale = 0.5f;
                        break;
                    case 65: case 230: case 340: case 360: case 387: case 401: case 515: case 527: case 546:
                    case 571: case 583: case 658: case 952:
                        wave = MathUtil.sine(effect.phase);
                        // Maps sin from [-1, 1] to [0, 1]: phase 0 gives 0.5, π/2 gives 1 and 3π/2
                        // gives 0.
                        alphaScale = (wave + 1.0f) / 2.0f;
                        break;
                    case 66: case 604: case 667: case 671: case 729: case 1051:
                        if (effect.active) {
                            if (ordinal == 667) {
                                colors[0] = 1.0f;
                                colors[1] = 0.75f;
                                colors[2] = 0.75f;
                                alphaScale = 1.0f;
                            } else if (ordinal == 671) {
                                colors[0] = 1.0f;
                                colors[1] = 1.0f;
                                colors[2] = 0.85f;
                                alphaScale = 0.75f;
                            } else if (ordinal == 729) {
                                colors[0] = skinColor[0];
                                colors[1] = skinColor[1];
                                colors[2] = skinColor[2];
                                alphaScale = 1.0f;
                            } else {
                                colors[0] = 1.0f;
                                colors[1] = 1.0f;
                                colors[2] = 0.75f;
                                alphaScale = 1.0f;
                            }
                        } else {
                            // This fills alpha too, but colors[3] is always replaced by
                            // alpha_combi before the first draw, so only RGB matters. The same
                            // holds for the other fills and for the skinColor copies.
                            Arrays.fill(colors, 0.5f);
                            alphaScale = 1.0f;
                        }
                        break;
                    case 67: case 200: case 204: case 214: case 215: case 235: case 317: case 347: case 357:
                    case 359: case 362: case 364: case 365: case 371: case 374: case 381: case 388: case 399:
                    case 420: case 461: case 472: case 473: case 492: case 513: case 514: case 529: case 542:
                    case 543: case 560: case 570: case 574: case 579: case 580: case 585: case 586: case 588:
                    case 593: case 594: case 603: case 619: case 621: case 626: case 642: case 643: case 644:
                    case 655: case 660: case 662: case 668: case 675: case 676: case 682: case 683: case 689:
                    case 698: case 702: case 710: case 711: case 732: case 738: case 740: case 741: case 747:
                    case 749: case 797: case 800: case 830: case 878: case 887: case 930: case 984: case 999:
                    case 1000: case 1013: case 1017: case 1018: case 1057:
                        // easy version, just the colour from the pixels
                        System.arraycopy(skinColor, 0, colors, 0, 4);
                        alphaScale = 1.0f;
                        break;
                    case 86: case 87: case 206: case 733:
                        alphaScale = 0.75f;
                        break;
                    case 375: case 697:
                        // The skin colour's alpha reaches the draw only through alphaScale, as
                        // here; colors[3] itself is always overwritten.
                        alphaScale = skinColor[3];
                        break;
                    case 555: case 661:
                        wave = MathUtil.sine(effect.angle2);
                        alphaScale = (wave + 1.0f) / 2.0f;
                        break;
                    case 557:
                        wave = MathUtil.sine(effect.phase * 3.0f);
                        alphaScale = (wave + 1.0f) / 2.0f;
                        break;
                    case 656: case 674:
                        alphaScale = effect.progress;
                        break;
                    case 688: case 693:
                        System.arraycopy(skinColor, 0, colors, 0, 4);
                        // Peaks mid-cycle: progress 0 gives cos(π) = -1 and alpha 0, while
                        // progress 0.5 gives cos(2π) = 1 and alpha 1.
                        wave = MathUtil.cosine((effect.progress + 0.5f) * 3.1415927f * 2.0f);
                        alphaScale = (wave + 1.0f) / 2.0f;
                        break;
                    case 694:
                        // Progress 0 gives 0.5, 0.25 gives 1 and 0.75 gives 0.
                        wave = MathUtil.sine(effect.progress * 3.1415927f * 2.0f);
                        alphaScale = (wave + 1.0f) / 2.0f;
                        break;
                    case 695:
                        if (effect.active) {
                            alphaScale = 1.0f;
                        } else {
                            alphaScale = 0.0f;
                        }
                        break;
                    case 762:
                        if (effect.active) {
                            colors[0] = skinColor[0];
                            colors[1] = skinColor[1];
                            colors[2] = skinColor[2];
                        } else {
                            Arrays.fill(colors, 0.25f);
                        }
                        alphaScale = 1.0f;
                        break;
                    case 805:
                        colors[0] = (MathUtil.sine(effect.phase) + 1.0f) / 2.0f;
                        colors[1] = (MathUtil.sine(effect.phase) + 1.0f) / 2.0f;
                        colors[2] = (MathUtil.sine(effect.phase) + 1.0f) / 2.0f;
                        alphaScale = 1.0f;
                        break;
                    case 821: case 960: case 983:
                        if (effect.active) {
                            Arrays.fill(colors, 1.0f);
                        } else {
                            Arrays.fill(colors, 0.0f);
                        }
                        alphaScale = 1.0f;
                        break;
                    case 837:
                        Arrays.fill(colors, 1.0f);
                        if (effect.active) {
                            alphaScale = 1.0f;
                        } else {
                            alphaScale = 0.75f;
                        }
                        break;
                    case 926:
                        alphaScale = effect.level;
                        break;
                    default:
                        alphaScale = 1.0f;
                        break;
                }
            } else {
                alphaScale = 1.0f;
            }
        }

        short statusFlags = player.moveFlags;
        // The shifts are applied before clamping, so they can push channels out of range. From
        // white, bit 2 gives (0.5, 0.5, 1.5), which ends as (0.5, 0.5, 1). With both bits set, red
        // drops by 1 while green and blue are unchanged.
        if ((statusFlags & 2) != 0) {
            colors[0] -= 0.5f;
            colors[1] -= 0.5f;
            colors[2] += 0.5f;//blue
        }
        if ((statusFlags & 4) != 0) {
            colors[0] -= 0.5f;//red
            colors[1] += 0.5f;
            colors[2] -= 0.5f;
        }

        // Clamps all four channels to [0, 1]. This is needed because the status shifts and skin
        // colours above can overshoot.
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] < 0) {
                colors[i] = 0;
            }
            if (colors[i] > 1) {
                colors[i] = 1;
            }

        }

        // Kept so the trail below fades relative to the body's final alpha.
        final float alpha_combi = alphaScale * alpha;

        colors[3] = alpha_combi;
        canvas.setColor(colors);
        float ownRadius;
        if (flipped) {
            ownRadius = radius - border;
        } else {
            ownRadius = radius + border;
        }
        // The 1.08 and 1.12 enlargements apply only to textured, non-flipped, visible cells, after
        // the border has been added or removed.
        if ((uploaded) && (!flipped) && (!hidden)) {
            switch (cell.kind.type.ordinal()) {
                case 372:
                case 609:
                case 610:
                case 655:
                case 879:
                case 1018: {
                    ownRadius = ownRadius * 1.08f;
                    break;
                }

                case 592:
                case 878:
                case 887: {
                    ownRadius = ownRadius * 1.12f;
                    break;
                }
            }

        }

        canvas.setUniformScaleTransform(x, y, ownRadius, effect.depth);
        boolean layered = this.fastPath && this.detailed && uploaded;

        if (layered) {
            applyEffect(cell, canvas, player, effect);
        }

        // Three stacked layers that scroll with the player's size.
        if ((cell.kind == Avatar.PARALLAX_SKIN) || (cell.kind == Avatar.PARALLAX_SKIN_ALT)) {
            // The pass offsets grow as 2.5, 5 and 10 times radius over HALF_SIZE, with scroll
            // progress/4, progress/2 and full progress, and scales 4, 2 and 1. With radius equal
            // to HALF_SIZE/10 the x offsets are 0.25, 0.5 and 1.0. The third pass ends at the
            // restore after this block.
            canvas.setTexOffset((2.5f * player.radius) / GameWorld.HALF_SIZE, effect.progress / 4.0f);
            canvas.setTexZoom(4.0f, 4.0f);
            canvas.redrawFan();
            canvas.setTexOffset((5.0f * player.radius) / GameWorld.HALF_SIZE, effect.progress / 2.0f);
            canvas.setTexZoom(2.0f, 2.0f);
            canvas.redrawFan();
            canvas.setTexOffset((10.0f * player.radius) / GameWorld.HALF_SIZE, effect.progress);
            canvas.setTexZoom(1.0f, 1.0f);
        }

        canvas.redrawFan();
        // Trail of earlier positions drawn behind the cell.
        if ((player.moveFlags & 0x20) != 0) {
            // 3042 is GL_BLEND. It is turned on for the trail and off afterwards only when the
            // caller has not already enabled it.
            if (!blended) {
                GLES20.glEnable(3042);
            }

            // The trail uses four slots, 0 to 3, wrapping after 3. Starting one after trailIndex
            // visits the three slots other than trailIndex; e.g. trailIndex 2 draws slots 3, 0 and
            // 1. xs, ys and alphas need at least four entries.
            int trail = effect.historyIndex + 1;
            for (int step = 0; step < 3; step++) {
                if (trail > 3) {
                    trail = 0;
                }

                // The alphas per step are 2/3, then 1 and 4/3, both capped to 0.75, each times
                // alpha_combi. For example, alpha_combi 0.8 gives about 0.53, 0.6 and 0.6.
                colors[3] = (step + 2) / 3.0f;
                if (colors[3] > 0.75f) {
                    colors[3] = 0.75f;
                }
                colors[3] = colors[3] * alpha_combi;
                canvas.setColor(colors);
                game.Player camera = this.camera2;
                float xr = (effect.xs[trail] - camera.centerX) * this.zoom + this.offsetX;
                float yr = (camera.centerY - effect.ys[trail]) * this.zoom + this.offsetY;
                float radiusr = effect.alphas[trail] * this.zoom;
                canvas.setUniformScaleTransform(xr, yr, radiusr, effect.depth + 0.00012019524f);
                canvas.redrawFan();
                ++trail;
            }

            if (!blended) {
                GLES20.glDisable(3042);
            }
        }

        if (layered) {
            // Reset the texture transform left by the layered skin.
            switch (cell.kind.type.ordinal()) {
                case 183: case 198: case 292: case 316: case 468: case 526: case 531: case 533: case 553:
                case 600: case 638: case 648: case 652: case 663: case 668: case 693: case 697: case 699:
                case 717: case 730: case 739: case 743: case 744: case 747: case 765: case 775: case 779:
                case 791: case 807: case 808: case 816: case 859: case 860: case 995: case 1008: case 1024:
                case 1028:
                    canvas.setTexZoom(1.0f, 1.0f);
                    break;

                // No break: these mirror and then also get the clamp and translate reset of the
                // next group.
                case 875: case 986:
                    canvas.setRgbEnabled(-1.0f);
                case 68: case 70: case 88: case 184: case 190: case 191: case 206: case 263: case 274:
                case 275: case 279: case 280: case 235: case 252: case 255: case 256: case 257: case 297:
                case 298: case 299: case 304: case 305: case 306: case 308: case 309: case 314: case 341:
                case 342: case 346: case 351: case 352: case 353: case 355: case 359: case 360: case 362:
                case 369: case 379: case 393: case 398: case 410: case 411: case 412: case 419: case 425:
                case 453: case 469: case 471: case 513: case 529: case 535: case 551: case 564: case 603:
                case 606: case 608: case 611: case 625: case 645: case 672: case 680: case 683: case 692:
                case 701: case 703: case 705: case 706: case 708: case 728: case 745: case 795: case 810:
                case 814: case 822: case 827: case 841: case 869: case 871: case 882: case 953: case 964:
                case 965: case 968: case 969: case 970: case 972: case 973: case 975: case 998: case 999:
                case 1001: case 1002: case 1013: case 1043: case 1053:
                    // 3553, 10242, 10243 and 33071 are GL_TEXTURE_2D, GL_TEXTURE_WRAP_S,
                    // GL_TEXTURE_WRAP_T and GL_CLAMP_TO_EDGE. This puts both wrap axes of the
                    // bound texture back to clamp.
                    GLES20.glTexParameteri(3553, 10242, 33071);
                    GLES20.glTexParameteri(3553, 10243, 33071);
                    canvas.setTexOffset(0.0f, 0.0f);
                    break;

                case 69: case 87: case 199: case 200: case 207: case 264: case 276: case 278: case 281:
                case 179: case 186: case 188: case 214: case 222: case 251: case 253: case 254: case 301:
                case 307: case 318: case 336: case 339: case 356: case 357: case 358: case 361: case 363:
                case 368: case 370: case 371: case 372: case 373: case 376: case 382: case 383: case 386:
                case 388: case 389: case 390: case 394: case 396: case 399: case 406: case 408: case 413:
                case 420: case 421: case 452: case 454: case 455: case 456: case 467: case 470: case 491:
                case 493: case 494: case 495: case 496: case 510: case 511: case 512: case 516: case 518:
                case 530: case 532: case 534: case 542: case 543: case 544: case 545: case 552: case 554:
                case 555: case 557: case 558: case 559: case 560: case 561: case 562: case 563: case 572:
                case 573: case 574: case 578: case 579: case 580: case 581: case 582: case 584: case 588:
                case 589: case 593: case 595: case 596: case 597: case 598: case 599: case 605: case 607:
                case 610: case 614: case 615: case 616: case 618: case 626: case 629: case 631: case 633:
                case 635: case 636: case 637: case 639: case 644: case 646: case 647: case 650: case 651:
                case 655: case 656: case 659: case 660: case 661: case 662: case 664: case 665: case 666:
                case 667: case 674: case 679: case 682: case 686: case 688: case 689: case 690: case 691:
                case 694: case 696: case 702: case 704: case 707: case 711: case 718: case 719: case 720:
                case 721: case 726: case 727: case 731: case 735: case 736: case 738: case 741: case 742:
                case 752: case 756: case 758: case 763: case 767: case 773: case 777: case 788: case 789:
                case 813: case 818: case 823: case 824: case 829: case 830: case 834: case 843: case 845:
                case 854: case 861: case 864: case 866: case 868: case 870: case 872: case 881: case 883:
                case 884: case 886: case 889: case 891: case 922: case 923: case 924: case 927: case 956:
                case 961: case 962: case 963: case 966: case 974: case 977: case 978: case 984: case 997:
                case 1000: case 1006: case 1007: case 1011: case 1016: case 1019: case 1020: case 1021:
                case 1022: case 1023: case 1032: case 1042: case 1052: case 1054:
                    canvas.setTexRotation(0.0f);
                    break;

                case 86: case 377: case 733:
                    canvas.setTexRevolution(0.0f, 0.0f);
                    break;

                // Falls through: sets the clamp wrap, then also runs the origin, rotate and scale
                // reset below.
                case 1033:
                    GLES20.glTexParameteri(3553, 10242, 33071);
                    GLES20.glTexParameteri(3553, 10243, 33071);
                case 291: case 670: case 740: case 748: case 749: case 760: case 778: case 800: case 803:
                case 844: case 954: case 1031:
                    canvas.setTexRevolution(0.0f, 0.0f);
                    canvas.setTexRotation(0.0f);
                    canvas.setTexZoom(1.0f, 1.0f);
                    break;

                case 300: case 364: case 375: case 380: case 381: case 473: case 492: case 519: case 556:
                case 570: case 609: case 620: case 622: case 627: case 642: case 649: case 657: case 675:
                case 676: case 716: case 757: case 782: case 796: case 797: case 820: case 833: case 857:
                case 858: case 925: case 928: case 985: case 1050: case 1057:
                    canvas.setTexRotation(0.0f);
                    canvas.setTexZoom(1.0f, 1.0f);
                    break;

                case 317: case 461: case 472: case 474: case 590: case 621: case 698: case 751: case 815:
                    canvas.setTexZoom(1.0f, 1.0f);
                    canvas.setTexOffset(0.0f, 0.0f);
                    break;

                // Falls through: the extra scale reset runs before the translate and rotate reset
                // below.
                case 979: case 1014:
                    canvas.setTexZoom(1.0f, 1.0f);
                case 397: case 514: case 577: case 591: case 592: case 594: case 617: case 628: case 630:
                case 673: case 684: case 780: case 811: case 856: case 878: case 887: case 1009: case 1015:
                case 1029:
                    canvas.setTexOffset(0.0f, 0.0f);
                    canvas.setTexRotation(0.0f);
                    break;

                // Falls through: clamps T here, then shares the translate and the S clamp with
                // case 764.
                case 409: case 418: case 458: case 585: case 601: case 602: case 643: case 885:
                    GLES20.glTexParameteri(3553, 10243, 33071);
                case 764:
                    canvas.setTexOffset(0.0f, 0.0f);
                    GLES20.glTexParameteri(3553, 10242, 33071);
                    break;

                case 517:
                    canvas.setTexRevolution(0.0f, 0.0f);
                    canvas.setTexRotation(0.0f);
                    canvas.setTexZoom(1.0f, 1.0f);
                    GLES20.glTexParameteri(3553, 10242, 33071);
                    GLES20.glTexParameteri(3553, 10243, 33071);
                    break;

                case 586: case 669: case 759: case 838: case 880: case 983:
                    canvas.setTexOffset(0.0f, 0.0f);
                    break;

                case 623:
                    canvas.setTexOffset(0.0f, 0.0f);
                    canvas.setTexRotation(0.0f);
                    canvas.setTexZoom(1.0f, 1.0f);
                    GLES20.glTexParameteri(3553, 10242, 33071);
                    GLES20.glTexParameteri(3553, 10243, 33071);
                    break;

                case 632: case 770: case 890:
                    canvas.setTexZoom(1.0f, 1.0f);
                    canvas.setTexRotation(0.0f);
                    break;

                case 653: case 654: case 685: case 839: case 929:
                    canvas.setTexOffset(0.0f, 0.0f);
                    canvas.setTexZoom(1.0f, 1.0f);
                    break;

                case 671:
                    canvas.setTexRevolution(0.0f, 0.0f);
                    canvas.setTexZoom(1.0f, 1.0f);
                    break;

                case 687: case 700: case 750: case 799: case 812:
                    GLES20.glTexParameteri(3553, 10242, 33071);
                    GLES20.glTexParameteri(3553, 10243, 33071);
                    canvas.setTexZoom(1.0f, 1.0f);
                    break;

                case 709: case 790: case 867: case 879: case 955: case 1017: case 1018:
                    canvas.setRgbEnabled(-1.0f);
                    break;

                // Falls through to the axis rotation reset below.
                case 737:
                    canvas.setTexOffset(0.0f, 0.0f);
                case 734: case 768: case 836: case 862:
                    canvas.setColorSampler(1.0f, 0.0f, 0.0f);
                    break;

                case 746: case 753: case 754: case 769: case 774: case 776: case 781: case 793: case 926:
                case 1041:
                    canvas.setTexRotation(0.0f);
                    canvas.setColorSampler(1.0f, 0.0f, 0.0f);
                    // Within this group, only this avatar also needs its scale reset.
                    if (cell.kind == Avatar.SPIN_SCALED_SKIN) {
                        canvas.setTexZoom(1.0f, 1.0f);
                    }
                    break;

                case 801:
                    canvas.setTexRevolution(0.0f, 0.0f);
                    canvas.setTexRotation(0.0f);
                    break;

                case 817: case 819: case 1051: case 1056:
                    canvas.setTexZoom(1.0f, 1.0f);
                    canvas.setRgbEnabled(-1.0f);
                    break;

                case 828:
                    canvas.setTexRotation(0.0f);
                    canvas.setTexZoom(1.0f, 1.0f);
                    canvas.setTexRevolution(0.0f, 0.0f);
                    break;

                // Falls through: the scale reset runs before the mirror and rotate reset below.
                case 877:
                    canvas.setTexZoom(1.0f, 1.0f);
                case 840: case 1048:
                    canvas.setRgbEnabled(-1.0f);
                    canvas.setTexRotation(0.0f);
                    break;

                case 876:
                    canvas.setRgbEnabled(-1.0f);
                    GLES20.glTexParameteri(3553, 10242, 33071);
                    GLES20.glTexParameteri(3553, 10243, 33071);
                    canvas.setTexOffset(0.0f, 0.0f);
                    canvas.setTexRotation(0.0f);
                    break;

                case 959:
                    canvas.setRgbEnabled(-1.0f);
                    canvas.setColorSampler(1.0f, 0.0f, 0.0f);
                    break;

                case 1010:
                    canvas.setTexRotation(0.0f);
                    canvas.setRgbEnabled(-1.0f);
                    break;

                case 1026:
                    GLES20.glTexParameteri(3553, 10242, 33071);
                    GLES20.glTexParameteri(3553, 10243, 33071);
                    canvas.setTexOffset(0.0f, 0.0f);
                    canvas.setRgbEnabled(-1.0f);
                    break;

                default:
                    break;
            }
        }

        if (drawLayers) {
            this.drawCellLayers(canvas, army, player, effect, cell, alpha, flipped, hidden, x, y, radius, border, blended, false);
        } else {
            // Without the layer pass, overlays are drawn blended and without depth writes. The
            // depth mask is not restored in this method.
            if (!blended) {
                GLES20.glEnable(3042);
            }

            GLES20.glDepthMask(false);
        }

        // 2929 is GL_DEPTH_TEST. It is off during decals and overlays while animator2 is set, and
        // is re-enabled at the end under the same test, so the two checks must stay paired.
        if (this.animator2 != null) {
            GLES20.glDisable(2929);
        }

        ArrayList decals = effect.history;
        if ((decals.size() > 0) && (this.hasParticles)) {
            // Decals take the base colour, not the team or tint colour computed for the body.
            System.arraycopy(base, 0, colors, 0, colors.length);
            for (Decal decal : (ArrayList<Decal>) decals) {
                int type = decal.type;
                TextureCache texture;
                // Types 80 and 88 use the cell's badges. Any other type indexes abilityIcons at
                // type - 1, so it must lie between 1 and abilityIcons.length.
                if (type == 80) {
                    texture = cell.rotation;
                } else if (type == 88) {
                    texture = cell.alphaPulse;
                } else {
                    // Only the local copy is decremented; the flip switch below reads decal.type
                    // unchanged.
                    type--;
                    texture = this.abilityIcons[type];
                }

                // A decal whose texture fails to upload is skipped without touching the canvas.
                if (!texture.bind()) {
                    continue;
                }

                // Some decals are mirrored while the cell heads left; these never are.
                float flip;
                switch (decal.type) {
                    case 8:
                    case 12:
                    case 22:
                    case 43:
                    case 44:
                    case 58:
                    case 59:
                    case 60:
                    case 69:
                    case 72:
                    case 73:
                    case 74:
                    case 75:
                    case 77:
                    case 80:
                    case 81:
                    case 83:
                    case 90:
                        flip = 1.0F;
                        break;
                    default:
                        float angleRad = effect.heading;
                        // Mirrors only for headings strictly between π/2 and 3π/2. For example, π
                        // gives -1, while 0 and 2π give 1.
                        flip = angleRad > 1.5707964f && angleRad < 4.712389f ? -1.0F : 1.0F;
                        break;
                }

                colors[3] = decal.alpha * alpha;
                canvas.setColor(colors);
                float offset = decal.offset;
                if (offset != 0.0f) {
                    canvas.setTexOffset(0.0f, offset);
                }

                if (flip < 0.0F) {
                    canvas.setTexZoom(flip, 1.0F);
                }

                float size = radius * decal.scale;
                canvas.setFullTransform(x, y, size, size, decal.rotation, effect.wobble);
                canvas.redrawFan();
                // Undoes the mirror here and the offset below, so the next decal starts from the
                // identity.
                if (flip < 0.0F) {
                    canvas.setTexZoom(1.0F, 1.0F);
                }

                if (decal.offset != 0.0f) {
                    canvas.setTexOffset(0.0f, 0.0f);
                }
            }
        }

        // Every overlay below needs a status bit, so resetting to the base colour with the
        // caller's alpha is needed only then. It also drops the decal alpha and the tint shifts.
        if (player.moveFlags != 0) {
            System.arraycopy(base, 0, colors, 0, colors.length);
            colors[3] = alpha;
            canvas.setColor(colors);
        }

        if ((player.moveFlags & 1) != 0 && this.cloneStatusSprite.bind()) {
            canvas.setUniformScaleTransform(x, y, (radius + border) * 1.25f, effect.wobble);
            canvas.redrawFan();
        }
        if ((player.moveFlags & 0x40) != 0 && this.burstTexture.bind()) {
            // Several overlays share effect.pulse. Burst grows it and wraps to 0.9 above 1; blink
            // shrinks it and resets to 1 below 0.9; beam shrinks it and resets to 1 below 0.5;
            // bomb eases it toward pulseTarget. With several of these bits set, they all move the
            // same value. At 0.5 per unit of frameDelta, burst goes from 0.9 to 1 in 0.2 units.
            effect.pulse += 0.5f * this.frameDelta;
            if (effect.pulse > 1.0f) {
                effect.pulse = 0.9f;
            }

            canvas.setUniformScaleTransform(x, y, (radius + border) * 1.25f * effect.pulse, effect.wobble);
            canvas.redrawFan();
        }

        Random random = this.random;
        if ((player.moveFlags & 0x2000) != 0 && this.blinkEffect.bind()) {
            effect.pulse -= 0.5f * this.frameDelta;
            if (effect.pulse < 0.9f) {
                effect.pulse = 1.0f;
            }

            canvas.setUniformTransform(x, y, (radius + border) * 1.25f * effect.pulse, DialogHelper.randomFloat(random, 3.1415927f, 2.0f), effect.wobble);
            canvas.redrawFan();
        }

        if ((player.moveFlags & 0x1000) != 0 && this.debrisTexture.bind()) {
            canvas.setUniformScaleTransform(x, y, (radius + border) * 1.25f * effect.pulse, effect.wobble);
            // Debris uses colorBright RGB for this draw; base is then restored for the overlays
            // after it.
            System.arraycopy(this.colorBright, 0, colors, 0, 3);
            colors[3] = alpha;
            canvas.setColor(colors);
            canvas.setTexRotation(random.nextFloat() * 3.1415927f * 2.0f);
            canvas.redrawFan();
            System.arraycopy(base, 0, colors, 0, colors.length);
            colors[3] = alpha;
            canvas.setColor(colors);
            canvas.setTexRotation(0.0f);
        }

        if ((player.moveFlags & 0x80) != 0 && this.beamTexture.bind()) {
            effect.pulse -= this.frameDelta * 0.5f;
            if (effect.pulse < 0.5f) {
                effect.pulse = 1.0f;
            }

            canvas.setUniformScaleTransform(x, y, (radius + border) * 1.0f * effect.pulse, effect.wobble);
            canvas.redrawFan();
        }


        if ((player.moveFlags & 0x10) != 0 && this.orbTexture.bind()) {
            float diff_radian_rand = DialogHelper.randomFloat(random, 3.1415927f, 2.0f);
            canvas.setUniformScaleTransform(x, y, radius, effect.wobble);
            canvas.setTexRotation(diff_radian_rand);
            canvas.redrawFan();
            canvas.setTexRotation(0.0f);
        }

        if ((player.moveFlags & 4) != 0 && this.coinTexture.bind()) {
            // Scroll stays in [0, 1); e.g. 0.9 plus 0.3 becomes 0.2.
            effect.scroll += this.frameDelta;
            if (effect.scroll >= 1.0f) {
                effect.scroll -= 1.0f;
            }

            canvas.setUniformScaleTransform(x, y, radius, effect.wobble);
            // 10497 is GL_REPEAT. The wrap is switched to repeat so the scrolled texture
            // coordinates tile, then set back to clamp.
            GLES20.glTexParameteri(3553, 10242, 10497);
            GLES20.glTexParameteri(3553, 10243, 10497);
            canvas.setTexOffset(0.0f, effect.scroll);
            canvas.redrawFan();
            GLES20.glTexParameteri(3553, 10242, 33071);
            GLES20.glTexParameteri(3553, 10243, 33071);
            canvas.setTexOffset(0.0f, 0.0f);
        }

        if ((player.moveFlags & 8) != 0 && this.bombStatusSprite.bind()) {
            // Eases by a fraction frameDelta * 6 of the remaining gap. For example, pulse 0.5,
            // target 0.9 and frameDelta 0.1 give 0.5 + 0.4 * 0.6 = 0.74. A new target is picked
            // once pulse is within 0.05.
            effect.pulse += (effect.pulseTarget - effect.pulse) * this.frameDelta * 6.0f;
            if (Math.abs(effect.pulse - effect.pulseTarget) < 0.05f) {
                effect.pulseTarget = ViewHelpers.randomInRange(random, 0.75f, 0.25f);
            }

            // effect.spin is shared with the attractor overlay below, which advances it linearly
            // instead.
            effect.spin += (effect.spinTarget - effect.spin) * this.frameDelta * 12.0f;
            if (Math.abs(effect.spin - effect.spinTarget) < 0.05f) {
                effect.spinTarget = DialogHelper.randomFloat(random, 3.1415927f, 2.0f);
            }

            canvas.setUniformScaleTransform(x, y, effect.pulse * radius, effect.wobble);
            canvas.setTexRotation(effect.spin);
            canvas.redrawFan();
            canvas.setTexRotation(0.0f);
        }

        if ((player.moveFlags & 0x400) != 0 && this.blindAltSprite.bind()) {
            float diff_radian_rand = DialogHelper.randomFloat(random, 3.1415927f, 2.0f);
            canvas.setUniformScaleTransform(x, y, radius, effect.wobble);
            canvas.setTexRotation(diff_radian_rand);
            canvas.redrawFan();
            canvas.setTexRotation(0.0f);
        }

        if ((player.moveFlags & 0x100) != 0 && this.attractorAltSprite.bind()) {
            colors[3] = 0.45f * alpha;
            canvas.setColor(colors);
            effect.spin += this.frameDelta * 10.0f;
            // Wrapping by 2π keeps spin from growing without bound while giving the same rotation.
            if (effect.spin > 6.2831855f) {
                effect.spin -= 6.2831855f;
            }

            canvas.setUniformScaleTransform(x, y, effect.pulse * radius, effect.wobble);
            canvas.setTexRotation(effect.spin);
            canvas.redrawFan();
            canvas.setTexRotation(0.0f);
        }

        if (this.animator2 != null) {
            GLES20.glEnable(2929);
        }

        // Blending is left on for the caller when blended was true; otherwise it is switched off
        // here, covering the enable above.
        if (!blended) {
            GLES20.glDisable(3042);
        }
    }

    /**
     * Draws one entity only when its player is visible, its spawner's dirty flag matches layerFlag
     * and its sprite is active. Alpha, culling, highlight and layer depth are computed first and
     * passed on.
     */
    public final void drawEntity(RenderEntry entry, boolean layerFlag, ShaderUniforms shader, boolean forceObject, boolean cellPass, boolean depthWrite) {
        PlayerCell2 player = entry.player;
        game.Player army = entry.army;
        ParticleSpawner spawner = cellGroups[army.slotIndex];
        SpriteEffect sprite = spawner.particleSprites[player.level];
        if (!player.isStopped() && layerFlag == spawner.isDirty && sprite.active) {
            byte flags = army.flags;
            float alpha;
            // Bit 1 dims the whole entity to 0.45. Bits 2 and 0x20 below multiply further
            // reductions onto that.
            if ((flags & 1) != 0) {
                alpha = 0.45F;
            } else {
                alpha = 1.0F;
            }
            if ((flags & 2) != 0) {
                float fade = sprite.fade;
                if (fade > 0.0F) {
                    alpha *= inverseAlpha(fade);
                }
            }
            if ((army.flags & 0x20) != 0 || army.fadeTime > 0.0F) {
                alpha = getFadeFactor(army) * alpha;
            }
            // wideCull is false only when all of these hold: forceAllVisible is off, level is at
            // least 50, the skin is a special kind, there is no countdown, pause or replay,
            // hideSpecialSkins and teamMode are set, and the mode is not STANDARD.
            boolean wideCull;
            if (!forceAllVisible && app.game.XpCurve.levelForSlow(army.accountStats.xp) >= 50) {
                Avatar kind = spawner.kind;
                if (kind.id >= 999 || kind == Avatar.MASKED || kind == Avatar.VEILED || kind == Avatar.CLOAKED
                        || kind == Avatar.SHROUDED || kind == Avatar.HOODED) {
                    GameWorld engine = this.world;
                    if (engine.countdown == 0 && !engine.paused && !engine.replayActive && hideSpecialSkins && teamMode) {
                        GameMode standard = GameMode.FFA;
                        if (engine.mode != standard) {
                            wideCull = false;
                        } else {
                            wideCull = true;
                        }
                    } else {
                        wideCull = true;
                    }
                } else {
                    wideCull = true;
                }
            } else {
                wideCull = true;
            }
            // highlight needs level 50 and team mode. Special skins also need a non-zero score in
            // the active set, or one of the six listed kinds.
            boolean highlight;
            if (app.game.XpCurve.levelForSlow(army.accountStats.xp) >= 50 && teamMode) {
                Avatar kind = spawner.kind;
                if (kind.id < 999 && kind != Avatar.MASKED && kind != Avatar.VEILED && kind != Avatar.CLOAKED
                        && kind != Avatar.SHROUDED && kind != Avatar.HOODED
                        || (army.skinPhase == 0 ? army.skinId : army.altSkinId) != 0
                        || kind == Avatar.CROWNED || kind == Avatar.STARRED || kind == Avatar.HALOED
                        || kind == Avatar.WINGED || kind == Avatar.HORNED || kind == Avatar.FLAMED) {
                    highlight = true;
                } else {
                    highlight = false;
                }
            } else {
                highlight = false;
            }
            float originX = sprite.originX;
            float originY = sprite.originY;
            float scale = sprite.scale;
            // the cell's border width, derived from the sprite scale, clamped to [layerMin, layerMax]
            float layer = layerScale * scale + layerOffset;
            float min = layerMin;
            if (layer < min) {
                layer = min;
            }
            // upper ends as the clamped layer. For example, layerScale 0.5, scale 10 and
            // layerOffset 1 give 6, which is then held to [layerMin, layerMax].
            float upper = layerMax;
            if (!(layer > upper)) {
                upper = layer;
            }
            if (useVertexBuffers) {
                // Built lazily on first use, with ten levels; sprite.level must lie in 0..9. Level
                // i gets makeCircleVertices((i + 1) * 8), so level 0 passes 8 and level 9 passes
                // 80.
                if (circleVertexData == null) {
                    circleVertexData = new float[10][];
                    this.circleBuffers = new FloatBuffer[10];
                    for (int i = 0; i < 10; i++) {
                        circleVertexData[i] = new float[circlePointCounts[i] * 2];
                        float[] vertices = makeCircleVertices((i + 1) * 8);
                        this.circleBuffers[i] = GameUtils.toFloatBuffer(vertices);
                    }
                }
                // Copies sprite.vertexCount points into the array as interleaved x,y pairs, so
                // vertexCount must not exceed circlePointCounts[sprite.level], or the write
                // overruns the array.
                for (int i = 0; i < sprite.vertexCount; i++) {
                    float[] data = circleVertexData[sprite.level];
                    int offset = i * 2;
                    data[offset] = sprite.smoothX[i];
                    data[offset + 1] = sprite.smoothY[i];
                }
                // The scratch array is refilled in place each frame. clear() moves the write
                // position back to 0 so put() overwrites from the start, and position(0) rewinds
                // it so GL reads from the first vertex. Calling through Buffer binds to the method
                // signatures every runtime has.
                FloatBuffer buffer = this.circleBuffers[sprite.level];
                ((Buffer) buffer).clear();
                buffer.put(circleVertexData[sprite.level]);
                ((Buffer) buffer).position(0);
                FloatBuffer[] circleBuffers = this.circleBuffers;
                int level = sprite.level;
                shader.bindBuffers(circleBuffers[level], circleVertexCounts[level], sprite.vertexCount);
            } else {
                // Drops the cached arrays while vertex buffers are off, so switching them back on
                // rebuilds them.
                circleVertexData = null;
                this.circleBuffers = null;
                shader.setBufferIndex(sprite.level);
            }
            // Only the cell path sets the depth mask here and leaves it as set. drawObject
            // receives cellPass and depthWrite itself.
            if (!forceObject && cellPass) {
                GLES20.glDepthMask(depthWrite);
                drawCellLayers(shader, entry.army, entry.player, spawner.particleSprites[player.level], spawner, alpha,
                        wideCull, highlight, originX, originY, scale, upper, false, layerFlag);
            } else {
                drawObject(entry.army, entry.player, spawner, sprite, layerFlag, shader, alpha, wideCull, highlight,
                        originX, originY, scale, upper, cellPass, depthWrite);
            }
            // Unbinds through the same path that bound, so useVertexBuffers must not change while
            // an entity is being drawn.
            if (useVertexBuffers) {
                shader.clear();
            } else {
                shader.setRangeNoop();
            }
        }
    }

    /**
     * Draws the leader label of each army: an optional new-player tag, score gradient, name and
     * team label, all with the shared label program.
     */
    public final void drawUnitLabel() {
        if (labelsEnabled) {
            // labels are raised above the leader when an overlay is shown or compact labels are on
            boolean raised;
            if (overlay == null && !compactLabels) {
                raised = false;
            } else {
                raised = true;
            }
            TintedTextureProgram program = labelProgram;
            int quadBuffer = quadBuffers[0];
            if (program.vertexCount != -1) {
                Level level = Level.SEVERE;
            }
            // Layout 6 is claimed for the whole label pass and released to -1 at the end.
            program.vertexCount = 6;
            GLES20.glBindBuffer(34962, quadBuffer);
            // Each quad vertex is 16 bytes: two floats of position, then two floats of texture
            // coordinate at byte offset 8.
            GLES20.glVertexAttribPointer(program.posLocation, 2, 5126, false, 16, 0);
            GLES20.glVertexAttribPointer(program.texLocation, 2, 5126, false, 16, 8);
            // Attribute pointers keep the buffer they were set with, so the array buffer can be
            // unbound right away.
            GLES20.glBindBuffer(34962, 0);
            int index = 0;
            while (true) {
                game.Player[] armies = world.players;
                if (index >= armies.length) {
                    break;
                }
                game.Player army = armies[index];
                ParticleSpawner spawner = spawners[index];
                PlayerCell2 leader = army.getLargestCell();
                if (leader != null) {
                    float[] white = whiteColor;
                    float[] color = colorScratch;
                    // Resets RGB to white for every army, because team colors for teams 1 and 2
                    // overwrite colorScratch.
                    System.arraycopy(white, 0, color, 0, 3);
                    SpriteEffect sprite = spawners[index].particleSprites[leader.level];
                    float radius = leader.radius;
                    float height = 5.0F;
                    float max = Math.max(radius, 5.0F);
                    float zoom = this.zoom;
                    // The height is max(radius, 5) * zoom / 7, scaled by 0.5 when raised and 0.75
                    // otherwise, with a floor of 5. For example, radius 20 at zoom 1 gives about
                    // 2.14, which rises to 5.
                    float scaled = max * zoom * 0.14285715F * (raised ? 0.5F : 0.75F);
                    if (!(scaled < 5.0F)) {
                        height = scaled;
                    }
                    // Keeps labels at least 2.5 dp tall. At 480 dpi the floor is 7.5 px, so a
                    // height of 5 becomes 7.5.
                    float minHeight = displayMetrics.densityDpi / 160.0F * 2.5F;
                    if (height < minHeight) {
                        height = minHeight;
                    }
                    // With labelScale 1, a height of 7.5 gives labelHeight 18.75 and labelWidth
                    // 150.
                    float labelHeight = height * labelScale * 2.5F;
                    float labelWidth = 8.0F * labelHeight;
                    float worldY = leader.y;
                    if (raised) {
                        worldY -= leader.radius;
                    }
                    float worldX = leader.x;
                    game.Player focus = camera2;
                    float dx = (worldX - focus.centerX) * zoom;
                    float screenX = offsetX + dx;
                    float screenY = (focus.centerY - worldY) * zoom + offsetY;
                    if (raised) {
                        screenY += labelHeight;
                    }
                    if (!(screenX + labelWidth < 0.0F) && !(screenX - labelWidth > screenWidth)
                            && !(screenY + labelHeight < 0.0F) && !(screenY - labelHeight > screenHeight)) {
                        // The name is hidden for the focused army while selecting (no pending
                        // name, not spectating), and for every army when both name toggles are
                        // off.
                        boolean showName;
                        if (army == focus && pendingName == null && selectionMode != 0 && !spectating
                                || !showAllNames && !showTeamNames) {
                            showName = false;
                        } else {
                            showName = true;
                        }
                        float alpha = this.labelAlpha;
                        if ((army.flags & 2) != 0) {
                            float fade = sprite.fade;
                            if (fade > 0.0F) {
                                alpha *= inverseAlpha(fade);
                            }
                        }
                        if ((army.flags & 0x20) != 0 || army.fadeTime > 0.0F) {
                            alpha *= getFadeFactor(army);
                        }
                        float visibility;
                        // The label fades by the strongest history intensity. With an empty
                        // history it stays fully visible.
                        if (sprite.history.size() != 0) {
                            int i = 0;
                            float strongest = 0.0F;
                            while (true) {
                                ArrayList history = sprite.history;
                                if (i >= history.size()) {
                                    break;
                                }
                                float intensity = ((Decal) history.get(i)).alpha;
                                if (intensity > strongest) {
                                    strongest = intensity;
                                }
                                i++;
                            }
                            visibility = 1.0F - strongest;
                        } else {
                            visibility = 1.0F;
                        }
                        float labelOpacity = alpha * visibility;
                        // Without focus units, a spectate timer or spectating, no label is drawn
                        // for any army.
                        if (camera2.cellCount > 0 || world.deathTimer > 0.0F || spectating) {
                            // tag shown for two seconds after a player joins, fading out over the last half second
                            if (showNewTags && (world.lastTickMillis - army.joinTime < 2000L
                                    && !seenPlayers.contains(army.playerId) && spawner.nameTag.bind())) {
                                // Full opacity until 1.5 s have passed, then a linear fade. At
                                // 1700 ms elapsed, (2000 - 1700) / 500 = 0.6, times 0.9 *
                                // labelOpacity.
                                color[3] = Math.min(1.0F, (2000L - (world.lastTickMillis - army.joinTime)) / 500.0F)
                                        * (0.9F * labelOpacity);
                                labelProgram.setColor(color);
                                // Undoes the raise so the tag is anchored to the leader's own y
                                // whether or not labels are raised.
                                if (raised) {
                                    worldY += leader.radius;
                                }
                                float tagY = (camera2.centerY - worldY) * this.zoom + offsetY;
                                TintedTextureProgram tagProgram = labelProgram;
                                float tagBase = tagY - sprite.scale;
                                float tagHeight = labelHeight * 1.25F;
                                tagProgram.setTransform(screenX, tagBase - tagHeight, labelWidth / 2.0F * 1.25F, tagHeight,
                                        sprite.deltaY);
                                labelProgram.draw();
                            }
                            color[3] = labelOpacity;
                            labelProgram.setColor(color);
                            if (world.mode == GameMode.X3 && army.score > 0.0F && spawners[army.slotIndex].gradient.bind()) {
                                labelProgram.setTransform(labelWidth / 4.0F + screenX, 3.1F * labelHeight + screenY,
                                        labelWidth / 2.0F, labelHeight, sprite.deltaY);
                                labelProgram.draw();
                            }
                            if (showName && spawner.renderTarget.bind()) {
                                labelProgram.setTransform(screenX, 1.55F * labelHeight + screenY, labelWidth / 2.0F,
                                        labelHeight, sprite.deltaY);
                                labelProgram.draw();
                            }
                            if (spawner.labels.bind()) {
                                if (teamMode) {
                                    // Teams 1 and 2 tint through the color. Teams 3 to 6 use the
                                    // tint uniform, offset by 1 for teams 3 and 4. Other teams
                                    // draw untinted.
                                    switch (army.nameEffect.ordinal()) {
                                        case 1:
                                        case 2:
                                            System.arraycopy(spawner.currentColor, 0, color, 0, 3);
                                            color[3] = labelOpacity;
                                            labelProgram.setColor(color);
                                            break;
                                        case 3:
                                        case 4:
                                            {
                                                TintedTextureProgram teamProgram = labelProgram;
                                                float tint = spawner.gravity + 1.0F;
                                                GLES20.glUniform1f(teamProgram.rgbEnabledLocation, tint);
                                                break;
                                            }
                                        case 5:
                                        case 6:
                                            {
                                                TintedTextureProgram teamProgram = labelProgram;
                                                float tint = spawner.gravity;
                                                GLES20.glUniform1f(teamProgram.rgbEnabledLocation, tint);
                                                break;
                                            }
                                        default:
                                            break;
                                    }
                                }
                                labelProgram.setTransform(screenX, screenY, labelWidth, labelHeight, sprite.deltaY);
                                labelProgram.draw();
                                if (teamMode) {
                                    int team = army.nameEffect.ordinal();
                                    if (team == 3 || team == 4 || team == 5 || team == 6) {
                                        // Teams 3 to 6 changed the tint uniform, so it is put back
                                        // to -1 before the next draw uses it.
                                        GLES20.glUniform1f(labelProgram.rgbEnabledLocation, -1.0F);
                                    }
                                }
                            }
                        }
                    }
                }
                index++;
            }
            TintedTextureProgram finished = labelProgram;
            if (finished.vertexCount == -1) {
                Level level = Level.SEVERE;
            }
            finished.vertexCount = -1;
        }
    }

    /**
     * Draws every live power-up carrier: a beam to its linked cell when it is a hook, then its
     * icon. Carriers that are DEAD or stopped are skipped.
     */
    public final void drawParticles(ShapeRenderer renderer, int texture) {
        renderer.setRange(texture, 6);
        renderer.setColor(whiteColor);
        dotTexture.bind();
        int index = 0;
        while (true) {
            PowerUpCarrier[] wanderers = world.agents;
            if (index >= wanderers.length) {
                break;
            }
            PowerUpCarrier wanderer = wanderers[index];
            PowerUpCarrier.UnitState state = wanderer.state;
            // A missing target skips only the beam. The icon is still drawn.
            if (state != PowerUpCarrier.UnitState.DEAD && !wanderer.isStopped()) {
                if (wanderer.powerUp == PowerUpCarrier.PowerUp.HOOK && state == PowerUpCarrier.UnitState.ACTIVE && wanderer.linkedEvent != null && beamTexture.bind()) {
                    float startX = wanderer.x;
                    PlayerCell2 target = wanderer.linkedEvent;
                    float targetX = target.x;
                    float dx = startX - targetX;
                    float startY = wanderer.y;
                    float targetY = target.y;
                    float dy = startY - targetY;
                    float halfLength = StatsHelper.safeSqrt(dy * dy + dx * dx) / 2.0F;
                    float repeat = halfLength / 1.0F;
                    game.Player focus = camera2;
                    float midX = (startX + targetX) / 2.0F - focus.centerX;
                    float zoom = this.zoom;
                    float screenX = offsetX + midX * zoom;
                    float midY = (focus.centerY - (startY + targetY) / 2.0F) * zoom;
                    float screenY = offsetY + midY;
                    float beamWidth = zoom * 1.0F;
                    float beamLength = zoom * halfLength;
                    // The quarter turn turns the quad's length axis to run along the
                    // wanderer-to-target line.
                    float angle = StatsHelper.atan2Angle(dy, dx) + 1.5707964F;
                    // Six vertices form two triangles. V runs from 1 down to -halfLength / 2, so
                    // the texture tiles along the beam. For a distance of 20, halfLength is 10 and
                    // V spans 1 to -5, which is six tiles.
                    float[] texCoords = new float[12];
                    texCoords[0] = 0.0F;
                    texCoords[1] = 1.0F;
                    texCoords[2] = 1.0F;
                    texCoords[3] = 1.0F;
                    texCoords[4] = 1.0F;
                    float edge = -repeat / 2.0F;
                    texCoords[5] = edge;
                    texCoords[6] = 0.0F;
                    texCoords[7] = 1.0F;
                    texCoords[8] = 1.0F;
                    texCoords[9] = edge;
                    texCoords[10] = 0.0F;
                    texCoords[11] = edge;
                    ((Buffer) texCoordBuffer).clear();
                    texCoordBuffer.put(texCoords);
                    ((Buffer) texCoordBuffer).position(0);
                    renderer.setVertices(texCoordBuffer);
                    renderer.setFullTransform(screenX, screenY, beamWidth, beamLength, angle, 0.0F);
                    // repeat the beam texture along its length, then restore edge clamping
                    GLES20.glTexParameteri(3553, 10243, 10497);
                    renderer.draw();
                    GLES20.glTexParameteri(3553, 10243, 33071);
                    // The beam bind replaced the current texture, so particleTextures[0] is bound
                    // again before the icon pass continues.
                    renderer.bindTexture(particleTextures[0]);
                }
                game.Player focus = camera2;
                float relativeX = wanderer.x - focus.centerX;
                float zoom = this.zoom;
                float screenX = relativeX * zoom + offsetX;
                float screenY = (focus.centerY - wanderer.y) * zoom + offsetY;
                float size = wanderer.radius * zoom;
                // Culling uses the unscaled size, before the spawn growth or the 1.75 burst
                // factor.
                if (!(screenX + size < 0.0F) && !(screenX - size > screenWidth) && !(screenY + size < 0.0F)
                        && !(screenY - size > screenHeight)) {
                    int stateCode = wanderer.state.ordinal();
                    TextureCache sharedIcon = itemIcon23;
                    boolean ready;
                    float angle;
                    // Only state codes 1 and 2 draw an icon. Any other code skips the draw.
                    if (stateCode != 1) {
                        if (stateCode == 2) {
                            switch (wanderer.powerUp.ordinal()) {
                                case 0:
                                    ready = burstIcon0.bind();
                                    break;
                                case 1:
                                    ready = burstIcon1.bind();
                                    break;
                                case 2:
                                    ready = burstIcon2.bind();
                                    break;
                                case 3:
                                    ready = burstIcon3.bind();
                                    break;
                                case 7:
                                    ready = burstIcon7.bind();
                                    break;
                                case 8:
                                    ready = burstIcon8.bind();
                                    break;
                                case 9:
                                    ready = burstIcon9.bind();
                                    break;
                                case 10:
                                    ready = burstIcon10.bind();
                                    break;
                                case 13:
                                    ready = burstIcon13.bind();
                                    break;
                                case 14:
                                    ready = burstIcon14.bind();
                                    break;
                                case 18:
                                    ready = burstIcon18.bind();
                                    break;
                                case 21:
                                    ready = burstIcon21.bind();
                                    break;
                                case 23:
                                    // Zone 23 shares itemIcon23 between the spawning and burst
                                    // states.
                                    ready = sharedIcon.bind();
                                    break;
                                default:
                                    ready = false;
                                    break;
                            }
                            // A new random angle is drawn on every frame for each bursting
                            // wanderer.
                            angle = DialogHelper.randomScaled(random, 3.1415927F, 2.0F);
                            size *= 1.75F;
                        } else {
                            ready = false;
                            angle = 0.0F;
                        }
                    } else {
                        // grow in two steps while the wanderer spawns
                        float progress = wanderer.cooldown;
                        if (progress < 0.6F) {
                            if (progress < 0.3F) {
                                // Up to progress 0.3 the size interpolates from 0 toward twice
                                // zoom * UNIT_SIZE, and from 0.3 to 0.6 from that back to zoom *
                                // UNIT_SIZE. From 0.6 on it keeps radius * zoom. At progress 0.45
                                // the step value is 0.5.
                                size = MathUtil.lerp(progress / 0.3F, 0.0F, zoom * Attachment.SPAWN_RADIUS * 6.0F / 3.0F);
                            } else {
                                float unitSize = Attachment.SPAWN_RADIUS;
                                size = MathUtil.lerp((progress - 0.3F) / 0.3F, zoom * unitSize * 6.0F / 3.0F, zoom * unitSize);
                            }
                        }
                        // Zones with no case draw nothing in this state, because ready stays
                        // false.
                        switch (wanderer.powerUp.ordinal()) {
                            case 0:
                                ready = itemIcon0.bind();
                                break;
                            case 1:
                                ready = itemIcon1.bind();
                                break;
                            case 2:
                                ready = itemIcon2.bind();
                                break;
                            case 3:
                                ready = itemIcon3.bind();
                                break;
                            case 4:
                                ready = itemIcon4.bind();
                                break;
                            case 5:
                                ready = itemIcon5.bind();
                                break;
                            case 6:
                                ready = itemIcon6.bind();
                                break;
                            case 7:
                                ready = itemIcon7.bind();
                                break;
                            case 8:
                                ready = itemIcon8.bind();
                                break;
                            case 9:
                                ready = itemIcon9.bind();
                                break;
                            case 10:
                                ready = itemIcon10.bind();
                                break;
                            case 12:
                                ready = itemIcon12.bind();
                                break;
                            case 13:
                                ready = itemIcon13.bind();
                                break;
                            case 14:
                                ready = itemIcon14.bind();
                                break;
                            case 15:
                                ready = this.itemIcon15.bind();
                                break;
                            case 18:
                                ready = itemIcon18.bind();
                                break;
                            case 19:
                                ready = itemIcon19.bind();
                                break;
                            case 20:
                                ready = itemIcon20.bind();
                                break;
                            case 21:
                                ready = itemIcon21.bind();
                                break;
                            case 22:
                                ready = itemIcon22.bind();
                                break;
                            case 23:
                                ready = sharedIcon.bind();
                                break;
                            default:
                                ready = false;
                                break;
                        }
                        angle = 0.0F;
                    }
                    if (ready) {
                        renderer.setFullTransform(screenX, screenY, size, size, angle, 0.0F);
                        renderer.draw();
                    }
                }
            }
            index++;
        }
        renderer.clear();
    }

    /**
     * In SELECTION mode, or STAGED at stage 5, a tinted quad covers the whole screen whenever a
     * selection is set. Selection 1 uses the primary ring color and any other non-zero value the
     * secondary.
     */
    public final void drawSelectionRing() {
        GameWorld engine = this.world;
        GameMode mode = engine.mode;
        if ((mode == GameMode.X13 || mode == GameMode.CAMPAIGN && engine.stage == 5) && engine.teamColor != LatencyLevel.GREEN
                && dotTexture.bind()) {
            bindProgram(ringProgram);
            ringProgram.setRange(quadBuffers[0], 6);
            ringProgram.setColorFaded(this.world.teamColor == LatencyLevel.YELLOW ? ringColorPrimary : ringColorSecondary, 0.25F);
            EffectProgram program = ringProgram;
            float width = this.screenWidth;
            float height = this.screenHeight;
            // The transform takes the center and half extents, so half the screen size in each
            // argument covers the full screen.
            program.setUniformTransform(width / 2.0F, height / 2.0F, width / 2.0F, height / 2.0F, 0.0F);
            ringProgram.draw();
            ringProgram.clear();
        }
    }

    public final void drawEnemies(boolean includeActivePlayer, boolean includeEnemy, EffectProgram batch) {
        for (int i = 0; i < world.cells.length; i++) {
            PlayerCell unit = world.cells[i];
            if (unit.state == PlayerCell.CellState.INACTIVE) {
                continue;
            }

            // World-to-screen mapping used throughout: x = (worldX - camX) * zoom + offsetX. Y is
            // flipped as (camY - worldY) so world up draws upward.
            float unitScaleX = (unit.x - camera2.centerX) * zoom + offsetX;
            float unitScaleY = (camera2.centerY - unit.y) * zoom + offsetY;
            float k = unit.radius * zoom;

            // Units whose bounding square lies fully off screen are skipped.
            if (unitScaleX + k < 0.0F || unitScaleX - k > viewWidth || unitScaleY + k < 0.0F || unitScaleY - k > viewHeight) {
                continue;
            }

            // The ring thickness h is clamped to [cameraAngleC, cameraAngleB]. If C exceeds B, the
            // later clamp wins and h ends at cameraAngleB.
            float h = cameraOffsetY * k + cameraOffsetX;
            if (h < cameraAngleC) {
                h = cameraAngleC;
            }
            if (h > cameraAngleB) {
                h = cameraAngleB;
            }
            TextureCache sprite2 = null;
            if (unit.skin != EjectType.NONE) {
                byte terrainId = unit.skin.id;
                // Terrain 33 has no single piece. The lane index picks one of three sprites in
                // turn, so lanes 0, 1, 2 get crosshair, mine and beam.
                if (terrainId != 33) {
                    sprite2 = this.labelPieces[terrainId];
                } else {
                    switch (i % 3) {
                        case 0:
                            sprite2 = this.crosshairTexture;
                            break;

                        case 1:
                            sprite2 = this.mineLayer;
                            break;

                        case 2:
                            sprite2 = this.beamLayer;
                            break;
                    }
                }
            }

            TextureCache sprite3 = this.cloudTexture;
            // cloudTexture is the fallback whenever there is no terrain sprite or its upload
            // fails.
            if (sprite2 == null || !sprite2.bind()) {
                sprite3.bind();
            }
            batch.setBufferIndex(getSizeTier(k));
            if (includeActivePlayer) {
                batch.setColor(unit.colorFill);
                // The inner quad uses radius k - h and the outer dot k + h, so both straddle the
                // unit radius by h.
                batch.setUniformTransform(unitScaleX, unitScaleY, k - h, unit.angle - ((float) Math.PI / 2F), 0.989F);
                batch.draw();
            }
            if (includeEnemy) {
                sprite3.bind();
                batch.setColor(unit.colorBorder);
                batch.setUniformScaleTransform(unitScaleX, unitScaleY, k + h, 0.99F);
                batch.draw();
            }
            batch.clear();
        }
    }

    public final void drawLaser() {
        // Field markings are drawn only in soccer mode. The line width scales with cellSize / 333
        // and zoom.
        if (world.mode != GameMode.SOCCER) {
            return;
        }

        cloudTexture.bind();
        GLES20.glLineWidth(clampLineWidth(world.arenaSize / 333.0F * zoom));
        float cellSize = world.arenaSize;
        float offset = cellSize / 2.0F;
        float centerX = (offset - camera2.centerX) * zoom + this.offsetX;
        float centerY = (camera2.centerY - offset) * zoom + this.offsetY;
        float arrowSize = cellSize * 0.1F * zoom;
        int detail = getSizeTier(arrowSize);
        batch.setBufferIndex(detail);
        batch.setColor(backgroundColor);
        batch.setUniformScaleTransform(centerX, centerY, arrowSize, 0.995F);
        // GL_LINE_LOOP (mode 2) draws only the rim: it starts at vertex 1 and uses two fewer
        // vertices than vertexCounts lists for this detail.
        GLES20.glDrawArrays(2, 1, vertexCounts[detail] - 2);
        final EffectProgram fg = batch;
        fg.vertexCount = -1;

        // goal posts on both sides
        float size = world.arenaSize * 0.1F;
        float size2 = size * 2.0F;
        fg.setRange(lineBufferIds[0], 4);
        float gateY = (camera2.centerY - world.arenaSize / 2.0F) * zoom + this.offsetY;
        batch.setColor(world.teams[0].fillColor);
        float halfSize = size / 2.0F;
        float startX = this.offsetX + (halfSize - camera2.centerX) * zoom;
        float width = size * zoom;
        batch.setFullTransform(startX, gateY, width * 2.0F, width, -((float) Math.PI / 2F), 0.995F);
        GLES20.glDrawArrays(3, 0, 4);
        float halfSize2 = size2 / 2.0F;
        float startX2 = this.offsetX + (halfSize2 - camera2.centerX) * zoom;
        float width2 = size2 * zoom;
        batch.setFullTransform(startX2, gateY, width2 * 2.0F, width2, -((float) Math.PI / 2F), 0.995F);
        GLES20.glDrawArrays(3, 0, 4);
        batch.setColor(world.teams[1].fillColor);
        startX = this.offsetX + (world.arenaSize - halfSize - camera2.centerX) * zoom;
        width = size * zoom;
        batch.setFullTransform(startX, gateY, width * 2.0F, width, ((float) Math.PI / 2F), 0.995F);
        GLES20.glDrawArrays(3, 0, 4);
        startX2 = (world.arenaSize - halfSize2 - camera2.centerX) * zoom + this.offsetX;
        width2 = size2 * zoom;
        batch.setFullTransform(startX2, gateY, width2 * 2.0F, width2, ((float) Math.PI / 2F), 0.995F);
        GLES20.glDrawArrays(3, 0, 4);
        batch.clear();

        batch.setRange(arrowBufferIds[0], 2);
        float camX = camera2.centerX;
        float camY = camera2.centerY;
        float cell = world.arenaSize;
        // Goal mouths span from 0.45 to 0.55 of cellSize vertically. The half-pixel nudges keep
        // the lines inside the field edges.
        float top2 = (camY - 0.55F * cell) * zoom + this.offsetY + 0.5F;
        float bottom2 = (camY - cell * 0.45F) * zoom + this.offsetY - 0.5F;
        batch.setColor(world.teams[0].fillColor);
        float gateCenterY = (bottom2 + top2) / 2.0F;
        float radius = (bottom2 - top2) / 2.0F;
        float gateX = (0.0F - camX) * zoom + this.offsetX + 0.5F;
        batch.setUniformTransform(gateX, gateCenterY, radius, (float) Math.PI / 2F, 0.995F);
        batch.drawLines();
        batch.setColor(world.teams[1].fillColor);
        float endGateX = (cell - camX) * zoom + this.offsetX - 0.5F;
        batch.setUniformTransform(endGateX, gateCenterY, radius, (float) Math.PI / 2F, 0.995F);
        batch.drawLines();

        // center line
        float lineTop = (camera2.centerY - world.arenaSize) * zoom + this.offsetY + 0.5F;
        float lineX = (world.arenaSize / 2.0F - camera2.centerX) * zoom + this.offsetX - 0.5F;
        float lineBottom = camera2.centerY * zoom + this.offsetY - 0.5F;
        batch.setColor(baseColor);
        batch.setUniformTransform(lineX, (lineBottom + lineTop) / 2.0F, (lineBottom - lineTop) / 2.0F, (float) Math.PI / 2F, 0.995F);
        batch.drawLines();
        batch.clear();
    }

    public final void drawProjectiles() {
        if (world.events.size() == 0 || !particleTexture.bind()) {
            return;
        }
        // Pending projectiles are drawn from the last added to the first.
        Iterator iter = world.events.descendingIterator();
        while (iter.hasNext()) {
            Orb p = (Orb) iter.next();
            float screenX = (p.x - camera2.centerX) * zoom + offsetX;
            float screenY = (camera2.centerY - p.y) * zoom + offsetY;
            float size = p.radius * zoom * 1.1F;
            if (screenX + size < 0.0F || screenX - size > viewWidth || screenY + size < 0.0F || screenY - size > viewHeight) {
                continue;
            }
            game.Player sh = p.owner;
            int ci;
            // Projectile color: the team fill when teams exist and the shooter has a team, else
            // the shooter's own color, and -1 with no shooter.
            if (sh != null) {
                if (world.teamCount > 0) {
                    ColoredCell team = sh.team;
                    ci = team != null ? team.fillColor : sh.color;
                } else {
                    ci = sh.color;
                }
            } else {
                ci = -1;
            }

            batch.setColorFaded(ci, 0.65F);
            batch.setUniformTransform(screenX, screenY, size, p.spawnDelay, 0.0F);
            batch.setBufferIndex(getSizeTier(size));
            batch.drawFan();
            batch.vertexCount = -1;
        }
    }

    public final void drawCircle(float cx, float cy, float screenRadius, float cameraHeight) {
        // The star program and its stars are built on first use only. Later calls just rebind it.
        if (this.cameraMain == null) {
            this.cameraMain = new StarShader(1);
            this.cameraMain.generateStars((byte) this.world.mapSize.ordinal(), this.random, this.world.mode);
            this.bindProgram(this.cameraMain);
            float[] sizeRange = {1.0F, 1.0F};
            // 0x846D is GL_ALIASED_POINT_SIZE_RANGE. The device min and max point size go into the
            // uniform, with 1..1 as the initial values.
            GLES20.glGetFloatv('\u846d', sizeRange, 0);
            GLES20.glUniform4f(this.cameraMain.aspectDensityPointMinMaxLocation, this.aspectRatio, this.displayMetrics.density, sizeRange[0], sizeRange[1]);
        } else {
            this.bindProgram(this.cameraMain);
        }

        // l is the screen diameter relative to camera height, for example radius 100 and height
        // 400 give l = 0.5 and a scale uniform of 0.25.
        float l = screenRadius * 2.0F / cameraHeight;
        GLES20.glUniform3f(this.cameraMain.translateScaleLocation, ViewHelpers.normalizedRatio(cx, screenRadius / 2.0F, l, screenRadius), ViewHelpers.normalizedRatio(cy, screenRadius / 2.0F, l, screenRadius), l / 2.0F);
        int pointCount = this.cameraMain.starCount * 1;
        // Mode 0 is GL_POINTS, one point per star.
        GLES20.glDrawArrays(0, 0, pointCount);
    }

    public final void drawMinimap(boolean isActive) {
        long now = System.currentTimeMillis();
        float deltaTime = (float) (now - lastFrameTime) / 1000.0F;
        // lastFrameTime is updated before the fade early return, so the next visible frame gets
        // the time since the previous call rather than one large jump.
        lastFrameTime = now;
        long idleTime = now - frameCounterAtomic.get();

        // Fade in/out particles based on activity.
        if (isActive && idleTime > 0L && idleTime < 30000L) {
            if (fadeLevel < 1.0F) {
                fadeLevel += deltaTime / 2.0F;
                if (fadeLevel > 1.0F) {
                    fadeLevel = 1.0F;
                }
            }
        } else if (fadeLevel > 0.0F) {
            fadeLevel -= deltaTime / 2.0F;
            if (fadeLevel < 0.0F) {
                fadeLevel = 0.0F;
            }
        }

        if (!(fadeLevel > 0.0F)) {
            return;
        }

        TextureCache sprite = crosshairTexture;
        TextureCache sprite2 = beamLayer;
        TextureCache sprite3 = mineLayer;

        // Initialize particle system on first use.
        if (animator == null) {
            animator = new TexturedProgram(1);
            GLES20.glUniform1f(animator.matrixLocation, aspectRatio);
            particles = new Particle[500];
            for (int idx = 0; idx < particles.length; idx++) {
                TextureCache texture;
                switch (random.nextInt(3)) {
                    case 1:
                        texture = sprite3;
                        break;
                    case 2:
                        texture = sprite2;
                        break;
                    default:
                        texture = sprite;
                }
                particles[idx] = new Particle(random, true, texture);
            }
        }

        bindProgram(animator);
        animator.setRange(textureIds2[0], 6);

        // Update and render particles.
        for (int i = 0; i < particles.length; i++) {
            Particle p = particles[i];
            p.posX += p.velX * deltaTime;
            p.posY += p.velY * deltaTime;
            // Particles past x = -1.05, just beyond the left clip edge, are replaced by a fresh
            // one with a random texture of three.
            if (p.posX < -1.05F) {
                TextureCache texture;
                switch (random.nextInt(3)) {
                    case 1:
                        texture = sprite3;
                        break;
                    case 2:
                        texture = sprite2;
                        break;
                    default:
                        texture = sprite;
                }
                particles[i] = new Particle(random, false, texture);
            }

            if (particles[i].texture.bind()) {
                float scale = DialogHelper
                        .magnitude(offsetY, offsetY, offsetX * offsetX) / offsetY;
                Particle particle = particles[i];

                GLES20.glUniform4f(animator.transformLocation, particle.posY,
                        particle.size * scale, particle.length * scale, particle.posX * scale);
                // The fourth component runs from -1 when hidden to 0 when fully faded in.
                GLES20.glUniform4f(animator.colorLocation, particles[i].brightness, 0.0F, 0.0F,
                        fadeLevel - 1.0F);
                animator.draw();
            }
        }

        animator.clear();
    }

    public final void drawPickups() {
        // Detail comes from the base size, not the animated one, so every pickup in the batch
        // shares it.
        int detail = getSizeTier(this.zoom * 3.5F);
        this.batch.setBufferIndex(detail);
        // cachedKind carries the last drawn kind between drawSprite calls. Only kinds 6 or 14 end
        // the batch afterwards; any other kind only resets vertexCount.
        byte cachedKind = 4;

        for (int i = 0; i < world.ornaments.length; i++)
        {
            Ornament obstacle = world.ornaments[i];
            // A negative prevX marks a pickup that is not drawn.
            if (!(obstacle.x < 0.0F)) {
                float size = this.zoom * 3.5F;
                float progress = obstacle.fade;
                // grow, then shrink back to the normal size
                if (progress < 0.6F) {
                    if (progress < 0.3F) {
                        size = MathUtil.lerp(progress / 0.3F, 0.0F, size * 6.0F / 3.0F);
                    } else {
                        size = MathUtil.lerp((progress - 0.3F) / 0.3F, 6.0F * size / 3.0F, size);
                    }
                }
                byte kind = (byte) obstacle.type.ordinal();
                if (kind == 6) {
                    size *= 0.9F;
                } else if (kind == 15 || kind == 16) {
                    size *= 2.0F;
                }

                float screenX = offsetX + (obstacle.x - camera2.centerX) * zoom;
                float screenY = (camera2.centerY - obstacle.y) * zoom + offsetY;
                if (!(screenX + size < 0.0F) && !(screenX - size > viewWidth) && !(screenY + size < 0.0F) && !(screenY - size > viewHeight)) {
                    cachedKind = drawSprite(kind, obstacle.variant, obstacle.palette, screenX, screenY, size, detail, cachedKind);
                }
            }
        }

        if (cachedKind == 6 || cachedKind == 14) {
            this.batch.clear();
        } else {
            this.batch.vertexCount = -1;
        }
    }

    public final void drawShield() {
        // Shield markings are drawn only in X20 mode.
        if (world.mode != GameMode.X20)
            return;

        cloudTexture.bind();
        batch.setColor(backgroundColor);
        GLES20.glLineWidth(clampLineWidth(world.arenaSize / 333.0F * zoom));
        float cellSize = world.arenaSize;
        float centerX = (cellSize / 2 - camera2.centerX) * zoom + this.offsetX;
        float centerY = (camera2.centerY - (0.15f * cellSize + 0.0f)) * zoom + this.offsetY;
        float radius = cellSize * 0.05f * zoom;

        int detail = getSizeTier(radius);

        batch.setBufferIndex(detail);
        batch.setUniformScaleTransform(centerX, centerY, radius, 0.995f);
        // Same rim outline as the soccer center circle: a line loop from vertex 1 with
        // vertexCounts[detail] - 2 vertices.
        GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 1, vertexCounts[detail] - 2);

        final EffectProgram fg = batch;
        fg.vertexCount = -1;

        // draw shield
        float a = world.arenaSize;
        float by = (camera2.centerY - a * 0.325f) * zoom + this.offsetY;
        float bx = (a / 2 - camera2.centerX) * zoom + this.offsetX;
        fg.setRange(lineBufferIds[0], 4);
        // The shield box is centred at (0.5, 0.325) of the cell, 0.7 wide and 0.35 tall, turned by
        // pi. Mode 3 is GL_LINE_STRIP, so the box is left open.
        batch.setFullTransform(bx, by, 0.7f * a * zoom, a * 0.35f * zoom, (float) Math.PI, 0.995f);
        GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, 4);
        batch.clear();

        // draw arrows
        float b = world.arenaSize * 0.35f;
        float diagonal = MathUtil.safeSqrt(2.0f) * b;
        float cell = world.arenaSize;
        float camX = camera2.centerX;
        float arrowPos = 0.675f * cell;
        float ty = (camera2.centerY - arrowPos) * zoom + this.offsetY + 0.5f;

        batch.setRange(arrowBufferIds[0], 2);
        batch.setUniformTransform((0.325f * cell - camX) * zoom + this.offsetX - 0.5f, ty, this.zoom * diagonal / 2, (float) Math.PI / 4, 0.995f);
        batch.drawLines();

        batch.setUniformTransform((arrowPos - camX) * zoom + this.offsetX - 0.5f, ty, diagonal * this.zoom / 2, -(float) Math.PI / 4, 0.995f);
        batch.drawLines();

        float cell2 = world.arenaSize;
        float ty2 = (camera2.centerY - cell2 * 0.5f) * zoom + this.offsetY + 0.5f;
        // The ring at the cell center has radius 0.35 cell.
        batch.setUniformScaleTransform((cell * 0.5f - camX) * zoom + this.offsetX - 0.5f, ty2, 0.35f * cell2 * 2.0f * zoom / 2.0f, 0.995f);
        batch.drawLines();

        batch.clear();
    }

    /**
     * Draws the 2D HUD overlay in screen pixels.
     */
    public final void drawOverlay() {
        bindProgram(batch);
        batch.setRange(textureIds2[0], 6);

        // Notice at the top of the screen
        noticeLayer.setMatchState(world.countdown,
                             backgroundColor, world.gameMode != GameMode.CAMPAIGN && world.gameMode != GameMode.CAMPAIGN_2 && anchor != null
                             , world.teamCount,
                             world.unitSlotValues[0] == world.unitSlotValues[1], world.unitSlotIds[0]
                             , world.gameMode);

        if (noticeLayer.bind()) {
            float nh = displayMetrics.densityDpi / 160.0f * 22.0f / 2.0f;
            float nw = nh * 8.0f;
            batch.setColorFaded(Color.WHITE, boardTop);
            float noticeY = viewWidth < viewHeight
                ? DialogHelper.scaledOffset(displayMetrics.densityDpi, 160.0f, 49.0f, nh)
                : DialogHelper.scaledOffset(displayMetrics.densityDpi, 160.0f, 7.0f, nh);
            batch.setFullTransform(viewWidth / 2.0f, noticeY, nw, nh, 0, 0);

            batch.draw();
        }

        float topOffset = 0;
        if (hasTopBar)
            topOffset = DialogHelper.scaledOffset(displayMetrics.densityDpi, 160, 40, 0);

        // Minimap with spawn groups and armies (right side, below the top bar)
        MinimapData ping = world.minimapData;
        float[] highlightColor = colorBackground2;
        if (ping != null && cloudTexture.bind()) {
            float iconH = displayMetrics.densityDpi / 160.0f * 150.0f / 2.0f;

            batch.setColorAlpha(colorMinimapBackground, boardTop);
            batch.setUniformScaleTransform(viewWidth - iconH, topOffset + iconH, iconH, 0);
            batch.draw();

            // Spawn groups, colored by group type
            for (int g = 0; g < world.minimapData.groupCount; g++) {
                switch (world.minimapData.groups[g]) {
                    case 0: batch.setColorAlpha(colorBlack, boardTop); break;
                    case 1: batch.setColorAlpha(colorFriendly, boardTop); break;
                    case 2: batch.setColorAlpha(colorMagenta, boardTop); break;
                    case 3: batch.setColorAlpha(colorEnemy, boardTop); break;
                }
                float[] groupPos = world.minimapData.groupPos;
                float ctx = groupPos[g * 2] * iconH * 2.0f;
                float cty = (1.0f - groupPos[g * 2 + 1]) * iconH * 2.0f;
                batch.setUniformScaleTransform(viewWidth - iconH * 2.0f + ctx, cty + topOffset, iconH / 40.0f, 0);
                batch.draw();
            }
            // Dots = armies
            if (arrowWidget.bind()) {
                for (int i = 0; i < world.minimapData.count && i < world.players.length; i++) {
                    if (!world.minimapData.enabled[i]) continue;
                    float dotR;
                    if (i == camera2.slotIndex) {
                        batch.setColorAlpha(highlightColor, boardTop);
                        dotR = Math.max(0.04f, world.minimapData.radius[i]);
                    } else {
                        ColoredCell blob;
                        int dotColor = world.teamCount > 0 && (blob = world.players[i].team) != null
                                ? blob.strokeColor : world.players[i].color;
                        batch.setColorFaded(dotColor, boardTop);
                        dotR = Math.max(0.02f, world.minimapData.radius[i]);
                    }
                    float[] positions = world.minimapData.positions;
                    float dtx = positions[i * 2] * iconH * 2.0f;
                    float dty = (1.0f - positions[i * 2 + 1]) * iconH * 2.0f;
                    batch.setUniformScaleTransform(viewWidth - iconH * 2.0f + dtx, dty + topOffset, dotR * iconH, 0);
                    batch.draw();
                }
            }

            cloudTexture.bind();
            topOffset = DialogHelper.scaledOffset(displayMetrics.densityDpi, 160, 150, topOffset);
        }

        if (hasBottomRow) {
            final GameWorld gs = world;
            boardRenderer.update(gs.unitSlotIds, gs.unitSlotValues, gs.players, gs.teams, gs.teamCount,
                    gs.gameMode, showNames, gs.customRules, gs.inClanWar, gs.inTourney,
                    backgroundColor, isFlipped);

            if (boardRenderer.bind()) {
                float unit = displayMetrics.densityDpi / 160.0f / 2.0f;
                float ul = unit * 100.0f;
                float uw = unit * 200.0f;
                batch.setColorFaded(highlightColor, boardTop);
                float bx = viewWidth - uw;
                float pad = displayMetrics.densityDpi / 160.0f * 10.0f;
                batch.setFullTransform(bx - pad, topOffset + ul + pad, uw, ul, 0, 0);
                batch.draw();
            }
        } else if (altSpriteType0.bind()) {
            float us = displayMetrics.densityDpi / 160.0f / 2.0f * 30.0f;
            batch.setColorFaded(highlightColor, boardTop);
            // Top-right with padding
            float ux = viewWidth - us;
            float pad = displayMetrics.densityDpi / 160.0f * 10.0f;
            batch.setFullTransform(ux - pad, topOffset + us + pad, us, us, 0, 0);
            batch.draw();
        }

        float botOffset = 0;
        if (hasBottomBar)
            botOffset = DialogHelper.scaledOffset(displayMetrics.densityDpi, 160, 40, 0);

        boolean showPlayerRow = !(currentMapName == null && selectionState != 0 || hideFocused);

        // ═══ Player ranking swatch ═══
        if (showPlayerRow && doorTexture.bind()) {
            switch (world.getLocalPlayer().rank) {
                case 1: batch.setColorFaded(-11526144, boardTop); break;
                case 2: batch.setColorFaded(-16756656, boardTop); break;
                case 3: batch.setColorFaded(-16777136, boardTop); break;
                case 4: batch.setColorFaded(-11140737, boardTop); break;
                case 5: batch.setColorFaded(-10518784, boardTop); break;
                default: batch.setColorFaded(-11513776, boardTop); break;
            }
            float rs = displayMetrics.densityDpi / 160.0f;
            float rh = rs * 20.0f / 2.0f;
            float rw = 100.0f * rs / 2.0f;
            batch.setFullTransform(2.0f * rs + rw, rs * 9.0f + (botOffset + rh), rw, rh, 0, 0);
            batch.draw();

            // ═══ Player level XP swatch ═══
            switch (world.getLocalPlayer().rank) {
                case 1: batch.setColorFaded(-4169696, boardTop); break;
                case 2: batch.setColorFaded(-16731984, boardTop); break;
                case 3: batch.setColorFaded(-16777040, boardTop); break;
                case 4: batch.setColorFaded(-4824577, boardTop); break;
                case 5: batch.setColorFaded(-5243071, boardTop); break;
                default: batch.setColorFaded(-7303024, boardTop); break;
            }
            int lvl = LevelFormatter.indexOf(world.getLocalPlayer().accountStats.xp);
            long lo = LevelFormatter.thresholdOf(lvl);
            long hi = LevelFormatter.thresholdOf(lvl + 1);
            float xpProgress = (float) (world.getLocalPlayer().accountStats.xp - lo) / (hi - lo);
            float xs = displayMetrics.densityDpi / 160.0f;
            float bh = xs * 20.0f / 2.0f;
            float bw = xpProgress * 20.0f * 5.0f * xs / 2.0f;

            // UV clipping for partial fill
            float right = xpProgress;
            final float[] uv = {0, 1, right, 1, right, 0, 0, 1, right, 0, 0, 0};
            pointBuffer.clear();
            pointBuffer.put(uv);
            pointBuffer.position(0);
            batch.setVertices(pointBuffer);

            float bs = displayMetrics.densityDpi / 160.0f;
            batch.setFullTransform(2.0f * bs + bw, bs * 9.0f + (botOffset + bh), bw, bh, 0, 0);
            batch.draw();
            batch.bindTexture(textureIds[0]);
        }

        // ═══ Level-up popup ═══
        if (currentMapName != null || selectionState == 0) {
        if (world.frameCount > 0) {
            if (world.needsRefresh) {
                barRenderer.update(barRenderer.popup, true);
                world.needsRefresh = false;
            }
            frameIndex2 = world.level;
            int mTier = switch (world.getLocalPlayer().rank) {
                case 2 -> 2; case 3 -> 3; case 4 -> 4; case 5 -> 5; default -> 1;
            };
            barRenderer.setXp(frameIndex2, mTier, world.xp);
            lastPhaseChange = world.lastTickMillis;
            world.frameCount = 0;
        }
        if (frameIndex2 > 0) {
            long elapsed = world.lastTickMillis - lastPhaseChange;
            float fadeOut;
            if (elapsed > 1500L) {
                frameIndex2 = 0;
                fadeOut = 0;
            } else {
                fadeOut = elapsed > 1000L ? (1500L - elapsed) / 1000.0f : 1.0f;
            }
            if (barRenderer.bind()) {
                float ps = displayMetrics.densityDpi / 160.0f;
                float half = 24.0f * ps / 2.0f;
                float sh = half * 1.0f;
                float sw = half * 4.0f;
                batch.setFullTransform(ps * 9.0f + (100.0f * ps + sw), ps * 10.0f + (botOffset + sh) + -2.0f * ps, sw, sh, 0, 0);
                batch.setColorFaded(Color.WHITE, boardTop * fadeOut);
                batch.draw();
            }
        }}

        // ═══ Player level, cached per XP total ═══
        if (world.getLocalPlayer().accountStats.xp != lastPresentNanos) {
            lastPresentNanos = world.getLocalPlayer().accountStats.xp;
            frameIndex3 = LevelFormatter.indexOf(lastPresentNanos);
            long lo2 = LevelFormatter.thresholdOf(frameIndex3);
            long hi2 = LevelFormatter.thresholdOf(frameIndex3 + 1);
            lastSteps = (int) Math.floor((float) (lastPresentNanos - lo2) / (hi2 - lo2) * 1000.0f);
        }
        backLayer.setTeamState(frameIndex3, showPlayerRow,
                world.getLocalPlayer().rank, world.getLocalPlayer().accountStats.enabled, hideFocused, backgroundColor, isDebugMode, lastSteps);
        if (backLayer.bind()) {
            float es = displayMetrics.densityDpi / 160.0f;
            float eh = 20.0f * es / 2.0f;
            float ew = es * 100.0f / 2.0f;
            batch.setColorFaded(Color.WHITE, boardTop);
            float pad = displayMetrics.densityDpi / 160.0f * 9.0f;
            batch.setFullTransform(pad + ew, botOffset + eh + pad, ew, eh, 0, 0);
            batch.draw();
        }

        // Rows below the level element
        float nextOffset = DialogHelper.scaledOffset(displayMetrics.densityDpi, 160, 29, botOffset);

        // ═══ Rank time remaining ═══
        int rank = world.getLocalPlayer().rank;
        if (rank > 1) {
            long deadline = world.deadlineMillis;
            if (deadline > 0L) {
                int minutes = (int) ((deadline - world.lastTickMillis) / 60000L + 1L);
                lightingState.setPair(rank, minutes);
                if (lightingState.bind()) {
                    float fs = displayMetrics.densityDpi / 160.0f;
                    float fh = fs * 16.0f / 2.0f;
                    float fw = fs * 128.0f / 2.0f;
                    float pad = fs * 2.0f;
                    batch.setFullTransform(pad + fw, nextOffset + fh + pad, fw, fh, 0, 0);
                    batch.setColorFaded(Color.WHITE, boardTop);
                    batch.draw();
                    nextOffset = DialogHelper.scaledOffset(displayMetrics.densityDpi, 160, 16, nextOffset);
                }
            }
        }

        // ═══ FPS + latency element ═══
        if (frozen) {
            mapSprites.setFpsAndLatency((int) Math.floor(fpsValue), world.connection, elapsedMillis);
            if (mapSprites.isEnabled()) {
                float ls = displayMetrics.densityDpi / 160.0f;
                float elh = ls * 16.0f / 2.0f;
                float elw = 224.0f * ls / 2.0f;
                float pad = ls * 2.0f;
                batch.setFullTransform(pad + elw, nextOffset + elh + pad, elw, elh, 0, 0);
                batch.setColorFaded(Color.WHITE, boardTop);
                batch.draw();
                nextOffset = DialogHelper.scaledOffset(displayMetrics.densityDpi, 160, 16, nextOffset);
            }
        }

        // ═══ Score element ═══
        if (camera2.coins > 0 || world.countdown > 0) {
            scoreDisplay.setScore(camera2.getScore(),
                         world.gameMode != GameMode.FFA_TIME && world.gameMode != GameMode.TEAMS_TIME ? -1 : world.countdown,
                         backgroundColor, world.lastTickMillis);
            if (scoreDisplay.isEnabled()) {
                float ss = displayMetrics.densityDpi / 160.0f;
                float rch = ss * 16.0f / 2.0f;
                float rcw = ss * 128.0f / 2.0f;
                float pad = ss * 2.0f;
                batch.setFullTransform(pad + rcw, nextOffset + rch + pad, rcw, rch, 0, 0);
                batch.setColorFaded(Color.WHITE, boardTop);
                batch.draw();
                nextOffset = DialogHelper.scaledOffset(displayMetrics.densityDpi, 160, 16, nextOffset);
            }
        }

        // ═══ Speed element ═══
        float speed = camera2.speedPenalty;
        if (speed > 0.0f) {
            speedDisplay.setCountAndRate(backgroundColor, speed);
            if (speedDisplay.bind()) {
                float vs = displayMetrics.densityDpi / 160.0f;
                float sh = vs * 16.0f / 2.0f;
                float sw = 256.0f * vs / 2.0f;
                float pad = vs * 2.0f;
                batch.setFullTransform(pad + sw, nextOffset + sh + pad, sw, sh, 0, 0);
                batch.setColorFaded(Color.WHITE, boardTop);
                batch.draw();
                nextOffset = DialogHelper.scaledOffset(displayMetrics.densityDpi, 160, 16, nextOffset);
            }
        }

        // ═══ Objective element ═══
        GameWorld state = world;
        WinCondition objective = state.winCondition;
        GameMode objectiveMode = objective.mode;
        if (((objectiveMode == null || objectiveMode == state.gameMode) && objective != WinCondition.NONE && objective != WinCondition.ARENA
                || state.inArena && objective == WinCondition.ARENA) && !state.getLocalPlayer().challengeCompleted) {
            int progress = state.getLocalPlayer().challengeProgress;
            objectiveDisplay.update(objective, state.gameMode, progress);
            if (objectiveDisplay.bind()) {
                float os = displayMetrics.densityDpi / 160.0f;
                float oh = os * 16.0f / 2.0f;
                float ow = 256.0f * os / 2.0f;
                float pad = os * 2.0f;
                batch.setFullTransform(pad + ow, pad / 2.0f + (nextOffset + oh), ow, oh, 0, 0);
                batch.setColorFaded(Color.WHITE, boardTop);
                batch.draw();
                nextOffset = DialogHelper.scaledOffset(displayMetrics.densityDpi, 160, 16, nextOffset);
            }
        }

        // ═══ Ability status ═══
        StatusEffect ability = abilityStatus;
        if (ability == StatusEffect.ABILITY_READY || ability == StatusEffect.ABILITY_CHARGING || ability == StatusEffect.ABILITY_ACTIVE) {
            abilityDisplay.setAbility(backgroundColor, ability);
            if (abilityDisplay.bind()) {
                float as = displayMetrics.densityDpi / 160.0f;
                float ah = as * 16.0f / 2.0f;
                float aw = as * 128.0f / 2.0f;
                float pad = as * 2.0f;
                batch.setFullTransform(pad + aw, nextOffset + ah + pad, aw, ah, 0, 0);
                batch.setColorFaded(Color.WHITE, boardTop);
                batch.draw();
                nextOffset += ah * 2.0f;
            }
        }

        // ═══ Team status ═══
        boolean showTeam = teamCount != 0 && (teamStatus == StatusEffect.TEAM_CARRYING || teamStatus == StatusEffect.TEAM_DEFENDING);
        GameMode teamMode = world.gameMode;
        if (showTeam || teamMode == GameMode.TEAMS && camera2.team != null
                || teamMode == GameMode.CAMPAIGN || teamMode == GameMode.CAMPAIGN_2) {
            int teamScore = world.scoreLimit;
            ColoredCell ownBlob = camera2.team;
            teamStatusDisplay.setTeamStatus(teamStatus, backgroundColor, teamCount, teamTarget, showTeam, teamScore,
                    ownBlob != null ? ownBlob.type : -1);
            if (teamStatusDisplay.bind()) {
                float ts = displayMetrics.densityDpi / 160.0f;
                float th = ts * 16.0f / 2.0f;
                float tw = ts * 128.0f / 2.0f;
                float pad = ts * 2.0f;
                batch.setFullTransform(pad + tw, nextOffset + th + pad, tw, th, 0, 0);
                batch.setColorFaded(Color.WHITE, boardTop);
                batch.draw();
                nextOffset += th * 2.0f;
            }
        }

        // ═══ Buff status ═══
        GameMode buffMode;
        if (buffCount != 0 && buffStatus != StatusEffect.NONE
                || (buffMode = world.gameMode) == GameMode.CAMPAIGN || buffMode == GameMode.CAMPAIGN_2) {
            buffDisplay.setBuff(buffStatus, backgroundColor, buffCount, buffTarget, world.gameMode, world.buffLimit);
            if (buffDisplay.bind()) {
                float bfs = displayMetrics.densityDpi / 160.0f;
                float bfh = bfs * 16.0f / 2.0f;
                float bfw = 128.0f * bfs / 2.0f;
                float pad = bfs * 2.0f;
                batch.setFullTransform(pad + bfw, nextOffset + bfh + pad, bfw, bfh, 0, 0);
                batch.setColorFaded(Color.WHITE, boardTop);
                batch.draw();
                nextOffset += bfh * 2.0f;
            }
        }

        // ═══ Bonus status ═══
        StatusEffect bonus = bonusStatus;
        if (bonus == StatusEffect.BONUS_LOW || bonus == StatusEffect.BONUS_MEDIUM
                || bonus == StatusEffect.BONUS_HIGH || bonus == StatusEffect.BONUS_MAX) {
            bonusDisplay.setBonus(bonus, backgroundColor, bonusCount);
            if (bonusDisplay.bind()) {
                float bos = displayMetrics.densityDpi / 160.0f;
                float boh = bos * 16.0f / 2.0f;
                float bow = 256.0f * bos / 2.0f;
                float pad = bos * 2.0f;
                batch.setFullTransform(pad + bow, nextOffset + boh + pad, bow, boh, 0, 0);
                batch.setColorFaded(Color.WHITE, boardTop);
                batch.draw();
                nextOffset += boh * 2.0f;
            }
        }

        // ═══ Debuff status ═══
        StatusEffect debuff = debuffStatus;
        if (debuff == StatusEffect.DEBUFF_WEAK || debuff == StatusEffect.DEBUFF_STRONG) {
            debuffDisplay.setDebuff(debuff, backgroundColor, debuffCount);
            if (debuffDisplay.bind()) {
                float ds = displayMetrics.densityDpi / 160.0f;
                float dh = ds * 16.0f / 2.0f;
                float dw = 256.0f * ds / 2.0f;
                float pad = ds * 2.0f;
                batch.setFullTransform(pad + dw, nextOffset + dh + pad, dw, dh, 0, 0);
                batch.setColorFaded(Color.WHITE, boardTop);
                batch.draw();
                nextOffset += dh * 2.0f;
            }
        }

        // ═══ Collect counter, flashing blue on change ═══
        if (world.gameMode == GameMode.X10) {
            if (collectCounter.setSearching(world.coinsCollected)) {
                collectTimestamp = world.lastTickMillis;
            }
            long elapsed = world.lastTickMillis - collectTimestamp;
            int shade = (int) ((1.0f - (elapsed < 1000L ? (1000L - elapsed) / 1000.0f : 0.0f)) * 255.0f);
            int rgb = Color.rgb(shade, shade, 255);
            if (collectCounter.bind()) {
                float cs = displayMetrics.densityDpi / 160.0f;
                float ch = cs * 16.0f / 2.0f;
                float cw = 64.0f * cs / 2.0f;
                float pad = cs * 2.0f;
                batch.setFullTransform(pad + cw, nextOffset + ch + pad, cw, ch, 0, 0);
                batch.setColorFaded(rgb, boardTop);
                batch.draw();
                nextOffset = DialogHelper.scaledOffset(displayMetrics.densityDpi, 160, 16, nextOffset);
            }
        }

        // ═══ Combo count and combo bonus on one row ═══
        if (showCombo) {
            int combo = camera2.stats.killCombo;
            float rowX;
            boolean comboShown;
            if (combo > 0) {
                rowX = DialogHelper.scaledOffset(displayMetrics.densityDpi, 160, 2, 0);
                comboDisplay.setValues(combo, backgroundColor);
                if (comboDisplay.bind()) {
                    float cs = displayMetrics.densityDpi / 160.0f;
                    float ch = cs * 16.0f / 2.0f;
                    float cw = 64.0f * cs / 2.0f;
                    batch.setFullTransform(cw + rowX, cs * 2.0f + (nextOffset + ch), cw, ch, 0, 0);
                    batch.setColorFaded(Color.WHITE, boardTop);
                    batch.draw();
                    rowX += cw * 2.0f;
                    nextOffset = DialogHelper.scaledOffset(displayMetrics.densityDpi, 160, 16, nextOffset);
                    comboShown = true;
                } else {
                    comboShown = false;
                }
            } else {
                comboShown = false;
                rowX = 0.0f;
            }
            int comboBonus = world.comboValue;
            if (comboBonus > 0) {
                bonusPopup.setAmount(comboBonus);
                GameWorld comboState = world;
                int currentBonus = comboState.comboValue;
                if (currentBonus != lastComboValue) {
                    lastComboValue = currentBonus;
                    comboTimestamp = comboState.lastTickMillis;
                }
                long elapsed = comboState.lastTickMillis - comboTimestamp;
                float fade;
                if (elapsed > 1500L) {
                    comboState.comboValue = 0;
                    lastComboValue = 0;
                    fade = 0.0f;
                } else if (elapsed > 1000L) {
                    fade = (1500L - elapsed) / 1000.0f;
                } else {
                    fade = 1.0f;
                }
                if (fade > 0.0f && bonusPopup.bind()) {
                    float ps = displayMetrics.densityDpi / 160.0f;
                    float rowH = ps * 16.0f;
                    float ph = rowH / 2.0f;
                    float pw = 32.0f * ps / 2.0f;
                    float pad = ps * 2.0f;
                    float px = rowX + pad;
                    // Share the combo row when the combo count was drawn
                    if (comboShown) {
                        nextOffset -= rowH;
                    }
                    batch.setFullTransform(pw + px, nextOffset + ph + pad, pw, ph, 0, 0);
                    batch.setColorFaded(Color.WHITE, fade * boardTop);
                    batch.draw();
                    nextOffset = DialogHelper.scaledOffset(displayMetrics.densityDpi, 160, 16, nextOffset);
                }
            }
        }

        // ═══ Streak counter, fading out after a change ═══
        int streak = world.getLocalPlayer().xpStreak;
        int streakBest = world.getLocalPlayer().stats.bestStreakXp;
        Texture counter = countPopup;
        boolean streakChanged;
        if (((IntPair) counter.state).first == streak) {
            streakChanged = false;
        } else {
            IntPair pair = new IntPair(streak, streakBest);
            counter.state = pair;
            streakChanged = true;
            counter.update(pair, true);
        }
        if (streakChanged) {
            bonusTimestamp = world.lastTickMillis;
        }
        long streakElapsed = world.lastTickMillis - bonusTimestamp;
        float streakFade;
        if (streakElapsed > 1500L) {
            streakFade = 0.0f;
        } else if (streakElapsed > 1000L) {
            streakFade = (1500L - streakElapsed) / 1000.0f;
        } else {
            streakFade = 1.0f;
        }
        if (world.getLocalPlayer().xpStreak > 0 && streakFade > 0.0f && countPopup.bind()) {
            float ss = displayMetrics.densityDpi / 160.0f;
            float sh = ss * 16.0f / 2.0f;
            float sw = 64.0f * ss / 2.0f;
            float pad = ss * 2.0f;
            batch.setFullTransform(pad + sw, nextOffset + sh + pad, sw, sh, 0, 0);
            batch.setColorFaded(Color.WHITE, streakFade * boardTop);
            batch.draw();
            nextOffset = DialogHelper.scaledOffset(displayMetrics.densityDpi, 160, 16, nextOffset);
        }

        // ═══ Badge popup, fading out after a change ═══
        byte badgeType = world.badgeType;
        int badgeValue = world.badgeValue;
        if (badgePopup.setDot(badgeType, badgeValue)) {
            combatTimestamp = world.lastTickMillis;
        }
        long badgeElapsed = world.lastTickMillis - combatTimestamp;
        float badgeFade;
        if (badgeElapsed > 1500L) {
            badgeFade = 0.0f;
        } else if (badgeElapsed > 1000L) {
            badgeFade = (1500L - badgeElapsed) / 1000.0f;
        } else {
            badgeFade = 1.0f;
        }
        if (world.badgeValue > 0 && badgeFade > 0.0f && badgePopup.bind()) {
            float bs = displayMetrics.densityDpi / 160.0f;
            float bh = bs * 16.0f / 2.0f;
            float bw = 64.0f * bs / 2.0f;
            float pad = bs * 2.0f;
            batch.setFullTransform(pad + bw, nextOffset + bh + pad, bw, bh, 0, 0);
            batch.setColorFaded(Color.WHITE, badgeFade * boardTop);
            batch.draw();
            nextOffset = DialogHelper.scaledOffset(displayMetrics.densityDpi, 160, 16, nextOffset);
        }

        // ═══ Name tag of the anchored army during the countdown ═══
        short countdown = world.countdown;
        if (countdown > -10 && countdown <= 0) {
            GameMode tagMode = world.gameMode;
            if (tagMode != GameMode.CAMPAIGN && tagMode != GameMode.CAMPAIGN_2) {
                Circle target = anchor;
                if (target != null) {
                    int armyCount = world.teamCount;
                    int slot;
                    if (armyCount <= 0 || (slot = world.unitSlotIds[0]) < 0 || slot >= armyCount) {
                        game.Player army = (game.Player) target;
                        float th = displayMetrics.densityDpi / 160.0f * 32.0f / 2.0f;
                        float tw = 8.0f * th;
                        boolean showSubtitle = !(army == camera2 && currentMapName == null && selectionState != 0 && !showOwnNameTag
                                || !showNameTags && !showAllNameTags);
                        batch.setColorFaded(Color.WHITE, boardTop);
                        if (showSubtitle && nameTags[army.slotIndex].subtitle.isEnabled()) {
                            batch.setFullTransform(viewWidth / 2.0f, 2.75f * th + displayMetrics.densityDpi / 160.0f * 22.0f, tw / 2.0f, th, 0, 0);
                            batch.draw();
                        }
                        if (nameTags[army.slotIndex].title.isEnabled()) {
                            batch.setFullTransform(viewWidth / 2.0f, DialogHelper.scaledOffset(displayMetrics.densityDpi, 160.0f, 22.0f, th), tw, th, 0, 0);
                            batch.draw();
                        }
                    }
                }
            }
        }

        // ═══ Control point progress bars ═══
        GameMode pointMode = world.gameMode;
        if (pointMode == GameMode.DOMINATION && doorTexture.bind()) {
            nextOffset = DialogHelper.scaledOffset(displayMetrics.densityDpi, 160, 2, nextOffset);
            ControlPoint activePoint = null;
            for (int p = 0; p < world.controlPoints.length; p++) {
                ControlPoint point = world.controlPoints[p];
                // The point holding one of the player's cells is shown large below
                for (PlayerCell2 cell : camera2.cells) {
                    if (!cell.isStopped() && point.contains(cell)) {
                        activePoint = point;
                    }
                }
                float ps = displayMetrics.densityDpi / 160.0f;
                float ph = ps * 15.0f / 2.0f;
                float pw = ps * 75.0f / 2.0f;
                batch.bindTexture(textureIds[0]);
                float pad = displayMetrics.densityDpi / 160.0f * 2.0f;
                batch.setFullTransform(pad + pw, nextOffset + ph + pad, pw, ph, 0, 0);
                ColoredCell owner = point.owner;
                if (owner != null) {
                    batch.setColorFaded(owner.fillColor, boardTop * 0.5f);
                } else {
                    batch.setColorFaded(highlightColor, boardTop * 0.5f);
                }
                batch.draw();

                float fill = point.progress;
                float fs = displayMetrics.densityDpi / 160.0f;
                float fh = fs * 15.0f / 2.0f;
                float fw = fill * 15.0f * 5.0f * fs / 2.0f;
                final float[] uv = {0, 1, fill, 1, fill, 0, 0, 1, fill, 0, 0, 0};
                pointBuffer.clear();
                pointBuffer.put(uv);
                pointBuffer.position(0);
                batch.setVertices(pointBuffer);
                float fillPad = displayMetrics.densityDpi / 160.0f * 2.0f;
                batch.setFullTransform(fillPad + fw, nextOffset + fh + fillPad, fw, fh, 0, 0);
                ColoredCell fillOwner = point.owner;
                if (fillOwner != null) {
                    batch.setColorFaded(fillOwner.strokeColor, boardTop * 0.5f);
                } else {
                    batch.setColorFaded(highlightColor, boardTop * 0.5f);
                }
                batch.draw();
                nextOffset = DialogHelper.scaledOffset(displayMetrics.densityDpi, 160, 17, nextOffset);
            }
            if (activePoint != null) {
                float as = displayMetrics.densityDpi / 160.0f;
                float ah = 22.5f * as / 2.0f;
                float aw = as * 93.75f / 2.0f;
                batch.bindTexture(textureIds[0]);
                batch.setFullTransform(viewWidth / 2.0f, DialogHelper.scaledOffset(displayMetrics.densityDpi, 160.0f, 2.0f, 3.0f * ah), aw, ah, 0, 0);
                ColoredCell owner = activePoint.owner;
                if (owner != null) {
                    batch.setColorFaded(owner.fillColor, boardTop * 0.5f);
                } else {
                    batch.setColorFaded(highlightColor, boardTop * 0.5f);
                }
                batch.draw();

                float fill = activePoint.progress;
                float fs = displayMetrics.densityDpi / 160.0f;
                float fh = 22.5f * fs / 2.0f;
                float fw = 1.25f * fill * 15.0f * 5.0f * fs / 2.0f;
                final float[] uv = {0, 1, fill, 1, fill, 0, 0, 1, fill, 0, 0, 0};
                pointBuffer.clear();
                pointBuffer.put(uv);
                pointBuffer.position(0);
                batch.setVertices(pointBuffer);
                batch.setFullTransform(viewWidth / 2.0f - (aw - fw), DialogHelper.scaledOffset(displayMetrics.densityDpi, 160.0f, 2.0f, 3.0f * fh), fw, fh, 0, 0);
                ColoredCell fillOwner = activePoint.owner;
                if (fillOwner != null) {
                    batch.setColorFaded(fillOwner.strokeColor, boardTop * 0.5f);
                } else {
                    batch.setColorFaded(highlightColor, boardTop * 0.5f);
                }
                batch.draw();
            }
        }
        batch.bindTexture(textureIds[0]);

        // ═══ Territory share bar, one segment per blob ═══
        if (world.gameMode == GameMode.PAINT && doorTexture.bind()) {
            float ts = displayMetrics.densityDpi / 160.0f;
            float pad = ts * 2.0f;
            float barH = 15.0f * ts / 2.0f;
            float barW = ts * 75.0f / 2.0f;
            float barTop = nextOffset + pad + barH;
            batch.setFullTransform(pad + barW, pad + barTop, barW, barH, 0, 0);
            batch.setColorFaded(-11513776, boardTop * 0.5f);
            batch.draw();

            ColoredCell[] blobs = Arrays.copyOf(world.teams, world.teamCount);
            for (int b = 0; b < blobs.length; b++) {
                blobs[b].tieBreak = 0;
            }
            for (int s = 0; s < world.unitSlotIds.length; s++) {
                int slot = world.unitSlotIds[s];
                if (slot >= 0 && slot < blobs.length) {
                    blobs[slot].tieBreak = world.unitSlotValues[s];
                }
            }
            List<ColoredCell> sorted = Arrays.asList(blobs);
            Collections.sort(sorted, new Comparators(17));
            float uStart = 0.0f;
            float xStart = 0.0f;
            for (ColoredCell blob : sorted) {
                float cells = blob.tieBreak;
                WorldSize sizeCode = world.mapSize;
                int size = GridCell.gridSize(sizeCode);
                float share = cells / (GridCell.gridSize(sizeCode) * size);
                float uEnd = uStart + share;
                float segW = displayMetrics.densityDpi / 160.0f * (share * 15.0f * 5.0f) / 2.0f;
                final float[] uv = {uStart, 1, uEnd, 1, uEnd, 0, uStart, 1, uEnd, 0, uStart, 0};
                pointBuffer.clear();
                pointBuffer.put(uv);
                pointBuffer.position(0);
                batch.setVertices(pointBuffer);
                float segPad = displayMetrics.densityDpi / 160.0f * 2.0f;
                batch.setFullTransform(segPad + (xStart + segW), segPad + barTop, segW, barH, 0, 0);
                batch.setColorFaded(blob.fillColor, boardTop * 0.5f);
                batch.draw();
                xStart += segW * 2.0f;
                uStart = uEnd;
            }
            if (markerIcon.bind()) {
                batch.bindTexture(textureIds[0]);
                float ms = displayMetrics.densityDpi / 160.0f;
                batch.setFullTransform(ms * 39.5f, ms * 2.0f + barTop, barH * 0.2f, barH * 2.0f, 0, 0);
                batch.setColorFaded(highlightColor, boardTop);
                batch.draw();
            }
        }

        batch.clear();
    }

    /**
     * Draws one rotated line per wall of the world, centred on the midpoint between its current
     * ends (curAX, curAY) and (curBX, curBY). Texture, buffer, colour and line width are set again for every
     * pulse, because each pass ends the batch.
     */
    public final void drawAircraftMarkers() {
        for (int i = 0; i < this.world.debris.length; ++i) {
            Segment pulse = this.world.debris[i];
            this.cloudTexture.bind();
            this.batch.setRange(this.arrowBufferIds[0], 2);
            this.batch.setColor(this.colorGreen);
            // Line width scales with cell size and zoom; cellSize 500 at zoom 2 gives 4 before
            // clamping to the lightPosX..lightPosZ range.
            float lineWidth = this.clampLineWidth(this.world.arenaSize / 250.0f * this.zoom);
            GLES20.glLineWidth(lineWidth);
            // Midpoint relative to the camera, with y taken the other way round so it matches the
            // mirrored screen y used by every other draw.
            float x = (pulse.curBX + pulse.curAX) / 2.0f - this.camera2.centerX;
            float y = this.camera2.centerY - (pulse.curBY + pulse.curAY) / 2.0f;
            // The 0.5 is added after scaling, so it is half a screen pixel whatever the zoom.
            float sx = x * this.zoom + this.offsetX + 0.5f;
            float sy = y * this.zoom + this.offsetY + 0.5f;
            float dx = pulse.curBX - pulse.curAX;
            float dy = pulse.curBY - pulse.curAY;
            float length = StatsHelper.safeSqrt(dx * dx + dy * dy);
            float lengthScaled = length * this.zoom;
            // Half the scaled length, so the line reaches both ends from its centre; a pulse 30
            // units long at zoom 2 gives 30.
            float scaleX = lengthScaled * 0.5f;
            float rotation = StatsHelper.atan2Angle(pulse.curBY - pulse.curAY, pulse.curBX - pulse.curAX);
            this.batch.setUniformTransform(sx, sy, scaleX, rotation, 0.996f);
            this.batch.drawLines();
            this.batch.clear();
        }
    }

    /**
     * Clears to opaque black, then sets plain alpha blending with depth testing and depth writes
     * off, so later draws cover earlier ones in call order.
     */
    public final void drawFrame(boolean drawMinimap) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        // 0x4100 is GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT, clearing colour and depth together.
        GLES20.glClear(0x4100);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDepthMask(false);
        this.drawCircle(100.0f, 100.0f, 200.0f, 50.0f);
        if (AvatarUtils.enabled) {
            this.drawMinimap(drawMinimap);
        }
        this.bindProgram(null);
    }

    /**
     * Replaces the draw queue with up to 333 randomly placed Bot entries inside the unit circle.
     */
    public final void spawnStars(short count) {
        ArrayList drawQueue = this.drawQueue;
        // Earlier entries are dropped, so each call starts the queue from scratch.
        drawQueue.clear();
        // A count above 333 is capped, and a zero or negative count leaves the queue empty.
        int i = Math.min((int)count, 333);
        int j = 0;
        while (j < i) {
            // (nextFloat() + 1) * 2π spans [2π, 4π), which is still one full turn for sine and
            // cosine.
            float angle = (this.random.nextFloat() + 1.0f) * 3.1415927f * 2.0f;
            // The radius is uniform in [0, 1), so entries crowd toward the centre instead of
            // spreading evenly by area.
            float radius = this.random.nextFloat();
            float x = StatsHelper.cosineOf(angle) * radius;
            float y = StatsHelper.sineOf(angle) * radius;
            float shippValue = DialogHelper.nextNormal(this.random, (float)Math.PI, 2.0f);
            // Uniform in [-2π, 2π), so both spin directions occur.
            float rotationSpeed = (this.random.nextFloat() * 2.0f + -1.0f) * 3.1415927f * 2.0f;
            // Each channel is 100..235 out of 255, about 0.39..0.92, so no entry is fully dark or
            // fully saturated.
            float colorR = (float)(this.random.nextInt(136) + 100) / 255.0f;
            float colorG = (float)(this.random.nextInt(136) + 100) / 255.0f;
            float colorB = (float)(this.random.nextInt(136) + 100) / 255.0f;
            Bot star = new Bot(x, y, shippValue, rotationSpeed, colorR, colorG, colorB);
            drawQueue.add(star);
            ++j;
        }
    }

    /** Closest live player outside the given group that the target hits, with a margin scaled by radius. */
    public final PlayerCell2 findClosestHit(PlayerCell2 passedState, game.Player unitsVisited, float displayRank) {
        PlayerCell2 closest = null;
        float bestDistance = Float.POSITIVE_INFINITY;
        for (int i = 0; i < this.world.players.length; ++i) {
            game.Player group = this.world.players[i];
            // Units in the given group are never candidates.
            if (group == unitsVisited) continue;
            for (int j = 0; j < group.cells.length; ++j) {
                boolean canHit;
                PlayerCell2 value = group.cells[j];
                // The margin is -(displayRank - 1) * currentRadius: displayRank 1 gives 0, and
                // displayRank 1.5 with radius 20 gives -10. Strict < keeps the first unit found on
                // a tie. Null is returned when nothing qualifies.
                if (value.isStopped() || !(canHit = value.overlapsCurrentWithMargin(passedState, -(displayRank - 1.0f) * value.radius)) || !(value.distanceSquared < bestDistance)) continue;
                closest = value;
                bestDistance = value.distanceSquared;
            }
        }
        return closest;
    }

    /**
     * Like findClosestHit, but with no group excluded and a plain overlap test against the circle;
     * returns null when nothing overlaps.
     */
    public final PlayerCell2 findClosestHitAt(Circle circle) {
        PlayerCell2 closest = null;
        float bestDistance = Float.POSITIVE_INFINITY;
        for (int i = 0; i < this.world.players.length; ++i) {
            game.Player group = this.world.players[i];
            for (int j = 0; j < group.cells.length; ++j) {
                boolean overlaps;
                PlayerCell2 value = group.cells[j];
                if (value.isStopped() || !(overlaps = value.overlapsCurrent(circle)) || !(value.distanceSquared < bestDistance)) continue;
                closest = value;
                bestDistance = value.distanceSquared;
            }
        }
        return closest;
    }

    /**
     * Alpha for a group fading over 0.25 time units. With flag 0x20 set, alpha is fadeTimer / 0.25
     * (timer 0.1 gives 0.4), and 0 once the timer is no longer positive. Without it, alpha is 1 -
     * fadeTimer / 0.25 (timer 0.1 gives 0.6), and 1 once the timer runs out.
     */
    public final float getFadeFactor(game.Player group) {
        float progress = 0.25f;
        float alpha = 1.0f;
        boolean activating = (group.flags & 0x20) != 0;
        if (activating && group.fadeTime > 0.0f) {
            // Not clamped, so a timer above 0.25 gives more than 1 here and less than 0 in the
            // branch below.
            alpha = group.fadeTime / progress;
        } else if (activating) {
            alpha = 0.0f;
        }
        if (!activating && group.fadeTime > 0.0f) {
            alpha = 1.0f - group.fadeTime / progress;
        }
        // The camera's own group never drops below 0.25, even when the formulas give a negative
        // value.
        if (group == this.camera2 && alpha < progress) {
            alpha = progress;
        }
        return alpha;
    }

    /**
     * Keeps a width within lightPosX..lightPosZ. If the lower bound exceeds the upper one, a width
     * between them is capped down to the upper bound. A NaN width falls through to Math.min and
     * comes back NaN.
     */
    public final float clampLineWidth(float width) {
        if (width < this.lightPosX) {
            return this.lightPosX;
        }
        return Math.min(width, this.lightPosZ);
    }

    /**
     * Fills slots 0..9 of the four spark arrays, so each must hold at least 10 entries. bufferIdsA
     * must not be empty, because Random.nextInt(0) throws.
     */
    public final void initSparks() {
        for (int i = 0; i < 10; ++i) {
            float sx = this.random.nextFloat() * this.viewWidth;
            float sy = this.random.nextFloat() * this.viewHeight;
            int buffer = this.bufferIdsA[this.random.nextInt(this.bufferIdsA.length)];
            float angle = DialogHelper.nextNormal(this.random, (float)Math.PI, 2.0f);
            this.colorScratchA[i] = sx;
            this.colorScratchB[i] = sy;
            this.indexScratch[i] = buffer;
            this.ringAngles[i] = angle;
        }
    }

    /**
     * Picks the clear colour from backgroundMode and clears colour and depth. A mode outside 0..4
     * keeps whatever clear colour was last set.
     */
    public final void clearScreen(float depth) {
        byte mode = (byte) this.backgroundMode.ordinal();
        if (mode == 0) {
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        } else if (mode == 1) {
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        } else if (mode == 2) {
            GLES20.glClearColor(0.925f, 0.925f, 0.9f, 1.0f);
        } else if (mode == 3) {
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        } else if (mode == 4) {
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        }
        // The caller's depth becomes the value the depth buffer is cleared to.
        GLES20.glClearDepthf(depth);
        GLES20.glClear(0x4100);
    }

    /**
     * Releases every texture, loader and renderer this class holds, in one pass. A null field or
     * array element throws partway through and leaves the rest unreleased.
     */
    public final void releaseResources() {
        this.crossSprite.release();
        this.arrowSprite2.release();
        this.blackHoleSprite.release();
        this.asteroidSprite.release();
        this.crashProgram.release();
        this.arrowWidget.release();
        this.paintSplatterSprite.release();
        this.dpadSprite.release();
        this.beamTexture2.release();
        this.altSpriteType1.release();
        this.bombPowerupSprite.release();
        this.pillarTexture.release();
        this.archTexture.release();
        this.laserTexture.release();
        this.effectR.release();
        this.healPowerupSprite.release();
        this.chainTexture.release();
        this.exhaustTexture.release();
        this.gateTexture.release();
        this.clonePowerupSprite.release();
        this.labelTexture2.release();
        this.barkTexture.release();
        this.pushPowerupSprite.release();
        this.attractorPowerupSprite.release();
        this.graniteTexture.release();
        this.minimapPowerupSprite.release();
        this.hookPowerupSprite.release();
        this.concreteTexture.release();
        this.cancelPowerupSprite.release();
        this.confusionSprite.release();
        this.arrowWidget2.release();
        this.paintSplatterSprite2.release();
        this.arrowWidget3.release();
        this.paintSplatterSprite3.release();
        this.asteroidSprite2.release();
        this.asteroidSprite3.release();
        this.asteroidLayer2.release();
        this.asteroidLayer3.release();
        this.chainLinkSprite.release();
        this.asteroidSprite5.release();
        this.achieveCwSprite2.release();
        this.asteroidSprite4.release();
        this.bulletTexture.release();
        this.arrowSprite.release();
        this.ballTexture.release();
        this.brickTexture.release();
        this.boostProgram.release();
        this.dirtTexture.release();
        this.blobToggleSprite.release();
        this.ejectParticleSprite.release();
        for (int i = 0; i < this.cornerPrograms.length; ++i) {
            this.cornerPrograms[i].release();
        }
        this.ejectUltraSprite.release();
        this.bombStatusSprite.release();
        this.freezeStatusSprite.release();
        this.orbTexture.release();
        this.blinkEffect.release();
        this.cloneStatusSprite.release();
        this.dpadSprite2.release();
        this.beamTexture.release();
        this.attractorAltSprite.release();
        this.blindAltSprite.release();
        this.bigDotSprite.release();
        this.dotMaskSprite.release();
        this.mistTexture.release();
        this.chainLinkSprite.release();
        this.blackHole4Sprite.release();
        this.asteroidLayer.release();
        this.beadSprite.release();
        this.beadGoldSprite.release();
        this.beadGreenSprite.release();
        this.beadPurpleSprite.release();
        this.dustLayer.release();
        this.background.release();
        this.beaconLayer.release();
        this.cakePlasmaSprite.release();
        this.cakeXpSprite.release();
        this.ammoTexture.release();
        this.compassTexture.release();
        this.egg2Sprite.release();
        this.egg4Sprite.release();
        this.egg5Sprite.release();
        this.debrisTrailLayer.release();
        this.flagTexture.release();
        this.capsuleTexture.release();
        this.candySprite.release();
        this.barrelTexture.release();
        this.cloudLayer.release();
        this.bulletTexture2.release();
        this.borderTexture.release();
        this.moonTexture.release();
        this.circleShader.release();
        this.backgroundNovaSprite.release();
        this.debrisTexture.release();
        this.crosshairTexture.release();
        this.mineLayer.release();
        this.beamLayer.release();
        this.dustTexture.release();
        this.cursorTexture.release();
        this.buttonTexture.release();
        this.glowLayer.release();
        this.emitterLayer.release();
        this.ammoLayer.release();
        this.badgeTexture.release();
        this.bannerTexture.release();
        this.labelTexture.release();
        this.particle34Sprite.release();
        this.powerupLayer.release();
        this.fuselageTexture.release();
        this.present3Sprite.release();
        this.barShader.release();
        this.coinParticleSprite.release();
        this.doorTexture.release();
        this.burstEffect.release();
        this.hud.release();
        this.altSpriteType0.release();
        this.barRenderer.release();
        this.bubbleTexture.release();
        this.coinTexture.release();
        this.cancelPowerupSprite2.release();
        this.effectB.release();
        this.effectF.release();
        this.achieveCwSprite.release();
        this.pointerTexture.release();
        this.effectM.release();
        this.spriteType12.release();
        this.effectQ.release();
        this.mapSprites.release();
        this.alertLayer.release();
        this.boardRenderer.release();
        this.projMatrixHandle.release();
        this.backgroundTint.release();
        this.detailPaint.release();
        this.colorHandle.release();
        this.noticeLayer.release();
        this.lightingState.release();
        this.achieveArenaSprite.release();
        this.carBuffer.release();
        this.shaderBufferL.release();
        this.lineVbo.release();
        this.countLayer.release();
        this.backLayer.release();
        this.bonusLayer.release();
        this.endLayer.release();
        this.buildLayer.release();
        this.combatLayer.release();
        this.glowHandle.release();
        this.cloudTexture.release();
        this.detailProgram.release();
        for (ResourceBitmapLoader tex : this.abilityIcons) {
            tex.release();
        }
        for (ResourceBitmapLoader tex : this.iconSprites) {
            tex.release();
        }
        for (ResourceBitmapLoader tex : this.labelPieces) {
            tex.release();
        }
        for (Texture tex : this.meshTextures) {
            tex.release();
        }
        for (Texture tex : this.modelA2) {
            tex.release();
        }
        for (TypefaceLabelRenderer label : this.animationsA) {
            label.release();
        }
        for (ChatBubbleRenderer r : this.meshArray) {
            r.release();
        }
        for (ItemIconLoader icon : this.labelArrayB) {
            icon.release();
        }
        Iterator iterator = this.listArrayA.iterator();
        while (iterator.hasNext()) {
            for (IconLoader frame : (List<IconLoader>) iterator.next()) {
                frame.release();
            }
        }
        for (ItemIconLoader icon : this.jointArray) {
            icon.release();
        }
        for (ItemIconLoader icon : this.dotArray) {
            icon.release();
        }
        Iterator effectIterator = this.effectList.iterator();
        while (effectIterator.hasNext()) {
            for (IconLoader frame : (List<IconLoader>) effectIterator.next()) {
                frame.release();
            }
        }
        for (TierLoader layer : this.layers) {
            layer.release();
        }
        for (TierLoader beamEffect : this.beamEffects) {
            beamEffect.release();
        }
        for (ImageLoader dashTexture : this.lineArray) {
            dashTexture.release();
        }
        for (ImageLoader modelFrame : this.modelB) {
            modelFrame.release();
        }
        for (ImageLoader modelFrame : this.modelC) {
            modelFrame.release();
        }
        for (ImageLoader modelFrame : this.modelD) {
            modelFrame.release();
        }
        for (PlayerLabelRenderer label : this.animationsB) {
            label.release();
        }
        for (ItemIconLoader icon : this.labelArrayA) {
            icon.release();
        }
        for (Texture decal : this.decalTextures) {
            decal.release();
        }
        for (ImageLoader modelFrame : this.modelE) {
            modelFrame.release();
        }
        for (ImageLoader modelFrame : this.modelF) {
            modelFrame.release();
        }
        for (TierLoader border : this.borderSprites) {
            border.release();
        }
    }

    /**
     * Does nothing unless dotMaskSprite is active. Otherwise each on-screen bullet is drawn as a
     * square of half-size Bullet.SIZE * zoom, in its own colour.
     */
    public final void drawBullets() {
        if (!this.dotMaskSprite.bind()) {
            return;
        }
        // The same buffer and count that drawSprite binds for kinds 6 and 14.
        this.batch.setRange(this.textureIds2[0], 6);
        Iterator<Particle> iterator = this.bullets.iterator();
        while (iterator.hasNext()) {
            Particle bullet = iterator.next();
            float size = Missile.HALF_SIZE * this.zoom;
            float x = (bullet.x - this.camera2.centerX) * this.zoom + this.offsetX;
            float y = (this.camera2.centerY - bullet.y) * this.zoom + this.offsetY;
            // Skips a bullet only when its whole square lies off screen; a partly visible one is
            // still drawn.
            if (x + size < 0.0f || x - size > this.viewWidth || y + size < 0.0f || y - size > this.viewHeight) continue;
            this.batch.setColor(((TrailParticle) bullet).textureId);
            this.batch.setUniformScaleTransform(x, y, size, 0.993f);
            // Flushed per bullet because each one sets its own colour.
            this.batch.draw();
        }
        this.batch.clear();
    }

    /**
     * Draws one sprite of the given kind and returns the kind now bound in the batch;
     * kinds 6 and 14 switch the batch to a separate buffer, so switching to or from
     * them rebinds.
     */
    public final byte drawSprite(byte kind, int variant, int particleIdx, float x, float y, float size, int spriteSet, byte prevKind) {
        // Draws one pickup sprite. Kinds 6 and 14 need the buffer that is also used in
        // drawBullets, while all other kinds use the layer set through setLayer. The caller must
        // pass back the returned kind on the next call.
        boolean hasTex;
        boolean needsFlush = false;
        // Every kind that sets a colour uses baseColor. Kind 3 and the default case set a
        // per-slot colour instead, so particleIdx must be a valid index into bufferIdsB or
        // bufferIdsA.
        float[] color = this.baseColor;
        switch (kind) {
            case 0: {
                hasTex = this.mistTexture.bind();
                this.batch.setColor(color);
                break;
            }
            case 1: {
                switch (variant) {
                    case 0: {
                        hasTex = this.crosshairTexture.bind();
                        break;
                    }
                    case 1: {
                        hasTex = this.mineLayer.bind();
                        break;
                    }
                    case 2: {
                        hasTex = this.beamLayer.bind();
                        break;
                    }
                    default: {
                        hasTex = false;
                    }
                }
                this.batch.setColor(color);
                break;
            }
            case 3: {
                hasTex = this.asteroidLayer.bind();
                this.batch.setColor(this.bufferIdsB[particleIdx]);
                break;
            }
            case 5: {
                hasTex = this.moonTexture.bind();
                this.batch.setColor(color);
                break;
            }
            case 6: {
                switch (variant) {
                    case 0: {
                        hasTex = this.powerupLayer.bind();
                        break;
                    }
                    case 1: {
                        hasTex = this.fuselageTexture.bind();
                        break;
                    }
                    case 2: {
                        hasTex = this.present3Sprite.bind();
                        break;
                    }
                    default: {
                        hasTex = false;
                    }
                }
                this.batch.setColor(color);
                break;
            }
            case 7: {
                switch (variant) {
                    case 0: {
                        hasTex = this.beadGoldSprite.bind();
                        break;
                    }
                    case 1: {
                        hasTex = this.beadGreenSprite.bind();
                        break;
                    }
                    case 2: {
                        hasTex = this.beadPurpleSprite.bind();
                        break;
                    }
                    default: {
                        hasTex = false;
                    }
                }
                this.batch.setColor(color);
                break;
            }
            case 8: {
                switch (variant) {
                    case 0: {
                        hasTex = this.ammoTexture.bind();
                        break;
                    }
                    case 1: {
                        hasTex = this.compassTexture.bind();
                        break;
                    }
                    case 2: {
                        hasTex = this.egg2Sprite.bind();
                        break;
                    }
                    case 3: {
                        hasTex = this.egg4Sprite.bind();
                        break;
                    }
                    case 4: {
                        hasTex = this.egg5Sprite.bind();
                        break;
                    }
                    case 5: {
                        hasTex = this.debrisTrailLayer.bind();
                        break;
                    }
                    default: {
                        hasTex = false;
                    }
                }
                this.batch.setColor(color);
                break;
            }
            case 9: {
                hasTex = this.flagTexture.bind();
                this.batch.setColor(color);
                break;
            }
            case 10: {
                hasTex = this.capsuleTexture.bind();
                this.batch.setColor(color);
                break;
            }
            case 11: {
                hasTex = this.candySprite.bind();
                this.batch.setColor(color);
                break;
            }
            case 12: {
                hasTex = this.barrelTexture.bind();
                this.batch.setColor(color);
                break;
            }
            case 13: {
                hasTex = this.cloudLayer.bind();
                this.batch.setColor(color);
                break;
            }
            case 14: {
                switch (variant) {
                    case 0: {
                        hasTex = this.dustLayer.bind();
                        break;
                    }
                    case 1: {
                        hasTex = this.background.bind();
                        break;
                    }
                    case 2: {
                        hasTex = this.beaconLayer.bind();
                        break;
                    }
                    default: {
                        hasTex = false;
                    }
                }
                this.batch.setColor(color);
                break;
            }
            case 15: {
                hasTex = this.cakePlasmaSprite.bind();
                this.batch.setColor(color);
                break;
            }
            case 16: {
                hasTex = this.cakeXpSprite.bind();
                this.batch.setColor(color);
                break;
            }
            // Also reached by kinds 2 and 4 and any value not listed above.
            default: {
                hasTex = this.bigDotSprite.bind();
                this.batch.setColor(this.bufferIdsA[particleIdx]);
            }
        }
        // When the chosen sprite is inactive nothing is drawn, and the previous kind is returned
        // unchanged.
        if (hasTex) {
            this.batch.setUniformScaleTransform(x, y, size, 0.991f);
            // Entering kind 6 or 14 from another kind binds the separate buffer and flushes.
            // Staying within 6 and 14 goes straight to drawFan.
            if (kind == 6 || kind == 14) {
                if (prevKind != 6 && prevKind != 14) {
                    this.batch.vertexCount = -1;
                    this.batch.setRange(this.textureIds2[0], 6);
                    needsFlush = true;
                }
            } else if (prevKind == 6 || prevKind == 14) {
                this.batch.clear();
                this.batch.setBufferIndex(spriteSet);
                needsFlush = false;
            }
            if (needsFlush) {
                this.batch.draw();
            } else {
                this.batch.drawFan();
            }
            // Only a drawn sprite updates the bound kind.
            prevKind = kind;
        }
        return prevKind;
    }

    /**
     * Draws every on-screen entry in explosions through drawSprite. The layer is set once up front
     * and then changes only when drawSprite switches kinds.
     */
    public final void drawExplosions() {
        // 4 is neither 6 nor 14, so the first sprite drawn does not end a batch that was never
        // started.
        byte spriteKind = 4;
        // The layer follows the zoom-scaled base size; zoom 2 gives 7.
        int spriteSet = getSizeTier(this.zoom * 3.5f);
        this.batch.setBufferIndex(spriteSet);
        for (EffectParticle particle : (LinkedList<EffectParticle>) this.explosions) {
            float baseScale = 3.5f;
            float size = this.zoom * baseScale;
            // At zoom 2 the base size is 7; kind 6 shrinks it to 6.3, and kinds 15 and 16 double
            // it to 14.
            if (particle.kind == 6) {
                size *= 0.9f;
            } else if (particle.kind == 15 || particle.kind == 16) {
                size *= 2.0f;
            }
            float x = (particle.x - this.camera2.centerX) * this.zoom + this.offsetX;
            float y = (this.camera2.centerY - particle.y) * this.zoom + this.offsetY;
            if (x + size < 0.0f || x - size > this.viewWidth || y + size < 0.0f || y - size > this.viewHeight) continue;
            spriteKind = this.drawSprite(particle.kind, particle.variant, particle.slot, x, y, size, spriteSet, spriteKind);
        }
        // Leaves vertexCount at -1, the same value drawSprite sets before binding the separate
        // buffer.
        this.batch.vertexCount = -1;
    }

    //========== Open APIs ==========
    public final void shareScreenshot(MainActivity mainActivity, GL10 gl10)
    {
        try
        {
            int width = (int) viewWidth;
            int height = (int) viewHeight;
            // Four bytes per pixel. For example, 1080x1920 is 2,073,600 pixels, which needs
            // 8,294,400 bytes. The view size is truncated toward zero.
            int pixelCount = width * height;
            ByteBuffer buffer = ByteBuffer.allocateDirect(pixelCount * 4);
            // asIntBuffer reads each pixel's four bytes as one int in this byte order, and the
            // swap below depends on that layout.
            buffer.order(ByteOrder.nativeOrder());
            gl10.glReadPixels(0, 0, width, height, 6408, 5121, buffer);
            int[] pixels = new int[pixelCount];
            buffer.asIntBuffer().get(pixels);

            // Swap the red and blue bytes of each pixel, keeping alpha and green
            for (int i = 0; i < pixelCount; i++)
            {
                int pixel = pixels[i];
                // With native order on a little-endian device, bytes R,G,B,A read as 0xAABBGGRR.
                // Moving bits 0-7 to 16-23 and bits 16-23 to 0-7 gives 0xAARRGGBB, the layout
                // ARGB_8888 expects.
                pixels[i] = (0xFF00FF00 & pixel) | ((pixel & 255) << 16) | ((pixel >> 16) & 255);
            }

            // GL rows start at the bottom, so the bitmap is filled upside down
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The offset starts at the last row and the stride is negative, so GL's bottom row
            // becomes the bitmap's top row. For example, with width 4 and height 3 the offset is
            // 8, and the rows are copied from 8, 4 and then 0.
            bitmap.setPixels(pixels, pixelCount - width, -width, 0, 0, width, height);
            isInitialized = false;
            File screenshot = saveScreenshot(bitmap, mainActivity);
            Level level = Level.INFO;
            screenshot.getAbsolutePath();
            Uri contentUri = GenericFileProvider.getUriForFile(mainActivity, mainActivity.getApplicationContext().getPackageName() + ".my.package.name.provider", screenshot);
            Intent share = new Intent();
            share.setAction("android.intent.action.SEND");
            share.putExtra("android.intent.extra.SUBJECT", "Nebulous!");

            String htmlString = "<a href=\"https://play.google.com/store/apps/details?id=com.example.game\">Nebulous!</a>";
            CharSequence textBody;
            // The two-argument Html.fromHtml exists from API 24; older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= 24)
            {
                textBody = Html.fromHtml(htmlString, 0);
            } else
            {
                textBody = Html.fromHtml(htmlString);
            }

            share.putExtra("android.intent.extra.TEXT", textBody);
            share.putExtra("android.intent.extra.STREAM", contentUri);
            share.setType("image/*");
            share.addFlags(1);
            // Set before the chooser opens so the activity knows a share is in progress.
            mainActivity.isBusy = true;
            mainActivity.startActivity(Intent.createChooser(share, "share via"));
        } catch (Exception e)
        {
            Level level = Level.SEVERE;
            e.getMessage();
        }

    }

    public final void drawSprites(ShapeRenderer shapeRenderer)
    {
        // Nothing is drawn until the sprite has loaded.
        if (!asteroidSprite.bind())
        {
            return;
        }

        for (int i = 0; i < world.pellets.length; i++)
        {
            Virus orbiter = world.pellets[i];
            // Only the active ones are drawn.
            if (orbiter.isActive)
            {
                float tx = orbiter.x - camera2.centerX;
                float screenX = tx * zoom + offsetX;
                float ty = orbiter.y - camera2.centerY;
                // Screen y grows downward, so the world offset is negated.
                float screenY = offsetY + (-ty) * zoom;
                float screenRadius = orbiter.radius * zoom;
                float radius = zoom * orbiter.radius;
                // Culls discs wholly outside the view, using the radius as a margin.
                if (screenX + radius < 0.0F || screenX - radius > viewWidth || screenY + radius < 0.0F || screenY - radius > viewHeight)
                {
                    continue;
                }

                if (orbiter.ticks >= 1)
                {
                    shapeRenderer.setColor(colorTranslucentWhite);
                } else
                {
                    shapeRenderer.setColor(baseColor);
                }

                shapeRenderer.setUniformTransform(screenX, screenY, screenRadius, orbiter.angle, 0.0F);
                shapeRenderer.setBufferIndex(getSizeTier(screenRadius));
                shapeRenderer.redrawFan();
                shapeRenderer.clear();
            }
        }
    }

    public final int sortTextureLayers()
    {
        int index = 0;

        // Fills effects in army and unit order. It skips empty armies, hidden units and units past
        // the spawner's slot count. effects must have at least as many entries as visible units,
        // or the write overflows. The return value is the number of entries filled.
        for (int armyIndex = 0; armyIndex < world.players.length; armyIndex++)
        {
            game.Player army = world.players[armyIndex];
            if (army.cellCount != 0)
            {
                for (int unitIndex = 0; unitIndex < army.cells.length; unitIndex++)
                {
                    PlayerCell2 unit = army.cells[unitIndex];
                    if (!unit.isStopped())
                    {
                        ParticleSpawner particleSpawner = cellGroups[armyIndex];
                        if (unitIndex < particleSpawner.particleSprites.length)
                        {
                            SpriteEffect sprite = particleSpawner.particleSprites[unitIndex];
                            RenderEntry effect = effects[index];
                            effect.depth = -unit.radius;
                            effect.sprite = sprite;
                            effect.army = army;
                            effect.player = unit;
                            index++;
                        }
                    }
                }
            }
        }

        for (int i = index; i < effects.length; i++)
        {
            effects[i].depth = Float.POSITIVE_INFINITY;
        }

        // Only the filled prefix is sorted, using Effect's own ordering. Entries past index keep
        // their infinite depth and are never read here.
        Arrays.sort(effects, 0, index);
        float baseStep = 0.00012019524F;

        // Each sprite gets four consecutive depth values, the farthest sprite the highest
        for (int offset = 0; offset < index; offset++)
        {
            RenderEntry effect = effects[index - 1 - offset];
            // The step is 0.00012019524, so offset 0 gets 0.985, 0.98488, 0.98476 and 0.98464, and
            // offset 1 starts at 0.98452. The values stay positive only while 4*index-1 is under
            // about 8195, which is roughly 2048 sprites.
            effect.sprite.deltaX = 0.985F - (float) (offset * 4) * baseStep;
            effect.sprite.depth = 0.985F - (float) (offset * 4 + 1) * baseStep;
            effect.sprite.wobble = 0.985F - (float) (offset * 4 + 2) * baseStep;
            effect.sprite.deltaY = 0.985F - (float) (offset * 4 + 3) * baseStep;
        }

        return index;
    }

    public final void drawLabels()
    {
        // Nothing is drawn until the shader has loaded.
        if (!circleShader.bind())
        {
            return;
        }

        batch.setColor(baseColor);

        for (int i = 0; i < world.blackHoles.length; i++)
        {
            BlackHole spinningBody = world.blackHoles[i];
            if (spinningBody.radius <= 0.0F)
            {
                continue;
            }

            // Bodies above 11.7375 are not drawn at all, so the shrinking branch only covers sizes
            // 7.825 to 11.7375.
            if (spinningBody.radius > 11.737499F)
            {
                continue;
            }

            float tx = spinningBody.x - camera2.centerX;
            float screenX = tx * zoom + offsetX;
            float ty = spinningBody.y - camera2.centerY;
            float screenY = offsetY + (-ty) * zoom;
            // Grows up to half of 15.65, then shrinks again
            float screenRadius;
            // Both branches give 44.125 at size 7.825, so the radius is continuous there. Size 0
            // gives 5, and the cutoff size 11.7375 gives 24.5625, all before zoom.
            if (spinningBody.radius < 7.825F)
            {
                screenRadius = (spinningBody.radius + 1.0F) * 5.0F * zoom;
            } else
            {
                screenRadius = (15.65F - spinningBody.radius + 1.0F) * 5.0F * zoom;
            }
            if (screenX + screenRadius < 0.0F || screenX - screenRadius > viewWidth || screenY + screenRadius < 0.0F || screenY - screenRadius > viewHeight)
            {
                continue;
            }

            batch.setUniformTransform(screenX, screenY, screenRadius, spinningBody.angle * 100.0f, 0.0F);
            batch.setBufferIndex(getSizeTier(screenRadius));
            batch.drawFan();
            batch.vertexCount = -1;
        }
    }

    public final void updateEffects()
    {
        for (PlayerCell2 drop : world.spawnedCells)
        {
            ParticleSpawner spawner = cellGroups[drop.teamId];
            SpriteEffect sprite = spawner.particleSprites[drop.level];
            // Slot 0 of a spawner with a target is left as it is.
            if (spawner.hasTarget && drop.level == 0)
            {
                continue;
            }

            sprite.needsReset = true;
        }

        Iterator drop = world.eatenDots.iterator();

        while (drop.hasNext())
        {
            Missile bullet = (Missile) drop.next();
            // variant indexes bufferIdsA, so out-of-range values are skipped instead of throwing.
            if (bullet.variant < 0 || bullet.variant >= bufferIdsA.length)
            {
                continue;
            }

            Circle closest = findClosestHitAt(bullet);
            if (closest == null)
            {
                continue;
            }

            float dx = closest.x - bullet.startX;
            float dy = closest.y - bullet.startY;
            float distance = DialogHelper.lengthOf(dy, dy, dx * dx);
            // The 0.1 floor keeps the division finite when the hit sits on the target. Velocity is
            // the direction scaled by 20/distance, so dx 3, dy 4 at distance 5 gives 12, 16.
            float requiredDistance = distance < 0.1F ? 0.1F : distance;
            float velX = dx * 20.0F / requiredDistance;
            float velY = dy * 20.0F / requiredDistance;
            bullets.add(new TrailParticle(bufferIdsA[bullet.variant], world.lastTickMillis, bullet.startX, bullet.startY, velX, velY));
        }

        drop = world.eatenItems.iterator();

        while (drop.hasNext())
        {
            Ornament effect = (Ornament) drop.next();
            Circle closest = findClosestHitAt(effect);
            if (closest != null)
            {
                float dx = closest.x - effect.startX;
                float dy = closest.y - effect.startY;
                float distance = DialogHelper.lengthOf(dy, dy, dx * dx);
                float requiredDistance = distance < 0.1F ? 0.1F : distance;
                float velX = dx * 20.0F / requiredDistance;
                float velY = dy * 20.0F / requiredDistance;
                explosions.add(new EffectParticle((byte) effect.type.ordinal(), effect.variant, effect.palette, effect.startX, effect.startY, velX, velY, world.lastTickMillis));
            }

            // Cleared for every queued projectile, whether or not a hit was found.
            effect.fade = 0.0F;
        }

        long nowMs = world.lastTickMillis;
        float frameTime = frameDelta;
        ParticlePool pool = effectPool;

        // Streaks live for 500 ms and fade out during the last 200 ms
        for (int i = 0; i < 100; i++)
        {
            for (int streakIndex = 0; streakIndex < 5; streakIndex++)
            {
                Spark streak = pool.particles[i][streakIndex];
                long remaining = 500L - (nowMs - streak.startTime);
                if (remaining > 0L)
                {
                    streak.angle -= streak.spin * frameTime;
                    if (remaining < 200L)
                    {
                        streak.color[3] = (float) remaining / 200.0F;
                    }
                }
            }
        }

        for (PlayerCell hit : world.movedBlobs)
        {
            if (hit.state == PlayerCell.CellState.NORMAL && hit.skinStyle != Mode.NORMAL)
            {
                float dx = hit.targetX - hit.x;
                float dy = hit.targetY - hit.y;
                // A hit that moved no more than 1 on both axes spawns no tracer.
                if (!(Math.abs(dx) > 1.0F) && !(Math.abs(dy) > 1.0F))
                {
                    continue;
                }

                long nowMs2 = world.lastTickMillis;
                int slot = hit.teamIndex;
                // Each slot fires at most one tracer per 100 ms and reuses the first of its five
                // streaks idle for over 500 ms. Five streaks at 100 ms spacing cover the 500 ms
                // life. If all are busy, nothing is spawned. The slot must be below 100 to match
                // the streak table scanned above.
                if (slot >= 0 && slot < 100 && nowMs2 - pool.lastSpawnTimes[slot] >= 100L)
                {
                    for (int i = 0; i < 5; i++)
                    {
                        Spark tracer = pool.particles[hit.teamIndex][i];
                        if (nowMs2 - tracer.startTime > 500L)
                        {
                            tracer.startTime = nowMs2;
                            tracer.source = hit;
                            // The spin speed falls between 4π and 8π radians per unit of frame
                            // time.
                            tracer.spin = (pool.R.nextFloat() + 1.0F) * 12.566371f;
                            GameView.toGlColor(tracer.color, hit.colorBorder);
                            tracer.speed = hit.radius * 2.0F;
                            tracer.angle = pool.R.nextFloat() * 6.2831855f;
                            pool.lastSpawnTimes[hit.teamIndex] = nowMs2;
                            break;
                        }
                    }
                }
            }
        }

        Iterator dropIter = deferredTasks.iterator();

        while (dropIter.hasNext())
        {
            SlotAnimation spinner = (SlotAnimation) dropIter.next();
            if (world.lastTickMillis > spinner.endTime)
            {
                // Expired animations are detached from the sprite history and from both spawner
                // references before the iterator removes them. Otherwise the spawner would keep
                // pointing at a dead animation.
                spinner.sprite.history.remove(spinner);
                ParticleSpawner spawner = spinner.cellGroup;
                if (spawner.currentStyle == spinner)
                {
                    spawner.currentStyle = null;
                }

                if (spawner.pendingStyle == spinner)
                {
                    spawner.pendingStyle = null;
                }

                dropIter.remove();
            } else
            {
                // This is the fraction of the lifetime elapsed, so 875 ms into 1750 ms gives 0.5.
                // Removal only happens once simMillis is past endTime, so the last frame can see
                // exactly 1.0.
                float groupStartTime = (float) (world.lastTickMillis - spinner.startTime) / (float) (spinner.endTime - spinner.startTime);
                switch (spinner.effectType)
                {
                    case 3:
                        spinner.offset = 0.0F;
                        if (groupStartTime < 0.33333334F)
                        {
                            float floatVal = groupStartTime * 3.0F;
                            // One full turn while fading and scaling in over the first third. It
                            // holds until 0.75, then fades out over the last quarter; at 0.875 the
                            // alpha is 0.5.
                            spinner.rotation = 3.1415927F * floatVal * 2.0F;
                            spinner.alpha = floatVal;
                            spinner.scale = floatVal;
                        } else if (groupStartTime < 0.75F)
                        {
                            spinner.rotation = 0.0F;
                            spinner.alpha = 1.0F;
                            spinner.scale = 1.0F;
                        } else
                        {
                            spinner.rotation = 0.0F;
                            spinner.alpha = 1.0F - (groupStartTime - 0.75F) / 0.25F;
                            spinner.scale = 1.0F;
                        }
                        break;
                    case 8:
                        spinner.rotation = 0.0F;
                        spinner.offset = 0.0F;
                        spinner.alpha = 1.0F;
                        // Three pulses of scale between 0 and 1. At progress 1/6 the cosine is -1,
                        // so the scale is 1.
                        spinner.scale = (1.0F - StatsHelper.cosineOf(groupStartTime * 3.1415927F * 2.0F * 3.0F)) / 2.0F;
                        break;
                    case 12:
                        spinner.rotation = MathUtil.lerp(groupStartTime, 0.0F, -0.3926991F);
                        spinner.offset = 0.0F;
                        spinner.advance(groupStartTime);
                        break;
                    case 16:
                        spinner.rotation = 0.0F;
                        // This is a sawtooth from 0.05 down to just above -0.05 that repeats every
                        // tenth of the lifetime.
                        spinner.offset = 0.05F - groupStartTime % 0.1F;
                        spinner.advance(groupStartTime);
                        break;
                    case 17:
                        spinner.rotation = 0.0F;
                        spinner.alpha = 1.0F;
                        spinner.scale = 1.0F;
                        if (groupStartTime < 0.5F)
                        {
                            spinner.offset = MathUtil.lerp(groupStartTime * 2.0F, 0.6F, 0.0F);
                        } else
                        {
                            spinner.offset = 0.0F;
                        }
                        break;
                    case 22:
                        spinner.rotation = 0.0F;
                        spinner.offset = 0.0F;
                        if (groupStartTime < 0.16666667F)
                        {
                            float floatVal = groupStartTime * 6.0F;
                            spinner.scale = MathUtil.lerp(floatVal, 1.3F, 0.9F);
                            spinner.alpha = MathUtil.lerp(floatVal, 0.0F, 1.0F);
                        } else
                        {
                            spinner.scale = 0.9F;
                            spinner.alpha = 1.0F;
                        }
                        break;
                    case 24:
                        spinner.rotation = 0.0F;
                        spinner.offset = 0.0F;
                        spinner.alpha = MathUtil.lerp(groupStartTime, 1.0F, 0.0F);
                        spinner.scale = MathUtil.lerp(groupStartTime, 1.0F, 0.0F);
                        break;
                    case 28:
                        spinner.rotation = 0.0F;
                        spinner.alpha = 1.0F;
                        spinner.scale = 1.0F;
                        if (groupStartTime < 0.16666667F)
                        {
                            spinner.offset = MathUtil.lerp(groupStartTime * 6.0F, -0.9F, 0.0F);
                        } else
                        {
                            spinner.offset = 0.0F;
                        }
                        break;
                    case 30:
                        spinner.rotation = 0.0F;
                        spinner.offset = 0.0F;
                        if (groupStartTime < 0.25F)
                        {
                            spinner.alpha = groupStartTime * 2.0F;
                            // Scale reaches 1.25 at progress 0.25 and eases back to 1 at 0.5.
                            // Alpha rises as 2t, reaching 1 at 0.5.
                            spinner.scale = groupStartTime * 5.0F;
                        } else if (groupStartTime < 0.5F)
                        {
                            spinner.alpha = groupStartTime * 2.0F;
                            spinner.scale = MathUtil.lerp((groupStartTime - 0.25F) * 4.0F, 1.25F, 1.0F);
                        } else if (groupStartTime < 0.75F)
                        {
                            spinner.alpha = 1.0F;
                            spinner.scale = 1.0F;
                        } else
                        {
                            spinner.alpha = 1.0F - (groupStartTime - 0.75F) / 0.25F;
                            spinner.scale = 1.0F;
                        }
                        break;
                    case 69:
                        spinner.rotation = 0.0F;
                        spinner.offset = 0.0F;
                        // Toggles 20 times over the lifetime, giving 10 on/off cycles. At 1750 ms
                        // each state lasts 87.5 ms.
                        spinner.alpha = (int) (groupStartTime * 20.0F) % 2 == 0 ? 1.0F : 0.0F;
                        spinner.scale = 1.0F;
                        break;
                    case 76:
                        spinner.rotation = 0.0F;
                        spinner.offset = 0.0F;
                        spinner.alpha = MathUtil.lerp(groupStartTime, 0.0F, 1.0F);
                        spinner.scale = 1.0F;
                        break;
                    case 78:
                        spinner.rotation = 0.0F;
                        spinner.offset = MathUtil.lerp(groupStartTime, 0.0F, -0.5F);
                        spinner.advance(groupStartTime);
                        break;
                    case 89:
                        game.Player army = spinner.army;
                        PlayerCell2 unit = spinner.unit;
                        Circle target = findClosestHit(unit, army, 5.0F);
                        if (target != null)
                        {
                            float dx = target.x - unit.x;
                            float dy = target.y - unit.y;
                            // Aims at the nearest hit within 5, offset by a quarter turn. If none
                            // is found, phase keeps its previous value.
                            spinner.rotation = StatsHelper.atan2Angle(dy, dx) - 1.5707964F;
                        }

                        spinner.offset = 0.0F;
                        spinner.advance(groupStartTime);
                        break;
                    default:
                        spinner.rotation = 0.0F;
                        spinner.offset = 0.0F;
                        spinner.advance(groupStartTime);
                }
            }
        }

        if (hasParticles)
        {
            for (EmotePacket typedeffect : world.emotes)
            {
                // Only an upper bound is checked here, so a group of 0 passes.
                if ((typedeffect.emoteId - 1) >= abilityIcons.length)
                {
                    continue;
                }

                long startMs = world.lastTickMillis;
                game.Player army = world.players[typedeffect.posX];
                if (activeEffects.contains((army.playerId)))
                {
                    continue;
                }

                ParticleSpawner spawner = cellGroups[typedeffect.posX];
                SpriteEffect sprite = spawner.particleSprites[typedeffect.posY];
                // Animations from the heal queue last 1750 ms, so endTime never equals startTime
                // here.
                SlotAnimation spinner = new SlotAnimation(army, spawner, army.cells[typedeffect.posY], sprite, startMs, startMs + 1750L, typedeffect.emoteId);
                deferredTasks.add(spinner);
                sprite.history.add(spinner);
                // Both values are always drawn, so each reference is set independently at 50%, and
                // both or neither can happen.
                boolean setCurrent = random.nextBoolean();
                boolean setPending = random.nextBoolean();
                if (setCurrent)
                {
                    spawner.currentStyle = spinner;
                }

                if (setPending)
                {
                    spawner.pendingStyle = spinner;
                }

                int value = typedeffect.timestamp;
                // An id of 0 applies nothing, and only groups 80 and 88 use the value.
                if (value != 0 && showNames)
                {
                    if (typedeffect.emoteId == 80)
                    {
                        spawner.rotation.setIconId(value);
                    }

                    if (typedeffect.emoteId == 88)
                    {
                        spawner.alphaPulse.setIconId(value);
                    }
                }
            }
        }

        Iterator bulletIter = bullets.iterator();
        while (bulletIter.hasNext())
        {
            TrailParticle bullet = (TrailParticle) bulletIter.next();
            // Position is recomputed from the start point each frame instead of accumulated, so
            // frame rate does not change the path. The particle lives 75 ms; at speed 20 it
            // travels 1.5.
            float elapsed = (float) (world.lastTickMillis - bullet.startTime) / 1000.0F;
            if (elapsed < 0.075F)
            {
                bullet.x = bullet.velX * elapsed + bullet.startX;
                bullet.y = bullet.velY * elapsed + bullet.startY;
            } else
            {
                bulletIter.remove();
            }
        }

        Iterator explosionIter = explosions.iterator();
        while (explosionIter.hasNext())
        {
            EffectParticle explosion = (EffectParticle) explosionIter.next();
            float elapsed = (float) (world.lastTickMillis - explosion.startTime) / 1000.0F;
            if (elapsed < 0.075F)
            {
                explosion.x = explosion.velX * elapsed + explosion.startX;
                explosion.y = explosion.velY * elapsed + explosion.startY;
            } else
            {
                explosionIter.remove();
            }
        }

        if (drawQueue.size() > 0)
        {
            // Once 2500 ms pass since lastEffectTime, the whole queue is dropped before the update
            // loop runs.
            if ((float) (world.lastTickMillis - lastEffectTime) > 2500.0F)
            {
                drawQueue.clear();
            }

            for (Object obj : drawQueue)
            {
                Bot bot = (Bot) obj;
                float deltaX = frameDelta;
                // Unlike the trails, these accumulate by frameDelta each frame.
                bot.x += bot.velX * deltaX;
                bot.y += bot.velY * deltaX;
                bot.angle += bot.angularVelocity * deltaX;
            }
        }

        game.Player[] armies = world.players;
        int armiesLen = armies.length;
        for (int i = 0; i < armiesLen; ++i)
        {
            game.Player aArmy = armies[i];

            if (aArmy.spinRateA > 0.0f)
            {
                // The spawner is chosen by the player's slotIndex, not by its position in the
                // array.
                ParticleSpawner spawner = cellGroups[aArmy.slotIndex];
                spawner.velocityX += StatsHelper.clampMaxOne(aArmy.spinRateA, 0.0f) * frameDelta * 3.1415927f * 2.0f * 2.0f;
                // A single subtraction keeps the phase below 2π only when one step adds less than
                // 2π.
                if (spawner.velocityX >= 6.2831855f)
                {
                    spawner.velocityX -= 6.2831855f;
                }
            }

            if (aArmy.spinRateB > 0.0f)
            {
                ParticleSpawner spawner = cellGroups[aArmy.slotIndex];
                spawner.velocityY += StatsHelper.clampMaxOne(aArmy.spinRateB, 0.0f) * frameDelta * 3.1415927f * 2.0f * 2.0f;
                if (spawner.velocityY >= 6.2831855f)
                {
                    spawner.velocityY -= 6.2831855f;
                }
            }
        }
    }

    /**
     * Draws a textured quad centred on a world position.
     * Skipped when it lies completely outside the viewport.
     */
    public final void drawSprite(float worldX, float worldY, float width, float height, float alpha) {
        game.Player camera = camera2;

        // Camera transform: translate then scale
        float screenX = (worldX - camera.centerX) * zoom + panX;
        // The Y axis is flipped: a larger world Y gives a smaller screen Y. The result is then
        // offset by the pan.
        float screenY = (camera.centerY - worldY) * zoom + panY;
        float scaledHalfW = width / 2.0f * zoom;
        float scaledHalfH = height / 2.0f * zoom;

        // The quad is culled only when it lies entirely past one edge. A partly visible quad is
        // still drawn.
        if (screenX + scaledHalfW < 0 || screenX - scaledHalfW > viewWidth
                || screenY + scaledHalfH < 0 || screenY - scaledHalfH > viewHeight) {
            return;
        }

        // UVs are shrunk by a tenth of the size on each side
        float u0 = width / 10.0f, v0 = height / 10.0f;
        float u1 = 1 - u0, v1 = 1 - v0;

        // Custom UVs for this draw call (two triangles)
        float[] cropUvsFinal = new float[12];
        // Six vertices of two floats each. The two triangles share the diagonal from (u1,v0) to
        // (u0,v1).
        cropUvsFinal[0] = u1; cropUvsFinal[1] = v0;
        cropUvsFinal[2] = u0; cropUvsFinal[3] = v0;
        cropUvsFinal[4] = u0; cropUvsFinal[5] = v1;
        cropUvsFinal[6] = u1; cropUvsFinal[7] = v0;
        cropUvsFinal[8] = u0; cropUvsFinal[9] = v1;
        cropUvsFinal[10] = u1; cropUvsFinal[11] = v1;

        // clear() resets the position so the put starts at index 0. The buffer must hold at least
        // 12 floats, or the put overflows.
        labelBuffer.clear();
        labelBuffer.put(cropUvsFinal);
        // The put leaves the position after the last UV. Rewinding it lets the program read from
        // the first coordinate.
        labelBuffer.position(0);

        borderPass.setVertices(labelBuffer);
        borderPass.setTransformUnrotated(screenX, screenY, scaledHalfW, scaledHalfH, 0.996f);
        borderPass.setColorAlpha(baseColor, alpha);
        borderPass.draw();
    }

    /**
     * Computes the camera target (leader position) and line width for zoom.
     */
    public final void updateTarget() {
        GameWorld g = world;
        game.Player activeUnit = g.getLocalPlayer();
        int previousUnitIndex = (activeUnit != null) ? activeUnit.slotIndex : -1;
        int index = g.spectatedId;
        game.Player[] units = g.players;

        // Precedence: an in-range explicit index, then -2 for an automatic pick, then the active
        // unit's index, then dummyPlayer. camera2 is never null after this chain.
        if (index >= 0 && index < units.length) {
            // Selected a specific unit by explicit index
            camera2 = units[index];
        } else if (index == -2) {
            // Automatic pick
            camera2 = GameWorld.findLeader(units);
            if (camera2 == null) camera2 = GameWorld.dummyPlayer;
        } else if (previousUnitIndex >= 0 && previousUnitIndex < units.length) {
            // Fallback to currently controlled active unit
            camera2 = units[previousUnitIndex];
        } else {
            camera2 = GameWorld.dummyPlayer;
        }

        // Whether the camera follows a unit other than the active one
        boolean mgr = (camera2 != activeUnit);
        if (hideFocused != mgr) {
            hideFocused = mgr;
        }

        // This only ever sets the flag. Nothing here clears it again.
        if (camera2 != GameWorld.dummyPlayer && mgr) {
            hasBackground2 = true;
        }

        // Reset the view smoothing of all players except the followed one
        for (game.Player unit : g.players) {
            if (unit != camera2) {
                unit.resetViewSmoothing();
            }
        }

        // Each slot becomes -1 only when its toggle is on and its matching bitmap is loaded.
        // Otherwise the slot is 0.
        if (!hideFocused) {
            if (isAntialiased && backgroundBitmap != null) {
                camera2.skinId = -1;
            } else {
                camera2.skinId = 0;
            }
            if (isSsaoEnabled && bgBitmap2 != null) {
                camera2.altSkinId = -1;
            } else {
                camera2.altSkinId = 0;
            }
            if (isDepthOfField && bgBitmap3 != null) {
                camera2.petSkin = -1;
            } else {
                camera2.petSkin = 0;
            }
            if (isBloomEnabled && bgBitmap4 != null) {
                camera2.secondPetSkin = -1;
            } else {
                camera2.secondPetSkin = 0;
            }
            if (isMotionBlur && bgBitmap5 != null) {
                camera2.particleVariant = -1;
            } else {
                camera2.particleVariant = 0;
            }
        }

        lineWidth = camera2.updateViewSize(g.arenaSize, false);
        // fixedCenter overrides the computed bounds with a third of the cell size.
        if (fixedCenter) {
            lineWidth = g.arenaSize / 3.0f;
        }

        GameMode currentMode = g.mode;
        // Width the camera moves towards
        float targetWidth;

        // --- GAME SPECIFIC CAMERA LOGIC ---
        if (currentMode == GameMode.CAMPAIGN || currentMode == GameMode.CAMPAIGN_2) {
            if (g.countdown <= 0) {
                anchor = GameWorld.dummyPlayer;
                float mid = (g.arenaSize / 2.0f);
                // dummyPlayer is shared, so this moves that shared object to the map centre.
                // Current and previous positions are set together.
                anchor.x = anchor.startX = mid;
                anchor.y = anchor.startY = mid;
            } else {
                anchor = null;
            }
            targetWidth = g.arenaSize;

        } else if (currentMode == GameMode.SOCCER) {
            // The order of these checks matters. -25 also passes <= -10, so the -20 test must come
            // first. blobs needs at least two entries.
            if (g.countdown <= -20) {
                anchor = g.teams[1];
                targetWidth = 200;
            } else if (g.countdown <= -10) {
                anchor = g.teams[0];
                targetWidth = 200;
            } else if (g.countdown <= 0) {
                anchor = GameWorld.dummyPlayer;
                targetWidth = g.arenaSize;
                float mid = (targetWidth / 2.0f);
                anchor.x = anchor.startX = mid;
                anchor.y = anchor.startY = mid;
            } else {
                anchor = null;
                targetWidth = g.arenaSize;
            }

        } else if (currentMode == GameMode.CTF) {
            // The index is bounded by blobCount, not by blobs.length.
            if (g.focusIndex >= 0 && g.focusIndex < g.teamCount) {
                anchor = g.teams[g.focusIndex];
                targetWidth = 150;
            } else {
                targetWidth = g.arenaSize;
                anchor = null;
            }

        } else {
            if (g.focusIndex >= 0 && g.countdown <= 0) {
                if (g.teamCount > 0) {
                    anchor = GameWorld.dummyPlayer;
                    targetWidth = g.arenaSize;
                    // Only the current position is centred here, not the previous one.
                    anchor.y = anchor.x = targetWidth / 2.0f;
                } else {
                    if (g.focusIndex < g.players.length) {
                        game.Player focused = g.players[g.focusIndex];
                        anchor = focused;
                        targetWidth = focused.updateViewSize(g.arenaSize, true);
                    } else {
                        targetWidth = g.arenaSize;
                        anchor = null;
                    }
                }
            } else {
                anchor = null;
                targetWidth = g.arenaSize;
            }
        }

        // --- SMOOTH CAMERA TRANSITION ---
        if (anchor != null) {
            if (anchor instanceof game.Player) ((game.Player) anchor).updateViewSize(world.arenaSize, false);

            float cam = g.countdown;
            // Folds the -20 and -10 bands onto the same phase ranges. Example: -23 becomes -3,
            // which starts the zoom-out.
            if (cam <= -20) cam += 20;
            else if (cam <= -10) cam += 10;

            // animState restarts animTime whenever the phase changes. Each phase then starts its
            // timer from zero.
            if (cam <= -3) {
                // Move from the anchor out to the whole map
                if (animState != 3) {
                    animTime = 0.0f;
                    animState = 3;
                }
                // Over two seconds, t runs from 0 to 1, from the anchor view to the whole map.
                float t = animTime / 2.0f;
                // camera2 is the followed player itself. These writes move that object's centerX and
                // centerY.
                camera2.centerX = MathUtil.lerp(t, anchor.x, g.arenaSize / 2.0f);
                camera2.centerY = MathUtil.lerp(t, anchor.y, world.arenaSize / 2.0f);
                lineWidth = MathUtil.lerp(t, targetWidth, world.arenaSize);

                animTime += world.frameDelta;
                if (animTime > 2.0f) animTime = 2.0f;
            } else if (cam <= -1) {
                // Holding on the anchor
                if (animState != 2) {
                    animTime = 0.0f;
                    animState = 2;
                }

                camera2.centerX = anchor.x;
                camera2.centerY = anchor.y;
                lineWidth = targetWidth;

                animTime += g.frameDelta;
                if (animTime > 2.0f) animTime = 2.0f;
            } else if (cam <= 0) {
                // Moving towards the anchor
                if (animState != 1) {
                    animTime = 0.0f;
                    animState = 1;
                }

                // The lerp starts from the camera's current value each frame, so the approach
                // compounds. At animTime 1 the camera lands exactly on the anchor.
                camera2.centerX = MathUtil.lerp(animTime, camera2.centerX, anchor.x);
                camera2.centerY = MathUtil.lerp(animTime, camera2.centerY, anchor.y);
                lineWidth = MathUtil.lerp(animTime, lineWidth, targetWidth);

                animTime += world.frameDelta;
                if (animTime > 1.0f) animTime = 1.0f;
            } else {
                animState = 0;
                animTime = 0.0f;
            }
        } else {
            animState = 0;
            animTime = 0.0f;
        }

        if (animator2 != null) {
            lineWidth *= 1.104f;
        }
        // Example: baseScale 1000 and lineWidth 200 give zoom 5. A zero or negative width would
        // divide badly, so 1 is used instead.
        if (lineWidth > 0) {
            zoom = baseScale / lineWidth;
        } else {
            zoom = 1.0f; // Fallback to prevent NaN/Infinity
        }

        // FPS camera updates
        if (animator2 != null) {
            float targetPitch = (activeUnit != null) ? MathUtil.safeSqrt(activeUnit.inputX * activeUnit.inputX + activeUnit.inputY * activeUnit.inputY) : 0.0f;
            float dirInput = (activeUnit != null) ? -MathUtil.angleOf(activeUnit.inputY, activeUnit.inputX) : 0.0f;
            cameraTargetY = DialogHelper.smooth(targetPitch, cameraTargetY, 0.1f, cameraTargetY);

            // Wrap-around angular interpolation
            while (dirInput - cameraTargetZ > 3.1415927f) dirInput -= 6.2831855f;
            while (dirInput - cameraTargetZ < -3.1415927f) dirInput += 6.2831855f;
            float finalDir = (dirInput - cameraTargetZ) * 0.1f + cameraTargetZ;
            cameraTargetZ = finalDir;

            DepthState animator = animator2;
            float tilt = StatsHelper.clampMaxOne(cameraTargetY, 0.0f);
            animator.viewWidth = viewWidth;
            animator.viewHeight = viewHeight;
            animator.shake = cameraShake;
            // The aspect argument equals viewWidth / viewHeight.
            Matrix.perspectiveM(animator.projectionMatrix, 0, 36.0f, 1.0f / (viewHeight / viewWidth), -1.0f, 1.0f);
            Matrix.rotateM(animator.viewMatrix, 0, animator.baseMatrix, 0, cameraForwardOffset * tilt,
                    StatsHelper.cosineOf(finalDir), StatsHelper.sineOf(finalDir), 0.0f);
            Matrix.multiplyMM(animator.mvpMatrix, 0, animator.projectionMatrix, 0, animator.viewMatrix, 0);
        }
    }

    /** Draws an outline centred on a world position, skipped when off screen. */
    public final void drawOutline(float worldX, float worldY, float width, float height) {
        game.Player camera = camera2;

        float screenX = (worldX - camera.centerX) * zoom + panX;
        float screenY = (camera.centerY - worldY) * zoom + panY;

        float scaledHalfW = width / 2.0f * zoom;
        float scaledHalfH = height / 2.0f * zoom;

        if (screenX + scaledHalfW < 0 || screenX - scaledHalfW > viewWidth
                || screenY + scaledHalfH < 0 || screenY - scaledHalfH > viewHeight) {
            return;
        }

        batch.setFullTransform(screenX, screenY, scaledHalfW, scaledHalfH, 0f, 0f);
        batch.draw();
    }

	/**
	 * Refreshes each army's cell group and sprites. Once the surface is ready, it also dents every
	 * cell outline against edges, walls, other cells and spinning bodies, then springs the outline
	 * back.
	 */
	public final void updateCells() {
		// Camera position (world-space) for this frame
		float camX = camera2.centerX;
		float camY = camera2.centerY;

		// 1) Per-army update of the cell group and its sprites
		int catalogIndex = 0;
		while (true) {
			GameWorld battle = world;
			if (catalogIndex >= battle.players.length) {
				break;
			}

			game.Player unit = battle.players[catalogIndex];
			// Groups are indexed by the army's own index and sprites by each cell's slot, not by
			// loop position.
			ParticleSpawner spawner = cellGroups[unit.slotIndex];

			// Without detail mode only the primary skin is used
			if (!detailed) {
				// The reset is stored on the army itself, not just used for this frame's choice.
				unit.skinPhase = 0;
			}

			spawner.kind = unit.skinPhase == 0 ? unit.skin : unit.altSkin;
			spawner.palette = unit.skinColors;
			// This is cleared every frame, so isStarted is true only on the frame an army goes
			// from no cells to some.
			spawner.isStarted = false;

			// The army has cells again: flag the group and reset its particle timers
			if (spawner.phase == 0 && unit.cellCount > 0) {
				spawner.isStarted = true;
				// Both this reset and the countdown in step 3 assume particles holds at least 16
				// entries.
				for (int i = 0; i < 16; i++) spawner.particles[i].size = 0.0F;
			}
			if (spawner.hasTarget && spawner.phase == 0 && unit.cellCount > 0) {
				spawner.active = true;
			}

			// Remember the cell count for the next frame
			spawner.phase = unit.cellCount;

			// 2) Per-cell sprite update
			int itemIndex = 0;
			while (true) {
				PlayerCell2[] players = unit.cells;
				if (itemIndex >= players.length) {
					break;
				}

				PlayerCell2 particleItem = players[itemIndex];
				SpriteEffect particleSprite = spawner.particleSprites[particleItem.level];

				// The slot stays in place; clearing active also keeps the sprite out of steps 4 to
				// 6.
				if (particleItem.isStopped()) {
					// Removed cells are not drawn
					particleSprite.active = false;
				} else {
					// Screen position and size of the cell
					float screenX = offsetX + (particleItem.x - camX) * zoom;
					// Screen y grows downward, so world y is subtracted. Example: offsetX 100,
					// camX 50, x 60 and zoom 2 give screenX 120.
					float screenY = offsetY + (camY - particleItem.y) * zoom;
					// The visibility test below allows this radius on each side, so cells partly
					// inside the view still count as on-screen.
					float screenSize = zoom * particleItem.radius;

					// Is the cell roughly on-screen?
					boolean onscreen =
							!(screenX + screenSize < 0.0F) &&
									!(screenX - screenSize > viewWidth) &&
									!(screenY + screenSize < 0.0F) &&
									!(screenY - screenSize > viewHeight);

					// Some skin kinds link their sprite to a nearby cell's sprite
					SpriteEffect sourceSprite = null;
					if (onscreen) {
						// The switch matches on enum ordinals, so inserting or reordering
						// constants in that enum changes which kinds link sprites.
						switch (spawner.kind.ordinal()) {
							case 860:
							case 861:
							case 862: {
								// only cells whose group has a linked kind qualify
								PlayerCell2 hit = findClosestHit(particleItem, unit, 5.0F);
								// Groups are refreshed in army order. For armies later in the
								// list, this reads the kind and sprite left from the previous
								// frame.
								if (hit != null && AvatarUtils.linkedKinds.contains(cellGroups[hit.teamId].kind)) {
									sourceSprite = cellGroups[hit.teamId].particleSprites[hit.level];
								}
								break;
							}
							case 823:
							case 1021: {
								// any close cell qualifies
								PlayerCell2 hit2 = findClosestHit(particleItem, unit, 4.0F);
								if (hit2 != null) {
									sourceSprite = cellGroups[hit2.teamId].particleSprites[hit2.level];
								}
								break;
							}
						}
					}

					int sizePx = getSizeTier(screenSize);

					// Is this cell among the highlighted ones?
					boolean highlighted;
					GameWorld battleState = this.world;
					// The set is read under the engine's monitor, which any code changing
					// highlightedCells must also hold.
					synchronized (battleState) {
						if (battleState.highlightedCells.size() == 0) {
							highlighted = false;
						} else {
							highlighted = battleState.highlightedCells.contains(particleItem);
						}
					}

					// Update the cell's sprite
					particleSprite.update(
							spawner,
							screenX, screenY, screenSize,
							onscreen,
							sizePx,
							unit.itemType,                    // active item type for this unit
							particleItem.x, particleItem.y, particleItem.radius,
							this.isSurfaceReady,
							(unit.slotIndex == camera2.slotIndex) && !hideFocused, // focus flag
							MathUtil.angleOf(camera2.inputY, camera2.inputX),
							fixedStepCount,
							frameDelta,
							highlighted,
							sourceSprite,
							this.frameTimeScale,
							particleItem.angle
					);
				}

				itemIndex++;
			}

			// Flags and resources handed to the cell group for drawing this army
			boolean useFastPath = fastPath && detailed && ((camera2.cellCount > 0) || world.deathTimer > 0.0F) && world.activeCount > 0;
			boolean isUsingCamera = unit == camera2 && !hideFocused;
			boolean useDetailed = detailed;
			boolean useAntiAliasing = isAntialiased;
			boolean useBloomEffect = isBloomEnabled;
			boolean showDebugPhysics = this.debugMode;
			float deltaTimeMs = frameDelta;
			boolean useMotionBlur = isMotionBlur;
			boolean useDepthOfField = isDepthOfField;
			boolean isViewInitialized = initialized;
			boolean isUnitFocused = camera2.target == unit;
			boolean showMinimap = world.minimapData != null;
			boolean useCeilingDimensions = isSsaoEnabled;
			float animationScale = this.frameTimeScale;

			// Push visual state & tuning knobs into the cell group
			spawner.updateUnit(
					unit,
					useFastPath,
					isUsingCamera,
					fastPath,
					useDetailed,
					useAntiAliasing,
					useBloomEffect,
					backgroundBitmap,
					bgBitmap2,
					showLabels,
					showGrid,
					showNames,
					loadedTextureNames,
					hiddenIds,
					showDebugPhysics,
					deltaTimeMs,
					useMotionBlur,
					bgBitmap3,
					useDepthOfField,
					bgBitmap4,
					isViewInitialized,
					hiddenSet,
					isUnitFocused,
					showMinimap,
					bgBitmap5,
					useCeilingDimensions,
					isCapturing,
					resources,
					isPaintingOverlay,
					(this.world.mode == GameMode.TEAMS)
							? unit.team.type
							: 0,
					world.mode,
					isFlipped,
					fixedStepCount,
					activeEffects,
					isLogging,
					animationScale
			);

			// 3) Let the group's particle timers run down
			float stepSize = frameDelta;
			int p = 0;
			while (true) {
				if (p >= 16) {
					break;
				}
				Particle particle = spawner.particles[p];
				float h = particle.size;
				if (h > 0.0F) {
					// Size runs down by frameDelta·initialSize/1.25 and is floored at 0. Example:
					// frameDelta 0.5 with initialSize 1 takes 0.4 off per frame.
					float newH = h - ((stepSize * particle.initialSize) / 1.25f);
					particle.size = newH;
					if (newH < 0.0F) {
						particle.size = 0.0F;
					}
				}
				p++;
			}

			catalogIndex++;
		}

		// 4) Soft-body deformation of the cell outlines (only once the surface is ready)
		if (isSurfaceReady) {
			int unitPassIndex = 0;

			// 4a) Pushes from the arena edge, walls, other cells and bodies
			while (true) {
				if (unitPassIndex >= world.players.length) {
					break;
				}

				game.Player unit = world.players[unitPassIndex];
				int particleIndex = 0;
				while (true) {
					PlayerCell2[] players = unit.cells;
					if (particleIndex >= players.length) {
						break;
					}

					PlayerCell2 particleRow = players[particleIndex];
					if (!particleRow.isStopped()) {
						ParticleSpawner spawnerForUnit = cellGroups[unit.slotIndex];
						SpriteEffect renderedEffect = spawnerForUnit.particleSprites[particleRow.level];

						if (renderedEffect.active) {

							// --- A) Arena boundaries (square or circle) ---
							float limitRight, limitBottom, limitTop, markerLeft;

							if (world.mode == GameMode.X6) {
								// circle arena: push against the nearest point of the rim
								limitRight = (world.arenaSize / 2.0F);
								limitBottom = limitRight;

								// Here limitRight and limitBottom both hold the arena center, not
								// edges. The push line runs through the nearest rim point,
								// perpendicular to the vector from the cell to it.
								float angleFromCenter = StatsHelper.atan2Angle(particleRow.y - limitRight, particleRow.x - limitBottom);
								limitTop = DialogHelper.circleX(angleFromCenter, limitBottom, limitRight);
								markerLeft = ViewHelpers.mapScaleOffset(angleFromCenter, limitBottom, limitRight);

								float deltaX = limitTop - particleRow.x;
								float deltaY = markerLeft - particleRow.y;

								limitPolygonPush(renderedEffect, particleRow, particleRow.radius * 0.5F, deltaX, deltaY, deltaX * deltaX + deltaY * deltaY);

							} else {
								// square arena: a centered inner square or the whole map
								if (world.mode == GameMode.X2 || world.mode == GameMode.ROYALEDUO) {
									// Example: arenaSize 1000 and currentSize 600 give bounds 200 to
									// 800. The same pair bounds both x and y, so the area is
									// square.
									limitRight = ((world.arenaSize - world.currentSize) / 2.0F);
									limitBottom = limitRight + world.currentSize;
								} else {
									limitRight = 0.0F;
									limitBottom = limitRight + world.arenaSize;
								}

								// x edges
								if (particleRow.x - particleRow.radius < limitRight) {
									// Edges use the same line form q·n = value; with normal (-1,
									// 0) this is q.x = limitRight - x, which is the left edge
									// itself.
									limitPolygonPush(renderedEffect, particleRow, particleRow.radius * 0.5F, -1.0F, 0.0F, particleRow.x - limitRight);
								}
								if (particleRow.x + particleRow.radius > limitBottom) {
									limitPolygonPush(renderedEffect, particleRow, particleRow.radius * 0.5F, 1.0F, 0.0F, limitBottom - particleRow.x);
								}

								// y edges
								if (particleRow.y - particleRow.radius < limitRight) {
									limitPolygonPush(renderedEffect, particleRow, particleRow.radius * 0.5F, 0.0F, -1.0F, particleRow.y - limitRight);
								}
								if (particleRow.y + particleRow.radius > limitBottom) {
									limitPolygonPush(renderedEffect, particleRow, particleRow.radius * 0.5F, 0.0F, 1.0F, limitBottom - particleRow.y);
								}
							}

							// --- B) Walls: push against the nearest point of each touching wall segment ---
							int wallIndex = 0;
							while (true) {
								if (wallIndex >= world.debris.length) {
									break;
								}
								Segment tooling = world.debris[wallIndex];

								if (tooling.overlapsCurrent(particleRow)) {
									float segDX = tooling.curBX - tooling.startX;
									float segDY = tooling.curBY - tooling.startY;
									float denom = segDX * segDX + segDY * segDY;

									float segTx;  // nearest point on the wall segment
									float segTy;  // nearest point on the wall segment

									// Projection parameter along the wall, clamped to the segment
									// below. Example: a wall from (0,0) to (10,0) and a cell at
									// (4,3) give t 0.4, nearest point (4,0), push (0,-3) and value
									// 9.
									float tParam = ((particleRow.x - tooling.startX) * segDX + (particleRow.y - tooling.startY) * segDY) / denom;
									if (tParam < 0.0F) {
										segTx = tooling.startX;
										segTy = tooling.startY;
									} else if (tParam > 1.0F) {
										segTx = tooling.curBX;
										segTy = tooling.curBY;
									} else {
										segTx = tooling.startX + segDX * tParam;
										segTy = tooling.startY + segDY * tParam;
									}

									// vector pointing from center to that nearest point
									float pushX = segTx - particleRow.x;
									float pushY = segTy - particleRow.y;

									// Same line form as the cell case: q·(pushX, pushY) = |push|²
									// is the line through the nearest wall point, perpendicular to
									// the push vector.
									limitPolygonPush(renderedEffect, particleRow, particleRow.radius * 0.5F, pushX, pushY, (pushX * pushX + pushY * pushY));
								}
								wallIndex++;
							}

							// --- C) Cells pressing against other cells ---
							int targetUnitIndex = 0;
							while (true) {
								if (targetUnitIndex >= world.players.length) {
									break;
								}
								game.Player targetUnit = world.players[targetUnitIndex];

								int targetParticleIndex = 0;
								while (true) {
									PlayerCell2[] targetPlayers = targetUnit.cells;
									if (targetParticleIndex >= targetPlayers.length) {
										break;
									}

									PlayerCell2 targetParticle = targetPlayers[targetParticleIndex];

									if (targetParticle.isStopped()) {
										targetParticleIndex++;
										continue;
									}
									if ((targetParticle != particleRow) && particleRow.overlapsCurrent(targetParticle)) {

										float dx = particleRow.x - targetParticle.x;
										float dy = particleRow.y - targetParticle.y;
										float dist2 = dx * dx + dy * dy;

										// The pair is skipped when distanceSquared is below either
										// cell's squared radius.
										if (!(particleRow.distanceSquared < particleRow.radius * particleRow.radius)
												&& !(particleRow.distanceSquared < targetParticle.radius * targetParticle.radius)) {

											float r1 = particleRow.radius;
											float r2 = targetParticle.radius;

											Segment[] wallsFullList = world.debris;
											int frame = frameIndex;

											// cells on different sides of a wall don't press against each other
											boolean sharesSides = true;
											if (wallsFullList.length != 0) {
												// cache the side of every wall each cell lies on, once per frame
												LobbyAccess[] mySides = particleRow.wallSides;
												// wallSides is refreshed at most once per frame,
												// keyed on frameIndex, and must hold at least
												// walls.length entries. An OPEN side never counts as
												// separating.
												if (particleRow.sideCacheFrame != frame) {
													for (int w = 0; w < wallsFullList.length; w++) {
														mySides[w] = wallsFullList[w].classifyCurrentSide(particleRow.x, particleRow.y);
													}
													particleRow.sideCacheFrame = frame;
												}

												LobbyAccess[] targetSides = targetParticle.wallSides;
												if (targetParticle.sideCacheFrame != frame) {
													for (int w = 0; w < wallsFullList.length; w++) {
														targetSides[w] = wallsFullList[w].classifyCurrentSide(targetParticle.x, targetParticle.y);
													}
													targetParticle.sideCacheFrame = frame;
												}

												// check if any wall separates
												for (int w = 0; w < mySides.length; w++) {
													if (mySides[w] != LobbyAccess.OPEN && targetSides[w] != LobbyAccess.OPEN && mySides[w] != targetSides[w]) {
														sharesSides = false;
														break;
													}
												}
											}

											if (sharesSides) {

												// In cell-relative coordinates q, the line
												// q·(heightScale, depthScale) = intersectionDiameter
												// is the radical line of the two circles. Example:
												// r1 3, r2 2, distance 4 gives value 21 and normal
												// length 8, so the line sits 2.625 from this cell's
												// center, toward the other cell.
												float intersectionDiameter = r1 * r1 - r2 * r2 + dist2;

												boolean fullyCollapsed = false;

												// a bigger cell is not dented by a cell whose center lies well inside it
												if ((r1 > r2) && (StatsHelper.safeSqrt(dist2) - particleRow.radius < r2 * 0.5F)) {
													// This applies only when this cell is strictly
													// larger; with equal radii both cells are dented.
													fullyCollapsed = true;
												}

												if (!fullyCollapsed) {
													// Cells smaller than PlayerCell2.MIN_SIZE are pushed as
													// if they had that radius.
													float effectiveRadius = particleRow.radius < PlayerCell2.MIN_SIZE
															? PlayerCell2.MIN_SIZE
															: particleRow.radius;

													float heightScale = 2.0F * (targetParticle.x - particleRow.x);
													float depthScale = 2.0F * (targetParticle.y - particleRow.y);

													limitPolygonPush(renderedEffect, particleRow, effectiveRadius * 0.5F, heightScale, depthScale, intersectionDiameter);
												}
											}
										}
									}

									targetParticleIndex++;
								}
								targetUnitIndex++;
							}

							// --- D) Nearby spinning bodies pull the outline points ---
							int bodyIndex = 0;
							while (true) {
								BlackHole targetBody;
								if (bodyIndex < world.blackHoles.length) {
									targetBody = world.blackHoles[bodyIndex];
								} else {
									break;
								}
								if (!(targetBody.radius <= 0.0F) && particleRow.overlapsCurrentWithMargin(targetBody, -15.65F)) {

									for (int pointIndex = 0; pointIndex < renderedEffect.vertexCount; pointIndex++) {
										// Outline offsets are scaled by zoom so the points share
										// units with the body position.
										float worldX = particleRow.x + renderedEffect.smoothX[pointIndex] * zoom;
										float worldY = particleRow.y + renderedEffect.smoothY[pointIndex] * zoom;

										// falloff by the sum of the absolute cubed deltas
										float dxB = targetBody.x - worldX;
										float dyB = targetBody.y - worldY;
										// factor is min(0.05, 30/repel), so the pull stays at 0.05
										// for repel up to 600 and falls off between 600 and the
										// cutoff.
										float repel = Math.abs(dxB * dxB * dxB) + Math.abs(dyB * dyB * dyB);

										if (repel < 30664.295F) {
											if (repel < 1.0F) {
												repel = 1.0F;
											}
											float invRepel = 30.0F / repel;
											float factor = invRepel > 0.05F ? 0.05F : invRepel;
											renderedEffect.smoothVx[pointIndex] += dxB * factor;
											renderedEffect.smoothVy[pointIndex] += dyB * factor;
										}
									}
								}
								bodyIndex++;
							}
						}
					}
					particleIndex++;
				}
				unitPassIndex++;
			}

			// 5) Smooth each outline point against its neighbours (the outline wraps around)
			int cellIndex = 0;
			while (true) {
				ParticleSpawner[] spawners = cellGroups;
				if (cellIndex >= spawners.length) {
					break;
				}

				ParticleSpawner grp = spawners[cellIndex];
				int e = 0;
				while (true) {
					SpriteEffect[] spritesArr = grp.particleSprites;
					if (e >= spritesArr.length) {
						break;
					}
					SpriteEffect s = spritesArr[e];
					if (s.active && s.vertexCount != 0) {
						int loopIndex = 1;
						while (true) {
							int max = s.vertexCount;
							int limit = max - 1;
							// Only indices 1 to pointCount-2 form the ring, so its length is
							// pointCount-2. Index 0 is pinned at the center, and the last index
							// copies index 1 in step 6. With pointCount 10, point 1's second
							// neighbours wrap to 7 and 3, and point 8's wrap to 6 and 2.
							if (loopIndex >= limit) {
								break;
							}
							int count = loopIndex - 2;
							if (count <= 0) {
								count += max - 2;
							}

							// Second neighbours pull at half of stiffness 20 over the 0.02 step,
							// while direct neighbours go through springStep. Only this point's own
							// velocity changes here, so the order of points in the pass does not
							// matter.
							float ddx = s.smoothVx[loopIndex] + ((s.smoothX[count] - s.smoothX[loopIndex]) * 20.0F / 2.0F) * 0.020000001F;
							s.smoothVx[loopIndex] = ddx;
							float ddy = s.smoothVy[loopIndex] + ((s.smoothY[count] - s.smoothY[loopIndex]) * 20.0F / 2.0F) * 0.020000001F;
							s.smoothVy[loopIndex] = ddy;
							int mirrorOdd = loopIndex - 1;
							if (mirrorOdd <= 0) {
								mirrorOdd += s.vertexCount - 2;
							}
							s.smoothVx[loopIndex] = ViewHelpers.scaledOffset(s.smoothX[mirrorOdd], s.smoothX[loopIndex], 20.0F, 0.020000001F, s.smoothVx[loopIndex]);
							s.smoothVy[loopIndex] = ViewHelpers.scaledOffset(s.smoothY[mirrorOdd], s.smoothY[loopIndex], 20.0F, 0.020000001F, s.smoothVy[loopIndex]);
							s.smoothVx[loopIndex] = ViewHelpers.scaledOffset(s.smoothX[loopIndex + 1 >= limit ? loopIndex + 1 - (s.vertexCount - 2) : loopIndex + 1], s.smoothX[loopIndex], 20.0F, 0.020000001F, s.smoothVx[loopIndex]);
							s.smoothVy[loopIndex] = ViewHelpers.scaledOffset(s.smoothY[loopIndex + 1 >= limit ? loopIndex + 1 - (s.vertexCount - 2) : loopIndex + 1], s.smoothY[loopIndex], 20.0F, 0.020000001F, s.smoothVy[loopIndex]);
							int succ = loopIndex + 2;
							if (succ >= limit) {
								succ -= s.vertexCount - 2;
							}
							s.smoothVx[loopIndex] = s.smoothVx[loopIndex] + ((s.smoothX[succ] - s.smoothX[loopIndex]) * 20.0F / 2.0F) * 0.020000001F;
							s.smoothVy[loopIndex] = s.smoothVy[loopIndex] + ((s.smoothY[succ] - s.smoothY[loopIndex]) * 20.0F / 2.0F) * 0.020000001F;
							loopIndex = loopIndex + 1;
						}
					}
					e++;
				}
				cellIndex++;
			}

			// 6) Spring each point back toward its rest position and move it
			for (int gi = 0; gi < cellGroups.length; gi++) {
				ParticleSpawner spawner = cellGroups[gi];
				for (int item = 0; item < spawner.particleSprites.length; item++) {
					SpriteEffect renderedEffect = spawner.particleSprites[item];
					if (renderedEffect.active && renderedEffect.vertexCount != 0) {
						for (int p = 0; p < renderedEffect.vertexCount; p++) {
							// spring toward the rest position
							float vx = ViewHelpers.scaledOffset(renderedEffect.rawX[p], renderedEffect.smoothX[p], 100.0F, 0.020000001F, renderedEffect.smoothVx[p]);
							float vy = ViewHelpers.scaledOffset(renderedEffect.rawY[p], renderedEffect.smoothY[p], 100.0F, 0.020000001F, renderedEffect.smoothVy[p]);
							// damping
							vx *= 0.875F;
							vy *= 0.875F;

							// Damping of 0.875 is applied once per call and is not scaled by
							// frameDelta. The move below is v·frameDelta·1.2, so velocity 10 at
							// frameDelta 0.5 moves a point 6 before clamping. Each axis is then
							// clamped separately, allowing about 1.41 from rest diagonally.
							renderedEffect.smoothVx[p] = vx;
							renderedEffect.smoothVy[p] = vy;

							// integrate into position
							renderedEffect.smoothX[p] += vx * frameDelta * 1.2F;
							renderedEffect.smoothY[p] += vy * frameDelta * 1.2F;

							// keep each point within 1 of its rest position
							if (renderedEffect.smoothX[p] - renderedEffect.rawX[p] > 1.0F) {
								renderedEffect.smoothX[p] = renderedEffect.rawX[p] + 1.0F;
							}
							if (renderedEffect.smoothX[p] - renderedEffect.rawX[p] < -1.0F) {
								renderedEffect.smoothX[p] = renderedEffect.rawX[p] + -1.0F;
							}

							if (renderedEffect.smoothY[p] - renderedEffect.rawY[p] > 1.0F) {
								renderedEffect.smoothY[p] = renderedEffect.rawY[p] + 1.0F;
							}
							if (renderedEffect.smoothY[p] - renderedEffect.rawY[p] < -1.0F) {
								renderedEffect.smoothY[p] = renderedEffect.rawY[p] + -1.0F;
							}
						}

						// first point stays at the origin, the last one repeats the second
						renderedEffect.smoothX[0] = 0.0F;
						renderedEffect.smoothY[0] = 0.0F;
						// Step 5 never writes the last point and wraps onto index 1, so this
						// duplicate must be refreshed after every move.
						renderedEffect.smoothX[renderedEffect.vertexCount - 1] = renderedEffect.smoothX[1];
						renderedEffect.smoothY[renderedEffect.vertexCount - 1] = renderedEffect.smoothY[1];
					}
				}
			}
		}
	}

	/**
	 * The overlay is drawn only in BATTLE_ROYALE mode; every other mode returns before anything is bound.
	 */
	public final void drawZoneOutlines() {
		if (world.mode != GameMode.BATTLE_ROYALE) {
			return;
		}

		// 1) Bind the overlay program and texture, set the outline color
		bindProgram(batch);

		glState.prepare();
		batch.setRange(this.textureIds2[0], 6);

		batch.setColorAlpha(this.tintColor, 0.5F);

		// 2) Four rectangles around the inner area: two full-width strips, then the two side pieces
		float stripX = world.arenaSize / 2.0F;

		// strip from zoneMaxY to the map edge
		float maxStripY = (world.arenaSize + world.zoneMaxY) / 2.0F;
		float maxStripHeight = world.arenaSize - world.zoneMaxY;
		// drawOutline takes center x, center y, width and height. Example: arenaSize 1000 and
		// zoneMaxY 700 give a strip centered at y 850 that is 300 high.
		drawOutline(stripX, maxStripY, world.arenaSize, maxStripHeight);

		// strip from 0 to zoneMinY
		float minStripY = world.zoneMinY / 2.0F;
		float minStripHeight = world.zoneMinY;
		drawOutline(stripX, minStripY, world.arenaSize, minStripHeight);

		// piece left of zoneMinX
		float leftPieceY = (world.zoneMaxY + world.zoneMinY) / 2.0F;
		// The side pieces span only zoneMinY to zoneMaxY, so at 0.5 alpha they never blend
		// twice over the strips. This assumes zoneMaxY exceeds zoneMinY and zoneMinX is below
		// zoneMaxX.
		float leftPieceHeight = world.zoneMaxY - world.zoneMinY;
		float leftPieceWidth = world.zoneMinX;
		drawOutline(leftPieceWidth / 2.0F, leftPieceY, leftPieceWidth, leftPieceHeight);

		// piece right of zoneMaxX
		float rightPieceY = (world.zoneMaxY + world.zoneMinY) / 2.0F;
		float rightPieceHeight = world.zoneMaxY - world.zoneMinY;
		float rightPieceWidth = world.arenaSize - world.zoneMaxX;
		drawOutline((world.arenaSize + world.zoneMaxX) / 2.0F, rightPieceY, rightPieceWidth, rightPieceHeight);

		// 3) Cleanup
		this.batch.clear();
	}

    /**
     * Copies player settings and appearance into render fields, then creates or releases the
     * layered depth state to match the layered-mode setting. The chosen theme is dereferenced, so
     * it may not be null.
     */
    public final void applySettings(MainActivity activity, SettingsManager.BlobConfig info) {
        SettingsManager settings = activity.settings;
        // Mushiness: the cells' soft outlines are worked out (isSurfaceReady) and drawn (useVertexBuffers).
        isSurfaceReady = useVertexBuffers = GameView.smoothRendering = settings.mushinessEnabled;
        displayName = settings.playerAlias;
        nameColor = settings.nameColor;
        hudScale = settings.hudScale;
        labelScale = nameScale = settings.nameScale;
        massScale = settings.massScale;
        chatScale = settings.chatTextSizeDP;
        showMass = settings.showMass;
        labelsEnabled = showNames = settings.namesEnabled;
        fastPath = showSkins = settings.avatarsEnabled;
        hasBackground = showBorders = settings.bordersEnabled;
        showShadows = settings.showShadows;
        detailed = showEffects = settings.specialEffectsEnabled;
        showTrails = settings.showTrails;
        showTeamColors = settings.showTeamColors;
        hasBottomRow = showLeaderboard = settings.showLeaderboard;
        boolean layered = settings.use3DMode;
        backgroundMode = layered ? settings.theme3D : settings.theme;
        // Layered mode always turns particles off, whatever the setting says.
        showParticles = settings.particlesEnabled && !layered;
        showArrows = settings.showArrows;
        forceAllVisible = showCellBorders = settings.alwaysShowBorders;
        showMinimap = settings.showMinimap;
        initialized = showHats = settings.hatsEnabled;
        // The options' pets, emotes and animated (GIF) skins.
        debugMode = settings.petsEnabled;
        hasParticles = settings.emotesEnabled;
        animating = settings.enableGifSkins;
        highlightedIds = activity.friendIds;
        ignoredIds = activity.gameClient.ignoredIds;
        markedIds = activity.selectedIds2;
        // Visibility 0 is View.VISIBLE. The chat panel on the left selects left and on the right
        // selects right; a hidden panel selects neither.
        leftControls = activity.mainLayout.getVisibility() == 0 && settings.navButtonMode == HandSide.LEFT;
        rightControls = activity.mainLayout.getVisibility() == 0 && settings.navButtonMode == HandSide.RIGHT;
        paused = activity.gameClient.getCurrentGame().paused;
        spectating = activity.gameClient.isSpectator;
        showStatus = settings.showSessionStats && settings.loginTicket != null;
        showSplitGuides = settings.showSplitGuides;
        showPellets = settings.showPellets;
        showIcons = settings.showIcons;
        showLabels = settings.showLabels;
        showAllNames = showNameTags = showLevels = settings.showLevels;
        showTeamNames = showAllNameTags = showClans = settings.showClanNames;
        filterIds = settings.blockedAIDs;
        // Both values are floored at 1 because drawBackground divides by backgroundTiling and
        // scales by backgroundBrightness/100. A zero would divide by zero or draw a black image.
        backgroundTiling = Math.max(settings.customBGScalePercent, 1);
        backgroundBrightness = Math.max(settings.customBGLightnessPercent, 1);
        zoomSpeed = settings.zoomSpeed;
        // The options' control, UI and name opacity fade the touch controls, the HUD and the
        // players' labels; the 3D camera leans forward up to the max tilt angle.
        boardLeft = settings.controlOpacity;
        boardTop = settings.uiOpacity;
        labelAlpha = settings.blobTextOpacity;
        cameraForwardOffset = settings.maxTiltAngle3D;

        // Frame styles are 1-based; anything out of range means no frame.
        int frameIndex = settings.frameStyle - 1;
        ResourceBitmapLoader frame;
        if (frameIndex >= 0) {
            ResourceBitmapLoader[] frames = this.frameTextures;
            if (frameIndex < frames.length) {
                frame = frames[frameIndex];
            } else {
                frame = null;
            }
        } else {
            frame = null;
        }
        this.activeTexture = this.frameTexture = frame;

        colorId = info.colorId;
        skin = info.avatar;
        skinColor = info.blobColor;
        skinStyle = info.skinStyle;
        topItem = info.hat;
        frontItem = info.halo;
        topItemColor = info.topItemColor;
        frontItemColor = info.frontItemColor;
        companion = settings.getPet(1);
        companionLevel = info.companionLevel;
        secondCompanion = settings.getPet(2);
        secondCompanionLevel = info.secondCompanionLevel;
        isHidden = info.isHidden;

        // The HUD toggles below are refreshed only while a game state exists; otherwise they keep
        // their previous values.
        GameWorld arena = this.world;
        if (arena != null) {
            SettingsManager config = settings;
            boolean speedEnabled = config.showSpeed;
            GameMode mode = arena.mode;
            showSpeed = speedEnabled && mode != GameMode.FFA_CLASSIC;
            showMassText = config.showMassText && mode != GameMode.FFA_CLASSIC;
            showTimer = config.showTimer && mode != GameMode.FFA_CLASSIC;
            showPing = config.performanceStatsEnabled && mode != GameMode.FFA_CLASSIC;
            showStats = frozen = showFps = config.performanceStatsEnabled && mode != GameMode.FFA_CLASSIC;
            showTeammates = settings.showTeammates && mode != GameMode.FFA_CLASSIC;
            showEjections = settings.showEjections && mode != GameMode.FFA_CLASSIC;
            // Above 16 players particles are forced off, overriding the setting.
            if (arena.playerCount > 16) {
                showParticles = false;
            }
        }

        // The colour drawn over the background (HUD texts, leaderboard, laser, shield, outlines): grey on
        // the white grid (code 2), white on every other; code 3 also starts the image load.
        byte code = (byte) backgroundMode.ordinal();
        if (code != 0 && code != 1) {
            if (code != 2) {
                if (code != 3) {
                    if (code == 4) {
                        backgroundColor = Color.rgb(255, 255, 255);
                    } else {
                        backgroundColor = Color.rgb(255, 255, 255);
                    }
                } else {
                    BitmapTextureCache cache = backgroundCache;
                    // Load the background image only once.
                    if (!cache.backgroundRequested) {
                        cache.backgroundRequested = true;
                        // Hands the bitmap to the render thread through an atomic slot.
                        // drawBackground takes it with getAndSet(null), so each bitmap is uploaded
                        // once.
                        GameView.pendingBackground.set(settings.loadBackgroundImage(activity));
                    }
                    backgroundColor = Color.rgb(255, 255, 255);
                }
            } else {
                backgroundColor = Color.rgb(95, 95, 95);
            }
        } else {
            backgroundColor = Color.rgb(255, 255, 255);
        }

        // The depth state is sized from the view at creation time and is not resized here if the
        // view later changes.
        if (layered && depthState == null) {
            animator2 = depthState = new DepthState((int) viewWidth, (int) viewHeight);
        }
        // Leaving layered mode frees the depth state's GL buffers and drops it, so the next switch
        // into layered mode builds a fresh one. When vertexBufferIds is non-null, the index and
        // tex-coord id arrays must be non-null too.
        if (!layered) {
            DepthState depth = depthState;
            if (depth != null) {
                depth.target.release();
                depth.depthProgram.delete();
                depth.compositeProgram.delete();
                int[] vertexIds = depth.vertexBufferIds;
                if (vertexIds != null) {
                    GLES20.glDeleteBuffers(vertexIds.length, vertexIds, 0);
                    int[] indexIds = depth.indexBufferIds;
                    GLES20.glDeleteBuffers(indexIds.length, indexIds, 0);
                    int[] texIds = depth.texCoordBufferIds;
                    GLES20.glDeleteBuffers(texIds.length, texIds, 0);
                }
                animator2 = depthState = null;
            }
        }
    }

    public final void drawBackground() {
        cloudTexture.bind();

        BackgroundStyle mode = this.backgroundMode;
        // Non-grid modes free the grid program. That way a later return to grid rebuilds it from
        // the current gridSeed.
        if (mode != BackgroundStyle.GRID_DARK && mode != BackgroundStyle.GRID_WHITE) {
            ShaderProgram program = gridProgram;
            if (program != null) {
                program.delete();
                gridProgram = null;
            }
        } else {
            game.Player player = this.camera2;
            float zoomScale = this.zoom;
            // Line width scales with world size relative to 2500. A 5000-unit world at zoom 1.5
            // asks clampLineWidth for 2 * 1.5 = 3.
            float gridScale = this.world.arenaSize / 2500.0F;

            OutlineProgram program = gridProgram;
            if (program == null) {
                (gridProgram = new OutlineProgram()).buildGrid((byte) this.world.mapSize.ordinal());
                // Bound before the uniform write, since glUniform1f targets the program in use.
                bindProgram(gridProgram);
                OutlineProgram created = gridProgram;
                float aspect = aspectRatio;
                float originX = this.offsetX;
                float originY = offsetY;
                float scale = viewScale;
                GLES20.glUniform1f(created.aspectLocation, aspect);
                created.translateX = originX;
                created.translateY = originY;
                created.scale = scale;
            } else {
                bindProgram(program);
            }

            float worldHalf = this.world.arenaSize / 2.0F;
            // Screen position of the world centre; Y is flipped against X. With world 1000, player
            // at (400, 600), zoom 2 and zero offsets, this gives (200, 200).
            float posX = (worldHalf - player.centerX) * zoomScale + this.offsetX;
            float posY = (player.centerY - worldHalf) * zoomScale + offsetY;

            float lineThickness = clampLineWidth(gridScale * zoomScale);
            OutlineProgram renderer = gridProgram;
            float x = posX - renderer.translateX;
            float scale = renderer.scale;
            float y = (-posY + renderer.translateY) * scale;
            GLES20.glUniform3f(renderer.translateScaleLocation, x * scale, y, scale * (worldHalf * zoomScale));

            OutlineProgram drawer = gridProgram;
            GLES20.glLineWidth(lineThickness);
            GLES20.glDrawArrays(GLES20.GL_LINES, 0, drawer.segmentCount * 2 * 2);
        }

        if (this.backgroundMode == BackgroundStyle.SPACE_DARK) {
            GameWorld arena = this.world;
            if (arena.ringCount > 0) {
                game.Player player = this.camera2;
                // In layered mode the ring is drawn by drawDepthRing instead, so the flat ring is
                // skipped whenever depthState exists.
                if ((player.cellCount > 0 || arena.deathTimer > 0.0F) && depthState == null) {
                    drawCircle(player.centerX, player.centerY, arena.arenaSize, lineWidth);
                }
            }
        } else {
            // Leaving bordered mode frees the zone ring program.
            StarShader ring = zoneRingProgram;
            if (ring != null) {
                ring.delete();
                zoneRingProgram = null;
            }
        }

        float[] color = baseColor;
        if (this.backgroundMode == BackgroundStyle.CUSTOM) {
            float centerWorld = this.world.arenaSize / 2.0F;
            game.Player player = this.camera2;
            float zoomScale = this.zoom;
            float screenCenterX = (centerWorld - player.centerX) * zoomScale + this.offsetX;
            float screenCenterY = (player.centerY - centerWorld) * zoomScale + offsetY;
            float radius = centerWorld * zoomScale;

            Bitmap pendingImage = (Bitmap) GameView.pendingBackground.getAndSet(null);
            BitmapTextureCache cache = backgroundCache;
            if (pendingImage != null) {
                cache.setBitmap(new BitmapHolder(pendingImage), false);
            }

            bindProgram(spriteProgram);
            cache.bind();
            // Wrap mode is stored on the bound texture. REPEAT is needed for tiling, and
            // CLAMP_TO_EDGE is restored after the draw so other uses of this texture clamp.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);

            // Texture coordinates repeat the image according to the tiling percentage.
            float texMin = 1.0F / (backgroundTiling / 100.0F);
            // With tiling 400, texMin = 1 / 4 = 0.25 and texHigh = 0.75.
            float texHigh = 1.0F - texMin;

            // Twelve floats are UV pairs for the six vertices passed to setTexture, so
            // texCoordBuffer must hold at least 12 floats.
            float[] uv = new float[]{
                    texHigh, texMin, texMin,
                    texMin, texMin, texHigh,
                    texHigh, texMin, texMin,
                    texHigh, texHigh, texHigh
            };

            texCoordBuffer.clear();
            texCoordBuffer.put(uv);
            // Rewound so the program reads from the start of the buffer.
            texCoordBuffer.position(0);
            spriteProgram.setRange(quadBufferIds[0], 6);
            spriteProgram.setVertices(texCoordBuffer);

            // Tinting a scratch copy keeps baseColor unchanged for the centre icon drawn below.
            // Alpha (index 3) is not scaled. Brightness 50 halves R, G and B.
            float[] darken = colorScratch;
            System.arraycopy(color, 0, darken, 0, 4);
            float brightness = backgroundBrightness / 100.0F;
            darken[0] = darken[0] * brightness;
            darken[1] *= brightness;
            darken[2] = brightness * darken[2];

            spriteProgram.setColor(darken);
            spriteProgram.setUniformScaleTransform(screenCenterX, screenCenterY, radius, 1.0F);
            spriteProgram.draw();
            spriteProgram.clear();

            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }

        GameWorld state = this.world;
        if (state.mode == GameMode.SOCCER) {
            float centerWorld = state.arenaSize / 2.0F;
            game.Player player = this.camera2;
            float zoomScale = this.zoom;
            float screenCenterX = (centerWorld - player.centerX) * zoomScale + this.offsetX;
            float screenCenterY = (player.centerY - centerWorld) * zoomScale + offsetY;
            float iconSize = zoomScale * 10.0F;

            // Skip everything after this when the icon is off screen.
            if (screenCenterX + iconSize < 0.0F || screenCenterX - iconSize > viewWidth
                    || screenCenterY + iconSize < 0.0F || screenCenterY - iconSize > viewHeight) {
                // The mode here is SOCCER, so the battle royale block below would not have
                // run anyway.
                return;
            }

            bindProgram(spriteProgram);
            centerIconTexture.bind();
            spriteProgram.setRange(quadBufferIds[0], 6);
            spriteProgram.setColor(color);
            spriteProgram.setUniformScaleTransform(screenCenterX, screenCenterY, iconSize, 0.996F);
            spriteProgram.draw();
            spriteProgram.clear();
        }

        GameWorld engine = this.world;
        if (engine.mode == GameMode.BATTLE_ROYALE) {
            // The zone border pulses between half and full intensity.
            if (engine.pulsing) {
                if (this.pulseFalling) {
                    // The phase moves by the frame's elapsed seconds and bounces between 0.5 and
                    // 1.0, so a full cycle takes about one second. When pulsing stops, the phase
                    // is held at 0.5 and keeps its direction.
                    if ((pulsePhase -= engine.frameDelta) <= 0.5) {
                        pulsePhase = 0.5F;
                        this.pulseFalling = false;
                    }
                } else if ((pulsePhase += engine.frameDelta) >= 1.0F) {
                    pulsePhase = 1.0F;
                    this.pulseFalling = true;
                }
            } else {
                pulsePhase = 0.5F;
            }

            bindProgram(borderProgram);
            borderTexture.bind();
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);

            borderProgram.setRange(quadBufferIds[0], 6);
            borderProgram.setColorAlpha(projectionMatrix, pulsePhase);

            // Eight strips around the safe zone: sides and corners.
            GameWorld arena = this.world;
            float left = arena.zoneMinX;
            float leftCenter = left / 2.0F;
            float bottom = arena.zoneMinY;
            float top = arena.zoneMaxY;
            // Strips are drawn in this order: left, bottom-left, top-left, top, top-right, right,
            // bottom-right, bottom. Each is rotated by a further multiple of π/4 radians. In a
            // 1000 world with the zone at 200..800, the left strip is centred at (100, 500) with
            // size 200 × 600.
            drawSprite(leftCenter, (bottom + top) / 2.0F, left, top - bottom, 1.5707964F);
            float bottomEdge = this.world.zoneMinY;
            drawSprite(leftCenter, bottomEdge / 2.0F, left, bottomEdge, 0.78539824F);
            GameWorld upper = this.world;
            float world = upper.arenaSize;
            float topEdge = upper.zoneMaxY;
            float upperCenter = (world + topEdge) / 2.0F;
            float upperHeight = world - topEdge;
            drawSprite(leftCenter, upperCenter, left, upperHeight, 2.3561945F);
            GameWorld middle = this.world;
            float right = middle.zoneMaxX;
            float leftEdge = middle.zoneMinX;
            drawSprite((right + leftEdge) / 2.0F, upperCenter, right - leftEdge, upperHeight, 3.1415927F);
            GameWorld rightSide = this.world;
            float worldRight = rightSide.arenaSize;
            float rightEdge = rightSide.zoneMaxX;
            float rightCenter = (worldRight + rightEdge) / 2.0F;
            float rightWidth = worldRight - rightEdge;
            drawSprite(rightCenter, upperCenter, rightWidth, upperHeight, 3.926991F);
            GameWorld rightMiddle = this.world;
            float zoneBottom = rightMiddle.zoneMinY;
            float zoneTop = rightMiddle.zoneMaxY;
            drawSprite(rightCenter, (zoneBottom + zoneTop) / 2.0F, rightWidth, zoneTop - zoneBottom, 4.712389F);
            float lowerHeight = this.world.zoneMinY;
            float lowerCenter = lowerHeight / 2.0F;
            drawSprite(rightCenter, lowerCenter, rightWidth, lowerHeight, 5.4977875F);
            GameWorld lower = this.world;
            float lowerRight = lower.zoneMaxX;
            float lowerLeft = lower.zoneMinX;
            drawSprite((lowerRight + lowerLeft) / 2.0F, lowerCenter, lowerRight - lowerLeft, lowerHeight, 0.0F);

            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            // The angle is reset so the next use of the border program starts unrotated.
            borderProgram.setTexRotation(0.0F);
            borderProgram.clear();
        }
    }

    /**
     * Does nothing when the program is already bound. Otherwise it calls onUnbind on the previous
     * program and onBind on the new one; passing null leaves no program recorded.
     */
    public final void bindProgram(ShaderProgram program) {
        ShaderProgram current = boundProgram;
        if (current == program) {
            return;
        }
        if (current != null) {
            current.onUnbind();
        }
        if (program != null) {
            program.onBind();
        }
        boundProgram = program;
    }

    /**
     * Layered counterpart of the bordered ring. depthState is dereferenced without a check, so
     * this must only be called while layered mode holds a depth state. Nothing is drawn while
     * ringTexture.bind() returns false.
     */
    public final void drawDepthRing() {
        if (backgroundMode == BackgroundStyle.SPACE_DARK) {
            if ((this.camera2.cellCount > 0 || this.world.deathTimer > 0.0F) && ringTexture.bind()) {
                StarShader program = depthRingProgram;
                if (program == null) {
                    // Generated once from the seed, random source, mode and world size, then
                    // reused until the background leaves bordered mode.
                    StarShader created = depthRingProgram = new StarShader(0);
                    GameWorld state = this.world;
                    created.generateStarQuads((byte) state.mapSize.ordinal(), random, state.mode, state.arenaSize);
                    bindProgram(depthRingProgram);
                } else {
                    bindProgram(program);
                }
                float worldHalf = this.world.arenaSize / 2.0F;
                game.Player player = this.camera2;
                float zoomScale = this.zoom;
                float posX = (worldHalf - player.centerX) * zoomScale + offsetX;
                float posY = (player.centerY - worldHalf) * zoomScale + offsetY;
                DepthState depth = depthState;
                depth.program = depthRingProgram;
                // The quad is centred on the world centre's screen position, with radius half the
                // world size times zoom.
                depth.setQuad(posX, posY, worldHalf * zoomScale, 0.0F, 0.0F);
                DepthState target = depthState;
                target.prepare(false);
                target.program.drawArrays();
            }
        } else {
            StarShader program = depthRingProgram;
            if (program != null) {
                program.delete();
                depthRingProgram = null;
            }
        }
    }

    /**
     * Draws the on-screen buttons at the camera's split, toggle, cancel and eject rects, each
     * tinted and briefly enlarged after its last trigger time. Does nothing while camera is null.
     */
    public final void drawOverlay3() {
        if (this.camera == null) {
            return;
        }
        // Unless all controls are forced on, touch modes other than 3, 4, 5 and 6 draw nothing.
        if (!OptionsFragment.resumed && !this.world.spawned) {
            // The edit mode counted from 1, as the checks below count it.
            int touchMode = this.camera.editMode.ordinal() + 1;
            if (!(touchMode == 4 || touchMode == 5 || touchMode == 6 || touchMode == 3)) {
                return;
            }
        }
        // The program is bound only after the early returns, so those returns need no release. The
        // release at the end always pairs with this bind.
        bindProgram(this.batch);
        this.batch.setRange(this.textureIds2[0], 6);
        if (this.world.isSpectating() || this.world.mode == GameMode.X11 || this.world.mode == GameMode.X14 || this.world.mode == GameMode.X15
                || this.world.getCanSplit() || OptionsFragment.resumed || this.camera.editMode.ordinal() >= 3) {
            // Packed colors are ARGB. With the white grid and click mode NORMAL the buttons get a translucent
            // dark tint, 0x70 alpha; otherwise they are opaque white.
            if (this.backgroundMode != BackgroundStyle.GRID_WHITE || this.camera2.clickMode.ordinal() != 0) {
                this.batch.setColorFaded(0xFFFFFFFF, this.boardLeft);
            } else {
                this.batch.setColorFaded(0x70000000, this.boardLeft);
            }
            if (this.world.getCanSplit() || OptionsFragment.resumed || this.camera.editMode.ordinal() >= 3) {
                if (!this.hasSelection) {
                    byte team = (byte) this.camera2.clickMode.ordinal();
                    // Mode X19 overrides the click-mode texture. AUTO (1) and ULTRA (2) each get their
                    // own sprite, and NORMAL falls back to ballTexture.
                    ResourceBitmapLoader bmp = this.world.mode == GameMode.X19 ? this.effectB : team != 1 ? (team != 2 ? this.ballTexture : this.ejectUltraSprite) : this.effectF;
                    bmp.bind();
                } else {
                    this.ballTexture.bind();
                }
                float halfW = this.camera.boostRect.width() / 2.0f;
                float halfH = this.camera.boostRect.height() / 2.0f;
                // Buttons pop slightly larger for a moment after being pressed.
                long dt = this.world.lastTickMillis - this.world.lastSplitTime;
                // Press pop: scale = 1.1 - dt/1000, so dt 20 gives 1.08 and dt 99 gives 1.001. The
                // scale reaches 1.0 as the 100 ms window closes, so the button does not jump in
                // size. A dt of 0 or less leaves the size unchanged.
                if (dt > 0 && dt < 100) {
                    float scale = (-((float) dt)) / 1000.0f + 1.1f;
                    halfW *= scale;
                    halfH *= scale;
                }
                this.batch.setFullTransform(this.camera.boostRect.exactCenterX(), this.camera.boostRect.exactCenterY(), halfW, halfH, 0.0f, 0);
                this.batch.draw();
            }
            if ((this.camera2.flags & 16) != 0 || OptionsFragment.resumed || this.camera.editMode.ordinal() >= 5) {
                this.cancelPowerupSprite.bind();
                float halfW2 = this.camera.reverseRect.width() / 2.0f;
                float halfH2 = this.camera.reverseRect.height() / 2.0f;
                long dt2 = this.world.lastTickMillis - this.world.lastToggleTime;
                if (dt2 > 0 && dt2 < 100) {
                    float scale2 = (-((float) dt2)) / 1000.0f + 1.1f;
                    halfW2 *= scale2;
                    halfH2 *= scale2;
                }
                this.batch.setFullTransform(this.camera.reverseRect.exactCenterX(), this.camera.reverseRect.exactCenterY(), halfW2, halfH2, 0.0f, 0);
                this.batch.draw();
            }
            boolean highlighted = this.world.isSpectating() || this.world.mode == GameMode.X11 || this.world.mode == GameMode.X14 || this.world.mode == GameMode.X15
                    || this.camera2.clickMode.ordinal() == 1 || this.camera2.clickMode.ordinal() == 2;
            if ((highlighted && (OptionsFragment.resumed || this.world.spawned)) || this.camera.editMode.ordinal() >= 4) {
                ResourceBitmapLoader bmp2;
                if (this.world.isSpectating()) {
                    bmp2 = this.boostProgram;
                } else if (this.world.mode == GameMode.X11) {
                    bmp2 = this.brickTexture;
                } else if (this.world.mode == GameMode.X14) {
                    bmp2 = this.dirtTexture;
                } else if (this.world.mode == GameMode.X15) {
                    bmp2 = this.rearTexture;
                } else if (this.hasSelection) {
                    byte team2 = (byte) this.camera2.clickMode.ordinal();
                    bmp2 = this.world.mode == GameMode.X19 ? this.effectB : team2 != 1 ? (team2 != 2 ? this.ballTexture : this.ejectUltraSprite) : this.effectF;
                } else {
                    bmp2 = this.ballTexture;
                }
                bmp2.bind();
                float halfW3 = this.camera.fireRect.width() / 2.0f;
                float halfH3 = this.camera.fireRect.height() / 2.0f;
                if (this.world.isSpectating()) {
                    long dt3 = this.world.lastTickMillis - this.world.lastCancelTime;
                    if (dt3 > 0 && dt3 < 100) {
                        float scale3 = (-((float) dt3)) / 1000.0f + 1.1f;
                        halfW3 *= scale3;
                        halfH3 *= scale3;
                    }
                } else if (this.world.mode == GameMode.X11) {
                    // isMenuOpen detects the frame where the flash window ends and records that
                    // time once in lastFlashA, so the pop below plays once after the flash. The
                    // 0x70FFFFFF tint set here stays in effect for the draw of this button.
                    if (this.world.flashUntilA > this.world.lastTickMillis) {
                        this.batch.setColorFaded(0x70FFFFFF, this.boardLeft);
                        this.isMenuOpen = true;
                    } else if (this.isMenuOpen) {
                        this.isMenuOpen = false;
                        this.world.lastFlashA = this.world.lastTickMillis;
                    }
                    long dt4 = this.world.lastTickMillis - this.world.lastFlashA;
                    if (dt4 > 0 && dt4 < 100) {
                        float scale4 = (-((float) dt4)) / 1000.0f + 1.1f;
                        halfW3 *= scale4;
                        halfH3 *= scale4;
                    }
                } else if (this.world.mode == GameMode.X14) {
                    // Same edge detection as above, using isChatOpen and lastFlashB.
                    if (this.world.flashUntilB > this.world.lastTickMillis) {
                        this.batch.setColorFaded(0x70FFFFFF, this.boardLeft);
                        this.isChatOpen = true;
                    } else if (this.isChatOpen) {
                        this.isChatOpen = false;
                        this.world.lastFlashB = this.world.lastTickMillis;
                    }
                    long dt5 = this.world.lastTickMillis - this.world.lastFlashB;
                    if (dt5 > 0 && dt5 < 100) {
                        float scale5 = (-((float) dt5)) / 1000.0f + 1.1f;
                        halfW3 *= scale5;
                        halfH3 *= scale5;
                    }
                } else if (this.world.mode == GameMode.X15) {
                    long dt6 = this.world.lastTickMillis - this.world.lastDeathTime;
                    if (dt6 > 0 && dt6 < 100) {
                        float scale6 = (-((float) dt6)) / 1000.0f + 1.1f;
                        halfW3 *= scale6;
                        halfH3 *= scale6;
                    }
                } else {
                    long dt7 = this.world.lastTickMillis - this.world.lastSplitTime;
                    if (dt7 > 0 && dt7 < 100) {
                        float scale7 = (-((float) dt7)) / 1000.0f + 1.1f;
                        halfW3 *= scale7;
                        halfH3 *= scale7;
                    }
                }
                this.batch.setFullTransform(this.camera.fireRect.exactCenterX(), this.camera.fireRect.exactCenterY(), halfW3, halfH3, 0.0f, 0);
                this.batch.draw();
            }
        }
        // Because of short-circuit evaluation, the eject texture is uploaded only when the button
        // is to be shown. It is drawn only if the upload returns true.
        if ((this.world.getCanEject() || OptionsFragment.resumed || this.camera.editMode.ordinal() >= 2)
                && (this.world.mode == GameMode.X19 ? this.arrowSprite : this.bulletTexture).bind()) {
            if (this.backgroundMode == BackgroundStyle.GRID_WHITE) {
                this.batch.setColorFaded(0x70000000, this.boardLeft);
            } else {
                this.batch.setColorFaded(0xFFFFFFFF, this.boardLeft);
            }
            float halfW4 = this.camera.abilityRect.width() / 2.0f;
            float halfH4 = this.camera.abilityRect.height() / 2.0f;
            long dt8 = this.world.lastTickMillis - this.world.lastEjectTime;
            if (dt8 > 0 && dt8 < 100) {
                float scale8 = (-((float) dt8)) / 1000.0f + 1.1f;
                halfW4 *= scale8;
                halfH4 *= scale8;
            }
            this.batch.setFullTransform(this.camera.abilityRect.exactCenterX(), this.camera.abilityRect.exactCenterY(), halfW4, halfH4, 0.0f, 0);
            this.batch.draw();
        }
        // Runs even when no button was drawn, to end the bind made above.
        this.batch.delete();
    }

    /**
     * Draws the visible black holes, then in mode X13, or in CAMPAIGN at stage 18, also the
     * bots, all through sr.
     */
    public final void drawObjects(ShapeRenderer sr) {
        sr.setColor(this.baseColor);
        int i = 0;
        while (i < this.world.blackHoles.length) {
            BlackHole b = this.world.blackHoles[i];
            // Black holes whose radius is zero or less are skipped.
            if (!(b.radius <= 0.0f)) {
                // Example: zoom 2, x 110, centerX 100 and offsetX 540 give sx = 560.
                float dx = b.x - this.camera2.centerX;
                float sx = (this.zoom * dx) + this.offsetX;
                float sy = ((this.camera2.centerY - b.y) * this.zoom) + this.offsetY;
                float r = b.radius * this.zoom;
                // Culls by the bounding square of the on-screen circle. Only circles lying wholly
                // outside the view are skipped.
                if (!(sx + r < 0.0f) && !(sx - r > this.viewWidth) && !(sy + r < 0.0f) && !(sy - r > this.viewHeight)) {
                    float angle = b.angle;
                    // NORMAL (0) uses the angle as is. SUPERMASSIVE (1) and TELEPORT (2) reverse it
                    // with a 0.01 offset, and NEBU (3) spins three times as fast.
                    if (b.holeType.ordinal() == 0) {
                        this.blackHoleSprite.bind();
                    } else if (b.holeType.ordinal() != 1) {
                        if (b.holeType.ordinal() != 2) {
                            if (b.holeType.ordinal() == 3) {
                                this.effectM.bind();
                                angle *= 3.0f;
                            }
                        } else {
                            this.blackHole4Sprite.bind();
                            angle = -(angle - 0.01f);
                        }
                    } else {
                        this.beamTexture2.bind();
                        angle = -(angle - 0.01f);
                    }
                    // A non-null depthState mirrors the rotation direction.
                    if (this.depthState == null) {
                        sr.setUniformTransform(sx, sy, r, angle, 0.0f);
                    } else {
                        sr.setUniformTransform(sx, sy, r, -angle, 0.0f);
                    }
                    // The segment count follows the rounded on-screen radius.
                    sr.setBufferIndex(getSizeTier(r));
                    sr.redrawFan();
                    sr.clear();
                }
            }
            i++;
        }
        if (this.world.mode == GameMode.X13 || (this.world.mode == GameMode.CAMPAIGN && this.world.stage == 18)) {
            this.crashProgram.bind();
            sr.setColor(this.backgroundColor);
            for (int i2 = 0; i2 < this.world.bots.length; i2++) {
                game.Bot mp = this.world.bots[i2];
                float dx2 = mp.x - this.camera2.centerX;
                float sx2 = (this.zoom * dx2) + this.offsetX;
                float sy2 = ((this.camera2.centerY - mp.y) * this.zoom) + this.offsetY;
                float r2 = mp.radius * this.zoom;
                if (!(sx2 + r2 < 0.0f) && !(sx2 - r2 > this.viewWidth) && !(sy2 + r2 < 0.0f) && !(sy2 - r2 > this.viewHeight)) {
                    sr.setUniformTransform(sx2, sy2, r2, mp.angle, 0.0f);
                    sr.setBufferIndex(getSizeTier(r2));
                    sr.redrawFan();
                    sr.clear();
                }
            }
        }
    }

    /**
     * Draws the arena border. In mode X6 it is a circle from a cached vertex buffer. In modes X2
     * and ROYALEDUO, or when hasBackground is set, it is a rectangle of four lines.
     */
    public final void drawTrackLines() {
        float max;
        float min;
        if (this.hasBackground || this.world.mode == GameMode.X2 || this.world.mode == GameMode.X6 || this.world.mode == GameMode.ROYALEDUO) {
            if (this.world.mode == GameMode.X6) {
                // The circle buffer is built once and kept while the mode stays X6. The else
                // branch deletes it so it is rebuilt on the next entry into X6.
                if (this.pathBufferId == null) {
                    float[] unit = new float[1024];
                    for (int i = 0; i < 512; i++) {
                        // 512 points evenly spaced around the unit circle, 2π/512 radians apart.
                        float ang = (((float) i) * 2.0f * 3.1415927f) / 512.0f;
                        float cosV = StatsHelper.cosineOf(ang);
                        float sinV = StatsHelper.sineOf(ang);
                        int base = i * 2;
                        unit[base] = cosV;
                        unit[base + 1] = sinV;
                    }
                    // The interleave loop assumes toUvCoords returns as many floats as it is
                    // given. With 1024 of each, verts holds 2048 floats, four per point.
                    float[] uvs = toUvCoords(unit);
                    float[] verts = new float[unit.length + uvs.length];
                    int srcPos = 0;
                    int dstPos = 0;
                    int uvPos = 0;
                    // Interleave each circle point with its second coordinate pair.
                    while (dstPos < verts.length) {
                        verts[dstPos++] = unit[srcPos++];
                        verts[dstPos++] = unit[srcPos++];
                        verts[dstPos++] = uvs[uvPos++];
                        verts[dstPos++] = uvs[uvPos++];
                    }
                    this.pathVertexCount = 512;
                    Buffer fb = GameUtils.toFloatBuffer(verts);
                    this.pathBufferId = new int[1];
                    GLES20.glGenBuffers(1, this.pathBufferId, 0);
                    GLES20.glBindBuffer(34962, this.pathBufferId[0]);
                    // Size is in bytes, four per float. 34962 is GL_ARRAY_BUFFER and 35044 is
                    // GL_STATIC_DRAW.
                    GLES20.glBufferData(34962, fb.capacity() * 4, fb, 35044);
                    GLES20.glBindBuffer(34962, 0);
                }
                this.batch.setRange(this.pathBufferId[0], 0);
                // The circle is centered at (arenaSize/2, arenaSize/2) with radius arenaSize/2,
                // so it fits a square world of side arenaSize.
                float cx = this.world.arenaSize / 2.0f;
                float cy = this.world.arenaSize / 2.0f;
                float dx = cx - this.camera2.centerX;
                float screenX = (this.zoom * dx) + this.offsetX;
                float screenY = ((this.camera2.centerY - cy) * this.zoom) + this.offsetY;
                float screenR = cx * this.zoom;
                // Line width scales with world size and zoom. For example, worldWidth 14000 at
                // zoom 0.1 gives 1.4 before clamping.
                GLES20.glLineWidth(clampLineWidth(this.world.arenaSize / 1000.0f * this.zoom));
                this.batch.setUniformScaleTransform(screenX, screenY, screenR, 0.996f);
                this.batch.setColor(this.colorCyan);
                // Starts at vertex 1 and draws pathVertexCount - 1 vertices, which is 511.
                GLES20.glDrawArrays(2, 1, this.pathVertexCount - 1);
                this.batch.delete();
            } else {
                // Leaving X6 frees the circle buffer. A count of -1 marks it as absent.
                int[] pathBufferId = this.pathBufferId;
                if (pathBufferId != null) {
                    GLES20.glDeleteBuffers(1, pathBufferId, 0);
                    this.pathBufferId = null;
                    this.pathVertexCount = -1;
                }
                if (this.world.mode == GameMode.X2 || this.world.mode == GameMode.ROYALEDUO) {
                    // Centers a span of currentSize inside the world. For example, arenaSize 10000
                    // and currentSize 6000 give 2000..8000.
                    min = (this.world.arenaSize - this.world.currentSize) / 2.0f;
                    max = ((this.world.arenaSize - this.world.currentSize) / 2.0f) + this.world.currentSize;
                } else {
                    min = 0.0f;
                    max = 0.0f + this.world.arenaSize;
                }
                // Each edge is pulled half a pixel inward. Because Y is flipped, the world maximum
                // maps to topY.
                float leftX = ((min - this.camera2.centerX) * this.zoom) + this.offsetX + 0.5f;
                float topY = ((this.camera2.centerY - max) * this.zoom) + this.offsetY + 0.5f;
                float rightX = ((max - this.camera2.centerX) * this.zoom) + this.offsetX + (-0.5f);
                float bottomY = ((this.camera2.centerY - min) * this.zoom) + this.offsetY + (-0.5f);
                this.cloudTexture.bind();
                this.batch.setRange(this.arrowBufferIds[0], 2);
                this.batch.setColor(this.colorCyan);
                float lineW = clampLineWidth(this.world.arenaSize / 1000.0f * this.zoom);
                GLES20.glLineWidth(lineW);
                float halfLine = lineW / 2.0f;
                // An edge is drawn only if its line, widened by half the line width, touches the
                // view. The angle 1.5707964 (π/2) makes a bar vertical.
                if (leftX + halfLine >= 0.0f && leftX - halfLine <= this.viewWidth) {
                    this.batch.setUniformTransform(leftX, (bottomY + topY) / 2.0f, (bottomY - topY) / 2.0f, 1.5707964f, 0.996f);
                    this.batch.drawLines();
                }
                if (topY + halfLine >= 0.0f && topY - halfLine <= this.viewHeight) {
                    this.batch.setUniformTransform((leftX + rightX) / 2.0f, topY, (rightX - leftX) / 2.0f, 0.0f, 0.996f);
                    this.batch.drawLines();
                }
                if (rightX + halfLine >= 0.0f && rightX - halfLine <= this.viewWidth) {
                    this.batch.setUniformTransform(rightX, (bottomY + topY) / 2.0f, (bottomY - topY) / 2.0f, 1.5707964f, 0.996f);
                    this.batch.drawLines();
                }
                if (bottomY + halfLine >= 0.0f && bottomY - halfLine <= this.viewHeight) {
                    this.batch.setUniformTransform((leftX + rightX) / 2.0f, bottomY, (rightX - leftX) / 2.0f, 0.0f, 0.996f);
                    this.batch.drawLines();
                }
                this.batch.delete();
            }
        }
    }

    /**
     * Draws visible bots as circles. In DOMINATION and X20 they are outlined; in mode X
     * they are filled with a border.
     */
    public final void drawSprites() {
        int i = 0;
        this.cloudTexture.bind();
        while (i < this.world.bots.length) {
            game.Bot sp = this.world.bots[i];
            float dx = sp.x - this.camera2.centerX;
            float sx = (this.zoom * dx) + this.offsetX;
            float sy = ((this.camera2.centerY - sp.y) * this.zoom) + this.offsetY;
            float r = sp.radius * this.zoom;
            if (!(sx + r < 0.0f) && !(sx - r > this.viewWidth) && !(sy + r < 0.0f) && !(sy - r > this.viewHeight)) {
                // vertexCounts must have an entry for every rounded on-screen radius that reaches
                // here.
                int segs = getSizeTier(r);
                this.batch.setBufferIndex(segs);
                if (this.world.mode == GameMode.DOMINATION || this.world.mode == GameMode.X20) {
                    if (sp.team != null) {
                        this.batch.setColor(sp.team.strokeColor);
                    } else {
                        this.batch.setColor(this.backgroundColor);
                    }
                    this.batch.setUniformScaleTransform(sx, sy, r, 0.994f);
                    // Converts 6 dp to pixels, so 480 dpi gives 18 px before clamping.
                    GLES20.glLineWidth(clampLineWidth(this.displayMetrics.densityDpi * 6.0f / 160.0f));
                    GLES20.glDrawArrays(2, 1, this.vertexCounts[segs] - 2);
                } else if (this.world.mode == GameMode.X) {
                    // Border width grows with the radius, clamped to a range.
                    float innerR = (this.cameraOffsetY * r) + this.cameraOffsetX;
                    if (innerR < this.cameraAngleC) {
                        innerR = this.cameraAngleC;
                    }
                    if (innerR > this.cameraAngleB) {
                        innerR = this.cameraAngleB;
                    }
                    // In mode X every bot is expected to have a team.
                    this.batch.setColor(sp.team.fillColor);
                    // The fill is drawn first, shrunk by twice the border width, then the border
                    // at the full radius.
                    this.batch.setUniformScaleTransform(sx, sy, r - (innerR * 2.0f), 0.989f);
                    this.batch.drawFan();
                    this.batch.setColor(sp.team.strokeColor);
                    this.batch.setUniformScaleTransform(sx, sy, r, 0.99f);
                    this.batch.drawFan();
                }
                // Resets the batch vertex count after each bot.
                this.batch.vertexCount = -1;
            }
            i++;
        }
    }

    /**
     * Draws the virtual joystick: a base circle at the anchor, a knob at the stick position, and a
     * line joining them. It needs a camera and a visible-controls condition.
     */
    public final void drawIndicator() {
        if (this.camera == null || !(OptionsFragment.resumed || this.world.spawned || this.camera.editMode.ordinal() >= 1)) {
            return;
        }
        // Only modeFlags 0 and 1 show the joystick.
        if (this.modeFlags == 0 || this.modeFlags == 1) {
            bindProgram(this.batch);
            float scale = this.camera.pixelScale;
            this.batch.setBufferIndex(getSizeTier(scale));
            this.cloudTexture.bind();
            if (this.backgroundMode == BackgroundStyle.GRID_WHITE) {
                this.batch.setColorFaded(0x70000000, this.boardLeft);
            } else {
                this.batch.setColorFaded(0x7FFFFFFF, this.boardLeft);
            }
            // The base circle radius is camera.scale and the knob is 0.4 of it, so scale 100 gives
            // a 40 px knob.
            this.batch.setUniformScaleTransform(this.camera.centerX, this.camera.centerY, scale, 0);
            this.batch.drawFan();
            this.batch.setUniformScaleTransform(this.camera.knobX, this.camera.knobY, 0.4f * scale, 0);
            this.batch.drawFan();
            // The d-pad sprite reuses the knob geometry and is drawn only if its texture uploaded.
            if (this.dpadSprite.bind()) {
                this.batch.drawFan();
            }
            this.batch.vertexCount = -1;
            if (this.cloudTexture.bind()) {
                this.batch.setRange(this.arrowBufferIds[0], 2);
                GLES20.glLineWidth(clampLineWidth(4.0f));
                float midX = (this.camera.centerX + this.camera.knobX) / 2.0f;
                float midY = (this.camera.centerY + this.camera.knobY) / 2.0f;
                float dx = this.camera.centerX - this.camera.knobX;
                float dy = this.camera.centerY - this.camera.knobY;
                // The angle is negated to match the flipped screen Y used by the bar drawing.
                float angle = -StatsHelper.atan2Angle(dy, dx);
                float length = DialogHelper.lengthOf(dy, dy, dx * dx);
                if (this.backgroundMode == BackgroundStyle.GRID_WHITE) {
                    this.batch.setColorFaded(0xFF000000, this.boardLeft);
                } else {
                    this.batch.setColorFaded(0xFFFFFFFF, this.boardLeft);
                }
                // The bar is centered between anchor and stick, with half-length length/2.
                this.batch.setUniformTransform(midX, midY, length / 2.0f, angle, 0);
                this.batch.drawLines();
                this.batch.delete();
            }
        }
    }

    @Override
    public final synchronized void onDrawFrame(GL10 gl) {
        MainActivity context = (MainActivity) gameView.getContext();
        long now = TimeUtil.nanosToMillis(System.nanoTime());
        // The frame is recorded before the null-context check, so idle frames are counted too.
        FrameStats.record(frameCounter, now);
        if (context == null) {
            drawFrame(false);
            return;
        }
        if (GameView.pendingReload) {
            // The static flag is cleared before reloading, so one request triggers exactly one
            // reload.
            GameView.pendingReload = false;
            releaseResources();
        }
        GameClient client = context.gameClient;
        applySettings(context, context.settings.blobConfig);
        bindProgram(batch);
        ConnectionState state = client.getConnectionState();
        altMode = context.currentScreen == GameScreen.GAME_MENU;
        Object lock = client.lock;
        synchronized (lock) {
            // Only a game connected to, being joined or joined draws the world. Any other state,
            // or a null world, draws the idle frame and returns, which releases the client lock.
            if ((this.world = client.getCurrentGame()) == null || state != ConnectionState.CONNECTED_GAME
                    && state != ConnectionState.JOINING_GAME && state != ConnectionState.JOINED_GAME) {
                drawFrame(context.currentScreen == GameScreen.HOME_MENU);
                return;
            }
            TouchController touchHandler = camera;
            if (viewWidth != touchHandler.viewWidth || viewHeight != touchHandler.viewHeight) {
                touchHandler.setViewSize(viewWidth, viewHeight);
            }
            if (isInitialized) {
                shareScreenshot(context, gl);
            }
            // The version is read before world.tick(). If the tick bumps changeCounter, this frame
            // keeps the old key and the next frame sees a mismatch and rebuilds again.
            int version = GameWorld.changeCounter.get();
            world.tick();
            frameCounter++;
            // While the world is paused, delta is 0. frameScale then becomes 0
            // and the step accumulator does not advance.
            if (world.paused) {
                frameDelta = 0.0F;
            } else {
                // keep the frame delta between 0.0001 s and 0.1 s
                if ((frameDelta = world.frameDelta) < 0.0001F) {
                    frameDelta = 0.0001F;
                }
                if (frameDelta > 0.1F) {
                    frameDelta = 0.1F;
                }
            }
            float delta = frameDelta;
            // 60 × delta is the frame length in 60 Hz ticks. For example, 1/60 s gives 1.0, the
            // 0.1 s cap gives 6.0 and the 0.0001 s floor gives 0.006.
            frameScale = 60.0F * delta;
            stepAccumulator += delta;
            // count how many fixed 60 Hz steps have elapsed
            while (stepAccumulator > 0.016666668F) {
                stepAccumulator = stepAccumulator - 0.016666668F;
                fixedStepCount++;
            }
            minDimension = Math.min(viewWidth, viewHeight);
            float maxDimension = Math.max(viewWidth, viewHeight);
            // Dividing the larger side by the smaller keeps the ratio at or above 1 in either
            // orientation. For example, 1920×1080 gives about 1.78.
            world.viewScale = maxDimension / minDimension;
            if ((backgroundBitmap = GameView.customBackground) == null) {
                backgroundBitmap = GameView.defaultBackground;
            }
            if ((bgBitmap2 = GameView.customBackground2) == null) {
                bgBitmap2 = GameView.defaultBackground2;
            }
            if ((bgBitmap3 = GameView.customBackground3) == null) {
                bgBitmap3 = GameView.defaultBackground3;
            }
            if ((bgBitmap4 = GameView.customBackground4) == null) {
                bgBitmap4 = GameView.defaultBackground4;
            }
            if ((bgBitmap5 = GameView.customBackground5) == null) {
                bgBitmap5 = GameView.defaultBackground5;
            }
            if (showStats) {
                // sample the frame rate every 30 frames
                if (frameCounter % 30 == 0) {
                    long time = world.lastTickMillis;
                    long elapsed = time - lastFpsSampleTime;
                    if (elapsed != 0L) {
                        lastFpsSampleTime = time;
                        // This equals 30000 / elapsed, measured in server time rather than
                        // wall-clock time. For example, 30 frames over 500 ms give 60. The zero
                        // check skips the division when server time has not moved.
                        fpsValue = 1.0F / (elapsed / 30.0F / 1000.0F);
                    }
                }
                if (hideElapsed) {
                    // -1 marks the elapsed time as hidden.
                    elapsedMillis = -1L;
                } else {
                    elapsedMillis = world.lastTickMillis - world.roundStart;
                }
            }
            int lastKey = this.lastFrameKey;
            boolean rebuilt;
            // Theme regeneration happens only on a version change. forceRedraw alone just sets
            // rebuilt, which triggers the map buffer rebuild at 352 and is passed to drawTrails.
            if (version == lastKey && !forceRedraw) {
                rebuilt = false;
            } else {
                if (version != lastKey) {
                    mapLayer.invalidate(false);
                    borderLayer.invalidate(false);
                    byte theme = (byte) world.mapSize.ordinal();
                    GameMode mode = world.mode;
                    float size = world.arenaSize;
                    StarShader starShader = cameraMain;
                    Random rng = random;
                    if (starShader != null) {
                        // Both generators draw from the same Random, so the call order decides
                        // which values each one receives.
                        starShader.generateStars(theme, rng, mode);
                    }
                    OutlineProgram outline = effectModel;
                    if (outline != null) {
                        outline.buildGrid(theme);
                    }
                    StarShader starOverlay = cameraOverlay;
                    if (starOverlay != null) {
                        starOverlay.generateStarQuads(theme, rng, mode, size);
                    }
                }
                this.lastFrameKey = version;
                forceRedraw = false;
                rebuilt = true;
            }
            game.Player[] players = world.players;
            // The pool holds players × maxCellsPerPlayer entries and is rebuilt when either factor
            // changes. Every per-player array used below must have at least players.length
            // entries.
            if (cellGroups.length != players.length || maxCellsPerPlayer != world.cellLimit) {
                maxCellsPerPlayer = world.cellLimit;
                effects = new RenderEntry[players.length * maxCellsPerPlayer];
                for (int index = 0; index < effects.length; index++) {
                    effects[index] = new RenderEntry();
                }
                spawners = cellGroups = new ParticleSpawner[world.players.length];
                for (int index = 0; index < world.players.length; index++) {
                    cellGroups[index] = new ParticleSpawner(meshArray[index], animationsB[index], meshTextures[index],
                            modelA2[index], labelArrayA[index], labelArrayB[index], jointArray[index], dotArray[index],
                            maxCellsPerPlayer, layers[index], borderSprites[index], animationsA[index],
                            modelE[index], modelF[index], lineArray[index], modelC[index],
                            beamEffects[index], (List) listArrayA.get(index), (List) effectList.get(index),
                            decalTextures[index], modelB[index], modelD[index]);
                }
            }
            LevelUpPacket instruction = world.pendingInstruction;
            if (instruction != null) {
                // The instruction is handled once and then cleared, and its time is stamped with
                // server time.
                spawnStars(instruction.level);
                world.pendingInstruction = null;
                lastEffectTime = world.lastTickMillis;
            }
            for (game.Player worldPlayer : world.players) {
                worldPlayer.clearLargestCell();
            }
            updateTarget();
            updateCells();
            updateEffects();
            if (rebuilt) {
                bulletRenderer.buildBuffers(world.items, bufferIdsA, world.arenaSize);
            }
            bulletRenderer.updateVertices(world.eatenDots, world.arenaSize);
            // With a depth state, the window is cleared first. The offscreen target is then begun
            // and cleared with a different value, and all world drawing until 431 goes into it.
            if (animator2 != null) {
                clearScreen(0.0F);
                animator2.target.begin();
                clearScreen(1.0F);
            } else {
                clearScreen(1.0F);
            }
            // GL_SRC_ALPHA / GL_ONE_MINUS_SRC_ALPHA blending, GL_DEPTH_TEST, GL_LEQUAL, texture
            // unit 0, counter-clockwise front faces and back-face culling mode. Culling itself is
            // only enabled at 459.
            GLES20.glBlendFunc(770, 771);
            GLES20.glEnable(2929);
            GLES20.glDepthFunc(515);
            GLES20.glActiveTexture(33984);
            GLES20.glFrontFace(2305);
            GLES20.glCullFace(1029);
            int drawCount = sortTextureLayers();
            bindProgram(borderPass);
            borderPass.setTransformUnrotated(0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
            // The first draw-list pass is opaque: blending is off.
            GLES20.glDisable(3042);
            for (int index = 0; index < drawCount; index++) {
                drawEntity(effects[index], false, borderPass, animator2 == null, true, true);
            }
            bindProgram(batch);
            GLES20.glEnable(2929);
            GLES20.glDepthMask(true);
            GLES20.glDisable(3042);
            drawBackground();
            // The grid and the battle royale border leave their own program bound.
            bindProgram(batch);
            drawLaser();
            if (animator2 == null) {
                drawTrackLines();
            }
            drawEnemies(animator2 == null, true, batch);
            drawProjectiles();
            drawPickups();
            drawObjects(batch);
            drawSprites(batch);
            drawAircraftMarkers();
            GLES20.glEnable(3042);
            // Translucent layers still test depth but stop writing it, so they do not hide each
            // other.
            GLES20.glDepthMask(false);
            drawBullets2();
            updateMesh(rebuilt);
            drawLabels();
            bindProgram(batch);
            drawSelectionRing();
            drawScene();
            drawExplosions();
            drawBullets();
            drawShockwaves();
            drawPointers();
            drawOffscreenIndicators();
            bindProgram(borderPass);
            borderPass.setTransformUnrotated(0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
            // the second pass walks the draw list in reverse order
            int lastIndex = drawCount - 1;
            // reverseArray flips the first drawCount entries of effects in place, and the later
            // calls flip them again. So this pass walks the list backwards, the depth pass at 465
            // walks it forwards again, and the pass at 476 walks it backwards once more. Adding or
            // removing a call here changes the order of every later pass.
            reverseArray(lastIndex, effects);
            for (int index = 0; index < drawCount; index++) {
                drawEntity(effects[index], true, borderPass, animator2 == null, true, true);
            }
            GLES20.glEnable(3042);
            GLES20.glDepthMask(false);
            bindProgram(batch);
            drawCells();
            bindProgram(spriteRenderer);
            drawSprites();
            bindProgram(batch);
            if (animator2 == null) {
                bindProgram(labelProgram);
                drawUnitLabel();
                bindProgram(batch);
                drawParticles(batch, textureIds2[0]);
            }
            // Depth test is off so indicators draw over the world.
            GLES20.glDisable(2929);
            drawIndicator();
            if (animator2 == null) {
                drawParticles2();
                drawSprites2(batch);
            }
            drawPlayerShip();
            DepthState depth = animator2;
            if (depth != null) {
                depth.target.end();
                // Compositing the offscreen texture needs culling and depth off and blending on.
                GLES20.glDisable(2884);
                GLES20.glDisable(2929);
                GLES20.glDepthMask(false);
                GLES20.glEnable(3042);
                drawDepthRing();
                animator2.target.bindTexture();
                bindProgram(animator2.overlayProgram);
                DepthState overlayState = animator2;
                TexturedProgram overlayProgram = overlayState.overlayProgram;
                overlayState.activeProgram = overlayProgram;
                GLES20.glUniform1f(overlayProgram.transformLocation, 0.0F);
                animator2.overlayProgram.setColor(colorBright);
                // Blend mode 0 switches to premultiplied alpha (GL_ONE, GL_ONE_MINUS_SRC_ALPHA).
                // Modes 1, 2 and 4 copy the offscreen image with blending off. Any other value
                // keeps the GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA pair set at 362.
                byte blendMode = graphicsSettings.getBlendMode();
                if (blendMode != 0) {
                    if (blendMode == 1 || blendMode == 2 || blendMode == 4) {
                        GLES20.glDisable(3042);
                    }
                } else {
                    GLES20.glBlendFunc(1, 771);
                }
                animator2.drawFullscreen(aspectRatio);
                GLES20.glEnable(3042);
                GLES20.glBlendFunc(770, 771);
                // GL_GEQUAL replaces the GL_LEQUAL from 364 for the depth-state passes that
                // follow. It stays in effect until 364 runs on the next frame.
                GLES20.glDepthFunc(518);
                bindProgram(animator2.depthProgram);
                DepthState depthState = animator2;
                depthState.activeProgram = depthState.depthProgram;
                // The depth pass runs opaque with culling and depth on.
                GLES20.glEnable(2884);
                GLES20.glEnable(2929);
                GLES20.glDisable(3042);
                animator2.setTransformUnrotated(0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
                reverseArray(lastIndex, effects);
                for (int index = 0; index < drawCount; index++) {
                    drawEntity(effects[index], false, animator2, true, false, true);
                }
                GLES20.glDepthMask(true);
                drawEnemies(true, false, animator2.depthProgram);
                bindProgram(animator2.depthProgram);
                DepthState depthState2 = animator2;
                depthState2.activeProgram = depthState2.depthProgram;
                GLES20.glEnable(3042);
                animator2.setTransformUnrotated(0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
                reverseArray(lastIndex, effects);
                for (int index = 0; index < drawCount; index++) {
                    drawEntity(effects[index], true, animator2, true, false, false);
                }
                bindProgram(animator2.overlayProgram);
                DepthState overlayState2 = animator2;
                TexturedProgram overlayProgram2 = overlayState2.overlayProgram;
                overlayState2.activeProgram = overlayProgram2;
                // The lighting flag (transformLocation) is 1 for names, 0 for labels and 1 again for badges and marker icons.
                GLES20.glUniform1f(overlayProgram2.transformLocation, 1.0F);
                GLES20.glDisable(2929);
                GLES20.glDepthMask(false);
                // The names are drawn with the label program, as on the flat path.
                bindProgram(labelProgram);
                drawUnitLabel();
                bindProgram(animator2.overlayProgram);
                TexturedProgram namesProgram = animator2.overlayProgram;
                GLES20.glUniform1f(namesProgram.transformLocation, 0.0F);
                DepthState labelState = animator2;
                drawParticles(labelState, labelState.textureIds[0]);
                TexturedProgram labelsProgram = animator2.overlayProgram;
                GLES20.glUniform1f(labelsProgram.transformLocation, 1.0F);
                GLES20.glEnable(2929);
                GLES20.glDepthMask(true);
                drawSprites2(animator2.depthProgram);
                // Spark icons are drawn only while the world has ejected cells, the sparks'
                // sources. Depth test is switched off again afterwards.
                if (this.world.cells.length > 0) {
                    GLES20.glEnable(2929);
                    GLES20.glDepthMask(true);
                    drawParticles2();
                    GLES20.glDisable(2929);
                }
                GLES20.glDisable(2884);
                bindProgram(batch);
                GLES20.glDisable(2929);
                // On this path the border is drawn last and without depth. On the other path it is
                // drawn at 382.
                drawTrackLines();
            }
            drawMinimap(showMinimap);
            drawShield();
            drawObjects();
            if (altMode) {
                drawBackdrop();
            } else {
                drawOverlay3();
            }
            drawOverlay();
        }
        if (DebugOverlay.visible) {
            drawFrame(context.currentScreen == GameScreen.HOME_MENU);
        }
        GLES20.glEnable(2929);
        GLES20.glDisable(3042);
        // This leaves depth writes on for the next frame. The first draw-list pass at 373 runs
        // before glDepthMask is set again at 377, so without this reset it would inherit the false
        // set at 412 or 484.
        GLES20.glDepthMask(true);
        // report the first GL error of each render path once
        if (animator2 == null && !glErrorFlagMain) {
            int error = GLES20.glGetError();
            if (error != 0) {
                Level level = Level.SEVERE;
                glErrorFlagMain = true;
                ((Activity) gameView.getContext()).runOnUiThread(new GlErrorNotice(this, error, 1));
            }
        }
        if (animator2 != null && !glErrorReportedLate) {
            int error = GLES20.glGetError();
            if (error != 0) {
                Level level = Level.SEVERE;
                glErrorReportedLate = true;
                ((Activity) gameView.getContext()).runOnUiThread(new GlErrorNotice(this, error, 2));
            }
        }
    }

    @Override
    public final void onSurfaceChanged(GL10 unused, int nw, int nh) {
        GLES20.glViewport(0, 0, nw, nh);
        // This is height over width: 1080×1920 portrait gives about 1.78, and 1920×1080 gives
        // 0.5625.
        aspectRatio = nh / (float) nw;
        screenWidth = viewWidth = nw;
        screenHeight = viewHeight = nh;
        if (animator2 != null)
            animator2.target.resize(nw, nh);
        // Normalized device coordinates span 2 units, so this is one pixel's height. For example,
        // 1080 gives about 0.00185.
        cameraShake = 2.0F / viewHeight;
        panX = offsetX = viewWidth / 2.0F;
        panY = offsetY = viewHeight / 2.0F;
        float rWidth = Math.min(viewWidth, viewHeight);
        float[] lineWidthRange = new float[2];
        // aliased line width range
        GLES20.glGetFloatv(GLES20.GL_ALIASED_LINE_WIDTH_RANGE, lineWidthRange, 0);
        // These take the minimum and maximum aliased line width.
        lightPosX = lineWidthRange[0];
        lightPosZ = lineWidthRange[1];
        if (cameraMain != null) {
            // The {1, 1} values stay if the query writes nothing.
            float[] f = {1.0F, 1.0F};
            // aliased point size range
            GLES20.glGetFloatv(33901, f, 0);
            // glUniform* applies to the bound program, so each program is bound before its uniform
            // is set.
            bindProgram(cameraMain);
            GLES20.glUniform4f(cameraMain.aspectDensityPointMinMaxLocation, aspectRatio, displayMetrics.density, f[0], f[1]);
        }
        if (effectModel != null) {
            bindProgram(effectModel);
            GLES20.glUniform1f(effectModel.aspectLocation, aspectRatio);
            effectModel.translateX = offsetX;
            effectModel.translateY = offsetY;
            effectModel.scale = cameraShake;
        }
        bindProgram(batch);
        GLES20.glUniform1f(batch.aspectLocation, aspectRatio);
        batch.offsetX = offsetX;
        batch.offsetY = offsetY;
        batch.scale = cameraShake;
        bindProgram(borderPass);
        GLES20.glUniform1f(borderPass.aspectLocation, aspectRatio);
        borderPass.offsetX = offsetX;
        borderPass.offsetY = offsetY;
        borderPass.scale = cameraShake;
        bindProgram(spriteRenderer);
        GLES20.glUniform1f(spriteRenderer.aspectLocation, aspectRatio);
        spriteRenderer.offsetX = offsetX;
        spriteRenderer.offsetY = offsetY;
        spriteRenderer.zoom = cameraShake;
        if (animator != null) {
            bindProgram(animator);
            animator.setAspect(aspectRatio);
        }
        bindProgram(programJ);
        GLES20.glUniform1f(programJ.aspectLocation, aspectRatio);
        bindProgram(null);
        // These renderers only take plain fields, so no program binding is needed.
        bulletRenderer.aspect = aspectRatio;
        bulletRenderer.translateX = offsetX;
        bulletRenderer.translateY = offsetY;
        bulletRenderer.scale = cameraShake;
        if (selectionCircle != null) {
            selectionCircle.aspectRatio = aspectRatio;
            selectionCircle.offsetX = offsetX;
            selectionCircle.offsetY = offsetY;
            selectionCircle.cameraShake = cameraShake;
        }
        // Outline width of cells, ejected blobs and bots: 0.025 of the radius plus half a dp, held
        // to 0.5..1.5 dp.
        layerMax = cameraAngleB = AchievementText.dpToPx(1.5F, gameView.getContext());
        layerMin = cameraAngleC = AchievementText.dpToPx(0.5F, gameView.getContext());
        layerOffset = cameraOffsetX = AchievementText.dpToPx(0.5F, gameView.getContext());
        layerScale = cameraOffsetY = 0.025F;
        // For example, a 1080-pixel short side gives 21.6.
        cameraOffsetZ = rWidth / 50.0F;
        // Layout runs after every offset and scale above has been set.
        updateLayout();
        if (camera != null)
            camera.setViewSize(viewWidth, viewHeight);
    }

    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        forceRedraw = true;
        if (depthState != null)
            animator2 = depthState = new DepthState((int) viewWidth, (int) viewHeight);

        resources = gameView.getResources();
        // The two layers that a new world invalidates are made with the surface.
        mapLayer = new Texture(0, resources);
        borderLayer = new Texture(0, resources);
        gameView.getContext().getPackageName();

        displayMetrics = resources.getDisplayMetrics();
        lineBuffer = GameUtils.toFloatBuffer(new float[12]);
        texCoordBuffer = GameUtils.toFloatBuffer(new float[12]);
        colorBuffer2 = GameUtils.toFloatBuffer(new float[12]);
        pointBuffer = GameUtils.toFloatBuffer(new float[12]);
        labelBuffer = GameUtils.toFloatBuffer(new float[12]);

        Buffer spriteBuffer = GameUtils.toFloatBuffer(new float[]{});
        Buffer arcBuffer = GameUtils.toFloatBuffer(new float[]{});
        Buffer talkBubbleBuffer = GameUtils.toFloatBuffer(new float[]{});
        Buffer effectBuffer = GameUtils.toFloatBuffer(new float[]{});
        Buffer arrowBuffer = GameUtils.toFloatBuffer(new float[]{});
        Buffer barBuffer = GameUtils.toFloatBuffer(new float[]{});
        float[][] circleVertexSets = new float[MAX_CIRCLE_DETAIL][];
        float[][] stripeWeightSets = new float[MAX_CIRCLE_DETAIL][];

        for (int j = 0; j < MAX_CIRCLE_DETAIL; j++) {
            float[] buffer = stripeWeightSets[j] = new float[j * CIRCLE_DETAIL_INCREMENT + INITIAL_CIRCLE_DETAIL];
            int divisions = buffer.length;
            for (int k = 0; k < buffer.length; k++) {
                buffer[k] = 1f - Math.abs((k - divisions / 2f) / (divisions / 2));
            }
        }
        FloatBuffer[] vertexBuffers = new FloatBuffer[MAX_CIRCLE_DETAIL];
        FloatBuffer[] uvBuffers = new FloatBuffer[MAX_CIRCLE_DETAIL];
        FloatBuffer[] weightBuffers = new FloatBuffer[MAX_CIRCLE_DETAIL];

        if (vboIdsA == null) {
            vboIdsA = new int[MAX_CIRCLE_DETAIL];
            circleVertexCounts = drawCounts = new int[MAX_CIRCLE_DETAIL];
            textureIds = new int[MAX_CIRCLE_DETAIL];
            circlePointCounts = vertexCounts = new int[MAX_CIRCLE_DETAIL];
            quadBuffers = quadBufferIds = particleTextures = textureIds2 = new int[1];
            indexBufferIds = new int[1];
            iconTextureIds = new int[1];
            arrowBufferIds = new int[1];
            fillBufferIds = new int[1];
            lineBufferIds = new int[1];
        }

        for (int detail = 0; detail < MAX_CIRCLE_DETAIL; ++detail) {
            vertexBuffers[detail] = GameUtils.toFloatBuffer(circleVertexSets[detail] =
                    makeCircleVertices((detail + 1) * 8));
            uvBuffers[detail] = GameUtils.toFloatBuffer(toUvCoords(circleVertexSets[detail]));
            float[] vertices = circleVertexSets[detail];
            // per-vertex stripe weights: one (weight, 0.01) pair per vertex after the centre
            float[] weights = new float[vertices.length / 2 * 2];
            int weightSet = (vertices.length - 4) / 16 - 1;
            weights[0] = 0.5F;
            weights[1] = 3.95F;
            int weightIndex = 2;

            for (int vertexIndex = 2; vertexIndex < vertices.length; vertexIndex += 2) {
                float[] stripe = stripeWeightSets[weightSet];
                weights[weightIndex] = stripe[(vertexIndex - 2) / 2 % stripe.length] * 1.0F;
                weights[weightIndex + 1] = 0.01F;
                weightIndex += 2;
            }

            weightBuffers[detail] = GameUtils.toFloatBuffer(weights);
            GLES20.glGenBuffers(1, vboIdsA, detail);
            GLES20.glGenBuffers(1, drawCounts, detail);
            GLES20.glGenBuffers(1, textureIds, detail);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vboIdsA[detail]);
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexBuffers[detail].capacity() * 4, vertexBuffers[detail], GLES20.GL_STATIC_DRAW);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, drawCounts[detail]);
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, uvBuffers[detail].capacity() * 4, uvBuffers[detail], GLES20.GL_STATIC_DRAW);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, textureIds[detail]);
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, weightBuffers[detail].capacity() * 4, weightBuffers[detail], GLES20.GL_STATIC_DRAW);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
            vertexCounts[detail] = circleVertexSets[detail].length / 2;
        }

        GLES20.glGenBuffers(1, textureIds2, 0);
        GLES20.glGenBuffers(1, indexBufferIds, 0);
        GLES20.glGenBuffers(1, iconTextureIds, 0);
        GLES20.glGenBuffers(1, arrowBufferIds, 0);
        GLES20.glGenBuffers(1, fillBufferIds, 0);
        GLES20.glGenBuffers(1, lineBufferIds, 0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, textureIds2[0]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, talkBubbleBuffer.capacity() * 4, talkBubbleBuffer, GLES20.GL_STATIC_DRAW);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, indexBufferIds[0]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, spriteBuffer.capacity() * 4, spriteBuffer, GLES20.GL_STATIC_DRAW);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, iconTextureIds[0]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, arcBuffer.capacity() * 4, arcBuffer, GLES20.GL_STATIC_DRAW);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, arrowBufferIds[0]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, barBuffer.capacity() * 4, barBuffer, GLES20.GL_STATIC_DRAW);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, fillBufferIds[0]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, effectBuffer.capacity() * 4, effectBuffer, GLES20.GL_STATIC_DRAW);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, lineBufferIds[0]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, arrowBuffer.capacity() * 4, arrowBuffer, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        cellGroups = new ParticleSpawner[0];
        pathBufferId = null;
        cameraMain = null;
        cameraOverlay = null;
        animator = null;

        effectModel = null;

        gridMesh = null;

        effectProgram = ringProgram = spriteProgram = batch = new EffectProgram(vboIdsA, drawCounts, vertexCounts);
        borderProgram = borderPass = new TextureProgram2(vboIdsA, drawCounts, vertexCounts);

        labelProgram = spriteRenderer = new TintedTextureProgram();
        bulletRenderer = new TexturedQuadProgram();
        programJ = new TextureProgram();

        GameMode mode = GameMode.FFA;
        float baseSize = GameWorld.BASE_SIZE;
        StarShader stars = cameraMain;
        Random random = this.random;
        if (stars != null) {
            stars.generateStars((byte) 2, random, mode);
        }

        OutlineProgram outline = this.effectModel;
        if (outline != null) {
            outline.buildGrid((byte) 2);
        }

        StarShader overlay = cameraOverlay;
        if (overlay != null) {
            overlay.generateStarQuads((byte) 2, random, mode, baseSize);
        }

        releaseResources();

        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Level level = Level.SEVERE;
            ((Activity) gameView.getContext()).runOnUiThread(new GlErrorNotice(this, error, 0));
        }
    }

    public final void drawPlayerShip() {
        game.Player camera = this.camera2;
        if (camera.cellCount > 0 && !hideFocused) {
            PlayerCell2 leader = camera.getLargestCell();
            if (leader == null) {
                return;
            }

            batch.setRange(textureIds2[0], activeTexture == null ? 3 : 6);
            game.Player army = this.camera2;
            float posX = (leader.x - army.centerX) * zoom + offsetX;
            float posY = (army.centerY - leader.y) * zoom + offsetY;
            float distance = leader.radius * zoom * (activeTexture == null ? 0.98F : 1.05F);
            float deltaX = MathUtil.cosine(-MathUtil.angleOf(army.inputY, army.inputX)) * distance;
            float deltaY = -MathUtil.sine(-MathUtil.angleOf(this.camera2.inputY, this.camera2.inputX)) * distance;
            float pointerSize = distance / 3.0F;
            float maxSize = maxPointerSize;
            float size = pointerSize > maxSize ? maxSize : pointerSize;
            float rotation = -MathUtil.angleOf(this.camera2.inputY, this.camera2.inputX) - 1.5707964F;
            if (activeTexture == null) {
                cloudTexture.bind();
                ColoredCell focus;
                if (world.teamCount != 0 && (focus = this.camera2.team) != null) {
                    batch.setColor(focus.fillColor);
                } else {
                    batch.setColor(this.camera2.color);
                }
                rotation += 2.3561945F;
            } else {
                GLES20.glEnable(GLES20.GL_BLEND);
                GLES20.glDisable(GLES20.GL_DEPTH_TEST);
                activeTexture.bind();
                batch.setColor(baseColor);
            }
            batch.setUniformTransform(posX + deltaX, posY + deltaY, size, rotation, 0.987F);
            batch.draw();
            batch.clear();
            if (activeTexture != null) {
                GLES20.glEnable(GLES20.GL_DEPTH_TEST);
                GLES20.glDisable(GLES20.GL_BLEND);
            }
        }
    }

    public final void drawBullets2() {
        if (world.items.length > 0 && bigDotSprite.bind()) {
            float mapSize = world.arenaSize;
            game.Player camera = this.camera2;
            float centerX = (mapSize / 2f - camera.centerX) * zoom + offsetX;
            float centerY = (camera.centerY - mapSize / 2f) * zoom + offsetY;
            bindProgram(bulletRenderer);
            TexturedQuadProgram program = bulletRenderer;
            float shiftX = centerX - program.translateX;
            float scale = program.scale;
            float shiftY = (-centerY + program.translateY) * scale;
            GLES20.glUniform4f(program.translateScaleAspectLocation, shiftX * scale, shiftY, scale * (mapSize / 2f * zoom), program.aspect);
            int count = world.items.length;
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, count * 6);
            bindProgram(batch);
        }
    }

    public final void drawParticles2() {
        if (detailed && camera2 != null && (camera2.cellCount > 0 || world.deathTimer > 0.0F) && world.players.length > 0) {
            swirlSprite.bind();
            batch.setRange(textureIds2[0], 6);

            for (int i = 0; i < 100; i++) {
                for (int j = 0; j < 5; j++) {
                    Spark marker = markerGrid.particles[i][j];
                    if (world.lastTickMillis - marker.startTime > 500L) {
                        continue;
                    }

                    PlayerCell body = marker.source;
                    if (body == null) {
                        continue;
                    }

                    float posX = offsetX + (body.x - camera2.centerX) * zoom;
                    float posY = offsetY + (camera2.centerY - body.y) * zoom;
                    float size = marker.speed * zoom;
                    if (posX + size < 0.0f || posX - size > viewWidth ||
                            posY + size < 0.0f || posY - size > viewHeight) {
                        continue;
                    }

                    batch.setColor(marker.color);
                    batch.setFullTransform(posX, posY, size, size, marker.angle, 0.997f);
                    batch.draw();
                }
            }

            batch.clear();
        }
    }

    public final void drawBackdrop() {
        bindProgram(batch);
        float extent = Math.max(this.viewWidth, this.viewHeight);
        cloudTexture.bind();
        batch.setRange(textureIds2[0], 6);
        batch.setColor(0x99000000);
        batch.setFullTransform(viewWidth / 2F, viewHeight / 2F, extent, extent, 0f, 0f);
        batch.draw();
        batch.clear();
    }

    public final void drawSprites2(EffectProgram batch) {
        if (world.mode != GameMode.CTF && world.mode != GameMode.SOCCER) {
            return;
        }

        for (int i = 0; i < world.brains.length; i++) {
            Attachment wanderer = world.brains[i];
            if ((world.mapSize.ordinal() == 1 || world.mapSize.ordinal() == 0) && i > 1) {
                break;
            }

            float posX = offsetX + (wanderer.x - camera2.centerX) * zoom;
            float posY = offsetY + (camera2.centerY - wanderer.y) * zoom;
            float size = wanderer.radius * zoom;
            if (posX + size < 0.0f || posX - size > viewWidth ||
                    posY + size < 0.0f || posY - size > viewHeight) {
                continue;
            }

            boolean spriteLoaded;
            GameMode mode = this.world.mode;
            if (mode == GameMode.SOCCER) {
                spriteLoaded = bulletTexture2.bind();
            } else {
                int id = wanderer.shape.type;
                spriteLoaded = id >= 0 && id < iconSprites.length && iconSprites[id].bind();
            }

            if (!spriteLoaded) {
                continue;
            }

            ColoredCell owner = wanderer.shape;
            if (owner != camera2.team && camera2.respawnDelay > 0.0f) {
                batch.setColor(colorTranslucentWhite);
            } else {
                batch.setColor(baseColor);
            }

            batch.setUniformScaleTransform(posX, posY, size, 0.0f);
            batch.setBufferIndex(getSizeTier(size));
            batch.draw();
            batch.clear();
        }
    }

    public final void drawShockwaves() {
        float alpha = 1f;
        if (this.world.fadeTimer > 0f) {
            if (this.world.needsRefresh) {
                this.initSparks();
                this.world.needsRefresh = false;
            }

            float sparkSize = Math.max(viewWidth / 4f, viewHeight / 4f);
            if (paintSplatterSprite.bind()) {
                bindProgram(batch);
                batch.setRange(textureIds2[0], 6);
                float fade = Math.min(this.world.fadeTimer / 2f, 1f);

                for (int spark = 0; spark < 10; ++spark) {
                    batch.setColorFaded(indexScratch[spark], fade);
                    batch.setFullTransform(colorScratchA[spark], colorScratchB[spark], sparkSize, sparkSize, ringAngles[spark], 0f);
                    batch.draw();
                }

                batch.clear();
            }
        }

        if (camera2 != null && (camera2.flags & 4) != 0 && statusOverlaySprite.bind()) {
            float overlaySize = Math.max(viewWidth / 4f, viewHeight / 4f);
            bindProgram(batch);
            batch.setRange(textureIds2[0], 6);
            batch.setColorFaded(baseColor, 0.25f);
            batch.setUniformTransform(viewWidth / 2f, viewHeight / 2f, overlaySize, overlaySize, 0f);
            batch.draw();
            batch.clear();
        }

        if (this.drawQueue.size() > 0) {
            float elapsed = (world.lastTickMillis - lastEffectTime) / 1000f;
            if (elapsed > 1.5f) {
                alpha = 1f - (elapsed - 1.5f);
            }

            bindProgram(this.programJ);
            GLES20.glUniform1f(programJ.scaleLocation, 0.05F);
            TextureProgram program = programJ;
            int bufferId = textureIds2[0];
            if (program.textureHandle != -1) {
                Level level = Level.SEVERE;
            }
            program.textureHandle = 6;
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferId);
            GLES20.glVertexAttribPointer(program.posLocation, 2, GLES20.GL_FLOAT, false, 16, 0);
            GLES20.glVertexAttribPointer(program.texLocation, 2, GLES20.GL_FLOAT, false, 16, 8);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
            Iterator iterator = this.drawQueue.iterator();

            while (iterator.hasNext()) {
                Bot bot = (Bot) iterator.next();
                if (ringSprite.bind()) {
                    GLES20.glUniform3f(programJ.translateAngleLocation, bot.x, bot.y, bot.angle);
                    GLES20.glUniform4f(programJ.colorLocation, bot.red, bot.green, bot.blue, alpha);
                    int count = programJ.textureHandle;
                    if (count < 3) {
                        Level level = Level.SEVERE;
                    }
                    GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, count);
                }
            }

            if (programJ.textureHandle == -1) {
                Level level = Level.SEVERE;
            }
            programJ.textureHandle = -1;
        }
    }

    public final void drawOffscreenIndicator(ColoredCell focus) {
        float radius = baseScale / 40f;
        GLES20.glLineWidth(clampLineWidth(radius / 6f));
        float posX = offsetX + (focus.x - camera2.centerX) * zoom;
        float posY = offsetY + (camera2.centerY - focus.y) * zoom;
        float size = focus.radius * zoom;
        if (posX + size < 0.0f || posX - size > viewWidth ||
                posY + size < 0.0f || posY - size > viewHeight) {
            float posXClamped = posX;
            if (posX < 0.0f) {
                posXClamped = radius;
            }

            float posYClamped = posY;
            if (posY < 0.0f) {
                posYClamped = radius;
            }

            if (posXClamped > viewWidth) {
                posXClamped = viewWidth - radius;
            }

            if (posYClamped > viewHeight) {
                posYClamped = viewHeight - radius;
            }
            batch.setUniformTransform(posXClamped, posYClamped, radius,
                    0.7853982F, 0.988f);
            batch.setColor(focus.fillColor);
            int count = batch.vertexCount;
            if (count < 2) {
                Level level = Level.SEVERE;
            }
            GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 0, count);
        }
    }

    /**
     * Draws each player's hat, anchored to the player's largest cell, inside a single
     * batch begin/finish pair.
     */
    public final void drawCells() {
        if (!initialized)
            return;

        batch.setRange(textureIds2[0], 6);

            for (int z = 0; z < world.players.length; z++) {
                game.Player unit = world.players[z];
                ParticleSpawner spawner = cellGroups[z];
                // Players without a hat are skipped, and so are players whose hat texture fails to
                // bind.
                if (unit.hat == Hat.none || !spawner.drag.bind())
                    continue;

                PlayerCell2 player = unit.getLargestCell();

                if (player == null)
                    continue;

                SpriteEffect particleSpawner = spawner.particleSprites[player.level];

                Hat entityType = unit.hat;
                float scaledScale = entityType.scale * particleSpawner.scale;
                // The anchor is moved from the cell centre by radius times the hat's per-axis
                // shifts. For example, radius 40 with shiftX 0.5 gives 20 world units along x.
                float drawX = ((player.x + player.radius * entityType.shiftX) - camera2.centerX) * zoom + offsetX;
                float drawY = ((camera2.centerY - (player.y + player.radius * entityType.shiftY)) * zoom) + offsetY;
                // scaledScale acts as a half extent. A sprite is culled only when it lies wholly
                // outside the view on some side.
                if (drawX + scaledScale < 0)
                    continue;
                if (drawX - scaledScale > viewWidth)
                    continue;

                if (drawY + scaledScale < 0)
                    continue;

                if (drawY - scaledScale > viewHeight)
                    continue;

                float alphaFactor = 1;
                // With flag 2 set, fade 0.8 gives alpha 0.2. inverseAlpha never drops below 0.05,
                // so the sprite never disappears completely.
                if ((unit.flags & 2) != 0 && particleSpawner.fade > 0) {
                    float glowLerp = particleSpawner.fade;
                    float glowAmount = inverseAlpha(glowLerp);
                    alphaFactor *= glowAmount;
                }

                if (((unit.flags & 0x20) != 0) || (unit.fadeTime > 0)) {
                    float cloakFactor = getFadeFactor(unit);
                    alphaFactor *= cloakFactor;
                }

                LongBox colorState = spawner.colorState;
                // colorBuffer is shared across units. Every branch below must overwrite all four
                // components before the alpha multiply. Otherwise the previous unit's scaled alpha
                // would compound.
                float[] selectedColor = colorBuffer;
                int polygonAmount = 1;
                switch (unit.hat.index) {
                    case 73: //I
                        // counts down/up and flips sign to toggle between the two colors
                        if (colorState.value >= 0) {
                            colorState.value--;
                            if (colorState.value <= 0)
                                colorState.value = -(3 + random.nextInt(6));
                        } else {
                            colorState.value++;
                            if (colorState.value >= 0)
                                colorState.value = 3 + random.nextInt(6);
                        }

                        if (colorState.value > 0)
                            System.arraycopy(baseColor, 0, selectedColor, 0, 4);
                        else
                            System.arraycopy(colorTranslucentWhite, 0, selectedColor, 0, 4);
                        break;
                    case 79: //O
                    case 74: //J
                        System.arraycopy(baseColor, 0, selectedColor, 0, 4);
                        // A heading between pi/2 and 3pi/2 gives a negative x scale at the
                        // transform below, which mirrors the sprite horizontally.
                        if (particleSpawner.heading > 1.5707964f && particleSpawner.heading < 4.712389f)
                            polygonAmount = -1;
                        break;
                    case 82: // R
                        // The color is re-rolled every 24 fixed steps, and also while the first
                        // component is still 0. Each channel falls in 50..255.
                        if ((fixedStepCount % 24 == 0) || (spawner.scratchColor)[0] == 0)
                            GameView.toGlColor(spawner.scratchColor, Color.rgb(50 + random.nextInt(206), 50 + random.nextInt(206), 50 + random.nextInt(206)));
                        System.arraycopy(spawner.scratchColor, 0, selectedColor, 0, 4);
                        break;
                    default:
                        System.arraycopy(baseColor, 0, selectedColor, 0, 4);
                }

                selectedColor[3] *= alphaFactor;
                batch.setColor(selectedColor);
                batch.setUniformTransform(drawX, drawY, polygonAmount * scaledScale, scaledScale, particleSpawner.angle);

                batch.draw();
            }

        batch.clear();
    }

    /**
     * Always leaves depth writes off, and blending on unless drawShadow is set. The early return
     * below keeps that same end state.
     */
    public final void drawCellLayers(ShaderUniforms matrix, game.Player unit, PlayerCell2 unit2, SpriteEffect cellSprite, ParticleSpawner cell, float alpha, boolean hasAura, boolean hasGlow, float drawX, float drawY, float scaledScale, float pastDistance, boolean drawShadow, boolean isInitialPass) {
        boolean hasHealthEffect = world.mode == GameMode.BATTLE_ROYALE && (unit.healAmount > 0 || (unit.damageAmount > 0 && unit2 == unit.getLargestCell()));

        if (!hasAura && !hasGlow && !hasHealthEffect) {
            if (!drawShadow)
                GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glDepthMask(false);
            return;
        }

        ColorBitmapLoader cloudTexture = this.cloudTexture;

        // Only the first pass draws the inner disc, in all-zero color, at the shadow depth and
        // radius scaledScale - pastDistance.
        if (isInitialPass) {
            cloudTexture.bind();
            matrix.setColor(0);
            matrix.setUniformScaleTransform(drawX, drawY, scaledScale - pastDistance, cellSprite.deltaX);
            matrix.redrawFan();
        }

        ColoredCell blob;
        // The team border color is used only when teams exist and the player has a team.
        // Otherwise the player's own color is used.
        int color = (world.teamCount != 0 && (blob = unit.team) != null ? blob.strokeColor : unit.color);
        float[] buffer = this.colorBuffer;
        GameView.toGlColor(buffer, color);
        buffer[3] = alpha;
        matrix.setColor(buffer);

        if (hasAura) {
            // Depth writes are turned on only for the aura, and turned off again after it.
            GLES20.glDepthMask(true);

            cloudTexture.bind();

            matrix.setUniformScaleTransform(drawX, drawY, scaledScale + pastDistance, cellSprite.depth);

            matrix.redrawFan();
        }

        if (!drawShadow)
            GLES20.glEnable(GLES20.GL_BLEND);

        GLES20.glDepthMask(false);

        TextureCache spriteAltSprite = backgroundNovaSprite;

        if (hasGlow) {
            if (unit.powerUpCarrier != null && isLogging) {
                if (cell.anchorX.bind()) {

                    // Depth -2 applies only to the powerup glow. Depth -1 is restored at the end
                    // of this block.
                    matrix.setRgbEnabled(-2);
                    System.arraycopy(baseColor, 0, buffer, 0, buffer.length);
                    buffer[3] = alpha;
                    matrix.setColor(buffer);
                    matrix.bindTexture(textureIds[cellSprite.level]);
                    // REPEAT on T applies to this glow texture. CLAMP_TO_EDGE is set again on the
                    // texture bound after the draw.
                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);

                    // For example, scaledScale 30 with pastDistance 0 gives a glow radius of 40.
                    float scale = (scaledScale + pastDistance) * 4 / 3.0f;

                    // The small depth offset keeps the glow from sharing the cell layer's depth
                    // value. The same offset is used for the heal and damage sprites.
                    matrix.setUniformTransform(drawX, drawY, scale, effectsEnabled ? cellSprite.wobble : 0, cellSprite.depth + 0.00012019524f);

                    if (effectsEnabled) {
                        if (unit.powerUpCarrier.spin != 0) {
                            matrix.setTexRotation(cellSprite.spin);
                        }
                        if (unit.powerUpCarrier.tilt != 0) {
                            matrix.setTexRevolution(0.2f, cellSprite.tilt);
                        }
                    }

                    matrix.redrawFan();

                    // Spin and tilt are cleared after the draw so later draws with the same
                    // uniforms don't inherit them.
                    if (effectsEnabled) {
                        if (unit.powerUpCarrier.spin != 0) {
                            matrix.setTexRotation(0);
                        }
                        if (unit.powerUpCarrier.tilt != 0) {
                            matrix.setTexRevolution(0, 0);
                        }
                    }

                    matrix.bindTexture(drawCounts[cellSprite.level]);
                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                    matrix.setRgbEnabled(-1);
                }
            } else if (spriteAltSprite.bind()) {
                matrix.setUniformScaleTransform(drawX, drawY, (scaledScale + pastDistance) * 1.35f, cellSprite.depth + 0.00012019524f);
                matrix.redrawFan();
            }
        }

        if (!hasHealthEffect)
            return;

        if (unit.healAmount > 0 && spriteAltSprite.bind()) {
            GameView.toGlColor(buffer, Color.rgb(0, 255, 0));
            buffer[3] = alpha;
            matrix.setColor(buffer);
            float healJitterX = 0, healJitterY = 0;
            // Jitter begins only at full intensity and spans plus or minus 10% of scaledScale on
            // each axis.
            if (unit.healAmount >= 1.0f) {
                healJitterX = scaledScale * 0.20f * (random.nextFloat() - 0.5f);
                healJitterY = scaledScale * 0.20f * (random.nextFloat() - 0.5f);
            }
            // The sprite grows with the amount. healAmount 2 gives a factor of 1.75.
            float sizeFactor = 1.35f + unit.healAmount / 5.0f;
            matrix.setUniformTransform(healJitterX + drawX, healJitterY + drawY, (scaledScale + pastDistance) * sizeFactor, cell.velocityY, cellSprite.depth + 0.00012019524f);
            matrix.redrawFan();
        }

        // The damage sprite is drawn only on the player's largest cell.
        if (!(unit.damageAmount > 0) || unit2 != unit.getLargestCell() || !spriteAltSprite.bind())
            return;

        GameView.toGlColor(buffer, Color.rgb(255, 0, 0));
        buffer[3] = alpha;
        matrix.setColor(buffer);

        float damageJitterX = 0, damageJitterY = 0;
        if (unit.damageAmount >= 1.0f) {
            damageJitterX = scaledScale * 0.20f * (random.nextFloat() - 0.5f);
            damageJitterY = scaledScale * 0.20f * (random.nextFloat() - 0.5f);
        }

        float sizeFactor = 1.35f + unit.damageAmount / 5.0f;
        matrix.setUniformTransform(damageJitterX + drawX, damageJitterY + drawY, (scaledScale + pastDistance) * sizeFactor, cell.velocityX, cellSprite.depth + 0.00012019524f);
        matrix.redrawFan();
    }

    /**
     * CTF only. Draws a ring around each on-screen zone, then a direction arrow at each zone's
     * target.
     */
    public final void drawPointers() {

        if (world.mode != GameMode.CTF || !cloudTexture.bind())
            return;

        batch.setBufferIndex(2);

        for (int z = 0; z < world.teamCount; z++) {
            ColoredCell blob = world.teams[z];
            float drawX = (blob.x - camera2.centerX) * zoom + offsetX;
            float drawY = (camera2.centerY - blob.y) * zoom + offsetY;
            float blobRadius = blob.radius * zoom;

            if (drawX + blobRadius < 0)
                continue;
            if (drawX - blobRadius > viewWidth)
                continue;

            if (drawY + blobRadius < 0)
                continue;

            if (drawY - blobRadius > viewHeight)
                continue;

            // Line width scales with the zone's on-screen radius, passed through clampLineWidth.
            GLES20.glLineWidth(clampLineWidth(blobRadius / 6));

            batch.setUniformScaleTransform(drawX, drawY, blobRadius, 0.986f);
            batch.setColor(blob.strokeColor);

            // The loop starts at vertex 1, so the first vertex of the buffer is not part of the
            // ring.
            GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 1, vertexCounts[2] - 1);
        }

        batch.vertexCount = -1;

        batch.setRange(indexBufferIds[0], 3);

        float arrowSize = 0.20f * world.arenaSize * zoom;
        // There is one rotation per zone index, so zoneCount must be at most 4 here.
        float[] pointerRotations = new float[]{-1.5707964f, 1.5707964f, 0, 3.1415927f};

        for (int z = 0; z < world.teamCount; z++) {
            ColoredCell blob = world.teams[z];
            float targetX = (blob.targetX - camera2.centerX) * zoom + offsetX;
            float targetY = (camera2.centerY - blob.targetY) * zoom + offsetY;

            batch.setColor(blob.fillColor);

            batch.setUniformTransform(targetX, targetY, arrowSize, pointerRotations[z], 0.986f);

            GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, 3);
        }

        batch.clear();
    }

    /**
     * Draws an edge marker for each objective or cell that lies wholly off-screen, using the same
     * culling test in reverse.
     */
    public final void drawOffscreenIndicators() {
        cloudTexture.bind();
        batch.setRange(fillBufferIds[0], 4);

        GameMode mode = world.mode;
        if (mode != GameMode.CTF && mode != GameMode.SOCCER) {
            if (mode == GameMode.DOMINATION) {
                for (int z = 0; z < world.controlPoints.length; z++) {
                    ControlPoint beacon = world.controlPoints[z];
                    float drawX = (beacon.x - camera2.centerX) * zoom + offsetX;
                    float drawY = (camera2.centerY - beacon.y) * zoom + offsetY;
                    float beaconSize = beacon.radius;
                    float beaconRadius = zoom * beaconSize;
                    // The divisor is cellSize/12. With cellSize 120 and beacon size 20, the
                    // progress is (20-15)/10 = 0.5.
                    float sizeProgress = (beaconSize - 15.0f) / (world.arenaSize * 0.083333336f);
                    float markerSize = MathUtil.lerp(sizeProgress, lineScale / 80.0f, lineScale / 40.0f);
                    GLES20.glLineWidth(clampLineWidth(markerSize / 6.0f));

                    if (drawX + beaconRadius < 0 || drawX - beaconRadius > viewWidth || drawY + beaconRadius < 0 || drawY - beaconRadius > viewHeight) {
                        // pin the marker to the screen edge
                        if (drawX < 0)
                            drawX = markerSize;
                        if (drawY < 0)
                            drawY = markerSize;
                        if (drawX > viewWidth)
                            drawX = viewWidth - markerSize;
                        if (drawY > viewHeight)
                            drawY = viewHeight - markerSize;

                        batch.setUniformScaleTransform(drawX, drawY, markerSize, 0.988f);
                        ColoredCell owner = beacon.owner;
                        if (owner != null)
                            batch.setColor(owner.fillColor);
                        else
                            batch.setColor(defaultColor);

                        int vertexCount = batch.vertexCount;
                        if (vertexCount < 2) {
                            Level level = Level.SEVERE;
                        }
                        GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 0, vertexCount);
                    }
                }
            }
        } else {
            // SOCCER shows only the first flag, the ball. Every flag reached here must have a non-null
            // owner, because its fill color is read without a check.
            int flagCount = mode == GameMode.SOCCER ? 1 : world.teamCount;
            for (int z = 0; z < flagCount; z++) {
                Attachment flag = world.brains[z];
                float drawX = (flag.x - camera2.centerX) * zoom + offsetX;
                float drawY = (camera2.centerY - flag.y) * zoom + offsetY;
                float flagRadius = flag.radius * zoom;

                // own team's flags get a thicker marker
                ColoredCell owner = flag.shape;
                float markerSize;
                if (owner != camera2.team && owner != world.getLocalPlayer().team)
                    markerSize = lineScale / 70.0f;
                else
                    markerSize = lineScale / 30.0f;
                GLES20.glLineWidth(clampLineWidth(markerSize / 6.0f));

                if (drawX + flagRadius < 0 || drawX - flagRadius > viewWidth || drawY + flagRadius < 0 || drawY - flagRadius > viewHeight) {
                    if (drawX < 0)
                        drawX = markerSize;
                    if (drawY < 0)
                        drawY = markerSize;
                    if (drawX > viewWidth)
                        drawX = viewWidth - markerSize;
                    if (drawY > viewHeight)
                        drawY = viewHeight - markerSize;

                    batch.setUniformScaleTransform(drawX, drawY, markerSize, 0.988f);
                    batch.setColor(flag.shape.fillColor);

                    int vertexCount = batch.vertexCount;
                    if (vertexCount < 2) {
                        Level level = Level.SEVERE;
                    }
                    GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 0, vertexCount);
                }
            }

            // With at least two teams in SOCCER, both teams get an overlay. Otherwise only the
            // camera's team does, when it has one.
            if (world.mode == GameMode.SOCCER && world.teamCount >= 2) {
                drawOffscreenIndicator(world.teams[0]);
                drawOffscreenIndicator(world.teams[1]);
            } else {
                ColoredCell team = camera2.team;
                if (team != null)
                    drawOffscreenIndicator(team);
            }
        }

        // Cell pointers are drawn in every mode except CTF.
        if (world.mode != GameMode.CTF) {
            float markerSize = lineScale / 100.0f;
            GLES20.glLineWidth(clampLineWidth(markerSize / 3.0f));
            float sizeThreshold = camera2.getSmallestRadius();

            for (int z = 0; z < world.players.length; z++) {
                game.Player unit = world.players[z];
                boolean isTarget = camera2.target == unit;
                byte flags = unit.flags;
                boolean isFlagged = (flags & 2) != 0;
                boolean isCloaked = (flags & 0x20) != 0;
                // The current target gets a marker twice as large and a highlighted draw.
                float unitMarkerSize = isTarget ? 2.0f * markerSize : markerSize;

                for (int c = 0; c < unit.cells.length; c++) {
                    PlayerCell2 cell = unit.cells[c];
                    if (cell.isStopped() || isCloaked)
                        continue;

                    float radius = cell.radius;
                    // Small cells are skipped unless the unit is flagged or is the target.
                    if (radius <= sizeThreshold && !isFlagged && !isTarget)
                        continue;

                    float drawX = (cell.x - camera2.centerX) * zoom + offsetX;
                    float drawY = (camera2.centerY - cell.y) * zoom + offsetY;
                    float cellRadius = zoom * radius;
                    if (!(drawX + cellRadius < 0 || drawX - cellRadius > viewWidth || drawY + cellRadius < 0 || drawY - cellRadius > viewHeight))
                        continue;

                    // only point at cells larger than our smallest visible cell
                    float smallestOwnSize = Float.MAX_VALUE;
                    for (PlayerCell2 ownCell : camera2.cells) {
                        if (!ownCell.isStopped()) {
                            float ownSize = ownCell.radius;
                            if (ownSize < smallestOwnSize)
                                smallestOwnSize = ownSize;
                        }
                    }

                    // When every own cell is hidden, smallestOwnSize stays at Float.MAX_VALUE.
                    // Then only flagged or targeted cells get a marker.
                    if (radius > smallestOwnSize || isFlagged || isTarget) {
                        if (drawX < 0)
                            drawX = unitMarkerSize;
                        if (drawY < 0)
                            drawY = unitMarkerSize;
                        if (drawX > viewWidth)
                            drawX = viewWidth - unitMarkerSize;
                        if (drawY > viewHeight)
                            drawY = viewHeight - unitMarkerSize;

                        ColoredCell team;
                        if (world.teamCount != 0 && (team = unit.team) != null)
                            batch.setColor(team.fillColor);
                        else
                            batch.setColor(unit.color);

                        batch.setUniformScaleTransform(drawX, drawY, unitMarkerSize, 0.988f);
                        if (isTarget) {
                            batch.drawFan();
                        } else {
                            int vertexCount = batch.vertexCount;
                            if (vertexCount < 2) {
                                Level level = Level.SEVERE;
                            }
                            GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 0, vertexCount);
                        }
                    }
                }
            }
        }

        batch.clear();
    }

    public static float inverseAlpha(float alpha) {
        // Only the lower bound is clamped, so alpha 0.99 gives 0.05 and a negative alpha gives
        // more than 1.
        float inverted = 1 - (alpha / 1.0f);
        return inverted < 0.05f ? 0.05f : inverted;
    }

    public static int getSizeTier(float value) {
        // The int cast truncates toward zero. The result is then clamped to 0..9 whatever the lerp
        // returns.
        int tier = (int) MathUtil.lerp(StatsHelper.safeSqrt(value) / 20.0f, 0.0f, 9.0f);
        if (tier < 0) {
            tier = 0;
        }
        return tier > 9 ? 9 : tier;
    }

    /**
     * Sizes that follow the view: its larger side spans the width the camera shows (zoom =
     * baseScale / lineWidth), markers scale with its smaller side and the heading pointer stays
     * within a 25th of it.
     */
    public final void updateLayout() {
        baseScale = Math.max(viewWidth, viewHeight);
        lineScale = Math.min(viewWidth, viewHeight);
        maxPointerSize = lineScale / 25.0F;
    }
}
