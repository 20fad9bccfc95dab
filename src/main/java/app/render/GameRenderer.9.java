package app.render;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;

import app.bitmaps.ColorBitmapLoader;
import app.bitmaps.Texture;
import app.bitmaps.TextureCache;
import app.bitmaps.TextureFrames;
import app.bitmaps.TexturedSprite;
import app.game.Army;
import app.game.GameMode;
import app.game.GameWorld;
import app.game.MathUtil;
import app.game.Pickup;
import app.game.Projectile2;
import app.game.Team;
import app.game.Terrain;
import app.game.Unit;
import app.gl.EffectProgram;
import app.gl.StarShader;
import app.gl.TexturedProgram;
import app.math.MathHelper;
import app.state.ActionState;
import app.util.DialogHelper;
import settings.ViewHelpers;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Draws the game world, background stars and particles with GL ES 2.0. All methods must run on the
 * GL thread with a current context.
 */
public final class GameRenderer implements GLSurfaceView.Renderer {

    public final Random random;
    public final AtomicLong frameCounterAtomic;
    public final LinkedList deferredTasks;

    public final ColorBitmapLoader labelTexture2;
    public final TextureCache textureCache;

    public GameWorld gameState;

    public int[] lineBufferIds;
    public int[] textureIds;
    public int[] indexBufferIds;
    public int[] arrowBufferIds;
    public int[] vertexCounts;

    public float aspectRatio;
    public float viewWidth;
    public float viewHeight;

    public EffectProgram batch;

    public StarShader cameraMain;

    public Army camera2;

    public float cameraAngleB;
    public float cameraAngleC;
    public float cameraOffsetX;
    public float cameraOffsetY;

    public float offsetX;
    public float offsetY;
    public float zoom;

    public AppendBuffer[] uvVbos;

    public final float[] baseColor;

    public Particle[] particles;
    public float fadeLevel;

    public int[] textureIds2;
    public TexturedProgram animator;

    public long lastFrameTime;

    public int frameCounter;

    public final TexturedSprite blackHoleSprite;
    public final TexturedSprite beamTexture;
    public final TexturedSprite crosshairTexture;
    public final TexturedSprite brickTexture;
    public final TexturedSprite mineLayer;
    public final TexturedSprite beamLayer;
    public final TexturedSprite ballTexture;
    public final TexturedSprite bulletTexture2;
    public final TexturedSprite attractorAltSprite;
    public final TexturedSprite blindAltSprite;
    public final TexturedSprite detailProgram;
    public final TexturedSprite[] abilityIcons;
    public final TexturedSprite laserTexture;
    public final TexturedSprite cloneStatusSprite;
    public final TexturedSprite particleTexture;
    public final TexturedSprite barShader;

    public final TexturedSprite circleShader;
    public final TexturedSprite effectB;
    public final TextureFrames cloudTexture;
    public final TextureFrames detailPaint;

    public final TexturedSprite[] iconSprites;
    public final TexturedSprite[] labelPieces;

    public DisplayMetrics displayMetrics;

    public TexturedSprite activeTexture;

