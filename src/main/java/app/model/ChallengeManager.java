/*
 * Client side of an HTTP account service for the game. Public methods build form-encoded POST
 * bodies that carry the login ticket and queue them through sendRequest or postRequest. Both run
 * each call on one single-thread executor, retry failed attempts, and hand the reply JSON back on
 * the main thread to a parse or handle method. Those parsers read fields from the reply, fill
 * model objects, update shared state on activity (settings, coin counters, ad controller) and then
 * notify a caller-supplied callback or activity.pendingEvents. Both senders drop a repeat of the
 * same endpoint sent shortly before, using the shared lastRequestTimes map. initGoogleSignIn must
 * run before sign-in or logout, and shutdown stops the executors and detaches activity so that
 * late replies are ignored.
 */
package app.model;

import settings.ServerEntry;
import android.os.AsyncTask;

import app.game.BiMap;
import app.game.GameMode;
import app.game.MatchStats;
import app.game.Mode;
import app.game.PlayerRecord;
import app.game.Rank;
import app.game.ServerListing;
import app.game.ShopItem;
import app.game.Theme;
import app.game.TimeUtil;
import app.leaderboard.ClanWarEntry;
import app.leaderboard.XpEntry;
import app.util.DateParser;
import app.util.DisplayUtils;

import logging.Logger;

import net.ixvevel.StreamUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import software.torrozo.nebulous.application.MainActivity;
import app.game.MapSize;
import app.game.RecordEntry;
import software.torrozo.nebuluous_engine.team_arenas.TeamArenaSize;
import app.scores.HighScoreEntry2;
import arena.Outcome;
import java.net.URLEncoder;
import app.game.PurchaseSource;
import app.game.Region;
import app.game.ScoreListener;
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
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import software.torrozo.nebulous.R;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import app.game.Holiday;
import app.game.WinCondition;
import java.net.URLConnection;
import java.util.Set;

public class ChallengeManager
{
    /**
     * Passed as the request code to startActivityForResult in startGoogleSignIn, so the sign-in
     * result comes back tagged with this value.
     */
    public static int port = 9001;
    // Last request failure, as exception text followed by the server's error body
    private static String cachedTicket;

    /**
     * Two-way map between clan ranks and the integers the server uses for MinRoleToStartClanWar
     * and MinRoleToJoinClanWar. keyOf turns a server integer into a Rank, and get turns a Rank
     * into the integer to send. It is static and never assigned here, so it must be filled before
     * any clan reply is parsed; otherwise the lookup throws and the parser's catch reports the
     * failure.
     */
    public static BiMap<Rank, Integer> clanRoleCounts;
    /**
     * Owning activity. Every parser reads and writes its settings, counters and pendingEvents.
     * shutdown sets it to null, and both request paths check for that before handling a reply.
     */
    private MainActivity activity;
    private GoogleSignInClient signInClient;
    /**
     * Raised by startGoogleSignIn and cleared by logout or by a failed sign-in result, so it is
     * true only while a Google sign-in is under way.
     */
    public boolean busy;
    private final ClientListener client;

    private ExecutorService workerPool = Executors.newFixedThreadPool(64);
    /**
     * Every sendRequest and postRequest task runs here, so requests execute one at a time in
     * submission order. A request sleeping three seconds between retries delays every request
     * queued behind it.
     */
    private ExecutorService serialExecutor = Executors.newSingleThreadExecutor();

    /**
     * Time of the last send for each request key. sendRequest keys it by full path, such as
     * /api/account/RandomizeDQ, and postRequest keys it by bare endpoint name, such as
     * UpdateSettings, so the same endpoint reached through the two paths uses two separate keys.
     * Entries are never removed.
     */
    private Map<String, Long> lastRequestTimes = new HashMap<>();

    /**
     * Receives every account parsed by parseAccounts at once, in the order the server listed them.
     */
    public interface AccountListCallback
    {
        void onAccounts(List<ServerListing> accounts);
    }

    public interface ResultCallback
    {
        void onResult(boolean success, String message, int value);
    }

    /**
     * Receives boost state from parseActiveEffects or parseXpMultiplier, with durations in seconds
     * as the server sends them. parseXpMultiplier fills everything except the XP pair with fixed
     * values: plasma boost 1, durations -1, Mode.NORMAL, mass boost 0 and all flags false.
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
     * Callback for sendRequest replies. It runs on the main thread and receives null when every
     * attempt failed or the body was not valid JSON.
     */
    private interface JsonCallback
    {
        void onJson(JSONObject json);
    }


    /**
     * Applies a clan info reply to settings and shows it through pendingEvents.showClanInfo. An
     * Error reply is shown as an alert, and if it also carries a ClanRole that is not a valid
     * rank, the local clan membership is cleared. Null input does nothing. Any missing required
     * field or bad value lands in the catch and shows a single error message.
     */
    private void handleClanInfo2(JSONObject json)
    {
        if (json != null)
        {
            try
            {
                // An Error key that is present but JSON null counts as success, so only a real
                // error string takes this branch.
                if (json.has("Error") && !json.isNull("Error"))
                {
                    String error = json.getString("Error");
                    activity.pendingEvents.showAlert(error, true);

                    if (json.has("ClanRole"))
                    {
                        // Starts as INVALID so that an unknown role name, which makes fromName
                        // throw IllegalArgumentException, is treated the same as an explicit
                        // INVALID role.
                        Rank r = Rank.INVALID;
                        try
                        {
                            r = Rank.fromName(json.getString("ClanRole"));
                        }
                        catch (IllegalArgumentException e) {}

                        // An invalid role in an error reply is treated as loss of clan membership:
                        // the stored role and name are cleared and pendingEvents.onClanRemoved is
                        // notified.
                        if (r == Rank.INVALID)
                        {
                            activity.settings.clanRole = Rank.INVALID;
                            activity.settings.clanName = null;
                            activity.pendingEvents.onClanRemoved();
                        }
                    }
                }
                else
                {
                    // On the success path ClanName, ClanColors, ClanMemberCount, Motd, Public,
                    // MinLevelToJoin, maxMembers, MinRoleToStartClanWar, ClanCoins, clanID and
                    // creationDateUTC are required. A missing one throws before showClanInfo is
                    // reached, but settings changed before that point keep their new values.
                    String clanName = json.getString("ClanName");
                    byte[] clanColors = readByteArray(json, "ClanColors");
                    int clanMemberCount = json.getInt("ClanMemberCount");

                    Rank clanRole = Rank.INVALID;
                    try
                    {
                        clanRole = Rank.fromName(json.getString("ClanRole"));
                    }
                    catch (IllegalArgumentException e) {}

                    activity.settings.clanRole = clanRole;
                    // The clan name is kept only when the role is valid, so settings never hold a
                    // clan name alongside an INVALID role.
                    if (clanRole == Rank.INVALID)
                        activity.settings.clanName = null;
                    else
                        activity.settings.clanName = clanName;
                    activity.settings.setClanColors(clanColors);

                    String clanMotd = json.getString("Motd");
                    boolean clanPublicMax = json.getBoolean("Public");
                    int clanMinLevelToJoin = json.getInt("MinLevelToJoin");
                    int clanMaxMembers = json.getInt("maxMembers");
                    // The server sends the rank as an integer, and keyOf maps it back to a Rank
                    // through the shared clanRoleCounts map.
                    Rank clanMinRoleToStartClanWar = clanRoleCounts.keyOf(json.getInt("MinRoleToStartClanWar"));
                    // Optional here: a reply without this field yields Rank.INVALID. parseClanInfo
                    // and parseClanData treat the same field as required.
                    Rank clanMinRoleToJoinClanWar = json.has("MinRoleToJoinClanWar") ? clanRoleCounts.keyOf(json.getInt("MinRoleToJoinClanWar")) : Rank.INVALID;

                    // The clan coin balance goes into activity.lastReceivedTime. The personal
                    // Coins balance goes into activity.lastSentTime in the other parsers.
                    activity.lastReceivedTime.set(json.getLong("ClanCoins"));
                    long clanCreatePrice = json.has("CreateClanPrice") ? json.getLong("CreateClanPrice") : 0;
                    long clanRenamePrice = json.has("RenameClanPrice") ? json.getLong("RenameClanPrice") : 0;

                    int clanID = json.getInt("clanID");
                    // The optional profile fields default to an empty profile, skin 0, creator ID
                    // -1 and creator name "...", so a reply without them still reaches
                    // showClanInfo.
                    String clanProfile = json.has("profile") ? json.getString("profile") : "";
                    byte[] profileColors = readByteArray(json, "profileColors");
                    Theme[] profileFonts = readEnumArray(json, "profileFonts");
                    int customSkinID = json.has("customSkinID") ? json.getInt("customSkinID") : 0;
                    int creatorID = json.has("creatorID") ? json.getInt("creatorID") : -1;
                    String creatorName = json.has("creatorName") ? json.getString("creatorName") : "...";
                    byte[] creatorColors = readByteArray(json, "creatorColors");
                    Date creationDateUTC = DateParser.parse(json.getString("creationDateUTC"));

                    activity.pendingEvents.showClanInfo(clanName, clanColors, clanMotd,
                            clanPublicMax, clanRole, clanMinLevelToJoin,
                            clanMaxMembers, clanMinRoleToStartClanWar, clanMinRoleToJoinClanWar,
                            clanCreatePrice, clanRenamePrice, clanMemberCount,
                            clanID, clanProfile, profileColors, profileFonts, customSkinID, "", -1,
                            creatorID, creatorName, creatorColors, creationDateUTC);
                }
            }
            catch (Exception e)
            {
                // Every failure, including a missing field or a null clanRoleCounts, ends here
                // with the exception message appended.
                activity.pendingEvents.showError("Failed to request clan info: " + e.getMessage());
            }
        }
    }

