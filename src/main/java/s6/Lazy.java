package s6;

/**
 * A value computed on first use and kept after that.
 */
public interface Lazy {
    Object getValue();
}
