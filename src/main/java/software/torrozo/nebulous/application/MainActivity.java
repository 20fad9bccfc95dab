package software.torrozo.nebulous.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.google.firebase.messaging.RemoteMessage;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

import app.action.Trick;
import arena.MatchListener;
import app.control.TouchController;
import fleet.FleetListener;
import app.game.Avatar;
import app.game.GameCallbacks;
import app.game.GameClient;
import app.game.GameEventListener;
import app.game.GameMode;
import app.game.GameRoom;
import app.game.Holiday;
import app.game.InviteListener;
import app.game.Listener;
import app.game.Matcher;
import app.game.PacketListener;
import app.game.PurchaseSource;
import app.game.Rank;
import app.game.ScoreListener;
import app.game.ServerCapacity;
import app.game.ServerListener;
import app.game.ShopItem;
import app.game.TimeUtil;
import app.game.WinCondition;
import app.game.WorldSize;
import lobby.Faction;
import logging.Logger;
import messaging.MessageListener;
import app.model.AccountApi;
import model.AccountType;
import app.model.AdManager;
import app.model.ArenaType;
import app.model.BillingManager;
import app.model.BitmapCache;
import app.model.ChatManager;
import app.model.ClientListener;
import app.model.GameListener;
import app.model.GameScreen;
import model.GameStateHolder;
import app.model.IntListener;
import app.model.IntPair;
import app.model.ListenerBroadcaster;
import app.model.MissionResult;
import app.model.ReviewStatus;
import app.model.RewardEntry;
import app.model.SettingsManager;
import app.model.WebpBitmap;
import app.net.BluetoothClient;
import app.net.BluetoothServer;
import app.net.ConnectionListener;
import net.RelayClient;
import app.net.RelayServer;
import notification.ClanReviewNotification;
import notification.Invite;
import notification.MailNotification;
import notification.SkinReviewNotification;
import net.ixvevel.UdpClient;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.views.GameView;
import sound.LegacySoundPlayer;
import app.sound.Session;
import app.sound.SoundPlayer;
import app.state.GameState;
import app.achievements.StatsDatabase;
import com.google.android.gms.tasks.Task;
import ui.PopupController;
import app.dialog.DialogHelper;
import app.voice.ChannelType;
import app.voice.ListeningState;
import app.voice.VoiceListener;

