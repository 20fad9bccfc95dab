/*
 * Draws a 128 by 32 bitmap with a dot icon at its left and a number after it. setDot builds a new
 * DotKey and hands it to update only when the index or value changed. render then reuses one
 * bitmap and canvas, and decodes the icon from DOT_ICONS again only when the index differs from
 * cachedIndex.
 */
package app.bitmaps;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.logging.Level;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public final class DotLoader extends TextBitmapLoader {
   
   public static final int[] DOT_ICONS = new int[]{R.drawable.pumpkin_dot, R.drawable.snowflake1, R.drawable.heart, R.drawable.leafdot, R.drawable.bigdot, R.drawable.plasma, R.drawable.present1, R.drawable.bead_green, R.drawable.egg1, R.drawable.raindrop, R.drawable.nebula, R.drawable.particle_candy, R.drawable.particle_sun, R.drawable.particle_moon, R.drawable.note_1, R.drawable.cake_plasma, R.drawable.cake_xp};
   public Bitmap dotBitmap;
   public Byte cachedIndex;
   public DotKey dot;

   @Override
   public final Bitmap render(Object key) {
      DotKey dotKey = (DotKey)key;
      // key is reused as the return value, so a null DotKey yields a null bitmap.
      key = null;
      if (dotKey != null) {
         if (this.bitmap == null) {
            this.bitmap = Bitmap.createBitmap(128, 32, Bitmap.Config.ARGB_8888);
            this.canvas = new Canvas(this.bitmap);
         }

         this.bitmap.eraseColor(0);
         int index = dotKey.index;
         // An index of -1 skips decoding and leaves whatever dotBitmap held before; any other
         // index must lie within DOT_ICONS, and an exception from the decode is caught here.
         if (index != -1) {
            Byte cached = this.cachedIndex;
            // Decode the dot icon only when the index changed.
            if (cached == null || cached != index) {
               this.cachedIndex = (byte)index;
               try {
                  this.dotBitmap = BitmapFactory.decodeResource(this.resources, DOT_ICONS[index], MainActivity.DECODE_OPTIONS);
               } catch (Exception e) {
                  Level level = Level.SEVERE;
                  e.getMessage();
               }
            }
         }

         // The icon fills a square as tall as the canvas, 32 by 32, and the text starts right
         // after it at x 32.
         int side = this.canvas.getHeight();
         int height = this.canvas.getHeight();
         RectF dest = new RectF(0.0F, 0.0F, (float)side, (float)height);
         if (this.dotBitmap != null) {
            this.canvas.drawBitmap(this.dotBitmap, (Rect)null, dest, (Paint)null);
         }

         // The text is a space and then the value, so value 7 gives " 7", with its baseline at 0.8
         // of the height, 25.6.
         canvas.drawText((new StringBuilder(" ")).append(dotKey.value).toString(), (float) side, (float) canvas.getHeight() * 0.8F, paint);
         key = bitmap;
      }

      return (Bitmap)key;
   }

   public final boolean setDot(byte index, int value) {
      DotKey current = this.dot;
      // The first dot is index -1 with value 0, so setDot(-1, 0) returns false and requests
      // nothing.
      if (current.index != index || current.value != value) {
         this.update(this.dot = new DotKey(index, value), true);
         return true;
      } else {
         return false;
      }
   }

   public DotLoader(Resources resources) {
      super(resources, 28.8F, -1, Paint.Align.LEFT);
      this.dotBitmap = null;
      this.cachedIndex = null;
      this.dot = new DotKey((byte)-1, 0);
   }
}
