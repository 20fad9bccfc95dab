package settings;

import app.model.WebpBitmap;

/**
 * One community skin offered in the skin list: the skin's cached image, its price, how often it
 * was bought, who uploaded it, whether it is a favourite, and the state of loading its picture.
 */
public class ImageSlot {
    public WebpBitmap source;
    public int price;
    public int purchaseCount = -1;
    public int uploaderId = -1;
    public boolean favorite;
    public int loadStatus;
    public int sampleSize;
    public int textureId;
}
