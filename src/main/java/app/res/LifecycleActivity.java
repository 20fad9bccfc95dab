package app.res;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.lifecycle.g0_2;

public abstract class LifecycleActivity extends Activity implements androidx.lifecycle.q_2, e0.j_2 {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    g0_2.c(this);
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    View decor = getWindow().getDecorView();
    // If q4.a_2.q handles the event on the decor view, it is consumed and goes no further.
    if (decor != null && q4.a_2.q(decor, event)) {
      return true;
    }
    return q4.a_2.r(this, decor, this, event);
  }

  @Override
  public final boolean e(KeyEvent event) {
    // Calls the superclass directly. Routing through dispatchKeyEvent here would re-enter the
    // override.
    return super.dispatchKeyEvent(event);
  }

  @Override
  public final boolean dispatchKeyShortcutEvent(KeyEvent event) {
    View decor = getWindow().getDecorView();
    if (decor != null && q4.a_2.q(decor, event)) {
      return true;
    }
    return super.dispatchKeyShortcutEvent(event);
  }

  // Moves the lifecycle to CREATED before the state is saved
  @Override
  public void onSaveInstanceState(Bundle outState) {
    androidx.lifecycle.s registry = lifecycleRegistry;
    registry.f0("markState");
    androidx.lifecycle.l_2 state = androidx.lifecycle.l_2.CREATED;
    registry.f0("setCurrentState");
    registry.h0(state);
    super.onSaveInstanceState(outState);
  }

  /**
   * Built with the activity itself, so it exists before onCreate and onSaveInstanceState use it.
   */
  public final androidx.lifecycle.s lifecycleRegistry = new androidx.lifecycle.s(this);

}
