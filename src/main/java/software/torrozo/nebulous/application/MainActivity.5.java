package software.torrozo.nebulous.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import com.facebook.CallbackManager;
import com.google.firebase.iid.FirebaseInstanceId;

import ui.adapter.EmoteAdapter;

import app.control.HandSide;

import java.net.InetAddress;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import logging.Logger;
import app.model.AccountApi;
import app.model.AdManager;
import app.model.ArenaType;
import app.model.ClientListener;
import app.model.GameConnection;
import app.model.GameListener;
import app.model.GameScreen;
import app.model.SettingsListener;
import app.model.SettingsManager;

import app.net.BluetoothClient;
import app.bluetooth.BluetoothHost;
import app.net.BluetoothServer;
import app.net.ConnectionListener;
import app.net.RelayServer;
import app.fleet.FleetListener;
import arena.MatchListener;
import app.message.MessageListener;
import app.state.GameState;
import app.action.Trick;
import app.dialog.DialogHelper;
import app.util.DisplayUtils;
import app.voice.VoiceListener;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.views.GameView;
import app.game.Avatar;
import app.game.ChatScope;
import app.game.Difficulty;
import app.game.EjectType;
import app.game.GameCallbacks;
import app.game.GameClient;
import app.game.GameEventListener;
import app.game.GameLoop;
import app.game.GameMode;
import app.game.GameRoom;
import app.game.Halo;
import app.game.Hat;
import app.game.Holiday;
import app.game.InviteListener;
import app.game.ItemEffect;
import app.game.Listener;
import app.game.Matcher;
import app.game.PacketListener;
import app.game.ParticleType;
import app.game.Pet;
import app.game.PlayMode;
import app.game.Player;
import app.game.PurchaseSource;
import app.game.Rank;
import app.game.ScoreListener;
import app.game.ServerCapacity;
import app.game.ServerListener;
import app.game.StatsSnapshot;
import app.game.Theme;
import app.game.TimeUtil;
import app.game.Visibility;
import app.game.WinCondition;
import app.game.WorldSize;

/**
 * The activity receives game, network, account, voice and UI callbacks, and posts most UI work
 * onto the main thread.
 */
