/*
 * Client for the game's account web service. Most request methods turn their arguments into a
 * form-encoded POST body and pass it to sendRequest, or to postRequest, which builds the game,
 * version and ticket fields itself from a key/value map. Both run the HTTP exchange in an
 * AsyncTask on one shared single-thread executor, so requests go out one at a time in call order.
 * The reply text is then parsed into a JSONObject on the UI thread and passed to a private
 * handler. The handlers store shared state in the activity (login ticket, account name, clan role,
 * name and colors in activity.settings, and the Coins and ClanCoins balances in
 * activity.lastSentTime and activity.lastReceivedTime), show server Error text through
 * activity.pendingEvents, and then call the caller's listener. A Google sign-in needs
 * initGoogleSignIn, then startGoogleSignIn, then handleSignInResult with the returned Intent; the
 * login reply is accepted only while busy is still true.
 */
package app.model;

import settings.ServerEntry;
import software.torrozo.nebuluous_engine.clanwars.ClanWarResult;
import app.game.BiMap;
import app.game.Team;
import java.util.concurrent.ConcurrentHashMap;
import app.game.GameLoop;
import app.game.Holiday;
import app.game.Rank;
import app.game.RecordEntry;
import app.game.ServerListing;
import app.game.Theme;
import app.game.WinCondition;
import app.util.DateParser;
import app.util.DisplayUtils;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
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
import java.text.DateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import app.game.GameMode;
import app.game.MapSize;
import app.game.Region;
import software.torrozo.nebuluous_engine.clanwars.ClanWarSize;
import software.torrozo.nebuluous_engine.clanwars.ClanWarMode;
import software.torrozo.nebuluous_engine.scorekeeper.TimeFrame;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import com.facebook.Profile;
import app.game.ScoreListener;
import software.torrozo.nebuluous_engine.team_arenas.TeamArenaSize;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import app.game.MatchStats;
import app.game.Mode;
import app.game.PlayerRecord;
import app.game.ShopItem;
import app.game.TimeUtil;
import app.leaderboard.ClanWarEntry;
import app.leaderboard.XpEntry;
import app.leaderboard.ArenaEntry;
import app.leaderboard.ArenaEntry2;
import app.leaderboard.TourneyEntry;
import net.ixvevel.StreamUtil;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import app.scores.HighScoreEntry2;
import arena.Outcome;
import app.game.PurchaseSource;
import software.torrozo.nebuluous_engine.team_arenas.TeamMembership;
import android.content.Context;
import android.content.Intent;
import app.game.ChatScope;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import java.util.concurrent.TimeUnit;
import android.os.Build;
import java.net.URLConnection;

/**
 * One instance serves one activity. Every handler writes into that activity's settings and event
 * broadcaster, and once shutdown clears the activity reference, replies that arrive later are
 * dropped without calling back.
 */
public class AccountApi {
    /**
     * Request code passed to startActivityForResult when the Google sign-in screen opens; the
     * result for that screen comes back to the activity under this same code. It is public and
     * static, so changing it changes the code for every instance.
     */
    public static int port = 9001;
    /**
     * Two-way map between clan ranks and the integer codes the server uses for the minimum rank
     * needed to start or join a clan war. keyOf turns a received code into a Rank, and get turns a
     * chosen Rank into the code that updateClanSettings sends. For example, a reply with
     * MinRoleToStartClanWar 3 gives ADMIN, and choosing ELDER sends 2.
     */
    public static BiMap<Rank, Integer> clanRoleCounts = new BiMap<>();

    static {
        // INVALID carries -1, so a cleared or unknown role still has a code. INITIATE is the
        // lowest real rank at 0.
        clanRoleCounts.put(Rank.INVALID, -1);
        clanRoleCounts.put(Rank.MEMBER, 1);
        clanRoleCounts.put(Rank.ELDER, 2);
        clanRoleCounts.put(Rank.ADMIN, 3);
        // LEADER is 5 and DIAMOND 4, so the order of these puts is not the rank order; only the
        // numbers count. They match the positions in ClanRanks.BY_ID, where index 4 is also
        // DIAMOND.
        clanRoleCounts.put(Rank.LEADER, 5);
        clanRoleCounts.put(Rank.DIAMOND, 4);
        clanRoleCounts.put(Rank.INITIATE, 0);
    }

    /**
     * Despite its name, this holds the text of the last transport failure. Each failed HTTP
     * attempt stores the exception text, a newline, and the server's error body, or the word null
     * when there is no body. handleLoginResponse passes this text along with the message for a
     * failed login.
     */
    private static String cachedTicket;
    /**
     * Created only by initGoogleSignIn. startGoogleSignIn and logout call methods on it without a
     * null check, so initGoogleSignIn has to run before either of them.
     */
    private GoogleSignInClient signInClient;
    /**
     * workerPool runs skin image downloads from loadSkin, many at a time. serialExecutor runs
     * every account request one at a time in the order queued, so reply handlers run in that same
     * order. shutdown stops both.
     */
    private ExecutorService workerPool = Executors.newFixedThreadPool(64), serialExecutor = Executors.newSingleThreadExecutor();
    /**
     * Set to null by shutdown. Both transport methods read it once when a reply arrives and stop
     * there when it is null.
     */
    private MainActivity activity;
    /**
     * True while a Google sign-in is waiting for the server's login reply. startGoogleSignIn sets
     * it after logging out. logout, a failed sign-in result and handleLoginResponse clear it. A
     * login reply that arrives while it is false is thrown away and the session is logged out
     * again.
     */
    public boolean busy;
    /**
     * Receives the coin cost of each skin upload and each coin purchase. The key is the upload
     * type prefix or the item type, joined to the slot or item number with an underscore.
     */
    private final ClientListener client;

    /**
     * Stores the two collaborators only; the Google sign-in client is made later by
     * initGoogleSignIn.
     */
    public AccountApi(MainActivity activity, ClientListener client) {
        this.activity = activity;
        this.client = client;
    }

    /**
     * Filled by requestMailList. mailNotifications mirrors the account's mail notification setting
     * from the same reply.
     */
    public interface MailListCallback {
        void onMailList(List<ServerEntry> messages, boolean mailNotifications);
    }

    /**
     * Used by sendMail. onMailSent runs for an error-free reply; onMailFailed runs when no reply
     * arrived, when it could not be read, or when the request body could not be built. A reply
     * carrying Error text calls neither method.
     */
    public interface MailSendCallback {
        void onMailFailed();

        void onMailSent();
    }

    /**
     * Filled from the GetDailyQuestDetails, ResetDQ and RandomizeDQ replies. updatedPlasma is the
     * reply's Coins value, which the handlers also store in activity.lastSentTime before this
     * call.
     */
    public interface DailyQuestCallback {
        void onDailyQuest(WinCondition dailyQuest, boolean isDone, int resetsRemaining, long updatedPlasma, int costToReset, int costToRandomize);
    }

    /**
     * Delivers the own profile and other players' profiles, with arguments by position. The three
     * hasKilled and hasComeFrom slots carry the community skin, pet and particle flags in
     * parseOtherProfile and false elsewhere. userFoodCount carries the view count there and -1
     * elsewhere.
     */
    public interface AccountDataCallback {
        void onPlayerProfile(String profile, byte[] profileColors, Theme[] profileFonts, long setNamePrice, boolean isBanned, boolean isChatBanned, boolean isArenaBanned, ServerListing.FriendStatus status, int customSkinId, boolean hasKilledMiniboss, boolean hasKilledDragon, boolean hasComeFromTwitter, Visibility profileVisibility, boolean bgColorEnabled, int bgColor, int yearsPlayed, boolean userIsLegend, boolean userIsHero, boolean userIsChampion, boolean userIsSupporter, boolean userIsConqueror, boolean hasTrickyKey, int userFoodCount, boolean isMasterTamer);
    }

    /**
     * Filled by requestCustomSkinStatus: the requested skin id, its review status, the
     * skinMapPrice or -1, and the purchasedSecondPet and unlockedMultiskin flags.
     */
    public interface CustomSkinCallback {
        void onCustomSkinStatus(int customSkinId, ReviewStatus reviewStatus, int suggestedPlasmaCost, boolean isMasterTamer, boolean eatenTrickyAnywhere);
    }

    /**
     * Shared by the shop price list (GetPurchasePrices) and the coin purchase history
     * (GetCoinPurchases). Each RecordEntry holds the item type in name, the item id in rank and
     * the price in score; history rows also carry the purchase time.
     */
    public interface CoinPurchasesCallback {
        void onItemListLoaded(List<RecordEntry> items);
    }

    /**
     * Filled by requestFriends. totalFriends comes from its own reply field, not from the length
     * of the list.
     */
    public interface FriendRequestsCallback {
        void onFriends(ArrayList<ServerListing> friends, int totalFriends);
    }

    /**
     * Filled by requestOneoffPurchases. The last three flags are false when the reply leaves them
     * out.
     */
    public interface ActiveEffectsCallback2 {
        void onActiveEffects(boolean aliasColors, boolean clanColors, boolean blobColors, boolean accountColors, boolean profileColors, boolean descriptionColors);
    }

    /**
     * Filled by requestPacks. The first argument is the account id that was asked about, passed
     * through unchanged.
     */
    public interface PacksCallback {
        void onMembersLoaded(int memberCount, List<Holiday> purchasedPacks);
    }

    /**
     * Result of setCommunitySkinFavorite: the isFavorite value that the reply carries.
     */
    public interface BooleanCallback2 {
        void onResult(boolean success);
    }

    /**
     * Carries the NewMail flag from requestMailAlerts.
     */
    public interface BooleanListener {
        void onBooleanResult(boolean value);
    }

    /**
     * Filled by requestMods with one ServerListing per moderator.
     */
    public interface ModsCallback {
        void onMods(ArrayList<ServerListing> mods);
    }

    /**
     * Result of makeCoinPurchase. On success it receives true, the purchased item type and the
     * item id. On any failure it receives false, an empty string and 0.
     */
    public interface ResultCallback {
        void onResult(boolean success, String message, int errorCode);
    }

    /**
     * Reads the isFavorite flag. A reply without it throws, and postRequest then shows a parse
     * failure for SetCommunitySkinFavorite instead of calling the callback.
     */
    private static void parseFavoriteStatus(BooleanCallback2 resultCallback, JSONObject response) throws JSONException {
        resultCallback.onResult(response.getBoolean("isFavorite"));
    }

    /**
     * Handles GetPurchasePrices. A null reply (no connection or unreadable text) is ignored. A
     * reply with Error text shows that text and skips the callback. Otherwise the method updates
     * both balances, builds the price list and replaces the free-skin set before calling back. Any
     * missing field aborts the whole reply with a single failure message.
     */
    private void parseShopItems(CoinPurchasesCallback coinCallback, JSONObject response) {

        if (response == null) {
            return;
        }

        try {
            // Error text stops the update, so the balances, the prices and the free-skin set keep
            // their old values.
            if (response.has("Error") && !response.isNull("Error")) {
                String error = response.getString("Error");
                activity.pendingEvents.broadcastTextWithFlag(error, true);

            } else {

                // Coins and ClanCoins are read only when Coins is present; ClanCoins must then be
                // present too, or the whole reply fails.
                if (response.has("Coins")) {
                    activity.lastSentTime.set(response.getLong("Coins"));
                    activity.lastReceivedTime.set(response.getLong("ClanCoins"));
                }

                // Items is required. Each entry maps ItemType to name, ItemID to rank and Price to
                // score.
                JSONArray userList = response.getJSONArray("Items");

                List<RecordEntry> items = new ArrayList<>();

                for (int i = 0; i < userList.length(); i++) {

                    JSONObject currentItem = userList.getJSONObject(i);
                    RecordEntry listing = new RecordEntry();
                    listing.name = currentItem.getString("ItemType");
                    listing.rank = currentItem.getInt("ItemID");
                    listing.score = currentItem.getInt("Price");
                    items.add(listing);
                }

                // GameLoop.activeIds gets a fresh set on every successful reply. A reply without
                // DailyFreeSkins therefore empties it instead of keeping the old ids.
                Set<Integer> activeIds = new HashSet<>();
                if (response.has("DailyFreeSkins")) {
                    JSONArray jItems = response.getJSONArray("DailyFreeSkins");
                    for (int i = 0; i < jItems.length(); i++)
                        activeIds.add(jItems.getInt(i));
                }
                GameLoop.activeIds = activeIds;

                coinCallback.onItemListLoaded(items);

            }
        } catch (Exception e) {
            // Covers both missing keys and wrong types. The callback is not called, so the caller
            // keeps whatever list it already had.
            activity.pendingEvents.broadcastTextWithFlag("Failed to request purchase prices: " + e.getMessage(), true);
        }
    }

    /**
     * Handles GetCustomSkinStatus. status must be the exact name of a ReviewStatus constant;
     * otherwise valueOf throws and postRequest reports a parse failure. Both balances are
     * required, skinMapPrice falls back to -1 and the two unlock flags fall back to false. The
     * skin id passed on is the one from the request, not a value read from the reply.
     */
    private void parsePurchaseResult(CustomSkinCallback skinCallback, int itemId, JSONObject response) throws JSONException {
        ReviewStatus result = ReviewStatus.valueOf(response.getString("status"));
        activity.lastSentTime.set(response.getLong("Coins"));
        activity.lastReceivedTime.set(response.getLong("ClanCoins"));

        int suggestedPrice = response.has("skinMapPrice") ? response.getInt("skinMapPrice") : -1;
        boolean isMasterTamer = response.has("purchasedSecondPet") && response.getBoolean("purchasedSecondPet");
        boolean hasEatenTricky = response.has("unlockedMultiskin") && response.getBoolean("unlockedMultiskin");
        skinCallback.onCustomSkinStatus(itemId, result, suggestedPrice, isMasterTamer, hasEatenTricky);
    }

    /**
     * Handles SendTeamInvite. It shows the server's Error text, or the localized invitation-sent
     * text when there is none. A null reply shows nothing.
     */
    private void notifyInvitationSent(JSONObject response) {

        if (response == null) {
            return;
        }

        try {
            if (response.has("Error") && !response.isNull("Error")) {
                String errorMessage = response.getString("Error");
                activity.pendingEvents.broadcastTextWithFlag(errorMessage, true);
            } else {
                activity.pendingEvents.broadcastTextWithFlag(activity.getString(R.string.Invitation_Sent), true);
            }
        } catch (Exception e) {
            activity.pendingEvents.broadcastTextWithFlag("Unknown Error.", true);
        }

    }

    /**
     * Handles SendMail. Unlike most handlers here, a null reply is reported to the callback as a
     * failure. An exception while reading the reply shows a generic error and also reports
     * failure.
     */
    private void handleVoidResponse(MailSendCallback sendCallback, JSONObject response) {
        try {
            if (response != null) {
                // With Error text the message is shown, but neither callback method runs.
                if (response.has("Error") && !response.isNull("Error")) {
                    String errorMessage = response.getString("Error");
                    activity.pendingEvents.broadcastTextWithFlag(errorMessage, true);
                } else {
                    sendCallback.onMailSent();
                }
            } else {
                sendCallback.onMailFailed();
            }
        } catch (Exception e) {
            activity.pendingEvents.broadcastTextWithFlag("Unknown Error.", true);
            sendCallback.onMailFailed();
        }
    }

    /**
     * Handles SetClanName with the same steps as refreshClanInfo: settings are updated from the
     * reply, then the full clan state is broadcast. Error text is shown but does not stop parsing,
     * so an error reply without ClanName ends in the catch below with a second message.
     */
    private void refreshClanInfoAlt(JSONObject response) {
        if (response == null) {
            return;
        }

        try {
            if (response.has("Error") && !response.isNull("Error")) {
                String errorMessage = response.getString("Error");
                activity.pendingEvents.broadcastTextWithFlag(errorMessage, true);
            }

            String clanName = response.getString("ClanName");
            byte[] clanColors = readByteArray(response, "ClanColors");
            int memberCount = response.getInt("ClanMemberCount");
            Rank clanRole;

            // A role name that Rank.fromName rejects with IllegalArgumentException is taken as no
            // clan membership.
            try {
                clanRole = Rank.fromName(response.getString("ClanRole"));
            } catch (IllegalArgumentException e) {
                clanRole = Rank.INVALID;
            }

            activity.settings.clanRole = clanRole;

            // The stored clan name is kept only while the role is a real rank, so a null
            // settings.clanName always goes with an INVALID role in this path.
            if (clanRole == Rank.INVALID)
                activity.settings.clanName = null;
            else
                activity.settings.clanName = clanName;

            activity.settings.setClanColors(clanColors);

            String clanMotd = response.getString("Motd");
            boolean isPublic = response.getBoolean("Public");
            int levelToJoin = response.getInt("MinLevelToJoin");
            int maxMembers = response.getInt("maxMembers");
            // The two war minimums arrive as codes and are turned back into ranks through
            // clanRoleCounts; for example, 2 becomes ELDER.
            Rank minRoleToStartWars = clanRoleCounts.keyOf(response.getInt("MinRoleToStartClanWar"));
            Rank minRoleToJoinWars = clanRoleCounts.keyOf(response.getInt("MinRoleToJoinClanWar"));
            // ClanCoins is required and goes into activity.lastReceivedTime, the same holder that
            // the purchase and skin replies update.
            activity.lastReceivedTime.set(response.getLong("ClanCoins"));
            long createClanPrice = response.getLong("CreateClanPrice");
            long renameClanPrice = response.getLong("RenameClanPrice");

            int clanId = response.getInt("clanID");
            String clan_Profile = response.has("profile") ? response.getString("profile") : "";
            byte[] clan_ProfileColors = readByteArray(response, "profileColors");
            Theme[] clan_ProfileFonts = readEnumArray(response, "profileFonts");

            int clanCustomSkinId = response.has("customSkinID") ? response.getInt("customSkinID") : 0;
            String clanCreatorString = "";

            // Without creator data the id is -1 and the name is three dots. creationDateUTC, by
            // contrast, is required.
            int creatorId = response.has("creatorID") ? response.getInt("creatorID") : -1;
            String creatorName = response.has("creatorName") ? response.getString("creatorName") : "...";
            byte[] creatorColors = readByteArray(response, "creatorColors");
            Date creationDate = DateParser.parse(response.getString("creationDateUTC"));

            // Passes the message of the day in the third slot. The two slots that requestClanInfo
            // fills with the leader name and id get an empty text and -1 here.
            activity.pendingEvents.broadcastGameState(clanName, clanColors, clanMotd, isPublic, clanRole, levelToJoin, maxMembers, minRoleToStartWars, minRoleToJoinWars, createClanPrice, renameClanPrice, memberCount, clanId, clan_Profile, clan_ProfileColors, clan_ProfileFonts, clanCustomSkinId, clanCreatorString, -1, creatorId, creatorName, creatorColors, creationDate);

        } catch (Exception e) {
            // Any missing required field ends here. Settings fields written before the failure
            // keep their new values.
            activity.pendingEvents.broadcastText("Failed to update clan info:" + e.getMessage());
        }
    }

    /**
     * Handles GetMods. The reply is not checked for Error text, so an error reply without a Mods
     * array falls into the catch and shows the generic failure. One bad entry discards the whole
     * list.
     */
    private void parseMods(ModsCallback mListCallback, JSONObject response) {
        if (response == null) {
            return;
        }

        try {
            JSONArray userList = response.getJSONArray("Mods");
            ArrayList<ServerListing> listings = new ArrayList<>();

            for (int i = 0; i < userList.length(); i++) {
                JSONObject currentUser = userList.getJSONObject(i);
                ServerListing listing = new ServerListing();
                listing.serverId = currentUser.getInt("Id");
                // Names are colored with the entry's AccountColors; when the entry lacks them, the
                // color array is empty.
                listing.setName(DisplayUtils.getColoredText(currentUser.getString("Name"), parseAccountColors(currentUser), false));
                // ServerListing fields take other meanings here: address holds the clan name,
                // rawData the clan colors, timestamp the XP, createdAt the last played time and
                // expiresAt the clan join time.
                listing.address = currentUser.getString("ClanName");
                listing.rawData = readByteArray(currentUser, "ClanColors");
                listing.timestamp = currentUser.getLong("XP");
                listing.createdAt = currentUser.has("LastPlayedUtc") ? DateParser.parse(currentUser.getString("LastPlayedUtc")) : null;
                listing.expiresAt = currentUser.has("joinedClanUtc") ? DateParser.parse(currentUser.getString("joinedClanUtc")) : null;
                listings.add(listing);
            }

            mListCallback.onMods(listings);
        } catch (Exception e) {
            activity.pendingEvents.broadcastTextWithFlag("Failed to get mods.", true);
        }
    }

    /**
     * Handles SetPlayerProfile sent from setPlayerProfileData, and passes the stored profile to
     * the callback, which may be null. Missing optional fields take defaults, so a reply with very
     * few fields still produces a full callback. A relationship or visibility name that matches no
     * constant throws, and postRequest reports that as a parse failure.
     */
    private void parseAccountProfile(AccountDataCallback accountDataCallback, JSONObject response) throws JSONException {
        // A plasma value equal to Long.MIN_VALUE is treated as absent and leaves the stored
        // balance unchanged.
        if (response.has("plasma") && response.getLong("plasma") != Long.MIN_VALUE) {
            activity.lastSentTime.set(response.getLong("plasma"));
        }

        String profile = response.has("profile") ? response.getString("profile") : "";
        byte[] profileColors = readByteArray(response, "profileColors");
        Theme[] profileFonts = readEnumArray(response, "profileFonts");

        int customSkinId = response.has("customSkinID") ? response.getInt("customSkinID") : 0;
        long setNamePrice = response.has("setNamePrice") ? response.getLong("setNamePrice") : -1;
        boolean isBanned = response.has("banned") && response.getBoolean("banned");
        boolean isChatBanned = response.has("chatBanned") && response.getBoolean("chatBanned");
        boolean isArenaBanned = response.has("arenaBanned") && response.getBoolean("arenaBanned");
        // relationship must name a FriendStatus constant. When it is missing, NONE is used by
        // going through its name.
        ServerListing.FriendStatus friendStatus = ServerListing.FriendStatus.valueOf(response.has("relationship") ? response.getString("relationship") : ServerListing.FriendStatus.NONE.toString());
        // profileVisibility falls back to PUBLIC. A value that names no Visibility constant
        // throws.
        Visibility visibility = response.has("profileVisibility") ? Visibility.valueOf(response.getString("profileVisibility")) : Visibility.PUBLIC;
        boolean bgColorEnabled = response.has("profileBGColorEnabled") && response.getBoolean("profileBGColorEnabled");
        // The default background color is the int with all bits set, used when the reply has no
        // profileBGColor.
        int bgColor = response.has("profileBGColor") ? response.getInt("profileBGColor") : 0xFFFFFFFF;

        int yearsPlayed = response.has("yearsPlayed") ? response.getInt("yearsPlayed") : 0;
        boolean userIsLegend = response.has("legend") && response.getBoolean("legend");
        boolean userIsHero = response.has("hero") && response.getBoolean("hero");
        boolean userIsChampion = response.has("champion") && response.getBoolean("champion");
        boolean userIsSupporter = response.has("supporter") && response.getBoolean("supporter");
        boolean userIsConqueror = response.has("conqueror") && response.getBoolean("conqueror");
        boolean userHasTrickyKey = response.has("tricky") && response.getBoolean("tricky");
        boolean userIsMasterTamer = response.has("masterTamer") && response.getBoolean("masterTamer");
        // Always -1 for this reply; parseOtherProfile puts the view count in this slot instead.
        int userFoodCount = -1;

        // The three flags after customSkinId are always false for this reply.
        if (accountDataCallback != null)
            accountDataCallback.onPlayerProfile(profile, profileColors, profileFonts, setNamePrice, isBanned, isChatBanned, isArenaBanned, friendStatus, customSkinId, false, false, false, visibility, bgColorEnabled, bgColor, yearsPlayed, userIsLegend, userIsHero, userIsChampion, userIsSupporter, userIsConqueror, userHasTrickyKey, userFoodCount, userIsMasterTamer);
    }

