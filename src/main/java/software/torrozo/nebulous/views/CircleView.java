/*
 * Draws a filled circle, white until setColor is called, centred in the canvas with the largest
 * radius that fits.
 */
package software.torrozo.nebulous.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View
{
    private Paint paint;

    public CircleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
    }

    public void setColor(int color)
    {
        paint.setColor(color);
        // postInvalidate schedules a redraw and may be called from any thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        float w = canvas.getWidth();
        float h = canvas.getHeight();
        // Uses half the shorter side, so a 100×60 canvas gets radius 30.
        canvas.drawCircle(w / 2, h / 2, Math.min(w, h) / 2, paint);
    }
}
