/*
 * On each timer run, posts work to the UI thread of a LobbyBrowserFragment's activity, and does
 * nothing while that activity is null. The kind given at construction selects code 24 or 25 for
 * the posted b_2, which receives this task.
 */
package app.ui2;

import android.app.Activity;

import androidx.activity.b_2;

import java.util.TimerTask;

public final class UiPostTask extends TimerTask {
    public final int kind;
    public final LobbyBrowserFragment fragment;
    public UiPostTask(LobbyBrowserFragment fragment, int kind) {
        super();
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Kind 0 posts code 24 and any other kind posts code 25. The timer thread touches no views
        // itself; runOnUiThread hands the work to the main thread.
        switch (this.kind) {
            case 0: {
                LobbyBrowserFragment fragment = this.fragment;
                Activity activity = fragment.activity;
                if (activity != null) {
                    activity.runOnUiThread(new b_2(24, this));
                }
                return;
            }

            default: {
                LobbyBrowserFragment fragment = this.fragment;
                Activity activity = fragment.activity;
                if (activity != null) {
                    activity.runOnUiThread(new b_2(25, this));
                }
                return;
            }
        }
    }
}
