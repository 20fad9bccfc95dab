package notification;

import app.model.ReviewStatus;

/**
 * An uploaded custom skin was reviewed: the toast shows the skin and its new status.
 */
public class SkinReviewNotification extends Invite
{
    public final int skinId;
    public final ReviewStatus status;

    public SkinReviewNotification(String title, String message, int skinId, ReviewStatus status)
    {
        super(title, message);
        this.skinId = skinId;
        this.status = status;
    }
}
