/*
 * Clears GameView's four static caches, may show an ad between matches, then asks the UI thread to
 * show a mode screen. The ad step runs only on screen 10, with ads not disabled and skipRestart
 * false. It is gated by a minimum interval that the game's frequency scale can shorten. Last, an
 * ActivityUiTask is posted for CHALLENGE or ARENA when showMode is set, or for BATTLE_ROYALE when
 * the match type is battle royale.
 */
package app.ui2;

import app.game.BattleEngine;
import app.game.MatchType;
import settings.AdManager;
import settings.GameMode;
import software.torrozo.nebulous.application.MainActivity;
import software.torrozo.nebulous.views.GameView;

public final class GameUpdateTask implements Runnable
{
    public final MainActivity activity;
    public final boolean skipRestart;
    public final BattleEngine state;
    public final boolean showMode;
    public final boolean challengeMode;

    public GameUpdateTask(MainActivity activity, boolean skipRestart, BattleEngine state, boolean showMode, boolean challengeMode)
    {
        this.activity = activity;
        this.skipRestart = skipRestart;
        this.state = state;
        this.showMode = showMode;
        this.challengeMode = challengeMode;
    }

    @Override
    public void run()
    {
        // The four static GameView caches are set to null before the ad and mode steps.
        if (GameView.staticCacheOne != null)
            GameView.staticCacheOne = null;
        if (GameView.staticCacheTwo != null)
            GameView.staticCacheTwo = null;
        if (GameView.staticCacheThree != null)
            GameView.staticCacheThree = null;
        if (GameView.staticCacheFour != null)
            GameView.staticCacheFour = null;

        if (activity.currentScreen == 10 && !activity.adsDisabled && !skipRestart)
        {
            AdManager adManager = activity.adManager;
            boolean adShown;
            if (!adManager.disabled)
            {
                float frequencyScale = activity.game.adFrequencyScale;
                int ticks = BattleEngine.tickCounter.get();
                boolean intervalElapsed;
                // The ad manager is locked while it is initialized and its last-shown time is
                // read, so the interval check sees one consistent state.
                synchronized (adManager)
                {
                    intervalElapsed = true;
                    if (!adManager.initialized)
                        adManager.initialize(activity, true);
                    // game ticks run at 60 per second
                    int playedMs = ticks * 1000 / 60;
                    // The elapsed time is derived from nanoTime in milliseconds, so
                    // lastShownTimeMs must come from the same clock for the difference to be
                    // meaningful.
                    long sinceLastMs = System.nanoTime() / 1000000L - adManager.lastShownTimeMs;
                    // the frequency scale is clamped to [1, 2] and shortens the required interval
                    float scale = 1.0F;
                    if (Float.isNaN(frequencyScale) || Float.isInfinite(frequencyScale))
                        frequencyScale = 1.0F;
                    // Values below 1 leave the scale at 1. For example, with minIntervalMs 60000,
                    // a scale of 1.5 gives 40000 ms, and a scale of 3 is cut to 2, giving 30000
                    // ms.
                    if (!(frequencyScale < 1.0F))
                        scale = frequencyScale;
                    float clampedScale = scale > 2.0F ? 2.0F : scale;
                    float requiredMs = adManager.minIntervalMs / clampedScale;
                    // The check passes if either enough wall time has passed since the last ad or
                    // enough play time has elapsed; for example, 2400 ticks is 40000 ms of play.
                    if (!((float) sinceLastMs >= requiredMs) && !(playedMs >= requiredMs))
                        intervalElapsed = false;
                }
                if (intervalElapsed)
                {
                    // If no ad is ready, one is loaded for a later round and nothing is shown now.
                    if (activity.adManager.isAdReady(activity))
                    {
                        adShown = activity.adManager.showAd(activity);
                        activity.lastAdShown = adShown;
                    }
                    else
                    {
                        activity.adManager.loadAd(activity);
                        adShown = false;
                    }
                }
                else
                    adShown = false;
            }
            else
                adShown = false;

            // A shown ad clears resultsPending on the engine state.
            if (adShown)
                state.resultsPending = false;
        }

        // The game's modeScreenSuppressed flag skips the mode screen entirely; otherwise the
        // screen is handed to runOnUiThread rather than shown directly.
        if (!activity.game.modeScreenSuppressed)
        {
            if (showMode)
            {
                GameMode mode = challengeMode ? GameMode.CHALLENGE : GameMode.ARENA;
                activity.runOnUiThread(new ActivityUiTask(activity, 13, mode));
            }
            else if (state.matchType == MatchType.BATTLE_ROYALE)
            {
                GameMode mode = GameMode.BATTLE_ROYALE;
                activity.runOnUiThread(new ActivityUiTask(activity, 13, mode));
            }
        }
    }
}
