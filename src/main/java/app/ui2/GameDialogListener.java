/*
 * Turns a dialog button press into a request on the owner's activity: kinds 0 and 1 send request
 * 12, and other kinds send 27, always with a second byte of 0.
 */
package app.ui2;

import android.content.DialogInterface;

import software.torrozo.nebulous.application.MainActivity;

public final class GameDialogListener implements DialogInterface.OnClickListener
{
	public final int kind;
	public final AvatarFragment owner;

	public GameDialogListener(AvatarFragment paramAvatarFragment,int paramInt)
	{
		kind = paramInt;
		owner = paramAvatarFragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// Every branch does nothing when this is null.
		MainActivity activity = owner.activity;
		switch (kind)
		{
			case 0:
				if (activity != null)
				{
					// Only kind 0 also leaves the screen first.
					activity.onBackPressed();
					owner.activity.sendRequest((byte) 12, (byte) 0);
				}
				break;
			case 1:
				if (activity != null)
					activity.sendRequest((byte) 12, (byte) 0);
				break;
			case 2:
				if (activity != null)
					activity.sendRequest((byte) 27, (byte) 0);
				break;
			default:
				if (activity != null)
					activity.sendRequest((byte) 27, (byte) 0);
				break;
		}
	}
}
