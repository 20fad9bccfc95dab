/*
 * Decodes one numbered animation frame of an avatar from drawable resources into an ARGB bitmap on
 * the shared PowerupTexture.decodeExecutor. setSource wraps the requested avatar in an immutable
 * FrameState and hands it to the AsyncTexture base, and renderBitmap looks up and decodes the
 * matching drawable. frameIndex is fixed per instance, so each frame needs its own renderer.
 */
package app.overlay;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Locale;
import java.util.logging.Level;

import app.game.Avatar;
import logging.Logger;

public class AnimatedFrameRenderer extends AsyncTexture<AnimatedFrameRenderer.FrameState> {

    private final Resources resources;
    private final String packageName;
    private final BitmapFactory.Options decodeOptions;
    public final int frameIndex;

    private FrameState state = new FrameState(Avatar.DEFAULT);

    public AnimatedFrameRenderer(Resources resources, String packageName, int frameIndex) {
        super(PowerupTexture.decodeExecutor);
        this.resources = resources;
        this.packageName = packageName;
        this.frameIndex = frameIndex;

        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = 1;
        decodeOptions.inScaled = false;
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        decodeOptions.inMutable = false;
    }

    private Bitmap loadFrame(Avatar Avatar) {
        // Builds names such as default_frame3 for Avatar.DEFAULT and frameIndex 3; Locale.ROOT
        // keeps the lowercase result independent of the device language.
        int resId = resources.getIdentifier(Avatar.name().toLowerCase(Locale.ROOT) + "_frame" + frameIndex, "drawable", packageName);
        return BitmapFactory.decodeResource(resources, resId, decodeOptions);
    }

    @Override
    Bitmap renderBitmap(FrameState state) {
        if (state == null)
            return null;
        Bitmap image = null;
        // Any decoding exception is logged and turns into a null bitmap instead of propagating.
        try {
            image = loadFrame(state.frame);
        }
        catch(Exception ex) {
            Logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
        return image;
    }

    public boolean setSource(Avatar Avatar) {
        // Returns false and leaves the texture alone when the avatar is unchanged; otherwise the
        // old image is invalidated before the new state is published.
        if (state.frame == Avatar)
            return false;
        invalidate(false);
        state = new FrameState(Avatar);
        update(state, true);
        return true;
    }

    public class FrameState {

        private final Avatar frame;

        public FrameState(Avatar frame) {
            this.frame = frame;
        }
    }
}
