/*
 * Holds one point: an int id with float x and y coordinates.
 */
package net.ixvevel;

public class PointData {
    public int id;
    public float x, y;
}
