package software.torrozo.nebulous.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.achievements.StatsDatabase;
import ui.adapter.EmoteAdapter;
import arena.MatchListener;
import software.torrozo.nebulous.control.ControlMode;
import app.control.TouchController;
import fleet.FleetListener;
import app.game.ChallengeAnswer;
import app.game.GameCallbacks;
import game.GameClient;
import app.game.GameEventListener;
import game.GameMode;
import app.game.GameRoom;
import app.game.GameWorld;
import app.game.Holiday;
import app.game.InviteListener;
import app.game.Listener;
import app.game.Matcher;
import game.Multiplier;
import game.PacketListener;
import app.game.PlayMode;
import app.game.Rank;
import app.game.ScoreListener;
import app.game.ServerListener;
import app.game.ShopItem;
import app.game.TimeUtil;
import invites.Invite;
import logging.Logger;
import messaging.MessageListener;
import app.model.AccountApi;
import app.model.AdManager;
import app.model.AdType;
import app.model.ArenaType;
import app.model.AudioPipeline;
import app.model.BillingManager;
import app.model.BitmapCache;
import app.model.ChatManager;
import app.model.ClientListener;
import app.model.GameListener;
import app.model.GameScreen;
import app.model.IntPair;
import app.model.ListenerBroadcaster;
import app.model.MissionResult;
import app.model.RewardEntry;
import app.model.SettingsManager;
import app.net.ConnectionListener;
import net.NetClient;
import network.ConnectionState;
import sound.LegacySoundPlayer;
import app.sound.Session;
import app.sound.SoundPlayer;
import app.voice.ChannelType;
import app.voice.ListeningState;
import app.voice.VoiceListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.views.GameView;

/**
 * Single activity that owns the game client, settings, audio, ads, billing and account objects and
 * receives their callbacks through the listener interfaces below.
 */
public class MainActivity extends Activity implements View.OnClickListener, View.OnTouchListener, SensorEventListener, GameCallbacks, GameEventListener, GameListener, Matcher, ServerListener, FleetListener, PacketListener, SettingsManager.ChatListener, MatchListener, AdManager.DismissListener, Listener, ConnectionListener, ScoreListener, MessageListener, InviteListener, VoiceListener, View.OnLongClickListener {

    /**
     * Must match the code used when voice chat permission is requested. onRequestPermissionsResult
     * compares against it.
     */
    private final static int REQUEST_PERMISSION_VOICE_CHAT = 54689;

    public final SettingsManager settings = new SettingsManager(this);
    public final GameClient gameClient = new GameClient(this, this, false);
    public final ChatManager audio = new ChatManager(this);
    public final StatsDatabase billingManager = new StatsDatabase(this);
    public final Set<String> nameSet = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    public final ListenerBroadcaster pendingEvents = new ListenerBroadcaster();
    public final AtomicLong lastSentTime = new AtomicLong(Long.MIN_VALUE);
    public final TouchController gameNotifier = new TouchController(settings, gameClient, this);
    public final BillingManager connectivityWatcher = new BillingManager(this);
    private final ConcurrentLinkedQueue<ShopItem> pendingEvents2 = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<RewardEntry> pendingMessages = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<Invite> pendingNotifications = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<MissionResult> commandQueue = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<IntPair> birthdayRewardQueue = new ConcurrentLinkedQueue<>();
    private final AtomicInteger requestCounter2 = new AtomicInteger();
    public boolean musicEnabled = true;
    private int pendingBirthdayReward = 0;
    /**
     * Session is used on Lollipop (API 21) and later, and LegacySoundPlayer on older devices.
     */
    public final SoundPlayer effectRenderer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new Session() : new LegacySoundPlayer();
    private final Object lock = new Object();
    public ClientListener appState = new ClientListener();
    public final AccountApi account = new AccountApi(this, appState);
    public final AdManager adController = new AdManager(this, appState);
    public NetClient activePanel = null;
    public boolean inGame = false;
    public boolean bluetoothMenuOpen = false;
    public boolean connected = false;
    public int selectedIndex = -1;
    public boolean inGameMenu = false;
    public final AudioPipeline dataStore = new AudioPipeline(this.gameClient);
    public GameScreen currentScreen;
    public boolean customizingAvatar = false;
    public boolean isBusy = false;
    public int accountId = -1;
    public boolean isLandscape;
    public boolean backgroundMode;

