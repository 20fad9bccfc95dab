package ads;

import java.util.logging.Level;

import logging.Logger;

/**
 * Runs when the player's ad consent is settled (obtained or not required). AdManager starts the
 * ad SDK and loads ads on its own right after, so nothing more is needed here than the log line.
 */
public final class AdInitializer {
    public static void initialize() {
        Logger.log(Level.INFO, "Ad consent settled");
    }
}
