package app.model;

import java.util.Date;

/**
 * One line of a clan's audit log: who acted (account id in iconResId, coloured name in title), on
 * whom (rank, subtitle), the event name (url) and when it was logged.
 */
public class ChatMessage {
    public int iconResId;
    public CharSequence title;
    public int rank;
    public CharSequence subtitle;
    public String url;
    public Date timestamp;
}
