/*
 * Gives a plain Activity a Lifecycle and compat key handling. On creation it injects a
 * ReportFragment, and getLifecycle exposes a LifecycleRegistry owned by this activity. Key and
 * shortcut events first go to the decor view's pre-hierarchy listeners. Key events not consumed
 * there reach KeyEventDispatcher, which can call back into superDispatchKeyEvent for the
 * Activity's own dispatch.
 */
package app.res;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.core.view.KeyEventDispatcher;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ReportFragment;

public abstract class LifecycleActivity extends Activity implements LifecycleOwner, KeyEventDispatcher.Component {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // ReportFragment reports this activity's lifecycle events, so the registry's state follows the
    // activity.
    ReportFragment.injectIfNeededIn(this);
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    View decor = getWindow().getDecorView();
    // If dispatchBeforeHierarchy handles the event on the decor view, it is consumed and goes no further.
    if (decor != null && KeyEventDispatcher.dispatchBeforeHierarchy(decor, event)) {
      return true;
    }
    // Passing this as the component lets KeyEventDispatcher fall back to superDispatchKeyEvent,
    // which skips this override and so avoids recursion.
    return KeyEventDispatcher.dispatchKeyEvent(this, decor, this, event);
  }

  @Override
  public final boolean superDispatchKeyEvent(KeyEvent event) {
    return super.dispatchKeyEvent(event);
  }

  @Override
  public final boolean dispatchKeyShortcutEvent(KeyEvent event) {
    View decor = getWindow().getDecorView();
    // Shortcuts get the same pre-hierarchy check, then go straight to the Activity's default
    // handling, without KeyEventDispatcher.
    if (decor != null && KeyEventDispatcher.dispatchBeforeHierarchy(decor, event)) {
      return true;
    }
    return super.dispatchKeyShortcutEvent(event);
  }

  // Moves the lifecycle to CREATED before the state is saved
  @Override
  public void onSaveInstanceState(Bundle outState) {
    LifecycleRegistry registry = lifecycleRegistry;
    Lifecycle.State state = Lifecycle.State.CREATED;
    registry.markState(state);
    super.onSaveInstanceState(outState);
  }

  /**
   * Built with this activity as owner when the object is constructed, so it exists before onCreate
   * or any lifecycle call.
   */
  public final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

  @Override
  public Lifecycle getLifecycle() {
    return lifecycleRegistry;
  }

}
