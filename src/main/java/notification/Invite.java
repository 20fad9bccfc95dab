package notification;

/**
 * A push notification waiting for its toast on the main screen: the title and text it came with.
 */
public abstract class Invite
{
    public final String title;
    public final String message;

    protected Invite(String title, String message)
    {
        this.title = title;
        this.message = message;
    }
}
