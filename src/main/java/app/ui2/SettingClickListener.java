/*
 * Handles a tap on a leaderboard player entry. Action 0 stores the entry's name as the target and
 * sends request 20. Any other action stores the entry's ID and sends request 23.
 */
package app.ui2;

import android.view.View;

import teamarena.PlayerEntry;

public final class SettingClickListener implements View.OnClickListener {
    public final int action;
    public final LeaderboardsFragment fragment;
    public final PlayerEntry setting;

    public SettingClickListener(LeaderboardsFragment fragment, final PlayerEntry setting, int action) {
        this.action = action;
        this.fragment = fragment;
        this.setting = setting;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                final int[] playerPrizeAmounts0 = LeaderboardsFragment.playerPrizeAmounts;

                // targetInfo is cleared so that no info from an earlier target remains when
                // request 20 is sent.
                fragment.activity.targetName = setting.name;
                fragment.activity.targetInfo = null;
                fragment.activity.sendRequest((byte) 20, (byte) 0);

            break;
            default:
                final int[] playerPrizeAmounts1 = LeaderboardsFragment.playerPrizeAmounts;

                fragment.activity.targetId = setting.id;
                fragment.activity.sendRequest((byte) 23, (byte) 0);
        }
    }
}
