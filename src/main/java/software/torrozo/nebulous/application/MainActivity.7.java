package software.torrozo.nebulous.application;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.SensorEventListener;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.action.Trick;
import arena.MatchListener;
import software.torrozo.nebulous.control.ControlMode;
import app.control.TouchController;
import fleet.FleetListener;
import app.game.GameCallbacks;
import game.GameClient;
import app.game.GameEventListener;
import app.game.GameRoom;
import app.game.GameWorld;
import app.game.Holiday;
import app.game.InviteListener;
import app.game.Listener;
import app.game.Matcher;
import game.PacketListener;
import app.game.PlayMode;
import app.game.ScoreListener;
import app.game.ServerListener;
import app.game.ShopItem;
import app.game.WinCondition;
import logging.Logger;
import messaging.MessageListener;
import app.model.AccountApi;
import app.model.AdManager;
import app.model.BillingManager;
import app.model.ClientListener;
import app.model.GameListener;
import app.model.GameScreen;
import app.model.IntPair;
import app.model.ListenerBroadcaster;
import app.model.MissionResult;
import app.model.RewardEntry;
import app.model.SettingsManager;
import app.net.BluetoothClient;
import app.net.BluetoothServer;
import app.net.ConnectionListener;
import net.NetGameClient;
import app.screens.AchievementsFragment;
import app.screens.ArenaHistoryFragment;
import app.screens.BluetoothHostFragment;
import app.screens.BuyAutoclickFragment;
import app.screens.BuyPlasmaBoostFragment;
import app.screens.BuySpinsFragment;
import app.screens.ClanBansFragment;
import app.screens.ClanInvitesFragment;
import app.screens.ClanPermissionsFragment;
import app.screens.HalloweenPackFragment;
import app.screens.InformationFragment;
import app.screens.LanFragment;
import app.screens.MailListFragment;
import app.screens.MailReadFragment;
import app.screens.MemberPermissionsFragment;
import app.screens.ModSelectFragment;
import app.screens.RecentPlayersFragment;
import app.screens.ReportFragment;
import app.screens.StatisticsFragment;
import app.screens.TeamManageFragment;
import app.screens.TempBoostFragment;
import app.screens.UploadPreviewFragment;
import social.Invite;
import software.torrozo.nebulous.R;
import sound.LegacySoundPlayer;
import app.sound.Session;
import app.sound.SoundPlayer;
import app.voice.VoiceListener;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

/**
 * Single activity that hosts every menu and game screen as one fragment in R.id.flFragment. It
 * also receives the callbacks of the interfaces it implements; changeState accepts calls from any
 * thread and moves the work to the main thread itself.
 */
