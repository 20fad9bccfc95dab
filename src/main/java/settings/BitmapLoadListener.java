/*
 * Gets a finished bitmap by cache hash, with its ReviewStatus; a failed load arrives as a
 * placeholder bitmap.
 */
package settings;

import android.graphics.Bitmap;

public interface BitmapLoadListener
{
    void onBitmapLoaded(int cacheHash, Bitmap bitmap, ReviewStatus eligibility);
}
