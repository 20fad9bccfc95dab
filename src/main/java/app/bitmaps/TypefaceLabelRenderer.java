package app.bitmaps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;

import java.util.Arrays;

import app.game.Theme;
import app.util.DisplayUtils;

/**
 * Draws a player's name in the player's font and colours. set redraws it only when the name,
 * colours or font change.
 */
public final class TypefaceLabelRenderer extends TextBitmapLoader {
    private final Context context;
    private String name;
    private byte[] colors;
    private Theme style;

    public TypefaceLabelRenderer(Resources resources, Context context) {
        super(resources, 28.8F, Color.WHITE, Paint.Align.LEFT);
        this.context = context;
    }

    public void set(String name, byte[] colors, Theme style) {
        if (name == null) {
            name = "";
        }
        if (name.equals(this.name) && Arrays.equals(colors, this.colors) && style == this.style) {
            return;
        }
        this.name = name;
        this.colors = colors;
        this.style = style;
        key = name;
        update(DisplayUtils.getFontStyledText(name, colors, style == null ? Theme.DEFAULT : style, context), true);
    }

    @Override
    public Bitmap render(Object key) {
        CharSequence text = (CharSequence) key;
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(512, 64, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }
        bitmap.eraseColor(0);
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, bitmap.getWidth())
                .setAlignment(Layout.Alignment.ALIGN_CENTER).setMaxLines(1).build();
        canvas.save();
        canvas.translate(0.0F, (bitmap.getHeight() - layout.getHeight()) / 2.0F);
        layout.draw(canvas);
        canvas.restore();
        return bitmap;
    }
}