    /**
     * Turns the Accounts array into ServerListing objects and passes the whole list to the
     * callback at once. It is reached through postRequest, which catches the JSONException raised
     * by a missing required field and logs it; in that case the callback is never invoked.
     */
    private static void parseAccounts(ChallengeManager.AccountListCallback callback, JSONObject json) throws JSONException
    {
        JSONArray accounts = json.getJSONArray("Accounts");
        ArrayList<ServerListing> result = new ArrayList<>();

        for (int l1 = 0; l1 < accounts.length(); l1++)
        {
            JSONObject acc = accounts.getJSONObject(l1);

            ServerListing listing = new ServerListing();
            listing.accountId = acc.getInt("AccountID");
            // The display name combines the raw name with AccountColors. parseAccountColors
            // returns an empty array when that key is absent.
            listing.setName(DisplayUtils.formatName(acc.getString("Name"), parseAccountColors(acc), false));
            listing.clanName = acc.getString("ClanName");

            // Any failure to read ClanRole, including a missing key, falls back to INVALID instead
            // of dropping the account.
            try
            {
                listing.clanRole = Rank.fromName(acc.getString("ClanRole"));
            }
            catch (Exception e)
            {
                listing.clanRole = Rank.INVALID;
            }

            listing.clanColors = readByteArray(acc, "ClanColors");
            listing.xp = acc.getLong("XP");

            // Each of the three optional dates stays null when its key is absent, so consumers
            // must null-check lastPlayed, bannedUntil and joinedClan.
            if (acc.has("LastPlayedUtc"))
                listing.lastPlayed = DateParser.parse(acc.getString("LastPlayedUtc"));
            else
                listing.lastPlayed = null;

            if (acc.has("bannedUntilUtc"))
                listing.bannedUntil = DateParser.parse(acc.getString("bannedUntilUtc"));
            else
                listing.bannedUntil = null;

            if (acc.has("joinedClanUtc"))
                listing.joinedClan = DateParser.parse(acc.getString("joinedClanUtc"));
            else
                listing.joinedClan = null;

            // Relationship and selection are not part of this reply, so every listing starts as
            // not a friend and unselected.
            listing.friendStatus = ServerListing.FriendStatus.NONE;
            listing.selected = false;

            result.add(listing);
        }
        callback.onAccounts(result);
    }

