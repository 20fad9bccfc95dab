package software.torrozo.nebulous.application;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.action.Trick;
import arena.MatchListener;
import software.torrozo.nebulous.control.ControlMode;
import app.control.TouchController;
import extras.GameExtras;
import fleet.FleetListener;
import game.FormateListener;
import app.game.GameCallbacks;
import game.GameClient;
import app.game.GameEventListener;
import app.game.GameLoop;
import game.GameMode;
import app.game.GameRoom;
import app.game.Hat;
import app.model.IntPair;
import app.game.InviteListener;
import app.game.ItemEffect;
import app.game.MatchSettings;
import app.game.Matcher;
import game.MessageType;
import app.game.Mode;
import game.PacketListener;
import app.game.PlayMode;
import game.Player;
import app.game.PowerType;
import app.model.RewardEntry;
import app.game.ScoreListener;
import app.game.ServerCapacity;
import app.game.ServerListener;
import app.game.WorldSize;
import logging.Logger;
import message.MessageListener;
import model.Achievement;
import app.model.AdManager;
import app.model.AudioPipeline;
import app.model.BillingManager;
import model.ChallengeManager;
import app.model.ClientListener;
import model.GameAudio;
import app.model.GameListener;
import app.model.GameScreen;
import model.Invite;
import app.model.ListenerBroadcaster;
import model.Notice;
import model.Settings;
import app.net.BluetoothClient;
import app.net.BluetoothServer;
import app.net.ConnectionListener;
import net.LanClient;
import app.net.RelayServer;
import packet.NetworkState;
import net.ixvevel.PacketWriter;
import net.ixvevel.PlayerSessionStatsPacket;
import permissions.PermissionChecker;
import app.game.WinCondition;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.views.GameView;
import sound.LegacySoundPlayer;
import app.sound.Session;
import app.sound.SoundPlayer;
import app.dialog.DialogHelper;
import app.util.DisplayUtils;
import app.voice.ChannelType;
import voice.GroupListener;
import app.voice.ListeningState;

import java.net.InetAddress;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

/**
 * Registers itself on many of gameClient's listener lists in onResume, so callbacks can arrive
 * while it is running; UI work from them is posted with runOnUiThread.
 */
public class MainActivity extends Activity implements View.OnClickListener, View.OnTouchListener, SensorEventListener, GameCallbacks, GameEventListener, GameListener, Matcher, ServerListener, FleetListener, PacketListener, Settings.UpgradeListener, MatchListener, AdManager.DismissListener, FormateListener, ConnectionListener, ScoreListener, MessageListener, InviteListener, GroupListener, View.OnLongClickListener
{
    GameView gameView;

    public GameChatFragment chatFragment;

    public GameExtras gameExtras;

    private Calendar calendar;

    private LinearLayout mainLayout;

    private Toast toast;

    private Display display;

    GameRoom room;

    private ArrayAdapter<CharSequence> itemAdapter;

    public final Settings settings = new Settings(this);

    public final GameClient gameClient = new GameClient(this, this, false);

    public final GameAudio audio = new GameAudio(this);

    public final ListenerBroadcaster pendingEvents = new ListenerBroadcaster();

    /**
     * Both start at Long.MIN_VALUE, and resetTimestamps puts that value back.
     */
    public final AtomicLong lastSentTime = new AtomicLong(Long.MIN_VALUE);
    public final AtomicLong lastReceivedTime = new AtomicLong(Long.MIN_VALUE);

    public final TouchController gameNotifier = new TouchController(settings, gameClient, this);

    public final BillingManager connectivityWatcher = new BillingManager(this);

    private final ConcurrentLinkedQueue<RewardEntry> pendingMessages = new ConcurrentLinkedQueue<>();

    private final ConcurrentLinkedQueue<Invite> pendingNotifications = new ConcurrentLinkedQueue<>();

    private final ConcurrentLinkedQueue<WinCondition> dailyQuestQueue = new ConcurrentLinkedQueue<>();

    private final ConcurrentLinkedQueue<Notice> pendingNotices = new ConcurrentLinkedQueue<>();

