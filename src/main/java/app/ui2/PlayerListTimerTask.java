/*
 * Requests the current PlayerListFragment page on each timer run, choosing the request from the
 * fragment's static menuMode and arenaType. The task cancels itself when the fragment has no
 * activity or when the mode falls outside the two polled cases.
 */
package app.ui2;

import java.util.TimerTask;

import androidx.fragment.app.j1_2;
import software.torrozo.nebulous.application.MainActivity;

public final class PlayerListTimerTask extends TimerTask {
    public final PlayerListFragment holder;
    public boolean started = false;

    public PlayerListTimerTask(PlayerListFragment holder) {
        super();
        this.holder = holder;
    }

    @Override
    public final void run() {
        // The thread is named only on the first run; started stops later runs from renaming it.
        if (!started) {
            Thread.currentThread().setName("PlayerListReq");
            started = true;
        }
        MainActivity activity = this.holder.activity;
        // Cancelling stops every future run of this task, and nothing here restarts it.
        if (activity == null) {
            this.cancel();
            return;
        }
        // The mapped menuMode picks the request. Each request passes pageIndex times 10, so page 3
        // sends 30.
        switch (j1_2.f(PlayerListFragment.menuMode)) {
            case 5: {
                int limit = PlayerListFragment.pageIndex;
                boolean flag = activity.gameState.showAllClanWars;
                activity.game.sendSlotFlag(limit * 10, flag);
                return;
            }

            case 6: {
                byte arena = PlayerListFragment.arenaType;
                // Arena type 1 uses sendSlot, and any other value uses sendPing.
                if (arena == 1) {
                    int limit = PlayerListFragment.pageIndex;
                    activity.game.sendSlot(limit * 10);
                } else {
                    int limit = PlayerListFragment.pageIndex;
                    activity.game.sendPing(limit * 10);
                }
                return;
            }

            default:
                this.cancel();
                return;
        }
    }
}
