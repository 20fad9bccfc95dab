/*
 * Immutable pair of integer x and y coordinates.
 */
package settings;

public final class GridPoint
{
    public final int x;
    public final int y;

    public GridPoint(final int x, final int y)
    {
        this.x = x;
        this.y = y;
    }
}
