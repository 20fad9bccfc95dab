package app.bitmaps;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Draws a player's last chat line as a white speech bubble above the cell. set redraws it only
 * when a newer line arrives; an empty line leaves nothing to draw.
 */
public final class ChatBubbleRenderer extends TextBitmapLoader {
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long shownTime = Long.MIN_VALUE;

    public ChatBubbleRenderer(Resources resources) {
        super(resources, 28.8F, Color.BLACK, Paint.Align.CENTER);
        bubblePaint.setColor(Color.WHITE);
    }

    public void set(long time, String text) {
        if (time == shownTime) {
            return;
        }
        shownTime = time;
        if (text == null || text.isEmpty()) {
            key = null;
            invalidate(false);
            return;
        }
        key = text;
        update(text, true);
    }

    @Override
    public Bitmap render(Object key) {
        String text = (String) key;
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(512, 64, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }
        bitmap.eraseColor(0);
        // The bubble is as wide as the text plus a text-size margin, centred in the bitmap.
        float width = Math.min(bitmap.getWidth(), paint.measureText(text) + textSize);
        float left = (bitmap.getWidth() - width) / 2.0F;
        canvas.drawRoundRect(new RectF(left, 0.0F, left + width, bitmap.getHeight()), textSize / 2.0F, textSize / 2.0F, bubblePaint);
        canvas.drawText(text, bitmap.getWidth() / 2.0F, 0.7F * bitmap.getHeight(), paint);
        return bitmap;
    }
}
