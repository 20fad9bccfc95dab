/*
 * Keeps split preference checkboxes mutually exclusive. When a box is checked while the owner's
 * activity exists, the three boxes given at construction are unchecked and
 * gameState.splitPreference is set to this listener's index, 0 to 2, or to 3 for any other index.
 * Unchecking leaves the preference alone, so when the unchecked boxes carry listeners of this
 * class, their calls stop there.
 */
package app.ui2;

import android.widget.CheckBox;
import android.widget.CompoundButton;

public final class SplitPreferenceListener implements CompoundButton.OnCheckedChangeListener
{
    /**
     * Decides the value written to splitPreference: 0, 1 or 2 as given, and 3 for any other
     * number, so 5 also stores 3.
     */
    public final int index;
    public final PlayerFragment owner;
    public final CheckBox firstBox;
    public final CheckBox secondBox;
    public final CheckBox thirdBox;

    public SplitPreferenceListener(PlayerFragment owner, CheckBox firstBox, CheckBox secondBox, CheckBox thirdBox, int index)
    {
        this.index = index;
        this.owner = owner;
        this.firstBox = firstBox;
        this.secondBox = secondBox;
        this.thirdBox = thirdBox;
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        switch (index) {
            case 0: {
                // A null activity skips both the unchecking and the stored value.
                if ((this.owner.activity != null) && (isChecked)) {
                    this.firstBox.setChecked(false);
                    this.secondBox.setChecked(false);
                    this.thirdBox.setChecked(false);
                    this.owner.activity.gameState.splitPreference = 0;
                }
                break;
            }
            case 1: {
                if ((this.owner.activity != null) && (isChecked)) {
                    this.firstBox.setChecked(false);
                    this.secondBox.setChecked(false);
                    this.thirdBox.setChecked(false);
                    this.owner.activity.gameState.splitPreference = 1;
                }
                break;
            }
            case 2: {
                if ((this.owner.activity != null) && (isChecked)) {
                    this.firstBox.setChecked(false);
                    this.secondBox.setChecked(false);
                    this.thirdBox.setChecked(false);
                    this.owner.activity.gameState.splitPreference = 2;
                }
                break;
            }
            default: {
                if ((this.owner.activity != null) && (isChecked)) {
                    this.firstBox.setChecked(false);
                    this.secondBox.setChecked(false);
                    this.thirdBox.setChecked(false);
                    this.owner.activity.gameState.splitPreference = 3;
                }
                break;
            }
        }
    }
}
