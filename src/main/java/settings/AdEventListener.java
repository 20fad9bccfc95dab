package settings;

/**
 * Listener that AdManager holds as eventListener for its ad events.
 */
public interface AdEventListener {
}
