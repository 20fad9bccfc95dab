// Stand-in for the colour picker library's (com.flask.colorpicker, not served here)
// OnColorChangedListener: told each colour while the user drags or moves the lightness slider.
package com.flask.colorpicker;

public interface OnColorChangedListener {
    void onColorChanged(int selectedColor);
}
