/*
 * Base for loaders that draw text into a bitmap of their own. It sets up one anti-aliased, filled
 * TextPaint with the given size, color and alignment. canvas and bitmap stay null until a
 * subclass's render creates them on first use.
 */
package app.bitmaps;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

public abstract class TextBitmapLoader extends TextureCache {
   
   public final Resources resources;
   public final float textSize;
   public final TextPaint paint;
   public Canvas canvas;
   public Bitmap bitmap;

   public TextBitmapLoader(Resources resources, float textSize, int color, Paint.Align align) {
      this.paint = new TextPaint();
      this.canvas = null;
      this.bitmap = null;
      this.resources = resources;
      this.textSize = textSize;
      this.paint.setColor(color);
      this.paint.setAntiAlias(true);
      this.paint.setStyle(Paint.Style.FILL);
      this.paint.setTextAlign(align);
      this.paint.setTextSize(textSize);
   }

   /** Binds the drawn text and says whether there is any to show. */
   public boolean isEnabled() {
      // Short-circuiting means bind runs only when there is a key whose text is not empty.
      return key != null && key.toString().length() > 0 && bind();
   }

}
