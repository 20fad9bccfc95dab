package app.render;

import app.game.AvatarUtils;
import app.game.Army;
import app.game.BattleEngine;
import app.game.Bullet;
import app.game.Circle;
import app.game.Player;
import app.game.Wall;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import app.dialog.StatsHelper;
import app.gl.EffectProgram;
import settings.Opcode;
import app.bitmaps.BitmapTextureCache;
import app.bitmaps.BoardRenderer;
import app.bitmaps.ChatBubbleRenderer;
import app.bitmaps.ColorBitmapLoader;
import app.bitmaps.DotLoader;
import app.bitmaps.IconLoader;
import app.bitmaps.ImageLoader;
import app.bitmaps.ItemIconLoader;
import app.bitmaps.PlayerLabelRenderer;
import app.bitmaps.ResourceBitmapLoader;
import app.bitmaps.ScoreRenderer;
import app.bitmaps.Texture;
import app.bitmaps.TierLoader;
import app.bitmaps.TypefaceLabelRenderer;
import app.bitmaps.XpPopupLoader;
import app.util.DialogHelper;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * Renders the battle. World points map to the screen as x = (wx - camera2.prevX) * zoom + offsetX
 * and y = (camera2.prevY - wy) * zoom + offsetY, so world y is mirrored. For example, with the
 * camera at (100, 50), zoom 2 and offset (540, 960), the point (110, 40) lands at (560, 980).
 */
public final class GameRenderer implements GLSurfaceView.Renderer {
    public float offsetY;
    public int frameCounter;
    public Army camera2;
    public float zoom;

    /** Clear color selection. */
    public Opcode blendState;

    // Lower and upper bound for the GL line width.
    public float lightPosX;
    public float lightPosZ;

    /**
     * Screen extent used to cull anything whose square lies fully outside 0..viewWidth by
     * 0..viewHeight.
     */
    public float viewWidth;
    public float viewHeight;
    public float offsetX;

