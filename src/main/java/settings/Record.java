/*
 * Mutable holder for an int value, a string label and a flag.
 */
package settings;

public final class Record {
    public int value;
    public String label;
    public boolean flag;
}
