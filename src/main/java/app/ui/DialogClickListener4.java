/*
 * Handles the positive button of a dialog opened for one clan member, using mode to decide what
 * the typed text does: send a chat message, send an account message, ban or kick the member, or
 * promote them once their account ID is retyped. The EditText is read only when the button is
 * pressed, so the dialog's current text is what gets used. Ban and kick remove the member through
 * the network client and from the adapter. If a reason was typed, they also fill the activity's
 * mail fields and open another screen.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import java.util.logging.Level;

import app.dialog.StatsHelper;
import app.game.GuildRank;
import app.game.Record;
import app.game.ServerConnection;
import settings.PlayerSettings;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public final class DialogClickListener4 implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick: 0 chat, 1 account message, 2 ban, 3 kick, and any other value
     * a rank promotion.
     */
    public final int mode;
    public final ClanMemberAdapter adapter;
    public final Record account;
    public final EditText input;

    public DialogClickListener4(ClanMemberAdapter adapter, Record account, EditText input, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.account = account;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                String text = input.getText().toString();
                ServerConnection connection = adapter.activity.game;

                // Uses the connection object as the monitor, so this send cannot overlap other
                // code that synchronizes on the same ServerConnection.
                synchronized (connection) {
                    connection.sendChat(text, -1, account, -1, 0, -1);
                }
                break;
            }

            case 1: {
                String text = input.getText().toString();
                adapter.activity.game.sendAccountMessage(account, text);
                break;
            }

            case 2: {
                MainActivity activity = adapter.activity;
                // The ban and kick branches differ only in the boolean passed here and the wording
                // of the mail subject.
                activity.networkClient.removeClanMember(account.accountId, true);
                // Removes the row locally and redraws, so the list updates without waiting for the
                // server.
                adapter.remove(account);
                adapter.notifyDataSetChanged();

                // An empty reason skips the mail step, leaving the member removed with no message.
                if (input.getText().toString().length() > 0) {
                    activity.mailRecipientId = account.accountId;
                    PlayerSettings settings = activity.playerSettings;
                    activity.mailRecipientName = account.getDisplayName(settings.nameDisplaySetting);
                    activity.mailSubject = "Banned from " + settings.clanName;
                    activity.mailMessage = "Reason: " + input.getText().toString();
                    // Every mail field on the activity is assigned before showScreen is called, so
                    // the values are already set when the screen opens.
                    activity.showScreen((byte) 51, (byte) 0);
                }
                break;
            }

            case 3: {
                MainActivity activity = adapter.activity;
                activity.networkClient.removeClanMember(account.accountId, false);
                adapter.remove(account);
                adapter.notifyDataSetChanged();

                if (input.getText().toString().length() > 0) {
                    activity.mailRecipientId = account.accountId;
                    PlayerSettings settings = activity.playerSettings;
                    activity.mailRecipientName = account.getDisplayName(settings.nameDisplaySetting);
                    activity.mailSubject = "Kicked from " + settings.clanName;
                    activity.mailMessage = "Reason: " + input.getText().toString();
                    activity.showScreen((byte) 51, (byte) 0);
                }
                break;
            }

            default: {
                int enteredId;
                int accountId;

                try {
                    // Non-numeric input such as "abc" throws here, and the method returns without
                    // changing anything.
                    enteredId = Integer.parseInt(input.getText().toString());
                    accountId = account.accountId;
                } catch (Exception e) {
                    Level level = Level.SEVERE;
                    e.getMessage();
                    return;
                }

                MainActivity activity = adapter.activity;

                try {
                    // the entered ID must match the member's account ID
                    if (enteredId == accountId) {
                        // Advances the rank with nextRank, stores it back on the record and sends
                        // it to the server. For example, typing 1234 for account 1234 promotes the
                        // member, while typing 1235 falls through to the error dialog.
                        GuildRank rank = account.rank = account.rank.nextRank();
                        activity.networkClient.setMemberRank(account.accountId, rank);
                        adapter.notifyDataSetChanged();
                        return;
                    }

                    StatsHelper.showMessage(activity, activity.getString(R.string.ERROR), activity.getString(R.string.Invalid_Account_ID_), activity.getText(R.string.OK), null);
                } catch (Exception e) {
                    Level level = Level.SEVERE;
                    e.getMessage();
                }
            }
        }
    }

    /**
     * Sets the same four fields as the first constructor but takes input before account, so either
     * argument order can be used.
     */
    public DialogClickListener4(ClanMemberAdapter adapter, EditText input, Record account, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.input = input;
        this.account = account;
    }
}
