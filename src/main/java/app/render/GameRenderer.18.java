package app.render;

import app.bitmaps.BitmapTextureCache;
import app.bitmaps.ColorBitmapLoader;
import app.bitmaps.ResourceBitmapLoader;
import app.bitmaps.Texture;
import common.SlotGrid;
import app.game.Army;
import app.game.Blob;
import game.Body;
import app.game.GameMode;
import app.game.GameWorld;
import game.MatchInfo;
import game.Player;
import app.game.Wanderer;
import geometry.Trig;
import app.gl.EffectProgram;
import app.gl.GridMesh;
import app.gl.OutlineProgram;
import app.gl.StarShader;
import app.gl.TexturedProgram;
import app.gl.TexturedQuadProgram;
import app.gl.TextureProgram;
import app.gl.TextureProgram2;
import app.gl.TintedTextureProgram;
import app.util.GameUtils;

import android.app.Activity;
import android.content.res.Resources;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;
import java.util.logging.Level;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import software.torrozo.nebulous.views.GameView;

/**
 * Heavy lifting for the animation
 *
 */
public final class GameRenderer implements GLSurfaceView.Renderer {
    private static final int INITIAL_CIRCLE_DETAIL = 2;
    private static final int CIRCLE_DETAIL_INCREMENT = 2;
    private static final int MAX_CIRCLE_DETAIL = 10; // total number of allowed circle details

    public float offsetY;
    public float maxPointerSize;
    public DisplayMetrics displayMetrics;
    public int frameCounter;
    public boolean detailed;
    public boolean debugMode;
    public MatchInfo matchInfo;
    public float baseScale;
    public boolean hideFocused;
    public Army camera2;
    public FloatBuffer lineBuffer;
    public float zoom;
    public FloatBuffer texCoordBuffer;
    public FloatBuffer colorBuffer2;
    public FloatBuffer pointBuffer;
    public FloatBuffer labelBuffer;
    public float viewWidth;
    public float viewHeight;
    public float offsetX;
    public final GameView gameView;
    public final Texture carBuffer;
    public final Texture buildLayer;
    public final Texture shaderBufferL;
    public final Texture endLayer;
    public final Texture lineVbo;
    public final Texture overlayLayer;
    public final float[] colorGreen;
    public final float[] colorCyan;
    public final float[] baseColor;
    public final float[] colorTranslucentWhite;
    public final ColorBitmapLoader blankTexture;
    public final BitmapTextureCache textureCache;
    public final ResourceBitmapLoader paintSplatterSprite;
    public final ResourceBitmapLoader bubbleTexture;
    public final ResourceBitmapLoader background;
    public final ResourceBitmapLoader bulletTexture2;
    public final ResourceBitmapLoader dustTexture;
    public final ResourceBitmapLoader backgroundNovaSprite;
    public final ResourceBitmapLoader ringSprite;
    public final ResourceBitmapLoader swirlSprite;
    public final ResourceBitmapLoader dotMaskSprite;
    public final ResourceBitmapLoader bulletSprite;
    public final ResourceBitmapLoader barShader;
    public final ResourceBitmapLoader ejectParticleSprite;
    public final ResourceBitmapLoader laserTexture;
    public final ResourceBitmapLoader burstEffect;
    public final ResourceBitmapLoader crossSprite;
    public final ResourceBitmapLoader statusOverlaySprite;
    public final ResourceBitmapLoader bulletTexture3;
    public final ResourceBitmapLoader arrowSprite2;
    public final ResourceBitmapLoader[] abilityIcons;
    public final ResourceBitmapLoader[] iconSprites;
    public final Random random;
    public final SlotGrid markerGrid;
    public final float[] colorScratchA;
    public final float[] colorScratchB;
    public final int[] indexScratch;
    public final float[] ringAngles;
    public final ArrayList drawQueue;
    public ParticleSpawner[] cellGroups;
    public ResourceBitmapLoader activeTexture;
    public Player gameState;
    public int[] vboIdsA;
    public int[] drawCounts;
    public int[] textureIds;
    public int[] vertexCounts;
    public int[] textureIds2;
    public int[] indexBufferIds;
    public int[] iconTextureIds;
    public int[] arrowBufferIds;
    public int[] fillBufferIds;
    public int[] lineBufferIds;
    public int[] pathBufferId;
    public StarShader cameraMain;
    public StarShader cameraOverlay;
    public TexturedProgram animator;
    public OutlineProgram effectModel;
    public TextureProgram2 borderPass;
    public TintedTextureProgram spriteRenderer;
    public EffectProgram batch;
    public TexturedQuadProgram bulletRenderer;
    public GridMesh gridMesh;
    public TextureProgram programJ;
    public Effect[] effects;
    public boolean forceRedraw;
    public long lastEffectTime;
    public DepthState depthState;
    public Resources resources;

    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        forceRedraw = true;
        if (depthState != null)
            depthState = new DepthState((int) viewWidth, (int) viewHeight);

