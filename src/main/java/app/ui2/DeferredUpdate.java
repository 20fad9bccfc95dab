/*
 * A Runnable that runs one of two deferred updates on LobbyBrowserFragment. Mode 0 reloads the
 * private games list for value, and any other mode redraws the friend list, but only when value is
 * the current account id. Both paths do nothing if the fragment's activity is null by the time the
 * task runs.
 */
package app.ui2;

import software.torrozo.nebulous.application.MainActivity;

public final class DeferredUpdate implements Runnable {
    public final int mode;
    public final LobbyBrowserFragment owner;
    public final int value;

    /**
     * The argument order is (owner, value, mode), so the second argument is the value and the
     * third is the mode.
     */
    public DeferredUpdate(LobbyBrowserFragment owner, int x, int b) {
        this.mode = b;
        this.owner = owner;
        this.value = x;
    }

    @Override
    public void run() {
        final LobbyBrowserFragment owner = this.owner;
        final int mode = this.mode;
        final int value = this.value;

        switch (mode) {
            case 0:
                if (owner.activity != null) {
                    owner.updatePrivateGamesList(value);
                    return;
                }
                return;
            default:
                final MainActivity activity = owner.activity;
                // For example, with value 1234 and a signed-in account id of 1234 the friend
                // adapter is notified. Any other id leaves it unchanged.
                if (activity != null && value == activity.networkClient.getAccountId()) {
                    owner.friendAdapter.notifyDataSetChanged();
                    return;
                }
                return;
        }
    }
}
