package notification;

/**
 * A clan skin request was reviewed: accepted or not, with the clan's skin (0 for none).
 */
public class ClanReviewNotification extends Invite
{
    public final String clanName;
    public final boolean accepted;
    public final int clanSkinId;

    public ClanReviewNotification(String title, String message, String clanName, boolean accepted, int clanSkinId)
    {
        super(title, message);
        this.clanName = clanName;
        this.accepted = accepted;
        this.clanSkinId = clanSkinId;
    }
}
