/*
 * Checked-change listener for BoostFragment's boost toggles. When a toggle is checked, mode 0
 * selects boost code 5, modes 1 to 3 select the code equal to the mode, and any other mode selects
 * 4; the toggled button is passed along with the code. Unchecking in any mode clears the
 * selection.
 */
package app.ui2;

import android.widget.CompoundButton;

public final class ToggleListener2 implements CompoundButton.OnCheckedChangeListener {
    public final BoostFragment owner;
    public final int mode;

    public ToggleListener2(BoostFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.mode) {
            // Mode 0 maps to code 5 rather than 0, so mode and code match only for modes 1 to 3.
            case 0:
                if (isChecked)
                    this.owner.selectBoost(compoundButton, (byte) 5);
                else
                    this.owner.clearSelection();
                return;
            case 1:
                if (isChecked)
                    this.owner.selectBoost(compoundButton, (byte) 1);
                else
                    this.owner.clearSelection();
                return;
            case 2:
                if (isChecked)
                    this.owner.selectBoost(compoundButton, (byte) 2);
                else
                    this.owner.clearSelection();
                return;
            case 3:
                if (isChecked)
                    this.owner.selectBoost(compoundButton, (byte) 3);
                else
                    this.owner.clearSelection();
                return;
            default:
                if (isChecked)
                    this.owner.selectBoost(compoundButton, (byte) 4);
                else
                    this.owner.clearSelection();
        }
    }
}
