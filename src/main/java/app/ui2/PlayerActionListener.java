/*
 * Serves several dialog buttons on the account screen, chosen by action. Actions 0 to 2 set
 * profile visibility to public, clan and friends, or friends, with the owner as listener. Action 3
 * prepares an account skin upload and sends request (45, 0). Action 4 clears the profile picture,
 * and 5 resets profile colours and reloads the profile. Any other action sends request (27, 0).
 * Each case does nothing once the owner has no activity.
 */
package app.ui2;

import android.content.DialogInterface;

import app.dialog.DialogHelper;
import app.game.ColorStyle;
import settings.ItemCategory;
import settings.ProfileVisibility;
import software.torrozo.nebulous.R;

public final class PlayerActionListener implements DialogInterface.OnClickListener {

	public final int action;
	public final AccountFragment owner;

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		switch (action) {

		case 0:
			if (owner.activity != null)
				owner.activity.networkClient.setProfileVisibility(ProfileVisibility.PUBLIC, owner);
			break;
		case 1:
			if (owner.activity != null)
				owner.activity.networkClient.setProfileVisibility(ProfileVisibility.CLAN_AND_FRIENDS, owner);
			break;
		case 2:
			if (owner.activity != null)
				owner.activity.networkClient.setProfileVisibility(ProfileVisibility.FRIENDS, owner);
			break;

		case 3:
			if (owner.activity != null) {
				// These static fields are written before sendRequest, so they already hold the
				// account upload settings when the request is issued.
				ManageCustomSkinsFragment.uploadTarget = 2;
				ManageCustomSkinsFragment.skinOwner = TargetKind.ACCOUNT;
				ManageCustomSkinsFragment.skinCategory = ItemCategory.account;
				owner.activity.sendRequest((byte) 45, (byte) 0);
			}
			break;
		case 4:
			if (owner.activity != null) {
				owner.activity.networkClient.setPlayerProfile(0, null);
				// Resets the local picture id so refreshViews shows the cleared picture right
				// away.
				owner.profilePicId = 0;
				owner.refreshViews();
				// Confirms the save with an information dialog.
				DialogHelper.showDialog(owner.activity, owner.A0(R.string.Information), owner.A0(R.string.Saved_), owner.A0(R.string.OK), null);
			}
			break;
		case 5:
			if (owner.activity != null) {
				owner.activity.networkClient.setPlayerProfileColors(new byte[0], new ColorStyle[0], 0, Integer.MAX_VALUE);
				// Reloads the player's own profile with the owner as listener, so the screen picks
				// up the reset colours.
				owner.activity.networkClient.getPlayerProfile(owner.activity.networkClient.getAccountId(), owner);
			}
			break;

		default:
			if (owner.activity != null) {
				owner.activity.sendRequest((byte) 27, (byte) 0);
			}
			break;

		}
	}

	public PlayerActionListener(AccountFragment parentInstance, int action) {
		this.action = action;
		owner = parentInstance;
	}
}
