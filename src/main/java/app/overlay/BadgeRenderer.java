/*
 * Loads a hat badge image from drawable resources, named by the hat's toString, into an ARGB
 * bitmap on the shared PowerupTexture.decodeExecutor. setBadge wraps a new hat in a BadgeState,
 * invalidates the old texture and passes the state to the AsyncTexture base, which renders it
 * through renderBitmap.
 */
package app.overlay;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.logging.Level;

import app.game.Hat;
import logging.Logger;

public class BadgeRenderer extends AsyncTexture<BadgeRenderer.BadgeState> {

    private final Resources resources;
    private final String packageName;
    private final BitmapFactory.Options decodeOptions;
    private BadgeState state = new BadgeState(Hat.none);

    public BadgeRenderer(Resources resources, String packageName) {
        super(PowerupTexture.decodeExecutor);
        this.resources = resources;
        this.packageName = packageName;

        // Options decode at full resolution, without density scaling, as 32-bit ARGB.
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = 1;
        decodeOptions.inScaled = false;
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        decodeOptions.inMutable = false;
    }

    private Bitmap loadBadge(Hat badge) {
        int resId = resources.getIdentifier(badge.toString(), "drawable", packageName);
        return BitmapFactory.decodeResource(resources, resId, decodeOptions);
    }

    @Override
    Bitmap renderBitmap(BadgeState state) {
        if (state == null)
            return null;
        Bitmap image = null;
        try {
            image = loadBadge(state.badge);
        }
        catch(Exception ex) {
            Logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
        return image;
    }

    public void setBadge(Hat badge) {
        // Hat.none is never loaded, so once a badge is set it stays until a different real hat
        // arrives; repeating the current hat does nothing.
        if (badge == Hat.none || state.badge == badge)
            return;
        invalidate(false);
        state = new BadgeState(badge);
        update(state, true);
    }

    class BadgeState {

        private final Hat badge;

        public BadgeState(Hat badge) {
            this.badge = badge;
        }
    }
}
