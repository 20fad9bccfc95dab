/*
 * A Spinner whose setSelection ignores calls with no adapter or with an index outside the adapter,
 * instead of passing them on.
 */
package software.torrozo.nebulous.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import java.util.logging.Level;

@SuppressLint("AppCompatCustomView")
public class GameModeSpinner extends Spinner {

  public GameModeSpinner(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  @Override
  public void setSelection(int position) {
    if (getAdapter() == null)
      return;
    int maxPosition = getAdapter().getCount();
    // With 3 items, positions -1 and 3 both return without changing the selection; the local Level
    // value has no effect.
    if (position < 0 || position >= maxPosition) {
        Level level = Level.SEVERE;
      return;
    }
    
    super.setSelection(position);
  }
  
}
