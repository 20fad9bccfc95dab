/*
 * Advances one sprite's animation state on each call to update. It stores position and size,
 * tracks visibility, keeps a four-entry history of target points and eases a heading. For visible
 * sprites it then branches on the ordinal of the avatar kind's category to choose the values fph
 * and omega, and calls updateAngle, updateAnimation, updateToggles and updateColors in that order.
 * Each helper reads what the earlier steps left in the shared fields progress, param, angle,
 * angle2, flip and the colour arrays, and what those fields mean depends on the category.
 * updateWaveform then rebuilds the outline, and lastFrame records elapsedFrames so the next call
 * can detect cycle wraps.
 */
package app.render;

import android.graphics.Color;

import app.dialog.DialogHelper;

import app.dialog.StatsHelper;

import app.game.Avatar;
import app.game.ProfileIcon;
import game.Motion;

import java.util.ArrayList;
import java.util.Random;

import settings.ViewHelpers;

import software.torrozo.nebulous.views.GameView;

/**
 * Every field is public and is changed in place by update and its helpers, so callers read the
 * results from the fields once update returns.
 */
public final class SpriteEffect {
    /**
     * Shared by every instance and seeded from System.nanoTime, so random choices differ between
     * runs and all sprites draw from one sequence.
     */
    public static final Random RNG = new Random(System.nanoTime());

    /**
     * originX, originY and scale are overwritten at the start of every update with x, y and
     * radius, even for hidden sprites. Cases 823, 861 and 1021 in updateAngle read a parent
     * effect's origin to aim at it.
     */
    public float originX;
    public float originY;
    public float scale;

    public final ArrayList history = new ArrayList<>();
    /**
     * Four floats each, written by GameView.toGlColor in several branches. For some categories
     * they hold colour channels. updateAngle's cases 670, 803 and 880 use their slots as easing
     * targets or as a stored direction vector, so they are colours only where the category treats
     * them that way.
     */
    public final float[] colorCurrent = new float[4];
    public final float[] colorTarget = new float[4];
    /**
     * A ring of the last four target points and alphas, with historyIndex marking the newest
     * entry. On activation all four slots are filled with the same values, so no point from before
     * the sprite was hidden remains.
     */
    public final float[] xs = new float[4];
    public final float[] ys = new float[4];
    public final float[] alphas = new float[4];

    /**
     * A random value in [0, 1) that is drawn again each time the sprite becomes visible. Many
     * branches scale it to offset a frame cycle or to pick a sign, so sprites of the same kind
     * stay out of step.
     */
    public float phase = RNG.nextFloat();
    public boolean active;
    /**
     * The last level passed to a visible update. updateWaveform reads it to shrink the ring
     * radius.
     */
    public int level;
    /**
     * The total number of outline entries, (level + 1)·8 + 2. It is set just before updateWaveform
     * runs, and it is 0 until the first visible update.
     */
    public int vertexCount;

    /**
     * Outline buffers of 90 entries, allocated only while update is called with waveform set and
     * reset to null otherwise. Index 0 is the centre and the highest used index, vertexCount − 1,
     * repeats index 1. With vertexCount = (level + 1)·8 + 2 the outline fits for levels up to 10.
     */
    public float[] smoothX;
    public float[] smoothY;
    public float[] rawX;
    public float[] rawY;
    public float[] smoothVx;
    public float[] smoothVy;
    /**
     * Starts true, so the first outline copies the raw ring straight into the smoothed arrays. It
     * is set again whenever visibility changes, unless skipSmoothing is passed.
     */
    public boolean needsReset = true;

    public boolean flip;

    /**
     * For the bouncer kinds, velX/velY is the drift velocity and accelX/accelY is the current
     * offset. The bounce logic in update keeps the offset within radius 0.075.
     */
    public float velX = 0.0f;
    public float velY = 0.0f;
    public float accelX = 0.0f;
    public float accelY = 0.0f;
    /**
     * Both angles start as DialogHelper.randomScaled(RNG, π, 2). update draws them again when a
     * change of avatar kind finds them outside [0, 2π].
     */
    public float angle = DialogHelper.randomScaled(RNG, 3.1415927f, 2.0f);
    public float angle2 = DialogHelper.randomScaled(RNG, 3.1415927f, 2.0f);
    public float rotation = 0.0f;
    public float spin = 0.0f;
    public float tilt = 0.0f;
    /**
     * progress, targetAngle and param start random in [0, 1). They serve as per-category state: a
     * phase, a velocity, a target or a timer, depending on which branch runs.
     */
    public float progress = RNG.nextFloat();
    public float targetAngle = RNG.nextFloat();
    public float param = RNG.nextFloat();
    public float timer = 0.0f;
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
    public float offsetA = 0.0f;
    public float offsetB = 0.0f;
    /**
     * Holds elapsedFrames from the previous visible update. A test such as elapsedFrames % 30 <
     * lastFrame % 30 is true when a multiple of 30 was passed since then. For example, lastFrame
     * 58 and elapsedFrames 61 give 1 < 28. A jump of 30 frames or more in one call can pass a
     * multiple without the test noticing.
     */
    public int lastFrame = 0;
    public int historyIndex = 0;
    /**
     * heading is smoothedHeading wrapped into [0, 2π]. smoothedHeading itself is never wrapped and
     * can drift outside that range, because only its distance to the new angle is corrected.
     */
    public float heading = 0.0f;
    public float smoothedHeading = 0.0f;
    /** Depth of the cell body, the second of the four that the renderer's sortTextureLayers gives each sprite. */
    public float depth;
    public float deltaX = 0.0f;
    public float deltaY = 0.0f;
    /**
     * Rises by partialTick per call while the target point stays put and falls twice as fast while
     * it moves, clamped to [0, 1]. For example, with partialTick 0.1 it takes ten still calls to
     * climb from 0 to 1 and five moving calls to return.
     */
    public float fade = 0.0f;
    public int mode = 0;
    public float shade = 0.0f;
    public long lastToggleTick = Long.MIN_VALUE;
    public float wobble = 0.0f;
    /**
     * The last avatar kind seen. A change of kind triggers the range check on progress, angle and
     * angle2.
     */
    public Avatar objectType = null;
    /**
     * Overlay animation state that the renderer advances each frame: the pulse and its target, the
     * spin target, the scroll, the animation frame and when it last changed.
     */
    public float pulse;
    public float pulseTarget;
    public float spinTarget;
    public float scroll;
    public int frameIndex;
    public long lastFrameTime;

