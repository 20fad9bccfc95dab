package app.model;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

import app.game.BiMap;
import game.GameMode;
import app.game.MapSize;
import app.game.RecordEntry;
import game.Rank;
import app.game.Region;
import app.game.ServerListing;
import app.game.Theme;
import app.util.DateParser;
import app.util.DisplayUtils;
import clanwar.ClanRank;
import clanwar.ClanScope;
import leaderboard.TimeFrame;

/**
 * Sends requests to the account server and handles their responses.
 */
public class AccountApi {
    public static BiMap<Rank, Integer> clanRoleCounts;
    public static int port = 9001;
    /**
     * One worker thread, so submitted tasks run one at a time in submission order.
     */
    private ExecutorService serialExecutor = Executors.newSingleThreadExecutor();
    /**
     * Shared by all instances and passed along on every failed login.
     */
    private static String cachedTicket;
    private MainActivity activity;
    private final ClientListener client;
    /**
     * True while a login reply is awaited. handleLoginResponse treats replies that arrive while it
     * is false as failed, and always clears it.
     */
    public boolean busy;

    private interface JsonCallback {
        /**
         * May throw JSONException, so handlers can read fields without local try blocks.
         */
        void onJson(JSONObject json) throws JSONException;
    }

    public interface AchievementCallback {
        void onStatsLoaded(Map<Integer, Float> values, Map<Integer, Date> dates, Set<PacketType> unlocked);
    }

    public interface CoinPurchasesCallback {
        void onItemListLoaded(List<RecordEntry> items);
    }

    public interface SkinUploadCallback {
        void onSkinUploaded(UploadStatus status, String response, int newSkinId);
    }

    public interface StatusCallback {
        void onStatus(boolean success, String message, int value);
    }

