package app.render;

import app.game.Army;
import app.game.BattleEngine;
import app.game.Blob;
import app.game.Cell;
import app.game.Circle;
import app.game.ControlPoint;
import app.game.GameMode;
import app.game.Grid;
import app.game.Objective;
import app.game.StatusEffect;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;

import app.bitmaps.BoardRenderer;
import app.bitmaps.ChatBubbleRenderer;
import app.bitmaps.ColorBitmapLoader;
import app.bitmaps.DotLoader;
import app.bitmaps.IntPair;
import app.bitmaps.ItemIconLoader;
import app.bitmaps.ResourceBitmapLoader;
import app.bitmaps.ScoreRenderer;
import app.bitmaps.TierLoader;
import app.bitmaps.Texture;
import app.bitmaps.XpPopupLoader;
import app.enums.LevelFormatter;
import app.gl.EffectProgram;
import app.packet2.SpawnLayoutMessage;

import app.util.Comparators;
import app.util.DialogHelper;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * OpenGL renderer for the game view.
 */
public final class GameRenderer implements GLSurfaceView.Renderer {
    public boolean showNameTags;
    public boolean showAllNameTags;
    public boolean hasBottomBar;
    public boolean hasTopBar;
    public boolean hasBottomRow;
    public DisplayMetrics displayMetrics;
    public Circle anchor;
    public StatusEffect bonusStatus;
    public int bonusCount;
    public StatusEffect debuffStatus;
    public int debuffCount;
    public byte selectionState;
    public int frameCounter;
    public int teamTarget;
    public int teamCount;
    public boolean hasBackground2;
    public StatusEffect abilityStatus;
    public StatusEffect teamStatus;
    public StatusEffect buffStatus;
    public boolean frozen;
    public int buffCount;
    public int buffTarget;
    public boolean showOwnNameTag;
    public boolean hideFocused;
    public Army camera2;
    public FloatBuffer pointBuffer;
    public String currentMapName;
    public float lightPosX;
    public float boardTop;
    public float viewWidth;
    public float viewHeight;
    public boolean hasPostProcessing;
    public boolean isFlipped;
    public final XpPopupLoader barRenderer;
    public final ResourceBitmapLoader countPopup;
    public final ResourceBitmapLoader bonusPopup;
    public final DotLoader badgePopup;
    public final ResourceBitmapLoader collectCounter;
    public final ResourceBitmapLoader glowHandle;
    public final ResourceBitmapLoader lightingState;
    public final ScoreRenderer scoreDisplay;
    public final ResourceBitmapLoader mapSprites;
    public final ResourceBitmapLoader speedDisplay;
    public final ResourceBitmapLoader noticeLayer;
    public final ResourceBitmapLoader comboDisplay;
    public final ResourceBitmapLoader objectiveDisplay;
    public final ResourceBitmapLoader abilityDisplay;
    public final ResourceBitmapLoader buffDisplay;
    public final ResourceBitmapLoader teamStatusDisplay;
    public final ResourceBitmapLoader bonusDisplay;
    public final ResourceBitmapLoader debuffDisplay;
    public final float[] colorBackground2;
    public final float[] colorMinimapBackground;
    public final float[] colorBlack;
    public final float[] colorMagenta;
    public final float[] colorFriendly;
    public final float[] colorEnemy;
    public final float[] colorNeutral;
    public final ColorBitmapLoader cloudTexture;
    public final ColorBitmapLoader cloudOverlay;
    public final Texture pauseIcon;
    public final Texture arrowWidget;
    public final Texture compassTexture;
    public final Texture blackHoleSprite;
    public final Texture debrisTrailLayer;
    public final Texture background;
    public final Texture attractorAltSprite;
    public final Texture boostIcon;
    public final Texture shieldIcon;
    public final Texture magnetIcon;
    public final Texture bombIcon;
    public final Texture crownIcon;
    public final Texture doorTexture;
    public final Texture skullIcon;
    public final Texture rankIcon;
    public final Texture flagIcon;
    public final Texture markerIcon;
    public final Texture lockIcon;
    public final Texture starIcon;
    public final ChatBubbleRenderer[] meshArray;
    public final TierLoader[] layers;
    public final ItemIconLoader[] dotArray;
    public final ItemIconLoader[] labelArrayA;
    public final ItemIconLoader[] jointArray;
    public final ArrayList drawQueue;
    public float fpsValue;
    public long elapsedMillis;
    public NameTag[] nameTags;
    public Texture currentIcon;
    public BattleEngine gameState;
    public int[] iconTextureIds;
    public int[] textureIds2;
    public int[] frameBufferIds;
    public int[] textureIds;
    public int[] renderBufferIds;
    public EffectProgram batch;
    public long lastPhaseChange;
    public int frameIndex2;
    public Effect[] effects;
    public long lastPresentNanos;
    public int lastSteps;
    public int frameIndex3;
    public boolean isDebugMode;
    public long bonusTimestamp;
    public long combatTimestamp;
    public long collectTimestamp;
    public long comboTimestamp;
    public boolean showCombo;
    public int lastComboValue;
    public final BoardRenderer boardRenderer;

