package app.game;

/**
 * A cell of a player as a game update sends it: position, flags, the active bit with the skin
 * bits beside it, and the angle sent for inactive cells.
 */
public interface Living {
    boolean isAlive();

    boolean isActive();

    short getFlags();

    int getKind();

    int getSkin();

    float getX();

    float getY();

    float getAngle();
}
