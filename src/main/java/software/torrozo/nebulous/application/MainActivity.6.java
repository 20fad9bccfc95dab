package software.torrozo.nebulous.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import androidx.core.app.ActivityCompat;
import net.ixvevel.PacketBuffer;
import net.ixvevel.PlayerWsAccountUpdatePacket;
import software.torrozo.nebuluous_engine.networking.JoinResult;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;

import logging.Logger;
import app.state.GameState;
import app.invite.Invite;
import app.fleet.FleetListener;
import app.message.MessageListener;
import arena.MatchListener;
import app.lobby.GameType;
import app.achievements.StatsDatabase;
import app.achievements.StatsMigration;
import app.action.Trick;
import app.game.Avatar;
import app.game.ScoreListener;
import app.game.ParticleType;
import app.game.GameRoom;
import app.game.GameWorld;
import app.game.GameLoop;
import app.game.GameClient;
import app.game.GameCallbacks;
import app.game.GameEventListener;
import app.game.Matcher;
import app.game.ServerListener;
import app.game.PacketListener;
import app.game.Listener;
import app.game.InviteListener;
import app.game.InviteStatus;
import app.game.MatchSettings;
import app.game.MatchStats;
import app.game.EjectType;
import app.game.Pet;
import app.game.Hat;
import app.game.Halo;
import app.game.Mode;
import app.model.ListenerBroadcaster;
import app.model.RewardEntry;
import app.model.WebpBitmap;
import app.model.SettingsManager;
import app.model.ChatManager;
import app.model.AudioPipeline;
import app.model.AccountApi;
import app.model.GameScreen;
import app.model.GameListener;
import app.model.SettingsListener;
import app.model.IntListener;
import app.model.Notifier;
import app.net.BluetoothClient;
import app.net.ConnectionListener;
import app.net.SocketClient;
import app.voice.ChannelType;
import app.voice.ListeningState;
import app.voice.VoiceListener;

import software.torrozo.nebulous.views.GameView;

public class MainActivity extends Activity implements View.OnClickListener, View.OnTouchListener, SensorEventListener, GameCallbacks, GameEventListener, GameListener, Matcher, ServerListener, FleetListener, PacketListener, SettingsManager.ChatListener, MatchListener, Notifier.DismissListener, Listener, ConnectionListener, ScoreListener, MessageListener, InviteListener, VoiceListener, View.OnLongClickListener {
    public final SettingsManager settings = new SettingsManager(this);
    public final GameClient gameClient = new GameClient(this, this, false);
    public final ChatManager audio = new ChatManager(this);
    public final StatsDatabase billingManager = new StatsDatabase(this);
    public final ListenerBroadcaster pendingEvents = new ListenerBroadcaster();
    /**
     * These are lock-free queues, so producers on network threads and the UI-thread consumer need
     * no extra locking.
     */
    private final ConcurrentLinkedQueue<RewardEntry> pendingMessages = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<Invite> pendingNotifications = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<Trick> pendingChats = new ConcurrentLinkedQueue<>();
    public final AccountApi account = new AccountApi(this, appState);
    public BluetoothClient activeDialog = null;
    public SocketClient activePanel = null;
    public boolean inGame = false;
    public boolean bluetoothMenuOpen = false;
    /**
     * This is a concurrent set, so listeners may be added or removed while it is iterated from
     * other threads.
     */
    public Collection<Matcher> listeners = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Volatile, because it is replaced and read from different threads. It starts as
     * EMPTY_CALLBACK rather than null.
     */
    public volatile GameState onCloseAction = MainActivity.EMPTY_CALLBACK;
    public GameRoom currentClan = null;
    public GameType gameType = GameType.PRIVATE_GAME;
    public int selectedIndex = -1;
    public boolean inGameMenu = false;
    public final AudioPipeline dataStore = new AudioPipeline(gameClient);
    public GameScreen currentScreen;
    public boolean customizingAvatar = false;
    private ArrayAdapter<CharSequence> adapter;
    GameView gameView;
    private boolean isPurchasing;
    private List<Integer> selectedIds;
    private HashSet<String> blockedNames;
    public long lastUpdateTime;
    public String lastMessage2;
    public boolean hudVisible;
    public Set<Integer> selectedIds2;
    public boolean isLandscape;
    public boolean[] dirtyFlags;
    public boolean autoJoin;
    public boolean isActive;
    public boolean isRefreshing;
    private final Object viewLock;
    public int lastSeenVersion;
    private ListeningState connectionState;
    private ChannelType screenType;
    private int lastSelectedPosition;
    private boolean clanLinkActive;
    private boolean isLoadingMore;
    private ConnectivityManager.NetworkCallback networkCallback;
    private final BroadcastReceiver connectivityReceiver;