    /**
     * Runs one step for this sprite. targetX, targetY and targetAlpha feed the history ring,
     * interpolatedAngle is the heading to ease towards, and visible decides whether anything past
     * the heading runs. partialTick is the per-call time step. includeBias multiplies many step
     * sizes and is passed to the easing helpers. elapsedFrames is the frame counter that the
     * periodic branches use, and toggleBurst is a one-call trigger. With skipSmoothing set,
     * deltaTime replaces the eased heading in the rotation step and in updateAngle's
     * heading-facing cases.
     */
    public final void update(ParticleSpawner group, float x, float y, float radius, boolean visible, int level, Motion motion, float targetX, float targetY, float targetAlpha, boolean waveform, boolean skipSmoothing, float deltaTime, int elapsedFrames, float partialTick, boolean toggleBurst, SpriteEffect parentEffect, float includeBias, float interpolatedAngle) {
        this.originX = x;
        this.originY = y;
        this.scale = radius;

        Avatar kind = group.kind;
        // Only out-of-range values are replaced. Values that are in range carry over from the
        // previous kind unchanged.
        if (kind != this.objectType) {
            if (this.progress < 0.0f || this.progress > 1.0f) {
                this.progress = RNG.nextFloat();
            }
            if (this.angle < 0.0f || this.angle > 6.2831855f) {
                this.angle = DialogHelper.randomScaled(RNG, 3.1415927f, 2.0f);
            }
            if (this.angle2 < 0.0f || this.angle2 > 6.2831855f) {
                this.angle2 = DialogHelper.randomScaled(RNG, 3.1415927f, 2.0f);
            }
            this.objectType = kind;
        }

        boolean justActivated = false;
        // Acts only on a change of visibility; repeated calls with the same value do nothing here.
        // Becoming visible draws a new phase and sets justActivated, which several branches below
        // treat like toggleBurst.
        if (this.active != visible) {
            if (!visible) {
                this.active = false;
            } else {
                this.phase = RNG.nextFloat();
                justActivated = true;
                this.active = true;
            }
            if (!skipSmoothing) {
                this.needsReset = true;
            }
        }

        // Compared against the newest history entry before historyIndex advances, so any change
        // from the last stored target counts as movement.
        float deltaHorizontal = targetX - this.xs[this.historyIndex];
        float deltaVertical = targetY - this.ys[this.historyIndex];
        if (deltaHorizontal != 0.0f || deltaVertical != 0.0f) {
            this.fade -= partialTick * 2.0f;
            if (this.fade <= 0.0f) {
                this.fade = 0.0f;
            }
        } else {
            this.fade += partialTick;
            if (this.fade > 1.0f) {
                this.fade = 1.0f;
            }
        }

        // historyIndex advances before the write. After this call it points at the slot just
        // written, which is the one the next call compares against.
        this.historyIndex++;
        if (this.historyIndex >= 4) {
            this.historyIndex = 0;
        }

        if (justActivated) {
            for (int index = 0; index < 4; index++) {
                this.xs[index] = targetX;
                this.ys[index] = targetY;
                this.alphas[index] = targetAlpha;
            }
        } else {
            this.xs[this.historyIndex] = targetX;
            this.ys[this.historyIndex] = targetY;
            this.alphas[this.historyIndex] = targetAlpha;
        }

        // Ease the heading a quarter of the way towards the new angle, taking the short way round.
        while (this.smoothedHeading - interpolatedAngle > 3.1415927f) {
            this.smoothedHeading -= 6.2831855f;
        }
        while (this.smoothedHeading - interpolatedAngle < -3.1415927f) {
            this.smoothedHeading += 6.2831855f;
        }
        // Example: smoothedHeading 6.0 and interpolatedAngle 0.2 differ by 5.8, more than π, so
        // smoothedHeading becomes 6.0 − 2π ≈ −0.283. The step is (0.2 + 0.283)/4 ≈ 0.121, giving
        // −0.162, and heading wraps to about 6.121. headingStep is kept for case 561 below.
        float headingStep = (interpolatedAngle - this.smoothedHeading) / 4.0f;
        this.heading = this.smoothedHeading += headingStep;
        while (this.heading < 0.0f) {
            this.heading += 6.2831855f;
        }
        while (this.heading > 6.2831855f) {
            this.heading -= 6.2831855f;
        }

        // Hidden sprites stop here. The history, fade and heading still update, but the
        // per-category fields, the outline and lastFrame keep their last values until the sprite
        // is shown again.
        if (!visible) {
            return;
        }

        // The six bouncer kinds move their offset by velocity times the time step. The time step
        // is capped at 0.1, so a long frame cannot carry the offset far past the edge.
        if (kind == Avatar.BOUNCER_1 || kind == Avatar.BOUNCER_2 || kind == Avatar.BOUNCER_3 || kind == Avatar.BOUNCER_4 || kind == Avatar.BOUNCER_5 || kind == Avatar.BOUNCER_6) {
            float multiplier = partialTick > 0.1f ? 0.1f : partialTick;
            float predictedVx = velX * multiplier + accelX;
            float predictedVy = multiplier * velY + accelY;
            float speed = predictedVy * predictedVy + predictedVx * predictedVx;
            // 0.005625 is 0.075 squared, so this fires once the offset leaves a circle of radius
            // 0.075.
            if (speed > 0.005625f) {
                // Keep the offset on a circle and bounce the velocity off its edge.
                float moveAngle = StatsHelper.atan2Angle(predictedVy, predictedVx);
                predictedVx = StatsHelper.cosineOf(moveAngle) * 0.075f;
                predictedVy = StatsHelper.sineOf(moveAngle) * 0.075f;
                // The unit normal n is the clamped offset divided by its radius. velX − 2(v·n)n
                // reflects the velocity across the edge. The direction is then jittered by up to
                // ±0.2 rad and given a new random speed.
                float normalVx = predictedVx / 0.075f;
                float normalVy = predictedVy / 0.075f;
                float dot = (velY * normalVy + velX * normalVx) * 2.0f;
                float reflectAngle = StatsHelper.atan2Angle(velY - dot * normalVy, velX - normalVx * dot);
                reflectAngle = 0.2f - RNG.nextFloat() * 0.4f + reflectAngle;
                float magnitude = ViewHelpers.randomInRange(RNG, 0.1f, 0.25f);
                velX = StatsHelper.cosineOf(reflectAngle) * magnitude;
                velY = StatsHelper.sineOf(reflectAngle) * magnitude;
                // Each channel is drawn from 50 to 255, so no channel of a bounce colour is below
                // 50. The colour goes into colorCurrent.
                int red = RNG.nextInt(206) + 50;
                int green = RNG.nextInt(206) + 50;
                int blue = RNG.nextInt(206) + 50;
                int color = Color.rgb(red, green, blue);
                GameView.toGlColor(colorCurrent, color);
            }
            accelX = predictedVx;
            accelY = predictedVy;
        }

        // The branches below pick fph and omega for updateAngle. Its default case passes them to
        // DialogHelper.approach together with angle and angle2. Many branches here also drive
        // progress or param directly. Categories that are not listed get fph = omega = 1.
        ProfileIcon category = kind.category;
        int ordinal = category.ordinal();
        float omega;
        float fph;
        switch (ordinal) {
            // Constant pairs. Whether they matter depends on updateAngle's case for the same
            // category, because many of its branches ignore fph and omega entirely.
            case 65:
            case 199:
            case 230:
            case 340:
            case 360:
            case 387:
            case 401:
            case 515:
            case 527:
            case 952:
                omega = 1.0f;
                fph = 4.0f;
                break;
            case 68:
            case 645:
            case 683:
            case 708:
            case 751:
                omega = 1.0f;
                fph = 10.0f;
                break;
            case 70:
            case 257:
            case 532:
            case 638:
            case 675:
            case 707:
            case 711:
                fph = 5.0f;
                omega = 1.0f;
                break;
            case 86:
            case 377:
            case 733:
                omega = 4.0f;
                fph = 1.0f;
                break;
            case 179:
            case 510:
                omega = 1.0f;
                fph = -15.0f;
                break;
            case 200:
            case 420:
            case 421:
            case 727:
            case 738:
            case 763:
                omega = 1.0f;
                fph = -6.0f;
                break;
            case 214:
            case 336:
            case 554:
            case 563:
            case 788:
            case 1000:
            case 1007:
                omega = 1.0f;
                fph = 0.5f;
                break;
            case 254:
            case 386:
            case 394:
            case 579:
            case 581:
            case 582:
            case 584:
            case 596:
            case 607:
            case 610:
            case 614:
            case 635:
            case 639:
            case 666:
            case 667:
            case 689:
            case 731:
            case 754:
            case 774:
            case 789:
            case 843:
            case 857:
            case 870:
            case 877:
            case 889:
            case 922:
            case 924:
            case 927:
            case 956:
            case 961:
            case 962:
            case 963:
            case 1006:
            case 1016:
            case 1052: {
                // Triangle wave over 480 frames, peaking at 50.
                float amplitude = (elapsedFrames % 480 < 240 ? (float) (elapsedFrames % 240) : 240 - elapsedFrames % 240) / 240.0f * 50.0f;
                // FAST_CYCLER and CYCLER run progress as a 0–3 counter, advancing by 5·partialTick
                // and by partialTick per call respectively, and put the wave scaled to [0, 1] into
                // angle2. Every other kind in these categories sets progress to that scaled wave
                // instead.
                if (kind == Avatar.FAST_CYCLER) {
                    float next = 5.0f * partialTick + progress;
                    progress = next;
                    if (next >= 3.0f) {
                        progress = next - 3.0f;
                    }
                    angle2 = amplitude / 50.0f;
                } else if (kind == Avatar.CYCLER) {
                    float next = progress + partialTick;
                    progress = next;
                    if (next >= 3.0f) {
                        progress = next - 3.0f;
                    }
                    angle2 = amplitude / 50.0f;
                } else {
                    progress = amplitude / 50.0f;
                }
                // These three categories get three times the wave as fph, so up to 150.
                fph = category == ProfileIcon.level_firewater || category == ProfileIcon.level_turbine_stars
                        || category == ProfileIcon.st_saronix ? amplitude * 3.0f : amplitude;
                // A burst drops param to 0.25. ViewHelpers.scaledOffset then moves it back towards
                // 1 on each call until it is within 0.01.
                if (toggleBurst) {
                    param = 0.25f;
                }
                if (Math.abs(param - 1.0f) > 0.01f) {
                    float current = param;
                    param = ViewHelpers.scaledOffset(1.0f, current, 0.1f, includeBias, current);
                }
                omega = 1.0f;
                break;
            }
            case 278:
                // The sign is fixed per activation: phase below 0.5 gives 10, otherwise −10.
                fph = this.phase < 0.5f ? 10.0f : -10.0f;
                omega = 1.0f;
                break;
            case 281:
            case 382:
            case 389:
            case 544:
            case 552:
            case 661:
                // fph lies in [5, 20) depending on phase, and is paired with omega 4.
                fph = this.phase * 15.0f + 5.0f;
                omega = 4.0f;
                break;
            case 291:
            case 800:
            case 954:
            case 1031:
                omega = 3.33f;
                fph = 2.89f;
                break;
            case 292:
            case 1024:
                omega = 1.0f;
                fph = 7.0f;
                break;
            case 300:
            case 380:
            case 556:
            case 609:
            case 620:
            case 622:
            case 627:
                fph = 5.0f;
                omega = 1.0f;
                break;
            case 318:
            case 376:
            case 545:
            case 589:
            case 631:
            case 646:
            case 721:
                // fph lies in (−13, −3] depending on phase.
                fph = -3.0f - this.phase * 10.0f;
                omega = 1.0f;
                break;
            case 363:
            case 370:
            case 372:
            case 406:
            case 636:
            case 773:
            case 881:
                omega = 1.0f;
                fph = -0.5f;
                break;
            case 368:
            case 753:
            case 769:
                omega = 1.0f;
                fph = 2.0f;
                break;
            case 408:
            case 868:
                omega = 1.0f;
                fph = 1.5f;
                break;
            case 409:
                omega = 3.0f;
                fph = 3.0f;
                break;
            case 456:
            case 529:
            case 572:
            case 651:
            case 728:
            case 752:
            case 854:
            case 861:
            case 866:
            case 1021:
                omega = 1.0f;
                fph = -1.5f;
                break;
            case 467:
            case 595:
            case 616:
            case 741: {
                // About 5% of calls advance a small state machine held in progress. Below 0.5 it
                // moves to 1.0; from 0.5 up to 1.0 it moves to 2.0; exactly 2.0 goes back below
                // 0.5; anything else goes to ViewHelpers.randomInRange(RNG, 0.5f, 0.5f).
                if (RNG.nextFloat() < 0.05f) {
                    float current = progress;
                    if (current < 0.5f) {
                        progress = 1.0f;
                    } else if (current < 1.0f) {
                        progress = 2.0f;
                    } else if (current == 2.0f) {
                        progress = RNG.nextFloat() * 0.5f;
                    } else {
                        progress = ViewHelpers.randomInRange(RNG, 0.5f, 0.5f);
                    }
                }
                // plasma_artifact uses 5 instead of 10. The state in progress then decides the
                // result: below 0.5 keeps fph, 0.5 up to 1 negates it, and 1 or more gives 0. For
                // example, progress 2.0 yields fph 0 until the 5% roll sends progress back below
                // 0.5.
                if (category == ProfileIcon.plasma_artifact) {
                    fph = 5.0f;
                } else {
                    fph = 10.0f;
                }
                float current = progress;
                if (current < 0.5f) {
                    omega = 1.0f;
                } else if (current < 1.0f) {
                    fph = -fph;
                    omega = 1.0f;
                } else {
                    omega = 1.0f;
                    fph = 0.0f;
                }
                break;
            }
            case 473:
            case 797: {
                // Examples: elapsedFrames 120 gives fph 25 and progress 0.5. 360 gives fph 25 and
                // progress −(2 − 1.5) = −0.5. 600 lies in the second half of the 960-frame cycle,
                // so both values flip sign, to −25 and −0.5.
                int cycle = elapsedFrames % 480;
                if (cycle < 240) {
                    fph = elapsedFrames % 240 / 240.0f * 50.0f;
                    progress = cycle / 240.0f;
                } else {
                    fph = (240 - elapsedFrames % 240) / 240.0f * 50.0f;
                    progress = -(2.0f - cycle / 240.0f);
                }
                if (elapsedFrames % 960 >= 480) {
                    fph = -fph;
                    progress = -progress;
                }
                omega = 1.0f;
                break;
            }
            case 491:
            case 494:
            case 742:
            case 757:
            case 758:
            case 777: {
                // The same triangle wave, negated in the second 480 frames of each 960.
                // SWING_FIFTH divides it by 5 and the two SWING_TENTH kinds by 10. SWING_FIXED
                // leaves progress alone. The remaining kinds store fph/50, which lies in [−1, 1],
                // in progress.
                fph = (elapsedFrames % 480 < 240 ? (float) (elapsedFrames % 240) : 240 - elapsedFrames % 240) / 240.0f * 50.0f;
                if (elapsedFrames % 960 >= 480) {
                    fph = -fph;
                }
                if (kind == Avatar.SWING_FIFTH) {
                    fph /= 5.0f;
                } else if (kind == Avatar.SWING_TENTH_1 || kind == Avatar.SWING_TENTH_2) {
                    fph /= 10.0f;
                } else if (kind != Avatar.SWING_FIXED) {
                    progress = fph / 50.0f;
                }
                omega = 1.0f;
                break;
            }
            case 517:
            case 778:
                omega = 9.99f;
                fph = 17.34f;
                break;
            case 530:
            case 746:
                omega = 1.0f;
                fph = -5.0f;
                break;
            case 534:
            case 600:
            case 688:
                omega = 1.0f;
                fph = -7.0f;
                break;
            case 546:
            case 985:
                omega = 1.0f;
                fph = 8.0f;
                break;
            case 555:
            case 671:
                omega = 8.0f;
                fph = 1.0f;
                break;
            case 558:
                fph = -2.5f - this.phase * 2.5f;
                omega = 1.0f;
                break;
            case 561:
                // Turning faster than 0.05 rad per call moves progress a tenth of the way towards
                // 1, scaled by includeBias. Otherwise it decays a hundredth of the way towards 0.
                // updateAngle's case 561 uses progress as the size of the swing.
                if (Math.abs(headingStep) > 0.05f) {
                    float current = progress;
                    progress = (1.0f - current) / 10.0f * includeBias + current;
                } else if (Math.abs(0.0f - progress) > 0.001f) {
                    float current = progress;
                    progress = (0.0f - current) / 100.0f * includeBias + current;
                }
                omega = 1.0f;
                fph = 1.0f;
                break;
            case 562:
                fph = this.phase * 5.0f + 5.0f;
                omega = 1.0f;
                break;
            case 571:
                omega = 1.0f;
                fph = 16.0f;
                break;
            case 583:
            case 658:
                omega = 1.0f;
                fph = 4.5f;
                break;
            case 588:
            case 597:
            case 598:
            case 599:
            case 1042: {
                // phase shifts each sprite's place in a 500-frame cycle, and the amplitude falls
                // from 60 towards 0 across the cycle. For example, phase 0.5 gives offset 250, so
                // elapsedFrames 100 is step 350 and the amplitude is 150/500·60 = 18.
                int offset = (int) (this.phase * 500.0f);
                int step = (offset + elapsedFrames) % 500;
                float amplitude = (500 - step) / 500.0f * 60.0f;
                // The sign comes from progress before it is drawn again. A new random sign picked
                // when the cycle wraps therefore takes effect on the next call. The wrap test
                // shifts lastFrame by the same offset.
                fph = progress < 0.0f ? -amplitude : amplitude;
                if (step < (lastFrame + offset) % 500) {
                    progress = RNG.nextBoolean() ? 1.0f : -1.0f;
                }
                omega = 1.0f;
                break;
            }
            case 626:
            case 650:
            case 662:
            case 682:
            case 735:
            case 767:
            case 781:
            case 829:
            case 883:
            case 923:
            case 974:
            case 978:
            case 1054: {
                // A negative triangle wave in [−50, 0]. Kinds other than CYCLER and REVERSE_CYCLER
                // store it scaled to [−1, 0] in progress. Those two instead run progress as a 0–3
                // counter and keep the scaled wave in angle2.
                fph = -((elapsedFrames % 480 < 240 ? (float) (elapsedFrames % 240) : 240 - elapsedFrames % 240) / 240.0f * 50.0f);
                if (kind != Avatar.CYCLER && kind != Avatar.REVERSE_CYCLER) {
                    progress = fph / 50.0f;
                    omega = 1.0f;
                    break;
                }
                float next = progress + partialTick;
                progress = next;
                if (next >= 3.0f) {
                    progress = next - 3.0f;
                }
                angle2 = fph / 50.0f;
                omega = 1.0f;
                break;
            }
            case 632:
                fph = 1.0f - this.phase * 2.0f;
                omega = 1.0f;
                break;
            case 655:
                omega = 1.0f;
                fph = 13.0f;
                break;
            case 660:
                fph = this.phase * -15.0f + -5.0f;
                omega = 1.0f;
                break;
            case 665:
                if (toggleBurst) {
                    // A burst adds 5, after which progress eases back towards 2 at rate 0.025. fph
                    // follows as its negative, so a burst moves fph from −2 to about −7.
                    progress += 5.0f;
                }
                if (Math.abs(progress - 2.0f) > 0.01f) {
                    float current = progress;
                    progress = ViewHelpers.scaledOffset(2.0f, current, 0.025f, includeBias, current);
                }
                fph = -progress;
                omega = 1.0f;
                break;
            case 674:
                // A burst or a fresh activation sets progress to 1, after which it eases back
                // towards 0.1.
                if (!toggleBurst && !justActivated) {
                    if (Math.abs(progress - 0.1f) > 0.005f) {
                        float current = progress;
                        progress = ViewHelpers.scaledOffset(0.1f, current, 0.05f, includeBias, current);
                    }
                } else {
                    progress = 1.0f;
                }
                omega = 1.0f;
                fph = 1.0f;
                break;
            case 679:
            case 833:
                fph = 5.0f - this.phase * 10.0f;
                omega = 1.0f;
                break;
            case 686: {
                // DialogHelper.magnitude is given the vertical delta twice and the squared
                // horizontal delta. Its result, capped at 5, becomes progress and sets fph between
                // −2 and −52.
                float speed = DialogHelper.magnitude(deltaVertical, deltaVertical, deltaHorizontal * deltaHorizontal);
                if (speed > 5.0f) {
                    speed = 5.0f;
                }
                progress = speed;
                fph = -(speed * 10.0f + 2.0f);
                omega = 1.0f;
                break;
            }
            case 691:
            case 1032:
                // Twice the usual amplitude: fph lies in [−100, 0] and progress in [−1, 0].
                fph = -((elapsedFrames % 480 < 240 ? (float) (elapsedFrames % 240) : 240 - elapsedFrames % 240) / 240.0f * 100.0f);
                progress = fph / 100.0f;
                omega = 1.0f;
                break;
            case 716:
            case 719:
                // Fixed per activation: fph lies in (−15, 15] depending on phase and is also
                // copied into progress.
                fph = 15.0f - this.phase * 30.0f;
                progress = fph;
                omega = 1.0f;
                break;
            case 718:
                fph = this.phase * 2.5f + 2.5f;
                omega = 1.0f;
                break;
            case 748:
                omega = -7.5f;
                fph = 15.0f;
                break;
            case 749:
                omega = 8.0f;
                fph = 10.0f;
                break;
            case 762:
                // A burst adds 1 to progress, capped at 3, after which it eases back towards 0.
                if (toggleBurst && (progress += 1.0f) > 3.0f) {
                    progress = 3.0f;
                }
                if (Math.abs(progress - 0.0f) > 0.01f) {
                    float current = progress;
                    progress = ViewHelpers.scaledOffset(0.0f, current, 0.1f, includeBias, current);
                }
                omega = 1.0f;
                fph = 1.0f;
                break;
            case 776:
                // Math.signum gives ±2.5, or 0 when phase is exactly 0.5.
                fph = Math.signum(this.phase - 0.5f) * 2.5f;
                omega = 1.0f;
                break;
            case 782:
                fph = this.phase * 30.0f + -15.0f;
                // progress keeps only the sign of fph, ±1, or 0 when fph is 0.
                progress = Math.signum(fph);
                omega = 1.0f;
                break;
            case 793:
                fph = 5.0f - this.phase * 10.0f;
                // The same sign rule, but the sign goes into param.
                param = Math.signum(fph);
                omega = 1.0f;
                break;
            case 805: {
                // The size of fph is at least 5: phase below 0.5 gives values from −5 down to −10,
                // otherwise from 10 up to 15.
                float currentPhase = this.phase;
                float scaled = currentPhase * 10.0f;
                if (currentPhase < 0.5f) {
                    fph = -5.0f - scaled;
                } else {
                    fph = scaled + 5.0f;
                }
                omega = 1.0f;
                break;
            }
            case 817:
            case 876:
            case 1010:
            case 1051:
            case 1056: {
                // progress loops through [0, 1) at 0.75 per unit of partialTick.
                float next = 0.75f * partialTick + progress;
                progress = next;
                if (next >= 1.0f) {
                    progress = next - 1.0f;
                }
                omega = 1.0f;
                fph = 1.0f;
                break;
            }
            case 820: {
                // param loops through [0, 1] at a tenth of partialTick. fph = 10·sin(2π·param),
                // and progress = 1 + sin(2π(param + phase))/2 lies in [0.5, 1.5]. So sprites of
                // this category share the same fph curve but their progress differs by phase.
                float next = partialTick / 10.0f + param;
                param = next;
                if (next > 1.0f) {
                    param = next - 1.0f;
                }
                fph = StatsHelper.sineOf(param * 6.2831855f) * 10.0f;
                float pulse = StatsHelper.sineOf((param + this.phase) * 6.2831855f) / 2.0f;
                omega = 1.0f;
                progress = pulse + 1.0f;
                break;
            }
            case 830:
                fph = 10.0f - this.phase * 20.0f;
                omega = 1.0f;
                break;
            case 840: {
                float currentPhase = this.phase;
                // The size of fph is 1 to 1.5, with the sign taken from phase.
                if (currentPhase < 0.5f) {
                    fph = -1.0f - currentPhase;
                } else {
                    fph = currentPhase + 1.0f;
                }
                omega = 1.0f;
                break;
            }
            case 844: {
                // progress ping-pongs between −0.2 and 0.2 at partialTick/10 per call, with param
                // holding the direction ±1. Reaching either bound clamps progress and reverses
                // param. Any other param value, such as the random starting one, is replaced by 1.
                float current = progress;
                if (current > 0.2f) {
                    progress = 0.2f;
                    param = -1.0f;
                } else if (current < -0.2f) {
                    progress = -0.2f;
                    param = 1.0f;
                } else {
                    float direction = param;
                    if (direction != 1.0f && direction != -1.0f) {
                        param = 1.0f;
                    }
                }
                float before = progress;
                progress = param * partialTick / 10.0f + before;
                omega = 9.99f;
                fph = 17.34f;
                break;
            }
            case 879:
            case 1018: {
                // progress loops through [0, 1) at half of partialTick, with fph 0.
                float next = partialTick / 2.0f + progress;
                progress = next;
                if (next >= 1.0f) {
                    progress = next - 1.0f;
                }
                omega = 1.0f;
                fph = 0.0f;
                break;
            }
            case 926: {
                // Maps heading onto [0, 3], so a full turn is three units and heading π gives 1.5.
                // param eases towards 1 and is knocked down to 0.1 by a burst or an activation.
                float turns = heading * 3.0f / 6.2831855f;
                progress = turns;
                if (turns < 0.0f) {
                    progress = turns + 3.0f;
                }
                float wrapped = progress;
                if (wrapped > 3.0f) {
                    progress = wrapped - 3.0f;
                }
                if (!toggleBurst && !justActivated) {
                    if (Math.abs(param - 1.0f) > 0.005f) {
                        float current = param;
                        param = ViewHelpers.scaledOffset(1.0f, current, 0.05f, includeBias, current);
                    }
                } else {
                    param = 0.1f;
                }
                omega = 1.0f;
                fph = 1.0f;
                break;
            }
            case 966:
                omega = 1.0f;
                fph = -2.0f;
                break;
            case 1017: {
                // progress counts down through [0, 1) at half of partialTick, wrapping back to the
                // top.
                float next = progress - partialTick / 2.0f;
                progress = next;
                if (next < 0.0f) {
                    progress = next + 1.0f;
                }
                omega = 1.0f;
                fph = 0.0f;
                break;
            }
            case 1048: {
                // fph follows a negative triangle wave while progress loops through [0, 3] on its
                // own.
                fph = -((elapsedFrames % 480 < 240 ? (float) (elapsedFrames % 240) : 240 - elapsedFrames % 240) / 240.0f * 50.0f);
                float next = partialTick / 2.0f + progress;
                progress = next;
                if (next > 3.0f) {
                    progress = next - 3.0f;
                }
                omega = 1.0f;
                break;
            }
            default:
                omega = 1.0f;
                fph = 1.0f;
                break;
        }

        // updateAngle reads heading and progress as they stand at this point. It may rewrite
        // progress, param, flip and the colour arrays as well as angle and angle2.
        updateAngle(kind, omega, includeBias, skipSmoothing, deltaTime, partialTick, elapsedFrames, fph, toggleBurst, parentEffect);

        // Motion decides rotation. Aligning to the heading gives −heading, or −deltaTime with
        // skipSmoothing. A rotation rate adds rate times partialTick per call. Otherwise rotation
        // is reset to 0. spin and tilt likewise accumulate at their rates, or reset to 0 when
        // their rate is 0.
        if (motion.alignToHeading) {
            rotation = skipSmoothing ? -deltaTime : -heading;
        } else if (motion.rotationRate != 0.0f) {
            rotation += partialTick * motion.rotationRate;
        } else {
            rotation = 0.0f;
        }

        spin = motion.spinRate != 0.0f ? partialTick * motion.spinRate + spin : 0.0f;
        tilt = motion.tiltRate != 0.0f ? partialTick * motion.tiltRate + tilt : 0.0f;

        // updateAnimation runs after updateAngle, so its writes to progress, param and angle
        // replace any made there for the same category.
        updateAnimation(kind, toggleBurst, partialTick, includeBias, elapsedFrames, parentEffect);

        // ROCKER and WIDE_ROCKER add a sine of progress to angle rather than setting it, so angle
        // swings around wherever it stood. progress restarts at 0 on reaching 1, which takes 40
        // calls at includeBias 1, or 50 calls for WIDE_ROCKER.
        if (kind == Avatar.ROCKER) {
            if ((progress = 0.025f * includeBias + progress) >= 1.0f) {
                progress = 0.0f;
            }
            angle = StatsHelper.sineOf(progress * 6.2831855f) * 0.33333334f * includeBias + angle;
        }

        if (kind == Avatar.WIDE_ROCKER) {
            if ((progress = 0.02f * includeBias + progress) >= 1.0f) {
                progress = 0.0f;
            }
            angle = StatsHelper.sineOf(progress * 6.2831855f) * 0.6666667f * includeBias + angle;
        }

        // The FREE_SPIN and TIMED_DRIFTER kinds keep angle and angle2 unbounded. For all other
        // kinds each angle is moved back by about one turn when it passes 2π or drops below 0,
        // with only one correction per call.
        if (kind != Avatar.FREE_SPIN_1 && kind != Avatar.FREE_SPIN_2 && kind != Avatar.FREE_SPIN_3 && kind != Avatar.FREE_SPIN_4 && kind != Avatar.FREE_SPIN_5 && kind != Avatar.FREE_SPIN_6 && kind != Avatar.TIMED_DRIFTER_1 && kind != Avatar.FREE_SPIN_7 && kind != Avatar.FREE_SPIN_8 && kind != Avatar.TIMED_DRIFTER_2 && kind != Avatar.FREE_SPIN_9 && kind != Avatar.FREE_SPIN_10 && kind != Avatar.FREE_SPIN_11 && kind != Avatar.FREE_SPIN_12 && kind != Avatar.FREE_SPIN_13) {
            if (angle >= 6.2831855f) {
                angle -= 6.2831855f;
            }
            if (angle < 0.0f) {
                angle += 6.2828712f;
            }
            // level_trident and level_energyshield leave angle2 unwrapped, so negative values such
            // as the offsets in [−0.5, 0.5) that updateAnimation picks for level_trident are kept.
            if (category != ProfileIcon.level_trident && category != ProfileIcon.level_energyshield) {
                if (angle2 >= 6.2831855f) {
                    angle2 -= 6.2831855f;
                }
                if (angle2 < 0.0f) {
                    angle2 += 6.2828712f;
                }
            }
        }

        // updateToggles and updateColors receive partialTick and includeBias in differently named
        // parameter slots; the comments on each method say which is which.
        updateToggles(kind, partialTick, includeBias, elapsedFrames, toggleBurst);
        updateColors(kind, includeBias, elapsedFrames, toggleBurst, group, partialTick);

        // The outline has (level + 1)·8 segments plus two extra entries, the centre and the
        // closing copy. For example, level 2 gives 24 segments and vertexCount 26. The old count
        // is passed along so updateWaveform can tell that it changed.
        this.level = level;
        int expectedVertices = (level + 1) * 8;
        int segmentCount = vertexCount;
        vertexCount = expectedVertices + 2;
        updateWaveform(waveform, segmentCount, group, expectedVertices);
        // Written last, so every helper above still sees the previous call's frame in lastFrame.
        lastFrame = elapsedFrames;
    }

