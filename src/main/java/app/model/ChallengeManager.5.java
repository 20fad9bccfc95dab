package app.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;

import arena.GameMode;

import arenateam.ArenaSize;

import app.game.BiMap;
import app.game.Holiday;
import app.game.MapSize;
import app.game.Mode;
import app.game.RecordEntry;
import game.Rank;
import app.game.Region;
import app.game.ServerListing;
import app.game.Theme;
import app.game.WinCondition;

import logging.Logger;

import net.ixvevel.StreamUtil;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import org.json.JSONException;
import org.json.JSONObject;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

/**
 * Client for the account web API. Each public call builds a request and hands the parsed JSON to a
 * handler that reports through the matching callback interface. Most calls return without doing
 * anything when there is no login ticket.
 */
public class ChallengeManager {

    public interface DailyQuestCallback {
        void onDailyQuest(WinCondition winCondition, boolean rankedWinCondition, int xpPerWin, long endTime, int coins, int cruxToGive);
    }

    public interface ClanWarHistoryCallback {
        void onHistoryLoaded(List<Comment> history);
    }

    public interface AchievementCallback {
        void onStatsLoaded(Map<Integer, Float> stats, Map<Integer, Date> unlocks, Set<ItemCount> progress);
    }

    public interface ActiveEffectsCallback {
        void onActiveEffects(int xpMultPercent, int rankedXpMultPercent, int scoreMultPercent, int rankedScoreMultPercent, Mode mode, int matchmakingBlockEndsMillis, boolean noRegionSpecificMatchmaking, int botLimitHours, int botLimitTimeLeftSeconds, boolean canBypassBotLimit, boolean squadGive);
    }

    public interface ArrayListener2 {
        void onArray2Loaded(ArrayList<ImageData> result);
    }

    public interface ChatListener {
        void onChatLoaded(String channel, List<CharSequence> chat, List<CharSequence> msgs);
    }

    public interface ClanMemberPageCallback {
        void onIndexedListLoaded(ArrayList<ServerListing> members, int size);
    }

    public interface AccountDataCallback {
        void onPlayerProfile(String ticket, byte[] skin_colors, Theme[] skin_shapes, long clan, boolean clan_owner, boolean clan_captain, boolean clan_moderator, ServerListing.FriendStatus friend_status, int clan_rank, boolean clan_active, boolean has_skin, boolean custom_skin_requested, Visibility visibility, boolean allow_skin_mods, int premium_ms, int speed, boolean canSetReviewed, boolean canBypassClanEntryRequirements, boolean canEditClanFlags, boolean bot, boolean can_set_vis, boolean can_see_vec, int division, boolean beta);
    }

    public interface BitmapListener {
        void onBitmapLoaded(int skinID, Bitmap bitmap, ReviewStatus review_status);
    }

    public interface SignalCallback {
        void onComplete();
    }

    public interface SkinListCallback {
        void onSkinIds(List<Integer> ids, List<ReviewStatus> statuses, List<Integer> authorIds, int totalMessageCount, boolean trendingEnded);
    }

    public interface BitmapResultListener {
        void onBitmapResult(int result, Bitmap bitmap);
    }

    public interface ArenaStatusListener {
        void onQuad(int entrantCount, int tokensRemaining, int rewardsUnlocked, int maxRewards);
    }

    public interface ActionCallback2 {
        void onAccepted();
    }

    public interface ArenaHistoryListener {
        void onHeroesLoaded(List<Message> heroes);
    }

    public interface UploadListener {
        void onUploaded(ReviewStatus status, String zeroUrl, int evenUrl);
    }

    public interface ResultCallback {
        void onResult(boolean success, String body, int duration);
    }

    public interface SettingsCallback {
        void onClickSetting(boolean messageA);

        void onMassBoostSetting(boolean messageB);

        void onXpBoostSetting(boolean messageC);

        void onMailSetting(boolean messageD);
    }

