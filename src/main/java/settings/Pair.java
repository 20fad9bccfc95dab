/*
 * Immutable holder for two int values, set once by the constructor.
 */
package settings;

public final class Pair {
    public final int first;
    public final int second;

    public Pair(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
