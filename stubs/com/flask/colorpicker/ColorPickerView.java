// Stand-in for the colour picker library's ColorPickerView (com.flask.colorpicker, not served here):
// a small working picker. Hue runs left to right and saturation top to bottom; the brightness comes
// from the LightnessSlider in the same screen. Dragging tells the changed listeners, letting go
// tells the selected listeners too.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.flask.colorpicker.slider.LightnessSlider;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerView extends View {
    private final List<OnColorChangedListener> colorChangedListeners = new ArrayList<>();
    private final List<OnColorSelectedListener> colorSelectedListeners = new ArrayList<>();
    private final Paint paint = new Paint();
    private float hue = 0, saturation = 1, lightness = 1;
    private LightnessSlider lightnessSlider;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addOnColorChangedListener(OnColorChangedListener listener) {
        colorChangedListeners.add(listener);
    }

    public void addOnColorSelectedListener(OnColorSelectedListener listener) {
        colorSelectedListeners.add(listener);
    }

    public int getSelectedColor() {
        return Color.HSVToColor(new float[]{hue, saturation, lightness});
    }

    public void setLightnessSlider(LightnessSlider slider) {
        lightnessSlider = slider;
        slider.setColorPicker(this);
    }

    /** Called by the slider with a brightness from 0 (black) to 1. */
    public void setLightness(float value) {
        lightness = value;
        invalidate();
        int color = getSelectedColor();
        for (OnColorChangedListener listener : colorChangedListeners)
            listener.onColorChanged(color);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The library ties the slider to the picker through a layout attribute; here the first
        // LightnessSlider of the same screen is taken.
        if (lightnessSlider == null) {
            LightnessSlider slider = findSlider(getRootView());
            if (slider != null)
                setLightnessSlider(slider);
        }
    }

    private static LightnessSlider findSlider(View view) {
        if (view instanceof LightnessSlider)
            return (LightnessSlider) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                LightnessSlider slider = findSlider(group.getChildAt(i));
                if (slider != null)
                    return slider;
            }
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++)
            hues[i] = Color.HSVToColor(new float[]{i * 60f % 360, 1, lightness});
        paint.setShader(new LinearGradient(0, 0, w, 0, hues, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, h, paint);
        int grey = Color.HSVToColor(new float[]{0, 0, lightness});
        paint.setShader(new LinearGradient(0, 0, 0, h, Color.TRANSPARENT, grey, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, h, paint);
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(lightness > 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawCircle(hue / 360f * w, (1 - saturation) * h, 8, paint);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getWidth() == 0 || getHeight() == 0)
            return false;
        hue = Math.max(0, Math.min(1, event.getX() / getWidth())) * 359.99f;
        saturation = 1 - Math.max(0, Math.min(1, event.getY() / getHeight()));
        invalidate();
        int color = getSelectedColor();
        for (OnColorChangedListener listener : colorChangedListeners)
            listener.onColorChanged(color);
        if (event.getAction() == MotionEvent.ACTION_UP)
            for (OnColorSelectedListener listener : colorSelectedListeners)
                listener.onColorSelected(color);
        if (lightnessSlider != null)
            lightnessSlider.invalidate();
        return true;
    }
}
