/*
 * Adds open and close callbacks to a Spinner. performClick marks a click as pending and reports
 * the open. The next time the window regains focus while that flag is set, the flag is cleared and
 * the close is reported.
 */
package software.torrozo.nebulous.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Spinner;

import listeners.SpinnerEventsListener;

@SuppressLint("AppCompatCustomView")
public class CloseableSpinner extends Spinner {
  public boolean clickPending = false;
  public SpinnerEventsListener spinnerEventsListener;

  public CloseableSpinner(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public final void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Requiring clickPending means focus coming back for other reasons, with no click, gives no
    // close callback, and one click gives at most one close.
    if(hasFocus && clickPending) {
      clickPending = false;
      if (spinnerEventsListener != null) {
        // The dropdown has closed: the listener hides what the fragment showed for it
        spinnerEventsListener.onSpinnerClosed();
      }
    }
  }

  @Override
  public final boolean performClick() {
    // The flag is set before super.performClick shows the dropdown, so the following focus loss
    // and regain is paired with this click.
    clickPending = true;
    if (spinnerEventsListener != null)
      spinnerEventsListener.onSpinnerOpened();
    return super.performClick();
  }

  public void setSpinnerEventsListener(SpinnerEventsListener onSpinnerEventsListener) {
    this.spinnerEventsListener = onSpinnerEventsListener;
  }
}
