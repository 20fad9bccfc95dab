/*
 * Runs the whole game front end as one activity. It owns the settings, the game client, and the
 * account, ad, billing, sound and touch helpers, and it receives their callbacks. Callbacks that
 * arrive off the UI thread either post a Runnable through runOnUiThread, or add an entry to one of
 * the concurrent queues and post notifyUiRunnable, which shows at most one popup per queue on each
 * run. Screens are fragments placed in flFragment by changeState, which also keeps a back stack of
 * GameScreen values that onBackPressed pops. onResume registers this object with the client's
 * listener lists and onPause removes it again; onPause also chooses a delay after which
 * onIdleTimeout tears down the connection, the local room and any Bluetooth or LAN links.
 */
package software.torrozo.nebulous.application;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.net.InetAddress;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

import app.achievements.AchievementStrings;
import app.achievements.StatsDatabase;
import app.achievements.StatsMigration;
import app.action.ArenaRankAchievedPacket;
import app.action.ClanWarWonPacket;
import app.action.EatCake;
import app.action.EndMissionPacket;
import app.action.LevelUpPacket;
import app.action.Packet;
import app.action.PlasmaRewardPacket;
import app.action.Trick;
import app.action.XpSetPacket;
import app.control.HandSide;
import app.control.TouchController;
import app.dialog.DialogHelper;
import app.game.Avatar;
import app.game.ChallengeAnswer;
import app.game.ChallengeListener;
import app.game.ChallengeStatus;
import app.game.ChatScope;
import app.game.Difficulty;
import app.game.EjectType;
import app.game.GameCallbacks;
import app.game.GameClient;
import app.game.GameEventListener;
import app.game.GameLoop;
import app.game.GameMode;
import app.game.GameRoom;
import app.game.FriendChatListener;
import app.game.GameWorld;
import app.game.Halo;
import app.game.Hat;
import app.game.Holiday;
import app.game.InviteListener;
import app.game.InviteStatus;
import app.game.ItemEffect;
import app.game.Listener;
import app.game.MatchSettings;
import app.game.MatchStats;
import app.game.Matcher;
import app.game.Mode;
import app.game.PacketListener;
import app.game.ParticleType;
import app.game.Pet;
import app.game.PlayMode;
import game.Player;
import app.game.PlayerRecord;
import app.game.PowerType;
import app.game.PurchaseSource;
import app.game.Rank;
import app.game.Region;
import app.game.ScoreListener;
import app.game.ServerCapacity;
import app.game.ServerListener;
import app.game.ShopItem;
import app.game.SplitType;
import app.game.Theme;
import app.game.TimeUtil;
import app.game.Visibility;
import app.game.WinCondition;
import app.game.WorldSize;
import app.game.XpCurve;
import software.torrozo.nebuluous_engine.lobbies.LobbyType;
import app.model.AccountApi;
import app.model.AdManager;
import app.model.ArenaType;
import app.model.AudioPipeline;
import app.model.BillingManager;
import app.model.BitmapCache;
import app.model.ChatManager;
import app.model.ClientListener;
import app.model.GameConnection;
import app.model.GameListener;
import app.model.GameModeText;
import app.model.GameScreen;
import app.model.IntListener;
import app.model.RecentItems;
import app.model.UnlockNotifier;
import app.model.IntPair;
import app.model.ListenerBroadcaster;
import clan.ClanMember;
import app.model.MissionResult;
import app.model.OwnerType;
import app.model.PurchaseRecord;
import app.model.ReviewStatus;
import app.model.RewardEntry;
import app.model.RewardType;
import app.model.SettingsListener;
import app.model.SettingsManager;
import app.model.WebpBitmap;
import app.net.BluetoothClient;
import app.net.BluetoothServer;
import app.net.ConnectionListener;
import app.net.RelayServer;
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
import app.sound.Session;
import app.sound.SoundPlayer;
import app.state.GameState;
import app.util.DisplayUtils;
import app.voice.ChannelType;
import app.voice.ListeningState;
import app.voice.VoiceListener;
import arena.MatchListener;
import arena.PlayerInfo;
import arena.PlayerState;
import chat.ChatMessageInfo;
import chat.ChatRecipient;
import chat.ChatSender;
import clanwar.ClanWarListener;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import software.torrozo.nebuluous_engine.missions.Objective;
import listing.GameListing;
import logging.Logger;
import tourney.TourneyListener;
import net.ixvevel.ByteStream;
import net.ixvevel.ConnectionState;
import net.ixvevel.Endpoint;
import net.ixvevel.GameChatMessagePacket;
import net.ixvevel.PacketWriter;
import net.ixvevel.PlayerSessionStatsPacket;
import net.ixvevel.PlayerWsAccountUpdatePacket;
import net.ixvevel.UdpClient;
import notification.ClanReviewNotification;
import notification.Invite;
import notification.MailNotification;
import notification.SkinReviewNotification;
import options.ToggleOption;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.control.ControlMode;
import software.torrozo.nebulous.models.AdType;
import software.torrozo.nebulous.views.GameView;
import software.torrozo.nebuluous_engine.arenas.ArenaMode;
import software.torrozo.nebuluous_engine.clanwars.ClanWarControlEvent;
import software.torrozo.nebuluous_engine.clanwars.ClanWarMode;
import software.torrozo.nebuluous_engine.clanwars.ClanWarSize;
import software.torrozo.nebuluous_engine.clanwars.ClanWarStatus;
import software.torrozo.nebuluous_engine.ChallengeType;
import software.torrozo.nebuluous_engine.networking.JoinResult;
import software.torrozo.nebuluous_engine.tourneys.TourneyGoerStatus;
import app.sound.LegacySoundPlayer;
import ui.adapter.EmoteAdapter;

/**
 * Implements many listener interfaces so the game client, account API, ad manager and local
 * network servers can all call back into one object. Most implementations only hop to the UI
 * thread and hand off to a private helper, and a group of them near the end have empty bodies.
 */
