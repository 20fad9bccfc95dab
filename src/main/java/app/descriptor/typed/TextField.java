/*
 * A named Field that carries one final text value.
 */
package app.descriptor.typed;

public final class TextField extends Field {
    public final String text;

    public TextField(String name, String text) {
        super(name);
        this.text = text;
    }
}