    /**
     * update calls this with includeBias in the parameter named partialTick, its own partialTick
     * in deltaTime, and toggleBurst in metadataArg. So the random chances and the easing below
     * scale with includeBias, while the alpha drop in case 204 follows the frame step.
     */
    public final void updateColors(Avatar avatar, float partialTick, int elapsedFrames, boolean metadataArg, ParticleSpawner group, float deltaTime) {
        int ordinal = avatar.category.ordinal();
        switch (ordinal) {
            case 67:
            case 200:
            case 214:
            case 215:
            case 235:
            case 317:
            case 347:
            case 357:
            case 359:
            case 362:
            case 365:
            case 371:
            case 374:
            case 381:
            case 388:
            case 399:
            case 420:
            case 461:
            case 472:
            case 473:
            case 513:
            case 514:
            case 516:
            case 529:
            case 542:
            case 543:
            case 560:
            case 570:
            case 574:
            case 579:
            case 580:
            case 585:
            case 586:
            case 588:
            case 593:
            case 594:
            case 603:
            case 619:
            case 621:
            case 626:
            case 642:
            case 643:
            case 644:
            case 656:
            case 660:
            case 662:
            case 668:
            case 682:
            case 683:
            case 702:
            case 735:
            case 738:
            case 747:
            case 749:
            case 797:
            case 800:
            case 830:
            case 878:
            case 885:
            case 978:
            case 999:
            case 1000:
            case 1013:
            case 1057: {
                float randomChance;
                // While colorCurrent's alpha is zero, as it is in a new instance, a new colour is
                // picked on every call. Otherwise SLOW_COLOR_SHIFTER changes with chance 1/120 per
                // unit of includeBias, and PULSE_COLOR_SHIFTER once each time the 40-frame cycle
                // wraps. STILL_COLOR_SHIFTER changes whenever progress is exactly 0, and the rest
                // with chance 1/60 per unit.
                if (colorCurrent[3] != 0.0f) {
                    if (avatar == Avatar.SLOW_COLOR_SHIFTER) {
                        randomChance = 0.008333334f * partialTick;
                    } else if (avatar == Avatar.PULSE_COLOR_SHIFTER) {
                        randomChance = elapsedFrames % 40 < lastFrame % 40 ? 1.0f : 0.0f;
                    } else if (avatar == Avatar.STILL_COLOR_SHIFTER) {
                        randomChance = progress == 0.0f ? 1.0f : 0.0f;
                    } else {
                        randomChance = 0.016666668f * partialTick;
                    }
                } else {
                    randomChance = 1.0f;
                }
                if (RNG.nextFloat() < randomChance) {
                    GameView.toGlColor(colorCurrent, Color.rgb(RNG.nextInt(206) + 50, RNG.nextInt(206) + 50, RNG.nextInt(206) + 50));
                }
                // Fade the target colour towards the current one.
                for (int index = 0; index < colorTarget.length; index++) {
                    // Each channel, alpha included, moves at rate 0.05 scaled by includeBias until
                    // it is within 0.01, and is then clamped to [0, 1].
                    if (Math.abs(colorTarget[index] - colorCurrent[index]) > 0.01f) {
                        float current = colorTarget[index];
                        colorTarget[index] = ViewHelpers.scaledOffset(colorCurrent[index], current, 0.05f, partialTick, current);
                    }
                    if (colorTarget[index] < 0.0f) {
                        colorTarget[index] = 0.0f;
                    }
                    if (colorTarget[index] > 1.0f) {
                        colorTarget[index] = 1.0f;
                    }
                }
                break;
            }
            case 204:
            case 732:
                // With chance 1/15 per call, a light colour with channels from 100 to 255 replaces
                // both arrays at once. Otherwise the target's alpha drops by the frame step while
                // it is above 0.1, so it can end slightly below 0.1.
                if (RNG.nextFloat() < 0.06666667f) {
                    GameView.toGlColor(colorCurrent, Color.rgb(RNG.nextInt(156) + 100, RNG.nextInt(156) + 100, RNG.nextInt(156) + 100));
                    System.arraycopy(colorCurrent, 0, colorTarget, 0, 4);
                } else if (colorTarget[3] > 0.1f) {
                    colorTarget[3] -= deltaTime;
                }
                break;
            case 492:
                // Full blue with a green channel of |progress|·255, truncated by the int cast; for
                // example, |progress| 0.5 gives 127.
                GameView.toGlColor(colorTarget, Color.rgb(0, (int) (Math.abs(progress) * 255.0f), 255));
                break;
            case 655:
            case 887:
            case 1017:
            case 1018:
                // group.lastSpawnIndex is passed to toGlColor as a packed colour value.
                GameView.toGlColor(colorTarget, group.lastSpawnIndex);
                break;
            case 675:
            case 676:
            case 762:
                // Only a burst or a fully transparent target leads to a new colour; otherwise the
                // target is left as it is.
                if (!metadataArg && colorTarget[3] != 0.0f) {
                    break;
                }
                GameView.toGlColor(colorTarget, Color.rgb(RNG.nextInt(206) + 50, RNG.nextInt(206) + 50, RNG.nextInt(206) + 50));
                break;
            case 689:
            case 710:
                // Three sines a third of a turn apart map the heading onto a colour wheel; heading
                // 0 gives about (127, 237, 17). Cases 711/741 and 740 do the same with angle and
                // with angle2.
                GameView.toGlColor(colorTarget, Color.rgb((int) ((StatsHelper.sineOf(heading + 0.0f) / 2.0f + 0.5f) * 255.0f),
                        (int) ((StatsHelper.sineOf(heading + 2.0943952f) / 2.0f + 0.5f) * 255.0f),
                        (int) ((StatsHelper.sineOf(heading + 4.1887903f) / 2.0f + 0.5f) * 255.0f)));
                break;
            case 711:
            case 741:
                GameView.toGlColor(colorTarget, Color.rgb((int) ((StatsHelper.sineOf(angle + 0.0f) / 2.0f + 0.5f) * 255.0f),
                        (int) ((StatsHelper.sineOf(angle + 2.0943952f) / 2.0f + 0.5f) * 255.0f),
                        (int) ((StatsHelper.sineOf(angle + 4.1887903f) / 2.0f + 0.5f) * 255.0f)));
                break;
            case 740:
                GameView.toGlColor(colorTarget, Color.rgb((int) ((StatsHelper.sineOf(angle2 + 0.0f) / 2.0f + 0.5f) * 255.0f),
                        (int) ((StatsHelper.sineOf(angle2 + 2.0943952f) / 2.0f + 0.5f) * 255.0f),
                        (int) ((StatsHelper.sineOf(angle2 + 4.1887903f) / 2.0f + 0.5f) * 255.0f)));
                break;
            case 930:
                // Red is |progress|, blue is its complement and green is 0. updateAnimation's case
                // 930 moves progress through [−1, 1), so the colour goes from red to blue and back
                // to red.
                colorTarget[0] = Math.abs(progress);
                colorTarget[1] = 0.0f;
                colorTarget[2] = 1.0f - colorTarget[0];
                break;
            default:
                break;
        }
    }

