package app.render;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import app.bitmaps.BitmapHolder;
import app.bitmaps.BitmapTextureCache;
import app.bitmaps.ColorBitmapLoader;
import app.bitmaps.ImageLoader;
import app.bitmaps.ItemIconLoader;
import app.bitmaps.ResourceBitmapLoader;
import app.bitmaps.ScoreRenderer;
import bitmaps.Sprite;
import app.bitmaps.TextureCache;
import com.google.android.gms.internal.ads.x1_2;
import game.Appearance;
import game.Arena;
import app.game.BattleEngine;
import app.game.GameMode;
import game.Player;
import game.PlayerInfo;
import game.Unit;
import app.gl.EffectProgram;
import app.gl.OutlineProgram;
import gl.QuadProgram;
import app.gl.StarShader;
import app.gl.TextureProgram2;
import java.nio.FloatBuffer;
import java.util.HashSet;
import java.util.Random;
import session.Session;
import settings.Opcode;
import settings.PlayerConfig;
import settings.PlayerSettings;
import software.torrozo.nebulous.application.MainActivity;
import software.torrozo.nebulous.views.GameView;

/**
 * Renderer for the game view. The public fields are filled by applySettings and read by the draw
 * methods. Because applySettings creates and deletes GLES20 objects, it and the draw methods must
 * run on the thread that owns the GL context.
 */
public final class GameRenderer implements GLSurfaceView.Renderer {

    public float offsetY;
    public boolean showEffects;
    public boolean showTrails;
    public boolean showArrows;
    public boolean showParticles;
    public boolean showMinimap;
    public boolean showHats;
    public boolean leftControls;
    public boolean rightControls;
    public boolean paused;
    public boolean showStatus;
    public boolean showCellBorders;
    public Session session;
    public Appearance companion;
    public int companionLevel;
    public Appearance secondCompanion;
    public int secondCompanionLevel;
    public byte colorId;
    public int backgroundColor;
    public boolean showNames;
    public int frontItemColor;
    public boolean showMass;
    public int topItemColor;
    public boolean showPellets;
    public Appearance topItem;
    public boolean showIcons;
    public Appearance frontItem;
    public Appearance skin;
    public boolean showSkins;
    public int skinColor;
    public int skinStyle;
    public float lineWidth;
    public boolean isHidden;
    public FloatBuffer[] vertexBuffers;
    public Player player;
    public boolean showSplitGuides;
    public float zoom;
    public String displayName;
    public byte nameColor;
    public FloatBuffer texCoordBuffer;
    public Opcode backgroundMode;
    public float hudScale;
    public float nameScale;
    public float massScale;
    public float viewWidth;
    public float chatScale;
    public float viewHeight;
    public boolean showBorders;
    public float offsetX;
    public boolean showShadows;
    public final ColorBitmapLoader fillBitmap;
    public final ScoreRenderer scoreRenderer;
    public final ResourceBitmapLoader baseTexture;
    public final ColorBitmapLoader ringBitmap;
    public final ColorBitmapLoader glowBitmap;
    public final float[] baseColor;
    public final float[] projectionMatrix;
    public final ImageLoader gridTexture;
    public final ResourceBitmapLoader overlayTexture;
    public final TextureCache backgroundCache;
    public final ResourceBitmapLoader centerIconTexture;
    public final ResourceBitmapLoader borderTexture;
    public final ResourceBitmapLoader arrowTexture;
    public final ResourceBitmapLoader shieldTexture;
    public final ResourceBitmapLoader ringTexture;
    public final ResourceBitmapLoader crossTexture;
    public final ResourceBitmapLoader burstTexture;
    public final ResourceBitmapLoader sparkTexture;
    public final ResourceBitmapLoader[] frameTextures;
    public final ResourceBitmapLoader starTexture;
    public final ResourceBitmapLoader attractorTexture;
    public final ItemIconLoader[] iconLoaders;
    public final Sprite[] sprites;
    public final float[] colorScratch;
    public final Random random;
    public ResourceBitmapLoader frameTexture;
    public BattleEngine gameState;
    public int[] bufferIds;
    public int[] frameBufferIds;
    public int[] quadBufferIds;
    public x1_2 boundProgram;
    public StarShader zoneRingProgram;
    public StarShader depthRingProgram;
    public OutlineProgram gridProgram;
    public TextureProgram2 borderProgram;
    public EffectProgram spriteProgram;
    public int frameCount;
    public float pulsePhase;
    public boolean pulseFalling;
    public Effect[] effects;
    public boolean showTeammates;
    public boolean showSpeed;
    public boolean showMassText;
    public boolean showTimer;
    public boolean showPing;
    public boolean showFps;
    public float backgroundTiling;
    public float backgroundBrightness;
    public HashSet highlightedIds;
    public HashSet ignoredIds;
    public HashSet markedIds;
    public boolean spectating;
    public boolean showLabels;
    public boolean showLevels;
    public boolean showClans;
    public boolean showEjections;
    public HashSet filterIds;
    public boolean showTeamColors;
    public boolean showLeaderboard;
    public DepthState depthState;
    public float zoomSpeed;
    public float aspectRatio;
    public float viewScale;