    public interface ActiveEffectsCallback2 {
        void onActiveEffects(boolean dqMapWithCustomWinCondition, boolean canUseMorphs, boolean hidePlayStats, boolean hideAchievements, boolean rankedMatchmakingBlocked, boolean xpSharePowered);
    }

    public interface ActionCallback {
        void onDone();
    }

    public interface RankingsListener {
        void onRankingsLoaded(List<PendingImage> rankings, int totalPages, int totalEntries);
    }

    public interface MailCallback {
        void onMailRead(MailMessage result);
    }

    public interface CoinPurchasesCallback {
        void onItemListLoaded(List<RecordEntry> result);
    }

    public interface BooleanCallback {
        void onBoolean(boolean valid);
    }

    public interface CheckInCallback {
        void onCheckIn(List<ServerListing> bans);
    }

    public interface ModsCallback {
        void onMods(ArrayList<ServerListing> mods);
    }

    public interface LeaderboardCallback {
        void onLeaderboard(String mapName, int page, long myScore, int myRank);
    }

    public interface SkinListListener {
        void onSkinListLoaded(ArrayList<Clan> skin_list);
    }

    public interface ArrayListener {
        void onArrayLoaded(ArrayList<Team> array);
    }

    public interface AccountListCallback {
        void onAccounts(List<ServerListing> result);
    }

    public interface ClanInvitationsCallback {
        void onInvitesLoaded(List<RankEntry> result);
    }

    public interface PacksCallback {
        void onMembersLoaded(int cruxInActivePacks, List<Holiday> packIdActivePacks);
    }

    public interface ClanHouseCallback {
        void onVectors(List<MapSize> vectors);
    }

    public interface ArenaListener {
        void onArenaLoaded(String arenaMaxTop, int arenaMaxPick, Map<String, String> arenaTop, List<Integer> arenaMaxLeft, List<String> arenaMaxRight, List<String> arenaMidTop, int arenaMidPick, List<Integer> arenaMidLeft, List<Integer> arenaMaxbot, boolean arenaMinTop, boolean arenaRight);
    }

    public interface BooleanListener {
        void onBooleanResult(boolean result);
    }

    public interface ArenaStatusListener2 {
        void onEnemyResult(ArenaSize mode, int result);
    }

    public interface EntryStatusListener {
        void onTokenStatus(GameMode mode, int status, boolean enabled);
    }

    public interface ClanWarEnderListener {
        void endClanWar(int ender);
    }

    public interface MailListCallback {
        void onMailList(List<MailMessage> result, boolean loaded);
    }

    public interface FriendRequestsCallback {
        void onFriends(ArrayList<ServerListing> friends, int version);
    }

    public interface MailSendCallback {
        void onMailSent();

        void onMailFailed();
    }

    public interface ItemCallback {
        void onItemLoaded(Visibility placement);
    }

    public interface CustomSkinCallback {
        void onCustomSkinStatus(int total_purchases, ReviewStatus status, int available, boolean requested, boolean disqualified);
    }

    public interface HistoryListener {
        void onEntriesLoaded(List<Product> entries);
    }

    public interface BooleanCallback2 {
        void onResult(boolean result);
    }

    public interface ProfileCallback {
        void onSkinError(String message, int delay);

        void onSkinUpdated(String colors, byte[] miniMessage, Theme[] deletable, int profileExtra);
    }

    public interface AuditListener {
        void onAuditLoaded(ArrayList<ChatMessage> entries, List<ListEntry> events);
    }

    /**
     * Handler shape whose body may throw JSONException while reading fields.
     */
    private interface JsonCallback2 {
        void onResponse(JSONObject json) throws JSONException;
    }

    /**
     * Handler shape that must deal with parse errors itself.
     */
    private interface JsonCallback {
        void onResponse(JSONObject json);
    }

    public static int port = 9001;

    private static String cachedTicket;

    private MainActivity activity;

    private final ClientListener client;

