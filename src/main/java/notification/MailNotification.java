package notification;

/**
 * New mail: the toast names the sender and shows the text.
 */
public class MailNotification extends Invite
{
    public final String senderName;

    public MailNotification(String title, String message, String senderName)
    {
        super(title, message);
        this.senderName = senderName;
    }
}