    /**
     * update calls this with its waveform flag in metadataArg, the previous total in the parameter
     * named vertexCount and the new segment count in segmentCount. this.vertexCount has already
     * been set to the new total. The method builds the raw ring and keeps the smoothed ring in
     * step with it.
     */
    public final void updateWaveform(boolean metadataArg, int vertexCount, ParticleSpawner group, int segmentCount) {
        if (metadataArg) {
            if (smoothX == null) {
                smoothX = new float[90];
                smoothY = new float[90];
                rawX = new float[90];
                rawY = new float[90];
                smoothVx = new float[90];
                smoothVy = new float[90];
            }
            // Resample the outline when the vertex count changed.
            if (vertexCount != this.vertexCount && vertexCount > 0 && !needsReset) {
                // Runs only when the total changed, a previous outline existed and no reset is
                // pending. Slots 1 to this.vertexCount − 1 are filled by sampling the old smoothed
                // points 1 to old total − 1 at evenly spread fractional positions. Example: old 18
                // and new 26 give fsample = (i − 1)/24·16 + 1, so i = 1 samples point 1 and i = 25
                // lands on point 17.
                int oldCount = this.vertexCount - 1;
                int newCount = vertexCount - 1;
                int newVertexCount = oldCount + 1;
                float[] resampledX = new float[newVertexCount];
                float[] resampledY = new float[newVertexCount];
                float[] resampledVx = new float[newVertexCount];
                float[] resampledVy = new float[newVertexCount];
                for (int i = 1; i <= oldCount; i++) {
                    float fsample = (float) (i - 1) / (oldCount - 1) * (newCount - 1) + 1;
                    int prev = (int) Math.floor(fsample);
                    int next = prev + 1;
                    float lerp = fsample - prev;
                    // These guards wrap indexes back into the range 1 to old total − 1, so
                    // interpolating past the last old point reads point 1.
                    if (prev < 1) {
                        prev = newCount;
                    }
                    if (prev > newCount) {
                        prev = 1;
                    }
                    if (next < 1) {
                        next = newCount;
                    }
                    if (next > newCount) {
                        next = 1;
                    }
                    resampledX[i] = smoothX[prev] * (1 - lerp) + smoothX[next] * lerp;
                    resampledY[i] = smoothY[prev] * (1 - lerp) + smoothY[next] * lerp;
                    resampledVx[i] = smoothVx[prev] * (1 - lerp) + smoothVx[next] * lerp;
                    resampledVy[i] = smoothVy[prev] * (1 - lerp) + smoothVy[next] * lerp;
                }
                // Only slots 1 up to this.vertexCount − 1 are copied, so index 0, the centre, is
                // not touched.
                System.arraycopy(resampledX, 1, smoothX, 1, oldCount - 1 + 1);
                System.arraycopy(resampledY, 1, smoothY, 1, oldCount - 1 + 1);
                System.arraycopy(resampledVx, 1, smoothVx, 1, oldCount - 1 + 1);
                System.arraycopy(resampledVy, 1, smoothVy, 1, oldCount - 1 + 1);
            }
            // When group.active is set, the smoothed points and velocities are zeroed and both
            // that flag and needsReset are cleared. The reset below therefore does not copy the
            // raw ring over them on this call.
            if (group.active) {
                for (int i = 0; i <= segmentCount; i++) {
                    smoothX[i + 1] = 0.0f;
                    smoothY[i + 1] = 0.0f;
                    smoothVx[i + 1] = 0.0f;
                    smoothVy[i + 1] = 0.0f;
                }
                group.active = false;
                needsReset = false;
            }
            for (int i = 0; i <= segmentCount; i++) {
                // i runs from 0 to segmentCount inclusive, so the first and last points both lie
                // at angle 0. The radius shrinks by 0.002 per level from 1.02; for example, level
                // 5 gives 1.01.
                float theta = i * 6.2831855f / segmentCount;
                float rx = StatsHelper.cosineOf(theta);
                rawX[i + 1] = (1.02f - level * 0.02f / 10.0f) * rx;
                float ry = StatsHelper.sineOf(theta);
                rawY[i + 1] = (1.02f - level * 0.02f / 10.0f) * ry;
            }
            // After a visibility change the smoothed points jump straight to the raw ring with
            // zero velocity, rather than moving on from old positions.
            if (needsReset) {
                for (int i = 0; i <= segmentCount; i++) {
                    smoothX[i + 1] = rawX[i + 1];
                    smoothY[i + 1] = rawY[i + 1];
                    smoothVx[i + 1] = 0.0f;
                    smoothVy[i + 1] = 0.0f;
                }
                needsReset = false;
            }
            // Index 0 is the centre at the origin, and index this.vertexCount − 1 repeats point 1,
            // closing the ring in both arrays.
            rawX[0] = 0.0f;
            rawY[0] = 0.0f;
            rawX[this.vertexCount - 1] = rawX[1];
            rawY[this.vertexCount - 1] = rawY[1];
            smoothX[0] = 0.0f;
            smoothY[0] = 0.0f;
            smoothX[this.vertexCount - 1] = smoothX[1];
            smoothY[this.vertexCount - 1] = smoothY[1];
        } else {
            // Without waveform the buffers are released, so the next call with waveform set
            // allocates new zero-filled arrays.
            smoothX = null;
            smoothY = null;
            rawX = null;
            rawY = null;
            smoothVx = null;
            smoothVy = null;
            needsReset = false;
        }
    }

