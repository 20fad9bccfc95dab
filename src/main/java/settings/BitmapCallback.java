/*
 * Declares one callback that receives an int and a loaded Android Bitmap.
 */
package settings;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapLoaded(int width, Bitmap image);
}
