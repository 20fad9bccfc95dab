package game;

/**
 * How a player's cell pictures move as the cell goes: turned to its heading, or turning, spinning
 * and tilting at the given rates (radians a frame step; 0 holds them still).
 */
public final class Motion {
    public boolean alignToHeading;
    public float rotationRate;
    public float spinRate;
    public float tiltRate;
}
