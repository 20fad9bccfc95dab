package app.render;

import game.ConnectionState;
import game.DebugOverlay;
import game.GameClient;
import app.game.GameMode;
import app.game.GameWorld;
import game.Player;
import game.TimeUtils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;

import gl.CircleProgram;
import app.gl.EffectProgram;
import app.gl.OutlineProgram;
import app.gl.StarShader;
import app.gl.TexturedProgram;
import app.gl.TexturedQuadProgram;
import app.gl.TextureProgram;
import app.gl.TextureProgram2;
import app.gl.TintedTextureProgram;

import bitmaps.Animation;
import bitmaps.AnimationState;
import bitmaps.Backdrop;
import app.bitmaps.ChatBubbleRenderer;
import bitmaps.FrameStats;
import bitmaps.Highlight;
import app.bitmaps.ImageLoader;
import bitmaps.LabelCache;
import bitmaps.LayerSet;
import bitmaps.MapLayer;
import bitmaps.Marker;
import bitmaps.Overlay;
import bitmaps.Sprite;
import app.bitmaps.Texture;

import app.input.TouchInputHandler;
import app.packet.PositiveShortInstruction;
import app.tasks2.AchievementText;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import javax.microedition.khronos.opengles.GL10;

import settings.GraphicsSettings;

import software.torrozo.nebulous.application.MainActivity;
import software.torrozo.nebulous.views.GameView;

public final class GameRenderer implements GLSurfaceView.Renderer {
    public float offsetY;
    public float cameraAngleB;
    public float cameraAngleC;
    public float cameraOffsetX;
    public float cameraOffsetY;
    public float cameraOffsetZ;
    public Bitmap backgroundBitmap;
    public Bitmap bgBitmap2;
    public Bitmap bgBitmap3;
    public Bitmap bgBitmap4;
    public TouchInputHandler camera;
    public Bitmap bgBitmap5;
    public DisplayMetrics displayMetrics;
    public int sortValue;
    public int frameIndex;
    public boolean isInitialized;
    public ConnectionState lastState;
    public boolean showStats;
    public float minDimension;
    public boolean hideElapsed;
    public FloatBuffer[] vertexBuffers;
    public Player player;
    public GraphicsSettings graphicsSettings;
    public float lightPosX;
    public float lightPosZ;
    public float viewWidth;
    public float viewHeight;
    public float offsetX;
    public final GameView gameView;
    public final Backdrop backdrop;
    public final Texture alertLayer;
    public final Texture buildLayer;
    public final Overlay overlay;
    public final Texture noticeLayer;
    public final LabelCache labelCache;
    public final Sprite arrowSprite;
    public final Texture endLayer;
    public final Texture bonusLayer;
    public final Texture borderLayer;
    public final Texture countLayer;
    public final Texture glowLayer;
    public final Texture gridLayer;
    public final Texture shadowLayer;
    public final Texture ringLayer;
    public final Texture trailLayer;
    public final float[] baseColor;
    public final float[] colorBright;
    public final float[] colorDim;
    public final float[] colorTranslucentWhite;
    public final float[] colorBlack;
    public final float[] colorMagenta;
    public final float[] colorEnemy;
    public final float[] colorFriendly;
    public final float[] colorCyan;
    public final LinkedList bullets;
    public final LinkedList explosions;
    public final LinkedList deferredTasks;
    public final AtomicLong frameCounterAtomic;
    public final Highlight selectionHighlight;
    public final Highlight targetHighlight;
    public final Sprite beamSprite;
    public final Sprite ballSprite;
    public final Sprite dirtSprite;
    public final Sprite dustSprite;
    public final Sprite crossSprite;
    public final Sprite dpadSprite;
    public final Sprite cloneStatusSprite;
    public final Sprite sparkSprite;
    public final Sprite crashSprite;
    public final Sprite bulletSprite;
    public final Sprite attractorSprite;
    public final Sprite boostSprite;
    public final Sprite blackHoleSprite;
    public final Sprite cancelPowerupSprite;
    public final Sprite backgroundSprite;
    public final Sprite effectSprite;
    public final Sprite glowSprite;
    public final Sprite ringSprite;
    public final Sprite starSprite;
    public final Sprite trailSprite;
    public final Sprite pointerSprite;
    public final Sprite[] iconSprites;
    public final ChatBubbleRenderer[] chatBubbleRenderers;
    public final LayerSet[] layers;
    public final LayerSet[] borderSprites;
    public final Texture[] meshTextures;
    public final Texture[] cellSprites;
    public final ImageLoader[] lineModels;
    public final ImageLoader[] fillModels;
    public final ImageLoader[] outlineModels;
    public final Marker[] innerMarkers;
    public final Marker[] outerMarkers;
    public final ArrayList playerLists;
    public final Marker[] joints;
    public final Marker[] dots;
    public final ArrayList playerEffectLists;
    public final ImageLoader[] shadowModels;
    public final LayerSet[] beamEffects;
    public final Animation[] animations;
    public final AnimationState[] animationStates;
    public final Texture[] decalTextures;
    public final ImageLoader[] glowModels;
    public final ImageLoader[] highlightModels;
    public final Random random;
    public final int[] mapBufferIds;
    public boolean pendingSetup;
    public float fpsValue;
    public long elapsedMillis;
    public long lastFpsSampleTime;
    public PlayerRenderData[] cellGroups;
    public Sprite activeTexture;
    public GameWorld world;
    public int[] textureIds;
    public int[] textureIds2;
    public int[] labelTextureIds;
    public int[] indexBufferIds;
    public StarShader cameraMain;
    public StarShader cameraOverlay;
    public TexturedProgram animator;
    public OutlineProgram effectModel;
    public TextureProgram2 borderPass;
    public TintedTextureProgram spriteRenderer;
    public EffectProgram batch;
    public TexturedQuadProgram bulletRenderer;
    public CircleProgram selectionCircle;
    public TextureProgram textureProgram;
    public boolean glErrorFlagMain;
    public boolean glErrorReportedLate;
    public int frameCounter;
    public int fixedStepCount;
    public float stepAccumulator;
    public float frameDelta;
    public int lastFrameKey;
    public float frameScale;
    public Effect[] effects;
    public boolean forceRedraw;
    public int maxCellsPerPlayer;
    public boolean altMode;
    public long lastEffectTime;
    public DepthState animator2;
    public float aspectRatio;
    public float cameraShake;
    public final MapLayer mapLayer;

