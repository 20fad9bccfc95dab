/*
 * Draws an experience gain as "+N XP", with a multiplier line such as "x2.00" below it when a
 * bonus applies, into a reused 256×64 bitmap. update stores amount, bonus type and factor in an
 * XpState and passes it to the TextTexture base; renderBitmap picks the colour and multiplier from
 * the bonus type.
 */
package app.overlay;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.text.NumberFormat;

import software.torrozo.nebulous.views.XPGainType;

public class XpRenderer extends TextTexture<XpRenderer.XpState> {

    private XpState state = new XpState(-1, XPGainType.XP, 1.0f);
    private final NumberFormat xpFormat;

    public XpRenderer(Resources resources) {
        super(resources, 28.8f, 0x4B80FFFF, Paint.Align.LEFT);

        // Two fixed fraction digits in the device locale's number style, so 2 becomes 2.00.
        xpFormat = NumberFormat.getNumberInstance();
        xpFormat.setMinimumFractionDigits(2);
        xpFormat.setMaximumFractionDigits(2);
    }

    @Override
    Bitmap renderBitmap(XpState state) {
        if (state == null)
            return null;

        if (buffer == null) {
            buffer = Bitmap.createBitmap(256, 64, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(buffer);
        }

        buffer.eraseColor(Color.TRANSPARENT);

        int color, multiplier;
        switch (state.bonusType) {
            case XP:
                color = Color.rgb(0, 255, 255);
                multiplier = 1;
                break;
            case XP_DOUBLE:
                color = Color.rgb(255, 255, 0);
                multiplier = 2;
                break;
            case XP_TRIPLE:
                color = Color.rgb(255, 0, 0);
                multiplier = 3;
                break;
            case XP_QUADRUPLE:
                color = 0xFFC6A1FF;
                multiplier = 4;
                break;
            default:
                // Unknown bonus types get a nearly transparent colour and no multiplier.
                color = Color.argb(1, 1, 1, 1);
                multiplier = 1;
                break;
        }

        float top = buffer.getHeight() * 0.88f;
        if (state.factor > 1.0f || multiplier > 1){
            // The factor's excess over 1 maps to a phase where 0.25 is full: red rises to 255 by
            // phase 0.5, then green falls, so 1.1 gives rgb(204,255,0) and 1.2 gives
            // rgb(255,102,0).
            float animationPhase = (state.factor - 1.0f) / 0.25f;
            int r = animationPhase > 0.5f ? 255 : (int) ((animationPhase * 255) / 0.5f);
            int g = animationPhase < 0.5f ? 255 : (int) (((1.f - Math.min(animationPhase, 1.0f)) * 255) / 0.5f);
            int alphaBlend = Color.rgb(r, g, 0);
            textPaint.setColor(alphaBlend);
            // The shown multiplier is the factor times the bonus multiplier, so factor 1.5 on
            // XP_DOUBLE gives x3.00.
            canvas.drawText("x" + xpFormat.format(state.factor * multiplier), 0, top, textPaint);
        }
        else
            top += buffer.getHeight()/4;

        // Without a multiplier line the baseline moves down a quarter height, so the XP text sits
        // at 40.32 instead of 24.32 in the 64-pixel buffer.
        float bottom = top - buffer.getHeight()/2;
        textPaint.setColor(color);
        canvas.drawText("+" + state.xpAmount + " XP", 0, bottom, textPaint);
        return buffer;
    }

    public void update(int xpAmount, XPGainType bonusType, float factor) {
        if (state.xpAmount == xpAmount && state.bonusType == bonusType && state.factor == factor)
            return;
        state = new XpState(xpAmount, bonusType, factor);
        update(state, true);
    }

    class XpState {

        private final int xpAmount;
        private final XPGainType bonusType;
        private final float factor;

        public XpState(int xpAmount, XPGainType bonusType, float factor) {
            this.xpAmount = xpAmount;
            this.bonusType = bonusType;
            this.factor = factor;
        }
    }
}
