/*
 * Small Circle with half of PlayerCell2.MIN_SIZE as its radius; it spawns with a variant and
 * records its previous position on every move.
 */
package app.game;

public class Missile extends Circle
{
    public static final float HALF_SIZE;
    public short variant;
    
    static {
        HALF_SIZE = PlayerCell2.MIN_SIZE / 2.0f;
    }
    
    public Missile() {
        super();
    }
    
    @Override
    public void moveTo(final float x, final float y) {
        // Saves the current position as the start, then moves and calls resetPosition.
        this.startX = this.x;
        this.startY = this.y;
        super.moveTo(x, y);
        this.resetPosition();
    }
    
    public void spawn(final float x, final float y, final short variant) {
        super.reset(x, y, Missile.HALF_SIZE);
        this.variant = variant;
    }
}