public class MainActivity extends Activity implements View.OnClickListener, View.OnTouchListener, SensorEventListener, GameCallbacks, GameEventListener,
        GameListener, Matcher, ServerListener, FleetListener, PacketListener, SettingsManager.UpgradeListener, MatchListener, AdManager.DismissListener, Listener,
        ConnectionListener, ScoreListener, MessageListener, InviteListener, VoiceListener, View.OnLongClickListener
{
    /**
     * Shared default for stateCallback, so the field is never null before a real callback is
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
    public static final GameState EMPTY_CALLBACK = () -> emptyCallback();

    private ImageButton menuButton;
    private ImageButton backButton;
    public ImageButton chatButton;
    public ImageButton actionButton;
    public Button playButton;
    private ImageButton dialogButton;
    private ImageButton accoladeButton;
    private ImageButton settingsButton;
    private ImageButton homeButton;
    private ImageButton shopButton;
    public GridView emoteGrid;
    private LinearLayout bottomBar;
    GameView gameView;
    private ArrayAdapter<CharSequence> adapter;
    private Display display;
    public ImageView avatarView;
    Runnable notifyUiRunnable = () -> showNotifications();
    private ImageView chatClanIcon, chatGroupIcon, chatSystemIcon;
    private ImageView[] iconViews;
    private ImageView backgroundView;
    public ImageView alertIcon;
    private ImageView bannerImage;
    private TextView statusText;
    public RelativeLayout mainLayout;
    public RelativeLayout chatButtonLayout;
    public RelativeLayout bottomLayout;
    private Toast toast;
    private Calendar calendar;
    public Spinner regionSpinner;
    public String playerName;
    public PopupController popupController;
    GameRoom currentRoom;
    public final SettingsManager settings = new SettingsManager(this);
    public final GameClient gameClient = new GameClient(this, this, false);

    public BitmapCache imageCache;

    private ArenaType arenaMode = ArenaType.ARENA;
    /**
     * Volatile so a timer replaced or cleared on one thread is seen by others.
     */
    private volatile Timer refreshTimer = null;
    public final ChatManager audio = new ChatManager(this);
    public final StatsDatabase billingManager = new StatsDatabase(this);
    private boolean immersiveDisabled = false;
    private boolean cleanupDone = false;
    private boolean isPurchasing = false;
    private List<Integer> selectedIds = null;
    private com.facebook.CallbackManager callbackManager = null;
    private String lastMessage = "";
    private int messageCount = 0;
    public GameChatFragment chatFragment;
    public boolean adShown = false;
    public boolean forceUpdate = false;
    public Holiday activeEvent = null;
    private boolean dialogShown = false;
    private BroadcastReceiver bluetoothStateReceiver = null;
    private ScoreListener accountListener = null;
    public Bundle fragmentArgs = null;
    public Bitmap avatarBitmap = null;
    public LobbyFragment lobbyFragment;

    private HashSet<String> blockedNames = null;
    public long lastUpdateTime = 0;
    public int lastErrorCode = -1;
    public CharSequence pendingErrorMessage = null;
    public String pendingAccount = null;
    public String pendingInput = null;
    public boolean isHost = true;
    public boolean hudVisible = false;
    public Set<Integer> selectedSkinIds = new HashSet<>();
    public Set<Integer> friendIds = new HashSet<>();
    public Set<String> friendNames = new HashSet<>();
    public Set<String> clanNames = new HashSet<>();
    public boolean hasUpdate = false;
    private int inviterAccountId = -1;
    private String inviterName = "";
    private NavigationAction lastTransitionMode = null;
    private boolean aprilFoolsShown = false;
    private Rank lastSignalLevel = null;
    public boolean isLandscape = false;
    public boolean[] dirtyFlags = null;

    public boolean autoJoin = true;
    public boolean backgroundMode = true;
    public boolean isClosing = false;
    public boolean isActive = true;
    public boolean isRefreshing = false;
    private final Object viewLock = new Object();
    public int lastSeenVersion = -1;
    private ListeningState connectionState = ListeningState.OFF;
    private ChannelType screenType = ChannelType.GAME;
    private int lastSelectedPosition = -1;
    private boolean clanLinkActive = false;
    private boolean resumePending = false;

    /**
     * Backed by ConcurrentHashMap, so it can be changed while another thread iterates it without
     * ConcurrentModificationException.
     */
    public final Set<String> nameSet = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    public final ListenerBroadcaster pendingEvents = new ListenerBroadcaster();
    /**
     * Both timestamps start at Long.MIN_VALUE, so any real time stored later compares greater.
     */
    public final AtomicLong lastSentTime = new AtomicLong(Long.MIN_VALUE);
    public final AtomicLong lastReceivedTime = new AtomicLong(Long.MIN_VALUE);
    public final TouchController gameNotifier = new TouchController(settings, gameClient, this);
    public final BillingManager connectivityWatcher = new BillingManager(this);
    /**
     * Non-blocking queues that any thread can add to while another drains them.
     */
    private final ConcurrentLinkedQueue<ShopItem> pendingShopItems = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<RewardEntry> pendingMessages = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<Invite> pendingNotifications = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<MissionResult> commandQueue = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<WinCondition> dailyQuestQueue = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<Integer> levelUpQueue = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<Trick> pendingChats = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<IntPair> birthdayRewardQueue = new ConcurrentLinkedQueue<>();
    private final AtomicInteger notificationCounter = new AtomicInteger();
    public boolean musicEnabled = true;
    public boolean soundEnabled = true;
    private int pendingBirthdayReward = 0;

    /**
     * Session is used on API 21 and above, LegacySoundPlayer below that.
     */
    public final SoundPlayer effectRenderer = Build.VERSION.SDK_INT >= 21 ? new Session() : new LegacySoundPlayer();

    private final Object lock = new Object();

    public ClientListener appState = new ClientListener();
    public final AccountApi account = new AccountApi(this, appState);
    public final AdManager adController = new AdManager(this, appState);

    public BluetoothClient bluetoothClient = null;
    public BluetoothServer bluetoothServer = null;
    public RelayServer relayServer = null;
    public RelayClient relayClient = null;
    public AtomicInteger requestCounter = new AtomicInteger(1);
    public boolean gameStarted = false;
    public boolean gameEnded = false;
    public boolean isRestarting = false;
    public boolean isReconnecting = false;
    public Collection<Matcher> matchers = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Volatile so a callback swapped on one thread is seen by others. It starts as EMPTY_CALLBACK,
     * not null.
     */
    public volatile GameState stateCallback = MainActivity.EMPTY_CALLBACK;
    public GameRoom selectedRoom = null;
    public Faction faction = Faction.PRIVATE_GAME;
    public int selectedIndex = -1;
    public CharSequence pendingText = "";
    public CharSequence pendingTitle = null;
    public AccountType accountType = AccountType.PLAYER;
    public boolean isSpectating = false;
    public int spectateTarget = 0;
    public final GameStateHolder stateHolder = new GameStateHolder(gameClient);
    private final Stack<GameScreen> screenStack = new Stack<>();
    public GameMode gameMode = null;
    public WorldSize worldSize = null;
    /**
     * Boxed types, so each request can also hold null as well as a value.
     */
    public Boolean requestedHidden = null;
    public Integer requestedWorldSize = null;
    public Integer requestedGameTime = null;
    public int requestedMaxPlayers = 10;
    public ServerCapacity serverCapacity = null;
    public Boolean requestedMayhem = null;
    public Boolean requestedSplitSkins = null;
    public Boolean requestedFriendly = null;
    public boolean requestPending = false;
    private WifiManager.WifiLock wifiLock = null;
    private WifiManager.WifiLock highPerfWifiLock = null;
    public long lastPingTime = -1L;
    public GameScreen lastScreen;
    /**
     * Chained assignment, so lastScreen and currentScreen both start as INVALID.
     */
    public GameScreen currentScreen = lastScreen = GameScreen.INVALID;
    public boolean isInForeground = false;
    public boolean isGameVisible = false;
    public int selectedSkinId = -1;
    public List<PurchaseSource> purchaseSources = new ArrayList<>();
    public Date sessionStart = new Date();

    private ConnectivityManager.NetworkCallback networkCallback = null;
    private final BroadcastReceiver connectivityReceiver = null;
    // Handles push notifications and refreshed Firebase tokens
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver()
    {
        // Each push field and the token extra are handled in one try block. An exception from any
        // parse below is logged, and every later step for this intent is skipped, including the
        // NEW_TOKEN check.
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                RemoteMessage fcm = intent.getParcelableExtra("PUSH_NOTIFICATION");
                if (fcm != null)
                {
                    final RemoteMessage.Notification notification = fcm.getNotification();
                    // A push without a notification block returns here, so a NEW_TOKEN extra in
                    // the same intent is never read.
                    if (notification == null)
                        return;

                    Map<String, String> payload = fcm.getData();

                    // The three payload checks are independent. A payload carrying several of
                    // these keys queues one notification per match.
                    if (payload.containsKey("mailID"))
                    {
                        Invite entry = new MailNotification(notification.getTitle(), notification.getBody(), payload.get("senderName"));
                        queueNotification(entry);
                    }

                    if (payload.containsKey("skinStatus"))
                    {
                        // Integer.parseInt throws NumberFormatException when skinID is missing or
                        // not a number. ReviewStatus.valueOf throws for an unknown or missing
                        // status name. Either one lands in the catch below.
                        Invite entry = new SkinReviewNotification(
                                notification.getTitle(),
                                notification.getBody(),
                                Integer.parseInt(payload.get("skinID")),
                                ReviewStatus.valueOf(payload.get("skinStatus")));
                        queueNotification(entry);
                    }

                    if (payload.containsKey("clanName") && payload.containsKey("accepted"))
                    {
                        // Only clanName and accepted are checked, but clanSkinID is parsed too, so
                        // a payload without it throws. Boolean.parseBoolean gives false for
                        // anything but "true", ignoring case.
                        Invite reviewEntry = new ClanReviewNotification(
                                notification.getTitle(),
                                notification.getBody(),
                                payload.get("clanName"),
                                Boolean.parseBoolean(payload.get("accepted")),
                                Integer.parseInt(payload.get("clanSkinID")));
                        queueNotification(reviewEntry);
                    }
                }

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
     * Field initializers such as settings, gameClient and the managers run before this body.
     * Anything they log happens before these debug flags are cleared.
     */
    public MainActivity()
    {
        Logger.setDebug(false);
        UdpClient.debugLogging = false;
        UdpClient.debugPackets = false;
    }

    /**
     * The avatar is assigned before the period is parsed. If parsing fails, an alert is shown, the
     * avatar stays set, the period keeps its old value, and the screen still closes. An empty
     * field throws NumberFormatException.
     */
    private void applyFirstValue(Avatar avatar, EditText input, DialogInterface dialog, int which)
    {
        settings.blobConfig.primaryAvatar = avatar;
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

    private void applySecondValue(Avatar avatar, EditText input, DialogInterface dialog, int which)
    {
        settings.blobConfig.secondaryAvatar = avatar;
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

    private void unregisterNetworkListener()
    {
        try
        {
            // Unregistering the same callback twice throws, so it is cleared after success. The
            // callback is only cleared when the ConnectivityManager is available. When the
            // callback is null on API 24+, control falls through to the receiver branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && networkCallback != null)
            {
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null)
                {
                    cm.unregisterNetworkCallback(networkCallback);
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
     * Both slots get the same avatar. The period is a single shared setting, so all three apply
     * methods write the same value.
     */
    private void applyBothValues(Avatar avatar, EditText input, DialogInterface dialog, int which)
    {
        settings.blobConfig.primaryAvatar = avatar;
        settings.blobConfig.secondaryAvatar = avatar;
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
     * b closes the screen. Otherwise the listener is told which slot changed: 1 here, 2 for the
     * second slot, 0 when both are set. Only a non-null listener is called.
     */
    private void selectGameSlotOne(WebpBitmap wp, boolean b, IntListener listener, DialogInterface dialog, int which)
    {
        final SettingsManager.BlobConfig blobConfig = settings.blobConfig;
        blobConfig.primaryCustomSkin = true;
        blobConfig.primarySkinId = wp.skinId;

        GameView.primarySkin = wp.bitmap;
        // Slot numbers passed to saveSkinImage match the listener values: 1 for primary, 2 for
        // secondary.
        settings.saveSkinImage(GameView.primarySkin, this, 1);

        if (b)
            onBackPressed();
        else if (listener != null)
            listener.onValue(1);
    }

    private void selectGameSlotTwo(WebpBitmap wp, boolean b, IntListener listener, DialogInterface dialog, int which)
    {
        final SettingsManager.BlobConfig blobConfig = settings.blobConfig;
        blobConfig.secondaryCustomSkin = true;
        blobConfig.secondarySkinId = wp.skinId;

        GameView.secondarySkin = wp.bitmap;
        settings.saveSkinImage(GameView.secondarySkin, this, 2);

        if (b)
            onBackPressed();
        else if (listener != null)
            listener.onValue(2);
    }

    private void selectBothGameSlots(WebpBitmap wp, boolean b, IntListener listener, DialogInterface dialog, int which)
    {
        SettingsManager.BlobConfig blobConfig = settings.blobConfig;
        blobConfig.primaryCustomSkin = true;
        blobConfig.primarySkinId = wp.skinId;

        GameView.primarySkin = wp.bitmap;
        settings.saveSkinImage(GameView.primarySkin, this, 1);

        blobConfig = settings.blobConfig;
        blobConfig.secondaryCustomSkin = true;
        blobConfig.secondarySkinId = wp.skinId;

        GameView.secondarySkin = wp.bitmap;
        settings.saveSkinImage(GameView.secondarySkin, this, 2);

        if (b)
            onBackPressed();
        else if (listener != null)
            listener.onValue(0);
    }

    private void onNewToken(String token)
    {
        settings.currentFBToken = token;

        // The token is sent only when it is non-empty and differs from the last one sent.
        // lastSentFBToken is updated only through the callback passed to sendFirebaseToken, so a
        // send that never calls back leaves it unchanged, and the same token can be sent again.
        // currentFBToken is stored even when empty, and a null token would throw on length().
        if (settings.currentFBToken.length() > 0 && !settings.currentFBToken.equals(settings.lastSentFBToken))
        {
            final MainActivity parent = this;

            account.sendFirebaseToken(token, () -> parent.saveToken(token));
        }
    }

    private void openPlayStore(DialogInterface dialog, int which)
    {
        String name = getPackageName();
        Uri uri;
        final String appStoreURL = "http://play.google.com/store/apps/details?id=";

        // The market: scheme is tried first. If no installed app handles it, the web URL is opened
        // instead, without the extra flags.
        uri = Uri.parse("market://details?id=" + name);

        Intent store = new Intent(Intent.ACTION_VIEW, uri);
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

        // Set whether or not either activity actually started.
        dialogShown = true;
    }

    private void setMainMode(ArenaType mode)
    {
        arenaMode = mode;
        homeButton.setVisibility(View.VISIBLE);
    }

    private void showNotification(Invite notification)
    {
        final ViewGroup parent = null;
        // With a null root, inflate returns the layout's root view unattached. Toast.setView needs
        // it that way.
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
                // Any other status leaves the title text and colour as the layout defines them.
                default:
                    break;
            }

            body.setText(R.string.Custom_Skin_Reviewed_Notification);
            // requestBitmap returns null when the image is not ready yet. A placeholder is shown,
            // and the callback replaces it once the image has loaded.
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
            // A clan skin id of 0 means there is no image, so the icon is hidden rather than shown
            // as a placeholder.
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

        // The toast uses a custom view, so title, body and icon come from toastView. A
        // notification of none of the three types shows the layout with its default text.
        Toast toast = new Toast(this);
        toast.setView(toastView);
        toast.setGravity(Gravity.TOP, 0, 0);
        Toast.makeText(MainActivity.this, null, Toast.LENGTH_LONG);
        toast.show();
    }

    private void onAddAccountClicked(DialogInterface di, int i)
    {
        changeState(GameScreen.ACCOUNT_MENU, NavigationAction.ADD);
    }

    /**
     * The dialog reads inviterName and inviterAccountId as they are at call time. If they were
     * never set, it shows "" and -1.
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
     * Any failure, including getResult throwing, is logged, and the stored token stays as it was.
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
     * getPreferences is private to this activity, so the saved token lives in this activity's own
     * preferences file.
     */
    private void saveToken(String token)
    {
        settings.setLastSentFBToken(token, getPreferences(Context.MODE_PRIVATE).edit());
    }
}
