package app.util;

import java.util.Collection;
import java.util.Collections;

/** Small text helpers: builders started from a string, and word lists filled in one call. */
public final class SpanUtil {

    private SpanUtil() {
    }

    /** A builder holding text, for the caller to append to. */
    public static StringBuilder startBuilder(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder builderOf(String text) {
        return startBuilder(text);
    }

    public static StringBuilder newBuilder(String text) {
        return startBuilder(text);
    }

    /** prefix, value, suffix as one string. */
    public static String format(String prefix, int value, String suffix) {
        return prefix + value + suffix;
    }

    /** Adds every word to the set. */
    public static void addAll(Collection<String> set, String... words) {
        Collections.addAll(set, words);
    }
}
