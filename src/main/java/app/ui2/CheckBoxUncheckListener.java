/*
 * Undoes any check on the held checkBox, and every mode behaves the same way.
 */
package app.ui2;

import android.widget.CheckBox;
import android.widget.CompoundButton;

public final class CheckBoxUncheckListener implements CompoundButton.OnCheckedChangeListener {
	
	public final CheckBox checkBox;
	
	public final int mode;

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (mode) {
		case 0: {
			// When the held box is the one clicked, setChecked(false) fires this listener again
			// with isChecked false, which does nothing, so there is no loop.
			if (isChecked)
				checkBox.setChecked(false);
			break;
		}
		case 1:
		default: {
			if (isChecked)
				checkBox.setChecked(false);
			break;
		}
		}
	}

	public CheckBoxUncheckListener(CheckBox checkBox, int mode) {
		this.mode = mode;
		this.checkBox = checkBox;
	}
}
