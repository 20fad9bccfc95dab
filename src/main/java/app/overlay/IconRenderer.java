/*
 * Loads a bonus item icon from drawable resources, named by the item's toString, into an ARGB
 * bitmap on the shared PowerupTexture.decodeExecutor. setIcon wraps a new item in an IconState,
 * invalidates the old texture and passes the state to the AsyncTexture base, which renders it
 * through renderBitmap.
 */
package app.overlay;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.logging.Level;

import app.game.BonusItem;
import logging.Logger;

public class IconRenderer extends AsyncTexture<IconRenderer.IconState> {

    private final Resources resources;
    private final String packageName;
    private final BitmapFactory.Options decodeOptions;
    private IconState state = new IconState(BonusItem.NONE);

    public IconRenderer(Resources resources, String packageName) {
        super(PowerupTexture.decodeExecutor);
        this.resources = resources;
        this.packageName = packageName;

        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = 1;
        decodeOptions.inScaled = false;
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        decodeOptions.inMutable = false;
    }

    private Bitmap loadIcon(BonusItem Icon) {
        // The drawable name is exactly the item's toString; getIdentifier gives 0 when no drawable
        // has that name.
        int resId = resources.getIdentifier(Icon.toString(), "drawable", packageName);
        return BitmapFactory.decodeResource(resources, resId, decodeOptions);
    }

    @Override
    Bitmap renderBitmap(IconState state) {
        if (state == null)
            return null;
        Bitmap image = null;
        try {
            image = loadIcon(state.icon);
        }
        catch(Exception ex) {
            Logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
        return image;
    }

    public void setIcon(BonusItem Icon) {
        // BonusItem.NONE is skipped, so the last real icon stays shown; an identical item also
        // returns early.
        if (Icon == BonusItem.NONE || state.icon == Icon)
            return;
        invalidate(false);
        state = new IconState(Icon);
        update(state, true);
    }

    class IconState {

        private final BonusItem icon;

        public IconState(BonusItem icon) {
            this.icon = icon;
        }
    }
}
