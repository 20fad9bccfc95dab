/*
 * Static wrappers over the platform back-gesture API: get an activity's dispatcher, register a
 * BackListener on it, and unregister it later.
 */
package app.core;

import android.app.Activity;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

public abstract class BackCallbackHelper {

    /** What registerCallback runs when back is invoked. */
    public interface BackListener {
        void onBackInvoked();
    }

    /**
     * Both arguments are cast from Object, so pass the same dispatcher and the callback that
     * registerCallback returned; anything else throws ClassCastException.
     */
    public static void unregisterCallback(Object dispatcher, Object callback) {
        ((OnBackInvokedDispatcher) dispatcher).unregisterOnBackInvokedCallback((OnBackInvokedCallback) callback);
    }

    public static OnBackInvokedDispatcher getDispatcher(Activity activity) {
        return activity.getOnBackInvokedDispatcher();
    }

    /**
     * Registers at PRIORITY_OVERLAY, ahead of default-priority callbacks; the returned object is
     * the handle that unregisterCallback needs.
     */
    public static OnBackInvokedCallback registerCallback(Object dispatcher, BackListener listener) {
        OnBackInvokedCallback callback = listener::onBackInvoked;
        ((OnBackInvokedDispatcher) dispatcher).registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, callback);
        return callback;
    }

}
