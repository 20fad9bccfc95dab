package provider;

/**
 * Hands out a value each time get is called; DoubleCheck wraps one so the value is made once.
 */
public interface ValueProvider {
    Object get();
}
