/*
 * Produces a 1×1 bitmap filled with a fixed colour and requests it at construction; renderBitmap
 * ignores its argument, so passing null is harmless.
 */
package app.overlay;

import android.graphics.Bitmap;

public class SolidColorRenderer extends AsyncTexture<Object> {

    private final int color;

    public SolidColorRenderer(int color) {
        this.color = color;
        update(null, false);
    }

    @Override
    Bitmap renderBitmap(Object o) {
        Bitmap decodedBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        decodedBitmap.eraseColor(color);
        return decodedBitmap;
    }
}
