/*
 * Switches the activity's screen from its current state to a requested one and keeps its
 * navigation history, settings, sensors and views in step with that change. run() first settles
 * the real target, because state 6 falls back to 1 when the client has no connection. It stops if
 * the target equals the current state or changes are blocked. Otherwise it runs the leave-side
 * work, then the per-target step, which either calls activity methods or swaps in a screen through
 * the manager returned by activity.M(). Afterwards it updates the back stack according to
 * stackMode, records previousState and currentState, and refreshes the UI. The back-stack update
 * must come before currentState is overwritten, because both it and canPushState read the old
 * value.
 */
package app.ui2;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;

import java.util.logging.Level;

import config.Settings;
import app.game.GameClient;
import game.GameConnection;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

/**
 * All three fields are final, but every run() reads the activity's live state at the moment it
 * runs, so the same request can lead to different work depending on when it executes.
 */
public final class StateChangeTask implements Runnable
{
    /**
     * Source of the client, settings, account and views, and the owner of every state field this
     * task reads and writes.
     */
    public final MainActivity activity;
    /**
     * Requested target, which run() may replace with 1. Any byte is accepted; values outside 0 to
     * 77 match no case and get only the shared steps.
     */
    public final byte state;
    /**
     * Back-stack behaviour: 3 clears the stack, 4 pops back to an earlier visit or pushes, and 2
     * neither pushes nor is stored (0 is stored instead). Any other value pushes when canPushState
     * allows it and is stored as given.
     */
    public final byte stackMode;

    /**
     * No validation is done here; unknown state or stack mode values only take effect in run().
     */
    public StateChangeTask(final MainActivity activity, final byte state,
        final byte stackMode)
    {
        this.activity = activity;
        this.state = state;
        this.stackMode = stackMode;
    }

    // the current state may only be pushed in menu modes 0 and 4, and never twice in a row
    public final boolean canPushState()
    {
        // && binds tighter than ||, so this reads as null || (not 0 and not 4). For example, a
        // menu mode of 2 returns false, while 0 or 4 continues to the history check.
        if (this.activity.menuMode == null ||
            this.activity.menuMode.byteValue() != 0 &&
            this.activity.menuMode.byteValue() != 4)
            return false;
        // An empty history leaves nothing to repeat, so a push is allowed.
        if (this.activity.stateHistory.isEmpty())
            return true;
        // peek reads the top entry without removing it. The cast means any non-Byte element here
        // would throw ClassCastException.
        Byte top = (Byte) this.activity.stateHistory.peek();
        // For example, with 9 on top and currentState 9 this returns false, so the same state is
        // never recorded twice in a row. This reads stateHistory, while run() pushes onto the
        // stack returned by getBackStack.
        return top.byteValue() != this.activity.currentState;
    }