    /**
     * Up to 64 tasks may run at once on this pool, while serialExecutor runs its tasks one at a
     * time in submission order.
     */
    private ExecutorService workerPool = Executors.newFixedThreadPool(64);

    private ExecutorService serialExecutor = Executors.newSingleThreadExecutor();

    /**
     * Lookup from rank to the integer sent as MinRoleToStartClanWar and MinRoleToJoinClanWar. It
     * must be filled before updateClanSettings runs.
     */
    public static BiMap<game.Rank, Integer> clanRoleCounts;

    /**
     * Returns silently when there is no login ticket. Otherwise it blocks the calling thread for a
     * fixed 250 ms and then refreshes the member, even if building or sending the request threw.
     */
    public void promoteClanMember(int aid, game.Rank rank) {
        if (activity.settings.loginTicket == null)
            return;

        try {
            // A null rank throws inside the try and is shown as a failed promotion.
            sendRequest("/api/account/PromoteClanMember", "Game=Nebulous&Version=1101&PromoteTo=" + URLEncoder.encode(rank.toString(), "UTF-8") +
                    "&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8") +
                    "&MemberAccountID=" + aid, false, json -> ChallengeManager.this.reportServerError(json));
        } catch (Exception e) {
            activity.pendingEvents.showMessage("Failed to promote clan member: " + e.getMessage());
            Logger.logException(Level.SEVERE, e.getMessage(), e);
        }

        try {
            Thread.sleep(250);
        } catch (InterruptedException e) {
            Logger.logException(Level.SEVERE, e.getMessage(), e);
        }

