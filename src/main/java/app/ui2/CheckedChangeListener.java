/*
 * Checkbox listener that makes a LeaderboardsFragment refresh with false whenever the check state
 * changes, whatever the mode.
 */
package app.ui2;

import android.widget.CompoundButton;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener
{
    public final LeaderboardsFragment owner;
    public final int mode;

    public CheckedChangeListener(LeaderboardsFragment leaderboardsFragment, int i)
    {
        this.mode = i;
        this.owner = leaderboardsFragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z)
    {
        int i = this.mode;
        if (i != 0) {
            LeaderboardsFragment leaderboardsFragment = this.owner;
            // A null activity means the fragment is not attached, so no refresh is attempted.
            if (leaderboardsFragment.activity != null) {
                leaderboardsFragment.refresh(false);
            }
        } else {
            LeaderboardsFragment leaderboardsFragment2 = this.owner;
            if (leaderboardsFragment2.activity != null) {
                leaderboardsFragment2.refresh(false);
            }
        }
    }
}
