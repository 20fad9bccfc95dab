package settings;

import java.util.Date;

/**
 * One row the server lists: a mail message (sender, recipient, subject, text, when sent and when
 * it expires), an arena queue row, or a server to join. Mail screens read the sender and
 * recipient under either name (senderId or fromId, and so on).
 */
public class ServerEntry {
    public final long id;
    public final long mailId;
    public final int senderId;
    public final int fromId;
    public final int fromAccountId;
    public final CharSequence senderName;
    public final CharSequence fromName;
    public final int recipientId;
    public final int toId;
    public final CharSequence recipientName;
    public final CharSequence toName;
    public final String subject;
    public boolean unread;
    public final Date sentAt;
    public final Date sentTime;
    public final Date expires;
    /** The mail text, once loaded. */
    public String body;
    public String message;
    public String content;

    /** An arena queue row: its position, arena mode, label, data and whether it is chosen. */
    public int position;
    public Object arenaMode;
    public String name;
    public byte[] data;
    public boolean flag;

    /** A server: its address and the alternate address. */
    public String address;
    public String alternate;

    public ServerEntry(long id, int senderId, CharSequence senderName, int recipientId, CharSequence recipientName,
            String subject, boolean unread, Date sentAt, Date expires) {
        this.id = this.mailId = id;
        this.senderId = this.fromId = this.fromAccountId = senderId;
        this.senderName = this.fromName = senderName;
        this.recipientId = this.toId = recipientId;
        this.recipientName = this.toName = recipientName;
        this.subject = subject;
        this.unread = unread;
        this.sentAt = this.sentTime = sentAt;
        this.expires = expires;
    }

    public ServerEntry(int position, Object arenaMode, String name, byte[] data, boolean flag) {
        this(-1L, -1, name, -1, "", name, false, null, null);
        this.position = position;
        this.arenaMode = arenaMode;
        this.name = name;
        this.data = data;
        this.flag = flag;
    }
}
