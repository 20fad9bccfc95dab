/*
 * Handles the two buttons of the sign-in prompt that the pack screen shows. Action 0 sends request
 * (12, 0) through the owner's activity. Any other action goes back instead. Both do nothing once
 * the owner has no activity.
 */
package app.ui2;

import android.content.DialogInterface;

public final class BuyDialogClickListener implements DialogInterface.OnClickListener {

	public final int action;
	public final HalloweenPackFragment owner;

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		switch (action) {

		case 0:
			if (owner.activity != null)
				owner.activity.sendRequest((byte) 12, (byte) 0);
			break;

		default:
			if (owner.activity != null)
				owner.activity.onBackPressed();
			break;

		}
	}

	public BuyDialogClickListener(HalloweenPackFragment parentInstance, int action) {
		this.action = action;
		owner = parentInstance;
	}
}
