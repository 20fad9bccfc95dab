/*
 * Draws a colored ring over the circular image that the superclass paints, using a stroke width
 * and radius derived from the view's width.
 */
package software.torrozo.nebulous.views.menus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import de.hdodenhof.circleimageview.CircleImageView;

public class CustomAvatarView extends CircleImageView {

  public CustomAvatarView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public final Paint strokePaint = new Paint();
  public int strokeColor = Color.rgb(255, 0, 0);

  @Override
  public final void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // The stroke is 4% of the width, and the radius is pulled in by half the stroke so the ring's
    // outer edge meets the view edge. For width 100: stroke 4, radius 48, so the ring covers 46 to
    // 50.
    float shipStroke = getWidth() * 0.04f;
    float shipRadius = getWidth() / 2f - shipStroke / 2f;
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeWidth(shipStroke);
    // The color is read on every draw, so a new strokeColor shows on the next invalidate.
    strokePaint.setColor(strokeColor);
    canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, shipRadius, strokePaint);
  }
}
