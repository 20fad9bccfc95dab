package software.torrozo.nebulous.widgets;

import android.content.Context;
import android.util.AttributeSet;

import k.u_2;

public class NebCheckBox extends u_2 {

  public NebCheckBox(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void setChecked(boolean checked) {
    super.setChecked(checked);
    // Skips the transition so the drawable shows the new state immediately.
    jumpDrawablesToCurrentState();
  }
}
