/*
 * Passes a stored code and parameter to the activity's transition helper, then refreshes the voice
 * icon on the chat fragment that matches the current screen. That is the alternate fragment on
 * screen 5 and the game fragment otherwise, and the refresh is skipped when that fragment is null.
 */
package app.ui2;

import software.torrozo.nebulous.application.MainActivity;

public final class UpdateRunnable implements Runnable {
    public final MainActivity activity;
    public final byte code;
    public final byte param;

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        activity.transitionHelper.update(code, param);
        ChatFragment chat;
        if (activity.currentScreen == 5) {
            chat = activity.alternateChatFragment;
        } else {
            chat = activity.gameChatFragment;
        }

        if (chat != null) {
            chat.updateVoiceIcon();
        }
    }

    public UpdateRunnable(MainActivity activity, byte code, byte param) {
        this.activity = activity;
        this.code = code;
        this.param = param;
    }
}