public class MainActivity extends Activity implements View.OnClickListener, View.OnTouchListener, SensorEventListener, GameCallbacks, GameEventListener, GameListener,
        Matcher, ServerListener, FleetListener, PacketListener, SettingsManager.ChatListener, MatchListener, AdManager.DismissListener, Listener,
        ConnectionListener, ScoreListener, MessageListener, InviteListener, VoiceListener, View.OnLongClickListener {

    //Views
    private ImageButton backButton, backButton2, actionButton2, actionButton3, dialogButton, homeButton;
    private LinearLayout bottomBar;
    public RelativeLayout chatButtonLayout;
    private TextView statusText;
    public Spinner regionSpinner;
    private ArrayAdapter<CharSequence> adapter;
    public GameChatFragment chatFragment;
    public LobbyFragment lobbyFragment;

    /**
     * Field initializers run before onCreate, so these objects are handed an activity whose views
     * do not exist yet; their constructors must not use it as a Context or touch its views.
     */
    public final SettingsManager settings = new SettingsManager(this);
    public final GameClient gameClient = new GameClient(this, this, false);
    public final ListenerBroadcaster pendingEvents = new ListenerBroadcaster();
    /**
     * Long.MIN_VALUE means no time recorded yet. Check for it before computing an interval: now -
     * Long.MIN_VALUE overflows, e.g. 1000 - Long.MIN_VALUE wraps to a negative number.
     */
    public final AtomicLong lastSentTime = new AtomicLong(Long.MIN_VALUE), lastReceivedTime = new AtomicLong(Long.MIN_VALUE);
    public final TouchController gameNotifier = new TouchController(settings, gameClient, this);
    public final BillingManager connectivityWatcher = new BillingManager(this);

    /**
     * Lock-free and unbounded: any thread can add without blocking, and nothing caps their size if
     * they are not drained.
     */
    private final ConcurrentLinkedQueue<ShopItem> pendingEvents2 = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<RewardEntry> pendingMessages = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<Invite> pendingNotifications = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<MissionResult> commandQueue = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<WinCondition> dailyQuestQueue = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<Trick> pendingChats = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<IntPair> birthdayRewardQueue = new ConcurrentLinkedQueue<>();

    public boolean musicEnabled = true, musicEnabled2 = true;
    /**
     * Chosen once, by API level: Session on 21 and above, LegacySoundPlayer below.
     */
    public final SoundPlayer effectRenderer = Build.VERSION.SDK_INT >= 21 ? new Session() : new LegacySoundPlayer();

    private final Object lock = new Object();
    public ClientListener appState = new ClientListener();

    public final AccountApi account = new AccountApi(this, appState);
    public final AdManager adController = new AdManager(this, appState);
    private Display display;
    public BluetoothServer activeFragment = null;
    public BluetoothClient activeDialog = null;
    public NetGameClient activePanel = null;
    public AtomicInteger requestCounter = new AtomicInteger(1);
    public boolean inGame = false, bluetoothMenuOpen = false, connected = false;
    /**
     * Backed by ConcurrentHashMap, so matchers can be added or removed while another thread
     * iterates. Iteration is weakly consistent and may or may not see those changes.
     */
    public Collection<Matcher> listeners = Collections.newSetFromMap(new ConcurrentHashMap<Matcher, Boolean>());
    GameRoom activeGame;
    /**
     * Read when the chat screen is opened and passed to ChatFragment under "friendID"; -1 until
     * assigned.
     */
    public int friendId = -1;
    public CharSequence pendingTitle = "", errorMessage = null;
    public int retryCount = 0;
    /**
     * GameScreen history for in-app back navigation. It is kept apart from the fragment back stack
     * because changeState empties that stack on every menu switch. Only the changeState task
     * touches it, on the main thread.
     */
    private final Stack<GameScreen> backStack = new Stack<>();
    /**
     * Three states: null until assigned, then true or false.
     */
    public Boolean cachedFlag = null;
    public boolean inviteSent = false;
    private WifiManager.WifiLock secondaryWifiLock = null;
    public long bannedUntil = -1;
    /**
     * Starts as INVALID so the first changeState never matches the current screen and returns
     * early. currentScreen2 holds the screen shown before the last change.
     */
    public GameScreen currentScreen = GameScreen.INVALID, currentScreen2 = currentScreen;
    public boolean customizingAvatar = false;

    public String appVersion;
    private boolean immersiveDisabled;
    private int messageCount;
    public boolean forceUpdate;

    public Holiday activeEvent;

    private ScoreListener accountListener;
    /**
     * Attached as the arguments of UploadPreviewFragment when that screen opens; assign it before
     * requesting the change.
     */
    public Bundle fragmentArgs;

    private HashSet<String> blockedNames;

    public CharSequence errorMessage2;
    public String lastMessage2;

    public boolean hudVisible;

    public Set<Integer> selectedIds2;
    private int inviterAccountId;

    /**
     * Mode of the transition that produced the current screen, with GOING_BACK stored as ADD. It
     * is null before the first change, so shouldRecordHistory is false for that change.
     */
    private NavigationAction lastTransitionMode;

    public boolean isLandscape;

    public boolean[] dirtyFlags;
    public boolean backgroundMode;
    private final Object viewLock;

    private final BroadcastReceiver networkReceiver;

    /**
     * Switches the UI to searchState on the main thread. The switch runs inline when called from a
     * change already running there; otherwise it is posted. navAction decides the history update:
     * CLEAR empties backStack, ADD_OR_BACK_TO_FIRST unwinds to an earlier visit, GOING_BACK leaves
     * it untouched, and any other action may push the outgoing screen. synchronized covers only
     * the dispatch; a posted task runs later without this monitor.
     */
    public synchronized void changeState(GameScreen searchState, NavigationAction navAction) {
        final GameScreen screen = searchState;
        final NavigationAction action = navAction;

        Runnable task = new Runnable() {
            private boolean shouldRecordHistory() {
                // Pushes the outgoing screen only if the transition that led to it was ADD or
                // ADD_OR_BACK_TO_FIRST, and never when it is already on top. This is called before
                // currentScreen is reassigned, so currentScreen is still the screen being left.
                // Example: CLEAR to X, then ADD to Y: X is not pushed because the last mode is
                // CLEAR. A further ADD to Z pushes Y.
                return (lastTransitionMode == NavigationAction.ADD || lastTransitionMode == NavigationAction.ADD_OR_BACK_TO_FIRST) && (backStack.isEmpty() || backStack.peek() != currentScreen);
            }
            public void run() {
                // Depth of change tasks running on the main thread. The dispatch check at the
                // bottom reads it, so every exit must undo this increment.
                messageCount++;
                try {

                    GameScreen screen2 = screen;
                    // The game menu needs a live server connection; without one the request
                    // becomes HOME_MENU.
                    if (screen == GameScreen.GAME_MENU && !gameClient.isConnected()) {
                        Logger.log(Level.INFO, "Changing state to HOME because !isConnectedToGS()");
                        screen2 = GameScreen.HOME_MENU;
                    }

                    // No-op when the target is already shown or immersiveDisabled is set. Nothing
                    // is torn down, and backStack and lastTransitionMode stay as they were.
                    if (screen2 == currentScreen || immersiveDisabled)
                        return;

                    if (screen == GameScreen.HOME_MENU) {
                        // Home tears down networking, then voice, then starts the demo game; every
                        // other target stops the running game instead.
                        stopNetworking();
                        stopVoice(true);
                        startDemoGame();
                    } else
                        stopGame();

                    gameClient.resetMatchTimer();

                    FragmentManager fragmentManager = MainActivity.this.getFragmentManager();

                    FragmentTransaction transaction;
                    // save settings when leaving one of these screens
                    switch (SwitchMaps.GAME_SCREEN[currentScreen.ordinal()]) {
                        case 3:
                        case 6:
                        case 7:

                        case 15:
                        case 14:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                        case 21:
                        case 22:
                        case 23:
                        case 24:
                        case 25:
                        case 26:
                        case 27:
                        case 28:
                            settings.save(getPreferences(Context.MODE_PRIVATE).edit());
                            break;
                    }

                    // The lobby fragment reference is dropped on leaving; a fresh LobbyFragment is
                    // built on every entry.
                    if (currentScreen == GameScreen.IN_LOBBY)
                        lobbyFragment = null;

                    backButton2.setVisibility(gameClient.ignoredIds.contains(account.getAccountId()) && screen2 != GameScreen.IN_GAME && screen2 != GameScreen.HOME_MENU ? View.VISIBLE : View.GONE);

                    GameWorld world = gameClient.getCurrentGame();
                    // Tilt control steers with the device sensors, so the display orientation is
                    // pinned for the game; otherwise tilting far enough would rotate the screen
                    // mid-play.
                    if (screen2 == GameScreen.IN_GAME && settings.controlMode == ControlMode.TILT) {
                        int orientation;
                        // SCREEN_ORIENTATION_LOCKED exists only from API 18. Older devices pin the
                        // current rotation by mapping it to the matching fixed orientation, e.g. a
                        // device at ROTATION_90 is pinned to SCREEN_ORIENTATION_LANDSCAPE. The
                        // mapping treats rotation 0 as portrait.
                        if (Build.VERSION.SDK_INT < 18) {
                            switch (display.getRotation()) {
                                case Surface.ROTATION_0:
                                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                                    break;
                                case Surface.ROTATION_90:
                                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                                    break;
                                case Surface.ROTATION_180:
                                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                                    break;
                                case Surface.ROTATION_270:
                                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                                    break;
                                default:
                                    orientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED;
                                    break;
                            }
                        } else
                            orientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED;

                        setRequestedOrientation(orientation);

                        enableTiltControls();
                    } else {
                        // Every other target releases the orientation and the sensors, including
                        // IN_GAME under non-tilt controls.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        unregisterSensors();
                    }

                    // Shared reset before the per-screen setup; cases that need a status line or
                    // the spinner set them again below.
                    setStatusText(null);
                    regionSpinner.setVisibility(View.GONE);
                    gameClient.messageCount = -1;

                    // The same SwitchMaps lookup, now on the target. Each menu case pops the whole
                    // fragment back stack (null name with flag 1, POP_BACK_STACK_INCLUSIVE) and
                    // then adds exactly one fragment. Both operations are queued and run in that
                    // order, so at most one menu fragment is stacked. commitAllowingStateLoss does
                    // not throw after onSaveInstanceState, but the change is lost if the activity
                    // is later restored from saved state.
                    switch (SwitchMaps.GAME_SCREEN[screen2.ordinal()]) {
                        case 1:
                            fragmentManager.popBackStack(null, 1);
                            GameMenuFragment gameMenuFragment = new GameMenuFragment();
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, gameMenuFragment, GameMenuFragment.TAG).addToBackStack(GameMenuFragment.TAG).commitAllowingStateLoss();
                            if (gameClient.getPlayMode() == PlayMode.SINGLE && currentScreen == GameScreen.IN_GAME && world.getLocalPlayer().score > 0) {
                                cleanupIfIdle();
                                setStatusText(getString(R.string.PAUSED));
                            }
                            applyImmersiveMode();
                            break;
                        case 2:
                        // These targets keep the current fragments, with no pop and no add. They
                        // only set the status text and reset the local cell when a game exists.
                        case 4:
                        case 29:
                            setStatusText(getString(R.string.Connecting___));
                            if (world != null)
                                world.resetLocalCell();
                            break;
                        case 3:
                            fragmentManager.popBackStack(null, 1);
                            LobbyBrowserFragment lobbyBrowserFragment = new LobbyBrowserFragment();
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, lobbyBrowserFragment, LobbyBrowserFragment.TAG).addToBackStack(LobbyBrowserFragment.TAG).commitAllowingStateLoss();
                            applyImmersiveMode();
                            break;
                        case 5:
                            // Stored in the field so leaving the lobby can clear it. targetName is
                            // read when the task runs, not when the change was requested.
                            lobbyFragment = new LobbyFragment(gameClient.targetName);

                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, lobbyFragment, LobbyFragment.TAG).addToBackStack(LobbyFragment.TAG).commitAllowingStateLoss();
                            applyImmersiveMode();
                            break;
                        case 6:
                            // Chained assignment: all three flags become false.
                            bluetoothMenuOpen = connected = inGame = false;

                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, new HomeFragment(), HomeFragment.TAG).addToBackStack(HomeFragment.TAG).commitAllowingStateLoss();
                            // chatFragment must already exist when home is entered.
                            chatFragment.updateVoiceIcon();
                            break;
                        case 7:
                            AccountFragment fragment2 = new AccountFragment();
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, fragment2, AccountFragment.TAG).addToBackStack(AccountFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 8:
                            BuySpinsFragment fragment3 = new BuySpinsFragment();
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, fragment3, BuySpinsFragment.className).addToBackStack(BuySpinsFragment.className).commitAllowingStateLoss();
                            break;
                        case 9:
                            BuyPlasmaFragment fragment3a = new BuyPlasmaFragment();
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, fragment3a, BuyPlasmaFragment.TAG).addToBackStack(BuyPlasmaFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 10:
                            HalloweenPackFragment fragment3b = new HalloweenPackFragment();
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, fragment3b, HalloweenPackFragment.TAG).addToBackStack(HalloweenPackFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 11:
                            XmasPackFragment fragment3b2 = new XmasPackFragment();
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, fragment3b2, XmasPackFragment.TAG).addToBackStack(XmasPackFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 12:
                            VdayPackFragment fragment3b3 = new VdayPackFragment();
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, fragment3b3, VdayPackFragment.TAG).addToBackStack(VdayPackFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 13:
                            BuyPlasmaBoostFragment fragment3b4 = new BuyPlasmaBoostFragment();
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, fragment3b4, BuyPlasmaBoostFragment.className).addToBackStack(BuyPlasmaBoostFragment.className).commitAllowingStateLoss();
                            break;
                        case 14:
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, new OptionsFragment(), OptionsFragment.TAG).addToBackStack(OptionsFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 15:
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, new SkinCustomizeFragment(), SkinCustomizeFragment.TAG).addToBackStack(SkinCustomizeFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 16:
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, new CustomSkinFragment(), CustomSkinFragment.CLASS_NAME).addToBackStack(CustomSkinFragment.CLASS_NAME).commitAllowingStateLoss();
                            break;
                        case 17:
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, new SkinUploadFragment(), SkinUploadFragment.LOG_TAG).addToBackStack(SkinUploadFragment.LOG_TAG).commitAllowingStateLoss();
                            break;
                        case 18:
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, new ColorNameFragment(), ColorNameFragment.TAG).addToBackStack(ColorNameFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 19:
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, new ColorCustomizeFragment(), ColorCustomizeFragment.TAG).addToBackStack(ColorCustomizeFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 20:
                            fragmentManager.popBackStack(null, 1);
                            Fragment fragment7 = new UploadPreviewFragment();
                            fragment7.setArguments(fragmentArgs);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, fragment7, UploadPreviewFragment.TAG).addToBackStack(UploadPreviewFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 21:
                            MyClanFragment fragment8 = new MyClanFragment();
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, fragment8, MyClanFragment.TAG).addToBackStack(MyClanFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 22:
                            // Networking is stopped before the single-player setup screen opens.
                            stopNetworking();
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, new SinglePlayerSetupFragment(), SinglePlayerSetupFragment.CLASS_NAME).addToBackStack(SinglePlayerSetupFragment.CLASS_NAME).commitAllowingStateLoss();
                            break;
                        case 23:
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, new PrivateGameSetupFragment(), PrivateGameSetupFragment.TAG).addToBackStack(PrivateGameSetupFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 24:
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, new ChatSetupFragment(), ChatSetupFragment.TAG).addToBackStack(ChatSetupFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 25:
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, new ClanWarSetupFragment(), ClanWarSetupFragment.TAG).addToBackStack(ClanWarSetupFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 26:
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, new LeaderboardsFragment(), LeaderboardsFragment.TAG).addToBackStack(LeaderboardsFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 27:
                            ModMenuFragment fragment19 = new ModMenuFragment();
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, fragment19, ModMenuFragment.TAG).addToBackStack(ModMenuFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 28:
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, new TempBoostFragment(), TempBoostFragment.TAG).addToBackStack(TempBoostFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 30:
                        case 31:
                            setStatusText(getString(R.string.JOINING___));
                            // Joining also keeps the current fragments and only sets the status
                            // text.
                            clearGameState();
                            break;
                        case 32:
                            // The Spectating entry appears only when arriving from GAME_MENU with
                            // local progress of at least 1; a current game must exist here. All
                            // fragments are then popped and none added, so flFragment holds no
                            // menu fragment.
                            if (gameClient.getCurrentGame().getLocalPlayer().progress >= 1 && currentScreen == GameScreen.GAME_MENU) {
                                adapter.clear();
                                adapter.add(getString(R.string.Spectating));
                                adapter.notifyDataSetChanged();
                                regionSpinner.setVisibility(View.VISIBLE);
                            }
                            fragmentManager.popBackStack(null, 1);
                            applyImmersiveMode();
                            clearGameState();
                            break;
                        case 33:
                            ExtrasFragment fragment12 = new ExtrasFragment();
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, fragment12, ExtrasFragment.TAG).addToBackStack(ExtrasFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 34:
                            FreeRewardsFragment fragment34 = new FreeRewardsFragment();
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, fragment34, FreeRewardsFragment.TAG).addToBackStack(FreeRewardsFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 35:
                            WheelFragment fragment35 = new WheelFragment();
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, fragment35, WheelFragment.TAG).addToBackStack(WheelFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 36:
                            ModSelectFragment fragment36 = new ModSelectFragment();
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, fragment36, ModSelectFragment.TAG).addToBackStack(ModSelectFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 37:
                            XpBoostFragment fragment37 = new XpBoostFragment();
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, fragment37, XpBoostFragment.TAG).addToBackStack(XpBoostFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 38:
                            BuyClanXpBoostFragment fragment38 = new BuyClanXpBoostFragment();
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, fragment38, BuyClanXpBoostFragment.TAG).addToBackStack(BuyClanXpBoostFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 39:
                            BuyMassBoostFragment fragment39 = new BuyMassBoostFragment();
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, fragment39, BuyMassBoostFragment.TAG).addToBackStack(BuyMassBoostFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 40:
                            BuyPackFragment buyPackFragment = new BuyPackFragment();
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, buyPackFragment, BuyPackFragment.TAG).addToBackStack(BuyPackFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 41:
                            BuyAutoclickFragment buyAutoclickFragment = new BuyAutoclickFragment();
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, buyAutoclickFragment, XpBoostFragment.TAG).addToBackStack(XpBoostFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 42:
                            fragmentManager.popBackStack(null, 1);
                            PlayerListFragment playerListFragment = new PlayerListFragment();
                            actionButton2.setVisibility(View.GONE);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, playerListFragment, PlayerListFragment.TAG).addToBackStack(PlayerListFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 43:
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, new PlayerProfileFragment(), PlayerProfileFragment.TAG).addToBackStack(PlayerProfileFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 44:
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, new BluetoothHostFragment(), BluetoothHostFragment.TAG).addToBackStack(BluetoothHostFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 45:
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, new LanFragment(), LanFragment.CLASS_NAME).addToBackStack(LanFragment.CLASS_NAME).commitAllowingStateLoss();
                            break;
                        case 46:
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, new AdvancedSetupFragment(), AdvancedSetupFragment.TAG).addToBackStack(AdvancedSetupFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 47:
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, new GameFilterFragment(), GameFilterFragment.TAG).addToBackStack(GameFilterFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 48:
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, new ArenaSetupFragment(), ArenaSetupFragment.TAG).addToBackStack(ArenaSetupFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 49:
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, new TourneyFragment(), TourneyFragment.TAG).addToBackStack(TourneyFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 50:
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, new MatchListFragment(), MatchListFragment.TAG).addToBackStack(MatchListFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 51:
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, new StatisticsFragment(), StatisticsFragment.TAG).addToBackStack(StatisticsFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 52:
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, new AchievementsFragment(), AchievementsFragment.TAG).addToBackStack(AchievementsFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 53:
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, new ClanInvitesFragment(), ClanInvitesFragment.TAG).addToBackStack(ClanInvitesFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 54:
                            // Here voice is stopped before networking, the reverse of the
                            // HOME_MENU teardown above.
                            stopVoice(true);
                            stopNetworking();
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, new HomeFragment(), HomeFragment.TAG).addToBackStack(HomeFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 55:
                            fragmentManager.popBackStack(null, 1);
                            Fragment fragment4 = new ChatFragment();
                            Bundle friendIDBundle = new Bundle();
                            // friendId is read when the task runs, so a later assignment made
                            // before a posted change runs is the one passed.
                            friendIDBundle.putInt("friendID", friendId);
                            fragment4.setArguments(friendIDBundle);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, fragment4, ChatFragment.TAG).addToBackStack(ChatFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 56:
                            ClanPermissionsFragment permissionsFragment = new ClanPermissionsFragment();
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, permissionsFragment, "ClanPermissionsFragment").addToBackStack("ClanPermissionsFragment").commitAllowingStateLoss();
                            break;
                        case 57:
                            ClanBansFragment clanBansFragment = new ClanBansFragment();
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, clanBansFragment, ClanBansFragment.TAG).addToBackStack(ClanBansFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 58:
                            MailListFragment mailListFragment = new MailListFragment();
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, mailListFragment, MailListFragment.TAG).addToBackStack(MailListFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 59:
                            WriteMailFragment writeMailFragment = new WriteMailFragment();
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, writeMailFragment, WriteMailFragment.TAG).addToBackStack(WriteMailFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 60:
                            MailReadFragment mailReadFragment = new MailReadFragment();
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, mailReadFragment, MailReadFragment.TAG).addToBackStack(MailReadFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 61:
                            MemberPermissionsFragment memberPermissionsFragment = new MemberPermissionsFragment();
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, memberPermissionsFragment, "MemberPermissionsFragment").addToBackStack("MemberPermissionsFragment").commitAllowingStateLoss();
                            break;
                        case 62:
                            PlayerClanFragment playerClanFragment = new PlayerClanFragment();
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, playerClanFragment, PlayerClanFragment.TAG).addToBackStack(PlayerClanFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 63:
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, new InformationFragment(), InformationFragment.TAG).addToBackStack(InformationFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 64:
                            PurchaseHistoryFragment purchaseHistoryFragment = new PurchaseHistoryFragment();
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, purchaseHistoryFragment, PurchaseHistoryFragment.TAG).addToBackStack(PurchaseHistoryFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 65:
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, new DailyQuestFragment(), DailyQuestFragment.TAG).addToBackStack(DailyQuestFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 66:
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, new TeamSelectFragment(), TeamSelectFragment.TAG).addToBackStack(TeamSelectFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 67:
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, new ClanmateSelectFragment(), ClanmateSelectFragment.TAG).addToBackStack(ClanmateSelectFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 68:
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, new FriendSelectFragment(), FriendSelectFragment.TAG).addToBackStack(FriendSelectFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 69:
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, new TeamManageFragment(), TeamManageFragment.TAG).addToBackStack(TeamManageFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 70:
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, new CreateTeamFragment(), CreateTeamFragment.TAG).addToBackStack(CreateTeamFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 71:
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, new ReportFragment(), ReportFragment.TAG).addToBackStack(ReportFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 72:
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, new ClanHistoryFragment(), ClanHistoryFragment.TAG).addToBackStack(ClanHistoryFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 73:
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, new ArenaHistoryFragment(), ArenaHistoryFragment.TAG).addToBackStack(ArenaHistoryFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 74:
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, new ClanWarHistoryFragment(), ClanWarHistoryFragment.TAG).addToBackStack(ClanWarHistoryFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 75:
                            BlockListFragment blockListFragment = new BlockListFragment();
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, blockListFragment, BlockListFragment.TAG).addToBackStack(BlockListFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 76:
                            RecentPlayersFragment recentPlayersFragment = new RecentPlayersFragment();
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, recentPlayersFragment, BlockListFragment.TAG).addToBackStack(BlockListFragment.TAG).commitAllowingStateLoss();
                            break;
                        case 77:
                            ClanHouseFragment clanHouseFragment = new ClanHouseFragment();
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, clanHouseFragment, ClanHouseFragment.CLASS_TAG).addToBackStack(ClanHouseFragment.CLASS_TAG).commitAllowingStateLoss();
                            break;
                        case 78:
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, new ClanRelationsFragment(), ClanRelationsFragment.CLASS_TAG).addToBackStack(ClanRelationsFragment.CLASS_TAG).commitAllowingStateLoss();
                            break;
                    }

                    if (action == NavigationAction.CLEAR)
                        backStack.clear();
                    else if (action == NavigationAction.ADD_OR_BACK_TO_FIRST) {

                        // Returning to a screen already in history pops until no copy remains.
                        // That drops the screen and everything pushed after it, and the outgoing
                        // screen is not pushed. Example: [X, A, B] going to A pops B, then A,
                        // leaving [X].
                        if (backStack.contains(screen2)) {
                            while (backStack.contains(screen2))
                                backStack.pop();
                        } else if (shouldRecordHistory()) {
                            backStack.push(currentScreen);
                        }
                    } else if (action != NavigationAction.GOING_BACK)
                    {
                        if (shouldRecordHistory())
                            backStack.push(currentScreen);
                    }

                    // After going back, the next move counts as an ADD, so the screen reached by
                    // going back is recorded when it is left.
                    if (action == NavigationAction.GOING_BACK)
                        lastTransitionMode = NavigationAction.ADD;
                    else
                        lastTransitionMode = action;

                    // currentScreen2 must take the old value before currentScreen is overwritten.
                    currentScreen2 = currentScreen;
                    currentScreen = screen2;

                    // The chat overlay stays only for IN_GAME, GAME_MENU and JOINING_GAME.
                    if (screen2 != GameScreen.IN_GAME && screen2 != GameScreen.GAME_MENU && screen2 != GameScreen.JOINING_GAME)
                        hideChatFragment();

                    // currentScreen already holds the target here, so this hides the buttons once
                    // home is entered.
                    if (currentScreen == GameScreen.HOME_MENU) {
                        actionButton2.setVisibility(View.GONE);
                        actionButton3.setVisibility(View.GONE);
                        dialogButton.setVisibility(View.GONE);
                        homeButton.setVisibility(View.GONE);
                    }
                    // Runs last so the layout sees every visibility change made above.
                    rearrangeViews();
                } finally {
                    // Runs on the early return and on exceptions as well, so the depth never stays
                    // raised.
                    --messageCount;
                }
            }
        };

        // when called from inside a running state change on the UI thread, run at once instead of queueing
        if (Looper.myLooper() == Looper.getMainLooper() && messageCount == 1) {
            // messageCount is read only on the main thread, because the looper test short-circuits
            // first. A count of 1 means the caller is itself a running change. runOnUiThread runs
            // the task synchronously when already on the main thread, so the nested change
            // finishes before the outer one resumes. The outer change's later writes, such as
            // currentScreen and lastTransitionMode, then land on top of the nested ones.
            runOnUiThread(task);
        } else {
            // Depth 0 on the main thread, deeper nesting, and calls from other threads all post. A
            // main-thread caller outside a change therefore still sees the old currentScreen when
            // this returns. Posts to the main looper run one at a time in posting order, so queued
            // changes apply in the order requested.
            new Handler(Looper.getMainLooper()).post(task);
        }

    }
}
