package software.torrozo.nebulous.application;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.hardware.SensorEventListener;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import arena.MatchListener;
import app.net.ConnectionListener;
import app.achievements.StatsDatabase;
import fleet.FleetListener;
import app.game.Avatar;
import app.game.ChatScope;
import app.game.EjectType;
import app.game.GameCallbacks;
import app.game.GameClient;
import app.game.GameEventListener;
import app.game.GameLoop;
import app.game.GameMode;
import app.game.GameRoom;
import game.GameStateListener;
import app.game.GameWorld;
import app.game.Halo;
import app.game.Hat;
import app.game.Holiday;
import app.game.InviteListener;
import app.game.InviteStatus;
import software.torrozo.nebuluous_engine.clanwars.ClanWarResult;
import app.game.MatchStats;
import app.game.Matcher;
import app.game.Mode;
import game.PacketListener;
import app.game.ParticleType;
import app.game.Pet;
import app.game.PlayMode;
import app.game.Rank;
import app.game.Region;
import app.game.ScoreListener;
import app.game.ServerListener;
import app.game.ShopItem;
import app.game.Theme;
import app.game.TimeUtil;
import logging.Logger;
import app.model.AccountApi;
import app.model.AdManager;
import app.model.ArenaType;
import app.model.AudioPipeline;
import app.model.BitmapCache;
import app.model.GameListener;
import app.model.GameScreen;
import app.model.SettingsManager;
import app.model.WebpBitmap;
import net.ixvevel.ConnectionState;
import software.torrozo.nebuluous_engine.tourneys.TourneyGoerStatus;
import tournament.MessageListener;
import app.dialog.DialogHelper;
import app.util.DisplayUtils;
import app.voice.ChannelType;
import app.voice.ListeningState;
import app.voice.VoiceListener;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.views.GameView;

/**
 * Main screen that receives game, network, voice, ad and settings callbacks; several handlers
 * below may run off the UI thread and reach views only through runOnUiThread.
 */
