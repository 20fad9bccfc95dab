/*
 * Mutable holder that pairs a position index with display text and an int color.
 */
package settings;

public final class LabelInfo {
    public int index;
    public CharSequence text;
    public int color;
}