    public void confirmLeaveClan(final int userId) {
        // When the signed-in account id is in gameClient.ignoredIds, a plain OK/CANCEL
        // confirmation is enough. Otherwise the user must also type the clan id into a number-only
        // field.
        if (gameClient.ignoredIds.contains(account.getAccountId())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(software.torrozo.nebulous.R.string.Are_You_Sure_));
            builder.setMessage(getString(software.torrozo.nebulous.R.string.Leave_Clan));

            builder.setPositiveButton(getString(software.torrozo.nebulous.R.string.OK), (dialog, which) -> onClanLeaveConfirmed(dialog, which));
            builder.setNegativeButton(getString(software.torrozo.nebulous.R.string.CANCEL), null);

            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(software.torrozo.nebulous.R.string.Are_You_Sure_));
            builder.setMessage(getString(software.torrozo.nebulous.R.string.Leave_Clan) + ": " + settings.clanName + "\n" + getString(software.torrozo.nebulous.R.string.Specify_Clan_ID) + ":");

            final EditText input = new EditText(this);
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            builder.setView(input);

            builder.setPositiveButton(getString(software.torrozo.nebulous.R.string.OK), (dialog, which) -> onClanIdConfirmed(input, userId, dialog, which));
            builder.setNegativeButton(getString(software.torrozo.nebulous.R.string.CANCEL), null);

            final AlertDialog dialog = builder.create();
            // The dialog is made non-focusable while it is shown, so showing it does not take
            // window focus away from the activity. The activity's system UI flags are then copied
            // onto the dialog, and the flag is cleared afterwards so the EditText can still take
            // input.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

            dialog.show();
            // The dialog's decor view does not inherit the activity's system UI visibility, so it
            // is copied here after show(), once the decor view exists.
            dialog.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    @Override
    public void onPacket(final JoinResult resultCode, final long usernameColor, final int nameColor) {
        // Network callbacks arrive off the UI thread. Dialogs and views may only be touched after
        // posting with runOnUiThread.
        runOnUiThread(() -> handleErrorCode(resultCode, usernameColor, nameColor));
    }

    public void signIn() {
        account.startGoogleSignIn();
    }

    @Override
    public void onError(GameLoop tag, Exception e) {
        // Errors from a GameLoop are only logged. Nothing is retried or shown to the user.
        Logger.log(Level.SEVERE, e.getMessage(), e);
    }

