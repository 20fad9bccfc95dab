/*
 * Handles dialog buttons on another player's screen, chosen by action, using one text field from
 * the dialog. Action 0 sets or clears a local nickname for the player. Action 1 reads a plasma
 * amount and opens a second dialog that asks for it again. Actions 2 and 3 remove the player from
 * the clan and, when a reason was typed, prepare a message about it. Any other action promotes the
 * player after their id is typed back. Each case does nothing once the owner has no activity.
 */
package app.ui2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import java.util.HashMap;
import java.util.logging.Level;

import app.game.GuildRank;
import app.dialog.DialogHelper;
import app.ui.RenameListener;
import settings.PlayerSettings;
import software.torrozo.nebulous.R;

public final class PlayerModerationDialogListener implements DialogInterface.OnClickListener {

	public final int action;
	public final PlayerFragment owner;
	public final EditText reasonInput;

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		switch (action) {

		case 0:
			if (owner.activity != null) {
				int playerID = owner.playerId;

				String text = reasonInput.getText().toString();

				PlayerSettings gameState = owner.activity.gameState;
				// friendlyNames maps player id to a local nickname; empty text removes the entry
				// so the player's display name is used again.
				HashMap<Integer, String> changes = gameState.friendlyNames;
				if (text == null || text.length() == 0)
					changes.remove(playerID);
				else
					changes.put(playerID, text);

				// Marks the nickname map as changed.
				gameState.friendlyNamesDirty = true;

				// getFriendlyName falls back to playerDisplayName when no nickname is stored.
				owner.accountName.setText(owner.activity.gameState.getFriendlyName(owner.playerId, owner.playerDisplayName));
				// A green button shows that a nickname is set for this player.
				owner.renameButton.setBackgroundResource(owner.activity.gameState.friendlyNames.containsKey(owner.playerId) ? R.drawable.button_menu_green : R.drawable.button_menu);
			}
			break;

		case 1:
			if (owner.activity != null) {

				try {
					// Non-numeric input throws NumberFormatException here, and the catch shows its
					// message in an error dialog.
					int amount = Integer.parseInt(reasonInput.getText().toString());
					AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(owner.activity);
					alertDialogBuilder2.setTitle(owner.A0(R.string.GIVE_PLASMA));
					// The dialog lists the recipient's name and id and a fixed cost of 100 plasma.
					alertDialogBuilder2.setMessage(owner.A0(R.string.GIVE_PLASMA) + " " + owner.A0(R.string.To) + "\n" + owner.playerDisplayName + "\n" + owner.playerId + "\n"
							+ owner.A0(R.string.Cost_) + " " + 100 + " " + owner.A0(R.string.Plasma) + "\n" + owner.A0(R.string.Specify_amount_again_to_confirm_));

					final EditText name2 = new EditText(owner.activity);
					name2.setInputType(InputType.TYPE_CLASS_NUMBER);
					alertDialogBuilder2.setView(name2);

					// The first amount and the new number field are handed to RenameListener with
					// action 6.
					alertDialogBuilder2.setPositiveButton(owner.A0(R.string.OK), new RenameListener(owner, name2, amount, 6));
					alertDialogBuilder2.setNegativeButton(owner.A0(R.string.CANCEL), null);

					DialogHelper.showDialogWithInput(alertDialogBuilder2, name2);
				} catch (Exception e1) {
					DialogHelper.showDialog(owner.activity, owner.A0(R.string.ERROR), e1.getMessage(), owner.A0(R.string.OK), null);
				}
			}

			break;
		case 2:
			if (owner.activity != null) {
				int id = owner.playerId;
				// Passes true here and false in the kick branch; otherwise the two branches differ
				// only in the message subject.
				owner.activity.networkClient.removeClanMember(id, true);

				// Moderation buttons are disabled at once so the action can't be repeated, then
				// fresh stats are requested with the owner as listener.
				owner.promoteButton.setEnabled(false);
				owner.demoteButton.setEnabled(false);
				owner.removeMemberButton.setEnabled(false);
				owner.activity.networkClient.getPlayerStats(null, owner.playerId, owner);

				// The message is prepared only when a reason was typed. Its fields are set on the
				// activity before request (51, 0), e.g. subject "Banned from " plus the clan name
				// and body "Reason: " plus the text.
				if (reasonInput.getText().toString().length() > 0) {
					owner.activity.messageRecipientId = owner.playerId;
					owner.activity.messageRecipientName = owner.accountName.getText();
					owner.activity.messageSubject = "Banned from " + owner.activity.gameState.clanName;
					owner.activity.messageBody = "Reason: " + reasonInput.getText().toString();
					owner.activity.sendRequest((byte) 51, (byte) 0);
				}
			}
			break;
		case 3:
			if (owner.activity != null) {
				int id = owner.playerId;
				owner.activity.networkClient.removeClanMember(id, false);

				owner.promoteButton.setEnabled(false);
				owner.demoteButton.setEnabled(false);
				owner.removeMemberButton.setEnabled(false);
				owner.activity.networkClient.getPlayerStats(null, owner.playerId, owner);

				if (reasonInput.getText().toString().length() > 0) {
					owner.activity.messageRecipientId = owner.playerId;
					owner.activity.messageRecipientName = owner.accountName.getText();
					owner.activity.messageSubject = "Kicked from " + owner.activity.gameState.clanName;
					owner.activity.messageBody = "Reason: " + reasonInput.getText().toString();
					owner.activity.sendRequest((byte) 51, (byte) 0);
				}

			}

			break;

		default:
			if (owner.activity != null) {
				try {
					// Promotion is confirmed by retyping the player's id. For player 4521, typing
					// 4521 promotes, 4520 shows the invalid-id dialog, and non-numeric text is
					// caught below.
					int id = Integer.parseInt(reasonInput.getText().toString());

					if (id == owner.playerId) {
						// promote() on the current clan role supplies the new rank sent to the
						// server.
						owner.activity.networkClient.promoteClanMember(owner.playerId, owner.playerData.clanRole.promote());
						owner.promoteButton.setEnabled(false);
						owner.demoteButton.setEnabled(false);
						owner.removeMemberButton.setEnabled(false);
						owner.activity.networkClient.getPlayerStats(null, owner.playerId, owner);
					} else
						DialogHelper.showDialog(owner.activity, owner.A0(R.string.ERROR), owner.A0(R.string.Invalid_Account_ID_), owner.activity.getText(R.string.OK), null);

				} catch (Exception e) {
					Level level = Level.SEVERE;
					e.getMessage();
				}
			}

			break;

		}
	}

	public PlayerModerationDialogListener(PlayerFragment parentInstance, EditText input, int action) {
		this.action = action;
		owner = parentInstance;
		reasonInput = input;
	}
}
