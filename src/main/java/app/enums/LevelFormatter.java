package app.enums;

import app.game.GuildRank;
import app.game.ServerCapacity;
import app.game.XpCurve;

/**
 * Levels from XP (the XpCurve curves), clan rank order, scaled amounts, and the small setting
 * bytes that are kept inside their range.
 */
public final class LevelFormatter {

    private LevelFormatter() {
    }

    // ---- levels ----

    /** The level reached with that much XP. */
    public static int levelOf(long xp) {
        return XpCurve.levelFor(xp);
    }

    public static int levelFor(long xp) {
        return levelOf(xp);
    }

    public static int levelForXp(long xp) {
        return levelOf(xp);
    }

    public static int levelFromXp(long xp) {
        return levelOf(xp);
    }

    public static int getLevel(long xp) {
        return levelOf(xp);
    }

    public static int indexOf(long xp) {
        return levelOf(xp);
    }

    public static int format(long xp) {
        return levelOf(xp);
    }

    public static int format(int xp) {
        return levelOf(xp);
    }

    /** The XP at which a level starts. */
    public static long thresholdOf(int level) {
        return XpCurve.xpForLevel(level);
    }

    public static long xpThreshold(int level) {
        return thresholdOf(level);
    }

    public static long getXpForLevel(int level) {
        return thresholdOf(level);
    }

    /** The slower curve: clans, and players in level mode 2. */
    public static long xpThresholdAlt(int level) {
        return XpCurve.xpForLevelSlow(level);
    }

    public static long getClanXpForLevel(int level) {
        return xpThresholdAlt(level);
    }

    /** Power order, lowest to highest: initiate 1, member 2, elder 3, admin 4, diamond 5, leader 6; else 0. */
    public static int rankOrder(GuildRank rank) {
        if (rank == GuildRank.initiate) return 1;
        if (rank == GuildRank.member) return 2;
        if (rank == GuildRank.elder) return 3;
        if (rank == GuildRank.admin) return 4;
        if (rank == GuildRank.diamond) return 5;
        if (rank == GuildRank.leader) return 6;
        return 0;
    }

    // ---- amounts and times ----

    /** An amount sent as a short, in thousands. */
    public static long decodeAmount(short scaled) {
        return scaled * 1000L;
    }

    public static long decodeAmount(int scaled) {
        return scaled * 1000L;
    }

    public static long encodeAmount(long amount) {
        return Math.min(Short.MAX_VALUE, amount / 1000L);
    }

    /** A time in milliseconds sent as whole seconds in a short. */
    public static short encodeTime(long millis) {
        return (short) Math.min(Short.MAX_VALUE, Math.max(0L, millis / 1000L));
    }

    // ---- setting bytes ----

    /** A split preference: a ServerCapacity ordinal, anything else 0. */
    public static byte sanitizeSplit(byte split) {
        return split >= 0 && split < ServerCapacity.VALUES.length ? split : 0;
    }

    public static byte fromIndex(byte split) {
        return sanitizeSplit(split);
    }

    public static byte fromId(byte split) {
        return sanitizeSplit(split);
    }

    /** A two-bit level format or level setting: 0 to 3, anything else 0. */
    public static byte format(byte value) {
        return value >= 0 && value < 4 ? value : 0;
    }

    public static byte fromByte(byte value) {
        return format(value);
    }

    public static byte toLevel(byte value) {
        return format(value);
    }
}
