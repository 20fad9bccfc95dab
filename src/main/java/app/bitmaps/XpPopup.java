package app.bitmaps;

/**
 * What one XP popup shows: the XP gained, the difficulty (counted from 1) and the multiplier.
 */
public final class XpPopup {
    public final int xp;
    public final int difficulty;
    public final float multiplier;

    public XpPopup(int xp, int difficulty, float multiplier) {
        this.xp = xp;
        this.difficulty = difficulty;
        this.multiplier = multiplier;
    }
}
