package app.game;

import android.graphics.Color;

import java.util.Locale;

/**
 * Shared small conversions: clock readings and expiry times, player names and chat text, blob
 * colours and the default level colours.
 */
public final class TimeUtil {

    /** The default level colour, white in RGB 3-3-2, as a one-entry level colour list. */
    public static final byte[] DEFAULT_LEVEL_COLORS = {(byte) 0xFF};
    public static final byte[] DEFAULT = DEFAULT_LEVEL_COLORS;
    public static final byte[] DEFAULT_BYTES = DEFAULT_LEVEL_COLORS;
    public static final byte[] defaultBytes = DEFAULT_LEVEL_COLORS;
    public static final byte[] defaults = DEFAULT_LEVEL_COLORS;
    public static final byte[] rgb332Colors = DEFAULT_LEVEL_COLORS;
    public static final byte[] emptyBytes = DEFAULT_LEVEL_COLORS;
    /** No decoration. */
    public static final byte[] EMPTY = new byte[0];
    public static final char[] hexDigits = "0123456789ABCDEF".toCharArray();

    /** The World Cup event period (UTC milliseconds): 11 June to 19 July 2026. */
    public static final long WC_START = 1781136000000L;
    public static final long WC_END = 1784505600000L;

    /** Longest name a player, pet, clan or game may have. */
    public static final int MAX_NAME_LENGTH = 16;

    private static long startNanos = System.nanoTime();
    private static volatile int syncedVersion;

    private TimeUtil() {
    }

    // ---- clock ----

    /** Milliseconds of a System.nanoTime() reading. */
    public static long nanosToMillis(long nanos) {
        return nanos / 1000000L;
    }

    public static long toMillis(long nanos) {
        return nanosToMillis(nanos);
    }

    public static long fromNanoTime(long nanos) {
        return nanosToMillis(nanos);
    }

    public static long fromNanos(long nanos) {
        return nanosToMillis(nanos);
    }

    public static long formatHoursMinutesSeconds(long nanos) {
        return nanosToMillis(nanos);
    }

    public static long scaleNanos(long nanos) {
        return nanos;
    }

    /** Milliseconds since setStartTime (or class load) of a System.nanoTime() reading. */
    public static long adjustedMillis(long nanos) {
        return nanosToMillis(nanos - startNanos);
    }

    public static void setStartTime(long nanos) {
        startNanos = nanos;
    }

    /** A span in milliseconds, in seconds (the unit of the delta the worlds' ticks advance by). */
    public static float duration(int millis) {
        return millis / 1000.0F;
    }

    /** Whether now (wall clock) lies in [start, end). */
    public static boolean isWithin(long start, long end) {
        long now = System.currentTimeMillis();
        return now >= start && now < end;
    }

    /** Keeps the client version the peer reported. */
    public static void sync(int clientVersion) {
        syncedVersion = clientVersion;
    }

    /** A packet's seconds-left value as an expiry time in ms; 0 or less means none. */
    public static long toAbsolute(int secondsLeft, long now) {
        return secondsLeft > 0 ? now + secondsLeft * 1000L : 0L;
    }

    public static long fromPacketTime(int secondsLeft, long now) {
        return toAbsolute(secondsLeft, now);
    }

    public static long expirationTime(int secondsLeft, long now) {
        return toAbsolute(secondsLeft, now);
    }

    public static long toExpirationMS(int secondsLeft, long now) {
        return toAbsolute(secondsLeft, now);
    }

    public static long toExpiration(int secondsLeft, long now) {
        return toAbsolute(secondsLeft, now);
    }

    /** An expiry time in ms as the seconds left for a packet; 0 once past. */
    public static int toRelative(long expiry, long now) {
        return (int) Math.max(0L, (expiry - now) / 1000L);
    }

    public static int toPacketTime(long expiry, long now) {
        return toRelative(expiry, now);
    }

    public static int remainingSeconds(long expiry, long now) {
        return toRelative(expiry, now);
    }

    /** A server expiry time moved onto this device's clock by the measured offset. */
    public static long toLocalTime(long serverTime, long offset) {
        return serverTime + offset;
    }

    // ---- names and text ----

    /** A name is valid when, trimmed, it has 1 to MAX_NAME_LENGTH characters and no control characters. */
    public static boolean isValidName(String name) {
        if (name == null)
            return false;
        String trimmed = name.trim();
        if (trimmed.isEmpty() || trimmed.length() > MAX_NAME_LENGTH)
            return false;
        for (int i = 0; i < trimmed.length(); i++)
            if (Character.isISOControl(trimmed.charAt(i)))
                return false;
        return true;
    }

    public static boolean isValid(String name) {
        return isValidName(name);
    }