    public void showUpdateAvailable() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(software.torrozo.nebulous.R.string.Update_Available_));

        builder.setPositiveButton(getString(software.torrozo.nebulous.R.string.DOWNLOAD), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // This ACTION_VIEW Intent needs an installed app that handles market: URIs.
                    // Without one, ActivityNotFoundException is only logged and the dialog simply
                    // closes.
                    intent.setData(Uri.parse("market://details?id=software.torrozo.nebulous"));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logger.log(Level.SEVERE, e.getMessage(), e);
                }
            }
        });
        builder.setNegativeButton(getString(software.torrozo.nebulous.R.string.CANCEL), null);

        AlertDialog dialog = builder.create();
        // This uses the same non-focusable show, copy the UI flags, then clear sequence as the
        // clan dialog, so this dialog keeps the activity's system bar state.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
        dialog.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    public void onServerMessage(MatchSettings result) {
        // The new MatchSettings is built on the calling thread, so the UI task gets its own
        // instance rather than the caller's object.
        final MatchSettings res = new MatchSettings(result);
        runOnUiThread(() -> applyPurchaseUpdateSingle(res));
    }

    @Override
    public void onInviteResult(final InviteStatus response, final String username, final int clanId) {
        // The order of the arguments differs from this callback's own order: clanId comes before
        // username.
        runOnUiThread(() -> handleInviteResponse(response, clanId, username));
    }

    public void showRemoveSkinDialog(final int arg, AccountApi.SignalCallback businessUpdateListener) {
        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(software.torrozo.nebulous.R.string.Are_You_Sure_)).setMessage(getString(software.torrozo.nebulous.R.string.REMOVE_SKIN_FROM_COMMUNITY_) + " " + getString(software.torrozo.nebulous.R.string.This_cannot_be_undone_)).setPositiveButton(getString(software.torrozo.nebulous.R.string.Yes), (dialog, which) -> onClanActionConfirmed(arg, businessUpdateListener, dialog, which)).setNegativeButton(getString(software.torrozo.nebulous.R.string.No), null).show();
    }

    public void requestArenaList(AccountApi.ArenaListener arenaUpdateListener) {
        account.requestSkinUrlBase((skinUrlBase, avatarCores, arenas, ips, hints, districts, elo, translator, translationUrlBase, enforceCapitalizedAgarNames, match) -> applyServerSettings(arenaUpdateListener, skinUrlBase, avatarCores, arenas, ips, hints, districts, elo, translator, translationUrlBase, enforceCapitalizedAgarNames, match));
    }

    public void registerSensors() {
        try {
            SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            // get(0) throws when the device has no accelerometer. The catch below then logs it and
            // no listener is registered.
            Sensor sensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        } catch (Exception e) {
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    public void loadAlerts(String url, SettingsListener systemAlertUpdateListener) {
        account.requestAlerts(url, (enableEvents, giftsOnly, noticeUrl, stats, grants, triggers, cream, energy, exclusive, coupon, boost, providerClimb, providerPlayLevel, providerCustomization, clan, notice) -> handleServerNotice(systemAlertUpdateListener, enableEvents, giftsOnly, noticeUrl, stats, grants, triggers, cream, energy, exclusive, coupon, boost, providerClimb, providerPlayLevel, providerCustomization, clan, notice));
    }

    public void requestBluetoothEnable() {
        bluetoothMenuOpen = true;
        // The flag is set before the system dialog opens, because the result comes back through
        // onActivityResult with request code 0.
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // Request code 0 is also the code used for permission requests in askPermission.
        startActivityForResult(enableBtIntent, 0);
    }

    /**
     * Returns true only when a system permission request was actually issued. It returns false if
     * the permission was already requested while blockedNames holds it, or if a rationale dialog
     * was shown instead. In that case the request happens later from its OK button.
     */
    public boolean askPermission(String permission, String explStrResID) {
        if (blockedNames.contains(permission))
            return false;

        if (explStrResID != null && ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(getString(software.torrozo.nebulous.R.string.Grant_Permission));
            builder.setMessage(explStrResID);

            builder.setPositiveButton(getString(software.torrozo.nebulous.R.string.OK), (dialog, which) -> requestPermission(permission, dialog, which));
            builder.setNegativeButton(getString(software.torrozo.nebulous.R.string.CANCEL), null);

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
        // The permission is recorded only after the request is sent, so a shown rationale does not
        // block the follow-up request.
        blockedNames.add(permission);
        return true;
    }

    public void restoreStats() {
        // The external copy must be restored before loadStats, or the load reads the old data.
        StatsMigration.restoreFromExternal(this);
        settings.loadStats(this, billingManager);
    }

    public void backupStats() {
        // The check and the reset of isPurchasing happen together under viewLock, so one pending
        // backup is written at most once even if called from several threads.
        synchronized (viewLock) {
            if (isPurchasing) {
                StatsMigration.backupToExternal(this);
                isPurchasing = false;
            }
        }
    }


    public void showSetSkinDialog(final Avatar blob) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(software.torrozo.nebulous.R.string.Set_Skin));
        builder.setMessage(getString(software.torrozo.nebulous.R.string.multiskin_period_description));

        final EditText input = new EditText(this);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Each valid value is applied to blobConfig as it is typed, before any button is
            // pressed, so cancelling does not undo it.
            @Override
            public void afterTextChanged(Editable s) {
                // An empty field is skipped so that clearing it does not report a parse error.
                if (input.getText().length() == 0)
                    return;
                try {
                    // parseFloat throws NumberFormatException on text like "." or "-". The message
                    // is shown on the field and the previous scale is kept.
                    float interval = Float.parseFloat(input.getText().toString());
                    settings.blobConfig.setScale(interval);
                    // Zero is accepted and stored. It is only marked DISABLED on the field.
                    if (interval == 0f) {
                        input.setError(getString(software.torrozo.nebulous.R.string.DISABLED));
                    }
                } catch (Exception e) {
                    input.setError(e.getLocalizedMessage());
                }
            }
        });
        input.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // The watcher is already attached, so this setText runs afterTextChanged once and
        // re-applies the current scale unchanged.
        input.setText("" + settings.blobConfig.scale);
        builder.setView(input);

        builder.setNegativeButton(getString(software.torrozo.nebulous.R.string.Primary), (dialog, which) -> applyFirstValue(blob, input, dialog, which));
        builder.setNeutralButton(getString(software.torrozo.nebulous.R.string.Secondary), (dialog, which) -> applySecondValue(blob, input, dialog, which));
        builder.setPositiveButton(getString(software.torrozo.nebulous.R.string.Both), (dialog, which) -> applyBothValues(blob, input, dialog, which));

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void showGameSlotDialog(final WebpBitmap picData, final boolean netData, final IntListener intUpdateListener) {
        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(software.torrozo.nebulous.R.string.Set_Skin)).setMessage(null).setNegativeButton(getString(software.torrozo.nebulous.R.string.Primary), (dialog, which) -> selectGameSlotOne(picData, netData, intUpdateListener, dialog, which)).setNeutralButton(getString(software.torrozo.nebulous.R.string.Secondary), (dialog, which) -> selectGameSlotTwo(picData, netData, intUpdateListener, dialog, which)).setPositiveButton(getString(software.torrozo.nebulous.R.string.Both), (dialog, which) -> selectBothGameSlots(picData, netData, intUpdateListener, dialog, which)).show();
    }

    @Override
    public void onUpdate() {
        // The group name change is sent first. Clan voice is then switched off only if the current
        // profile is the clan channel.
        gameClient.sendGroupNameChange(settings.loginTicket);

        if (dataStore.getProfile() == ChannelType.CLAN)
            dataStore.setState(ListeningState.OFF, ChannelType.CLAN);
    }

    /**
     * Only the has* flags passed in are forwarded. Cooldown, account, points, status and flags are
     * always sent as absent.
     */
    public void sendAccountUpdate(boolean hasRewardResult, MatchStats rewardResult, boolean hasRewardResults, Set<Avatar> rewardResults, boolean hasGamesPurchased, int gamesPurchased, long gamesPurchasedDate, Set<EjectType> lastGameRewards, boolean hasClanWarUpdate, Mode allTimeRewards, long clanWarUpdate, boolean hasAvatarBlessUpdate, int avatarBlessUpdate, long avatarBlessUpdateDate, Map<Byte, Pet> avatarUpdates, Set<Hat> avatarBlesses, Set<ParticleType> avatarUnblesses, Set<Halo> gameMessages) {
        PlayerWsAccountUpdatePacket pkt = new PlayerWsAccountUpdatePacket();
        pkt.clientId = gameClient.getClientId();

        pkt.hasLobbyUpdate = hasRewardResult;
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
        if (currentClan != null)
            currentClan.enqueue(pkt);
        else if (activeDialog != null)
            activeDialog.writeBytes(pkt.encode(new PacketBuffer()));
        else if (activePanel != null)
            activePanel.writeBytes(pkt.encode(new PacketBuffer()));
    }

    @Override
    public void onLeave(GameLoop r) {
        // Every GameLoop passed here is treated as a GameWorld. Any other type throws
        // ClassCastException.
        GameWorld game = (GameWorld) r;
        // The fields are read on the calling thread before posting, so the UI task uses the values
        // as they were at leave time.
        boolean showWelcomeMessage = game.showLabels;
        boolean showDps = game.showAmbient;
        final boolean returnToSplash = game.fullScreen;

        // A screen transition happens only once no cells are left. Otherwise leaving has no
        // visible effect here.
        if (game.noCellsLeft) {
            runOnUiThread(() -> handleScreenTransition(returnToSplash, game, showWelcomeMessage, showDps));
        }
    }
}
