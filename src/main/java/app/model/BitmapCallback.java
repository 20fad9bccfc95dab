/*
 * Async callback that delivers either a Bitmap or an error message.
 */
package app.model;

import android.graphics.Bitmap;

public interface BitmapCallback
{
    void onBitmap(Bitmap result);

    void onError(String message);
}
