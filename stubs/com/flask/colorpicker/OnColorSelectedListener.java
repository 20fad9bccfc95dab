// Stand-in for the colour picker library's OnColorSelectedListener: told the colour the user lets go on.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
