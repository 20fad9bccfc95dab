/*
 * Holds a colored circle whose type picks its fill and stroke colors and a home point. The home
 * point is given as fractions of a side length and changes with the game mode. init sets these,
 * then resets the underlying Circle at that point with DEFAULT_SIZE. advance only returns the
 * circle to its home point, so it never drifts away on its own. Cells sort by descending score,
 * then by descending tieBreak.
 */
package app.game;

public class ColoredCell extends Circle implements Comparable<ColoredCell> {

    /**
     * The radius init resets every cell to: the square root of 30, computed through
     * MathUtil.safeSqrt.
     */
    public static final float DEFAULT_SIZE = MathUtil.safeSqrt(30.0F);
    /**
     * score and tieBreak drive compareTo. init zeroes score, tieBreak and layer but leaves
     * slotCount as it was.
     */
    public int fillColor, strokeColor, type, score, tieBreak, layer, slotCount;

    public ColoredCell() {

    }

    public ColoredCell(String identifier, int type, float size, GameMode mode) {
        this.init(identifier, type, size, mode);
    }

    @Override
    public boolean advance(float delta) {
        // Snaps back to the home point on every step and always reports true, so the cell stays
        // put.
        this.resetPosition();
        return true;
    }

    /**
     * Example: type 1 with size 200 gives a home of (200, 100) in SOCCER and (100, 30) in X20.
     */
    public void init(String identifier, int type, float size, GameMode mode) {
        this.type = type;
        this.tieBreak = this.score = this.layer = 0;
        // Other types keep their colors and current position
        switch (type) {
            case 0:
                this.fillColor = 0xff0000e1;
                this.strokeColor = 0xff0000ff;
                if (mode == GameMode.SOCCER) {
                    this.targetX = 0.0F * size;
                    this.targetY = 0.5F * size;
                } else if (mode == GameMode.X) {
                    this.targetX = 0.25F * size;
                    this.targetY = 0.5F * size;
                } else if (mode == GameMode.X20) {
                    this.targetX = 0.5F * size;
                    this.targetY = 0.85F * size;
                } else {
                    this.targetX = 0.1F * size;
                    this.targetY = 0.1F * size;
                }
                break;
            case 1:
                this.fillColor = 0xff00e100;
                this.strokeColor = 0xff00ff00;
                if (mode == GameMode.SOCCER) {
                    this.targetX = 1.0F * size;
                    this.targetY = 0.5F * size;
                } else if (mode == GameMode.X) {
                    this.targetX = 0.75F * size;
                    this.targetY = 0.5F * size;
                } else if (mode == GameMode.X20) {
                    this.targetX = 0.5F * size;
                    this.targetY = 0.15F * size;
                } else {
                    this.targetX = 0.9F * size;
                    this.targetY = 0.9F * size;
                }
                break;
            case 2:
                this.fillColor = 0xffb10000;
                this.strokeColor = 0xffcf0000;
                if (mode == GameMode.X) {
                    this.targetX = 0.5F * size;
                    this.targetY = 0.25F * size;
                } else {
                    this.targetX = 0.9F * size;
                    this.targetY = 0.1F * size;
                }
                break;
            case 3:
                this.fillColor = 0xff00e1e1;
                this.strokeColor = 0xff00ffff;
                if (mode == GameMode.X) {
                    this.targetX = 0.5F * size;
                    this.targetY = 0.75F * size;
                } else {
                    this.targetX = 0.1F * size;
                    this.targetY = 0.9F * size;
                }
                break;
            // In mode X, type -1 sits at x = size, y = 0; in every other mode it sits at the
            // middle of the area.
            case -1:
                this.fillColor = 0xffcccccc;
                this.strokeColor = 0xffffffff;
                if (mode == GameMode.X) {
                    this.targetX = size;
                    this.targetY = 0.0F;
                } else {
                    this.targetX = 0.5F * size;
                    this.targetY = 0.5F * size;
                }
                break;
        }
        // Runs after the switch for every type, so even types with no case get their radius reset
        // to DEFAULT_SIZE.
        super.reset(this.targetX, this.targetY, DEFAULT_SIZE);
    }

    @Override
    public int compareTo(ColoredCell other) {
        // Subtracting this from other puts higher scores first. With this = 10 and other = 4 the
        // result is -6, so this sorts before other. Equal scores fall through to tieBreak, which
        // is compared the same way.
        int score = other.score - this.score;
        if (score != 0) {
            return score;
        }
        return other.tieBreak - this.tieBreak;
    }
}
