package app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the account server's timestamps, ISO 8601 in UTC such as "2021-03-04T05:06:07",
 * "2021-03-04T05:06:07.123Z" or "2021-03-04 05:06:07". Fractions of a second are dropped. Text that
 * is no such time throws IllegalArgumentException (unchecked: the account handlers read dates where
 * only JSONException may be thrown, and catch every exception around them).
 */
public final class DateParser {
    private DateParser() {}

    public static Date parse(String text) {
        String s = text.trim().replace(' ', 'T');
        if (s.endsWith("Z"))
            s = s.substring(0, s.length() - 1);
        int dot = s.indexOf('.');
        if (dot >= 0)
            s = s.substring(0, dot);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        try {
            return format.parse(s);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not a server time: " + text, e);
        }
    }
}
