package app.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.facebook.Profile;

import logging.Logger;

import app.game.BiMap;
import game.GameMode;
import app.game.Holiday;
import app.game.Rank;
import app.game.Region;
import app.game.ScoreListener;
import app.game.ServerListing;
import app.game.Theme;
import app.game.WinCondition;

import leaderboard.TimeFrame;

import arena.ArenaSize;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import org.json.JSONObject;
import software.torrozo.nebulous.application.MainActivity;

/**
 * Requests to the account web service: high scores, leaderboards, mail, friends, skins and purchases.
 */
public class AccountApi {

    private final Renderable client;
    /**
     * Must be set before any request method runs. Only loadSkin checks it for null; every other
     * method dereferences activity.settings directly.
     */
    private MainActivity activity;

    public static BiMap<Rank, Integer> clanRoleCounts;

    public static int port = 9001;

    /**
     * Skin downloads from loadSkin run here, so up to 64 bitmaps can be fetched at once.
     */
    private ExecutorService workerPool = Executors.newFixedThreadPool(64);
    private ExecutorService serialExecutor = Executors.newSingleThreadExecutor();

    public void requestHighScores(boolean isWorldRegion, Region selectedRegion, GameMode gameMode, boolean includeMayhem,
                                  boolean includeMoons, TimeFrame timeFrame, int topX, int perPage, final LeaderboardListener callback) {
        try {
            String data = "Game=Nebulous" + "&&" + "Region" + "=" + (isWorldRegion ? "ALL" : selectedRegion.toString())
                    + "&" + "GameMode" + "=" + URLEncoder.encode(gameMode != null ? gameMode.toString() : "ALL", "UTF-8")
                    + "&" + "Mayhem" + "=" + includeMayhem + "&" + "Private" + "=" + includeMoons + "&" + "TimeFrame" + "=" + timeFrame.toString()
                    + "&" + "StartIndex" + "=" + topX + "&" + "Count" + "=" + perPage;
            // The ticket is optional here. Without one, the leaderboard request is still sent,
            // just without the Ticket field.
            if (activity.settings.ticket != null)
                data = data + "&Ticket" + "=" + URLEncoder.encode(activity.settings.ticket, "UTF-8");
            sendRequest("/api/account/GetHighScores", data, false, d -> parseHighScores(callback, d));
        } catch (Exception ex) {
            // Failures while building or sending the request are only queued as text in
            // pendingEvents and logged. The callback is never told.
            activity.pendingEvents.add("Failed to request RequestHighScoresLB. " + ex.getMessage());
            Logger.logException(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    public void requestCustomSkinStatus(int skinId, final CustomSkinCallback callback) {
        Map<String, Object> data = new HashMap<>();
        data.put("skinID", skinId);
        postRequest("GetCustomSkinStatus", data, 1, true, false, d -> parsePurchaseResult(callback, skinId, d));
    }

    public void requestPlayerXpLeaderboard(int accountId, TimeFrame timeFrame, int topX, int perPage,
                                           final LeaderboardListener callback) {
        try {
            String data = "Game=Nebulous" + "&&" + "AccountID" + "=" + accountId + "&" + "TimeFrame" + "=" + timeFrame.toString()
                    + "&" + "StartIndex" + "=" + topX + "&" + "Count" + "=" + perPage;
            if (activity.settings.ticket != null)
                data = data + "&Ticket" + "=" + URLEncoder.encode(activity.settings.ticket, "UTF-8");
            sendRequest("/api/account/GetXPLeaderBoard", data, false, d -> parsePlayerXp(callback, d));
        } catch (Exception ex) {
            activity.pendingEvents.add("Failed to request RequestPlayerXPLB. " + ex.getMessage());
            Logger.logException(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    public void requestDailyQuestDetails(String ticket, final DailyQuestCallback callback) {
        try {
            sendRequestWithRetries("/api/account/GetDailyQuestDetails", "Game=Nebulous" + "&"
                    + "Ticket" + "=" + URLEncoder.encode(ticket, "UTF-8"), 1, false,
                    d -> parseDailyQuest(callback, d));
        } catch (Exception ex) {
            activity.pendingEvents.add("Failed to request daily quest details. " + ex.getMessage());
            Logger.logException(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    public void requestPurchases() {
        // Without a ticket nothing is sent and no parse step runs. Callers get no signal either
        // way.
        if (activity.settings.ticket == null)
            return;
        try {
            sendRequest("/api/account/GetMyPurchases", "Game=Nebulous" + "&"
                            + "Ticket" + "=" + URLEncoder.encode(activity.settings.ticket, "UTF-8"),
                    false, d -> parsePurchases(d));
        } catch (Exception ex) {
            activity.pendingEvents.add("Failed to request purchases: " + ex.getMessage());
            Logger.logException(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    public void requestPlayerStats(final GameMode filterMode, final int accountId, final int topX, final GameListener listener) {
        try {
            // requestFriends and requestMods send the same Version value, so keep all three in
            // step.
            String parameters = "Game=Nebulous" + "&" + "Version" + "=" + 1101
                    + "&" + "AccountId" + "=" + accountId + "&" + "GameMode" + "=" + URLEncoder.encode((filterMode == null) ? "ALL" : filterMode.toString(), "UTF-8");
            if (activity.settings.ticket != null)
                parameters = parameters + "&Ticket" + "=" + URLEncoder.encode(activity.settings.ticket, "UTF-8");
            sendRequestWithRetries("/api/account/GetPlayerStats", parameters, topX, false, d -> parseStatsResult(filterMode, accountId, listener, d));
        } catch (Exception ex) {
            activity.pendingEvents.add("Failed to request stats. " + ex.getMessage());
            Logger.logException(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * Uses 1 as the topX argument of requestPlayerStats.
     */
    public void requestStatsById(final GameMode filterMode, final int accountId, final GameListener listener) {
        requestPlayerStats(filterMode, accountId, 1, listener);
    }

    public void requestFriends(int topX, int perPage, String filterString, boolean includePending, boolean includeInvites, final FriendRequestsCallback callback) {
        if (activity.settings.ticket == null)
            return;
        try {
            // A null filterString is appended through string concatenation as the literal text
            // "null". It is not an empty Search value.
            String data = "Game=Nebulous" + "&" + "Version" + "=" + 1101 + "&" + "Ticket" + "=" + URLEncoder.encode(activity.settings.ticket, "UTF-8")
                    + "&" + "StartIndex" + "=" + topX + "&" + "includeFriendRequests" + "=" + includePending + "&" + "includeFriendInvites" + "=" + includeInvites + "&" + "Count" + "=" + perPage + "&" + "Search" + "="
                    + (filterString != null ? URLEncoder.encode(filterString, "UTF-8") : null);
            sendRequest("/api/account/GetFriends", data, false, d -> parseFriendRequests(callback, d));
        } catch (Exception ex) {
            activity.pendingEvents.add("Failed to request friend: " + ex.getMessage());
            Logger.logException(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    public void requestStatsByName(final GameMode filterMode, final String name, final GameListener listener) {
        // Delegates with a fixed 1 as the third argument.
        requestClanStats(filterMode, name, 1, listener);
    }

    /**
     * The callback can receive onError from the background thread and afterwards onBitmap(null) on
     * the main thread, because onPostExecute always runs.
     */
    public void loadProfileImage(final BitmapCallback callback) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... arg0) {
                try {
                    Profile profile;
                    int n = 0;
                    // Poll for the current Facebook profile for up to about a second.
                    do {
                        Thread.sleep(10);
                        profile = Profile.getCurrentProfile();
                        n++;
                    } while (profile == null && n < 100);
                    // If the poll timed out, profile is still null here. The resulting exception
                    // goes to the catch and ends as onError plus onBitmap(null).
                    URL url = new URL(profile.getProfilePictureUri(256, 256).toString());
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    // Decode at full resolution with no density scaling and 32-bit colour, so the
                    // scale below starts from the original pixels.
                    o.inSampleSize = 1;
                    o.inScaled = false;
                    o.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    o.inMutable = false;
                    Bitmap bMap = BitmapFactory.decodeStream(url.openConnection().getInputStream(), null, o);
                    // The output is always 256x256 and ignores the source aspect ratio. For
                    // example, a 512x256 picture is squashed horizontally.
                    return Bitmap.createScaledBitmap(bMap, 256, 256, true);
                } catch (Exception ex) {
                    callback.onError(ex.getMessage());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                callback.onBitmap(result);
            }
        }.execute();
    }

    public boolean loadImageFromUrl(final BitmapCallback callback) {
        // The URL is read once on the calling thread, so changing settings.imageUrl later does not
        // affect a download already started.
        final String imageUrl = activity.settings.imageUrl;
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... arg0) {
                try {
                    InputStream is = new URL(imageUrl).openStream();
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    o.inSampleSize = 1;
                    o.inScaled = false;
                    o.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    o.inMutable = false;
                    // This stream is not closed in this method.
                    Bitmap bMap = BitmapFactory.decodeStream(is, null, o);
                    Bitmap scaled = Bitmap.createScaledBitmap(bMap, 256, 256, true);
                    // Here the scaled bitmap goes to the callback from the background thread.
                    // doInBackground then returns null, so onPostExecute follows with
                    // onBitmap(null) on the main thread. Callers must tolerate both calls.
                    callback.onBitmap(scaled);
                } catch (Exception ex) {
                    callback.onError(ex.getMessage());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                callback.onBitmap(result);
            }
        }.execute();
        // Always returns true. Success or failure arrives only through the callback.
        return true;
    }

    public void requestArenaLeaderboard(int accountId, boolean isWorldRegion, Region selectedRegion, ArenaSize selectedSize,
                                        boolean includeMayhem, int selectedSeason, int topX, int perPage, final LeaderboardListener callback) {
        try {
            // ArenaSize is appended through its toString. The Region field is ALL when
            // isWorldRegion is set, and selectedRegion is then not read.
            String args2 = "Game=Nebulous&" + "AccountID" + "=" + accountId + "&" + "Region" + "=" + (isWorldRegion ? "ALL" : selectedRegion.toString())
                    + "&" + "ArenaSize" + "=" + selectedSize + "&" + "StartIndex" + "=" + topX + "&" + "Mayhem" + "=" +
                    includeMayhem + "&" + "Count" + "=" + perPage + "&" + "Season" + "=" + selectedSeason;
            sendRequest("/api/account/GetTeamArenaLeaderboards", args2, false, d -> parseArenaLeaderboard(callback, d));
        } catch (Exception ex) {
            activity.pendingEvents.add("Failed to RequestArenaLB. " + ex.getMessage());
            Logger.logException(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    public void requestMailAlerts(final BooleanListener callback) {
        try {
            // There is no ticket check here. With a null ticket, URLEncoder.encode throws
            // NullPointerException, and this ends in the catch below without sending anything.
            sendRequest("/api/account/GetMailAlerts", "Game=Nebulous" + "&"
                            + "Ticket" + "=" + URLEncoder.encode(activity.settings.ticket, "UTF-8"),
                    false, d -> parseMailAlerts(callback, d));
        } catch (Exception ex) {
            activity.pendingEvents.add("Failed to request GetMailAlerts: " + ex.getMessage());
            Logger.logException(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    public void requestTourneyLeaderboard(int accountId, boolean isWorldRegion, Region selectedRegion, int topX, int perPage,
                                          boolean includeMayhem, boolean includeTeams, TimeFrame timeFrame, final LeaderboardListener callback) {
        try {
            String data = "Game=Nebulous" + "&&" + "AccountID" + "=" + accountId + "&" + "Region" + "=" + (isWorldRegion ? "ALL" : selectedRegion.toString())
                    + "&" + "StartIndex" + "=" + topX + "&" + "Count" + "=" + perPage + "&" + "Mayhem" + "=" + includeMayhem + "&" + "Teams" + "=" + includeTeams + "&" + "TimeFrame" + "=" + timeFrame.toString();
            sendRequest("/api/account/GetTourneyLB", data, false, d -> parseTourneyLeaderboard(callback, d));
        } catch (Exception ex) {
            activity.pendingEvents.add("Failed to request RequestTourneyLB. " + ex.getMessage());
            Logger.logException(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    public void requestMailList(final boolean getReceived, final MailListCallback callback) {
        if (activity.settings.ticket == null)
            return;
        try {
            sendRequest("/api/account/GetMailList", "Game=Nebulous" + "&"
                            + "Ticket" + "=" + URLEncoder.encode(activity.settings.ticket, "UTF-8") + "&" + "Received" + "=" + getReceived,
                    false, d -> parseMailList(getReceived, callback, d));
        } catch (Exception ex) {
            activity.pendingEvents.add("Failed to GetMailList: " + ex.getMessage());
            Logger.logException(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    public void resetDailyQuests(String ticket, final DailyQuestCallback callback) {
        try {
            // The reply is handled by parseDailyQuestDetails, not by parseDailyQuest as in
            // requestDailyQuestDetails.
            sendRequestWithRetries("/api/account/ResetDQ", "Game=Nebulous" + "&"
                    + "Ticket" + "=" + URLEncoder.encode(ticket, "UTF-8"), 1, false,
                    d -> parseDailyQuestDetails(callback, d));
        } catch (Exception ex) {
            activity.pendingEvents.add("Failed to request daily quest details. " + ex.getMessage());
            Logger.logException(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    public void requestMods(final ModsCallback callback) {
        try {
            sendRequest("/api/account/GetMods", "Game=Nebulous&" + "Version" + "=" + 1101, false, d -> parseMods(callback, d));
        } catch (Exception ex) {
            activity.pendingEvents.add("Failed to request mod: " + ex.getMessage());
            Logger.logException(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    public void requestOneoffPurchases(final ActiveEffectsCallback2 callback) {
        if (activity.settings.ticket == null)
            return;
        try {
            sendRequest("/api/account/GetOneoffPurchases", "Game=Nebulous" + "&"
                            + "Ticket" + "=" + URLEncoder.encode(activity.settings.ticket, "UTF-8"),
                    false, d -> parseActiveEffects(callback, d));
        } catch (Exception ex) {
            activity.pendingEvents.add("Failed to request active effects: " + ex.getMessage());
            Logger.logException(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    public void requestPacks(final int accountId, final PacksCallback callback) {
        Map<String, Object> data = new HashMap<>();
        data.put("accountID", accountId);
        postRequest("GetPacks", data, 1, true, false, d -> parsePurchasedPacks(callback, accountId, d));
    }

    public void requestPlayerProfile(final int accountId, final AccountDataCallback callback) {
        Map<String, Object> data = new HashMap<>();
        data.put("accountID", accountId);
        postRequest("GetPlayerProfile", data, 1, false, false, d -> parseOtherProfile(callback, d));
    }

    public void sendClanInvite(final int targetAccountId) {
        if (activity.settings.ticket == null)
            return;
        try {
            sendRequest("/api/account/SendClanInvite", "Game=Nebulous" + "&"
                            + "Ticket" + "=" + URLEncoder.encode(activity.settings.ticket, "UTF-8")
                            + "&InvitedAccountID=" + targetAccountId,
                    false, d -> handleInviteSent(d));
        } catch (Exception ex) {
            activity.pendingEvents.add("Failed to send clan invite: " + ex.getMessage());
            Logger.logException(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    public void requestSaleInfo(final ScoreListener callback) {
        try {
            sendRequest("/api/account/GetSaleInfo", "Game=Nebulous", false, d -> parseSaleInfo(callback, d));
        } catch (Exception ex) {
            activity.pendingEvents.add("Failed to GetSaleInfo: " + ex.getMessage());
            Logger.logException(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    void loadSkin(final int skinId, final BitmapResultListener listener) {
        Logger.log(Level.INFO, "GetSkin " + skinId);
        // Returns silently when there is no activity or no adapter. The listener is never called
        // in that case.
        if (activity == null || activity.settings.adapter == null)
            return;
        try {
            // The download URL is the adapter string with the id appended as text. For example, a
            // prefix "…/skins/" and id 42 give "…/skins/42".
            new BitmapDownloadTask(listener, skinId, activity.settings.adapter + skinId).executeOnExecutor(workerPool);
        } catch (Exception ex) {
            Logger.logException(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    public void sendFirebaseToken(String token, final ActionCallback2 callback) {
        Map<String, Object> data = new HashMap<>();
        // A null or empty token ends before any request, and the callback is not called.
        if (token == null || token.length() == 0)
            return;
        data.put("FirebaseToken", token);
        postRequest("SendFirebaseToken", data, 1, true, false, resp -> parseAcceptedResponse(callback, resp));
    }

    public void redeemPurchase(final String externalId, final String productId, final String purchaseId, final String purchaseToken, final int targetId) {
        if (activity.settings.ticket == null)
            return;
        try {
            // purchaseId is sent in the PurchaseToken field and purchaseToken in the Signature
            // field. productId and externalId are not sent; they are passed only to
            // handlePurchaseActivation.
            sendRequest("/api/account/RedeemPurchase", "Game=Nebulous&" + "Ticket" + "=" +
                    URLEncoder.encode(activity.settings.ticket, "UTF-8")
                    + "&PurchaseToken=" + URLEncoder.encode(purchaseId, "UTF-8")
                    + "&Signature=" + URLEncoder.encode(purchaseToken, "UTF-8") + "&TargetAccountID=" + targetId,
                    false, d -> handlePurchaseActivation(productId, externalId, targetId, d));
        } catch (Exception ex) {
            activity.pendingEvents.add("Failed to activate purchase: " + ex.getMessage());
            Logger.logException(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    public void requestSkinData(final int skinId, final BitmapListener listener) {
        // Without a ticket the listener is never called, unlike the failure paths below.
        if (activity.settings.ticket == null)
            return;
        Logger.log(Level.INFO, "WS GetSkin " + skinId);
        try {
            sendRequest("/api/account/GetSkinData", "Game=Nebulous&" + "Ticket" + "=" +
                    URLEncoder.encode(activity.settings.ticket, "UTF-8") + "&SkinID=" + skinId, true, new JsonCallback() {
                // Set once the listener got the decoded skin; otherwise it is told the skin is in review.
                boolean responded = false;

                @Override
                public void onJson(JSONObject json) {
                    try {
                        // A reply counts as success when Error is absent or JSON null. A null json
                        // or a set Error falls through to the IN_REVIEW answer.
                        if (json != null && (!json.has("Error") || json.isNull("Error"))) {
                            // An unknown SkinStatus string makes valueOf throw
                            // IllegalArgumentException. The catch queues the error, and the
                            // listener then gets IN_REVIEW.
                            ReviewStatus status = ReviewStatus.valueOf(json.getString("SkinStatus"));
                            String data = json.getString("SkinData");
                            Logger.log(Level.INFO, "WS GotSkin " + skinId + (data != null ? " SUCCESS" : " FAILED"));
                            responded = true;
                            listener.onBitmapLoaded(skinId, WebpBitmap.decodeBase64(data), status);
                        }
                    } catch (Exception ex) {
                        activity.pendingEvents.add("Failed to GetSkinData: " + ex.getMessage());
                    }
                    if (!responded) {
                        listener.onBitmapLoaded(skinId, null, ReviewStatus.IN_REVIEW);
                    }
                }
            });
        } catch (Exception ex) {
            activity.pendingEvents.add("Failed to GetSkinData: " + ex.getMessage());
            Logger.logException(Level.SEVERE, ex.getMessage(), ex);
            // If the request cannot even be built, the listener still hears back, with no bitmap
            // and IN_REVIEW.
            listener.onBitmapLoaded(skinId, null, ReviewStatus.IN_REVIEW);
        }
    }

    public void sendMail(final int targetId, String subject, String body, boolean sendTeamwide, Rank targetRank, final MailSendCallback callback) {
        // Without a ticket, neither onMailSent nor onMailFailed is called.
        if (activity.settings.ticket == null)
            return;
        try {
            String args = "Game=Nebulous" + "&" + "Ticket" + "=" +
                    URLEncoder.encode(activity.settings.ticket, "UTF-8")
                    + "&" + "ToAID" + "=" + targetId + "&" + "ToAllClan" + "=" + sendTeamwide + "&" + "ClanRole" + "=" + (targetRank != null ? targetRank.toString() : Rank.INVALID.toString()) + "&" + "Subject" + "=" + URLEncoder.encode(subject, "UTF-8") + "&" + "Message" + "=" + URLEncoder.encode(body, "UTF-8");
            sendRequestWithRetries("/api/account/SendMail", args, 0, false, d -> handleVoidResponse(callback, d));
        } catch (Exception ex) {
            activity.pendingEvents.add("Failed to SendMail: " + ex.getMessage());
            Logger.logException(Level.SEVERE, ex.getMessage(), ex);
            // This is the only failure path in this method that reports to the callback. Any later
            // failure is left to handleVoidResponse.
            callback.onMailFailed();
        }
    }

    public void addClanAlly(final int clanId) {
        Map<String, Object> data = new HashMap<>();
        data.put("clanID", clanId);
        postRequest("AddClanAlly", data, 1, true, false, d -> handleEmptyResponse(d));
    }

    public void requestSkinIds(WebpBitmap.ItemType returnItem, final SkinListCallback callback) {
        if (activity.settings.ticket == null)
            return;
        try {
            String data = "Game=Nebulous&" + "Ticket" + "=" +
                    URLEncoder.encode(activity.settings.ticket, "UTF-8") + "&" + "Type" + "=" + (returnItem != null ? returnItem.toString() : "ALL");
            sendRequest("/api/account/GetSkinIDs", data, false, d -> parseSkinIds(callback, d));
        } catch (Exception ex) {
            activity.pendingEvents.add("Failed to GetSkinIDs: " + ex.getMessage());
            Logger.logException(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    public void sendTeamInvite(final int teamId, final int targetAccountId) {
        if (activity.settings.ticket == null)
            return;
        try {
            sendRequest("/api/account/SendTeamInvite", "Game=Nebulous" + "&"
                            + "Ticket" + "=" + URLEncoder.encode(activity.settings.ticket, "UTF-8")
                            + "&" + "TeamID" + "=" + teamId + "&" + "InvitedAccountID" + "=" + targetAccountId,
                    false, d -> notifyInvitationSent(d));
        } catch (Exception ex) {
            activity.pendingEvents.add("Failed to send team invite: " + ex.getMessage());
            Logger.logException(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    public void addClanEnemy(final int clanId) {
        Map<String, Object> data = new HashMap<>();
        data.put("clanID", clanId);
        postRequest("AddClanEnemy", data, 1, true, false, d -> handleEmptyAck(d));
    }

    public void requestSkinUrlBase(final ArenaListener callback) {
        postRequest("GetSkinURLBase", null, 2, false, false, d -> parseServerConfig(callback, d));
    }

    public void setColors(byte[] colorData) {
        Map<String, Object> data = new HashMap<>();
        // Arrays.toString gives bracketed, comma-separated signed values. For example, {1, -2, 3}
        // becomes "[1, -2, 3]", and a null array becomes "null".
        data.put("Colors", Arrays.toString(colorData));
        // No response handler is passed, so nothing is done with the reply.
        postRequest("SetName", data, 1, true, false, null);
    }

    public interface SignalCallback {
        void onComplete();
    }

    /**
     * Used only for the inline handler in requestSkinData. It receives the parsed reply object,
     * which may be null.
     */
    private interface JsonCallback {
        void onJson(JSONObject res);
    }

    public interface ResultCallback {
        void onResult(boolean isError, String message, int code);
    }

    public interface CustomSkinCallback {
        void onCustomSkinStatus(int skinId, ReviewStatus status, int owned, boolean custom, boolean locked);
    }

    public interface LeaderboardCallback {
        void onLeaderboard(final String property, final int id, final long value, final int priv);
    }

    public interface DailyQuestCallback {
        void onDailyQuest(WinCondition winCondition, final boolean status, int xpReward, long secondsLeft, int progress, int xp);
    }

    public interface BooleanListener {
        void onBooleanResult(final boolean alertStatus);
    }

    public interface FriendRequestsCallback {
        void onFriends(ArrayList<ServerListing> friends, int blockedCount);
    }

    public interface ActionCallback2 {
        void onAccepted();
    }

    public interface AccountDataCallback {
        void onPlayerProfile(String htmlPage, byte[] avatar, Theme[] bodies, long userCustomization,
                             boolean userStatus, boolean hdMobile, boolean isPremium, ServerListing.FriendStatus friendStatus, int level, boolean betaFlag,
                             boolean changeNamesFlag, boolean recordName, Particle trailEffect, boolean yearlyTrail, int experience,
                             int generatedWreckage, boolean sprintActive, boolean invisibleEnemies, boolean poison, boolean invincible,
                             boolean shieldActive, boolean underwater, int seatbeltLocked,boolean flag);
    }

    public interface ActiveEffectsCallback2 {
        void onActiveEffects(boolean mismatchTrail, boolean invisibleEnemies, boolean poison, boolean invincible, boolean shieldActive, boolean underwater);
    }

    public interface SkinListCallback {
        void onSkinIds(List<Integer> returnValue, List<ReviewStatus> ouroboros, List<Integer> counts,
                       int nextIndex, boolean nonSpriteSkinFlag);
    }

    public interface PacksCallback {
        void onMembersLoaded(int revision, final List<Holiday> activeBadges);
    }

    /**
     * onMailFailed is called from sendMail when the request cannot be built.
     */
    public interface MailSendCallback {
        void onMailFailed();

        void onMailSent();
    }

    public interface ArenaListener {
        void onArenaLoaded(String baseUrl, int wsPort, Map<String, String> rabbitSkins, List<Integer> distSteps, List<String> useStateValues,
                           List<String> mapData, int depth, List<Integer> openSpaces, List<Integer> commonSteps, boolean mapLoaded, boolean fullDebugMode);
    }

    public interface MailListCallback {
        void onMailList(List<MailMessage> mailMessages, boolean hasMails);
    }

    public interface ModsCallback {
        void onMods(ArrayList<ServerListing> mods);
    }

    public interface BitmapListener {
        void onBitmapLoaded(int skinId, Bitmap bitmap, final ReviewStatus status);
    }

    public interface BitmapResultListener {
        void onBitmapResult(int skinId, Bitmap bitmap);
    }
}