    public final void drawEnemies(boolean includeActivePlayer, boolean includeEnemy, SpriteBatch batch) {
        for (int i = 0; i < gameState.lanes.length; i++) {
            Unit unit = gameState.lanes[i];
            if (unit.phase == ActionState.INACTIVE) {
                continue;
            }

            // World-to-screen mapping used throughout: x = (worldX - camX) * zoom + offsetX. Y is
            // flipped as (camY - worldY) so world up draws upward.
            float unitScaleX = (unit.prevX - camera2.prevX) * zoom + offsetX;
            float unitScaleY = (camera2.prevY - unit.prevY) * zoom + offsetY;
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
            Texture sprite2 = null;
            if (unit.terrain != Terrain.NONE) {
                byte terrainId = unit.terrain.id;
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

            Texture sprite3 = this.cloudTexture;
            // cloudTexture is the fallback whenever there is no terrain sprite or its upload
            // fails.
            if (sprite2 == null || !sprite2.uploadTexture()) {
                sprite3.uploadTexture();
            }
            batch.setDetail(roundToInt(k));
            if (includeActivePlayer) {
                batch.bindTexture(unit.counterX);
                // The inner quad uses radius k - h and the outer dot k + h, so both straddle the
                // unit radius by h.
                batch.drawQuad(unitScaleX, unitScaleY, k - h, unit.bonusX - ((float) Math.PI / 2F), 0.989F);
                batch.flush();
            }
            if (includeEnemy) {
                sprite3.uploadTexture();
                batch.bindTexture(unit.counterY);
                batch.drawDot(unitScaleX, unitScaleY, k + h, 0.99F);
                batch.flush();
            }
            batch.end();
        }
    }

    public final void drawLaser() {
        // Field markings are drawn only in soccer mode. The line width scales with cellSize / 333
        // and zoom.
        if (gameState.mode != GameMode.SOCCER) {
            return;
        }

        cloudTexture.uploadTexture();
        GLES20.glLineWidth(clampLineWidth(gameState.cellSize / 333.0F * zoom));
        float cellSize = gameState.cellSize;
        float offset = cellSize / 2.0F;
        float centerX = (offset - camera2.prevX) * zoom + this.offsetX;
        float centerY = (camera2.prevY - offset) * zoom + this.offsetY;
        float arrowSize = cellSize * 0.1F * zoom;
        int detail = roundToInt(arrowSize);
        batch.setDetail(detail);
        batch.bindTexture(frameCounter);
        batch.drawDot(centerX, centerY, arrowSize, 0.995F);
        // GL_LINE_LOOP (mode 2) draws only the rim: it starts at vertex 1 and uses two fewer
        // vertices than vertexCounts lists for this detail.
        GLES20.glDrawArrays(2, 1, vertexCounts[detail] - 2);
        final EffectProgram fg = batch;
        fg.vertexCount = -1;

        // goal posts on both sides
        float size = gameState.cellSize * 0.1F;
        float size2 = size * 2.0F;
        fg.bindAndDraw(lineBufferIds[0], 4);
        float gateY = (camera2.prevY - gameState.cellSize / 2.0F) * zoom + this.offsetY;
        batch.bindTexture(gameState.zones[0].fillColor);
        float halfSize = size / 2.0F;
        float startX = this.offsetX + (halfSize - camera2.prevX) * zoom;
        float width = size * zoom;
        batch.setRect(startX, gateY, width * 2.0F, width, -((float) Math.PI / 2F), 0.995F);
        GLES20.glDrawArrays(3, 0, 4);
        float halfSize2 = size2 / 2.0F;
        float d3 = this.offsetX + (halfSize2 - camera2.prevX) * zoom;
        float width2 = size2 * zoom;
        batch.setRect(d3, gateY, width2 * 2.0F, width2, -((float) Math.PI / 2F), 0.995F);
        GLES20.glDrawArrays(3, 0, 4);
        batch.bindTexture(gameState.zones[1].fillColor);
        startX = this.offsetX + (gameState.cellSize - halfSize - camera2.prevX) * zoom;
        width = size * zoom;
        batch.setRect(startX, gateY, width * 2.0F, width, ((float) Math.PI / 2F), 0.995F);
        GLES20.glDrawArrays(3, 0, 4);
        d3 = (gameState.cellSize - halfSize2 - camera2.prevX) * zoom + this.offsetX;
        width2 = size2 * zoom;
        batch.setRect(d3, gateY, width2 * 2.0F, width2, ((float) Math.PI / 2F), 0.995F);
        GLES20.glDrawArrays(3, 0, 4);
        batch.end();

        batch.bindAndDraw(arrowBufferIds[0], 2);
        float camX = camera2.prevX;
        float camY = camera2.prevY;
        float cell = gameState.cellSize;
        // Goal mouths span from 0.45 to 0.55 of cellSize vertically. The half-pixel nudges keep
        // the lines inside the field edges.
        float top2 = (camY - 0.55F * cell) * zoom + this.offsetY + 0.5F;
        float bottom2 = (camY - cell * 0.45F) * zoom + this.offsetY - 0.5F;
        batch.bindTexture(gameState.zones[0].fillColor);
        float gateCenterY = (bottom2 + top2) / 2.0F;
        float radius = (bottom2 - top2) / 2.0F;
        float gateX = (0.0F - camX) * zoom + this.offsetX + 0.5F;
        batch.drawQuad(gateX, gateCenterY, radius, (float) Math.PI / 2F, 0.995F);
        batch.flush();
        batch.bindTexture(gameState.zones[1].fillColor);
        float endGateX = (cell - camX) * zoom + this.offsetX - 0.5F;
        batch.drawQuad(endGateX, gateCenterY, radius, (float) Math.PI / 2F, 0.995F);
        batch.flush();

        // center line
        float lineTop = (camera2.prevY - gameState.cellSize) * zoom + this.offsetY + 0.5F;
        float lineX = (gameState.cellSize / 2.0F - camera2.prevX) * zoom + this.offsetX - 0.5F;
        float lineBottom = camera2.prevY * zoom + this.offsetY - 0.5F;
        batch.setColor(baseColor);
        batch.drawQuad(lineX, (lineBottom + lineTop) / 2.0F, (lineBottom - lineTop) / 2.0F, (float) Math.PI / 2F, 0.995F);
        batch.flush();
        batch.end();
    }

    public final void drawProjectiles() {
        if (gameState.pending.size() == 0 || !particleTexture.uploadTexture()) {
            return;
        }
        // Pending projectiles are drawn from the last added to the first.
        Iterator iter = gameState.pending.descendingIterator();
        while (iter.hasNext()) {
            Projectile2 p = (Projectile2) iter.next();
            float screenX = (p.posX - camera2.prevX) * zoom + offsetX;
            float screenY = (camera2.prevY - p.posY) * zoom + offsetY;
            float size = p.radius * zoom * 1.1F;
            if (screenX + size < 0.0F || screenX - size > viewWidth || screenY + size < 0.0F || screenY - size > viewHeight) {
                continue;
            }
            Army sh = p.shooter;
            int ci;
            // Projectile color: the team fill when teams exist and the shooter has a team, else
            // the shooter's own color, and -1 with no shooter.
            if (sh != null) {
                if (gameState.teamCount > 0) {
                    Team team = sh.team;
                    ci = team != null ? team.fillColor : sh.colorIndex;
                } else {
                    ci = sh.colorIndex;
                }
            } else {
                ci = -1;
            }

            batch.setColorPacked(ci, 0.65F);
            batch.drawQuad(screenX, screenY, size, p.lifetime, 0.0F);
            batch.setDetail(roundToInt(size));
            batch.drawFan();
            batch.vertexCount = -1;
        }
    }

    public final void drawCircle(float cx, float cy, float screenRadius, float cameraHeight) {
        // The star program and its stars are built on first use only. Later calls just rebind it.
        if (this.cameraMain == null) {
            this.cameraMain = new StarShader(1);
            this.cameraMain.generateStars(this.gameState.seed, this.random, this.gameState.mode);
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
        GLES20.glUniform3f(this.cameraMain.translateScaleLocation, ViewHelpers.scaleCoord(cx, screenRadius / 2.0F, l, screenRadius), ViewHelpers.scaleCoord(cy, screenRadius / 2.0F, l, screenRadius), l / 2.0F);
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

        TexturedSprite sprite = crosshairTexture;
        TexturedSprite sprite2 = beamLayer;
        TexturedSprite sprite3 = mineLayer;

        // Initialize particle system on first use.
        if (animator == null) {
            animator = new TexturedProgram(1);
            GLES20.glUniform1f(animator.matrixLocation, aspectRatio);
            particles = new Particle[500];
            for (int idx = 0; idx < particles.length; idx++) {
                TexturedSprite texture;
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
        animator.bindAndDraw(textureIds2[0], 6);

        // Update and render particles.
        for (int i = 0; i < particles.length; i++) {
            Particle p = particles[i];
            p.posX += p.velX * deltaTime;
            p.posY += p.velY * deltaTime;
            // Particles past x = -1.05, just beyond the left clip edge, are replaced by a fresh
            // one with a random texture of three.
            if (p.posX < -1.05F) {
                TexturedSprite texture;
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

            if (particles[i].texture.uploadTexture()) {
                float scale = DialogHelper
                        .mulAdd(offsetY, offsetY, offsetX * offsetX) / offsetY;
                Particle particle = particles[i];

                GLES20.glUniform4f(animator.transformLocation, particle.posY,
                        particle.size * scale, particle.length * scale, particle.posX * scale);
                // The fourth component runs from -1 when hidden to 0 when fully faded in.
                GLES20.glUniform4f(animator.colorLocation, particles[i].brightness, 0.0F, 0.0F,
                        fadeLevel - 1.0F);
                animator.draw();
            }
        }

        animator.end();
    }

    public final void drawPickups() {
        // Detail comes from the base size, not the animated one, so every pickup in the batch
        // shares it.
        int detail = roundToInt(this.zoom * 3.5F);
        this.batch.setDetail(detail);
        // cachedKind carries the last drawn kind between drawSprite calls. Only kinds 6 or 14 end
        // the batch afterwards; any other kind only resets vertexCount.
        byte cachedKind = 4;

        for (int i = 0; i < gameState.obstacles.length; i++)
        {
            Pickup obstacle = gameState.obstacles[i];
            // A negative prevX marks a pickup that is not drawn.
            if (!(obstacle.prevX < 0.0F)) {
                float size = this.zoom * 3.5F;
                float progress = obstacle.progress;
                // grow, then shrink back to the normal size
                if (progress < 0.6F) {
                    if (progress < 0.3F) {
                        size = MathUtil.lerp(progress / 0.3F, 0.0F, size * 6.0F / 3.0F);
                    } else {
                        size = MathUtil.lerp((progress - 0.3F) / 0.3F, 6.0F * size / 3.0F, size);
                    }
                }
                byte kind = obstacle.kind;
                if (kind == 6) {
                    size *= 0.9F;
                } else if (kind == 15 || kind == 16) {
                    size *= 2.0F;
                }

                float screenX = offsetX + (obstacle.prevX - camera2.prevX) * zoom;
                float screenY = (camera2.prevY - obstacle.prevY) * zoom + offsetY;
                if (!(screenX + size < 0.0F) && !(screenX - size > viewWidth) && !(screenY + size < 0.0F) && !(screenY - size > viewHeight)) {
                    cachedKind = drawSprite(kind, obstacle.frame, obstacle.variant, screenX, screenY, size, detail, cachedKind);
                }
            }
        }

        if (cachedKind == 6 || cachedKind == 14) {
            this.batch.end();
        } else {
            this.batch.vertexCount = -1;
        }
    }

    public final void drawShield() {
        // Shield markings are drawn only in X20 mode.
        if (gameState.mode != GameMode.X20)
            return;

        cloudTexture.uploadTexture();
        batch.bindTexture(frameCounter);
        GLES20.glLineWidth(clampLineWidth(gameState.cellSize / 333.0F * zoom));
        float cellSize = gameState.cellSize;
        float centerX = (cellSize / 2 - camera2.prevX) * zoom + this.offsetX;
        float centerY = (camera2.prevY - (0.15f * cellSize + 0.0f)) * zoom + this.offsetY;
        float radius = cellSize * 0.05f * zoom;

        int detail = roundToInt(radius);

        batch.setDetail(detail);
        batch.drawDot(centerX, centerY, radius, 0.995f);
        // Same rim outline as the soccer center circle: a line loop from vertex 1 with
        // vertexCounts[detail] - 2 vertices.
        GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 1, vertexCounts[detail] - 2);

        final EffectProgram fg = batch;
        fg.vertexCount = -1;

        // draw shield
        float a = gameState.cellSize;
        float by = (camera2.prevY - a * 0.325f) * zoom + this.offsetY;
        float bx = (a / 2 - camera2.prevX) * zoom + this.offsetX;
        fg.bindAndDraw(lineBufferIds[0], 4);
        // The shield box is centred at (0.5, 0.325) of the cell, 0.7 wide and 0.35 tall, turned by
        // pi. Mode 3 is GL_LINE_STRIP, so the box is left open.
        batch.setRect(bx, by, 0.7f * a * zoom, a * 0.35f * zoom, (float) Math.PI, 0.995f);
        GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, 4);
        batch.end();

        // draw arrows
        float b = gameState.cellSize * 0.35f;
        float diagonal = MathHelper.sqrt(2.0f) * b;
        float cell = gameState.cellSize;
        float camX = camera2.prevX;
        float d2 = 0.675f * cell;
        float ty = (camera2.prevY - d2) * zoom + this.offsetY + 0.5f;

        batch.bindAndDraw(arrowBufferIds[0], 2);
        batch.drawQuad((0.325f * cell - camX) * zoom + this.offsetX - 0.5f, ty, this.zoom * diagonal / 2, (float) Math.PI / 4, 0.995f);
        batch.flush();

        batch.drawQuad((d2 - camX) * zoom + this.offsetX - 0.5f, ty, diagonal * this.zoom / 2, -(float) Math.PI / 4, 0.995f);
        batch.flush();

        float cell2 = gameState.cellSize;
        float ty2 = (camera2.prevY - cell2 * 0.5f) * zoom + this.offsetY + 0.5f;
        // The ring at the cell center has radius 0.35 cell.
        batch.drawDot((cell * 0.5f - camX) * zoom + this.offsetX - 0.5f, ty2, 0.35f * cell2 * 2.0f * zoom / 2.0f, 0.995f);
        batch.flush();

        batch.end();
    }
}