    /**
     * Handles GetDailyQuestDetails. A null reply is ignored, and an Error reply only shows its
     * text. Otherwise the quest, its state and both prices go to the callback after the coin
     * balance is stored.
     */
    private void parseDailyQuest(DailyQuestCallback dailyQuestCallback, JSONObject response) {

        if (response == null) {
            return;
        }

        try {
            if (response.has("Error") && !response.isNull("Error")) {
                String error = response.getString("Error");
                activity.pendingEvents.broadcastTextWithFlag(error, true);

            } else {
                // The quest id is cast to a byte before the lookup, so 300 would become 44. An id
                // with no WinCondition falls back to NONE instead of failing.
                WinCondition dailyQuest = WinCondition.BY_ID.get((byte) response.getInt("DQ"));
                if (dailyQuest == null)
                    dailyQuest = WinCondition.NONE;
                // DQDone, DQResetsRemaining, Coins, DQResetPrice and DQRandomizePrice are all
                // required; if any one is missing, the callback is skipped.
                boolean isDone = response.getBoolean("DQDone");
                int resetsRemaining = response.getInt("DQResetsRemaining");
                long updatedPlasma = response.getLong("Coins");
                int costToReset = response.getInt("DQResetPrice");
                int costToRandomize = response.getInt("DQRandomizePrice");
                // The balance is stored before the callback, so the callback already sees it in
                // activity.lastSentTime.
                activity.lastSentTime.set(updatedPlasma);

                dailyQuestCallback.onDailyQuest(dailyQuest, isDone, resetsRemaining, updatedPlasma, costToReset, costToRandomize);

            }
        } catch (Exception e) {
            // The failure is also logged, so parse problems appear both on screen and in the log.
            activity.pendingEvents.broadcastTextWithFlag("Failed to parse daily quest details. " + e.getMessage(), true);
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * Handles GetFriends. Each entry becomes a ServerListing with the friend's role, clan, XP,
     * dates, relationship and optional best-friend mark. One bad entry discards the whole page.
     * The finished list goes to the activity's audio component before the callback gets it.
     */
    private void parseFriendRequests(FriendRequestsCallback friendsCallback, JSONObject response) {

        if (response == null) {
            return;
        }

        try {
            JSONArray userList = response.getJSONArray("FriendRequests");
            ArrayList<ServerListing> listings = new ArrayList<>();

            for (int i = 0; i < userList.length(); i++) {
                JSONObject currentUser = userList.getJSONObject(i);
                ServerListing listing = new ServerListing();
                listing.serverId = currentUser.getInt("Id");
                listing.setName(DisplayUtils.getColoredText(currentUser.getString("Name"), parseAccountColors(currentUser), false));
                listing.address = currentUser.getString("ClanName");
                try {
                    // An unknown role becomes INVALID instead of discarding the entry. Any
                    // exception type is caught here, not only IllegalArgumentException.
                    listing.connectionState = Rank.fromName(currentUser.getString("ClanRole"));
                } catch (Exception e) {
                    listing.connectionState = Rank.INVALID;
                }
                listing.rawData = readByteArray(currentUser, "ClanColors");
                listing.timestamp = currentUser.getLong("XP");
                listing.createdAt = currentUser.has("LastPlayedUtc") ? DateParser.parse(currentUser.getString("LastPlayedUtc")) : null;
                listing.expiresAt = currentUser.has("joinedClanUtc") ? DateParser.parse(currentUser.getString("joinedClanUtc")) : null;
                // Relationship is required and must match a FriendStatus name exactly, unlike the
                // role above.
                listing.friendStatus = ServerListing.FriendStatus.valueOf(currentUser.getString("Relationship"));
                // busy keeps its constructed value unless the entry carries a BFF flag.
                if (currentUser.has("BFF"))
                    listing.busy = currentUser.getBoolean("BFF");
                listings.add(listing);
            }

            // totalFriends is read only after all entries have parsed. A reply without it still
            // skips the callback.
            int totalFriends = response.getInt("totalFriends");
            // The audio component gets the same list instance as the callback, and gets it first.
            activity.audio.updateChannels(listings);
            friendsCallback.onFriends(listings, totalFriends);

        } catch (Exception e) {
            activity.pendingEvents.broadcastTextWithFlag("Failed to get friend requests.", true);
        }
    }

    /**
     * Handles GetPacks. Each integer in PurchasedPacks is a Holiday index. partyId is the account
     * id that requestPacks asked about.
     */
    private static void parsePurchasedPacks(PacksCallback packsCallback, int partyId, JSONObject response) throws JSONException {
        List<Holiday> purchasedPacks = new ArrayList<>();
        JSONArray userList = response.getJSONArray("PurchasedPacks");
        for (int i = 0; i < userList.length(); i++) {
            purchasedPacks.add(Holiday.fromIndex(userList.getInt(i)));
        }
        packsCallback.onMembersLoaded(partyId, purchasedPacks);
    }

    /**
     * Handles GetOneoffPurchases. A null reply or one with Error text calls nothing. The first
     * three flags are required and the last three default to false, so a reply without
     * PurchasedAliasColors shows the failure message instead.
     */
    private void parseActiveEffects(ActiveEffectsCallback2 activeCallback, JSONObject response) {

        try {
            if (response != null && (!response.has("Error") || response.isNull("Error"))) {
                activeCallback.onActiveEffects(response.getBoolean("PurchasedAliasColors"), response.getBoolean("PurchasedClanColors"), response.getBoolean("PurchasedBlobColors"), response.has("PurchasedAccountColors") && response.getBoolean("PurchasedAccountColors"), response.has("PurchasedProfileColors") && response.getBoolean("PurchasedProfileColors"), response.has("PurchasedClanDescriptionColors") && response.getBoolean("PurchasedClanDescriptionColors"));
            }
        } catch (Exception e) {
            activity.pendingEvents.broadcastText("Failed to request active effects: " + e.getMessage());
        }
    }

    /**
     * Handles GetMailAlerts and reads only NewMail. A null reply is ignored, and an Error reply
     * only shows its text.
     */
    private void parseMailAlerts(BooleanListener listener, JSONObject response) {

        if (response == null) {
            return;
        }

        try {
            if (response.has("Error") && !response.isNull("Error")) {
                String error = response.getString("Error");
                activity.pendingEvents.broadcastTextWithFlag(error, true);

            } else {
                listener.onBooleanResult(response.getBoolean("NewMail"));
            }
        } catch (Exception e) {
            activity.pendingEvents.broadcastTextWithFlag("Failed to GetMailAlerts: " + e.getMessage(), true);
        }
    }

    /**
     * Handles GetMailList. onStation is the request's getReceived flag. For the received list, a
     * locally built warning entry with message id -1 is appended after the server's messages;
     * readMail later shows that entry without asking the server. Any bad field discards the whole
     * list.
     */
    private void parseMailList(boolean onStation, MailListCallback mailCallback, JSONObject response) {

        if (response == null) {
            return;
        }

        try {
            // Mail is required, so an error reply without it shows the generic failure.
            JSONArray messageList = response.getJSONArray("Mail");
            List<ServerEntry> messages = new ArrayList<>();

            for (int i = 0; i < messageList.length(); i++) {

                JSONObject currentMessage = messageList.getJSONObject(i);

                // ToColors and FromColors are required. Each integer is narrowed to a byte, so 200
                // becomes -56.
                JSONArray colorsJArray = currentMessage.getJSONArray("ToColors");
                byte[] toColors = new byte[colorsJArray.length()];
                for (int j = 0; j < colorsJArray.length(); j++)
                    toColors[j] = (byte) colorsJArray.getInt(j);
                colorsJArray = currentMessage.getJSONArray("FromColors");
                byte[] fromColors = new byte[colorsJArray.length()];
                for (int j = 0; j < colorsJArray.length(); j++)
                    fromColors[j] = (byte) colorsJArray.getInt(j);

                // Both names are colored before the entry is built. MsgID, FromAID, ToAID,
                // Subject, IsNew, TimeSent and TimeExpires are all required.
                ServerEntry mail = new ServerEntry(currentMessage.getLong("MsgID"), currentMessage.getInt("FromAID"), DisplayUtils.getColoredText(currentMessage.getString("FromName"), fromColors, false), currentMessage.getInt("ToAID"), DisplayUtils.getColoredText(currentMessage.getString("ToName"), toColors, false), currentMessage.getString("Subject"), currentMessage.getBoolean("IsNew"), DateParser.parse(currentMessage.getString("TimeSent")), DateParser.parse(currentMessage.getString("TimeExpires")));
                messages.add(mail);
            }

            // The local entry is sent from account 1, under the localized SERVER name, to the
            // current account. It is marked as not new and dated now for both sent and expiry
            // times.
            if (onStation)
                messages.add(new ServerEntry(-1, 1, activity.getString(R.string.SERVER), getAccountId(), activity.settings.getAliasText(), activity.getString(R.string.Warning), false, new Date(), new Date()));

            // mailNotifications is required, so a reply without it discards the list even when
            // every message parsed.
            mailCallback.onMailList(messages, response.getBoolean("mailNotifications"));

        } catch (Exception e) {
            activity.pendingEvents.broadcastTextWithFlag("Failed to GetMailList.", true);
        }
    }

    /**
     * Handles SetClanPermissions. Only error replies do anything. The text is shown, and for one
     * specific server text the stored clan is also cleared and listeners are told to refresh. A
     * null reply or a success shows nothing.
     */
    private void handleClanPermissionError(JSONObject response) {
        try {
            if (response != null && response.has("Error") && !response.isNull("Error")) {
                String error = response.getString("Error");
                activity.pendingEvents.broadcastTextWithFlag(error, true);

                // This is an exact string match, so any other wording of the message skips the
                // clearing.
                if (error.equals("You are not in the clan.")) {
                    activity.settings.clanRole = Rank.INVALID;
                    activity.settings.clanName = null;
                    activity.pendingEvents.broadcastUpdate();
                }
            }
        } catch (Exception e) {
            activity.pendingEvents.broadcastTextWithFlag("Failed to set clan permissions.", true);
        }
    }

    /**
     * Handles GetClanInfo for the own clan, and SetClanColors. Settings are updated first (role,
     * name, colors, clan balance), then the whole clan state goes out through broadcastGameState.
     * Error text is shown but parsing still continues.
     */
    private void refreshClanInfo(JSONObject response) {
        if (response == null) {
            return;
        }

        try {
            if (response.has("Error") && !response.isNull("Error")) {
                String errorMessage = response.getString("Error");
                activity.pendingEvents.broadcastTextWithFlag(errorMessage, true);
            }

            // ClanName, ClanMemberCount, Motd, Public, MinLevelToJoin, maxMembers, both war
            // minimums, ClanCoins, both prices, clanID and creationDateUTC are all required.
            String clanName = response.getString("ClanName");
            byte[] clanColors = readByteArray(response, "ClanColors");
            int memberCount = response.getInt("ClanMemberCount");
            Rank clanRole;

            try {
                clanRole = Rank.fromName(response.getString("ClanRole"));
            } catch (IllegalArgumentException e) {
                clanRole = Rank.INVALID;
            }

            // The role is stored even when a later field fails to parse.
            activity.settings.clanRole = clanRole;

            if (clanRole == Rank.INVALID)
                activity.settings.clanName = null;
            else
                activity.settings.clanName = clanName;

            // Clan colors are stored for any role, including INVALID, so a reply for a player
            // without a clan stores its color list, which may be empty.
            activity.settings.setClanColors(clanColors);

            String clanMotd = response.getString("Motd");
            boolean isPublic = response.getBoolean("Public");
            int levelToJoin = response.getInt("MinLevelToJoin");
            int maxMembers = response.getInt("maxMembers");
            Rank minRoleToStartWars = clanRoleCounts.keyOf(response.getInt("MinRoleToStartClanWar"));
            Rank minRoleToJoinWars = clanRoleCounts.keyOf(response.getInt("MinRoleToJoinClanWar"));
            activity.lastReceivedTime.set(response.getLong("ClanCoins"));
            long createClanPrice = response.getLong("CreateClanPrice");
            long renameClanPrice = response.getLong("RenameClanPrice");

            int clanId = response.getInt("clanID");
            String clan_Profile = response.has("profile") ? response.getString("profile") : "";
            byte[] clan_ProfileColors = readByteArray(response, "profileColors");
            Theme[] clan_ProfileFonts = readEnumArray(response, "profileFonts");

            int clanCustomSkinId = response.has("customSkinID") ? response.getInt("customSkinID") : 0;
            // No creator text is built here; the empty string fills that broadcast slot.
            String clanCreatorString = "";

            int creatorId = response.has("creatorID") ? response.getInt("creatorID") : -1;
            String creatorName = response.has("creatorName") ? response.getString("creatorName") : "...";
            byte[] creatorColors = readByteArray(response, "creatorColors");
            Date creationDate = DateParser.parse(response.getString("creationDateUTC"));

            activity.pendingEvents.broadcastGameState(clanName, clanColors, clanMotd, isPublic, clanRole, levelToJoin, maxMembers, minRoleToStartWars, minRoleToJoinWars, createClanPrice, renameClanPrice, memberCount, clanId, clan_Profile, clan_ProfileColors, clan_ProfileFonts, clanCustomSkinId, clanCreatorString, -1, creatorId, creatorName, creatorColors, creationDate);

        } catch (Exception e) {
            activity.pendingEvents.broadcastText("Failed to update clan info:" + e.getMessage());
        }
    }

    /**
     * Called after an error-free SetName reply. The reply itself is not read: the name sent with
     * the request is stored, and listeners are told to refresh.
     */
    private void applyProfileText(String text, JSONObject response) {
        activity.settings.setAccountName(text);
        activity.pendingEvents.broadcastUpdate();
    }

    /**
     * Sends the Google ID token and the current Firebase token to GoogleLogin. The Firebase token
     * is captured now and passed to handleLoginResponse, which saves it as the last sent token
     * only after a successful login. If either token is null, URLEncoder throws; the catch then
     * logs out and shows the Code 4 message.
     */
    private void signInWithGoogle(final String authToken) {
        try {
            final String fbToken = activity.settings.currentFBToken;
            // Duplicates are not allowed, so a second login within the throttle window of the
            // first is dropped and its reply handler never runs.
            sendRequest("/api/account/GoogleLogin", "Game=Nebulous&Version=1101&authToken=" + URLEncoder.encode(authToken, "UTF-8") + "&FirebaseToken=" + URLEncoder.encode(fbToken, "UTF-8"), false, object -> handleLoginResponse(fbToken, object));
        } catch (Exception e) {
            logout(false);
            activity.pendingEvents.broadcastText(activity.getString(R.string.Account_server_unavailable__Please_try_again_later_) + " Code 4. " + e.getMessage());
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * Asks the server to end every session of this account, and does nothing without a ticket.
     * logout(true) calls this before it clears the ticket. The body is built right here, so
     * clearing the ticket afterwards does not affect the request.
     */
    private void signOutAllDevices() {
        if (activity.settings.loginTicket == null) {
            return;
        }

        try {
            // Only Error text is shown; a success is silent.
            sendRequest("/api/account/SignOutAllDevices", "Game=Nebulous&Version=1101&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8"), false, object -> reportError(object));
        } catch (Exception e) {
            activity.pendingEvents.broadcastTextWithFlag("Failed to Sign out all devices: " + e.getMessage(), true);
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * Handler type for sendRequest. It is also called with null when every attempt failed or the
     * reply was not JSON, so implementations check for null.
     */
    private interface JsonCallback {
        void onJson(JSONObject json) throws JSONException;
    }


    /**
     * Filled by requestAchievementStats with the percent achieved and the date achieved, both
     * keyed by achievement type, plus the set of trophies.
     */
    public interface AchievementCallback {
        void onStatsLoaded(Map<Integer, Float> values, Map<Integer, Date> dates, Set<ItemCount> unlocked);
    }


    /**
     * Carries the review status, the server's response text and the new id of an uploaded skin.
     */
    public interface SkinUploadCallback {
        void onSkinUploaded(ReviewStatus status, String response, int newSkinId);
    }


    /**
     * Generic result with a success flag, a message and an integer value.
     */
    public interface StatusCallback {
        void onStatus(boolean success, String message, int value);
    }


    /**
     * Requests the coin purchase history. Nothing is sent without a login ticket, and the callback
     * then never runs.
     */
    public void requestCoinPurchases(final CoinPurchasesCallback coinPurchasesCallback) {
        if (activity.settings.loginTicket == null)
            return;

        try {
            String URL = "/api/account/GetCoinPurchases";
            String params = "Game=Nebulous" + "&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8");

            // The reply goes to parseCoinPurchases, which also stores the Coins balance.
            sendRequest(URL, params, false, json -> parseCoinPurchases(coinPurchasesCallback, json));
        }
        catch (Exception e) {
            activity.pendingEvents.broadcastTextWithFlag("Failed to request coin purchases: " + e.getMessage(), true);
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }


    /**
     * Used by requestSpinInfo. name is the spin type, rank the spin data, score the wall-clock
     * time of the next spin in milliseconds, and squadSize the number of spins remaining.
     */
    public interface LeaderboardCallback {
        void onLeaderboard(String name, int rank, long score, int squadSize);
    }


    /**
     * Requests achievement stats for a player or, when clan is true, for a clan. The id is sent as
     * AID and no login ticket is needed. If the request fails, the callback never runs.
     */
    public void requestAchievementStats(boolean clan, int accountId, AchievementCallback callback) {
        try {
            String apiName = clan ? "GetClanAchievementStats" : "GetAchievementStats";
            String URL = "/api/account/" + apiName;
            String params = "Game=Nebulous&AID=" + accountId;
            sendRequest(URL, params, false, response -> handleAchievementStats(callback, response));
        } catch (Exception e) {
            activity.pendingEvents.broadcastTextWithFlag("Failed to request achievement stats. " + e.getMessage(), true);
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }


    /**
     * Results of clan profile updates. updateClanProfile reports through onSkinUpdated, and
     * updateClanSkin reports through onSkinError.
     */
    public interface ProfileCallback {
        void onSkinUpdated(String profile, byte[] colors, Theme[] colorThemes, int customSkinDbId);
        void onSkinError(String message, int customSkinDbId);
    }


    /**
     * Passes back the profile text, colors and themes that the caller sent, since the reply
     * supplies only the custom skin id (0 when absent). A null callback is allowed.
     */
    private static void notifyProfileUpdated(ProfileCallback callback, String profile, byte[] colors, Theme[] themes, JSONObject json) throws JSONException {
        int customSkinId = json.has("customSkinID") ? json.getInt("customSkinID") : 0;
        if (callback != null)
            callback.onSkinUpdated(profile, colors, themes, customSkinId);
    }


    /**
     * Used by updateClanSkin. Every error-free reply goes to onSkinError with the reply's profile
     * text (empty when absent) and the skin id that was requested.
     */
    private static void notifySkinError(ProfileCallback callback, int customSkinId, JSONObject json) throws JSONException {
        String profile = json.has("profile") ? json.getString("profile") : "";
        if (callback != null)
            callback.onSkinError(profile, customSkinId);
    }


    /**
     * Filled by requestClanRelations with the clan name that was asked about and the colored names
     * of its allies and enemies.
     */
    public interface ChatListener {
        void onChatLoaded(String clan, List<CharSequence> allies, List<CharSequence> enemies);
    }


    /**
     * Filled by requestCommunitySkinData. index and count are the values from the request, passed
     * through.
     */
    public interface RankingsListener {
        void onRankingsLoaded(List<PendingImage> entries, int index, int count);
    }


    /**
     * Each settings update method reads one setting back from its reply and calls the matching
     * method here.
     */
    public interface SettingsCallback {
        void onClickSetting(boolean value);
        void onXpBoostSetting(boolean value);
        void onMassBoostSetting(boolean value);
        void onMailSetting(boolean value);
    }


    /**
     * Reads back clickEnabled. A reply without it throws, and postRequest reports an
     * UpdateSettings parse failure.
     */
    private static void dispatchClickEnabled(SettingsCallback settingsCallback, JSONObject json) throws JSONException {
        settingsCallback.onClickSetting(json.getBoolean("clickEnabled"));
    }


    /**
     * Reads back mailNotifications from the UpdateMailNotificationSetting reply; a missing field
     * is reported the same way.
     */
    private static void dispatchMailNotifications(SettingsCallback settingsCallback, JSONObject json) throws JSONException {
        settingsCallback.onMailSetting(json.getBoolean("mailNotifications"));
    }


    /**
     * Reads back massBoostEnabled from the UpdateSettings reply.
     */
    private static void dispatchMassBoost(SettingsCallback settingsCallback, JSONObject json) throws JSONException {
        settingsCallback.onMassBoostSetting(json.getBoolean("massBoostEnabled"));
    }


    /**
     * Reads back xpBoostEnabled from the UpdateSettings reply.
     */
    private static void dispatchXpBoost(SettingsCallback settingsCallback, JSONObject json) throws JSONException {
        settingsCallback.onXpBoostSetting(json.getBoolean("xpBoostEnabled"));
    }


    /**
     * Filled by requestClanInvitees with one entry per pending invite.
     */
    public interface ClanInvitationsCallback {
        void onInvitesLoaded(List<RankEntry> info);
    }


    /**
     * Filled by requestClanHouseInfo with one MapSize per purchased room.
     */
    public interface ClanHouseCallback {
        void onVectors(List<MapSize> result);
    }


    /**
     * Needs a login ticket. postRequest is called with closeOnError true, so without a ticket
     * nothing is sent and the callback never runs.
     */
    public void requestClanHouseInfo(String clanName, final ClanHouseCallback callback) {
        Map<String, Object> postMap = new HashMap<>();
        postMap.put("clanName", clanName);
        postRequest("GetClanHouseInfo", postMap, 1, true, false, json -> parsePurchasedRooms(callback, json));
    }


    /**
     * Looks up any clan by name, even when signed out: closeOnError is false, so the request goes
     * out with an empty Ticket. The result goes straight to broadcastGameState, and the player's
     * own clan settings are left unchanged.
     */
    public void requestClanInfo(String clanName) {
        Map<String, Object> postMap = new HashMap<>();
        postMap.put("clanName", clanName);
        // There is no Error check or catch here. postRequest calls this only for error-free JSON
        // and reports any exception thrown here as a GetClanInfo parse failure.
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
            Theme[] profileFonts = readEnumArray(json, "profileFonts");
            int customSkinId = json.has("customSkinID") ? json.getInt("customSkinID") : 0;
            // leaderName and leaderID are required in this reply, unlike in the own-clan replies.
            String leaderName = json.getString("leaderName");
            int leaderId = json.getInt("leaderID");
            int creatorId = json.has("creatorID") ? json.getInt("creatorID") : -1;
            String creatorName = json.has("creatorName") ? json.getString("creatorName") : "...";
            byte[] creatorColors = readByteArray(json, "creatorColors");
            Date creationDate = DateParser.parse(json.getString("creationDateUTC"));
            ListenerBroadcaster ui = activity.pendingEvents;
            // The viewer's role and both war minimums are not read from this reply; INVALID fills
            // them, and -1 fills both prices.
            Rank role = Rank.INVALID;
            // The profile text is passed twice, once in the message-of-the-day slot and once in
            // the profile slot.
            ui.broadcastGameState(name, colors, profile, isPublic, role, minLevelToJoin, maxMembers, role, role, -1L, -1L,
                    memberCount, clanId, profile, profileColors, profileFonts, customSkinId, leaderName, leaderId,
                    creatorId, creatorName, creatorColors, creationDate);
        });
    }


    /**
     * Requests the signed-in player's own clan. The reply updates the stored clan role, name and
     * colors and is broadcast in full.
     */
    public void requestOwnClanInfo() {
        if (activity.settings.loginTicket == null)
            return;

        try {
            String URL = "/api/account/GetClanInfo";
            String params = "Game=Nebulous&Version=1101&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8");

            sendRequest(URL, params, false, json -> refreshClanInfo(json));
        }
        catch (Exception e) {
            activity.pendingEvents.broadcastTextWithFlag("Failed to request clan info: " + e.getMessage(), true);
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }


    /**
     * Requests one page of pending clan invitees: startIndex is the first entry and count the page
     * size. Nothing is sent when signed out.
     */
    public void requestClanInvitees(String clanName, int startIndex, int count, final ClanInvitationsCallback callback) {
        if (activity.settings.loginTicket == null) return;
        try {
            String URL = "/api/account/GetClanInvitees";
            String params = "Game=Nebulous" + "&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8") + "&ClanName=" + URLEncoder.encode(clanName, "UTF-8") +
                    "&StartIndex=" + startIndex + "&Count=" + count;
            sendRequest(URL, params, false, json -> parseClanInvitationsList(callback, json));
        } catch (Exception e) {
            activity.pendingEvents.broadcastTextWithFlag("Failed to request clan members: " + e.getMessage(), true);
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }


    public interface ArrayListener2 {
        void onArray2Loaded(ArrayList<ImageData> friends);
    }


    /**
     * Requests the clan invitations this account has received.
     */
    public void requestClanInvites(final ArrayListener2 arrayListener2) {
        if (activity.settings.loginTicket == null)
            return;

        try {
            String URL = "/api/account/GetClanInvites";
            String params = "Game=Nebulous" + "&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8");

            sendRequest(URL, params, false, json -> parseClanInvitations(arrayListener2, json));
        }
        catch (Exception e) {
            activity.pendingEvents.broadcastText("Failed to request friend: " + e.getMessage());
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }


    /**
     * Filled by requestClanMembers. totalClanSize is the reply's totalMembers field.
     */
    public interface ClanMemberPageCallback {
        void onIndexedListLoaded(ArrayList<ServerListing> result, int totalClanSize);
    }


    /**
     * Requests one page of clan members, optionally filtered. A null search is sent as the text
     * null, because String.valueOf turns it into that word before encoding.
     */
    public void requestClanMembers(String clanName, int startIndex, int count, String search, final ClanMemberPageCallback callback) {
        if (activity.settings.loginTicket == null)
            return;

        try {
            String URL = "/api/account/GetClanMembers";
            String params = "Game=Nebulous&Version=1101" + "&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8") + "&ClanName=" + URLEncoder.encode(clanName, "UTF-8") +
                    "&StartIndex=" + startIndex + "&Count=" + count + "&Search=" + URLEncoder.encode(String.valueOf(search), "UTF-8");

            sendRequest(URL, params, false, json -> parseClanMembers(callback, json));
        }
        catch (Exception e) {
            activity.pendingEvents.broadcastTextWithFlag("Failed to request clan members: " + e.getMessage(), true);
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }


    /**
     * Filled by requestClanWarHistory with one entry per logged war.
     */
    public interface ClanWarHistoryCallback {
        void onHistoryLoaded(List<Comment> result);
    }


    /**
     * Sent through postRequest, which needs a ticket here. postRequest URL-encodes only String
     * values, so the CharSequence clan name, the enums, the season and the flag go in through
     * toString.
     */
    public void requestClanWarHistory(CharSequence clanName, int index, int count, Region region, ClanWarMode scope, ClanWarSize cs, int season, boolean enableMayhemVariant, final ClanWarHistoryCallback clanWarHistoryCallback) {
        Map<String, Object> postMap = new HashMap<>();
        postMap.put("clanName", clanName);
        postMap.put("startIndex", index);
        postMap.put("count", count);
        postMap.put("region", region);
        postMap.put("cwMode", scope);
        postMap.put("cwSize", cs);
        postMap.put("season", season);
        postMap.put("mayhem", enableMayhemVariant);

        // The reply goes to parseDuelHistory.
        postRequest("GetClanWarHistory", postMap, 1, true, false, obj -> parseDuelHistory(clanWarHistoryCallback, obj));
    }


    /**
     * Requests shop prices, also when signed out. The ticket is added only when present, and mail
     * adds ForMail=true.
     */
    public void requestPurchasePrices(boolean mail, final CoinPurchasesCallback coinPurchasesCallback) {
        try {
            String URL = "/api/account/GetPurchasePrices";
            String params = "Game=Nebulous";

            if (activity.settings.loginTicket != null)
                params += "&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8");

            if (mail)
                params += "&ForMail=true";

            sendRequest(URL, params, false, json -> parseShopItems(coinPurchasesCallback, json));
        }
        catch (Exception e) {
            activity.pendingEvents.broadcastTextWithFlag("Failed to request purchase prices: " + e.getMessage(), true);
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }


    /**
     * Requests one page of community skins, also when signed out. index and count go to the
     * listener together with the results.
     */
    public void requestCommunitySkinData(int index, int count, WebpBitmap.ItemType type, String searchString, SortOrder order, BitmapCache bitmapCache, final RankingsListener rankingsListener) {
        Map<String, Object> postMap = new HashMap<>();
        postMap.put("index", index);
        postMap.put("count", count);
        postMap.put("type", type);
        postMap.put("searchString", searchString);
        postMap.put("searchOrder", order);

        postRequest("RequestCommunitySkinData", postMap, 1, false, false,
                obj -> parseShopItems(bitmapCache, rankingsListener, index, count, obj));
    }


    /**
     * Requests arena standings, from GetMmrLeaderboards when rankBased is true and from
     * GetArenaLeaderboards otherwise. With allRegions the region field is ALL and region is never
     * read, so it may be null in that case.
     */
    public void requestArenaLeaderboards(int AID, boolean allRegions, Region region, arena.GameMode arenaGameMode, boolean mayhemVariant, int season, int StartIndex, int Count, final DataListener dataListener, boolean rankBased) {
        try {
            String URL = rankBased ? "/api/account/GetMmrLeaderboards" : "/api/account/GetArenaLeaderboards";
            String params = "Game=Nebulous" + "&&" + "AccountID=" + AID + "&" + "Region=" + (allRegions ? "ALL" : region.toString()) +
                    "&" + "ArenaMode=" + arenaGameMode + "&" + "Mayhem=" + mayhemVariant + "&" + "StartIndex=" + StartIndex
                    + "&" + "Count=" + Count + "&" + "Season=" + season;

            // handleArenaLeaderboard numbers the entries from StartIndex plus one.
            sendRequest(URL, params, false, json -> handleArenaLeaderboard(dataListener, json));
        }
        catch (Exception e) {
            activity.pendingEvents.broadcastTextWithFlag("Failed to RequestArenaLB. " + e.getMessage(), true);
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }


    /**
     * Requests clan XP standings for one time frame. timeFrame must not be null, because its
     * toString is called while the body is built.
     */
    public void requestClanXpLeaderboard(int AID, TimeFrame timeFrame, int StartIndex, int Count, final DataListener dataListener) {
        try {
            String URL = "/api/account/GetClanXPLeaderBoard";
            String params = "Game=Nebulous" + "&&" + "AccountID=" + AID + "&" + "TimeFrame=" + timeFrame.toString() + "&"
                    + "StartIndex=" + StartIndex + "&" + "Count=" + Count;

            sendRequest(URL, params, false, json -> parseXpLeaderboard(dataListener, json));
        }
        catch (Exception e) {
            activity.pendingEvents.broadcastTextWithFlag("Failed to RequestClanXPLB. " + e.getMessage(), true);
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }


    /**
     * Requests clan war standings. A null gameMode is sent as ALL. clanRank must not be null, and
     * region must not be null unless allRegions is set.
     */
    public void requestClanWarLeaderboards(int AID, boolean allRegions, Region region, GameMode gameMode, boolean mayhemVariant, ClanWarSize clanRank, int season, int StartIndex, int Count, final DataListener dataListener) {
        try {
            String URL = "/api/account/GetClanWarLeaderBoards";
            String params = "Game=Nebulous" + "&&" + "AccountID=" + AID + "&" + "Version=" + 1101 + "&" + "Region=" + (allRegions ? "ALL" : region.toString()) +
                    "&" + "GameMode=" + URLEncoder.encode(gameMode != null ? gameMode.toString() : "ALL", "UTF-8") +
                    "&Mayhem=" + mayhemVariant + "&ClanWarSize=" + clanRank.toString() + "&StartIndex=" + StartIndex + "&Count=" + Count + "&Season=" + season;

            sendRequest(URL, params, false, json -> parseClanWarLeaderboard(dataListener, json));
        }
        catch (Exception e) {
            activity.pendingEvents.broadcastTextWithFlag("Failed to RequestClanWarLB. " + e.getMessage(), true);
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }


    /**
     * Requests a clan's stats. tries is the number of extra attempts after the first, so 1 means
     * at most two attempts. A null gameMode is sent as ALL and copied into the parsed stats.
     */
    public void requestClanStats(GameMode gameMode, String clanName, int tries, final GameListener gameListener) {
        try {
            String URL = "/api/account/GetClanStats";
            String params = "Game=Nebulous&Version=1101&ClanName=" + URLEncoder.encode(clanName, "UTF-8") +
                    "&GameMode=" + URLEncoder.encode(gameMode == null ? "ALL" : gameMode.toString(), "UTF-8");

            sendRequestWithRetries(URL, params, tries, false, json -> parseStats(gameMode, gameListener, json));
        } catch (Exception e) {
            activity.pendingEvents.broadcastTextWithFlag("Failed to request stats. " + e.getMessage(), true);
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }


    /**
     * Requests the join requests waiting for the player's own clan.
     */
    public void requestClanJoinRequests(final ClanJoinRequestsCallback clanJoinRequestsCallback) {
        if (activity.settings.loginTicket == null)
            return;

        try {
            String URL = "/api/account/GetClanJoinRequests";
            String params = "Game=Nebulous" + "&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8");

            sendRequest(URL, params, false, json -> parseClanJoinRequests(clanJoinRequestsCallback, json));
        }
        catch (Exception e) {
            activity.pendingEvents.broadcastText("Failed to request friend: " + e.getMessage());
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }


    /**
     * Requests the account alerts for the given ticket, with the app version and one retry. The
     * reply refreshes the stored clan role and the coin balance before the listener runs.
     */
    public void requestAlerts(String ticket, SettingsListener inventory) {
        try {
            String URL = "/api/account/GetAlerts";
            String params = "Game=Nebulous&Version=1101&Ticket=" + URLEncoder.encode(ticket, "UTF-8") + "&ClientVersion=" + activity.appVersion;

            sendRequestWithRetries(URL, params, 1, false, json -> handleAccountStatus(inventory, json));
        }
        catch (Exception e) {
            activity.pendingEvents.broadcastTextWithFlag("Failed to get alerts. " + e.getMessage(), true);
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }


    /**
     * Requests a clan's allies and enemies, and needs a ticket. Either list may be missing from
     * the reply and is then empty.
     */
    public void requestClanRelations(final String clanName, final ChatListener chatListener) {
        Map<String, Object> postMap = new HashMap<>();
        postMap.put("clanName", clanName);
        postRequest("GetClanRelations", postMap, 1, true, false, json -> {
            List<CharSequence> clanAllies = new ArrayList<>();
            if (json.has("clanAllies")) {
                JSONArray array = json.getJSONArray("clanAllies");
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject member = array.getJSONObject(i);
                    // Allies pass true and false as the two display flags of colorizeText, and
                    // enemies pass false and true, so the two lists are styled differently.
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
            // The clan name passed back is the one that was asked for, not a value from the reply.
            chatListener.onChatLoaded(clanName, clanAllies, clanEnemies);
        });
    }


    /**
     * Handles a reply carrying clan name, id, colors and role. It shows Error text, or stores the
     * clan data and broadcasts it. A null reply does nothing.
     */
    private void handleClanInfo2(JSONObject json) {
        if (json != null) {
            try {
                if (json.has("Error") && !json.isNull("Error")) {
                    activity.pendingEvents.broadcastTextWithFlag(json.getString("Error"), true);
                } else {
                    String clanName = json.getString("ClanName");
                    int clanId = json.getInt("clanID");
                    byte[] clanColors = readByteArray(json, "ClanColors");
                    Rank clanRole = Rank.INVALID;
                    try {
                        // A role that Rank.fromName rejects leaves INVALID in place, which clears
                        // the stored clan name.
                        clanRole = Rank.fromName(json.getString("ClanRole"));
                    } catch (IllegalArgumentException ignored) {
                    }
                    activity.settings.clanRole = clanRole;
                    if (clanRole == Rank.INVALID)
                        activity.settings.clanName = null;
                    else
                        activity.settings.clanName = clanName;
                    activity.settings.setClanColors(clanColors);
                    // The broadcast carries the name from the reply even when the stored name was
                    // just cleared.
                    activity.pendingEvents.broadcastData(clanName, clanColors, clanRole, clanId);
                }
            } catch (Exception e) {
                activity.pendingEvents.broadcastTextWithFlag("Unknown Error.", true);
            }
        }
    }


    /**
     * Same steps as handleClanInfo2 without the Error check or the catch, so a missing field
     * throws to the caller.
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
        activity.pendingEvents.broadcastData(clanName, clanColors, clanRole, clanId);
    }


    /**
     * Shows the reply's Error text if there is one. A null reply shows nothing.
     */
    private void showErrorIfAny(JSONObject json) {
        try {
            if (json != null && json.has("Error") && !json.isNull("Error")) {
                activity.pendingEvents.broadcastTextWithFlag(json.getString("Error"), true);
            }
        } catch (Exception e) {
            activity.pendingEvents.broadcastTextWithFlag("Unknown Error.", true);
        }
    }


    /**
     * Handles the LeaveClan reply. On success the stored role becomes INVALID, the clan name
     * becomes null, and listeners are told to refresh. An error reply shows its text and changes
     * nothing.
     */
    private void handleLeaveClan(JSONObject json) {
        if (json != null) {
            try {
                if (json.has("Error") && !json.isNull("Error")) {
                    activity.pendingEvents.broadcastTextWithFlag(json.getString("Error"), true);
                } else {
                    activity.settings.clanRole = Rank.INVALID;
                    activity.settings.clanName = null;
                    activity.pendingEvents.broadcastUpdate();
                }
            } catch (Exception e) {
                activity.pendingEvents.broadcastTextWithFlag("Unknown Error.", true);
            }
        }
    }


    /**
     * Shows the reply's Error text if there is one, exactly like showErrorIfAny.
     */
    private void showResponseError(JSONObject json) {
        try {
            if (json != null && json.has("Error") && !json.isNull("Error")) {
                activity.pendingEvents.broadcastTextWithFlag(json.getString("Error"), true);
            }
        } catch (Exception e) {
            activity.pendingEvents.broadcastTextWithFlag("Unknown Error.", true);
        }
    }


    /**
     * Handles the GoogleLogin and FacebookLogin replies; credentials is the Firebase token that
     * was sent. Every path ends by clearing busy and broadcasting the success flag. Failure paths
     * also log out and broadcast a message together with the last transport failure text.
     */
    private void handleLoginResponse(String credentials, JSONObject json) {
        // Default failure text. Only the ban path replaces it, so a plain server Error also ends
        // with this Code 3 text; sendRequest has already shown the server's own Error text by
        // then.
        String message = activity.getString(R.string.Account_server_unavailable__Please_try_again_later_) + " Code 3";
        boolean success = true;
        boolean showMessage;
        try {
            if (!busy) {
                // The login is no longer awaited
                success = false;
                logout(false);
                showMessage = false;
            } else if (json != null) {
                // Error reply: this path logs out and adds the Code 3 text.
                if (json.has("Error") && !json.isNull("Error")) {
                    logout(false);
                    showMessage = true;
                    success = false;
                } else if (!json.has("BanUntilUtc") || json.isNull("BanUntilUtc")) {
                    // Name, ticket, clan data and coin balance are set in this order. If a later
                    // field is missing, the catch logs out, which clears the name, ticket, clan
                    // role and clan name again.
                    activity.settings.setAccountNameWithColors(json.getString("UserName"), parseAccountColors(json));
                    // From here on the session counts as signed in; getAccountId reads the account
                    // id from this ticket.
                    activity.settings.loginTicket = json.getString("Ticket");
                    String clanName = json.getString("ClanName");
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
                    // Coins is the last required field of a login reply.
                    activity.lastSentTime.set(json.getLong("Coins"));
                    showMessage = true;
                } else {
                    // Ban path: the ban end is formatted in the device locale, with a short date
                    // style and a medium time style.
                    Date bannedUntil = DateParser.parse(json.getString("BanUntilUtc"));
                    DateFormat dateFormat = DateFormat.getDateTimeInstance(3, 2, Locale.getDefault());
                    message = activity.getString(R.string.banned_until) + ": " + dateFormat.format(bannedUntil);
                    // banReason is optional and is appended after the localized Reason label.
                    if (json.has("banReason")) {
                        message = message + " " + activity.getString(R.string.Reason) + ": " + json.getString("banReason");
                    }
                    logout(false);
                    showMessage = true;
                    success = false;
                }
            } else {
                // A null reply, meaning all attempts failed or the text was not JSON, shows the
                // Code 3 text.
                logout(false);
                showMessage = true;
                success = false;
            }
        } catch (Exception e) {
            logout(false);
            // showMessage takes the value success had when the exception hit. That value is true
            // unless the not-awaited branch had already set it false. For example, a login reply
            // missing Ticket throws after UserName was applied, and the Code 3 text is shown.
            showMessage = success;
            success = false;
        }
        if (success) {
            // Only a successful login saves the Firebase token as the last one sent, in the
            // activity's private preferences.
            activity.settings.setLastSentFBToken(credentials, activity.getPreferences(0).edit());
        } else {
            // cachedTicket, the last transport failure text, goes along with the message.
            activity.pendingEvents.broadcastTextWithTarget(message, showMessage, cachedTicket);
        }
        // busy is cleared on every path so that a later sign-in can start; listeners then get the
        // final outcome.
        busy = false;
        activity.pendingEvents.broadcastBoolean(success);
    }


    /**
     * Handles UploadSkin. A null reply does nothing and an Error reply only shows its text, so the
     * listener is called only on success. On success both balances are updated, the coin cost is
     * recorded under the upload type prefix and slot index, and the Firebase token sent with the
     * upload is saved as the last one sent.
     */
    private void handleSkinUpload(WebpBitmap.ItemType type, int index, String credentials, UploadListener callback, JSONObject json) {
        if (json != null) {
            try {
                if (json.has("Error") && !json.isNull("Error")) {
                    activity.pendingEvents.broadcastTextWithFlag(json.getString("Error"), true);
                } else {
                    // Status must name a ReviewStatus constant; otherwise the generic upload error
                    // is shown and the listener is not called.
                    ReviewStatus status = ReviewStatus.valueOf(json.getString("Status"));
                    String response = json.getString("Response");
                    int newSkinId = json.getInt("NewSkinID");
                    activity.lastSentTime.set(json.getLong("Coins"));
                    activity.lastReceivedTime.set(json.getLong("ClanCoins"));
                    int coinsSpent = json.getInt("CoinsSpent");
                    // The key joins the type prefix and the slot index with an underscore, so slot
                    // 3 gives the prefix followed by _3.
                    client.putCoinsSpent(type.getPrefix() + "_" + index, coinsSpent);
                    activity.settings.setLastSentFBToken(credentials, activity.getPreferences(0).edit());
                    callback.onUploaded(status, response, newSkinId);
                }
            } catch (Exception e) {
                activity.pendingEvents.broadcastTextWithFlag("Unknown Error UploadSkin.", true);
            }
        }
    }


    /**
     * Filled by requestClanJoinRequests with one TextStyle per requesting player.
     */
    public interface ClanJoinRequestsCallback {
        void onArrayLoaded(ArrayList<TextStyle> result);
    }


    /**
     * Called by sendFirebaseToken only when the reply says Accepted is true.
     */
    public interface ActionCallback2 {
        void onAccepted();
    }


    /**
     * Requests one page of high scores. With isWorldRegion the region field is ALL and
     * selectedRegion is not read. A null gameMode is sent as ALL, and includeMoons goes out as the
     * Private field. The ticket is added only when signed in.
     */
    public void requestHighScores(boolean isWorldRegion, Region selectedRegion, GameMode gameMode, boolean includeMayhem,
                                  boolean includeMoons, TimeFrame timeFrame, int topX, int perPage, final DataListener callback) {
        try {
            String data = "Game=Nebulous" + "&&" + "Region" + "=" + (isWorldRegion ? "ALL" : selectedRegion.toString())
                    + "&" + "GameMode" + "=" + URLEncoder.encode(gameMode != null ? gameMode.toString() : "ALL", "UTF-8")
                    + "&" + "Mayhem" + "=" + includeMayhem + "&" + "Private" + "=" + includeMoons + "&" + "TimeFrame" + "=" + timeFrame.toString()
                    + "&" + "StartIndex" + "=" + topX + "&" + "Count" + "=" + perPage;
            if (activity.settings.loginTicket != null)
                data = data + "&Ticket" + "=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8");
            // parseHighScores reads exactly as many rows as the reply's Count field says.
            sendRequest("/api/account/GetHighScores", data, false, d -> parseHighScores(callback, d));
        } catch (Exception ex) {
            activity.pendingEvents.broadcastText("Failed to request RequestHighScoresLB. " + ex.getMessage());
            Logger.logException(Level.SEVERE, ex.getMessage(), ex);
        }
    }


    /**
     * Asks for the review status of one custom skin; needs a ticket.
     */
    public void requestCustomSkinStatus(int skinId, final CustomSkinCallback callback) {
        Map<String, Object> data = new HashMap<>();
        data.put("skinID", skinId);
        postRequest("GetCustomSkinStatus", data, 1, true, false, d -> parsePurchaseResult(callback, skinId, d));
    }


    /**
     * Requests one page of player XP standings. The ticket is added when signed in.
     */
    public void requestPlayerXpLeaderboard(int accountId, TimeFrame timeFrame, int topX, int perPage,
                                           final DataListener callback) {
        try {
            String data = "Game=Nebulous" + "&&" + "AccountID" + "=" + accountId + "&" + "TimeFrame" + "=" + timeFrame.toString()
                    + "&" + "StartIndex" + "=" + topX + "&" + "Count" + "=" + perPage;
            if (activity.settings.loginTicket != null)
                data = data + "&Ticket" + "=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8");
            sendRequest("/api/account/GetXPLeaderBoard", data, false, d -> parsePlayerXp(callback, d));
        } catch (Exception ex) {
            activity.pendingEvents.broadcastText("Failed to request RequestPlayerXPLB. " + ex.getMessage());
            Logger.logException(Level.SEVERE, ex.getMessage(), ex);
        }
    }


    /**
     * Requests daily quest details for the given ticket, with one retry.
     */
    public void requestDailyQuestDetails(String ticket, final DailyQuestCallback callback) {
        try {
            sendRequestWithRetries("/api/account/GetDailyQuestDetails", "Game=Nebulous" + "&"
                    + "Ticket" + "=" + URLEncoder.encode(ticket, "UTF-8"), 1, false,
                    d -> parseDailyQuest(callback, d));
        } catch (Exception ex) {
            activity.pendingEvents.broadcastText("Failed to request daily quest details. " + ex.getMessage());
            Logger.logException(Level.SEVERE, ex.getMessage(), ex);
        }
    }


    /**
     * Requests the account's purchase records. The reply also updates the coin balance and may
     * change the ad removal flag.
     */
    public void requestPurchases() {
        if (activity.settings.loginTicket == null)
            return;
        try {
            sendRequest("/api/account/GetMyPurchases", "Game=Nebulous" + "&"
                            + "Ticket" + "=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8"),
                    false, d -> parsePurchases(d));
        } catch (Exception ex) {
            activity.pendingEvents.broadcastText("Failed to request purchases: " + ex.getMessage());
            Logger.logException(Level.SEVERE, ex.getMessage(), ex);
        }
    }


    /**
     * Requests one player's stats. The third argument is used as the retry count. A null
     * filterMode is sent as ALL. The account id is kept so the handler can compare it with the
     * signed-in account.
     */
    public void requestPlayerStats(final GameMode filterMode, final int accountId, final int topX, final GameListener listener) {
        try {
            String parameters = "Game=Nebulous" + "&" + "Version" + "=" + 1101
                    + "&" + "AccountId" + "=" + accountId + "&" + "GameMode" + "=" + URLEncoder.encode((filterMode == null) ? "ALL" : filterMode.toString(), "UTF-8");
            if (activity.settings.loginTicket != null)
                parameters = parameters + "&Ticket" + "=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8");
            sendRequestWithRetries("/api/account/GetPlayerStats", parameters, topX, false, d -> parseStatsResult(filterMode, accountId, listener, d));
        } catch (Exception ex) {
            activity.pendingEvents.broadcastText("Failed to request stats. " + ex.getMessage());
            Logger.logException(Level.SEVERE, ex.getMessage(), ex);
        }
    }


    /**
     * Fixed at one retry.
     */
    public void requestStatsById(final GameMode filterMode, final int accountId, final GameListener listener) {
        requestPlayerStats(filterMode, accountId, 1, listener);
    }


    /**
     * Requests one page of friends, optionally including pending requests and invites. A null
     * filterString is appended as the word null, because string concatenation turns a null
     * reference into that text.
     */
    public void requestFriends(int topX, int perPage, String filterString, boolean includePending, boolean includeInvites, final FriendRequestsCallback callback) {
        if (activity.settings.loginTicket == null)
            return;
        try {
            String data = "Game=Nebulous" + "&" + "Version" + "=" + 1101 + "&" + "Ticket" + "=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8")
                    + "&" + "StartIndex" + "=" + topX + "&" + "includeFriendRequests" + "=" + includePending + "&" + "includeFriendInvites" + "=" + includeInvites + "&" + "Count" + "=" + perPage + "&" + "Search" + "="
                    + (filterString != null ? URLEncoder.encode(filterString, "UTF-8") : null);
            sendRequest("/api/account/GetFriends", data, false, d -> parseFriendRequests(callback, d));
        } catch (Exception ex) {
            activity.pendingEvents.broadcastText("Failed to request friend: " + ex.getMessage());
            Logger.logException(Level.SEVERE, ex.getMessage(), ex);
        }
    }


    /**
     * Looks the name up through GetClanStats, sent as ClanName, with one retry.
     */
    public void requestStatsByName(final GameMode filterMode, final String name, final GameListener listener) {
        requestClanStats(filterMode, name, 1, listener);
    }


    /**
     * Loads the signed-in Facebook user's picture as a 256 by 256 bitmap in an AsyncTask. On
     * failure, onError runs on the background thread, and onBitmap then receives null on the UI
     * thread.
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
                    // If the profile never appeared, profile is still null here, and this line
                    // throws into the catch.
                    URL url = new URL(profile.getProfilePictureUri(256, 256).toString());
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    // Decoded at full size, without density scaling, as 32-bit ARGB.
                    o.inSampleSize = 1;
                    o.inScaled = false;
                    o.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    o.inMutable = false;
                    Bitmap bMap = BitmapFactory.decodeStream(url.openConnection().getInputStream(), null, o);
                    // Scaled to exactly 256 by 256 with filtering, whatever size the server
                    // returned.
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


    /**
     * Downloads the stored Google profile picture in an AsyncTask, scales it to 256 by 256 and
     * passes it to the callback from the background thread. Returns true as soon as the task has
     * been started.
     */
    public boolean loadImageFromUrl(final BitmapCallback callback) {
        final String imageUrl = activity.settings.googleProfilePicURL;
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... arg0) {
                try {
                    // A null googleProfilePicURL makes the URL constructor throw, which leads to
                    // onError.
                    InputStream is = new URL(imageUrl).openStream();
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    o.inSampleSize = 1;
                    o.inScaled = false;
                    o.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    o.inMutable = false;
                    Bitmap bMap = BitmapFactory.decodeStream(is, null, o);
                    Bitmap scaled = Bitmap.createScaledBitmap(bMap, 256, 256, true);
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
        return true;
    }


    /**
     * Requests team arena standings for one team size and season. The reply handler also passes on
     * the caller's current team name when the reply includes it.
     */
    public void requestArenaLeaderboard(int accountId, boolean isWorldRegion, Region selectedRegion, TeamArenaSize selectedSize,
                                        boolean includeMayhem, int selectedSeason, int topX, int perPage, final DataListener callback) {
        try {
            // TeamArenaSize is appended through its toString. The Region field is ALL when
            // isWorldRegion is set, and selectedRegion is then not read.
            String args2 = "Game=Nebulous&" + "AccountID" + "=" + accountId + "&" + "Region" + "=" + (isWorldRegion ? "ALL" : selectedRegion.toString())
                    + "&" + "TeamArenaSize" + "=" + selectedSize + "&" + "StartIndex" + "=" + topX + "&" + "Mayhem" + "=" +
                    includeMayhem + "&" + "Count" + "=" + perPage + "&" + "Season" + "=" + selectedSeason;
            sendRequest("/api/account/GetTeamArenaLeaderboards", args2, false, d -> parseArenaLeaderboard(callback, d));
        } catch (Exception ex) {
            activity.pendingEvents.broadcastText("Failed to RequestArenaLB. " + ex.getMessage());
            Logger.logException(Level.SEVERE, ex.getMessage(), ex);
        }
    }


    /**
     * Requests the new-mail flag. There is no ticket check here; with no ticket, encoding the null
     * ticket throws and the catch shows the failure.
     */
    public void requestMailAlerts(final BooleanListener callback) {
        try {
            sendRequest("/api/account/GetMailAlerts", "Game=Nebulous" + "&"
                            + "Ticket" + "=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8"),
                    false, d -> parseMailAlerts(callback, d));
        } catch (Exception ex) {
            activity.pendingEvents.broadcastText("Failed to request GetMailAlerts: " + ex.getMessage());
            Logger.logException(Level.SEVERE, ex.getMessage(), ex);
        }
    }


    /**
     * Requests tournament standings. includeTeams is sent as Teams, and timeFrame must not be
     * null.
     */
    public void requestTourneyLeaderboard(int accountId, boolean isWorldRegion, Region selectedRegion, int topX, int perPage,
                                          boolean includeMayhem, boolean includeTeams, TimeFrame timeFrame, final DataListener callback) {
        try {
            String data = "Game=Nebulous" + "&&" + "AccountID" + "=" + accountId + "&" + "Region" + "=" + (isWorldRegion ? "ALL" : selectedRegion.toString())
                    + "&" + "StartIndex" + "=" + topX + "&" + "Count" + "=" + perPage + "&" + "Mayhem" + "=" + includeMayhem + "&" + "Teams" + "=" + includeTeams + "&" + "TimeFrame" + "=" + timeFrame.toString();
            sendRequest("/api/account/GetTourneyLB", data, false, d -> parseTourneyLeaderboard(callback, d));
        } catch (Exception ex) {
            activity.pendingEvents.broadcastText("Failed to request RequestTourneyLB. " + ex.getMessage());
            Logger.logException(Level.SEVERE, ex.getMessage(), ex);
        }
    }


    /**
     * Requests the received mail list when getReceived is true and the sent list otherwise. The
     * same flag decides whether the local warning entry is appended.
     */
    public void requestMailList(final boolean getReceived, final MailListCallback callback) {
        if (activity.settings.loginTicket == null)
            return;
        try {
            sendRequest("/api/account/GetMailList", "Game=Nebulous" + "&"
                            + "Ticket" + "=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8") + "&" + "Received" + "=" + getReceived,
                    false, d -> parseMailList(getReceived, callback, d));
        } catch (Exception ex) {
            activity.pendingEvents.broadcastText("Failed to GetMailList: " + ex.getMessage());
            Logger.logException(Level.SEVERE, ex.getMessage(), ex);
        }
    }


    /**
     * Resets the daily quest with one retry; the reply carries the new quest and its prices.
     */
    public void resetDailyQuests(String ticket, final DailyQuestCallback callback) {
        try {
            sendRequestWithRetries("/api/account/ResetDQ", "Game=Nebulous" + "&"
                    + "Ticket" + "=" + URLEncoder.encode(ticket, "UTF-8"), 1, false,
                    d -> parseDailyQuestDetails(callback, d));
        } catch (Exception ex) {
            activity.pendingEvents.broadcastText("Failed to request daily quest details. " + ex.getMessage());
            Logger.logException(Level.SEVERE, ex.getMessage(), ex);
        }
    }


    /**
     * Requests the moderator list; needs no ticket.
     */
    public void requestMods(final ModsCallback callback) {
        try {
            sendRequest("/api/account/GetMods", "Game=Nebulous&" + "Version" + "=" + 1101, false, d -> parseMods(callback, d));
        } catch (Exception ex) {
            activity.pendingEvents.broadcastText("Failed to request mod: " + ex.getMessage());
            Logger.logException(Level.SEVERE, ex.getMessage(), ex);
        }
    }


    /**
     * Requests which one-off color purchases the account owns.
     */
    public void requestOneoffPurchases(final ActiveEffectsCallback2 callback) {
        if (activity.settings.loginTicket == null)
            return;
        try {
            sendRequest("/api/account/GetOneoffPurchases", "Game=Nebulous" + "&"
                            + "Ticket" + "=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8"),
                    false, d -> parseActiveEffects(callback, d));
        } catch (Exception ex) {
            activity.pendingEvents.broadcastText("Failed to request active effects: " + ex.getMessage());
            Logger.logException(Level.SEVERE, ex.getMessage(), ex);
        }
    }


    /**
     * Asks which holiday packs an account owns; needs a ticket.
     */
    public void requestPacks(final int accountId, final PacksCallback callback) {
        Map<String, Object> data = new HashMap<>();
        data.put("accountID", accountId);
        postRequest("GetPacks", data, 1, true, false, d -> parsePurchasedPacks(callback, accountId, d));
    }


    /**
     * Requests another player's profile. Works when signed out, because closeOnError is false.
     */
    public void requestPlayerProfile(final int accountId, final AccountDataCallback callback) {
        Map<String, Object> data = new HashMap<>();
        data.put("accountID", accountId);
        postRequest("GetPlayerProfile", data, 1, false, false, d -> parseOtherProfile(callback, d));
    }


    /**
     * Invites a player to the own clan. The reply shows either the server error or the
     * invitation-sent text.
     */
    public void sendClanInvite(final int targetAccountId) {
        if (activity.settings.loginTicket == null)
            return;
        try {
            sendRequest("/api/account/SendClanInvite", "Game=Nebulous" + "&"
                            + "Ticket" + "=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8")
                            + "&InvitedAccountID=" + targetAccountId,
                    false, d -> handleInviteSent(d));
        } catch (Exception ex) {
            activity.pendingEvents.broadcastText("Failed to send clan invite: " + ex.getMessage());
            Logger.logException(Level.SEVERE, ex.getMessage(), ex);
        }
    }


    /**
     * Requests the current sale; needs no ticket.
     */
    public void requestSaleInfo(final ScoreListener callback) {
        try {
            sendRequest("/api/account/GetSaleInfo", "Game=Nebulous", false, d -> parseSaleInfo(callback, d));
        } catch (Exception ex) {
            activity.pendingEvents.broadcastText("Failed to GetSaleInfo: " + ex.getMessage());
            Logger.logException(Level.SEVERE, ex.getMessage(), ex);
        }
    }


    /**
     * Downloads a skin image on workerPool, so image downloads run in parallel and never wait
     * behind account requests on serialExecutor. The URL is the configured base followed by the
     * decimal skin id. Without an activity or a base URL nothing happens, and the listener is not
     * called.
     */
    void loadSkin(final int skinId, final BitmapResultListener listener) {
        Logger.log(Level.INFO, "GetSkin " + skinId);
        if (activity == null || activity.settings.skinURLBase == null)
            return;
        try {
            new BitmapDownloadTask(listener, skinId, activity.settings.skinURLBase + skinId).executeOnExecutor(workerPool);
        } catch (Exception ex) {
            Logger.logException(Level.SEVERE, ex.getMessage(), ex);
        }
    }


    /**
     * Registers the Firebase token. A null or empty token sends nothing. The callback runs only
     * when the reply says Accepted.
     */
    public void sendFirebaseToken(String token, final ActionCallback2 callback) {
        Map<String, Object> data = new HashMap<>();
        if (token == null || token.length() == 0)
            return;
        data.put("FirebaseToken", token);
        postRequest("SendFirebaseToken", data, 1, true, false, resp -> parseAcceptedResponse(callback, resp));
    }


    /**
     * Redeems a store purchase. purchaseId is sent as PurchaseToken and purchaseToken as
     * Signature. The handler receives productId as its receipt argument, externalId as its product
     * id, and targetId as the number it broadcasts.
     */
    public void redeemPurchase(final String externalId, final String productId, final String purchaseId, final String purchaseToken, final int targetId) {
        if (activity.settings.loginTicket == null)
            return;
        try {
            sendRequest("/api/account/RedeemPurchase", "Game=Nebulous&" + "Ticket" + "=" +
                    URLEncoder.encode(activity.settings.loginTicket, "UTF-8")
                    + "&PurchaseToken=" + URLEncoder.encode(purchaseId, "UTF-8")
                    + "&Signature=" + URLEncoder.encode(purchaseToken, "UTF-8") + "&TargetAccountID=" + targetId,
                    false, d -> handlePurchaseActivation(productId, externalId, targetId, d));
        } catch (Exception ex) {
            activity.pendingEvents.broadcastText("Failed to activate purchase: " + ex.getMessage());
            Logger.logException(Level.SEVERE, ex.getMessage(), ex);
        }
    }


    /**
     * Fetches a skin's image data through the account server. Duplicates are allowed because the
     * throttle key is the path, not the skin, so a second skin asked within the window would
     * otherwise be dropped. The listener gets the decoded bitmap and status, or null with
     * IN_REVIEW when there is no reply, an Error reply, or a missing or unknown field.
     */
    public void requestSkinData(final int skinId, final BitmapListener listener) {
        if (activity.settings.loginTicket == null)
            return;
        Logger.log(Level.INFO, "WS GetSkin " + skinId);
        try {
            sendRequest("/api/account/GetSkinData", "Game=Nebulous&" + "Ticket" + "=" +
                    URLEncoder.encode(activity.settings.loginTicket, "UTF-8") + "&SkinID=" + skinId, true, new JsonCallback() {
                // Set once the listener got the decoded skin; otherwise it is told the skin is in review.
                boolean responded = false;

                @Override
                public void onJson(JSONObject json) {
                    try {
                        // Needs both a reply and no Error text; otherwise the fallback below runs.
                        if (json != null && (!json.has("Error") || json.isNull("Error"))) {
                            ReviewStatus status = ReviewStatus.valueOf(json.getString("SkinStatus"));
                            String data = json.getString("SkinData");
                            Logger.log(Level.INFO, "WS GotSkin " + skinId + (data != null ? " SUCCESS" : " FAILED"));
                            responded = true;
                            listener.onBitmapLoaded(skinId, WebpBitmap.decodeBase64(data), status);
                        }
                    } catch (Exception ex) {
                        activity.pendingEvents.broadcastText("Failed to GetSkinData: " + ex.getMessage());
                    }
                    // Runs when the listener call above was not reached, for example after a
                    // missing SkinStatus or a status name that matches no constant.
                    if (!responded) {
                        listener.onBitmapLoaded(skinId, null, ReviewStatus.IN_REVIEW);
                    }
                }
            });
        } catch (Exception ex) {
            activity.pendingEvents.broadcastText("Failed to GetSkinData: " + ex.getMessage());
            Logger.logException(Level.SEVERE, ex.getMessage(), ex);
            // A request that could not even be built also reports the skin as in review, so
            // callers get an answer in this case too.
            listener.onBitmapLoaded(skinId, null, ReviewStatus.IN_REVIEW);
        }
    }


    /**
     * Sends mail to one account or, with sendTeamwide, to the whole clan filtered by targetRank
     * (INVALID when targetRank is null). If the body cannot be built, the callback hears
     * onMailFailed.
     */
    public void sendMail(final int targetId, String subject, String body, boolean sendTeamwide, Rank targetRank, final MailSendCallback callback) {
        if (activity.settings.loginTicket == null)
            return;
        try {
            String args = "Game=Nebulous" + "&" + "Ticket" + "=" +
                    URLEncoder.encode(activity.settings.loginTicket, "UTF-8")
                    + "&" + "ToAID" + "=" + targetId + "&" + "ToAllClan" + "=" + sendTeamwide + "&" + "ClanRole" + "=" + (targetRank != null ? targetRank.toString() : Rank.INVALID.toString()) + "&" + "Subject" + "=" + URLEncoder.encode(subject, "UTF-8") + "&" + "Message" + "=" + URLEncoder.encode(body, "UTF-8");
            // Zero extra attempts, so a failed send is reported without the 3 second pauses.
            sendRequestWithRetries("/api/account/SendMail", args, 0, false, d -> handleVoidResponse(callback, d));
        } catch (Exception ex) {
            activity.pendingEvents.broadcastText("Failed to SendMail: " + ex.getMessage());
            Logger.logException(Level.SEVERE, ex.getMessage(), ex);
            callback.onMailFailed();
        }
    }


    /**
     * Adds a clan as an ally. The reply handler does nothing, so problems are reported only by
     * postRequest's own display of Error text.
     */
    public void addClanAlly(final int clanId) {
        Map<String, Object> data = new HashMap<>();
        data.put("clanID", clanId);
        postRequest("AddClanAlly", data, 1, true, false, d -> handleEmptyResponse(d));
    }


    /**
     * Requests the account's skin ids for one item type, or for ALL when returnItem is null.
     */
    public void requestSkinIds(WebpBitmap.ItemType returnItem, final SkinListCallback callback) {
        if (activity.settings.loginTicket == null)
            return;
        try {
            String data = "Game=Nebulous&" + "Ticket" + "=" +
                    URLEncoder.encode(activity.settings.loginTicket, "UTF-8") + "&" + "Type" + "=" + (returnItem != null ? returnItem.toString() : "ALL");
            sendRequest("/api/account/GetSkinIDs", data, false, d -> parseSkinIds(callback, d));
        } catch (Exception ex) {
            activity.pendingEvents.broadcastText("Failed to GetSkinIDs: " + ex.getMessage());
            Logger.logException(Level.SEVERE, ex.getMessage(), ex);
        }
    }


    /**
     * Invites an account into an arena team; nothing is sent when signed out.
     */
    public void sendTeamInvite(final int teamId, final int targetAccountId) {
        if (activity.settings.loginTicket == null)
            return;
        try {
            sendRequest("/api/account/SendTeamInvite", "Game=Nebulous" + "&"
                            + "Ticket" + "=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8")
                            + "&" + "TeamID" + "=" + teamId + "&" + "InvitedAccountID" + "=" + targetAccountId,
                    false, d -> notifyInvitationSent(d));
        } catch (Exception ex) {
            activity.pendingEvents.broadcastText("Failed to send team invite: " + ex.getMessage());
            Logger.logException(Level.SEVERE, ex.getMessage(), ex);
        }
    }


    /**
     * Marks a clan as an enemy; success is silent.
     */
    public void addClanEnemy(final int clanId) {
        Map<String, Object> data = new HashMap<>();
        data.put("clanID", clanId);
        postRequest("AddClanEnemy", data, 1, true, false, d -> handleEmptyAck(d));
    }


    /**
     * Fetches server configuration: the skin base URL, upload size limits, region address
     * overrides and several account id and clan name lists. Sent without a parameter map, with two
     * retries, and also when signed out.
     */
    public void requestSkinUrlBase(final ArenaListener callback) {
        postRequest("GetSkinURLBase", null, 2, false, false, d -> parseServerConfig(callback, d));
    }


    /**
     * Sends new account name colors through the SetName endpoint. Arrays.toString gives text such
     * as [1, 2], which as a String is URL-encoded to %5B1%2C+2%5D. There is no callback.
     */
    public void setColors(byte[] colorData) {
        Map<String, Object> data = new HashMap<>();
        data.put("Colors", Arrays.toString(colorData));
        postRequest("SetName", data, 1, true, false, null);
    }


    /**
     * Called by removeSkinFromCommunity for any error-free reply.
     */
    public interface SignalCallback {
        void onComplete();
    }


    /**
     * Filled by requestSkinIds. Ids, statuses and purchase counts line up by position. nextIndex
     * receives skinMapPrice (or -1), and nonSpriteSkinFlag receives the purchasedSecondPet flag.
     */
    public interface SkinListCallback {
        void onSkinIds(List<Integer> returnValue, List<ReviewStatus> ouroboros, List<Integer> counts,
                       int nextIndex, boolean nonSpriteSkinFlag);
    }


    /**
     * Filled by requestSkinUrlBase, with arguments by position: skin base URL, skin upload size
     * limit, region address overrides, moderator ids, ally names, enemy names, pet upload size
     * limit, YTAIDs ids, friend ids, and the free tournament and free arena flags.
     */
    public interface ArenaListener {
        void onArenaLoaded(String baseUrl, int wsPort, Map<String, String> rabbitSkins, List<Integer> distSteps, List<String> useStateValues,
                           List<String> mapData, int depth, List<Integer> openSpaces, List<Integer> commonSteps, boolean mapLoaded, boolean fullDebugMode);
    }


    /**
     * Filled by requestSkinData. bitmap is null and status is IN_REVIEW when the data could not be
     * fetched.
     */
    public interface BitmapListener {
        void onBitmapLoaded(int skinId, Bitmap bitmap, final ReviewStatus status);
    }


    /**
     * Filled by loadSkin. bitmap is null when the download or the decode failed.
     */
    public interface BitmapResultListener {
        void onBitmapResult(int skinId, Bitmap bitmap);
    }


    /**
     * Last accepted send time per endpoint, used to drop repeats. sendRequest keys entries by full
     * path, such as /api/account/JoinClan, and postRequest by the short name, such as JoinClan.
     * The two paths therefore never throttle each other, even for the same endpoint.
     */
    private Map<String, Long> lastRequestTimes = new HashMap<>();


    /**
     * Filled by getAccountInfoForMod.
     */
    public interface AccountListCallback
    {
        void onAccounts(List<ServerListing> accounts);
    }


    /**
     * Filled by getActiveEffects with every boost, and by getActiveClanEffects with only the XP
     * multiplier and fixed values for the rest.
     */
    public interface ActiveEffectsCallback
    {
        void onActiveEffects(int xpMultiplier, int xpDurationS,
                             int plasmaBoost, int plasmaDurationS,
                             Mode clickType, int clickDurationS, boolean clickEffectEnabled,
                             int massBoost, int massBoostDurationS,
                             boolean xpBoostEnabled, boolean massBoostEnabled);
    }


    /**
     * Handles GetAccountInfoForMod. Each entry becomes a ServerListing with the ban end date in
     * updatedAt; friend status is always NONE and flagged is always false. One bad entry throws,
     * and postRequest reports the parse failure.
     */
    private static void parseAccounts(AccountApi.AccountListCallback callback, JSONObject json) throws JSONException
    {
        JSONArray accounts = json.getJSONArray("Accounts");
        ArrayList<ServerListing> result = new ArrayList<>();

        for (int i = 0; i < accounts.length(); i++)
        {
            JSONObject acc = accounts.getJSONObject(i);

            ServerListing listing = new ServerListing();
            listing.serverId = acc.getInt("AccountID");
            listing.setName(DisplayUtils.getColoredText(acc.getString("Name"), parseAccountColors(acc), false));
            listing.address = acc.getString("ClanName");

            try
            {
                // Any exception while reading the role, including a missing field, gives INVALID.
                listing.connectionState = Rank.fromName(acc.getString("ClanRole"));
            }
            catch (Exception e)
            {
                listing.connectionState = Rank.INVALID;
            }

            listing.rawData = readByteArray(acc, "ClanColors");
            listing.timestamp = acc.getLong("XP");

            if (acc.has("LastPlayedUtc"))
                listing.createdAt = DateParser.parse(acc.getString("LastPlayedUtc"));
            else
                listing.createdAt = null;

            if (acc.has("bannedUntilUtc"))
                listing.updatedAt = DateParser.parse(acc.getString("bannedUntilUtc"));
            else
                listing.updatedAt = null;

            if (acc.has("joinedClanUtc"))
                listing.expiresAt = DateParser.parse(acc.getString("joinedClanUtc"));
            else
                listing.expiresAt = null;

            listing.friendStatus = ServerListing.FriendStatus.NONE;
            listing.flagged = false;

            result.add(listing);
        }
        callback.onAccounts(result);
    }


    /**
     * Handles GetClanStats. Fills a MatchStats from the reply, whose field names differ from the
     * server keys, and passes it on with the clan data and neutral values for the purchase and
     * boost arguments. When the reply is null or anything fails, the listener gets the
     * could-not-be-loaded text instead.
     */
    private void parseStats(GameMode mode, GameListener listener, JSONObject json)
    {
        boolean handled = false;
        if (json != null)
        {
            MatchStats stats = new MatchStats();
            PlayerRecord playerClan = new PlayerRecord();

            try
            {
                String accountName = json.getString("AccountName");
                byte[] accountColors = parseAccountColors(json);
                playerClan.name = json.getString("ClanName");
                playerClan.data = readByteArray(json, "ClanColors");
                try
                {
                    playerClan.rank = Rank.fromName(json.getString("ClanRole"));
                }
                catch (Exception e)
                {
                    playerClan.rank = Rank.INVALID;
                    Logger.log(Level.SEVERE, e.getMessage(), e);
                }

                stats.mode = mode;
                // This mapping of server keys to fields matches parseStatsResult, which reads the
                // same keys into the same fields.
                stats.totalDistance = json.getLong("DotsEaten");
                stats.totalJumps = json.getInt("BlobsEaten");
                stats.totalBlocks = json.getInt("BlobsLost");
                stats.maxCombo = json.getInt("BiggestBlob");
                stats.totalEnergy = json.getLong("MassGained");
                stats.totalTime = json.getLong("MassEjected");
                stats.ringsCaptured = json.getInt("EjectCount");
                stats.goalsScored = json.getInt("SplitCount");
                stats.meanScore = json.getInt("AverageScore");
                stats.maxStreak = json.getInt("HighestScore");
                stats.sampleCount = json.getInt("TimesRestarted");
                stats.longestSpan = json.getLong("LongestLifeMS");
                stats.firstBloods = json.getInt("GamesWon");
                stats.totalDamage = json.getLong("XP");
                stats.peakDamage = json.getInt("MaxPlasmaChain");
                stats.totalRespawns = json.getInt("CoinsCollected");
                stats.orbs = json.getInt("SMBHCollidedCount");
                stats.flagsCaptured = json.getInt("SMBHEatenCount");
                stats.gems = json.getInt("BHCollidedCount");
                stats.coins = json.getInt("TBHCollidedCount");
                stats.tokens = json.getInt("TimesTeleported");
                stats.medals = json.getInt("PowerupsUsed");
                // TrickCount and Accolades are optional and default to 0; every other count above
                // is required.
                stats.badges = json.has("TrickCount") ? json.getInt("TrickCount") : 0;
                stats.stars = json.has("Accolades") ? json.getInt("Accolades") : 0;

                // Error text here is passed on to the listener instead of stopping the parse.
                String error = json.has("Error") && !json.isNull("Error") ? json.getString("Error") : null;
                // Each special object type name fills one counter. An unknown type is skipped, and
                // a type listed twice keeps the last count.
                if (json.has("SpecialObjects"))
                {
                    JSONArray specialObjects = json.getJSONArray("SpecialObjects");

                    for (int i = 0; i < specialObjects.length(); i++)
                    {
                        JSONObject json1 = specialObjects.getJSONObject(i);
                        String specialObjectType = json1.getString("Type");
                        Integer specialObjectCount = json1.getInt("Count");

                        if (specialObjectType != null)
                            if (specialObjectType.equals("Pumpkins"))
                                stats.totalKills = specialObjectCount;
                            else if (specialObjectType.equals("Leaves"))
                                stats.totalDeaths = specialObjectCount;
                            else if (specialObjectType.equals("Presents"))
                                stats.totalAssists = specialObjectCount;
                            else if (specialObjectType.equals("Snowflakes"))
                                stats.totalBounces = specialObjectCount;
                            else if (specialObjectType.equals("Beads"))
                                stats.totalPickups = specialObjectCount;
                            else if (specialObjectType.equals("Eggs"))
                                stats.totalBoosts = specialObjectCount;
                            else if (specialObjectType.equals("Drops"))
                                stats.totalShields = specialObjectCount;
                            else if (specialObjectType.equals("Nebulas"))
                                stats.totalWarps = specialObjectCount;
                            else if (specialObjectType.equals("Candies"))
                                stats.totalBombs = specialObjectCount;
                            else if (specialObjectType.equals("Suns"))
                                stats.totalShots = specialObjectCount;
                            else if (specialObjectType.equals("Moons"))
                                stats.totalHits = specialObjectCount;
                            else if (specialObjectType.equals("Notes"))
                                stats.totalMisses = specialObjectCount;
                    }
                }

                // AchievementsEarned is required. Each code is narrowed to a short for the lookup,
                // and unknown codes are skipped.
                JSONArray achievementsEarned = json.getJSONArray("AchievementsEarned");

                for (int i = 0; i < achievementsEarned.length(); i++)
                {
                    ShopItem achievement = ShopItem.itemsByCode.get((short) achievementsEarned.getInt(i));
                    if (achievement != null)
                        stats.uniqueTargets.add(achievement);
                }

                // Marks the stats as changed before they are handed over.
                stats.dirty = true;

                // Compared with parseStatsResult, every purchase set is null, both multipliers are
                // 1 with expiry 0, the flags are false and years played is 0.
                listener.onSettingsUpdate(stats,
                        playerClan,
                        null,
                        error,
                        accountName,
                        accountColors,
                        1, 0, 1, 0, false, null, true, null, null, null, null, null, null, false, null, 0, false);

                handled = true;
            }
            catch (Exception ex)
            {
                activity.pendingEvents.broadcastTextWithFlag("Failed to parse stats result." + ex.getMessage(), true);
                Logger.log(Level.SEVERE, ex.getMessage(), ex);
            }
        }

        // Reached for a null reply and also after a parse failure, following the failure message
        // above.
        if (!handled)
        {
            listener.onTextMessage("Stats could not be loaded", false, null);
        }

    }


    /**
     * Handles GetActiveClanEffects. Only the XP multiplier, its remaining seconds and the clan
     * balance are read. Plasma boost 1, durations -1, click mode NORMAL, mass boost 0 and all
     * flags false fill the other slots.
     */
    private void parseXpMultiplier(AccountApi.ActiveEffectsCallback callback, JSONObject json) throws JSONException
    {
        int xpMultiplier = json.getInt("XPMultiplier");
        int xpDurationS = json.getInt("XPMultiplierDurationRemainingS");

        activity.lastReceivedTime.set(json.getLong("ClanCoins"));

        callback.onActiveEffects(xpMultiplier, xpDurationS,
                1, -1,
                Mode.NORMAL, -1, false,
                0, -1, false, false);
    }


    /**
     * Handles GetClanWarLeaderBoards. Rank numbers start at StartIndex plus one, so StartIndex 20
     * labels the first entry 21. Error text does not stop parsing; it is only added to the failure
     * message if parsing then fails.
     */
    private void parseClanWarLeaderboard(DataListener listener, JSONObject json)
    {
        if (json != null)
        {
            String error = "";
            try
            {
                if (json.has("Error") && !json.isNull("Error"))
                    error = json.getString("Error");

                JSONArray clanNames = json.getJSONArray("Items");
                int startingIndex = json.getInt("StartIndex") + 1;

                List<ClanWarEntry> list = new ArrayList<>();


                for (int i = 0; i < clanNames.length(); i++)
                {
                    JSONObject json1 = clanNames.getJSONObject(i);
                    list.add(new ClanWarEntry(json1.getString("ClanName"),
                            readByteArray(json1, "ClanColors"),
                            startingIndex + i,
                            json1.getInt("Wins"),
                            json1.getInt("Losses"),
                            json1.getInt("Draws")));
                }

                listener.onBlocks(list);
            }
            catch (Exception e)
            {
                activity.pendingEvents.broadcastTextWithFlag("Failed to parse RequestClanWarLB. " + error + " " + e.getMessage(), true);
                Logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }


    /**
     * Replaces each soft hyphen with a plain hyphen instead of removing it, so the character
     * becomes visible. null stays null. Used on other players' profile text.
     */
    private String stripSoftHyphens(String input)
    {
        if (input == null)
            return null;

        return input.replace("\u00AD","-");
    }


    /**
     * Handles GetActiveEffects. A null or Error reply calls nothing. The alternate click setting
     * is written into the ad controller before the callback runs, and is turned off when the reply
     * lacks it.
     */
    private void parseActiveEffects(AccountApi.ActiveEffectsCallback callback, JSONObject json)
    {
        try
        {
            if (json != null)
            {
                if (!json.has("Error") || json.isNull("Error"))
                {
                    int xpMultiplier = json.getInt("XPMultiplier");
                    int xpDurationS = json.getInt("XPMultiplierDurationRemainingS");
                    int plasmaBoost = json.getInt("PlasmaBoost");
                    int plasmaDurationS = json.getInt("PlasmaBoostDurationRemainingS");
                    // ClickType must name a Mode constant; otherwise the failure message is shown
                    // and the callback is skipped.
                    Mode clickType = Mode.valueOf(json.getString("ClickType"));
                    int clickDurationS = json.getInt("ClickDurationS");
                    boolean clickEnabled = json.has("clickEnabled") && json.getBoolean("clickEnabled");
                    boolean xpBoostEnabled = json.has("xpBoostEnabled") && json.getBoolean("xpBoostEnabled");
                    boolean massBoostEnabled = json.has("massBoostEnabled") && json.getBoolean("massBoostEnabled");

                    if (json.has("AlternateClick"))
                        activity.adController.alternateClick = json.getBoolean("AlternateClick");
                    else
                        activity.adController.alternateClick = false;

                    // MassBoost and MassBoostDurationS are required, while the three enabled flags
                    // default to false.
                    callback.onActiveEffects(xpMultiplier,
                            xpDurationS,
                            plasmaBoost,
                            plasmaDurationS,
                            clickType,
                            clickDurationS, clickEnabled,
                            json.getInt("MassBoost"),
                            json.getInt("MassBoostDurationS"),
                            xpBoostEnabled, massBoostEnabled);
                }
            }
        }
        catch (Exception e)
        {
            activity.pendingEvents.broadcastText("Failed to request active effects: " + e.getMessage());
        }
    }


    /**
     * Handles GetClanXPLeaderBoard. The number of XPs decides the row count, and Names and
     * NameColors must have at least that many entries or the whole list is dropped. Each name is
     * colored and marked by whether it appears among the activity's friend names and clan names.
     */
    private void parseXpLeaderboard(DataListener listener, JSONObject json)
    {
        if (json != null)
        {
            String error = "";
            try
            {
                if (json.has("Error") && !json.isNull("Error"))
                    error = json.getString("Error");

                List<XpEntry> list = new ArrayList<>();
                JSONArray names = json.getJSONArray("Names");
                JSONArray nameColors = json.getJSONArray("NameColors");
                JSONArray xps = json.getJSONArray("XPs");
                int startingIndex = json.getInt("StartIndex");

                int length = xps.length();

                // Placeholders are created first and then overwritten in place. The listener is
                // called only after the loop finishes, so a failure partway through never hands
                // over a half-built list.
                for (int i = 0; i < length; i++)
                    list.add(new XpEntry("ERROR", 0, -1));

                for (int i = 0; i < length; i++)
                {
                    XpEntry entry = list.get(i);
                    JSONArray colorsArray = nameColors.getJSONArray(i);
                    byte[] colors = new byte[colorsArray.length()];
                    for (int j = 0; j < colorsArray.length(); j++)
                        colors[j] = (byte) colorsArray.getInt(j);

                    entry.name = DisplayUtils.colorizeText(names.getString(i), colors, activity.friendNames.contains(names.getString(i)), activity.clanNames.contains(names.getString(i)));
                    entry.xp = xps.getLong(i);
                    // StartIndex is zero-based here, so StartIndex 0 gives rank 1.
                    entry.rank = startingIndex + i + 1;
                }

                listener.onClans(list);
            }
            catch (Exception e)
            {
                activity.pendingEvents.broadcastTextWithFlag("Failed to parse RequestClanXPLB. " + error + " " + e.getMessage(), true);
                Logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }


    /**
     * Core transport for requests whose body the caller built. A repeat of the same endpoint
     * within 100 units of TimeUtil.fromNanoTime is dropped unless duplicates are allowed, and a
     * dropped request never calls its callback. Otherwise the POST runs on serialExecutor with
     * retries + 1 attempts. The callback later gets the parsed reply, including replies that carry
     * Error text, or null when nothing usable came back.
     */
    private void sendRequest(String req, String body, int retries, boolean allow_duplicate_requests, final JsonCallback callback)
    {
        // Drop a repeat of the same request sent shortly before, unless duplicates are allowed
        final long cur = TimeUtil.fromNanoTime(System.nanoTime());
        // Only the last accepted send time is kept, and a dropped call does not move it. Repeats
        // therefore go through again once 100 units have passed since the last request that
        // actually went out.
        Long lastSent = lastRequestTimes.get(req);
        if (!allow_duplicate_requests && lastSent != null)
        {
            if (cur <= lastSent + 100)
                return;
        }

        lastRequestTimes.put(req, cur);

        try
        {
            new AsyncTask<String, Void, String>()
            {
                @Override
                protected String doInBackground(String... params)
                {
                    URL url = null;
                    HttpURLConnection connection = null;
                    InputStream isr = null;
                    OutputStream os = null;
                    int fails = 0;
                    // fails counts attempts, so retries 0 means one attempt and retries 2 means
                    // three.
                    while (fails < retries + 1)
                    {
                        try
                        {
                            // The first two attempts run back to back, and each later attempt
                            // waits 3 seconds first. With retries 3, attempts 3 and 4 each wait.
                            if (++fails > 2)
                                Thread.sleep(3000);

                            // params[0] is the body passed to executeOnExecutor below, encoded as
                            // UTF-8.
                            byte[] bytes = params[0].getBytes(Charset.forName("UTF-8"));
                            // The server base is read from settings on every attempt, so a base
                            // changed during retries takes effect on the next attempt.
                            url = new URL(activity.settings.accountServerUrl + req);

                            connection = (HttpURLConnection) url.openConnection();
                            // Five second connect and read limits. For an unreachable server with
                            // retries 2, about 15 s of connect waits and one 3 s pause pass before
                            // the callback gets null.
                            connection.setConnectTimeout(5000);
                            connection.setReadTimeout(5000);
                            connection.setDoOutput(true);
                            // Chunked streaming with the default chunk size, so the body is sent
                            // without first setting a fixed length.
                            connection.setChunkedStreamingMode(0);
                            connection.setRequestMethod("POST");

                            os = connection.getOutputStream();
                            os.write(bytes);

                            // For a status of 400 or more, getInputStream throws, which sends the
                            // attempt to the catch below.
                            isr = connection.getInputStream();

                            byte[] resultBytes = StreamUtil.readAll(isr);
                            String result = new String(resultBytes, Charset.forName("UTF-8"));

                            return result;
                        }
                        catch (Exception e)
                        {
                            cachedTicket = null;

                            String errorStream = null;
                            // When a connection was opened, the server's error body is read from
                            // it and kept with the exception text.
                            if (connection != null)
                            {
                                try
                                {
                                    isr = connection.getErrorStream();
                                    if (isr != null)
                                    {
                                        byte[] resultBytes = StreamUtil.readAll(isr);
                                        errorStream = new String(resultBytes, Charset.forName("UTF-8"));
                                    }
                                }
                                catch (Exception e1) {}
                            }

                            cachedTicket = e.toString() + "\n" + errorStream;
                            Logger.log(Level.SEVERE, e.getMessage(), e);
                        }
                        finally
                        {
                            // Streams and the connection are closed after every attempt, whether
                            // it succeeded or not; close failures are only logged.
                            try
                            {
                                if (isr != null)
                                    isr.close();
                                if (os != null)
                                    os.close();
                                if (connection != null)
                                    connection.disconnect();
                            }
                            catch (Exception e1) {Logger.log(Level.SEVERE, e1.getMessage(), e1);}
                        }
                    }
                    // Marker text meaning that all attempts failed; onPostExecute treats it
                    // specially.
                    return "ERROR";
                }

                @Override
                protected void onPostExecute(String result)
                {
                    JSONObject json = null;
                    // The field is read once, because shutdown may set it to null. A null activity
                    // means the reply is dropped without calling back.
                    MainActivity act = activity;
                    if (act == null)
                        return;

                    try
                    {
                        if (result.equals("ERROR"))
                        {
                            // The marker itself is shown, and the callback is then called with
                            // null.
                            act.pendingEvents.broadcastText(result);
                        }
                        else
                        {
                            JSONObject parsed = new JSONObject(result);

                            // Error text is shown here, and the reply is still passed on with it,
                            // so handlers also see the Error field.
                            if (parsed.has("Error") && !parsed.isNull("Error"))
                            {
                                String error = parsed.getString("Error");
                                act.pendingEvents.broadcastTextWithFlag(error, true);
                            }
                            // json is set even for an Error reply, unlike in postRequest.
                            json = parsed;
                        }
                    }
                    catch (Exception e)
                    {
                        // Unparsable text is only logged, and the callback gets null.
                        Logger.log(Level.SEVERE, e.getMessage(), e);
                    }

                    try
                    {
                        // Called on every path that gets this far, with the parsed reply or null.
                        callback.onJson(json);
                    }
                    catch (JSONException e)
                    {
                        // Only JSONException is caught here. Handlers that read their fields
                        // inside their own try blocks catch other exceptions themselves.
                        act.pendingEvents.broadcastTextWithFlag("Failed to parse " + req + " result." + e.getMessage(), true);
                        Logger.log(Level.SEVERE, e.getMessage(), e);
                    }
                }
            }.executeOnExecutor(serialExecutor, body);
        }
        catch (Exception ex)
        {
            Logger.log(Level.SEVERE, ex.getMessage(), ex);
        }

    }



    /**
     * Filled by getClanBans.
     */
    public interface CheckInCallback {
        void onCheckIn(List<ServerListing> results);
    }



    /**
     * Filled by getArenaTokenStatus. mode is the game mode passed to the request.
     */
    public interface EntryStatusListener {
        void onTokenStatus(arena.GameMode mode, int entryCost, boolean freeTrial);
    }



    /**
     * Filled by requestTourneyInfo with the solo and team entry prices and minimum registrant
     * counts.
     */
    public interface ArenaStatusListener {
        void onQuad(int price, int minRegistrants, int teamPrice, int teamMinRegistrants);
    }



    /**
     * Filled by getArenaHistory with one entry per match.
     */
    public interface ArenaHistoryListener {
        void onHeroesLoaded(List<Message> entries);
    }



    /**
     * Filled by getClanAudit with the event list and the list of plasma contributions.
     */
    public interface AuditListener {
         void onAuditLoaded(ArrayList<ChatMessage> members, List<ListEntry> contributions);
    }



    /**
     * Handles GetArenaHistory. Each item names the two sides (nameA with idA, nameB with idB), the
     * Result as an Outcome constant, and the log time. An Error reply stops after its text is
     * shown, and a null reply is ignored.
     */
    private void parseArenaHistory(ArenaHistoryListener listener, JSONObject root) {
        if (root == null)
            return;

        try {
            if (root.has("Error") && !root.isNull("Error")) {
                String error = root.getString("Error");
                activity.pendingEvents.broadcastTextWithFlag(error, true);
                return;
            }

            JSONArray items = root.getJSONArray("Items");
            List<Message> entries = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                Message entry = new Message();
                entry.name = item.getString("nameA");
                entry.id = item.getInt("idA");
                entry.tag = item.getString("nameB");
                entry.rank = item.getInt("idB");
                // Result must name an Outcome constant exactly; otherwise the whole history is
                // dropped with an error message.
                entry.badge = Outcome.valueOf(item.getString("Result"));
                entry.created = DateParser.parse(item.getString("LoggedUtc"));
                entries.add(entry);
            }

            listener.onHeroesLoaded(entries);
        } catch (Exception e) {
            activity.pendingEvents.broadcastTextWithFlag("Error in GetArenaHistory: " + e.getMessage(), true);
        }
    }



    /**
     * Handles GetCoinPurchases. Stores the Coins balance, then lists each purchase with type, id,
     * price and purchase time. A null reply is ignored, and an Error reply only shows its text.
     */
    private void parseCoinPurchases(CoinPurchasesCallback callback, JSONObject root) {
        if (root != null)
            try {
                if (root.has("Error") && !root.isNull("Error")) {
                    String error = root.getString("Error");
                    activity.pendingEvents.broadcastTextWithFlag(error, true);
                    return;
                }
                activity.lastSentTime.set(root.getLong("Coins"));
                JSONArray items = root.getJSONArray("Items");
                List<RecordEntry> rows = new ArrayList<>();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    RecordEntry row = new RecordEntry();
                    row.name = item.getString("ItemType");
                    row.rank = item.getInt("ItemID");
                    row.score = item.getInt("Price");
                    row.timestamp = DateParser.parse(item.getString("PurchasedUtc"));
                    rows.add(row);
                }

                callback.onItemListLoaded(rows);
            } catch (Exception ex) {
                activity.pendingEvents.broadcastTextWithFlag("Failed to request coin purchases: " + ex.getMessage(), true);
            }
    }



    /**
     * Fixed one-retry form. The boolean is passed on as allow_duplicate_requests.
     */
    private void sendSingleRetryRequest(String path, String postArgs, boolean async, JsonCallback callback) {
        sendRequest(path, postArgs, 1, async, callback);
    }



    /**
     * Handles GetArenaTeamPurchaseInfo. The team size is not in the reply; the size from the
     * request is passed back with the creation cost, after the coin balance is stored.
     */
    private void parseArenaStatus(ArenaStatusListener2 listener, TeamArenaSize size, JSONObject root) {
        if (root == null)
            return;

        try {
            if (root.has("Error") && !root.isNull("Error")) {
                activity.pendingEvents.broadcastTextWithFlag(root.getString("Error"), true);
                return;
            }

            int creationCost = root.getInt("CreationCost");
            activity.lastSentTime.set(root.getLong("Coins"));

            listener.onEnemyResult(size, creationCost);
        } catch (Exception ex) {
            activity.pendingEvents.broadcastTextWithFlag("Failed to get arena status." + ex.getMessage(), true);
            Logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }



    /**
     * Handles RequestCommunitySkinData. Each item gets a cache entry for its skin id (requested
     * with false), its price in status, an optional purchase count and uploader id (-1 when
     * absent), and a favorite flag. sortType and numItems are the request's index and count.
     */
    private static void parseShopItems(BitmapCache bitmapCache, RankingsListener listener, int sortType, int numItems, JSONObject root) throws JSONException {
        JSONArray items = root.getJSONArray("items");
        List<PendingImage> results = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            PendingImage result = new PendingImage();
            result.image = bitmapCache.getOrCreateEntry(item.getInt("skinID"), false);
            result.status = item.getInt("price");
            result.purchaseCount = item.has("purchaseCount") ? item.getInt("purchaseCount") : -1;
            result.uploaderId = item.has("uploaderID") ? item.getInt("uploaderID") : -1;
            result.favorite = item.has("favorite") && item.getBoolean("favorite");
            results.add(result);
        }

        listener.onRankingsLoaded(results, sortType, numItems);
    }



    /**
     * Handles GetArenaTokenStatus. Price is the entry cost and freePass is the free trial flag
     * (false when absent). The game mode passed in is handed back unchanged.
     */
    private void parseEntryStatus(EntryStatusListener listener, arena.GameMode mode, JSONObject root) {
        if (root == null)
            return;

        try {
            if (root.has("Error") && !root.isNull("Error")) {
                activity.pendingEvents.broadcastTextWithFlag(root.getString("Error"), true);
                return;
            }

            int entryCost = root.getInt("Price");
            boolean freeTrial = root.has("freePass") && root.getBoolean("freePass");
            activity.lastSentTime.set(root.getLong("Coins"));

            listener.onTokenStatus(mode, entryCost, freeTrial);
        } catch (Exception ex) {
            activity.pendingEvents.broadcastTextWithFlag("Failed to get arena status." + ex.getMessage(), true);
            Logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }



    /**
     * Handles GetHighScores. The Count field, not the array lengths, decides how many rows are
     * read, so every array must hold at least Count entries. IDs are optional, and each id is -1
     * when that field is absent or null. A failure drops the whole list and shows the server's
     * Error text, if any, with the exception.
     */
    private void parseHighScores(DataListener listener, JSONObject root) {
        if (root == null)
            return;

        String errText = "";
        try {
            if (root.has("Error") && !root.isNull("Error"))
                errText = root.getString("Error");

            List<HighScoreEntry2> scores = new ArrayList<>();
            int count = root.getInt("Count");
            for (int i = 0; i < count; i++)
                scores.add(new HighScoreEntry2("ERROR", 0, -1));

            JSONArray jScores =     root.getJSONArray("Scores");
            JSONArray jNames =      root.getJSONArray("Names");
            JSONArray jNameColors = root.getJSONArray("NameColors");
            JSONArray jNameFonts =  root.getJSONArray("NameFonts");
            JSONArray jIds = null;
            boolean hasIds = false;
            if (root.has("IDs") && !root.isNull("IDs")) {
                jIds =      root.getJSONArray("IDs");
                hasIds = true;
            }

            for (int i = 0; i < count; i++) {
                HighScoreEntry2 entry = scores.get(i);

                JSONArray jNameColorRow = jNameColors.getJSONArray(i);
                byte[] nameColors = new byte[jNameColorRow.length()];
                for (int k = 0; k < jNameColorRow.length(); k++)
                    nameColors[k] = (byte) jNameColorRow.getInt(k);

                // Font ids are narrowed to a byte before Theme.fromId, like the colors.
                entry.name = DisplayUtils.getFontStyledText(jNames.getString(i), nameColors, Theme.fromId((byte) jNameFonts.getInt(i)), activity);
                entry.score = jScores.getInt(i);
                entry.id = hasIds ? jIds.getInt(i) : -1;
            }

            listener.onPlayers(scores);


        } catch (Exception ex) {
            activity.pendingEvents.broadcastTextWithFlag("Failed to parse RequestHighScoresLB. " + errText + " " + ex.getMessage(), true);
            Logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }



    /**
     * Handler type for postRequest. It is called only with error-free parsed JSON, never with
     * null.
     */
    private interface JsonCallback2 {
        void onJson(JSONObject root) throws JSONException;
    }



    /**
     * Transport for endpoints under /api/account/ that take named arguments. It adds the game,
     * version and ticket fields itself, appends every map entry, and sends the body with the same
     * retries and time limits as sendRequest. Unlike sendRequest, it calls the callback only for a
     * parsed reply without Error text, and the callback may be null.
     */
    private void postRequest(String path, Map<String, Object> postArgs, int retries, boolean closeOnError, boolean forceSend, JsonCallback2 callback) {
        // Drop repeated requests to the same endpoint made within a short interval unless forced
        long lastTime = TimeUtil.formatHoursMinutesSeconds(System.nanoTime());
        // The window is 100 units of the value TimeUtil.formatHoursMinutesSeconds returns. A
        // dropped call never reaches its callback.
        Long record = lastRequestTimes.get(path);
        if (!forceSend && record != null && lastTime <= record + 100L)
            return;

        // The time is recorded before the ticket check, so a call refused for lack of a ticket
        // still counts as the last send for this path.
        lastRequestTimes.put(path, lastTime);

        try {
            // closeOnError marks requests that need a signed-in account: without a ticket they
            // stop here and the callback never runs. Other requests go out with an empty Ticket.
            if (closeOnError && activity.settings.loginTicket == null)
                return;

            final String url = "/api/account/" + path;
            String args = "Game=Nebulous&Version=1101 " +
                    "&Ticket=" + URLEncoder.encode(activity.settings.loginTicket == null ? "" : activity.settings.loginTicket, "UTF-8");
            // A null map adds nothing. Null values become empty, String values are URL-encoded,
            // and anything else goes in through toString, so Boolean true becomes true and an enum
            // becomes its toString text. Entries follow the HashMap's order, which is not fixed.
            if (postArgs != null)
                for (String key : postArgs.keySet()) {
                    Object value = postArgs.get(key);
                    args += "&" + key + "=" + ((value == null) ? "" : value instanceof String ? URLEncoder.encode((String)value, "UTF-8") : value.toString());
                }

            new AsyncTask<String, Void, String>() {
                @Override
                protected String doInBackground(String... params) {
                    OutputStream out = null;
                    InputStream in = null;
                    HttpURLConnection urlConnection = null;

                    // i counts attempts, so retries 1 allows two attempts and retries 2 allows
                    // three.
                    for (int i = 0; i < retries + 1; ) {
                        try {
                            // Wait before every attempt after the second one
                            if (++i > 2)
                                Thread.sleep(3000);

                            byte[] postData = params[0].getBytes(Charset.forName("UTF-8"));

                            // The URL is rebuilt from settings on each attempt, as in sendRequest.
                            urlConnection = (HttpURLConnection) new URL(activity.settings.accountServerUrl + url).openConnection();
                            urlConnection.setConnectTimeout(5000);
                            urlConnection.setReadTimeout(5000);
                            urlConnection.setDoOutput(true);
                            urlConnection.setChunkedStreamingMode(0);
                            urlConnection.setRequestMethod("POST");

                            out = urlConnection.getOutputStream();
                            out.write(postData);

                            in = urlConnection.getInputStream();
                            // For a status of 400 or more, getInputStream throws, sending the
                            // attempt to the catch.
                            byte[] bytes = StreamUtil.readAll(in);

                            return new String(bytes, Charset.forName("UTF-8"));

                        } catch (Exception ex) {
                            cachedTicket = null;

                            String rawErr = null;
                            // When a connection was opened, its error body is read for the failure
                            // record.
                            if (urlConnection != null)
                                try {
                                    in = urlConnection.getErrorStream();
                                    if (in != null) {
                                        byte[] bytes = StreamUtil.readAll(in);
                                        rawErr = new String(bytes, Charset.forName("UTF-8"));
                                    }
                                } catch (Exception ignored) {}

                            // Same failure record as in sendRequest: the exception text, a
                            // newline, and the error body or null.
                            cachedTicket = ex.toString() + '\n' + rawErr;
                            Logger.log(Level.SEVERE, ex.getMessage(), ex);
                        } finally {
                            // Closed after every attempt; close failures are only logged.
                            try {
                                if (in != null)
                                    in.close();

                                if (out != null)
                                    out.close();

                                if (urlConnection != null)
                                    urlConnection.disconnect();
                            } catch (Exception ex) {
                                Logger.log(Level.SEVERE, ex.getMessage(), ex);
                            }
                        }
                    }

                    return "ERROR";
                }

                @Override
                protected void onPostExecute(String rawResult) {
                    MainActivity act = activity;
                    if (act == null)
                        return;

                    JSONObject json = null;
                    try {
                        // When all attempts failed, the marker is shown and nothing more happens.
                        if (rawResult.equals("ERROR")) {
                            act.pendingEvents.broadcastTextWithFlag(rawResult, true);
                            return;
                        }

                        JSONObject parsed = new JSONObject(rawResult);

                        // Error replies are shown and not passed on, so handlers behind
                        // postRequest never see Error text.
                        if (parsed.has("Error") && !parsed.isNull("Error")) {
                            String error = parsed.getString("Error");
                            act.pendingEvents.broadcastTextWithFlag(error, true);
                        } else {
                            json = parsed;
                        }

                    } catch (Exception ex) {
                        Logger.log(Level.SEVERE, ex.getMessage(), ex);
                    }

                    // json stays null after an Error reply or unparsable text, so the callback is
                    // skipped in both cases.
                    if (json != null) {
                        try {
                            if (callback != null)
                                callback.onJson(json);

                        } catch (Exception ex) {
                            // Any exception from the handler, including missing fields and bad
                            // enum names, becomes a parse failure message that names the short
                            // path.
                            activity.pendingEvents.broadcastTextWithFlag("Failed to parse " + path + " result." + ex.getMessage(), true);
                            Logger.log(Level.SEVERE, ex.getMessage(), ex);
                        }
                    }
                }
            }.executeOnExecutor(serialExecutor, args);

        } catch (Exception ex) {
             Logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }



    /**
     * Handles GetClanBans. Each entry gives the banned account's id, colored name, clan, role and
     * clan colors. There is no Error check, so an error reply without ClanBans shows the generic
     * failure.
     */
    private void parseClanBans(CheckInCallback callback, JSONObject root) {
        if (root == null)
            return;

        try {
            JSONArray clanBans = root.getJSONArray("ClanBans");
            List<ServerListing> messages = new ArrayList<>();
            for (int i = 0; i < clanBans.length(); i++) {
                JSONObject jClanMember = clanBans.getJSONObject(i);
                ServerListing ban = new ServerListing();
                ban.serverId = jClanMember.getInt("ID");
                ban.setName(DisplayUtils.getColoredText(jClanMember.getString("Name"), parseAccountColors(jClanMember), false));
                ban.address = jClanMember.getString("ClanName");
                try {
                    ban.connectionState = Rank.fromName(jClanMember.getString("ClanRole"));
                } catch (Exception ignored) {
                    ban.connectionState = Rank.INVALID;
                }
                ban.rawData = readByteArray(jClanMember, "ClanColors");
                messages.add(ban);
            }

            callback.onCheckIn(messages);
        } catch (Exception ex) {
            activity.pendingEvents.broadcastTextWithFlag("Failed to get clanbans.", true);
        }
    }



    /**
     * Handles GetXPLeaderBoard. Like the clan version, it sizes the list by XPs and ranks from
     * StartIndex plus one. Names are colored without friend or clan marks, and the optional IDs
     * array sets each entry's id.
     */
    private void parsePlayerXp(DataListener listener, JSONObject root) {
        if (root == null)
            return;

        String errText = "";
        try {
            if (root.has("Error") && !root.isNull("Error"))
                errText = root.getString("Error");

            List<XpEntry> xpEntries = new ArrayList<>();
            JSONArray jNames =      root.getJSONArray("Names");
            JSONArray jNameColors = root.getJSONArray("NameColors");
            JSONArray jXPs =        root.getJSONArray("XPs");
            JSONArray jIds = null;
            boolean hasIds = false;
            if (root.has("IDs")) {
                jIds =      root.getJSONArray("IDs");
                hasIds = true;
            }
            int startIndex = root.getInt("StartIndex");

            int count = jXPs.length();
            for (int i = 0; i < count; i++)
                xpEntries.add(new XpEntry("ERROR", 0L, -1));

            for (int i = 0; i < count; i++) {
                XpEntry entry = xpEntries.get(i);

                JSONArray jNameColorRow = jNameColors.getJSONArray(i);
                byte[] nameColors = new byte[jNameColorRow.length()];
                for (int k = 0; k < jNameColorRow.length(); k++)
                    nameColors[k] = (byte) jNameColorRow.getInt(k);

                entry.name = DisplayUtils.getColoredText(jNames.getString(i), nameColors, false);
                entry.xp = jXPs.getLong(i);
                entry.rank = startIndex + i + 1;
                if (hasIds)
                    entry.id = jIds.getInt(i);
            }

            listener.onClanMembers(xpEntries);


        } catch (Exception ex) {
            activity.pendingEvents.broadcastTextWithFlag("Failed to parse RequestPlayerXPLB. " + errText + " " + ex.getMessage(), true);
            Logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }



    /**
     * Handles GetClanAudit. Items become ChatMessages: the acting user's id in iconResId, colored
     * name in title, the target id in rank, the colored target name in subtitle, the event text in
     * url, and the log time. Contributions become ListEntries with the user id, the colored name
     * and Plasma in sortOrder.
     */
    private void parseClanHistory(AuditListener listener, JSONObject root) {
        if (root == null)
            return;

        try {
            if (root.has("Error") && !root.isNull("Error")) {
                String error = root.getString("Error");
                activity.pendingEvents.broadcastTextWithFlag(error, true);

                return;
            }

            JSONArray items = root.getJSONArray("Items");
            ArrayList<ChatMessage> entries = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                ChatMessage message = new ChatMessage();
                message.iconResId = item.getInt("UserID");
                message.title = DisplayUtils.getColoredText(item.getString("UserName"), readByteArray(item, "UserNameColors"), false);
                message.rank = item.getInt("TargetUserID");
                message.subtitle = DisplayUtils.getColoredText(item.getString("TargetName"), readByteArray(item, "TargetNameColors"), false);
                message.url = item.getString("Event");
                message.timestamp = DateParser.parse(item.getString("LoggedUtc"));
                entries.add(message);
            }

            JSONArray contributions = root.getJSONArray("Contributions");
            List<ListEntry> entries2 = new ArrayList<>();
            for (int i = 0; i < contributions.length(); i++) {
                JSONObject item = contributions.getJSONObject(i);
                ListEntry entry = new ListEntry();
                entry.iconResId = item.getInt("UserID");
                entry.label = DisplayUtils.getColoredText(item.getString("UserName"), readByteArray(item, "UserNameColors"), false);
                entry.sortOrder = item.getInt("Plasma");
                entries2.add(entry);
            }

            listener.onAuditLoaded(entries, entries2);
        } catch (Exception ex) {
            activity.pendingEvents.broadcastTextWithFlag("Failed to request clan history: " + ex.getMessage(), true);
        }
    }



    /**
     * Handles GetMyPurchases. Stores the coin balance, updates the ad removal flag only when the
     * reply has it, builds one PurchaseRecord per entry and broadcasts the list. Error replies
     * only show their text.
     */
    private void parsePurchases(JSONObject root) {
        if (root == null)
            return;

        try {
            if (root.has("Error") && !root.isNull("Error")) {
                String error = root.getString("Error");
                activity.pendingEvents.broadcastTextWithFlag(error, true);
                return;
            }
            JSONArray jPurchases = root.getJSONArray("Purchases");
            ArrayList<PurchaseRecord> messages = new ArrayList<>();
            long coins = root.getLong("Coins");
            activity.lastSentTime.set(coins);
            if (root.has("RemoveAds")) {
                boolean removeAds = root.getBoolean("RemoveAds");
                activity.adController.removeAds = removeAds;
            }
            for (int i = 0; i < jPurchases.length(); i++) {
                JSONObject jPurchase = jPurchases.getJSONObject(i);
                PurchaseRecord pr = new PurchaseRecord(jPurchase);
                messages.add(pr);
            }

            activity.pendingEvents.broadcastPurchases(messages);
        } catch (Exception ex) {
            activity.pendingEvents.broadcastText("Failed to request purchases: " + ex.getMessage());
        }
    }



    /**
     * Handles GetClanHouseInfo. purchasedRooms holds MapSize indexes.
     */
    private static void parsePurchasedRooms(ClanHouseCallback callback, JSONObject root) throws JSONException {
        List<MapSize> results = new ArrayList<>();
        JSONArray jRooms = root.getJSONArray("purchasedRooms");
        for (int j = 0; j < jRooms.length(); j++)
            results.add(MapSize.fromIndex(jRooms.getInt(j)));

        callback.onVectors(results);
    }


    private static String cachedText;


    public boolean enabled;


    private ExecutorService requestExecutor = Executors.newFixedThreadPool(64);


    /**
     * Handles SetPlayerProfile when sent from setPlayerProfileSkin. It reads the same fields with
     * the same defaults as parseAccountProfile, and the callback may be null.
     */
    private void parseProfile(final AccountDataCallback cb, JSONObject obj) throws JSONException {
        if (obj.has("plasma") && obj.getLong("plasma") != Long.MIN_VALUE)
            activity.lastSentTime.set(obj.getLong("plasma"));

        String profileJson = obj.has("profile") ? obj.getString("profile") : "";
        byte[] colors = readByteArray(obj, "profileColors");
        Theme[] themes = readEnumArray(obj, "profileFonts");
        int clothesSkinID = obj.has("customSkinID") ? obj.getInt("customSkinID") : 0;
        long setNamePrice = obj.has("setNamePrice") ? obj.getLong("setNamePrice") : -1;
        boolean banned = obj.has("banned") && obj.getBoolean("banned");
        boolean chatBanned = obj.has("chatBanned") && obj.getBoolean("chatBanned");
        boolean arenaBanned = obj.has("arenaBanned") && obj.getBoolean("arenaBanned");
        ServerListing.FriendStatus status = ServerListing.FriendStatus.valueOf(obj.has("relationship") ? obj.getString("relationship") : ServerListing.FriendStatus.NONE.toString());
        Visibility visibility = obj.has("profileVisibility") ? Visibility.valueOf(obj.getString("profileVisibility")) : app.model.Visibility.PUBLIC;
        boolean useProfileBGColor = obj.has("profileBGColorEnabled") && obj.getBoolean("profileBGColorEnabled");
        int profileBGColor = obj.has("profileBGColor") ? obj.getInt("profileBGColor") : 0xFFFFFFFF;

        int yearsPlayed = obj.has("yearsPlayed") ? obj.getInt("yearsPlayed") : 0;
        boolean legend = obj.has("legend") && obj.getBoolean("legend");
        boolean hero = obj.has("hero") && obj.getBoolean("hero");
        boolean champion = obj.has("champion") && obj.getBoolean("champion");
        boolean supporter = obj.has("supporter") && obj.getBoolean("supporter");
        boolean conqueror = obj.has("conqueror") && obj.getBoolean("conqueror");
        boolean tricky = obj.has("tricky") && obj.getBoolean("tricky");
        boolean masterTamer = obj.has("masterTamer") && obj.getBoolean("masterTamer");

        if (cb != null)
            cb.onPlayerProfile(profileJson, colors, themes, setNamePrice, banned, chatBanned, arenaBanned, status, clothesSkinID, false, false, false, visibility, useProfileBGColor,
                    profileBGColor, yearsPlayed,legend, hero, champion, supporter, conqueror, tricky, -1, masterTamer);
    }



    /**
     * Handles GetPlayerProfile for any account. Compared with the own-profile parsers, the
     * relationship defaults to PENDING, and the three community content flags and the view count
     * (-1 when absent) replace the fixed values. The profile text also goes through
     * stripSoftHyphens, and the callback must not be null.
     */
    private void parseOtherProfile(final AccountDataCallback cb, JSONObject obj) throws JSONException {
        if (obj.has("plasma") && obj.getLong("plasma") != Long.MIN_VALUE)
            activity.lastSentTime.set(obj.getLong("plasma"));

        String profileJson = obj.has("profile") ? obj.getString("profile") : "";
        byte[] colors = readByteArray(obj, "profileColors");
        Theme[] themes = readEnumArray(obj, "profileFonts");
        int clothesSkinID = obj.has("customSkinID") ? obj.getInt("customSkinID") : 0;
        long setNamePrice = obj.has("setNamePrice") ? obj.getLong("setNamePrice") : -1;
        boolean banned = obj.has("banned") && obj.getBoolean("banned");
        boolean chatBanned = obj.has("chatBanned") && obj.getBoolean("chatBanned");
        boolean arenaBanned = obj.has("arenaBanned") && obj.getBoolean("arenaBanned");
        boolean hasCommunityClothes = obj.has("hasCommunitySkins") && obj.getBoolean("hasCommunitySkins");
        boolean hasCommunityPets = obj.has("hasCommunityPets") && obj.getBoolean("hasCommunityPets");
        boolean hasCommunityParticles = obj.has("hasCommunityParticles") && obj.getBoolean("hasCommunityParticles");
        ServerListing.FriendStatus status = ServerListing.FriendStatus.valueOf(obj.has("relationship") ? obj.getString("relationship") : ServerListing.FriendStatus.PENDING.toString());
        Visibility visibility = obj.has("profileVisibility") ? Visibility.valueOf(obj.getString("profileVisibility")) : app.model.Visibility.PUBLIC;
        boolean useProfileBGColor = obj.has("profileBGColorEnabled") && obj.getBoolean("profileBGColorEnabled");
        int profileBGColor = obj.has("profileBGColor") ? obj.getInt("profileBGColor") : 0xFFFFFFFF;

        int yearsPlayed = obj.has("yearsPlayed") ? obj.getInt("yearsPlayed") : 0;
        boolean legend = obj.has("legend") && obj.getBoolean("legend");
        boolean hero = obj.has("hero") && obj.getBoolean("hero");
        boolean champion = obj.has("champion") && obj.getBoolean("champion");
        boolean supporter = obj.has("supporter") && obj.getBoolean("supporter");
        boolean conqueror = obj.has("conqueror") && obj.getBoolean("conqueror");
        boolean tricky = obj.has("tricky") && obj.getBoolean("tricky");
        boolean masterTamer = obj.has("masterTamer") && obj.getBoolean("masterTamer");

        int views = obj.has("views") ? obj.getInt("views") : -1;

        cb.onPlayerProfile(stripSoftHyphens(profileJson), colors, themes, setNamePrice, banned, chatBanned, arenaBanned, status, clothesSkinID, hasCommunityClothes, hasCommunityPets, hasCommunityParticles, visibility, useProfileBGColor,
                profileBGColor, yearsPlayed,legend, hero, champion, supporter, conqueror, tricky, views, masterTamer);
    }



    /**
     * Filled by setProfileVisibility with the visibility the reply reports.
     */
    public interface ItemCallback {

        void onItemLoaded(Visibility visibility);

    }



    /**
     * profileVisibility is required and must name a Visibility constant.
     */
    private static void parseProfileVisibility(final ItemCallback cb, JSONObject obj) throws JSONException {
        Visibility visibility = Visibility.valueOf(obj.getString("profileVisibility"));

        cb.onItemLoaded(visibility);
    }



    /**
     * Handles GetSaleInfo. SaleTypes holds PurchaseSource indexes, ExpiresUtc the end of the sale,
     * and NewTaco an optional flag; all three reach the listener's onMatchEnded. A null reply is
     * ignored, and an Error reply only shows its text.
     */
    private void parseSaleInfo(final ScoreListener cb, JSONObject obj) {
        if (obj == null)
            return;

        try {
            if (obj.has("Error") && !obj.isNull("Error")) {
                String errMsg = obj.getString("Error");

                activity.pendingEvents.broadcastTextWithFlag(errMsg, true);
            } else {
                final JSONArray saleTypes = obj.getJSONArray("SaleTypes");
                List<PurchaseSource> onSale = new ArrayList<>();

                for (int i = 0; i < saleTypes.length(); i++)
                    onSale.add(PurchaseSource.fromIndex(saleTypes.getInt(i)));

                Date finalDate = DateParser.parse(obj.getString("ExpiresUtc"));
                boolean newTaco = obj.has("NewTaco") && obj.getBoolean("NewTaco");

                cb.onMatchEnded(onSale, finalDate, newTaco);
            }
        } catch (Exception e) {
            activity.pendingEvents.broadcastTextWithFlag("Failed to GetSaleInfo: " + e.getMessage(), true);
        }
    }



    /**
     * Shows the reply's Error text and nothing else. Used for requests whose success needs no
     * action, such as signing out all devices, joining or leaving a team, and demoting a member. A
     * null reply shows nothing.
     */
    private void reportError(JSONObject obj) {
        try {
            if (obj != null && obj.has("Error") && !obj.isNull("Error")) {
                String errMsg = obj.getString("Error");

                activity.pendingEvents.broadcastTextWithFlag(errMsg, true);
            }
        } catch (Exception e) {
            activity.pendingEvents.broadcastTextWithFlag("Unknown Error.", true);
        }
    }



    /**
     * A reply without an error means the team was made; the callback hears the outcome either way.
     */
    private void handleCreateTeam(BooleanCallback callback, JSONObject obj) {
        boolean failed = obj == null || (obj.has("Error") && !obj.isNull("Error"));
        reportError(obj);
        // A null reply counts as failure too, since obj == null alone sets failed.
        callback.onBoolean(!failed);
    }

    /**
     * A reply without an error means the server took the new name, which is then kept locally and shown.
     */
    private void handleSetName(String name, JSONObject obj) {
        // A null reply goes to reportError, which shows nothing for it, and the stored name stays
        // as it was.
        if (obj != null && (!obj.has("Error") || obj.isNull("Error")))
            applyProfileText(name, obj);
        else
            reportError(obj);
    }



    /**
     * Handles GetSkinIDs. Each skin adds its id, review status and purchase count (-1 when absent)
     * at the same position in three lists. Both balances are stored before the callback runs. Null
     * and Error replies call nothing.
     */
    private void parseSkinIds(final SkinListCallback cb, JSONObject obj) {
        try {
            if (obj != null && (!obj.has("Error") || obj.isNull("Error"))) {
                List<Integer> skinIds = new ArrayList<>();
                List<ReviewStatus> reviewStatus = new ArrayList<>();
                List<Integer> purchaseCounts = new ArrayList<>();
                final JSONArray skinMaps = obj.getJSONArray("Skins");
                for (int i = 0; i < skinMaps.length(); i++) {
                    final JSONObject skin = skinMaps.getJSONObject(i);
                    skinIds.add(skin.getInt("ID"));
                    reviewStatus.add(ReviewStatus.valueOf(skin.getString("Status")));
                    if (skin.has("PurchaseCount"))
                        purchaseCounts.add(skin.getInt("PurchaseCount"));
                    else
                        purchaseCounts.add(-1);
                }

                activity.lastSentTime.set(obj.getLong("Coins"));
                activity.lastReceivedTime.set(obj.getLong("ClanCoins"));

                cb.onSkinIds(skinIds, reviewStatus, purchaseCounts, obj.has("skinMapPrice") ? obj.getInt("skinMapPrice") : -1, (obj.has("purchasedSecondPet") && obj.getBoolean("purchasedSecondPet")));
            }
        } catch (Exception e) {
            activity.pendingEvents.broadcastTextWithFlag("Failed to GetSkinIDs: " + e.getMessage(), true);
        }
    }



    /**
     * Same as reportError; used by unban.
     */
    private void reportErrorAlt(JSONObject obj) {
        try {
            if (obj != null && obj.has("Error") && !obj.isNull("Error")) {
                String errMsg = obj.getString("Error");

                activity.pendingEvents.broadcastTextWithFlag(errMsg, true);
            }
        } catch (Exception e) {
            activity.pendingEvents.broadcastTextWithFlag("Unknown Error.", true);
        }
    }



    /**
     * Reads AccountColors as bytes, narrowing each integer, so 255 becomes -1. An absent field
     * gives an empty array, never null. Public and static, so it can be used outside this class.
     */
    public static byte[] parseAccountColors(JSONObject obj) throws JSONException {
        byte[] accountColors = new byte[0];
        if (obj.has("AccountColors")) {
            JSONArray accountColorsArray = obj.getJSONArray("AccountColors");
            accountColors = new byte[accountColorsArray.length()];
            for (int i = 0; i < accountColorsArray.length(); i++)
                accountColors[i] = (byte) accountColorsArray.getInt(i);
        }
        return accountColors;
    }



    /**
     * Handles GetSkinURLBase. Only overrides whose key equals the name of a Region in
     * Region.VALUES are kept, so other keys are ignored. Each id or name list is empty when its
     * field is absent.
     */
    private static void parseServerConfig(final ArenaListener cb, JSONObject obj) throws JSONException {
        Map<String, String> vipServerAddresses = new HashMap<>();
        if (obj.has("ServerAddressOverrides")) {
            JSONObject jsonVipAddrs = obj.getJSONObject("ServerAddressOverrides");
            for (Region region : Region.VALUES) {
                if (jsonVipAddrs.has(region.toString()))
                    vipServerAddresses.put(region.toString(), jsonVipAddrs.getString(region.toString()));
            }
        }
        List<Integer> modAIDs = new ArrayList<>();
        if (obj.has("ModAIDs")) {
            final JSONArray modAIDsJson = obj.getJSONArray("ModAIDs");
            for (int i = 0; i < modAIDsJson.length(); ++i)
                modAIDs.add(modAIDsJson.getInt(i));
        }
        List<Integer> youtuberAIDs = new ArrayList<>();
        if (obj.has("YTAIDs")) {
            final JSONArray modAIDsJson = obj.getJSONArray("YTAIDs");
            for (int i = 0; i < modAIDsJson.length(); ++i)
                youtuberAIDs.add(modAIDsJson.getInt(i));
        }

        List<String> clanAllies = new ArrayList<>();
        if (obj.has("clanAllies")) {
            final JSONArray modAIDsJson = obj.getJSONArray("clanAllies");
            for (int i = 0; i < modAIDsJson.length(); ++i)
                clanAllies.add(modAIDsJson.getString(i));
        }
        List<String> clanEnemies = new ArrayList<>();
        if (obj.has("clanEnemies")) {
            final JSONArray modAIDsJson = obj.getJSONArray("clanEnemies");
            for (int i = 0; i < modAIDsJson.length(); ++i)
                clanEnemies.add(modAIDsJson.getString(i));
        }
        List<Integer> friendAIDs = new ArrayList<>();
        if (obj.has("FriendAIDs")) {
            final JSONArray modAIDsJson = obj.getJSONArray("FriendAIDs");
            for (int i = 0; i < modAIDsJson.length(); ++i)
                friendAIDs.add(modAIDsJson.getInt(i));
        }
        int skinUploadLimit = obj.getInt("UploadSizeLimitBytes");
        // Without its own limit, the pet upload limit is a quarter of the skin limit using integer
        // division, so 1000001 bytes gives 250000.
        int petUploadSizeLimit = obj.has("UploadPetSizeLimitBytes") ? obj.getInt("UploadPetSizeLimitBytes") : skinUploadLimit / 4;
        boolean freeTourneys = obj.has("freeTourneys") && obj.getBoolean("freeTourneys");
        boolean freeArenas = obj.has("freeArenas") && obj.getBoolean("freeArenas");
        // SkinURLBase and UploadSizeLimitBytes are the only required fields.
        cb.onArenaLoaded(obj.getString("SkinURLBase"), skinUploadLimit, vipServerAddresses, modAIDs, clanAllies, clanEnemies, petUploadSizeLimit, youtuberAIDs, friendAIDs, freeTourneys, freeArenas);
    }



    /**
     * Used by unblock. With silent set, this handler shows nothing, but sendRequest has already
     * shown any Error text itself.
     */
    private void reportErrorUnlessSilent(boolean silent, JSONObject obj) {
        try {
            if (obj != null && obj.has("Error") && !obj.isNull("Error") && !silent) {
                String errMsg = obj.getString("Error");

                activity.pendingEvents.broadcastTextWithFlag(errMsg, true);
            }
        } catch (Exception e) {
            if (!silent)
                activity.pendingEvents.broadcastTextWithFlag("Unknown Error.", true);
        }
    }



    /**
     * Handles GetSpinInfo. The remaining wait becomes an absolute wall-clock time: 60000 ms
     * remaining at time T gives T + 60000. SpinsRemaining defaults to 1.
     */
    private static void parseSpinResult(final LeaderboardCallback cb, JSONObject obj) throws JSONException {
        String spinType = obj.getString("SpinType");
        int spinData = obj.getInt("SpinData");
        long nextSpinTime = System.currentTimeMillis() + obj.getLong("NextSpinRemainingMs");
        int spinsRemaining = obj.has("SpinsRemaining") ? obj.getInt("SpinsRemaining") : 1;

        cb.onLeaderboard(spinType, spinData, nextSpinTime, spinsRemaining);
    }



    /**
     * Handles UpdateClanInfo when sent from updateClanMotd, with the same steps as
     * refreshClanInfo.
     */
    private void parseClanInfo(JSONObject obj) {
        if (obj == null)
            return;

        try {
            if (obj.has("Error") && !obj.isNull("Error")) {
                String errMsg = obj.getString("Error");

                activity.pendingEvents.broadcastTextWithFlag(errMsg, true);
            }
            String clanName = obj.getString("ClanName");
            byte[] colors = readByteArray(obj, "ClanColors");
            int clanMemberCount = obj.getInt("ClanMemberCount");
            Rank clanRole = Rank.INVALID;
            try {
                clanRole = Rank.fromName(obj.getString("ClanRole"));
            } catch (IllegalArgumentException unused) {
            }

            activity.settings.clanRole = clanRole;
            if (clanRole == Rank.INVALID)
                activity.settings.clanName = null;
            else
                activity.settings.clanName = clanName;

            activity.settings.setClanColors(colors);

            String clanMotd = obj.getString("Motd");
            boolean isPublicClan = obj.getBoolean("Public");
            int minLevelToJoin = obj.getInt("MinLevelToJoin");
            int maxMemberCount = obj.getInt("maxMembers");
            Rank minRoleToStartClanWar = clanRoleCounts.keyOf(obj.getInt("MinRoleToStartClanWar"));
            Rank minRoleToJoinClanWar = clanRoleCounts.keyOf(obj.getInt("MinRoleToJoinClanWar"));
            activity.lastReceivedTime.set(obj.getLong("ClanCoins"));
            long createClanPrice = obj.getLong("CreateClanPrice");
            long renameClanPrice = obj.getLong("RenameClanPrice");
            int clanID = obj.getInt("clanID");
            String profileJson = obj.has("profile") ? obj.getString("profile") : "";
            byte[] profileColors = readByteArray(obj, "profileColors");
            Theme[] profileFonts = readEnumArray(obj, "profileFonts");
            int clothesSkinID = obj.has("customSkinID") ? obj.getInt("customSkinID") : 0;
            int creatorID = obj.has("creatorID") ? obj.getInt("creatorID") : -1;
            String creatorName = obj.has("creatorName") ? obj.getString("creatorName") : "...";
            byte[] creatorColors = readByteArray(obj, "creatorColors");
            Date fformedUtc = DateParser.parse(obj.getString("creationDateUTC"));

            activity.pendingEvents.broadcastGameState(clanName, colors, clanMotd, isPublicClan, clanRole, minLevelToJoin, maxMemberCount, minRoleToStartClanWar, minRoleToJoinClanWar, createClanPrice,
                    renameClanPrice, clanMemberCount, clanID, profileJson, profileColors, profileFonts, clothesSkinID, "", -1, creatorID, creatorName, creatorColors, fformedUtc);
        } catch (Exception e) {
            activity.pendingEvents.broadcastText("Failed to update clan info:" + e.getMessage());
        }
    }



    public interface SkinListListener {

        void onSkinListLoaded(ArrayList<Clan> teams);

    }



    /**
     * Handles GetTeamList. A team or member entry that fails to parse is logged and left out, and
     * the rest are kept, so the list can be shorter than the reply. Only a missing Teams array
     * leads to the failure message.
     */
    private void parseTeams(final SkinListListener cb, JSONObject obj) {
        if (obj == null)
            return;

        try {
            ArrayList<Clan> arrayTeams = new ArrayList<>();

            final JSONArray teams = obj.getJSONArray("Teams");
            for (int i = 0; i < teams.length(); i++) {
                try {
                    final JSONObject team = teams.getJSONObject(i);
                    int teamID = team.getInt("Id");
                    String teamName = team.getString("Name");
                    // TeamArenaSize, MyMembership and each member's Membership must name constants
                    // of their enums; an entry whose names do not match is skipped.
                    TeamArenaSize arenaSize = TeamArenaSize.valueOf(team.getString("TeamArenaSize"));
                    TeamMembership myMembership = TeamMembership.valueOf(team.getString("MyMembership"));
                    boolean mayhem = team.getBoolean("Mayhem");
                    List<Member> members = new ArrayList<>();
                    final JSONArray teamMembers = team.getJSONArray("Members");
                    for (int j = 0; j < teamMembers.length(); j++) {
                        try {
                            final JSONObject member = teamMembers.getJSONObject(j);
                            int memberID = member.getInt("Id");
                            String memberName = member.getString("Name");
                            TeamMembership membership = TeamMembership.valueOf(member.getString("Membership"));

                            members.add(new Member(memberID, memberName, membership));
                        } catch (Exception ex) {
                            Logger.log(Level.SEVERE, ex.getMessage(), ex);
                        }
                    }

                    arrayTeams.add(new Clan(teamID, teamName, mayhem, arenaSize, members, myMembership));
                } catch (Exception ex) {
                    Logger.log(Level.SEVERE, ex.getMessage(), ex);
                }
            }

            cb.onSkinListLoaded(arrayTeams);
        } catch (Exception e) {
            activity.pendingEvents.broadcastTextWithFlag("Failed to get team member details.", true);
        }
    }



    /**
     * Handles UpdateClanInfo when sent from updateClanSettings, with the same steps as
     * parseClanInfo.
     */
    private void parseClanData(JSONObject obj) {
        if (obj == null)
            return;

        try {
            if (obj.has("Error") && !obj.isNull("Error")) {
                String errMsg = obj.getString("Error");

                activity.pendingEvents.broadcastTextWithFlag(errMsg, true);
            }
            String clanName = obj.getString("ClanName");
            byte[] colors = readByteArray(obj, "ClanColors");
            int clanMemberCount = obj.getInt("ClanMemberCount");

            Rank clanRole = Rank.INVALID;
            try {
                clanRole = Rank.fromName(obj.getString("ClanRole"));
            } catch (IllegalArgumentException unused) {
            }

            activity.settings.clanRole = clanRole;
            if (clanRole == Rank.INVALID)
                activity.settings.clanName = null;
            else
                activity.settings.clanName = clanName;

            activity.settings.setClanColors(colors);

            String clanMotd = obj.getString("Motd");
            boolean isPublicClan = obj.getBoolean("Public");
            int minLevelToJoin = obj.getInt("MinLevelToJoin");
            int maxMemberCount = obj.getInt("maxMembers");
            Rank minRoleToStartClanWar = clanRoleCounts.keyOf(obj.getInt("MinRoleToStartClanWar"));
            Rank minRoleToJoinClanWar = clanRoleCounts.keyOf(obj.getInt("MinRoleToJoinClanWar"));
            activity.lastReceivedTime.set(obj.getLong("ClanCoins"));
            long createClanPrice = obj.getLong("CreateClanPrice");
            long renameClanPrice = obj.getLong("RenameClanPrice");
            int clanID = obj.getInt("clanID");
            String profileJson = obj.has("profile") ? obj.getString("profile") : "";
            byte[] profileColors = readByteArray(obj, "profileColors");
            Theme[] profileFonts = readEnumArray(obj, "profileFonts");
            int clothesSkinID = obj.has("customSkinID") ? obj.getInt("customSkinID") : 0;
            int creatorID = obj.has("creatorID") ? obj.getInt("creatorID") : -1;
            String creatorName = obj.has("creatorName") ? obj.getString("creatorName") : "...";
            byte[] creatorColors = readByteArray(obj, "creatorColors");
            Date fformedUtc = DateParser.parse(obj.getString("creationDateUTC"));

            activity.pendingEvents.broadcastGameState(clanName, colors, clanMotd, isPublicClan, clanRole, minLevelToJoin, maxMemberCount, minRoleToStartClanWar, minRoleToJoinClanWar, createClanPrice,
                    renameClanPrice, clanMemberCount, clanID, profileJson, profileColors, profileFonts, clothesSkinID, "", -1, creatorID, creatorName, creatorColors, fformedUtc);
        } catch (Exception e) {
            activity.pendingEvents.broadcastText("Failed to update clan info:" + e.getMessage());
        }
    }



    /**
     * Handles GetTourneyInfo. The solo and team entry prices and minimum registrant counts are all
     * required, and the coin balance is stored before the listener runs.
     */
    private void parseArenaStatus(final ArenaStatusListener cb, JSONObject obj) {
        if (obj == null)
            return;

        try {
            if (obj.has("Error") && !obj.isNull("Error")) {
                String errMsg = obj.getString("Error");

                activity.pendingEvents.broadcastTextWithFlag(errMsg, true);
                return;
            }
            int price = obj.getInt("Price");
            int minRegistrants = obj.getInt("MinRegistrants");
            int teamPrice = obj.getInt("TeamPrice");
            int teamMinRegistrants = obj.getInt("TeamMinRegistrants");
            activity.lastSentTime.set(obj.getLong("Coins"));

            cb.onQuad(price, minRegistrants, teamPrice, teamMinRegistrants);
        } catch (Exception e) {
            activity.pendingEvents.broadcastText("Failed to get arena status." + e.getMessage());
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }



    /**
     * Daily check-in. The version argument is sent as the Ticket field. With one retry, the reply
     * gives the check-in reward and the remaining reward videos.
     */
    public void checkIn(String version, IntPairListener callback) {
        try {
            String postData = "Game=Nebulous&Ticket=" + URLEncoder.encode(version, "UTF-8");
            sendRequestWithRetries("/api/account/CheckIn", postData, 1, false, (json) -> handleAlertsResult(callback, json));
        } catch (Exception e) {
            activity.pendingEvents.broadcastText("Failed to alerts stats. " + e.getMessage());
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }



    /**
     * Result of createTeam: true only for an error-free reply.
     */
    public interface BooleanCallback {
        void onBoolean(boolean success);
    }



    /**
     * Sets or clears the best-friend mark for an account; isClan is sent as ForClan. Does nothing
     * when signed out.
     */
    public void requestBff(int friend, boolean bff, boolean isClan) {
        if (activity.settings.loginTicket != null) {
            try {
                String postData = "Game=Nebulous&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8");
                postData += "&AID=" + friend;
                postData += "&BFF=" + bff;
                postData += "&ForClan=" + isClan;
                sendRequest("/api/account/BFF", postData, false, (json) -> reportErrorQuietly(json));
            } catch (Exception e) {
                activity.pendingEvents.broadcastText("Failed to BFF: " + e.getMessage());
                Logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }



    /**
     * Sends a friend request. The account is unblocked locally first, before and regardless of the
     * server reply.
     */
    public void requestFriend(int friend) {
        if (activity.settings.loginTicket != null) {
            activity.settings.unblockUser(friend, activity);
            try {
                String postData = "Game=Nebulous&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8");
                postData += "&FriendAccountID=" + friend;
                sendRequest("/api/account/AddFriend", postData, false, (json) -> handleFriendRequest(json));
            } catch (Exception e) {
                activity.pendingEvents.broadcastText("Failed to request friend: " + e.getMessage());
                Logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }



    /**
     * Requests the account's arena teams.
     */
    public void requestTeamList(SkinListListener callback) {
        if (activity.settings.loginTicket != null) {
            try {
                String postData = "Game=Nebulous&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8");
                sendRequest("/api/account/GetTeamList", postData, false, (json) -> parseTeams(callback, json));
            } catch (Exception e) {
                activity.pendingEvents.broadcastText("Failed to request friend: " + e.getMessage());
                Logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }



    /**
     * Stores the profile visibility. The enum goes in through toString, and the callback gets the
     * value read back from the reply.
     */
    public void setProfileVisibility(Visibility v, ItemCallback callback) {
        Map<String, Object> args = new HashMap<>();
        args.put("profileVisibility", v);

        postRequest("SetProfileVisibility", args, 1, true, false,
                (json) -> parseProfileVisibility(callback, json));
    }



    /**
     * Changes the account name. The stored name changes only after an error-free reply.
     */
    public void setName(String name) {
        Map<String, Object> args = new HashMap<>();
        args.put("Name", name);

        postRequest("SetName", args, 1, true, false,
                (json) -> handleSetName(name, json));
    }



    // ========== Block ==========

    public void blockMail(int accountID, boolean silentOnFail) {
        // Blocks mail from an account. silentOnFail stops this method and its handler from showing
        // messages; sendRequest still shows server Error text itself, and local exceptions are
        // always logged.
        if (activity.settings.loginTicket != null) {
            try {
                String postData = "Game=Nebulous&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8");
                postData += "&AccountID=" + accountID;
                sendRequest("/api/account/BlockMail", postData, false, (json) -> reportErrorUnlessMuted(silentOnFail, json));
            } catch (Exception e) {
                if (!silentOnFail)
                    activity.pendingEvents.broadcastText("Failed to Block Mail: " + e.getMessage());
                Logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }



    /**
     * Removes a block; silentOnFail works as in blockMail.
     */
    public void unblock(int accountID, boolean silentOnFail) {
        if (activity.settings.loginTicket != null) {
            try {
                String postData = "Game=Nebulous&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8");
                postData += "&AccountID=" + accountID;
                sendRequest("/api/account/Unblock", postData, false, (json) -> reportErrorUnlessSilent(silentOnFail, json));
            } catch (Exception e) {
                if (!silentOnFail)
                    activity.pendingEvents.broadcastText("Failed to Block Mail: " + e.getMessage());
                Logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }



    /**
     * Lifts a ban on an account; success is silent.
     */
    public void unban(int accountID) {
        if (activity.settings.loginTicket != null) {
            try {
                String postData = "Game=Nebulous&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8");
                postData += "&AccountID=" + accountID;
                sendRequest("/api/account/UnBan", postData, false, (json) -> reportErrorAlt(json));
            } catch (Exception e) {
                activity.pendingEvents.broadcastText("Failed to unban: " + e.getMessage());
                Logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }



    // ========== Mail ==========

    public void deleteMail(long ID, boolean received) {
        // Deletes one message from the received list, or from the sent list when received is
        // false. Nothing is sent without a ticket.
        if (activity.settings.loginTicket != null) {
            try {
                String postData = "Game=Nebulous&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8");
                postData += "&MsgID=" + ID;
                postData += "&Received=" + received;
                sendRequest("/api/account/DeleteMail", postData, false, (json) -> reportErrorOnly(json));
            } catch (Exception e) {
                activity.pendingEvents.broadcastText("Failed to Delete Mail: " + e.getMessage());
                Logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }



    /**
     * Marks a message unread; there is no callback.
     */
    public void markMailUnread(long ID) {
        Map<String, Object> args = new HashMap<>();
        args.put("msgID", ID);

        postRequest("MarkMailUnread", args, 1, true, false, null);
    }



    /**
     * Gets the spin state or, with spin true, spins; two retries.
     */
    public void requestSpinInfo(boolean spin, LeaderboardCallback callback) {
        Map<String, Object> args = new HashMap<>();
        args.put("Spin", spin);
        postRequest("GetSpinInfo", args, 2, true, false,
                (json) -> parseSpinResult(callback, json));
    }



    /**
     * Requests tournament prices with the given ticket and one retry.
     */
    public void requestTourneyInfo(String ticket, ArenaStatusListener listener) {
        try {
            String postData = "Game=Nebulous&Ticket=" + URLEncoder.encode(ticket, "UTF-8");
            sendRequestWithRetries("/api/account/GetTourneyInfo", postData, 1, false, (json) -> parseArenaStatus(listener, json));
        } catch (Exception e) {
            activity.pendingEvents.broadcastText("Failed to get arena status. " + e.getMessage());
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }



    /**
     * Sets four clan permissions for one member. A reply saying the player is not in the clan
     * clears the stored clan.
     */
    public void setClanPermissions(int playerID, boolean startwar, boolean joinwar, boolean skin, boolean news) {
        if (activity.settings.loginTicket != null) {
            try {
                String postData = "Game=Nebulous&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8");
                postData += "&MemberID=" + playerID;
                postData += "&CanStartClanWar=" + startwar;
                postData += "&CanJoinClanWar=" + joinwar;
                postData += "&CanUploadClanSkin=" + skin;
                postData += "&CanSetMOTD=" + news;
                sendRequest("/api/account/SetClanPermissions", postData, false, (json) -> handleClanPermissionError(json));
            } catch (Exception e) {
                activity.pendingEvents.broadcastText("Failed to set clan permissions: " + e.getMessage());
                Logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }



    /**
     * Joins an arena team. Errors are shown; success is silent.
     */
    public void joinTeam(int teamID) {
        if (activity.settings.loginTicket != null) {
            try {
                String postData = "Game=Nebulous&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8");
                postData += "&TeamID=" + teamID;
                sendRequest("/api/account/JoinTeam", postData, false, (json) -> reportError(json));
            } catch (Exception e) {
                activity.pendingEvents.broadcastText("Failed to join team: " + e.getMessage());
                Logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }



    /**
     * Leaves an arena team, with one retry.
     */
    public void leaveTeam(int teamID) {
        if (activity.settings.loginTicket != null) {
            try {
                String postData = "Game=Nebulous&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8");
                postData += "&TeamID=" + teamID;
                sendRequestWithRetries("/api/account/LeaveTeam", postData, 1, false, (json) -> reportError(json));
            } catch (Exception e) {
                activity.pendingEvents.broadcastText("Failed to leave team: " + e.getMessage());
                Logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }



    /**
     * Creates an arena team. The callback hears true only for an error-free reply.
     */
    public void createTeam(String name, TeamArenaSize size, boolean mayhem, BooleanCallback callback) {
        if (activity.settings.loginTicket != null) {
            try {
                String postData = "Game=Nebulous&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8");
                postData += "&Name=" + URLEncoder.encode(name, "UTF-8");
                postData += "&Size=" + size.toString();
                postData += "&Mayhem=" + mayhem;
                sendRequest("/api/account/CreateTeam", postData, false, (json) -> handleCreateTeam(callback, json));
            } catch (Exception e) {
                activity.pendingEvents.broadcastText("Failed to create clan: " + e.getMessage());
                Logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }



    /**
     * Called by deleteCustomSkin for any error-free reply.
     */
    public interface ActionCallback {
        void onDone();
    }



    /**
     * Called by cancelSkinUpload with the slot index that was cancelled.
     */
    public interface IntCallback {
        void onIntResult(int value);
    }



    /**
     * Sends the favorite request for a community skin. The callback gets the isFavorite value from
     * the reply.
     */
    public void setCommunitySkinFavorite(int skinID, BooleanCallback2 callback) {
        Map<String, Object> args = new HashMap<>();
        args.put("skinID", skinID);

        postRequest("SetCommunitySkinFavorite", args, 1, true, false,
                (json) -> parseFavoriteStatus(callback, json));
    }



    /**
     * Moves a skin between two slots of one item type.
     */
    public void moveSkin(int index, int newIndex, WebpBitmap.ItemType type) {
        Map<String, Object> args = new HashMap<>();
        args.put("oldIndex", index);
        args.put("newIndex", newIndex);
        args.put("Type", type);

        // The reply is accepted and ignored; postRequest has already shown any Error text.
        postRequest("MoveSkin", args, 1, true, false, new JsonCallback2() {
            @Override
            public void onJson(JSONObject json) {
            }
        });
    }



    /**
     * Deletes a custom skin; onDone runs for any error-free reply.
     */
    public void deleteCustomSkin(int skinID, ActionCallback callback) {
        Map<String, Object> args = new HashMap<>();
        args.put("customSkinID", skinID);

        postRequest("DeleteCustomSkin", args, 1, true, false,
                (json) -> invokeActionCallback(callback, json));
    }



    /**
     * Cancels an upload in one slot; the callback gets the slot index back.
     */
    public void cancelSkinUpload(int index, WebpBitmap.ItemType type, IntCallback callback) {
        Map<String, Object> args = new HashMap<>();
        args.put("index", index);
        args.put("Type", type);

        postRequest("CancelSkinUpload", args, 1, true, false,
                (json) -> invokeIntCallback(callback, index, json));
    }



    /**
     * Answers the clan join request of account replyID; there is no callback.
     */
    public void answerClanRequest(int replyID, boolean accepted) {
        Map<String, Object> args = new HashMap<>();
        args.put("aid", replyID);
        args.put("accepted", accepted);

        postRequest("AnswerClanRequest", args, 1, true, false, null);
    }



    /**
     * Joins a clan by id, and on success the stored clan becomes the joined one. Because this uses
     * postRequest, its throttle key differs from acceptClanInvite's, although both reach JoinClan.
     */
    public void requestJoinClan(int clanID) {
        Map<String, Object> args = new HashMap<>();
        args.put("clanID", clanID);

        postRequest("JoinClan", args, 1, true, false,
                (json) -> handleClanInfo(json));
    }



    /**
     * Joins a clan by name; the reply is handled the same way as requestJoinClan's.
     */
    public void acceptClanInvite(String clanName) {
        if (activity.settings.loginTicket != null) {
            try {
                String postData = "Game=Nebulous&Version=1101&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8");
                postData += "&ClanName=" + URLEncoder.encode(clanName, "UTF-8");
                sendRequest("/api/account/JoinClan", postData, false, (json) -> handleClanInfo(json));
            } catch (Exception e) {
                activity.pendingEvents.broadcastText("Failed to accept clan invite: " + e.getMessage());
                Logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }



    /**
     * Creates a clan; the reply stores the new clan as the player's own.
     */
    public void createClan(String clanName) {
        if (activity.settings.loginTicket != null) {
            try {
                String postData = "Game=Nebulous&Version=1101&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8");
                postData += "&ClanName=" + URLEncoder.encode(clanName, "UTF-8");
                sendRequest("/api/account/CreateClan", postData, false, (json) -> handleClanInfo(json));
            } catch (Exception e) {
                activity.pendingEvents.broadcastText("Failed to create clan: " + e.getMessage());
                Logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }



    /**
     * Leaves the clan. The stored clan is cleared only after an error-free reply.
     */
    public void leaveClan() {
        if (activity.settings.loginTicket != null) {
            try {
                String postData = "Game=Nebulous&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8");
                sendRequest("/api/account/LeaveClan", postData, false, (json) -> handleLeaveClan(json));
            } catch (Exception e) {
                activity.pendingEvents.broadcastText("Failed to leave clan: " + e.getMessage());
                Logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }



    /**
     * Demotes a member. The request is only queued; the method then blocks its caller for 250 ms
     * and asks the game client to refresh that member, so the refresh does not wait for the reply.
     * When signed out, it returns before the refresh.
     */
    public void demoteClanMember(int memberID, Rank demoteTo) {
        if (activity.settings.loginTicket == null) {
            return;
        }
        try {
            String postData = "Game=Nebulous&Version=1101&DemoteTo=" + URLEncoder.encode(demoteTo.toString(), "UTF-8");
            postData += "&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8");
            postData += "&MemberAccountID=" + memberID;
            sendRequest("/api/account/DemoteClanMember", postData, false, (json) -> reportError(json));
        } catch (Exception e) {
            activity.pendingEvents.broadcastText("Failed to demote clan member: " + e.getMessage());
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
        try {
            Thread.sleep(250L);
        } catch (InterruptedException e) {
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
        activity.gameClient.updateClanMember(memberID);
    }



    // ========== Profile Background ==========

    public void setPlayerProfileBackgroundColor(boolean enabled, int color) {
        // Stores the profile background color and whether it is enabled; there is no callback.
        Map<String, Object> args = new HashMap<>();
        args.put("colorEnabled", enabled);
        args.put("color", color);

        postRequest("SetPlayerProfileBackgroundColor", args, 1, true, false, null);
    }



    /**
     * Stores profile text, colors and fonts. The fonts go through Arrays.toString on the Theme
     * array, so they are sent by toString text, unlike setPlayerProfileColors and
     * updateClanProfile, which send ordinals.
     */
    public void setPlayerProfileData(String profile, byte[] profileColors, Theme[] fonts,
                                     AccountDataCallback callback) {
        Map<String, Object> args = new HashMap<>();
        args.put("profile", profile);
        args.put("profileColors", Arrays.toString(profileColors));
        args.put("profileFonts", Arrays.toString(fonts));

        postRequest("SetPlayerProfile", args, 1, true, false,
                (json) -> parseAccountProfile(callback, json));
    }



    /**
     * Sets the profile's custom skin through the same SetPlayerProfile path, so it shares that
     * path's throttle with setPlayerProfileData.
     */
    public void setPlayerProfileSkin(int skinID, AccountDataCallback callback) {
        Map<String, Object> args = new HashMap<>();
        args.put("customSkinID", skinID);

        postRequest("SetPlayerProfile", args, 1, true, false,
                (json) -> parseProfile(callback, json));
    }



    /**
     * Stores profile colors with a start and an end value, and the fonts as ordinals: fonts with
     * ordinals 0 and 2 are sent as [0, 2], URL-encoded. There is no callback.
     */
    public void setPlayerProfileColors(byte[] colors, Theme[] fonts, int startScore, int startRatio) {
        Map<String, Object> args = new HashMap<>();
        args.put("colors", Arrays.toString(colors));
        args.put("start", startScore);
        args.put("end", startRatio);
        byte[] fontInts = new byte[fonts.length];
        for (int i = 0; i < fonts.length; i++) {
            fontInts[i] = (byte) fonts[i].ordinal();
        }
        args.put("fonts", Arrays.toString(fontInts));

        postRequest("SetPlayerProfileColors", args, 1, true, false, null);
    }



    /**
     * Sets the clan colors; the reply refreshes the whole stored clan state. There is no ticket
     * check: when signed out, encoding the null ticket throws and the catch shows the failure.
     */
    public void setClanColors(byte[] colors) {
        try {
            String postData = "Game=Nebulous&Version=1101&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8");
            postData += "&ClanColors=" + URLEncoder.encode(Arrays.toString(colors), "UTF-8");
            sendRequest("/api/account/SetClanColors", postData, false, (json) -> refreshClanInfo(json));
        } catch (Exception e) {
            activity.pendingEvents.broadcastText("Failed to update clan info: " + e.getMessage());
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }



    /**
     * Same format as setPlayerProfileColors, for the clan description.
     */
    public void setClanDescriptionColors(byte[] colors, Theme[] fonts, int startScore, int startRatio) {
        Map<String, Object> args = new HashMap<>();
        args.put("colors", Arrays.toString(colors));
        args.put("start", startScore);
        args.put("end", startRatio);
        byte[] fontInts = new byte[fonts.length];
        for (int i = 0; i < fonts.length; i++) {
            fontInts[i] = (byte) fonts[i].ordinal();
        }
        args.put("fonts", Arrays.toString(fontInts));

        postRequest("SetClanDescriptionColors", args, 1, true, false, null);
    }



    /**
     * Renames the clan, with the same ticket handling as setClanColors; the reply refreshes the
     * stored clan.
     */
    public void setClanName(String clanName) {
        try {
            String postData = "Game=Nebulous&Version=1101&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8");
            postData += "&ClanName=" + URLEncoder.encode(clanName, "UTF-8");
            sendRequest("/api/account/SetClanName", postData, false, (json) -> refreshClanInfoAlt(json));
        } catch (Exception e) {
            activity.pendingEvents.broadcastText("Failed to update clan info: " + e.getMessage());
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }



    /**
     * Buys an item with coins. ExpectedPrice is added only for a price of 0 or more, so -1 leaves
     * it out.
     */
    public void makeCoinPurchase(String itemType, int itemID, int expectedPrice, ResultCallback callback) {
        if (activity.settings.loginTicket == null) {
            return;
        }
        try {
            String postData = "Game=Nebulous&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8")
                    + "&ItemType=" + URLEncoder.encode(itemType, "UTF-8")
                    + "&ItemID=" + itemID;
            if (expectedPrice > -1) {
                postData += "&ExpectedPrice=" + expectedPrice;
            }
            sendRequest("/api/account/CoinPurchase", postData, false, (json) -> handleCoinPurchase(callback, json));
        } catch (Exception e) {
            activity.pendingEvents.broadcastText("Failed to make coin purchase: " + e.getMessage());
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }



    // ========== Login ==========

    public void facebookLogin(String authToken) {
        // Logs in with a Facebook token. Unlike startGoogleSignIn, this does not set busy, and
        // handleLoginResponse accepts the reply only while busy is true.
        try {
            String firebaseToken = activity.settings.currentFBToken;
            String postData = "Game=Nebulous&Version=1101&authToken=" + URLEncoder.encode(authToken, "UTF-8");
            postData += "&FirebaseToken=" + URLEncoder.encode(firebaseToken, "UTF-8");
            sendRequest("/api/account/FacebookLogin", postData, false, (json) -> handleLoginResponse(firebaseToken, json));
        } catch (Exception e) {
            logout(false);
            activity.pendingEvents.broadcastText(activity.getString(R.string.Account_server_unavailable__Please_try_again_later_)
                    + " Code 4. " + e.getMessage());
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }



    /**
     * Builds the Google sign-in client for default sign-in with an ID token request. Must run
     * before startGoogleSignIn or logout.
     */
    public void initGoogleSignIn(Context context) {
        signInClient = GoogleSignIn.getClient(context,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken("YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com").build());
    }



    /**
     * Clears any session first, opens the Google sign-in screen under request code port, then sets
     * busy. Setting busy before logout would be undone by it.
     */
    public void startGoogleSignIn() {
        logout(false);
        Intent intent = signInClient.getSignInIntent();
        activity.startActivityForResult(intent, port);
        busy = true;
    }



    /**
     * Finishes a Google sign-in from the activity result. A failed result clears busy and shows
     * the status code. A successful one stores a picture URL and sends the ID token to the server.
     */
    public void handleSignInResult(Intent data) {
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            // The picture URL has its first ?sz=N replaced by ?sz=256, or gets ?sz=256 appended
            // when it has none: both a.jpg?sz=50 and a.jpg become a.jpg?sz=256.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            try {
                // request a 256px avatar instead of the default size
                activity.settings.googleProfilePicURL = account.getPhotoUrl().toString().replaceFirst("(\\?sz=[0-9]+)|$", "?sz=256");
            } catch (Exception e) {
                // A missing photo URL is only logged; the login continues without a picture.
                Logger.log(Level.SEVERE, e.getMessage(), e);
            }
            // If the ID token is null, signInWithGoogle fails locally with the Code 4 message.
            signInWithGoogle(account.getIdToken());
        } catch (ApiException e) {
            busy = false;
            activity.onTextMessage("signInResult failed code=" + e.getStatusCode() + " / " + e.getMessage(), true, e.toString());
        }
    }



    /**
     * Ends the session locally. With fully set, it first asks the server to end every session
     * while the ticket still exists. wasLoggedIn is read before anything is cleared, so listeners
     * get a reset only when there was a session.
     */
    public void logout(boolean fully) {
        if (fully) {
            signOutAllDevices();
        }
        boolean wasLoggedIn = activity.settings.loginTicket != null;
        busy = false;
        activity.settings.setAccountNameWithColors("", new byte[0]);
        activity.settings.clanRole = Rank.INVALID;
        activity.settings.clanName = null;
        activity.settings.loginTicket = null;
        activity.settings.chatMode = ChatScope.PUBLIC;
        activity.gameClient.accountId = -1;
        activity.settings.googleProfilePicURL = null;
        // The activity is told about the change before the identity providers are signed out.
        activity.onAccountChanged();
        if (com.facebook.FacebookSdk.isInitialized()) {
            com.facebook.login.LoginManager.getInstance().logOut();
        }
        // Signs out of Google and revokes access on every logout, including for Facebook sessions.
        signInClient.signOut();
        signInClient.revokeAccess();
        if (wasLoggedIn) {
            activity.pendingEvents.broadcastReset();
        }
    }



    /**
     * Stops both request executors, interrupting running tasks, waits up to 500 ms for each, then
     * drops the activity so that replies still arriving are ignored.
     */
    public void shutdown() {
        serialExecutor.shutdownNow();
        workerPool.shutdownNow();
        try {
            serialExecutor.awaitTermination(500L, TimeUnit.MILLISECONDS);
            workerPool.awaitTermination(500L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // shutting down anyway; nothing left to wait for
        }
        activity = null;
    }



    /**
     * Filled by uploadSkin with the review status, the server's response text and the new skin id.
     */
    public interface UploadListener {
        void onUploaded(ReviewStatus status, String zeroUrl, int evenUrl);
    }



    public interface MailCallback {
        void onMailRead(ServerEntry result);
    }



    public interface ArrayListener {
        void onArrayLoaded(ArrayList<Team> array);
    }



    public interface ArenaStatusListener2 {
        void onEnemyResult(TeamArenaSize mode, int result);
    }



    public interface ClanWarEnderListener {
        void endClanWar(int ender);
    }



    public interface HistoryListener {
        void onProductsLoaded(List<Product> products);
    }






    public void promoteClanMember(int aid, app.game.Rank rank) {
        if (activity.settings.loginTicket == null)
            return;

        try {
            sendRequest("/api/account/PromoteClanMember", "Game=Nebulous&Version=1101&PromoteTo=" + URLEncoder.encode(rank.toString(), "UTF-8") +
                    "&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8") +
                    "&MemberAccountID=" + aid, false, json -> AccountApi.this.reportServerError(json));
        } catch (Exception e) {
            activity.pendingEvents.broadcastText("Failed to promote clan member: " + e.getMessage());
            Logger.logException(Level.SEVERE, e.getMessage(), e);
        }

        try {
            Thread.sleep(250);
        } catch (InterruptedException e) {
            Logger.logException(Level.SEVERE, e.getMessage(), e);
        }

        activity.gameClient.refreshAccount(aid);
    }



    public void updateClanMotd(String motd) {
        if (activity.settings.loginTicket == null)
            return;

        try {
            sendRequest("/api/account/UpdateClanInfo", "Game=Nebulous&Version=1101&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8")
                    + "&Motd=" + URLEncoder.encode(motd, "UTF-8"), false, json -> AccountApi.this.parseClanInfo(json));
        } catch (Exception e) {
            activity.pendingEvents.broadcastText("Failed to update clan info: " + e.getMessage());
            Logger.logException(Level.SEVERE, e.getMessage(), e);
        }
    }



    public void randomizeDailyQuest(String ticket, final DailyQuestCallback callback) {
        try {
            sendRequest("/api/account/RandomizeDQ", "Game=Nebulous&Ticket=" + URLEncoder.encode(ticket, "UTF-8"), 1, false, json -> AccountApi.this.handleDailyQuestDetails(callback, json));
        } catch (Exception e) {
            activity.pendingEvents.broadcastText("Failed to request daily quest details. " + e.getMessage());
            Logger.logException(Level.SEVERE, e.getMessage(), e);
        }
    }



    public void updateClanSettings(boolean publicClan, int minLevel, int maxUsers, Rank warRank, Rank clanWarReq) {
        if (activity.settings.loginTicket == null)
            return;

        try {
            sendRequest("/api/account/UpdateClanInfo", "Game=Nebulous&Version=1101&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8")
                    + "&Public=" + publicClan
                    + "&MinLevel=" + minLevel
                    + "&maxMembers=" + maxUsers
                    + "&MinRoleToStartClanWar=" + String.valueOf(AccountApi.clanRoleCounts.get(warRank))
                    + "&MinRoleToJoinClanWar=" + String.valueOf(AccountApi.clanRoleCounts.get(clanWarReq)), false, json -> AccountApi.this.parseClanData(json));
        } catch (Exception e) {
            activity.pendingEvents.broadcastText("Failed to update clan info: " + e.getMessage());
            Logger.logException(Level.SEVERE, e.getMessage(), e);
        }
    }



    public int getAccountId() {
        try {
            return Integer.valueOf(activity.settings.loginTicket.split(",")[0]);
        } catch (Exception e) {
            return -1;
        }
    }



    public void readMail(long accountId, final MailCallback callback) {
        try {
            // ID -1 is the locally built account warning, which is not fetched from the server
            if (accountId == -1) {
                ServerEntry message = new ServerEntry(accountId, 1, activity.getString(R.string.SERVER), getAccountId(), activity.settings.getAliasText(), activity.getString(R.string.Warning), false, new Date(), new Date());
                message.body = activity.getString(R.string.account_warning);
                callback.onMailRead(message);
                return;
            }
            sendRequest("/api/account/ReadMail", "Game=Nebulous&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8") + "&MsgID=" + accountId, false, json -> AccountApi.this.handleMailRead(callback, json));
        } catch (Exception e) {
            activity.pendingEvents.broadcastText("Failed to request ReadMail: " + e.getMessage());
            Logger.logException(Level.SEVERE, e.getMessage(), e);
        }
    }



    public void updateClanSkin(int skinID, final ProfileCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("customSkinID", skinID);
        postRequest("UpdateClanProfile", params, 1, true, false, json -> notifySkinError(callback, skinID, json));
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
                    "&ClanName=" + URLEncoder.encode(clan, "UTF-8") + "&RejectAll=" + rejectAll, false, json -> AccountApi.this.reportErrorSilently(json));
        } catch (Exception e) {
            activity.pendingEvents.broadcastText("Failed to reject clan invite: " + e.getMessage());
            Logger.logException(Level.SEVERE, e.getMessage(), e);
        }
    }



    public void updateClanProfile(String message, byte[] skin_colors, Theme[] skin_shapes, final ProfileCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("profile", message);
        params.put("profileColors", Arrays.toString(skin_colors));
        byte[] skin_shapes_bytes = new byte[skin_shapes.length];
        for (int i = 0; i < skin_shapes.length; i++)
            skin_shapes_bytes[i] = (byte) skin_shapes[i].ordinal();
        params.put("profileFonts", Arrays.toString(skin_shapes_bytes));
        postRequest("UpdateClanProfile", params, 1, true, false, json -> notifyProfileUpdated(callback, message, skin_colors, skin_shapes, json));
    }



    public void getActiveClanEffects(final ActiveEffectsCallback callback) {
        postRequest("GetActiveClanEffects", new HashMap<>(), 1, true, false, json -> AccountApi.this.parseXpMultiplier(callback, json));
    }



    public void removeClanAlly(String ally) {
        Map<String, Object> params = new HashMap<>();
        params.put("clanName", ally);
        postRequest("RemoveClanAlly", params, 1, true, false, json -> onClanAllyRemoved(json));
    }



    public void updateClickSetting(boolean enabled, final SettingsCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("clickEnabled", enabled);
        postRequest("UpdateSettings", params, 1, true, false, json -> dispatchClickEnabled(callback, json));
    }



    public void getActiveEffects(final ActiveEffectsCallback callback) {
        if (activity.settings.loginTicket == null)
            return;

        try {
            sendRequest("/api/account/GetActiveEffects", "Game=Nebulous&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8"), false, json -> AccountApi.this.parseActiveEffects(callback, json));
        } catch (Exception e) {
            activity.pendingEvents.broadcastText("Failed to request active effects: " + e.getMessage());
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



    public void getArenaHistory(int season, boolean mayhem, int accountId, arena.GameMode arenaMode, Region region, final ArenaHistoryListener listener) {
        try {
            sendRequest("/api/account/GetArenaHistory", "Game=Nebulous&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8") +
                    "&Season=" + season +
                    "&AccountID=" + accountId +
                    "&ArenaMode=" + arenaMode +
                    "&Region=" + (region == null ? "GLOBAL" : region) +
                    "&Mayhem=" + mayhem, false, json -> AccountApi.this.parseArenaHistory(listener, json));
        } catch (Exception e) {
            activity.pendingEvents.broadcastText("Failed to GetArenaHistory: " + e.getMessage());
            Logger.logException(Level.SEVERE, e.getMessage(), e);
        }
    }



    public void removeClanMember(int aid, boolean ban) {
        if (activity.settings.loginTicket == null)
            return;

        try {
            sendRequest("/api/account/RemoveClanMember", "Game=Nebulous&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8") +
                    "&MemberAccountID=" + aid + "&Ban=" + ban, false, json -> AccountApi.this.reportErrorNoisily(json));
        } catch (Exception e) {
            activity.pendingEvents.broadcastText("Failed to remove clan member: " + e.getMessage());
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



    public void getArenaTeamPurchaseInfo(TeamArenaSize arenaSize, final ArenaStatusListener2 listener) {
        try {
            sendRequest("/api/account/GetArenaTeamPurchaseInfo", "Game=Nebulous&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8"), 1, false, json -> AccountApi.this.parseArenaStatus(listener, arenaSize, json));
        } catch (Exception e) {
            activity.pendingEvents.broadcastText("Failed to get arena team purchase info. " + e.getMessage());
            Logger.logException(Level.SEVERE, e.getMessage(), e);
        }
    }



    public void removeFriend(int friendAccountId, boolean silent) {
        if (activity.settings.loginTicket == null)
            return;

        try {
            sendRequest("/api/account/RemoveFriend", "Game=Nebulous&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8") + "&FriendAccountID=" + friendAccountId, false, json -> AccountApi.this.reportErrorUnlessQuiet(silent, json));
        } catch (Exception e) {
            if (!silent)
                activity.pendingEvents.broadcastText("Failed to remove friend: " + e.getMessage());
            Logger.logException(Level.SEVERE, e.getMessage(), e);
        }
    }



    public void updateXpBoostSetting(boolean enabled, final SettingsCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("xpBoostEnabled", enabled);
        postRequest("UpdateSettings", params, 1, true, false, json -> dispatchXpBoost(callback, json));
    }



    public void getArenaTokenStatus(String ticket, arena.GameMode arenaInfo, final EntryStatusListener listener) {
        try {
            sendRequest("/api/account/GetArenaTokenStatus", "Game=Nebulous&Ticket=" + URLEncoder.encode(ticket, "UTF-8"), 1, false, json -> AccountApi.this.parseEntryStatus(listener, arenaInfo, json));
        } catch (Exception e) {
            activity.pendingEvents.broadcastText("Failed to get arena status. " + e.getMessage());
            Logger.logException(Level.SEVERE, e.getMessage(), e);
        }
    }



    public void removeSkinFromCommunity(final int skinID, final SignalCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("customSkinID", skinID);
        postRequest("RemoveSkinFromCommunity", params, 1, true, false, json -> AccountApi.invokeSignalCallback(callback, json));
    }



    public void uploadSkin(final WebpBitmap.ItemType type, final int group, final String zero, final boolean one, final UploadListener two) {
        if (activity.settings.loginTicket == null)
            return;

        try {
            String zero_ = activity.settings.currentFBToken;
            sendRequest("/api/account/UploadSkin", "Game=Nebulous&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8")
                    + "&Type=" + type + "&Index=" + group + "&IsCommunity=" + one + "&FirebaseToken="
                    + URLEncoder.encode(zero_, "UTF-8") + "&Data=" + URLEncoder.encode(zero, "UTF-8"), false, json -> AccountApi.this.handleSkinUpload(type, group, zero_, two, json));
        } catch (Exception e) {
            activity.pendingEvents.broadcastText("Failed to UploadSkin: " + e.getMessage());
            Logger.logException(Level.SEVERE, e.getMessage(), e);
        }
    }



    public void getClanBans(final CheckInCallback callback) {
        if (activity.settings.loginTicket == null)
            return;

        try {
            sendRequest("/api/account/GetClanBans", "Game=Nebulous&Version=1101&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8"), false, json -> AccountApi.this.parseClanBans(callback, json));
        } catch (Exception e) {
            activity.pendingEvents.broadcastText("Failed to get clanbans: " + e.getMessage());
            Logger.logException(Level.SEVERE, e.getMessage(), e);
        }
    }



    public void removeTeamMember(int teamId, int accountId) {
        if (activity.settings.loginTicket == null)
            return;

        try {
            sendRequest("/api/account/RemoveTeamMember", "Game=Nebulous&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8") + "&TeamID=" + teamId + "&AccountID=" + accountId, false, json -> AccountApi.this.reportErrorWithoutDetail(json));
        } catch (Exception e) {
            activity.pendingEvents.broadcastText("Failed to remove friend: " + e.getMessage());
            Logger.logException(Level.SEVERE, e.getMessage(), e);
        }
    }



    public void getClanAudit(final AuditListener listener, int eventFilter, String message) {
        if (activity.settings.loginTicket == null)
            return;

        try {
            sendRequest("/api/account/GetClanAudit", "Game=Nebulous&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8") + "&aidFilter=" + eventFilter
                    + "&eventFilter=" + message, false, json -> AccountApi.this.parseClanHistory(listener, json));
        } catch (Exception e) {
            activity.pendingEvents.broadcastText("Failed to request clan history: " + e.getMessage());
            Logger.logException(Level.SEVERE, e.getMessage(), e);
        }
    }



    public void reportPlayer(int accountId, ReportReason abuse, long gameId, String gameServerUrl, String error) {
        if (activity.settings.loginTicket == null)
            return;

        try {
            sendRequest("/api/account/Report", "Game=Nebulous&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8") + "&AccountID=" + accountId +
                    "&ReportType=" + abuse.toString() + "&AuxData=" + gameId +
                    "&Message=" + URLEncoder.encode(gameServerUrl, "UTF-8"), false, json -> AccountApi.this.handleReportResult(error, json));
        } catch (Exception e) {
            activity.pendingEvents.broadcastText("Failed to report: " + e.getMessage());
            Logger.logException(Level.SEVERE, e.getMessage(), e);
        }
    }



    private static void handleEmptyResponse(JSONObject json) {
    }



    private static void handleEmptyAck(JSONObject json) {
    }



    private static void onClanAllyRemoved(JSONObject json) {
    }



    private static void onClanEnemyRemoved(JSONObject json) {
    }



    private static class BitmapDownloadTask extends AsyncTask<Void, Void, Bitmap> {
        private BitmapResultListener listener;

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
                options.inSampleSize = 1;
                options.inScaled = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inMutable = false;
                BitmapCache.requestCount.incrementAndGet();
                URLConnection conn = url.openConnection();
                conn.setConnectTimeout(5 * 1000);
                conn.setReadTimeout(5 * 1000);
                InputStream is = conn.getInputStream();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                    return BitmapFactory.decodeStream(is, null, options);
                return WebpBitmap.decodeWebp(StreamUtil.readAll(is));
            } catch (Exception e) {
                BitmapCache.completedCount.incrementAndGet();
                Logger.logException(Level.SEVERE, e.getMessage(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bmp) {
            Logger.log(Level.INFO, "GotSkin " + index + (bmp != null ? " SUCCESS" : " FAILED"));
            listener.onBitmapResult(index, bmp);
        }
    }

    
    private void handlePurchaseActivation(String receipt, String pProductId, int pAmount, JSONObject toPostedCallback)
    {
        if (toPostedCallback == null)
          return;
        
        try
        {
            
            if (toPostedCallback.has("Error") && !toPostedCallback.isNull("Error"))
            {
                String errMsg = toPostedCallback.getString("Error");

                activity.pendingEvents.broadcastTextWithFlag(errMsg, true);

                if (toPostedCallback.has("ForceConsume"))
                {
                    boolean bForceConsume = toPostedCallback.getBoolean("ForceConsume");
                        
                    if (bForceConsume)
                        activity.connectivityWatcher.consumeItem(receipt, pProductId);
                    
                }
          
            }
            else
            {
                
                activity.connectivityWatcher.consumeItem(receipt, pProductId);
                activity.pendingEvents.broadcastIntValue(pProductId, pAmount);

            }
        
            
        }
        catch (Exception e)
        {
            activity.pendingEvents.broadcastTextWithFlag("Failed to activate purchases: " + e.getMessage(), true);
        }
    }

    
    private static void invokeIntCallback(IntCallback pCallback, int param, JSONObject toPostedCallback)
    {
        pCallback.onIntResult(param);
    }

    
    public static byte[] readByteArray(JSONObject toPostedCallback, String key) throws JSONException
    {
        byte[] color;
        
        if (toPostedCallback.has(key))
        {
            JSONArray jsonColors = toPostedCallback.getJSONArray(key);
            color = new byte[jsonColors.length()];
            for (int i = 0; i < jsonColors.length(); i++)
                color[i] = (byte)jsonColors.getInt(i);
        }
        else
            color = new byte[0];
        
        return color;
        
    }

    
    private static Theme[] readEnumArray(JSONObject toPostedCallback, String key) throws JSONException
    {
        Theme[] themes;
             
        if (toPostedCallback.has(key))
        {
            JSONArray jsonThemes = toPostedCallback.getJSONArray(key);
            themes = new Theme[jsonThemes.length()];
            for (int i = 0; i < jsonThemes.length(); i++)
                themes[i] = Theme.fromId((byte)jsonThemes.getInt(i));
        }
        else
            themes = new Theme[0];
        
        return themes;
    }

    
    private static void invokeActionCallback(ActionCallback pCallback, JSONObject toPostedCallback)
    {
        pCallback.onDone();
    }

    private static void parseDuelHistory(ClanWarHistoryCallback callback, JSONObject response) throws JSONException {
        JSONArray items = response.getJSONArray("Items");

        ArrayList<Comment> list = new ArrayList<>();

        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            Comment entry = new Comment();
            entry.id = item.getInt("idA");
            entry.title = app.util.DisplayUtils.colorizeText(item.getString("nameA"), readByteArray(item, "nameAColors"), false, false);
            entry.rank = item.getInt("idB");
            entry.subtitle = app.util.DisplayUtils.colorizeText(item.getString("nameB"), readByteArray(item, "nameBColors"), false, false);
            entry.icon = ClanWarResult.valueOf(item.getString("Result"));
            entry.createdAt = app.util.DateParser.parse(item.getString("LoggedUtc"));
            list.add(entry);
        }
        callback.onHistoryLoaded(list);
    }

    private static void parseAcceptedResponse(ActionCallback2 acceptCallback, JSONObject response) throws JSONException {
        if (response.getBoolean("Accepted")) {
            acceptCallback.onAccepted();
        }
    }

    private void sendRequest(String req, String body, boolean allow_duplicate_requests, final JsonCallback callback) {
        sendRequest(req, body, 0, allow_duplicate_requests, callback);
    }

    private void sendRequestWithRetries(String req, String body, int retries, boolean allow_duplicate_requests, final JsonCallback callback) {
        sendRequest(req, body, retries, allow_duplicate_requests, callback);
    }

    
    private void handleFriendRequest(JSONObject toPostedCallback)
    {
        if (toPostedCallback == null)
           return;
        
        try
        {
        
           if (toPostedCallback.has("Error") && !toPostedCallback.isNull("Error"))
           {
                 String errMsg = toPostedCallback.getString("Error");
                 activity.pendingEvents.broadcastTextWithFlag(errMsg, true);
           }
           else
           {
                 if (toPostedCallback.has("UnpairedRequest") && toPostedCallback.getBoolean("UnpairedRequest"))
                     activity.pendingEvents.broadcastTextWithFlag(activity.getString(R.string.Invitation_Sent), true);
                 else
                     activity.pendingEvents.broadcastTextWithFlag(activity.getString(R.string.Friend_Added_), true);
           }
        
        }
        catch (Exception e)
        {
            activity.pendingEvents.broadcastTextWithFlag("Unknown Error.", true);

        }
    }

    
    private void reportErrorQuietly(JSONObject toPostedCallback)
    {
        try
        {
            if (toPostedCallback == null)
                return;
            
            if (toPostedCallback.has("Error") && !toPostedCallback.isNull("Error"))
                activity.pendingEvents.broadcastTextWithFlag(toPostedCallback.getString("Error"), true);
            
        }
        catch (Exception e)
        {
            activity.pendingEvents.broadcastTextWithFlag("Unknown Error.", true);

        }
    }

    
    private void reportErrorUnlessMuted(boolean bSuppressErrorDisplay, JSONObject toPostedCallback)
    {
        try
        {
            if (toPostedCallback == null)
                return;
            
            if (toPostedCallback.has("Error") && !toPostedCallback.isNull("Error") 
                && !bSuppressErrorDisplay)
            {
                activity.pendingEvents.broadcastTextWithFlag(toPostedCallback.getString("Error"), true);
            }

        }
        catch (Exception e)
        {
            if (!bSuppressErrorDisplay)
                activity.pendingEvents.broadcastTextWithFlag("Unknown Error.", true);

        }
    }

    
    private static void invokeSignalCallback(SignalCallback pCallback, JSONObject toPostedCallback)
    {
        pCallback.onComplete();
    }

    private void handleCoinPurchase(ResultCallback pCallback, JSONObject toPostedCallback)
    {

        try
        {
            
            if (toPostedCallback == null)
            {
                activity.pendingEvents.broadcastTextWithFlag(activity.getString(R.string.Account_server_unavailable__Please_try_again_later_), true);
                pCallback.onResult(false, "", 0);
            }
            else
            {
                
                if (toPostedCallback.has("Error") && !toPostedCallback.isNull("Error"))
                {
                    String errMsg = toPostedCallback.getString("Error");

                    activity.pendingEvents.broadcastTextWithFlag(errMsg, true);
                    pCallback.onResult(false, "", 0);
                    
                }
                else
                {
                    
                    String itemType = toPostedCallback.getString("ItemType");
                    int itemId = toPostedCallback.getInt("ItemID");
                    int coinsSpent = toPostedCallback.getInt("CoinsSpent");
                    long coins = toPostedCallback.getLong("Coins");
                    activity.lastSentTime.set(coins);
                    long clanCoins = toPostedCallback.getLong("ClanCoins");
                    activity.lastReceivedTime.set(clanCoins);

                    client.onItemPurchased(itemType + "_" + itemId, coinsSpent);
                    pCallback.onResult(true, itemType, itemId);
                    
                }
            }
            
        }
        catch (Exception e)
        {
            pCallback.onResult(false, "", 0);
            activity.pendingEvents.broadcastText("Failed to make coin purchase: " + e.getMessage());
        }

    }

    
    private void handleClanInfo(JSONObject toPostedCallback)
    {
        
        if (toPostedCallback == null)
           return;
        
        try
        {
            
            if (toPostedCallback.has("Error") && !toPostedCallback.isNull("Error"))
            {    
                String errMsg = toPostedCallback.getString("Error");
                activity.pendingEvents.broadcastTextWithFlag(errMsg, true);
            }
            else
            {    
                
                String clanName = toPostedCallback.getString("ClanName");
                int clanId = toPostedCallback.getInt("clanID");
                byte[] clanColors = readByteArray(toPostedCallback, "ClanColors");
                
                Rank clanRole = Rank.INVALID;
                
                try{clanRole = Rank.fromName(toPostedCallback.getString("ClanRole"));}catch(IllegalArgumentException iae){}
                
                activity.settings.clanRole = clanRole;
                
                if (clanRole == Rank.INVALID)
                    activity.settings.clanName = null;
                else
                    activity.settings.clanName = clanName;
                activity.settings.setClanColors(clanColors);
                
                activity.pendingEvents.broadcastData(activity.settings.clanName, activity.settings.clanColors, activity.settings.clanRole, clanId);

            }
        
        }
        catch (Exception e)
        {
            activity.pendingEvents.broadcastTextWithFlag("Unknown Error.", true);

        }
    }

   
    private void handleAchievementStats(AchievementCallback pCallback, JSONObject toPostedCallback)
    {
   
        Map<Integer, Float> stats = new ConcurrentHashMap<>();
        Map<Integer, Date> dates = new ConcurrentHashMap<>();
        
        if (toPostedCallback != null)
        {
        
            try
            {
                
               JSONArray jsonStats = toPostedCallback.getJSONArray("AchievementStats");

               for (int x = 0; x < jsonStats.length(); x++)
               {
                   
                  JSONObject jsonStat = jsonStats.getJSONObject(x);
                  
                  Integer achievementId = (Integer)jsonStat.getInt("AchievementType");
                  
                  stats.put(achievementId, (float)jsonStat.getDouble("PercentAchieved"));
                  
                  Date dt = DateParser.parse(jsonStat.getString("DateAchieved"));
                  
                  if (dt != null)
                     dates.put(achievementId, dt);
               
               }
               
               Set<ItemCount> trophies = new HashSet<>();
               
               JSONArray jsonTrophies = toPostedCallback.getJSONArray("Trophies");
               
               for (int x = 0; x < jsonTrophies.length(); x++)
               {
                JSONObject jsonTrophyItem = jsonTrophies.getJSONObject(x);
               
                ItemCount item = ItemCount.fromJson(jsonTrophyItem);
                trophies.add(item);
                
               }
               
               pCallback.onStatsLoaded(stats, dates, trophies);

            }
            catch (Exception e)
            {
                activity.pendingEvents.broadcastTextWithFlag("Failed to parse achievement stats result." + e.getMessage(), true);
                Logger.log(Level.SEVERE, e.getMessage(), e);
            }
        } 
    }

    
    private void reportErrorOnly(JSONObject toPostedCallback)
    {
        try
        {
            if (toPostedCallback == null)
                return;
            
            if (toPostedCallback.has("Error") && !toPostedCallback.isNull("Error"))
                activity.pendingEvents.broadcastTextWithFlag(toPostedCallback.getString("Error"), true);
             
        }
        catch (Exception e)
        {
            activity.pendingEvents.broadcastTextWithFlag("Unknown Error.", true);

        }
    }

    
    private void handleArenaLeaderboard(DataListener pCallback, JSONObject toPostedCallback)
    {
        
        if (toPostedCallback == null)
            return;
        
        String errorDetail = "";
        
        try
        {
            
            if (toPostedCallback.has("Error") && !toPostedCallback.isNull("Error"))
                errorDetail = toPostedCallback.getString("Error");

            JSONArray jsonPlayers = toPostedCallback.getJSONArray("Items");
            int startIndex = toPostedCallback.getInt("StartIndex") + 1;
            
            List<ArenaEntry> players = new ArrayList<>();
            
            for (int i = 0; i<jsonPlayers.length(); i++)
            {
               JSONObject jsonPlayer = jsonPlayers.getJSONObject(i);
               JSONArray jsonNameColors = jsonPlayer.getJSONArray("NameColors");
               byte[] namecolors = new byte[jsonNameColors.length()];
               for (int j = 0;j < jsonNameColors.length(); j++)
                   namecolors[j] = (byte)jsonNameColors.getInt(j);
               
               int mmr = 0;
               if (jsonPlayer.has("MMR") && !jsonPlayer.isNull("MMR"))
                 mmr = jsonPlayer.getInt("MMR");
               
               ArenaEntry p = new ArenaEntry(DisplayUtils.getColoredText(jsonPlayer.getString("Name"), namecolors, false),
                   startIndex + i, jsonPlayer.getInt("Wins"), jsonPlayer.getInt("Losses"), jsonPlayer.getInt("Draws"), 
                   (jsonPlayer.has("AccountID") ? jsonPlayer.getInt("AccountID") : -1), mmr);
                     
               players.add(p);
              
            }
            
            pCallback.onMails(players);
           
        }
        catch (Exception e)
        {
            activity.pendingEvents.broadcastTextWithFlag("Failed to parse RequestArenaLB. " + errorDetail+ " " + e.getMessage(), true);
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    private void parseStatsResult(app.game.GameMode gameMode, int result, GameListener listener, JSONObject item) {
        boolean success = false;
        if (item != null) {
            app.game.MatchStats stats = new app.game.MatchStats();
            PlayerRecord clanInfo = new PlayerRecord();

            try {
                String name = item.getString("AccountName");
                byte[] colors = parseAccountColors(item);
                int yearsPlayed = 0;
                if (item.has("yearsPlayed")) {
                    yearsPlayed = item.getInt("yearsPlayed");
                }

                clanInfo.name = item.getString("ClanName");
                clanInfo.data = readByteArray(item, "ClanColors");
                try {
                    clanInfo.rank = app.game.Rank.fromName(item.getString("ClanRole"));
                } catch (Exception e) {
                    clanInfo.rank = app.game.Rank.INVALID;
                    Logger.log(Level.SEVERE, e.getMessage(), e);
                }

                stats.mode = gameMode;
                stats.totalDistance = item.getLong("DotsEaten");
                stats.totalJumps = item.getInt("BlobsEaten");
                stats.totalBlocks = item.getInt("BlobsLost");
                stats.maxCombo = item.getInt("BiggestBlob");
                stats.totalEnergy = item.getLong("MassGained");
                stats.totalTime = item.getLong("MassEjected");
                stats.ringsCaptured = item.getInt("EjectCount");
                stats.goalsScored = item.getInt("SplitCount");
                stats.meanScore = item.getInt("AverageScore");
                stats.maxStreak = item.getInt("HighestScore");
                stats.sampleCount = item.getInt("TimesRestarted");
                stats.longestSpan = item.getLong("LongestLifeMS");
                stats.firstBloods = item.getInt("GamesWon");
                stats.doubleKills = item.getInt("ArenasWon");
                stats.tripleKills = item.getInt("CWsWon");
                stats.aces = item.getInt("MatchesWon");
                stats.wins = item.has("ChallengesWon") ? item.getInt("ChallengesWon") : 0;
                stats.totalDamage = item.getLong("XP");
                stats.peakDamage = item.getInt("MaxPlasmaChain");
                stats.totalRespawns = item.getInt("CoinsCollected");
                stats.orbs = item.getInt("SMBHCollidedCount");
                stats.flagsCaptured = item.getInt("SMBHEatenCount");
                stats.gems = item.getInt("BHCollidedCount");
                stats.coins = item.getInt("TBHCollidedCount");
                stats.tokens = item.getInt("TimesTeleported");
                stats.medals = item.getInt("PowerupsUsed");
                stats.badges = item.has("TrickCount") ? item.getInt("TrickCount") : 0;
                stats.stars = item.has("Accolades") ? item.getInt("Accolades") : 0;
                String errorMessage = (item.has("Error") && !item.isNull("Error")) ? item.getString("Error") : null;

                if (item.has("SpecialObjects")) {
                    JSONArray specialObjects = item.getJSONArray("SpecialObjects");
                    for (int j = 0; j < specialObjects.length(); j++) {
                        JSONObject jsonSpecial = specialObjects.getJSONObject(j);
                        String type = jsonSpecial.getString("Type");
                        Integer count = jsonSpecial.getInt("Count");
                        if (type == null)
                            continue;
                        if (type.equals("Pumpkins"))
                            stats.totalKills = count;
                        else if (type.equals("Leaves"))
                            stats.totalDeaths = count;
                        else if (type.equals("Presents"))
                            stats.totalAssists = count;
                        else if (type.equals("Snowflakes"))
                            stats.totalBounces = count;
                        else if (type.equals("Beads"))
                            stats.totalPickups = count;
                        else if (type.equals("Eggs"))
                            stats.totalBoosts = count;
                        else if (type.equals("Drops"))
                            stats.totalShields = count;
                        else if (type.equals("Nebulas"))
                            stats.totalWarps = count;
                        else if (type.equals("Candies"))
                            stats.totalBombs = count;
                        else if (type.equals("Suns"))
                            stats.totalShots = count;
                        else if (type.equals("Moons"))
                            stats.totalHits = count;
                        else if (type.equals("Notes"))
                            stats.totalMisses = count;
                    }
                }

                JSONArray achievementsEarned = item.getJSONArray("AchievementsEarned");
                for (int i = 0; i < achievementsEarned.length(); i++) {
                    app.game.ShopItem si = app.game.ShopItem.itemsByCode.get((short) achievementsEarned.getInt(i));
                    if (si != null)
                        stats.uniqueTargets.add(si);
                }

                Set<app.game.Avatar> purchasedAvatars = new HashSet<>();
                Set<app.game.EjectType> purchasedEjectSkins = new HashSet<>();
                Map<Byte, app.game.Pet> purchasedPets = new HashMap<>();
                Set<app.game.Hat> purchasedHats = new HashSet<>();
                Set<app.game.ParticleType> purchasedParticles = new HashSet<>();
                Set<app.game.Halo> purchasedHalos = new HashSet<>();
                Set<Integer> validCustomSkinIDs = new HashSet<>();
                Set<Integer> validCustomPetSkinIDs = new HashSet<>();
                Set<Integer> validCustomParticleIDs = new HashSet<>();
                int xpMultiplier = 1;
                int xpMultiplierDurationR = 0;
                int plasmaBoost = 1;
                int plasmaBoostDurationR = 0;
                boolean purchasedSkinMap = false;
                boolean purchasedSecondPet = false;
                boolean unlockedMultiskin = false;
                if (item.has("CurrentCoins")) {
                    // Coins are only taken over for the player's own account
                    if (result == getAccountId()) {
                        long curCoins = item.getLong("CurrentCoins");
                        activity.lastSentTime.set(curCoins);
                    }

                    JSONArray jsonPurchasedAvatars = item.getJSONArray("PurchasedAvatars");
                    for (int i = 0; i < jsonPurchasedAvatars.length(); i++) {
                        int a = jsonPurchasedAvatars.getInt(i);
                        if ((a < 0) || (a >= app.game.Avatar.ALL.length))
                            continue;

                        purchasedAvatars.add(app.game.Avatar.ALL[a]);
                    }
                    JSONArray jsonPurchasedEjectSkins = item.getJSONArray("PurchasedEjectSkins");
                    for (int i = 0; i < jsonPurchasedEjectSkins.length(); i++) {
                        purchasedEjectSkins.add(app.game.EjectType.fromId(jsonPurchasedEjectSkins.getInt(i)));
                    }
                    JSONArray jsonPurchasedPets = item.getJSONArray("PurchasedPets");
                    for (int i = 0; i < jsonPurchasedPets.length(); i++) {
                        JSONObject pet = jsonPurchasedPets.getJSONObject(i);
                        app.game.Pet p = app.game.Pet.withLong((byte) pet.getInt("ID"), pet.getLong("XP"));
                        purchasedPets.put(p.id, p);
                    }
                    JSONArray jsonPurchasedHats = item.getJSONArray("PurchasedHats");
                    for (int i = 0; i < jsonPurchasedHats.length(); i++) {
                        purchasedHats.add(app.game.Hat.fromIndex(jsonPurchasedHats.getInt(i)));
                    }
                    JSONArray jsonPurchasedParticles = item.getJSONArray("PurchasedParticles");
                    for (int i = 0; i < jsonPurchasedParticles.length(); i++) {
                        purchasedParticles.add(app.game.ParticleType.fromId(jsonPurchasedParticles.getInt(i)));
                    }
                    JSONArray jsonPurchasedHalos = item.getJSONArray("PurchasedHalos");
                    for (int i = 0; i < jsonPurchasedHalos.length(); i++) {
                        purchasedHalos.add(app.game.Halo.fromIndex(jsonPurchasedHalos.getInt(i)));
                    }
                    JSONArray validCustomSkinIDsArray = item.getJSONArray("ValidCustomSkinIDs");
                    for (int i = 0; i < validCustomSkinIDsArray.length(); i++) {
                        validCustomSkinIDs.add(validCustomSkinIDsArray.getInt(i));
                    }
                    JSONArray jsonValidCustomPetSkinIDs = item.getJSONArray("ValidCustomPetSkinIDs");
                    for (int i = 0; i < jsonValidCustomPetSkinIDs.length(); i++) {
                        validCustomPetSkinIDs.add(jsonValidCustomPetSkinIDs.getInt(i));
                    }
                    JSONArray validCustomParticleIDsArray = item.getJSONArray("ValidCustomParticleIDs");
                    for (int i = 0; i < validCustomParticleIDsArray.length(); i++) {
                        validCustomParticleIDs.add(validCustomParticleIDsArray.getInt(i));
                    }

                    purchasedSkinMap = item.getBoolean("PurchasedSkinMap");
                    purchasedSecondPet = item.has("purchasedSecondPet") && item.getBoolean("purchasedSecondPet");
                    unlockedMultiskin = item.has("unlockedMultiskin") && item.getBoolean("unlockedMultiskin");
                    xpMultiplier = item.getInt("XPMultiplier");
                    xpMultiplierDurationR = item.getInt("XPMultiplierDurationRemainingS");
                    plasmaBoost = item.getInt("PlasmaBoost");
                    plasmaBoostDurationR = item.getInt("PlasmaBoostDurationRemainingS");
                }

                stats.dirty = true;
                listener.onSettingsUpdate(stats, clanInfo, purchasedAvatars, errorMessage, name, colors,
                        xpMultiplier, app.game.TimeUtil.toMillis(System.nanoTime()) + (xpMultiplierDurationR * 1000L), plasmaBoost, app.game.TimeUtil.toMillis(System.nanoTime()) + (plasmaBoostDurationR * 1000L),
                        purchasedSkinMap, purchasedEjectSkins, true, validCustomSkinIDs, purchasedPets, purchasedHats, purchasedParticles, purchasedHalos, validCustomPetSkinIDs, purchasedSecondPet, validCustomParticleIDs, yearsPlayed, unlockedMultiskin);
                success = true;
            } catch (Exception e) {
                activity.pendingEvents.broadcastTextWithFlag("Failed to parse stats result." + e.getMessage(), true);
                Logger.log(Level.SEVERE, e.getMessage(), e);
                success = false;
            }
        }
        if (!success) {
            listener.onTextMessage("Stats could not be loaded", false, null);
        }
    }

    private void parseClanJoinRequests(ClanJoinRequestsCallback callback, JSONObject response) {
        if (response != null) {
            try {
                JSONArray clanJoinRequests = response.getJSONArray("ClanJoinRequests");
                ArrayList<TextStyle> fis = new ArrayList<>();

                for (int i = 0; i < clanJoinRequests.length(); i++) {
                    JSONObject joinRequest = clanJoinRequests.getJSONObject(i);
                    TextStyle fi = new TextStyle();
                    fi.text = app.util.DisplayUtils.getColoredText(joinRequest.getString("Name"), (readByteArray(joinRequest, "NameColors")), false);
                    fi.lineLimit = joinRequest.getInt("AID");
                    fi.expiry = (joinRequest.has("XP") ? joinRequest.getLong("XP") : -1);
                    fis.add(fi);
                }
                callback.onArrayLoaded(fis);
            } catch (Exception e) {
                activity.pendingEvents.broadcastTextWithFlag("Failed to get clan invites.", true);
            }
        }
    }

    private void parseDailyQuestDetails(DailyQuestCallback callback, JSONObject jsonResponse) {
        if (jsonResponse != null) {
            try {
                if (jsonResponse.has("Error") && !jsonResponse.isNull("Error")) {
                    activity.pendingEvents.broadcastTextWithFlag(jsonResponse.getString("Error"), true);
                    return;
                }

                app.game.WinCondition quest = app.game.WinCondition.BY_ID.get((byte) jsonResponse.getInt("DQ"));
                if (quest == null)
                    quest = app.game.WinCondition.NONE;
                boolean done = jsonResponse.getBoolean("DQDone");
                int resetsRemaining = jsonResponse.getInt("DQResetsRemaining");
                long curCoins = jsonResponse.getLong("Coins");
                int resetPrice = jsonResponse.getInt("DQResetPrice");
                int randomizePrice = jsonResponse.getInt("DQRandomizePrice");
                activity.lastSentTime.set(curCoins);
                callback.onDailyQuest(quest, done, resetsRemaining, curCoins, resetPrice, randomizePrice);
            } catch (Exception e) {
                activity.pendingEvents.broadcastTextWithFlag("Failed to parse daily quest details. " + e.getMessage(), true);
                Logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }

    private void parseClanMembers(ClanMemberPageCallback callback, JSONObject response) {
        if (response != null) {
            try {
                if (response.has("Error") && !response.isNull("Error")) {
                    String message = response.getString("Error");
                    activity.pendingEvents.broadcastTextWithFlag(message, true);
                    if (message.equals("You are not in the clan.")) {
                        activity.settings.clanRole = app.game.Rank.INVALID;
                        activity.settings.clanName = null;
                        activity.pendingEvents.broadcastUpdate();
                    }
                } else {
                    String clanName = response.getString("ClanName");
                    byte[] clanColors = readByteArray(response, "ClanColors");
                    JSONArray clanMembers = response.getJSONArray("ClanMembers");

                    ArrayList<app.game.ServerListing> list = new ArrayList<>();
                    for (int i = 0; i < clanMembers.length(); i++) {
                        JSONObject serverInfo = clanMembers.getJSONObject(i);
                        app.game.ServerListing sl = new app.game.ServerListing();
                        sl.serverId = serverInfo.getInt("Id");
                        sl.setName(app.util.DisplayUtils.getColoredText(serverInfo.getString("Name"), parseAccountColors(serverInfo), false));
                        sl.createdAt = app.util.DateParser.parse(serverInfo.getString("LastPlayedUtc"));
                        sl.expiresAt = serverInfo.has("joinedClanUtc") ? app.util.DateParser.parse(serverInfo.getString("joinedClanUtc")) : null;
                        sl.timestamp = serverInfo.getLong("XP");
                        sl.address = clanName;
                        sl.rawData = clanColors;
                        try {
                            sl.connectionState = app.game.Rank.fromName(serverInfo.getString("Role"));
                        } catch (Exception e) {
                            sl.connectionState = app.game.Rank.INVALID;
                        }
                        // Missing permission flags default to allowed for clan wars, denied otherwise
                        sl.hidden = !serverInfo.has("CanJoinClanWar") || serverInfo.getBoolean("CanJoinClanWar");
                        sl.locked = !serverInfo.has("CanStartClanWar") || serverInfo.getBoolean("CanStartClanWar");
                        sl.premium = serverInfo.has("CanUploadClanSkin") && serverInfo.getBoolean("CanUploadClanSkin");
                        sl.banned = serverInfo.has("CanSetMOTD") && serverInfo.getBoolean("CanSetMOTD");
                        if (serverInfo.has("BFF"))
                            sl.busy = serverInfo.getBoolean("BFF");

                        list.add(sl);
                    }

                    callback.onIndexedListLoaded(list, response.getInt("totalMembers"));
                }
            } catch (Exception e) {
                activity.pendingEvents.broadcastTextWithFlag("Failed to get clan members.", true);
            }
        }
    }

    private void handleInviteSent(JSONObject response) {
        if (response != null) {
            try {
                if (response.has("Error") && !response.isNull("Error")) {
                    activity.pendingEvents.broadcastTextWithFlag(response.getString("Error"), true);
                } else {
                    activity.pendingEvents.broadcastTextWithFlag(activity.getString(R.string.Invitation_Sent), true);
                }
            } catch (Exception e) {
                activity.pendingEvents.broadcastTextWithFlag("Unknown Error.", true);
            }
        }
    }

    private void parseClanInvitations(ArrayListener2 callback, JSONObject json) {
        if (json != null) {
            try {
                JSONArray invites = json.getJSONArray("ClanInvites");
                ArrayList<ImageData> fis = new ArrayList<>();

                for (int i = 0; i < invites.length(); i++) {
                    JSONObject invite = invites.getJSONObject(i);
                    ImageData fi = new ImageData();
                    fi.text = invite.getString("Name");
                    fi.data = readByteArray(invite, "ClanColors");
                    fis.add(fi);
                }

                callback.onArray2Loaded(fis);
            } catch (Exception e) {
                activity.pendingEvents.broadcastTextWithFlag("Failed to get clan invites.", true);
            }
        }
    }

    private void parseClanInvitationsList(ClanInvitationsCallback callback, JSONObject response) {
        if (response != null) {
            try {
                if (response.has("Error") && !response.isNull("Error")) {
                    String message = response.getString("Error");
                    activity.pendingEvents.broadcastTextWithFlag(message, true);
                    if (message.equals("You are not in the clan.")) {
                        activity.settings.clanRole = app.game.Rank.INVALID;
                        activity.settings.clanName = null;
                        activity.pendingEvents.broadcastUpdate();
                    }
                } else {
                    JSONArray clanInvites = response.getJSONArray("ClanInvites");

                    List<RankEntry> list = new ArrayList<>();
                    for (int i = 0; i < clanInvites.length(); i++) {
                        JSONObject invite = clanInvites.getJSONObject(i);
                        RankEntry ce = new RankEntry();
                        ce.rank = invite.getInt("InviterAID");
                        ce.name = invite.getString("InviterName");
                        ce.score = invite.getInt("InviteeAID");
                        ce.tag = invite.getString("InviteeName");
                        list.add(ce);
                    }

                    callback.onInvitesLoaded(list);
                }
            } catch (Exception e) {
                activity.pendingEvents.broadcastTextWithFlag("Failed to get clan members.", true);
            }
        }
    }

    
    private void handleAlertsResult(IntPairListener pCallback, JSONObject toPostedCallback)
    {

         if (toPostedCallback == null)
             return;
         
         try
         {
            if (toPostedCallback.has("Error") && !toPostedCallback.isNull("Error"))
            {
                toPostedCallback.getString("Error");
            }
            
            int checkinReward = 0;
            if (toPostedCallback.has("CheckinReward") && !toPostedCallback.isNull("CheckinReward"))
                checkinReward = toPostedCallback.getInt("CheckinReward");
            
            int videosRemaining = 0;
            if (toPostedCallback.has("RewardVideosRemaining") && !toPostedCallback.isNull("RewardVideosRemaining"))
              videosRemaining = toPostedCallback.getInt("RewardVideosRemaining");
            
            long coins = toPostedCallback.getLong("Coins");
            activity.lastSentTime.set(coins);

            pCallback.onPair(checkinReward, videosRemaining);

        }
        catch (Exception e)
        {
            activity.pendingEvents.broadcastTextWithFlag("Failed to parse alerts result." + e.getMessage(), true);
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    
    private void handleAccountStatus(SettingsListener pCallback, JSONObject toPostedCallback)
    {
        if (toPostedCallback == null)
            return;
        
        try
        {
            
           boolean friendRequests = toPostedCallback.getBoolean("HasFriendRequests");
           boolean clanInvites = toPostedCallback.getBoolean("HasClanInvites");
           String clanName = toPostedCallback.getString("ClanName");
           
           byte[] clanColors = readByteArray(toPostedCallback, "ClanColors");
           
           boolean showRateRequest = false;

           if (toPostedCallback.has("ShowRateRequest") && !toPostedCallback.isNull("ShowRateRequest"))
               showRateRequest = toPostedCallback.getBoolean("ShowRateRequest");
           
           Rank clanRole = Rank.INVALID;
           try{clanRole = Rank.fromName(toPostedCallback.getString("ClanRole"));}catch(IllegalArgumentException iae){}

           Rank oldClanRole = activity.settings.clanRole;
           activity.settings.clanRole = clanRole;
           
           if (clanRole == Rank.INVALID)
               activity.settings.clanName = null;
           else
               activity.settings.clanName = clanName;
           activity.settings.setClanColors(clanColors);
           
           String MOTD = null;
           if (toPostedCallback.has("MOTD") && !toPostedCallback.isNull("MOTD"))
               MOTD = toPostedCallback.getString("MOTD");
           
           String serverMessage = null;
           if (toPostedCallback.has("ServerMessage") && !toPostedCallback.isNull("ServerMessage"))
               serverMessage = toPostedCallback.getString("ServerMessage");
           
           boolean newMail = false;
           if (toPostedCallback.has("NewMail"))
               newMail = toPostedCallback.getBoolean("NewMail");
           
           if (toPostedCallback.has("ServerMail"))
              activity.adController.serverMail = toPostedCallback.getBoolean("ServerMail");
           else
              activity.adController.serverMail = false;
           
            
           int daysSinceRegistration = -1;
           int additionalPlasmaYesterday = 0;
           if (toPostedCallback.has("birthday") && !toPostedCallback.isNull("birthday"))
           {
              daysSinceRegistration = toPostedCallback.getInt("birthday");
              additionalPlasmaYesterday = toPostedCallback.getInt("birthdayPlasma");
           }

           activity.lastSentTime.set(toPostedCallback.getLong("Coins"));
           
           boolean massBoostEnabled = toPostedCallback.has("massBoostEnabled") && toPostedCallback.getBoolean("massBoostEnabled");
           int pctMassBoost = toPostedCallback.getInt("MassBoost");
           int massBoostDurationS = toPostedCallback.getInt("MassBoostDurationS");
  
           boolean showHalloweenAd = toPostedCallback.has("ShowHalloweenAd") && toPostedCallback.getBoolean("ShowHalloweenAd");
           boolean showXMasAd = toPostedCallback.has("ShowXMasAd") && toPostedCallback.getBoolean("ShowXMasAd");
           boolean showVDayAd = toPostedCallback.has("ShowVDayAd") && toPostedCallback.getBoolean("ShowVDayAd");
           
           java.util.Date unbanUtc = null;
           if (toPostedCallback.has("BanUntilUtc") && !toPostedCallback.isNull("BanUntilUtc"))
                unbanUtc = DateParser.parse(toPostedCallback.getString("BanUntilUtc"));
           
           String banReason = null;
           if (toPostedCallback.has("banReason"))
               banReason = toPostedCallback.getString("banReason");
           
           if (oldClanRole != Rank.INVALID && clanRole == Rank.INVALID)
           {
               activity.pendingEvents.broadcastUpdate();
           }
  
           pCallback.onSettingsChanged(friendRequests, clanInvites, MOTD, serverMessage, showRateRequest, newMail, daysSinceRegistration, additionalPlasmaYesterday, 
           massBoostEnabled, pctMassBoost, massBoostDurationS, showHalloweenAd, showXMasAd, showVDayAd, unbanUtc, banReason);
           
            
        }
        catch (Exception e)
        {
            activity.pendingEvents.broadcastTextWithFlag("Failed to parse alerts result." + e.getMessage(), true);
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    
    private void handleDailyQuestDetails(DailyQuestCallback pCallback, JSONObject toPostedCallback)
    {
        try
        {
            
            if (toPostedCallback == null)
                return;
            
            if (toPostedCallback.has("Error") && !toPostedCallback.isNull("Error"))
                activity.pendingEvents.broadcastTextWithFlag(toPostedCallback.getString("Error"), true);
            else
            {
                WinCondition wc = WinCondition.BY_ID.get((byte)toPostedCallback.getInt("DQ"));   
                
                if (wc == null)
                    wc = WinCondition.NONE;
                
                boolean bCompleted = toPostedCallback.getBoolean("DQDone");
                int iResets = toPostedCallback.getInt("DQResetsRemaining");
                long iCoins = toPostedCallback.getLong("Coins");
                int iResetPrice = toPostedCallback.getInt("DQResetPrice");
                int iRandomizePrice = toPostedCallback.getInt("DQRandomizePrice");
                
                activity.lastSentTime.set(iCoins);
                
                pCallback.onDailyQuest(wc, bCompleted, iResets, iCoins, iResetPrice, iRandomizePrice);
                
            }
            
        }
        catch (Exception e)
        {
            activity.pendingEvents.broadcastTextWithFlag("Failed to parse daily quest details. " + e.getMessage(), true);
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
        
    }

    
    private void handleMailRead(MailCallback pCallback, JSONObject toPostedCallback)
    {
        if (toPostedCallback == null)
            return;
        
        try
        {
            if (toPostedCallback.has("Error") && !toPostedCallback.isNull("Error"))
            {
                String errMsg = toPostedCallback.getString("Error");
                activity.pendingEvents.broadcastTextWithFlag(errMsg, true);
            }
            else
            {
                JSONArray jsonToColors = toPostedCallback.getJSONArray("ToColors");
                byte[] toColors = new byte[jsonToColors.length()];
                for (int i = 0; i < jsonToColors.length(); i++)
                    toColors[i] = (byte)jsonToColors.getInt(i);
                
                JSONArray jsonFromColors = toPostedCallback.getJSONArray("FromColors");
                byte[] fromColors = new byte[jsonFromColors.length()];
                for (int i = 0; i < jsonFromColors.length(); i++)
                    fromColors[i] = (byte)jsonFromColors.getInt(i);
                
                long messageId = toPostedCallback.getLong("MsgID");
                int fromAccountId = toPostedCallback.getInt("FromAID");
                CharSequence fromName = DisplayUtils.getColoredText(toPostedCallback.getString("FromName"), fromColors, false);
                int toAccountId = toPostedCallback.getInt("ToAID");
                CharSequence toName = DisplayUtils.getColoredText(toPostedCallback.getString("ToName"), toColors, false);
                String subject = toPostedCallback.getString("Subject");
                boolean bIsNew = toPostedCallback.getBoolean("IsNew");
                java.util.Date timeSent = DateParser.parse(toPostedCallback.getString("TimeSent"));
                java.util.Date timeExpires = DateParser.parse(toPostedCallback.getString("TimeExpires"));

                ServerEntry messageToShow = new ServerEntry(messageId, fromAccountId, fromName, toAccountId, toName, 
                    subject, bIsNew, timeSent, timeExpires);
                
                
                String msgBody = toPostedCallback.getString("Message");
                msgBody = TimeUtil.formatMessage(msgBody);
                
                messageToShow.body = msgBody;

                if (messageToShow.fromId == 1 && msgBody.contains("Your custom skin was not approved. Here are the most common reasons for this. You must NOT upload:"))
                    messageToShow.body = activity.getString(R.string.skin_warning) + "\n\n\n" + msgBody;
                
                pCallback.onMailRead(messageToShow);

            }
        }
        catch (Exception e)
        {
            activity.pendingEvents.broadcastTextWithFlag("Failed to ReadMail: " + e.getMessage(), true);
        }
        
    }

    
    private void reportErrorSilently(JSONObject toPostedCallback)
    {
        try
        {
            if (toPostedCallback == null)
                return;
            
            if (toPostedCallback.has("Error") && !toPostedCallback.isNull("Error"))
                activity.pendingEvents.broadcastTextWithFlag(toPostedCallback.getString("Error"), true);
            
        }
        catch (Exception e)
        {
            activity.pendingEvents.broadcastTextWithFlag("Unknown Error.", true);

        }
    }

    
    private void reportErrorNoisily(JSONObject toPostedCallback)
    {
        try
        {
            if (toPostedCallback == null)
                return;
            
            if (toPostedCallback.has("Error") && !toPostedCallback.isNull("Error"))
                activity.pendingEvents.broadcastTextWithFlag(toPostedCallback.getString("Error"), true);
            
        }
        catch (Exception e)
        {
            activity.pendingEvents.broadcastTextWithFlag("Unknown Error.", true);

        }
    }

    
    private void reportErrorUnlessQuiet(boolean bSuppressErrorDisplay, JSONObject toPostedCallback)
    {
        
        try
        {
            if (toPostedCallback == null)
                return;
            
            if (toPostedCallback.has("Error") && !toPostedCallback.isNull("Error") 
              && !bSuppressErrorDisplay)
            {
                activity.pendingEvents.broadcastTextWithFlag(toPostedCallback.getString("Error"), true);
            }
            
        }
        catch (Exception e)
        {
            if (!bSuppressErrorDisplay)
                activity.pendingEvents.broadcastTextWithFlag("Unknown Error.", true);

        }
    }

    
    private void reportErrorWithoutDetail(JSONObject toPostedCallback)
    {
        try
        {
            if (toPostedCallback == null)
                return;
            
            if (toPostedCallback.has("Error") && !toPostedCallback.isNull("Error"))
                activity.pendingEvents.broadcastTextWithFlag(toPostedCallback.getString("Error"), true);

        }
        catch (Exception e)
        {
            activity.pendingEvents.broadcastTextWithFlag("Unknown Error.", true);

        }
    }

    
    private void handleReportResult(String msg, JSONObject toPostedCallback)
    {
        
        if (toPostedCallback == null)
            return;
        
        try
        {
            
            if (toPostedCallback.has("Error") && !toPostedCallback.isNull("Error"))
            {    
                String errMsg = toPostedCallback.getString("Error");
                activity.pendingEvents.broadcastTextWithFlag(errMsg, true);
            }
            else 
            {
              activity.pendingEvents.broadcastTextWithFlag(activity.getString(R.string.Reported) + ": " + msg, true);
            }
            
        }
        catch (Exception e)
        {
            activity.pendingEvents.broadcastTextWithFlag("Unknown Error.", true);

        }
    }

    private void parseArenaLeaderboard(DataListener callback, JSONObject response) {
        if (response != null) {
            String error = "";
            try {
                if (response.has("Error") && !response.isNull("Error")) {
                    error = response.getString("Error");
                }

                JSONArray items = response.getJSONArray("Items");
                int startRank = response.getInt("StartIndex") + 1;
                String yourGuild = null;
                if (response.has("CurrentTeamName")) {
                    yourGuild = response.getString("CurrentTeamName");
                }

                List<ArenaEntry2> list = new ArrayList<>();

                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    int mmr = 0;
                    if (item.has("MMR") && !item.isNull("MMR")) {
                        mmr = item.getInt("MMR");
                    }
                    list.add(new ArenaEntry2(item.getString("Name"), startRank + i, item.getInt("Wins"),
                            item.getInt("Losses"), item.getInt("Draws"), mmr));
                }

                callback.onPlayersByName(list, yourGuild);
            } catch (Exception e) {
                activity.pendingEvents.broadcastTextWithFlag("Failed to parse RequestArenaLB. " + error + " " + e.getMessage(), true);
                Logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }

    private void parseTourneyLeaderboard(DataListener callback, JSONObject response) {
        if (response != null) {
            String error = "";
            try {
                if (response.has("Error") && !response.isNull("Error")) {
                    error = response.getString("Error");
                }

                List<TourneyEntry> list = new ArrayList<>();

                JSONArray names = response.getJSONArray("Names");
                JSONArray nameColors = response.getJSONArray("NameColors");
                JSONArray aids = response.has("AccountIDs") ? response.getJSONArray("AccountIDs") : null;
                JSONArray winnings = response.getJSONArray("Winnings");
                int startIndex = response.getInt("StartIndex");

                int count = winnings.length();
                for (int i = 0; i < count; i++) {
                    list.add(new TourneyEntry("ERROR", 0, -1));
                }

                for (int i = 0; i < count; i++) {
                    TourneyEntry te = list.get(i);
                    JSONArray colors = nameColors.getJSONArray(i);
                    byte[] nameColorsA = new byte[colors.length()];
                    for (int j = 0; j < colors.length(); j++)
                        nameColorsA[j] = (byte) colors.getInt(j);

                    te.name = app.util.DisplayUtils.getColoredText(names.getString(i), nameColorsA, false);
                    te.accountId = (aids != null ? aids.getInt(i) : -1);
                    te.winnings = winnings.getInt(i);
                    te.rank = startIndex + i + 1;
                }

                callback.onFriends(list);
            } catch (Exception e) {
                activity.pendingEvents.broadcastTextWithFlag("Failed to parse RequestTourneyLB. " + error + " " + e.getMessage(), true);
                Logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }

    
    private void reportServerError(JSONObject toPostedCallback)
    {
        try
        {
            if (toPostedCallback == null)
                return;
            
            if (toPostedCallback.has("Error") && !toPostedCallback.isNull("Error"))
                activity.pendingEvents.broadcastTextWithFlag(toPostedCallback.getString("Error"), true);
        }
        catch (Exception e)
        {
            activity.pendingEvents.broadcastTextWithFlag("Unknown Error.", true);

        }
    }

    /**
     * Clan ranks as the rank spinners list them: ids 0..5 are INITIATE, MEMBER, ELDER, ADMIN,
     * DIAMOND and LEADER, in rising order. Other ids give INVALID, and INVALID gives -1.
     */
    public static final class ClanRanks {
        private static final Rank[] BY_ID = {Rank.INITIATE, Rank.MEMBER, Rank.ELDER, Rank.ADMIN, Rank.DIAMOND, Rank.LEADER};

        public static int rankToId(Rank rank) {
            return rank.level() - 1;
        }

        public static Rank idToRank(int id) {
            return id >= 0 && id < BY_ID.length ? BY_ID[id] : Rank.INVALID;
        }

        public static Rank getRole(int id) {
            return idToRank(id);
        }

        public static int toRankCode(Rank rank) {
            return rankToId(rank);
        }

        public static Rank fromRankCode(int id) {
            return idToRank(id);
        }
    }
}
