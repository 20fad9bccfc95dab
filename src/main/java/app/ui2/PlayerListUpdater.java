/*
 * Runnable that stores a new player list and its last-seen time on the activity, then passes the
 * same data to the activity's result listener if one is set.
 */
package app.ui2;

import java.util.Date;
import java.util.List;

import app.game.ResultListener;
import software.torrozo.nebulous.application.MainActivity;

public final class PlayerListUpdater implements Runnable
{
    public final MainActivity activity;
    public final List players;
    public final Date lastSeen;
    public final boolean notify;
    public final boolean force;
    public final String source;

    public PlayerListUpdater(MainActivity activity, List players, Date lastSeen, boolean notify, boolean force, String source)
    {
        this.activity = activity;
        this.players = players;
        this.lastSeen = lastSeen;
        this.notify = notify;
        this.force = force;
        this.source = source;
    }

    @Override
    public void run()
    {
        List players = this.players;
        java.util.Date lastSeen = this.lastSeen;
        boolean notify = this.notify;
        boolean force = this.force;
        String source = this.source;
        MainActivity activity = this.activity;

        activity.playerList = players;
        // A null lastSeen is stored on the activity as the current time, but the listener below
        // still receives the original value, which may be null.
        activity.lastSeen = (lastSeen != null) ? lastSeen : new java.util.Date();

        ResultListener listener = activity.resultListener;
        // Without a listener the data is only stored.
        if (listener != null)
            listener.onResult(players, lastSeen, notify, force, source);
    }
}
