/*
 * Plain holder for an int level and two float offsets.
 */
package app.packet2;

public final class PointData {
    public int level;
    public float offsetX;
    public float offsetY;
}
