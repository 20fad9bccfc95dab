package app.render;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;

import androidx.fragment.app.j1_2;

import app.bitmaps.BitmapTextureCache;
import app.bitmaps.ColorBitmapLoader;
import app.bitmaps.ImageLoader;
import app.bitmaps.ResourceBitmapLoader;
import app.bitmaps.TextureCache;
import app.bitmaps.TierLoader;
import app.dialog.StatsHelper;
import app.game.BattleEngine;
import app.game.Blob;
import app.game.GameMode;
import app.game.GameObject;
import app.game.MovingCell;
import app.game.SpinningBody;
import app.gl.SpriteBatch;
import app.input.TouchInputHandler;
import app.ui2.OptionsFragment;
import app.util.GameUtils;
import helpers.DialogHelper;
import java.nio.Buffer;
import settings.Opcode;

/**
 * Renderer whose draw helpers share one world-to-screen mapping: screenX = (worldX -
 * camera2.prevX) * zoom + offsetX and screenY = (camera2.prevY - worldY) * zoom + offsetY, so
 * world Y is flipped on screen. The GL calls here need the GL context to be current on the calling
 * thread.
 */
public final class GameRenderer implements GLSurfaceView.Renderer {
    public float offsetY;
    public boolean hasBackground;
    public float cameraAngleB;
    public float cameraAngleC;
    public float cameraOffsetX;
    public float cameraOffsetY;
    public boolean hasSelection;
    public TouchInputHandler camera;
    public DisplayMetrics displayMetrics;
    public int frameCounter;
    public boolean surfaceReady;
    public GameObject currentObject;
    public Blob camera2;
    public float zoom;
    public byte modeFlags;
    public Opcode blendState;
    public float boardLeft;
    public float pixelScale;
    public float viewWidth;
    public float viewHeight;
    public float offsetX;
    public final ResourceBitmapLoader cancelPowerupSprite;
    public final ColorBitmapLoader hudTexture;
    public final ColorBitmapLoader panelTexture;
    public final ColorBitmapLoader iconTexture;
    public final ColorBitmapLoader badgeTexture;
    public final ColorBitmapLoader overlayTexture;
    public final ColorBitmapLoader glowTexture;
    public final ColorBitmapLoader shadowTexture;
    public final ColorBitmapLoader frameTexture;
    public final float[] colorCyan;
    public final float[] baseColor;
    public final ImageLoader cloudTexture;
    public final ResourceBitmapLoader ballTexture;
    public final ResourceBitmapLoader effectB;
    public final ResourceBitmapLoader brickTexture;
    public final ResourceBitmapLoader boostProgram;
    public final ResourceBitmapLoader dirtTexture;
    public final ResourceBitmapLoader rearTexture;
    public final ResourceBitmapLoader effectF;
    public final ResourceBitmapLoader ejectUltraSprite;
    public final ResourceBitmapLoader bulletTexture;
    public final ResourceBitmapLoader arrowSprite;
    public final TierLoader tierTexture;
    public final ResourceBitmapLoader blackHoleSprite;
    public final ResourceBitmapLoader crashProgram;
    public final ResourceBitmapLoader dpadSprite;
    public final ResourceBitmapLoader beamTexture2;
    public final ResourceBitmapLoader blackHole4Sprite;
    public final ResourceBitmapLoader effectM;
    public final ResourceBitmapLoader iconSprite;
    public final ResourceBitmapLoader markerSprite;
    public final ResourceBitmapLoader badgeSprite;
    public final ResourceBitmapLoader glowSprite;
    public final ResourceBitmapLoader ringSprite;
    public final ResourceBitmapLoader trailSprite;
    public final ResourceBitmapLoader splashSprite;
    public final ResourceBitmapLoader pulseSprite;
    public final ResourceBitmapLoader[] skinSprites;
    public final ResourceBitmapLoader backgroundSprite;
    public final ResourceBitmapLoader[] effectSprites;
    public final BitmapTextureCache[] digitTextures;
    public final ColorBitmapLoader[] colorTextures;
    public final TextureCache[] textureCaches;
    public final BitmapTextureCache[] labelTextures;
    public BattleEngine gameState;
    public int[] vertexBufferIds;
    public int[] vertexCounts;
    public int[] textureIds2;
    public int[] indexBufferIds;
    public int[] arrowBufferIds;
    public int[] lineBufferIds;
    public int[] pathBufferId;
    public int pathVertexCount;
    public SpriteBatch batch;
    public RenderLayer[] layers;
    public boolean isMenuOpen;
    public boolean isChatOpen;
    public DepthState depthState;

