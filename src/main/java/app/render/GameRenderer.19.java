package app.render;

import app.bitmaps.BitmapLoader;
import app.bitmaps.BitmapTextureCache;
import app.bitmaps.ColorBitmapLoader;
import app.bitmaps.ItemIconLoader;
import app.bitmaps.ResourceBitmapLoader;
import app.bitmaps.TextureCache;
import app.bitmaps.TierLoader;
import app.dialog.StatsHelper;
import app.game.BattleEngine;
import app.game.Beacon;
import app.game.Blob;
import app.game.Circle;
import app.game.Flag;
import app.game.GameMode;
import app.game.MathUtil;
import app.game.Player;
import app.game.Powerup;
import app.game.TerrainType;
import app.game.Unit;
import app.game.Wanderer;
import app.gl.EffectProgram;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.google.android.gms.internal.ads.rr0;
import java.util.Random;
import java.util.logging.Level;
import software.torrozo.nebulous.views.GameView;

/**
 * Renders game entities with GLES20. Every screen position follows one mapping: x = (world x -
 * camera2 x) * zoom + offsetX, and y = (camera2 y - world y) * zoom + offsetY, so y is inverted
 * relative to x.
 */
public final class GameRenderer implements GLSurfaceView.Renderer {

    public float offsetY;
    public int defaultColor;
    public boolean debugMode;
    public Wanderer wanderer;
    public boolean initialized;
    public float lineScale;
    public Unit camera2;
    public float zoom;
    public float viewWidth;
    public float viewHeight;
    public float offsetX;
    public final BitmapTextureCache detailPaint;
    public final BitmapTextureCache secondaryPaint;
    public final float[] colorGreen;
    public final float[] baseColor;
    public final float[] baseColors;
    public final float[] colorBright;
    public final float[] colorDim;
    public final float[] colorTranslucentWhite;
    public final ColorBitmapLoader cloudTexture;
    public final ResourceBitmapLoader background;
    public final TextureCache textureCache;
    public final ResourceBitmapLoader displayTexture;
    public final ResourceBitmapLoader labelTexture2;
    public final ResourceBitmapLoader backgroundNovaSprite;
    public final ResourceBitmapLoader arrowWidget;
    public final ResourceBitmapLoader circleShader;
    public final ResourceBitmapLoader laserTexture;
    public final ResourceBitmapLoader attractorAltSprite;
    public final ResourceBitmapLoader weaponIconSprite;
    public final ResourceBitmapLoader healPowerupSprite;
    public final ResourceBitmapLoader[] iconSprites;
    public final TierLoader[] beamEffects;
    public final ItemIconLoader[] dotArray;
    public final float[] colorBuffer;
    public final Random random;
    public ParticleSpawner[] cellGroups;
    public ResourceBitmapLoader activeTexture;
    public BattleEngine gameState;
    public int[] drawCounts;
    public int[] textureIds;
    public int[] vertexCounts;
    public int[] textureIds2;
    public int[] lineBufferIds;
    public int[] fillBufferIds;
    public int[] indexBufferIds;
    public EffectProgram batch;
    public int fixedStepCount;
    public Effect[] effects;
    public boolean isLogging;
    public boolean effectsEnabled;

    /**
     * Draws one terrain sprite per unit, anchored to the unit's primary cell, inside a single
     * batch begin/finish pair.
     */
    public final void drawCells() {
        if (!initialized)
            return;

        batch.begin(textureIds2[0], 6);

            for (int z = 0; z < gameState.units.length; z++) {
                Unit unit = gameState.units[z];
                ParticleSpawner spawner = cellGroups[z];
                // Units on DEFAULT terrain are skipped, and so are units whose terrain texture
                // fails to bind.
                if (unit.terrain == TerrainType.DEFAULT || !spawner.drag.bind())
                    continue;

                Player player = unit.getPrimaryCell();

                if (player == null)
                    continue;

                SpriteEffect particleSpawner = spawner.particleSlots[player.index];

                TerrainType entityType = unit.terrain;
                float scaledScale = entityType.size * particleSpawner.scale;
                // The anchor is moved from the cell centre by radius times the terrain's per-axis
                // factors. For example, radius 40 with drag 0.5 gives 20 world units along x.
                float drawX = ((player.posX + player.radius * entityType.drag) - camera2.posX) * zoom + offsetX;
                float drawY = ((camera2.posY - (player.posY + player.radius * entityType.bounce)) * zoom) + offsetY;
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

                if (((unit.flags & 0x20) != 0) || (unit.cloakAmount > 0)) {
                    float cloakFactor = getFadeFactor(unit);
                    alphaFactor *= cloakFactor;
                }

                rr0 colorState = spawner.colorState;
                // colorBuffer is shared across units. Every branch below must overwrite all four
                // components before the alpha multiply. Otherwise the previous unit's scaled alpha
                // would compound.
                float[] selectedColor = colorBuffer;
                int polygonAmount = 1;
                switch (unit.terrain.id) {
                    case 73: //I
                        // counts down/up and flips sign to toggle between the two colors
                        if (colorState.s >= 0) {
                            colorState.s--;
                            if (colorState.s <= 0)
                                colorState.s = -(3 + random.nextInt(6));
                        } else {
                            colorState.s++;
                            if (colorState.s >= 0)
                                colorState.s = 3 + random.nextInt(6);
                        }

                        if (colorState.s > 0)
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
                        if ((fixedStepCount % 24 == 0) || ((float[]) colorState.t)[0] == 0)
                            GameView.toGlColor((float[]) colorState.t, Color.rgb(50 + random.nextInt(206), 50 + random.nextInt(206), 50 + random.nextInt(206)));
                        System.arraycopy((float[]) colorState.t, 0, selectedColor, 0, 4);
                        break;
                    default:
                        System.arraycopy(baseColor, 0, selectedColor, 0, 4);
                }

                selectedColor[3] *= alphaFactor;
                batch.setColorArray(selectedColor);
                batch.setTransform(drawX, drawY, polygonAmount * scaledScale, scaledScale, particleSpawner.angle);

                batch.draw();
            }

        batch.finish();
    }