        resources = gameView.getResources();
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
            drawCounts = new int[MAX_CIRCLE_DETAIL];
            textureIds = new int[MAX_CIRCLE_DETAIL];
            vertexCounts = new int[MAX_CIRCLE_DETAIL];
            textureIds2 = new int[1];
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

        batch = new EffectProgram(vboIdsA, drawCounts, vertexCounts);
        borderPass = new TextureProgram2(vboIdsA, drawCounts, vertexCounts);

        spriteRenderer = new TintedTextureProgram();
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
            ((Activity) gameView.getContext()).runOnUiThread(new GlErrorNotifier(this, error, 0));
        }
    }

    public final void drawPlayerShip() {
        Army camera = this.camera2;
        if (camera.blobCount > 0 && !hideFocused) {
            Body leader = camera.findLeader();
            if (leader == null) {
                return;
            }

            batch.bindBuffer(textureIds2[0], activeTexture == null ? 3 : 6);
            Army army = this.camera2;
            float posX = (leader.x - army.x) * zoom + offsetX;
            float posY = (army.y - leader.y) * zoom + offsetY;
            float distance = leader.radius * zoom * (activeTexture == null ? 0.98F : 1.05F);
            float deltaX = Trig.cos(army.angle) * distance;
            float deltaY = -Trig.sin(this.camera2.angle) * distance;
            float pointerSize = distance / 3.0F;
            float maxSize = maxPointerSize;
            float size = pointerSize > maxSize ? maxSize : pointerSize;
            float rotation = this.camera2.angle - 1.5707964F;
            if (activeTexture == null) {
                blankTexture.bind();
                Blob focus;
                if (gameState.colorMode != 0 && (focus = this.camera2.focus) != null) {
                    batch.setFillColor(focus.fillColor);
                } else {
                    batch.setFillColor(this.camera2.color);
                }
                rotation += 2.3561945F;
            } else {
                GLES20.glEnable(GLES20.GL_BLEND);
                GLES20.glDisable(GLES20.GL_DEPTH_TEST);
                activeTexture.bind();
                batch.setColor(baseColor);
            }
            batch.drawAt(posX + deltaX, posY + deltaY, size, rotation, 0.987F);
            batch.draw();
            batch.end();
            if (activeTexture != null) {
                GLES20.glEnable(GLES20.GL_DEPTH_TEST);
                GLES20.glDisable(GLES20.GL_BLEND);
            }
        }
    }

    public final void drawBullets2() {
        if (gameState.bullets.length > 0 && bulletSprite.bind()) {
            float mapSize = gameState.mapSize;
            Body camera = this.camera2;
            float centerX = (mapSize / 2f - camera.x) * zoom + offsetX;
            float centerY = (camera.y - mapSize / 2f) * zoom + offsetY;
            bindProgram(bulletRenderer);
            TexturedQuadProgram program = bulletRenderer;
            float shiftX = centerX - program.originX;
            float scale = program.scale;
            float shiftY = (-centerY + program.originY) * scale;
            GLES20.glUniform4f(program.transformLocation, shiftX * scale, shiftY, scale * (mapSize / 2f * zoom), program.layer);
            int count = gameState.bullets.length;
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, count * 6);
            bindProgram(batch);
        }
    }

    public final void drawParticles2() {
        if (detailed && camera2 != null && (camera2.blobCount > 0 || gameState.spectateTime > 0.0F) && gameState.particleCount > 0) {
            swirlSprite.bind();
            batch.bindBuffer(textureIds2[0], 6);

            for (int i = 0; i < 100; i++) {
                for (int j = 0; j < 5; j++) {
                    Marker marker = ((Marker[][]) markerGrid.slots)[i][j];
                    if (gameState.elapsedMillis - marker.timestamp > 500L) {
                        continue;
                    }

                    Body body = marker.body;
                    if (body == null) {
                        continue;
                    }

                    float posX = offsetX + (body.x - camera2.x) * zoom;
                    float posY = offsetY + (camera2.y - body.y) * zoom;
                    float size = marker.radius * zoom;
                    if (posX + size < 0.0f || posX - size > viewWidth ||
                            posY + size < 0.0f || posY - size > viewHeight) {
                        continue;
                    }

                    batch.setColor(marker.color);
                    batch.drawQuad(posX, posY, size, size, marker.angle, 0.997f);
                    batch.draw();
                }
            }

            batch.end();
        }
    }

    public final void drawBackdrop() {
        bindProgram(batch);
        float extent = Math.max(this.viewWidth, this.viewHeight);
        blankTexture.bind();
        batch.bindBuffer(textureIds2[0], 6);
        batch.setAlphaColor(0f, 0f, 0f, 0.6f);
        batch.drawQuad(viewWidth / 2F, viewHeight / 2F, extent, extent, 0f, 0f);
        batch.draw();
        batch.end();
    }

    public final void drawSprites2(SpriteBatch batch) {
        if (gameState.mode != GameMode.CTF && gameState.mode != GameMode.SOCCER) {
            return;
        }

        for (int i = 0; i < gameState.wanderers.length; i++) {
            Wanderer wanderer = gameState.wanderers[i];
            if ((gameState.variant == 1 || gameState.variant == 0) && i > 1) {
                break;
            }

            float posX = offsetX + (wanderer.x - camera2.x) * zoom;
            float posY = offsetY + (camera2.y - wanderer.y) * zoom;
            float size = wanderer.radius * zoom;
            if (posX + size < 0.0f || posX - size > viewWidth ||
                    posY + size < 0.0f || posY - size > viewHeight) {
                continue;
            }

            boolean spriteLoaded;
            GameMode mode = this.gameState.mode;
            if (mode == GameMode.SOCCER) {
                spriteLoaded = bulletTexture2.bind();
            } else {
                int id = wanderer.world.type;
                spriteLoaded = id >= 0 && id < iconSprites.length && iconSprites[id].bind();
            }

            if (!spriteLoaded) {
                continue;
            }

            Blob owner = wanderer.world;
            if (owner != camera2.focus && camera2.flashTimer > 0.0f) {
                batch.setColor(colorTranslucentWhite);
            } else {
                batch.setColor(baseColor);
            }

            batch.drawSprite(posX, posY, size, 0.0f);
            batch.setRotation(roundToInt(size));
            batch.flush();
            batch.end();
        }
    }

    public final void drawShockwaves() {
        float alpha = 1f;
        if (this.gameState.fadeTimer > 0f) {
            if (this.gameState.needsRefresh) {
                this.initSparks();
                this.gameState.needsRefresh = false;
            }

            float sparkSize = Math.max(viewWidth / 4f, viewHeight / 4f);
            if (paintSplatterSprite.bind()) {
                bindProgram(batch);
                batch.bindBuffer(textureIds2[0], 6);
                float fade = Math.min(this.gameState.fadeTimer / 2f, 1f);

                for (int spark = 0; spark < 10; ++spark) {
                    batch.setColorPacked(indexScratch[spark], fade);
                    batch.drawQuad(colorScratchA[spark], colorScratchB[spark], sparkSize, sparkSize, ringAngles[spark], 0f);
                    batch.draw();
                }

                batch.end();
            }
        }

        if (camera2 != null && (camera2.flags & 4) != 0 && statusOverlaySprite.bind()) {
            float overlaySize = Math.max(viewWidth / 4f, viewHeight / 4f);
            bindProgram(batch);
            batch.bindBuffer(textureIds2[0], 6);
            batch.setColorArray(baseColor, 0.25f);
            batch.setTransform(viewWidth / 2f, viewHeight / 2f, overlaySize, overlaySize, 0f);
            batch.draw();
            batch.end();
        }

        if (this.drawQueue.size() > 0) {
            float elapsed = (gameState.elapsedMillis - lastEffectTime) / 1000f;
            if (elapsed > 1.5f) {
                alpha = 1f - (elapsed - 1.5f);
            }

            bindProgram(this.programJ);
            GLES20.glUniform1f(programJ.scaleLocation, 0.05F);
            TextureProgram program = programJ;
            int bufferId = textureIds2[0];
            if (program.vertexCount != -1) {
                Level level = Level.SEVERE;
            }
            program.vertexCount = 6;
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferId);
            GLES20.glVertexAttribPointer(program.positionLocation, 2, GLES20.GL_FLOAT, false, 16, 0);
            GLES20.glVertexAttribPointer(program.texCoordLocation, 2, GLES20.GL_FLOAT, false, 16, 8);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
            Iterator iterator = this.drawQueue.iterator();

            while (iterator.hasNext()) {
                Bot bot = (Bot) iterator.next();
                if (ringSprite.bind()) {
                    GLES20.glUniform3f(programJ.offsetLocation, bot.x, bot.y, bot.z);
                    GLES20.glUniform4f(programJ.colorLocation, bot.red, bot.green, bot.blue, alpha);
                    int count = programJ.vertexCount;
                    if (count < 3) {
                        Level level = Level.SEVERE;
                    }
                    GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, count);
                }
            }

            if (programJ.vertexCount == -1) {
                Level level = Level.SEVERE;
            }
            programJ.vertexCount = -1;
        }
    }

    public final void drawOffscreenIndicator(Blob focus) {
        float radius = baseScale / 40f;
        GLES20.glLineWidth(clampLineWidth(radius / 6f));
        float posX = offsetX + (focus.x - camera2.x) * zoom;
        float posY = offsetY + (camera2.y - focus.y) * zoom;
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
            batch.drawAt(posXClamped, posYClamped, radius,
                    0.7853982F, 0.988f);
            batch.setFillColor(focus.fillColor);
            int count = batch.vertexCount;
            if (count < 2) {
                Level level = Level.SEVERE;
            }
            GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 0, count);
        }
    }

}
