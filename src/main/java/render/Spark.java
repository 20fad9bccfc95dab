package render;

import app.game.PlayerCell;

/**
 * One spark thrown off a cell: when it started, the cell it comes from, its colour (r, g, b, a),
 * its turning angle and spin, and its speed.
 */
public class Spark {
    public long startTime;
    public PlayerCell source;
    public final float[] color = new float[4];
    public float angle;
    public float spin;
    public float speed;
}
