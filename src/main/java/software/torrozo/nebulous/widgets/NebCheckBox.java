/*
 * A checkbox whose setChecked jumps its drawables to their final state instead of animating the
 * change.
 */
package software.torrozo.nebulous.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

public class NebCheckBox extends AppCompatCheckBox {

  public NebCheckBox(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void setChecked(boolean checked) {
    super.setChecked(checked);
    // Runs after the state is stored, so the box shows the new checked state at once.
    jumpDrawablesToCurrentState();
  }
}