    GameView gameView;
    public String appVersion;
    public GameChatFragment chatFragment;
    public LobbyFragment lobbyFragment;
    private TextView statusText;
    private ImageButton backButton;
    public EmoteAdapter emoteAdapter;
    private ImageButton menuButton;
    public ImageButton chatButton;
    public ImageButton accoladeButton;
    public Button actionButton;
    public GridView emoteGrid;
    private ImageButton backButton2;
    private ImageButton actionButton2;
    private ImageButton actionButton3;
    private ImageButton dialogButton;
    private ImageButton homeButton;
    private LinearLayout bottomBar;
    private ImageView avatarView;
    private ImageView chatClanIcon;
    private ImageView alertIcon;
    private ImageView chatGroupIcon;
    public ImageView chatSystemIcon;
    private ImageView[] iconViews;
    public RelativeLayout mainLayout;
    private ImageView bannerImage;
    public RelativeLayout chatButtonLayout;
    public RelativeLayout bottomLayout;
    public ImageView backgroundView;
    public Spinner regionSpinner;
    private List<Integer> selectedIds;
    private Display display;
    GameRoom activeGame;
    private ArrayAdapter<CharSequence> adapter;
    public BitmapCache imageCache;

    private int messageCount;
    public boolean adShown = false;
    public Holiday activeEvent;

    private boolean dialogShown;
    private HashSet<String> blockedNames;
    public int lastErrorCode;
    public String inviterName;
    private String lastMessage, lastMessage2;
    private boolean aprilFoolsShown;
    private Rank lastSignalLevel;
    private ListeningState connectionState;
    private ChannelType screenType;
    private int lastSelectedPosition;

    private boolean immersiveDisabled;
    private ArenaType arenaMode;


    private volatile Timer refreshTimer;