        // Runs after the sleep whether or not the promotion request was sent, so the refreshed
        // data may not reflect the new rank.
        activity.gameClient.refreshAccount(aid);
    }

    public void updateClanMotd(String motd) {
        if (activity.settings.loginTicket == null)
            return;

        try {
            sendRequest("/api/account/UpdateClanInfo", "Game=Nebulous&Version=1101&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8")
                    + "&Motd=" + URLEncoder.encode(motd, "UTF-8"), false, json -> ChallengeManager.this.parseClanInfo(json));
        } catch (Exception e) {
            activity.pendingEvents.showMessage("Failed to update clan info: " + e.getMessage());
            Logger.logException(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * Uses the ticket passed in, not the stored login ticket. A null ticket is caught and reported
     * as a failed daily quest request.
     */
    public void randomizeDailyQuest(String ticket, final DailyQuestCallback callback) {
        try {
            sendRequest("/api/account/RandomizeDQ", "Game=Nebulous&Ticket=" + URLEncoder.encode(ticket, "UTF-8"), 1, false, json -> ChallengeManager.this.handleDailyQuestDetails(callback, json));
        } catch (Exception e) {
            activity.pendingEvents.showMessage("Failed to request daily quest details. " + e.getMessage());
            Logger.logException(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * Role thresholds go out as the integers mapped in clanRoleCounts. A rank with no entry is
     * sent as the literal text "null", because String.valueOf on a null Integer yields "null". If
     * clanRoleCounts itself is null, the exception is caught and shown as a failed update.
     */
    public void updateClanSettings(boolean publicClan, int minLevel, int maxUsers, Rank warRank, Rank clanWarReq) {
        if (activity.settings.loginTicket == null)
            return;

        try {
            sendRequest("/api/account/UpdateClanInfo", "Game=Nebulous&Version=1101&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8")
                    + "&Public=" + publicClan
                    + "&MinLevel=" + minLevel
                    + "&maxMembers=" + maxUsers
                    + "&MinRoleToStartClanWar=" + String.valueOf(ChallengeManager.clanRoleCounts.get(warRank))
                    + "&MinRoleToJoinClanWar=" + String.valueOf(ChallengeManager.clanRoleCounts.get(clanWarReq)), false, json -> ChallengeManager.this.parseClanData(json));
        } catch (Exception e) {
            activity.pendingEvents.showMessage("Failed to update clan info: " + e.getMessage());
            Logger.logException(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * The account ID is the first comma-separated field of the login ticket, for example
     * "4521,xyz" gives 4521. A null ticket, or a first field that is not an integer, yields -1.
     */
    public int getAccountId() {
        try {
            return Integer.valueOf(activity.settings.loginTicket.split(",")[0]);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * The accountId argument is sent as MsgID. Unlike most calls here there is no ticket check, so
     * a null ticket makes URLEncoder throw, and that surfaces as "Failed to request ReadMail".
     */
    public void readMail(long accountId, final MailCallback callback) {
        try {
            // ID -1 is the locally built account warning, which is not fetched from the server
            if (accountId == -1) {
                // The message is built locally and delivered synchronously on the caller's thread.
                // Sender ID is 1, the recipient is getAccountId() (which may be -1), and both
                // dates are the current time.
                MailMessage message = new MailMessage(accountId, 1, activity.getString(R.string.SERVER), getAccountId(), activity.settings.getAliasText(), activity.getString(R.string.Warning), false, new Date(), new Date());
                message.body = activity.getString(R.string.account_warning);
                callback.onMailRead(message);
                return;
            }
            sendRequest("/api/account/ReadMail", "Game=Nebulous&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8") + "&MsgID=" + accountId, false, json -> ChallengeManager.this.handleMailRead(callback, json));
        } catch (Exception e) {
            activity.pendingEvents.showMessage("Failed to request ReadMail: " + e.getMessage());
            Logger.logException(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * Reuses the UpdateClanProfile endpoint but sends only customSkinID.
     */
    public void updateClanSkin(int skinID, final ProfileCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("customSkinID", skinID);
        postRequest("UpdateClanProfile", params, 1, true, false, json -> dispatchProfile(callback, skinID, json));
    }

    public void getAccountInfoForMod(Iterable<Integer> aids, final AccountListCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("aids", aids);
        postRequest("GetAccountInfoForMod", params, 1, true, false, json -> parseAccounts(callback, json));
    }

    public void rejectClanInvite(String clan, boolean rejectAll) {
        if (activity.settings.loginTicket == null)
            return;

        try {
            sendRequest("/api/account/RejectClanInvite", "Game=Nebulous&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8") +
                    "&ClanName=" + URLEncoder.encode(clan, "UTF-8") + "&RejectAll=" + rejectAll, false, json -> ChallengeManager.this.reportErrorSilently(json));
        } catch (Exception e) {
            activity.pendingEvents.showMessage("Failed to reject clan invite: " + e.getMessage());
            Logger.logException(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * Shapes are sent as their enum ordinals cast to byte, in Arrays.toString form. For example,
     * ordinals 0 and 2 become "[0, 2]". Reordering Theme changes what the server receives. There
     * is no try here, so a null skin_shapes throws to the caller.
     */
    public void updateClanProfile(String message, byte[] skin_colors, Theme[] skin_shapes, final ProfileCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("profile", message);
        // Arrays.toString gives "[3, -1]" for bytes {3, -1}, and the text "null" for a null array.
        params.put("profileColors", Arrays.toString(skin_colors));
        byte[] skin_shapes_bytes = new byte[skin_shapes.length];
        for (int i = 0; i < skin_shapes.length; i++)
            skin_shapes_bytes[i] = (byte) skin_shapes[i].ordinal();
        params.put("profileFonts", Arrays.toString(skin_shapes_bytes));
        // The callback is handed the arguments passed in here, not values read back from the
        // server.
        postRequest("UpdateClanProfile", params, 1, true, false, json -> dispatchSkinData(callback, message, skin_colors, skin_shapes, json));
    }

    public void getActiveClanEffects(final ActiveEffectsCallback callback) {
        // Sends no parameters beyond what postRequest itself adds.
        postRequest("GetActiveClanEffects", new HashMap<>(), 1, true, false, json -> ChallengeManager.this.parseXpMultiplier(callback, json));
    }

    public void removeClanAlly(String ally) {
        Map<String, Object> params = new HashMap<>();
        params.put("clanName", ally);
        postRequest("RemoveClanAlly", params, 1, true, false, json -> onClanAllyRemoved(json));
    }

    /**
     * Each boost or click setting posts only its own flag to UpdateSettings. Mail notifications
     * use a separate endpoint.
     */
    public void updateClickSetting(boolean enabled, final SettingsCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("clickEnabled", enabled);
        postRequest("UpdateSettings", params, 1, true, false, json -> dispatchClickEnabled(callback, json));
    }

    public void getActiveEffects(final ActiveEffectsCallback callback) {
        if (activity.settings.loginTicket == null)
            return;

        try {
            sendRequest("/api/account/GetActiveEffects", "Game=Nebulous&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8"), false, json -> ChallengeManager.this.parseActiveEffects(callback, json));
        } catch (Exception e) {
            activity.pendingEvents.showMessage("Failed to request active effects: " + e.getMessage());
            Logger.logException(Level.SEVERE, e.getMessage(), e);
        }
    }

    public void removeClanEnemy(String enemy) {
        Map<String, Object> params = new HashMap<>();
        params.put("clanName", enemy);
        postRequest("RemoveClanEnemy", params, 1, true, false, json -> onClanEnemyRemoved(json));
    }

    public void updateMailNotificationSetting(boolean enabled, final SettingsCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("mailNotifications", enabled);
        postRequest("UpdateMailNotificationSetting", params, 1, true, false, json -> dispatchMailNotifications(callback, json));
    }

    /**
     * There is no ticket check. A null region is sent as GLOBAL. The enums are appended through
     * their string form without encoding.
     */
    public void getArenaHistory(int season, boolean mayhem, int accountId, GameMode arenaMode, Region region, final ArenaHistoryListener listener) {
        try {
            sendRequest("/api/account/GetArenaHistory", "Game=Nebulous&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8") +
                    "&Season=" + season +
                    "&AccountID=" + accountId +
                    "&ArenaMode=" + arenaMode +
                    "&Region=" + (region == null ? "GLOBAL" : region) +
                    "&Mayhem=" + mayhem, false, json -> ChallengeManager.this.parseArenaHistory(listener, json));
        } catch (Exception e) {
            activity.pendingEvents.showMessage("Failed to GetArenaHistory: " + e.getMessage());
            Logger.logException(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * Same pattern as promoteClanMember: blocks for 250 ms, then refreshes the member even if the
     * removal could not be sent.
     */
    public void removeClanMember(int aid, boolean ban) {
        if (activity.settings.loginTicket == null)
            return;

        try {
            sendRequest("/api/account/RemoveClanMember", "Game=Nebulous&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8") +
                    "&MemberAccountID=" + aid + "&Ban=" + ban, false, json -> ChallengeManager.this.reportErrorNoisily(json));
        } catch (Exception e) {
            activity.pendingEvents.showMessage("Failed to remove clan member: " + e.getMessage());
            Logger.logException(Level.SEVERE, e.getMessage(), e);
        }

        try {
            Thread.sleep(250);
        } catch (InterruptedException e) {
            Logger.logException(Level.SEVERE, e.getMessage(), e);
        }

        activity.gameClient.refreshAccount(aid);
    }

    public void updateMassBoostSetting(boolean enabled, final SettingsCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("massBoostEnabled", enabled);
        postRequest("UpdateSettings", params, 1, true, false, json -> dispatchMassBoost(callback, json));
    }

    public void getArenaTeamPurchaseInfo(ArenaSize arenaSize, final ArenaStatusListener2 listener) {
        try {
            sendRequest("/api/account/GetArenaTeamPurchaseInfo", "Game=Nebulous&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8"), 1, false, json -> ChallengeManager.this.parseArenaStatus(listener, arenaSize, json));
        } catch (Exception e) {
            activity.pendingEvents.showMessage("Failed to get arena team purchase info. " + e.getMessage());
            Logger.logException(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * With silent set, a failure to build or send the request is logged but not shown to the user.
     */
    public void removeFriend(int friendAccountId, boolean silent) {
        if (activity.settings.loginTicket == null)
            return;

        try {
            sendRequest("/api/account/RemoveFriend", "Game=Nebulous&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8") + "&FriendAccountID=" + friendAccountId, false, json -> ChallengeManager.this.reportErrorUnlessQuiet(silent, json));
        } catch (Exception e) {
            if (!silent)
                activity.pendingEvents.showMessage("Failed to remove friend: " + e.getMessage());
            Logger.logException(Level.SEVERE, e.getMessage(), e);
        }
    }

    public void updateXpBoostSetting(boolean enabled, final SettingsCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("xpBoostEnabled", enabled);
        postRequest("UpdateSettings", params, 1, true, false, json -> dispatchXpBoost(callback, json));
    }

    public void getArenaTokenStatus(String ticket, GameMode arenaInfo, final EntryStatusListener listener) {
        try {
            sendRequest("/api/account/GetArenaTokenStatus", "Game=Nebulous&Ticket=" + URLEncoder.encode(ticket, "UTF-8"), 1, false, json -> ChallengeManager.this.parseEntryStatus(listener, arenaInfo, json));
        } catch (Exception e) {
            activity.pendingEvents.showMessage("Failed to get arena status. " + e.getMessage());
            Logger.logException(Level.SEVERE, e.getMessage(), e);
        }
    }

    public void removeSkinFromCommunity(final int skinID, final SignalCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("customSkinID", skinID);
        postRequest("RemoveSkinFromCommunity", params, 1, true, false, json -> ChallengeManager.invokeSignalCallback(callback, json));
    }

    /**
     * The Firebase token is read once and reused in the response handler. If it is null, encoding
     * throws and the user sees "Failed to UploadSkin". The group argument is sent as Index and one
     * as IsCommunity.
     */
    public void uploadSkin(final WebpBitmap.ItemType type, final int group, final String zero, final boolean one, final UploadListener two) {
        if (activity.settings.loginTicket == null)
            return;

        try {
            String zero_ = activity.settings.currentFBToken;
            sendRequest("/api/account/UploadSkin", "Game=Nebulous&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8")
                    + "&Type=" + type + "&Index=" + group + "&IsCommunity=" + one + "&FirebaseToken="
                    + URLEncoder.encode(zero_, "UTF-8") + "&Data=" + URLEncoder.encode(zero, "UTF-8"), false, json -> ChallengeManager.this.handleUploadSkinResponse(type, group, zero_, two, json));
        } catch (Exception e) {
            activity.pendingEvents.showMessage("Failed to UploadSkin: " + e.getMessage());
            Logger.logException(Level.SEVERE, e.getMessage(), e);
        }
    }

    public void getClanBans(final CheckInCallback callback) {
        if (activity.settings.loginTicket == null)
            return;

        try {
            sendRequest("/api/account/GetClanBans", "Game=Nebulous&Version=1101&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8"), false, json -> ChallengeManager.this.parseClanBans(callback, json));
        } catch (Exception e) {
            activity.pendingEvents.showMessage("Failed to get clanbans: " + e.getMessage());
            Logger.logException(Level.SEVERE, e.getMessage(), e);
        }
    }

    public void removeTeamMember(int teamId, int accountId) {
        if (activity.settings.loginTicket == null)
            return;

        try {
            sendRequest("/api/account/RemoveTeamMember", "Game=Nebulous&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8") + "&TeamID=" + teamId + "&AccountID=" + accountId, false, json -> ChallengeManager.this.reportErrorWithoutDetail(json));
        } catch (Exception e) {
            activity.pendingEvents.showMessage("Failed to remove friend: " + e.getMessage());
            Logger.logException(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * The eventFilter argument fills the aidFilter field, and message fills the eventFilter field.
     */
    public void getClanAudit(final AuditListener listener, int eventFilter, String message) {
        if (activity.settings.loginTicket == null)
            return;

        try {
            sendRequest("/api/account/GetClanAudit", "Game=Nebulous&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8") + "&aidFilter=" + eventFilter
                    + "&eventFilter=" + message, false, json -> ChallengeManager.this.parseClanHistory(listener, json));
        } catch (Exception e) {
            activity.pendingEvents.showMessage("Failed to request clan history: " + e.getMessage());
            Logger.logException(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * gameId travels as AuxData and gameServerUrl as the Message text. The error argument is not
     * sent; it only reaches the result handler.
     */
    public void reportPlayer(int accountId, ReportReason abuse, long gameId, String gameServerUrl, String error) {
        if (activity.settings.loginTicket == null)
            return;

        try {
            sendRequest("/api/account/Report", "Game=Nebulous&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8") + "&AccountID=" + accountId +
                    "&ReportType=" + abuse.toString() + "&AuxData=" + gameId +
                    "&Message=" + URLEncoder.encode(gameServerUrl, "UTF-8"), false, json -> ChallengeManager.this.handleReportResult(error, json));
        } catch (Exception e) {
            activity.pendingEvents.showMessage("Failed to report: " + e.getMessage());
            Logger.logException(Level.SEVERE, e.getMessage(), e);
        }
    }

    private static void handleEmptyResponse(JSONObject json) {
    }

    private static void handleEmptyAck(JSONObject json) {
    }

    /**
     * The RemoveClanAlly response is discarded, so server-side errors never reach the user.
     */
    private static void onClanAllyRemoved(JSONObject json) {
    }

    /**
     * The RemoveClanEnemy response is discarded in the same way.
     */
    private static void onClanEnemyRemoved(JSONObject json) {
    }

    /**
     * Downloads one image off the main thread and hands it back on the main thread through
     * onPostExecute. The listener is always called, with a null bitmap on any failure, so callers
     * must handle null.
     */
    private static class BitmapDownloadTask extends AsyncTask<Void, Void, Bitmap> {
        private BitmapResultListener listener;

        /**
         * Identifies which request this result belongs to; it is passed back unchanged to the
         * listener.
         */
        private int index;

        private String url;

        BitmapDownloadTask(BitmapResultListener listener, int index, String url) {
            this.listener = listener;
            this.index = index;
            this.url = url;
        }

        @Override
        protected Bitmap doInBackground(Void[] param) {
            try {
                URL url = new URL(this.url);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at full resolution with no density scaling, into 4 bytes per pixel. For
                // example, a 256x256 image takes 262144 bytes.
                options.inSampleSize = 1;
                options.inScaled = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inMutable = false;
                // Counted before connecting, so every attempt is counted, including ones that fail
                // to connect.
                BitmapCache.requestCount.incrementAndGet();
                URLConnection conn = url.openConnection();
                // Connect and read each time out after 5000 ms. A stalled server therefore fails
                // the load within about 10 seconds at most.
                conn.setConnectTimeout(5 * 1000);
                conn.setReadTimeout(5 * 1000);
                InputStream is = conn.getInputStream();
                // From API 18 the platform decoder reads the stream directly. Older releases use
                // WebpBitmap, which first reads the whole body into memory and ignores the options
                // above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                    return BitmapFactory.decodeStream(is, null, options);
                return WebpBitmap.decodeWebp(StreamUtil.readAll(is));
            } catch (Exception e) {
                // On an exception the completion counter is bumped before null is returned.
                BitmapCache.completedCount.incrementAndGet();
                Logger.logException(Level.SEVERE, e.getMessage(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bmp) {
            Logger.log(Level.INFO, "GotSkin " + index + (bmp != null ? " SUCCESS" : " FAILED"));
            // Runs on the main thread, so the listener may touch UI directly.
            listener.onBitmapResult(index, bmp);
        }
    }
}