    private final ConcurrentLinkedQueue<IntPair> birthdayRewardQueue = new ConcurrentLinkedQueue<>();

    private final ConcurrentLinkedQueue<Integer> levelUpQueue = new ConcurrentLinkedQueue<>();

    private final ConcurrentLinkedQueue<Trick> pendingChats = new ConcurrentLinkedQueue<>();

    private final ConcurrentLinkedQueue<Achievement> pendingAchievements = new ConcurrentLinkedQueue<>();

    private final AtomicInteger updateCounter = new AtomicInteger();

    public boolean musicEnabled = true;

    public boolean soundEnabled = true;

    private int stateIndex = 0;

    public final SoundPlayer effectRenderer = Build.VERSION.SDK_INT >= 21 ? new Session() : new LegacySoundPlayer();

    private final Object viewLock = new Object();

    public ClientListener appState = new ClientListener();

    public final ChallengeManager account = new ChallengeManager(this, appState);

    public final AdManager adController = new AdManager(this, appState);

    public BluetoothServer activeFragment = null;

    public BluetoothClient activeDialog = null;

    public RelayServer activeMenu = null;

    public LanClient activePanel = null;

    /**
     * Starts at 1 and is shared by the Bluetooth and LAN servers created here.
     */
    public AtomicInteger requestCounter = new AtomicInteger(1);

    public boolean inGame = false;

    public boolean bluetoothMenuOpen = false;

    public boolean watchingBoostAd = false;

    public boolean accountMenuOpen = false;

    /**
     * A concurrent set: safe to add and remove from several threads, with no duplicate entries.
     */
    public Collection<Matcher> listeners = Collections.newSetFromMap(new ConcurrentHashMap<>());

    public GameRoom currentClan = null;

    public int selectedSlot = -1;

    public boolean inGameMenu = false;

    public final AudioPipeline dataStore = new AudioPipeline(this.gameClient);

    public GameMode gameMode = null;

    public WorldSize pendingFilter = null;

    /**
     * Boxed so that null means "not set"; hasPendingActions checks each one for null.
     */
    public Boolean isReady = null;
    public Integer pendingAmount = null;
    public Integer pendingCount = null;
    public ServerCapacity pendingRoom = null;
    public Boolean cachedFlag = null;
    public Boolean connectionAccepted = null;
    public Boolean hasClan = null;

    public boolean inviteSent = false;

    /**
     * -1 means no ban; checkRateLimit only checks values above 0.
     */
    public long bannedUntil = -1;

    public GameScreen currentScreen;

    public boolean customizingAvatar = false;
    public boolean isBusy = false;

    Runnable notifyUiRunnable;

    private boolean immersiveDisabled;

    private boolean cleanupDone;

    private String lastMessage;

    private int lastIndex;

    private boolean dialogShown;

    private BroadcastReceiver bluetoothReceiver;

    private ScoreListener activityContext;

    private HashSet<String> seenKeys;

    public long lastTimestamp;
    public int lastCount;
    public CharSequence pendingText;
    public String pendingName;
    public String pendingTag;
    public boolean showIntro;
    public boolean showRating;
    public Set<Integer> selectedIds;
    public Set<String> selectedNames;

    private NavigationAction pendingNavigation;

    private boolean aprilFoolsShown;

    public boolean[] toggleStates;
    public boolean pendingRefresh;
    public boolean pendingReload;
    public boolean pendingRestart;

    private final Object stateLock;

    public int packGroupId;

    private ListeningState connectionState;
    private ChannelType screenType;

    private int lastSelectedPosition;

    //Whether the poor connection warning is still to be shown
    private boolean isLoadingMore;

    private final BroadcastReceiver networkReceiver;