    @Override
    public void onClick(View view) {

        // Any click other than the emote button closes the emote grid and resets its icon, so the
        // grid never stays open behind other actions.
        if (view == chatButton) {
            if (emoteGrid.getVisibility() != View.VISIBLE) {
                emoteAdapter.pageOffset = 0;
                emoteAdapter.notifyDataSetChanged();
                emoteGrid.setVisibility(View.VISIBLE);
                chatButton.setImageResource(R.drawable.right);
            } else {
                // Emote pages advance by 30 and wrap at 87: offsets go 0, 30, 60, and the next
                // press gives 90, which closes the grid. The < 0 check also closes it if the
                // offset ever goes negative.
                emoteAdapter.pageOffset += 30;
                if (emoteAdapter.pageOffset < 0 || emoteAdapter.pageOffset >= 87) {
                    emoteAdapter.pageOffset = 0;
                    emoteGrid.setVisibility(View.GONE);
                    chatButton.setImageResource(R.drawable.emote_icon);
                } else {
                    emoteAdapter.notifyDataSetChanged();
                    // At offset 60, 60 + 30 = 90 >= 87, so the icon becomes the close mark to show
                    // that the next press hides the grid.
                    if (emoteAdapter.pageOffset + 30 >= 87)
                        chatButton.setImageResource(R.drawable.x);
                    else
                        chatButton.setImageResource(R.drawable.right);
                }
            }
        } else {
            emoteGrid.setVisibility(View.GONE);
            chatButton.setImageResource(R.drawable.emote_icon);
        }

        if (view == accoladeButton)
            gameClient.showAccolades();

        if (view == actionButton) {
            // The 3D toggle is saved at once, so it survives a restart even if the activity is
            // killed before onPause.
            settings.use3DMode = !settings.use3DMode;
            SharedPreferences savedSettings = getPreferences(MODE_PRIVATE);
            settings.save(savedSettings.edit());
            rearrangeViews();
        }

        if (view == backButton) {
            // commitAllowingStateLoss does not throw when the activity state has already been
            // saved.
            getFragmentManager().beginTransaction().show(chatFragment).commitAllowingStateLoss();
            chatFragment.refreshMessages();
            chatFragment.clearUnread();
            chatFragment.updateChatModeUi();
            // Unread indicators are hidden once chat is opened.
            for (ImageView iv : iconViews)
                iv.setVisibility(View.INVISIBLE);
            this.lastSignalLevel = null;
            bottomBar.setVisibility(View.GONE);
        }

        if (view == menuButton)
            this.changeState(GameScreen.MAIL_LIST, TransitionMode.ADD);

        if (view == actionButton2) {
            PlayerListFragment.currentTab = PlayerListFragment.PlayerListTab.CLAN_WAR;
            this.changeState(GameScreen.PLAYERS_MENU, TransitionMode.ADD);
        }

        if (view == backButton2) {
            this.changeState(GameScreen.MOD_MENU, TransitionMode.ADD_OR_BACK_TO_FIRST);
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

        if (view == homeButton) {
            // A null arenaMode would throw here, so the requeue button must only be visible once
            // arenaMode is set.
            switch (this.arenaMode) {
                case ARENA:
                    this.changeState(GameScreen.SETTING_UP_ARENA, TransitionMode.ADD);
                    break;
                case TEAM_ARENA:
                    gameClient.resendPreferences();
                    break;
                case CHALLENGE:
                    // getCurrentGame() is dereferenced directly, so a challenge requeue needs a
                    // current game.
                    GameWorld game = gameClient.getCurrentGame();
                    gameClient.sendChallengeRequest(ChallengeAnswer.CHALLENGE, accountId, game.mode, Multiplier.fromCount(game.multiplier), game.gameMode == GameMode.FFA_ULTRA, false);
                    break;
                case BATTLE_ROYALE:
                    changeState(GameScreen.BATTLE_ROYALE, TransitionMode.ADD);
                    break;
                default:
                    break;
            }
            // Hidden after every case, including default, so one press requeues at most once.
            homeButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (this.gameNotifier != null)
            this.gameNotifier.setViewSize(gameView.getWidth(), gameView.getHeight());

        rearrangeViews();


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Start time is recorded before any other setup, so later elapsed-time readings include
        // all of onCreate.
        TimeUtil.setStartTime(System.nanoTime());

        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitNetwork().build());

        // Devices with less than 256,000,000 total memory run GameView in low-memory mode.
        GameView.lowMemory = getMemoryInfo().totalMem < 256000000L;

        if (com.facebook.m_2.v())
            com.facebook.m_2.D(false);

        //Init client listener
        this.appState.attach(this);

        //Set up settings (this will load them)
        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        // Settings load first. The skin, pet and particle images, the bitmap cache, the touch
        // controller and the sound player below all read from them.
        settings.load(sp, this);
        settings.loadFriendlyNames(sp);
        applyLocale();

        GameView.skinImage1 = settings.loadSkinImage(this, sp, 1);
        GameView.skinImage2 = settings.loadSkinImage(this, sp, 2);
        GameView.petImage1 = settings.loadPetImage(this, sp, 1);
        GameView.petImage2 = settings.loadPetImage(this, sp, 2);
        GameView.particleImage = settings.loadParticleImage(this, sp);

        this.blockedNames = new HashSet<>();
        //Set up image cache
        this.imageCache = new BitmapCache(this.account, this.getResources(), settings.loadCachedSkins(this));

        this.account.initGoogleSignIn(this);

        //Set up game controller
        this.gameNotifier.attach(this);

        this.effectRenderer.init(this, settings);

        this.connectivityWatcher.connect(this);

        //Set up ad controller
        this.adController.setContext(this, this.getApplication());

        // Everything above runs before super.onCreate. Views only exist after setContentView, so
        // all findViewById calls must stay below it.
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
        backgroundView = findViewById(R.id.ivVoiceChatStatus);
        bottomBar = findViewById(R.id.llNavButtons);
        bannerImage = findViewById(R.id.ivNewMail);
        regionSpinner = findViewById(R.id.sSpectate);
        avatarView = findViewById(R.id.ivChatGame);
        chatClanIcon = findViewById(R.id.ivChatClan);
        alertIcon = findViewById(R.id.ivChatPM);
        chatGroupIcon = findViewById(R.id.ivChatGroup);
        chatSystemIcon = findViewById(R.id.ivChatSystem);
        backButton2 = findViewById(R.id.ibModMenuFloating);
        // The floating mod menu button starts hidden.
        backButton2.setVisibility(View.GONE);
        // The order of this array only matters to the loops that hide or show all chat icons
        // together.
        iconViews = new ImageView[]{avatarView, chatClanIcon, alertIcon, chatSystemIcon, chatGroupIcon};

        backButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        // The emote button also has a long-press action, handled in onLongClick.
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

        chatFragment = (GameChatFragment) getFragmentManager().findFragmentById(R.id.fGameChat);
        lobbyFragment = null;

        // Entry 0 is always "Spectating", and selectedIds starts empty, so the initial selection
        // resolves to round -1.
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
                try {
                    // selectedIds.get(position) maps the spinner position straight to a round. Any
                    // position without an entry, such as 0 ("Spectating") while the list is empty,
                    // throws and falls back to -1.
                    gameClient.setRoundIndex(selectedIds.get(position));
                } catch (Exception e) {
                    gameClient.setRoundIndex(-1);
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

        // Both stick values come from settings, so these calls must stay after settings.load.
        this.gameNotifier.setStickRadius(settings.stickSize);
        this.gameNotifier.setStickSize(settings.stickMargin);
        gameView.setGameController(this.gameNotifier);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        hideChatFragment();
        try {
            this.appVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (Exception ex) {
            // Fallback version string, used only when the package lookup fails.
            this.appVersion = "1.0f.0.0f";
            Logger.logException(Level.SEVERE, ex.getMessage(), ex);
        }
        // -1 means no saved account, and appState is left unchanged then.
        int savedAccountId = this.account.getAccountId();
        if (savedAccountId != -1)
            this.appState.setAccountId(savedAccountId);
    }


    @Override
    public void onDestroy() {
        // onIdleTimeout runs before the client is disposed, then the remaining services shut down.
        super.onDestroy();

        onIdleTimeout();

        this.gameClient.dispose();
        this.audio.detach();
        this.adController.destroyAds();
        this.account.shutdown();
        this.gameNotifier.destroy();
        this.effectRenderer.release();
        this.connectivityWatcher.disconnect();
        this.billingManager.close();
        unregisterNetworkListener();
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // The touch controller gets the event first. The framework only sees events it does not
        // consume.
        return this.gameNotifier.handleTouchEvent(event) || super.onGenericMotionEvent(event);
    }

    @Override
    public void onInterstitialDismissed() {
        // Posted to the UI thread, so resetInviteState can touch views whichever thread the ad
        // callback uses.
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

    @Override
    public boolean onLongClick(View v) {
        if (v == chatButton) {
            this.gameClient.applyPendingLimit();
            // Returning true consumes the long press, so no onClick follows it.
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        Logger.log(Level.INFO, "OnPause");

        try {
            // The current profile is read before voice listening is turned off. Both results are
            // kept in fields.
            screenType = dataStore.getProfile();
            connectionState = dataStore.setState(ListeningState.OFF, screenType);
            chatFragment.onActivityPaused();

            // The paused activity leaves every listener list it belongs to, so no game callbacks
            // reach it in the background. Any new list needs a removal here too.
            gameClient.gameListeners.remove(this);
            gameClient.chatListeners.remove(this);
            gameClient.clanWarListeners.remove(this);
            gameClient.statusListeners.remove(this);
            gameClient.friendChatListeners.remove(this);
            gameClient.arenaListeners.remove(this);
            gameClient.challengeListeners.remove(this);
            gameClient.inviteListeners.remove(this);
            gameClient.tourneyListeners.remove(this);
            this.pendingEvents.removeListener(this);

            // Sensors are only registered in tilt mode, so they are only released then.
            if (this.settings.controlMode == ControlMode.TILT)
                this.unregisterSensors();

            // With the Bluetooth menu open or a game running, no disconnect is scheduled.
            if (!bluetoothMenuOpen && !inGame) {

                if (this.gameClient.getPlayMode() == PlayMode.SINGLE) {
                    cleanupIfIdle();
                } else {

                    // Any of these keeps the connection open for a delay instead of disconnecting
                    // now. Ad and delayDisconnect only count while connected and not offline.
                    boolean shouldUseLongIdleTimer = this.account.busy
                            || (this.gameClient.getConnectionStatus() == ConnectionState.CONNECTED
                            && !this.gameClient.isOffline()
                            && (this.adShown || this.settings.delayDisconnect))
                            || inGameMenu
                            || customizingAvatar
                            || isBusy
                            || this.connectivityWatcher.isPurchaseInProgress();

                    if (!shouldUseLongIdleTimer) {

                        // No reason to stay connected: go back to the home menu and run the idle
                        // timeout now.
                        changeState(GameScreen.HOME_MENU, TransitionMode.CLEAR);
                        onIdleTimeout();

                    } else {
                        // The delay defaults to 15 s. extraConnectionTime overrides everything
                        // with 180 s. A purchase in progress or a busy account gives 60 s.
                        // Otherwise the first match wins: connected 75 s, no-skip ad 45 s, video
                        // ad 35 s, static ad 25 s, dialog 30 s, menu, avatar or busy 60 s.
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
            // These run on every pause, whichever idle path was taken. super.onPause comes last.
            this.gameView.onPause();
            this.adController.onPause();
            this.isHostingGame();
            releaseWifiLocks();
            super.onPause();
        } finally {
            // Set in finally, so it holds even if an earlier step throws.
            immersiveDisabled = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_PERMISSION_VOICE_CHAT) {

            // An empty result means the request was cancelled, which counts as denied.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this.getApplicationContext(), getString(R.string.Other_players_will_not_be_able_to_hear_you_), Toast.LENGTH_LONG).show();
                return;
            }

            // In the lobby, voice goes to the lobby channel. Otherwise it goes to the chat
            // fragment's current channel.
            gameClient.sendVoiceRoute(ListeningState.ON, currentScreen == GameScreen.IN_LOBBY ? ChannelType.LOBBY : this.chatFragment.getCurrentChannel(), this.lastSelectedPosition);
        }
    }

}
