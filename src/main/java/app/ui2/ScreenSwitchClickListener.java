/*
 * Switches the activity's screen on a click: action 0 targets screen 27 and every other action
 * targets screen 12. Each request is sent only when that screen is not already current, so
 * repeated taps do not resend it.
 */
package app.ui2;

import android.view.View;

import software.torrozo.nebulous.application.MainActivity;

public final class ScreenSwitchClickListener implements View.OnClickListener {
    public final int action;
    public final BaseFragment owner;

    @Override
    public final void onClick(View view) {
        int action = this.action;
        BaseFragment owner = this.owner;
        if (action != 0) {
            int DEFAULT_FLAG = BaseFragment.DEFAULT_FLAG;
            MainActivity activity = owner.activity;
            if (activity.currentScreen != 12) {
                activity.sendRequest((byte) 12, (byte) 0);
            }
        } else {
            int DEFAULT_FLAG = BaseFragment.DEFAULT_FLAG;
            MainActivity activity = owner.activity;
            if (activity.currentScreen != 27) {
                activity.sendRequest((byte) 27, (byte) 0);
            }
        }
    }

    public ScreenSwitchClickListener(BaseFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }
}