    public final ScoreRenderer mapSprites;
    public final Texture alertLayer;
    public final Texture detailLayer;
    public final BoardRenderer boardRenderer;
    public final Texture tintLayer;
    public final Texture lineLayer;
    public final Texture noticeLayer;
    public final DotLoader lightingState;
    public final ResourceBitmapLoader achieveArenaSprite;
    public final Texture haloLayer;
    public final Texture colorLayer;
    public final Texture countLayer;
    public final Texture frameLayer;
    public final Texture backLayer;
    public final Texture bonusLayer;
    public final Texture endLayer;
    public final Texture buildLayer;
    public final Texture combatLayer;
    public final Texture cornerLayer;
    public final float[] colorGreen;
    public final float[] colorBright;
    public final ColorBitmapLoader cloudTexture;
    public final ColorBitmapLoader cloudTexture2;
    public final ResourceBitmapLoader chaosSprite;
    public final ResourceBitmapLoader crumbleEffect;
    public final ResourceBitmapLoader pointerTexture;
    public final ResourceBitmapLoader gravityPowerupSprite;
    public final ResourceBitmapLoader keyPowerupSprite;
    public final ResourceBitmapLoader magnetPowerupSprite;
    public final ResourceBitmapLoader crumbleEffect2;
    public final ResourceBitmapLoader detailSprite;
    public final ResourceBitmapLoader bubbleTexture;
    public final ResourceBitmapLoader coinTexture;
    public final XpPopupLoader barRenderer;
    public final ResourceBitmapLoader arrowWidget;
    public final ResourceBitmapLoader paintSplatterSprite;
    public final ResourceBitmapLoader crossSprite;
    public final ResourceBitmapLoader arrowSprite2;
    public final ResourceBitmapLoader blackHoleSprite;
    public final ResourceBitmapLoader asteroidSprite;
    public final ResourceBitmapLoader crashSprite;
    public final ResourceBitmapLoader dpadSprite;
    public final ResourceBitmapLoader beamTexture2;
    public final ResourceBitmapLoader blinkEffect;
    public final ResourceBitmapLoader cloneStatusSprite;
    public final ResourceBitmapLoader debrisTexture;
    public final ResourceBitmapLoader circleShader;
    public final ResourceBitmapLoader backgroundNovaSprite;
    public final ResourceBitmapLoader keyTexture;
    public final ResourceBitmapLoader beamTexture;
    public final ResourceBitmapLoader attractorAltSprite;
    public final ResourceBitmapLoader blindAltSprite;
    public final ResourceBitmapLoader mistTexture;
    public final ResourceBitmapLoader asteroidLayer;
    public final ResourceBitmapLoader moonTexture;
    public final ResourceBitmapLoader bigDotSprite;
    public final ResourceBitmapLoader dotMaskSprite;
    public final ResourceBitmapLoader chainLinkSprite;
    public final ResourceBitmapLoader blackHole4Sprite;
    public final ResourceBitmapLoader crosshairTexture;
    public final ResourceBitmapLoader mineLayer;
    public final ResourceBitmapLoader beamLayer;
    public final ResourceBitmapLoader dustTexture;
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
    public final ResourceBitmapLoader compassTexture;
    public final ResourceBitmapLoader egg2Sprite;
    public final ResourceBitmapLoader egg4Sprite;
    public final ResourceBitmapLoader egg5Sprite;
    public final ResourceBitmapLoader debrisTrailLayer;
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
    public final ResourceBitmapLoader bulletTexture2;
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
    public final ResourceBitmapLoader shieldPowerupSprite;
    public final ResourceBitmapLoader healPowerupSprite;
    public final ResourceBitmapLoader chainTexture;
    public final ResourceBitmapLoader exhaustTexture;
    public final ResourceBitmapLoader gateTexture;
    public final ResourceBitmapLoader clonePowerupSprite;
    public final ResourceBitmapLoader labelTexture2;
    public final ResourceBitmapLoader barkTexture;
    public final ResourceBitmapLoader pushPowerupSprite;
    public final ResourceBitmapLoader attractorPowerupSprite;
    public final ResourceBitmapLoader confusionSprite;
    public final ResourceBitmapLoader altSpriteType3;
    public final ResourceBitmapLoader graniteTexture;
    public final ResourceBitmapLoader concreteTexture;
    public final ResourceBitmapLoader minimapPowerupSprite;
    public final ResourceBitmapLoader hookPowerupSprite;
    public final ResourceBitmapLoader cancelPowerupSprite;
    public final ResourceBitmapLoader altSpriteType2;
    public final ResourceBitmapLoader altSpriteType21;
    public final ResourceBitmapLoader altSpriteType0b;
    public final ResourceBitmapLoader altSpriteType1b;
    public final ResourceBitmapLoader altSpriteType18;
    public final ResourceBitmapLoader altSpriteType7;
    public final ResourceBitmapLoader altSpriteType8;
    public final ResourceBitmapLoader altSpriteType10;
    public final ResourceBitmapLoader bulletTexture;
    public final ResourceBitmapLoader orbTexture;
    public final ResourceBitmapLoader altSpriteType13;
    public final ResourceBitmapLoader altSpriteType14;
    public final ResourceBitmapLoader altSpriteType9;
    public final ResourceBitmapLoader arrowSprite;
    public final ResourceBitmapLoader brickTexture;
    public final ResourceBitmapLoader ballTexture;
    public final ResourceBitmapLoader boostProgram;
    public final ResourceBitmapLoader dirtTexture;
    public final ResourceBitmapLoader ejectBasicSprite;
    public final ResourceBitmapLoader[] cornerPrograms;
    public final ResourceBitmapLoader bombStatusSprite;
    public final ResourceBitmapLoader[] iconSprites;
    public final ChatBubbleRenderer[] meshArray;
    public final Random random;
    public final int[] bufferIdsA;
    public final float[] colorScratchA;
    public final float[] colorScratchB;
    public final int[] indexScratch;
    public final float[] ringAngles;
    public final ArrayList drawQueue;
    public BattleEngine battle;
    public int[] indexBufferIds;
    public int[] textureIds;
    public int[] arrowBufferIds;
    public EffectProgram batch;
    public Effect[] effects;
    public final BitmapTextureCache detailPaint;

