/*
 * Pairs a fixed int code and name with a label that can be changed after construction.
 */
package settings;

public final class NamedCode {
    public final int code;
    public final String name;
    public String label;

    public NamedCode(int code, String name) {
        this.code = code;
        this.name = name;
    }
}
