/*
 * A named Field with a label, an optional flag and a number, all final and set in the constructor.
 */
package app.descriptor.typed;

public final class FlaggedField extends Field {
    public final String label;
    public final boolean optional;
    public final int number;

    public FlaggedField(String name, String label, boolean optional, int number) {
        super(name);
        this.label = label;
        this.optional = optional;
        this.number = number;
    }
}
