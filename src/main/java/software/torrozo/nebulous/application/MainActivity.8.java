package software.torrozo.nebulous.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import software.torrozo.nebulous.R;

import com.facebook.CallbackManager;

import app.action.ArenaRankAchievedPacket;
import app.action.ClanWarWonPacket;
import app.action.EatCake;
import app.action.EndMissionPacket;
import app.action.LevelUpPacket;
import app.action.Packet;
import app.action.PlasmaRewardPacket;
import app.action.Trick;
import app.action.XpSetPacket;

import app.net.BluetoothClient;
import app.net.BluetoothServer;
import bluetooth.LocalGameListener;
import bluetooth.RelayClient;
import app.net.RelayServer;

import app.control.TouchController;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import join.JoinListener;
import arena.JoinResult;
import arena.PlayerState;

import app.model.AccountApi;
import model.ActivityHelper;
import app.model.AdManager;
import app.model.ArenaType;
import app.model.AudioPipeline;
import app.model.ChatManager;
import app.model.ClientListener;
import app.model.GameScreen;
import app.model.IntPair;
import app.model.ListenerBroadcaster;
import model.MessageListener;
import app.model.MissionResult;
import app.model.RewardEntry;
import app.model.RewardType;
import app.model.SettingsManager;

import social.Invite;

import sound.LegacySoundPlayer;
import app.sound.Session;
import app.sound.SoundPlayer;

import app.state.GameState;

import software.torrozo.nebuluous_engine.tourneys.TourneyGoerStatus;
import tournament.TournamentListener;

import app.dialog.DialogHelper;
import app.util.DisplayUtils;

import app.voice.ChannelType;
import app.voice.VoiceListener;
import voice.VoiceState;

import web.WebListener;

import app.game.ChallengeStatus;
import app.net.ConnectionListener;
import app.game.GameCallbacks;
import game.GameClient;
import game.GameClient.ConnectionState;
import app.game.GameEventListener;
import app.game.GameLoop;
import app.game.GameMode;
import app.game.GameRoom;
import app.game.GameWorld;
import app.game.Holiday;
import arena.MatchListener;
import app.game.Matcher;
import game.PacketListener;
import app.game.PlayMode;
import game.Player;
import app.game.Rank;
import app.game.ScoreListener;
import app.game.ServerListener;
import app.game.ShopItem;
import app.game.WinCondition;

