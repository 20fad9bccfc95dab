/*
 * Runs one of several deferred UI or network actions, selected by caseId, using a target object,
 * an int value and a payload. Most branches update a fragment or the main activity with results
 * carried in value and payload, and first check that the fragment or activity is still attached or
 * visible. The default branch is the one that does I/O: it downloads and decodes an image and
 * always reports back to a BitmapCallback, with null on failure. Only the branch chosen by caseId
 * runs, so the caller must pair the right target and payload types with that id.
 */
package app.ui2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.internal.ads.y20;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;

import app.game.Effect;
import app.game.ElementType;
import app.game.GameWorld;
import app.game.GuildRank;
import app.game.SessionStats;
import app.game.Stance;
import app.util.GameUtils;
import core.AppConstants;
import app.dialog.DialogHelper;
import settings.AccountApi;
import settings.BitmapCache;
import settings.BitmapCallback;
import settings.PlayerSettings;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public final class ActionRunnable2 implements Runnable {
    /**
     * Selects the branch in run; any id not listed there falls to the image download.
     */
    public final int caseId;
    /**
     * Object acted on; each branch casts it, for example to a fragment, MainActivity or a URL
     * string.
     */
    public final Object target;
    /**
     * Branch-specific number, such as an account id, a game id, a count, seconds or a toast
     * duration.
     */
    public final int value;
    /**
     * Branch-specific data, cast in run to a list, rank, effect, message or callback.
     */
    public final Object payload;

    /**
     * Takes value before payload; the other constructor takes them the other way round, and both
     * set the same fields.
     */
    public ActionRunnable2(Object target, int value, Object payload, int caseId) {
        this.caseId = caseId;
        this.target = target;
        this.value = value;
        this.payload = payload;
    }

    public ActionRunnable2(Object target, Object payload, int value, int caseId) {
        this.caseId = caseId;
        this.target = target;
        this.payload = payload;
        this.value = value;
    }

    /**
     * Dispatches on caseId, and each branch casts target and payload to the types it expects.
     */
    @Override
    public final void run() {
        // Marker compared in case 8 and passed as the rank in case 5.
        GuildRank guildRank = GuildRank.invalid;
        switch (this.caseId) {
            // Image download: target is the URL string, payload the callback, and value is passed
            // back so the caller can match the result to its request.
            default:
            {
                String urlString = (String)this.target;
                BitmapCallback callback = (BitmapCallback)this.payload;
                y20 statusCodes = AccountApi.statusCodes;
                try {
                    URL url = new URL(urlString);
                    // Counts the download as started before connecting; the failure path below
                    // increments a separate counter.
                    BitmapCache.activeLoads.incrementAndGet();
                    HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                    // Both timeouts are five seconds each, so a slow host fails into the catch
                    // block instead of blocking indefinitely.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    Bitmap bitmap;
                    // The connection is released whether or not reading the image succeeds
                    try (InputStream inputStream = connection.getInputStream()) {
                        // decodeStream returns null for data it cannot decode, so the callback can
                        // receive null even when this path succeeds.
                        bitmap = BitmapFactory.decodeStream(inputStream, null, MainActivity.DECODE_OPTIONS);
                    } catch (Throwable throwable) {
                        // Disconnects before rethrowing so a failed read still releases the
                        // connection; the outer catch then reports the failure.
                        connection.disconnect();
                        throw throwable;
                    }
                    connection.disconnect();
                    callback.onBitmapLoaded(this.value, bitmap);
                    return;
                }
                catch (Exception exception) {
                    // Any exception, including a malformed URL, ends with a null bitmap for the
                    // same value, so callers always get exactly one reply per failed request.
                    callback.onBitmapLoaded(this.value, null);
                    BitmapCache.loadCounter.incrementAndGet();
                    Level level = Level.SEVERE;
                    exception.getMessage();
                    return;
                }
            }
            case 9: {
                PlayerListFragment playerListFragment = (PlayerListFragment)this.target;
                List pageItems = (List)this.payload;
                boolean createMode = PlayerListFragment.createMode;
                // The fragment is detached when activity is null, so the update is dropped.
                if (playerListFragment.activity == null) break;
                playerListFragment.pageItems.clear();
                playerListFragment.pageItems.addAll(pageItems);
                playerListFragment.updateSpectatorSlot(this.value);
                // pageIndex is zero-based, so index 0 shows as page "1".
                playerListFragment.pageCountText.setText("" + (PlayerListFragment.pageIndex + 1));
                // The loading text is hidden only in menu mode 6.
                if (PlayerListFragment.menuMode != 6) break;
                playerListFragment.loadingText.setVisibility(View.GONE);
                break;
            }
            case 8: {
                MainActivity mainActivity = (MainActivity)this.target;
                GuildRank rank = (GuildRank)this.payload;
                // Chat notifications are skipped when the nav bar is hidden, the chat fragment is
                // hidden or the sender (value) is blocked.
                if (mainActivity.navLayout.getVisibility() != View.VISIBLE
                        || mainActivity.gameChatFragment.hidden || mainActivity.gameState.blockedAccountIds.contains(this.value))
                    break;
                if (rank != guildRank) {
                    // The tint changes only to a rank of higher power, so the displayed rank only
                    // rises; with power 2 shown, a rank of power 1 leaves the tint but still shows
                    // the icon.
                    if (mainActivity.displayedRank == null || rank.getPower() > mainActivity.displayedRank.getPower()) {
                        mainActivity.chatClanIcon.setColorFilter(GameUtils.getStarColor(rank), PorterDuff.Mode.MULTIPLY);
                        mainActivity.displayedRank = rank;
                    }
                    mainActivity.chatClanIcon.setVisibility(View.VISIBLE);
                    break;
                } else {
                    // A message with the invalid rank marker lights the game icon instead of the
                    // clan icon.
                    mainActivity.chatGameIcon.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 7: {
                MainActivity mainActivity = (MainActivity)this.target;
                GameWorld game = (GameWorld)this.payload;
                // Ignores the result if the current game's id no longer matches value or another
                // game became active, so a stale callback cannot start a session.
                if (this.value != mainActivity.game.getGameId() || game != mainActivity.activeGame)
                    break;
                PlayerSettings databaseSettingsHelper = mainActivity.gameState;
                // Each collection is copied into a new HashSet or HashMap, so the session holds
                // its own sets rather than the stored ones.
                mainActivity.startSession(new SessionStats(databaseSettingsHelper.singlePlayerStats.leaves), new HashSet<>(databaseSettingsHelper.singlePlayerStats.avatars), databaseSettingsHelper.xpMultiplierSP, databaseSettingsHelper.xpMultiplierExpirationMS, new HashSet<>(databaseSettingsHelper.singlePlayerStats.ejectSkins), databaseSettingsHelper.clickType, databaseSettingsHelper.clickExpirationMS, databaseSettingsHelper.massBoostSP, databaseSettingsHelper.massBoostExpirationMS, new HashMap<>(databaseSettingsHelper.singlePlayerStats.pets), new HashSet<>(databaseSettingsHelper.singlePlayerStats.hats), new HashSet<>(databaseSettingsHelper.singlePlayerStats.particles), new HashSet<>(databaseSettingsHelper.singlePlayerStats.halos));
                break;
            }
            case 6: {
                MainActivity mainActivity = (MainActivity)this.target;
                String challengerName = (String)this.payload;
                // A challenge is shown only if names and challenges are both enabled and the
                // challenger id is not blocked.
                if (!mainActivity.gameState.namesEnabled || !mainActivity.gameState.challengesEnabled || mainActivity.gameState.blockedAccountIds.contains(this.value))
                    break;
                mainActivity.challengeId = this.value;
                mainActivity.challengeName = challengerName;
                mainActivity.challengeAlertButton.setVisibility(View.VISIBLE);
                break;
            }
            case 5: {
                MainActivity mainActivity = (MainActivity)this.target;
                Effect effect = (Effect)this.payload;

                // Only a tournament effect with a positive countdown in seconds posts a notice.
                if (effect != Effect.TOURNAMENT || this.value <= 0) break;
                // Posts a server-labelled line into the game chat built from the next-tournament
                // and starts-in strings followed by the seconds count.
                mainActivity.gameChatFragment.onRoomOpened(0, -1, mainActivity.getString(R.string.SERVER), ElementType.NONE, new byte[0], guildRank, Stance.MID, DialogHelper.formatWithSeconds(mainActivity, R.string.Seconds, new StringBuilder().append(mainActivity.getString(R.string.Next_Tournament)).append(" ").append(mainActivity.getString(R.string.Starts_In)).append(" ").append(this.value).append(" ")), false);
                if (mainActivity.navLayout.getVisibility() == View.VISIBLE
                        && !mainActivity.gameChatFragment.hidden)
                    mainActivity.chatSystemIcon.setVisibility(View.VISIBLE);
                break;
            }
            case 4: {
                Activity activity = (MainActivity)this.target;
                CharSequence message = (CharSequence)this.payload;
                AppConstants appConstants = MainActivity.DEFAULT_RENDER_STATE;
                // No toast after the activity is finishing or destroyed; value is passed as the
                // toast duration.
                if (activity.isFinishing() || activity.isDestroyed()) break;
                Toast.makeText(activity, message, this.value).show();
                break;
            }
            case 3: {
                LobbyBrowserFragment lobbyBrowserFragment = (LobbyBrowserFragment)this.target;
                List privateGames = (List)this.payload;
                boolean pendingRefresh = LobbyBrowserFragment.pendingRefresh;
                // Returning here has the same effect as break, since nothing follows the switch.
                if (lobbyBrowserFragment.activity == null) return;
                lobbyBrowserFragment.privateGamesAdapter.clear();
                lobbyBrowserFragment.privateGamesAdapter.addAll(privateGames);
                lobbyBrowserFragment.updatePrivateGamesList(this.value);
                // The loading text is hidden only while the activity's game status is NONE.
                if (lobbyBrowserFragment.activity.gameStatus != Effect.NONE) break;
                lobbyBrowserFragment.loadingText.setVisibility(View.GONE);
                break;
            }
            case 2: {
                LobbyBrowserFragment lobbyBrowserFragment = (LobbyBrowserFragment)this.target;
                Effect effect = (Effect)this.payload;
                boolean pendingRefresh = LobbyBrowserFragment.pendingRefresh;
                if (lobbyBrowserFragment.activity == null) break;
                // Forwards the count and effect to the fragment after the attachment check.
                lobbyBrowserFragment.updateArenaSoloList(this.value, effect);
                break;
            }
            case 10: {
                PlayerListFragment playerListFragment = (PlayerListFragment)this.target;
                Effect effect = (Effect)this.payload;
                boolean createMode = PlayerListFragment.createMode;
                if (playerListFragment.activity == null) break;
                // Same pattern as case 2, for the player list's team selection.
                playerListFragment.updateTeamSelection(this.value, effect);
                break;
            }
            case 1: {
                FriendChatFragment friendChatFragment = (FriendChatFragment)this.target;
                String message = (String)this.payload;
                int defaultMessageLimit = FriendChatFragment.DEFAULT_MESSAGE_LIMIT;
                if (friendChatFragment.activity == null) break;
                // value is the sender id: a match with the open friend prefixes the friend's
                // label, otherwise the message is shown under the player's own styled name.
                if (this.value == friendChatFragment.friend.id) {
                    friendChatFragment.appendMessage(TextUtils.concat(friendChatFragment.friend.label,": ", message));
                    break;
                }
                // TextUtils.concat keeps any styling spans of the name in the appended line.
                friendChatFragment.appendMessage(TextUtils.concat(friendChatFragment.activity.gameState.getStyledAccountName(),": ", message));
                break;
            }
            case 0: {
                BattleRoyaleFragment battleRoyaleFragment = (BattleRoyaleFragment)this.target;
                Effect effect = (Effect)this.payload;
                int defaultValue = BattleRoyaleFragment.DEFAULT_VALUE;
                if (battleRoyaleFragment.activity == null) break;
                // Stores status and count before updateViews so the refresh reads the new values.
                battleRoyaleFragment.registrationStatus = effect;
                battleRoyaleFragment.registrantCount = this.value;
                battleRoyaleFragment.updateViews();
            }
        }
    }
}