    public void requestCoinPurchases(final CoinPurchasesCallback coinPurchasesCallback) {
        // Without a login ticket the request is skipped silently and the callback is never called.
        if (activity.settings.loginTicket == null)
            return;

        try {
            String URL = "/api/account/GetCoinPurchases";
            String params = "Game=Nebulous" + "&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8");

            sendRequest(URL, params, false, json -> parseCoinPurchases(coinPurchasesCallback, json));
        }
        catch (Exception e) {
            // Covers failures while building the parameters, such as a null argument to
            // URLEncoder.encode.
            activity.pendingEvents.showError("Failed to request coin purchases: " + e.getMessage());
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    public interface LeaderboardCallback {
        void onLeaderboard(String name, int rank, long score, int squadSize);
    }

    public void requestAchievementStats(boolean clan, int accountId, AchievementCallback callback) {
        try {
            String apiName = clan ? "GetClanAchievementStats" : "GetAchievementStats";
            String URL = "/api/account/" + apiName;
            String params = "Game=Nebulous&AID=" + accountId;
            sendRequest(URL, params, false, response -> handleAchievementStats(callback, response));
        } catch (Exception e) {
            activity.pendingEvents.showError("Failed to request achievement stats. " + e.getMessage());
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    public interface ProfileCallback {
        void onSkinUpdated(String profile, byte[] colors, Theme[] colorThemes, int customSkinDbId);
        void onSkinError(String message, int customSkinDbId);
    }

    private static void notifyProfileUpdated(ProfileCallback callback, String profile, byte[] colors, Theme[] themes, JSONObject json) throws JSONException {
        // customSkinID is optional, and 0 is passed when it is absent. With a null callback the
        // reply is only parsed.
        int customSkinId = json.has("customSkinID") ? json.getInt("customSkinID") : 0;
        if (callback != null)
            callback.onSkinUpdated(profile, colors, themes, customSkinId);
    }

    private static void notifySkinError(ProfileCallback callback, int customSkinId, JSONObject json) throws JSONException {
        // The profile text is passed as the error message, or an empty string when it is absent.
        String profile = json.has("profile") ? json.getString("profile") : "";
        if (callback != null)
            callback.onSkinError(profile, customSkinId);
    }

    public interface ChatListener {
        void onChatLoaded(String clan, List<CharSequence> allies, List<CharSequence> enemies);
    }

    public interface RankingsListener {
        void onRankingsLoaded(List<ListEntry> entries, int index, int count);
    }

    public interface SettingsCallback {
        void onClickSetting(boolean value);
        void onXpBoostSetting(boolean value);
        void onMassBoostSetting(boolean value);
        void onMailSetting(boolean value);
    }

    /**
     * Each dispatcher requires its key. A missing or non-boolean value throws JSONException before
     * the callback runs, and settingsCallback must be non-null.
     */
    private static void dispatchClickEnabled(SettingsCallback settingsCallback, JSONObject json) throws JSONException {
        settingsCallback.onClickSetting(json.getBoolean("clickEnabled"));
    }

    private static void dispatchMailNotifications(SettingsCallback settingsCallback, JSONObject json) throws JSONException {
        settingsCallback.onMailSetting(json.getBoolean("mailNotifications"));
    }

    private static void dispatchMassBoost(SettingsCallback settingsCallback, JSONObject json) throws JSONException {
        settingsCallback.onMassBoostSetting(json.getBoolean("massBoostEnabled"));
    }

    private static void dispatchXpBoost(SettingsCallback settingsCallback, JSONObject json) throws JSONException {
        settingsCallback.onXpBoostSetting(json.getBoolean("xpBoostEnabled"));
    }

    public interface ClanInvitationsCallback {
        void onInvitesLoaded(List<RankEntry> info);
    }

    public interface ClanHouseCallback {
        void onVectors(List<MapSize> result);
    }

    public void requestClanHouseInfo(String clanName, final ClanHouseCallback callback) {
        Map<String, Object> postMap = new HashMap<>();
        postMap.put("clanName", clanName);
        postRequest("GetClanHouseInfo", postMap, 1, true, false, json -> parsePurchasedRooms(callback, json));
    }

    public void requestClanInfo(String clanName) {
        Map<String, Object> postMap = new HashMap<>();
        postMap.put("clanName", clanName);
        // No role is read from this reply, so the role arguments are Rank.INVALID and the two long
        // arguments are -1.
        postRequest("GetClanInfo", postMap, 1, false, false, json -> {
            String name = json.getString("ClanName");
            byte[] colors = readByteArray(json, "ClanColors");
            int memberCount = json.getInt("ClanMemberCount");
            boolean isPublic = json.getBoolean("Public");
            int minLevelToJoin = json.getInt("MinLevelToJoin");
            int maxMembers = json.getInt("maxMembers");
            int clanId = json.getInt("clanID");
            String profile = json.has("profile") ? json.getString("profile") : "";
            byte[] profileColors = readByteArray(json, "profileColors");
            Theme[] profileFonts = readThemes(json, "profileFonts");
            int customSkinId = json.has("customSkinID") ? json.getInt("customSkinID") : 0;
            String leaderName = json.getString("leaderName");
            int leaderId = json.getInt("leaderID");
            // Optional fields fall back to -1, "..." and 0. Required ones throw and abort the
            // whole callback.
            int creatorId = json.has("creatorID") ? json.getInt("creatorID") : -1;
            String creatorName = json.has("creatorName") ? json.getString("creatorName") : "...";
            byte[] creatorColors = readByteArray(json, "creatorColors");
            Date creationDate = DateParser.parse(json.getString("creationDateUTC"));
            AccountUi ui = activity.pendingEvents;
            Rank role = Rank.INVALID;
            ui.showClanInfo(name, colors, profile, isPublic, role, minLevelToJoin, maxMembers, role, role, -1L, -1L,
                    memberCount, clanId, profile, profileColors, profileFonts, customSkinId, leaderName, leaderId,
                    creatorId, creatorName, creatorColors, creationDate);
        });
    }

    public void requestOwnClanInfo() {
        if (activity.settings.loginTicket == null)
            return;

        try {
            String URL = "/api/account/GetClanInfo";
            String params = "Game=Nebulous&Version=1101&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8");

            sendRequest(URL, params, false, json -> handleClanInfo(json));
        }
        catch (Exception e) {
            activity.pendingEvents.showError("Failed to request clan info: " + e.getMessage());
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    public void requestClanInvitees(String clanName, int startIndex, int count, final ClanInvitationsCallback callback) {
        if (activity.settings.loginTicket == null) return;
        try {
            String URL = "/api/account/GetClanInvitees";
            String params = "Game=Nebulous" + "&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8") + "&ClanName=" + URLEncoder.encode(clanName, "UTF-8") +
                    "&StartIndex=" + startIndex + "&Count=" + count;
            sendRequest(URL, params, false, json -> parseClanInvitees(callback, json));
        } catch (Exception e) {
            activity.pendingEvents.showError("Failed to request clan members: " + e.getMessage());
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    public interface ArrayListener2 {
        void onArray2Loaded(ArrayList<ImageData> friends);
    }

    public void requestClanInvites(final ArrayListener2 arrayListener2) {
        if (activity.settings.loginTicket == null)
            return;

        try {
            String URL = "/api/account/GetClanInvites";
            String params = "Game=Nebulous" + "&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8");

            sendRequest(URL, params, false, json -> parsePendingInvites(arrayListener2, json));
        }
        catch (Exception e) {
            activity.pendingEvents.showError("Failed to request friend: " + e.getMessage());
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    public interface ClanMemberPageCallback {
        void onIndexedListLoaded(ArrayList<ServerListing> result, int totalClanSize);
    }

    public void requestClanMembers(String clanName, int startIndex, int count, String search, final ClanMemberPageCallback callback) {
        if (activity.settings.loginTicket == null)
            return;

        try {
            String URL = "/api/account/GetClanMembers";
            // String.valueOf turns a null search into the text "null" instead of letting
            // URLEncoder.encode throw.
            String params = "Game=Nebulous&Version=1101" + "&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8") + "&ClanName=" + URLEncoder.encode(clanName, "UTF-8") +
                    "&StartIndex=" + startIndex + "&Count=" + count + "&Search=" + URLEncoder.encode(String.valueOf(search), "UTF-8");

            sendRequest(URL, params, false, json -> parseClanMembers(callback, json));
        }
        catch (Exception e) {
            activity.pendingEvents.showError("Failed to request clan members: " + e.getMessage());
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    public interface ClanWarHistoryCallback {
        void onHistoryLoaded(List<Comment> result);
    }

    public void requestClanWarHistory(CharSequence clanName, int index, int count, Region region, ClanScope scope, ClanRank cs, int season, boolean enableMayhemVariant, final ClanWarHistoryCallback clanWarHistoryCallback) {
        Map<String, Object> postMap = new HashMap<>();
        postMap.put("clanName", clanName);
        postMap.put("startIndex", index);
        postMap.put("count", count);
        postMap.put("region", region);
        postMap.put("cwMode", scope);
        postMap.put("cwSize", cs);
        postMap.put("season", season);
        postMap.put("mayhem", enableMayhemVariant);

        postRequest("GetClanWarHistory", postMap, 1, true, false, obj -> parseDuelHistory(clanWarHistoryCallback, obj));
    }

    public void requestPurchasePrices(boolean mail, final CoinPurchasesCallback coinPurchasesCallback) {
        try {
            String URL = "/api/account/GetPurchasePrices";
            String params = "Game=Nebulous";

            // The ticket is added only when present, so prices can be fetched without a login.
            if (activity.settings.loginTicket != null)
                params += "&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8");

            if (mail)
                params += "&ForMail=true";

            sendRequest(URL, params, false, json -> parseShopItems(coinPurchasesCallback, json));
        }
        catch (Exception e) {
            activity.pendingEvents.showError("Failed to request purchase prices: " + e.getMessage());
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    public void requestCommunitySkinData(int index, int count, WebpBitmap.ItemType type, String searchString, SortOrder order, BitmapCache bitmapCache, final RankingsListener rankingsListener) {
        Map<String, Object> postMap = new HashMap<>();
        postMap.put("index", index);
        postMap.put("count", count);
        postMap.put("type", type);
        postMap.put("searchString", searchString);
        postMap.put("searchOrder", order);

        postRequest("RequestCommunitySkinData", postMap, 1, false, false,
                obj -> parseCommunitySkins(bitmapCache, rankingsListener, index, count, obj));
    }

    public void requestArenaLeaderboards(int AID, boolean allRegions, Region region, arena.GameMode arenaGameMode, boolean mayhemVariant, int season, int StartIndex, int Count, final DataListener dataListener, boolean rankBased) {
        try {
            String URL = rankBased ? "/api/account/GetMmrLeaderboards" : "/api/account/GetArenaLeaderboards";
            // With allRegions set, region is never read and may be null. Otherwise it must be
            // non-null.
            String params = "Game=Nebulous" + "&&" + "AccountID=" + AID + "&" + "Region=" + (allRegions ? "ALL" : region.toString()) +
                    "&" + "ArenaMode=" + arenaGameMode + "&" + "Mayhem=" + mayhemVariant + "&" + "StartIndex=" + StartIndex
                    + "&" + "Count=" + Count + "&" + "Season=" + season;

            sendRequest(URL, params, false, json -> handleArenaLeaderboard(dataListener, json));
        }
        catch (Exception e) {
            activity.pendingEvents.showError("Failed to RequestArenaLB. " + e.getMessage());
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    public void requestClanXpLeaderboard(int AID, TimeFrame timeFrame, int StartIndex, int Count, final DataListener dataListener) {
        try {
            String URL = "/api/account/GetClanXPLeaderBoard";
            String params = "Game=Nebulous" + "&&" + "AccountID=" + AID + "&" + "TimeFrame=" + timeFrame.toString() + "&"
                    + "StartIndex=" + StartIndex + "&" + "Count=" + Count;

            sendRequest(URL, params, false, json -> parseXpLeaderboard(dataListener, json));
        }
        catch (Exception e) {
            activity.pendingEvents.showError("Failed to RequestClanXPLB. " + e.getMessage());
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    public void requestClanWarLeaderboards(int AID, boolean allRegions, Region region, GameMode gameMode, boolean mayhemVariant, ClanRank clanRank, int season, int StartIndex, int Count, final DataListener dataListener) {
        try {
            String URL = "/api/account/GetClanWarLeaderBoards";
            // A null gameMode is sent as ALL. clanRank is dereferenced and must not be null.
            String params = "Game=Nebulous" + "&&" + "AccountID=" + AID + "&" + "Version=" + 1101 + "&" + "Region=" + (allRegions ? "ALL" : region.toString()) +
                    "&" + "GameMode=" + URLEncoder.encode(gameMode != null ? gameMode.toString() : "ALL", "UTF-8") +
                    "&Mayhem=" + mayhemVariant + "&ClanWarSize=" + clanRank.toString() + "&StartIndex=" + StartIndex + "&Count=" + Count + "&Season=" + season;

            sendRequest(URL, params, false, json -> parseClanWarLeaderboard(dataListener, json));
        }
        catch (Exception e) {
            activity.pendingEvents.showError("Failed to RequestClanWarLB. " + e.getMessage());
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    public void requestClanStats(GameMode gameMode, String clanName, int tries, final GameListener gameListener) {
        try {
            String URL = "/api/account/GetClanStats";
            // A null gameMode is sent as ALL. tries is passed on as the retry count.
            String params = "Game=Nebulous&Version=1101&ClanName=" + URLEncoder.encode(clanName, "UTF-8") +
                    "&GameMode=" + URLEncoder.encode(gameMode == null ? "ALL" : gameMode.toString(), "UTF-8");

            sendRequestWithRetries(URL, params, tries, false, json -> parseStats(gameMode, gameListener, json));
        } catch (Exception e) {
            activity.pendingEvents.showError("Failed to request stats. " + e.getMessage());
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    public void requestClanJoinRequests(final ClanJoinRequestsCallback clanJoinRequestsCallback) {
        if (activity.settings.loginTicket == null)
            return;

        try {
            String URL = "/api/account/GetClanJoinRequests";
            String params = "Game=Nebulous" + "&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8");

            sendRequest(URL, params, false, json -> parseClanJoinRequests(clanJoinRequestsCallback, json));
        }
        catch (Exception e) {
            activity.pendingEvents.showError("Failed to request friend: " + e.getMessage());
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    public void requestAlerts(String ticket, Inventory inventory) {
        try {
            String URL = "/api/account/GetAlerts";
            // A null ticket makes URLEncoder.encode throw, which ends in the error message below.
            String params = "Game=Nebulous&Version=1101&Ticket=" + URLEncoder.encode(ticket, "UTF-8") + "&ClientVersion=" + activity.appVersion;

            sendRequestWithRetries(URL, params, 1, false, json -> handleAccountStatus(inventory, json));
        }
        catch (Exception e) {
            activity.pendingEvents.showError("Failed to get alerts. " + e.getMessage());
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    public void requestClanRelations(final String clanName, final ChatListener chatListener) {
        Map<String, Object> postMap = new HashMap<>();
        postMap.put("clanName", clanName);
        // Missing clanAllies or clanEnemies arrays yield empty lists, so the listener always gets
        // two lists, never null.
        postRequest("GetClanRelations", postMap, 1, true, false, json -> {
            List<CharSequence> clanAllies = new ArrayList<>();
            if (json.has("clanAllies")) {
                JSONArray array = json.getJSONArray("clanAllies");
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject member = array.getJSONObject(i);
                    // Allies and enemies differ only in the two boolean flags given to
                    // colorizeText.
                    clanAllies.add(DisplayUtils.colorizeText(member.getString("ClanName"), readByteArray(member, "ClanColors"), true, false));
                }
            }
            List<CharSequence> clanEnemies = new ArrayList<>();
            if (json.has("clanEnemies")) {
                JSONArray array = json.getJSONArray("clanEnemies");
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject member = array.getJSONObject(i);
                    clanEnemies.add(DisplayUtils.colorizeText(member.getString("ClanName"), readByteArray(member, "ClanColors"), false, true));
                }
            }
            chatListener.onChatLoaded(clanName, clanAllies, clanEnemies);
        });
    }

    /**
     * An Error reply only shows the message and leaves the stored clan state untouched. A null
     * reply is ignored.
     */
    private void handleClanInfo2(JSONObject json) {
        if (json != null) {
            try {
                if (json.has("Error") && !json.isNull("Error")) {
                    activity.pendingEvents.showServerError(json.getString("Error"), true);
                } else {
                    String clanName = json.getString("ClanName");
                    int clanId = json.getInt("clanID");
                    byte[] clanColors = readByteArray(json, "ClanColors");
                    Rank clanRole = Rank.INVALID;
                    try {
                        clanRole = Rank.fromName(json.getString("ClanRole"));
                    } catch (IllegalArgumentException ignored) {
                    }
                    // Role and name are kept consistent: clanName is non-null only while the role
                    // is a valid rank.
                    activity.settings.clanRole = clanRole;
                    if (clanRole == Rank.INVALID)
                        activity.settings.clanName = null;
                    else
                        activity.settings.clanName = clanName;
                    activity.settings.setClanColors(clanColors);
                    activity.pendingEvents.onClanChanged(clanName, clanColors, clanRole, clanId);
                }
            } catch (Exception e) {
                activity.pendingEvents.showError("Unknown Error.");
            }
        }
    }

    /**
     * Same clan-state update as handleClanInfo2, but without its Error and null checks. Callers
     * must pass a valid reply and handle JSONException.
     */
    private void applyClanInfo(JSONObject json) throws JSONException {
        String clanName = json.getString("ClanName");
        int clanId = json.getInt("clanID");
        byte[] clanColors = readByteArray(json, "ClanColors");
        Rank clanRole = Rank.INVALID;
        try {
            clanRole = Rank.fromName(json.getString("ClanRole"));
        } catch (IllegalArgumentException ignored) {
        }
        activity.settings.clanRole = clanRole;
        if (clanRole == Rank.INVALID)
            activity.settings.clanName = null;
        else
            activity.settings.clanName = clanName;
        activity.settings.setClanColors(clanColors);
        activity.pendingEvents.onClanChanged(clanName, clanColors, clanRole, clanId);
    }

    /**
     * Only reports a server Error. Replies without one, and null replies, produce no feedback.
     */
    private void showErrorIfAny(JSONObject json) {
        try {
            if (json != null && json.has("Error") && !json.isNull("Error")) {
                activity.pendingEvents.showServerError(json.getString("Error"), true);
            }
        } catch (Exception e) {
            activity.pendingEvents.showError("Unknown Error.");
        }
    }

    /**
     * On success, forgets role and name locally. Stored clan colors are left as they were.
     */
    private void handleLeaveClan(JSONObject json) {
        if (json != null) {
            try {
                if (json.has("Error") && !json.isNull("Error")) {
                    activity.pendingEvents.showServerError(json.getString("Error"), true);
                } else {
                    activity.settings.clanRole = Rank.INVALID;
                    activity.settings.clanName = null;
                    activity.pendingEvents.onClanLeft();
                }
            } catch (Exception e) {
                activity.pendingEvents.showError("Unknown Error.");
            }
        }
    }

    /**
     * Same behavior as showErrorIfAny: an Error is shown, and anything else passes silently.
     */
    private void showResponseError(JSONObject json) {
        try {
            if (json != null && json.has("Error") && !json.isNull("Error")) {
                activity.pendingEvents.showServerError(json.getString("Error"), true);
            }
        } catch (Exception e) {
            activity.pendingEvents.showError("Unknown Error.");
        }
    }

    /**
     * Completes a login attempt. It succeeds only if a login is still awaited (busy) and the reply
     * is present, carries no Error and has no ban date. Only success saves the credentials. Every
     * other path reports onLoginFailed with the cached ticket. All paths end by clearing busy and
     * calling onLoginFinished.
     */
    private void handleLoginResponse(String credentials, JSONObject json) {
        // Default message for a missing reply, a server Error or a parse failure. Only the ban
        // branch replaces it.
        String message = activity.getString(R.string.Account_server_unavailable__Please_try_again_later_) + " Code 3";
        boolean success = true;
        boolean showMessage;
        try {
            // A reply that arrives after busy was cleared still forces a logged-out state, but it
            // fails without a message.
            if (!busy) {
                // The login is no longer awaited
                success = false;
                setLoggedIn(false);
                showMessage = false;
            } else if (json != null) {
                if (json.has("Error") && !json.isNull("Error")) {
                    setLoggedIn(false);
                    showMessage = true;
                    success = false;
                } else if (!json.has("BanUntilUtc") || json.isNull("BanUntilUtc")) {
                    activity.settings.setAccount(json.getString("UserName"), readAccountColors(json));
                    activity.settings.loginTicket = json.getString("Ticket");
                    String clanName = json.getString("ClanName");
                    byte[] clanColors = readByteArray(json, "ClanColors");
                    // An unknown ClanRole name makes Rank.fromName throw. The role then stays
                    // INVALID and the clan name is dropped, while the colors are still stored.
                    Rank clanRole = Rank.INVALID;
                    try {
                        clanRole = Rank.fromName(json.getString("ClanRole"));
                    } catch (IllegalArgumentException ignored) {
                    }
                    activity.settings.clanRole = clanRole;
                    if (clanRole == Rank.INVALID)
                        activity.settings.clanName = null;
                    else
                        activity.settings.clanName = clanName;
                    activity.settings.setClanColors(clanColors);
                    // A missing field anywhere in this branch throws into the catch, possibly
                    // after the account and ticket were already changed.
                    activity.coins.set(json.getLong("Coins"));
                    showMessage = true;
                } else {
                    Date bannedUntil = DateParser.parse(json.getString("BanUntilUtc"));
                    // 3 and 2 are DateFormat.SHORT and DateFormat.MEDIUM: a short date with a
                    // medium-length time, in the device locale.
                    DateFormat dateFormat = DateFormat.getDateTimeInstance(3, 2, Locale.getDefault());
                    message = activity.getString(R.string.banned_until) + ": " + dateFormat.format(bannedUntil);
                    // banReason is optional and is appended only when present.
                    if (json.has("banReason")) {
                        message = message + " " + activity.getString(R.string.Reason) + ": " + json.getString("banReason");
                    }
                    setLoggedIn(false);
                    showMessage = true;
                    success = false;
                }
            } else {
                setLoggedIn(false);
                showMessage = true;
                success = false;
            }
        } catch (Exception e) {
            setLoggedIn(false);
            // success is still true here for every throw in the reply-parsing branches, so those
            // failures are shown. It is false only when the not-awaited branch threw, and that
            // case stays silent.
            showMessage = success;
            success = false;
        }
        // Credentials are written to preferences only after the whole reply was applied.
        if (success) {
            activity.settings.save(credentials, activity.getPreferences(0).edit());
        } else {
            activity.pendingEvents.onLoginFailed(message, showMessage, cachedTicket);
        }
        // busy is cleared before onLoginFinished runs, so listeners already see no login in
        // progress.
        busy = false;
        activity.pendingEvents.onLoginFinished(success);
    }

    /**
     * Applies a skin-upload reply. A null reply does nothing, and a server Error is only shown. In
     * both cases, and on any parse failure including an unknown Status name, the callback is never
     * called.
     */
    private void handleSkinUpload(WebpBitmap.ItemType type, int index, String credentials, SkinUploadCallback callback, JSONObject json) {
        if (json != null) {
            try {
                if (json.has("Error") && !json.isNull("Error")) {
                    activity.pendingEvents.showServerError(json.getString("Error"), true);
                } else {
                    UploadStatus status = UploadStatus.valueOf(json.getString("Status"));
                    String response = json.getString("Response");
                    int newSkinId = json.getInt("NewSkinID");
                    activity.coins.set(json.getLong("Coins"));
                    activity.clanCoins.set(json.getLong("ClanCoins"));
                    int coinsSpent = json.getInt("CoinsSpent");
                    // Spent coins are keyed by type prefix, underscore and slot index, so index 3
                    // gives "<prefix>_3".
                    client.putCoinsSpent(type.getPrefix() + "_" + index, coinsSpent);
                    // Settings are saved before the callback, so the new coin totals persist even
                    // if the callback throws into the catch below.
                    activity.settings.save(credentials, activity.getPreferences(0).edit());
                    callback.onSkinUploaded(status, response, newSkinId);
                }
            } catch (Exception e) {
                activity.pendingEvents.showError("Unknown Error UploadSkin.");
            }
        }
    }

    public interface ClanJoinRequestsCallback {
        void onArrayLoaded(ArrayList<TextStyle> result);
    }

    public interface ActionCallback2 {
        void onAccepted();
    }
}
