/*
 * Draws a solid white circle filling the largest centered square of the view, using one fill paint
 * set up in the constructor.
 */
package software.torrozo.nebulous.views.menus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View {

  public final Paint fillPaint = new Paint();

  public CircleView(Context context, AttributeSet attrs) {
    super(context, attrs);
    fillPaint.setStyle(Paint.Style.FILL);
    fillPaint.setColor(0xffffffff);
  }

  @Override
  public final void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    float w = getWidth();
    float h = getHeight();
    // Half the shorter side keeps the circle inside the view; for 200×100 the radius is 50,
    // centered at (100, 50). A zero-sized view draws a radius 0 circle.
    float radius = Math.min(w, h) / 2f;
    canvas.drawCircle(w / 2f, h / 2f, radius, fillPaint);
  }
}
