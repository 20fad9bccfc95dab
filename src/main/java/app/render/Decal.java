package app.render;

/**
 * A picture drawn on a cell (an ability or effect icon of the given type) as its animation has it
 * now: alpha, scale, turn (radians) and vertical offset. A sprite's history lists the decals
 * playing on it.
 */
public class Decal {
    public int type;
    public float alpha;
    public float scale;
    public float rotation;
    public float offset;
}
