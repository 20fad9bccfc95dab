package software.torrozo.nebulous.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Spinner;

import app.dispatch.TaskDispatcher;

import listeners.SpinnerEventsListener;

import app.ui2.ChatFragment;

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
    // performClick sets the flag when the dropdown opens. Focus coming back with the flag set
    // means the dropdown has closed.
    if(hasFocus && clickPending) {
      clickPending = false;
      // The listener must be a TaskDispatcher whose target is a ChatFragment, or the cast below
      // throws.
      if (spinnerEventsListener != null) {
        // The dropdown has closed: hide the fragment's overlay
        ((ChatFragment) ((TaskDispatcher) spinnerEventsListener).target).spinnerOverlay.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public final boolean performClick() {
    // The flag is set before super opens the dropdown.
    clickPending = true;
    return super.performClick();
  }

  public void setSpinnerEventsListener(SpinnerEventsListener onSpinnerEventsListener) {
    this.spinnerEventsListener = onSpinnerEventsListener;
  }
}