    @Override
    public final synchronized void onDrawFrame(GL10 gl) {
        MainActivity context = (MainActivity) gameView.getContext();
        long now = TimeUtils.nanosToMillis(System.nanoTime());
        // The frame is recorded before the null-context check, so idle frames are counted too.
        FrameStats.record(frameCounter, now);
        if (context == null) {
            drawIdleFrame(false);
            return;
        }
        if (GameView.pendingReload) {
            // The static flag is cleared before reloading, so one request triggers exactly one
            // reload.
            GameView.pendingReload = false;
            reloadResources();
        }
        GameClient client = context.client;
        syncWithClient(context, client);
        bindProgram(batch);
        ConnectionState state = client.getState();
        altMode = client.isAltMode();
        Object lock = client.lock;
        synchronized (lock) {
            // Only PLAYING, SPECTATING and REPLAYING draw the world. Any other state, or a null
            // world, draws the idle frame and returns, which releases the client lock.
            if ((this.world = client.getWorld()) == null || state != ConnectionState.PLAYING
                    && state != ConnectionState.SPECTATING && state != ConnectionState.REPLAYING) {
                drawIdleFrame(context.displayMode == 1);
                return;
            }
            TouchInputHandler touchHandler = camera;
            if (viewWidth != touchHandler.width || viewHeight != touchHandler.height) {
                touchHandler.setViewSize(viewWidth, viewHeight);
            }
            if (pendingSetup) {
                initializeResources(context, gl);
            }
            // The version is read before world.tick(). If the tick bumps changeCounter, this frame
            // keeps the old key and the next frame sees a mismatch and rebuilds again.
            int version = GameWorld.changeCounter.get();
            world.tick();
            frameCounter++;
            // With no live players and freezeWhenIdle set, delta is 0. frameScale then becomes 0
            // and the step accumulator does not advance.
            if (client.getLiveCount() == 0 && context.freezeWhenIdle) {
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
            world.getCamera().screenRatio = maxDimension / minDimension;
            if ((backgroundBitmap = GameView.customBackground) == null) {
                backgroundBitmap = GameView.defaultBackground;
            }
            if ((bgBitmap2 = GameView.customBackground) == null) {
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
                    long time = world.serverTime;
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
                    elapsedMillis = world.getElapsedMillis();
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
                    mapLayer.setLoaded(false);
                    borderLayer.setLoaded(false);
                    byte theme = world.mapTheme;
                    GameMode mode = world.mode;
                    float size = world.worldSize;
                    StarShader starShader = cameraMain;
                    Random rng = random;
                    if (starShader != null) {
                        // Both generators draw from the same Random, so the call order decides
                        // which values each one receives.
                        starShader.generate(theme, rng, mode);
                    }
                    OutlineProgram outline = effectModel;
                    if (outline != null) {
                        outline.applyTheme(theme);
                    }
                    StarShader starOverlay = cameraOverlay;
                    if (starOverlay != null) {
                        starOverlay.generateLayer(theme, rng, mode, size);
                    }
                }
                this.lastFrameKey = version;
                forceRedraw = false;
                rebuilt = true;
            }
            Player[] players = world.players;
            // The pool holds players × maxCellsPerPlayer entries and is rebuilt when either factor
            // changes. Every per-player array used below must have at least players.length
            // entries.
            if (cellGroups.length != players.length || maxCellsPerPlayer != world.maxCellsPerPlayer) {
                maxCellsPerPlayer = world.maxCellsPerPlayer;
                effects = new Effect[players.length * maxCellsPerPlayer];
                for (int index = 0; index < effects.length; index++) {
                    effects[index] = new Effect();
                }
                cellGroups = new PlayerRenderData[world.players.length];
                for (int index = 0; index < world.players.length; index++) {
                    cellGroups[index] = new PlayerRenderData(animations[index], animationStates[index], meshTextures[index],
                            cellSprites[index], innerMarkers[index], outerMarkers[index], joints[index], dots[index],
                            maxCellsPerPlayer, layers[index], borderSprites[index], chatBubbleRenderers[index],
                            shadowModels[index], lineModels[index], fillModels[index], outlineModels[index],
                            beamEffects[index], (List) playerLists.get(index), (List) playerEffectLists.get(index),
                            decalTextures[index], glowModels[index], highlightModels[index]);
                }
            }
            PositiveShortInstruction instruction = world.pendingInstruction;
            if (instruction != null) {
                // The instruction is handled once and then cleared, and its time is stamped with
                // server time.
                handleInstruction(instruction.value);
                world.pendingInstruction = null;
                lastEffectTime = world.serverTime;
            }
            for (Player worldPlayer : world.players) {
                worldPlayer.prepareFrame();
            }
            updateCamera();
            updateZoom();
            updateAnimations();
            if (rebuilt) {
                bulletRenderer.rebuild(world.mapData, mapBufferIds, world.worldSize);
            }
            bulletRenderer.refresh(world.decorations, world.worldSize);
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
            int drawCount = collectDrawList();
            bindProgram(borderPass);
            borderPass.setTransform(0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
            // The first draw-list pass is opaque: blending is off.
            GLES20.glDisable(3042);
            for (int index = 0; index < drawCount; index++) {
                drawEntry(effects[index], false, borderPass, animator2 == null, true, true);
            }
            bindProgram(batch);
            GLES20.glEnable(2929);
            GLES20.glDepthMask(true);
            GLES20.glDisable(3042);
            drawBackground();
            drawGrid();
            if (animator2 == null) {
                drawBorder();
            }
            drawPellets(animator2 == null, true, batch);
            drawProjectiles();
            drawItems();
            drawHazards();
            drawBonuses();
            drawObstacles();
            GLES20.glEnable(3042);
            // Translucent layers still test depth but stop writing it, so they do not hide each
            // other.
            GLES20.glDepthMask(false);
            drawShadows();
            drawTrails(rebuilt);
            drawHalos();
            bindProgram(batch);
            drawRings();
            drawEffects();
            drawExplosions();
            drawBeams();
            drawSparks();
            drawPointers();
            drawArrows();
            bindProgram(borderPass);
            borderPass.setTransform(0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
            // the second pass walks the draw list in reverse order
            int lastIndex = drawCount - 1;
            // reverseArray flips the first drawCount entries of effects in place, and the later
            // calls flip them again. So this pass walks the list backwards, the depth pass at 465
            // walks it forwards again, and the pass at 476 walks it backwards once more. Adding or
            // removing a call here changes the order of every later pass.
            reverseArray(lastIndex, effects);
            for (int index = 0; index < drawCount; index++) {
                drawEntry(effects[index], true, borderPass, animator2 == null, true, true);
            }
            GLES20.glEnable(3042);
            GLES20.glDepthMask(false);
            bindProgram(batch);
            drawDecals();
            bindProgram(spriteRenderer);
            drawSprites();
            bindProgram(batch);
            if (animator2 == null) {
                drawNames(batch);
                drawLabels(batch, labelTextureIds[0]);
            }
            // Depth test is off so indicators draw over the world.
            GLES20.glDisable(2929);
            drawIndicators();
            if (animator2 == null) {
                drawMarkerIcons(batch);
                drawBadges(batch);
            }
            drawEmotes();
            DepthState depth = animator2;
            if (depth != null) {
                depth.target.end();
                // Compositing the offscreen texture needs culling and depth off and blending on.
                GLES20.glDisable(2884);
                GLES20.glDisable(2929);
                GLES20.glDepthMask(false);
                GLES20.glEnable(3042);
                drawPostEffects();
                animator2.target.bindTexture();
                bindProgram(animator2.overlayProgram);
                DepthState overlayState = animator2;
                TexturedProgram overlayProgram = overlayState.overlayProgram;
                overlayState.activeProgram = overlayProgram;
                GLES20.glUniform1f(overlayProgram.modeHandle, 0.0F);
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
                animator2.setTransform(0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
                reverseArray(lastIndex, effects);
                for (int index = 0; index < drawCount; index++) {
                    drawEntry(effects[index], false, animator2, true, false, true);
                }
                GLES20.glDepthMask(true);
                drawPellets(true, false, animator2);
                bindProgram(animator2.depthProgram);
                DepthState depthState2 = animator2;
                depthState2.activeProgram = depthState2.depthProgram;
                GLES20.glEnable(3042);
                animator2.setTransform(0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
                reverseArray(lastIndex, effects);
                for (int index = 0; index < drawCount; index++) {
                    drawEntry(effects[index], true, animator2, true, false, false);
                }
                bindProgram(animator2.overlayProgram);
                DepthState overlayState2 = animator2;
                TexturedProgram overlayProgram2 = overlayState2.overlayProgram;
                overlayState2.activeProgram = overlayProgram2;
                // modeHandle is 1 for names, 0 for labels and 1 again for badges and marker icons.
                GLES20.glUniform1f(overlayProgram2.modeHandle, 1.0F);
                GLES20.glDisable(2929);
                GLES20.glDepthMask(false);
                drawNames(animator2);
                TexturedProgram namesProgram = animator2.overlayProgram;
                GLES20.glUniform1f(namesProgram.modeHandle, 0.0F);
                DepthState labelState = animator2;
                drawLabels(labelState, labelState.textureIds[0]);
                TexturedProgram labelsProgram = animator2.overlayProgram;
                GLES20.glUniform1f(labelsProgram.modeHandle, 1.0F);
                GLES20.glEnable(2929);
                GLES20.glDepthMask(true);
                drawBadges(animator2);
                // Marker icons are drawn only when markers exist. Depth test is switched off again
                // afterwards.
                if (this.world.markers.length > 0) {
                    GLES20.glEnable(2929);
                    GLES20.glDepthMask(true);
                    drawMarkerIcons(animator2);
                    GLES20.glDisable(2929);
                }
                GLES20.glDisable(2884);
                bindProgram(batch);
                GLES20.glDisable(2929);
                // On this path the border is drawn last and without depth. On the other path it is
                // drawn at 382.
                drawBorder();
            }
            drawMinimap();
            drawLeaderboard();
            drawChat();
            if (altMode) {
                drawAltHud();
            } else {
                drawHud();
            }
            drawOverlay();
        }
        if (DebugOverlay.visible) {
            drawDebugInfo(context.displayMode == 1);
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
        viewWidth = nw;
        viewHeight = nh;
        if (animator2 != null)
            animator2.target.resize(nw, nh);
        // Normalized device coordinates span 2 units, so this is one pixel's height. For example,
        // 1080 gives about 0.00185.
        cameraShake = 2.0F / viewHeight;
        offsetX = viewWidth / 2.0F;
        offsetY = viewHeight / 2.0F;
        float rWidth = Math.min(viewWidth, viewHeight);
        float[] f1 = new float[2];
        // aliased line width range
        GLES20.glGetFloatv(33902, f1, 0);
        // These take the minimum and maximum aliased line width.
        lightPosX = f1[0];
        lightPosZ = f1[1];
        if (cameraMain != null) {
            // The {1, 1} values stay if the query writes nothing.
            float[] f = {1.0F, 1.0F};
            // aliased point size range
            GLES20.glGetFloatv(33901, f, 0);
            // glUniform* applies to the bound program, so each program is bound before its uniform
            // is set.
            bindProgram(cameraMain);
            GLES20.glUniform4f(cameraMain.paramsHandle, aspectRatio, displayMetrics.density, f[0], f[1]);
        }
        if (effectModel != null) {
            bindProgram(effectModel);
            GLES20.glUniform1f(effectModel.aspectHandle, aspectRatio);
            effectModel.offsetX = offsetX;
            effectModel.offsetY = offsetY;
            effectModel.cameraShake = cameraShake;
        }
        bindProgram(batch);
        GLES20.glUniform1f(batch.aspectHandle, aspectRatio);
        batch.offsetX = offsetX;
        batch.offsetY = offsetY;
        batch.cameraShake = cameraShake;
        bindProgram(borderPass);
        GLES20.glUniform1f(borderPass.aspectHandle, aspectRatio);
        borderPass.offsetX = offsetX;
        borderPass.offsetY = offsetY;
        borderPass.cameraShake = cameraShake;
        bindProgram(spriteRenderer);
        GLES20.glUniform1f(spriteRenderer.aspectHandle, aspectRatio);
        spriteRenderer.offsetX = offsetX;
        spriteRenderer.offsetY = offsetY;
        spriteRenderer.cameraShake = cameraShake;
        if (animator != null) {
            bindProgram(animator);
            GLES20.glUniform1f(animator.aspectHandle, aspectRatio);
        }
        bindProgram(textureProgram);
        GLES20.glUniform1f(textureProgram.aspectHandle, aspectRatio);
        bindProgram(null);
        // These renderers only take plain fields, so no program binding is needed.
        bulletRenderer.aspectRatio = aspectRatio;
        bulletRenderer.offsetX = offsetX;
        bulletRenderer.offsetY = offsetY;
        bulletRenderer.cameraShake = cameraShake;
        if (selectionCircle != null) {
            selectionCircle.aspectRatio = aspectRatio;
            selectionCircle.offsetX = offsetX;
            selectionCircle.offsetY = offsetY;
            selectionCircle.cameraShake = cameraShake;
        }
        cameraAngleB = AchievementText.dpToPx(1.5F, gameView.getContext());
        cameraAngleC = AchievementText.dpToPx(0.5F, gameView.getContext());
        cameraOffsetX = AchievementText.dpToPx(0.5F, gameView.getContext());
        cameraOffsetY = 0.025F;
        // For example, a 1080-pixel short side gives 21.6.
        cameraOffsetZ = rWidth / 50.0F;
        // Layout runs after every offset and scale above has been set.
        updateLayout();
        if (camera != null)
            camera.setViewSize(viewWidth, viewHeight);
    }
}
