/*
 * Handles a dialog button for the pack-purchase screen: type 0 sends a request through the
 * activity, and any other type navigates back.
 */
package app.ui2;

import android.content.DialogInterface;

import software.torrozo.nebulous.application.MainActivity;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
	public final int type;
	public final BuyVdayPackFragment parent;

	public DialogButtonListener(BuyVdayPackFragment parent, int type) {
		this.type = type;
		this.parent = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Both branches check that the fragment still has an activity, so a press after it
		// detaches does nothing.
		switch (type) {
			case 0:
				MainActivity activity = this.parent.activity;
				if (activity != null) {
					activity.sendRequest((byte) 12, (byte) 0);
				}
				break;
			default:
				MainActivity activity2 = this.parent.activity;
				if (activity2 != null) {
					activity2.onBackPressed();
				}
				break;
		}

	}
}
