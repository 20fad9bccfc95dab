/*
 * Runnable that folds one finished SessionState into the player's stored statistics, first into
 * the all-modes totals and then into the per-mode SessionStats keyed by request.owner. Both
 * updated totals, and then the session's own fields, are passed to the activity's closeables
 * object, after which statsChanged is raised. Every step runs inside try blocks whose catch
 * clauses absorb the exception, so a failure partway leaves the earlier steps applied and
 * statsChanged not set.
 */
package app.ui2;

import com.google.android.gms.internal.ads.rk0;

import java.util.HashMap;
import java.util.Objects;
import java.util.logging.Level;

import app.game.GameMode;
import app.game.SessionState;
import app.game.SessionStats;
import settings.PlayerSettings;
import software.torrozo.nebulous.application.MainActivity;

// Records a finished session's stats; mode 0 skips this while protocolState is 2
public final class MessageSendTask implements Runnable
{
    /**
     * Any value other than 0 takes the default branch.
     */
    public final int mode;
    public final MainActivity activity;
    public final SessionState request;

    public MessageSendTask(MainActivity activity, SessionState request, int mode)
    {
        this.mode = mode;
        this.activity = activity;
        this.request = request;
    }

    @Override
    public void run()
    {
        int mode = this.mode;
        MainActivity activity = this.activity;
        SessionState request = this.request;
        switch (mode)
        {
            case 0:
            {
                rk0 closeables = activity.closeables;
                PlayerSettings playerSettings = activity.gameState;

                // When protocolState is 2, this mode records nothing; the default branch has no
                // such check.
                if (activity.game.protocolState == 2)
                    break;

                try
                {
                    // The all-modes totals are updated before the per-mode lookup, so they change
                    // even if that lookup fails.
                    playerSettings.singlePlayerStats.allModesStats.accumulate(request);
                    HashMap statsByMode = playerSettings.statsByMode;
                    try
                    {
                        SessionStats sessionStats = (SessionStats) statsByMode.get(request.owner);
                        // A GameMode with no entry in statsByMode throws NullPointerException
                        // here; the inner catch absorbs it, so closeables receives nothing and
                        // statsChanged is not set, while allModesStats already includes the
                        // session.
                        Objects.requireNonNull(sessionStats);
                        sessionStats.accumulate(request);
                        // The all-modes totals are handed over with a null key, and the per-mode
                        // totals with their GameMode.
                        closeables.z(null, playerSettings.singlePlayerStats.allModesStats);
                        GameMode matchType = request.owner;
                        closeables.z(matchType, (SessionStats) statsByMode.get(matchType));
                        activity.closeables.s(request.title, request.element, request.payload, request.maxDamage, request.owner, request.enabled);
                        // Set only after every call above has succeeded.
                        activity.statsChanged = true;
                    }
                    catch (Exception e)
                    {
                        Level level = Level.SEVERE;
                        e.getMessage();
                    }
                }
                catch (Exception e)
                {
                    Level level = Level.SEVERE;
                    e.getMessage();
                }
                break;
            }
            default:
            {
                rk0 closeables = activity.closeables;
                PlayerSettings playerSettings = activity.gameState;

                // Same steps as mode 0, but run regardless of protocolState.
                try
                {
                    playerSettings.singlePlayerStats.allModesStats.accumulate(request);
                    HashMap statsByMode = playerSettings.statsByMode;
                    try
                    {
                        SessionStats sessionStats = (SessionStats) statsByMode.get(request.owner);
                        Objects.requireNonNull(sessionStats);
                        sessionStats.accumulate(request);
                        closeables.z(null, playerSettings.singlePlayerStats.allModesStats);
                        GameMode matchType = request.owner;
                        closeables.z(matchType, (SessionStats) statsByMode.get(matchType));
                        activity.closeables.s(request.title, request.element, request.payload, request.maxDamage, request.owner, request.enabled);
                        activity.statsChanged = true;
                    }
                    catch (Exception e)
                    {
                        Level level = Level.SEVERE;
                        e.getMessage();
                    }
                }
                catch (Exception e)
                {
                    Level level = Level.SEVERE;
                    e.getMessage();
                }
            }
        }
    }
}
