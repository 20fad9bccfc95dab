package app.common;

/**
 * Checks a log tag when a logger is made: Android's Log accepts tags of at most 23 characters.
 */
public final class TagChecker {
    public static final int MAX_TAG_LENGTH = 23;

    public TagChecker(String tag) {
        if (tag == null)
            throw new NullPointerException("tag");
        if (tag.length() > MAX_TAG_LENGTH)
            throw new IllegalArgumentException("tag \"" + tag + "\" is longer than " + MAX_TAG_LENGTH + " characters");
    }
}
