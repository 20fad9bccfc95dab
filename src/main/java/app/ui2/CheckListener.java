/*
 * Reloads the arena history list each time a checkbox changes, as long as the owning fragment
 * still has an activity. The new checked value z is not used, and mode 0 and every other mode take
 * the same path.
 */
package app.ui2;

import android.widget.CompoundButton;

public final class CheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final ArenaHistoryFragment owner;

    public CheckListener(final ArenaHistoryFragment owner, final int i) {
        mode = i;
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        int mode = this.mode;
        final ArenaHistoryFragment owner = this.owner;
        switch (mode) {
            case 0:
                // If activity is null, the change is ignored and no history request is made.
                if (owner.activity != null) {
                    owner.loadHistory();
                    return;
                }
                return;
            default:
                if (owner.activity != null) {
                    owner.loadHistory();
                    return;
                }
                return;
        }
    }
}
