/*
 * A Spinner whose layout pass drops IndexOutOfBoundsException instead of letting it propagate.
 */
package software.torrozo.nebulous.widgets;

import android.content.Context;
import android.util.AttributeSet;

import java.util.logging.Level;

import androidx.appcompat.widget.AppCompatSpinner;

public class CrashCatchSpinner extends AppCompatSpinner {
  public CrashCatchSpinner(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public final void onLayout(boolean changed, int l, int t, int r, int b) {
    try {
      super.onLayout(changed, l, t, r, b);
    }
    catch(IndexOutOfBoundsException e) {
        Level level = Level.SEVERE;
        e.getMessage();
    }
  }
}