public class MainActivity extends Activity implements View.OnClickListener, View.OnTouchListener, SensorEventListener, GameCallbacks, GameEventListener, GameListener, Matcher, ServerListener, FleetListener,
        PacketListener, SettingsManager.VersionUpgradeListener, MatchListener, AdManager.DismissListener, Listener, ConnectionListener, ScoreListener, MessageListener, InviteListener, VoiceListener,
        View.OnLongClickListener {

    public static final GameState EMPTY_CALLBACK = () -> initStatics();
    GameView gameView;
    public String pendingText;
    public GameChatFragment chatFragment;
    public EmoteAdapter emoteAdapter;
    public ImageButton chatButton;
    public ImageButton accoladeButton;
    public Button actionButton;
    private ImageButton backButton2;
    private ImageButton actionButton2;
    private ImageButton actionButton3;
    private ImageButton dialogButton;
    private ImageButton homeButton;
    private LinearLayout bottomBar;
    public RelativeLayout mainLayout;
    private ImageView bannerImage;
    public RelativeLayout chatButtonLayout;
    public RelativeLayout bottomLayout;
    GameRoom activeGame;
    private ArrayAdapter<CharSequence> choiceAdapter;
    public final SettingsManager settings = new SettingsManager(this);
    public final GameClient gameClient = new GameClient(this, this, false);
    /**
     * Both timestamps start at Long.MIN_VALUE, so any real time compares greater.
     */
    public final AtomicLong lastSentTime = new AtomicLong(Long.MIN_VALUE);
    public final AtomicLong lastReceivedTime = new AtomicLong(Long.MIN_VALUE);
    private final ConcurrentLinkedQueue<Trick> pendingChats = new ConcurrentLinkedQueue<>();
    public ClientListener appState = new ClientListener();
    public final AccountApi account = new AccountApi(this, appState);
    public final AdManager adController = new AdManager(this, appState);
    public BluetoothHost bluetoothHost = null;
    public BluetoothServer bluetoothServer = null;
    public BluetoothClient bluetoothClient = null;
    public RelayServer relayServer = null;
    /**
     * Request numbering starts at 1.
     */
    public AtomicInteger requestCounter = new AtomicInteger(1);
    public boolean settingUpSinglePlayer = false;
    public boolean awaitingBluetooth = false;
    public boolean connected = false;
    public boolean accountMenuOpen = false;
    public GameRoom localRoom = null;
    public int sequence = -1;
    public boolean inGameMenu = false;
    private WifiManager.WifiLock wifiLock = null;
    private WifiManager.WifiLock secondaryWifiLock = null;
    public GameScreen currentScreen;
    public boolean customizingAvatar = false;
    public List<PurchaseSource> playerList = new ArrayList<>();
    public Date lastUpdate = new Date();
    private ArenaType arenaMode;
    private boolean cleanupDone;
    private CallbackManager callbackManager;
    public boolean forceUpdate;
    public Holiday activeEvent;
    private ScoreListener accountListener;
    private HashSet<String> requestedPermissions;
    public String lastMessage2;
    public boolean hudVisible;
    public Set<Integer> friendIds;
    public Set<String> friendNames;
    public Set<String> clanNames;
    public boolean hasUpdate;
    private int inviterAccountId;
    private String inviterName;
    private NavigationAction lastTransitionMode;
    private Rank lastSignalLevel;
    private boolean clanLinkActive;
    private boolean isLoadingMore;
    private final BroadcastReceiver updateReceiver;
    private final BroadcastReceiver messageReceiver;

    /**
     * Holds Wi-Fi locks to keep the radio responsive during play.
     */
    private synchronized void acquireWifiLocks() {
        try {
            // Earlier locks are released first so repeated calls do not leave stale locks held.
            // Both methods are synchronized on this, and the monitor is reentrant, so the nested
            // call does not block.
            releaseWifiLocks();
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            if (wifiManager == null)
                return;

            // WIFI_MODE_FULL_LOW_LATENCY needs API 29; older devices get only the high-performance
            // lock.
            if (Build.VERSION.SDK_INT >= 29) {
                wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_LOW_LATENCY, "Nebulous:WifiLockLatency");
                wifiLock.acquire();
            }

            secondaryWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "Nebulous:WifiLockPerformance");
            secondaryWifiLock.acquire();

        } catch (Exception e) {
            // Failures are only logged. If the second acquire fails, the first lock stays held
            // until releaseWifiLocks.
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * Applies a server notice. A ban shows a dialog and stops voice; otherwise it sets holiday and
     * update state, shows any messages, may force a server, toggles the banner and forwards every
     * argument to the listener.
     */
    private void handleServerNotice(SettingsListener listener, boolean first_ping, boolean pinged, String message, String message2, boolean update, boolean showBanner, int serverToForce, int forceDuration, boolean forcePackNotification, int lobbyStats, int rateLimit, boolean halloweenServer, boolean xmasServer, boolean valentinesServer, Date bannedTime, String reason) {
        StringBuilder builder = new StringBuilder();

        // A ban ends processing early: no holiday, forced update, message, forced server, banner
        // change or listener call follows.
        if (bannedTime != null) {
            DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, Locale.getDefault());
            String bannedString = getString(R.string.banned_until) + ": " + dateFormat.format(bannedTime);
            if (reason != null)
                bannedString += " " + getString(R.string.Reason) + ": " + reason;
            DialogHelper.showDialog(this, getString(R.string.BANNED), bannedString, getString(R.string.OK));
            stopVoice(true);
            return;
        }

        // The checks run in order, so when several holiday flags are set VDAY overrides XMAS,
        // which overrides HALLOWEEN. When none is set, activeEvent keeps its previous value.
        if (halloweenServer)
            activeEvent = Holiday.HALLOWEEN;

        if (xmasServer)
            activeEvent = Holiday.XMAS;

        if (valentinesServer)
            activeEvent = Holiday.VDAY;

        // Only ever set to true here; a notice without update does not clear it.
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

        if (builder.length() > 0) {
            // Every append ends with "\n\n", so a non-empty builder holds at least two characters
            // and both deletes only strip the last separator, e.g. "Hi\n\nBye\n\n" becomes
            // "Hi\n\nBye".
            builder.deleteCharAt(builder.length() - 1);
            builder.deleteCharAt(builder.length() - 1);
            DialogHelper.showDialog(this, getString(R.string.New_Message_), builder.toString(), getString(R.string.OK));
        }

        // -1 means no server is forced.
        if (serverToForce != -1)
            setSequence(serverToForce, forceDuration);

        bannerImage.setVisibility(showBanner ? View.VISIBLE : View.GONE);

        if (listener != null)
            listener.onSettingsChanged(first_ping, pinged, message, message2, update, showBanner, serverToForce, forceDuration, forcePackNotification, lobbyStats, rateLimit, halloweenServer, xmasServer, valentinesServer, bannedTime, reason);
    }

    private synchronized void releaseWifiLocks() {
        try {
            // WifiLock is reference-counted by default, and releasing a lock that is not held
            // throws, hence the isHeld check.
            if (wifiLock != null && wifiLock.isHeld())
                wifiLock.release();

            // The field is cleared even when nothing was released, so the next acquire starts from
            // null.
            wifiLock = null;

            if (secondaryWifiLock != null && secondaryWifiLock.isHeld())
                secondaryWifiLock.release();

            secondaryWifiLock = null;

        } catch (Exception e) {
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * The flags record which screen was active so it can be restored once the permission result
     * arrives. The permission is recorded as requested after the request is issued, always with
     * request code 0.
     */
    private void requestPermission(String permission, DialogInterface dialog, int which) {
        if (currentScreen == GameScreen.GAME_MENU)
            inGameMenu = true;

        if (currentScreen == GameScreen.SETTING_UP_SP)
            settingUpSinglePlayer = true;

        if (currentScreen == GameScreen.BLOWTOOTH)
            awaitingBluetooth = true;

        if (currentScreen == GameScreen.CUSTOMIZE_AVATAR)
            customizingAvatar = true;

        ActivityCompat.requestPermissions(this, new String[]{permission}, 0);
        requestedPermissions.add(permission);
    }

    /**
     * Callbacks post their work with runOnUiThread so view updates run on the main thread whatever
     * thread delivers the event.
     */
    @Override
    public void onRoundEnd(GameLoop game, int score, int sequence) {
        runOnUiThread(() -> sendPendingLobbyUpdate(sequence, game));
    }

    /**
     * Returns 0 when no level is stored.
     */
    public int getSavedLevel() {
        SettingsManager.BlobConfig blob = settings.blobConfig;
        return blob.hasLevel ? blob.level : 0;
    }

    public void startDemoGame() {
        // Only one game at a time; a running game blocks the demo.
        if (activeGame != null)
            return;

        GameConnection gameConnection = new GameConnection(requestCounter);
        // Networking is stopped before the local demo room is built.
        stopNetworking();
        // The demo room runs locally with an empty byte payload.
        localRoom = new GameRoom(this, gameConnection, 0, "demo", new byte[0], GameMode.FFA, 6, System.nanoTime(), Difficulty.MEDIUM, 6, Visibility.PUBLIC, PlayMode.SINGLE, WorldSize.TINY, Short.MAX_VALUE, null, null, null, null, true,
                null, 0, false, false, ServerCapacity.X8, true, true, true, false, true, -1, false, true, false);
        localRoom.init();
        gameConnection.gameSession = localRoom;
        gameConnection.lobby = gameClient;
        gameClient.startSingleGame(GameMode.FFA, gameConnection, 6, "demo", WorldSize.TINY, 0, true, 0, "NULL", Theme.DEFAULT, ItemEffect.NONE, new byte[0], Avatar.B, Avatar.B, 0.0F, EjectType.NONE, 0, 0, Pet.DEFAULT.code, -1, "", Hat.NONE, 0,
                ServerCapacity.X8, Halo.NONE, true, Pet.DEFAULT.code, "", 0, 0, ParticleType.DEFAULT, TimeUtil.DEFAULT, false, false);
        clearGameState();
        // activeGame is assigned last, so the guard above blocks re-entry only after setup
        // finishes.
        activeGame = localRoom;
    }

    @Override
    public void onRoomInfo(int sessionId, int sequence, int status, String server, byte[] flags, String language) {
        runOnUiThread(() -> showNewChatBadge(sequence));
    }

    /**
     * Ids other than 1 and 2, and values never stored, both yield 0.
     */
    public int getSavedValue(int valueId) {
        if (valueId == 1) {
            SettingsManager.BlobConfig blob = settings.blobConfig;
            if (blob.hasValue1)
                return blob.value1;
        }

        if (valueId == 2) {
            SettingsManager.BlobConfig blob = settings.blobConfig;
            if (blob.hasValue2)
                return blob.value2;
        }

        return 0;
    }

    public void stopGame() {
        if (activeGame == null)
            return;

        if (gameClient.isOffline())
            stopVoice(false);

        stopNetworking();
        activeGame = null;
    }

    @Override
    public void onDisconnected() {
        changeState(GameScreen.HOME_MENU, NavigationAction.CLEAR);
        runOnUiThread(() -> showConnectionLostMessage());
    }

    @Override
    public void onConnected2() {
        // Only the first connection sets these flags; later calls change nothing.
        if (!clanLinkActive) {
            clanLinkActive = true;
            isLoadingMore = true;
        }
    }

    /**
     * Returns 0 when no coin count is stored.
     */
    public int getSavedCoins() {
        SettingsManager.BlobConfig blob = settings.blobConfig;
        return blob.hasCoins ? blob.coins : 0;
    }

    @Override
    public void onRoleChanged(GameClient.ConnectionState connectionState) {
        runOnUiThread(() -> onConnectionStateChanged(connectionState));
    }

    @Override
    public void onTextMessage(String message, boolean error, String code) {
        if (error)
            runOnUiThread(() -> showServerError(message, code));
    }

    /**
     * Returns 0 when no XP is stored.
     */
    public int getSavedXp() {
        SettingsManager.BlobConfig blob = settings.blobConfig;
        return blob.hasXp ? blob.xp : 0;
    }

    public void fetchPushToken() {
        try {
            FirebaseInstanceId.getInstance()
                    .getInstanceId()
                    .addOnCompleteListener(task -> onTokenComplete(task));
        } catch (Exception e) {
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    public CallbackManager getCallbackManager() {
        // Created on first use and reused afterwards.
        if (callbackManager == null)
            callbackManager = CallbackManager.Factory.create();

        return callbackManager;
    }

    public void clearGameState() {
        // While any Bluetooth or relay object exists, the current game state is left untouched.
        if (bluetoothHost != null || bluetoothServer != null || bluetoothClient != null || relayServer != null)
            return;

        gameClient.clearCurrentGame();
        if (localRoom != null)
            localRoom.resume();
        cleanupDone = false;
        setStatusText(null);
    }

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

    public void setGameListener(ScoreListener listener) {
        this.accountListener = listener;
        // Setting the listener also triggers a sale-info request on the account.
        account.requestSaleInfo(this);
    }

    @Override
    public void onMatchEnded(final List<PurchaseSource> playerList, final Date date, final boolean isLucky) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.playerList = playerList;
                // A null date is replaced by the current time, so this path never stores a null
                // lastUpdate.
                MainActivity.this.lastUpdate = (date == null ? new Date() : date);

                // The field is read once so the null check and the call use the same listener.
                ScoreListener listener = accountListener;
                if (listener != null)
                    listener.onMatchEnded(playerList, date, isLucky);
            }
        });
    }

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

    public void applyLocale() {
        try {
            if (settings.languageCode != null) {

                // The country code is used only together with a language code; without a language
                // nothing changes.
                Locale locale = settings.countryCode != null ? new Locale(settings.languageCode, settings.countryCode) : new Locale(settings.languageCode);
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
    public void notify(int code, String message, int playerId) {
        runOnUiThread(() -> onChallengeeSelected(playerId, message));
    }

    @Override
    public void onPlayerState(int level, int lobbyId, String text, Theme tint, byte[] payload, Rank rank, ChatScope scope, String message) {
        runOnUiThread(() -> showSignalIcon(lobbyId, rank));
    }

    public void rearrangeViews() {
        bottomBar.setAlpha(settings.bottomBarAlpha);
        RelativeLayout.LayoutParams mainLayoutParams = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
        RelativeLayout.LayoutParams toolbarParams = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
        RelativeLayout.LayoutParams chatDrawerParams = (RelativeLayout.LayoutParams) chatFragment.chatDrawer.getLayoutParams();
        RelativeLayout.LayoutParams chatButtonParams = (RelativeLayout.LayoutParams) chatFragment.chatToggle.getLayoutParams();
        // Children are detached first because addView throws when a view already has a parent.
        // Every view removed here is added back in one of the two branches.
        bottomBar.removeAllViews();
        chatFragment.chatDrawer.removeAllViews();
        // Mirror the controls to the side chosen in the settings
        if (settings.navButtonMode == HandSide.LEFT) {
            // addRule(verb, 0) removes that rule. Each side rule is paired with clearing the
            // opposite one so the two alignments never both apply.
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
            // The chat toggle is aligned to the side opposite the chat drawer.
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
            // Same views as the LEFT branch in reverse order, so the bar mirrors around the chosen
            // side.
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

        // The edited params are set back so the rule changes take effect.
        mainLayout.setLayoutParams(mainLayoutParams);
        bottomBar.setLayoutParams(toolbarParams);
        chatFragment.chatDrawer.setLayoutParams(chatDrawerParams);
        chatFragment.chatToggle.setLayoutParams(chatButtonParams);

        actionButton.setVisibility(settings.show3DButton ? View.VISIBLE : View.GONE);
        // The view is hidden when any of three holds, since && binds tighter than ||: names are
        // disabled; the mode is neither MULTI nor a SINGLE game with a Bluetooth or relay link; or
        // the screen is not GAME_MENU, IN_GAME or JOINING_GAME.
        mainLayout.setVisibility(!settings.namesEnabled
                || gameClient.getPlayMode() != PlayMode.MULTI && (gameClient.getPlayMode() != PlayMode.SINGLE || bluetoothHost == null && bluetoothServer == null && bluetoothClient == null && relayServer == null)
                || currentScreen != GameScreen.GAME_MENU && currentScreen != GameScreen.IN_GAME && currentScreen != GameScreen.JOINING_GAME ? View.GONE : View.VISIBLE);
        // Sending is allowed when logged in for multiplayer, or in single mode with a Bluetooth or
        // relay link.
        chatFragment.sendButton.setEnabled(
                settings.loginTicket != null && gameClient.getPlayMode() == PlayMode.MULTI || (gameClient.getPlayMode() == PlayMode.SINGLE && (bluetoothHost != null || bluetoothServer != null || bluetoothClient != null || relayServer != null))
        );

        // A chat fragment left open would stay visible after its layout is hidden.
        if (mainLayout.getVisibility() == View.GONE && chatFragment.isVisible()) {
            hideChatFragment();
        }

        chatButtonLayout.setVisibility(settings.showChatLayout ? View.VISIBLE : View.GONE);
        // The bottom layout needs both a login ticket and the setting.
        bottomLayout.setVisibility(settings.loginTicket != null && settings.showBottomLayout ? View.VISIBLE : View.GONE);
        // Accolades are shown only in a single-player room and the chat button only outside one.
        accoladeButton.setVisibility(gameClient.getCurrentGame().isSinglePlayerRoom() ? View.VISIBLE : View.GONE);
        chatButton.setVisibility(settings.showChatButton && !gameClient.getCurrentGame().isSinglePlayerRoom() ? View.VISIBLE : View.GONE);

        byte greenRgb332 = DisplayUtils.encodeRgb332(Color.rgb(0, 255, 0));
        byte grayRgb332 = DisplayUtils.encodeRgb332(Color.rgb(127, 127, 127));

        // Highlight the active render mode
        if (settings.use3DMode) {
            // Each byte colours one character of "2D\n3D" (five characters, newline included). In
            // 3D mode "2D" is gray and the newline and "3D" are green; the 2D branch below inverts
            // this.
            actionButton.setText(DisplayUtils.getFontStyledText("2D\n3D", new byte[]{grayRgb332, grayRgb332, greenRgb332, greenRgb332, greenRgb332}, Theme.DEFAULT, this));
        } else {
            actionButton.setText(DisplayUtils.getFontStyledText("2D\n3D", new byte[]{greenRgb332, greenRgb332, greenRgb332, grayRgb332, grayRgb332}, Theme.DEFAULT, this));
        }
    }

    @Override
    public void onMapUpdate(int top10, String accountName, Theme accountColor, byte[] accountFlags, String accountTitle, int angle, boolean friendOnServer) {
        runOnUiThread(() -> showChatIndicator(angle));
    }

    @Override
    public void onPlayerMoved(WinCondition text, Player player, boolean displayed) {
        queueMessage(text);
    }

    public boolean isSinglePlayer() {
        return gameClient.getPlayMode() == PlayMode.SINGLE;
    }

    @Override
    public void onCountdown(int reconnecting) {
        runOnUiThread(() -> showServerRestartMessage(reconnecting));
    }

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
                    // Empty, non-numeric or out-of-range input makes parseInt throw; the message
                    // is shown instead of joining.
                    account.joinClan(Integer.parseInt(input.getText().toString()));
                } catch (Exception e) {
                    DialogHelper.showDialog(MainActivity.this, getString(R.string.ERROR), e.getLocalizedMessage(), getString(R.string.OK));
                }
            }
        });
        builder.setNegativeButton(getString(R.string.CANCEL), null);
        final AlertDialog alertDialog = builder.create();
        // The dialog is shown while not focusable so that showing it leaves the activity's system
        // UI alone. Once the activity's system UI flags are copied onto the dialog, focusability
        // is restored so the number field can take input.
        alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alertDialog.show();
        alertDialog.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    public void onConnected() {
        StatsSnapshot snapshot = new StatsSnapshot(settings.stats.statValues);

        // Copies of the settings sets and map are passed, so changes made through them do not
        // touch settings.stats.
        updateAccountState(true, snapshot, true, new HashSet<>(settings.stats.unlockedPacks),
                true, settings.xpMultiplier, settings.xpMultiplierExpirationMS,
                new HashSet<>(settings.stats.ownedPacks),
                true, settings.clickType, settings.clickExpirationMS,
                true, settings.massBoost, settings.massBoostExpirationMS,
                new HashMap<>(settings.stats.skinStats), new HashSet<>(settings.stats.badgeIds), new HashSet<>(settings.stats.medalIds), new HashSet<>(settings.stats.titleIds));
    }
}