    /**
     * Draws the 2D HUD overlay in screen pixels.
     */
    public final void drawOverlay() {
        bindProgram(batch);
        batch.draw(textureIds2[0], 6);

        // Notice at the top of the screen
        noticeLayer.setMatchState(gameState.countdown,
                             frameCounter, gameState.gameMode != GameMode.CAMPAIGN && gameState.gameMode != GameMode.CAMPAIGN_2 && anchor != null
                             , gameState.armyCount,
                             gameState.unitSlotValues[0] == gameState.unitSlotValues[1], gameState.unitSlotIds[0]
                             , gameState.gameMode);

        if (noticeLayer.isEnabled()) {
            float nh = displayMetrics.densityDpi / 160.0f * 22.0f / 2.0f;
            float nw = nh * 8.0f;
            batch.setColorPacked(Color.WHITE, boardTop);
            float noticeY = viewWidth < viewHeight
                ? DialogHelper.scaledOffset(displayMetrics.densityDpi, 160.0f, 49.0f, nh)
                : DialogHelper.scaledOffset(displayMetrics.densityDpi, 160.0f, 7.0f, nh);
            batch.drawQuad(viewWidth / 2.0f, noticeY, nw, nh, 0, 0);

            batch.flush();
        }

        float topOffset = 0;
        if (hasTopBar)
            topOffset = DialogHelper.scaledOffset(displayMetrics.densityDpi, 160, 40, 0);

        // Minimap with spawn groups and armies (right side, below the top bar)
        SpawnLayoutMessage ping = gameState.lastPingMessage;
        float[] highlightColor = colorBackground2;
        if (ping != null && cloudTexture.isEnabled()) {
            float iconH = displayMetrics.densityDpi / 160.0f * 150.0f / 2.0f;

            batch.setColorArrayAlpha(colorMinimapBackground, boardTop);
            batch.setOffsetScale(viewWidth - iconH, topOffset + iconH, iconH, 0);
            batch.flush();

            // Spawn groups, colored by group type
            for (int g = 0; g < gameState.lastPingMessage.groupCount; g++) {
                switch (gameState.lastPingMessage.groups[g]) {
                    case 0: batch.setColorArrayAlpha(colorBlack, boardTop); break;
                    case 1: batch.setColorArrayAlpha(colorFriendly, boardTop); break;
                    case 2: batch.setColorArrayAlpha(colorMagenta, boardTop); break;
                    case 3: batch.setColorArrayAlpha(colorEnemy, boardTop); break;
                }
                float[] groupPos = gameState.lastPingMessage.groupPos;
                float ctx = groupPos[g * 2] * iconH * 2.0f;
                float cty = (1.0f - groupPos[g * 2 + 1]) * iconH * 2.0f;
                batch.setOffsetScale(viewWidth - iconH * 2.0f + ctx, cty + topOffset, iconH / 40.0f, 0);
                batch.flush();
            }
            // Dots = armies
            if (arrowWidget.isEnabled()) {
                for (int i = 0; i < gameState.lastPingMessage.count && i < gameState.armies.length; i++) {
                    if (!gameState.lastPingMessage.enabled[i]) continue;
                    float dotR;
                    if (i == camera2.armyIndex) {
                        batch.setColorArrayAlpha(highlightColor, boardTop);
                        dotR = Math.max(0.04f, gameState.lastPingMessage.radius[i]);
                    } else {
                        Blob blob;
                        int dotColor = gameState.armyCount > 0 && (blob = gameState.armies[i].blob) != null
                                ? blob.borderColor : gameState.armies[i].colorId;
                        batch.setColorPacked(dotColor, boardTop);
                        dotR = Math.max(0.02f, gameState.lastPingMessage.radius[i]);
                    }
                    float[] positions = gameState.lastPingMessage.positions;
                    float dtx = positions[i * 2] * iconH * 2.0f;
                    float dty = (1.0f - positions[i * 2 + 1]) * iconH * 2.0f;
                    batch.setOffsetScale(viewWidth - iconH * 2.0f + dtx, dty + topOffset, dotR * iconH, 0);
                    batch.flush();
                }
            }

            cloudTexture.isEnabled();
            topOffset = DialogHelper.scaledOffset(displayMetrics.densityDpi, 160, 150, topOffset);
        }

        if (hasBottomRow) {
            final BattleEngine gs = gameState;
            boardRenderer.drawBoard(gs.unitSlotIds, gs.unitSlotValues, gs.armies, gs.blobs, gs.armyCount,
                    gs.gameMode, hasPostProcessing, gs.boardCols, gs.boardRows, gs.boardFlags,
                    frameCounter, isFlipped);

            if (boardRenderer.isEnabled()) {
                float unit = displayMetrics.densityDpi / 160.0f / 2.0f;
                float ul = unit * 100.0f;
                float uw = unit * 200.0f;
                batch.setColorArray(highlightColor, boardTop);
                float bx = viewWidth - uw;
                float pad = displayMetrics.densityDpi / 160.0f * 10.0f;
                batch.drawQuad(bx - pad, topOffset + ul + pad, uw, ul, 0, 0);
                batch.flush();
            }
        } else if (rankIcon.isEnabled()) {
            float us = displayMetrics.densityDpi / 160.0f / 2.0f * 30.0f;
            batch.setColorArray(highlightColor, boardTop);
            // Top-right with padding
            float ux = viewWidth - us;
            float pad = displayMetrics.densityDpi / 160.0f * 10.0f;
            batch.drawQuad(ux - pad, topOffset + us + pad, us, us, 0, 0);
            batch.flush();
        }

        float botOffset = 0;
        if (hasBottomBar)
            botOffset = DialogHelper.scaledOffset(displayMetrics.densityDpi, 160, 40, 0);

        boolean showPlayerRow = !(currentMapName == null && selectionState != 0 || hideFocused);

        // ═══ Player ranking swatch ═══
        if (showPlayerRow && doorTexture.isEnabled()) {
            switch (gameState.rank) {
                case 1: batch.setColorPacked(-11526144, boardTop); break;
                case 2: batch.setColorPacked(-16756656, boardTop); break;
                case 3: batch.setColorPacked(-16777136, boardTop); break;
                case 4: batch.setColorPacked(-11140737, boardTop); break;
                case 5: batch.setColorPacked(-10518784, boardTop); break;
                default: batch.setColorPacked(-11513776, boardTop); break;
            }
            float rs = displayMetrics.densityDpi / 160.0f;
            float rh = rs * 20.0f / 2.0f;
            float rw = 100.0f * rs / 2.0f;
            batch.drawQuad(2.0f * rs + rw, rs * 9.0f + (botOffset + rh), rw, rh, 0, 0);
            batch.flush();

            // ═══ Player level XP swatch ═══
            switch (gameState.rank) {
                case 1: batch.setColorPacked(-4169696, boardTop); break;
                case 2: batch.setColorPacked(-16731984, boardTop); break;
                case 3: batch.setColorPacked(-16777040, boardTop); break;
                case 4: batch.setColorPacked(-4824577, boardTop); break;
                case 5: batch.setColorPacked(-5243071, boardTop); break;
                default: batch.setColorPacked(-7303024, boardTop); break;
            }
            int lvl = LevelFormatter.indexOf(gameState.xpTotal);
            long lo = LevelFormatter.thresholdOf(lvl);
            long hi = LevelFormatter.thresholdOf(lvl + 1);
            float xpProgress = (float) (gameState.xpTotal - lo) / (hi - lo);
            float xs = displayMetrics.densityDpi / 160.0f;
            float bh = xs * 20.0f / 2.0f;
            float bw = xpProgress * 20.0f * 5.0f * xs / 2.0f;

            // UV clipping for partial fill
            float right = xpProgress;
            final float[] uv = {0, 1, right, 1, right, 0, 0, 1, right, 0, 0, 0};
            pointBuffer.clear();
            pointBuffer.put(uv);
            pointBuffer.position(0);
            batch.setTexCoords(pointBuffer);

            float bs = displayMetrics.densityDpi / 160.0f;
            batch.drawQuad(2.0f * bs + bw, bs * 9.0f + (botOffset + bh), bw, bh, 0, 0);
            batch.flush();
            batch.bindTexture(textureIds[0]);
        }

        // ═══ Level-up popup ═══
        if (currentMapName != null || selectionState == 0) {
        if (gameState.frameCounter > 0) {
            if (gameState.needsRefresh) {
                barRenderer.markDirty(true);
                gameState.needsRefresh = false;
            }
            frameIndex2 = gameState.level;
            int mTier = switch (gameState.rank) {
                case 2 -> 2; case 3 -> 3; case 4 -> 4; case 5 -> 5; default -> 1;
            };
            barRenderer.setXp(frameIndex2, mTier, gameState.xp);
            lastPhaseChange = gameState.nowMillis;
            gameState.frameCounter = 0;
        }
        if (frameIndex2 > 0) {
            long elapsed = gameState.nowMillis - lastPhaseChange;
            float fadeOut;
            if (elapsed > 1500L) {
                frameIndex2 = 0;
                fadeOut = 0;
            } else {
                fadeOut = elapsed > 1000L ? (1500L - elapsed) / 1000.0f : 1.0f;
            }
            if (barRenderer.isEnabled()) {
                float ps = displayMetrics.densityDpi / 160.0f;
                float half = 24.0f * ps / 2.0f;
                float sh = half * 1.0f;
                float sw = half * 4.0f;
                batch.drawQuad(ps * 9.0f + (100.0f * ps + sw), ps * 10.0f + (botOffset + sh) + -2.0f * ps, sw, sh, 0, 0);
                batch.setColorPacked(Color.WHITE, boardTop * fadeOut);
                batch.flush();
            }
        }}

        // ═══ Player level, cached per XP total ═══
        if (gameState.xpTotal != lastPresentNanos) {
            lastPresentNanos = gameState.xpTotal;
            frameIndex3 = LevelFormatter.indexOf(lastPresentNanos);
            long lo2 = LevelFormatter.thresholdOf(frameIndex3);
            long hi2 = LevelFormatter.thresholdOf(frameIndex3 + 1);
            lastSteps = (int) Math.floor((float) (lastPresentNanos - lo2) / (hi2 - lo2) * 1000.0f);
        }
        glowHandle.setTeamState(frameIndex3, showPlayerRow,
                gameState.rank, gameState.teamId, hideFocused, frameCounter, isDebugMode, lastSteps);
        if (glowHandle.isEnabled()) {
            float es = displayMetrics.densityDpi / 160.0f;
            float eh = 20.0f * es / 2.0f;
            float ew = es * 100.0f / 2.0f;
            batch.setColorPacked(Color.WHITE, boardTop);
            float pad = displayMetrics.densityDpi / 160.0f * 9.0f;
            batch.drawQuad(pad + ew, botOffset + eh + pad, ew, eh, 0, 0);
            batch.flush();
        }

        // Rows below the level element
        float nextOffset = DialogHelper.scaledOffset(displayMetrics.densityDpi, 160, 29, botOffset);

        // ═══ Rank time remaining ═══
        int rank = gameState.rank;
        if (rank > 1) {
            long deadline = gameState.deadlineMillis;
            if (deadline > 0L) {
                int minutes = (int) ((deadline - gameState.startMillis) / 60000L + 1L);
                lightingState.setValues(rank, minutes);
                if (lightingState.isEnabled()) {
                    float fs = displayMetrics.densityDpi / 160.0f;
                    float fh = fs * 16.0f / 2.0f;
                    float fw = fs * 128.0f / 2.0f;
                    float pad = fs * 2.0f;
                    batch.drawQuad(pad + fw, nextOffset + fh + pad, fw, fh, 0, 0);
                    batch.setColorPacked(Color.WHITE, boardTop);
                    batch.flush();
                    nextOffset = DialogHelper.scaledOffset(displayMetrics.densityDpi, 160, 16, nextOffset);
                }
            }
        }

        // ═══ FPS + latency element ═══
        if (frozen) {
            mapSprites.setFpsAndLatency((int) Math.floor(fpsValue), gameState.clock.ticks(), elapsedMillis);
            if (mapSprites.isEnabled()) {
                float ls = displayMetrics.densityDpi / 160.0f;
                float elh = ls * 16.0f / 2.0f;
                float elw = 224.0f * ls / 2.0f;
                float pad = ls * 2.0f;
                batch.drawQuad(pad + elw, nextOffset + elh + pad, elw, elh, 0, 0);
                batch.setColorPacked(Color.WHITE, boardTop);
                batch.flush();
                nextOffset = DialogHelper.scaledOffset(displayMetrics.densityDpi, 160, 16, nextOffset);
            }
        }

        // ═══ Score element ═══
        if (camera2.points > 0 || gameState.remaining > 0) {
            scoreDisplay.setScore(camera2.attack(),
                         gameState.gameMode != GameMode.TIMED && gameState.gameMode != GameMode.TIMED_2 ? -1 : gameState.remaining,
                         frameCounter, gameState.nowMillis);
            if (scoreDisplay.isEnabled()) {
                float ss = displayMetrics.densityDpi / 160.0f;
                float rch = ss * 16.0f / 2.0f;
                float rcw = ss * 128.0f / 2.0f;
                float pad = ss * 2.0f;
                batch.drawQuad(pad + rcw, nextOffset + rch + pad, rcw, rch, 0, 0);
                batch.setColorPacked(Color.WHITE, boardTop);
                batch.flush();
                nextOffset = DialogHelper.scaledOffset(displayMetrics.densityDpi, 160, 16, nextOffset);
            }
        }

        // ═══ Speed element ═══
        float speed = camera2.speed;
        if (speed > 0.0f) {
            speedDisplay.setCountAndRate(frameCounter, speed);
            if (speedDisplay.isEnabled()) {
                float vs = displayMetrics.densityDpi / 160.0f;
                float sh = vs * 16.0f / 2.0f;
                float sw = 256.0f * vs / 2.0f;
                float pad = vs * 2.0f;
                batch.drawQuad(pad + sw, nextOffset + sh + pad, sw, sh, 0, 0);
                batch.setColorPacked(Color.WHITE, boardTop);
                batch.flush();
                nextOffset = DialogHelper.scaledOffset(displayMetrics.densityDpi, 160, 16, nextOffset);
            }
        }

        // ═══ Objective element ═══
        BattleEngine state = gameState;
        Objective objective = state.objective;
        GameMode objectiveMode = objective.mode;
        if (((objectiveMode == null || objectiveMode == state.gameMode) && objective != Objective.NONE && objective != Objective.BONUS
                || state.bonusObjectiveEnabled && objective == Objective.BONUS) && !state.objectiveComplete) {
            int progress = state.objectiveProgress;
            objectiveDisplay.setObjective(objective, state.gameMode, progress);
            if (objectiveDisplay.isEnabled()) {
                float os = displayMetrics.densityDpi / 160.0f;
                float oh = os * 16.0f / 2.0f;
                float ow = 256.0f * os / 2.0f;
                float pad = os * 2.0f;
                batch.drawQuad(pad + ow, pad / 2.0f + (nextOffset + oh), ow, oh, 0, 0);
                batch.setColorPacked(Color.WHITE, boardTop);
                batch.flush();
                nextOffset = DialogHelper.scaledOffset(displayMetrics.densityDpi, 160, 16, nextOffset);
            }
        }

        // ═══ Ability status ═══
        StatusEffect ability = abilityStatus;
        if (ability == StatusEffect.ABILITY_READY || ability == StatusEffect.ABILITY_CHARGING || ability == StatusEffect.ABILITY_ACTIVE) {
            abilityDisplay.setAbility(frameCounter, ability);
            if (abilityDisplay.isEnabled()) {
                float as = displayMetrics.densityDpi / 160.0f;
                float ah = as * 16.0f / 2.0f;
                float aw = as * 128.0f / 2.0f;
                float pad = as * 2.0f;
                batch.drawQuad(pad + aw, nextOffset + ah + pad, aw, ah, 0, 0);
                batch.setColorPacked(Color.WHITE, boardTop);
                batch.flush();
                nextOffset += ah * 2.0f;
            }
        }

        // ═══ Team status ═══
        boolean showTeam = teamCount != 0 && (teamStatus == StatusEffect.TEAM_CARRYING || teamStatus == StatusEffect.TEAM_DEFENDING);
        GameMode teamMode = gameState.gameMode;
        if (showTeam || teamMode == GameMode.TEAMS && camera2.blob != null
                || teamMode == GameMode.CAMPAIGN || teamMode == GameMode.CAMPAIGN_2) {
            int teamScore = gameState.teamScore;
            Blob ownBlob = camera2.blob;
            teamStatusDisplay.setTeamStatus(teamStatus, frameCounter, teamCount, teamTarget, showTeam, teamScore,
                    ownBlob != null ? ownBlob.teamId : -1);
            if (teamStatusDisplay.isEnabled()) {
                float ts = displayMetrics.densityDpi / 160.0f;
                float th = ts * 16.0f / 2.0f;
                float tw = ts * 128.0f / 2.0f;
                float pad = ts * 2.0f;
                batch.drawQuad(pad + tw, nextOffset + th + pad, tw, th, 0, 0);
                batch.setColorPacked(Color.WHITE, boardTop);
                batch.flush();
                nextOffset += th * 2.0f;
            }
        }

        // ═══ Buff status ═══
        GameMode buffMode;
        if (buffCount != 0 && buffStatus != StatusEffect.NONE
                || (buffMode = gameState.gameMode) == GameMode.CAMPAIGN || buffMode == GameMode.CAMPAIGN_2) {
            buffDisplay.setBuff(buffStatus, frameCounter, buffCount, buffTarget, gameState.gameMode, gameState.buffLimit);
            if (buffDisplay.isEnabled()) {
                float bfs = displayMetrics.densityDpi / 160.0f;
                float bfh = bfs * 16.0f / 2.0f;
                float bfw = 128.0f * bfs / 2.0f;
                float pad = bfs * 2.0f;
                batch.drawQuad(pad + bfw, nextOffset + bfh + pad, bfw, bfh, 0, 0);
                batch.setColorPacked(Color.WHITE, boardTop);
                batch.flush();
                nextOffset += bfh * 2.0f;
            }
        }

        // ═══ Bonus status ═══
        StatusEffect bonus = bonusStatus;
        if (bonus == StatusEffect.BONUS_LOW || bonus == StatusEffect.BONUS_MEDIUM
                || bonus == StatusEffect.BONUS_HIGH || bonus == StatusEffect.BONUS_MAX) {
            bonusDisplay.setBonus(bonus, frameCounter, bonusCount);
            if (bonusDisplay.isEnabled()) {
                float bos = displayMetrics.densityDpi / 160.0f;
                float boh = bos * 16.0f / 2.0f;
                float bow = 256.0f * bos / 2.0f;
                float pad = bos * 2.0f;
                batch.drawQuad(pad + bow, nextOffset + boh + pad, bow, boh, 0, 0);
                batch.setColorPacked(Color.WHITE, boardTop);
                batch.flush();
                nextOffset += boh * 2.0f;
            }
        }

        // ═══ Debuff status ═══
        StatusEffect debuff = debuffStatus;
        if (debuff == StatusEffect.DEBUFF_WEAK || debuff == StatusEffect.DEBUFF_STRONG) {
            debuffDisplay.setDebuff(debuff, frameCounter, debuffCount);
            if (debuffDisplay.isEnabled()) {
                float ds = displayMetrics.densityDpi / 160.0f;
                float dh = ds * 16.0f / 2.0f;
                float dw = 256.0f * ds / 2.0f;
                float pad = ds * 2.0f;
                batch.drawQuad(pad + dw, nextOffset + dh + pad, dw, dh, 0, 0);
                batch.setColorPacked(Color.WHITE, boardTop);
                batch.flush();
                nextOffset += dh * 2.0f;
            }
        }

        // ═══ Collect counter, flashing blue on change ═══
        if (gameState.gameMode == GameMode.COLLECT) {
            if (collectCounter.updateCount(gameState.collected)) {
                collectTimestamp = gameState.nowMillis;
            }
            long elapsed = gameState.nowMillis - collectTimestamp;
            int shade = (int) ((1.0f - (elapsed < 1000L ? (1000L - elapsed) / 1000.0f : 0.0f)) * 255.0f);
            int rgb = Color.rgb(shade, shade, 255);
            if (collectCounter.isEnabled()) {
                float cs = displayMetrics.densityDpi / 160.0f;
                float ch = cs * 16.0f / 2.0f;
                float cw = 64.0f * cs / 2.0f;
                float pad = cs * 2.0f;
                batch.drawQuad(pad + cw, nextOffset + ch + pad, cw, ch, 0, 0);
                batch.setColorPacked(rgb, boardTop);
                batch.flush();
                nextOffset = DialogHelper.scaledOffset(displayMetrics.densityDpi, 160, 16, nextOffset);
            }
        }

        // ═══ Combo count and combo bonus on one row ═══
        if (showCombo) {
            int combo = camera2.comboCount;
            float rowX;
            boolean comboShown;
            if (combo > 0) {
                rowX = DialogHelper.scaledOffset(displayMetrics.densityDpi, 160, 2, 0);
                comboDisplay.setValues(combo, frameCounter);
                if (comboDisplay.isEnabled()) {
                    float cs = displayMetrics.densityDpi / 160.0f;
                    float ch = cs * 16.0f / 2.0f;
                    float cw = 64.0f * cs / 2.0f;
                    batch.drawQuad(cw + rowX, cs * 2.0f + (nextOffset + ch), cw, ch, 0, 0);
                    batch.setColorPacked(Color.WHITE, boardTop);
                    batch.flush();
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
            int comboBonus = gameState.comboValue;
            if (comboBonus > 0) {
                bonusPopup.setAmount(comboBonus);
                BattleEngine comboState = gameState;
                int currentBonus = comboState.comboValue;
                if (currentBonus != lastComboValue) {
                    lastComboValue = currentBonus;
                    comboTimestamp = comboState.nowMillis;
                }
                long elapsed = comboState.nowMillis - comboTimestamp;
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
                if (fade > 0.0f && bonusPopup.isEnabled()) {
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
                    batch.drawQuad(pw + px, nextOffset + ph + pad, pw, ph, 0, 0);
                    batch.setColorPacked(Color.WHITE, fade * boardTop);
                    batch.flush();
                    nextOffset = DialogHelper.scaledOffset(displayMetrics.densityDpi, 160, 16, nextOffset);
                }
            }
        }

        // ═══ Streak counter, fading out after a change ═══
        int streak = gameState.streakCount;
        int streakBest = gameState.streakBest;
        ResourceBitmapLoader counter = countPopup;
        boolean streakChanged;
        if (((IntPair) counter.value).first == streak) {
            streakChanged = false;
        } else {
            IntPair pair = new IntPair(streak, streakBest);
            counter.value = pair;
            streakChanged = true;
            counter.setContent(pair, true);
        }
        if (streakChanged) {
            bonusTimestamp = gameState.nowMillis;
        }
        long streakElapsed = gameState.nowMillis - bonusTimestamp;
        float streakFade;
        if (streakElapsed > 1500L) {
            streakFade = 0.0f;
        } else if (streakElapsed > 1000L) {
            streakFade = (1500L - streakElapsed) / 1000.0f;
        } else {
            streakFade = 1.0f;
        }
        if (gameState.streakCount > 0 && streakFade > 0.0f && countPopup.isEnabled()) {
            float ss = displayMetrics.densityDpi / 160.0f;
            float sh = ss * 16.0f / 2.0f;
            float sw = 64.0f * ss / 2.0f;
            float pad = ss * 2.0f;
            batch.drawQuad(pad + sw, nextOffset + sh + pad, sw, sh, 0, 0);
            batch.setColorPacked(Color.WHITE, streakFade * boardTop);
            batch.flush();
            nextOffset = DialogHelper.scaledOffset(displayMetrics.densityDpi, 160, 16, nextOffset);
        }

        // ═══ Badge popup, fading out after a change ═══
        byte badgeType = gameState.badgeType;
        int badgeValue = gameState.badgeValue;
        if (badgePopup.update(badgeType, badgeValue)) {
            combatTimestamp = gameState.nowMillis;
        }
        long badgeElapsed = gameState.nowMillis - combatTimestamp;
        float badgeFade;
        if (badgeElapsed > 1500L) {
            badgeFade = 0.0f;
        } else if (badgeElapsed > 1000L) {
            badgeFade = (1500L - badgeElapsed) / 1000.0f;
        } else {
            badgeFade = 1.0f;
        }
        if (gameState.badgeValue > 0 && badgeFade > 0.0f && badgePopup.isEnabled()) {
            float bs = displayMetrics.densityDpi / 160.0f;
            float bh = bs * 16.0f / 2.0f;
            float bw = 64.0f * bs / 2.0f;
            float pad = bs * 2.0f;
            batch.drawQuad(pad + bw, nextOffset + bh + pad, bw, bh, 0, 0);
            batch.setColorPacked(Color.WHITE, badgeFade * boardTop);
            batch.flush();
            nextOffset = DialogHelper.scaledOffset(displayMetrics.densityDpi, 160, 16, nextOffset);
        }

        // ═══ Name tag of the anchored army during the countdown ═══
        short countdown = gameState.countdown;
        if (countdown > -10 && countdown <= 0) {
            GameMode tagMode = gameState.gameMode;
            if (tagMode != GameMode.CAMPAIGN && tagMode != GameMode.CAMPAIGN_2) {
                Circle target = anchor;
                if (target != null) {
                    int armyCount = gameState.armyCount;
                    int slot;
                    if (armyCount <= 0 || (slot = gameState.unitSlotIds[0]) < 0 || slot >= armyCount) {
                        Army army = (Army) target;
                        float th = displayMetrics.densityDpi / 160.0f * 32.0f / 2.0f;
                        float tw = 8.0f * th;
                        boolean showSubtitle = !(army == camera2 && currentMapName == null && selectionState != 0 && !showOwnNameTag
                                || !showNameTags && !showAllNameTags);
                        batch.setColorPacked(Color.WHITE, boardTop);
                        if (showSubtitle && nameTags[army.armyIndex].subtitle.isEnabled()) {
                            batch.drawQuad(viewWidth / 2.0f, 2.75f * th + displayMetrics.densityDpi / 160.0f * 22.0f, tw / 2.0f, th, 0, 0);
                            batch.flush();
                        }
                        if (nameTags[army.armyIndex].title.isEnabled()) {
                            batch.drawQuad(viewWidth / 2.0f, DialogHelper.scaledOffset(displayMetrics.densityDpi, 160.0f, 22.0f, th), tw, th, 0, 0);
                            batch.flush();
                        }
                    }
                }
            }
        }

        // ═══ Control point progress bars ═══
        GameMode pointMode = gameState.gameMode;
        if ((pointMode == GameMode.CAPTURE || pointMode == GameMode.CAPTURE_2) && doorTexture.isEnabled()) {
            nextOffset = DialogHelper.scaledOffset(displayMetrics.densityDpi, 160, 2, nextOffset);
            ControlPoint activePoint = null;
            for (int p = 0; p < gameState.controlPoints.length; p++) {
                ControlPoint point = gameState.controlPoints[p];
                // The point holding one of the player's cells is shown large below
                for (Cell cell : camera2.cells) {
                    if (!cell.isRemoved() && point.contains(cell)) {
                        activePoint = point;
                    }
                }
                float ps = displayMetrics.densityDpi / 160.0f;
                float ph = ps * 15.0f / 2.0f;
                float pw = ps * 75.0f / 2.0f;
                batch.bindTexture(textureIds[0]);
                float pad = displayMetrics.densityDpi / 160.0f * 2.0f;
                batch.drawQuad(pad + pw, nextOffset + ph + pad, pw, ph, 0, 0);
                Blob owner = point.owner;
                if (owner != null) {
                    batch.setColorPacked(owner.fillColor, boardTop * 0.5f);
                } else {
                    batch.setColorArray(highlightColor, boardTop * 0.5f);
                }
                batch.flush();

                float fill = point.progress;
                float fs = displayMetrics.densityDpi / 160.0f;
                float fh = fs * 15.0f / 2.0f;
                float fw = fill * 15.0f * 5.0f * fs / 2.0f;
                final float[] uv = {0, 1, fill, 1, fill, 0, 0, 1, fill, 0, 0, 0};
                pointBuffer.clear();
                pointBuffer.put(uv);
                pointBuffer.position(0);
                batch.setTexCoords(pointBuffer);
                float fillPad = displayMetrics.densityDpi / 160.0f * 2.0f;
                batch.drawQuad(fillPad + fw, nextOffset + fh + fillPad, fw, fh, 0, 0);
                Blob fillOwner = point.owner;
                if (fillOwner != null) {
                    batch.setColorPacked(fillOwner.borderColor, boardTop * 0.5f);
                } else {
                    batch.setColorArray(highlightColor, boardTop * 0.5f);
                }
                batch.flush();
                nextOffset = DialogHelper.scaledOffset(displayMetrics.densityDpi, 160, 17, nextOffset);
            }
            if (activePoint != null) {
                float as = displayMetrics.densityDpi / 160.0f;
                float ah = 22.5f * as / 2.0f;
                float aw = as * 93.75f / 2.0f;
                batch.bindTexture(textureIds[0]);
                batch.drawQuad(viewWidth / 2.0f, DialogHelper.scaledOffset(displayMetrics.densityDpi, 160.0f, 2.0f, 3.0f * ah), aw, ah, 0, 0);
                Blob owner = activePoint.owner;
                if (owner != null) {
                    batch.setColorPacked(owner.fillColor, boardTop * 0.5f);
                } else {
                    batch.setColorArray(highlightColor, boardTop * 0.5f);
                }
                batch.flush();

                float fill = activePoint.progress;
                float fs = displayMetrics.densityDpi / 160.0f;
                float fh = 22.5f * fs / 2.0f;
                float fw = 1.25f * fill * 15.0f * 5.0f * fs / 2.0f;
                final float[] uv = {0, 1, fill, 1, fill, 0, 0, 1, fill, 0, 0, 0};
                pointBuffer.clear();
                pointBuffer.put(uv);
                pointBuffer.position(0);
                batch.setTexCoords(pointBuffer);
                batch.drawQuad(viewWidth / 2.0f - (aw - fw), DialogHelper.scaledOffset(displayMetrics.densityDpi, 160.0f, 2.0f, 3.0f * fh), fw, fh, 0, 0);
                Blob fillOwner = activePoint.owner;
                if (fillOwner != null) {
                    batch.setColorPacked(fillOwner.borderColor, boardTop * 0.5f);
                } else {
                    batch.setColorArray(highlightColor, boardTop * 0.5f);
                }
                batch.flush();
            }
        }
        batch.bindTexture(textureIds[0]);

        // ═══ Territory share bar, one segment per blob ═══
        if (gameState.gameMode == GameMode.TERRITORY && doorTexture.isEnabled()) {
            float ts = displayMetrics.densityDpi / 160.0f;
            float pad = ts * 2.0f;
            float barH = 15.0f * ts / 2.0f;
            float barW = ts * 75.0f / 2.0f;
            float barTop = nextOffset + pad + barH;
            batch.drawQuad(pad + barW, pad + barTop, barW, barH, 0, 0);
            batch.setColorPacked(-11513776, boardTop * 0.5f);
            batch.flush();

            Blob[] blobs = Arrays.copyOf(gameState.blobs, gameState.armyCount);
            for (int b = 0; b < blobs.length; b++) {
                blobs[b].cellCount = 0;
            }
            for (int s = 0; s < gameState.unitSlotIds.length; s++) {
                int slot = gameState.unitSlotIds[s];
                if (slot >= 0 && slot < blobs.length) {
                    blobs[slot].cellCount = gameState.unitSlotValues[s];
                }
            }
            List<Blob> sorted = Arrays.asList(blobs);
            Collections.sort(sorted, new Comparators(17));
            float uStart = 0.0f;
            float xStart = 0.0f;
            for (Blob blob : sorted) {
                float cells = blob.cellCount;
                byte sizeCode = gameState.boardSizeCode;
                int size = Grid.sizeOf(sizeCode);
                float share = cells / (Grid.sizeOf(sizeCode) * size);
                float uEnd = uStart + share;
                float segW = displayMetrics.densityDpi / 160.0f * (share * 15.0f * 5.0f) / 2.0f;
                final float[] uv = {uStart, 1, uEnd, 1, uEnd, 0, uStart, 1, uEnd, 0, uStart, 0};
                pointBuffer.clear();
                pointBuffer.put(uv);
                pointBuffer.position(0);
                batch.setTexCoords(pointBuffer);
                float segPad = displayMetrics.densityDpi / 160.0f * 2.0f;
                batch.drawQuad(segPad + (xStart + segW), segPad + barTop, segW, barH, 0, 0);
                batch.setColorPacked(blob.fillColor, boardTop * 0.5f);
                batch.flush();
                xStart += segW * 2.0f;
                uStart = uEnd;
            }
            if (markerIcon.isEnabled()) {
                batch.bindTexture(textureIds[0]);
                float ms = displayMetrics.densityDpi / 160.0f;
                batch.drawQuad(ms * 39.5f, ms * 2.0f + barTop, barH * 0.2f, barH * 2.0f, 0, 0);
                batch.setColorArray(highlightColor, boardTop);
                batch.flush();
            }
        }

        batch.finish();
    }

}