    /**
     * Builds MatchStats and the player's clan record from a stats reply and passes them to
     * listener.onSettingsUpdate. The handled flag makes sure the listener gets the "could not be
     * loaded" text whenever json is null or anything before handled = true throws.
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
                // A bad ClanRole only downgrades the rank to INVALID and is logged; the rest of
                // the stats still load.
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
                stats.dotsEaten = json.getLong("DotsEaten");
                stats.blobsEaten = json.getInt("BlobsEaten");
                stats.blobsLost = json.getInt("BlobsLost");
                stats.biggestBlob = json.getInt("BiggestBlob");
                stats.massGained = json.getLong("MassGained");
                stats.massEjected = json.getLong("MassEjected");
                stats.ejectCount = json.getInt("EjectCount");
                stats.splitCount = json.getInt("SplitCount");
                stats.averageScore = json.getInt("AverageScore");
                stats.highestScore = json.getInt("HighestScore");
                stats.timesRestarted = json.getInt("TimesRestarted");
                stats.longestLifeMs = json.getLong("LongestLifeMS");
                stats.gamesWon = json.getInt("GamesWon");
                stats.xp = json.getLong("XP");
                stats.maxPlasmaChain = json.getInt("MaxPlasmaChain");
                stats.coinsCollected = json.getInt("CoinsCollected");
                stats.smbhCollidedCount = json.getInt("SMBHCollidedCount");
                stats.smbhEatenCount = json.getInt("SMBHEatenCount");
                stats.bhCollidedCount = json.getInt("BHCollidedCount");
                stats.tbhCollidedCount = json.getInt("TBHCollidedCount");
                stats.timesTeleported = json.getInt("TimesTeleported");
                stats.powerupsUsed = json.getInt("PowerupsUsed");
                // TrickCount and Accolades are optional and default to 0. Every other counter
                // above is required, and a missing one aborts the whole parse.
                stats.trickCount = json.has("TrickCount") ? json.getInt("TrickCount") : 0;
                stats.accolades = json.has("Accolades") ? json.getInt("Accolades") : 0;

                // The Error text does not count as failure here; it is forwarded to the listener
                // alongside the stats.
                String error = json.has("Error") && !json.isNull("Error") ? json.getString("Error") : null;
                // Each SpecialObjects entry is a Type/Count pair. A known type sets the matching
                // seasonal counter, an unknown type is ignored, and a repeated type keeps the last
                // count.
                if (json.has("SpecialObjects"))
                {
                    JSONArray specialObjects = json.getJSONArray("SpecialObjects");

                    for (int l2 = 0; l2 < specialObjects.length(); l2++)
                    {
                        JSONObject json1 = specialObjects.getJSONObject(l2);
                        String specialObjectType = json1.getString("Type");
                        // Count is required in each entry; a missing one throws and aborts the
                        // whole stats parse, not just this entry.
                        Integer specialObjectCount = json1.getInt("Count");

                        if (specialObjectType != null)
                            if (specialObjectType.equals("Pumpkins"))
                                stats.pumpkins = specialObjectCount;
                            else if (specialObjectType.equals("Leaves"))
                                stats.leaves = specialObjectCount;
                            else if (specialObjectType.equals("Presents"))
                                stats.presents = specialObjectCount;
                            else if (specialObjectType.equals("Snowflakes"))
                                stats.snowflakes = specialObjectCount;
                            else if (specialObjectType.equals("Beads"))
                                stats.beads = specialObjectCount;
                            else if (specialObjectType.equals("Eggs"))
                                stats.eggs = specialObjectCount;
                            else if (specialObjectType.equals("Drops"))
                                stats.drops = specialObjectCount;
                            else if (specialObjectType.equals("Nebulas"))
                                stats.nebulas = specialObjectCount;
                            else if (specialObjectType.equals("Candies"))
                                stats.candies = specialObjectCount;
                            else if (specialObjectType.equals("Suns"))
                                stats.suns = specialObjectCount;
                            else if (specialObjectType.equals("Moons"))
                                stats.moons = specialObjectCount;
                            else if (specialObjectType.equals("Notes"))
                                stats.notes = specialObjectCount;
                    }
                }

                // AchievementsEarned is required. Each code is cast to short before the lookup in
                // ShopItem.itemsByCode, so 32768 would be looked up as -32768. Codes that are not
                // in the map are skipped silently.
                JSONArray achievementsEarned = json.getJSONArray("AchievementsEarned");

                for (int i = 0; i < achievementsEarned.length(); i++)
                {
                    ShopItem achievement = ShopItem.itemsByCode.get((short) achievementsEarned.getInt(i));
                    if (achievement != null)
                        stats.achievements.add(achievement);
                }

                // Set only after every field above has parsed, so a MatchStats with loaded true is
                // fully populated.
                stats.loaded = true;

                // Only the stats, clan record, error text and account name and colors come from
                // this reply; the remaining arguments are fixed literals.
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
                // On failure the user sees this error, and the listener also gets the failure text
                // below, because handled is still false.
                activity.pendingEvents.showError("Failed to parse stats result." + ex.getMessage());
                Logger.log(Level.SEVERE, ex.getMessage(), ex);
            }
        }

        if (!handled)
        {
            listener.onTextMessage("Stats could not be loaded", false, null);
        }

    }

    /**
     * Handles the clan effects reply, which carries only the XP multiplier and its remaining
     * seconds. It stores the clan coin balance and gives the callback fixed values for every other
     * effect. A missing field throws JSONException, which postRequest catches and logs, and the
     * callback is then not called.
     */
    private void parseXpMultiplier(ChallengeManager.ActiveEffectsCallback callback, JSONObject json) throws JSONException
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
     * Builds clan war rows from Items and passes them to listener.onBlocks. A server Error string
     * does not stop parsing; it is only added to the failure message if a later step throws.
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
                // Positions are 1-based: with StartIndex 20 the first item gets position 21 and
                // the third gets 23.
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
                activity.pendingEvents.showError("Failed to parse RequestClanWarLB. " + error + " " + e.getMessage());
                Logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }

    private String stripSoftHyphens(String input)
    {
        if (input == null)
            return null;

        return input.replace("\u00AD","-");
    }

    /**
     * Reads the full set of active boosts and calls the callback once. Null input and replies with
     * an Error string end silently without a callback. A missing required field, or a ClickType
     * that Mode.valueOf does not recognise, shows an error instead.
     */
    private void parseActiveEffects(ChallengeManager.ActiveEffectsCallback callback, JSONObject json)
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
                    Mode clickType = Mode.valueOf(json.getString("ClickType"));
                    int clickDurationS = json.getInt("ClickDurationS");
                    // The three enable flags are optional and read as false when absent.
                    boolean clickEnabled = json.has("clickEnabled") && json.getBoolean("clickEnabled");
                    boolean xpBoostEnabled = json.has("xpBoostEnabled") && json.getBoolean("xpBoostEnabled");
                    boolean massBoostEnabled = json.has("massBoostEnabled") && json.getBoolean("massBoostEnabled");

                    // AlternateClick is stored on the ad controller. An absent key resets it to
                    // false rather than keeping the previous value.
                    if (json.has("AlternateClick"))
                        activity.adController.alternateClick = json.getBoolean("AlternateClick");
                    else
                        activity.adController.alternateClick = false;

                    // MassBoost and MassBoostDurationS are read inline in this call, so if one is
                    // missing it throws only after AlternateClick has already been updated.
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
            activity.pendingEvents.showError("Failed to request active effects: " + e.getMessage());
        }
    }

    /**
     * Builds an XP leaderboard page from the parallel arrays Names, NameColors and XPs, which
     * share one index, and passes it to listener.onClans. The length of XPs sets the row count, so
     * a shorter Names or NameColors array throws part-way and the listener gets nothing.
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

                // All rows are created first with default values and then filled in place by index
                // in the loop below.
                for (int i = 0; i < length; i++)
                    list.add(new XpEntry("ERROR", 0, -1));

                for (int l1 = 0; l1 < length; l1++)
                {
                    XpEntry entry = list.get(l1);
                    JSONArray colorsArray = nameColors.getJSONArray(l1);
                    // Each color entry is an int narrowed to a byte, so 255 becomes -1 in the
                    // array.
                    byte[] colors = new byte[colorsArray.length()];
                    for (int k1 = 0; k1 < colorsArray.length(); k1++)
                        colors[k1] = (byte) colorsArray.getInt(k1);

                    // The name is marked when the raw, unformatted name string appears in the
                    // player's friend or clan name sets.
                    entry.displayName = DisplayUtils.formatMarkedName(names.getString(l1), colors, activity.friendNames.contains(names.getString(l1)), activity.clanNames.contains(names.getString(l1)));
                    entry.xp = xps.getLong(l1);
                    // Position is StartIndex + row + 1: with StartIndex 0 the positions are 1, 2,
                    // 3 and so on.
                    entry.position = startingIndex + l1 + 1;
                }

                listener.onClans(list);
            }
            catch (Exception e)
            {
                activity.pendingEvents.showError("Failed to parse RequestClanXPLB. " + error + " " + e.getMessage());
                Logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }

    /**
     * Posts body to the account server path req and delivers the reply to callback on the main
     * thread. The attempt loop runs on serialExecutor. Each attempt opens a fresh connection with
     * 5-second connect and read timeouts and streams the body in chunks. It makes up to retries +
     * 1 attempts and returns the first successful body, or the string ERROR once all attempts
     * fail.
     */
    private void sendRequest(String req, String body, int retries, boolean allow_duplicate_requests, final JsonCallback callback)
    {
        // Drop a repeat of the same request sent shortly before, unless duplicates are allowed
        final long cur = TimeUtil.fromNanoTime(System.nanoTime());
        // A request dropped here returns without ever calling callback, so the caller receives
        // neither a reply nor null.
        Long lastSent = lastRequestTimes.get(req);
        if (!allow_duplicate_requests && lastSent != null)
        {
            // A repeat at lastSent + 100 or earlier is dropped, and one at lastSent + 101 goes
            // through, measured on the scale TimeUtil.fromNanoTime returns.
            if (cur <= lastSent + 100)
                return;
        }

        // The time is recorded for every request that passes the check, including ones sent with
        // duplicates allowed, so they too start a new window for later sends that do not allow
        // duplicates.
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
                    // With retries 1 there are attempts 1 and 2 with no pause. With retries 2 a
                    // third attempt is added, and it first sleeps 3000 ms. The counter is raised
                    // before the work starts, so a failed attempt still counts.
                    while (fails < retries + 1)
                    {
                        try
                        {
                            if (++fails > 2)
                                Thread.sleep(3000);

                            // params[0] is the body passed to executeOnExecutor, and it is sent as
                            // UTF-8 bytes.
                            byte[] bytes = params[0].getBytes(Charset.forName("UTF-8"));
                            // The server base URL is read from settings on every attempt, so a
                            // change between retries takes effect on the next attempt.
                            url = new URL(activity.settings.accountServerUrl + req);

                            connection = (HttpURLConnection) url.openConnection();
                            connection.setConnectTimeout(5000);
                            connection.setReadTimeout(5000);
                            connection.setDoOutput(true);
                            // A chunk length of 0 selects the default chunk size, so the body
                            // length does not need to be declared up front.
                            connection.setChunkedStreamingMode(0);
                            connection.setRequestMethod("POST");

                            os = connection.getOutputStream();
                            os.write(bytes);

                            // getInputStream throws for HTTP error statuses. That sends the
                            // attempt to the catch, where the error body is read instead.
                            isr = connection.getInputStream();

                            byte[] resultBytes = StreamUtil.readAll(isr);
                            String result = new String(resultBytes, Charset.forName("UTF-8"));

                            // The finally block still closes the streams and disconnects before
                            // this value reaches onPostExecute.
                            return result;
                        }
                        catch (Exception e)
                        {
                            cachedTicket = null;

                            String errorStream = null;
                            if (connection != null)
                            {
                                try
                                {
                                    // After a failed status the server's error body is available
                                    // here. It is null when the failure happened before any
                                    // response arrived.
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
                    // Marker string recognised by onPostExecute as meaning all attempts failed.
                    return "ERROR";
                }

                @Override
                protected void onPostExecute(String result)
                {
                    JSONObject json = null;
                    // After shutdown has cleared activity, the reply is dropped here and callback
                    // is not called.
                    MainActivity act = activity;
                    if (act == null)
                        return;

                    try
                    {
                        // When all attempts failed, the literal ERROR is shown and callback
                        // receives null.
                        if (result.equals("ERROR"))
                        {
                            act.pendingEvents.showError(result);
                        }
                        else
                        {
                            JSONObject parsed = new JSONObject(result);

                            // A reply carrying an Error string is shown to the user but still
                            // passed to callback, so each sendRequest handler must check Error
                            // itself. postRequest behaves differently and withholds such replies.
                            if (parsed.has("Error") && !parsed.isNull("Error"))
                            {
                                String error = parsed.getString("Error");
                                act.pendingEvents.showError(error);
                            }
                            json = parsed;
                        }
                    }
                    catch (Exception e)
                    {
                        // Malformed JSON is only logged, and callback then receives null.
                        Logger.log(Level.SEVERE, e.getMessage(), e);
                    }

                    // Unless activity is gone, the callback runs on every path, so it must accept
                    // null.
                    callback.onJson(json);
                }
            }.executeOnExecutor(serialExecutor, body);
        }
        catch (Exception ex)
        {
            // executeOnExecutor throws when serialExecutor has already been shut down. That is
            // only logged here, and callback never runs.
            Logger.log(Level.SEVERE, ex.getMessage(), ex);
        }

    }

    /**
     * Receives the shop page built by parseShopItems, along with the sortType and numItems that
     * were passed to parseShopItems unchanged.
     */
    public interface RankingsListener {
        void onRankingsLoaded(List<PendingImage> items, int sortType, int numItems);
    }


    public interface CheckInCallback {
        void onCheckIn(List<ServerListing> results);
    }


    /**
     * Receives the price and free-pass state from parseEntryStatus. The GameMode is passed through
     * unchanged from the request.
     */
    public interface EntryStatusListener {
        void onTokenStatus(GameMode mode, int entryCost, boolean freeTrial);
    }


    /**
     * Receives the four tournament figures read by the ArenaStatusListener overload of
     * parseArenaStatus.
     */
    public interface ArenaStatusListener {
        void onQuad(int price, int minRegistrants, int teamPrice, int teamMinRegistrants);
    }


    public interface ArenaHistoryListener {
        void onHeroesLoaded(List<ArenaMatch> entries);
    }


    public interface CoinPurchasesCallback {
        void onItemListLoaded(List<RecordEntry> items);
    }


    public interface ClanHouseCallback {
        void onVectors(List<MapSize> rooms);
    }


    public interface AuditListener {
         void onAuditLoaded(ArrayList<ChatMessage> members, List<ListEntry> contributions);
    }


    /**
     * Turns the Items array into ArenaMatch rows for listener.onHeroesLoaded. A null root does
     * nothing, and an Error reply is shown and stops processing. A bad Result name or a missing
     * field is logged through pendingEvents.logError, and the listener is not called.
     */
    private void parseArenaHistory(ArenaHistoryListener listener, JSONObject root) {
        if (root == null)
            return;

        try {
            if (root.has("Error") && !root.isNull("Error")) {
                String error = root.getString("Error");
                activity.pendingEvents.showError(error, true);
                return;
            }

            JSONArray items = root.getJSONArray("Items");
            List<ArenaMatch> entries = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                ArenaMatch entry = new ArenaMatch();
                entry.nameA = item.getString("nameA");
                entry.idA = item.getInt("idA");
                entry.nameB = item.getString("nameB");
                entry.idB = item.getInt("idB");
                // Outcome.valueOf needs the exact enum constant name and throws for anything else,
                // which fails the whole page.
                entry.result = Outcome.valueOf(item.getString("Result"));
                entry.loggedDate = DateParser.parse(item.getString("LoggedUtc"));
                entries.add(entry);
            }

            listener.onHeroesLoaded(entries);
        } catch (Exception e2) {
            activity.pendingEvents.logError("Error in GetArenaHistory: " + e2.getMessage());
        }
    }


    /**
     * Reads the player's coin purchase history. The Coins balance is stored before the items are
     * read, so it is updated even if a later item fails to parse.
     */
    private void parseCoinPurchases(CoinPurchasesCallback callback, JSONObject root) {
        if (root != null)
            try {
                if (root.has("Error") && !root.isNull("Error")) {
                    String error = root.getString("Error");
                    activity.pendingEvents.showError(error, true);
                    return;
                }
                activity.lastSentTime.set(root.getLong("Coins"));
                JSONArray items = root.getJSONArray("Items");
                List<RecordEntry> rows = new ArrayList<>();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    RecordEntry row = new RecordEntry();
                    // RecordEntry fields are reused: name holds ItemType, rank holds the ItemID
                    // and score holds the price paid.
                    row.name = item.getString("ItemType");
                    row.rank = item.getInt("ItemID");
                    row.score = item.getInt("Price");
                    row.timestamp = DateParser.parse(item.getString("PurchasedUtc"));
                    rows.add(row);
                }

                callback.onItemListLoaded(rows);
            } catch (Exception ex) {
                activity.pendingEvents.logError("Failed to request coin purchases: " + ex.getMessage());
            }
    }


    /**
     * Shorthand for one retry, which gives at most two attempts with no pause between them. The
     * async flag is passed on as allow_duplicate_requests.
     */
    private void sendSingleRetryRequest(String path, String postArgs, boolean async, JsonCallback callback) {
        sendRequest(path, postArgs, 1, async, callback);
    }


    /**
     * Reads the cost of creating a team of the given size and passes it back together with that
     * size. The size is supplied by the caller and does not come from the reply. The Coins balance
     * is stored as well.
     */
    private void parseArenaStatus(ArenaStatusListener2 listener, TeamArenaSize size, JSONObject root) {
        if (root == null)
            return;

        try {
            if (root.has("Error") && !root.isNull("Error")) {
                activity.pendingEvents.showError(root.getString("Error"), true);
                return;
            }

            int creationCost = root.getInt("CreationCost");
            activity.lastSentTime.set(root.getLong("Coins"));

            listener.onEnemyResult(size, creationCost);
        } catch (Exception ex) {
            activity.pendingEvents.logError("Failed to get arena status." + ex.getMessage());
            Logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }


    /**
     * Builds a shop page. Each item's skinID is resolved to an entry in bitmapCache through
     * getOrCreateEntry, the price goes into status, and an absent purchaseCount or uploaderID
     * becomes -1. A missing items array or required field throws JSONException to the caller.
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
     * Reads the arena entry price and the free-pass flag, which defaults to false. The GameMode
     * comes from getArenaTokenStatus and is not read from the reply.
     */
    private void parseEntryStatus(EntryStatusListener listener, GameMode mode, JSONObject root) {
        if (root == null)
            return;

        try {
            if (root.has("Error") && !root.isNull("Error")) {
                activity.pendingEvents.showError(root.getString("Error"), true);
                return;
            }

            int entryCost = root.getInt("Price");
            boolean freeTrial = root.has("freePass") && root.getBoolean("freePass");
            activity.lastSentTime.set(root.getLong("Coins"));

            listener.onTokenStatus(mode, entryCost, freeTrial);
        } catch (Exception ex) {
            activity.pendingEvents.logError("Failed to get arena status." + ex.getMessage());
            Logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }


    /**
     * Builds the high score list and passes it to listener.onPlayers. The row count comes from
     * Count, not from the array lengths, so every array must hold at least Count entries;
     * otherwise the parse fails and nothing is delivered.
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
            // IDs may be missing or JSON null; in that case every row gets id -1.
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

                // The font index is narrowed to a byte before Theme.fromId, and each color entry
                // is narrowed the same way in the loop above.
                entry.name = DisplayUtils.getFontStyledText(jNames.getString(i), nameColors, Theme.fromId((byte) jNameFonts.getInt(i)), activity);
                entry.score = jScores.getInt(i);
                entry.id = hasIds ? jIds.getInt(i) : -1;
            }

            listener.onPlayers(scores);


        } catch (Exception ex) {
            activity.pendingEvents.logError("Failed to parse RequestHighScoresLB. " + errText + " " + ex.getMessage());
            Logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }


    /**
     * postRequest callback that is allowed to throw JSONException. postRequest catches it and logs
     * the endpoint path, and calls this callback only with a reply that had no Error.
     */
    private interface JsonCallback2 {
        void onJson(JSONObject root) throws JSONException;
    }


    /**
     * Second request path for /api/account endpoints. It builds a form body from the game name,
     * version and login ticket plus each postArgs entry, then runs the same retry loop as
     * sendRequest on serialExecutor. Unlike sendRequest, it skips the call when closeOnError is
     * set and there is no login ticket, and it calls callback only with a reply that parsed and
     * had no Error.
     */
    private void postRequest(String path, Map<String, Object> postArgs, int retries, boolean closeOnError, boolean forceSend, JsonCallback2 callback) {
        // Drop repeated requests to the same endpoint made within a short interval unless forced
        long lastTime = TimeUtil.formatHoursMinutesSeconds(System.nanoTime());
        Long record = lastRequestTimes.get(path);
        // forceSend bypasses the window. Otherwise a repeat at record + 100 or earlier is dropped
        // without any callback.
        if (!forceSend && record != null && lastTime <= record + 100L)
            return;

        // The time is stored before the ticket check below, so a call skipped for lack of a ticket
        // still blocks a retry inside the window.
        lastRequestTimes.put(path, lastTime);

        try {
            // With closeOnError false the request is still sent without a ticket, with an empty
            // Ticket value.
            if (closeOnError && activity.settings.ticket == null)
                return;

            final String url = "/api/account/" + path;
            // The ticket is URL-encoded, and a null ticket is sent as an empty string.
            String args = "Game=Nebulous&Version=1101 " +
                    "&Ticket=" + URLEncoder.encode(activity.settings.ticket == null ? "" : activity.settings.ticket, "UTF-8");
            // postArgs may be null. String values are URL-encoded, so Arrays.toString text such as
            // [1, 2] goes out encoded. Other values such as enums, numbers, booleans and
            // collections are sent through toString without encoding, and null values become
            // empty. HashMap iteration gives no fixed field order.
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

                    // The counter is advanced inside the try, so retries 2 means three attempts in
                    // total.
                    for (int i = 0; i < retries + 1; ) {
                        try {
                            // Wait before every attempt after the second one
                            if (++i > 2)
                                Thread.sleep(3000);

                            byte[] postData = params[0].getBytes(Charset.forName("UTF-8"));

                            // The full URL is rebuilt from settings.accountServerUrl on each
                            // attempt.
                            urlConnection = (HttpURLConnection) new URL(activity.settings.accountServerUrl + url).openConnection();
                            urlConnection.setConnectTimeout(5000);
                            urlConnection.setReadTimeout(5000);
                            urlConnection.setDoOutput(true);
                            urlConnection.setChunkedStreamingMode(0);
                            urlConnection.setRequestMethod("POST");

                            out = urlConnection.getOutputStream();
                            out.write(postData);

                            in = urlConnection.getInputStream();
                            byte[] bytes = StreamUtil.readAll(in);

                            return new String(bytes, Charset.forName("UTF-8"));

                        } catch (Exception ex) {
                            cachedTicket = null;

                            String rawErr = null;
                            if (urlConnection != null)
                                try {
                                    in = urlConnection.getErrorStream();
                                    if (in != null) {
                                        byte[] bytes = StreamUtil.readAll(in);
                                        rawErr = new String(bytes, Charset.forName("UTF-8"));
                                    }
                                } catch (Exception ignored) {}

                            cachedTicket = ex.toString() + '\n' + rawErr;
                            Logger.log(Level.SEVERE, ex.getMessage(), ex);
                        } finally {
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
                        // When every attempt failed, the literal ERROR is only logged, not shown,
                        // and callback is never called. This differs from sendRequest, which
                        // passes null.
                        if (rawResult.equals("ERROR")) {
                            act.pendingEvents.logError(rawResult);
                            return;
                        }

                        JSONObject parsed = new JSONObject(rawResult);

                        // A reply with an Error string is shown and withheld from callback, so
                        // callbacks on this path only ever see successful replies.
                        if (parsed.has("Error") && !parsed.isNull("Error")) {
                            String error = parsed.getString("Error");
                            act.pendingEvents.showError(error, true);
                        } else {
                            json = parsed;
                        }

                    } catch (Exception ex) {
                        Logger.log(Level.SEVERE, ex.getMessage(), ex);
                    }

                    // callback may be null, as with markMailUnread. Exceptions thrown from it,
                    // including JSONException for a missing field, are logged with the endpoint
                    // path.
                    if (json != null) {
                        try {
                            if (callback != null)
                                callback.onJson(json);

                        } catch (Exception ex) {
                            activity.pendingEvents.logError("Failed to parse " + path + " result." + ex.getMessage());
                            Logger.log(Level.SEVERE, ex.getMessage(), ex);
                        }
                    }
                }
            }.executeOnExecutor(serialExecutor, args);

        } catch (Exception ex) {
             // Reached when URL encoding fails or the executor has been shut down. The request is
             // then lost, with no callback.
             Logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }


    /**
     * Lists banned clan members for callback.onCheckIn. ServerListing fields are reused: serverId
     * holds the account ID, address the clan name, connectionState the clan role and rawData the
     * clan colors. There is no Error check, so an error reply without ClanBans fails to the
     * generic log message.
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
            activity.pendingEvents.logError("Failed to get clanbans.");
        }
    }


    /**
     * Builds a player XP leaderboard page for listener.onClanMembers from parallel arrays, sized
     * by XPs. Unlike parseHighScores, it checks only that IDs is present, so an IDs value that is
     * JSON null makes getJSONArray throw and fails the page.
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
                // rank is 1-based: with StartIndex 50 the ranks are 51, 52 and so on.
                entry.rank = startIndex + i + 1;
                // Without IDs each entry keeps whatever id the XpEntry constructor set.
                if (hasIds)
                    entry.id = jIds.getInt(i);
            }

            listener.onClanMembers(xpEntries);


        } catch (Exception ex) {
            activity.pendingEvents.logError("Failed to parse RequestPlayerXPLB. " + errText + " " + ex.getMessage());
            Logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }


    /**
     * Parses the clan audit reply into two lists for listener.onAuditLoaded: event rows from Items
     * and plasma contributions from Contributions. Both arrays are required, and a missing one or
     * any bad entry means neither list is delivered.
     */
    private void parseClanHistory(AuditListener listener, JSONObject root) {
        if (root == null)
            return;

        try {
            if (root.has("Error") && !root.isNull("Error")) {
                String error = root.getString("Error");
                activity.pendingEvents.showError(error, true);

                return;
            }

            JSONArray items = root.getJSONArray("Items");
            ArrayList<ChatMessage> entries = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                // ChatMessage fields are reused: iconResId holds the acting user's ID, rank the
                // target's ID, url the event name, and title and subtitle the colored actor and
                // target names.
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
                // ListEntry fields are reused: iconResId holds the user ID and sortOrder the
                // plasma contributed.
                ListEntry entry = new ListEntry();
                entry.iconResId = item.getInt("UserID");
                entry.label = DisplayUtils.getColoredText(item.getString("UserName"), readByteArray(item, "UserNameColors"), false);
                entry.sortOrder = item.getInt("Plasma");
                entries2.add(entry);
            }

            listener.onAuditLoaded(entries, entries2);
        } catch (Exception ex) {
            activity.pendingEvents.logError("Failed to request clan history: " + ex.getMessage());
        }
    }


    /**
     * Reads purchase records, stores the Coins balance and the optional RemoveAds flag, then
     * passes the list to pendingEvents.setPurchases. The balance and ad flag are set before the
     * records are parsed, so they keep their new values even if a record fails.
     */
    private void parsePurchases(JSONObject root) {
        if (root == null)
            return;

        try {
            if (root.has("Error") && !root.isNull("Error")) {
                String error = root.getString("Error");
                activity.pendingEvents.showError(error, true);
                return;
            }
            JSONArray jPurchases = root.getJSONArray("Purchases");
            ArrayList<PurchaseRecord> messages = new ArrayList<>();
            long coins = root.getLong("Coins");
            activity.lastSentTime.set(coins);
            // RemoveAds is overwritten only when present; otherwise the ad controller keeps its
            // previous value.
            if (root.has("RemoveAds")) {
                boolean removeAds = root.getBoolean("RemoveAds");
                activity.adController.removeAds = removeAds;
            }
            for (int i = 0; i < jPurchases.length(); i++) {
                JSONObject jPurchase = jPurchases.getJSONObject(i);
                PurchaseRecord pr = new PurchaseRecord(jPurchase);
                messages.add(pr);
            }

            activity.pendingEvents.setPurchases(messages);
        } catch (Exception ex) {
            activity.pendingEvents.logError("Failed to request purchases: " + ex.getMessage());
        }
    }


    /**
     * Maps each index in purchasedRooms to a MapSize through MapSize.fromIndex, keeping the
     * server's order.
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

    private final Session session;


    /**
     * Receives a parsed player profile. views is -1 when the reply has no view count, and
     * parseProfile always passes -1.
     */
    public interface AccountDataCallback {

        void onPlayerProfile(String profileJson, byte[] colors, Theme[] theme, long setNamePrice, boolean banned, boolean chatBanned,
                             boolean arenaBanned, ServerListing.FriendStatus status,
                             int clothesSkinID, boolean hasCommunityClothes, boolean hasCommunityPets, boolean hasCommunityParticles, Visibility visibility,
                             boolean useProfileBGColor, int profileBGColor, int yearsPlayed, boolean legend, boolean hero, boolean champion, boolean supporter,
                             boolean conqueror, boolean tricky, int views, boolean masterTamer);

    }


    /**
     * Parses the player's own profile after SetPlayerProfile. Optional keys get defaults: an empty
     * profile, skin 0, name price -1, relationship NONE, visibility PUBLIC, background color
     * 0xFFFFFFFF, 0 years and every badge flag false. The community flags are always passed as
     * false and views as -1.
     */
    private void parseProfile(final AccountDataCallback cb, JSONObject obj) throws JSONException {
        // A plasma value of Long.MIN_VALUE is treated as absent and leaves the stored balance
        // unchanged.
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
        // FriendStatus.valueOf throws on a name it does not know. postRequest's catch logs that,
        // and the callback is skipped.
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

        // cb may be null here. parseOtherProfile, by contrast, calls its callback without
        // checking.
        if (cb != null)
            cb.onPlayerProfile(profileJson, colors, themes, setNamePrice, banned, chatBanned, arenaBanned, status, clothesSkinID, false, false, false, visibility, useProfileBGColor,
                    profileBGColor, yearsPlayed,legend, hero, champion, supporter, conqueror, tricky, -1, masterTamer);
    }


    /**
     * Reads the same fields as parseProfile, but for another player's profile. It also reads the
     * three community flags and views, defaults the relationship to PENDING instead of NONE, and
     * passes the profile text through stripSoftHyphens.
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


    public interface ItemCallback {

        void onItemLoaded(Visibility visibility);

    }


    /**
     * Reads back the stored visibility. profileVisibility is required and must match a Visibility
     * constant name, or JSONException or IllegalArgumentException reaches postRequest's catch.
     */
    private static void parseProfileVisibility(final ItemCallback cb, JSONObject obj) throws JSONException {
        Visibility visibility = Visibility.valueOf(obj.getString("profileVisibility"));

        cb.onItemLoaded(visibility);
    }


    /**
     * Reads which purchase sources are on sale and until when, then calls cb.onMatchEnded with
     * that list, the expiry date and the NewTaco flag, which defaults to false. An Error reply is
     * shown and the callback is skipped.
     */
    private void parseSaleInfo(final ScoreListener cb, JSONObject obj) {
        if (obj == null)
            return;

        try {
            if (obj.has("Error") && !obj.isNull("Error")) {
                String errMsg = obj.getString("Error");

                activity.pendingEvents.showError(errMsg, true);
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
            activity.pendingEvents.logError("Failed to GetSaleInfo: " + e.getMessage());
        }
    }


    /**
     * Shows the reply's Error string if there is one. A null or successful reply does nothing, and
     * a failure while reading the error only logs a generic message.
     */
    private void reportError(JSONObject obj) {
        try {
            if (obj != null && obj.has("Error") && !obj.isNull("Error")) {
                String errMsg = obj.getString("Error");

                activity.pendingEvents.showError(errMsg, true);
            }
        } catch (Exception e) {
            activity.pendingEvents.logError("Unknown Error.");
        }
    }


    /**
     * The first three lists are parallel: index i of each describes the same skin.
     */
    public interface SkinListCallback {

        void onSkinIds(List<Integer> skinIds, List<ReviewStatus> reviewStatus, List<Integer> purchaseCounts, int skinMapPrice, boolean purchasedSecondPet);

    }


    /**
     * Reads the player's uploaded skins: the ID, review status and purchase count for each entry,
     * with -1 for a missing count. It then stores Coins and ClanCoins and calls cb. Null or error
     * replies end silently without a callback. A bad Status name or a missing field logs a
     * GetSkinIDs failure.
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

                // Both balances are required and read after the skins, so a reply lacking them
                // fails after the loop and cb is not called.
                activity.lastSentTime.set(obj.getLong("Coins"));
                activity.lastReceivedTime.set(obj.getLong("ClanCoins"));

                cb.onSkinIds(skinIds, reviewStatus, purchaseCounts, obj.has("skinMapPrice") ? obj.getInt("skinMapPrice") : -1, (obj.has("purchasedSecondPet") && obj.getBoolean("purchasedSecondPet")));
            }
        } catch (Exception e) {
            activity.pendingEvents.logError("Failed to GetSkinIDs: " + e.getMessage());
        }
    }


    /**
     * Behaves exactly like reportError; unban routes its reply here.
     */
    private void reportErrorAlt(JSONObject obj) {
        try {
            if (obj != null && obj.has("Error") && !obj.isNull("Error")) {
                String errMsg = obj.getString("Error");

                activity.pendingEvents.showError(errMsg, true);
            }
        } catch (Exception e) {
            activity.pendingEvents.logError("Unknown Error.");
        }
    }


    /**
     * Reads AccountColors as bytes, each int narrowed, so 200 becomes -56. A missing key gives an
     * empty array, never null.
     */
    private static byte[] parseAccountColors(JSONObject obj) throws JSONException {
        byte[] accountColors = new byte[0];
        if (obj.has("AccountColors")) {
            JSONArray accountColorsArray = obj.getJSONArray("AccountColors");
            accountColors = new byte[accountColorsArray.length()];
            for (int i = 0; i < accountColorsArray.length(); i++)
                accountColors[i] = (byte) accountColorsArray.getInt(i);
        }
        return accountColors;
    }


    public interface ArenaListener {

        void onArenaLoaded(String skinURL, int uploadSizeLimit, Map<String, String> vipServerAddresses, List<Integer> modAIDs, List<String> clanAllies, List<String> clanEnemies,
                           int petUploadSizeLimit, List<Integer> youtuberAIDs, List<Integer> friendAIDs, boolean freeTourneys, boolean freeArenas);

    }


    /**
     * Reads client configuration. The address overrides and all list fields are optional and
     * default to empty collections, while UploadSizeLimitBytes and SkinURLBase are required.
     * freeTourneys and freeArenas default to false.
     */
    private static void parseServerConfig(final ArenaListener cb, JSONObject obj) throws JSONException {
        Map<String, String> vipServerAddresses = new HashMap<>();
        if (obj.has("ServerAddressOverrides")) {
            JSONObject jsonVipAddrs = obj.getJSONObject("ServerAddressOverrides");
            // Only keys that match a Region name, looked up by Region.toString, are copied. Any
            // other key in ServerAddressOverrides is ignored.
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
        // Without an explicit pet limit, it defaults to a quarter of the skin limit using integer
        // division: 400000 gives 100000, and 10 gives 2.
        int petUploadSizeLimit = obj.has("UploadPetSizeLimitBytes") ? obj.getInt("UploadPetSizeLimitBytes") : skinUploadLimit / 4;
        boolean freeTourneys = obj.has("freeTourneys") && obj.getBoolean("freeTourneys");
        boolean freeArenas = obj.has("freeArenas") && obj.getBoolean("freeArenas");
        cb.onArenaLoaded(obj.getString("SkinURLBase"), skinUploadLimit, vipServerAddresses, modAIDs, clanAllies, clanEnemies, petUploadSizeLimit, youtuberAIDs, friendAIDs, freeTourneys, freeArenas);
    }


    /**
     * Shows the reply's Error only when silent is false. With silent true, even a failure while
     * reading the error stays quiet. unblock routes its reply here.
     */
    private void reportErrorUnlessSilent(boolean silent, JSONObject obj) {
        try {
            if (obj != null && obj.has("Error") && !obj.isNull("Error") && !silent) {
                String errMsg = obj.getString("Error");

                activity.pendingEvents.showError(errMsg, true);
            }
        } catch (Exception e) {
            if (!silent)
                activity.pendingEvents.logError("Unknown Error.");
        }
    }


    /**
     * nextSpinTime is an absolute System.currentTimeMillis time, not a remaining duration.
     */
    public interface LeaderboardCallback {

        void onLeaderboard(String spinType, int spinData, long nextSpinTime, int spinsRemaining);

    }


    /**
     * Converts NextSpinRemainingMs into an absolute time using the local clock at parse time: at
     * 1,000,000 ms with 60,000 ms remaining, the result is 1,060,000. SpinsRemaining defaults to
     * 1.
     */
    private static void parseSpinResult(final LeaderboardCallback cb, JSONObject obj) throws JSONException {
        String spinType = obj.getString("SpinType");
        int spinData = obj.getInt("SpinData");
        long nextSpinTime = System.currentTimeMillis() + obj.getLong("NextSpinRemainingMs");
        int spinsRemaining = obj.has("SpinsRemaining") ? obj.getInt("SpinsRemaining") : 1;

        cb.onLeaderboard(spinType, spinData, nextSpinTime, spinsRemaining);
    }


    /**
     * Applies an UpdateClanInfo reply to settings and pushes it through
     * pendingEvents.updateClanInfo. An Error string is shown, but parsing continues, so an error
     * reply lacking ClanName then fails and logs a second message. MinRoleToJoinClanWar and both
     * clan prices are required here, unlike in handleClanInfo2.
     */
    private void parseClanInfo(JSONObject obj) {
        if (obj == null)
            return;

        try {
            if (obj.has("Error") && !obj.isNull("Error")) {
                String errMsg = obj.getString("Error");

                activity.pendingEvents.showError(errMsg, true);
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
            // Both role thresholds go through clanRoleCounts.keyOf, so that map must already be
            // filled.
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

            activity.pendingEvents.updateClanInfo(clanName, colors, clanMotd, isPublicClan, clanRole, minLevelToJoin, maxMemberCount, minRoleToStartClanWar, minRoleToJoinClanWar, createClanPrice,
                    renameClanPrice, clanMemberCount, clanID, profileJson, profileColors, profileFonts, clothesSkinID, "", -1, creatorID, creatorName, creatorColors, fformedUtc);
        } catch (Exception e) {
            activity.pendingEvents.logError("Failed to update clan info:" + e.getMessage());
        }
    }


    public interface SkinListListener {

        void onSkinListLoaded(ArrayList<Clan> teams);

    }


    /**
     * Builds the player's team list for cb. Each team and each member is parsed inside its own
     * try, so a malformed team is logged and left out, and a malformed member is dropped while the
     * rest of its team is kept. Only a missing Teams array fails the whole call.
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
                    // The arena size and both membership values must be exact TeamArenaSize and
                    // TeamMembership constant names.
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
            activity.pendingEvents.logError("Failed to get team member details.");
        }
    }


    /**
     * Reads and applies the reply exactly as parseClanInfo does. updateClanSettings routes its
     * reply here, while updateClanMotd uses parseClanInfo.
     */
    private void parseClanData(JSONObject obj) {
        if (obj == null)
            return;

        try {
            if (obj.has("Error") && !obj.isNull("Error")) {
                String errMsg = obj.getString("Error");

                activity.pendingEvents.showError(errMsg, true);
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

            activity.pendingEvents.updateClanInfo(clanName, colors, clanMotd, isPublicClan, clanRole, minLevelToJoin, maxMemberCount, minRoleToStartClanWar, minRoleToJoinClanWar, createClanPrice,
                    renameClanPrice, clanMemberCount, clanID, profileJson, profileColors, profileFonts, clothesSkinID, "", -1, creatorID, creatorName, creatorColors, fformedUtc);
        } catch (Exception e) {
            activity.pendingEvents.logError("Failed to update clan info:" + e.getMessage());
        }
    }


    /**
     * Reads the tournament prices and minimum registrant counts for solo and team entry, stores
     * Coins and calls cb.onQuad. An Error reply is shown and stops processing.
     */
    private void parseArenaStatus(final ArenaStatusListener cb, JSONObject obj) {
        if (obj == null)
            return;

        try {
            if (obj.has("Error") && !obj.isNull("Error")) {
                String errMsg = obj.getString("Error");

                activity.pendingEvents.showError(errMsg, true);
                return;
            }
            int price = obj.getInt("Price");
            int minRegistrants = obj.getInt("MinRegistrants");
            int teamPrice = obj.getInt("TeamPrice");
            int teamMinRegistrants = obj.getInt("TeamMinRegistrants");
            activity.lastSentTime.set(obj.getLong("Coins"));

            cb.onQuad(price, minRegistrants, teamPrice, teamMinRegistrants);
        } catch (Exception e) {
            activity.pendingEvents.logError("Failed to get arena status." + e.getMessage());
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }


    /**
     * Sends the version argument as the Ticket field of CheckIn, with one retry, and passes the
     * reply and callback to handleAlertsResult.
     */
    public void checkIn(String version, CheckInHandler callback) {
        try {
            // URLEncoder.encode throws for a null argument, and that lands in the catch below.
            String postData = "Game=Nebulous&Ticket=" + URLEncoder.encode(version, "UTF-8");
            sendRequestWithRetries("/api/account/CheckIn", postData, 1, false, (json) -> handleAlertsResult(callback, json));
        } catch (Exception e) {
            activity.pendingEvents.addMessage("Failed to alerts stats. " + e.getMessage());
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }


    public interface BooleanCallback {
        void onBoolean(boolean success);
    }


    /**
     * Does nothing without a login ticket. The booleans are appended as the text true or false.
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
                activity.pendingEvents.addMessage("Failed to BFF: " + e.getMessage());
                Logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }


    public void requestFriend(int friend) {
        if (activity.settings.loginTicket != null) {
            // The account is unblocked in local settings before the friend request is sent, so the
            // unblock stays in place even if the request later fails.
            activity.settings.unblockUser(friend, activity);
            try {
                String postData = "Game=Nebulous&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8");
                postData += "&FriendAccountID=" + friend;
                sendRequest("/api/account/AddFriend", postData, false, (json) -> handleFriendRequest(json));
            } catch (Exception e) {
                activity.pendingEvents.addMessage("Failed to request friend: " + e.getMessage());
                Logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }


    public void requestTeamList(SkinListListener callback) {
        if (activity.settings.loginTicket != null) {
            try {
                String postData = "Game=Nebulous&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8");
                sendRequest("/api/account/GetTeamList", postData, false, (json) -> parseTeamList(callback, json));
            } catch (Exception e) {
                activity.pendingEvents.addMessage("Failed to request friend: " + e.getMessage());
                Logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }


    /**
     * Visibility is not a String, so postRequest sends its toString value without encoding.
     * parseProfileVisibility then reads the stored value back from the reply.
     */
    public void setProfileVisibility(Visibility v, ItemCallback callback) {
        Map<String, Object> args = new HashMap<>();
        args.put("profileVisibility", v);

        postRequest("SetProfileVisibility", args, 1, true, false,
                (json) -> parseProfileVisibility(callback, json));
    }


    /**
     * Skipped entirely when there is no login ticket, because closeOnError is true. postRequest
     * URL-encodes the name.
     */
    public void setName(String name) {
        Map<String, Object> args = new HashMap<>();
        args.put("Name", name);

        postRequest("SetName", args, 1, true, false,
                (json) -> handleSetName(name, json));
    }


    // ========== Block ==========

    public void blockMail(int accountID, boolean silentOnFail) {
        // silentOnFail suppresses the user message for a local failure; the log entry is written
        // either way.
        if (activity.settings.loginTicket != null) {
            try {
                String postData = "Game=Nebulous&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8");
                postData += "&AccountID=" + accountID;
                sendRequest("/api/account/BlockMail", postData, false, (json) -> reportErrorUnlessMuted(silentOnFail, json));
            } catch (Exception e) {
                if (!silentOnFail)
                    activity.pendingEvents.addMessage("Failed to Block Mail: " + e.getMessage());
                Logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }


    /**
     * Same shape as blockMail. The reply goes through reportErrorUnlessSilent, which honours
     * silentOnFail for server errors too.
     */
    public void unblock(int accountID, boolean silentOnFail) {
        if (activity.settings.loginTicket != null) {
            try {
                String postData = "Game=Nebulous&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8");
                postData += "&AccountID=" + accountID;
                sendRequest("/api/account/Unblock", postData, false, (json) -> reportErrorUnlessSilent(silentOnFail, json));
            } catch (Exception e) {
                if (!silentOnFail)
                    activity.pendingEvents.addMessage("Failed to Block Mail: " + e.getMessage());
                Logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }


    public void unban(int accountID) {
        if (activity.settings.loginTicket != null) {
            try {
                String postData = "Game=Nebulous&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8");
                postData += "&AccountID=" + accountID;
                sendRequest("/api/account/UnBan", postData, false, (json) -> reportErrorAlt(json));
            } catch (Exception e) {
                activity.pendingEvents.addMessage("Failed to unban: " + e.getMessage());
                Logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }


    // ========== Mail ==========

    public void deleteMail(long ID, boolean received) {
        if (activity.settings.loginTicket != null) {
            try {
                String postData = "Game=Nebulous&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8");
                postData += "&MsgID=" + ID;
                postData += "&Received=" + received;
                sendRequest("/api/account/DeleteMail", postData, false, (json) -> reportErrorOnly(json));
            } catch (Exception e) {
                activity.pendingEvents.addMessage("Failed to Delete Mail: " + e.getMessage());
                Logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }


    /**
     * No callback: only a server Error string is shown, and nothing is sent without a login
     * ticket.
     */
    public void markMailUnread(long ID) {
        Map<String, Object> args = new HashMap<>();
        args.put("msgID", ID);

        postRequest("MarkMailUnread", args, 1, true, false, null);
    }


    /**
     * Two retries allow up to three attempts, the last one after a 3-second pause. The reply is
     * parsed by parseSpinResult.
     */
    public void requestSpinInfo(boolean spin, LeaderboardCallback callback) {
        Map<String, Object> args = new HashMap<>();
        args.put("Spin", spin);
        postRequest("GetSpinInfo", args, 2, true, false,
                (json) -> parseSpinResult(callback, json));
    }


    /**
     * Uses the ticket argument rather than the stored login ticket, so there is no login check.
     * One retry is allowed.
     */
    public void requestTourneyInfo(String ticket, ArenaStatusListener listener) {
        try {
            String postData = "Game=Nebulous&Ticket=" + URLEncoder.encode(ticket, "UTF-8");
            sendRequestWithRetries("/api/account/GetTourneyInfo", postData, 1, false, (json) -> parseTourneyInfo(listener, json));
        } catch (Exception e) {
            activity.pendingEvents.addMessage("Failed to get arena status. " + e.getMessage());
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }


    /**
     * Each permission flag is sent as true or false text. Nothing is sent without a login ticket.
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
                activity.pendingEvents.addMessage("Failed to set clan permissions: " + e.getMessage());
                Logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }


    public void joinTeam(int teamID) {
        if (activity.settings.loginTicket != null) {
            try {
                String postData = "Game=Nebulous&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8");
                postData += "&TeamID=" + teamID;
                sendRequest("/api/account/JoinTeam", postData, false, (json) -> reportResponseError(json));
            } catch (Exception e) {
                activity.pendingEvents.addMessage("Failed to join team: " + e.getMessage());
                Logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }


    public void leaveTeam(int teamID) {
        if (activity.settings.loginTicket != null) {
            try {
                String postData = "Game=Nebulous&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8");
                postData += "&TeamID=" + teamID;
                sendRequestWithRetries("/api/account/LeaveTeam", postData, 1, false, (json) -> handleLeaveTeam(json));
            } catch (Exception e) {
                activity.pendingEvents.addMessage("Failed to leave team: " + e.getMessage());
                Logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }


    /**
     * The team name is URL-encoded and the size is sent by its toString value.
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
                activity.pendingEvents.addMessage("Failed to create clan: " + e.getMessage());
                Logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }


    public interface ActionCallback {
        void onDone();
    }


    public interface IntCallback {
        void onIntResult(int value);
    }


    public void setCommunitySkinFavorite(int skinID, BooleanCallback2 callback) {
        Map<String, Object> args = new HashMap<>();
        args.put("skinID", skinID);

        postRequest("SetCommunitySkinFavorite", args, 1, true, false,
                (json) -> parseFavoriteStatus(callback, json));
    }


    public interface BooleanCallback2 {
        void onResult(boolean favorited);
    }


    /**
     * Reorders an uploaded item. The type is sent through toString, and the reply is ignored apart
     * from postRequest's error display.
     */
    public void moveSkin(int index, int newIndex, WebpBitmap.ItemType type) {
        Map<String, Object> args = new HashMap<>();
        args.put("oldIndex", index);
        args.put("newIndex", newIndex);
        args.put("Type", type);

        // An empty callback, so only postRequest's error handling applies to this request.
        postRequest("MoveSkin", args, 1, true, false, new JsonCallback2() {
            @Override
            public void onJson(JSONObject json) {
            }
        });
    }


    public void deleteCustomSkin(int skinID, ActionCallback callback) {
        Map<String, Object> args = new HashMap<>();
        args.put("customSkinID", skinID);

        postRequest("DeleteCustomSkin", args, 1, true, false,
                (json) -> invokeActionCallback(callback, json));
    }


    public void cancelSkinUpload(int index, WebpBitmap.ItemType type, IntCallback callback) {
        Map<String, Object> args = new HashMap<>();
        args.put("index", index);
        args.put("Type", type);

        postRequest("CancelSkinUpload", args, 1, true, false,
                (json) -> invokeIntCallback(callback, index, json));
    }


    /**
     * No callback, so a reply only surfaces if it carries an Error string.
     */
    public void answerClanRequest(int replyID, boolean accepted) {
        Map<String, Object> args = new HashMap<>();
        args.put("aid", replyID);
        args.put("accepted", accepted);

        postRequest("AnswerClanRequest", args, 1, true, false, null);
    }


    /**
     * Joins by numeric clan ID through postRequest, keyed JoinClan for duplicate suppression.
     */
    public void requestJoinClan(int clanID) {
        Map<String, Object> args = new HashMap<>();
        args.put("clanID", clanID);

        postRequest("JoinClan", args, 1, true, false,
                (json) -> handleJoinClan(json));
    }


    public void acceptClanInvite(String clanName) {
        if (activity.settings.loginTicket != null) {
            try {
                String postData = "Game=Nebulous&Version=1101&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8");
                postData += "&ClanName=" + URLEncoder.encode(clanName, "UTF-8");
                sendRequest("/api/account/JoinClan", postData, false, (json) -> handleAcceptClanInvite(json));
            } catch (Exception e) {
                activity.pendingEvents.addMessage("Failed to accept clan invite: " + e.getMessage());
                Logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }


    public void createClan(String clanName) {
        if (activity.settings.loginTicket != null) {
            try {
                String postData = "Game=Nebulous&Version=1101&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8");
                postData += "&ClanName=" + URLEncoder.encode(clanName, "UTF-8");
                sendRequest("/api/account/CreateClan", postData, false, (json) -> handleCreateClan(json));
            } catch (Exception e) {
                activity.pendingEvents.addMessage("Failed to create clan: " + e.getMessage());
                Logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }


    public void leaveClan() {
        if (activity.settings.loginTicket != null) {
            try {
                String postData = "Game=Nebulous&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8");
                sendRequest("/api/account/LeaveClan", postData, false, (json) -> handleLeaveClan(json));
            } catch (Exception e) {
                activity.pendingEvents.addMessage("Failed to leave clan: " + e.getMessage());
                Logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }


    /**
     * Queues the demotion, then pauses the calling thread for 250 ms and asks gameClient to update
     * the member. The request itself runs on serialExecutor, so the pause delays the update but
     * does not order it after the server's reply.
     */
    public void demoteClanMember(int memberID, Rank demoteTo) {
        if (activity.settings.loginTicket == null) {
            return;
        }
        try {
            // The target rank is sent by its toString value, URL-encoded, ahead of the ticket.
            String postData = "Game=Nebulous&Version=1101&DemoteTo=" + URLEncoder.encode(demoteTo.toString(), "UTF-8");
            postData += "&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8");
            postData += "&MemberAccountID=" + memberID;
            sendRequest("/api/account/DemoteClanMember", postData, false, (json) -> handleDemoteResult(json));
        } catch (Exception e) {
            activity.pendingEvents.addMessage("Failed to demote clan member: " + e.getMessage());
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
        try {
            Thread.sleep(250L);
        } catch (InterruptedException e) {
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
        // Runs even when building or queueing the request failed in the try above.
        activity.gameClient.updateClanMember(memberID);
    }


    // ========== Profile Background ==========

    public void setPlayerProfileBackgroundColor(boolean enabled, int color) {
        // No callback; only server errors are shown, through postRequest.
        Map<String, Object> args = new HashMap<>();
        args.put("colorEnabled", enabled);
        args.put("color", color);

        postRequest("SetPlayerProfileBackgroundColor", args, 1, true, false, null);
    }


    /**
     * profileColors go out as Arrays.toString text such as [1, 2, 3], and fonts as each Theme's
     * toString in the same bracketed format. setPlayerProfileColors sends ordinal numbers instead.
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
     * Shares the SetPlayerProfile duplicate key with setPlayerProfileData, so calling both within
     * the window drops the second call.
     */
    public void setPlayerProfileSkin(int skinID, AccountDataCallback callback) {
        Map<String, Object> args = new HashMap<>();
        args.put("customSkinID", skinID);

        postRequest("SetPlayerProfile", args, 1, true, false,
                (json) -> parseProfile(callback, json));
    }


    /**
     * Fonts are sent as ordinal numbers narrowed to bytes, and start and end carry startScore and
     * startRatio.
     */
    public void setPlayerProfileColors(byte[] colors, Theme[] fonts, int startScore, int startRatio) {
        Map<String, Object> args = new HashMap<>();
        args.put("colors", Arrays.toString(colors));
        args.put("start", startScore);
        args.put("end", startRatio);
        // Ordinals follow the declaration order of Theme, so reordering its constants changes the
        // numbers sent.
        byte[] fontInts = new byte[fonts.length];
        for (int i = 0; i < fonts.length; i++) {
            fontInts[i] = (byte) fonts[i].ordinal();
        }
        args.put("fonts", Arrays.toString(fontInts));

        postRequest("SetPlayerProfileColors", args, 1, true, false, null);
    }


    /**
     * Has no login-ticket guard: with a null ticket URLEncoder.encode throws, and the catch shows
     * the failure message. The reply is passed to refreshClanInfo.
     */
    public void setClanColors(byte[] colors) {
        try {
            String postData = "Game=Nebulous&Version=1101&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8");
            // The colors are sent as Arrays.toString text, URL-encoded.
            postData += "&ClanColors=" + URLEncoder.encode(Arrays.toString(colors), "UTF-8");
            sendRequest("/api/account/SetClanColors", postData, false, (json) -> refreshClanInfo(json));
        } catch (Exception e) {
            activity.pendingEvents.addMessage("Failed to update clan info: " + e.getMessage());
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }


    /**
     * Uses the same encoding as setPlayerProfileColors, for the clan description under its own
     * endpoint key.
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
     * Like setClanColors, this has no ticket guard; a null ticket ends in the catch below.
     */
    public void setClanName(String clanName) {
        try {
            String postData = "Game=Nebulous&Version=1101&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8");
            postData += "&ClanName=" + URLEncoder.encode(clanName, "UTF-8");
            sendRequest("/api/account/SetClanName", postData, false, (json) -> refreshClanInfoAlt(json));
        } catch (Exception e) {
            activity.pendingEvents.addMessage("Failed to update clan info: " + e.getMessage());
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }


    /**
     * Requires a login ticket. The item type is URL-encoded and the ID is sent as a number.
     */
    public void makeCoinPurchase(String itemType, int itemID, int expectedPrice, ResultCallback callback) {
        if (activity.settings.loginTicket == null) {
            return;
        }
        try {
            String postData = "Game=Nebulous&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8")
                    + "&ItemType=" + URLEncoder.encode(itemType, "UTF-8")
                    + "&ItemID=" + itemID;
            // An expectedPrice of -1 or less omits ExpectedPrice, while 0 is still sent.
            if (expectedPrice > -1) {
                postData += "&ExpectedPrice=" + expectedPrice;
            }
            sendRequest("/api/account/CoinPurchase", postData, false, (json) -> handleCoinPurchase(callback, json));
        } catch (Exception e) {
            activity.pendingEvents.addMessage("Failed to make coin purchase: " + e.getMessage());
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }


    // ========== Login ==========

    public void facebookLogin(String authToken) {
        // Exchanges a Facebook auth token for an account session, sending settings.firebaseToken
        // alongside. The reply goes to handleLogin together with that same token value.
        try {
            String firebaseToken = activity.settings.firebaseToken;
            String postData = "Game=Nebulous&Version=1101&authToken=" + URLEncoder.encode(authToken, "UTF-8");
            postData += "&FirebaseToken=" + URLEncoder.encode(firebaseToken, "UTF-8");
            sendRequest("/api/account/FacebookLogin", postData, false, (json) -> handleLogin(firebaseToken, json));
        } catch (Exception e) {
            // A local failure, such as a null token making URLEncoder throw, resets account state
            // without clearing the session and shows the server-unavailable message with Code 4.
            logout(false);
            activity.pendingEvents.addMessage(activity.getString(R.string.Account_server_unavailable__Please_try_again_later_)
                    + " Code 4. " + e.getMessage());
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }


    /**
     * Creates the Google sign-in client with the default options plus an ID token request. It must
     * run before startGoogleSignIn or logout, since both use signInClient without a null check.
     */
    public void initGoogleSignIn(Context context) {
        signInClient = GoogleSignIn.getClient(context,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken("YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com").build());
    }


    /**
     * Clears any current account first, then launches the sign-in activity with port as its
     * request code. The result is read by handleSignInResult.
     */
    public void startGoogleSignIn() {
        logout(false);
        Intent intent = signInClient.getSignInIntent();
        activity.startActivityForResult(intent, port);
        busy = true;
    }


    /**
     * Reads the signed-in account from the activity result and continues with googleLogin using
     * its ID token. A sign-in failure clears busy and reports the status code.
     */
    public void handleSignInResult(Intent data) {
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            // The pattern replaces an existing ?sz=N, or otherwise matches the end of the string
            // and appends: photo.jpg?sz=50 becomes photo.jpg?sz=256, and photo.jpg becomes
            // photo.jpg?sz=256. A missing photo URL throws here and is only logged, so login still
            // continues.
            try {
                // request a 256px avatar instead of the default size
                activity.settings.avatarUrl = account.getPhotoUrl().toString().replaceFirst("(\\?sz=[0-9]+)|$", "?sz=256");
            } catch (Exception e) {
                Logger.log(Level.SEVERE, e.getMessage(), e);
            }
            googleLogin(account.getIdToken());
        } catch (ApiException e) {
            busy = false;
            activity.reportError("signInResult failed code=" + e.getStatusCode() + " / " + e.getMessage(), true, e.toString());
        }
    }


    /**
     * Resets all local account state, signs out of Facebook and Google, and fires onLoggedOut only
     * if a login ticket existed beforehand. When fully is true, the session is also cleared first.
     */
    public void logout(boolean fully) {
        if (fully) {
            clearSession();
        }
        // Captured before the ticket is cleared below; otherwise onLoggedOut could never fire.
        boolean wasLoggedIn = activity.settings.loginTicket != null;
        busy = false;
        activity.settings.setNameAndColors("", new byte[0]);
        activity.settings.clanRank = Rank.INVALID;
        activity.settings.accountInfo = null;
        activity.settings.loginTicket = null;
        activity.settings.chatScope = ChatScope.PUBLIC;
        activity.gameClient.accountId = -1;
        activity.settings.avatarUrl = null;
        // Listeners are told about the change only after all account fields above have been reset.
        activity.onAccountChanged();
        // The Facebook logout is skipped when its SDK was never initialized.
        if (com.facebook.FacebookSdk.isInitialized()) {
            com.facebook.login.LoginManager.getInstance().logOut();
        }
        // Google sign-out and access revocation run on every logout, even when the user never
        // signed in with Google.
        signInClient.signOut();
        signInClient.revokeAccess();
        if (wasLoggedIn) {
            activity.pendingEvents.onLoggedOut();
        }
    }


    /**
     * Stops both executors, interrupting running tasks, waits up to 500 ms for each, and detaches
     * activity. Replies that arrive afterwards find activity null in onPostExecute and are
     * dropped.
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
        // Cleared last; onPostExecute in both request paths reads activity and returns when it is
        // null.
        activity = null;
    }


    public interface DailyQuestCallback {
        void onDailyQuest(WinCondition winCondition, boolean rankedWinCondition, int xpPerWin, long endTime, int coins, int cruxToGive);
    }


    public interface ClanWarHistoryCallback {
        void onHistoryLoaded(List<Comment> history);
    }


    public interface AchievementCallback {
        void onStatsLoaded(Map<Integer, Float> stats, Map<Integer, Date> unlocks, Set<ItemCount> progress);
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


    public interface BitmapListener {
        void onBitmapLoaded(int skinID, Bitmap bitmap, ReviewStatus review_status);
    }


    public interface SignalCallback {
        void onComplete();
    }


    public interface BitmapResultListener {
        void onBitmapResult(int result, Bitmap bitmap);
    }


    public interface ActionCallback2 {
        void onAccepted();
    }


    public interface UploadListener {
        void onUploaded(ReviewStatus status, String zeroUrl, int evenUrl);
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


    public interface MailCallback {
        void onMailRead(ServerEntry result);
    }


    public interface ModsCallback {
        void onMods(ArrayList<ServerListing> mods);
    }


    public interface ArrayListener {
        void onArrayLoaded(ArrayList<Team> array);
    }


    public interface ClanInvitationsCallback {
        void onInvitesLoaded(List<RankEntry> result);
    }


    public interface PacksCallback {
        void onMembersLoaded(int cruxInActivePacks, List<Holiday> packIdActivePacks);
    }


    public interface BooleanListener {
        void onBooleanResult(boolean result);
    }


    /**
     * Called by parseArenaStatus with the team size passed in and the creation cost read from the
     * reply.
     */
    public interface ArenaStatusListener2 {
        void onEnemyResult(TeamArenaSize mode, int result);
    }


    public interface ClanWarEnderListener {
        void endClanWar(int ender);
    }


    public interface MailListCallback {
        void onMailList(List<ServerEntry> result, boolean loaded);
    }


    public interface FriendRequestsCallback {
        void onFriends(ArrayList<ServerListing> friends, int version);
    }


    public interface MailSendCallback {
        void onMailSent();

        void onMailFailed();
    }


    public interface CustomSkinCallback {
        void onCustomSkinStatus(int total_purchases, ReviewStatus status, int available, boolean requested, boolean disqualified);
    }


    public interface HistoryListener {
        void onEntriesLoaded(List<Product> entries);
    }


    public interface ProfileCallback {
        void onSkinError(String message, int delay);

        void onSkinUpdated(String colors, byte[] miniMessage, Theme[] deletable, int profileExtra);
    }


    /**
     * Takes a game.Rank, a different type from the app.game.Rank used elsewhere here, and sends
     * its toString as PromoteTo. Like demoteClanMember, it then pauses the caller for 250 ms and
     * asks gameClient to refresh the account, whether or not the request was queued.
     */
    public void promoteClanMember(int aid, game.Rank rank) {
        if (activity.settings.loginTicket == null)
            return;

        try {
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

        activity.gameClient.refreshAccount(aid);
    }


    /**
     * The MOTD is URL-encoded, and the reply updates settings through parseClanInfo.
     */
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
     * Uses the ticket argument rather than stored settings and allows one retry. The reply goes to
     * handleDailyQuestDetails.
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
     * The rank thresholds are turned into server integers through clanRoleCounts.get. A rank
     * missing from the map is sent as the text null by String.valueOf. The reply goes to
     * parseClanData.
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
     * The account ID is the part of the login ticket before the first comma, so a ticket 1234,xyz
     * gives 1234. A null ticket or a non-numeric prefix gives -1.
     */
    public int getAccountId() {
        try {
            return Integer.valueOf(activity.settings.loginTicket.split(",")[0]);
        } catch (Exception e) {
            return -1;
        }
    }


    /**
     * The accountId argument is sent as MsgID, and the reply goes to handleMailRead with callback.
     */
    public void readMail(long accountId, final MailCallback callback) {
        try {
            // ID -1 is the locally built account warning, which is not fetched from the server
            if (accountId == -1) {
                ServerEntry message = new ServerEntry(accountId, 1, activity.getString(R.string.SERVER), getAccountId(), activity.settings.getAliasText(), activity.getString(R.string.Warning), false, new Date(), new Date());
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
     * Shares the UpdateClanProfile duplicate key with updateClanProfile, so the second of two
     * quick calls is dropped.
     */
    public void updateClanSkin(int skinID, final ProfileCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("customSkinID", skinID);
        postRequest("UpdateClanProfile", params, 1, true, false, json -> dispatchProfile(callback, skinID, json));
    }


    /**
     * aids is not a String, so postRequest sends it through toString without URL encoding.
     * parseAccounts receives the reply.
     */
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
     * The colors go out as Arrays.toString text and the fonts as ordinal bytes. The reply goes to
     * dispatchSkinData together with the values that were sent.
     */
    public void updateClanProfile(String message, byte[] skin_colors, Theme[] skin_shapes, final ProfileCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("profile", message);
        params.put("profileColors", Arrays.toString(skin_colors));
        byte[] skin_shapes_bytes = new byte[skin_shapes.length];
        for (int i = 0; i < skin_shapes.length; i++)
            skin_shapes_bytes[i] = (byte) skin_shapes[i].ordinal();
        params.put("profileFonts", Arrays.toString(skin_shapes_bytes));
        postRequest("UpdateClanProfile", params, 1, true, false, json -> dispatchSkinData(callback, message, skin_colors, skin_shapes, json));
    }


    /**
     * Posts with no extra fields, and the reply goes to parseXpMultiplier.
     */
    public void getActiveClanEffects(final ActiveEffectsCallback callback) {
        postRequest("GetActiveClanEffects", new HashMap<>(), 1, true, false, json -> ChallengeManager.this.parseXpMultiplier(callback, json));
    }


    public void removeClanAlly(String ally) {
        Map<String, Object> params = new HashMap<>();
        params.put("clanName", ally);
        postRequest("RemoveClanAlly", params, 1, true, false, json -> onClanAllyRemoved(json));
    }


    /**
     * updateClickSetting, updateMassBoostSetting and updateXpBoostSetting all post to
     * UpdateSettings and so share one duplicate key. A second such call within the window is
     * dropped even when it changes a different setting.
     */
    public void updateClickSetting(boolean enabled, final SettingsCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("clickEnabled", enabled);
        postRequest("UpdateSettings", params, 1, true, false, json -> dispatchClickEnabled(callback, json));
    }


    /**
     * Unlike getActiveClanEffects this goes through sendRequest, and parseActiveEffects reads the
     * full effect set.
     */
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
     * Needs a login ticket in settings, since URLEncoder throws on null and the catch reports it.
     * A null region is sent as GLOBAL, and the mode and region go out through toString without
     * encoding.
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
     * Follows the same sequence as promoteClanMember: queue the request, pause 250 ms, then
     * refreshAccount. Ban is sent as true or false text.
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


    /**
     * arenaSize is not sent; it is only passed through to parseArenaStatus and the listener.
     */
    public void getArenaTeamPurchaseInfo(TeamArenaSize arenaSize, final ArenaStatusListener2 listener) {
        try {
            sendRequest("/api/account/GetArenaTeamPurchaseInfo", "Game=Nebulous&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8"), 1, false, json -> ChallengeManager.this.parseArenaStatus(listener, arenaSize, json));
        } catch (Exception e) {
            activity.pendingEvents.showMessage("Failed to get arena team purchase info. " + e.getMessage());
            Logger.logException(Level.SEVERE, e.getMessage(), e);
        }
    }


    /**
     * silent suppresses the local failure message; the log entry is written either way.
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


    /**
     * arenaInfo is not sent; it is only passed through to parseEntryStatus and the listener.
     */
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
     * Sends the encoded data with the type, index, community flag and settings.currentFBToken as
     * FirebaseToken, and hands the same token value to handleUploadSkinResponse. A null token or
     * data makes URLEncoder throw, and the catch shows the failure.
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
     * The eventFilter int is sent as aidFilter, and the message string is sent as eventFilter,
     * appended without URL encoding.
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
     * gameServerUrl is sent URL-encoded as Message and gameId as AuxData. error is not sent; it is
     * only passed to handleReportResult.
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


    private static void onClanAllyRemoved(JSONObject json) {
    }


    private static void onClanEnemyRemoved(JSONObject json) {
    }


    /**
     * Downloads one image URL into a Bitmap off the main thread and reports it, with its index, to
     * the listener. It passes null when the download or decoding fails.
     */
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
                // Decodes at full resolution, unscaled, as 32-bit ARGB and immutable.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                options.inScaled = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inMutable = false;
                // requestCount is raised before connecting, and completedCount is raised in the
                // catch below.
                BitmapCache.requestCount.incrementAndGet();
                URLConnection conn = url.openConnection();
                conn.setConnectTimeout(5 * 1000);
                conn.setReadTimeout(5 * 1000);
                InputStream is = conn.getInputStream();
                // From API 18 the platform decoder reads the stream directly; on older versions
                // all bytes are read and passed to WebpBitmap.decodeWebp.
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
            // The listener is always called, with a null bitmap on failure, so it must handle
            // null.
            listener.onBitmapResult(index, bmp);
        }
    }
}