    /**
     * update calls this with force = toggleBurst, deltaTime = partialTick, scaleFactor =
     * includeBias and frameOffset = elapsedFrames. Most cases return directly. The cases that
     * break out instead share the step at the end, which advances progress through [0, 1) at half
     * of deltaTime.
     */
    public final void updateAnimation(Avatar avatar, boolean force, float deltaTime, float scaleFactor, int frameOffset, SpriteEffect parent) {
        ProfileIcon category = avatar.category;
        int ordinal = category.ordinal();
        switch (ordinal) {
            case 397:
            case 492:
            case 518:
            case 591:
            case 628: {
                // A looping counter: progress grows by scaleFactor·0.05 and drops by 2 on reaching
                // 1, so it runs through [−1, 1). For example, 0.98 + 0.05 = 1.03 becomes −0.97.
                // Several later cases differ only in the rate. For level_trident, each wrap also
                // picks a new angle2 in [−0.5, 0.5).
                float next = scaleFactor * 0.05f + progress;
                progress = next;
                if (next >= 1.0f) {
                    progress = next - 2.0f;
                    if (category == ProfileIcon.level_trident) {
                        angle2 = RNG.nextFloat() - 0.5f;
                    }
                }
                return;
            }
            case 425:
            case 545:
            case 601:
            case 602:
            case 685: {
                float next = scaleFactor * 0.01f + progress;
                progress = next;
                if (next >= 1.0f) {
                    progress = next - 2.0f;
                }
                return;
            }
            case 491:
                // A random whole number from 0 to 9 on each call.
                progress = RNG.nextInt(10);
                return;
            case 514: {
                float next = scaleFactor * 0.1f + progress;
                progress = next;
                if (next >= 1.0f) {
                    progress = next - 2.0f;
                }
                return;
            }
            case 577:
            case 585:
            case 586:
            case 594:
            case 617:
            case 979: {
                float next = scaleFactor * 0.03f + progress;
                progress = next;
                if (next >= 1.0f) {
                    progress = next - 2.0f;
                }
                return;
            }
            case 623:
            case 643:
            case 751:
            case 885: {
                float next = scaleFactor * 0.02f + progress;
                progress = next;
                if (next >= 1.0f) {
                    progress = next - 2.0f;
                }
                return;
            }
            case 630:
                // The step is (sin + 1)·deltaTime, so the rate rises and falls over a 60-frame
                // cycle offset by phase. Reaching 1 sends progress back to −1.
                if ((progress = (StatsHelper.sineOf(((int) (phase * 60.0f) + frameOffset) % 60 / 60.0f * 3.1415927f * 2.0f) / 2.0f + 0.5f) * 2.0f * deltaTime
                        + progress) >= 1.0f) {
                    progress = -1.0f;
                }
                return;
            case 669:
            case 673:
            case 759: {
                // Bouncing ball: param is the vertical speed, progress the height.
                float gravity = 1.5f;
                // HIGH_BOUNCER uses gravity 1.5 and the others 1. Falling below 0 mirrors the
                // height and sets the upward speed to two thirds of the impact speed divided by
                // gravity. Once that speed is under 0.1, the ball restarts at height 1 at rest.
                // For example, with gravity 1 an impact at −0.12 gives 0.08, so the ball is
                // dropped again from 1.
                if (avatar != Avatar.HIGH_BOUNCER) {
                    gravity = 1.0f;
                }
                float velocity = param - gravity * 2.0f * deltaTime;
                param = velocity;
                float height = velocity * deltaTime + progress;
                progress = height;
                if (height < 0.0f) {
                    progress = -height;
                    if ((param = Math.abs(velocity * 2.0f / 3.0f / gravity)) < 0.1f) {
                        progress = 1.0f;
                        param = 0.0f;
                    }
                }
                return;
            }
            case 675:
                // A burst drops progress to 0.25, after which it eases back towards 1.
                if (force) {
                    progress = 0.25f;
                }
                if (Math.abs(progress - 1.0f) > 0.01f) {
                    float current = progress;
                    progress = ViewHelpers.scaledOffset(1.0f, current, 0.1f, scaleFactor, current);
                }
                return;
            case 684: {
                float next = scaleFactor * 0.05f + progress;
                progress = next;
                if (next >= 1.0f) {
                    progress = next - 2.0f;
                }
                return;
            }
            case 687:
            case 700:
            case 812: {
                float next = deltaTime / 3.0f + progress;
                progress = next;
                if (next >= 1.0f) {
                    progress = next - 1.0f;
                }
                return;
            }
            case 688:
            case 693: {
                float next = deltaTime / 3.0f + progress;
                progress = next;
                if (next >= 1.0f) {
                    // Each wrap, once every 3 units of deltaTime, toggles flip and picks a new
                    // random target colour.
                    flip ^= true;
                    progress = next - 1.0f;
                    GameView.toGlColor(colorTarget, Color.rgb(RNG.nextInt(206) + 50, RNG.nextInt(206) + 50, RNG.nextInt(206) + 50));
                }
                return;
            }
            case 694:
            case 955: {
                float next = deltaTime / 4.0f + progress;
                progress = next;
                if (next >= 1.0f) {
                    progress = next - 1.0f;
                }
                return;
            }
            case 698:
                // progress follows a cosine over 60 frames, offset by phase, and stays in [−1/3,
                // 1/3]. angle2 copies heading. A new target colour is drawn each time the 30-frame
                // cycle wraps.
                progress = StatsHelper.cosineOf((frameOffset % 60 / 60.0f + phase) * 3.1415927f * 2.0f) / 3.0f;
                angle2 = heading;
                if (frameOffset % 30 < lastFrame % 30) {
                    GameView.toGlColor(colorTarget, Color.rgb(RNG.nextInt(206) + 50, RNG.nextInt(206) + 50, RNG.nextInt(206) + 50));
                }
                return;
            case 699:
            case 709:
            case 739:
            case 790:
            case 840:
            case 867:
            case 877:
            case 1026:
                // These categories fall through to the shared step after the switch.
                break;
            case 720: {
                // A burst sets progress to 0.1. Otherwise progress drains by deltaTime until it
                // reaches 0, and stays there.
                if (force) {
                    progress = 0.1f;
                    return;
                }
                float current = progress;
                if (current > 0.0f && (progress = current - deltaTime) < 0.0f) {
                    progress = 0.0f;
                }
                return;
            }
            case 734:
            case 737:
            case 753:
            case 768:
            case 769:
            case 776:
            case 793:
            case 836: {
                float next = progress + deltaTime;
                progress = next;
                // progress loops through [0, 3) at deltaTime per call. Case 746 does the same ten
                // times faster, and the group after it loops through [0, 2) at a third of
                // deltaTime.
                if (next >= 3.0f) {
                    progress = next - 3.0f;
                }
                return;
            }
            case 746: {
                float next = 10.0f * deltaTime + progress;
                progress = next;
                if (next >= 3.0f) {
                    progress = next - 3.0f;
                }
                return;
            }
            case 750:
            case 757:
            case 799:
            case 857: {
                float next = deltaTime / 3.0f + progress;
                progress = next;
                if (next >= 2.0f) {
                    progress = next - 2.0f;
                }
                return;
            }
            case 764: {
                // param is a sawtooth from −1 to just under 1 over 360 frames. progress advances
                // by |param|·scaleFactor, so it moves fastest at the ends of the sawtooth.
                // targetAngle gets a small sine of ±0.25 over 60 frames.
                float swing = param = frameOffset % 360 / 180.0f - 1.0f;
                float current = progress;
                float next = Math.abs(swing) * scaleFactor + current;
                progress = next;
                if (next >= 1.0f) {
                    progress = next - 1.0f;
                }
                targetAngle = StatsHelper.sineOf(frameOffset % 60 / 60.0f * 3.1415927f * 2.0f) / 4.0f;
                return;
            }
            case 765:
                // |sin| over a 45-frame cycle, offset by phase, mapped into [1/3, 1].
                progress = Math.abs(StatsHelper.sineOf((frameOffset % 45 / 45.0f + phase) * 3.1415927f * 2.0f)) / 1.5f + 0.3333333f;
                return;
            case 780: {
                float current = progress;
                // Each call passes a random ±1 to DialogHelper.approach for both progress and
                // param, then clamps each result to [−0.5, 0.5].
                progress = DialogHelper.approach(RNG.nextBoolean() ? 1 : -1, 15.0f, scaleFactor, current);
                float currentParam = param;
                float nextParam = param = DialogHelper.approach(RNG.nextBoolean() ? 1 : -1, 15.0f, scaleFactor, currentParam);
                if (progress < -0.5f) {
                    progress = -0.5f;
                }
                if (progress > 0.5f) {
                    progress = 0.5f;
                }
                if (nextParam < -0.5f) {
                    param = -0.5f;
                }
                if (param > 0.5f) {
                    param = 0.5f;
                }
                return;
            }
            case 819:
                // Here targetAngle is a phase accumulator, and param = (sin + 1)·6, from 0 to 12,
                // is the speed at which angle climbs. Each time angle passes 1 it drops by 1 and
                // flip toggles. updateAngle leaves angle alone for this category, so the value
                // built here persists. The shared progress step then runs.
                angle = (param = (StatsHelper.sineOf((targetAngle = deltaTime / 5.0f + targetAngle) * 3.1415927f * 2.0f) + 1.0f) * 6.0f) * deltaTime + angle;
                while (angle > 1.0f) {
                    flip ^= true;
                    angle = angle - 1.0f;
                }
                break;
            case 833: {
                // progress stays at or below 0. A burst pushes it down by 0.05, to no lower than
                // −1, and it then recovers towards 0 by half of deltaTime per call.
                if (progress > 0.0f) {
                    progress = 0.0f;
                }
                if (force && (progress -= 0.05f) < -1.0f) {
                    progress = -1.0f;
                }
                float current = progress;
                if (current < 0.0f && (progress = deltaTime / 2.0f + current) > 0.0f) {
                    progress = 0.0f;
                }
                return;
            }
            case 838:
            case 875: {
                // Counts down through [0, 4), wrapping back to the top.
                float next = progress - deltaTime / 2.0f;
                progress = next;
                if (next < 0.0f) {
                    progress = next + 4.0f;
                }
                return;
            }
            case 839:
                // param is the period. A burst sets progress to it, so the event fires at once.
                // When progress reaches param it restarts at 0, the period becomes 2 and angle2 is
                // drawn again. The first period is the random param the instance started with.
                if (force) {
                    progress = param;
                } else {
                    progress += deltaTime;
                }
                if (progress >= param) {
                    progress = 0.0f;
                    param = 2.0f;
                    angle2 = DialogHelper.randomScaled(RNG, 3.1415927f, 2.0f);
                }
                return;
            case 856: {
                // angle2 jitters within ±0.25 on every call. progress loops through [−1, 0.75),
                // because it drops by 1.75 on reaching 0.75.
                angle2 = (RNG.nextFloat() - 0.5f) * 0.5f;
                float next = scaleFactor * 0.025f + progress;
                progress = next;
                if (next >= 0.75f) {
                    progress = next - 1.75f;
                }
                return;
            }
            case 862: {
                // param is a decaying speed. A parent effect holds it at 1 on every call; without
                // one, a burst adds 1.2. It drops by 3·deltaTime down to 0, while progress
                // advances by param·deltaTime through [0, 3).
                if (parent != null) {
                    param = 1.0f;
                } else if (force) {
                    param += 1.2f;
                }
                float speed = param;
                if (speed > 0.0f) {
                    if ((param = speed - deltaTime * 3.0f) < 0.0f) {
                        param = 0.0f;
                    }
                    float current = progress;
                    float next = param * deltaTime + current;
                    progress = next;
                    if (next >= 3.0f) {
                        progress = next - 3.0f;
                    }
                }
                return;
            }
            case 928: {
                // param is a phase in [0, 2π) that advances by 8 per unit of deltaTime here and by
                // half a unit in case 929. progress = 1 + sin(param)/2 lies in [0.5, 1.5].
                float next = 8.0f * deltaTime + param;
                param = next;
                if (next >= 6.2831855f) {
                    param = next - 6.2831855f;
                }
                progress = StatsHelper.sineOf(param) / 2.0f + 1.0f;
                return;
            }
            case 929: {
                float next = deltaTime / 2.0f + param;
                param = next;
                if (next >= 6.2831855f) {
                    param = next - 6.2831855f;
                }
                progress = StatsHelper.sineOf(param) / 2.0f + 1.0f;
                return;
            }
            case 930: {
                // Loops through [−1, 1) at 5 per unit of deltaTime; updateColors' case 930 reads
                // |progress|.
                float next = 5.0f * deltaTime + progress;
                progress = next;
                if (next >= 1.0f) {
                    progress = next - 2.0f;
                }
                return;
            }
            case 959: {
                // progress bounces between −1 and 1 at 4 per unit of deltaTime, with param holding
                // the direction. The sum is passed through StatsHelper.clampMaxOne with −1.
                float current = progress;
                if (current >= 1.0f) {
                    param = -1.0f;
                }
                if (current <= -1.0f) {
                    param = 1.0f;
                }
                progress = StatsHelper.clampMaxOne(param * deltaTime * 4.0f + current, -1.0f);
                return;
            }
            case 973: {
                float next = progress - deltaTime;
                progress = next;
                if (next < 0.0f) {
                    progress = next + 1.0f;
                }
                return;
            }
            case 985: {
                // param goes round a full turn every 3 units of deltaTime, and
                // ViewHelpers.mapScaleOffset(param, 0.5, 1) gives progress.
                float next = deltaTime * 3.1415927f * 2.0f / 3.0f + param;
                param = next;
                if (next >= 6.2831855f) {
                    param = next - 6.2831855f;
                }
                progress = ViewHelpers.mapScaleOffset(param, 0.5f, 1.0f);
                return;
            }
            case 986: {
                float next = deltaTime / 2.0f + progress;
                progress = next;
                if (next >= 1.0f) {
                    progress = next - 1.0f;
                }
                return;
            }
            case 1009: {
                // Loops through [−1, 1) like the first group and draws a new angle at each wrap.
                // updateAngle's case for this category leaves angle untouched, so the random angle
                // holds until the next wrap.
                float next = scaleFactor * 0.075f + progress;
                progress = next;
                if (next >= 1.0f) {
                    progress = next - 2.0f;
                    angle = DialogHelper.randomScaled(RNG, 3.1415927f, 2.0f);
                }
                return;
            }
            case 1014: {
                // With a 10% chance per call, param becomes a random ±0.03. progress moves by
                // param·scaleFactor and bounces between −0.5 and 0.5, reversing param at each end.
                if (RNG.nextFloat() < 0.1) {
                    param = RNG.nextBoolean() ? -0.03f : 0.03f;
                }
                float current = progress;
                float direction = param;
                float next = scaleFactor * direction + current;
                progress = next;
                if (next >= 0.5f) {
                    progress = 0.5f;
                    param = -direction;
                    return;
                }
                if (next <= -0.5f) {
                    progress = -0.5f;
                    param = -direction;
                }
                return;
            }
            case 1015:
            case 1029: {
                // Same as case 1009 but at half the rate. For the category in case 1029,
                // updateAngle replaces angle with the heading on the next call.
                float next = scaleFactor * 0.0375f + progress;
                progress = next;
                if (next >= 1.0f) {
                    progress = next - 2.0f;
                    angle = DialogHelper.randomScaled(RNG, 3.1415927f, 2.0f);
                }
                return;
            }
            case 1041:
                // Maps angle, which updateAngle's case 1041 has just set from the heading, onto
                // [0, 3].
                progress = angle * 3.0f / 6.2831855f;
                return;
            default:
                return;
        }
        float next = deltaTime / 2.0f + progress;
        progress = next;
        if (next >= 1.0f) {
            progress = next - 1.0f;
        }
    }

