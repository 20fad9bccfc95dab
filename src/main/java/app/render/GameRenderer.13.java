package app.render;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import app.bitmaps.ResourceBitmapLoader;
import app.bitmaps.Texture;
import app.dialog.StatsHelper;
import app.game.Army;
import app.game.BattleEngine;
import app.game.Circle;
import game.Effect;
import app.game.GameMode;
import app.game.GameWorld;
import game.MathUtil;
import app.gl.EffectProgram;
import app.gl.TextureProgram2;
import java.nio.FloatBuffer;
import ui.DialogHelper;

public final class GameRenderer implements GLSurfaceView.Renderer {

    public float panY;

    public Bitmap backgroundBitmap;
    public Bitmap bgBitmap2;
    public Bitmap bgBitmap3;
    public Bitmap bgBitmap4;
    public Bitmap bgBitmap5;

    // Object the camera moves towards
    public Circle anchor;
    public int frameIndex;
    public boolean active;
    public Effect effect;
    public float baseScale;
    public boolean hideFocused;
    public float lineWidth;
    public boolean hasBackground2;
    public FloatBuffer[] vertexBuffers;
    public Army camera2;
    public float zoom;

    // Reusable buffer for cropping textured quad UVs
    public FloatBuffer labelBuffer;

    public float viewWidth;
    public float viewHeight;
    public float panX;

    public final ResourceBitmapLoader bigDotSprite;
    public final ResourceBitmapLoader blindAltSprite;
    public final ResourceBitmapLoader extraSprite;
    public final ResourceBitmapLoader spareSprite;
    public final Texture labelTexture;
    public final Texture iconTexture;
    public final Texture markerTexture;
    public final Texture[] labelPieces;

    public BattleEngine gameState;
    public int[] textureIds;
    public int[] bufferIds;

    public TextureProgram2 borderPass;
    public EffectProgram batch;

    public float animTime;
    public byte animState;
    public Overlay[] overlays;

    // Screen-space effect toggles (applied to focused unit only)
    public boolean isAntialiased;
    public boolean isSsaoEnabled;
    public boolean isDepthOfField;
    public boolean isBloomEnabled;
    public boolean isMotionBlur;

    public boolean fixedCenter;
    public FirstPersonAnimator animator2;
    public float cameraForwardOffset;
    public float cameraTargetY;
    public float cameraTargetZ;
    public float cameraShake;

    /**
     * Draws a textured quad centred on a world position.
     * Skipped when it lies completely outside the viewport.
     */
    public final void drawSprite(float worldX, float worldY, float width, float height, float alpha) {
        Army camera = camera2;

        // Camera transform: translate then scale
        float screenX = (worldX - camera.posX) * zoom + panX;
        // The Y axis is flipped: a larger world Y gives a smaller screen Y. The result is then
        // offset by the pan.
        float screenY = (camera.posY - worldY) * zoom + panY;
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

        borderPass.setTexCoords(labelBuffer);
        borderPass.setQuad(screenX, screenY, scaledHalfW, scaledHalfH, 0.996f);
        borderPass.setAlpha(alpha);
        borderPass.draw();
    }