    /** The text without control characters (line breaks included) and outer spaces. */
    public static String filterText(String text) {
        if (text == null)
            return "";
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isISOControl(c))
                builder.append(c);
        }
        return builder.toString().trim();
    }

    public static String formatMessage(String text) {
        return filterText(text);
    }

    public static String emptyBytes(String text) {
        return filterText(text);
    }

    /** A name as typed, made fit to send: filtered and cut to MAX_NAME_LENGTH. */
    public static String sanitizeName(String name) {
        String filtered = filterText(name);
        return filtered.length() > MAX_NAME_LENGTH ? filtered.substring(0, MAX_NAME_LENGTH) : filtered;
    }

    public static String sanitize(String name) {
        return sanitizeName(name);
    }

    public static String cleanName(String name) {
        return sanitizeName(name);
    }

    public static String normalize(String name) {
        return sanitizeName(name);
    }

    /** The template with the argument in its first %s (or appended when there is none). */
    public static String format(String template, String argument) {
        return template.contains("%s") ? String.format(Locale.getDefault(), template, argument) : argument + " " + template;
    }

    public static boolean isRightToLeft(char c) {
        byte direction = Character.getDirectionality(c);
        return direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT
                || direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
    }

    /** An IPv4 address held in an int (first octet highest) as dotted text. */
    public static String formatAddress(int address) {
        return ((address >>> 24) & 255) + "." + ((address >>> 16) & 255) + "." + ((address >>> 8) & 255) + "." + (address & 255);
    }

    /** The first length bytes as hex pairs. */
    public static String formatBytes(byte[] data, int length) {
        StringBuilder builder = new StringBuilder(length * 3);
        for (int i = 0; i < length && i < data.length; i++) {
            int value = data[i] & 255;
            builder.append(hexDigits[value >>> 4]).append(hexDigits[value & 15]).append(' ');
        }
        return builder.toString().trim();
    }

    // ---- hashing ----

    /** Spreads the bits of a value (a murmur finaliser), for seeds and checks. */
    public static int mix(int value) {
        value ^= value >>> 16;
        value *= 0x85EBCA6B;
        value ^= value >>> 13;
        value *= 0xC2B2AE35;
        value ^= value >>> 16;
        return value;
    }

    public static int hash(int value) {
        return mix(value);
    }

    public static int hash(byte value) {
        return mix(value);
    }

    /** The bit flag of a role number. */
    public static int codeFor(int role) {
        return 1 << role;
    }

    /** An id with -1 meaning none kept as -1, and any other negative made 0. */
    public static int normalizeId(int id) {
        return id < -1 ? 0 : id;
    }

    /** A rating limit rounded down to a step of 50, at least 100. */
    public static int normalizeRating(int rating) {
        return Math.max(100, rating / 50 * 50);
    }

    // ---- colours ----

    /** A blob colour: the colour made opaque. */
    public static int normalizeColor(int color) {
        return color | 0xFF000000;
    }

    public static int fromSeed(int seed) {
        return normalizeColor(seed);
    }

    public static int toColor(int color) {
        return normalizeColor(color);
    }

    public static int toBlobColor(int color) {
        return normalizeColor(color);
    }

    public static int toColorIndex(int color) {
        return normalizeColor(color);
    }

    public static int colorToBytes(int color) {
        return normalizeColor(color);
    }

    /** A background colour: the colour at half opacity. */
    public static int toBackgroundColor(int color) {
        return (color & 0x00FFFFFF) | 0x80000000;
    }

    public static int toProfileBackgroundColor(int color) {
        return toBackgroundColor(color);
    }

    public static int extractRgb(int color) {
        return color & 0x00FFFFFF;
    }

    /** The colour packed in one byte as RGB 3-3-2. */
    public static byte encodeColor(int color) {
        return (byte) ((Math.round(Color.red(color) / 255f * 7f) << 5) | (Math.round(Color.green(color) / 255f * 7f) << 2)
                | Math.round(Color.blue(color) / 255f * 3f));
    }

    public static int toColorCode(int color) {
        return encodeColor(color) & 255;
    }

    /** The colour with each channel scaled by factor (alpha kept). */
    private static int scale(int color, float factor) {
        return Color.argb(Color.alpha(color), Math.min(255, (int) (Color.red(color) * factor)),
                Math.min(255, (int) (Color.green(color) * factor)), Math.min(255, (int) (Color.blue(color) * factor)));
    }

    /** A darker shade, for borders and shadows. */
    public static int darken(int color) {
        return scale(color, 0.7f);
    }

    public static int darkerColor(int color) {
        return darken(color);
    }

    /** The flag with only bit n set, for bit sets indexed by an enum's ordinal. */
    public static int bit(int n) {
        return 1 << n;
    }

    public static int getBorderColor(int color) {
        return darken(color);
    }

    public static int toShadeColor(int color) {
        return darken(color);
    }

    public static int iconOf(int color) {
        return darken(color);
    }

    public static int contrast(int color) {
        return darken(color);
    }

    /** A lighter tint, halfway to white. */
    public static int tint(int color) {
        return Color.argb(Color.alpha(color), (Color.red(color) + 255) / 2, (Color.green(color) + 255) / 2,
                (Color.blue(color) + 255) / 2);
    }
}