    /**
     * Receives the fph and omega chosen in update. With skipSmoothing set, deltaTime replaces
     * heading as the facing angle. Cases that use neither fph nor omega ignore what update chose.
     * The default case passes both to DialogHelper.approach with 100 and includeBias.
     */
    public final void updateAngle(Avatar avatar, float omega, float includeBias, boolean skipSmoothing, float deltaTime, float partialTick, int elapsedFrames, float fph, boolean toggleBurst, SpriteEffect parentEffect) {
        int ordinal = avatar.category.ordinal();
        switch (ordinal) {
            case 555:
                // Applies omega to angle2, then falls into the heading-facing group below.
                angle2 = DialogHelper.approach(omega, 100.0f, includeBias, angle2);
                // falls through
            case 69:
            case 188:
            case 207:
            case 222:
            case 264:
            case 276:
            case 307:
            case 316:
            case 339:
            case 356:
            case 357:
            case 361:
            case 371:
            case 373:
            case 381:
            case 383:
            case 388:
            case 390:
            case 397:
            case 413:
            case 455:
            case 470:
            case 492:
            case 493:
            case 495:
            case 496:
            case 511:
            case 512:
            case 514:
            case 516:
            case 519:
            case 526:
            case 533:
            case 542:
            case 543:
            case 553:
            case 557:
            case 559:
            case 560:
            case 573:
            case 574:
            case 577:
            case 591:
            case 593:
            case 594:
            case 605:
            case 617:
            case 618:
            case 628:
            case 629:
            case 630:
            case 633:
            case 637:
            case 644:
            case 647:
            case 652:
            case 659:
            case 673:
            case 674:
            case 684:
            case 690:
            case 694:
            case 720:
            case 726:
            case 756:
            case 775:
            case 780:
            case 801:
            case 807:
            case 817:
            case 824:
            case 839:
            case 856:
            case 864:
            case 891:
            case 926:
            case 979:
            case 995:
            case 1010:
            case 1014:
            case 1019:
            case 1022:
            case 1023:
            case 1029:
            case 1041:
            case 1050:
            case 1051:
            case 1056: {
                // angle faces a quarter turn past the heading and is wrapped once into [0, 2π].
                // For example, heading 5.5 gives 7.07, which becomes about 0.787.
                if (skipSmoothing) {
                    angle = deltaTime;
                } else {
                    angle = heading;
                }
                float turned = angle + 1.5707964f;
                angle = turned;
                if (turned < 0.0f) {
                    angle = turned + 6.2831855f;
                }
                if (angle > 6.2831855f) {
                    angle = angle - 6.2831855f;
                }
                break;
            }
            case 183:
            case 648:
                // angle2 pulses from 1 up to 4/3 and back every 50 frames.
                angle2 = Math.abs(StatsHelper.sineOf(elapsedFrames % 50 / 50.0f * 3.1415927f)) / 3.0f + 1.0f;
                break;
            case 186:
                // angle ramps from 0 to just under π every 120 frames, then jumps back to 0.
                angle = elapsedFrames % 120 / 120.0f * 3.1415927f;
                break;
            case 198:
            case 531:
            case 668:
                // progress is a sawtooth from 0 to 1/3 that resets once it passes 1/3, and angle2
                // = 1 + progress.
                if ((progress += partialTick) > 0.33333334f) {
                    progress = 0.0f;
                }
                angle2 = progress + 1.0f;
                break;
            case 300:
            case 380:
            case 609:
            case 620:
            case 627:
                // angle2 steps down from 1 to 0.3 over each 15 frames, and fph is applied to angle
                // through DialogHelper.approach.
                angle2 = 1.0f - elapsedFrames % 15 / 20.0f;
                angle = DialogHelper.approach(fph, 100.0f, includeBias, angle);
                break;
            case 364:
            case 375:
            case 697:
            case 796: {
                // cycle runs from 0.2 (12/60) up to about 1.98 over 108 frames, offset by phase.
                // angle2 = 1/min(cycle, 1) falls from 5 to 1 during the first 48 frames. At the
                // start of each cycle a new angle is drawn, except for FADING_FLASHER. A new
                // colour is also set: random for COLOR_FLASHER, white for the others. Past 1 the
                // alpha fades as 2 − cycle, except FADING_FLASHER's, which is random on each call.
                float cycle = (((int) (phase * 108.0f) + elapsedFrames) % 108 + 12) / 60.0f;
                angle2 = 1.0f / Math.min(cycle, 1.0f);
                if (cycle == 0.2f) {
                    if (avatar != Avatar.FADING_FLASHER) {
                        angle = DialogHelper.randomScaled(RNG, 3.1415927f, 2.0f);
                    }
                    if (avatar == Avatar.COLOR_FLASHER) {
                        GameView.toGlColor(colorTarget, Color.rgb(RNG.nextInt(206) + 50, RNG.nextInt(206) + 50, RNG.nextInt(206) + 50));
                    } else {
                        GameView.toGlColor(colorTarget, Color.rgb(255, 255, 255));
                    }
                }
                if (cycle > 1.0f) {
                    if (avatar == Avatar.FADING_FLASHER) {
                        colorTarget[3] = RNG.nextFloat();
                        break;
                    }
                    colorTarget[3] = 2.0f - cycle;
                }
                break;
            }
            case 396:
                // During the first half of a 120-frame cycle offset by phase, angle shakes between
                // −0.15 and 0.15 every three frames; during the second half it rests at 0.
                if ((phase * 120.0f + elapsedFrames) % 120.0f < 60.0f) {
                    angle = elapsedFrames % 6 < 3 ? -0.15f : 0.15f;
                    break;
                }
                angle = 0.0f;
                break;
            case 399:
                // Swings within ±0.5 over 60 frames.
                angle = StatsHelper.sineOf(elapsedFrames % 60 / 60.0f * 3.1415927f * 2.0f) / 2.0f;
                break;
            case 452:
                // Alternates between two opposite fixed angles every 15 frames, offset by phase.
                if ((phase * 30.0f + elapsedFrames) % 30.0f < 15.0f) {
                    angle = -0.44879895f;
                    break;
                }
                angle = 0.44879895f;
                break;
            case 454:
                // Shakes between −0.15 and 0.15 every three frames, with no phase offset.
                angle = elapsedFrames % 6 < 3 ? -0.15f : 0.15f;
                break;
            case 468: {
                // angle counts down from 2 by includeBias/6 per call and resets to 2 on reaching
                // 0. While it is exactly 2 it waits, leaving that value with a 2% chance per call.
                // At includeBias 1 a full sweep takes 12 calls.
                if (angle > 2.0f) {
                    angle = 2.0f;
                }
                float current = angle;
                if (current == 2.0f) {
                    if (RNG.nextFloat() < 0.02f) {
                        angle -= 0.16666667f * includeBias;
                    }
                    break;
                }
                if ((angle = current - 0.16666667f * includeBias) <= 0.0f) {
                    angle = 2.0f;
                }
                break;
            }
            case 518: {
                float currentHeading = heading;
                // side is −π/2 when the heading points between π/2 and 3π/2, otherwise π/2. angle
                // is side scaled by 1 − |progress|, where progress comes from updateAnimation's
                // case 518 on the previous call.
                float side = currentHeading > 1.5707964f && currentHeading < 4.712389f ? -1.5707964f : 1.5707964f;
                angle = (1.0f - Math.abs(progress)) * side;
                break;
            }
            case 556:
            case 622:
                // angle2 steps from 0.5 to 0.95 over each 10 frames.
                angle2 = elapsedFrames % 10 / 20.0f + 0.5f;
                angle = DialogHelper.approach(fph, 100.0f, includeBias, angle);
                break;
            case 561: {
                // A 40-frame sine, shifted by phase and scaled by progress as built in update's
                // case 561.
                float offset = elapsedFrames % 40 / 40.0f * 3.1415927f * 2.0f;
                float amount = progress;
                angle = StatsHelper.sineOf(phase * 3.1415927f * 2.0f + offset) * amount;
                break;
            }
            case 570:
            case 642:
            case 1057: {
                if (skipSmoothing) {
                    angle = deltaTime;
                } else {
                    angle = heading;
                }
                // swing runs from −1 to just under 1 over 60 frames, offset by phase, and is kept
                // in progress. The added term is a triangle of ±0.85·includeBias around the
                // heading, peaking at swing 0 and lowest at ±1. The quarter-turn offset and the
                // wrap are applied afterwards.
                float swing = ((int) (phase * 60.0f) + elapsedFrames) % 60 / 30.0f - 1.0f;
                progress = swing;
                if (swing < 0.0f) {
                    angle = (swing * 2.0f + 1.0f) * 0.85f * includeBias + angle;
                } else {
                    angle = (1.0f - swing * 2.0f) * 0.85f * includeBias + angle;
                }
                float turned = angle + 1.5707964f;
                angle = turned;
                if (turned < 0.0f) {
                    angle = turned + 6.2831855f;
                }
                if (angle > 6.2831855f) {
                    angle = angle - 6.2831855f;
                }
                break;
            }
            case 858:
                // Picks a random flip, then falls through to draw a random angle like the cases
                // that follow, on every call.
                flip = RNG.nextBoolean();
                // falls through
            case 578:
            case 615:
            case 736:
            case 884:
                angle = DialogHelper.randomScaled(RNG, 3.1415927f, 2.0f);
                break;
            case 592:
            case 878:
            case 887:
                // Every call draws both angles again and sets progress to a value below 0.05.
                angle = DialogHelper.randomScaled(RNG, 3.1415927f, 2.0f);
                angle2 = DialogHelper.randomScaled(RNG, 3.1415927f, 2.0f);
                progress = RNG.nextFloat() * 0.05f;
                break;
            case 623: {
                // Faces past the heading like the main group, with angle2 pulsing between 0.25 and
                // 1.25 over 120 frames.
                if (skipSmoothing) {
                    angle = deltaTime;
                } else {
                    angle = heading;
                }
                float turned = angle + 1.5707964f;
                angle = turned;
                if (turned < 0.0f) {
                    angle = turned + 6.2831855f;
                }
                if (angle > 6.2831855f) {
                    angle = angle - 6.2831855f;
                }
                angle2 = (StatsHelper.sineOf(((int) (phase * 120.0f) + elapsedFrames) % 120 / 120.0f * 3.1415927f * 2.0f) + 1.0f) / 2.0f
                        + 0.25f;
                break;
            }
            case 632:
                // The same sawtooth as case 198 at twice the rate, plus fph applied to angle
                // through DialogHelper.approach.
                if ((progress = partialTick * 2.0f + progress) > 0.33333334f) {
                    progress = 0.0f;
                }
                angle2 = progress + 1.0f;
                angle = DialogHelper.approach(fph, 100.0f, includeBias, angle);
                break;
            case 649:
                // angle2 steps from 1 to 1.45 over each 10 frames.
                angle2 = elapsedFrames % 10 / 20.0f + 1.0f;
                break;
            case 653: {
                // With a 10% chance per call, a new angle within ±0.25 is picked. angle2 then
                // moves towards it by a full partialTick per call, whatever the gap, and is held
                // within ±0.5.
                if (RNG.nextFloat() < 0.1f) {
                    if ((angle = (RNG.nextFloat() - 0.5f) / 2.0f) < -0.5f) {
                        angle = -0.5f;
                    }
                    if (angle > 0.5f) {
                        angle = 0.5f;
                    }
                }
                float current = angle2;
                if ((angle2 = Math.signum(angle - current) * partialTick + current) < -0.5f) {
                    angle2 = -0.5f;
                }
                if (angle2 > 0.5f) {
                    angle2 = 0.5f;
                }
                break;
            }
            case 654:
                // With a 10% chance per call, both angles are drawn again within ±0.125.
                if (RNG.nextFloat() < 0.1f) {
                    angle = (RNG.nextFloat() - 0.5f) / 4.0f;
                    float next = angle2 = (RNG.nextFloat() - 0.5f) / 4.0f;
                    if (angle < -0.5f) {
                        angle = -0.5f;
                    }
                    if (angle > 0.5f) {
                        angle = 0.5f;
                    }
                    if (next < -0.5f) {
                        angle2 = -0.5f;
                    }
                    if (angle2 > 0.5f) {
                        angle2 = 0.5f;
                    }
                }
                break;
            case 656: {
                // A new random angle each time the 40-frame cycle wraps. progress counts down from
                // 1 towards 1/40 across the cycle.
                int cycle = elapsedFrames % 40;
                if (cycle < lastFrame % 40) {
                    angle = DialogHelper.randomScaled(RNG, 3.1415927f, 2.0f);
                }
                progress = 1.0f - cycle / 40.0f;
                break;
            }
            case 657:
            case 676: {
                Avatar wanderer = Avatar.RANDOM_WANDERER;
                // RANDOM_WANDERER draws new targets with a 5% chance each per call; the other kind
                // does so only on a burst. angle eases towards targetAngle and progress towards
                // param at rate 0.1.
                boolean newAngle = avatar == wanderer ? RNG.nextFloat() < 0.05f : toggleBurst;
                boolean newTarget = avatar == wanderer ? RNG.nextFloat() < 0.05f : toggleBurst;
                if (newAngle) {
                    targetAngle = DialogHelper.randomScaled(RNG, 3.1415927f, 2.0f);
                }
                if (newTarget) {
                    param = ViewHelpers.randomInRange(RNG, 0.75f, 0.25f);
                }
                if (Math.abs(angle - targetAngle) > 0.01f) {
                    float current = angle;
                    angle = ViewHelpers.scaledOffset(targetAngle, current, 0.1f, includeBias, current);
                }
                if (Math.abs(progress - param) > 0.01f) {
                    float current = progress;
                    progress = ViewHelpers.scaledOffset(param, current, 0.1f, includeBias, current);
                }
                break;
            }
            case 890:
                // Applies fph to angle through DialogHelper.approach, then shares case 663's pulse
                // of angle2 between 2/3 and 1 every 50 frames.
                angle = DialogHelper.approach(fph, 100.0f, includeBias, angle);
                // falls through
            case 663:
                angle2 = Math.abs(StatsHelper.sineOf(elapsedFrames % 50 / 50.0f * 3.1415927f)) / 3.0f + 0.6666667f;
                break;
            case 670:
            case 740:
            case 760:
            case 1033: {
                float chance;
                // Four random targets, each drawn with a 3% chance per call for level_greenstar
                // and 1% otherwise: targetAngle for angle, param for progress, and colorCurrent[0]
                // and colorCurrent[1] as targets for angle2 and colorCurrent[2]. Here the
                // colorCurrent slots serve as extra easing state.
                if (avatar.category == ProfileIcon.level_greenstar) {
                    chance = 0.03f;
                } else {
                    chance = 0.01f;
                }
                if (RNG.nextFloat() < chance) {
                    targetAngle = DialogHelper.randomScaled(RNG, 3.1415927f, 2.0f);
                }
                if (RNG.nextFloat() < chance) {
                    param = ViewHelpers.randomInRange(RNG, 0.75f, 0.25f);
                }
                if (RNG.nextFloat() < chance) {
                    colorCurrent[0] = DialogHelper.randomScaled(RNG, 3.1415927f, 2.0f);
                }
                if (RNG.nextFloat() < chance) {
                    colorCurrent[1] = ViewHelpers.randomInRange(RNG, 0.75f, 0.25f);
                }
                if (Math.abs(angle - targetAngle) > 0.01f) {
                    float current = angle;
                    angle = ViewHelpers.scaledOffset(targetAngle, current, 0.1f, includeBias, current);
                }
                if (Math.abs(progress - param) > 0.01f) {
                    float current = progress;
                    progress = ViewHelpers.scaledOffset(param, current, 0.1f, includeBias, current);
                }
                if (Math.abs(angle2 - colorCurrent[0]) > 0.01f) {
                    float current = angle2;
                    angle2 = ViewHelpers.scaledOffset(colorCurrent[0], current, 0.1f, includeBias, current);
                }
                if (Math.abs(colorCurrent[2] - colorCurrent[1]) > 0.01f) {
                    float current = colorCurrent[2];
                    colorCurrent[2] = ViewHelpers.scaledOffset(colorCurrent[1], current, 0.1f, includeBias, current);
                }
                break;
            }
            case 696:
                // Swings within ±π/2 over 120 frames.
                angle = StatsHelper.sineOf(elapsedFrames % 120 / 120.0f * 3.1415927f * 2.0f) * 3.1415927f / 2.0f;
                break;
            case 702:
            case 704:
                // 20° for five frames, then 0 for five frames.
                angle = elapsedFrames % 10 < 5 ? StatsHelper.degreesToRadians(20.0f) : 0.0f;
                break;
            case 717:
            case 730:
            case 779:
            case 791:
            case 808:
            case 828:
            case 859:
            case 1008: {
                // Two damped springs pulling angle and angle2 towards 1, kicked alternately.
                float currentAngle = angle;
                float velocity = progress;
                // On each call the pull 1 − x − 0.04·v is added to the velocity: progress for
                // angle and param for angle2. x then moves by 0.9·partialTick·velocity. Dropping
                // below 0 mirrors both the position and the velocity.
                float pullX = 1.0f - currentAngle - 0.04f * velocity;
                float currentAngle2 = angle2;
                float velocity2 = param;
                float pullY = 1.0f - currentAngle2 - 0.04f * velocity2;
                // The timed drifters create their own burst whenever their 25-frame cycle, offset
                // by phase, wraps.
                if (avatar == Avatar.TIMED_DRIFTER_1 || avatar == Avatar.TIMED_DRIFTER_2) {
                    int offset = (int) (phase * 25.0f);
                    toggleBurst = (elapsedFrames + offset) % 25 < (lastFrame + offset) % 25;
                }
                // A burst kicks one of the two springs by 5.5, and flip makes the kicks alternate
                // between them.
                if (toggleBurst) {
                    boolean flipped = flip;
                    if (flipped) {
                        progress = velocity + 5.5f;
                    } else {
                        param = velocity2 + 5.5f;
                    }
                    flip = !flipped;
                }
                float nextVelocity = progress + pullX;
                progress = nextVelocity;
                float nextVelocity2 = param + pullY;
                param = nextVelocity2;
                float nextAngle = nextVelocity * partialTick * 0.9f + currentAngle;
                angle = nextAngle;
                float nextAngle2 = nextVelocity2 * partialTick * 0.9f + currentAngle2;
                angle2 = nextAngle2;
                if (nextAngle < 0.0f) {
                    angle = -nextAngle;
                    progress = -nextVelocity;
                }
                if (nextAngle2 < 0.0f) {
                    angle2 = -nextAngle2;
                    param = -nextVelocity2;
                }
                break;
            }
            case 743:
                // ±1, switching every 30 frames.
                if (elapsedFrames % 60 < 30) {
                    angle = 1.0f;
                    break;
                }
                angle = -1.0f;
                break;
            case 744:
            case 747:
            case 770:
                // Every call sets angle2 to a value from 0.8 to 1.2, keeps its random part in
                // progress, and draws a new angle.
                angle2 = (progress = RNG.nextFloat() * 0.4f) + 0.8f;
                angle = DialogHelper.randomScaled(RNG, 3.1415927f, 2.0f);
                break;
            case 803:
                // With chance includeBias/15 per call, both angles, progress and colorCurrent[2]
                // are drawn again at once.
                if (RNG.nextFloat() < includeBias * 0.06666667f) {
                    angle = DialogHelper.randomScaled(RNG, 3.1415927f, 2.0f);
                    progress = ViewHelpers.randomInRange(RNG, 0.75f, 0.25f);
                    angle2 = DialogHelper.randomScaled(RNG, 3.1415927f, 2.0f);
                    colorCurrent[2] = ViewHelpers.randomInRange(RNG, 0.75f, 0.25f);
                }
                break;
            case 811: {
                // progress runs through [−1, 1] at 3 per unit of partialTick. Each wrap picks a
                // random angle2 and sets angle to its negative.
                float next = 3.0f * partialTick + progress;
                progress = next;
                if (next > 1.0f) {
                    progress = next - 2.0f;
                    angle = -(angle2 = DialogHelper.randomScaled(RNG, 3.1415927f, 2.0f));
                }
                break;
            }
            case 813:
            case 819:
            case 1009:
            case 1015:
                break;
            case 815:
            case 1028:
                progress = ViewHelpers.randomInRange(RNG, 0.6f, 0.5f);
                break;
            case 816: {
                // param counts down from 2 by 0.025·includeBias and restarts at 2 once below 0.25.
                // Above 1, progress = 1/((param − 1)·9 + 1), which is 0.1 at param 2 and about
                // 0.18 at 1.5. At or below 1, DialogHelper.mulAdd(1, param, 9, 1) gives progress.
                if ((param -= 0.025f * includeBias) < 0.25f) {
                    param = 2.0f;
                }
                float current = param;
                if (current <= 1.0f) {
                    progress = DialogHelper.mulAdd(1.0f, current, 9.0f, 1.0f);
                    break;
                }
                progress = 1.0f / ((current - 1.0f) * 9.0f + 1.0f);
                break;
            }
            case 818:
                // Wanders: with a 5% chance per call a new random target is drawn, and angle eases
                // towards it at rate 0.2.
                if (RNG.nextFloat() < 0.05f) {
                    targetAngle = DialogHelper.randomScaled(RNG, 3.1415927f, 2.0f);
                }
                if (Math.abs(angle - targetAngle) > 0.01f) {
                    float current = angle;
                    angle = ViewHelpers.scaledOffset(targetAngle, current, 0.2f, includeBias, current);
                }
                break;
            case 823:
                // With a parent, the target is the direction to the parent plus a quarter turn,
                // and angle is shifted by a turn when it is more than π away so the easing takes
                // the short way. Without a parent it wanders like case 818.
                if (parentEffect != null) {
                    float dx = parentEffect.originX - originX;
                    float target = targetAngle = StatsHelper.atan2Angle(parentEffect.originY - originY, dx) + 1.5707964f;
                    float current = angle;
                    float difference = current - target;
                    if (difference > 3.1415927f) {
                        angle = current - 6.2831855f;
                    } else if (difference < -3.1415927f) {
                        angle = current + 6.2831855f;
                    }
                } else if (RNG.nextFloat() < 0.05f) {
                    targetAngle = DialogHelper.randomScaled(RNG, 3.1415927f, 2.0f);
                }
                if (Math.abs(angle - targetAngle) > 0.01f) {
                    float current = angle;
                    angle = ViewHelpers.scaledOffset(targetAngle, current, 0.2f, includeBias, current);
                }
                break;
            case 834:
                // Only a burst draws a new angle.
                if (toggleBurst) {
                    angle = DialogHelper.randomScaled(RNG, 3.1415927f, 2.0f);
                }
                break;
            case 845:
                // A full sine within ±1 over 60 frames, offset by phase.
                angle = StatsHelper.sineOf((phase * 60.0f + elapsedFrames) % 60.0f / 60.0f * 3.1415927f * 2.0f);
                break;
            case 860: {
                if (parentEffect != null) {
                    // progress is a phase that turns twice as fast when there is a parent. angle2
                    // = 1 + (sin + 1)/4 lies in [1, 1.5].
                    progress = 10.0f * partialTick + progress;
                } else {
                    progress = 5.0f * partialTick + progress;
                }
                float current = progress;
                if (current >= 6.2831855f) {
                    progress = current - 6.2831855f;
                }
                angle2 = (StatsHelper.sineOf(progress) + 1.0f) / 4.0f + 1.0f;
                break;
            }
            case 861:
            case 1021:
                // With a parent, angle eases towards facing it directly, without the quarter turn
                // of case 823. Without a parent, angle is given fph, which update sets to −1.5 for
                // these categories.
                if (parentEffect != null) {
                    float dx = parentEffect.originX - originX;
                    float direction = StatsHelper.atan2Angle(parentEffect.originY - originY, dx);
                    targetAngle = direction;
                    float current = angle;
                    float difference = current - direction;
                    if (difference > 3.1415927f) {
                        angle = current - 6.2831855f;
                    } else if (difference < -3.1415927f) {
                        angle = current + 6.2831855f;
                    }
                    if (Math.abs(angle - direction) > 0.01f) {
                        float wrapped = angle;
                        angle = ViewHelpers.scaledOffset(targetAngle, wrapped, 0.2f, includeBias, wrapped);
                    }
                    break;
                }
                angle = DialogHelper.approach(fph, 100.0f, includeBias, angle);
                break;
            case 872:
                // A new random small angle on every call, within about ±0.185.
                angle = (RNG.nextFloat() + -0.5f) * 0.36959913f;
                break;
            case 880: {
                // progress runs from 0 to 1 at partialTick/param per call, where param is a random
                // factor from 0.5 to 1.5. At 1, the previous vector in colorCurrent[0..1] moves
                // into slots 2..3, and a new vector of length 0.25 in a random direction takes its
                // place.
                float current = progress;
                if (current >= 1.0f) {
                    progress = 0.0f;
                    param = RNG.nextFloat() + 0.5f;
                    float direction = DialogHelper.randomScaled(RNG, 3.1415927f, 2.0f);
                    colorCurrent[2] = colorCurrent[0];
                    colorCurrent[3] = colorCurrent[1];
                    colorCurrent[0] = StatsHelper.cosineOf(direction) * 0.25f;
                    colorCurrent[1] = StatsHelper.sineOf(direction) * 0.25f;
                    break;
                }
                progress = partialTick / param + current;
                break;
            }
            case 886:
                // Draws a new angle on every call while mode is 1.
                if (mode == 1) {
                    angle = DialogHelper.randomScaled(RNG, 3.1415927f, 2.0f);
                }
                break;
            case 925: {
                float currentHeading = heading;
                boolean facingRight;
                // flip is true when the heading points into the right half. progress sweeps at 2π
                // per unit of partialTick towards +30°, or towards −30° when facing left, and
                // jumps to the opposite limit on passing it. angle copies progress.
                if (currentHeading > 1.5707964f && currentHeading < 4.712389f) {
                    facingRight = false;
                } else {
                    facingRight = true;
                }
                flip = facingRight;
                if (facingRight) {
                    if ((progress = 3.1415927f * partialTick * 2.0f + progress) > StatsHelper.degreesToRadians(30.0f)) {
                        progress = -StatsHelper.degreesToRadians(30.0f);
                    }
                } else if ((progress -= 3.1415927f * partialTick * 2.0f) < -StatsHelper.degreesToRadians(30.0f)) {
                    progress = StatsHelper.degreesToRadians(30.0f);
                }
                angle = progress;
                break;
            }
            case 928:
            case 977:
                angle = DialogHelper.randomScaled(RNG, 3.1415927f, 2.0f);
                break;
            case 983: {
                // progress loops through [−1, 1] at 4 per unit of partialTick, and param =
                // |progress| − 0.5 lies in [−0.5, 0.5]. angle counts from 0 to 2: past 2 it wraps
                // and toggles flip, between 1 and 2 flip is random on each call, and below 1 flip
                // is false.
                float next = 4.0f * partialTick + progress;
                progress = next;
                if (next > 1.0f) {
                    progress = next - 2.0f;
                }
                param = Math.abs(progress) - 0.5f;
                float nextAngle = angle + partialTick;
                angle = nextAngle;
                if (nextAngle > 2.0f) {
                    angle = nextAngle - 2.0f;
                    flip ^= true;
                    break;
                }
                if (nextAngle > 1.0f) {
                    flip = RNG.nextBoolean();
                    break;
                }
                flip = false;
                break;
            }
            case 984: {
                // A burst drops the interval in param to 0.01. It then grows by partialTick/16 per
                // call, up to 1/3. Each time progress passes the interval a new angle and colour
                // are drawn, so a burst gives rapid flashes that slow to one every third of a
                // unit.
                if (toggleBurst) {
                    param = 0.01f;
                }
                float interval = param;
                if (interval < 0.33333334f) {
                    param = partialTick / 16.0f + interval;
                }
                if (param > 0.33333334f) {
                    param = 0.33333334f;
                }
                float next = progress + partialTick;
                progress = next;
                float limit = param;
                if (next > limit) {
                    progress = next - limit;
                    angle = DialogHelper.randomScaled(RNG, 3.1415927f, 2.0f);
                    GameView.toGlColor(colorTarget, Color.rgb(RNG.nextInt(206) + 50, RNG.nextInt(206) + 50, RNG.nextInt(206) + 50));
                }
                break;
            }
            case 997: {
                // targetAngle is a random value in [0, 1), drawn again with a 5% chance per call,
                // and approached with rate 2.
                if (RNG.nextFloat() < 0.05f) {
                    targetAngle = RNG.nextFloat();
                }
                float current = angle;
                angle = DialogHelper.approach(targetAngle, 2.0f, includeBias, current);
                break;
            }
            case 1020: {
                // progress loops through [0, 1]. angle stays 0 during the first half and ramps
                // from 0 to π during the second.
                float next = progress + partialTick;
                progress = next;
                if (next > 1.0f) {
                    progress = next - 1.0f;
                }
                float current = progress;
                if (current < 0.5f) {
                    angle = 0.0f;
                    break;
                }
                angle = (current - 0.5f) * 2.0f * 3.1415927f;
                break;
            }
            default:
                // Categories without a case of their own here use the fph and omega chosen in
                // update.
                angle = DialogHelper.approach(fph, 100.0f, includeBias, angle);
                angle2 = DialogHelper.approach(omega, 100.0f, includeBias, angle2);
                break;
        }
    }

