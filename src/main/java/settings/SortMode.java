/*
 * Two shared instances, POPULAR and NEW; toString returns the label, and equality is by reference.
 */
package settings;

public final class SortMode {
    public static final SortMode popular = new SortMode("POPULAR");
    public static final SortMode newest = new SortMode("NEW");
    public final String label;

    public SortMode(String str) {
        this.label = str;
    }

    @Override
    public String toString() {
        return this.label;
    }
}