    /**
     * All work sits inside try/finally, so the depth counter is restored on the early return, on
     * normal completion and when an exception escapes.
     */
    @Override public void run()
    {
        // Raised before any other step, so everything called during this change, including
        // client.onStateChange and each screen's setup, sees a depth one higher than before.
        MainActivity.setStateChangeDepth(MainActivity.getStateChangeDepth(this.activity) + 1, this.activity);
    
        try
        {
            // Used for the connection check, the staff list, the chat lobby, the game mode and the
            // spectate progress.
            GameClient client = this.activity.client;
            // Local copy so the fallback below can change the target without touching the final
            // field. From here on, every decision uses this local, while the back-stack logic
            // still uses the stackMode field.
            byte state = this.state;

            // state 6 needs a connection, otherwise fall back to state 1
            if (this.state == 6)
            {
                // For example, a request for 6 while disconnected runs exactly as a request for 1:
                // it resets the game UI, logs out and shows the home screen.
                if (!client.isConnected())
                {
                    Level level = Level.INFO;
                    state = 1;
                }
            }

            // Checked after the fallback, so a request for 6 made while disconnected and already
            // in state 1 does nothing. The blocked flag is read from the activity on every run.
            if (state == this.activity.currentState || MainActivity.isStateChangeBlocked(this.activity))
                return;

            // Leave-side work chosen by target: going to 1 resets the game UI, enters menu mode
            // and stops the game, and every other target calls leaveHome. Both happen before the
            // client is notified and before any screen changes.
            if (state == 1)
            {
                this.activity.resetGameUi();
                this.activity.setMenuMode(true);
                this.activity.stopGame();
            }
            else
                this.activity.leaveHome();
            // At this point activity.currentState still holds the old state, because it is only
            // overwritten near the end of run().
            client.onStateChange();

            // The same manager object is used for every screen swap below and for the z() call
            // after the new state is recorded.
            androidx.fragment.app.n0 oFM = this.activity.M();

            // Assigned only inside the cases that swap screens. Each of those cases assigns it
            // before use, so the cases that don't swap never touch it.
            androidx.fragment.app.a_2 oFT;

            Settings settings = this.activity.settings;

            // leaving a screen that edits settings stores them
            switch (this.activity.currentState)
            {
                // Keyed on the state being left, since currentState is not yet updated. For
                // example, leaving 9 for 17 saves, leaving 17 for 9 does not, and leaving 4 saves
                // whatever the target is.
                case 1:
                case 4:
                case 9:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 22:
                case 25:
                case 37:
                case 45:
                case 48:
                case 54:
                case 64:
                case 65:
                case 75:
                    // getPreferences with mode 0 (Context.MODE_PRIVATE) returns preferences
                    // private to this activity. A fresh editor is made on each save, and
                    // Settings.save decides what is written and committed.
                    settings.save(this.activity.getPreferences(0).edit());
                    break;
                default:
                    break;
            }

            // Leaving state 5 drops the activity's chat reference; case 5 builds a new
            // ChatFragment on each entry.
            if (this.activity.currentState == 5)
                this.activity.chatFragment = null;

            // The account id is boxed with Integer.valueOf so contains() compares it against the
            // set's Integer elements. For example, a staff id with target 9 shows the button, the
            // same id with target 10 or 1 hides it, and a non-staff id always hides it.
            MainActivity.getStaffButton(this.activity)
                .setVisibility(client.staffIds.contains(Integer.valueOf(this.activity.account.getId())) && state != 10
                    && state != 1 ? View.VISIBLE : View.GONE);

            // May be null. Only the connect branch for 2, 3 and 39 checks it before use.
            GameConnection bE = client.getConnection();

            // Orientation is locked and sensors registered only for target 10 with controlMode 5.
            // Every other combination unlocks orientation and unregisters the activity as a sensor
            // listener, even if it was never registered.
            if (state == 10
                && settings.controlMode == 5)
            {
                this.activity.setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                // Called after the orientation lock, so the screen is fixed before sensor input
                // starts.
                this.activity.registerSensors();
            }
            else
            {
                // SCREEN_ORIENTATION_UNSPECIFIED hands the orientation choice back to the system.
                this.activity.setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

                // Any exception from getSystemService or unregisterListener is caught here, so the
                // state change continues with the steps below.
                try
                {
                    ((SensorManager) this.activity
                        .getSystemService(Context.SENSOR_SERVICE))
                            .unregisterListener(this.activity);
                }
                catch (Exception e)
                {
                    Level level = Level.SEVERE;
                    e.getMessage();
                }
            }

            // Cleared before the per-target switch. Only the connect, pause, join and spectate
            // paths set it again.
            this.activity.setStatusText(null);
            // Hidden for every target. Only the spectate path in case 10 makes it visible again.
            this.activity.statusList.setVisibility(View.GONE);

            // Most cases follow one fixed call order: P on the manager, a transaction from d, b
            // with a new screen and a tag, d with the same tag, then f. All values from 0 to 77
            // have a case, so only negative bytes or values above 77 reach the default.
            switch (state)
            {
                // Same home screen and tag as case 1, but without logging out or clearing the
                // loaded flags.
                case 0:
                    this.activity.setMenuMode(true);
                    this.activity.resetGameUi();
                    oFM.P();

                    oFT = oFM.d();
                    oFT.b(new HomeFragment(), "m7.q3");
                    oFT.d("m7.q3");
                    oFT.f();

                    break;
                // The four loaded flags are cleared and the login manager logs out before the home
                // screen is swapped in. The reset, menu mode and stopGame steps for this target
                // already ran before onStateChange.
                case 1:
                    this.activity.accountLoaded = false;
                    this.activity.friendsLoaded = false;
                    this.activity.clanLoaded = false;
                    this.activity.mailLoaded = false;
                    this.activity.loginManager.logout();
                    oFM.P();

                    oFT = oFM.d();
                    oFT.b(new HomeFragment(), "m7.q3");
                    oFT.d("m7.q3");
                    oFT.f();

                    break;
                // No screen is swapped. The status shows the connecting text, and startConnect
                // runs only when a connection object exists.
                case 2:
                case 3:
                case 39:
                    this.activity.setStatusText(this.activity.getString(R.string.Connecting___));
                    if (bE != null)
                        bE.startConnect();
                    break;
                // Game views are shown before the lobby browser is swapped in.
                case 4:
                    this.activity.showGameViews();
                    oFM.P();

                    oFT = oFM.d();
                    oFT.b(new LobbyBrowserFragment(), "m7.k4");
                    oFT.d("m7.k4");
                    oFT.f();

                    break;
                // The new chat screen takes the client's current chat lobby and is stored on the
                // activity. This is the same reference that leaving state 5 clears.
                case 5:
                    this.activity.chatFragment = new ChatFragment(client.chatLobby);
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(this.activity.chatFragment, "m7.m4");
                    oFT.d("m7.m4");
                    oFT.f();
                    this.activity.showGameViews();
                    break;
                // && short-circuits, so getGame() is only reached when the mode is 0 and the
                // previous state is 10. For example, with playerCount 0 nothing is paused and the
                // status stays cleared.
                case 6:
                    if (client.getMode() == 0 && this.activity.currentState == 10
                        && bE.getGame().playerCount > 0)
                    {
                        MainActivity.pauseGame(this.activity);
                        this.activity.setStatusText(this.activity.getString(R.string.PAUSED));
                    }
                    this.activity.showGameViews();
                    oFM.P();

                    oFT = oFM.d();
                    oFT.b(new MultiFragment(), "m7.m3");
                    oFT.d("m7.m3");
                    oFT.f();

                    break;
                // Neither target swaps a screen; both show the joining text and call enterGame.
                case 7:
                case 8:
                    this.activity.setStatusText(this.activity.getString(R.string.JOINING___));
                    this.activity.enterGame();
                    break;
                case 9:
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(new OptionsFragment(), "m7.x3");
                    oFT.d("m7.x3");
                    oFT.f();
                    break;
                // Shows game views and enters the game, then calls P without building a
                // transaction.
                case 10:
                    // The label needs both progress of at least 1.0 and arrival from state 6. For
                    // example, a progress of 0.5 leaves the status list hidden.
                    if (client.getConnection().getGame().spectateProgress >= 1.0f && this.activity.currentState == 6)
                    {
                        // The adapter is cleared, given the single spectating entry and notified
                        // before the list is made visible, so it never shows older entries.
                        MainActivity.getStatusAdapter(this.activity).clear();
                        MainActivity.getStatusAdapter(this.activity).add(this.activity.getString(R.string.Spectating));
                        MainActivity.getStatusAdapter(this.activity).notifyDataSetChanged();
                        this.activity.statusList.setVisibility(View.VISIBLE);
                    }
                    this.activity.showGameViews();
                    this.activity.enterGame();
                    oFM.P();
                    break;
                case 11:
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(new AdvancedSetupFragment(), "m7.w5");
                    oFT.d("m7.w5");
                    oFT.f();
                    break;
                case 12:
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(new ClanWarSetupFragment(), "m7.d");
                    oFT.d("m7.d");
                    oFT.f();
                    break;
                case 13:
                    this.activity.resetGameUi();
                    oFM.P();

                    oFT = oFM.d();
                    oFT.b(new SinglePlayerSetupFragment(), "m7.g7");
                    oFT.d("m7.g7");
                    oFT.f();

                    break;
                case 14:
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(new PrivateGameSetupFragment(), "m7.n6");
                    oFT.d("m7.n6");
                    oFT.f();
                    break;
                case 15:
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(new ModeSelector(), "m7.x1");
                    oFT.d("m7.x1");
                    oFT.f();
                    break;
                case 16:
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(new AvatarFragment(), "m7.l0");
                    oFT.d("m7.l0");
                    oFT.f();
                    break;
                case 17:
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(new StatisticsFragment(), "m7.h7");
                    oFT.d("m7.h7");
                    oFT.f();
                    break;
                case 18:
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(new Effect(), "m7.e");
                    oFT.d("m7.e");
                    oFT.f();
                    break;
                // Only this target hides the menu button inside the switch; state 1 hides it after
                // the switch.
                case 19:
                    MainActivity.getMenuButton(this.activity).setVisibility(View.GONE);
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(new PlayerListFragment(), "m7.k6");
                    oFT.d("m7.k6");
                    oFT.f();

                    break;
                case 20:
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(new PlayerFragment(), "m7.e6");
                    oFT.d("m7.e6");
                    oFT.f();
                    break;
                // The friend id is read from the activity at run time and placed in a Bundle under
                // "friendID", which is passed to e1 before the transaction is built.
                case 21:
                    oFM.P();

                    final FriendChatFragment fcF = new FriendChatFragment();
                    Bundle fcB = new Bundle();
                    fcB.putInt("friendID", this.activity.selectedFriendId);
                    fcF.e1(fcB);
                    oFT = oFM.d();
                    oFT.b(fcF, "m7.b3");
                    oFT.d("m7.b3");
                    oFT.f();

                    break;
                case 22:
                    final ModMenuFragment mmF = new ModMenuFragment();
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(mmF, "m7.r5");
                    oFT.d("m7.r5");
                    oFT.f();
                    break;
                case 23:
                    final ClanFragment oF2 = new ClanFragment();
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(oF2, "m7.y5");
                    oFT.d("m7.y5");
                    oFT.f();
                    break;
                case 24:
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(new InformationFragment(), "m7.s3");
                    oFT.d("m7.s3");
                    oFT.f();
                    break;
                case 25:
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(new CustomSkinFragment(), "m7.j2");
                    oFT.d("m7.j2");
                    oFT.f();
                    break;
                case 26:
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(new ShopFragment(), "m7.e7");
                    oFT.d("m7.e7");
                    oFT.f();
                    break;
                case 27:
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(new BuyCoinsFragment(), "m7.a1");
                    oFT.d("m7.a1");
                    oFT.f();
                    break;
                case 28:
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(new LeaderboardsFragment(), "m7.l1");
                    oFT.d("m7.l1");
                    oFT.f();
                    break;
                case 29:
                    final PurchaseHistoryFragment pHFrag = new PurchaseHistoryFragment();
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(pHFrag, "m7.o6");
                    oFT.d("m7.o6");
                    oFT.f();
                    break;
                case 30:
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(new ClanWarHistoryFragment(), "m7.z2");
                    oFT.d("m7.z2");
                    oFT.f();
                    break;
                case 31:
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(new ArenaSetupFragment(), "m7.n");
                    oFT.d("m7.n");
                    oFT.f();
                    break;
                case 32:
                    final ClanPermissionsFragment cpF = new ClanPermissionsFragment();
                    oFM.P();
                    oFT = oFM.d();
                    // Cases 32 and 42 use their class names as tags instead of the "m7." strings.
                    oFT.b(cpF, "ClanPermissionsFragment");
                    oFT.d("ClanPermissionsFragment");
                    oFT.f();
                    break;
                case 33:
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(new CreateTeamFragment(), "m7.w6");
                    oFT.d("m7.w6");
                    oFT.f();
                    break;
                case 34:
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(new MailListFragment(), "m7.e5");
                    oFT.d("m7.e5");
                    oFT.f();
                    break;
                case 35:
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(new ReadMailFragment(), "m7.s2");
                    oFT.d("m7.s2");
                    oFT.f();
                    break;
                case 36:
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(new WriteMailFragment(), "m7.t6");
                    oFT.d("m7.t6");
                    oFT.f();
                    break;
                case 37:
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(new ThemeFragment(), "m7.w2");
                    oFT.d("m7.w2");
                    oFT.f();
                    break;
                case 38:
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(new ClanInvitesFragment(), "m7.z1");
                    oFT.d("m7.z1");
                    oFT.f();
                    break;
                case 40:
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(new ClanBansFragment(), "m7.d2");
                    oFT.d("m7.d2");
                    oFT.f();
                    break;
                case 41:
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(new ClanBrowserFragment(), "m7.a3");
                    oFT.d("m7.a3");
                    oFT.f();
                    break;
                case 42:
                    final MemberPermissionsFragment mpF = new MemberPermissionsFragment();
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(mpF, "MemberPermissionsFragment");
                    oFT.d("MemberPermissionsFragment");
                    oFT.f();
                    break;
                case 43:
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(new FriendSelectFragment(), "m7.x0");
                    oFT.d("m7.x0");
                    oFT.f();
                    break;
                case 44:
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(new ClanmateSelectFragment(), "m7.x6");
                    oFT.d("m7.x6");
                    oFT.f();
                    break;
                // The tag comes from LanguageFragment.TAG, and the same value is passed to both b
                // and d.
                case 45:
                    oFM.P();
                    oFT = oFM.d();
                    final LanguageFragment langF = new LanguageFragment();
                    String langTag = LanguageFragment.TAG;
                    oFT.b(langF, langTag);
                    oFT.d(langTag);
                    oFT.f();
                    break;
                case 46:
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(new GameFilterFragment(), "m7.g3");
                    oFT.d("m7.g3");
                    oFT.f();
                    break;
                case 47:
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(new ArenaHistoryFragment(), "m7.h");
                    oFT.d("m7.h");
                    oFT.f();
                    break;
                // activity.skinUploadArgs is read as it stands at run time and handed to e1 before
                // the screen is added.
                case 48:
                    oFM.P();
                    final SkinUploadFragment suFrag = new SkinUploadFragment();
                    suFrag.e1(this.activity.skinUploadArgs);
                    oFT = oFM.d();
                    oFT.b(suFrag, "m7.q7");
                    oFT.d("m7.q7");
                    oFT.f();
                    break;
                case 49:
                    final ReportFragment rF = new ReportFragment();
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(rF, "m7.y1");
                    oFT.d("m7.y1");
                    oFT.f();
                    break;
                case 50:
                    final DailyQuestFragment dQF = new DailyQuestFragment();
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(dQF, "m7.o4");
                    oFT.d("m7.o4");
                    oFT.f();
                    break;
                case 51:
                    final SpinWheelFragment wF = new SpinWheelFragment();
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(wF, "m7.w7");
                    oFT.d("m7.w7");
                    oFT.f();
                    break;
                case 52:
                    final RecentPlayersFragment rpF = new RecentPlayersFragment();
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(rpF, "m7.r6");
                    oFT.d("m7.r6");
                    oFT.f();
                    break;
                case 53:
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(new SelectTeamFragment(), "m7.y6");
                    oFT.d("m7.y6");
                    oFT.f();
                    break;
                case 54:
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(new ColorNameFragment(), "m7.p2");
                    oFT.d("m7.p2");
                    oFT.f();
                    break;
                case 55:
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(new TeamProfileFragment(), "m7.o7");
                    oFT.d("m7.o7");
                    oFT.f();
                    break;
                case 56:
                    final ManageTeamsFragment mtF = new ManageTeamsFragment();
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(mtF, "m7.v0");
                    oFT.d("m7.v0");
                    oFT.f();
                    break;
                // Passes the same tag string as case 28.
                case 57:
                    oFM.P();
                    oFT = oFM.d();
                    final LeaderboardFragFragment lfF = new LeaderboardFragFragment();
                    int defaultPage = LeaderboardsFragment.DEFAULT_PAGE;
                    oFT.b(lfF, "m7.l1");
                    oFT.d("m7.l1");
                    oFT.f();
                    break;
                case 58:
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(new TourneyFragment(), "m7.s7");
                    oFT.d("m7.s7");
                    oFT.f();
                    break;
                case 59:
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(new BuyClanXpBoostFragment(), "m7.g1");
                    oFT.d("m7.g1");
                    oFT.f();
                    break;
                case 60:
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(new BuyXpBoostFragment(), "m7.z6");
                    oFT.d("m7.z6");
                    oFT.f();
                    break;
                case 61:
                    final ClanHouseFragment chF = new ClanHouseFragment();
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(chF, "m7.c2");
                    oFT.d("m7.c2");
                    oFT.f();
                    break;
                case 62:
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(new MailSentFragment(), "m7.g2");
                    oFT.d("m7.g2");
                    oFT.f();
                    break;
                case 63:
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(new FreeRewardsFragment(), "m7.z0");
                    oFT.d("m7.z0");
                    oFT.f();
                    break;
                case 64:
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(new ColorBlobFragment(), "m7.u0");
                    oFT.d("m7.u0");
                    oFT.f();
                    break;
                case 65:
                    final MusicSetupFragment msF = new MusicSetupFragment();
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(msF, "m7.m5");
                    oFT.d("m7.m5");
                    oFT.f();
                    break;
                case 66:
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(new BuySpinsFragment(), "m7.d1");
                    oFT.d("m7.d1");
                    oFT.f();
                    break;
                case 67:
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(new DownloadingSkinsFragment(), "m7.h2");
                    oFT.d("m7.h2");
                    oFT.f();
                    break;
                // Passes the same tag string as case 56.
                case 68:
                    final TeamSelector tSFrag = new TeamSelector();
                    oFM.P();
                    oFT = oFM.d();
                    int maxTeams = ManageTeamsFragment.MAX_TEAMS;
                    oFT.b(tSFrag, "m7.v0");
                    oFT.d("m7.v0");
                    oFT.f();
                    break;
                case 69:
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(new HelpFragment(), "m7.t7");
                    oFT.d("m7.t7");
                    oFT.f();
                    break;
                case 70:
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(new MassBoostFragment(), "m7.v6");
                    oFT.d("m7.v6");
                    oFT.f();
                    break;
                case 71:
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(new BuyPackFragment(), "m7.e1");
                    oFT.d("m7.e1");
                    oFT.f();
                    break;
                case 72:
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(new BuyVdayPackFragment(), "m7.c1");
                    oFT.d("m7.c1");
                    oFT.f();
                    break;
                case 73:
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(new BuyXmasPackFragment(), "m7.k1");
                    oFT.d("m7.k1");
                    oFT.f();
                    break;
                case 74:
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(new HalloweenPackFragment(), "m7.i1");
                    oFT.d("m7.i1");
                    oFT.f();
                    break;
                case 75:
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(new BoostFragment(), "m7.k7");
                    oFT.d("m7.k7");
                    oFT.f();
                    break;
                case 76:
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(new BuyPlasmaBoostFragment(), "m7.f1");
                    oFT.d("m7.f1");
                    oFT.f();
                    break;
                case 77:
                    oFM.P();
                    oFT = oFM.d();
                    oFT.b(new ManageCustomSkinsFragment(), "m7.o0");
                    oFT.d("m7.o0");
                    oFT.f();
                    break;
                default:
                    break;
            }

            // stack modes: 3 clears the back stack, 4 pops back to an earlier visit, 2 restores without pushing
            if (this.stackMode == 3)
                MainActivity.getBackStack(this.activity).clear();
            else if (this.stackMode == 4) // prevents loop in back stack
	        {
	            // Mode 4 looks for the target anywhere in the stack. If found, it pops from the
	            // top until no copy remains. For example, with [0, 4, 9, 4] (top last) and target
	            // 4, the pops remove 4, 9 and 4, leaving [0]. If not found, the current state is
	            // pushed when canPushState allows it. For modes other than 2, 3 and 4, the else
	            // branch pushes under the same check.
	            if (MainActivity.getBackStack(this.activity).contains(Byte.valueOf(state)))
	            {
	                while (MainActivity.getBackStack(this.activity).contains(Byte.valueOf(state)))
	                    MainActivity.getBackStack(this.activity).pop();
	            }
	            else if (this.canPushState())
	                MainActivity.getBackStack(this.activity).push(Byte.valueOf(this.activity.currentState));
	        }
            else if (this.stackMode != 2 && this.canPushState())
                MainActivity.getBackStack(this.activity).push(Byte.valueOf(this.activity.currentState));

            // Mode 2 is recorded as 0, so a later read of the stored mode never sees 2. Every
            // other mode is stored unchanged.
            if (this.stackMode == 2)
                MainActivity.setStackMode(this.activity, (byte) 0);
            else
                MainActivity.setStackMode(this.activity, this.stackMode);

            // Must follow the back-stack update, which pushed the old currentState and checked it
            // in canPushState.
            this.activity.previousState = this.activity.currentState;
            // From here on, reads of currentState, including the checks below, refer to the new
            // target.
            this.activity.currentState = state;

            // Called once on every path that gets past the early return, after the new state is
            // recorded.
            oFM.z();

            // Only targets 10, 6 and 8 keep the game views. Every other target calls exitGameViews
            // after its case has run.
            if (this.activity.currentState != 10
                && this.activity.currentState != 6
                && this.activity.currentState != 8)
                this.activity.exitGameViews();

            // Arriving at state 1 hides the menu button and the overlay panel, bar and badge, on
            // top of the reset and logout done earlier.
            if (this.activity.currentState == 1)
            {
                MainActivity.getMenuButton(this.activity).setVisibility(View.GONE);
                MainActivity.getOverlayPanel(this.activity).setVisibility(View.GONE);
                MainActivity.getOverlayBar(this.activity).setVisibility(View.GONE);
                MainActivity.getOverlayBadge(this.activity).setVisibility(View.GONE);
            }

            // Runs last, after every visibility change and the state update, so it sees the final
            // state.
            this.activity.refreshUi();
        } finally
        {
            // Lowers the counter raised at the start of run(), on every exit path.
            MainActivity.setStateChangeDepth(MainActivity.getStateChangeDepth(this.activity) - 1, this.activity);
        }
    }
}