    @Override
    protected void onResume() {
        Logger.log(Level.INFO, "OnResume");
        immersiveDisabled = false;
        super.onResume();
        cancelIdleTimer();

        gameView.onResume();
        adController.onForeground(getApplication());
        gameNotifier.recalculateLayout();

        // A purchase started before leaving wins over every other flag. It is cleared first so it
        // is handled on one resume only. Screens not listed in the switch cause no state change.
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
                    // If packGroupId is -1 or equals the own account id, a group name change is
                    // sent with the login ticket. Otherwise the player leaves that group.
                    int lastGroupID = packGroupId;
                    if ((lastGroupID != -1) && (lastGroupID != this.account.getAccountId()))
                        gameClient.sendLeaveGroupPlayer(packGroupId);
                    else
                        gameClient.sendGroupNameChange(settings.loginTicket);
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
        else if (watchingBoostAd) {
            // The reward is handed to setAuthSeed even when it is null. A null reward routes to
            // TEMP_BOOST_MENU instead of GAME_MENU.
            PowerType boostPrize = adController.takeBoostReward();
            gameClient.setAuthSeed(boostPrize);

            if (boostPrize != null) {
                changeState(GameScreen.GAME_MENU, NavigationAction.ADD_OR_BACK_TO_FIRST);
            } else
                changeState(GameScreen.TEMP_BOOST_MENU, NavigationAction.ADD_OR_BACK_TO_FIRST);
        } else if (account.busy || accountMenuOpen)
            changeState(GameScreen.ACCOUNT_MENU, NavigationAction.ADD);
        else if ((gameClient.getConnectionStatus() == NetworkState.CONNECTED) || (gameClient.getPlayMode() == PlayMode.SINGLE)) {
            // Until cleanup has run, the current connection state is replayed through
            // onStatusChanged with old and new state equal.
            if (!cleanupDone) {
                GameClient.ConnectionState oldState = gameClient.getConnectionState();
                onStatusChanged(oldState, oldState);
            } else {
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
        // The saved voice state is restored only in a multiplayer game, and only when the current
        // channel or its state differs from the saved pair.
        if ((gameClient.getConnectionState() == GameClient.ConnectionState.CONNECTED_GAME) && ((ui != screenType) || (dataStore.stateFor(ui) != connectionState))) {
            dataStore.setState(connectionState, screenType);
            chatFragment.updateVoiceIcon();
        }
        // Reset after use so a later resume does not restore the same voice state again.
        connectionState = ListeningState.OFF;
        screenType = ChannelType.GAME;

        try {
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this::refreshAfterLobbyChange);
        } catch (Exception e) {
            //Suppress, we don't care if this doesn't work.
        }
        applyImmersiveMode();

        // Cleared only after the routing above has read them, so each flag applies to a single
        // resume.
        accountMenuOpen = false;
        inGameMenu = false;
        customizingAvatar = false;
        isBusy = false;
        dialogShown = false;
        bluetoothMenuOpen = false;
        inGame = false;
        watchingBoostAd = false;


        //Configure game listener
        gameClient.gameListeners.add(this);
        gameClient.chatListeners.add(this);
        gameClient.clanWarListeners.add(this);
        gameClient.statusListeners.add(this);
        gameClient.friendChatListeners.add(this);
        gameClient.arenaListeners.add(this);
        gameClient.challengeListeners.add(this);
        gameClient.inviteListeners.add(this);
        gameClient.tourneyListeners.add(this);

        //Configure events
        pendingEvents.addListener(this);

        if (settings.controlMode == ControlMode.TILT) enableTiltControl();
        gameClient.startScheduler();

        //Special hat once on day 91 of the year
        if (!aprilFoolsShown) {
            // Uses the device's default time zone. aprilFoolsShown stays set for this instance, so
            // the hat is set at most once per instance.
            calendar = new GregorianCalendar(TimeZone.getDefault());
            calendar.setTime(new Date());
            if (calendar.get(Calendar.DAY_OF_YEAR) == 91) {
                settings.blobConfig.hat = Hat.fromIndex(7);
                aprilFoolsShown = true;
            }
        }
        acquireWifiLocks();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        this.gameNotifier.handleTiltSensor(event, this.display.getRotation());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so "PUSH_NOTIFICATION" local broadcasts are
        // received only while the activity is started.
        LocalBroadcastManager.getInstance(this).registerReceiver(networkReceiver, new IntentFilter("PUSH_NOTIFICATION"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(networkReceiver);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Events the touch controller consumes stop here. The rest fall back to the Activity's
        // default handling.
        if (this.gameNotifier.handleTouchEvent(event))
            return true;
        return super.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive flags are reapplied each time focus returns, as well as on resume.
        if (hasFocus)
            applyImmersiveMode();
    }

    @Override
    public void onReady() {
        bluetoothMenuOpen = false;
        // joinSelectedGame runs on the UI thread; the flag is cleared first, on the calling
        // thread.
        runOnUiThread(this::joinSelectedGame);
    }

    /**
     * Queued items are shown by notifyUiRunnable on the UI thread. The queues are concurrent
     * because they are filled from other threads.
     */
    public void queueId(int uid) {
        levelUpQueue.add(uid);
        this.runOnUiThread(notifyUiRunnable);
    }

    public void queueChat(Trick message) {
        // With chat disabled, messages are dropped, not held for later.
        if (!settings.chatEnabled) return;

        pendingChats.add(message);
        this.runOnUiThread(notifyUiRunnable);
    }

    @Override
    public void onVoiceData(byte[] data, int length) {
        dataStore.enqueue(data, length);
    }

    @Override
    public void onReset() {
        // Returns per-session boosts, effects and blob settings to their defaults. Expirations
        // become -1 and the XP multiplier 1. The GameView bitmaps are static, so clearing them
        // affects every GameView.
        audio.clearChannels();
        resetTimestamps();

        stopVoice(true);

        settings.blobConfig.enabled = false;
        settings.blobConfig.active = false;
        settings.blobConfig.level = 0;
        settings.blobConfig.count = 0;
        settings.blobConfig.scale = 0.0f;
        settings.blobConfig.flipped = false;
        settings.blobConfig.step = 0;
        settings.blobConfig.locked = false;
        settings.blobConfig.index = 0;
        settings.blobConfig.pinned = false;
        settings.blobConfig.limit = 0;
        settings.playerAliasFont = MessageType.DEFAULT;
        settings.playerAliasAnimation = ItemEffect.NONE;
        GameView.bitmapD = null;
        GameView.bitmapE = null;
        GameView.bitmapF = null;
        GameView.bitmapG = null;
        GameView.bitmapH = null;
        settings.clickType = Mode.NORMAL;
        settings.clickExpirationMS = -1;
        settings.xpMultiplier = 1;
        settings.xpMultiplierExpirationMS = -1;
        settings.massBoost = 0;
        settings.massBoostExpirationMS = -1;
        this.adController.adsDisabled = false;

        appState.reset();
    }


    public void showToast(String text, int duration) {
        // Only the newest toast stays visible; the previous one is cancelled first.
        if (this.toast != null)
            toast.cancel();

        this.toast = Toast.makeText(this, text, duration);
        this.toast.show();

        this.chatFragment.hideKeyboard();
    }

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
        runOnUiThread(() -> updateChatFragment(current, upstream));
    }

    /**
     * True if any nullable pending field is set. Also true when the own account is in ignoredIds
     * while an invite was sent.
     */
    public boolean hasPendingActions() {
        return
                (gameMode != null)
                        || (pendingFilter != null)
                        || (isReady != null)
                        || (pendingAmount != null)
                        || (pendingCount != null)
                        || (pendingRoom != null)
                        || (cachedFlag != null)
                        || (connectionAccepted != null)
                        || (hasClan != null)
                        || (this.gameClient.ignoredIds.contains(this.account.getAccountId()) && inviteSent);
    }

    /**
     * Starts listening at once. The receiver stops the server when Bluetooth turns off and listens
     * again when it turns on. It is kept in bluetoothReceiver so stopNetworking can unregister it.
     */
    public BluetoothServer startBluetoothServer(final BluetoothAdapter bt) {
        activeFragment = new BluetoothServer(bt, requestCounter, currentClan);
        activeFragment.listen(DisplayUtils.APP_UUID, this);

        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        bluetoothReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                final String action = intent.getAction();
                if (action == null) return;

                if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    // A missing extra yields ERROR, which matches neither case and is ignored.
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF: {
                            activeFragment.stop();
                            break;
                        }
                        case BluetoothAdapter.STATE_ON: {
                            activeFragment.listen(DisplayUtils.APP_UUID, MainActivity.this);
                            break;
                        }
                    }
                }
            }
        };
        registerReceiver(bluetoothReceiver, filter);

        return activeFragment;
    }

    public void showPoorConnectionWarning() {
        // Cleared before showing, so the warning appears at most once until the flag is set again.
        if (this.isLoadingMore) {
            isLoadingMore = false;
            DialogHelper.show(this, getString(R.string.Warning), getString(R.string.poor_connection_quality_warning), getString(R.string.OK));
        }
    }

    /**
     * Any failure, including getting the local address, is logged and yields null, so callers must
     * handle null. The host name is the Bluetooth adapter name, or the device model when there is
     * no adapter.
     */
    public RelayServer startLanHost() {
        try {
            InetAddress inetAddress = DisplayUtils.getLocalIpAddress();
            String localIP = inetAddress.getHostAddress();
            String localIP2 = getHostAddressString(inetAddress);
            BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();

            activeMenu = new RelayServer(requestCounter, currentClan, bta == null ? Build.MODEL : bta.getName(), localIP, localIP2, 27900);
            activeMenu.start2(this);

        } catch (Exception ex) {
            Logger.logException(Level.SEVERE, ex.getMessage(), ex);
            return null;
        }
        return activeMenu;
    }

    /**
     * Returns true and blocks play while a ban is active; single play is never limited. Minutes
     * are rounded up, e.g. 61000 ms left gives 61000 / 60000 = 1.02, shown as 2. Once the time has
     * passed, bannedUntil goes back to -1 so later calls skip the check.
     */
    public boolean checkRateLimit() {
        if ((this.bannedUntil > 0) && (gameClient.getPlayMode() != PlayMode.SINGLE)) {
            if (System.currentTimeMillis() < bannedUntil) {
                showToast(getString(R.string.You_cannot_play_for_x_minutes_, (int) Math.ceil((bannedUntil - System.currentTimeMillis()) / 60000.0f)), Toast.LENGTH_LONG);

                // stopVoice also disconnects the game client, not just voice chat.
                stopVoice(true);

                return true;
            }
            // Reached only when the ban has already expired.
            bannedUntil = -1;
        }
        return false;
    }

    /**
     * Cycles voice for one channel: OFF asks first (unless the prompt is disabled), LISTENING
     * requests ON, and ON requests OFF. A null channel is ignored.
     */
    public void toggleVoiceChat(final ChannelType position) {
        if (position == null)
            return;

        switch (dataStore.stateFor(position)) {
            case OFF: {
                if (settings.voiceChatPromptDisabled) {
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
                        // Saved as soon as the box changes, even if the dialog is then cancelled.
                        settings.voiceChatPromptDisabled = isChecked;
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
                // Below API 23, RECORD_AUDIO is granted at install time, so the route is sent
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int hasPermission = PermissionChecker.checkPermission(this, Manifest.permission.RECORD_AUDIO);
                    if (hasPermission == PackageManager.PERMISSION_GRANTED) {
                        gameClient.sendVoiceRoute(ListeningState.ON, position, lastSelectedPosition);
                    } else {
                        if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO))
                            Toast.makeText(this, getString(R.string.Allow_permission_to_enable_voice_recording_), Toast.LENGTH_LONG).show();

                        // No route is sent here. The permission result comes back through
                        // onRequestPermissionsResult with this request code.
                        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 54689);
                    }
                } else {
                    gameClient.sendVoiceRoute(ListeningState.ON, position, lastSelectedPosition);
                }
                break;
            }

            case ON: {
                gameClient.sendVoiceRoute(ListeningState.OFF, position, lastSelectedPosition);
                break;
            }
        }
    }

    public void resetTimestamps() {
        lastSentTime.set(Long.MIN_VALUE);
        lastReceivedTime.set(Long.MIN_VALUE);
    }

    /**
     * Each part is stopped and nulled, so calling again skips parts already cleared. The Bluetooth
     * receiver is unregistered before the server stops, so a state broadcast cannot restart
     * listening.
     */
    public void stopNetworking() {
        if (this.currentClan != null) {
            currentClan.stop(true, true);
            currentClan = null;
        }

        if (this.bluetoothReceiver != null) {
            unregisterReceiver(bluetoothReceiver);
            bluetoothReceiver = null;
        }
        if (this.activeFragment != null) {
            activeFragment.stop();
            activeFragment = null;
        }
        if (this.activeDialog != null) {
            activeDialog.disconnect();
            activeDialog = null;
        }
        if (this.activeMenu != null) {
            activeMenu.stop();
            activeMenu = null;
        }
        if (this.activePanel != null) {
            activePanel.stop();
            activePanel = null;
        }
    }

    /**
     * Adds to the current visibility flags rather than replacing them. Does nothing below
     * JELLY_BEAN or while immersiveDisabled; onResume clears that flag first.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void applyImmersiveMode() {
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
                Logger.logException(Level.SEVERE, e.getMessage(), e);
            }
        }
    }

    /**
     * Each host gets its own packet built from a fresh copy of the stats. The UI update runs only
     * in single play, and only when the start size equals the client id.
     */
    @Override
    public void onTeamUpdate(final Player me, GameLoop sp, boolean created) {
        final MatchSettings toAPI = new MatchSettings(me.stats);
        final int prevTeamSize = me.getStartSize();

        if (this.activeFragment != null) {
            PlayerSessionStatsPacket p1 = new PlayerSessionStatsPacket(-1, -1, new MatchSettings(toAPI), "", me.config.mapSize);
            activeFragment.sendTo(p1.serialize(new PacketWriter()), me.config);
        }

        if (this.activeMenu != null) {
            PlayerSessionStatsPacket p1 = new PlayerSessionStatsPacket(-1, -1, new MatchSettings(toAPI), "", me.config.mapSize);
            activeMenu.sendTo(p1.serialize(new PacketWriter()), me.config);
        }

        if (gameClient.getPlayMode() == PlayMode.SINGLE && prevTeamSize == gameClient.getClientId())
            runOnUiThread(() -> applyPurchaseUpdate(toAPI));
    }

    @Override
    public void onPlayersUpdate(GameLoop sp, Collection<RewardEntry> added, Player player, boolean level) {
        // Updates from a GameRoom are ignored. The mode is read now, so the posted task uses the
        // value from the time of the call.
        if (sp instanceof GameRoom)
            return;
        final GameMode gameMode = sp.gameMode;
        runOnUiThread(() -> addItemsToInventory(added, gameMode));
    }

    /**
     * The dialog cannot be cancelled and is shown before the purchase starts. showPurchaseResult
     * is handed the dialog along with the result.
     */
    public void purchaseItem(String productId, int currencyType, int discount, ChallengeManager.ResultCallback callback) {
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle(getString(R.string.Purchasing));
        progress.setMessage(getString(R.string.Please_Wait___));
        progress.setIndeterminate(true);
        progress.setCancelable(false);

        ChallengeManager.ResultCallback outcome = (success, res, i) -> showPurchaseResult(progress, callback, success, res, i);

        progress.show();
        this.account.makeCoinPurchase(productId, currencyType, discount, outcome);
    }

    @Override
    public void onServerInfo(int originalPort, int fallbackPort, String name, byte[] password, String motd) {
        runOnUiThread(() -> showFriendIndicator(fallbackPort));
    }

    /**
     * Disconnects the whole game client, then turns voice off on the game channel.
     */
    public void stopVoice(boolean fallback) {
        this.gameClient.disconnect(fallback);
        this.dataStore.setState(ListeningState.OFF, ChannelType.GAME);
    }

    @Override
    public void onProgress(int gain) {
        runOnUiThread(() -> showIdleWarning(gain));
    }

    public void subscribeToPurchases() {
        // All eleven values are forwarded in the same order.
        this.account.getActiveEffects((timeA, timeB, timeC, timeD, mode, timeE, flagA, timeF, timeG, flagB, flagC) ->
                applyBoosterTimers(timeA, timeB, timeC, timeD, mode, timeE, flagA, timeF, timeG, flagB, flagC)
        );
    }

    private static void noOp() {
    }

}
