/*
 * Sends a request through the owning lobby browser's activity when run: action 0 sends request
 * code 55 and every other action sends 77, both with a zero second byte. Nothing is sent while the
 * owner's activity is null.
 */
package app.ui2;

import software.torrozo.nebulous.application.MainActivity;

public final class ActionRunnable implements Runnable
{
    public final LobbyBrowserFragment owner;
    public final int action;

    public ActionRunnable(LobbyBrowserFragment owner, int action)
    {
        this.action = action;
        this.owner = owner;
    }
    @Override
    public void run()
    {
        switch (action) {
            case 0: {
                MainActivity activity = this.owner.activity;
                if (activity != null) {
                    activity.sendRequest((byte) 55, (byte) 0);
                }
                break;
            }
            default: {
                MainActivity activity = this.owner.activity;
                if (activity != null) {
                    activity.sendRequest((byte) 77, (byte) 0);
                }
                break;
            }
        }
    }
}