public class MainActivity //
extends Activity //
implements View.OnClickListener, View.OnTouchListener, SensorEventListener, GameCallbacks, ServerListener, MessageListener, Matcher, MatchListener, WebListener, ConnectionListener, SettingsManager.ChangeListener, JoinListener, AdManager.Listener, GameEventListener, LocalGameListener, ScoreListener, TournamentListener, PacketListener, VoiceListener, //
View.OnLongClickListener {
    /**
     * Used as the initial value of currentState, so currentState starts non-null and DQ_SET or
     * DQ_COMPLETED packets can call it before any other state is set.
     */
    public static final GameState EMPTY_CALLBACK = MainActivity::initStatics;
    public String appVersion;
    public GameChatFragment chatFragment;
    public LobbyFragment lobbyFragment;
    private TextView statusText;
    GameRoom gameRoom;
    public final SettingsManager settings = new SettingsManager(this);
    public final GameClient gameClient = new GameClient(this, this, false);
    @SuppressWarnings("WeakerAccess")
    public final ChatManager audio = new ChatManager(this);
    /**
     * Backed by a ConcurrentHashMap so network and UI threads can add, remove and iterate without
     * external locking.
     */
    public final Set<String> nameSet = Collections.newSetFromMap(new ConcurrentHashMap<>());
    public final ListenerBroadcaster listenerBroadcaster = new ListenerBroadcaster();
    /**
     * Long.MIN_VALUE marks "no time recorded yet"; onLoginFinished resets lastReceivedTime to it.
     */
    public final AtomicLong lastSentTime = new AtomicLong(Long.MIN_VALUE);
    public final AtomicLong lastReceivedTime = new AtomicLong(Long.MIN_VALUE);
    public final TouchController gameNotifier = new TouchController(settings, gameClient, this);
    public final ActivityHelper activityHelper = new ActivityHelper(this);
    /**
     * These queues are filled from callback threads and drained on the UI thread via
     * notifyUiRunnable; each queue method adds first, then posts, so the drain sees the item.
     */
    private final ConcurrentLinkedQueue<ShopItem> pendingEvents2 = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<RewardEntry> pendingMessages = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<Invite> pendingNotifications = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<MissionResult> commandQueue = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<WinCondition> dailyQuestQueue = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<IntPair> birthdayRewardQueue = new ConcurrentLinkedQueue<>();
    private final AtomicInteger requestCounter2 = new AtomicInteger();
    private int pendingBirthdayReward = 0;
    /**
     * Session is only used on API 21 and above; older devices get LegacySoundPlayer.
     */
    public final SoundPlayer effectRenderer = Build.VERSION.SDK_INT >= 21 ? new Session() : new LegacySoundPlayer();
    private final Object lock = new Object();
    public ClientListener appState = new ClientListener();
    public final AccountApi account = new AccountApi(this, appState);
    public final AdManager adController = new AdManager(this, appState);
    public BluetoothServer activeFragment = null;
    public BluetoothClient activeDialog = null;
    public RelayServer activeMenu = null;
    public RelayClient activePanel = null;
    public boolean accountMenuOpen = false;
    /**
     * Concurrent set so matches() can iterate it while listeners are added or removed on other
     * threads.
     */
    public Collection<Matcher> listeners = Collections.newSetFromMap(new ConcurrentHashMap<>());
    public volatile GameState currentState = EMPTY_CALLBACK;
    public int selectedIndex = -1;
    public int retryCount = 0;
    public final AudioPipeline dataStore = new AudioPipeline(gameClient);
    private final Stack<GameScreen> backStack = new Stack<>();
    public GameMode gameMode = null;
    public Boolean connectionAccepted = null;
    public boolean inviteSent = false;
    public GameScreen currentScreen;
    Runnable notifyUiRunnable;
    private boolean immersiveDisabled;
    private boolean isPurchasing;
    private CallbackManager callbackManager;
    public boolean forceUpdate;
    public Holiday activeEvent;
    private HashSet<String> blockedNames;
    public String lastMessage2;
    public boolean isHost;
    public boolean hudVisible;
    public Set<String> clanNames;
    public boolean reviewRequested;
    public int lastSeenVersion;
    private final BroadcastReceiver networkReceiver;

    @Override
    public void onStatusChanged(final ConnectionState oldState, final ConnectionState newState) {
        switch (oldState) {
            case JOINED_GAME:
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
                    // Any other screen is replaced by the game menu, reusing an existing GAME_MENU
                    // entry on the back stack if there is one.
                    changeState(GameScreen.GAME_MENU, NavigationAction.ADD_OR_BACK_TO_FIRST);
                }

                // The chat fragment's connected UI is only set up for multiplayer, and only when
                // the second argument is CONNECTING_GAME or JOINING_LOBBY.
                if (newState == ConnectionState.CONNECTING_GAME || newState == ConnectionState.JOINING_LOBBY)
                    if (gameClient.getPlayMode() == PlayMode.MULTI)
                        chatFragment.onConnectedUi();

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
     * Passing null hides the status line; any other text shows it.
     */
    public void setStatusText(String text) {
        statusText.setVisibility(text == null ? View.GONE : View.VISIBLE);
        statusText.setText(text);
    }

    @Override
    public void onDataReceived(final String name, byte[] emojiBytes, Rank rank, int followerCount) {
        appState.setPlayerName(name);
        gameClient.sendGroupNameChange(settings.loginTicket);
    }

    public void openPackMenuAtDefault(Holiday halloween) {
        openPackMenu(halloween, -1);
    }

    @Override
    public void onPositionUpdate(GameWorld world, Packet packet, float nameCenterX, float nameTopY, float maxFollowers, float maxBelow, float radiusTopRight, float radiusTopLeft) {

        // Every packet falls through to the sound check after this switch, whether or not a case
        // handled it.
        switch (packet.opCode) {
            case LEVEL_UP:
                queueId(((LevelUpPacket) packet).level);

                break;
            case EAT_CAKE:
                EatCake eatCake = (EatCake) packet;

                queueAward(new IntPair(eatCake.low, eatCake.high));
                appState.logReward(RewardType.GENERIC_REWARD.toString(), eatCake.low);

                break;
            case TRICK:
                queueChat((Trick) packet);

                break;
            case XP_SET:
                XpSetPacket xpSetPacket = (XpSetPacket) packet;

                // Applied on the UI thread; the packet and world are captured as they are now.
                runOnUiThread(() -> applyGameSettings(xpSetPacket, world));
                break;
            case ARENA_RANK_ACHIEVED:
                ArenaRankAchievedPacket aps = (ArenaRankAchievedPacket) packet;

                // Only rank 1 produces a reward; other ranks are ignored.
                if (aps.rank == 1) {
                    queueReward(new RewardEntry(RewardType.ARENA_REWARD, retryCount, aps.subRank, world.gameMode));
                    // The logged value is the product, e.g. retryCount 3 with subRank 2 logs 6.
                    appState.logReward(RewardType.ARENA_REWARD.toString(), retryCount * aps.subRank);
                }

                break;
            case CLAN_WAR_WON:
                ClanWarWonPacket clanWarWonPacket = (ClanWarWonPacket) packet;

                int amount = clanWarWonPacket.clanId;

                // Doubled at most once, when any player's name is in clanNames, e.g. 50 becomes
                // 100. clanNames must be set before this packet arrives.
                for (Player player : world.players)
                    if (clanNames.contains(player.name)) {
                        amount *= 2;
                        break;
                    }

                queueReward(new RewardEntry(RewardType.CLAN_WAR_REWARD, amount, 1, world.gameMode));

                break;
            case PLASMA_REWARD:
                PlasmaRewardPacket rewardPacket = (PlasmaRewardPacket) packet;

                queueReward(new RewardEntry(RewardType.GENERIC_REWARD, rewardPacket.amount, rewardPacket.bonus, world.gameMode));
                appState.logReward(RewardType.GENERIC_REWARD.toString(), rewardPacket.amount * rewardPacket.bonus);

                break;
            case END_MISSION:
                EndMissionPacket losePacket = (EndMissionPacket) packet;

                queueMission(new MissionResult(losePacket.missionId, losePacket.success, losePacket.rank, losePacket.xp, losePacket.time));
                appState.logMissionEnd(losePacket.missionId, losePacket.success);

                break;
            case DQ_SET:
            case DQ_COMPLETED:
                currentState.onDailyQuestsChanged();
                break;
            case GAME_OVER:
                // Spectators never get the end-of-match screen.
                if (!gameClient.isSpectator) {
                    if (world.showTimer || world.showLabels)
                        showScreenOnUiThread(world.showAmbient ? ArenaType.CHALLENGE : (world.showLabels ? ArenaType.ARENA : ArenaType.TEAM_ARENA));
                    else if (world.gameMode == GameMode.BATTLE_ROYALE)
                        showScreenOnUiThread(ArenaType.BATTLE_ROYALE);
                }
        }

        // Sound plays only while in game with sound enabled and immersiveDisabled false.
        if (currentScreen == GameScreen.IN_GAME && settings.soundEnabled && !immersiveDisabled)
            effectRenderer.play(packet, nameCenterX, nameTopY, maxFollowers, maxBelow, radiusTopRight, radiusTopLeft);
    }

    /**
     * Clears activeEvent before switching. Holiday values other than the three below leave the
     * screen unchanged. openPackMenuAtDefault passes -1 as lastVersion.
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
        // Failures are silent; on success the name itself is the dialog message.
        if (success)
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogHelper.showMessage(MainActivity.this, getString(R.string.Information), name, getString(R.string.OK));
                }
            });
    }

    public void showRatingDialog() {
        // Cleared before the dialog is shown, so it stays false whichever button is chosen.
        forceUpdate = false;
        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Love_Nebulous_)).setMessage(getString(R.string.Please_support_Nebulous_by_rating_it_)).setPositiveButton(getString(R.string.OK), (dialog, which) -> openPlayStore(dialog, which)).setNegativeButton(getString(R.string.No), null).show();
    }

    @Override
    public void onPlayerUpdate(final int playerId, PlayerState playerState, final JoinResult joinResult) {
        // A successful join shows nothing; every other JoinResult becomes a short toast.
        if (joinResult == JoinResult.OK)
            return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, DisplayUtils.getJoinErrorMessage(joinResult, getResources()), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public boolean isArenaSinglePlayer() {
        // True only in single play mode with a Bluetooth server or client attached.
        return gameClient.getPlayMode() == PlayMode.SINGLE && (activeFragment != null || activeDialog != null);
    }

    @Override
    public void onResult(final ChallengeStatus challengeStatus, String extraData, int id) {
        runOnUiThread(() -> showChallengeStatus(id, challengeStatus, extraData));
    }

    public void queueAward(@SuppressWarnings("SameParameterValue") IntPair pair) {
        birthdayRewardQueue.add(pair);
        runOnUiThread(notifyUiRunnable);
    }

    public boolean isClanWarSinglePlayer() {
        // Same rule as isArenaSinglePlayer, but with a relay server or client attached.
        return gameClient.getPlayMode() == PlayMode.SINGLE && (activeMenu != null || activePanel != null);
    }

    @Override
    public void onIntChanged(String purchaseId, int accountId) {
        // An accountId of -1 applies the ad removal regardless of which account is signed in. The
        // success dialog below is shown for every purchase.
        if (purchaseId.startsWith("remove_ads"))
            if (accountId == -1 || accountId == account.getAccountId())
                adController.adsDisabled = true;

        final String message = getString(R.string.Purchase_Successful_) + " " + getString(R.string.You_may_need_to_reconnect_to_use_the_purchase_);

        DialogHelper.showMessageWithAction(this, getString(R.string.Purchase_Successful_), message, getString(R.string.OK), (dialog, which) -> onConfirmRefresh(dialog, which));
    }

    public void queueMission(MissionResult missionResult) {
        commandQueue.add(missionResult);
        runOnUiThread(notifyUiRunnable);
    }

    @Override
    public void onEventReceived(GameLoop gameWorld) {
        final GameWorld world = (GameWorld) gameWorld;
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

    @Override
    public boolean matches(int author, int timestamp, String trig) {
        // Returns false only when neither the author nor the second argument is the signed-in
        // account; otherwise the message is stored and true is returned.
        if (timestamp != account.getAccountId() && author != account.getAccountId())
            return false;

        audio.addMessage(author, trig);

        boolean matched = false;

        // Every listener is asked, even after one has matched.
        for (Matcher listener : listeners)
            if (listener.matches(author, timestamp, trig))
                matched = true;

        // Highlighting is only applied when no listener claimed the message.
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
    public void onTournamentStatus(final TourneyGoerStatus filter, int playerIndex, boolean field, boolean countdown) {
        runOnUiThread(() -> showTournamentStartMessage(filter, playerIndex));
    }

    @Override
    public void onLoginFinished(boolean success) {
        // A failed login changes nothing here.
        if (success) {
            audio.clear();
            lastReceivedTime.set(Long.MIN_VALUE);
            gameClient.getMatchState().reset();
            gameClient.sendGroupNameChange(settings.loginTicket);
            loadAccount(settings.loginTicket, null);
            // The account id is copied to appState only after loadAccount has been called.
            appState.setAccountId(account.getAccountId());
        }
    }

    public void updateCounters(int count, int reward) {
        // Both values are stored before the UI runnable is posted so it reads the new counts.
        this.pendingBirthdayReward = reward;
        requestCounter2.set(count);
        runOnUiThread(notifyUiRunnable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Sign-in results are recognised by AccountApi.port as the request code. All results,
        // including this one, are also passed to callbackManager when it is set.
        if (requestCode == AccountApi.port)
            account.handleSignInResult(data);

        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // An open chat panel consumes the back press before any screen handling.
        if (chatFragment.isVisible()) {
            hideChatFragment();
            return;
        }

        switch (currentScreen) {
            case GAME_MENU:
            case CONNECTING_GAME:
                // Before the game is connected or joined, back either returns home when already
                // disconnected or calls stopVoice(true). Once connected, leaving needs
                // confirmation.
                if (gameClient.getConnectionState() != ConnectionState.JOINED_GAME && gameClient.getConnectionState() != ConnectionState.CONNECTED_GAME) {
                    if (gameClient.getConnectionState() == ConnectionState.DISCONNECTED)
                        changeState(GameScreen.HOME_MENU, NavigationAction.CLEAR);
                    else
                        stopVoice(true);
                } else
                    new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Are_You_Sure_)).setMessage(getString(R.string.Leave_Game)).setPositiveButton(getString(R.string.Yes), (dialog, which) -> onGameModeConfirmed(dialog, which)).setNegativeButton(getString(R.string.No), null).show();

                break;
            case CONNECTING_LOBBIES:
            case LOBBY_BROWSER_MENU:
                if (gameClient.getConnectionState() != ConnectionState.DISCONNECTED)
                    stopVoice(true);
                else
                    changeState(GameScreen.HOME_MENU, NavigationAction.CLEAR);

                break;
            case IN_LOBBY:
                // Only lobby voice is turned off; a voice session on another channel is kept.
                gameClient.sendLobbyLeave();

                if (dataStore.getProfile() == ChannelType.LOBBY)
                    dataStore.setState(VoiceState.OFF, ChannelType.LOBBY);

                break;
            case HOME_MENU:
                // Pops every fragment, then lets the default back handling finish the activity.
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                super.onBackPressed();
                break;
            case ACCOUNT_MENU:
                // Back is ignored while the account is busy; otherwise it falls through to the
                // default handling.
                if (account.busy)
                    break;
                //noinspection fallthrough
            default:
                // An empty back stack falls back to the home menu instead of popping.
                if (backStack.empty())
                    changeState(GameScreen.HOME_MENU, NavigationAction.CLEAR);
                else
                    changeState(backStack.pop(), NavigationAction.GOING_BACK);

                break;
        }
    }
}
