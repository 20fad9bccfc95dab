package app.ui;

import android.graphics.Bitmap;
import android.widget.ImageButton;

import settings.BitmapCache;

import software.torrozo.nebulous.R;

/**
 * A Runnable intended to be posted to the UI thread
 * to update the image and background drawable of a {@link ImageButton}.
 * <p>
 * It sets the bitmap and, based on whether the bitmap is valid (non‑null and not the
 * placeholder), sets a green or red background respectively.
 */
public final class ButtonImageUpdater implements Runnable
{
    /** Selects the branch to run; both branches update the button the same way. */
    @SuppressWarnings("FieldCanBeLocal")
    public final int kind;

    /** The {@link ImageButton} whose visuals will be updated. */
    @SuppressWarnings("FieldCanBeLocal")
    public final ImageButton button;

    /** The {@link Bitmap} to set as the button's image; a placeholder is treated as invalid. */
    public final Bitmap bitmap;

    /**
     * Constructs an {@code ButtonImageUpdater} to update the given button's image and background.
     *
     * @param bitmap the {@link Bitmap} to set; may be {@code null} or {@link BitmapCache#placeholderBitmap}
     * @param button the {@link ImageButton} to update (must not be {@code null})
     */
    public ButtonImageUpdater(int kind, Bitmap bitmap, ImageButton button)
    {
        this.kind = kind;
        this.button = button;
        this.bitmap = bitmap;
    }

    @Override
    public final void run()
    {
        ImageButton b = button;
        Bitmap bm = bitmap;
        // Both branches do the same work, so kind has no effect on the result.
        if (kind == 0)
        {
            b.setImageBitmap(bm);
            // Red marks a missing image. The placeholder is detected by reference against the
            // shared BitmapCache instance, not by pixel content.
            b.setBackgroundResource(bm == null || bm == BitmapCache.placeholderBitmap ? R.drawable.button_menu_red : R.drawable.button_menu_green);
        }
        else
        {
            b.setImageBitmap(bm);
            b.setBackgroundResource(bm == null || bm == BitmapCache.placeholderBitmap ? R.drawable.button_menu_red : R.drawable.button_menu_green);
        }
    }
}