    /**
     * Draws the on-screen buttons at the camera's split, toggle, cancel and eject rects, each
     * tinted and briefly enlarged after its last trigger time. Does nothing while camera is null.
     */
    public final void drawOverlay3() {
        if (this.camera == null) {
            return;
        }
        // Unless all controls are forced on, touch modes other than 3, 4, 5 and 6 draw nothing.
        if (!OptionsFragment.showAllControls && !this.gameState.showAll) {
            int touchMode = this.camera.touchMode;
            if (!(touchMode == 4 || touchMode == 5 || touchMode == 6 || touchMode == 3)) {
                return;
            }
        }
        // The program is bound only after the early returns, so those returns need no release. The
        // release at the end always pairs with this bind.
        bindProgram(this.batch);
        this.batch.bindBuffer(this.textureIds2[0], 6);
        if (this.gameState.spectating || this.gameState.mode == GameMode.X11 || this.gameState.mode == GameMode.X14 || this.gameState.mode == GameMode.X15
                || this.gameState.forceOverlay || OptionsFragment.showAllControls || j1_2.f(this.camera.touchMode) >= 3) {
            // Packed colors are ARGB. With Opcode.third and team 0 the buttons get a translucent
            // dark tint, 0x70 alpha; otherwise they are opaque white.
            if (this.blendState != Opcode.third || this.camera2.team != 0) {
                this.batch.setColorPacked(0xFFFFFFFF, this.boardLeft);
            } else {
                this.batch.setColorPacked(0x70000000, this.boardLeft);
            }
            if (this.gameState.forceOverlay || OptionsFragment.showAllControls || j1_2.f(this.camera.touchMode) >= 3) {
                if (!this.hasSelection) {
                    byte team = this.camera2.team;
                    // Mode X19 overrides the team texture. Team 1 and team 2 each get their own
                    // sprite, and any other team falls back to ballTexture.
                    ResourceBitmapLoader bmp = this.gameState.mode == GameMode.X19 ? this.effectB : team != 1 ? (team != 2 ? this.ballTexture : this.ejectUltraSprite) : this.effectF;
                    bmp.uploadTexture();
                } else {
                    this.ballTexture.uploadTexture();
                }
                float halfW = this.camera.splitRect.width() / 2.0f;
                float halfH = this.camera.splitRect.height() / 2.0f;
                // Buttons pop slightly larger for a moment after being pressed.
                long dt = this.gameState.elapsed - this.gameState.lastSplitTime;
                // Press pop: scale = 1.1 - dt/1000, so dt 20 gives 1.08 and dt 99 gives 1.001. The
                // scale reaches 1.0 as the 100 ms window closes, so the button does not jump in
                // size. A dt of 0 or less leaves the size unchanged.
                if (dt > 0 && dt < 100) {
                    float scale = (-((float) dt)) / 1000.0f + 1.1f;
                    halfW *= scale;
                    halfH *= scale;
                }
                this.batch.setRect(this.camera.splitRect.exactCenterX(), this.camera.splitRect.exactCenterY(), halfW, halfH, 0.0f, 0);
                this.batch.apply();
            }
            if ((this.camera2.flags & 16) != 0 || OptionsFragment.showAllControls || j1_2.f(this.camera.touchMode) >= 5) {
                this.cancelPowerupSprite.uploadTexture();
                float halfW2 = this.camera.toggleRect.width() / 2.0f;
                float halfH2 = this.camera.toggleRect.height() / 2.0f;
                long dt2 = this.gameState.elapsed - this.gameState.lastToggleTime;
                if (dt2 > 0 && dt2 < 100) {
                    float scale2 = (-((float) dt2)) / 1000.0f + 1.1f;
                    halfW2 *= scale2;
                    halfH2 *= scale2;
                }
                this.batch.setRect(this.camera.toggleRect.exactCenterX(), this.camera.toggleRect.exactCenterY(), halfW2, halfH2, 0.0f, 0);
                this.batch.apply();
            }
            boolean highlighted = this.gameState.spectating || this.gameState.mode == GameMode.X11 || this.gameState.mode == GameMode.X14 || this.gameState.mode == GameMode.X15
                    || this.camera2.team == 1 || this.camera2.team == 2;
            if ((highlighted && (OptionsFragment.showAllControls || this.gameState.showAll)) || j1_2.f(this.camera.touchMode) >= 4) {
                ResourceBitmapLoader bmp2;
                if (this.gameState.spectating) {
                    bmp2 = this.boostProgram;
                } else if (this.gameState.mode == GameMode.X11) {
                    bmp2 = this.brickTexture;
                } else if (this.gameState.mode == GameMode.X14) {
                    bmp2 = this.dirtTexture;
                } else if (this.gameState.mode == GameMode.X15) {
                    bmp2 = this.rearTexture;
                } else if (this.hasSelection) {
                    byte team2 = this.camera2.team;
                    bmp2 = this.gameState.mode == GameMode.X19 ? this.effectB : team2 != 1 ? (team2 != 2 ? this.ballTexture : this.ejectUltraSprite) : this.effectF;
                } else {
                    bmp2 = this.ballTexture;
                }
                bmp2.uploadTexture();
                float halfW3 = this.camera.cancelRect.width() / 2.0f;
                float halfH3 = this.camera.cancelRect.height() / 2.0f;
                if (this.gameState.spectating) {
                    long dt3 = this.gameState.elapsed - this.gameState.lastCancelTime;
                    if (dt3 > 0 && dt3 < 100) {
                        float scale3 = (-((float) dt3)) / 1000.0f + 1.1f;
                        halfW3 *= scale3;
                        halfH3 *= scale3;
                    }
                } else if (this.gameState.mode == GameMode.X11) {
                    // isMenuOpen detects the frame where the flash window ends and records that
                    // time once in lastFlashA, so the pop below plays once after the flash. The
                    // 0x70FFFFFF tint set here stays in effect for the draw of this button.
                    if (this.gameState.flashUntilA > this.gameState.elapsed) {
                        this.batch.setColorPacked(0x70FFFFFF, this.boardLeft);
                        this.isMenuOpen = true;
                    } else if (this.isMenuOpen) {
                        this.isMenuOpen = false;
                        this.gameState.lastFlashA = this.gameState.elapsed;
                    }
                    long dt4 = this.gameState.elapsed - this.gameState.lastFlashA;
                    if (dt4 > 0 && dt4 < 100) {
                        float scale4 = (-((float) dt4)) / 1000.0f + 1.1f;
                        halfW3 *= scale4;
                        halfH3 *= scale4;
                    }
                } else if (this.gameState.mode == GameMode.X14) {
                    // Same edge detection as above, using isChatOpen and lastFlashB.
                    if (this.gameState.flashUntilB > this.gameState.elapsed) {
                        this.batch.setColorPacked(0x70FFFFFF, this.boardLeft);
                        this.isChatOpen = true;
                    } else if (this.isChatOpen) {
                        this.isChatOpen = false;
                        this.gameState.lastFlashB = this.gameState.elapsed;
                    }
                    long dt5 = this.gameState.elapsed - this.gameState.lastFlashB;
                    if (dt5 > 0 && dt5 < 100) {
                        float scale5 = (-((float) dt5)) / 1000.0f + 1.1f;
                        halfW3 *= scale5;
                        halfH3 *= scale5;
                    }
                } else if (this.gameState.mode == GameMode.X15) {
                    long dt6 = this.gameState.elapsed - this.gameState.lastDeathTime;
                    if (dt6 > 0 && dt6 < 100) {
                        float scale6 = (-((float) dt6)) / 1000.0f + 1.1f;
                        halfW3 *= scale6;
                        halfH3 *= scale6;
                    }
                } else {
                    long dt7 = this.gameState.elapsed - this.gameState.lastSplitTime;
                    if (dt7 > 0 && dt7 < 100) {
                        float scale7 = (-((float) dt7)) / 1000.0f + 1.1f;
                        halfW3 *= scale7;
                        halfH3 *= scale7;
                    }
                }
                this.batch.setRect(this.camera.cancelRect.exactCenterX(), this.camera.cancelRect.exactCenterY(), halfW3, halfH3, 0.0f, 0);
                this.batch.apply();
            }
        }
        // Because of short-circuit evaluation, the eject texture is uploaded only when the button
        // is to be shown. It is drawn only if the upload returns true.
        if ((this.gameState.showCount || OptionsFragment.showAllControls || j1_2.f(this.camera.touchMode) >= 2)
                && (this.gameState.mode == GameMode.X19 ? this.arrowSprite : this.bulletTexture).uploadTexture()) {
            if (this.blendState == Opcode.third) {
                this.batch.setColorPacked(0x70000000, this.boardLeft);
            } else {
                this.batch.setColorPacked(0xFFFFFFFF, this.boardLeft);
            }
            float halfW4 = this.camera.ejectRect.width() / 2.0f;
            float halfH4 = this.camera.ejectRect.height() / 2.0f;
            long dt8 = this.gameState.elapsed - this.gameState.lastEjectTime;
            if (dt8 > 0 && dt8 < 100) {
                float scale8 = (-((float) dt8)) / 1000.0f + 1.1f;
                halfW4 *= scale8;
                halfH4 *= scale8;
            }
            this.batch.setRect(this.camera.ejectRect.exactCenterX(), this.camera.ejectRect.exactCenterY(), halfW4, halfH4, 0.0f, 0);
            this.batch.apply();
        }
        // Runs even when no button was drawn, to end the bind made above.
        this.batch.release();
    }

