/*
 * Handles a dialog button for a clan screen: kind 0 sends the activity's buffered name, and any
 * other kind sends the owner's profile text with empty byte and ElementType arrays.
 */
package app.ui2;

import android.content.DialogInterface;

import app.game.ElementType;

public final class ConfirmDialogListener2 implements android.content.DialogInterface.OnClickListener
{
	public final int kind;
	public final ClanFragment owner;

	public ConfirmDialogListener2(ClanFragment paramClanFragment, int paramInt)
	{
		kind = paramInt;
		owner = paramClanFragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		switch (kind)
		{
			case 0:
				// Both branches do nothing when there is no activity.
				if (owner.activity != null)
				{
					String str = owner.activity.nameBuffer.toString();
					owner.activity.networkClient.sendName(str);
				}
				break;
			default:
				if (owner.activity != null)
					owner.activity.networkClient.updateProfile(owner.profileText, new byte[0], new ElementType[0], owner);
				break;
		}
	}
}