    /**
     * Always leaves depth writes off, and blending on unless drawShadow is set. The early return
     * below keeps that same end state.
     */
    public final void drawCellLayers(ShaderUniforms matrix, Unit unit, Player unit2, SpriteEffect cellSprite, ParticleSpawner cell, float alpha, boolean hasAura, boolean hasGlow, float drawX, float drawY, float scaledScale, float pastDistance, boolean drawShadow, boolean isInitialPass) {
        boolean hasHealthEffect = gameState.mode == GameMode.HEALTH_BATTLE && (unit.healAmount > 0 || (unit.damageAmount > 0 && unit2 == unit.getPrimaryCell()));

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
            matrix.setClearColor(0, 0, 0, 0);
            matrix.setTransform(drawX, drawY, scaledScale - pastDistance, cellSprite.shadowDepth);
            matrix.draw();
        }

        Blob blob;
        // The team border color is used only when zones exist and the unit has a team. Otherwise
        // the unit's own colorId is used.
        int color = (gameState.zoneCount != 0 && (blob = unit.blob) != null ? blob.borderColor : unit.colorId);
        float[] buffer = this.colorBuffer;
        GameView.toGlColor(buffer, color);
        buffer[3] = alpha;
        matrix.setColorArray(buffer);

        if (hasAura) {
            // Depth writes are turned on only for the aura, and turned off again after it.
            GLES20.glDepthMask(true);

            cloudTexture.bind();

            matrix.setTransform(drawX, drawY, scaledScale + pastDistance, cellSprite.depth);

            matrix.draw();
        }

        if (!drawShadow)
            GLES20.glEnable(GLES20.GL_BLEND);

        GLES20.glDepthMask(false);

        BitmapLoader spriteAltSprite = backgroundNovaSprite;

