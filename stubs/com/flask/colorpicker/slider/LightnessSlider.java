// Stand-in for the colour picker library's LightnessSlider: a bar from black to the picked colour;
// touching it sets the picker's brightness.
package com.flask.colorpicker.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.flask.colorpicker.ColorPickerView;

public class LightnessSlider extends View {
    private final Paint paint = new Paint();
    private ColorPickerView colorPicker;
    private float value = 1;

    public LightnessSlider(Context context) {
        this(context, null);
    }

    public LightnessSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColorPicker(ColorPickerView colorPicker) {
        this.colorPicker = colorPicker;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        float[] hsv = new float[3];
        Color.colorToHSV(colorPicker == null ? Color.WHITE : colorPicker.getSelectedColor(), hsv);
        hsv[2] = 1;
        paint.setShader(new LinearGradient(0, 0, w, 0, Color.BLACK, Color.HSVToColor(hsv), Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, h, paint);
        paint.setShader(null);
        paint.setColor(value > 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawRect(value * w - 2, 0, value * w + 2, h, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getWidth() == 0)
            return false;
        value = Math.max(0, Math.min(1, event.getX() / getWidth()));
        invalidate();
        if (colorPicker != null)
            colorPicker.setLightness(value);
        return true;
    }
}
