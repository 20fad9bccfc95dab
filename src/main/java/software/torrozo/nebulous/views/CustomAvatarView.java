/*
 * Draws the circular image first, then strokes a ring in borderColor (red by default) whose
 * thickness is four percent of the canvas width.
 */
package software.torrozo.nebulous.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import de.hdodenhof.circleimageview.CircleImageView;

public class CustomAvatarView extends CircleImageView
{
    public int borderColor = Color.rgb(255, 0, 0);

    public CustomAvatarView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        float pct = 0.04f;
        float border_width = canvas.getWidth() * pct;
        // The stroke is centred on this radius, so the ring starts at half the width; for example
        // width 200 gives a ring 8 wide from 100 to 108. Halving the width uses integer division.
        float radius = (canvas.getWidth() / 2) + (border_width / 2);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(border_width);
        paint.setColor(borderColor);

        canvas.drawCircle(canvas.getWidth() / 2.0f, canvas.getHeight() / 2.0f, radius, paint);
    }
}