public class MainActivity extends Activity implements View.OnClickListener, View.OnTouchListener, SensorEventListener, GameCallbacks, GameEventListener,
        GameListener, Matcher, ServerListener, ClanWarListener, PacketListener, SettingsManager.VersionUpgradeListener, ChallengeListener, MatchListener, AdManager.DismissListener, Listener,
        ConnectionListener, ScoreListener, TourneyListener, InviteListener, VoiceListener, FriendChatListener, View.OnLongClickListener
{
    /**
     * Shared default for currentState, so the field is never null before a real callback is
     * installed.
     */
    /**
     * How the game's drawables are decoded: at their own size, without density scaling, as
     * ARGB_8888.
     */
    public static final android.graphics.BitmapFactory.Options DECODE_OPTIONS = new android.graphics.BitmapFactory.Options();
    static {
        DECODE_OPTIONS.inScaled = false;
        DECODE_OPTIONS.inPreferredConfig = android.graphics.Bitmap.Config.ARGB_8888;
    }
    /**
     * A GameState whose single method calls the empty noOp. It is the starting value of
     * currentState, which onPositionUpdate calls for the two daily-quest packet kinds, so those
     * packets have no effect until another GameState is assigned.
     */
    public static final GameState EMPTY_CALLBACK = () -> noOp();

    private ImageButton menuButton;
    private ImageButton backButton;
    public ImageButton chatButton;
    private ImageButton actionButton2;
    public Button actionButton;
    private ImageButton dialogButton;
    public ImageButton accoladeButton;
    private ImageButton backButton2;
    private ImageButton homeButton;
    private ImageButton actionButton3;
    public GridView emoteGrid;
    private LinearLayout bottomBar;
    GameView gameView;
    private ArrayAdapter<CharSequence> adapter;
    private Display display;
    public ImageView avatarView;
    /**
     * Shared Runnable that every queue method posts after adding its entry. One run takes at most
     * one entry from each queue, so N entries in one queue need N runs, and they get them because
     * each add is paired with exactly one post.
     */
    Runnable notifyUiRunnable = () -> showNotifications();
    private ImageView chatClanIcon, chatGroupIcon;
    public ImageView chatSystemIcon;
    /**
     * The five chat-source indicators, filled in onCreate in the order game, clan, PM, system,
     * group. The backButton click and hideChatFragment set all of them INVISIBLE together when
     * chat is opened or closed.
     */
    private ImageView[] iconViews;
    public ImageView voiceChatStatusIcon;
    public ImageView alertIcon;
    private ImageView bannerImage;
    private TextView statusText;
    public RelativeLayout mainLayout;
    public RelativeLayout chatButtonLayout;
    public RelativeLayout bottomLayout;
    private Toast toast;
    private Calendar calendar;
    public Spinner regionSpinner;
    public String appVersion;
    /**
     * Non-null while the demo room started by startDemoGame is running. startDemoGame returns
     * early while it is set, and stopGame clears it after stopping the links.
     */
    GameRoom gameRoom;
    /**
     * Built with this activity before onCreate runs, so it exists for every other field
     * initializer below that takes it. Its values are loaded from the activity's private
     * preferences in onCreate.
     */
    public final SettingsManager settings = new SettingsManager(this);
    public final GameClient gameClient = new GameClient(this, this, false);

    public BitmapCache imageCache;

    private ArenaType arenaMode = ArenaType.ARENA;
    /**
     * Pending idle-disconnect timer. It is set and cleared only while holding lock, and the timer
     * thread checks it for null before tearing down, so a cancel that runs first stops the
     * teardown.
     */
    private volatile Timer refreshTimer = null;
    public final ChatManager audio = new ChatManager(this);
    /**
     * Local store of stats and bought cosmetics. saveAchievement, updateStats and the
     * savePurchased methods write to it, settings.loadStats reads it back, and onDestroy closes
     * it.
     */
    public final StatsDatabase billingManager = new StatsDatabase(this);
    /**
     * Set in onPause's finally block and cleared at the start of onResume. While it is true, the
     * changeState task returns without switching, applyImmersiveMode does nothing, and packet
     * sounds are not played.
     */
    private boolean immersiveDisabled = false;
    /**
     * Set by cleanupIfIdle after a purely local session is reset and paused, and cleared by
     * clearGameState. onResume reads it to choose between replaying the current connection state
     * and resuming a paused game, and resetInviteState reads it to resume after an ad.
     */
    private boolean cleanupDone = false;
    /**
     * backupStats writes the external backup only while this is true, then clears it under
     * viewLock.
     */
    private boolean isPurchasing = false;
    /**
     * Player ids that line up with the spectate spinner's rows. Index 0 holds -1 for NONE, index 1
     * holds -2 for BIGGEST, and then one id follows for each playing player, in the order the rows
     * were added. The list is rebuilt on every touch down.
     */
    private List<Integer> selectedIds = null;
    private com.facebook.CallbackManager callbackManager = null;
    /**
     * Name of the last challenger, shown in the 1v1 dialog that actionButton3 opens.
     */
    private String lastMessage = "";
    /**
     * How many changeState tasks are running on the UI thread at once. It is raised at the start
     * of run and lowered in finally. changeState reads it to run a call made from inside a running
     * task at once instead of posting it.
     */
    private int messageCount = 0;
    public GameChatFragment chatFragment;
    public boolean adShown = false;
    public boolean forceUpdate = false;
    /**
     * Set from the holiday flags in handleServerNotice and cleared by openPackMenu.
     */
    public Holiday activeEvent = null;
    /**
     * Set after the store page is opened from the rating dialog. onPause can then pick a 30 second
     * idle delay, and onResume clears it.
     */
    private boolean dialogShown = false;
    /**
     * Registered by startBluetoothServer to follow the adapter's on and off states, and
     * unregistered and cleared by stopNetworking.
     */
    private BroadcastReceiver bluetoothReceiver = null;
    /**
     * Receives onMatchEnded results once setGameListener has installed it.
     */
    private ScoreListener accountListener = null;
    /**
     * Arguments passed to UploadPreviewFragment when changeState opens that screen.
     */
    public Bundle fragmentArgs = null;
    public Bitmap avatarBitmap = null;
    public LobbyFragment lobbyFragment;

    /**
     * Permissions already requested while this activity lives. It is created empty in onCreate,
     * and askPermission refuses to request any permission listed here a second time.
     */
    private HashSet<String> blockedNames = null;
    public long lastUpdateTime = 0;
    public int lastErrorCode = -1;
    public CharSequence errorMessage2 = null;
    public String pendingAccount = null;
    public String pendingInput = null;
    public boolean isHost = true;
    public boolean hudVisible = false;
    public Set<Integer> selectedIds2 = new HashSet<>();
    public Set<Integer> friendIds = new HashSet<>();
    public Set<String> friendNames = new HashSet<>();
    /**
     * Replaced as a whole by applyServerSettings. onPositionUpdate doubles a clan war reward when
     * any player in the world has a name found in this set.
     */
    public Set<String> clanNames = new HashSet<>();
    public boolean hasUpdate = false;
    /**
     * Set, together with inviterName, when an invitation in REQUESTING state arrives. Both are
     * shown in the invitation dialog.
     */
    private int inviterAccountId = -1;
    public String inviterName = "";
    /**
     * Action used for the previous screen change, with GOING_BACK stored as ADD. The screen being
     * left is pushed on backStack only if it was reached by ADD or ADD_OR_BACK_TO_FIRST, so
     * screens reached with IGNORE or CLEAR are never returned to with Back.
     */
    private NavigationAction lastTransitionMode = null;
    /**
     * Set once the day-91 hat has been applied, so later resumes skip the calendar check.
     */
    private boolean aprilFoolsShown = false;
    /**
     * Highest clan rank seen in messages since chat was last opened or closed. showSignalIcon
     * recolors chatClanIcon only for a higher level, and opening or hiding chat resets this to
     * null.
     */
    private Rank lastSignalLevel = null;
    public boolean advancedSetupEnabled = false;
    public boolean[] enabledPowerUps = null;

    public boolean allowClick = true;
    public boolean allowMassBoost = true;
    public boolean allowRecombine = false;
    public boolean rainbowHoles = true;
    public boolean arenaPractice = false;
    /**
     * Guards isPurchasing in backupStats.
     */
    private final Object viewLock = new Object();
    /**
     * Account id passed to openPackMenu, or -1 for the own account. After a holiday pack purchase,
     * that account is refreshed instead of the own one whenever it is not -1 and not the own id.
     */
    public int lastSeenVersion = -1;
    /**
     * Voice state and channel saved in onPause when voice is switched off. onResume restores them
     * if the client is still connected to a game and then resets them to OFF and GAME.
     */
    private ListeningState connectionState = ListeningState.OFF;
    private ChannelType screenType = ChannelType.GAME;
    /**
     * Account id typed in promptAccountId's dialog for private voice, or -1 when none was given or
     * the text failed to parse. It is sent along with each later sendVoiceControl.
     */
    private int lastSelectedPosition = -1;
    /**
     * onConnected2 sets both flags on its first call only, because clanLinkActive is never
     * cleared. showPoorConnectionWarning shows its dialog only while isLoadingMore is true and
     * then clears it, so the warning appears at most once per activity.
     */
    private boolean clanLinkActive = false;
    private boolean isLoadingMore = false;

    public final Set<String> nameSet = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    public final ListenerBroadcaster pendingEvents = new ListenerBroadcaster();
    /**
     * Long.MIN_VALUE stands for no time recorded. resetTimestamps and a successful
     * onBooleanChanged put that value back.
     */
    public final AtomicLong lastSentTime = new AtomicLong(Long.MIN_VALUE);
    public final AtomicLong lastReceivedTime = new AtomicLong(Long.MIN_VALUE);
    /**
     * Built from settings and gameClient, which are declared above it; field initializers run in
     * declaration order, so both already exist here. It turns touch, key, generic motion and tilt
     * events into game input.
     */
    public final TouchController gameNotifier = new TouchController(settings, gameClient, this);
    /** What the player put on last in the skin shop, and the popup for items single play unlocks. */
    public final RecentItems recentItems = new RecentItems();
    public final UnlockNotifier unlockNotifier = new UnlockNotifier(this);
    /**
     * Tracks whether a store purchase is in progress. onPause uses it to lengthen the idle delay,
     * and onResume clears it and moves from the buy screen to the screen that follows.
     */
    public final BillingManager connectivityWatcher = new BillingManager(this);
    /**
     * Unlocked items waiting for a popup, filled by queueEvent.
     */
    private final ConcurrentLinkedQueue<ShopItem> pendingEvents2 = new ConcurrentLinkedQueue<>();
    /**
     * Reward popups waiting to be shown, filled by queueReward.
     */
    private final ConcurrentLinkedQueue<RewardEntry> pendingMessages = new ConcurrentLinkedQueue<>();
    /**
     * Push notification popups, filled by queueNotification from networkReceiver.
     */
    private final ConcurrentLinkedQueue<Invite> pendingNotifications = new ConcurrentLinkedQueue<>();
    /**
     * Mission results, filled by queueMission.
     */
    private final ConcurrentLinkedQueue<MissionResult> commandQueue = new ConcurrentLinkedQueue<>();
    /**
     * Completed daily quests, filled by queueMessage.
     */
    private final ConcurrentLinkedQueue<WinCondition> dailyQuestQueue = new ConcurrentLinkedQueue<>();
    /**
     * New levels, filled by queueId on LEVEL_UP packets.
     */
    private final ConcurrentLinkedQueue<Integer> levelUpQueue = new ConcurrentLinkedQueue<>();
    /**
     * Trick popups, filled by queueChat only while in-game chat is enabled.
     */
    private final ConcurrentLinkedQueue<Trick> pendingChats = new ConcurrentLinkedQueue<>();
    /**
     * Cake rewards from EAT_CAKE packets. In showNotifications, first is a plasma amount and
     * second an XP amount, and only one of the two is shown.
     */
    private final ConcurrentLinkedQueue<IntPair> birthdayRewardQueue = new ConcurrentLinkedQueue<>();
    /**
     * Birthday count set by updateCounters. showNotifications swaps in -1 with getAndSet, so each
     * update shows its popup once. Example: updateCounters(3, 50) shows a popup with 3 years and a
     * reward of 50, and later runs read -1 and skip it.
     */
    private final AtomicInteger requestCounter2 = new AtomicInteger();
    public boolean musicEnabled = true;
    public boolean musicEnabled2 = true;
    /**
     * Plasma amount for the birthday popup; the reward row is shown only when this is positive.
     */
    private int pendingBirthdayReward = 0;

    /**
     * Uses Session on API 21 and later and LegacySoundPlayer on older versions.
     */
    public final SoundPlayer effectRenderer = Build.VERSION.SDK_INT >= 21 ? new Session() : new LegacySoundPlayer();

    /**
     * Guards refreshTimer for scheduleIdleTimer, cancelIdleTimer, the timer task and
     * onIdleTimeout. Java monitors are reentrant, so those methods can call each other while
     * holding it.
     */
    private final Object lock = new Object();

    public ClientListener appState = new ClientListener();
    public final AccountApi account = new AccountApi(this, appState);
    public final AdManager adController = new AdManager(this, appState);

    public BluetoothClient bluetoothClient = null;
    public BluetoothServer bluetoothServer = null;
    public RelayServer relayServer = null;
    public app.net.GameClient lanClient = null;
    /**
     * Shared counter handed to GameConnection, BluetoothServer and RelayServer. It starts at 1.
     */
    public AtomicInteger requestCounter = new AtomicInteger(1);
    /**
     * Resume hints. They are set before the activity is left from a screen that should come back,
     * read by onResume to pick the screen to show, and all cleared at the end of onResume.
     */
    public boolean inGame = false;
    public boolean bluetoothMenuOpen = false;
    public boolean connected = false;
    public boolean accountMenuOpen = false;
    /**
     * Matchers asked by matches for each accepted chat message.
     */
    public Collection<Matcher> listeners = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Volatile because onPositionUpdate calls it from the thread that delivers packets.
     */
    public volatile GameState currentState = MainActivity.EMPTY_CALLBACK;
    /**
     * In-process game room, used for the demo game and as the host for Bluetooth or relay play.
     * stopNetworking stops it and sets it to null.
     */
    public GameRoom localRoom = null;
    public LobbyType gameType = LobbyType.PRIVATE_GAME;
    public int selectedIndex = -1;
    public CharSequence pendingTitle = "";
    public CharSequence errorMessage = null;
    public OwnerType playerType = OwnerType.PLAYER;
    public boolean inGameMenu = false;
    public int retryCount = 0;
    public final AudioPipeline dataStore = new AudioPipeline(gameClient);
    /**
     * Screens to return to with Back. changeState pushes and pops it, and onBackPressed pops it.
     */
    private final Stack<GameScreen> backStack = new Stack<>();
    public GameMode gameMode = null;
    /**
     * Lobby browser filters. null means a filter is not set, and hasLobbyFilters reports whether
     * any is set.
     */
    public WorldSize sizeFilter = null;
    public Boolean mayhemFilter = null;
    public Integer minPlayerCountFilter = null;
    public Integer maxPlayerCountFilter = null;
    public int listCount = 10;
    public ServerCapacity splitPreferenceFilter = null;
    public Boolean allowClickFilter = null;
    public Boolean allowMassBoostFilter = null;
    public Boolean allowRecombineFilter = null;
    public boolean hiddenOnlyFilter = false;
    private WifiManager.WifiLock wifiLock = null;
    private WifiManager.WifiLock secondaryWifiLock = null;
    /**
     * -1, or the end of an online ban in milliseconds. The BANNED result caps it at one hour from
     * now, and checkRateLimit resets it to -1 once that time has passed.
     */
    public long bannedUntil = -1L;
    /**
     * The screen shown before currentScreen, set by each completed changeState.
     */
    public GameScreen currentScreen2;
    /**
     * Chained assignment, so currentScreen2 and currentScreen both start as INVALID.
     */
    public GameScreen currentScreen = currentScreen2 = GameScreen.INVALID;
    public boolean customizingAvatar = false;
    public boolean isBusy = false;
    public int accountId = -1;
    public int viewedAccountId = -1;
    public List<PurchaseSource> playerList = new ArrayList<>();
    public Date lastUpdate = new Date();

    /**
     * Network callback that refreshClanLink unregisters on API 24 and later.
     */
    private ConnectivityManager.NetworkCallback networkCallback = null;
    private final BroadcastReceiver connectivityReceiver = null;
    // Handles push notifications and refreshed Firebase tokens

    private final static int REQUEST_PERMISSION_VOICE_CHAT = 54689;
    /**
     * Supplies the emote grid. Its pageOffset is stepped by onClick.
     */
    public EmoteAdapter emoteAdapter;
    public String lastMessage2;
    private boolean adsSuppressed;
    private boolean statsChanged;

    /**
     * Registered for local broadcasts with the action PUSH_NOTIFICATION between onStart and
     * onStop. One intent can carry a push message, a new token, or both, and each is handled in
     * turn.
     */
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                // The message is kept in an extra that has the same name as the action.
                RemoteMessage fcm = intent.getParcelableExtra("PUSH_NOTIFICATION");
                if (fcm != null)
                {
                    final RemoteMessage.Notification notification = fcm.getNotification();
                    // A message with no notification part returns here, which also skips any
                    // NEW_TOKEN extra on the same intent, since the token check comes later.
                    if (notification == null)
                        return;

                    Map<String, String> payload = fcm.getData();

                    // The three payload checks do not exclude each other. A payload holding both
                    // mailID and skinStatus queues two popups.
                    if (payload.containsKey("mailID"))
                    {
                        Invite entry = new MailNotification(notification.getTitle(), notification.getBody(), payload.get("senderName"));
                        queueNotification(entry);
                    }

                    // A missing or non-numeric skinID, or an unknown status name, throws. The
                    // catch below then drops the remaining checks and the token as well.
                    if (payload.containsKey("skinStatus"))
                    {
                        Invite entry = new SkinReviewNotification(
                                notification.getTitle(),
                                notification.getBody(),
                                Integer.parseInt(payload.get("skinID")),
                                ReviewStatus.valueOf(payload.get("skinStatus")));
                        queueNotification(entry);
                    }

                    // Both keys must be present. Boolean.parseBoolean gives false for any text
                    // other than "true" in any letter case.
                    if (payload.containsKey("clanName") && payload.containsKey("accepted"))
                    {
                        Invite reviewEntry = new ClanReviewNotification(
                                notification.getTitle(),
                                notification.getBody(),
                                payload.get("clanName"),
                                Boolean.parseBoolean(payload.get("accepted")),
                                Integer.parseInt(payload.get("clanSkinID")));
                        queueNotification(reviewEntry);
                    }
                }

                // A refreshed token is stored and, if new, sent to the account API through
                // onNewToken.
                final String token = intent.getStringExtra("NEW_TOKEN");
                if (token != null)
                    MainActivity.this.onNewToken(token);
            }
            catch (Exception ex)
            {
                Logger.log(Level.SEVERE, ex.getMessage(), ex);
            }
        }
    };

    /**
     * Field initializers have already run when this body executes. It switches off debug logging
     * in the shared logger and UDP client before onCreate.
     */
    public MainActivity()
    {
        Logger.setDebug(false);
        UdpClient.debugLogging = false;
        UdpClient.debugPackets = false;
    }

    /**
     * Primary button of showSetSkinDialog. It puts the avatar in the first slot, then parses and
     * applies the typed multiskin period. The avatar stays set even when parsing fails, and
     * onBackPressed runs in both cases.
     */
    private void applyFirstValue(Avatar avatar, EditText input, DialogInterface dialog, int which)
    {
        settings.blobConfig.avatar = avatar;
        try
        {
            float b = Float.parseFloat(input.getText().toString());
            settings.blobConfig.setMultiskinPeriod(b);
        }
        catch (Exception ex)
        {
            DialogHelper.showAlert(this, getString(R.string.ERROR), ex.getLocalizedMessage(), getString(R.string.OK));
        }

        onBackPressed();
    }

    /**
     * Secondary button of showSetSkinDialog. It works like applyFirstValue but sets the second
     * avatar slot.
     */
    private void applySecondValue(Avatar avatar, EditText input, DialogInterface dialog, int which)
    {
        settings.blobConfig.avatar2 = avatar;
        try
        {
            float b = Float.parseFloat(input.getText().toString());
            settings.blobConfig.setMultiskinPeriod(b);
        }
        catch (Exception ex)
        {
            DialogHelper.showAlert(this, getString(R.string.ERROR), ex.getLocalizedMessage(), getString(R.string.OK));
        }

        onBackPressed();
    }

    /**
     * Unregisters connectivity watching. On API 24 and later it removes the NetworkCallback if one
     * is set; otherwise it unregisters the receiver if one exists. Exceptions are logged and not
     * rethrown.
     */
    public void refreshClanLink()
    {
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && networkCallback != null)
            {
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null)
                {
                    cm.unregisterNetworkCallback(networkCallback);
                    // Clearing the field makes a later call skip the unregister, as happens when
                    // onDestroy calls this after onIdleTimeout.
                    networkCallback = null;
                }
            }
            else if (connectivityReceiver != null)
            {
                unregisterReceiver(connectivityReceiver);
            }
        }
        catch (Exception ex)
        {
            Logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * Both button of showSetSkinDialog. It puts the avatar in both slots, then applies the period
     * the same way as applyFirstValue.
     */
    private void applyBothValues(Avatar avatar, EditText input, DialogInterface dialog, int which)
    {
        settings.blobConfig.avatar = avatar;
        settings.blobConfig.avatar2 = avatar;
        try
        {
            float b = Float.parseFloat(input.getText().toString());
            settings.blobConfig.setMultiskinPeriod(b);
        }
        catch (Exception ex)
        {
            DialogHelper.showAlert(this, getString(R.string.ERROR), ex.getLocalizedMessage(), getString(R.string.OK));
        }

        onBackPressed();
    }

    /**
     * Primary button of showGameSlotDialog. It turns on the first custom skin, keeps the bitmap in
     * GameView for drawing, and saves it as slot 1. When b is true the screen is left with
     * onBackPressed; otherwise the listener, if there is one, receives 1.
     */
    private void selectGameSlotOne(WebpBitmap wp, boolean b, IntListener listener, DialogInterface dialog, int which)
    {
        final SettingsManager.BlobConfig blobConfig = settings.blobConfig;
        blobConfig.useCustomSkin = true;
        blobConfig.customSkinID = wp.skinId;

        GameView.primarySkin = wp.bitmap;
        settings.saveSkinImage(GameView.primarySkin, this, 1);

        if (b)
            onBackPressed();
        else if (listener != null)
            listener.onValue(1);
    }

    /**
     * Secondary button of showGameSlotDialog. It works like selectGameSlotOne for slot 2 and
     * reports 2 to the listener.
     */
    private void selectGameSlotTwo(WebpBitmap wp, boolean b, IntListener listener, DialogInterface dialog, int which)
    {
        final SettingsManager.BlobConfig blobConfig = settings.blobConfig;
        blobConfig.useCustomSkin2 = true;
        blobConfig.customSkinID2 = wp.skinId;

        GameView.secondarySkin = wp.bitmap;
        settings.saveSkinImage(GameView.secondarySkin, this, 2);

        if (b)
            onBackPressed();
        else if (listener != null)
            listener.onValue(2);
    }

    /**
     * Both button of showGameSlotDialog. It applies the same skin to slots 1 and 2 and reports 0
     * to the listener.
     */
    private void selectBothGameSlots(WebpBitmap wp, boolean b, IntListener listener, DialogInterface dialog, int which)
    {
        SettingsManager.BlobConfig blobConfig = settings.blobConfig;
        blobConfig.useCustomSkin = true;
        blobConfig.customSkinID = wp.skinId;

        GameView.primarySkin = wp.bitmap;
        settings.saveSkinImage(GameView.primarySkin, this, 1);

        blobConfig = settings.blobConfig;
        blobConfig.useCustomSkin2 = true;
        blobConfig.customSkinID2 = wp.skinId;

        GameView.secondarySkin = wp.bitmap;
        settings.saveSkinImage(GameView.secondarySkin, this, 2);

        if (b)
            onBackPressed();
        else if (listener != null)
            listener.onValue(0);
    }

    /**
     * Stores the token as current and sends it only when it is non-empty and differs from
     * lastSentFBToken. saveToken runs as the send callback, so lastSentFBToken changes only when
     * the account API calls back.
     */
    private void onNewToken(String token)
    {
        settings.currentFBToken = token;

        if (settings.currentFBToken.length() > 0 && !settings.currentFBToken.equals(settings.lastSentFBToken))
        {
            final MainActivity parent = this;

            account.sendFirebaseToken(token, () -> parent.saveToken(token));
        }
    }

    /**
     * OK button of the rating dialog. It opens this package's page through a market URI and falls
     * back to the web page when no app handles that URI; if neither opens, the failure is logged.
     * dialogShown is set in every case.
     */
    private void openPlayStore(DialogInterface dialog, int which)
    {
        String name = getPackageName();
        Uri uri;
        final String appStoreURL = "http://play.google.com/store/apps/details?id=";

        uri = Uri.parse("market://details?id=" + name);

        Intent store = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store activity out of the history, and MULTIPLE_TASK with
        // NEW_DOCUMENT opens it as a separate task.
        store.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

        try
        {
            startActivity(store);
        }
        catch (ActivityNotFoundException ex)
        {
            try
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appStoreURL + name));
                startActivity(intent);
            }
            catch (ActivityNotFoundException anf)
            {
                Logger.log(Level.SEVERE, anf.getMessage(), anf);
            }
        }

        dialogShown = true;
    }

    /**
     * Chooses what homeButton (bound to ibRequeue) does when clicked, then shows it. onClick hides
     * it again after acting.
     */
    private void setMainMode(ArenaType mode)
    {
        arenaMode = mode;
        homeButton.setVisibility(View.VISIBLE);
    }

    /**
     * Builds one toast from notification_view for a push popup. The three instanceof blocks are
     * independent, and each sets the title, body and icon for its subtype.
     */
    private void showNotification(Invite notification)
    {
        // Inflating with a null root returns the layout's own root view, not attached to any
        // parent, which the Toast then uses as its view.
        final ViewGroup parent = null;
        View toastView = getLayoutInflater().inflate(R.layout.notification_view, parent);
        TextView title = (TextView) toastView.findViewById(R.id.tvNotificationTitle);
        TextView body = (TextView) toastView.findViewById(R.id.tvNotificationDescription);
        ImageView icon = (ImageView) toastView.findViewById(R.id.ivNotificationIcon);

        if (notification instanceof MailNotification)
        {
            MailNotification mailEntry = (MailNotification) notification;
            title.setText(getString(R.string.You_Have_Mail_, mailEntry.senderName));
            body.setText(mailEntry.message);
            icon.setImageResource(R.drawable.envelope);
        }

        if (notification instanceof SkinReviewNotification)
        {
            final MainActivity parent2 = this;

            SkinReviewNotification skinStatus = (SkinReviewNotification) notification;
            switch (skinStatus.status)
            {
                case UNUSED:
                    title.setText(R.string.Empty);
                    title.setTextColor(getResources().getColor(R.color.text_white));
                    break;
                case APPROVED:
                    title.setText(R.string.Approved);
                    title.setTextColor(getResources().getColor(R.color.LightGreen));
                    break;
                case IN_REVIEW:
                    title.setText(R.string.In_Review);
                    title.setTextColor(getResources().getColor(R.color.Yellow));
                    break;
                case REJECTED:
                    title.setText(R.string.Rejected);
                    title.setTextColor(getResources().getColor(R.color.Red));
                    break;
                case REFUNDED:
                    title.setText(R.string.Refunded);
                    title.setTextColor(getResources().getColor(R.color.Orange));
                    break;
                default:
                    break;
            }

            body.setText(R.string.Custom_Skin_Reviewed_Notification);
            // requestBitmap returns a cached bitmap at once, or null. On null the gallery
            // placeholder is shown, and the callback later posts the loaded bitmap to the same
            // ImageView on the UI thread.
            Bitmap bitmap = imageCache.requestBitmap(skinStatus.skinId,
                    (val, loaded) -> parent2.setImageViewBitmapOnUiThread(icon, val, loaded));

            if (bitmap == null)
                icon.setImageResource(android.R.drawable.ic_menu_gallery);
            else
                icon.setImageBitmap(bitmap);

        }

        if (notification instanceof ClanReviewNotification)
        {
            final MainActivity parent2 = this;

            ClanReviewNotification clanStatus = (ClanReviewNotification) notification;
            if (clanStatus.accepted)
            {
                title.setText(R.string.Approved);
                title.setTextColor(getResources().getColor(R.color.LightGreen));
            }
            else
            {
                title.setText(R.string.Rejected);
                title.setTextColor(getResources().getColor(R.color.Red));
            }

            body.setText(getString(R.string.Clan_Request_Reviewed_Notification, clanStatus.clanName));
            // A clan skin id of 0 means the clan has no skin, so the icon is hidden instead of
            // loaded.
            if (clanStatus.clanSkinId != 0)
            {
                Bitmap bitmap = imageCache.requestBitmap(clanStatus.clanSkinId,
                        (val, loaded) -> parent2.setImageViewBitmapAsync(icon, val, loaded));

                if (bitmap == null)
                    icon.setImageResource(android.R.drawable.ic_menu_gallery);
                else
                    icon.setImageBitmap(bitmap);
            }
            else
                icon.setVisibility(View.GONE);
        }

        Toast toast = new Toast(this);
        toast.setView(toastView);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    private void onAddAccountClicked(DialogInterface di, int i)
    {
        changeState(GameScreen.ACCOUNT_MENU, NavigationAction.ADD);
    }

    /**
     * Shows the invitation stored by handleInviteResponse. Accept and Decline answer it through
     * respondToInvite and hide dialogButton. The dialog can also be opened again by clicking
     * dialogButton.
     */
    private void showGameInvitation()
    {
        final MainActivity parent = this;

        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Game_Invitation))
                .setMessage(TimeUtil.format(getString(R.string.__has_invited_you_to_join_their_game_), inviterName) + "\n"
                        + getString(R.string.Account_ID) + " " + inviterAccountId)
                .setPositiveButton(getString(R.string.Accept), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(final DialogInterface dialog, int which)
                    {
                        parent.onAcceptClicked(dialog, which);
                    }
                }).setNegativeButton(getString(R.string.Decline), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(final DialogInterface dialog, int which)
                    {
                        parent.onRejectClicked(dialog, which);
                    }
                }).show();
    }

    /**
     * getResult throws when the token task failed. The exception is logged and the stored token
     * stays as it was.
     */
    private void onInstanceIdResult(Task task)
    {
        try
        {
            onNewToken(((com.google.firebase.iid.InstanceIdResult) task.getResult()).getToken());
        }
        catch (Exception ex)
        {
            Logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * Records the token as sent in the activity's private preferences; it runs as the account
     * API's callback from onNewToken.
     */
    private void saveToken(String token)
    {
        settings.setLastSentFBToken(token, getPreferences(Context.MODE_PRIVATE).edit());
    }

    /** Show a stacked notification popup (bonuses, quests, achievements, etc.). */
    private void showNotifications() {
        try {
            // getAndSet(-1) takes the birthday count. A positive value shows the popup once, and
            // the -1 left behind keeps later runs from repeating it until updateCounters sets a
            // new count.
            int count = requestCounter2.getAndSet(-1);
            if (count > 0) {
                View view = getLayoutInflater().inflate(R.layout.notification_view, null);
                TextView tvNotificationTitle = view.findViewById(R.id.tvNotificationTitle);
                tvNotificationTitle.setText(getString(R.string.HAPPY_BIRTHDAY_) + " (" + count + " " + getString(R.string.Years) + ")");
                TextView tvNotificationDescription = view.findViewById(R.id.tvNotificationDescription);
                // The Reward: line and the plasma icon appear only when the birthday carries a
                // positive plasma amount.
                tvNotificationDescription.setVisibility(pendingBirthdayReward > 0 ? View.VISIBLE : View.GONE);
                tvNotificationDescription.setText(getString(R.string.Reward) + ": ");

                ImageView ivNotificationIcon = view.findViewById(R.id.ivNotificationIcon);
                ivNotificationIcon.setImageResource(R.drawable.birthday_cake);
                LinearLayout llDescription = view.findViewById(R.id.llDescription);

                // 40 dp converted to pixels for this screen, for example 80 px at a display
                // density of 2.0. The same size is used for the reward icons in the other popups.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics()));

                if (pendingBirthdayReward > 0) {
                    ImageView ivPlasma = new ImageView(this);
                    ivPlasma.setImageResource(R.drawable.plasma);
                    ivPlasma.setLayoutParams(params);
                    llDescription.addView(ivPlasma);

                    TextView tvPlasma = new TextView(this);
                    tvPlasma.setTextColor(getResources().getColor(R.color.text_white));
                    tvPlasma.setText("(" + pendingBirthdayReward + ")");
                    tvPlasma.setGravity(Gravity.CENTER);
                    llDescription.addView(tvPlasma);
                }

                Toast toast = new Toast(this);
                toast.setView(view);
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.show();
            }

            // Level ups are reported to appState here, when the popup is shown, not when the
            // packet is queued.
            Integer level = levelUpQueue.poll();
            if (level != null) {
                appState.recordLevelUp(level, gameClient.getPlayMode());
                View view = getLayoutInflater().inflate(R.layout.notification_view, null);
                TextView tvNotificationTitle = view.findViewById(R.id.tvNotificationTitle);
                tvNotificationTitle.setText(getString(R.string.Level) + " " + level);
                TextView tvNotificationDescription = view.findViewById(R.id.tvNotificationDescription);
                tvNotificationDescription.setText(getString(R.string.Reward) + ": ");

                ImageView ivNotificationIcon = view.findViewById(R.id.ivNotificationIcon);
                ivNotificationIcon.setImageResource(R.drawable.level_reward);
                List<Avatar> avatarList = new ArrayList<>();

                // Every avatar whose requiredLevel equals the new level is shown as unlocked. A
                // level with no such avatar shows only the Reward: label, plus plasma in
                // multiplayer.
                for (Avatar avatar : Avatar.ALL) {
                    if (avatar.requiredLevel == level)
                        avatarList.add(avatar);
                }

                LinearLayout llDescription = view.findViewById(R.id.llDescription);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics()));

                for (Avatar avatar : avatarList) {
                    ImageView iv = new ImageView(this);
                    // The drawable is looked up by the avatar's toString() name. A name with no
                    // drawable gives id 0, which leaves the view empty.
                    iv.setImageResource(getResources().getIdentifier(avatar.toString(), "drawable", getPackageName()));
                    iv.setLayoutParams(params);
                    llDescription.addView(iv);

                    Space space = new Space(this);
                    space.setLayoutParams(new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics())));
                    llDescription.addView(space);
                }

                // Only multiplayer shows a plasma amount, taken from XpCurve.stepSize(level).
                if (gameClient.getPlayMode() == PlayMode.MULTI) {
                    ImageView ivPlasma = new ImageView(this);
                    ivPlasma.setImageResource(R.drawable.plasma);
                    ivPlasma.setLayoutParams(params);
                    llDescription.addView(ivPlasma);

                    TextView tvPlasma = new TextView(this);
                    tvPlasma.setTextColor(getResources().getColor(R.color.text_white));
                    tvPlasma.setText("(" + XpCurve.stepSize(level) + ")");
                    tvPlasma.setGravity(Gravity.CENTER);
                    llDescription.addView(tvPlasma);
                }

                Toast toast = new Toast(this);
                toast.setView(view);
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.show();
            }

            Trick trick = pendingChats.poll();
            if (trick != null) {
                // The trick's kind byte picks the SplitType shown as the title. count is cast to
                // int for display, and amount is shown as XP.
                SplitType split = SplitType.fromByte(trick.kind);
                View view = getLayoutInflater().inflate(R.layout.trick_view, null);
                TextView tvName = view.findViewById(R.id.tvTrickName);
                tvName.setText(DisplayUtils.getSplitTypeName(split, getResources()));
                TextView tvInfo = view.findViewById(R.id.tvTrickInfo);
                tvInfo.setText(getString(R.string.Score) + ": " + (int) trick.count + "\n" + getString(R.string.XP) + ": " + trick.amount);


                Toast toast = new Toast(this);
                toast.setView(view);
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.show();
            }

            MissionResult mr = commandQueue.poll();
            if (mr != null) {
                View view = getLayoutInflater().inflate(R.layout.mission_end_view, null);
                TextView tvMissionStatus = view.findViewById(R.id.tvMissionStatus);
                LinearLayout llXPReward = view.findViewById(R.id.llXPReward);
                TextView tvXP = view.findViewById(R.id.tvXP);
                LinearLayout llPlasmaReward = view.findViewById(R.id.llPlasmaReward);
                TextView tvPlasma = view.findViewById(R.id.tvPlasma);
                TextView tvNextMission = view.findViewById(R.id.tvNextMission);
                TextView tvNextObjective = view.findViewById(R.id.tvNextObjective);


                // Mission number 0 hides the status and both reward rows, so only the next mission
                // and its objective are shown.
                if (mr.missionNumber == 0) {
                    tvMissionStatus.setVisibility(View.GONE);
                    llXPReward.setVisibility(View.GONE);
                    llPlasmaReward.setVisibility(View.GONE);
                } else {
                    if (mr.success) {
                        tvMissionStatus.setText(getString(R.string.Mission_d_Complete, mr.missionNumber));
                        tvMissionStatus.setTextColor(getResources().getColor(R.color.LightGreen));
                        // Each reward row is shown only for a positive amount, and amounts are
                        // formatted with the default locale's digit grouping.
                        llXPReward.setVisibility(mr.xp > 0 ? View.VISIBLE : View.GONE);
                        llPlasmaReward.setVisibility(mr.plasma > 0 ? View.VISIBLE : View.GONE);
                        tvXP.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(mr.xp));
                        tvPlasma.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(mr.plasma));
                    } else {
                        tvMissionStatus.setText(getString(R.string.Mission_d_Failed, mr.missionNumber));
                        tvMissionStatus.setTextColor(getResources().getColor(R.color.Red));
                        llXPReward.setVisibility(View.GONE);
                        llPlasmaReward.setVisibility(View.GONE);
                    }
                }

                // nextMission is printed as a number and also decoded with Objective.fromCode to
                // show its objective name.
                tvNextMission.setText(getString(R.string.Next_Mission) + ": " + (int) mr.nextMission);
                tvNextObjective.setText(getString(R.string.Objective) + ": " + DisplayUtils.getObjectiveName(Objective.fromCode(mr.nextMission), getResources()));

                Toast toast = new Toast(this);
                toast.setView(view);
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.show();
            }

            WinCondition winCondition = dailyQuestQueue.poll();
            if (winCondition != null) {
                // The quest is reported to appState when its popup is shown.
                appState.recordQuestComplete(winCondition);

                View view = getLayoutInflater().inflate(R.layout.notification_view, null);
                TextView tvNotificationDescription = view.findViewById(R.id.tvNotificationDescription);
                tvNotificationDescription.setGravity(Gravity.CENTER);
                tvNotificationDescription.setText(GameModeText.describeGameMode(winCondition, getResources())
                        + "\n" + getString(R.string.XP_) + " " + winCondition.goal);

                TextView tvNotificationTitle = view.findViewById(R.id.tvNotificationTitle);
                tvNotificationTitle.setText(getString(R.string.Daily_Quest_Complete_));

                ImageView ivNotificationIcon = view.findViewById(R.id.ivNotificationIcon);
                ivNotificationIcon.setImageResource(R.drawable.quest_reward);

                Toast toast = new Toast(this);
                toast.setView(view);
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.show();
            }

            ShopItem item = pendingEvents2.poll();
            if (item != null) {
                // The achievement is reported with the current play mode before its popup is
                // built. The title appends the item's refund value as XP.
                appState.recordAchievement(item, gameClient.getPlayMode());

                View view = getLayoutInflater().inflate(R.layout.notification_view, null);
                TextView tvNotificationDescription = view.findViewById(R.id.tvNotificationDescription);
                tvNotificationDescription.setText(AchievementStrings.getDescription(item, getResources()));
                TextView tvNotificationTitle = view.findViewById(R.id.tvNotificationTitle);
                tvNotificationTitle.setText(AchievementStrings.getTitle(item, getResources()) + " : " + item.refund + " XP");
                ImageView ivNotificationIcon = view.findViewById(R.id.ivNotificationIcon);
                ivNotificationIcon.setImageResource(R.drawable.achieve_reward);

                Toast toast = new Toast(this);
                toast.setView(view);
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.show();
            }

            Invite invite = pendingNotifications.poll();
            // Push popups are built by showNotification.
            if (invite != null)
                showNotification(invite);

            RewardEntry entry = pendingMessages.poll();
            if (entry != null) {
                View view = getLayoutInflater().inflate(R.layout.notification_view, null);
                TextView tvNotificationTitle = view.findViewById(R.id.tvNotificationTitle);
                tvNotificationTitle.setText(DisplayUtils.getRewardName(entry, getResources(), entry.detail));
                TextView tvNotificationDescription = view.findViewById(R.id.tvNotificationDescription);
                tvNotificationDescription.setVisibility(View.GONE);
                ImageView ivNotificationIcon = view.findViewById(R.id.ivNotificationIcon);

                // A battle royale reward gets its own icon. Otherwise a quantity above 1 picks the
                // triple plasma icon and any other quantity the single one.
                if (entry.detail == GameMode.BATTLE_ROYALE)
                    ivNotificationIcon.setImageResource(R.drawable.chicken_dinner);
                else
                    ivNotificationIcon.setImageResource(entry.quantity > 1 ? R.drawable.plasma_gold_3x : R.drawable.plasma);

                LinearLayout llDescription = view.findViewById(R.id.llDescription);
                TextView tvAmount = new TextView(this);
                // Example: amount 50 with quantity 3 shows (50 x3); with quantity 1 it shows (50).
                String amount = "(" + entry.amount;
                if (entry.quantity > 1)
                    amount += " x" + entry.quantity;
                amount += ")";
                tvAmount.setText(amount);
                tvAmount.setGravity(Gravity.CENTER);

                // Clan war rewards are drawn in gold, and all other rewards in white.
                if (entry.type == RewardType.CLAN_WAR_REWARD) {
                    tvNotificationTitle.setTextColor(getResources().getColor(R.color.Gold));
                    tvAmount.setTextColor(getResources().getColor(R.color.Gold));
                } else {
                    tvNotificationTitle.setTextColor(getResources().getColor(R.color.text_white));
                    tvAmount.setTextColor(getResources().getColor(R.color.text_white));
                }

                llDescription.addView(tvAmount);

                Toast toast = new Toast(this);
                toast.setView(view);
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.show();
            }

            IntPair reward = birthdayRewardQueue.poll();
            if (reward != null) {
                View view = getLayoutInflater().inflate(R.layout.notification_view, null);
                TextView tvNotificationTitle = view.findViewById(R.id.tvNotificationTitle);
                tvNotificationTitle.setText(getString(R.string.app_name) + " " + getString(R.string.Birthday));
                TextView tvNotificationDescription = view.findViewById(R.id.tvNotificationDescription);
                tvNotificationDescription.setText(getString(R.string.Reward) + ": ");

                ImageView ivNotificationIcon = view.findViewById(R.id.ivNotificationIcon);
                LinearLayout llDescription = view.findViewById(R.id.llDescription);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics()));

                // Plasma takes priority: when first is positive the XP value is not shown. With
                // both at zero only the title and the Reward: label appear, and the icon keeps the
                // layout's default image.
                if (reward.first > 0) {
                    ivNotificationIcon.setImageResource(R.drawable.cake_plasma);
                    ImageView ivPlasma = new ImageView(this);
                    ivPlasma.setImageResource(R.drawable.plasma);
                    ivPlasma.setLayoutParams(params);
                    llDescription.addView(ivPlasma);

                    TextView tvPlasma = new TextView(this);
                    tvPlasma.setTextColor(getResources().getColor(R.color.text_white));
                    tvPlasma.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(reward.first) + " " + getString(R.string.Plasma));
                    tvPlasma.setGravity(Gravity.CENTER);
                    llDescription.addView(tvPlasma);
                } else if (reward.second > 0) {
                    ivNotificationIcon.setImageResource(R.drawable.cake_xp);
                    ImageView ivXPBooster = new ImageView(this);
                    ivXPBooster.setImageResource(R.drawable.xp3x);
                    ivXPBooster.setLayoutParams(params);
                    llDescription.addView(ivXPBooster);

                    TextView tvXP = new TextView(this);
                    tvXP.setTextColor(getResources().getColor(R.color.text_white));
                    tvXP.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(reward.second) + " " + getString(R.string.XP));
                    tvXP.setGravity(Gravity.CENTER);
                    llDescription.addView(tvXP);

                }

                Toast toast = new Toast(this);
                toast.setView(view);
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.show();
            }

        } catch (Exception ex) {
            Logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /** Dialog confirmation: stops networking in single-player, then stops voice. */
    private void onGameModeConfirmed(DialogInterface dialog, int which) {
        if (gameClient.getPlayMode() == PlayMode.SINGLE)
            stopNetworking();
        stopVoice(true);
    }

    /** Remember the challenger and show the challenge button if challenges are accepted. */
    private void onChallengeeSelected(int challengeeId, String challengeeName) {
        // The challenge is ignored when names or challenges are switched off or the challenger is
        // blocked. Otherwise accountId and lastMessage keep the challenger for the dialog that
        // actionButton3 opens.
        if (settings.namesEnabled && settings.challengesEnabled && !settings.blockedAIDs.contains(challengeeId)) {
            accountId = challengeeId;
            lastMessage = challengeeName;
            actionButton3.setVisibility(View.VISIBLE);
        }
    }

    /** Display a challenge status notification returned by the server. */
    private void showChallengeStatus(int targetAID, ChallengeStatus challengeStatus, String challengeeName) {
        if (!settings.namesEnabled)
            return;
        // With challenges switched off, statuses about the own account are dropped, while statuses
        // about other targets are still shown.
        if (!settings.challengesEnabled && targetAID == account.getAccountId())
            return;
        switch (challengeStatus) {
            case SENT:
                DialogHelper.showAlert(this, challengeeName, getString(R.string.Challenge_Sent), getString(R.string.OK));
                break;
            case DECLINED:
                DialogHelper.showAlert(this, challengeeName, getString(R.string.Challenge_Declined), getString(R.string.OK));
                break;
            case EXPIRED:
                // An expiry for another player shows a dialog. For the own account or -1 the
                // challenge button is hidden instead, since the received challenge is no longer
                // valid.
                if (targetAID != account.getAccountId() && targetAID != -1) {
                    DialogHelper.showAlert(this, challengeeName, getString(R.string.Challenge_Expired), getString(R.string.OK));
                } else {
                    actionButton3.setVisibility(View.GONE);
                }
                break;
            case NOT_FOUND:
                DialogHelper.showAlert(this, getString(R.string.ERROR), getString(R.string.This_player_is_not_signed_in), getString(R.string.OK));
                break;
            case CHALLENGE_PENDING_FOR_CHALLENGER:
            case CHALLENGE_PENDING_FOR_CHALLENGEE:
                DialogHelper.showAlert(this, getString(R.string.ERROR), getString(R.string.Wait_for_the_current_challenge_to_expire_), getString(R.string.OK));
                break;
            case INCOMPATIBLE_VERSION:
                DialogHelper.showAlert(this, getString(R.string.ERROR), getString(R.string.Incompatible_versions_), getString(R.string.OK));
                break;
            default:
                break;
        }
    }

    /** Tear down the session when no local or relay connection is active. */
    private void cleanupIfIdle() {
        // With any Bluetooth, relay or LAN link open, nothing is reset or paused and cleanupDone
        // stays as it was.
        if (bluetoothServer == null && bluetoothClient == null && relayServer == null && lanClient == null) {
            gameClient.resetCurrentGame();
            // localRoom may be null here, so pausing is skipped then.
            if (localRoom != null) {
                localRoom.pause();
            }
            cleanupDone = true;
        }
    }

    /** Make the clan quick-action button visible if allowed. */
    private void updateActionButton(GameWorld gw) {
        // The clan war shortcut is shown only in a plain game: the player is in a clan with names
        // on, none of the arena, challenge, timer or full-screen flags is set, and no clan war is
        // marked active in the player list.
        if (settings.clanName != null && settings.namesEnabled && !gw.showMass && !gw.showLabels && !gw.showTimer && !gw.fullScreen && !PlayerListFragment.clanWarActive)
            actionButton2.setVisibility(View.VISIBLE);
    }

    /** Prompt for an account ID for a PM channel; other channels are routed directly. */
    private void promptAccountId(final ListeningState listeningState, final ChannelType channelType) {
        // Only PM voice needs a target, so only that channel asks for an account id before
        // sending.
        if (channelType == ChannelType.PM) {
            AlertDialog.Builder customAmountDialog = new AlertDialog.Builder(this);
            customAmountDialog.setTitle(getString(R.string.Specify_Account_ID));
            final EditText etAmount = new EditText(this);
            etAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Pre-fills the most recent PM account id, or leaves the field empty when there is
            // none.
            etAmount.setText(ChatFragment2.recentPmIds.size() > 0 ? ChatFragment2.recentPmIds.get(0) + "" : "");
            customAmountDialog.setView(etAmount);
            customAmountDialog.setPositiveButton(getString(R.string.OK),
                    (dialog, which) -> onCustomAmountConfirmed(etAmount, listeningState, channelType, dialog, which));
            customAmountDialog.setNegativeButton(getString(R.string.CANCEL), null);
            final AlertDialog dialog = customAmountDialog.create();
            // Showing a dialog normally brings back the system bars. Making the window
            // non-focusable during show(), copying the activity's system UI flags onto the
            // dialog's decor view, and then clearing the flag keeps immersive mode while letting
            // the field take input. The same steps recur in the other input dialogs.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            dialog.show();
            dialog.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else {
            // Non-PM channels are sent with -1 as the target.
            gameClient.sendVoiceControl(listeningState, channelType, -1);
        }
    }


    /**
     * Accept button of the 1v1 dialog. It answers the stored challenger with X8 capacity and the
     * ranked and FFA_ULTRA flags false, in the same argument order the CHALLENGE branch of onClick
     * uses, then hides actionButton3.
     */
    private void acceptInvitation(DialogInterface dialogInterface, int i) {
        gameClient.sendChallenge(ChallengeType.ACCEPT, accountId, false,
                ServerCapacity.X8, false, false);

        actionButton3.setVisibility(View.GONE);
    }

    /**
     * Decline button of the 1v1 dialog. It answers with the same fixed arguments as
     * acceptInvitation, then hides actionButton3.
     */
    private void declineInvitation(DialogInterface dialogInterface, int i) {
        gameClient.sendChallenge(ChallengeType.DECLINE, accountId, false,
                ServerCapacity.X8, false, false);

        actionButton3.setVisibility(View.GONE);
    }

    /**
     * Runs on the UI thread after onReady. It joins through the Bluetooth client if one exists,
     * otherwise through the LAN client, and does nothing when neither exists. The game starts in
     * the saved game mode with the fixed value 32, WorldSize.LARGE, and the player's whole
     * appearance taken from settings.
     */
    private void joinSelectedGame() {
        ByteStream c = bluetoothClient == null ? lanClient : bluetoothClient;
        if (c == null)
            return;

        gameClient.startSingleGame(settings.gameMode, c, 32, getString(R.string.SINGLE_PLAYER)
                        + "\n" + DisplayUtils.getGameModeShortNameOrEmpty(settings.gameMode, false, getResources()),
                WorldSize.LARGE, 1, settings.mayhem, 0, settings.playerAlias, settings.playerAliasFont, settings.playerAliasAnimation,
                settings.getPlayerAliasColors(), settings.blobConfig.avatar, settings.blobConfig.avatar2, settings.blobConfig.multiskinPeriod,
                settings.blobConfig.ejectSkin, getCustomSkinId(), getCustomSkin2Id(),
                settings.getPet(1).id, settings.getBlobColor(), settings.getPetName(1),
                settings.blobConfig.hat, getCustomPetId(1), settings.splitPreference,
                settings.blobConfig.halo, false, settings.getPet(2).id, settings.getPetName(2),
                getCustomPetId(2), getCustomParticleId(), settings.blobConfig.particle,
                settings.levelColors, settings.spectateKillerOnDeath, false);
    }

    private void showConnectionLost() {
        Toast.makeText(this, getString(R.string.Connection_Lost), Toast.LENGTH_SHORT).show();
    }

    /**
     * Rebuilds the spectate list on every touch down, so it matches the players playing at that
     * moment. Returning false lets the spinner handle the touch and open its list, and the click
     * on touch up keeps the view's click handling.
     */
    private boolean onPlayerSpinnerTouch(View view, MotionEvent motionEvent) {

        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

            selectedIds.clear();
            selectedIds.add(-1);
            selectedIds.add(-2);

            List<CharSequence> teamList = new ArrayList<>();
            for (game.Player player : gameClient.getCurrentGame().players) {
                if (player.playing) {
                    // With names off, players are listed by playerId + 1, so id 0 shows as 1.
                    teamList.add(settings.namesEnabled ? DisplayUtils.getFontStyledText(player.name,
                            player.nameBytes, player.nameStyle, this) : (player.playerId + 1) + "");
                    selectedIds.add(player.playerId);
                }
            }

            adapter.clear();
            adapter.add(getString(R.string.NONE));
            adapter.add(getString(R.string.BIGGEST));
            adapter.addAll(teamList);
            adapter.notifyDataSetChanged();

        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            view.performClick();
        }

        return false;
    }

    private void showConnectionLostMessage() {
        Toast.makeText(this, getString(R.string.Connection_Lost), Toast.LENGTH_SHORT).show();
    }

    /**
     * Maps known English server error texts to localized strings. Exact texts are replaced whole,
     * while prefixed texts keep their tail, such as a team name after the colon, and only the
     * prefix is translated. Unknown texts are shown as they arrived.
     */
    private void showServerError(String errorMessage, String details) {

        if (errorMessage.equals("No such user found."))
            errorMessage = getString(R.string.No_such_user_found_);
        else if (errorMessage.equals("No open public clans exist."))
            errorMessage = getString(R.string.No_open_public_clans_exist_);
        else if (errorMessage.equals("You aren't invited to that clan."))
            errorMessage = getString(R.string.You_aren_t_invited_to_that_clan_);
        else if (errorMessage.equals("No such clan exists."))
            errorMessage = getString(R.string.No_such_clan_exists_);
        else if (errorMessage.equals("That clan is full."))
            errorMessage = getString(R.string.That_clan_is_full_);
        else if (errorMessage.equals("Other user is not a member of your clan."))
            errorMessage = getString(R.string.Other_user_is_not_a_member_of_your_clan_);
        else if (errorMessage.equals("You can't be your own friend."))
            errorMessage = getString(R.string._You_can_t_be_your_own_friend_);
        else if (errorMessage.equals("A clan with that name already exists."))
            errorMessage = getString(R.string.A_clan_with_that_name_already_exists_);
        else if (errorMessage.equals("Cannot apply new XP boost until current boost expires."))
            errorMessage = getString(R.string.Cannot_apply_new_XP_boost_until_current_boost_expires_);
        else if (errorMessage.equals("This purchase has already been redeemed."))
            errorMessage = getString(R.string.This_purchase_has_already_been_redeemed_);
        else if (errorMessage.equals("You can't remove yourself. Leave clan instead."))
            errorMessage = getString(R.string.You_cannot_remove_yourself__Leave_clan_instead_);
        else if (errorMessage.startsWith("Name Taken"))
            errorMessage = getString(R.string.Name_Taken_);
        else if (errorMessage.equals("You aren't in a clan."))
            errorMessage = getString(R.string.Not_in_a_clan_);
        else if (errorMessage.equals("Not currently supported."))
            errorMessage = getString(R.string.Temporarily_Disabled_);
        else if (errorMessage.equals("Name is invalid."))
            errorMessage = getString(R.string.Name_Invalid_);
        else if (errorMessage.equals("Only leader can answer requests."))
            errorMessage = getString(R.string.Only_leader_can_answer_requests_);
        else if (errorMessage.equals("Sent request (not invited)."))
            errorMessage = getString(R.string.Sent_request_not_invited_);
        else if (errorMessage.startsWith("That player does not meet the minimum level requirement to join this clan:"))
            errorMessage = errorMessage.replace("That player does not meet the minimum level requirement to join this clan:",
                    getString(R.string.Player_does_not_meet_the_minimum_level_requirement_to_join_the_clan_));
        else if (errorMessage.startsWith("You don't own the team:"))
            errorMessage = errorMessage.replace("You don't own the team:", getString(R.string.You_dont_own_the_team_));
        else if (errorMessage.equals("User has already been invited."))
            errorMessage = getString(R.string.User_has_already_been_invited_);
        else if (errorMessage.startsWith("Maximum players allowed on the team:"))
            errorMessage = errorMessage.replace("Maximum players allowed on the team:", getString(R.string.Maximum_players_allowed_on_the_team_));
        else if (errorMessage.equals("Name is already in use."))
            errorMessage = getString(R.string.Name_is_already_in_use_);
        else if (errorMessage.equals("User is not in the team."))
            errorMessage = getString(R.string.User_is_not_in_the_team_);
        else if (errorMessage.startsWith("You are not invited to team:"))
            errorMessage = errorMessage.replace("You are not invited to team:", getString(R.string.You_are_not_invited_to_team_));
        else if (errorMessage.startsWith("Team does not exist:"))
            errorMessage = errorMessage.replace("Team does not exist:", getString(R.string.Team_does_not_exist_));
        else if (errorMessage.equals("Please wait a minute before sending another report."))
            errorMessage = getString(R.string.Please_wait_a_minute_before_sending_another_report_);
        else if (errorMessage.equals("Only leader or diamond can send clan mail."))
            errorMessage = getString(R.string.error_1);
        else if (errorMessage.equals("Can't cancel this skin yet."))
            errorMessage = getString(R.string.Cannot_cancel_this_skin_yet_);
        else if (errorMessage.startsWith("Player does not meet the minimum level requirement to join the clan:"))
            errorMessage = errorMessage.replace("Player does not meet the minimum level requirement to join the clan:",
                    getString(R.string.Player_does_not_meet_the_minimum_level_requirement_to_join_the_clan_));
        else if (errorMessage.startsWith("This item requires"))
            errorMessage = errorMessage.replace("This item requires", getString(R.string.This_item_requires)).replace("plasma", getString(R.string.Plasma));
        else if (errorMessage.equals("Not enough plasma"))
            errorMessage = errorMessage.replace("Not enough plasma", getString(R.string.not_enough_plasma));

        // Non-empty details get a dialog with a button that copies them to the clipboard;
        // otherwise a plain message is shown.
        if (details != null && !details.isEmpty()) {
            DialogHelper.showErrorDetails(this, getString(R.string.ERROR), errorMessage,
                    getString(R.string.OK), details, getString(R.string.copy_details),
                    getString(R.string.copied_error_details_to_clipboard));
        } else {
            DialogHelper.showMessage(this, getString(R.string.ERROR), errorMessage, getString(R.string.OK));
        }
    }

    /**
     * Lights the game chat icon when the chat overlay is visible but closed and the sender is not
     * blocked.
     */
    private void showChatIndicator(int accountId) {
        if (mainLayout.getVisibility() == View.VISIBLE && !chatFragment.isVisible() && !settings.blockedAIDs.contains(accountId))
            avatarView.setVisibility(View.VISIBLE);
    }


    /**
     * Only CONNECTED_GAME is handled: the shortcut buttons are hidden, chat switches to its
     * connected state, and the game menu opens.
     */
    private void onConnectionStateChanged(GameClient.ConnectionState state) {
        switch (state) {
            case CONNECTED_GAME:
                actionButton2.setVisibility(View.GONE);
                homeButton.setVisibility(View.GONE);
                chatFragment.onConnectedUi();
                changeState(GameScreen.GAME_MENU, NavigationAction.ADD);
                break;
        }
    }

    /**
     * Applies an XP_SET packet: level becomes the multiplier, and bonus is turned into an expiry
     * time using the world's tick length.
     */
    private void applyGameSettings(XpSetPacket packet, GameWorld gameWorld) {
        settings.xpMultiplier = packet.level;
        settings.xpMultiplierExpirationMS = TimeUtil.toExpiration(packet.bonus, gameWorld.tickTimeMs);
    }

    private void showFriendIndicator(int accountId) {
        if (mainLayout.getVisibility() == View.VISIBLE && !chatFragment.isVisible() && !settings.blockedAIDs.contains(accountId))
            chatGroupIcon.setVisibility(View.VISIBLE);
    }

    /**
     * A negative level clears the status line. Any other level shows IDLE - n, and at exactly 5 a
     * dialog also opens whose OK resets the match timer and clears the line. Example: 3 shows IDLE
     * - 3 and no dialog.
     */
    private void showIdleWarning(int warningLevel) {
        if (warningLevel < 0) {
            setStatusText(null);
        } else {
            setStatusText(getString(R.string.IDLE) + " - " + warningLevel);
            if (warningLevel == 5) {
                AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.Warning)).setMessage(getString(R.string.IDLE))
                        .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                gameClient.resetMatchTimer();
                                setStatusText(null);
                            }
                        }).create();

                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                dialog.show();
                dialog.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        }
    }

    /**
     * Runs after an interstitial is dismissed. It clears adShown and sets the game-over counter
     * back to 0, then resumes a single-player game that cleanupIfIdle had paused.
     */
    private void resetInviteState() {
        adShown = false;
        GameWorld.activeCounter.set(0);
        if (gameClient.getPlayMode() == PlayMode.SINGLE && cleanupDone) {
            clearGameState();
        }
    }

    /**
     * REQUESTING and EXPIRED are ignored while names are off. Every status is ignored while
     * invites are off or the account is blocked.
     */
    private void handleInviteResponse(InviteStatus inviteStatus, int accountId, String nickname) {
        if (((inviteStatus == InviteStatus.REQUESTING) || (inviteStatus == InviteStatus.EXPIRED)) && !settings.namesEnabled)
            return;

        if (!settings.invitesEnabled || settings.blockedAIDs.contains(accountId))
            return;

        switch (inviteStatus) {
            case REQUESTING:
                inviterAccountId = accountId;
                inviterName = nickname;

                // In a lobby connection state the invitation dialog opens at once; elsewhere
                // dialogButton is shown so it can be opened later.
                if (gameClient.getConnectionState().isLobby())
                    showGameInvitation();
                else
                    dialogButton.setVisibility(View.VISIBLE);

                break;
            case SENT:
                DialogHelper.showMessage(this, getString(R.string.Information), getString(R.string.Invitation_Sent), getString(R.string.OK));
                break;
            case ACCEPTED:
                DialogHelper.showMessage(this, getString(R.string.Information), getString(R.string.Invitation_accepted_), getString(R.string.OK));
                break;
            case REJECTED:
                DialogHelper.showMessage(this, getString(R.string.Information), getString(R.string.Invitation_declined_), getString(R.string.OK));
                break;
            case EXPIRED:
                // An expiry of the own invitation is reported; an expiry of a received one only
                // hides dialogButton.
                if (accountId == account.getAccountId())
                    DialogHelper.showMessage(this, getString(R.string.Information), getString(R.string.Invitation_expired_), getString(R.string.OK));
                else
                    dialogButton.setVisibility(View.GONE);
                break;
            case INVITE_PENDING_FOR_SENDER:
            case INVITE_PENDING_FOR_TARGET:
                DialogHelper.showMessage(this, getString(R.string.ERROR), getString(R.string.Wait_for_the_current_invitation_to_expire_), getString(R.string.OK));
                break;
            case NOT_FOUND:
                DialogHelper.showMessage(this, getString(R.string.ERROR), getString(R.string.Not_found_), getString(R.string.OK));
                break;
            case INCOMPATIBLE_VERSION:
                DialogHelper.showMessage(this, getString(R.string.ERROR), getString(R.string.Incompatible_versions_), getString(R.string.OK));
                break;
            case ERROR:
                DialogHelper.showMessage(this, getString(R.string.ERROR), getString(R.string.Game_Invitation) + " " + getString(R.string.Unknown), getString(R.string.OK));
                break;
        }
    }

    /**
     * duration is a time in milliseconds for the ban and mute results and a queue position for
     * QUEUE_POSITION_UPDATE. param is compared with the own account id for SUCCESS.
     */
    private void handleErrorCode(JoinResult code, long duration, int param) {
        switch (code) {
            case NAME_INVALID:
                showToast(getString(R.string.Name_Invalid_), Toast.LENGTH_SHORT);
                break;
            case NAME_TAKEN:
                showToast(getString(R.string.Name_Taken_), Toast.LENGTH_SHORT);
                break;
            case UPDATE_AVAILABLE:
                showUpdateAvailable();
                break;
            case DIED_THIS_ROUND:
                showToast(getString(R.string.You_must_wait_until_the_end_of_the_round_), Toast.LENGTH_SHORT);
                break;
            case GAME_NOT_FOUND:
                showToast(getString(R.string.Not_found_), Toast.LENGTH_SHORT);
                break;
            case FRIEND_NOT_FOUND:
                showToast(getString(R.string.Not_found_), Toast.LENGTH_SHORT);
                break;
            case FULL:
                showToast(getString(R.string.Game_Full), Toast.LENGTH_SHORT);
                break;
            case CLAN_WAR_NOT_FOUND:
                showToast(getString(R.string.Clan_War) + " " + getString(R.string.Not_found_), Toast.LENGTH_SHORT);
                break;
            case CLAN_NOT_FOUND:
                showToast(getString(R.string.Clan) + " " + getString(R.string.Not_found_), Toast.LENGTH_SHORT);
                break;
            case GROUP_NOT_FOUND:
                showToast(getString(R.string.Group) + " " + getString(R.string.Not_found_), Toast.LENGTH_SHORT);
                break;
            case ACCOUNT_NOT_FOUND:
                showToast(getString(R.string.Account_ID) + " " + getString(R.string.Not_found_), Toast.LENGTH_SHORT);
                break;
            case LACK_PERMISSION:
                showToast(getString(R.string.Insufficient_Permission), Toast.LENGTH_SHORT);
                break;
            case REQUEST_TIMED_OUT:
                showToast(getString(R.string.Request_Timed_Out), Toast.LENGTH_SHORT);
                break;
            case YOU_ARE_SPECTATING:
                showToast(getString(R.string.You_Are_Spectating_), Toast.LENGTH_SHORT);
                break;
            case PLEASE_WAIT:
                showToast(getString(R.string.Please_Wait___), Toast.LENGTH_SHORT);
                break;
            case IS_ARENA:
                showToast(getString(R.string.Cannot_Join_Arena_), Toast.LENGTH_SHORT);
                break;
            case ACCOUNT_IN_USE:
                showToast(getString(R.string.Account_In_Use_), Toast.LENGTH_SHORT);
                break;
            case INVALID_TOKEN:
                showToast(getString(R.string.INVALID_TOKEN), Toast.LENGTH_LONG);
                break;
            case BANNED:
                // Example: a ten-hour ban sets bannedUntil to one hour from now, while a
                // ten-minute ban keeps its own end. checkRateLimit then refuses online play until
                // bannedUntil.
                bannedUntil = Math.min(duration, System.currentTimeMillis() + 3600 * 1000);
                // falls through to show the ban message
            case COMP_BANNED:
            case CHAT_BANNED:

                // A duration of 0 or less prints BANNED with no end time; otherwise the end is
                // formatted as a short local date and time.
                if (duration > 0) {
                    DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
                    showToast(getString(R.string.banned_until) + ": " + df.format(new Date(duration)), Toast.LENGTH_LONG);
                } else {
                    showToast(getString(R.string.BANNED), Toast.LENGTH_LONG);
                }
                break;
            case KICKED:
                showToast(getString(R.string.Kicked_From_Game_), Toast.LENGTH_LONG);
                break;
            case MUTED:
                DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
                showToast(getString(R.string.muted_until) + " " + df.format(new Date(duration)), Toast.LENGTH_LONG);
                break;
            case FRIEND_ALREADY_TEAMED:
                showToast(getString(R.string.This_player_selected_a_different_teammate_), Toast.LENGTH_SHORT);
                break;
            case NOT_SIGNED_IN:
                showToast(getString(R.string.Not_signed_in_), Toast.LENGTH_SHORT);
                break;
            case TOURNAMENTS_DISABLED:
                showToast(getString(R.string.Tournaments_Temporarily_Disabled), Toast.LENGTH_SHORT);
                break;
            case QUEUE_POSITION_UPDATE:
                // The queue position is added to chat as a system line, and 0 is shown as PLAYING.
                chatFragment.onPlayerState(0, -1, getString(R.string.SERVER),
                        Theme.DEFAULT, new byte[0], Rank.INVALID, ChatScope.CLAN, getString(R.string.Position_in_queue) + ": "
                                + (duration == 0 ? getString(R.string.PLAYING) : duration));
                if (mainLayout.getVisibility() == View.VISIBLE && !chatFragment.isVisible())
                    chatSystemIcon.setVisibility(View.VISIBLE);
                break;
            case SUCCESS:
                // In multiplayer as a non-spectator, param -1 while signed in refreshes the own
                // account and ends the case. In that path the region spinner is not hidden.
                if (gameClient.getPlayMode() != PlayMode.SINGLE && !gameClient.isSpectator && param == -1 && account.getAccountId() != -1) {
                    // The refresh uses the stored login ticket.
                    gameClient.refreshAccount(settings.loginTicket);
                    break;
                }

                // The spectate spinner is hidden when the join was the own account's, or in any
                // single-play join.
                if (param == account.getAccountId() || gameClient.getPlayMode() == PlayMode.SINGLE)
                    regionSpinner.setVisibility(View.GONE);
                break;
            case INCOMPATIBLE_VERSION:
                showToast(getString(R.string.Incompatible_versions_), Toast.LENGTH_SHORT);
                break;
            default:
                showToast(getString(R.string.Unknown), Toast.LENGTH_SHORT);
                break;
        }
    }

    /**
     * setMainMode touches views, so the call is posted to the UI thread.
     */
    private void showScreenOnUiThread(ArenaType arena)
    {
        runOnUiThread(() -> setMainMode(arena));
    }

    /**
     * Every item gets a popup. Only in single play are the items also added to the all-modes and
     * per-mode unique targets and each saved to billingManager.
     */
    private void addItemsToInventory(Collection<ShopItem> items, GameMode gameMode)
    {
        for (ShopItem item : items)
        {
            queueEvent(item);
        }

        if (gameClient.getPlayMode() != PlayMode.SINGLE)
            return;

        settings.stats.noMode.uniqueTargets.addAll(items);
        settings.statsByMode.get(gameMode).uniqueTargets.addAll(items);
        for (ShopItem item : items)
        {
            billingManager.saveAchievement(item);
        }
    }

    /**
     * Adds one match to the all-modes totals and to its mode's totals, then saves both. The
     * all-modes row is written by passing null as the mode. Any exception is logged, and the
     * totals may then be only partly updated.
     */
    private void applyMatchResult(MatchSettings result)
    {
        try
        {
            settings.stats.noMode.accumulate(result);
            settings.statsByMode.get(result.mode).accumulate(result);
            billingManager.updateStats(null, settings.stats.noMode);
            GameMode gameMode = result.mode;
            billingManager.updateStats(gameMode, settings.statsByMode.get(gameMode));
            statsChanged = true;
        }
        catch (Exception ex)
        {
            Logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * Finishes a purchase started by purchaseItem. It closes the progress dialog; on success it
     * refreshes the account, applies the bought item locally and moves off the buy screen. The
     * caller's listener gets the result for success and failure alike.
     */
    private void showPurchaseResult(ProgressDialog progressDialog, AccountApi.ResultCallback listener, boolean success, String itemId, int miscValue)
    {
        progressDialog.dismiss();

        if (success)
        {
            gameClient.refreshAccount(settings.loginTicket);

            String message = getString(R.string.Purchase_Successful_);
            // While connected, the reconnect hint is added for every item except a clan
            // contribution or a plasma gift.
            if (gameClient.getNetworkState() == ConnectionState.CONNECTED && !itemId.equals("CLAN_CONTRIBUTION") && !itemId.equals("GIVE_PLASMA"))
                message += " " + getString(R.string.You_may_need_to_reconnect_to_use_the_purchase_);

            DialogHelper.showMessage(this, getString(R.string.Purchase_Successful_), message, getString(R.string.OK));

            // An expiration of -1 marks a permanent boost
            if (itemId.equals("XP_2X_1HR"))
            {
                settings.xpMultiplier = 2;
                settings.xpMultiplierExpirationMS = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1);
            }
            else if (itemId.equals("XP_2X_24HR"))
            {
                settings.xpMultiplier = 2;
                settings.xpMultiplierExpirationMS = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(24);
            }
            else if (itemId.equals("XP_2X_PERM"))
            {
                settings.xpMultiplier = 2;
                settings.xpMultiplierExpirationMS = -1L;
            }
            else if (itemId.equals("XP_3X_1HR"))
            {
                settings.xpMultiplier = 3;
                settings.xpMultiplierExpirationMS = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1);
            }
            else if (itemId.equals("XP_3X_24HR"))
            {
                // Example: XP_3X_24HR bought at time t sets the multiplier to 3, expiring at t +
                // 86,400,000 ms. The other timed boosts follow the same pattern with one or 24
                // hours.
                settings.xpMultiplier = 3;
                settings.xpMultiplierExpirationMS = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(24);
            }
            else if (itemId.equals("XP_3X_PERM"))
            {
                settings.xpMultiplier = 3;
                settings.xpMultiplierExpirationMS = -1L;
            }
            else if (itemId.equals("XP_4X_1HR"))
            {
                settings.xpMultiplier = 4;
                settings.xpMultiplierExpirationMS = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1);
            }
            else if (itemId.equals("XP_4X_24HR"))
            {
                settings.xpMultiplier = 4;
                settings.xpMultiplierExpirationMS = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(24);
            }
            else if (itemId.equals("XP_4X_PERM"))
            {
                settings.xpMultiplier = 4;
                settings.xpMultiplierExpirationMS = -1L;
            }
            else if (itemId.equals("AUTO_1HR"))
            {
                settings.clickType = Mode.AUTO;
                settings.clickExpirationMS = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1);
            }
            else if (itemId.equals("ULTRA_1HR"))
            {
                settings.clickType = Mode.ULTRA;
                settings.clickExpirationMS = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1);
            }
            else if (itemId.equals("AUTO_24HR"))
            {
                settings.clickType = Mode.AUTO;
                settings.clickExpirationMS = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(24);
            }
            else if (itemId.equals("ULTRA_24HR"))
            {
                settings.clickType = Mode.ULTRA;
                settings.clickExpirationMS = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(24);
            }
            else if (itemId.equals("AUTO_PERM"))
            {
                settings.clickType = Mode.AUTO;
                settings.clickExpirationMS = -1L;
            }
            else if (itemId.equals("ULTRA_PERM"))
            {
                settings.clickType = Mode.ULTRA;
                settings.clickExpirationMS = -1L;
            }
            else if (itemId.equals("ULTRA_PERM_REFUND") || itemId.equals("AUTO_PERM_REFUND"))
            {
                // A refunded permanent autoclick returns to normal clicking with expiry 0.
                settings.clickType = Mode.NORMAL;
                settings.clickExpirationMS = 0;
            }
            else if (itemId.equals("MASS_20_1HR"))
            {
                settings.massBoost = 20;
                settings.massBoostExpirationMS = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1);
            }
            else if (itemId.equals("MASS_40_1HR"))
            {
                settings.massBoost = 40;
                settings.massBoostExpirationMS = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1);
            }
            else if (itemId.equals("MASS_20_24HR"))
            {
                settings.massBoost = 20;
                settings.massBoostExpirationMS = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(24);
            }
            else if (itemId.equals("MASS_40_24HR"))
            {
                settings.massBoost = 40;
                settings.massBoostExpirationMS = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(24);
            }
            else if (itemId.equals("MASS_20_PERM"))
            {
                settings.massBoost = 20;
                settings.massBoostExpirationMS = -1L;
            }
            else if (itemId.equals("MASS_40_PERM"))
            {
                settings.massBoost = 40;
                settings.massBoostExpirationMS = -1L;
            }
            else if (itemId.equals("AVATAR"))
            {
                // miscValue indexes Avatar.ALL, and values outside that range are skipped.
                if (miscValue >= 0 && miscValue < Avatar.ALL.length)
                {
                    Avatar avatar = Avatar.ALL[miscValue];
                    settings.stats.favoriteAvatarSet.add(avatar);
                    billingManager.savePurchasedAvatar(avatar);
                }
            }
            else if (itemId.equals("EJECT_SKIN"))
            {
                // Each cosmetic is recorded and saved only when miscValue maps to a real entry,
                // not to the NONE or none value.
                EjectType ejectType = EjectType.fromId(miscValue);
                if (ejectType != EjectType.NONE)
                {
                    settings.stats.ejectTypes.add(ejectType);
                    billingManager.savePurchasedEjectSkin(ejectType);
                }
            }
            else if (itemId.equals("HAT"))
            {
                Hat hat = Hat.fromIndex(miscValue);
                if (hat != Hat.none)
                {
                    settings.stats.hats.add(hat);
                    billingManager.savePurchasedHat(hat);
                }
            }
            else if (itemId.equals("PARTICLE"))
            {
                ParticleType particleType = ParticleType.fromId(miscValue);
                if (particleType != ParticleType.NONE)
                {
                    settings.stats.particles.add(particleType);
                    billingManager.savePurchasedParticle(particleType);
                }
            }
            else if (itemId.equals("HALO"))
            {
                Halo halo = Halo.fromIndex(miscValue);
                if (halo != Halo.NONE)
                {
                    settings.stats.halos.add(halo);
                    billingManager.savePurchasedHalo(halo);
                }
            }
            else if (itemId.equals("PET"))
            {
                Pet pet = Pet.of(miscValue);
                if (pet != Pet.NONE)
                {
                    // Pets are kept in a map keyed by their id, so buying the same pet again
                    // replaces its entry.
                    settings.stats.statsByModeMap.put(pet.id, pet);
                    billingManager.savePurchasedPet(pet);
                }
            }

            // In single play the local game is sent the new boost values, since it reads them from
            // these settings.
            if (gameClient.getPlayMode() == PlayMode.SINGLE)
                gameClient.sendPlayerSettings(settings.xpMultiplier, settings.xpMultiplierExpirationMS, settings.clickType,
                    settings.clickExpirationMS, settings.massBoost, settings.massBoostExpirationMS);

            // After a purchase on one of these screens, the screen that follows it is shown;
            // ADD_OR_BACK_TO_FIRST goes back to that screen if it is already in the history.
            if (currentScreen == GameScreen.BUY_COINS_MENU || currentScreen == GameScreen.BUY_XP_BOOST_MENU
                || currentScreen == GameScreen.BUY_AUTOCLICK
                || currentScreen == GameScreen.BUY_MASS_BOOST_MENU || currentScreen == GameScreen.BUY_PACK)
                changeState(GameScreen.SHOP_FRONT, NavigationAction.ADD_OR_BACK_TO_FIRST);

            if (currentScreen == GameScreen.BUY_PACK_HALLOWEEN || currentScreen == GameScreen.BUY_PACK_XMAS
                || currentScreen == GameScreen.BUY_PACK_VDAY)
            {
                // A pack bought for another account refreshes that account; otherwise the own
                // account is refreshed.
                if (lastSeenVersion != -1 && lastSeenVersion != account.getAccountId())
                    gameClient.refreshAccountById(lastSeenVersion);
                else
                    gameClient.refreshAccount(settings.loginTicket);

                changeState(GameScreen.BUY_PACK, NavigationAction.ADD_OR_BACK_TO_FIRST);
            }

            if (currentScreen == GameScreen.BUY_PLASMA_BOOST_MENU)
                changeState(GameScreen.BUY_PLASMA_BOOST_MENU, NavigationAction.ADD_OR_BACK_TO_FIRST);

            if (currentScreen == GameScreen.BUY_SPINS)
                changeState(GameScreen.WHEEL, NavigationAction.ADD_OR_BACK_TO_FIRST);

            if (currentScreen == GameScreen.BUY_CLAN_XP_BOOST_MENU)
                changeState(GameScreen.MY_CLAN, NavigationAction.ADD_OR_BACK_TO_FIRST);
        }

        if (listener != null)
            listener.onResult(success, itemId, miscValue);
    }

    private void showNewChatBadge(int senderId)
    {
        if (settings.blockedAIDs.contains(senderId))
            return;

        if (mainLayout.getVisibility() == View.VISIBLE && !chatFragment.isVisible())
            alertIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Applies the active boosts reported by the account API. A boost that is absent falls back to
     * its neutral value (multiplier 1, normal clicking, mass 0), while its expiry is still
     * converted from the day count.
     */
    private void applyBoosterTimers(int multiplier, int crownExpDays, int wheelExpDays, int purExpDays, Mode autoclickMode, int autoclickExpDays,
                                    boolean hasAutoclick, int massBoost, int massBoostExpDays, boolean hasXpBoost, boolean hasMassBoost)
    {
        long now = System.currentTimeMillis();

        settings.xpMultiplier = hasXpBoost ? multiplier : 1;
        settings.xpMultiplierExpirationMS = TimeUtil.toExpirationMS(crownExpDays, now);

        settings.clickType = hasAutoclick ? autoclickMode : Mode.NORMAL;
        settings.clickExpirationMS = TimeUtil.toExpirationMS(autoclickExpDays, now);

        settings.massBoost = hasMassBoost ? massBoost : 0;
        settings.massBoostExpirationMS = TimeUtil.toExpirationMS(massBoostExpDays, now);

        if (gameClient.getPlayMode() == PlayMode.SINGLE)
            gameClient.sendPlayerSettings(settings.xpMultiplier, settings.xpMultiplierExpirationMS, settings.clickType,
                settings.clickExpirationMS, settings.massBoost, settings.massBoostExpirationMS);
    }

    /**
     * Rank.INVALID marks a message that is not from a clan, which lights the game chat icon
     * instead of the clan icon.
     */
    private void showSignalIcon(int senderId, Rank rank)
    {
        if (mainLayout.getVisibility() == View.VISIBLE && !chatFragment.isVisible() && !settings.blockedAIDs.contains(senderId))
        {
            if (rank != Rank.INVALID)
            {
                // The clan icon keeps the color of the highest rank seen, and lower ranks leave it
                // unchanged.
                if (lastSignalLevel == null || rank.level() > lastSignalLevel.level())
                {
                    chatClanIcon.setColorFilter(DisplayUtils.getClanRoleColor(rank), PorterDuff.Mode.MULTIPLY);
                    lastSignalLevel = rank;
                }

                chatClanIcon.setVisibility(View.VISIBLE);
            }
            else
                avatarView.setVisibility(View.VISIBLE);
        }
    }

    private static void setImageViewBitmap(ImageView imageView, Bitmap bitmap)
    {
        imageView.setImageBitmap(bitmap);
    }

    private void onConfirmRefresh(DialogInterface dialog, int which)
    {
        gameClient.refreshAccount(settings.loginTicket);
    }

    /**
     * Bitmap loader callback. It posts the loaded bitmap to the ImageView on the UI thread;
     * instanceId is not used.
     */
    private void setImageViewBitmapOnUiThread(ImageView imageView, int instanceId, Bitmap bitmap)
    {
        runOnUiThread(() -> setImageViewBitmap(imageView, bitmap));
    }

    /**
     * Sends the full stats and unlock snapshot only when the round end is for this client's id and
     * comes from localRoom. The collections are copied, so later changes to settings do not change
     * the queued packet.
     */
    private void sendPendingLobbyUpdate(int instanceId, GameLoop gameLoop)
    {
        if (instanceId == gameClient.getClientId() && gameLoop == localRoom)
            sendAccountUpdate(true, new MatchStats(settings.stats.noMode), true, new HashSet<>(settings.stats.favoriteAvatarSet), true, settings.xpMultiplier, settings.xpMultiplierExpirationMS,
                new HashSet<>(settings.stats.ejectTypes), true, settings.clickType, settings.clickExpirationMS, true, settings.massBoost,
                settings.massBoostExpirationMS, new HashMap<>(settings.stats.statsByModeMap), new HashSet<>(settings.stats.hats), new HashSet<>(settings.stats.particles), new HashSet<>(settings.stats.halos));
    }

    private static void setViewBitmap(ImageView imageView, Bitmap bitmap)
    {
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Installed in onResume as the system UI visibility listener. It puts immersive mode back when
     * the bars reappear.
     */
    private void refreshAfterLobbyChange(int instanceId)
    {
        applyImmersiveMode();
    }

    private void setImageViewBitmapAsync(ImageView imageView, int instanceId, Bitmap bitmap)
    {
        runOnUiThread(() -> setViewBitmap(imageView, bitmap));
    }

    /**
     * Same bookkeeping as applyMatchResult, but skipped in multiplayer.
     */
    private void applyLocalMatchResult(MatchSettings result)
    {
        if (gameClient.getPlayMode() == PlayMode.MULTI)
            return;

        try
        {
            settings.stats.noMode.accumulate(result);
            settings.statsByMode.get(result.mode).accumulate(result);
            billingManager.updateStats(null, settings.stats.noMode);
            GameMode gameMode = result.mode;
            billingManager.updateStats(gameMode, settings.statsByMode.get(gameMode));
            statsChanged = true;
        }
        catch (Exception ex)
        {
            Logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * Accept button of the game invitation; -1 is passed with the answer.
     */
    private void onAcceptClicked(DialogInterface dialog, int which)
    {
        gameClient.respondToInvite(InviteStatus.ACCEPTED, -1);
        dialogButton.setVisibility(View.GONE);
    }

    private void showServerRestartMessage(int countdown)
    {
        setStatusText(getString(R.string.Server_Restart_) + " " + countdown);
    }

    private void onRejectClicked(DialogInterface dialog, int which)
    {
        gameClient.respondToInvite(InviteStatus.REJECTED, -1);
        dialogButton.setVisibility(View.GONE);
    }

    /**
     * Game-over handling on the UI thread. It drops the four cached GameView images, may show an
     * interstitial, and, unless the player is spectating, sets the requeue action for arenas and
     * battle royale.
     */
    private void onGameOver(boolean skipAd, GameWorld world, boolean isArena, boolean isChallenge)
    {
        if (GameView.cachedFrame != null)
            GameView.cachedFrame = null;
        if (GameView.cachedOverlay != null)
            GameView.cachedOverlay = null;
        if (GameView.cachedMinimap != null)
            GameView.cachedMinimap = null;
        if (GameView.cachedLeaderboard != null)
            GameView.cachedLeaderboard = null;

        if (currentScreen == GameScreen.IN_GAME && !adsSuppressed && !skipAd)
        {
            AdManager ads = adController;
            // shouldShowAd receives the game-over count after it is incremented, and the server
            // frequency. resetInviteState sets the count back to 0 when an ad is dismissed.
            if (!ads.isAdFree() && ads.shouldShowAd(GameWorld.activeCounter.incrementAndGet(), GameWorld.adFrequency.get(), 60))
            {
                if (adController.isAdLoaded())
                {
                    // Assigning in the condition records in adShown whether an ad was shown, and a
                    // shown ad also turns off the results dialog.
                    if (adShown = adController.showAd())
                        world.showResultsDialog = false;
                }
                else
                    adController.loadAd(this, getApplication(), isSinglePlayer());
            }
        }

        if (!gameClient.isSpectator)
        {
            if (isArena)
                showScreenOnUiThread(isChallenge ? ArenaType.CHALLENGE : ArenaType.ARENA);
            else if (world.gameMode == GameMode.BATTLE_ROYALE)
                showScreenOnUiThread(ArenaType.BATTLE_ROYALE);
        }
    }

    private void onClanLeaveConfirmed(DialogInterface dialog, int which)
    {
        account.leaveClan();
    }

    /**
     * Only the general countdown (INVALID status with time left) posts a system chat line and
     * lights the system chat icon.
     */
    private void showTournamentStartMessage(TourneyGoerStatus filter, int countdown)
    {
        if (filter == TourneyGoerStatus.INVALID && countdown > 0)
        {
            this.chatFragment.onPlayerState(0, -1, getString(R.string.SERVER), Theme.DEFAULT, new byte[0], Rank.INVALID, ChatScope.CLAN, getString(R.string.Next_Tournament) + (" ") +
                getString(R.string.Starts_In) + (" ") + countdown + (" ") + getString(R.string.Seconds));
            if (mainLayout.getVisibility() == View.VISIBLE && !chatFragment.isVisible())
                chatSystemIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Leaving a clan requires typing the id passed in as id. A different number shows an error and
     * keeps the membership, and non-numeric input throws and is logged.
     */
    private void onClanIdConfirmed(EditText editText, int id, DialogInterface dialog, int which)
    {
        try
        {
            int inputId = Integer.parseInt(editText.getText().toString());
            if (inputId != id)
            {
                DialogHelper.showMessage(MainActivity.this, getString(R.string.ERROR), getString(R.string.Invalid_Clan_ID_), getString(R.string.OK));
                return;
            }

            account.leaveClan();
        }
        catch (Exception ex)
        {
            Logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * Stores the new voice state, then updates the voice icon of the lobby chat while in a lobby,
     * or of the game chat otherwise.
     */
    private void updateChatFragment(ListeningState listeningState, ChannelType channelType)
    {
        dataStore.setState(listeningState, channelType);
        ChatFragment2 currentChatFragment = currentScreen == GameScreen.IN_LOBBY ? lobbyFragment : chatFragment;
        if (currentChatFragment != null)
            currentChatFragment.updateVoiceIcon();
    }

    /**
     * true shows accoladeButton and hides the emote button. false hides accoladeButton and shows
     * the emote button only when emotes are enabled.
     */
    private void setMenuButtonsVisible(boolean visible)
    {
        accoladeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        chatButton.setVisibility(!settings.emotesEnabled || visible ? View.GONE : View.VISIBLE);
    }

    /**
     * Replaces any pending timer with a new one. The task rechecks refreshTimer under lock, so a
     * cancelIdleTimer that takes the lock first makes a task that has already started return
     * without tearing down.
     */
    private void scheduleIdleTimer(long delayToSet)
    {
        synchronized (lock)
        {
            cancelIdleTimer();

            refreshTimer = new Timer();
            refreshTimer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    synchronized (lock)
                    {
                        if (refreshTimer == null)
                            return;

                        onIdleTimeout();
                    }
                }
            }, delayToSet);
        }
    }

    /**
     * The typed number becomes the PM voice target and is sent at once. A parse failure resets the
     * target to -1 and shows the error.
     */
    private void onCustomAmountConfirmed(EditText input, ListeningState listeningState, ChannelType channelType, DialogInterface dialog, int which)
    {
        try
        {
            lastSelectedPosition = Integer.parseInt(input.getText().toString());
            gameClient.sendVoiceControl(listeningState, channelType, lastSelectedPosition);
        }
        catch (Exception ex)
        {
            lastSelectedPosition = -1;
            DialogHelper.showMessage(this, getString(R.string.ERROR), ex.getLocalizedMessage(), getString(R.string.OK));
        }
    }

    private void showDoneDialog(AccountApi.SignalCallback boolResponse)
    {
        DialogHelper.showMessage(this, getString(R.string.DONE), "", getString(R.string.OK));
        if (boolResponse != null)
            boolResponse.onComplete();
    }

    /**
     * Hides the chat overlay and clears its indicators and rank color when it was open. The
     * navigation bar is shown again in every case.
     */
    private void hideChatFragment()
    {
        if (chatFragment.isVisible())
        {
            getFragmentManager().beginTransaction().hide(chatFragment).commitAllowingStateLoss();
            for (ImageView poolImageView : iconViews)
                poolImageView.setVisibility(View.INVISIBLE);
            lastSignalLevel = null;
        }

        bottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true when a pending timer was cancelled and false when none was pending.
     */
    private boolean cancelIdleTimer()
    {
        synchronized (lock)
        {
            if (refreshTimer != null)
            {
                refreshTimer.cancel();
                refreshTimer = null;
                return true;
            }

            return false;
        }
    }

    /**
     * Yes button of the remove-skin dialog. It removes the skin and shows DONE once the account
     * API calls back.
     */
    private void onClanActionConfirmed(int actionId, AccountApi.SignalCallback boolResponse, DialogInterface dialog, int which)
    {
        account.removeSkinFromCommunity(actionId, () -> showDoneDialog(boolResponse));
    }

    /**
     * Full teardown. It stops the client and the game view, closes local links and connectivity
     * watching, then saves settings and the skin cache. It runs on the timer thread after the idle
     * delay, or directly from onPause and onDestroy.
     */
    private void onIdleTimeout()
    {
        synchronized (lock)
        {
            cancelIdleTimer();

            gameClient.shutdown();

            gameView.destroy();

            stopNetworking();

            refreshClanLink();

            settings.save(getPreferences(MODE_PRIVATE).edit());
            settings.saveSkinCache(this, imageCache.getLoadedEntries());
        }
    }

    private void applyServerSettings(AccountApi.ArenaListener listener, String skinBaseUrl, int maxWebpTextureSize, Map<String, String> rawObject, List<Integer> ignoredIdsList,
                                     List<String> savedFriendsList, List<String> savedClansList, int mediumWebpTextureSize, List<Integer> selectedIdsList, List<Integer> highlightedIdsList,
                                     boolean enableWebpTextureNo, boolean browserBrands)
    {
        // A new skin base address replaces the stored one, and a null value keeps the old one.
        if (skinBaseUrl != null && !skinBaseUrl.equals(settings.skinURLBase))
        {
            settings.skinURLBase = skinBaseUrl;
        }
        // Texture size limits for WebP skins, applied to every later decode.
        WebpBitmap.maxBytes = maxWebpTextureSize;
        WebpBitmap.mediumBytes = mediumWebpTextureSize;

        // Override the server address of each listed region
        for (Map.Entry<String, String> pair : rawObject.entrySet())
        {
            HomeFragment.SERVER_ADDRESSES.put(Region.fromName(pair.getKey()), pair.getValue());
        }

        // The own account id in ignoredIds also shows the floating mod menu button, changes
        // confirmLeaveClan's dialog, and makes hiddenOnlyFilter count in hasLobbyFilters.
        gameClient.ignoredIds = new HashSet<>(ignoredIdsList);
        this.selectedIds2 = new HashSet<>(selectedIdsList);
        this.friendNames = new HashSet<>(savedFriendsList);
        this.clanNames = new HashSet<>(savedClansList);
        this.friendIds = new HashSet<>(highlightedIdsList);

        // The caller's listener receives the same values after they are applied.
        if (listener != null)
            listener.onArenaLoaded(skinBaseUrl, maxWebpTextureSize, rawObject, ignoredIdsList, savedFriendsList, savedClansList, mediumWebpTextureSize, selectedIdsList, highlightedIdsList, enableWebpTextureNo, browserBrands);
    }

    /**
     * Releases the old locks first, so repeated onResume calls hold at most one lock of each kind.
     * On API 29 and later a low-latency lock is taken as well as the high-performance one.
     */
    private synchronized void acquireWifiLocks() {
        try {
            releaseWifiLocks();
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            if (wifiManager == null)
                return;

            if (Build.VERSION.SDK_INT >= 29) {
                wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_LOW_LATENCY, "Nebulous:WifiLockLatency");
                wifiLock.acquire();
            }

            secondaryWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "Nebulous:WifiLockPerformance");
            secondaryWifiLock.acquire();

        } catch (Exception e) {
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * A ban date shows a dialog, disconnects, and returns before the holiday flags, messages,
     * banner and listener are handled.
     */
    private void handleServerNotice(SettingsListener listener, boolean first_ping, boolean pinged, String message, String message2, boolean update, boolean showBanner, int serverToForce, int forceDuration, boolean forcePackNotification, int lobbyStats, int rateLimit, boolean halloweenServer, boolean xmasServer, boolean valentinesServer, Date bannedTime, String reason) {
        StringBuilder builder = new StringBuilder();

        if (bannedTime != null) {
            DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, Locale.getDefault());
            String bannedString = getString(R.string.banned_until) + ": " + dateFormat.format(bannedTime);
            if (reason != null)
                bannedString += " " + getString(R.string.Reason) + ": " + reason;
            DialogHelper.showDialog(this, getString(R.string.BANNED), bannedString, getString(R.string.OK));
            stopVoice(true);
            return;
        }

        // When several holiday flags are set, the later checks win, so VDAY overrides XMAS and
        // XMAS overrides HALLOWEEN.
        if (halloweenServer)
            activeEvent = Holiday.HALLOWEEN;

        if (xmasServer)
            activeEvent = Holiday.XMAS;

        if (valentinesServer)
            activeEvent = Holiday.VDAY;

        if (update) {
            forceUpdate = true;
        }

        if (message != null) {
            builder.append(message);
            builder.append("\n\n");
        }

        if (message2 != null) {
            builder.append(message2);
            builder.append("\n\n");
        }

        // Each message is followed by two newlines, and removing two characters drops the last
        // pair. Example: messages A and B give A, a blank line, then B.
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
            builder.deleteCharAt(builder.length() - 1);
            DialogHelper.showDialog(this, getString(R.string.New_Message_), builder.toString(), getString(R.string.OK));
        }

        // When it is not -1, serverToForce and forceDuration become the birthday count and plasma
        // reward for the popup.
        if (serverToForce != -1)
            updateCounters(serverToForce, forceDuration);

        bannerImage.setVisibility(showBanner ? View.VISIBLE : View.GONE);

        if (listener != null)
            listener.onSettingsChanged(first_ping, pinged, message, message2, update, showBanner, serverToForce, forceDuration, forcePackNotification, lobbyStats, rateLimit, halloweenServer, xmasServer, valentinesServer, bannedTime, reason);
    }

    /**
     * Releases each lock only while it is held, then clears both fields so acquireWifiLocks starts
     * fresh.
     */
    private synchronized void releaseWifiLocks() {
        try {
            if (wifiLock != null && wifiLock.isHeld())
                wifiLock.release();

            wifiLock = null;

            if (secondaryWifiLock != null && secondaryWifiLock.isHeld())
                secondaryWifiLock.release();

            secondaryWifiLock = null;

        } catch (Exception e) {
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * OK button of askPermission's rationale dialog. It records the current screen in the resume
     * hints, requests the permission with code 0, and marks it as asked.
     */
    private void requestPermission(String permission, DialogInterface dialog, int which) {
        if (currentScreen == GameScreen.GAME_MENU)
            inGameMenu = true;

        if (currentScreen == GameScreen.SETTING_UP_SP)
            inGame = true;

        if (currentScreen == GameScreen.BLOWTOOTH)
            bluetoothMenuOpen = true;

        if (currentScreen == GameScreen.CUSTOMIZE_AVATAR)
            customizingAvatar = true;

        ActivityCompat.requestPermissions(this, new String[]{permission}, 0);
        blockedNames.add(permission);
    }

    /**
     * Round-end callback; the lobby update is sent on the UI thread.
     */
    @Override
    public void onRoundEnd(GameLoop game, int score, int sequence) {
        runOnUiThread(() -> sendPendingLobbyUpdate(sequence, game));
    }

    /**
     * Returns 0 when no custom particle is in use.
     */
    public int getCustomParticleId() {
        SettingsManager.BlobConfig blob = settings.blobConfig;
        return blob.useCustomParticle ? blob.customParticleID : 0;
    }

    /**
     * Starts an in-process FFA demo game. changeState calls it on each entry to HOME_MENU, and it
     * returns early while a demo is already running.
     */
    public void startDemoGame() {
        if (gameRoom != null)
            return;

        GameConnection gameConnection = new GameConnection(requestCounter);
        // Stops any earlier local room and links first, since localRoom is replaced just below.
        stopNetworking();
        localRoom = new GameRoom(this, gameConnection, 0, "demo", new byte[0], GameMode.FFA, 6, System.nanoTime(), Difficulty.MEDIUM, 6, Visibility.PUBLIC, PlayMode.SINGLE, WorldSize.TINY, Short.MAX_VALUE, null, null, null, null, true,
                null, 0, false, false, ServerCapacity.X8, true, true, true, false, true, -1, false, true, false);
        localRoom.init();
        // The connection is given both the room and the client before the client starts its game
        // on it.
        gameConnection.gameSession = localRoom;
        gameConnection.lobby = gameClient;
        gameClient.startSingleGame(GameMode.FFA, gameConnection, 6, "demo", WorldSize.TINY, 0, true, 0, "NULL", Theme.DEFAULT, ItemEffect.NONE, new byte[0], Avatar.B, Avatar.B, 0.0F, EjectType.NONE, 0, 0, Pet.NONE.id, -1, "", Hat.none, 0,
                ServerCapacity.X8, Halo.NONE, true, Pet.NONE.id, "", 0, 0, ParticleType.NONE, TimeUtil.DEFAULT, false, false);
        // Resumes the new room and clears the status line when no link is open.
        clearGameState();
        // gameRoom is assigned last, so the guard above blocks re-entry only after setup
        // finishes.
        gameRoom = localRoom;
    }

    /**
     * Marks an incoming private message; the sequence argument is the sender's account id.
     */
    @Override
    public void onRoomInfo(int sessionId, int sequence, int status, String server, byte[] flags, String language) {
        runOnUiThread(() -> showNewChatBadge(sequence));
    }

    /**
     * Pets other than 1 and 2, and pets with no custom skin in use, both yield 0.
     */
    public int getCustomPetId(int valueId) {
        // Pets other than 1 and 2, and pets with no custom skin in use, both give 0.
        if (valueId == 1) {
            SettingsManager.BlobConfig blob = settings.blobConfig;
            if (blob.useCustomPet1)
                return blob.customPet1ID;
        }

        if (valueId == 2) {
            SettingsManager.BlobConfig blob = settings.blobConfig;
            if (blob.useCustomPet2)
                return blob.customPet2ID;
        }

        return 0;
    }

    /**
     * Leaves a running demo. An offline client also has its voice stopped, and stopNetworking
     * stops localRoom. changeState calls this for every target other than HOME_MENU.
     */
    public void stopGame() {
        if (gameRoom == null)
            return;

        if (gameClient.isOffline())
            stopVoice(false);

        stopNetworking();
        gameRoom = null;
    }

    /**
     * Goes home with a cleared history, then shows the lost-connection toast.
     */
    @Override
    public void onDisconnected() {
        changeState(GameScreen.HOME_MENU, NavigationAction.CLEAR);
        runOnUiThread(() -> showConnectionLostMessage());
    }

    @Override
    public void onConnected2() {
        // Runs its body only on the first call; see isLoadingMore.
        if (!clanLinkActive) {
            clanLinkActive = true;
            isLoadingMore = true;
        }
    }

    /**
     * Returns 0 when no custom skin is in use.
     */
    public int getCustomSkinId() {
        SettingsManager.BlobConfig blob = settings.blobConfig;
        return blob.useCustomSkin ? blob.customSkinID : 0;
    }

    @Override
    public void onRoleChanged(GameClient.ConnectionState connectionState) {
        // The connection state is handled on the UI thread.
        runOnUiThread(() -> onConnectionStateChanged(connectionState));
    }

    @Override
    public void onTextMessage(String message, boolean error, String code) {
        // Only error texts are shown, after translation in showServerError.
        if (error)
            runOnUiThread(() -> showServerError(message, code));
    }

    /**
     * Returns 0 when no second custom skin is in use.
     */
    public int getCustomSkin2Id() {
        SettingsManager.BlobConfig blob = settings.blobConfig;
        return blob.useCustomSkin2 ? blob.customSkinID2 : 0;
    }

    /**
     * Asks Firebase for the instance token; onInstanceIdResult passes it to onNewToken.
     */
    public void fetchPushToken() {
        try {
            FirebaseInstanceId.getInstance()
                    .getInstanceId()
                    .addOnCompleteListener(task -> onInstanceIdResult(task));
        } catch (Exception e) {
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * Created on first use. onActivityResult forwards results to it only after it exists.
     */
    public CallbackManager getCallbackManager() {
        if (callbackManager == null)
            callbackManager = CallbackManager.Factory.create();

        return callbackManager;
    }

    /**
     * Counterpart of cleanupIfIdle. It resumes the paused local room, clears cleanupDone and the
     * status line, and does nothing while a Bluetooth, relay or LAN link exists.
     */
    public void clearGameState() {
        if (lanClient != null || bluetoothServer != null || bluetoothClient != null || relayServer != null)
            return;

        gameClient.clearCurrentGame();
        if (localRoom != null)
            localRoom.resume();
        cleanupDone = false;
        setStatusText(null);
    }

    /**
     * onCreate uses total memory from this to choose low-resolution mode.
     */
    public ActivityManager.MemoryInfo getMemoryInfo() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    public void unregisterSensors() {
        try {
            SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            sensorManager.unregisterListener(this);
        } catch (Exception e) {
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * Installs the listener that onMatchEnded forwards to, then requests current sale information.
     */
    public void setGameListener(ScoreListener listener) {
        this.accountListener = listener;
        account.requestSaleInfo(this);
    }

    /**
     * Stores the list and time on the UI thread. A null date is stored as the current time, while
     * the listener still receives the original value.
     */
    @Override
    public void onMatchEnded(final List<PurchaseSource> playerList, final Date date, final boolean isLucky) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.playerList = playerList;
                MainActivity.this.lastUpdate = (date == null ? new Date() : date);

                ScoreListener listener = accountListener;
                if (listener != null)
                    listener.onMatchEnded(playerList, date, isLucky);
            }
        });
    }

    /**
     * Broadcast address for the given address, or for the device's local address when null. A
     * failure or a null result returns a fixed fallback string.
     */
    public String getHostAddressString(InetAddress address) {
        String ipAddress;
        try {
            ipAddress = DisplayUtils.getBroadcastAddress(address == null ? DisplayUtils.getLocalIpAddress() : address).getHostAddress();
        } catch (Exception e) {
            Logger.log(Level.SEVERE, e.getMessage(), e);
            return "255.255f.255.255f";
        }

        return ipAddress == null ? "255.255f.255.255f" : ipAddress;
    }

    /**
     * The country is optional; with only a language set, the Locale has no region. It changes the
     * JVM default locale and the application resources' configuration.
     */
    public void applyLocale() {
        try {
            if (settings.desiredLocaleLanguage != null) {

                Locale locale = settings.desiredLocaleCountry != null ? new Locale(settings.desiredLocaleLanguage, settings.desiredLocaleCountry) : new Locale(settings.desiredLocaleLanguage);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getApplicationContext().getResources().updateConfiguration(config, null);
            }
        } catch (Exception e) {
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    @Override
    public void onChallenge(int code, String message, int playerId) {
        runOnUiThread(() -> onChallengeeSelected(playerId, message));
    }

    @Override
    public void onPlayerState(int level, int lobbyId, String text, Theme tint, byte[] payload, Rank rank, ChatScope scope, String message) {
        runOnUiThread(() -> showSignalIcon(lobbyId, rank));
    }

    /**
     * Called by AccountApi once the account fields have changed (on logout). The bottom layout and
     * the chat send button depend on the login ticket, so the views are laid out again.
     */
    public void onAccountChanged() {
        runOnUiThread(this::rearrangeViews);
    }

    /**
     * Rebuilds the navigation bar and chat drawer for the chosen hand side, then sets the
     * visibility of chat, mail, emote and accolade buttons from settings, play mode, links and the
     * current screen.
     */
    public void rearrangeViews() {
        bottomBar.setAlpha(settings.uiOpacity);
        RelativeLayout.LayoutParams mainLayoutParams = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
        RelativeLayout.LayoutParams toolbarParams = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
        RelativeLayout.LayoutParams chatDrawerParams = (RelativeLayout.LayoutParams) chatFragment.chatDrawer.getLayoutParams();
        RelativeLayout.LayoutParams chatButtonParams = (RelativeLayout.LayoutParams) chatFragment.chatToggle.getLayoutParams();
        // Children are removed first because addView throws for a view that already has a parent.
        bottomBar.removeAllViews();
        chatFragment.chatDrawer.removeAllViews();
        // Mirror the controls to the side chosen in the settings
        if (settings.navButtonMode == HandSide.LEFT) {
            // Left-handed layout: everything aligns left, and the buttons and drawer children are
            // added in the reverse of the right-handed order, so the layout is mirrored.
            mainLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mainLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            toolbarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            toolbarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            mainLayout.setGravity(Gravity.LEFT);
            bottomBar.addView(chatButtonLayout);
            bottomBar.addView(bottomLayout);
            bottomBar.addView(chatButton);
            bottomBar.addView(accoladeButton);
            bottomBar.addView(actionButton);
            bottomBar.addView(actionButton2);
            bottomBar.addView(actionButton3);
            bottomBar.addView(dialogButton);
            bottomBar.addView(homeButton);
            chatDrawerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            chatDrawerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            chatButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            chatButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            chatFragment.chatDrawer.addView(chatFragment.messageView);
            chatFragment.chatDrawer.addView(chatFragment.inputLayout);
        } else {
            mainLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            mainLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            toolbarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            toolbarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mainLayout.setGravity(Gravity.RIGHT);
            bottomBar.addView(homeButton);
            bottomBar.addView(dialogButton);
            bottomBar.addView(actionButton3);
            bottomBar.addView(actionButton2);
            bottomBar.addView(actionButton);
            bottomBar.addView(accoladeButton);
            bottomBar.addView(chatButton);
            bottomBar.addView(bottomLayout);
            bottomBar.addView(chatButtonLayout);
            chatDrawerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            chatDrawerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            chatButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            chatButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            chatFragment.chatDrawer.addView(chatFragment.inputLayout);
            chatFragment.chatDrawer.addView(chatFragment.messageView);
        }

        mainLayout.setLayoutParams(mainLayoutParams);
        bottomBar.setLayoutParams(toolbarParams);
        chatFragment.chatDrawer.setLayoutParams(chatDrawerParams);
        chatFragment.chatToggle.setLayoutParams(chatButtonParams);

        actionButton.setVisibility(settings.show3DButton ? View.VISIBLE : View.GONE);
        // Chat is visible only with names on, only online or in single play over a link, and only
        // on GAME_MENU, IN_GAME or JOINING_GAME. Otherwise it is GONE, which also closes an open
        // chat overlay below.
        mainLayout.setVisibility(!settings.namesEnabled
                || gameClient.getPlayMode() != PlayMode.MULTI && (gameClient.getPlayMode() != PlayMode.SINGLE || lanClient == null && bluetoothServer == null && bluetoothClient == null && relayServer == null)
                || currentScreen != GameScreen.GAME_MENU && currentScreen != GameScreen.IN_GAME && currentScreen != GameScreen.JOINING_GAME ? View.GONE : View.VISIBLE);
        // Sending is allowed online with a login ticket, or in single play over any link.
        chatFragment.sendButton.setEnabled(
                settings.loginTicket != null && gameClient.getPlayMode() == PlayMode.MULTI || (gameClient.getPlayMode() == PlayMode.SINGLE && (lanClient != null || bluetoothServer != null || bluetoothClient != null || relayServer != null))
        );

        if (mainLayout.getVisibility() == View.GONE && chatFragment.isVisible()) {
            hideChatFragment();
        }

        chatButtonLayout.setVisibility(settings.inGameChatEnabled ? View.VISIBLE : View.GONE);
        bottomLayout.setVisibility(settings.loginTicket != null && settings.inGameMailEnabled ? View.VISIBLE : View.GONE);
        accoladeButton.setVisibility(gameClient.getCurrentGame().playMode == PlayMode.SINGLE ? View.VISIBLE : View.GONE);
        chatButton.setVisibility(settings.emotesEnabled && gameClient.getCurrentGame().playMode != PlayMode.SINGLE ? View.VISIBLE : View.GONE);

        // One RGB332 color per character of "2D", a newline and "3D". The active mode's two
        // characters and the newline are green and the other pair is gray.
        byte greenRgb332 = DisplayUtils.encodeRgb332(Color.rgb(0, 255, 0));
        byte grayRgb332 = DisplayUtils.encodeRgb332(Color.rgb(127, 127, 127));

        // Highlight the active render mode
        if (settings.use3DMode) {
            actionButton.setText(DisplayUtils.getFontStyledText("2D\n3D", new byte[]{grayRgb332, grayRgb332, greenRgb332, greenRgb332, greenRgb332}, Theme.DEFAULT, this));
        } else {
            actionButton.setText(DisplayUtils.getFontStyledText("2D\n3D", new byte[]{greenRgb332, greenRgb332, greenRgb332, grayRgb332, grayRgb332}, Theme.DEFAULT, this));
        }
    }

    @Override
    public void onMapUpdate(int top10, String accountName, Theme accountColor, byte[] accountFlags, String accountTitle, int angle, boolean friendOnServer) {
        // The angle argument is passed as the sender's account id.
        runOnUiThread(() -> showChatIndicator(angle));
    }

    @Override
    public void onPlayerMoved(WinCondition text, Player player, boolean displayed) {
        // The quest is queued for its completion popup.
        queueMessage(text);
    }

    public boolean isSinglePlayer() {
        return gameClient.getPlayMode() == PlayMode.SINGLE;
    }

    @Override
    public void onCountdown(int reconnecting) {
        // Server restart countdown, shown in the status line.
        runOnUiThread(() -> showServerRestartMessage(reconnecting));
    }

    /**
     * Asks for a clan id and requests to join that clan. Non-numeric input shows the parse error.
     */
    public void showClanIdDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.Specify_Clan_ID));
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        builder.setView(input);
        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    account.requestJoinClan(Integer.parseInt(input.getText().toString()));
                } catch (Exception e) {
                    DialogHelper.showDialog(MainActivity.this, getString(R.string.ERROR), e.getLocalizedMessage(), getString(R.string.OK));
                }
            }
        });
        builder.setNegativeButton(getString(R.string.CANCEL), null);
        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alertDialog.show();
        alertDialog.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Sends the whole local stats, unlocks and boosts to the newly connected game, using copies of
     * each collection.
     */
    @Override
    public void onConnected() {
        MatchStats snapshot = new MatchStats(settings.stats.noMode);

        sendAccountUpdate(true, snapshot, true, new HashSet<>(settings.stats.favoriteAvatarSet),
                true, settings.xpMultiplier, settings.xpMultiplierExpirationMS,
                new HashSet<>(settings.stats.ejectTypes),
                true, settings.clickType, settings.clickExpirationMS,
                true, settings.massBoost, settings.massBoostExpirationMS,
                new HashMap<>(settings.stats.statsByModeMap), new HashSet<>(settings.stats.hats), new HashSet<>(settings.stats.particles), new HashSet<>(settings.stats.halos));
    }

    /**
     * Accounts in ignoredIds confirm with a plain dialog. Everyone else must also type the clan
     * id, which onClanIdConfirmed compares with userId.
     */
    public void confirmLeaveClan(final int userId) {
        if (gameClient.ignoredIds.contains(account.getAccountId())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.Are_You_Sure_));
            builder.setMessage(getString(R.string.Leave_Clan));

            builder.setPositiveButton(getString(R.string.OK), (dialog, which) -> onClanLeaveConfirmed(dialog, which));
            builder.setNegativeButton(getString(R.string.CANCEL), null);

            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.Are_You_Sure_));
            builder.setMessage(getString(R.string.Leave_Clan) + ": " + settings.clanName + "\n" + getString(R.string.Specify_Clan_ID) + ":");

            final EditText input = new EditText(this);
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            builder.setView(input);

            builder.setPositiveButton(getString(R.string.OK), (dialog, which) -> onClanIdConfirmed(input, userId, dialog, which));
            builder.setNegativeButton(getString(R.string.CANCEL), null);

            final AlertDialog dialog = builder.create();
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

            dialog.show();
            dialog.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    @Override
    public void onPacket(final JoinResult resultCode, final long usernameColor, final int nameColor) {
        // Join and account results are handled on the UI thread by handleErrorCode.
        runOnUiThread(() -> handleErrorCode(resultCode, usernameColor, nameColor));
    }

    public void signIn() {
        account.startGoogleSignIn();
    }

    @Override
    public void onError(GameLoop tag, Exception e) {
        Logger.log(Level.SEVERE, e.getMessage(), e);
    }

    /**
     * Offers the store page of this package; a missing store app is logged.
     */
    public void showUpdateAvailable() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.Update_Available_));

        builder.setPositiveButton(getString(R.string.DOWNLOAD), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=software.torrozo.nebulous"));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logger.log(Level.SEVERE, e.getMessage(), e);
                }
            }
        });
        builder.setNegativeButton(getString(R.string.CANCEL), null);

        AlertDialog dialog = builder.create();
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
        dialog.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Copies the result, stores the copy as the current game's session stats, and adds it to the
     * local totals on the UI thread.
     */
    @Override
    public void onServerMessage(MatchSettings result) {
        final MatchSettings res = new MatchSettings(result);
        gameClient.getCurrentGame().sessionStats.set(res);
        runOnUiThread(() -> applyLocalMatchResult(res));
    }

    @Override
    public void onInviteResult(final InviteStatus response, final String username, final int clanId) {
        // The clanId argument is passed on as the inviter's account id.
        runOnUiThread(() -> handleInviteResponse(response, clanId, username));
    }

    /**
     * Confirms removing a community skin; the action cannot be undone.
     */
    public void showRemoveSkinDialog(final int arg, AccountApi.SignalCallback businessUpdateListener) {
        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Are_You_Sure_)).setMessage(getString(R.string.REMOVE_SKIN_FROM_COMMUNITY_) + " " + getString(R.string.This_cannot_be_undone_)).setPositiveButton(getString(R.string.Yes), (dialog, which) -> onClanActionConfirmed(arg, businessUpdateListener, dialog, which)).setNegativeButton(getString(R.string.No), null).show();
    }

    /**
     * Fetches server configuration; applyServerSettings applies it and then tells the listener.
     */
    public void requestArenaList(AccountApi.ArenaListener arenaUpdateListener) {
        account.requestSkinUrlBase((skinUrlBase, avatarCores, arenas, ips, hints, districts, elo, translator, translationUrlBase, enforceCapitalizedAgarNames, match) -> applyServerSettings(arenaUpdateListener, skinUrlBase, avatarCores, arenas, ips, hints, districts, elo, translator, translationUrlBase, enforceCapitalizedAgarNames, match));
    }

    /**
     * Listens to the first accelerometer at game rate. get(0) throws on a device with none, and
     * the exception is logged.
     */
    public void registerSensors() {
        try {
            SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            Sensor sensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        } catch (Exception e) {
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * Fetches server notices for the given ticket; handleServerNotice shows them.
     */
    public void loadAlerts(String url, SettingsListener systemAlertUpdateListener) {
        account.requestAlerts(url, (enableEvents, giftsOnly, noticeUrl, stats, grants, triggers, cream, energy, exclusive, coupon, boost, providerClimb, providerPlayLevel, providerCustomization, clan, notice) -> handleServerNotice(systemAlertUpdateListener, enableEvents, giftsOnly, noticeUrl, stats, grants, triggers, cream, energy, exclusive, coupon, boost, providerClimb, providerPlayLevel, providerCustomization, clan, notice));
    }

    /**
     * Sets bluetoothMenuOpen so onPause skips teardown and onResume returns to the Bluetooth
     * screen after the system prompt.
     */
    public void requestBluetoothEnable() {
        bluetoothMenuOpen = true;
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, 0);
    }

    /**
     * Returns true only when a system request is made now. It returns false when the permission
     * was already asked during this activity's life, or when a rationale dialog is shown instead,
     * whose OK makes the request.
     */
    public boolean askPermission(String permission, String explStrResID) {
        if (blockedNames.contains(permission))
            return false;

        if (explStrResID != null && ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(getString(R.string.Grant_Permission));
            builder.setMessage(explStrResID);

            builder.setPositiveButton(getString(R.string.OK), (dialog, which) -> requestPermission(permission, dialog, which));
            builder.setNegativeButton(getString(R.string.CANCEL), null);

            builder.show();
            return false;
        }

        // Remember which screen asked, so it can be resumed after the permission result
        if (currentScreen == GameScreen.GAME_MENU)
            inGameMenu = true;
        if (currentScreen == GameScreen.SETTING_UP_SP)
            inGame = true;
        if (currentScreen == GameScreen.BLOWTOOTH)
            bluetoothMenuOpen = true;
        if (currentScreen == GameScreen.CUSTOMIZE_AVATAR)
            customizingAvatar = true;

        ActivityCompat.requestPermissions(this, new String[]{permission}, 0);
        blockedNames.add(permission);
        return true;
    }

    /**
     * Restores the external backup, then reloads stats from billingManager.
     */
    public void restoreStats() {
        StatsMigration.restoreFromExternal(this);
        settings.loadStats(this, billingManager);
    }

    public void backupStats() {
        synchronized (viewLock) {
            if (isPurchasing) {
                StatsMigration.backupToExternal(this);
                isPurchasing = false;
            }
        }
    }


    /**
     * The period is applied while the user types: 0.5 sets it, 0 sets it and marks the field
     * DISABLED, and text that does not parse shows the parse error. The three buttons then choose
     * which slot gets blob, each parsing the field again.
     */
    public void showSetSkinDialog(final Avatar blob) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.Set_Skin));
        builder.setMessage(getString(R.string.multiskin_period_description));

        final EditText input = new EditText(this);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (input.getText().length() == 0)
                    return;
                try {
                    float interval = Float.parseFloat(input.getText().toString());
                    settings.blobConfig.setMultiskinPeriod(interval);
                    if (interval == 0f) {
                        input.setError(getString(R.string.DISABLED));
                    }
                } catch (Exception e) {
                    input.setError(e.getLocalizedMessage());
                }
            }
        });
        input.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.setText("" + settings.blobConfig.multiskinPeriod);
        builder.setView(input);

        builder.setNegativeButton(getString(R.string.Primary), (dialog, which) -> applyFirstValue(blob, input, dialog, which));
        builder.setNeutralButton(getString(R.string.Secondary), (dialog, which) -> applySecondValue(blob, input, dialog, which));
        builder.setPositiveButton(getString(R.string.Both), (dialog, which) -> applyBothValues(blob, input, dialog, which));

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Chooses whether a downloaded skin goes to the primary slot, the secondary slot, or both.
     */
    public void showGameSlotDialog(final WebpBitmap picData, final boolean netData, final IntListener intUpdateListener) {
        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Set_Skin)).setMessage(null).setNegativeButton(getString(R.string.Primary), (dialog, which) -> selectGameSlotOne(picData, netData, intUpdateListener, dialog, which)).setNeutralButton(getString(R.string.Secondary), (dialog, which) -> selectGameSlotTwo(picData, netData, intUpdateListener, dialog, which)).setPositiveButton(getString(R.string.Both), (dialog, which) -> selectBothGameSlots(picData, netData, intUpdateListener, dialog, which)).show();
    }

    @Override
    public void onUpdate() {
        // The own account is refreshed first. Clan voice is then switched off only if the current
        // profile is the clan channel.
        gameClient.refreshAccount(settings.loginTicket);

        // Runs after the account refresh is requested.
        if (dataStore.getProfile() == ChannelType.CLAN)
            dataStore.setState(ListeningState.OFF, ChannelType.CLAN);
    }

    /**
     * Packs the given fields into a PlayerWsAccountUpdatePacket for this client's id. The account,
     * points, status, flags and cooldown sections are always marked absent. With no local room and
     * no client link, nothing is sent.
     */
    public void sendAccountUpdate(boolean hasRewardResult, MatchStats rewardResult, boolean hasRewardResults, Set<Avatar> rewardResults, boolean hasGamesPurchased, int gamesPurchased, long gamesPurchasedDate, Set<EjectType> lastGameRewards, boolean hasClanWarUpdate, Mode allTimeRewards, long clanWarUpdate, boolean hasAvatarBlessUpdate, int avatarBlessUpdate, long avatarBlessUpdateDate, Map<Byte, Pet> avatarUpdates, Set<Hat> avatarBlesses, Set<ParticleType> avatarUnblesses, Set<Halo> gameMessages) {
        PlayerWsAccountUpdatePacket pkt = new PlayerWsAccountUpdatePacket();
        pkt.sequence = gameClient.getClientId();

        pkt.hasMatchStats = hasRewardResult;
        pkt.lobbyUpdate = rewardResult;
        pkt.hasSets = hasRewardResults;
        pkt.arenaResults = rewardResults;
        pkt.emotes = lastGameRewards;
        pkt.joinResults = avatarUpdates;
        pkt.groupMessages = avatarBlesses;
        pkt.joinRequests = avatarUnblesses;
        pkt.groupLeaves = gameMessages;
        pkt.hasTimer = hasGamesPurchased;
        pkt.timerLevel = gamesPurchased;
        pkt.timerExpiry = gamesPurchasedDate;
        pkt.hasCooldown = false;
        pkt.hasClanWar = hasClanWarUpdate;
        pkt.clanWarRole = allTimeRewards;
        pkt.clanWarExpiry = clanWarUpdate;
        pkt.hasRank = hasAvatarBlessUpdate;
        pkt.rank = avatarBlessUpdate;
        pkt.rankExpiry = avatarBlessUpdateDate;
        pkt.hasAccount = false;
        pkt.hasPoints = false;
        pkt.hasStatus = false;
        pkt.hasFlags = false;

        // Send through whichever connection is currently active
        if (localRoom != null)
            localRoom.enqueue(pkt);
        else if (bluetoothClient != null)
            bluetoothClient.writeBytes(pkt.encode(new PacketWriter()));
        else if (lanClient != null)
            lanClient.writeBytes(pkt.encode(new PacketWriter()));
    }

    /**
     * Only a game left with no cells remaining leads to onGameOver. The world's fullScreen,
     * showLabels and showAmbient flags are passed as skipAd, isArena and isChallenge.
     */
    @Override
    public void onLeave(GameLoop r) {
        GameWorld game = (GameWorld) r;
        boolean showWelcomeMessage = game.showLabels;
        boolean showDps = game.showAmbient;
        final boolean returnToSplash = game.fullScreen;

        if (game.noCellsLeft) {
            runOnUiThread(() -> onGameOver(returnToSplash, game, showWelcomeMessage, showDps));
        }
    }

    /**
     * Switches screens on the main thread. The synchronized modifier only guards building and
     * dispatching the task; the task itself runs later, or at once when called from inside a
     * running task.
     */
    public synchronized void changeState(GameScreen searchState, NavigationAction navAction) {
        final GameScreen screen = searchState;
        final NavigationAction action = navAction;

        Runnable task = new Runnable() {
            private boolean shouldRecordHistory() {
                // True when the screen being left was reached by ADD or ADD_OR_BACK_TO_FIRST and
                // is not already on top of the history.
                return (lastTransitionMode == NavigationAction.ADD || lastTransitionMode == NavigationAction.ADD_OR_BACK_TO_FIRST) && (backStack.isEmpty() || backStack.peek() != currentScreen);
            }
            public void run() {
                // Counted before the try block, so the finally below always lowers it again,
                // including after the early returns.
                messageCount++;
                try {

                    GameScreen screen2 = screen;
                    // A request for the game menu without a game server connection opens the home
                    // screen instead.
                    if (screen == GameScreen.GAME_MENU && !gameClient.isConnected()) {
                        Logger.log(Level.INFO, "Changing state to HOME because !isConnectedToGS()");
                        screen2 = GameScreen.HOME_MENU;
                    }

                    // Same screen, or a paused activity: nothing changes, neither the history nor
                    // lastTransitionMode.
                    if (screen2 == currentScreen || immersiveDisabled)
                        return;

                    // Entering HOME stops links and voice and starts the demo room; every other
                    // target stops the demo.
                    if (screen2 == GameScreen.HOME_MENU) {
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

                    // The lobby fragment reference is dropped when the lobby is left, so
                    // updateChatFragment falls back to game chat.
                    if (currentScreen == GameScreen.IN_LOBBY)
                        lobbyFragment = null;

                    // The floating mod menu button shows for accounts in ignoredIds, except in
                    // game and on the home screen.
                    backButton2.setVisibility(gameClient.ignoredIds.contains(account.getAccountId()) && screen2 != GameScreen.IN_GAME && screen2 != GameScreen.HOME_MENU ? View.VISIBLE : View.GONE);

                    GameWorld world = gameClient.getCurrentGame();
                    // Tilt control needs a fixed orientation. Below API 18 the current rotation is
                    // mapped to the matching fixed orientation; from API 18,
                    // SCREEN_ORIENTATION_LOCKED keeps the current one.
                    if (screen2 == GameScreen.IN_GAME && settings.controlMode == ControlMode.TILT) {
                        int orientation;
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

                        // The accelerometer is used only in game with tilt control and is released
                        // for every other screen.
                        registerSensors();
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        unregisterSensors();
                    }

                    setStatusText(null);
                    regionSpinner.setVisibility(View.GONE);
                    gameClient.messageCount = -1;

                    // Most branches clear the fragment history and add one new fragment to
                    // flFragment. The connecting and joining branches only set status text, and
                    // the spectate branch adds nothing.
                    switch (SwitchMaps.GAME_SCREEN[screen2.ordinal()]) {
                        case 1:
                            // popBackStack(null, 1) passes POP_BACK_STACK_INCLUSIVE, whose value
                            // is 1, so every fragment entry is removed and only the newly added
                            // one remains.
                            fragmentManager.popBackStack(null, 1);
                            GameMenuFragment gameMenuFragment = new GameMenuFragment();
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, gameMenuFragment, GameMenuFragment.TAG).addToBackStack(GameMenuFragment.TAG).commitAllowingStateLoss();
                            // Leaving a running single game with a positive score pauses it when
                            // no link is open, and the status line shows PAUSED.
                            if (gameClient.getPlayMode() == PlayMode.SINGLE && currentScreen == GameScreen.IN_GAME && world.getLocalPlayer().score > 0) {
                                cleanupIfIdle();
                                setStatusText(getString(R.string.PAUSED));
                            }
                            applyImmersiveMode();
                            break;
                        case 2:
                        case 4:
                        case 29:
                            setStatusText(getString(R.string.Connecting___));
                            // The connecting and joining branches also reset the local cell of an
                            // existing world.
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
                            // The lobby fragment is kept in a field, so voice icon updates reach
                            // it while in the lobby.
                            lobbyFragment = new LobbyFragment(gameClient.targetName);

                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, lobbyFragment, LobbyFragment.TAG).addToBackStack(LobbyFragment.TAG).commitAllowingStateLoss();
                            applyImmersiveMode();
                            break;
                        case 6:
                            // Chained assignment: all three resume hints become false.
                            bluetoothMenuOpen = connected = inGame = false;

                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, new HomeFragment(), HomeFragment.TAG).addToBackStack(HomeFragment.TAG).commitAllowingStateLoss();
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
                            // Arguments prepared by the caller in fragmentArgs.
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
                            // Single-player setup stops any previous local room and links before
                            // its fragment is added.
                            stopNetworking();
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, new SinglePlayerSetupFragment(), SinglePlayerSetupFragment.TAG).addToBackStack(SinglePlayerSetupFragment.TAG).commitAllowingStateLoss();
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
                            // Joining also keeps the current fragments and only sets the status
                            // text, after clearGameState, which clears it.
                            clearGameState();
                            setStatusText(getString(R.string.JOINING___));
                            break;
                        case 32:
                            // The Spectating entry appears only when arriving from GAME_MENU while
                            // the current game spectates; a current game must exist here. All
                            // fragments are then popped and none added, so flFragment holds no
                            // menu fragment.
                            if (gameClient.getCurrentGame().isSpectating() && currentScreen == GameScreen.GAME_MENU) {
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
                            ShopFragment fragment12 = new ShopFragment();
                            fragmentManager.popBackStack(null, 1);
                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.flFragment, fragment12, ShopFragment.TAG).addToBackStack(ShopFragment.TAG).commitAllowingStateLoss();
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
                        // This branch also stops voice and local links before showing
                        // HomeFragment, much like the HOME_MENU path above.
                        case 54:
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
                            // viewedAccountId (the friend whose chat the friend list opened) is
                            // read when the task runs, so a later assignment made before a posted
                            // change runs is the one passed.
                            friendIDBundle.putInt("friendID", viewedAccountId);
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
                            transaction.add(R.id.flFragment, playerClanFragment, PlayerClanFragment.CLASS_NAME).addToBackStack(PlayerClanFragment.CLASS_NAME).commitAllowingStateLoss();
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
                            transaction.add(R.id.flFragment, new ArenaHistoryFragment(), ArenaHistoryFragment.className).addToBackStack(ArenaHistoryFragment.className).commitAllowingStateLoss();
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

                    // CLEAR empties the history. ADD_OR_BACK_TO_FIRST pops back past the target
                    // when it is in the history, and otherwise records like ADD. GOING_BACK
                    // records nothing because onBackPressed has already popped. ADD and IGNORE
                    // push the screen being left when shouldRecordHistory allows.
                    if (action == NavigationAction.CLEAR)
                        backStack.clear();
                    else if (action == NavigationAction.ADD_OR_BACK_TO_FIRST) {

                        if (backStack.contains(screen2)) {
                            // Example: history HOME, SHOP_FRONT with BUY_COINS_MENU showing. Going
                            // to SHOP_FRONT pops until the history no longer holds it, leaving
                            // only HOME, and BUY_COINS_MENU is not pushed.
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

                    // A return through Back counts as ADD, so the screen returned to is recorded
                    // when it is left later.
                    if (action == NavigationAction.GOING_BACK)
                        lastTransitionMode = NavigationAction.ADD;
                    else
                        lastTransitionMode = action;

                    // The previous screen is kept before the new one is set.
                    currentScreen2 = currentScreen;
                    currentScreen = screen2;

                    // The chat overlay closes on every screen except in game, the game menu and
                    // joining.
                    if (screen2 != GameScreen.IN_GAME && screen2 != GameScreen.GAME_MENU && screen2 != GameScreen.JOINING_GAME)
                        hideChatFragment();

                    // Home clears all shortcut buttons.
                    if (currentScreen == GameScreen.HOME_MENU) {
                        actionButton2.setVisibility(View.GONE);
                        actionButton3.setVisibility(View.GONE);
                        dialogButton.setVisibility(View.GONE);
                        homeButton.setVisibility(View.GONE);
                    }
                    // Visibility depends on the new currentScreen, so the layout is rebuilt after
                    // it is set.
                    rearrangeViews();
                } finally {
                    --messageCount;
                }
            }
        };

        // when called from inside a running state change on the UI thread, run at once instead of queueing
        if (Looper.myLooper() == Looper.getMainLooper() && messageCount == 1) {
            // On the main thread inside exactly one running task, runOnUiThread runs the nested
            // task immediately. Calls from other threads, or at any other depth, are posted to run
            // after the current work.
            runOnUiThread(task);
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }

    }

    @Override
    public void onStatusChanged(final GameClient.ConnectionState newState, final GameClient.ConnectionState oldState) {
        // Going online leaves the home screen's demo room behind (its packets would reach the online client).
        if (gameClient.getPlayMode() == PlayMode.MULTI && localRoom != null)
            stopNetworking();
        // Maps each client connection state to a screen; states not listed leave the screen
        // unchanged.
        switch (newState) {
            case JOINED_GAME:
                // IGNORE still pushes the screen being left when shouldRecordHistory allows, but
                // the game screen itself is never pushed later, because it was reached by IGNORE.
                changeState(GameScreen.IN_GAME, NavigationAction.IGNORE);

                break;
            case CONNECTED_LOBBIES:
                changeState(GameScreen.LOBBY_BROWSER_MENU, NavigationAction.ADD_OR_BACK_TO_FIRST);

                break;
            case CONNECTED_GAME:
                GameScreen scr = currentScreen;
                // These screens stay open when the game connection is established
                if (!(scr == GameScreen.SELECTING_AVATAR || scr == GameScreen.CUSTOMIZE_AVATAR || scr == GameScreen.MANAGING_CUSTOM_SKINS || scr == GameScreen.UPLOAD_PREVIEW || scr == GameScreen.COLORING_NAME || scr == GameScreen.BLOB_COLOR || scr == GameScreen.SHOP_FRONT || scr == GameScreen.PLAYERS_MENU || scr == GameScreen.ACCOUNT_MENU || scr == GameScreen.PLAYER_MENU || scr == GameScreen.VIEWING_STATS || scr == GameScreen.VIEWING_ACHIEVEMENTS || scr == GameScreen.MY_CLAN || scr == GameScreen.CLAN_PERMISSIONS || scr == GameScreen.MEMBER_PERMISSIONS || scr == GameScreen.VIEWING_ARENA_HISTORY || scr == GameScreen.CLAN_WAR_HISTORY || scr == GameScreen.CLAN_BANS || scr == GameScreen.MAIL_LIST || scr == GameScreen.WRITE_MAIL || scr == GameScreen.READ_MAIL || scr == GameScreen.VIEWING_CLAN_HISTORY || scr == GameScreen.PLAYER_CLAN
                        || scr == GameScreen.OPTIONS_MENU || scr == GameScreen.LEADER_BOARDS_MENU || scr == GameScreen.DAILY_QUEST_MENU || scr == GameScreen.TEMP_BOOST_MENU || scr == GameScreen.BUY_COINS_MENU || scr == GameScreen.BUY_XP_BOOST_MENU || scr == GameScreen.BUY_CLAN_XP_BOOST_MENU || scr == GameScreen.BUY_MASS_BOOST_MENU || scr == GameScreen.BUY_AUTOCLICK || scr == GameScreen.BUY_PACK
                        || scr == GameScreen.BUY_PACK_HALLOWEEN || scr == GameScreen.BUY_PACK_XMAS || scr == GameScreen.BUY_PACK_VDAY //
                        || scr == GameScreen.PURCHASE_HISTORY || scr == GameScreen.SETTING_UP_ARENA || scr == GameScreen.SETTING_UP_CLANWAR || scr == GameScreen.CREATING_ARENA_TEAM || scr == GameScreen.MANAGING_TEAMS || scr == GameScreen.SELECTING_ARENA_TEAM || scr == GameScreen.TOURNEY || scr == GameScreen.BLOCKS || scr == GameScreen.MODERATORS
                        || scr == GameScreen.CLAN_HOUSE || scr == GameScreen.RECENT_PLAYERS || scr == GameScreen.BATTLE_ROYALE || scr == GameScreen.CLAN_RELATIONS || scr == GameScreen.MOD_MENU)) {
                    // The game menu replaces any other screen, going back to it if it is already
                    // in the history.
                    changeState(GameScreen.GAME_MENU, NavigationAction.ADD_OR_BACK_TO_FIRST);
                }

                // Chat switches to its connected state only when the game connection was just made
                // from connecting or joining a lobby, and only in multiplayer.
                if (oldState == GameClient.ConnectionState.CONNECTING_GAME || oldState == GameClient.ConnectionState.JOINING_LOBBY)
                    if (gameClient.getPlayMode() == PlayMode.MULTI)
                        chatFragment.onConnectedUi();

                // The on-screen controls are laid out again for the new game.
                gameNotifier.recalculateLayout();
                break;
            case CONNECTING_GAME:
                changeState(GameScreen.CONNECTING_GAME, NavigationAction.IGNORE);

                break;
            case CONNECTING_LOBBIES:
                changeState(GameScreen.CONNECTING_LOBBIES, NavigationAction.IGNORE);

                break;
            case JOINED_LOBBY:
                changeState(GameScreen.IN_LOBBY, NavigationAction.ADD);

                chatFragment.onReconnectedUi();

                break;
            case JOINING_GAME:
                changeState(GameScreen.JOINING_GAME, NavigationAction.IGNORE);

                break;
            case JOINING_LOBBY:
                changeState(GameScreen.JOINING_LOBBY, NavigationAction.IGNORE);

                break;
            case DISCONNECTED:
                changeState(GameScreen.HOME_MENU, NavigationAction.CLEAR);

                break;
            case RECONNECTING:
                changeState(GameScreen.RECONNECTING, NavigationAction.IGNORE);

                break;
        }
    }

    /**
     * null hides the status line; any other text shows it.
     */
    public void setStatusText(String text) {
        statusText.setVisibility(text == null ? View.GONE : View.VISIBLE);
        statusText.setText(text);
    }

    @Override
    public void onDataReceived(final String name, byte[] emojiBytes, Rank rank, int followerCount) {
        // The new name is recorded, then the account is refreshed.
        appState.setPlayerName(name);
        gameClient.refreshAccount(settings.loginTicket);
    }

    /**
     * Opens the pack screen for the own account.
     */
    public void openPackMenuAtDefault(Holiday halloween) {
        openPackMenu(halloween, -1);
    }

    /**
     * Handles game packets from the world. Reward packets are queued for popups and logged, XP_SET
     * is applied on the UI thread, and game over sets the requeue action; afterwards every packet
     * may play its sound.
     */
    @Override
    public void onPositionUpdate(GameWorld world, Packet packet, float nameCenterX, float nameTopY, float maxFollowers, float maxBelow, float radiusTopRight, float radiusTopLeft) {

        switch (packet.opCode) {
            case LEVEL_UP:
                // Queued for the level-up popup.
                queueId(((LevelUpPacket) packet).level);

                break;
            case EAT_CAKE:
                EatCake eatCake = (EatCake) packet;

                // low and high become the plasma and XP values of the cake popup; only low is
                // logged as a reward.
                queueAward(new IntPair(eatCake.low, eatCake.high));
                appState.logReward(RewardType.GENERIC_REWARD.toString(), eatCake.low);

                break;
            case TRICK:
                queueChat((Trick) packet);

                break;
            case XP_SET:
                XpSetPacket xpSetPacket = (XpSetPacket) packet;

                runOnUiThread(() -> applyGameSettings(xpSetPacket, world));
                break;
            case ARENA_RANK_ACHIEVED:
                ArenaRankAchievedPacket aps = (ArenaRankAchievedPacket) packet;

                // Only first place earns the arena reward. retryCount is the amount and subRank
                // the quantity, and the logged value is their product.
                if (aps.rank == 1) {
                    queueReward(new RewardEntry(RewardType.ARENA_REWARD, retryCount, aps.subRank, world.gameMode));
                    appState.logReward(RewardType.ARENA_REWARD.toString(), retryCount * aps.subRank);
                }

                break;
            case CLAN_WAR_WON:
                ClanWarWonPacket clanWarWonPacket = (ClanWarWonPacket) packet;

                // Example: a value of 100 becomes 200 when any player's name is in clanNames; the
                // break stops it from doubling more than once.
                int amount = clanWarWonPacket.clanId;

                for (game.Player player : world.players)
                    if (clanNames.contains(player.name)) {
                        amount *= 2;
                        break;
                    }

                queueReward(new RewardEntry(RewardType.CLAN_WAR_REWARD, amount, 1, world.gameMode));

                break;
            case PLASMA_REWARD:
                PlasmaRewardPacket rewardPacket = (PlasmaRewardPacket) packet;

                queueReward(new RewardEntry(RewardType.GENERIC_REWARD, rewardPacket.amount, rewardPacket.bonus, world.gameMode));
                // The logged value is amount times bonus.
                appState.logReward(RewardType.GENERIC_REWARD.toString(), rewardPacket.amount * rewardPacket.bonus);

                break;
            case END_MISSION:
                EndMissionPacket losePacket = (EndMissionPacket) packet;

                queueMission(new MissionResult(losePacket.missionId, losePacket.success, losePacket.rank, losePacket.xp, losePacket.time));
                appState.logMissionEnd(losePacket.missionId, losePacket.success);

                break;
            case DQ_SET:
            case DQ_COMPLETED:
                // Daily quest set and completion packets go to currentState.
                currentState.onPlayerStateChanged();
                break;
            case GAME_OVER:
                if (!gameClient.isSpectator) {
                    // showAmbient picks CHALLENGE; otherwise showLabels picks ARENA; otherwise,
                    // with only showTimer set, TEAM_ARENA is chosen. Spectators get no requeue
                    // action.
                    if (world.showTimer || world.showLabels)
                        showScreenOnUiThread(world.showAmbient ? ArenaType.CHALLENGE : (world.showLabels ? ArenaType.ARENA : ArenaType.TEAM_ARENA));
                    else if (world.gameMode == GameMode.BATTLE_ROYALE)
                        showScreenOnUiThread(ArenaType.BATTLE_ROYALE);
                }
        }

        // Sounds play only in game, with sound on, and while the activity is not paused.
        if (currentScreen == GameScreen.IN_GAME && settings.soundEnabled && !immersiveDisabled)
            effectRenderer.play(packet, nameCenterX, nameTopY, maxFollowers, maxBelow, radiusTopRight, radiusTopLeft);
    }

    /**
     * Clears activeEvent and stores the account to refresh, then opens the pack screen for the
     * holiday. Holidays not listed change only those two fields.
     */
    public void openPackMenu(Holiday eventType, int lastVersion) {
        activeEvent = null;
        lastSeenVersion = lastVersion;

        switch (eventType) {
            case HALLOWEEN:
                changeState(GameScreen.BUY_PACK_HALLOWEEN, NavigationAction.IGNORE);

                break;
            case XMAS:
                changeState(GameScreen.BUY_PACK_XMAS, NavigationAction.IGNORE);

                break;
            case VDAY:
                changeState(GameScreen.BUY_PACK_VDAY, NavigationAction.IGNORE);

                break;
        }
    }

    @Override
    public void onFlagChanged(final String name, boolean success) {
        if (success)
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogHelper.showMessage(MainActivity.this, getString(R.string.Information), name, getString(R.string.OK));
                }
            });
    }

    /**
     * forceUpdate is cleared whether the user rates or not.
     */
    public void showRatingDialog() {
        forceUpdate = false;
        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Love_Nebulous_)).setMessage(getString(R.string.Please_support_Nebulous_by_rating_it_)).setPositiveButton(getString(R.string.OK), (dialog, which) -> openPlayStore(dialog, which)).setNegativeButton(getString(R.string.No), null).show();
    }

    @Override
    public void onPlayerUpdate(final int playerId, PlayerState playerState, final arena.JoinResult joinResult) {
        // Successful joins are silent; every other result shows a toast.
        if (joinResult == arena.JoinResult.OK)
            return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, DisplayUtils.getJoinErrorMessage(joinResult, getResources()), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Single play over Bluetooth, hosting or joining.
     */
    public boolean isArenaSinglePlayer() {
        return gameClient.getPlayMode() == PlayMode.SINGLE && (bluetoothServer != null || bluetoothClient != null);
    }

    @Override
    public void onChallengeResult(final ChallengeStatus challengeStatus, String extraData, int id) {
        runOnUiThread(() -> showChallengeStatus(id, challengeStatus, extraData));
    }

    /**
     * Each queue method adds one entry and posts notifyUiRunnable once, which shows at most one
     * popup per queue.
     */
    public void queueAward(@SuppressWarnings("SameParameterValue") IntPair pair) {
        birthdayRewardQueue.add(pair);
        runOnUiThread(notifyUiRunnable);
    }

    /**
     * Single play over the LAN relay, hosting or joining.
     */
    public boolean isClanWarSinglePlayer() {
        return gameClient.getPlayMode() == PlayMode.SINGLE && (relayServer != null || lanClient != null);
    }

    @Override
    public void onIntChanged(String purchaseId, int accountId) {
        // A remove_ads purchase turns ads off when it is for the own account or has no account
        // (-1).
        if (purchaseId.startsWith("remove_ads"))
            if (accountId == -1 || accountId == account.getAccountId())
                adController.adsDisabled = true;

        final String message = getString(R.string.Purchase_Successful_) + " " + getString(R.string.You_may_need_to_reconnect_to_use_the_purchase_);

        // OK refreshes the account so the purchase applies.
        DialogHelper.showMessageWithAction(this, getString(R.string.Purchase_Successful_), message, getString(R.string.OK), (dialog, which) -> onConfirmRefresh(dialog, which));
    }

    public void queueMission(MissionResult missionResult) {
        commandQueue.add(missionResult);
        runOnUiThread(notifyUiRunnable);
    }

    @Override
    public void onClanWarNotification(GameWorld gameWorld) {
        final GameWorld world = gameWorld;
        runOnUiThread(() -> updateActionButton(world));
    }

    public void queueReward(RewardEntry rewardEntry) {
        pendingMessages.add(rewardEntry);
        runOnUiThread(notifyUiRunnable);
    }

    @Override
    public void onClosed() {
        runOnUiThread(this::showConnectionLost);
    }

    public void queueNotification(Invite invite) {
        pendingNotifications.add(invite);
        runOnUiThread(notifyUiRunnable);
    }

    @Override
    public void onReadyChanged(final boolean bool) {
        runOnUiThread(() -> setMenuButtonsVisible(bool));
    }

    /**
     * Accepts only messages where the own account id is the author or the second id. Each accepted
     * message is stored in audio, and those that no registered Matcher accepts are marked as
     * highlighted. Returns true for every accepted message.
     */
    @Override
    public boolean matches(int author, int timestamp, String trig) {
        if (timestamp != account.getAccountId() && author != account.getAccountId())
            return false;

        audio.addMessage(author, trig);

        boolean matched = false;

        // Every listener is asked, even after one has matched.
        for (Matcher listener : listeners)
            if (listener.matches(author, timestamp, trig))
                matched = true;

        if (!matched)
            audio.markHighlighted(author);

        return true;
    }

    public void queueEvent(ShopItem event) {
        pendingEvents2.add(event);
        runOnUiThread(notifyUiRunnable);
    }

    public void queueMessage(WinCondition dailyQuest) {
        dailyQuestQueue.add(dailyQuest);
        runOnUiThread(notifyUiRunnable);
    }

    @Override
    public void onTourneyStatus(final TourneyGoerStatus filter, int playerIndex, boolean field, boolean countdown) {
        runOnUiThread(() -> showTournamentStartMessage(filter, playerIndex));
    }

    @Override
    public void onBooleanChanged(boolean success) {
        // A successful change clears chat channels and the receive time, resets the game,
        // refreshes the account and notices, and records the account id in appState.
        if (success) {
            audio.clearChannels();
            lastReceivedTime.set(Long.MIN_VALUE);
            gameClient.resetCurrentGame();
            gameClient.refreshAccount(settings.loginTicket);
            loadAlerts(settings.loginTicket, null);
            appState.setAccountId(account.getAccountId());
        }
    }

    /**
     * Sets the birthday reward before the count, so showNotifications, which reads the count
     * first, sees a reward that matches it.
     */
    public void updateCounters(int count, int reward) {
        this.pendingBirthdayReward = reward;
        requestCounter2.set(count);
        runOnUiThread(notifyUiRunnable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The sign-in result is recognized by the request code AccountApi.port.
        if (requestCode == AccountApi.port)
            account.handleSignInResult(data);

        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The chat overlay closes first. Game and lobby screens disconnect or confirm, home leaves the
     * activity, and other screens pop the history or go home when it is empty.
     */
    @Override
    public void onBackPressed() {
        if (chatFragment.isVisible()) {
            hideChatFragment();
            return;
        }

        switch (currentScreen) {
            case GAME_MENU:
            case CONNECTING_GAME:
                // While the connection is not established, Back disconnects, or goes home when
                // already disconnected. In a joined or connected game it asks for confirmation
                // first.
                if (gameClient.getConnectionState() != GameClient.ConnectionState.JOINED_GAME && gameClient.getConnectionState() != GameClient.ConnectionState.CONNECTED_GAME) {
                    if (gameClient.getConnectionState() == GameClient.ConnectionState.DISCONNECTED)
                        changeState(GameScreen.HOME_MENU, NavigationAction.CLEAR);
                    else
                        stopVoice(true);
                } else
                    new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Are_You_Sure_)).setMessage(getString(R.string.Leave_Game)).setPositiveButton(getString(R.string.Yes), (dialog, which) -> onGameModeConfirmed(dialog, which)).setNegativeButton(getString(R.string.No), null).show();

                break;
            case CONNECTING_LOBBIES:
            case LOBBY_BROWSER_MENU:
                if (gameClient.getConnectionState() != GameClient.ConnectionState.DISCONNECTED)
                    stopVoice(true);
                else
                    changeState(GameScreen.HOME_MENU, NavigationAction.CLEAR);

                break;
            case IN_LOBBY:
                gameClient.leaveLobby();

                // Leaving a lobby also switches off lobby voice.
                if (dataStore.getProfile() == ChannelType.LOBBY)
                    dataStore.setState(ListeningState.OFF, ChannelType.LOBBY);

                break;
            case HOME_MENU:
                // All fragments are removed before the activity handles Back itself.
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                super.onBackPressed();
                break;
            case ACCOUNT_MENU:
                // Back is ignored on the account screen while an account task is running;
                // otherwise it falls through to the history.
                if (account.busy)
                    break;
                //noinspection fallthrough
            default:
                if (backStack.empty())
                    changeState(GameScreen.HOME_MENU, NavigationAction.CLEAR);
                else
                    changeState(backStack.pop(), NavigationAction.GOING_BACK);

                break;
        }
    }


    @Override
    public void onClick(View view) {

        // The emote button pages through emotes 30 at a time. Presses show offsets 0, 30 and 60;
        // the icon turns to x at 60, since 60 + 30 reaches 87; the next press reaches 90 and hides
        // the grid.
        if (view == chatButton) {
            if (emoteGrid.getVisibility() != View.VISIBLE) {
                emoteAdapter.pageOffset = 0;
                emoteAdapter.notifyDataSetChanged();
                emoteGrid.setVisibility(View.VISIBLE);
                chatButton.setImageResource(R.drawable.right);
            } else {
                emoteAdapter.pageOffset += 30;
                if (emoteAdapter.pageOffset < 0 || emoteAdapter.pageOffset >= 87) {
                    emoteAdapter.pageOffset = 0;
                    emoteGrid.setVisibility(View.GONE);
                    chatButton.setImageResource(R.drawable.emote_icon);
                } else {
                    emoteAdapter.notifyDataSetChanged();
                    if (emoteAdapter.pageOffset + 30 >= 87)
                        chatButton.setImageResource(R.drawable.x);
                    else
                        chatButton.setImageResource(R.drawable.right);
                }
            }
        } else {
            // A click on any other registered view closes the emote grid.
            emoteGrid.setVisibility(View.GONE);
            chatButton.setImageResource(R.drawable.emote_icon);
        }

        if (view == accoladeButton)
            gameClient.showAccolades();

        // The 2D/3D toggle is saved at once and the button text is redrawn.
        if (view == actionButton) {
            settings.use3DMode = !settings.use3DMode;
            SharedPreferences savedSettings = getPreferences(MODE_PRIVATE);
            settings.save(savedSettings.edit());
            rearrangeViews();
        }

        // backButton (ibMessages) opens the chat overlay and clears its indicators.
        if (view == backButton) {
            getFragmentManager().beginTransaction().show(chatFragment).commitAllowingStateLoss();
            chatFragment.refreshMessages();
            chatFragment.clearUnread();
            chatFragment.updateChatModeUi();
            for (ImageView iv : iconViews)
                iv.setVisibility(View.INVISIBLE);
            this.lastSignalLevel = null;
            bottomBar.setVisibility(View.GONE);
        }

        if (view == menuButton)
            this.changeState(GameScreen.MAIL_LIST, NavigationAction.ADD);

        if (view == actionButton2) {
            PlayerListFragment.currentTab = PlayerListFragment.PlayerListTab.CLAN_WAR;
            this.changeState(GameScreen.PLAYERS_MENU, NavigationAction.ADD);
        }

        if (view == backButton2) {
            this.changeState(GameScreen.MOD_MENU, NavigationAction.ADD_OR_BACK_TO_FIRST);
        }

        if (view == actionButton3) {
            final MainActivity mainActivity = this;
            new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string._1v1_Challenge_))
                .setMessage(TimeUtil.format(getString(R.string.__has_challenged_you_to_a_1v1_match_), this.lastMessage) + "\n" + getString(R.string.Account_ID) + " " + this.accountId)
                .setPositiveButton(getString(R.string.Accept), (dialog, which) -> mainActivity.acceptInvitation(dialog, which)).setNegativeButton(getString(R.string.Decline), (dialog, which) -> mainActivity.declineInvitation(dialog, which))
                .show();
        }

        if (view == dialogButton)
            this.showGameInvitation();

        // The requeue button acts on the last arena type set by setMainMode, then hides itself.
        if (view == homeButton) {
            switch (this.arenaMode) {
                case ARENA:
                    this.changeState(GameScreen.SETTING_UP_ARENA, NavigationAction.ADD);
                    break;
                case TEAM_ARENA:
                    gameClient.resendTeamArenaQueue();
                    break;
                case CHALLENGE:
                    GameWorld game = gameClient.getCurrentGame();
                    // The rematch challenge reuses the finished game's ranked flag, capacity and
                    // ultra mode.
                    gameClient.sendChallenge(ChallengeType.CHALLENGE, accountId, game.ranked, ServerCapacity.fromCount(game.multiplier), game.gameMode == GameMode.FFA_ULTRA, false);
                    break;
                case BATTLE_ROYALE:
                    changeState(GameScreen.BATTLE_ROYALE, NavigationAction.ADD);
                    break;
                default:
                    break;
            }
            homeButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The controller is given the new view size after a rotation or resize.
        if (this.gameNotifier != null)
            this.gameNotifier.setViewSize(gameView.getWidth(), gameView.getHeight());

        rearrangeViews();


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Marks the start time before anything else runs.
        TimeUtil.setStartTime(System.nanoTime());

        // Replaces the main thread's policy with one that permits network access on it.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitNetwork().build());

        // Devices with less than 256,000,000 bytes of total memory use low-resolution mode.
        GameView.lowResMode = getMemoryInfo().totalMem < 256000000L;

        if (FacebookSdk.isInitialized())
            FacebookSdk.setAutoLogAppEventsEnabled(false);

        //Init client listener
        this.appState.attach(this);

        //Set up settings (this will load them)
        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        // Settings are loaded before the views and helpers that read them are set up, and before
        // super.onCreate.
        settings.load(sp, this);
        settings.loadFriendlyNames(sp);
        applyLocale();

        // Saved custom images are loaded into GameView's static fields for drawing.
        GameView.primarySkin = settings.loadSkinImage(this, sp, 1);
        GameView.secondarySkin = settings.loadSkinImage(this, sp, 2);
        GameView.petImage1 = settings.loadPetImage(this, sp, 1);
        GameView.petImage2 = settings.loadPetImage(this, sp, 2);
        GameView.particleImage = settings.loadParticleImage(this, sp);

        this.blockedNames = new HashSet<>();
        //Set up image cache
        this.imageCache = new BitmapCache(this.account, this.getResources(), settings.loadCachedSkins(this));

        // Google sign-in is prepared before the account is used.
        this.account.initGoogleSignIn(this);

        //Set up game controller
        this.gameNotifier.attach(this);

        // The sound player is set up with the loaded settings.
        this.effectRenderer.init(this, settings);

        this.connectivityWatcher.connect(this);

        //Set up ad controller
        this.adController.setContext(this, this.getApplication());

        // The display is kept so tilt input and orientation locking can read its rotation.
        this.display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        gameView = findViewById(R.id.gvMain);
        statusText = findViewById(R.id.tvStatus);
        backButton = findViewById(R.id.ibMessages);
        chatButton = findViewById(R.id.ibEmotesRight);
        accoladeButton = findViewById(R.id.ibAccolade);
        actionButton = findViewById(R.id.b3D);
        emoteGrid = findViewById(R.id.gvEmotes);
        menuButton = findViewById(R.id.ibMail);
        actionButton2 = findViewById(R.id.ibClanWarAlert);
        actionButton3 = findViewById(R.id.ibChallengeAlert);
        dialogButton = findViewById(R.id.ibGameInvite);
        homeButton = findViewById(R.id.ibRequeue);
        mainLayout = findViewById(R.id.rlChat);
        chatButtonLayout = findViewById(R.id.rlChatButton);
        bottomLayout = findViewById(R.id.rlMail);
        voiceChatStatusIcon = findViewById(R.id.ivVoiceChatStatus);
        bottomBar = findViewById(R.id.llNavButtons);
        bannerImage = findViewById(R.id.ivNewMail);
        regionSpinner = findViewById(R.id.sSpectate);
        avatarView = findViewById(R.id.ivChatGame);
        chatClanIcon = findViewById(R.id.ivChatClan);
        alertIcon = findViewById(R.id.ivChatPM);
        chatGroupIcon = findViewById(R.id.ivChatGroup);
        chatSystemIcon = findViewById(R.id.ivChatSystem);
        backButton2 = findViewById(R.id.ibModMenuFloating);
        backButton2.setVisibility(View.GONE);
        // The indicator order here is the order onClick and hideChatFragment clear them in.
        iconViews = new ImageView[]{avatarView, chatClanIcon, alertIcon, chatSystemIcon, chatGroupIcon};

        backButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        chatButton.setOnLongClickListener(this);
        accoladeButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        backButton2.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        gameView.setOnTouchListener(this);
        actionButton2.setOnClickListener(this);
        actionButton3.setOnClickListener(this);
        dialogButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        this.emoteAdapter = new EmoteAdapter(this);
        this.emoteGrid.setAdapter(this.emoteAdapter);

        // The chat fragment is declared in the layout, so it exists after setContentView.
        chatFragment = (GameChatFragment) getFragmentManager().findFragmentById(R.id.fGameChat);
        lobbyFragment = null;

        // The spinner starts with a single Spectating row, and selectedIds stays empty until the
        // first touch rebuilds both.
        this.adapter = new ArrayAdapter<>(this, R.layout.spinner_item);
        selectedIds = new ArrayList<>();
        this.adapter.add(MainActivity.this.getString(R.string.Spectating));
        regionSpinner.setAdapter(this.adapter);
        regionSpinner.setSelection(0);

        final MainActivity activity = this;
        regionSpinner.setOnTouchListener((v, event) -> activity.onPlayerSpinnerTouch(v, event));

        regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // A position with no id in selectedIds, such as the initial row before any touch,
                // throws; the spectate target then falls back to -1.
                try {
                    gameClient.setSpectateTarget(selectedIds.get(position));
                } catch (Exception e) {
                    gameClient.setSpectateTarget(-1);
                }
                MainActivity.this.rearrangeViews();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        actionButton2.setVisibility(View.GONE);
        actionButton3.setVisibility(View.GONE);
        dialogButton.setVisibility(View.GONE);
        homeButton.setVisibility(View.GONE);
        for (ImageView iv : iconViews)
            iv.setVisibility(View.INVISIBLE);

        // Stick radius and size come from the saved settings.
        this.gameNotifier.setStickRadius(settings.stickSize);
        this.gameNotifier.setStickSize(settings.stickMargin);
        gameView.setGameController(this.gameNotifier);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Chat starts closed, with the navigation bar visible.
        hideChatFragment();
        try {
            this.appVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (Exception ex) {
            // A fixed fallback string is used when the package info cannot be read.
            this.appVersion = "1.0f.0.0f";
            Logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
        // A signed-in account from the last session is recorded in appState.
        int savedAccountId = this.account.getAccountId();
        if (savedAccountId != -1)
            this.appState.setAccountId(savedAccountId);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Runs the full teardown even when no idle timer fired.
        onIdleTimeout();

        this.gameClient.dispose();
        this.audio.detach();
        this.adController.destroyAds();
        this.account.shutdown();
        this.gameNotifier.destroy();
        this.effectRenderer.release();
        this.connectivityWatcher.disconnect();
        this.billingManager.close();
        refreshClanLink();
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Input goes to the controller first, and the activity handles only what the controller
        // does not consume.
        return this.gameNotifier.handleTouchEvent(event) || super.onGenericMotionEvent(event);
    }

    @Override
    public void onInterstitialDismissed() {
        this.runOnUiThread(MainActivity.this::resetInviteState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return this.gameNotifier.handleKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return this.gameNotifier.handleKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    /**
     * A long press on the emote button applies the client's pending limit.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v == chatButton) {
            this.gameClient.applyPendingLimit();
            return true;
        }
        return false;
    }

    /**
     * Saves the voice state and switches it off, detaches every listener, then tears down or
     * schedules a teardown, and finally pauses the view, ads and Wi-Fi locks.
     */
    @Override
    protected void onPause() {
        Logger.log(Level.INFO, "OnPause");

        try {
            screenType = dataStore.getProfile();
            connectionState = dataStore.setState(ListeningState.OFF, screenType);
            chatFragment.onActivityPaused();

            gameClient.gameListeners.remove(this);
            gameClient.chatListeners.remove(this);
            gameClient.clanWarListeners.remove(this);
            gameClient.statusListeners.remove(this);
            gameClient.friendChatListeners.remove(this);
            gameClient.preferenceListeners.remove(this);
            gameClient.arenaListeners.remove(this);
            gameClient.challengeListeners.remove(this);
            gameClient.inviteListeners.remove(this);
            gameClient.tourneyListeners.remove(this);
            this.pendingEvents.removeListener(this);

            if (this.settings.controlMode == ControlMode.TILT)
                this.unregisterSensors();

            // Teardown is skipped when bluetoothMenuOpen or inGame was set, which happens before
            // the Bluetooth prompt or a permission request from those screens.
            if (!bluetoothMenuOpen && !inGame) {

                // Single play is only paused.
                if (this.gameClient.getPlayMode() == PlayMode.SINGLE) {
                    cleanupIfIdle();
                } else {

                    // A long timer is used while an account task or purchase runs, while connected
                    // online after an ad or with delayed disconnect on, or while a resume hint for
                    // the game menu, avatar or options is set.
                    boolean shouldUseLongIdleTimer = this.account.busy
                            || (this.gameClient.getNetworkState() == ConnectionState.CONNECTED
                            && !this.gameClient.isOffline()
                            && (this.adShown || this.settings.delayDisconnect))
                            || inGameMenu
                            || customizingAvatar
                            || isBusy
                            || this.connectivityWatcher.isPurchaseInProgress();

                    if (!shouldUseLongIdleTimer) {

                        // Without a reason to wait, the app goes home and tears down at once.
                        changeState(GameScreen.HOME_MENU, NavigationAction.CLEAR);
                        onIdleTimeout();

                    } else {
                        // The default is 15 s and extraConnectionTime gives 3 min. During a
                        // purchase or account task the delay is 60 s. Otherwise the first match
                        // among these applies: connected 75 s, non-skippable ad 45 s, video ad 35
                        // s, static ad 25 s, dialog 30 s, then menu, avatar or busy 60 s.
                        long disconnectDelay = 15000;
                        if (settings.extraConnectionTime)
                            disconnectDelay = 180000;
                        else if (!this.connectivityWatcher.isPurchaseInProgress() && !this.account.busy) {
                            if (this.connected)
                                disconnectDelay = 75000;
                            else if (this.adShown && (this.adController.getAdType() == AdType.MOPUB_NOSKIP || this.adController.getAdType() == AdType.AOL_NOSKIP))
                                disconnectDelay = 45000;
                            else if (this.adShown && (this.adController.getAdType() == AdType.MOPUB_VIDEO || this.adController.getAdType() == AdType.AOL_VIDEO))
                                disconnectDelay = 35000;
                            else if (this.adShown && (this.adController.getAdType() == AdType.MOPUB_STATIC || this.adController.getAdType() == AdType.AOL_STATIC))
                                disconnectDelay = 25000;
                            else if (this.dialogShown)
                                disconnectDelay = 30000;
                            else if (inGameMenu || customizingAvatar || isBusy)
                                disconnectDelay = 60000;
                        } else
                            disconnectDelay = 60000;

                        this.scheduleIdleTimer(disconnectDelay);
                    }
                }
            }
            this.gameView.onPause();
            this.adController.onPause();
            this.isHostingGame();
            releaseWifiLocks();
            super.onPause();
        } finally {
            // Set in finally so that changeState, sounds and immersive mode stop even if the pause
            // steps throw.
            immersiveDisabled = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the voice request is handled; requests made by askPermission use code 0 and are not
        // handled here.
        if (requestCode == REQUEST_PERMISSION_VOICE_CHAT) {

            // A cancelled request (empty results) counts as denied.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this.getApplicationContext(), getString(R.string.Other_players_will_not_be_able_to_hear_you_), Toast.LENGTH_LONG).show();
                return;
            }

            // A granted permission turns voice ON for the lobby channel in a lobby, or for the
            // chat fragment's channel otherwise, with the stored PM target.
            gameClient.sendVoiceControl(ListeningState.ON, currentScreen == GameScreen.IN_LOBBY ? ChannelType.LOBBY : this.chatFragment.getCurrentChannel(), this.lastSelectedPosition);
        }
    }

    @Override
    protected void onResume() {
        Logger.log(Level.INFO, "OnResume");
        immersiveDisabled = false;
        super.onResume();
        // Cancels a pending idle teardown, so returning within the delay keeps the connection.
        cancelIdleTimer();

        gameView.onResume();
        adController.onForeground(getApplication());
        gameNotifier.recalculateLayout();

        // Returning from a purchase moves from the buy screen to the screen that follows it.
        if (this.connectivityWatcher.isPurchaseInProgress()) {
            connectivityWatcher.clearPurchaseInProgress();

            switch (currentScreen) {
                case BUY_SPINS: {
                    changeState(GameScreen.WHEEL, NavigationAction.ADD_OR_BACK_TO_FIRST);
                    break;
                }
                case BUY_COINS_MENU: {
                    changeState(GameScreen.SHOP_FRONT, NavigationAction.ADD_OR_BACK_TO_FIRST);
                    break;
                }
                case BUY_PACK_HALLOWEEN:
                case BUY_PACK_XMAS:
                case BUY_PACK_VDAY: {
                    // If lastSeenVersion is -1 or equals the own account id, the own account is
                    // refreshed with the login ticket. Otherwise that account is refreshed.
                    int lastGroupID = lastSeenVersion;
                    if ((lastGroupID != -1) && (lastGroupID != this.account.getAccountId()))
                        gameClient.refreshAccountById(lastSeenVersion);
                    else
                        gameClient.refreshAccount(settings.loginTicket);
                    changeState(GameScreen.BUY_PACK, NavigationAction.ADD_OR_BACK_TO_FIRST);
                    break;
                }
                case BUY_PLASMA_BOOST_MENU: {
                    changeState(GameScreen.BUY_PLASMA_BOOST_MENU, NavigationAction.ADD_OR_BACK_TO_FIRST);
                    break;
                }
            }
        } else if (customizingAvatar) changeState(GameScreen.CUSTOMIZE_AVATAR, NavigationAction.ADD);
        else if (isBusy) changeState(GameScreen.OPTIONS_MENU, NavigationAction.ADD);
        else if (bluetoothMenuOpen) changeState(GameScreen.BLOWTOOTH, NavigationAction.ADD);
        else if (inGame) changeState(GameScreen.SETTING_UP_SP, NavigationAction.ADD);
        else if (connected) {
            // takeBoostReward hands out the boost earned from the ad. With a boost the game menu
            // opens; without one the temporary boost screen opens.
            PowerType boostPrize = adController.takeBoostReward();
            gameClient.setAuthSeed(boostPrize);

            if (boostPrize != null) {
                changeState(GameScreen.GAME_MENU, NavigationAction.ADD_OR_BACK_TO_FIRST);
            } else
                changeState(GameScreen.TEMP_BOOST_MENU, NavigationAction.ADD_OR_BACK_TO_FIRST);
        } else if (account.busy || accountMenuOpen)
            changeState(GameScreen.ACCOUNT_MENU, NavigationAction.ADD);
        else if ((gameClient.getNetworkState() == ConnectionState.CONNECTED) || (gameClient.getPlayMode() == PlayMode.SINGLE)) {
            // If the session was not cleaned up, the current connection state is replayed through
            // onStatusChanged to pick the screen.
            if (!cleanupDone) {
                GameClient.ConnectionState oldState = gameClient.getConnectionState();
                onStatusChanged(oldState, oldState);
            } else {
                // A cleaned-up offline session goes home. An online one shows PAUSED and the game
                // menu.
                if (gameClient.isOffline()) {
                    clearGameState();
                    changeState(GameScreen.HOME_MENU, NavigationAction.CLEAR);
                } else {
                    setStatusText(getString(R.string.PAUSED));
                    changeState(GameScreen.GAME_MENU, NavigationAction.ADD);
                }
            }
        } else changeState(GameScreen.HOME_MENU, NavigationAction.ADD);

        hideChatFragment();

        rearrangeViews();

        //Re-enable voice chat if connected to multiplayer
        ChannelType ui = chatFragment.getCurrentChannel();
        // Voice saved in onPause is restored only while connected to a game, and only if the
        // channel or state differs.
        if ((gameClient.getConnectionState() == GameClient.ConnectionState.CONNECTED_GAME) && ((ui != screenType) || (dataStore.stateFor(ui) != connectionState))) {
            dataStore.setState(connectionState, screenType);
            chatFragment.updateVoiceIcon();
        }
        // The saved voice state is cleared after use, so a later resume does not restore it again.
        connectionState = ListeningState.OFF;
        screenType = ChannelType.GAME;

        try {
            // Immersive mode is put back whenever the system bars reappear.
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this::refreshAfterLobbyChange);
        } catch (Exception e) {
            //Suppress, we don't care if this doesn't work.
        }
        applyImmersiveMode();

        // All resume hints are cleared after they have been used above.
        accountMenuOpen = false;
        inGameMenu = false;
        customizingAvatar = false;
        isBusy = false;
        dialogShown = false;
        bluetoothMenuOpen = false;
        inGame = false;
        connected = false;


        //Configure game listener
        gameClient.gameListeners.add(this);
        // Listeners removed in onPause are added back, so callbacks reach this activity only while
        // it is resumed.
        gameClient.chatListeners.add(this);
        gameClient.clanWarListeners.add(this);
        gameClient.statusListeners.add(this);
        gameClient.friendChatListeners.add(this);
        gameClient.preferenceListeners.add(this);
        gameClient.arenaListeners.add(this);
        gameClient.challengeListeners.add(this);
        gameClient.inviteListeners.add(this);
        gameClient.tourneyListeners.add(this);

        //Configure events
        pendingEvents.addListener(this);

        // Tilt control listens to the accelerometer while resumed.
        if (settings.controlMode == ControlMode.TILT) registerSensors();
        gameClient.startScheduler();

        //Special hat once on day 91 of the year
        if (!aprilFoolsShown) {
            // The hat index is applied only on the calendar day numbered 91 in the default time
            // zone, and at most once per activity.
            calendar = new GregorianCalendar(TimeZone.getDefault());
            calendar.setTime(new Date());
            if (calendar.get(Calendar.DAY_OF_YEAR) == 91) {
                settings.blobConfig.hat = Hat.fromIndex(7);
                aprilFoolsShown = true;
            }
        }
        // Wi-Fi locks are held while resumed and released in onPause.
        acquireWifiLocks();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Tilt input is read relative to the current display rotation.
        this.gameNotifier.handleTiltSensor(event, this.display.getRotation());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Push broadcasts are received only between onStart and onStop.
        LocalBroadcastManager.getInstance(this).registerReceiver(networkReceiver, new IntentFilter("PUSH_NOTIFICATION"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(networkReceiver);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches the controller does not consume fall back to the activity's own handling.
        if (this.gameNotifier.handleTouchEvent(event))
            return true;
        return super.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
            applyImmersiveMode();
    }

    @Override
    public void onReady() {
        // Clears the Bluetooth hint, then joins on the UI thread.
        bluetoothMenuOpen = false;
        runOnUiThread(this::joinSelectedGame);
    }

    public void queueId(int uid) {
        levelUpQueue.add(uid);
        this.runOnUiThread(notifyUiRunnable);
    }

    public void queueChat(Trick message) {
        // With in-game chat off, trick popups are dropped and not queued.
        if (!settings.inGameChatEnabled) return;

        pendingChats.add(message);
        this.runOnUiThread(notifyUiRunnable);
    }

    @Override
    public void onVoiceData(byte[] data, int length) {
        // Incoming voice data is handed to the audio pipeline.
        dataStore.enqueue(data, length);
    }

    /**
     * Clears chat, timestamps and voice, then resets every custom cosmetic, the alias style, all
     * boosts and ad removal to their defaults before resetting appState.
     */
    @Override
    public void onReset() {
        audio.clearChannels();
        resetTimestamps();

        stopVoice(true);

        settings.blobConfig.useCustomSkin = false;
        settings.blobConfig.useCustomSkin2 = false;
        settings.blobConfig.customParticleID = 0;
        settings.blobConfig.customSkinID = 0;
        settings.blobConfig.multiskinPeriod = 0.0f;
        settings.blobConfig.useCustomPet1 = false;
        settings.blobConfig.customSkinID2 = 0;
        settings.blobConfig.useCustomPet2 = false;
        settings.blobConfig.customPet1ID = 0;
        settings.blobConfig.useCustomParticle = false;
        settings.blobConfig.customPet2ID = 0;
        settings.playerAliasFont = Theme.DEFAULT;
        settings.playerAliasAnimation = ItemEffect.NONE;
        GameView.primarySkin = null;
        GameView.secondarySkin = null;
        GameView.petImage1 = null;
        GameView.petImage2 = null;
        GameView.particleImage = null;
        settings.clickType = Mode.NORMAL;
        settings.clickExpirationMS = -1;
        settings.xpMultiplier = 1;
        settings.xpMultiplierExpirationMS = -1;
        settings.massBoost = 0;
        settings.massBoostExpirationMS = -1;
        this.adController.adsDisabled = false;

        appState.reset();
    }


    /** A friend's chat message is shown to the player wherever they are. */
    @Override
    public void onFriendChat(int accountId, String name, String message) {
        // The toast shows the sender's name followed by the message.
        runOnUiThread(() -> showToast(name + ": " + message, Toast.LENGTH_LONG));
    }

    /**
     * Cancels the previous toast so only the latest one shows, then hides the chat keyboard.
     */
    public void showToast(String text, int duration) {
        if (this.toast != null)
            toast.cancel();

        this.toast = Toast.makeText(this, text, duration);
        this.toast.show();

        this.chatFragment.hideKeyboard();
    }

    /**
     * SIGN_IN opens the account menu.
     */
    public void showSignInDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(getString(R.string.Information));
        builder.setMessage(getString(R.string.Not_signed_in_));
        builder.setPositiveButton(getString(R.string.SIGN_IN), this::onAddAccountClicked);
        builder.setNegativeButton(getString(R.string.CANCEL), null);

        builder.show();
    }

    @Override
    public void onStateChange(ListeningState current, ChannelType upstream) {
        // Voice state changes are applied on the UI thread.
        runOnUiThread(() -> updateChatFragment(current, upstream));
    }

    /**
     * True if any nullable lobby filter is set. Also true when the own account is in ignoredIds
     * while the hidden-only filter is on.
     */
    public boolean hasLobbyFilters() {
        // Also true when the own account is in ignoredIds and the hidden-only filter is on.
        return
                (gameMode != null)
                        || (sizeFilter != null)
                        || (mayhemFilter != null)
                        || (minPlayerCountFilter != null)
                        || (maxPlayerCountFilter != null)
                        || (splitPreferenceFilter != null)
                        || (allowClickFilter != null)
                        || (allowMassBoostFilter != null)
                        || (allowRecombineFilter != null)
                        || (this.gameClient.ignoredIds.contains(this.account.getAccountId()) && hiddenOnlyFilter);
    }

    /**
     * Listens on the app's Bluetooth UUID and hosts localRoom. The receiver stops the server when
     * Bluetooth turns off and listens again when it turns on; stopNetworking unregisters it.
     */
    public BluetoothServer startBluetoothServer(final BluetoothAdapter bt) {
        bluetoothServer = new BluetoothServer(bt, requestCounter, localRoom);
        bluetoothServer.listen(DisplayUtils.APP_UUID, this);

        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        bluetoothReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                final String action = intent.getAction();
                if (action == null) return;

                if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF: {
                            bluetoothServer.stop();
                            break;
                        }
                        case BluetoothAdapter.STATE_ON: {
                            bluetoothServer.listen(DisplayUtils.APP_UUID, MainActivity.this);
                            break;
                        }
                    }
                }
            }
        };
        registerReceiver(bluetoothReceiver, filter);

        return bluetoothServer;
    }

    /**
     * Shows the warning at most once; see isLoadingMore.
     */
    public void showPoorConnectionWarning() {
        if (this.isLoadingMore) {
            isLoadingMore = false;
            DialogHelper.show(this, getString(R.string.Warning), getString(R.string.poor_connection_quality_warning), getString(R.string.OK));
        }
    }

    /**
     * Hosts localRoom on the LAN. The host name is the Bluetooth adapter's name, or Build.MODEL
     * without an adapter, and the value 27900 is passed to the relay. Any failure is logged and
     * gives null.
     */
    public RelayServer startLanHost() {
        try {
            InetAddress inetAddress = DisplayUtils.getLocalIpAddress();
            String localIP = inetAddress.getHostAddress();
            String localIP2 = getHostAddressString(inetAddress);
            BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();

            relayServer = new RelayServer(requestCounter, localRoom, bta == null ? Build.MODEL : bta.getName(), localIP, localIP2, 27900);
            relayServer.start2(this);

        } catch (Exception ex) {
            Logger.log(Level.SEVERE, ex.getMessage(), ex);
            return null;
        }
        return relayServer;
    }

    /**
     * Blocks online play while a ban is active. Example: 90 s left shows ceil(1.5) = 2 minutes.
     * Once the time has passed, bannedUntil is reset to -1.
     */
    public boolean checkRateLimit() {
        if ((this.bannedUntil > 0) && (gameClient.getPlayMode() != PlayMode.SINGLE)) {
            if (System.currentTimeMillis() < bannedUntil) {
                showToast(getString(R.string.You_cannot_play_for_x_minutes_, (int) Math.ceil((bannedUntil - System.currentTimeMillis()) / 60000.0f)), Toast.LENGTH_LONG);

                stopVoice(true);

                return true;
            }
            bannedUntil = -1;
        }
        return false;
    }

    /**
     * Steps a channel's voice state: OFF requests LISTENING (after an optional warning), LISTENING
     * requests ON (needing the record permission), and ON requests OFF.
     */
    public void toggleVoiceChat(final ChannelType position) {
        if (position == null)
            return;

        switch (dataStore.stateFor(position)) {
            case OFF: {
                // When the warning is switched off, the request goes straight to promptAccountId.
                if (settings.dontShowVoiceChatWarning) {
                    promptAccountId(ListeningState.LISTENING, position);
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.Warning))
                        .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int id) {
                                promptAccountId(ListeningState.LISTENING, position);
                            }
                        })
                        .setNegativeButton(getString(R.string.CANCEL), null);

                LinearLayout linearLayout = new LinearLayout(this);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                TextView textView = new TextView(this);
                textView.setTextColor(getResources().getColor(R.color.text_white));
                textView.setText(getString(R.string.voice_chat_prompt));
                CheckBox checkBox = new CheckBox(this);
                checkBox.setText(getString(R.string.Dont_show_again));
                checkBox.setChecked(false);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The checkbox updates the setting as soon as it is toggled, even if the
                        // dialog is then cancelled.
                        settings.dontShowVoiceChatWarning = isChecked;
                    }
                });
                linearLayout.addView(textView);
                linearLayout.addView(checkBox);

                builder.setView(linearLayout);
                AlertDialog dialog = builder.create();
                dialog.show();
                break;
            }

            case LISTENING: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int hasPermission = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
                    if (hasPermission == PackageManager.PERMISSION_GRANTED) {
                        gameClient.sendVoiceControl(ListeningState.ON, position, lastSelectedPosition);
                    } else {
                        if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO))
                            Toast.makeText(this, getString(R.string.Allow_permission_to_enable_voice_recording_), Toast.LENGTH_LONG).show();

                        // 54689 equals REQUEST_PERMISSION_VOICE_CHAT, so a grant is handled by
                        // onRequestPermissionsResult, which then sends ON.
                        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 54689);
                    }
                } else {
                    gameClient.sendVoiceControl(ListeningState.ON, position, lastSelectedPosition);
                }
                break;
            }

            case ON: {
                gameClient.sendVoiceControl(ListeningState.OFF, position, lastSelectedPosition);
                break;
            }
        }
    }

    /**
     * Long.MIN_VALUE marks both times as unset.
     */
    public void resetTimestamps() {
        lastSentTime.set(Long.MIN_VALUE);
        lastReceivedTime.set(Long.MIN_VALUE);
    }

    /**
     * Stops the local room and every Bluetooth, relay and LAN link, setting each to null, so a
     * repeated call does nothing.
     */
    public void stopNetworking() {
        if (this.localRoom != null) {
            localRoom.stop(true, true);
            localRoom = null;
        }

        if (this.bluetoothReceiver != null) {
            unregisterReceiver(bluetoothReceiver);
            bluetoothReceiver = null;
        }
        if (this.bluetoothServer != null) {
            bluetoothServer.stop();
            bluetoothServer = null;
        }
        if (this.bluetoothClient != null) {
            bluetoothClient.disconnect();
            bluetoothClient = null;
        }
        if (this.relayServer != null) {
            relayServer.stop();
            relayServer = null;
        }
        if (this.lanClient != null) {
            lanClient.stop();
            lanClient = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void applyImmersiveMode() {
        // Adds the hide-navigation, fullscreen and sticky immersive flags to the current system UI
        // flags on versions that support them, and does nothing while paused.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) && (!immersiveDisabled)) {
            try {
                int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

                getWindow().getDecorView().setSystemUiVisibility(uiOptions);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } catch (Exception e) {
                Logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }

    /**
     * Each host gets its own packet built from a fresh copy of the stats. The UI update and the
     * game menu's session stats come only in single play, and only for the local player (its id
     * equals the player id the game gave this client).
     */
    @Override
    public void onTeamUpdate(final Player me, GameLoop sp, boolean created) {
        // prevTeamSize holds me.playerId, which is compared with the client's player id below.
        final MatchSettings toAPI = new MatchSettings(me.stats);
        final int prevTeamSize = me.playerId;

        if (this.bluetoothServer != null) {
            PlayerSessionStatsPacket statsPacket = new PlayerSessionStatsPacket(-1, -1, new MatchSettings(toAPI), "", me.client.version);
            bluetoothServer.sendTo(statsPacket.serialize(new PacketWriter()), me.client);
        }

        if (this.relayServer != null) {
            PlayerSessionStatsPacket statsPacket = new PlayerSessionStatsPacket(-1, -1, new MatchSettings(toAPI), "", me.client.version);
            relayServer.sendTo(statsPacket.serialize(new PacketWriter()), me.client);
        }

        if (gameClient.getPlayMode() == PlayMode.SINGLE && prevTeamSize == gameClient.getPlayerId()) {
            gameClient.getCurrentGame().sessionStats.set(toAPI);
            // The local totals are updated on the UI thread from the same copy.
            runOnUiThread(() -> applyMatchResult(toAPI));
        }
    }

    @Override
    public void onPlayersUpdate(GameLoop sp, Collection<ShopItem> added, Player player, boolean level) {
        // Updates coming from a GameRoom are ignored; other game loops queue the new items with
        // their mode.
        if (sp instanceof GameRoom)
            return;
        final GameMode gameMode = sp.mode;
        runOnUiThread(() -> addItemsToInventory(added, gameMode));
    }

    /**
     * Shows a progress dialog that cannot be cancelled. showPurchaseResult closes it when the
     * account API answers.
     */
    public void purchaseItem(String productId, int currencyType, int discount, AccountApi.ResultCallback callback) {
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle(getString(R.string.Purchasing));
        progress.setMessage(getString(R.string.Please_Wait___));
        progress.setIndeterminate(true);
        progress.setCancelable(false);

        AccountApi.ResultCallback outcome = (success, res, i) -> showPurchaseResult(progress, callback, success, res, i);

        progress.show();
        this.account.makeCoinPurchase(productId, currencyType, discount, outcome);
    }

    @Override
    public void onServerInfo(int originalPort, int fallbackPort, String name, byte[] password, String motd) {
        runOnUiThread(() -> showFriendIndicator(fallbackPort));
    }

    /**
     * Disconnects the client and switches off game voice.
     */
    public void stopVoice(boolean fallback) {
        this.gameClient.disconnect(fallback);
        this.dataStore.setState(ListeningState.OFF, ChannelType.GAME);
    }

    @Override
    public void onProgress(int gain) {
        runOnUiThread(() -> showIdleWarning(gain));
    }

    /**
     * The account API reports the active boosts, and applyBoosterTimers applies them.
     */
    public void subscribeToPurchases() {
        this.account.getActiveEffects((timeA, timeB, timeC, timeD, mode, timeE, flagA, timeF, timeG, flagB, flagC) ->
                applyBoosterTimers(timeA, timeB, timeC, timeD, mode, timeE, flagA, timeF, timeG, flagB, flagC)
        );
    }

    private static void noOp() {
    }

    /**
     * The callbacks from here on are required by the implemented interfaces and do nothing in this
     * activity.
     */
    @Override
    public void onTimerTick(int current, int total, boolean changed) {}

    @Override
    public void onEvent(int code) {}

    @Override
    public void onClientVersionUpgrade(int newVersion) {}

    @Override
    public void onClanWarList(List<ClanMember> members, int status) {}

    @Override
    public void onItemPicked(int id, ToggleOption item) {}

    @Override
    public void onGameStateUpdate(String message, byte[] motdRed, String haltingPlayer, String motdBlue, byte[] motdGreen,
            Theme[] themes, int zoom, int nibblemasssecs, long rankExpiresAt, Rank setRank, long voiceBansAt, int ipBans,
            boolean bBannedMessageFormat, Rank markedRank, int highestBalance, String m_unauthorizedReq, int accountId, int coins, String motd,
            byte[] motdPng, Date freeMassAt, Rank appliedRank, int appliedRankPts) {}

    @Override
    public void onScoreChanged(int id, JoinResult code) {}

    @Override
    public void onRoomJoined(Endpoint account, String name, Theme region, ItemEffect iff, byte[] data, Avatar skin,
            Avatar eyes, float fov, EjectType ejectedType, int level, int expGained, byte result, int respawned,
            String nickName, Hat hat, int rank, Halo halo, byte typeActivator, String summaryFrom, int episode,
            ParticleType particleType, int stampsRequired, byte[] packetData) {}

    @Override
    public void onClanWarUpdate(ClanWarStatus stats, int members, int capacity, int score, int rank) {}

    /**
     * Returns false in every case.
     */
    public boolean isHostingGame() {
        return false;
    }

    @Override
    public void onListUpdate(ChatMessageInfo info, int page, List<ChatRecipient> entries) {}

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @Override
    public void onClanWarControl(ClanWarControlEvent action, ClanWarMode role, ClanWarSize result, int code) {}

    @Override
    public void onRegionChanged(GameChatMessagePacket event) {}

    @Override
    public void onPlayerList(int mode, List<Integer> ids, List<Endpoint> players, boolean ranked, ArenaMode state,
            boolean started, boolean finished) {}

    @Override
    public void onKick(ChatSender type, String message, int value) {}

    @Override
    public void onMatchUpdate(List<PlayerInfo> arenas, int page, PlayerState filter, boolean more) {}

    @Override
    public void onPurchases(List<PurchaseRecord> entries) {}

    @Override
    public void onTourneyList(List<GameListing> entries, TourneyGoerStatus info, List<Integer> page, int total, List<Integer> ids,
            int count, int values) {}

    @Override
    public void onSettingsUpdate(MatchStats matchStats, PlayerRecord playerRecord, Set<Avatar> unlockedAvatars, String suggestedDisplayName,
            String messageOfTheDay, byte[] prefix, int zoom, long rankExpiresAt, int oldVolume, long freeMassAt, boolean lightTheme,
            Set<EjectType> blobTypes, boolean highlight, Set<Integer> friends, Map<Byte, Pet> levelsPerPet, Set<Hat> unlockedHats,
            Set<ParticleType> unlockedParticles, Set<Halo> unlockedHalos, Set<Integer> lastGameTypes, boolean bLoginNotification,
            Set<Integer> rebirthSkins, int nNoobLevel, boolean bOverrideServerName) {}
}