public class MainActivity extends Activity implements View.OnClickListener, View.OnTouchListener, SensorEventListener,
    GameCallbacks, GameEventListener, GameListener, Matcher, ServerListener, FleetListener, InviteListener,
    SettingsManager.SettingsListener, MatchListener, AdManager.AdListener, PacketListener, ConnectionListener,
    ScoreListener, MessageListener, GameStateListener, VoiceListener, View.OnLongClickListener
{
    GameView gameView;
    public GameChatFragment chatFragment;
    public LobbyFragment lobbyFragment;

    public ImageButton chatButton;
    public ImageButton accoladeButton;
    private ImageButton dialogButton;
    private LinearLayout bottomBar;

    private ImageView chatMessageIcon;
    private ImageView avatarView;
    private ImageView alertIcon;
    public ImageView chatSystemIcon;
    private ImageView[] iconViews;

    public RelativeLayout mainLayout;

    GameRoom activeGame;
    private ArrayAdapter<CharSequence> adapter;
    public BitmapCache imageCache;

    public final SettingsManager settings = new SettingsManager(this);
    public final GameClient gameClient = new GameClient(this, this, false);
    public final StatsDatabase billingManager = new StatsDatabase(this);
    private final Object lock = new Object();
    public final AccountApi account = new AccountApi(this, appServices);
    public final AdManager adController = new AdManager(this, appServices);
    public GameRoom currentClan = null;
    public final AudioPipeline dataStore = new AudioPipeline(gameClient);
    public GameScreen currentScreen;

    /* Fires onIdleTimeout once the scheduled delay has passed. */
    private volatile Timer refreshTimer;

    private boolean adsSuppressed;
    private boolean statsChanged;
    public boolean adShown;

    public Holiday activeEvent;
    public long lastUpdateTime;
    public String lastMessage;
    public Set<Integer> selectedIds;
    public Set<Integer> friendIds;
    public Set<String> friendNames;
    public Set<String> clanNames;

    private Rank lastSignalLevel;
    public int lastSeenVersion;
    private int lastSelectedPosition;

    private boolean clanLinkActive;

    private final BroadcastReceiver connectivityReceiver;
    private final BroadcastReceiver networkReceiver;

    /**
     * Safe to call from any thread, because the screen change is posted to the UI thread.
     */
    private void showScreenOnUiThread(ArenaType arena)
    {
        runOnUiThread(() -> setMainMode(arena));
    }

    /**
     * Every item is queued as an event in any play mode, but items are only added to stats and
     * saved in single-player.
     */
    private void addItemsToInventory(Collection<ShopItem> items, GameMode gameMode)
    {
        for (ShopItem item : items)
        {
            queueEvent(item);
        }

        if (gameClient.getPlayMode() != PlayMode.SINGLE)
            return;

        settings.stats.overall.earnedItems.addAll(items);
        settings.statsByMode.get(gameMode).earnedItems.addAll(items);
        for (ShopItem item : items)
        {
            billingManager.saveAchievement(item);
        }
    }

    /**
     * Stats are updated in memory before they are saved; if a save throws, the in-memory totals
     * stay updated, statsChanged stays false, and the error is only logged.
     */
    private void applyMatchResult(ClanWarResult result)
    {
        try
        {
            settings.stats.overall.add(result);
            // A game mode with no statsByMode entry throws here and is caught below.
            settings.statsByMode.get(result.gameMode).add(result);
            billingManager.saveStats(null, settings.stats.overall);
            GameMode gameMode = result.gameMode;
            billingManager.saveStats(gameMode, settings.statsByMode.get(gameMode));
            billingManager.saveMatchResult(result.score, result.rank, result.kills, result.duration, result.gameMode, result.teamMode);
            statsChanged = true;
        }
        catch (Exception ex)
        {
            Logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * The progress dialog is always dismissed, and the listener is always called, whether or not
     * the purchase succeeded.
     */
    private void showPurchaseResult(ProgressDialog progressDialog, AccountApi.ResultCallback listener, boolean success, String itemId, int miscValue)
    {
        progressDialog.dismiss();

        if (success)
        {
            gameClient.refreshAccount(settings.loginTicket);

            String message = getString(R.string.Purchase_Successful_);
            // Clan contributions and plasma gifts skip the reconnect hint; every other purchase
            // adds it while connected.
            if (gameClient.getConnectionState() == ConnectionState.CONNECTED && !itemId.equals("CLAN_CONTRIBUTION") && !itemId.equals("GIVE_PLASMA"))
                message += " " + getString(R.string.You_may_need_to_reconnect_to_use_the_purchase_);

            DialogHelper.showMessage(this, getString(R.string.Purchase_Successful_), message, getString(R.string.OK));

            // An expiration of -1 marks a permanent boost
            if (itemId.equals("XP_2X_1HR"))
            {
                settings.xpMultiplier = 2;
                // Timed boosts expire relative to now, e.g. one hour adds 3,600,000 ms to the
                // current time.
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
                // A refund resets the click mode to NORMAL with an expiration of 0, unlike
                // permanent items, which use -1.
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
                // Out-of-range indexes are dropped silently, so a bad miscValue never throws here.
                if (miscValue >= 0 && miscValue < Avatar.ALL.length)
                {
                    Avatar avatar = Avatar.ALL[miscValue];
                    settings.stats.avatars.add(avatar);
                    billingManager.savePurchasedAvatar(avatar);
                }
            }
            else if (itemId.equals("EJECT_SKIN"))
            {
                // Other cosmetic types map unknown ids to NONE, and NONE is never stored or saved.
                EjectType ejectType = EjectType.fromId(miscValue);
                if (ejectType != EjectType.NONE)
                {
                    settings.stats.ejectSkins.add(ejectType);
                    billingManager.savePurchasedEjectSkin(ejectType);
                }
            }
            else if (itemId.equals("HAT"))
            {
                Hat hat = Hat.fromIndex(miscValue);
                if (hat != Hat.NONE)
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
                    // Pets are keyed by id, so buying the same pet again replaces the entry rather
                    // than adding a second one.
                    settings.stats.pets.put(pet.id, pet);
                    billingManager.savePurchasedPet(pet);
                }
            }

            // In single-player mode the local game is rebuilt so the new boost values take effect
            // at once.
            if (gameClient.getPlayMode() == PlayMode.SINGLE)
                gameClient.createCustomGame(settings.xpMultiplier, settings.xpMultiplierExpirationMS, settings.clickType,
                    settings.clickExpirationMS, settings.massBoost, settings.massBoostExpirationMS);

            if (currentScreen == GameScreen.BUY_COINS_MENU || currentScreen == GameScreen.BUY_XP_BOOST_MENU
                || currentScreen == GameScreen.BUY_AUTOCLICK
                || currentScreen == GameScreen.BUY_MASS_BOOST_MENU || currentScreen == GameScreen.BUY_PACK)
                changeState(GameScreen.SHOP_FRONT, NavigationAction.ADD_OR_BACK_TO_FIRST);

            if (currentScreen == GameScreen.BUY_PACK_HALLOWEEN || currentScreen == GameScreen.BUY_PACK_XMAS
                || currentScreen == GameScreen.BUY_PACK_VDAY)
            {
                // A second refresh targets lastSeenVersion when it is set (not -1) and differs
                // from the player's own account id; otherwise the player's own account is
                // refreshed again.
                if (lastSeenVersion != -1 && lastSeenVersion != account.getAccountId())
                    gameClient.refreshAccountById(lastSeenVersion);
                else
                    gameClient.refreshAccount(settings.loginTicket);

                changeState(GameScreen.BUY_PACK, NavigationAction.ADD_OR_BACK_TO_FIRST);
            }

            // The plasma boost menu navigates to itself, which resets the back stack to that
            // screen.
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

    /**
     * Blocked senders never raise the badge, and it only appears while the main layout is visible
     * and chat is hidden.
     */
    private void showNewChatBadge(int senderId)
    {
        if (settings.blockedAIDs.contains(senderId))
            return;

        if (mainLayout.getVisibility() == View.VISIBLE && !chatFragment.isVisible())
            alertIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Every expiration is computed from one shared now, so all three boosts line up, and
     * expirations are set even when the matching has-flag is false.
     */
    private void applyBoosterTimers(int multiplier, int crownExpDays, int wheelExpDays, int purExpDays, Mode autoclickMode, int autoclickExpDays,
                                    boolean hasAutoclick, int massBoost, int massBoostExpDays, boolean hasXpBoost, boolean hasMassBoost)
    {
        long now = System.currentTimeMillis();

        // Without the flag, values fall back to neutral: multiplier 1, NORMAL clicks and a mass
        // boost of 0.
        settings.xpMultiplier = hasXpBoost ? multiplier : 1;
        settings.xpMultiplierExpirationMS = TimeUtil.toExpirationMS(crownExpDays, now);

        settings.clickType = hasAutoclick ? autoclickMode : Mode.NORMAL;
        settings.clickExpirationMS = TimeUtil.toExpirationMS(autoclickExpDays, now);

        settings.massBoost = hasMassBoost ? massBoost : 0;
        settings.massBoostExpirationMS = TimeUtil.toExpirationMS(massBoostExpDays, now);

        if (gameClient.getPlayMode() == PlayMode.SINGLE)
            gameClient.createCustomGame(settings.xpMultiplier, settings.xpMultiplierExpirationMS, settings.clickType,
                settings.clickExpirationMS, settings.massBoost, settings.massBoostExpirationMS);
    }

    /**
     * An INVALID rank shows the plain chat icon; a valid rank shows the avatar icon.
     */
    private void showSignalIcon(int senderId, Rank rank)
    {
        if (mainLayout.getVisibility() == View.VISIBLE && !chatFragment.isVisible() && !settings.blockedAIDs.contains(senderId))
        {
            if (rank != Rank.INVALID)
            {
                // The tint only ever moves to a higher rank level; hideChatFragment resets it by
                // clearing lastSignalLevel.
                if (lastSignalLevel == null || rank.level() > lastSignalLevel.level())
                {
                    avatarView.setColorFilter(DisplayUtils.getClanRoleColor(rank), PorterDuff.Mode.MULTIPLY);
                    lastSignalLevel = rank;
                }

                avatarView.setVisibility(View.VISIBLE);
            }
            else
                chatMessageIcon.setVisibility(View.VISIBLE);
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

    private void setImageViewBitmapOnUiThread(ImageView imageView, int instanceId, Bitmap bitmap)
    {
        runOnUiThread(() -> setImageViewBitmap(imageView, bitmap));
    }

    private void sendPendingLobbyUpdate(int instanceId, GameLoop gameLoop)
    {
        // Only sends when the id is this client's and the loop is the current clan room. The
        // collections are copied so later changes to settings do not alter the data passed on.
        if (instanceId == gameClient.getClientId() && gameLoop == currentClan)
            syncPlayerData(true, new MatchStats(settings.stats.overall), true, new HashSet<>(settings.stats.avatars), true, settings.xpMultiplier, settings.xpMultiplierExpirationMS,
                new HashSet<>(settings.stats.ejectSkins), true, settings.clickType, settings.clickExpirationMS, true, settings.massBoost,
                settings.massBoostExpirationMS, new HashMap<>(settings.stats.pets), new HashSet<>(settings.stats.hats), new HashSet<>(settings.stats.particles), new HashSet<>(settings.stats.halos));
    }

    private static void setViewBitmap(ImageView imageView, Bitmap bitmap)
    {
        imageView.setImageBitmap(bitmap);
    }

    private void refreshAfterLobbyChange(int instanceId)
    {
        applyImmersiveMode();
    }

    private void setImageViewBitmapAsync(ImageView imageView, int instanceId, Bitmap bitmap)
    {
        runOnUiThread(() -> setViewBitmap(imageView, bitmap));
    }

    /**
     * Same update as applyMatchResult, but multiplayer results are ignored.
     */
    private void applyLocalMatchResult(ClanWarResult result)
    {
        if (gameClient.getPlayMode() == PlayMode.MULTI)
            return;

        try
        {
            settings.stats.overall.add(result);
            settings.statsByMode.get(result.gameMode).add(result);
            billingManager.saveStats(null, settings.stats.overall);
            GameMode gameMode = result.gameMode;
            billingManager.saveStats(gameMode, settings.statsByMode.get(gameMode));
            billingManager.saveMatchResult(result.score, result.rank, result.kills, result.duration, result.gameMode, result.teamMode);
            statsChanged = true;
        }
        catch (Exception ex)
        {
            Logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * Accepting or rejecting also hides the invite button, so the invite cannot be answered twice.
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
     * Clears the static view caches so the finished game's bitmaps are not kept alive.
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

        // Ads are considered only on the in-game screen and when neither suppressed nor skipped by
        // the caller.
        if (currentScreen == GameScreen.IN_GAME && !adsSuppressed && !skipAd)
        {
            AdManager ads = adController;
            if (!ads.disabled && ads.shouldShowAd(gameClient.gamesPlayed, GameWorld.adFrequency.get(), 60))
            {
                if (adController.isAdLoaded())
                {
                    // When an ad is actually shown, the results dialog is suppressed; if no ad is
                    // loaded yet, one is requested for a later game instead.
                    if (adShown = adController.showAd())
                        world.showResultsDialog = false;
                }
                else
                    adController.loadAd(this, getApplication(), hasAdConsent());
            }
        }

        // Spectators stay where they are; arena takes precedence over battle royale when both
        // apply.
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
     * Only announces when the filter is INVALID and the countdown is positive; the message is
     * added to clan chat.
     */
    private void showTournamentStartMessage(TourneyGoerStatus filter, int countdown)
    {
        if (filter == TourneyGoerStatus.INVALID && countdown > 0)
        {
            this.chatFragment.addMessage(0, -1, getString(R.string.SERVER), Theme.DEFAULT, new byte[0], Rank.INVALID, ChatScope.CLAN, getString(R.string.Next_Tournament) + (" ") +
                getString(R.string.Starts_In) + (" ") + countdown + (" ") + getString(R.string.Seconds));
            if (mainLayout.getVisibility() == View.VISIBLE && !chatFragment.isVisible())
                chatSystemIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The player must retype the clan id exactly; a mismatch shows an error, and non-numeric input
     * throws and is only logged, without a message.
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
     * The lobby screen uses the lobby fragment and every other screen uses the in-game chat
     * fragment; either may still be null.
     */
    private void updateChatFragment(ListeningState a2, ChannelType channelType)
    {
        dataStore.setState(a2, channelType);
        ChatPanel currentChatFragment = currentScreen == GameScreen.IN_LOBBY ? lobbyFragment : chatFragment;
        if (currentChatFragment != null)
            currentChatFragment.updateVoiceIcon();
    }

    private void setMenuButtonsVisible(boolean visible)
    {
        accoladeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The chat button shows only when it is enabled in settings and the menu is hidden, so it
        // never shows together with the accolade button.
        chatButton.setVisibility(!settings.chatButtonEnabled || visible ? View.GONE : View.VISIBLE);
    }

    /**
     * Replaces any pending idle timer, so at most one is ever scheduled; the whole swap happens
     * under lock.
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
                    // The timer thread takes the same lock as cancelIdleTimer, so a task already
                    // running when the timer is cancelled sees the null field and does nothing.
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
     * Any failure, whether parsing or joining, resets lastSelectedPosition to -1 and shows the
     * exception text.
     */
    private void onCustomAmountConfirmed(EditText input, ListeningState a3, ChannelType channelType, DialogInterface dialog, int which)
    {
        try
        {
            lastSelectedPosition = Integer.parseInt(input.getText().toString());
            gameClient.joinVoiceChannel(a3, channelType, lastSelectedPosition);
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

    private void hideChatFragment()
    {
        if (chatFragment.isVisible())
        {
            // commitAllowingStateLoss lets this run after the activity state was saved without
            // throwing.
            getFragmentManager().beginTransaction().hide(chatFragment).commitAllowingStateLoss();
            for (ImageView poolImageView : iconViews)
                poolImageView.setVisibility(View.INVISIBLE);
            // Resets the rank tint so the next signal starts from the lowest level.
            lastSignalLevel = null;
        }

        // The bottom bar is shown even when chat was already hidden.
        bottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true only when a timer was actually pending and has now been cancelled.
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

    private void onClanActionConfirmed(int actionId, AccountApi.SignalCallback boolResponse, DialogInterface dialog, int which)
    {
        account.removeSkinFromCommunity(actionId, () -> showDoneDialog(boolResponse));
    }

    /**
     * Runs on the timer thread, not the UI thread. Teardown order matters: the client and view are
     * stopped and networking is dropped before settings and the skin cache are written.
     */
    private void onIdleTimeout()
    {
        synchronized (lock)
        {
            // Clears the field first; synchronized is reentrant, so taking lock again here from
            // inside the timer task does not block.
            cancelIdleTimer();

            gameClient.shutDown();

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
        // A null or unchanged base URL keeps the current one.
        if (skinBaseUrl != null && !skinBaseUrl.equals(settings.skinURLBase))
        {
            settings.skinURLBase = skinBaseUrl;
        }
        // These texture limits are static, so they apply to every WebpBitmap from here on.
        WebpBitmap.maxBytes = maxWebpTextureSize;
        WebpBitmap.mediumBytes = mediumWebpTextureSize;

        // Override the server address of each listed region
        for (Map.Entry<String, String> pair : rawObject.entrySet())
        {
            HomeFragment.SERVER_ADDRESSES.put(Region.fromName(pair.getKey()), pair.getValue());
        }

        // Each set is replaced with a fresh copy rather than merged, so ids missing from the new
        // lists are dropped.
        gameClient.ignoredIds = new HashSet<>(ignoredIdsList);
        this.selectedIds = new HashSet<>(selectedIdsList);
        this.friendNames = new HashSet<>(savedFriendsList);
        this.clanNames = new HashSet<>(savedClansList);
        this.friendIds = new HashSet<>(highlightedIdsList);

        // The listener receives the raw arguments, including a null skinBaseUrl, not the values
        // kept in settings.
        if (listener != null)
            listener.onArenaLoaded(skinBaseUrl, maxWebpTextureSize, rawObject, ignoredIdsList, savedFriendsList, savedClansList, mediumWebpTextureSize, selectedIdsList, highlightedIdsList, enableWebpTextureNo, browserBrands);
    }
}
