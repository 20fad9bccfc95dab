/*
 * Turns a status message from the game server into a user-visible response on the main activity.
 * The type byte picks the response: most values show a localized toast, 17 opens an update dialog,
 * 26 posts the queue position into the game chat, and 0 either resends the login ticket or hides
 * the spectate spinner. The timestamp field carries a ban or mute end time for some types and a
 * queue position for type 26, while errorCode is read only by type 0. Types not listed, such as 6,
 * show a generic Unknown toast.
 */
package app.ui2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import app.config.AppConstants;
import app.game.ElementType;
import app.game.GuildRank;
import app.game.ServerConnection;
import app.game.Stance;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

final public class ServerErrorMessageRunnable implements Runnable {

    public final MainActivity activity;
    public final byte type;
    public final long timestamp;
    public final int errorCode;

    public ServerErrorMessageRunnable(MainActivity activity, byte type, long timestamp, int errorCode) {
        this.activity = activity;
        this.type = type;
        this.timestamp = timestamp;
        this.errorCode = errorCode;
    }

    @Override
    public final void run() {
        final AppConstants define = MainActivity.DEFAULT_RENDER_STATE;

        switch (type) {
            case 0:
                final ServerConnection gameClient_ = activity.game;
                // Resends the login ticket when the connection is past state 0, has not
                // authenticated, the error code is -1 and the account ID is not -1. For example,
                // protocolState 1, wasAuthenticated false, errorCode -1 and account 42 resends it
                // and leaves the spinner as it is.
                if (gameClient_.protocolState != 0 && !gameClient_.wasAuthenticated && errorCode == -1
                        && !(activity.networkClient.getAccountId() == -1)) {
                    gameClient_.sendChatMessage(activity.gameState.loginTicket);
                    break;
                } else if (errorCode != activity.networkClient.getAccountId() && gameClient_.protocolState != 0)
                    break;
                activity.spectateSpinner.setVisibility(View.GONE);
            break;
            case 1:
                activity.showToastText(0, activity.getString(R.string.Name_Taken_));
            break;
            case 2:
                activity.showToastText(0, activity.getString(R.string.Name_Invalid_));
            break;
            case 3:
                activity.showToastText(0, activity.getString(R.string.Game_Full));
            break;
            case 4:
            case 5:
                activity.showToastText(0, activity.getString(R.string.Not_found_));
            break;
            case 7:
                activity.showToastText(0, activity.getString(R.string.You_must_wait_until_the_end_of_the_round_));
            break;
            case 8:
                activity.showToastText(0, activity.getString(R.string.Clan_War) + " " + activity.getString(R.string.Not_found_));
            break;
            case 9:
                activity.showToastText(0, activity.getString(R.string.Clan) + " " + activity.getString(R.string.Not_found_));
            break;
            case 10:
                activity.showToastText(0, activity.getString(R.string.Account_ID) + " " + activity.getString(R.string.Not_found_));
            break;
            case 11:
                activity.showToastText(0, activity.getString(R.string.Insufficient_Permission));
            break;
            case 12:
                activity.showToastText(0, activity.getString(R.string.Request_Timed_Out));
            break;
            case 13:
                activity.showToastText(0, activity.getString(R.string.You_Are_Spectating_));
            break;
            case 14:
                activity.showToastText(0, activity.getString(R.string.Please_Wait___));
            break;
            case 15:
                activity.showToastText(0, activity.getString(R.string.Cannot_Join_Arena_));
            break;
            case 16:
                activity.showToastText(0, activity.getString(R.string.Account_In_Use_));
            break;
            case 17:
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getString(R.string.Update_Available_));

                builder.setPositiveButton(activity.getString(R.string.DOWNLOAD), new ClanDialogClickListener2(9, activity));
                builder.setNegativeButton(activity.getString(R.string.CANCEL), null);

                final Dialog d = builder.create();

                // The dialog is shown only when it has a window; otherwise it is dropped without
                // any message.
                if (d.getWindow() != null)
                    d.show();
            break;
            case 18:
                activity.showToastText(1, activity.getString(R.string.INVALID_TOKEN));
            break;
            case 19:
                // Stores a ban end time capped at one hour from now, while the toast below still
                // shows the server's full timestamp. For example, a ban two days away sets
                // bannedUntil to now plus 3,600,000 ms, and a timestamp of 0 stores 0.
                activity.bannedUntil = Math.min(timestamp, System.currentTimeMillis() + 3600000L);
                // falls through to the ban message
            case 25:
            case 27:
                // A positive timestamp is shown as a short date and time in the device locale.
                // Zero or a negative value falls back to the plain BANNED text.
                if (timestamp > 0) {
                    final DateFormat date = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.SHORT, java.text.DateFormat.SHORT, Locale.getDefault());
                    activity.showToastText(1, activity.getString(R.string.banned_until) + ": " + date.format(new Date(timestamp)));
                }
                else
                    activity.showToastText(1, activity.getString(R.string.BANNED));
            break;
            case 20:
                activity.showToastText(0, activity.getString(R.string.Not_signed_in_));
            break;
            case 21:
                activity.showToastText(0, activity.getString(R.string.Tournaments_Temporarily_Disabled));
            break;
            case 22: {
                final DateFormat date = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.SHORT, java.text.DateFormat.SHORT, Locale.getDefault());
                activity.showToastText(1, activity.getString(R.string.muted_until) + " " + date.format(new Date(timestamp)));
            break;
            }
            case 23:
                activity.showToastText(0, activity.getString(R.string.This_player_selected_a_different_teammate_));
            break;
            case 24:
                activity.showToastText(0, activity.getString(R.string.Group) + " " + activity.getString(R.string.Not_found_));
            break;
            case 26:
                final ChatFragment gcf = activity.gameChatFragment;
                // Posts a server line into the game chat, using timestamp as the queue position. A
                // position of 3 shows the queue label followed by 3, while 0 shows PLAYING instead
                // of a number.
                gcf.onRoomOpened(0, -1, activity.getString(R.string.SERVER), ElementType.NONE, new byte[] {}, GuildRank.invalid, Stance.MID, activity.getString(R.string.Position_in_queue) + ": " + (timestamp == 0 ? activity.getString(R.string.PLAYING) : timestamp), false);
                // The chat system icon is raised only when the navigation layout is visible and
                // the chat is closed.
                if (activity.navLayout.getVisibility() == View.VISIBLE && !activity.gameChatFragment.isChatOpen)
                    activity.chatSystemIcon.setVisibility(View.VISIBLE);
            break;
            case 28:
                activity.showToastText(1, activity.getString(R.string.Kicked_From_Game_));
            break;
            case 29:
                activity.showToastText(0, activity.getString(R.string.Incompatible_versions_));
            break;
            default:
                activity.showToastText(0, activity.getString(R.string.Unknown));
        }
    }
}
