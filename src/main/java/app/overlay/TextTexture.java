package app.overlay;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

/**
 * Base for overlay textures that draw text for a state of type T into one reused bitmap.
 * Subclasses create buffer and canvas on their first render.
 */
public abstract class TextTexture<T> extends AsyncTexture<T> {

    public final Resources resources;
    public final float textSize;
    public final TextPaint textPaint = new TextPaint();
    public Canvas canvas;
    public Bitmap buffer;

    public TextTexture(Resources resources, float textSize, int color, Paint.Align align) {
        this.resources = resources;
        this.textSize = textSize;
        textPaint.setColor(color);
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(align);
        textPaint.setTextSize(textSize);
    }
}
