/*
 * Runs a search on the AvatarFragment using the dialog's text, read at click time: mode 0 sorts by
 * popular, any other mode by newest.
 */
package app.ui2;

import android.content.DialogInterface;
import android.widget.EditText;

import settings.SortMode;

public final class TextInputDialogListener implements DialogInterface.OnClickListener {
	
	public final AvatarFragment owner;
	public final EditText input;
	
	public final int mode;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (mode) {
		case 0: {
			owner.setSearch(input.getText().toString(), SortMode.popular);
			break;
		}
		case 1:
		default: {
			owner.setSearch(input.getText().toString(), SortMode.newest);
			break;
		}
		}

	}

	public TextInputDialogListener(AvatarFragment owner, EditText input, int mode) {
		this.mode = mode;
		this.owner = owner;
		this.input = input;
	}
}
