/*
 * Handles taps on a friend-list row's action buttons, dispatching on the action code fixed at
 * construction. Code 0 and the default case store the row's count as the selected account id and
 * send a request. Codes 1 and 4 build a confirmation whose Yes button runs
 * InvitationClickListener. Codes 2 and 3 ask for a game name when the row is private, passing it
 * to ChatCommandClickListener, and otherwise build a confirmation. Each confirmation message is
 * the action's string, then ": ", then the row's name in the current display mode.
 */
package app.ui;

import app.game.Record;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import app.dialog.DialogHelper;
import app.dialog.StatsHelper;
import app.util.GameUtils;
import settings.ViewHelpers;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public final class ClanActionListener implements View.OnClickListener {
    public final int action;
    public final Record entry;
    public final FriendListAdapter owner;

    public ClanActionListener(FriendListAdapter owner, Record entry, int action) {
        this.action = action;
        this.owner = owner;
        this.entry = entry;
    }

    @Override
    public final void onClick(View arg0) {
        switch (this.action) {
            case 0:
                Record fRec = this.entry;
                FriendListAdapter fla = this.owner;
                // Record.count serves as the account id. It is stored before sendRequest because
                // the request is passed only two byte codes.
                fla.activity.selectedAccountId = fRec.count;
                MainActivity activity = fla.activity;
                activity.sendRequest((byte) 21, (byte) 0);
                break;
            case 1:
                final Record cRec = this.entry;
                final FriendListAdapter clanla = this.owner;
                final MainActivity act1 = clanla.activity;
                StringBuilder inviteText = new StringBuilder();
                ViewHelpers.appendResourceName(act1, R.string.INVITE, inviteText, ": ");
                // Invite maps to InvitationClickListener code 3. The listener codes differ from
                // this class's action codes: join uses 1, spectate 0 and remove 2.
                DialogHelper.u(act1, R.string.No, new AlertDialog.Builder(act1).setIcon(android.R.drawable.ic_dialog_alert).setTitle(act1.getString(R.string.Are_You_Sure_)).setMessage(inviteText.append(cRec.lookupText(act1.gameState.nameDisplayMode)).toString()).setPositiveButton(act1.getString(R.string.Yes), new InvitationClickListener(clanla, cRec, 3)), null);
                break;
            case 2:
                final Record mRec = this.entry;
                final FriendListAdapter mla = this.owner;
                final MainActivity mainActivity = mla.activity;
                // Private rows need a game name typed by the user before joining; public rows only
                // need a yes or no.
                if (mRec.isPrivate) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                    builder.setTitle(mainActivity.getString(R.string.Specify_private_game_name));
                    final EditText input = new EditText(mainActivity);
                    // 1 equals InputType.TYPE_CLASS_TEXT, a plain single-line text field.
                    input.setInputType(1);
                    builder.setView(input);
                    // ChatCommandClickListener gets mode 1 for joining here and mode 0 for
                    // spectating in case 3, together with the input field so it can read the typed
                    // name on OK.
                    builder.setPositiveButton(mainActivity.getResources().getString(R.string.OK), new ChatCommandClickListener(mla, input, mRec, 1));
                    builder.setNegativeButton(mainActivity.getResources().getString(R.string.CANCEL), new CancelDialogListener());
                    StatsHelper.showDialogWithInput(builder, input);
                } else {
                    StringBuilder joinText = new StringBuilder();
                    ViewHelpers.appendResourceName(mainActivity, R.string.JOIN, joinText, ": ");
                    DialogHelper.u(mainActivity, R.string.No, new AlertDialog.Builder(mainActivity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(mainActivity.getString(R.string.Are_You_Sure_)).setMessage(joinText.append(mRec.lookupText(mainActivity.gameState.nameDisplayMode)).toString()).setPositiveButton(mainActivity.getString(R.string.Yes), new InvitationClickListener(mla, mRec, 1)), null);
                }
                break;
            case 3:
                final Record jokeRec = this.entry;
                final FriendListAdapter jokela = this.owner;
                final MainActivity jokeAct = jokela.activity;
                if (jokeRec.isPrivate) {
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(jokeAct);
                    builder2.setTitle(jokeAct.getString(R.string.Specify_private_game_name));
                    final EditText input2 = new EditText(jokeAct);
                    input2.setInputType(1);
                    builder2.setView(input2);
                    builder2.setPositiveButton(jokeAct.getResources().getString(R.string.OK), new ChatCommandClickListener(jokela, input2, jokeRec, 0));
                    // This Cancel button has no listener attached, unlike the join dialog's
                    // CancelDialogListener.
                    builder2.setNegativeButton(jokeAct.getResources().getString(R.string.CANCEL), null);
                    StatsHelper.showDialogWithInput(builder2, input2);
                } else {
                    StringBuilder spectateText = new StringBuilder();
                    ViewHelpers.appendResourceName(jokeAct, R.string.SPECTATE, spectateText, ": ");
                    DialogHelper.u(jokeAct, R.string.No, new AlertDialog.Builder(jokeAct).setIcon(android.R.drawable.ic_dialog_alert).setTitle(jokeAct.getString(R.string.Are_You_Sure_)).setMessage(spectateText.append(jokeRec.lookupText(jokeAct.gameState.nameDisplayMode)).toString()).setPositiveButton(jokeAct.getString(R.string.Yes), new InvitationClickListener(jokela, jokeRec, 0)), null);
                }
                break;
            case 4:
                final Record removeRec = this.entry;
                final FriendListAdapter removela = this.owner;
                final MainActivity act2 = removela.activity;
                StringBuilder removeText = new StringBuilder();
                ViewHelpers.appendResourceName(act2, R.string.Remove_Friend, removeText, ": ");
                DialogHelper.u(act2, R.string.No, new AlertDialog.Builder(act2).setIcon(android.R.drawable.ic_dialog_alert).setTitle(act2.getString(R.string.Are_You_Sure_)).setMessage(removeText.append(removeRec.lookupText(act2.gameState.nameDisplayMode)).toString()).setPositiveButton(act2.getString(R.string.Yes), new InvitationClickListener(removela, removeRec, 2)), null);
                break;
            default:
                Record lRec = this.entry;
                FriendListAdapter lla = this.owner;
                MainActivity act = lla.activity;
                act.selectedAccountId = lRec.count;
                // Unlike case 0, the default case also stores a colored display name, with
                // highlight and emphasis taken from whether the clan title is in the activity's
                // highlighted or emphasized sets. It clears any earlier player data and sends
                // request 20 rather than 21.
                act.selectedPlayerName = GameUtils.createColoredName(lRec.title, lRec.colors, act.highlightedClans.contains(lRec.title), act.emphasizedClans.contains(lRec.title));
                act.selectedPlayerData = null;
                act.sendRequest((byte) 20, (byte) 0);
                break;
        }
    }
}
