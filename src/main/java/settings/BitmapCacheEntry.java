package settings;

import android.graphics.Bitmap;

/**
 * One cached image keyed by an int hash. The state codes follow the field comment.
 */
public final class BitmapCacheEntry
{
    public final int url;
    public Bitmap bitmap = null;
    /** 1 = pending, 3 = loaded, 4 = failed */
    public int state = 1;
    public static int maxCacheSize = 16384;
    public static int chunkSize = 4096;
    /** Time (ms) from which another download may be attempted after a failed one */
    public long expiresAt = 0;
    /** Number of failed download attempts */
    public int failures = 0;

    /**
     * An entry built with a bitmap starts as loaded (3).
     */
    public BitmapCacheEntry(int cachedHash, Bitmap cachedBitmap)
    {
        this.url = cachedHash;
        this.bitmap = cachedBitmap;
        this.state = 3;
    }

    /**
     * An entry built without a bitmap starts pending (1) with no bitmap.
     */
    public BitmapCacheEntry(int cacheHash)
    {
        this.url = cacheHash;
    }
}
