package app.log;

import android.util.Log;

import androidx.annotation.RecentlyNonNull;

import app.common.TagChecker;

import java.util.Locale;

/** A class for logging messages with a tag. <br/><br/>
 * The threshold level for logging is the lowest level for which
 * {@link Log#isLoggable(String, int)} returns true for the tag.
 *
 */

public class TaggedLogger {
	
	private final String tag;
	private final int level;
    private final String prefix;

    private static String buildPrefix(String... extras) {
        if (extras.length == 0) return "";
        StringBuilder builder = new StringBuilder();
        builder.append('[');
        for (String tag : extras) {
            if (builder.length() > 1) builder.append(",");
            builder.append(tag);
        }
        builder.append(']');
        builder.append(' ');

        return builder.toString();
    }

    public TaggedLogger(@RecentlyNonNull String tag, @RecentlyNonNull String... additionalTags) {
        this(tag, buildPrefix(additionalTags));
	}

    /**
     *
     * @param tag The tag associated with all the messages.
     * @param prefix The text put in front of every message.
     */

    private TaggedLogger(String tag, String prefix) {
        this.prefix = prefix;
        this.tag = tag;
        new TagChecker(this.tag);
        int level;
        //The loop: determine the threshold log level for the tag
        for (level = Log.VERBOSE; level <= Log.ASSERT; level++)
            if (Log.isLoggable(this.tag, level)) break;
        this.level = level;
    }

    /**
     * Send a {@link Log#DEBUG DEBUG} message.
     * @see Log#d(String, String)
     * @param msg The message you would like logged.
     */

    public void debug(@RecentlyNonNull String msg, Object... args) {
        if (!isLoggable(Log.DEBUG))
            return;
        Log.d(tag, formatMessage(msg, args));
    }

    /**
     * Send a {@link Log#ERROR ERROR} message.
     * @see Log#e(String, String)
     * @param msg The message you would like logged.
     */

    public void error(@RecentlyNonNull String msg, Object... args) {
        Log.e(tag, formatMessage(msg, args));
    }

    @RecentlyNonNull
    protected String formatMessage(@RecentlyNonNull String msgTemplate, Object... args) {
        String format;
        if (args != null && args.length > 0)
            format = String.format(Locale.US, msgTemplate, args);
        else
            format = msgTemplate;
        return prefix.concat(format);
    }

    /**
     * Check the status of the tag at a given level.
     * @see Log#isLoggable(String, int)
     * @param level The level you would like checked, according to {@link Log}'s internal specifications.
     * @return true if and only if this tag can log messages at the given level.
     */
    public boolean isLoggable(int level) {
        return this.level <= level;
    }

}
