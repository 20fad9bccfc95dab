package app.render;

import account.AccountSettings;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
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
import com.google.android.gms.internal.ads.x1_2;
import app.game.BattleEngine;
import game.Body;
import game.Effect;
import game.Unit;
import gl.AlphaTextureProgram;
import app.gl.EffectProgram;
import app.gl.GridMesh;
import app.gl.OutlineProgram;
import app.gl.StarShader;
import app.gl.TextureProgram;
import app.gl.TexturedProgram;
import app.gl.TexturedQuadProgram;
import app.gl.TintedTextureProgram;
import app.input.TouchInputHandler;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;
import settings.DisplaySettings;
import software.torrozo.nebulous.views.GameView;

/**
 * As a GLSurfaceView.Renderer, this object's frame callbacks run on the view's render thread, not
 * the UI thread. All state sits in public fields, so any class can read or replace it. The class
 * is final, so no subclass can add state or override the callbacks. Plain fields have no
 * cross-thread visibility guarantee under the Java memory model: a value written on the UI thread
 * is not promised to reach the render thread without some synchronization.
 */
public final class GameRenderer implements GLSurfaceView.Renderer {
    public float viewWidth;
    public boolean showGrid;
    public boolean showNames;
    public boolean showMass;
    public boolean showSkins;
    public boolean showBorders;
    public boolean showMinimap;
    public float offsetX;
    public boolean showChat;
    public float offsetY;
    public boolean showLeaderboard;
    public float baseScale;
    public boolean showFps;
    public float zoom;
    public boolean showPing;
    public float aspectRatio;
    public boolean showTeammates;
    public Bitmap backgroundBitmap;
    public Bitmap bgBitmap2;
    public Bitmap bgBitmap3;
    public Bitmap bgBitmap4;
    public DisplaySettings displaySettings;
    public Bitmap bgBitmap5;
    public DisplayMetrics displayMetrics;
    public Unit focusUnit;
    public Effect primaryEffect;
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
    public BattleEngine gameState;
    public boolean isPaused;
    public FloatBuffer pointBuffer;
    public float baseAlpha;
    public FloatBuffer lineBuffer;
    public String statusText;
    public FloatBuffer colorBuffer;
    /**
     * Same signed byte range as modeFlags; values above 127 cannot be stored without wrapping
     * negative.
     */
    public byte animState;
    public FloatBuffer texCoordBuffer;
    public TouchInputHandler touchHandler;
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
    public final XpPopupLoader xpPopups;
    public final ImageLoader arrowImage;
    public final ImageLoader crownImage;
    public final DotLoader dotLoader;
    public final ImageLoader starImage;
    public final ImageLoader shieldImage;
    public final ImageLoader skullImage;
    public final PlayerLabelRenderer playerLabels;
    public final ResourceBitmapLoader backgroundSprite;
    public final ImageLoader flagImage;
    public final ImageLoader lockImage;
    public final ImageLoader heartImage;
    public final ImageLoader boltImage;
    public final ImageLoader clockImage;
    public final ImageLoader coinImage;
    public final ImageLoader gemImage;
    public final ImageLoader trophyImage;
    public final ImageLoader bombImage;
    public final ImageLoader eyeImage;
    /**
     * These matrix arrays are final, so they are reused rather than reallocated. A step that
     * writes into one overwrites whatever an earlier step stored there, so the order of writes and
     * reads within a frame matters.
     */
    public final float[] projectionMatrix;
    public final float[] viewMatrix;
    public final float[] modelMatrix;
    public final float[] mvpMatrix;
    public final float[] tempMatrix;
    public final float[] inverseMatrix;
    public final float[] colorScratchA;
    public final float[] colorScratchB;
    public final float[] colorCyan;
    public final float[] colorGreen;
    public final float[] colorFriendly;
    public final float[] colorEnemy;
    /**
     * Raw LinkedLists: the compiler checks no element type, so any object can be added. Each
     * element reads back as Object, and a wrong type fails only at the cast. LinkedList is
     * unsynchronized, so use from both the UI and render threads needs outside locking.
     */
    public final LinkedList bullets;
    public final LinkedList explosions;
    public final LinkedList deferredTasks;
    /**
     * AtomicLong keeps increments and reads of frameCounter atomic from any thread, unlike the
     * plain int counters such as frameIndex or renderedFrames.
     */
    public final AtomicLong frameCounter;
    public final ColorBitmapLoader skinColors;
    public final ColorBitmapLoader teamColors;
    public final ResourceBitmapLoader paintSplatterSprite;
    public final ResourceBitmapLoader debrisSprite;
    public final ResourceBitmapLoader dpadSprite;
    public final ResourceBitmapLoader arrowSprite;
    public final ResourceBitmapLoader activeSprite;
    public final ResourceBitmapLoader ranksPaintSprite;
    public final ResourceBitmapLoader bulletSprite;
    public final ResourceBitmapLoader ejectParticleSprite;
    public final ResourceBitmapLoader ringSprite;
    public final ResourceBitmapLoader ejectUltraSprite;
    public final BitmapTextureCache textureCache;
    public final ResourceBitmapLoader exhaustSprite;
    public final ResourceBitmapLoader crossSprite;
    public final ResourceBitmapLoader keySprite;
    public final ResourceBitmapLoader asteroidSprite;
    public final ResourceBitmapLoader circleSprite;
    public final ResourceBitmapLoader barSprite;
    public final ResourceBitmapLoader crashSprite;
    public final ResourceBitmapLoader ballSprite;
    public final ResourceBitmapLoader brickSprite;
    public final ResourceBitmapLoader mistSprite;
    public final ResourceBitmapLoader dirtSprite;
    public final ResourceBitmapLoader ankhSprite;
    public final ResourceBitmapLoader saniSprite;
    public final ResourceBitmapLoader apepSprite;
    public final ResourceBitmapLoader moonSprite;
    public final ResourceBitmapLoader fuselageSprite;
    public final ResourceBitmapLoader chainSprite;
    public final ResourceBitmapLoader laserSprite;
    public final ResourceBitmapLoader pillarSprite;
    public final ResourceBitmapLoader blindAltSprite;
    public final ResourceBitmapLoader beamSprite;
    public final ResourceBitmapLoader boostSprite;
    public final ResourceBitmapLoader doorSprite;
    public final ResourceBitmapLoader burstEffectSprite;
    public final ResourceBitmapLoader archSprite;
    public final ResourceBitmapLoader attractorAltSprite;
    public final ResourceBitmapLoader blackHole4Sprite;
    public final ResourceBitmapLoader present3Sprite;
    public final ResourceBitmapLoader achieveCwSprite;
    public final ResourceBitmapLoader achieveArenaSprite;
    public final ResourceBitmapLoader backgroundNovaSprite;
    public final ResourceBitmapLoader bigDotSprite;
    public final ResourceBitmapLoader dustLayerSprite;
    public final ResourceBitmapLoader altSpriteType0;
    public final ResourceBitmapLoader altSpriteType1;
    public final ResourceBitmapLoader healPowerupSprite;
    public final ResourceBitmapLoader bubbleSprite;
    public final ResourceBitmapLoader powerupLayerSprite;
    public final ResourceBitmapLoader bombPowerupSprite;
    public final ResourceBitmapLoader burstSprite;
    public final ResourceBitmapLoader blackHoleSprite;
    public final ResourceBitmapLoader coinParticleSprite;
    public final ResourceBitmapLoader redParticleSprite;
    public final ResourceBitmapLoader orangeParticleSprite;
    public final ResourceBitmapLoader rainbowParticleSprite;
    public final ResourceBitmapLoader fireWeaponSprite;
    public final ResourceBitmapLoader strikeWeaponSprite;
    public final ResourceBitmapLoader dotMaskSprite;
    public final ResourceBitmapLoader airAbilitySprite;
    public final ResourceBitmapLoader earthAbilitySprite;
    public final ResourceBitmapLoader waterAbilitySprite;
    public final ResourceBitmapLoader invulnerabilityAbilitySprite;
    public final ResourceBitmapLoader splitAbilitySprite;
    public final ResourceBitmapLoader invisibilityAbilitySprite;
    public final ResourceBitmapLoader speedAbilitySprite;
    public final ResourceBitmapLoader freezeAbilitySprite;
    public final ResourceBitmapLoader dustSprite;
    public final ResourceBitmapLoader shrinkAbilitySprite;
    public final ResourceBitmapLoader projectilePowerupSprite;
    public final ResourceBitmapLoader penetrationAbilitySprite;
    public final ResourceBitmapLoader watermelonWeaponSprite;
    public final ResourceBitmapLoader virusSprite;
    public final ResourceBitmapLoader plasmaSprite;
    public final ResourceBitmapLoader dotSprite;
    public final ResourceBitmapLoader splitDotSprite;
    public final ResourceBitmapLoader buttonUpSprite;
    public final ResourceBitmapLoader buttonDownSprite;
    public final ResourceBitmapLoader rectUpSprite;
    public final ResourceBitmapLoader rectDownSprite;
    public final ResourceBitmapLoader boxSprite;
    public final ResourceBitmapLoader dotButtonSprite;
    public final ResourceBitmapLoader dpadUpSprite;
    public final ResourceBitmapLoader dpadLeftSprite;
    public final ResourceBitmapLoader dpadDownSprite;
    public final ResourceBitmapLoader dpadRightSprite;
    public final ResourceBitmapLoader cornerSprite;
    public final ResourceBitmapLoader balanceSprite;
    public final ResourceBitmapLoader sliderSprite;
    public final ResourceBitmapLoader radarSprite;
    public final ResourceBitmapLoader mineSprite;
    public final ResourceBitmapLoader pointerSprite;
    public final ResourceBitmapLoader userIndicatorSprite;
    public final ResourceBitmapLoader drumSprite;
    public final ResourceBitmapLoader kickSprite;
    public final ResourceBitmapLoader mapTimerSprite;
    public final ResourceBitmapLoader bonusSprite;
    public final ResourceBitmapLoader pulseRingSprite;
    public final ResourceBitmapLoader outerRingSprite;
    public final ResourceBitmapLoader innerRingSprite;
    public final ResourceBitmapLoader boldRingSprite;
    public final ResourceBitmapLoader watchSprite;
    public final ResourceBitmapLoader crownSprite;
    public final ResourceBitmapLoader quickTapSprite;
    public final ResourceBitmapLoader feedTimerSprite;
    public final ResourceBitmapLoader cannonTimerSprite;
    public final ResourceBitmapLoader leaderboardCrownSprite;
    public final ResourceBitmapLoader quickTapBadgeSprite;
    public final ResourceBitmapLoader chatSprite;
    public final ResourceBitmapLoader mapSelectSprite;
    public final ResourceBitmapLoader bombTimingSprite;
    public final ResourceBitmapLoader gravitySprite;
    public final ResourceBitmapLoader bulletRingSprite;
    public final ResourceBitmapLoader nubSprite;
    public final ResourceBitmapLoader baseNubSprite;
    public final ResourceBitmapLoader mapNubSprite;
    public final ResourceBitmapLoader mapBaseNubSprite;
    public final ResourceBitmapLoader userIndicatorMapSprite;
    public final ResourceBitmapLoader particleSprite;
    public final ResourceBitmapLoader glowSprite;
    public final ResourceBitmapLoader shadowSprite;
    /**
     * The array reference is final, but its length is fixed once created and its slots can still
     * be reassigned.
     */
    public final ResourceBitmapLoader[] cornerSprites;
    public final ResourceBitmapLoader outlineSprite;
    public final ResourceBitmapLoader highlightSprite;
    public final ResourceBitmapLoader selectionSprite;
    public final ResourceBitmapLoader[] abilitySprites;
    public final ResourceBitmapLoader[] iconSprites;
    public final ResourceBitmapLoader[] skinSprites;
    public final ItemIconLoader[] itemIcons;
    public final TierLoader[] beamTiers;
    public final TierLoader[] borderTiers;
    public final ImageLoader[] playerIcons;
    public final ImageLoader[] teamIcons;
    public final TypefaceLabelRenderer[] nameLabels;
    public final TypefaceLabelRenderer[] massLabels;
    public final TypefaceLabelRenderer[] clanLabels;
    public final ChatBubbleRenderer[] chatBubbles;
    public final ChatBubbleRenderer[] teamChatBubbles;
    /**
     * Raw ArrayList, so the same unchecked-element rule applies. Its iterator is fail-fast: adding
     * or removing during a for-each loop throws ConcurrentModificationException.
     */
    public final ArrayList effectList;
    public final ChatBubbleRenderer[] emoteBubbles;
    public final ChatBubbleRenderer[] systemBubbles;
    /**
     * Same raw, fail-fast ArrayList rules as effectList: do not modify drawQueue while iterating
     * it.
     */
    public final ArrayList drawQueue;
    public final TypefaceLabelRenderer[] scoreLabels;
    public final TierLoader[] layers;
    public final ScoreRenderer[] scoreRenderers;
    public final Texture[] decalTextures;
    public final ImageLoader[] labelPieces;
    public final TypefaceLabelRenderer[] leaderboardLabels;
    public final TypefaceLabelRenderer[] leaderboardScores;
    public final float[] colorValues;
    public final float[] tempColorAlt;
    public final Random random;
    public final int[] bufferIdsA;
    public final int[] bufferIdsB;
    public final AccountSettings accountSettings;
    public final float[] ringAngles;
    public final float[] lightColor;
    public final int[] indexScratch;
    public final float[] scratchVector;
    /**
     * Raw ArrayList: anything can be queued here, and a wrong element type surfaces only when it
     * is cast on the way out.
     */
    public final ArrayList pendingLabels;
    public boolean surfaceCreated;
    public float frameDelta;
    /**
     * Timestamps and elapsed times are long. A millisecond count held in an int would overflow
     * after 2^31-1 ms, about 24.8 days.
     */
    public long lastFrameTime;
    public long elapsedMillis;
    public float[][] boneMatrices;
    public CellGroup[] cellGroups;
    public float cameraShake;
    public long lastUpdateTime;
    public ResourceBitmapLoader currentBackgroundSprite;
    public Body selectedBody;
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
    public x1_2 adRenderer;
    public StarShader starShader;
    public StarShader overlayStarShader;
    public TexturedQuadProgram texturedQuadProgram;
    public TintedTextureProgram tintedTextureProgram;
    public TexturedProgram texturedProgram;
    public OutlineProgram outlineProgram;
    public AlphaTextureProgram alphaTextureProgram;
    public TextureProgram textureProgram;
    public GridMesh gridMesh;
    public EffectProgram effectProgram;
    public boolean texturesLoaded;
    public boolean buffersReady;
    public long surfaceCreatedTime;
    public int surfaceWidth;
    public int surfaceHeight;
    public float lightPosX;
    public float lightPosY;
    public float lightPosZ;
    /**
     * Signed byte, -128 to 127, like modeFlags and animState.
     */
    public byte viewMode;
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
    public HashSet hiddenSet;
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
    public int animTime;
    public RenderLayer[] renderLayers;
    public Resources resources;
    public final BoardRenderer boardRenderer;
}
