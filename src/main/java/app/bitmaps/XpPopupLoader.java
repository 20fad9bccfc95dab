/*
 * Draws an XP gain popup into one reused 256 by 64 bitmap. The upper line shows the XP in a colour
 * set by difficulty, and an optional line beneath it shows the multiplier, coloured from green to
 * red. setXp hands a new XpPopup to update only when xp, difficulty or multiplier changed.
 */
package app.bitmaps;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;

import java.text.NumberFormat;

import app.dialog.DialogHelper;

public final class XpPopupLoader extends TextBitmapLoader {
   
   public XpPopup popup;
   public final NumberFormat format;

   public XpPopupLoader(Resources resources) {
       super(resources, 28.8F, Color.argb(75, 128, 255, 255), Paint.Align.LEFT);
       this.format = NumberFormat.getNumberInstance();
       // The starting popup has xp -1, so a first setXp with any other xp always differs.
       popup = new XpPopup(-1, 1, 1.0F);
       NumberFormat numberformat = format;
       // With exactly two fraction digits the multiplier prints like x1.50, using the separators
       // of the default locale.
       numberformat.setMinimumFractionDigits(2);
       numberformat.setMaximumFractionDigits(2);
   }

   @Override
   public final Bitmap render(Object o) {
       XpPopup xppopup = (XpPopup) o;
        if (xppopup == null)
            return null;
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(256, 64, android.graphics.Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }
        bitmap.eraseColor(0);
        // Difficulty sets the text color and a factor of 1 to 5 that scales the shown multiplier.
        // It counts from 1, so difficulty 1 takes case 0.
        int mult = 1;
        int color;
        switch (xppopup.difficulty - 1) {
        default:
            color = Color.argb(1, 1, 1, 1);
            break;
        case 0:
            color = Color.rgb(0, 255, 255);
            break;
        case 1:
            color = Color.rgb(255, 255, 0);
            mult = 2;
            break;
        case 2:
            color = Color.rgb(255, 0, 0);
            mult = 3;
            break;
        case 3:
            color = -3759617;
            mult = 4;
            break;
        case 4:
            color = -12451921;
            mult = 5;
            break;
        }
        // The multiplier baseline is 0.88 of 64, which is 56.32; the XP line is drawn half the
        // height above it, at 24.32.
        float textY = bitmap.getHeight() * 0.88F;
        TextPaint textpaint = paint;
        float multiplier = xppopup.multiplier;
        if (multiplier > 1.0F || mult > 1) {
            // Fade from green to red as the multiplier grows.
            float ratio = (multiplier - 1.0F) / 0.25F;
            int green = 0;
            int red = ratio > 0.5F ? 255 : (int) ((255F * ratio) / 0.5F);
            if (ratio < 0.5F) {
                green = 255;
            } else {
                green = (int) ((255F * (1.0F - Math.min(ratio, 1.0F))) / 0.5F);
            }
            textpaint.setColor(Color.rgb(red, green, 0));
            // The shown factor is multiplier times mult, so 1.1 at difficulty 3 reads x3.30.
            canvas.drawText((new StringBuilder("x")).append(format.format(multiplier * (float) mult)).toString(), 0.0F, textY, textpaint);
        } else {
            // Without the multiplier line the XP line moves down a quarter of the height, to a
            // baseline of 40.32 instead of 24.32.
            textY += (float) bitmap.getHeight() / 4F;
        }
        textY -= (float) bitmap.getHeight() / 2.0F;
        textpaint.setColor(color);
        canvas.drawText(DialogHelper.buildString(new StringBuilder("+"), xppopup.xp, " XP"), 0.0F, textY, textpaint);
        return bitmap;
   }

   public final void setXp(int xp, int difficulty, float multiplier) {
       XpPopup xppopup = popup;
        // Floats are compared exactly, so any change in multiplier triggers a new request.
        if(xppopup.xp == xp && xppopup.difficulty == difficulty && xppopup.multiplier == multiplier)
            return;
        update(popup = new XpPopup(xp, difficulty, multiplier), true);
    }
   
}
