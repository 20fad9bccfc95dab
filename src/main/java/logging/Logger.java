package logging;

import java.util.logging.Level;

/**
 * The app's log: every part logs through these static calls. While debug is off
 * (MainActivity clears it), messages below WARNING are dropped.
 */
public final class Logger {

    private static final java.util.logging.Logger LOG = java.util.logging.Logger.getLogger("nebulous");
    private static volatile boolean debug = true;

    private Logger() {
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void log(Level level, String message) {
        log(level, message, null);
    }

    public static void log(Level level, String message, Throwable thrown) {
        if (!debug && level.intValue() < Level.WARNING.intValue()) {
            return;
        }
        if (thrown == null) {
            LOG.log(level, message);
        } else {
            LOG.log(level, message, thrown);
        }
    }

    public static void d(Level level, String message, Throwable thrown) {
        log(level, message, thrown);
    }

    public static void logError(Level level, String message, Throwable thrown) {
        log(level, message, thrown);
    }

    public static void logException(Level level, String message, Throwable thrown) {
        log(level, message, thrown);
    }

    /** Logs the exception; with withStackTrace the message carries the full trace as well. */
    public static void logException(Level level, String message, Throwable thrown, boolean withStackTrace) {
        if (withStackTrace && thrown != null) {
            java.io.StringWriter trace = new java.io.StringWriter();
            thrown.printStackTrace(new java.io.PrintWriter(trace));
            message = message + "\n" + trace;
        }
        log(level, message, thrown);
    }

    public static void logDetailed(Level level, String message, Throwable thrown, boolean withStackTrace) {
        logException(level, message, thrown, withStackTrace);
    }

    public static void reportError(Level level, String message, Throwable thrown, boolean withStackTrace) {
        logException(level, message, thrown, withStackTrace);
    }

    public static void reportException(Level level, String message, Throwable thrown, boolean withStackTrace) {
        logException(level, message, thrown, withStackTrace);
    }
}
