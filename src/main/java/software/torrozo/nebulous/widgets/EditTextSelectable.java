/*
 * Sets the alpha of an attached clear button from the text selection: full when a range is
 * selected, dimmed otherwise.
 */
package software.torrozo.nebulous.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

@SuppressLint("AppCompatCustomView")
public class EditTextSelectable extends EditText {

  public ImageButton clearButton;

  public EditTextSelectable(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public final void onSelectionChanged(int selStart, int selEnd) {
    super.onSelectionChanged(selStart, selEnd);
    if (clearButton == null)
      return;
    // Full alpha needs the field visible and a non-empty range; a bare cursor such as (3, 3) gives
    // 0.75.
    if (getVisibility() == View.VISIBLE && selStart != selEnd)
      clearButton.setAlpha(1f);
    else
      clearButton.setAlpha(0.75f);
  }
}
