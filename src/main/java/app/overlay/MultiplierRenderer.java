/*
 * Draws a one-line label for an active score multiplier, a tag such as 2X followed by the
 * remaining time, in a colour per level. update stores multiplier and minutes in a MultiplierState
 * and passes it to the TextTexture base; renderBitmap redraws the text into one reused 256×32
 * bitmap.
 */
package app.overlay;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import app.util.DisplayUtils;

public class MultiplierRenderer extends TextTexture<MultiplierRenderer.MultiplierState> {

    /**
     * Starts at (-1, -1) so the first real update always differs and triggers a draw.
     */
    private MultiplierState state = new MultiplierState(-1, -1);

    public MultiplierRenderer(Resources resources) {
        super(resources, 28.8f, Color.WHITE, Paint.Align.LEFT);
    }

    @Override
    Bitmap renderBitmap(MultiplierState state) {
        if (state == null)
            return null;
        if (buffer == null) {
            buffer = Bitmap.createBitmap(256, 32, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(buffer);
        }
        int multiplier = state.multiplier;
        String multiplierText;
        int textColor;
        switch (multiplier) {
            case 2:
                // Minutes become milliseconds for formatHoursMinutes, e.g. 5 minutes gives 300000;
                // negative values are clamped to 0.
                multiplierText = "2X - " + DisplayUtils.formatHoursMinutes(Math.max(state.minutes * 60 * 1000, 0));
                textColor = Color.rgb(255, 255, 0);
                break;
            case 3:
                multiplierText = "3X - " + DisplayUtils.formatHoursMinutes(Math.max(state.minutes * 60 * 1000, 0));
                textColor = Color.rgb(255, 0, 0);
                break;
            case 4:
                multiplierText = "4X - " + DisplayUtils.formatHoursMinutes(Math.max(state.minutes * 60 * 1000, 0));
                textColor = 0xFFC6A1FF;
                break;
            default:
                // Any other multiplier, including the initial -1, draws an empty string in fully
                // transparent colour, leaving the label blank.
                multiplierText = "";
                textColor = 0;
                break;
        }

        buffer.eraseColor(Color.TRANSPARENT);
        textPaint.setColor(textColor);
        // The baseline sits at 80% of the 32-pixel height, 25.6, leaving room for descenders.
        canvas.drawText(multiplierText, 0, buffer.getHeight() * 0.8f, textPaint);
        return buffer;
    }

    public void update(int decodeMultiplier, int decodeMinutes) {
        if (state.multiplier == decodeMultiplier && state.minutes == decodeMinutes)
            return;
        state = new MultiplierState(decodeMultiplier, decodeMinutes);
        update(state, true);
    }

    class MultiplierState {

        private final int multiplier;
        private final int minutes;

        public MultiplierState(int multiplier, int minutes) {
            this.multiplier = multiplier;
            this.minutes = minutes;
        }
    }
}
