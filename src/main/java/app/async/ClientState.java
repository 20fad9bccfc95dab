package app.async;

import java.util.concurrent.atomic.AtomicInteger;

/** Where a server connection stands. */
public enum ClientState {
    DISCONNECTED, CONNECTING, CONNECTED, CLOSED;

    public static final ClientState DEFAULT = DISCONNECTED;

    /** The option the server last selected for the client (an option value). */
    public static final AtomicInteger selection = new AtomicInteger(0);
}