    /**
     * update calls this with deltaTime = partialTick and timeScale = includeBias. Each case only
     * toggles flip, apart from the colour pick in cases 729/762 and the counters in cases 821 and
     * 837.
     */
    public final void updateToggles(Avatar avatar, float deltaTime, float timeScale, int elapsedFrames, boolean toggleBurst) {
        int ordinal = avatar.category.ordinal();
        switch (ordinal) {
            case 66:
            case 604:
            case 671:
            case 695:
            case 696:
            case 1051:
                // Toggles with chance 1/15 per call, regardless of the time step.
                if (RNG.nextFloat() < 0.06666667f) {
                    flip ^= true;
                }
                break;
            case 69:
            case 400:
            case 605:
            case 690:
                // Toggles once each time the 30-frame cycle wraps; the next two cases do the same
                // every 5 and every 60 frames.
                if (elapsedFrames % 30 < lastFrame % 30) {
                    flip ^= true;
                }
                break;
            case 512:
                if (elapsedFrames % 5 < lastFrame % 5) {
                    flip ^= true;
                }
                break;
            case 519:
                if (elapsedFrames % 60 < lastFrame % 60) {
                    flip ^= true;
                }
                break;
            case 667:
                // The chance per call is (4·progress + 2)/60, so progress 1 gives 1/10.
                if (RNG.nextFloat() < (progress * 4.0f + 2.0f) / 60.0f) {
                    flip ^= true;
                }
                break;
            case 729:
            case 762:
                if (RNG.nextFloat() < 0.06666667f) {
                    // A colour is picked only while flip is false, just before it turns true, so
                    // each new colour appears as flip switches on.
                    if (!flip) {
                        // Pick a non-black primary/secondary colour from three bits.
                        int bits;
                        // nextInt(7) yields 0 to 6 and 0 is rejected, so any combination of one or
                        // two channels can appear, but never all three.
                        do {
                            bits = RNG.nextInt(7);
                        } while (bits == 0);
                        float red = (bits & 1) == 1 ? 1.0f : 0.0f;
                        colorTarget[0] = red;
                        colorTarget[1] = (bits & 2) == 2 ? 1.0f : 0.0f;
                        colorTarget[2] = (bits & 4) != 4 ? 0.0f : 1.0f;
                    }
                    flip ^= true;
                }
                break;
            case 821: {
                float next = progress + deltaTime;
                progress = next;
                if (next > 1.0f) {
                    progress = next - 1.0f;
                }
                // progress loops through [0, 1]. The chance per call, (sin(2π·progress) +
                // 1)·10/2/60, ranges from 0 to 1/6 and is scaled by timeScale.
                float rate = (StatsHelper.sineOf(progress * 3.1415927f * 2.0f) + 1.0f) * 10.0f / 2.0f / 60.0f;
                if (RNG.nextFloat() < rate * timeScale) {
                    flip ^= true;
                }
                break;
            }
            case 837:
                // progress counts down by timeScale. Once it is below 0.5, flip toggles and a new
                // count from 3 to 8 is drawn.
                if ((progress -= timeScale * 1.0f) < 0.5f) {
                    flip ^= true;
                    progress = RNG.nextInt(6) + 3;
                }
                break;
            case 864:
                // Toggles once per burst.
                if (toggleBurst) {
                    flip ^= true;
                }
                break;
            case 960:
                // Toggles with chance 1/10 per call.
                if (RNG.nextFloat() < 0.1f) {
                    flip ^= true;
                }
                break;
            default:
                break;
        }
    }
}
