/*
 * Handles two dialog buttons of the account screen that read a text field. Action 0 parses the
 * field as an account id and sends a friend request. Any other action sanitizes and validates the
 * field as a new name. It then builds a second dialog: a purchase confirmation when the player can
 * afford the price, or an offer to get plasma otherwise.
 */
package app.ui2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.util.logging.Level;

import app.game.TimeUtil;
import app.ui.DialogActionListener;
import software.torrozo.nebulous.R;

public final class NameChangeDialogListener implements DialogInterface.OnClickListener {

	public final int action;
	public final AccountFragment owner;
	public final EditText nameInput;

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		switch (action) {

		case 0:
			if (owner.activity != null) {
				try {
					// Non-numeric input throws NumberFormatException and skips addFriend, since
					// the catch below handles it.
					int id = Integer.parseInt(nameInput.getText().toString());
					owner.activity.networkClient.addFriend(id);
				} catch (Exception e) {
					Level level = Level.SEVERE;
					e.getMessage();
				}
			}
			break;

		default:
			if (owner.activity != null) {
				try {
					// Clears any earlier error before the text is validated again.
					nameInput.setError(null);

					// The sanitized text is written back and fully selected, so the user sees
					// exactly the name that will be checked and bought.
					nameInput.setText(TimeUtil.sanitize(nameInput.getText().toString()));
					nameInput.setSelection(0, nameInput.getText().toString().length());

					String name = nameInput.getText().toString();
					if (!TimeUtil.isValid(name)) {
						owner.activity.showMessage(0, owner.A0(R.string.Name_Invalid_) + " (" + name + ")");
						nameInput.setError(owner.A0(R.string.Name_Invalid_));
					} else {
						// With a price of 500 and 300 plasma the check fails; a price of 0 or less
						// always counts as affordable.
						boolean canAfford = owner.activity.plasmaCount.get() >= owner.plasma || owner.plasma <= 0;
						AlertDialog.Builder adb = new AlertDialog.Builder(owner.activity);
						adb.setIcon(android.R.drawable.ic_dialog_alert);
						adb.setTitle(canAfford ? owner.A0(R.string.Confirm_Purchase) : owner.A0(R.string.Not_enough_plasma_));
						adb.setMessage(owner.A0(R.string.SET_NAME) + " " + name + "\n" + owner.A0(R.string.Cost_) + " " + owner.setNamePriceText.getText() + " " + owner.A0(R.string.Plasma));

						if (canAfford) {
							adb.setPositiveButton(owner.A0(R.string.PURCHASE), new DialogActionListener(owner, 5, name));
						} else {
							// Action 6 falls to PlayerActionListener's default branch, which sends
							// request (27, 0).
							adb.setPositiveButton(owner.A0(R.string.GET_PLASMA), new PlayerActionListener(owner, 6));
						}
						adb.setNegativeButton(owner.A0(R.string.CANCEL), null);
						adb.show();
					}

				} catch (Exception e) {
					Level level = Level.SEVERE;
					e.getMessage();
				}
			}
			break;

		}
	}

	public NameChangeDialogListener(AccountFragment parentInstance, EditText input, int action) {
		this.action = action;
		owner = parentInstance;
		nameInput = input;
	}
}
