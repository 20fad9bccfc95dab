/*
 * A Spinner that also sends every setSelection call to a second listener, including calls that
 * reselect the current position.
 */
package software.torrozo.nebulous.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

@SuppressLint("AppCompatCustomView")
public class MySpinner extends Spinner {

  public OnItemSelectedListener itemSelectedListener;

  public MySpinner(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void setSelection(int position) {
    super.setSelection(position);
    // This fires on every call, even with an unchanged position. It passes null parent and view
    // and id 0, so the listener may rely only on position.
    if (itemSelectedListener != null)
      itemSelectedListener.onItemSelected(null, null, position, 0);
  }
  
  public void setOnItemSelectedEvenIfUnchangedListener(OnItemSelectedListener onItemSelectedListener) {
    this.itemSelectedListener = onItemSelectedListener;
  }
}