        if (hasGlow) {
            if (unit.powerup != Powerup.NONE && isLogging) {
                if (cell.anchorX.bind()) {

                    // Depth -2 applies only to the powerup glow. Depth -1 is restored at the end
                    // of this block.
                    matrix.setDepth(-2);
                    System.arraycopy(baseColor, 0, buffer, 0, buffer.length);
                    buffer[3] = alpha;
                    matrix.setColorArray(buffer);
                    matrix.bindTexture(textureIds[cellSprite.level]);
                    // REPEAT on T applies to this glow texture. CLAMP_TO_EDGE is set again on the
                    // texture bound after the draw.
                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);

                    // For example, scaledScale 30 with pastDistance 0 gives a glow radius of 40.
                    float scale = (scaledScale + pastDistance) * 4 / 3.0f;

                    // The small depth offset keeps the glow from sharing the cell layer's depth
                    // value. The same offset is used for the heal and damage sprites.
                    matrix.drawSprite(drawX, drawY, scale, effectsEnabled ? cellSprite.wobble : 0, cellSprite.depth + 0.00012019524f);

                    if (effectsEnabled) {
                        if (unit.powerup.spin != 0) {
                            matrix.setSpin(cellSprite.spinAngle);
                        }
                        if (unit.powerup.tilt != 0) {
                            matrix.setTilt(0.2f, cellSprite.tiltAngle);
                        }
                    }

                    matrix.draw();

                    // Spin and tilt are cleared after the draw so later draws with the same
                    // uniforms don't inherit them.
                    if (effectsEnabled) {
                        if (unit.powerup.spin != 0) {
                            matrix.setSpin(0);
                        }
                        if (unit.powerup.tilt != 0) {
                            matrix.setTilt(0, 0);
                        }
                    }

                    matrix.bindTexture(drawCounts[cellSprite.level]);
                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                    matrix.setDepth(-1);
                }
            } else if (spriteAltSprite.bind()) {
                matrix.setTransform(drawX, drawY, (scaledScale + pastDistance) * 1.35f, cellSprite.depth + 0.00012019524f);
                matrix.draw();
            }
        }

        if (!hasHealthEffect)
            return;

        if (unit.healAmount > 0 && spriteAltSprite.bind()) {
            GameView.toGlColor(buffer, Color.rgb(0, 255, 0));
            buffer[3] = alpha;
            matrix.setColorArray(buffer);
            float healJitterX = 0, healJitterY = 0;
            // Jitter begins only at full intensity and spans plus or minus 10% of scaledScale on
            // each axis.
            if (unit.healAmount >= 1.0f) {
                healJitterX = scaledScale * 0.20f * (random.nextFloat() - 0.5f);
                healJitterY = scaledScale * 0.20f * (random.nextFloat() - 0.5f);
            }
            // The sprite grows with the amount. healAmount 2 gives a factor of 1.75.
            float sizeFactor = 1.35f + unit.healAmount / 5.0f;
            matrix.drawSprite(healJitterX + drawX, healJitterY + drawY, (scaledScale + pastDistance) * sizeFactor, cell.rotation, cellSprite.depth + 0.00012019524f);
            matrix.draw();
        }

        // The damage sprite is drawn only on the unit's primary cell.
        if (!(unit.damageAmount > 0) || unit2 != unit.getPrimaryCell() || !spriteAltSprite.bind())
            return;

        GameView.toGlColor(buffer, Color.rgb(255, 0, 0));
        buffer[3] = alpha;
        matrix.setColorArray(buffer);

        float damageJitterX = 0, damageJitterY = 0;
        if (unit.damageAmount >= 1.0f) {
            damageJitterX = scaledScale * 0.20f * (random.nextFloat() - 0.5f);
            damageJitterY = scaledScale * 0.20f * (random.nextFloat() - 0.5f);
        }

        float sizeFactor = 1.35f + unit.damageAmount / 5.0f;
        matrix.drawSprite(damageJitterX + drawX, damageJitterY + drawY, (scaledScale + pastDistance) * sizeFactor, cell.velocityX, cellSprite.depth + 0.00012019524f);
        matrix.draw();
    }

    /**
     * CTF only. Draws a ring around each on-screen zone, then a direction arrow at each zone's
     * target.
     */
    public final void drawPointers() {

        if (gameState.mode != GameMode.CTF || !cloudTexture.bind())
            return;

        batch.useMode(2);

        for (int z = 0; z < gameState.zoneCount; z++) {
            Blob blob = gameState.zones[z];
            float drawX = (blob.posX - camera2.posX) * zoom + offsetX;
            float drawY = (camera2.posY - blob.posY) * zoom + offsetY;
            float blobRadius = blob.size * zoom;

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

            batch.drawPoint(drawX, drawY, blobRadius, 0.986f);
            batch.setColor(blob.borderColor);

            // The loop starts at vertex 1, so the first vertex of the buffer is not part of the
            // ring.
            GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 1, vertexCounts[2] - 1);
        }

        batch.vertexCount = -1;

        batch.begin(indexBufferIds[0], 3);

        float arrowSize = 0.20f * gameState.cellSize * zoom;
        // There is one rotation per zone index, so zoneCount must be at most 4 here.
        float[] pointerRotations = new float[]{-1.5707964f, 1.5707964f, 0, 3.1415927f};

        for (int z = 0; z < gameState.zoneCount; z++) {
            Blob blob = gameState.zones[z];
            float targetX = (blob.targetX - camera2.posX) * zoom + offsetX;
            float targetY = (camera2.posY - blob.targetY) * zoom + offsetY;

            batch.setColor(blob.fillColor);

            batch.drawTriangle(targetX, targetY, arrowSize, pointerRotations[z], 0.986f);

            GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, 3);
        }

        batch.finish();
    }

    /**
     * Draws an edge marker for each objective or cell that lies wholly off-screen, using the same
     * culling test in reverse.
     */
    public final void drawOffscreenIndicators() {
        cloudTexture.bind();
        batch.begin(fillBufferIds[0], 4);

        GameMode mode = gameState.mode;
        if (mode != GameMode.CTF && mode != GameMode.FLAG_DUEL) {
            if (mode == GameMode.DOMINATION || mode == GameMode.TEAM_DOMINATION || mode == GameMode.CAPTURE_ZONES) {
                for (int z = 0; z < gameState.beacons.length; z++) {
                    Beacon beacon = gameState.beacons[z];
                    float drawX = (beacon.posX - camera2.posX) * zoom + offsetX;
                    float drawY = (camera2.posY - beacon.posY) * zoom + offsetY;
                    float beaconSize = beacon.size;
                    float beaconRadius = zoom * beaconSize;
                    // The divisor is cellSize/12. With cellSize 120 and beacon size 20, the
                    // progress is (20-15)/10 = 0.5.
                    float sizeProgress = (beaconSize - 15.0f) / (gameState.cellSize * 0.083333336f);
                    float markerSize = MathUtil.mix(sizeProgress, lineScale / 80.0f, lineScale / 40.0f);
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

                        batch.drawPoint(drawX, drawY, markerSize, 0.988f);
                        Blob owner = beacon.owner;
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
            // FLAG_DUEL shows only the first flag. Every flag reached here must have a non-null
            // owner, because its fill color is read without a check.
            int flagCount = mode == GameMode.FLAG_DUEL ? 1 : gameState.zoneCount;
            for (int z = 0; z < flagCount; z++) {
                Flag flag = gameState.flags[z];
                float drawX = (flag.posX - camera2.posX) * zoom + offsetX;
                float drawY = (camera2.posY - flag.posY) * zoom + offsetY;
                float flagRadius = flag.size * zoom;

                // own team's flags get a thicker marker
                Blob owner = flag.owner;
                float markerSize;
                if (owner != camera2.blob && owner != gameState.localTeam)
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

                    batch.drawPoint(drawX, drawY, markerSize, 0.988f);
                    batch.setColor(flag.owner.fillColor);

                    int vertexCount = batch.vertexCount;
                    if (vertexCount < 2) {
                        Level level = Level.SEVERE;
                    }
                    GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 0, vertexCount);
                }
            }

            // With at least two zones in FLAG_DUEL, both teams get an overlay. Otherwise only the
            // camera's team does, when it has one.
            if (gameState.mode == GameMode.FLAG_DUEL && gameState.zoneCount >= 2) {
                drawTeamOverlay(gameState.zones[0]);
                drawTeamOverlay(gameState.zones[1]);
            } else {
                Blob team = camera2.blob;
                if (team != null)
                    drawTeamOverlay(team);
            }
        }

        // Cell pointers are drawn in every mode except CTF.
        if (gameState.mode != GameMode.CTF) {
            float markerSize = lineScale / 100.0f;
            GLES20.glLineWidth(clampLineWidth(markerSize / 3.0f));
            float sizeThreshold = camera2.getSizeThreshold();

            for (int z = 0; z < gameState.units.length; z++) {
                Unit unit = gameState.units[z];
                boolean isTarget = camera2.target == unit;
                byte flags = unit.flags;
                boolean isFlagged = (flags & 2) != 0;
                boolean isCloaked = (flags & 0x20) != 0;
                // The current target gets a marker twice as large and a highlighted draw.
                float unitMarkerSize = isTarget ? 2.0f * markerSize : markerSize;

                for (int c = 0; c < unit.cells.length; c++) {
                    Circle cell = unit.cells[c];
                    if (cell.hidden || isCloaked)
                        continue;

                    float radius = cell.radius;
                    // Small cells are skipped unless the unit is flagged or is the target.
                    if (radius <= sizeThreshold && !isFlagged && !isTarget)
                        continue;

                    float drawX = (cell.posX - camera2.posX) * zoom + offsetX;
                    float drawY = (camera2.posY - cell.posY) * zoom + offsetY;
                    float cellRadius = zoom * radius;
                    if (!(drawX + cellRadius < 0 || drawX - cellRadius > viewWidth || drawY + cellRadius < 0 || drawY - cellRadius > viewHeight))
                        continue;

                    // only point at cells larger than our smallest visible cell
                    float smallestOwnSize = Float.MAX_VALUE;
                    for (Circle ownCell : camera2.cells) {
                        if (!ownCell.hidden) {
                            float ownSize = ownCell.size;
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

                        Blob team;
                        if (gameState.zoneCount != 0 && (team = unit.blob) != null)
                            batch.setColor(team.fillColor);
                        else
                            batch.setColor(unit.secondaryColor);

                        batch.drawPoint(drawX, drawY, unitMarkerSize, 0.988f);
                        if (isTarget) {
                            batch.drawHighlighted();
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

        batch.finish();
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
}
