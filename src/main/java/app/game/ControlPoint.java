package app.game;

/**
 * A capture point: the team that holds it (null while nobody does), how far the capture has got
 * (0 to 1), and whether a cell stands on it.
 */
public class ControlPoint extends Circle {
    public ColoredCell owner;
    public float progress;

    /** Whether the cell's centre lies on this point. */
    public boolean contains(Circle cell) {
        float dx = cell.x - x;
        float dy = cell.y - y;
        return dx * dx + dy * dy <= radius * radius;
    }
}
