package app.game;

/**
 * A cell of a player as a game update sends it: position, flags, its slot among the player's
 * cells, and its mass while it is in play (a stopped cell goes without, and the client drops it).
 */
public interface Living {
    boolean isAlive();

    boolean isStopped();

    short getFlags();

    int getKind();

    float getX();

    float getY();

    float getMass();
}