    /**
     * Copies player settings and appearance into render fields, then creates or releases the
     * layered depth state to match the layered-mode setting. session and backgroundMode are
     * dereferenced, so neither may be null.
     */
    public final void applySettings(MainActivity activity, PlayerInfo info) {
        PlayerSettings settings = activity.settings;
        GameView.smoothRendering = settings.smoothRendering;
        displayName = settings.displayName;
        nameColor = settings.nameColor;
        hudScale = settings.hudScale;
        nameScale = settings.nameScale;
        massScale = settings.massScale;
        chatScale = settings.chatScale;
        showMass = settings.showMass;
        showNames = settings.showNames;
        showSkins = settings.showSkins;
        showBorders = settings.showBorders;
        showShadows = settings.showShadows;
        showEffects = settings.showEffects;
        showTrails = settings.showTrails;
        showTeamColors = settings.showTeamColors;
        showLeaderboard = settings.showLeaderboard;
        boolean layered = settings.layeredMode;
        backgroundMode = layered ? settings.layeredBackground : settings.background;
        // Layered mode always turns particles off, whatever the setting says.
        showParticles = settings.showParticles && !layered;
        showArrows = settings.showArrows;
        showCellBorders = settings.showCellBorders;
        showMinimap = settings.showMinimap;
        showHats = settings.showHats;
        highlightedIds = activity.highlightedIds;
        ignoredIds = activity.ignoredIds;
        markedIds = activity.markedIds;
        // Visibility 0 is View.VISIBLE. Control mode 1 selects left and 2 selects right; any other
        // mode, or hidden controls, selects neither.
        leftControls = activity.controlsView.getVisibility() == 0 && settings.controlMode == 1;
        rightControls = activity.controlsView.getVisibility() == 0 && settings.controlMode == 2;
        paused = activity.paused;
        spectating = activity.spectating;
        showStatus = settings.showStatus && session.active;
        showSplitGuides = settings.showSplitGuides;
        showPellets = settings.showPellets;
        showIcons = settings.showIcons;
        showLabels = settings.showLabels;
        showLevels = settings.showLevels;
        showClans = settings.showClans;
        filterIds = settings.filterIds;
        // Both values are floored at 1 because drawBackground divides by backgroundTiling and
        // scales by backgroundBrightness/100. A zero would divide by zero or draw a black image.
        backgroundTiling = Math.max(settings.backgroundTiling, 1);
        backgroundBrightness = Math.max(settings.backgroundBrightness, 1);
        zoomSpeed = settings.zoomSpeed;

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
        this.frameTexture = frame;

        colorId = info.colorId;
        skin = info.skin;
        skinColor = info.skinColor;
        skinStyle = info.skinStyle;
        topItem = info.topItem;
        frontItem = info.frontItem;
        topItemColor = info.topItemColor;
        frontItemColor = info.frontItemColor;
        companion = info.companion;
        companionLevel = info.companionLevel;
        secondCompanion = info.secondCompanion;
        secondCompanionLevel = info.secondCompanionLevel;
        isHidden = info.isHidden;

        // The HUD toggles below are refreshed only while a game state exists; otherwise they keep
        // their previous values.
        BattleEngine arena = this.gameState;
        if (arena != null) {
            PlayerConfig config = settings.config;
            boolean speedEnabled = config.showSpeed;
            GameMode mode = arena.mode;
            showSpeed = speedEnabled && mode != GameMode.RESTRICTED;
            showMassText = config.showMassText && mode != GameMode.RESTRICTED;
            showTimer = config.showTimer && mode != GameMode.RESTRICTED;
            showPing = config.showPing && mode != GameMode.RESTRICTED;
            showFps = config.showFps && mode != GameMode.RESTRICTED;
            showTeammates = settings.showTeammates && mode != GameMode.RESTRICTED;
            showEjections = settings.showEjections && mode != GameMode.RESTRICTED;
            // Above 16 players particles are forced off, overriding the setting.
            if (arena.playerCount > 16) {
                showParticles = false;
            }
        }

        // Only code 2 gives a grey background and code 3 also starts the image load; every other
        // code gives white.
        byte code = backgroundMode.code;
        if (code != 0 && code != 1) {
            if (code != 2) {
                if (code != 3) {
                    if (code == 4) {
                        backgroundColor = Color.rgb(255, 255, 255);
                    } else {
                        backgroundColor = Color.rgb(255, 255, 255);
                    }
                } else {
                    TextureCache cache = backgroundCache;
                    // Load the background image only once.
                    if (!cache.backgroundRequested) {
                        cache.backgroundRequested = true;
                        // Hands the bitmap to the render thread through an atomic slot.
                        // drawBackground takes it with getAndSet(null), so each bitmap is uploaded
                        // once.
                        GameView.pendingBackground.set(PlayerSettings.loadBackgroundBitmap(activity));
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
            depthState = new DepthState((int) viewWidth, (int) viewHeight);
        }
        // Leaving layered mode frees the depth state's GL buffers and drops it, so the next switch
        // into layered mode builds a fresh one. When vertexBufferIds is non-null, the index and
        // tex-coord id arrays must be non-null too.
        if (!layered) {
            DepthState depth = depthState;
            if (depth != null) {
                depth.frameBuffer.release();
                depth.depthProgram.z();
                depth.compositeProgram.z();
                int[] vertexIds = depth.vertexBufferIds;
                if (vertexIds != null) {
                    GLES20.glDeleteBuffers(vertexIds.length, vertexIds, 0);
                    int[] indexIds = depth.indexBufferIds;
                    GLES20.glDeleteBuffers(indexIds.length, indexIds, 0);
                    int[] texIds = depth.texCoordBufferIds;
                    GLES20.glDeleteBuffers(texIds.length, texIds, 0);
                }
                depthState = null;
            }
        }
    }

    public final void drawBackground() {
        gridTexture.bind();

        Opcode mode = this.backgroundMode;
        // Non-grid modes free the grid program. That way a later return to grid rebuilds it from
        // the current gridSeed.
        if (mode != Opcode.GRID && mode != Opcode.LAYERED_GRID) {
            x1_2 program = gridProgram;
            if (program != null) {
                program.z();
                gridProgram = null;
            }
        } else {
            Unit player = this.player;
            float zoomScale = this.zoom;
            // Line width scales with world size relative to 2500. A 5000-unit world at zoom 1.5
            // asks clampLineWidth for 2 * 1.5 = 3.
            float gridScale = this.gameState.worldSize / 2500.0F;

            OutlineProgram program = gridProgram;
            if (program == null) {
                (gridProgram = new OutlineProgram()).buildGrid(this.gameState.gridSeed);
                // Bound before the uniform write, since glUniform1f targets the program in use.
                bindProgram(gridProgram);
                OutlineProgram created = gridProgram;
                float aspect = aspectRatio;
                float originX = this.offsetX;
                float originY = offsetY;
                float scale = viewScale;
                GLES20.glUniform1f(created.aspectLocation, aspect);
                created.originX = originX;
                created.originY = originY;
                created.scale = scale;
            } else {
                bindProgram(program);
            }

            float worldHalf = this.gameState.worldSize / 2.0F;
            // Screen position of the world centre; Y is flipped against X. With world 1000, player
            // at (400, 600), zoom 2 and zero offsets, this gives (200, 200).
            float posX = (worldHalf - player.posX) * zoomScale + this.offsetX;
            float posY = (player.posY - worldHalf) * zoomScale + offsetY;

            float lineThickness = clampLineWidth(gridScale * zoomScale);
            OutlineProgram renderer = gridProgram;
            float x = posX - renderer.originX;
            float scale = renderer.scale;
            float y = (-posY + renderer.originY) * scale;
            GLES20.glUniform3f(renderer.translateScaleLocation, x * scale, y, scale * (worldHalf * zoomScale));

            OutlineProgram drawer = gridProgram;
            GLES20.glLineWidth(lineThickness);
            GLES20.glDrawArrays(GLES20.GL_LINES, 0, drawer.segmentCount * 2 * 2);
        }

        if (this.backgroundMode == Opcode.BORDERED) {
            BattleEngine arena = this.gameState;
            if (arena.ringCount > 0) {
                Player player = this.player;
                // In layered mode the ring is drawn by drawDepthRing instead, so the flat ring is
                // skipped whenever depthState exists.
                if ((player.activeCount > 0 || arena.ringProgress > 0.0F) && depthState == null) {
                    drawCircle(player.posX, player.posY, arena.worldSize, lineWidth);
                }
            }
        } else {
            // Leaving bordered mode frees the zone ring program.
            StarShader ring = zoneRingProgram;
            if (ring != null) {
                ring.z();
                zoneRingProgram = null;
            }
        }

        float[] color = baseColor;
        if (this.backgroundMode == Opcode.IMAGE) {
            float centerWorld = this.gameState.worldSize / 2.0F;
            Unit player = this.player;
            float zoomScale = this.zoom;
            float screenCenterX = (centerWorld - player.posX) * zoomScale + this.offsetX;
            float screenCenterY = (player.posY - centerWorld) * zoomScale + offsetY;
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
            spriteProgram.setTexture(quadBufferIds[0], 6);
            spriteProgram.setTexCoords(texCoordBuffer);

            // Tinting a scratch copy keeps baseColor unchanged for the centre icon drawn below.
            // Alpha (index 3) is not scaled. Brightness 50 halves R, G and B.
            float[] darken = colorScratch;
            System.arraycopy(color, 0, darken, 0, 4);
            float brightness = backgroundBrightness / 100.0F;
            darken[0] = darken[0] * brightness;
            darken[1] *= brightness;
            darken[2] = brightness * darken[2];

            spriteProgram.setColor(darken);
            spriteProgram.setTransform(screenCenterX, screenCenterY, radius, 1.0F);
            spriteProgram.draw();
            spriteProgram.finish();

            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }

        BattleEngine state = this.gameState;
        if (state.mode == GameMode.MARKED_CENTER) {
            float centerWorld = state.worldSize / 2.0F;
            Unit player = this.player;
            float zoomScale = this.zoom;
            float screenCenterX = (centerWorld - player.posX) * zoomScale + this.offsetX;
            float screenCenterY = (player.posY - centerWorld) * zoomScale + offsetY;
            float iconSize = zoomScale * 10.0F;

            // Skip everything after this when the icon is off screen.
            if (screenCenterX + iconSize < 0.0F || screenCenterX - iconSize > viewWidth
                    || screenCenterY + iconSize < 0.0F || screenCenterY - iconSize > viewHeight) {
                // The mode here is MARKED_CENTER, so the battle royale block below would not have
                // run anyway.
                return;
            }

            bindProgram(spriteProgram);
            centerIconTexture.bind();
            spriteProgram.setTexture(quadBufferIds[0], 6);
            spriteProgram.setColor(color);
            spriteProgram.setTransform(screenCenterX, screenCenterY, iconSize, 0.996F);
            spriteProgram.draw();
            spriteProgram.finish();
        }

        BattleEngine engine = this.gameState;
        if (engine.mode == GameMode.BATTLE_ROYALE) {
            // The zone border pulses between half and full intensity.
            if (engine.pulsing) {
                if (this.pulseFalling) {
                    // The phase moves by the frame's elapsed seconds and bounces between 0.5 and
                    // 1.0, so a full cycle takes about one second. When pulsing stops, the phase
                    // is held at 0.5 and keeps its direction.
                    if ((pulsePhase -= engine.frameDeltaSeconds) <= 0.5) {
                        pulsePhase = 0.5F;
                        this.pulseFalling = false;
                    }
                } else if ((pulsePhase += engine.frameDeltaSeconds) >= 1.0F) {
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

            borderProgram.setTexture(quadBufferIds[0], 6);
            borderProgram.setup(projectionMatrix, pulsePhase);

            // Eight strips around the safe zone: sides and corners.
            Arena arena = this.gameState;
            float left = arena.zoneLeft;
            float leftCenter = left / 2.0F;
            float bottom = arena.zoneBottom;
            float top = arena.zoneTop;
            // Strips are drawn in this order: left, bottom-left, top-left, top, top-right, right,
            // bottom-right, bottom. Each is rotated by a further multiple of π/4 radians. In a
            // 1000 world with the zone at 200..800, the left strip is centred at (100, 500) with
            // size 200 × 600.
            drawSprite(leftCenter, (bottom + top) / 2.0F, left, top - bottom, 1.5707964F);
            float bottomEdge = this.gameState.zoneBottom;
            drawSprite(leftCenter, bottomEdge / 2.0F, left, bottomEdge, 0.78539824F);
            Arena upper = this.gameState;
            float world = upper.worldSize;
            float topEdge = upper.zoneTop;
            float upperCenter = (world + topEdge) / 2.0F;
            float upperHeight = world - topEdge;
            drawSprite(leftCenter, upperCenter, left, upperHeight, 2.3561945F);
            Arena middle = this.gameState;
            float right = middle.zoneRight;
            float leftEdge = middle.zoneLeft;
            drawSprite((right + leftEdge) / 2.0F, upperCenter, right - leftEdge, upperHeight, 3.1415927F);
            Arena rightSide = this.gameState;
            float worldRight = rightSide.worldSize;
            float rightEdge = rightSide.zoneRight;
            float rightCenter = (worldRight + rightEdge) / 2.0F;
            float rightWidth = worldRight - rightEdge;
            drawSprite(rightCenter, upperCenter, rightWidth, upperHeight, 3.926991F);
            Arena rightMiddle = this.gameState;
            float zoneBottom = rightMiddle.zoneBottom;
            float zoneTop = rightMiddle.zoneTop;
            drawSprite(rightCenter, (zoneBottom + zoneTop) / 2.0F, rightWidth, zoneTop - zoneBottom, 4.712389F);
            float lowerHeight = this.gameState.zoneBottom;
            float lowerCenter = lowerHeight / 2.0F;
            drawSprite(rightCenter, lowerCenter, rightWidth, lowerHeight, 5.4977875F);
            Arena lower = this.gameState;
            float lowerRight = lower.zoneRight;
            float lowerLeft = lower.zoneLeft;
            drawSprite((lowerRight + lowerLeft) / 2.0F, lowerCenter, lowerRight - lowerLeft, lowerHeight, 0.0F);

            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            // The angle is reset so the next use of the border program starts unrotated.
            borderProgram.setAngle(0.0F);
            borderProgram.finish();
        }
    }

    /**
     * Does nothing when the program is already bound. Otherwise it calls B on the previous program
     * and C on the new one; passing null leaves no program recorded.
     */
    public final void bindProgram(x1_2 program) {
        x1_2 current = boundProgram;
        if (current == program) {
            return;
        }
        if (current != null) {
            current.B();
        }
        if (program != null) {
            program.C();
        }
        boundProgram = program;
    }

    /**
     * Layered counterpart of the bordered ring. depthState is dereferenced without a check, so
     * this must only be called while layered mode holds a depth state. Nothing is drawn while
     * ringTexture.bind() returns false.
     */
    public final void drawDepthRing() {
        if (backgroundMode == Opcode.BORDERED) {
            if ((this.player.activeCount > 0 || this.gameState.ringProgress > 0.0F) && ringTexture.bind()) {
                StarShader program = depthRingProgram;
                if (program == null) {
                    // Generated once from the seed, random source, mode and world size, then
                    // reused until the background leaves bordered mode.
                    StarShader created = depthRingProgram = new StarShader(0);
                    BattleEngine state = this.gameState;
                    created.generate(state.gridSeed, random, state.mode, state.worldSize);
                    bindProgram(depthRingProgram);
                } else {
                    bindProgram(program);
                }
                float worldHalf = this.gameState.worldSize / 2.0F;
                Unit player = this.player;
                float zoomScale = this.zoom;
                float posX = (worldHalf - player.posX) * zoomScale + offsetX;
                float posY = (player.posY - worldHalf) * zoomScale + offsetY;
                DepthState depth = depthState;
                depth.program = depthRingProgram;
                // The quad is centred on the world centre's screen position, with radius half the
                // world size times zoom.
                depth.setQuad(posX, posY, worldHalf * zoomScale, 0.0F, 0.0F);
                DepthState target = depthState;
                target.prepare(false);
                ((QuadProgram) target.program).draw();
            }
        } else {
            StarShader program = depthRingProgram;
            if (program != null) {
                program.z();
                depthRingProgram = null;
            }
        }
    }
}
