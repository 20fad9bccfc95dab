/*
 * Immutable pair of width and height, set once in the constructor.
 */
package app.packet2;

public final class Size {
    public final int width, height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
