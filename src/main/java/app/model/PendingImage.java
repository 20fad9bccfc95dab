package app.model;

/**
 * One community skin of a ranking list: its cached image, its plasma price (status; below 0 when
 * it is not for sale), how often it was bought, who uploaded it, and whether it is a favourite.
 */
public class PendingImage {
    public WebpBitmap image;
    public int status;
    public int purchaseCount = -1;
    public int uploaderId = -1;
    public boolean favorite;
}
