/*
 * Represents a reusable blob: init rewrites every per-use field so a reused instance starts fresh,
 * handing the target point to the base setup while recording the start point and starting the
 * drawn position there. interpolate then closes half the remaining draw distance on each call,
 * while the drawn size is copied straight across.
 */
package software.torrozo.nebuluous_engine;

public class ServerBlob extends Entity2 {
    public static final float baseRadius = (float) MathUtil.toRadius(5.0);
    public static final float maxRadius = (float) MathUtil.toRadius(PlayerCell.maxMass);
    public static final float minRadius = PlayerCell.minRadius;
    public float velocityX = 0f, velocityY = 0f;
    public int age;
    public int pulses;
    public int sourceId;
    public boolean eaten;
    public boolean merged;
    public boolean active;
    public boolean frozen;
    public float mass;
    public AuthInfo style;
    public ClickType clickType;
    public int score;
    public int kills;
    public Type type = Type.INACTIVE;
    public float startX;
    public float startY;

    public void init(int id, float x, float y, float targetX, float targetY, float currentTime, float endTime) {
        // targetX and targetY go to setup, while startX, startY, drawX and drawY take the start
        // point, so drawing begins at the start and eases toward the target.
        super.setup(id, targetX, targetY, currentTime, endTime, baseRadius, baseRadius, maxRadius, 500000);
        this.startX = x;
        this.startY = y;
        drawX = x;
        drawY = y;
        velocityX = 0f;
        velocityY = 0f;
        type = Type.INACTIVE;
        age = 0;
        pulses = 0;
        sourceId = -1;
        eaten = false;
        merged = false;
        frozen = false;
        active = true;
        mass = 0f;
        style = AuthInfo.DEFAULT;
        clickType = ClickType.NORMAL;
        score = 0;
        kills = 0;
    }


    @Override
    public void interpolate() {
        // Halving the gap each call means drawX 0 heading to x 100 reads 50, 75 and then 87.5 over
        // three calls.
        drawX += (x - drawX) / 2;
        drawY += (y - drawY) / 2;
        drawSize = size;
    }

    public enum Type { INACTIVE, NORMAL }
}