    /**
     * Draws one rotated line per entry in battle.pulses, centred on the midpoint between (startX2,
     * startY2) and (endX, endY). Texture, buffer, colour and line width are set again for every
     * pulse, because each pass ends the batch.
     */
    public final void drawAircraftMarkers() {
        for (int i = 0; i < this.battle.pulses.length; ++i) {
            Wall pulse = this.battle.pulses[i];
            this.cloudTexture.bind();
            this.batch.bindBuffer(this.arrowBufferIds[0], 2);
            this.batch.setColor(this.colorGreen);
            // Line width scales with cell size and zoom; cellSize 500 at zoom 2 gives 4 before
            // clamping to the lightPosX..lightPosZ range.
            float lineWidth = this.clampLineWidth(this.battle.cellSize / 250.0f * this.zoom);
            GLES20.glLineWidth((float)lineWidth);
            // Midpoint relative to the camera, with y taken the other way round so it matches the
            // mirrored screen y used by every other draw.
            float x = (pulse.endX + pulse.startX2) / 2.0f - this.camera2.prevX;
            float y = this.camera2.prevY - (pulse.endY + pulse.startY2) / 2.0f;
            // The 0.5 is added after scaling, so it is half a screen pixel whatever the zoom.
            float sx = x * this.zoom + this.offsetX + 0.5f;
            float sy = y * this.zoom + this.offsetY + 0.5f;
            float dx = pulse.endX - pulse.startX2;
            float dy = pulse.endY - pulse.startY2;
            float length = StatsHelper.safeSqrt(dx * dx + dy * dy);
            float lengthScaled = length * this.zoom;
            // Half the scaled length, so the line reaches both ends from its centre; a pulse 30
            // units long at zoom 2 gives 30.
            float scaleX = lengthScaled * 0.5f;
            float rotation = StatsHelper.atan2Angle(pulse.endY - pulse.startY2, pulse.endX - pulse.startX2);
            this.batch.drawRotated(sx, sy, scaleX, rotation, 0.996f);
            this.batch.drawLines();
            this.batch.end();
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
    public final Player findClosestHit(Player passedState, Army unitsVisited, float displayRank) {
        Player closest = null;
        float bestDistance = Float.POSITIVE_INFINITY;
        for (int i = 0; i < this.battle.units.length; ++i) {
            Army group = this.battle.units[i];
            // Units in the given group are never candidates.
            if (group == unitsVisited) continue;
            for (int j = 0; j < group.units.length; ++j) {
                boolean canHit;
                Player value = group.units[j];
                // The margin is -(displayRank - 1) * currentRadius: displayRank 1 gives 0, and
                // displayRank 1.5 with radius 20 gives -10. Strict < keeps the first unit found on
                // a tie. Null is returned when nothing qualifies.
                if (value.disabled || !(canHit = value.canHitWithMargin(passedState, -(displayRank - 1.0f) * value.currentRadius)) || !(value.distSq < bestDistance)) continue;
                closest = value;
                bestDistance = value.distSq;
            }
        }
        return closest;
    }

    /**
     * Like findClosestHit, but with no group excluded and a plain overlap test against the circle;
     * returns null when nothing overlaps.
     */
    public final Player findClosestHitAt(Circle circle) {
        Player closest = null;
        float bestDistance = Float.POSITIVE_INFINITY;
        for (int i = 0; i < this.battle.units.length; ++i) {
            Army group = this.battle.units[i];
            for (int j = 0; j < group.units.length; ++j) {
                boolean overlaps;
                Player value = group.units[j];
                if (value.disabled || !(overlaps = value.overlapsCircle(circle)) || !(value.distSq < bestDistance)) continue;
                closest = value;
                bestDistance = value.distSq;
            }
        }
        return closest;
    }

    /**
     * Alpha for a group fading over 0.25 time units. With flag 0x20 set, alpha is fadeTimer / 0.25
     * (timer 0.1 gives 0.4), and 0 once the timer is no longer positive. Without it, alpha is 1 -
     * fadeTimer / 0.25 (timer 0.1 gives 0.6), and 1 once the timer runs out.
     */
    public final float getFadeFactor(Army group) {
        float progress = 0.25f;
        float alpha = 1.0f;
        boolean activating = (group.flagBits & 0x20) != 0;
        if (activating && group.fadeTimer > 0.0f) {
            // Not clamped, so a timer above 0.25 gives more than 1 here and less than 0 in the
            // branch below.
            alpha = group.fadeTimer / progress;
        } else if (activating) {
            alpha = 0.0f;
        }
        if (!activating && group.fadeTimer > 0.0f) {
            alpha = 1.0f - group.fadeTimer / progress;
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
     * Picks the clear colour from blendState.mode and clears colour and depth. A mode outside 0..4
     * keeps whatever clear colour was last set.
     */
    public final void clearScreen(float depth) {
        byte mode = this.blendState.mode;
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
        this.crashSprite.release();
        this.arrowWidget.release();
        this.paintSplatterSprite.release();
        this.dpadSprite.release();
        this.beamTexture2.release();
        this.altSpriteType1.release();
        this.bombPowerupSprite.release();
        this.pillarTexture.release();
        this.archTexture.release();
        this.laserTexture.release();
        this.shieldPowerupSprite.release();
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
        this.altSpriteType3.release();
        this.altSpriteType2.release();
        this.altSpriteType21.release();
        this.altSpriteType0b.release();
        this.altSpriteType1b.release();
        this.altSpriteType18.release();
        this.altSpriteType7.release();
        this.altSpriteType8.release();
        this.altSpriteType10.release();
        this.altSpriteType13.release();
        this.altSpriteType14.release();
        this.altSpriteType9.release();
        this.bulletTexture.release();
        this.arrowSprite.release();
        this.ballTexture.release();
        this.brickTexture.release();
        this.boostProgram.release();
        this.dirtTexture.release();
        this.ejectBasicSprite.release();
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
        this.keyTexture.release();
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
        this.chaosSprite.release();
        this.crumbleEffect.release();
        this.crumbleEffect2.release();
        this.detailSprite.release();
        this.pointerTexture.release();
        this.gravityPowerupSprite.release();
        this.keyPowerupSprite.release();
        this.magnetPowerupSprite.release();
        this.mapSprites.release();
        this.alertLayer.release();
        this.boardRenderer.release();
        this.tintLayer.release();
        this.detailLayer.release();
        this.detailPaint.release();
        this.lineLayer.release();
        this.noticeLayer.release();
        this.lightingState.release();
        this.achieveArenaSprite.release();
        this.colorLayer.release();
        this.haloLayer.release();
        this.frameLayer.release();
        this.countLayer.release();
        this.backLayer.release();
        this.bonusLayer.release();
        this.endLayer.release();
        this.buildLayer.release();
        this.combatLayer.release();
        this.cornerLayer.release();
        this.cloudTexture.release();
        this.cloudTexture2.release();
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
        for (Texture tex : this.cellSprites) {
            tex.release();
        }
        for (TypefaceLabelRenderer label : this.typefaceLabels) {
            label.release();
        }
        for (ChatBubbleRenderer r : this.meshArray) {
            r.release();
        }
        for (ChatBubbleRenderer r : this.meshArray2) {
            r.release();
        }
        Iterator iterator = this.animationFrames.iterator();
        while (iterator.hasNext()) {
            for (IconLoader frame : (List<IconLoader>) iterator.next()) {
                frame.release();
            }
        }
        for (ChatBubbleRenderer r : this.meshArray3) {
            r.release();
        }
        for (ChatBubbleRenderer r : this.meshArray4) {
            r.release();
        }
        Iterator effectIterator = this.effectFrames.iterator();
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
        for (ImageLoader modelFrame : this.models) {
            modelFrame.release();
        }
        for (ImageLoader modelFrame : this.models2) {
            modelFrame.release();
        }
        for (ImageLoader modelFrame : this.models3) {
            modelFrame.release();
        }
        for (PlayerLabelRenderer label : this.playerLabels) {
            label.release();
        }
        for (ItemIconLoader icon : this.itemIcons) {
            icon.release();
        }
        for (Texture decal : this.decalTextures) {
            decal.release();
        }
        for (ImageLoader modelFrame : this.models4) {
            modelFrame.release();
        }
        for (ImageLoader modelFrame : this.models5) {
            modelFrame.release();
        }
        for (TierLoader border : this.borderSprites) {
            border.release();
        }
    }

    /**
     * Does nothing unless dotMaskSprite is active. Otherwise each on-screen bullet is drawn as a
     * square of half-size Bullet.SIZE * zoom, with its own texture.
     */
    public final void drawBullets() {
        if (!this.dotMaskSprite.isActive()) {
            return;
        }
        // The same buffer and count that drawSprite binds for kinds 6 and 14.
        this.batch.bindBuffer(this.bufferIdsC[0], 6);
        Iterator<Particle> iterator = this.bullets.iterator();
        while (iterator.hasNext()) {
            Particle bullet = iterator.next();
            float size = Bullet.SIZE * this.zoom;
            float x = (bullet.x - this.camera2.prevX) * this.zoom + this.offsetX;
            float y = (this.camera2.prevY - bullet.y) * this.zoom + this.offsetY;
            // Skips a bullet only when its whole square lies off screen; a partly visible one is
            // still drawn.
            if (x + size < 0.0f || x - size > this.viewWidth || y + size < 0.0f || y - size > this.viewHeight) continue;
            this.batch.bindTexture(bullet.textureId);
            this.batch.drawSquare(x, y, size, 0.993f);
            // Flushed per bullet because each one binds its own texture.
            this.batch.flush();
        }
        this.batch.end();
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
        // Every kind that sets a colour uses baseColor. Kind 3 and the default case bind a
        // per-slot texture instead, so particleIdx must be a valid index into bufferIdsB or
        // bufferIdsA.
        float[] color = this.baseColor;
        switch (kind) {
            case 0: {
                hasTex = this.mistTexture.isActive();
                this.batch.setColor(color);
                break;
            }
            case 1: {
                switch (variant) {
                    case 0: {
                        hasTex = this.crosshairTexture.isActive();
                        break;
                    }
                    case 1: {
                        hasTex = this.mineLayer.isActive();
                        break;
                    }
                    case 2: {
                        hasTex = this.beamLayer.isActive();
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
                hasTex = this.asteroidLayer.isActive();
                this.batch.bindTexture(this.bufferIdsB[particleIdx]);
                break;
            }
            case 5: {
                hasTex = this.moonTexture.isActive();
                this.batch.setColor(color);
                break;
            }
            case 6: {
                switch (variant) {
                    case 0: {
                        hasTex = this.powerupLayer.isActive();
                        break;
                    }
                    case 1: {
                        hasTex = this.fuselageTexture.isActive();
                        break;
                    }
                    case 2: {
                        hasTex = this.present3Sprite.isActive();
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
                        hasTex = this.beadGoldSprite.isActive();
                        break;
                    }
                    case 1: {
                        hasTex = this.beadGreenSprite.isActive();
                        break;
                    }
                    case 2: {
                        hasTex = this.beadPurpleSprite.isActive();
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
                        hasTex = this.ammoTexture.isActive();
                        break;
                    }
                    case 1: {
                        hasTex = this.compassTexture.isActive();
                        break;
                    }
                    case 2: {
                        hasTex = this.egg2Sprite.isActive();
                        break;
                    }
                    case 3: {
                        hasTex = this.egg4Sprite.isActive();
                        break;
                    }
                    case 4: {
                        hasTex = this.egg5Sprite.isActive();
                        break;
                    }
                    case 5: {
                        hasTex = this.debrisTrailLayer.isActive();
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
                hasTex = this.flagTexture.isActive();
                this.batch.setColor(color);
                break;
            }
            case 10: {
                hasTex = this.capsuleTexture.isActive();
                this.batch.setColor(color);
                break;
            }
            case 11: {
                hasTex = this.candySprite.isActive();
                this.batch.setColor(color);
                break;
            }
            case 12: {
                hasTex = this.barrelTexture.isActive();
                this.batch.setColor(color);
                break;
            }
            case 13: {
                hasTex = this.cloudLayer.isActive();
                this.batch.setColor(color);
                break;
            }
            case 14: {
                switch (variant) {
                    case 0: {
                        hasTex = this.dustLayer.isActive();
                        break;
                    }
                    case 1: {
                        hasTex = this.background.isActive();
                        break;
                    }
                    case 2: {
                        hasTex = this.beaconLayer.isActive();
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
                hasTex = this.cakePlasmaSprite.isActive();
                this.batch.setColor(color);
                break;
            }
            case 16: {
                hasTex = this.cakeXpSprite.isActive();
                this.batch.setColor(color);
                break;
            }
            // Also reached by kinds 2 and 4 and any value not listed above.
            default: {
                hasTex = this.bigDotSprite.isActive();
                this.batch.bindTexture(this.bufferIdsA[particleIdx]);
            }
        }
        // When the chosen sprite is inactive nothing is drawn, and the previous kind is returned
        // unchanged.
        if (hasTex) {
            this.batch.drawSquare(x, y, size, 0.991f);
            // Entering kind 6 or 14 from another kind binds the separate buffer and flushes.
            // Staying within 6 and 14 goes straight to drawFan.
            if (kind == 6 || kind == 14) {
                if (prevKind != 6 && prevKind != 14) {
                    this.batch.vertexCount = -1;
                    this.batch.bindBuffer(this.bufferIdsC[0], 6);
                    needsFlush = true;
                }
            } else if (prevKind == 6 || prevKind == 14) {
                this.batch.end();
                this.batch.setLayer(spriteSet);
                needsFlush = false;
            }
            if (needsFlush) {
                this.batch.flush();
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
        int spriteSet = GameRenderer.roundToInt(this.zoom * 3.5f);
        this.batch.setLayer(spriteSet);
        for (Pickup particle : (LinkedList<Pickup>) this.explosions) {
            float baseScale = 3.5f;
            float size = this.zoom * baseScale;
            // At zoom 2 the base size is 7; kind 6 shrinks it to 6.3, and kinds 15 and 16 double
            // it to 14.
            if (particle.kind == 6) {
                size *= 0.9f;
            } else if (particle.kind == 15 || particle.kind == 16) {
                size *= 2.0f;
            }
            float x = (particle.x - this.camera2.prevX) * this.zoom + this.offsetX;
            float y = (this.camera2.prevY - particle.y) * this.zoom + this.offsetY;
            if (x + size < 0.0f || x - size > this.viewWidth || y + size < 0.0f || y - size > this.viewHeight) continue;
            spriteKind = this.drawSprite(particle.kind, particle.variant, particle.slot, x, y, size, spriteSet, spriteKind);
        }
        // Leaves vertexCount at -1, the same value drawSprite sets before binding the separate
        // buffer.
        this.batch.vertexCount = -1;
    }
}
