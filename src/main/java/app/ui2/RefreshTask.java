/*
 * Task run for one player in PlayerListFragment. Mode 0 redraws the whole list, but only when that
 * player is the signed-in account; every other mode refreshes just that player. Both paths do
 * nothing when the fragment has no activity.
 */
package app.ui2;

import software.torrozo.nebulous.application.MainActivity;

public final class RefreshTask implements Runnable {
    public final PlayerListFragment owner;
    public final int playerId;
    public final int mode;

    public RefreshTask(PlayerListFragment owner, int playerId, int mode) {
        this.owner = owner;
        this.playerId = playerId;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                MainActivity activity = this.owner.activity;
                if (activity != null && this.playerId == activity.networkClient.getAccountId())
                    this.owner.playerAdapter.notifyDataSetChanged();
                return;
            }
            default:
                if (this.owner.activity != null)
                    this.owner.refreshPlayer(this.playerId);
        }
    }
}
