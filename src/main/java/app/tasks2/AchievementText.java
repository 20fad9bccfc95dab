package app.tasks2;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/** Shared small helpers: screen units, file copies, null checks and tagged log lines. */
public abstract class AchievementText {

    /** dp in pixels on this context's screen. */
    public static float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** Copies the whole of source over target. */
    public static void copyFile(File source, File target) throws IOException {
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0)
                out.write(buffer, 0, read);
        }
    }

    /** Attaches suppressed to cause, unless they are the same. */
    public static void addSuppressed(Throwable cause, Throwable suppressed) {
        if (cause != suppressed)
            cause.addSuppressed(suppressed);
    }

    public static void checkParameterNotNull(Object value, String name) {
        if (value == null)
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
    }

    public static void checkExpressionNotNull(Object value, String expression) {
        if (value == null)
            throw new NullPointerException(expression + " must not be null");
    }

    /** A debug line for tag, formatted from format and args. */
    public static void log(String tag, String format, Object... args) {
        if (Log.isLoggable(tag, Log.DEBUG))
            Log.d(tag, String.format(Locale.US, format, args));
    }

    /** A warning that value (put in place of %n) is not a valid one. */
    public static void logBadValue(int value, String tag, String message) {
        Log.w(tag, message.replace("%n", String.valueOf(value)));
    }
}
