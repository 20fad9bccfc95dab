/*
 * Applies status and chat-notification updates to MainActivity as a posted Runnable; kind chooses
 * the branch and value carries a countdown number or a sender's account id.
 */
package app.ui2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public final class StatusRunnable implements Runnable {
    public final MainActivity activity;
    public final int value;
    /**
     * Kind 0 shows an idle countdown, kind 1 a server restart number, and 2, 3 and any other value
     * the game, pm and group chat icons.
     */
    public final int kind;

    public StatusRunnable(MainActivity activity, int value, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.value = value;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        int raw = this.value;
        MainActivity activity = this.activity;
        switch (kind) {
            case 0: {
                int server = raw;
                // A negative value clears the status text; otherwise it reads IDLE followed by the
                // number, and at exactly 5 a warning dialog is also built and shown if it has a
                // window.
                if (server < 0) {
                    activity.setStatusText(null);
                    break;
                }
                activity.setStatusText(activity.getString(R.string.IDLE) + " - " + server);
                if (server == 5) {
                    Dialog dialog = new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(activity.getString(R.string.Warning)).setMessage(activity.getString(R.string.IDLE))
                            .setPositiveButton(activity.getString(R.string.OK), new ClanDialogClickListener2(6, activity)).create();
                    if (dialog.getWindow() != null)
                        dialog.show();
                    break;
                }
                break;
            }
            case 1: {
                int server = raw;
                activity.setStatusText(activity.getString(R.string.Server_Restart_) + " " + server);
                break;
            }
            case 2: {
                int player = raw;
                // An icon appears only while navLayout is VISIBLE (0), the game chat is closed and
                // the sender is not blocked; the int is boxed for the contains check. No branch
                // hides an icon.
                if (activity.navLayout.getVisibility() == 0 && !activity.gameChatFragment.chatVisible && !activity.gameState.blockedAccountIds.contains(player))
                    activity.chatGameIcon.setVisibility(View.VISIBLE);
                break;
            }
            case 3: {
                int player = raw;
                if (!activity.gameState.blockedAccountIds.contains(player) && activity.navLayout.getVisibility() == 0 && !activity.gameChatFragment.chatVisible)
                    activity.chatPmIcon.setVisibility(View.VISIBLE);
                break;
            }
            default: {
                int player = raw;
                if (activity.navLayout.getVisibility() == 0 && !activity.gameChatFragment.chatVisible && !activity.gameState.blockedAccountIds.contains(player))
                    activity.chatGroupIcon.setVisibility(View.VISIBLE);
                break;
            }
        }
        return;
    }
}