    /**
     * Draws the visible spinners, then in mode X13, or in CAMPAIGN with subMode 18, also the
     * projectiles, all through sr.
     */
    public final void drawObjects(ShapeRenderer sr) {
        sr.setMatrix(this.baseColor);
        int i = 0;
        while (i < this.gameState.spinners.length) {
            SpinningBody b = this.gameState.spinners[i];
            // Spinners whose remaining value is zero or less are skipped.
            if (!(b.remaining <= 0.0f)) {
                // Example: zoom 2, posX 110, prevX 100 and offsetX 540 give sx = 560.
                float dx = b.posX - this.camera2.prevX;
                float sx = (this.zoom * dx) + this.offsetX;
                float sy = ((this.camera2.prevY - b.posY) * this.zoom) + this.offsetY;
                float r = b.radius * this.zoom;
                // Culls by the bounding square of the on-screen circle. Only circles lying wholly
                // outside the view are skipped.
                if (!(sx + r < 0.0f) && !(sx - r > this.viewWidth) && !(sy + r < 0.0f) && !(sy - r > this.viewHeight)) {
                    float angle = b.angle;
                    // Phase 0 uses the angle as is. Phases 1 and 2 reverse it with a 0.01 offset,
                    // and phase 3 spins three times as fast.
                    if (b.phase == 0) {
                        this.blackHoleSprite.uploadTexture();
                    } else if (b.phase != 1) {
                        if (b.phase != 2) {
                            if (b.phase == 3) {
                                this.effectM.uploadTexture();
                                angle *= 3.0f;
                            }
                        } else {
                            this.blackHole4Sprite.uploadTexture();
                            angle = -(angle - 0.01f);
                        }
                    } else {
                        this.beamTexture2.uploadTexture();
                        angle = -(angle - 0.01f);
                    }
                    // A non-null depthState mirrors the rotation direction.
                    if (this.depthState == null) {
                        sr.drawAt(sx, sy, r, angle, 0.0f);
                    } else {
                        sr.drawAt(sx, sy, r, -angle, 0.0f);
                    }
                    // The segment count follows the rounded on-screen radius.
                    sr.setSegments(roundToInt(r));
                    sr.beginPath();
                    sr.endPath();
                }
            }
            i++;
        }
        if (this.gameState.mode == GameMode.X13 || (this.gameState.mode == GameMode.CAMPAIGN && this.gameState.subMode == 18)) {
            this.crashProgram.uploadTexture();
            sr.bindTexture(this.frameCounter);
            for (int i2 = 0; i2 < this.gameState.projectiles.length; i2++) {
                MovingCell mp = this.gameState.projectiles[i2];
                float dx2 = mp.posX - this.camera2.prevX;
                float sx2 = (this.zoom * dx2) + this.offsetX;
                float sy2 = ((this.camera2.prevY - mp.posY) * this.zoom) + this.offsetY;
                float r2 = mp.radius * this.zoom;
                if (!(sx2 + r2 < 0.0f) && !(sx2 - r2 > this.viewWidth) && !(sy2 + r2 < 0.0f) && !(sy2 - r2 > this.viewHeight)) {
                    sr.drawAt(sx2, sy2, r2, mp.angle, 0.0f);
                    sr.setSegments(roundToInt(r2));
                    sr.beginPath();
                    sr.endPath();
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
        if (this.hasBackground || this.gameState.mode == GameMode.X2 || this.gameState.mode == GameMode.X6 || this.gameState.mode == GameMode.ROYALEDUO) {
            if (this.gameState.mode == GameMode.X6) {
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
                this.batch.bindBuffer(this.pathBufferId[0], 0);
                // The circle is centered at (worldWidth/2, worldWidth/2) with radius worldWidth/2,
                // so it fits a square world of side worldWidth.
                float cx = this.gameState.worldWidth / 2.0f;
                float cy = this.gameState.worldWidth / 2.0f;
                float dx = cx - this.camera2.prevX;
                float screenX = (this.zoom * dx) + this.offsetX;
                float screenY = ((this.camera2.prevY - cy) * this.zoom) + this.offsetY;
                float screenR = cx * this.zoom;
                // Line width scales with world size and zoom. For example, worldWidth 14000 at
                // zoom 0.1 gives 1.4 before clamping.
                GLES20.glLineWidth(clampLineWidth(this.gameState.worldWidth / 1000.0f * this.zoom));
                this.batch.drawPoint(screenX, screenY, screenR, 0.996f);
                this.batch.setMatrix(this.colorCyan);
                // Starts at vertex 1 and draws pathVertexCount - 1 vertices, which is 511.
                GLES20.glDrawArrays(2, 1, this.pathVertexCount - 1);
                this.batch.release();
            } else {
                // Leaving X6 frees the circle buffer. A count of -1 marks it as absent.
                int[] pathBufferId = this.pathBufferId;
                if (pathBufferId != null) {
                    GLES20.glDeleteBuffers(1, pathBufferId, 0);
                    this.pathBufferId = null;
                    this.pathVertexCount = -1;
                }
                if (this.gameState.mode == GameMode.X2 || this.gameState.mode == GameMode.ROYALEDUO) {
                    // Centers a span of arenaSpan inside the world. For example, worldWidth 10000
                    // and arenaSpan 6000 give 2000..8000.
                    min = (this.gameState.worldWidth - this.gameState.arenaSpan) / 2.0f;
                    max = ((this.gameState.worldWidth - this.gameState.arenaSpan) / 2.0f) + this.gameState.arenaSpan;
                } else {
                    min = 0.0f;
                    max = 0.0f + this.gameState.worldWidth;
                }
                // Each edge is pulled half a pixel inward. Because Y is flipped, the world maximum
                // maps to topY.
                float leftX = ((min - this.camera2.prevX) * this.zoom) + this.offsetX + 0.5f;
                float topY = ((this.camera2.prevY - max) * this.zoom) + this.offsetY + 0.5f;
                float rightX = ((max - this.camera2.prevX) * this.zoom) + this.offsetX + (-0.5f);
                float bottomY = ((this.camera2.prevY - min) * this.zoom) + this.offsetY + (-0.5f);
                this.cloudTexture.uploadTexture();
                this.batch.bindBuffer(this.arrowBufferIds[0], 2);
                this.batch.setMatrix(this.colorCyan);
                float lineW = clampLineWidth(this.gameState.worldWidth / 1000.0f * this.zoom);
                GLES20.glLineWidth(lineW);
                float halfLine = lineW / 2.0f;
                // An edge is drawn only if its line, widened by half the line width, touches the
                // view. The angle 1.5707964 (π/2) makes a bar vertical.
                if (leftX + halfLine >= 0.0f && leftX - halfLine <= this.viewWidth) {
                    this.batch.drawBar(leftX, (bottomY + topY) / 2.0f, (bottomY - topY) / 2.0f, 1.5707964f, 0.996f);
                    this.batch.drawLines();
                }
                if (topY + halfLine >= 0.0f && topY - halfLine <= this.viewHeight) {
                    this.batch.drawBar((leftX + rightX) / 2.0f, topY, (rightX - leftX) / 2.0f, 0.0f, 0.996f);
                    this.batch.drawLines();
                }
                if (rightX + halfLine >= 0.0f && rightX - halfLine <= this.viewWidth) {
                    this.batch.drawBar(rightX, (bottomY + topY) / 2.0f, (bottomY - topY) / 2.0f, 1.5707964f, 0.996f);
                    this.batch.drawLines();
                }
                if (bottomY + halfLine >= 0.0f && bottomY - halfLine <= this.viewHeight) {
                    this.batch.drawBar((leftX + rightX) / 2.0f, bottomY, (rightX - leftX) / 2.0f, 0.0f, 0.996f);
                    this.batch.drawLines();
                }
                this.batch.release();
            }
        }
    }

    /**
     * Draws visible projectiles as circles. In DOMINATION and X20 they are outlined; in mode X
     * they are filled with a border.
     */
    public final void drawSprites() {
        int i = 0;
        this.cloudTexture.uploadTexture();
        while (i < this.gameState.projectiles.length) {
            MovingCell sp = this.gameState.projectiles[i];
            float dx = sp.posX - this.camera2.prevX;
            float sx = (this.zoom * dx) + this.offsetX;
            float sy = ((this.camera2.prevY - sp.posY) * this.zoom) + this.offsetY;
            float r = sp.radius * this.zoom;
            if (!(sx + r < 0.0f) && !(sx - r > this.viewWidth) && !(sy + r < 0.0f) && !(sy - r > this.viewHeight)) {
                // vertexCounts must have an entry for every rounded on-screen radius that reaches
                // here.
                int segs = roundToInt(r);
                this.batch.setSegments(segs);
                if (this.gameState.mode == GameMode.DOMINATION || this.gameState.mode == GameMode.X20) {
                    if (sp.parent != null) {
                        this.batch.setColor(sp.parent.borderColor);
                    } else {
                        this.batch.setColor(this.frameCounter);
                    }
                    this.batch.drawPoint(sx, sy, r, 0.994f);
                    // Converts 6 dp to pixels, so 480 dpi gives 18 px before clamping.
                    GLES20.glLineWidth(clampLineWidth(this.displayMetrics.densityDpi * 6.0f / 160.0f));
                    GLES20.glDrawArrays(2, 1, this.vertexCounts[segs] - 2);
                } else if (this.gameState.mode == GameMode.X) {
                    // Border width grows with the radius, clamped to a range.
                    float innerR = (this.cameraOffsetY * r) + this.cameraOffsetX;
                    if (innerR < this.cameraAngleC) {
                        innerR = this.cameraAngleC;
                    }
                    if (innerR > this.cameraAngleB) {
                        innerR = this.cameraAngleB;
                    }
                    // In mode X every projectile is expected to have a parent.
                    this.batch.setColor(sp.parent.fillColor);
                    // The fill is drawn first, shrunk by twice the border width, then the border
                    // at the full radius.
                    this.batch.drawPoint(sx, sy, r - (innerR * 2.0f), 0.989f);
                    this.batch.drawFan();
                    this.batch.setColor(sp.parent.borderColor);
                    this.batch.drawPoint(sx, sy, r, 0.99f);
                    this.batch.drawFan();
                }
                // Resets the batch vertex count after each projectile.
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
        if (this.camera == null || !(OptionsFragment.showAllControls || this.gameState.showAll || j1_2.f(this.camera.touchMode) >= 1)) {
            return;
        }
        // Only modeFlags 0 and 1 show the joystick.
        if (this.modeFlags == 0 || this.modeFlags == 1) {
            bindProgram(this.batch);
            float scale = this.camera.scale;
            this.batch.setSegments(roundToInt(scale));
            this.cloudTexture.uploadTexture();
            if (this.blendState == Opcode.third) {
                this.batch.setColorPacked(0x70000000, this.boardLeft);
            } else {
                this.batch.setColorPacked(0x7FFFFFFF, this.boardLeft);
            }
            // The base circle radius is camera.scale and the knob is 0.4 of it, so scale 100 gives
            // a 40 px knob.
            this.batch.drawPoint(this.camera.anchorX, this.camera.anchorY, scale, 0);
            this.batch.drawFan();
            this.batch.drawPoint(this.camera.stickX, this.camera.stickY, 0.4f * scale, 0);
            this.batch.drawFan();
            // The d-pad sprite reuses the knob geometry and is drawn only if its texture uploaded.
            if (this.dpadSprite.uploadTexture()) {
                this.batch.drawFan();
            }
            this.batch.vertexCount = -1;
            if (this.cloudTexture.uploadTexture()) {
                this.batch.bindBuffer(this.arrowBufferIds[0], 2);
                GLES20.glLineWidth(clampLineWidth(4.0f));
                float midX = (this.camera.anchorX + this.camera.stickX) / 2.0f;
                float midY = (this.camera.anchorY + this.camera.stickY) / 2.0f;
                float dx = this.camera.anchorX - this.camera.stickX;
                float dy = this.camera.anchorY - this.camera.stickY;
                // The angle is negated to match the flipped screen Y used by the bar drawing.
                float angle = -StatsHelper.atan2Angle(dy, dx);
                float length = DialogHelper.lengthOf(dy, dy, dx * dx);
                if (this.blendState == Opcode.third) {
                    this.batch.setColorPacked(0xFF000000, this.boardLeft);
                } else {
                    this.batch.setColorPacked(0xFFFFFFFF, this.boardLeft);
                }
                // The bar is centered between anchor and stick, with half-length length/2.
                this.batch.drawBar(midX, midY, length / 2.0f, angle, 0);
                this.batch.drawLines();
                this.batch.release();
            }
        }
    }
}