    /**
     * Computes the camera target (leader position) and line width for zoom.
     */
    public final void updateTarget() {
        BattleEngine g = gameState;
        Army activeUnit = g.activeUnit;
        int previousUnitIndex = (activeUnit != null) ? activeUnit.index : -1;
        int index = g.selectedUnitIndex;
        Army[] units = g.units;

        // Precedence: an in-range explicit index, then -2 for an automatic pick, then the active
        // unit's index, then DEFAULT_UNIT. camera2 is never null after this chain.
        if (index >= 0 && index < units.length) {
            // Selected a specific unit by explicit index
            camera2 = units[index];
        } else if (index == -2) {
            // Automatic pick
            camera2 = GameWorld.pickLeader(units);
            if (camera2 == null) camera2 = GameWorld.DEFAULT_UNIT;
        } else if (previousUnitIndex >= 0 && previousUnitIndex < units.length) {
            // Fallback to currently controlled active unit
            camera2 = units[previousUnitIndex];
        } else {
            camera2 = GameWorld.DEFAULT_UNIT;
        }

        // Whether the camera follows a unit other than the active one
        boolean mgr = (camera2 != activeUnit);
        if (hideFocused != mgr) {
            hideFocused = mgr;
        }

        // This only ever sets the flag. Nothing here clears it again.
        if (camera2 != GameWorld.DEFAULT_UNIT && mgr) {
            hasBackground2 = true;
        }

        // Reset strDiff on all units except the followed one
        for (Army unit : g.units) {
            if (unit != camera2) {
                unit.strDiff = 0f;
            }
        }

        // Each slot becomes -1 only when its toggle is on and its matching bitmap is loaded.
        // Otherwise the slot is 0.
        if (!hideFocused) {
            if (isAntialiased && backgroundBitmap != null) {
                camera2.antialiasSlot = -1;
            } else {
                camera2.antialiasSlot = 0;
            }
            if (isSsaoEnabled && bgBitmap2 != null) {
                camera2.ssaoSlot = -1;
            } else {
                camera2.ssaoSlot = 0;
            }
            if (isDepthOfField && bgBitmap3 != null) {
                camera2.depthOfFieldSlot = -1;
            } else {
                camera2.depthOfFieldSlot = 0;
            }
            if (isBloomEnabled && bgBitmap4 != null) {
                camera2.bloomSlot = -1;
            } else {
                camera2.bloomSlot = 0;
            }
            if (isMotionBlur && bgBitmap5 != null) {
                camera2.motionBlurSlot = -1;
            } else {
                camera2.motionBlurSlot = 0;
            }
        }

        lineWidth = camera2.computeBounds(g.cellSize);
        // fixedCenter overrides the computed bounds with a third of the cell size.
        if (fixedCenter) {
            lineWidth = g.cellSize / 3.0f;
        }

        GameMode currentMode = g.mode;
        // Width the camera moves towards
        float targetWidth;

        // --- GAME SPECIFIC CAMERA LOGIC ---
        if (currentMode == GameMode.CAMPAIGN || currentMode == GameMode.CAMPAIGN_2) {
            if (g.countdown3 <= 0) {
                anchor = GameWorld.DEFAULT_UNIT;
                float mid = (g.cellSize / 2.0f);
                // DEFAULT_UNIT is shared, so this moves that shared object to the map centre.
                // Current and previous positions are set together.
                anchor.posX = anchor.prevX = mid;
                anchor.posY = anchor.prevY = mid;
            } else {
                anchor = null;
            }
            targetWidth = g.cellSize;

        } else if (currentMode == GameMode.SOCCER) {
            // The order of these checks matters. -25 also passes <= -10, so the -20 test must come
            // first. blobs needs at least two entries.
            if (g.countdown3 <= -20) {
                anchor = g.blobs[1];
                targetWidth = 200;
            } else if (g.countdown3 <= -10) {
                anchor = g.blobs[0];
                targetWidth = 200;
            } else if (g.countdown3 <= 0) {
                anchor = GameWorld.DEFAULT_UNIT;
                targetWidth = g.cellSize;
                float mid = (targetWidth / 2.0f);
                anchor.posX = anchor.prevX = mid;
                anchor.posY = anchor.prevY = mid;
            } else {
                anchor = null;
                targetWidth = g.cellSize;
            }

        } else if (currentMode == GameMode.CTF) {
            // The index is bounded by blobCount, not by blobs.length.
            if (g.focusIndex >= 0 && g.focusIndex < g.blobCount) {
                anchor = g.blobs[g.focusIndex];
                targetWidth = 150;
            } else {
                targetWidth = g.cellSize;
                anchor = null;
            }

        } else {
            if (g.focusIndex >= 0 && g.countdown3 <= 0) {
                if (g.blobCount > 0) {
                    anchor = GameWorld.DEFAULT_UNIT;
                    targetWidth = g.cellSize;
                    // Only the current position is centred here, not the previous one.
                    anchor.posY = anchor.posX = targetWidth / 2.0f;
                } else {
                    if (g.focusIndex < g.units.length) {
                        Army focused = g.units[g.focusIndex];
                        anchor = focused;
                        targetWidth = focused.computeFocusSize(g.cellSize, true);
                    } else {
                        targetWidth = g.cellSize;
                        anchor = null;
                    }
                }
            } else {
                anchor = null;
                targetWidth = g.cellSize;
            }
        }

        // --- SMOOTH CAMERA TRANSITION ---
        if (anchor != null) {
            if (anchor instanceof Army) ((Army) anchor).computeBounds(gameState.cellSize);

            float cam = g.countdown3;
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
                // camera2 is the followed Army itself. These writes move that object's posX and
                // posY.
                camera2.posX = MathUtil.lerp(t, anchor.posX, g.cellSize / 2.0f);
                camera2.posY = MathUtil.lerp(t, anchor.posY, gameState.cellSize / 2.0f);
                lineWidth = MathUtil.lerp(t, targetWidth, gameState.cellSize);

                animTime += gameState.frameDeltaSeconds;
                if (animTime > 2.0f) animTime = 2.0f;
            } else if (cam <= -1) {
                // Holding on the anchor
                if (animState != 2) {
                    animTime = 0.0f;
                    animState = 2;
                }

                camera2.posX = anchor.posX;
                camera2.posY = anchor.posY;
                lineWidth = targetWidth;

                animTime += g.frameDeltaSeconds;
                if (animTime > 2.0f) animTime = 2.0f;
            } else if (cam <= 0) {
                // Moving towards the anchor
                if (animState != 1) {
                    animTime = 0.0f;
                    animState = 1;
                }

                // The lerp starts from the camera's current value each frame, so the approach
                // compounds. At animTime 1 the camera lands exactly on the anchor.
                camera2.posX = MathUtil.lerp(animTime, camera2.posX, anchor.posX);
                camera2.posY = MathUtil.lerp(animTime, camera2.posY, anchor.posY);
                lineWidth = MathUtil.lerp(animTime, lineWidth, targetWidth);

                animTime += gameState.frameDeltaSeconds;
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
            float targetPitch = (activeUnit != null) ? activeUnit.pitch : 0.0f;
            float dirInput = (activeUnit != null) ? activeUnit.heading : 0.0f;
            cameraTargetY = DialogHelper.smooth(targetPitch, cameraTargetY, 0.1f, cameraTargetY);

            // Wrap-around angular interpolation
            while (dirInput - cameraTargetZ > 3.1415927f) dirInput -= 6.2831855f;
            while (dirInput - cameraTargetZ < -3.1415927f) dirInput += 6.2831855f;
            float finalDir = (dirInput - cameraTargetZ) * 0.1f + cameraTargetZ;
            cameraTargetZ = finalDir;

            FirstPersonAnimator animator = animator2;
            float tilt = StatsHelper.clampMaxOne(cameraTargetY, 0.0f);
            animator.viewWidth = viewWidth;
            animator.viewHeight = viewHeight;
            animator.shake = cameraShake;
            // The aspect argument equals viewWidth / viewHeight.
            Matrix.perspectiveM(animator.projectionMatrix, 0, 36.0f, 1.0f / (viewHeight / viewWidth), -1.0f, 1.0f);
            Matrix.rotateM(animator.viewMatrix, 0, animator.baseMatrix, 0, cameraForwardOffset * tilt,
                    StatsHelper.cos(finalDir), StatsHelper.sin(finalDir), 0.0f);
            Matrix.multiplyMM(animator.mvpMatrix, 0, animator.projectionMatrix, 0, animator.viewMatrix, 0);
        }
    }

    /** Draws an outline centred on a world position, skipped when off screen. */
    public final void drawOutline(float worldX, float worldY, float width, float height) {
        Army camera = camera2;

        float screenX = (worldX - camera.posX) * zoom + panX;
        float screenY = (camera.posY - worldY) * zoom + panY;

        float scaledHalfW = width / 2.0f * zoom;
        float scaledHalfH = height / 2.0f * zoom;

        if (screenX + scaledHalfW < 0 || screenX - scaledHalfW > viewWidth
                || screenY + scaledHalfH < 0 || screenY - scaledHalfH > viewHeight) {
            return;
        }

        batch.setRect(screenX, screenY, scaledHalfW, scaledHalfH, 0f, 0f);
        batch.draw();
    }

}
