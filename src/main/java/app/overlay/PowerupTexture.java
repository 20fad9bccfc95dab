package app.overlay;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Holds the executor on which the overlay icons, badges and frames are decoded.
 */
final class PowerupTexture {
    static final Executor decodeExecutor = Executors.newSingleThreadExecutor();

    private PowerupTexture() {
    }
}
