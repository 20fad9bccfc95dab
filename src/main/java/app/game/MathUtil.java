package app.game;

import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class MathUtil {
    public static final int ZERO;

    static {
        ZERO = 0;
        Logger.getLogger(MathUtil.class.getName());
        Level level = Level.WARNING;
        Executors.newSingleThreadScheduledExecutor();
    }

    public static float lerp(float alpha, float prev, float current) {
        // Alpha 0 gives prev and 1 gives current; alpha 0.25 between 0 and 8 gives 2. Alpha is not
        // clamped.
        return alpha * current + (1 - alpha) * prev;
    }

    /**
     * Like {@link #lerp} but clamps {@code alpha} to {@code [0, 1]} so
     * the result cannot exit the {@code [prev, current]} segment.
     */
    public static float lerpClamped(float alpha, float prev, float current) {
        if (alpha < 0f) {
            alpha = 0f;
        }
        if (alpha > 1f) {
            alpha = 1f;
        }
        return alpha * current + (1 - alpha) * prev;
    }

    /** Keeps a stance byte in {@code [0, 4)}; anything else becomes {@link Stance#HIGH}'s code. */
    public static byte clampStance(byte s) {
        // Out-of-range bytes map to 2 here, unlike Stance.fromCode, which maps them to LOW.
        return (s >= 0 && s < 4) ? s : Stance.HIGH.getCode();
    }

    /** Keeps a small index in {@code [0, 6)}; anything else becomes 0. */
    public static byte toSmallIndex(int s) {
        // Example: 5 stays 5, while 6 and −1 both become 0.
        return (s >= 0 && s < 6) ? (byte) s : 0;
    }

    /** Zero or negative input gives 0 instead of NaN. */
    public static float safeSqrt(float f) {
        return f <= 0 ? 0 : (float) Math.sqrt(f);
    }

    /** A cell's size for its mass: sizes are square roots of masses. */
    public static float massToSize(float mass) {
        return safeSqrt(mass);
    }

    /** A base of zero or less gives 0 whatever the exponent. */
    public static float safePow(float b, float p) {
        return b <= 0 ? 0 : (float) Math.pow(b, p);
    }

    public static float cosine(float f) {
        return (float) Math.cos(f);
    }

    public static float sine(float f) {
        return (float) Math.sin(f);
    }

    /** Keeps v within [min, max]. */
    public static float clamp(float v, float min, float max) {
        return v < min ? min : (v > max ? max : v);
    }

    /** Keeps v within [min, max]. */
    public static int clampInt(int v, int min, int max) {
        return v < min ? min : (v > max ? max : v);
    }

    public static float angleOf(float y, float x) {
        return (float) Math.atan2(y, x);
    }

    /** The x of the point at distance from centerX along angle. */
    public static float offsetX(float angle, float distance, float centerX) {
        return (float) Math.cos(angle) * distance + centerX;
    }

    /** The y of the point at distance from centerY along angle. */
    public static float offsetY(float angle, float distance, float centerY) {
        return (float) Math.sin(angle) * distance + centerY;
    }

    /** (value - center) * scale / distance: a speed outward from the centre. */
    public static float scaledDelta(float value, float center, float scale, float distance) {
        return (value - center) * scale / distance;
    }

}
