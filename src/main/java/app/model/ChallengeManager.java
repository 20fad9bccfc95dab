package app.model;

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

/**
 * Sends POST requests to the game server and turns the JSON replies into app models. Failures are
 * reported through activity.pendingEvents.
 */
public class ChallengeManager
{
    public static int port = 9001;
    // Last request failure, as exception text followed by the server's error body
    private static String cachedTicket;

    public static BiMap<Rank, Integer> clanRoleCounts;
    private MainActivity activity;
    private com.google.android.gms.auth.api.signin.b_2 signInClient;
    public boolean busy;
    private final ClientListener client;

    private ExecutorService workerPool = Executors.newFixedThreadPool(64);
    /**
     * A single thread, so HTTP requests never overlap.
     */
    private ExecutorService serialExecutor = Executors.newSingleThreadExecutor();

    /**
     * Holds the last send time per request path and is used to drop quick repeats.
     */
    private Map<String, Long> lastRequestTimes = new HashMap<>();

    public interface AccountListCallback
    {
        void onAccounts(List<ServerListing> accounts);
    }

    public interface ResultCallback
    {
        void onResult(boolean success, String message, int value);
    }

    /**
     * parseXpMultiplier passes -1 for the durations it has no value for.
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
     * Receives null when the request failed or the response was not JSON.
     */
    private interface JsonCallback
    {
        void onJson(JSONObject json);
    }


    /**
     * Applies a clan-info response and ignores null json. With an Error it shows an alert and may
     * clear membership. Otherwise it updates the stored clan settings and passes every field to
     * showClanInfo.
     */
    private void handleClanInfo2(JSONObject json)
    {
        if (json != null)
        {
            try
            {
                if (json.has("Error") && !json.isNull("Error"))
                {
                    String error = json.getString("Error");
                    activity.pendingEvents.showAlert(error, true);

                    if (json.has("ClanRole"))
                    {
                        Rank r = Rank.INVALID;
                        try
                        {
                            r = Rank.fromName(json.getString("ClanRole"));
                        }
                        catch (IllegalArgumentException e) {}

                        // Membership is cleared only when ClanRole is rejected by fromName with
                        // IllegalArgumentException or maps to INVALID. An error without ClanRole
                        // leaves the settings unchanged.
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
                    // The clan name is kept only while the player holds a valid role.
                    if (clanRole == Rank.INVALID)
                        activity.settings.clanName = null;
                    else
                        activity.settings.clanName = clanName;
                    // Role, name and colors are saved before the remaining fields are read. If a
                    // field below is missing, these settings stay updated, the catch reports a
                    // failure, and showClanInfo is never called.
                    activity.settings.setClanColors(clanColors);

                    String clanMotd = json.getString("Motd");
                    boolean clanPublicMax = json.getBoolean("Public");
                    int clanMinLevelToJoin = json.getInt("MinLevelToJoin");
                    int clanMaxMembers = json.getInt("maxMembers");
                    Rank clanMinRoleToStartClanWar = clanRoleCounts.keyOf(json.getInt("MinRoleToStartClanWar"));
                    // This key is optional and becomes INVALID when absent. Both role limits are
                    // looked up from the server's integer through clanRoleCounts.
                    Rank clanMinRoleToJoinClanWar = json.has("MinRoleToJoinClanWar") ? clanRoleCounts.keyOf(json.getInt("MinRoleToJoinClanWar")) : Rank.INVALID;

                    activity.lastReceivedTime.set(json.getLong("ClanCoins"));
                    long clanCreatePrice = json.has("CreateClanPrice") ? json.getLong("CreateClanPrice") : 0;
                    long clanRenamePrice = json.has("RenameClanPrice") ? json.getLong("RenameClanPrice") : 0;

                    int clanID = json.getInt("clanID");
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
                activity.pendingEvents.showError("Failed to request clan info: " + e.getMessage());
            }
        }
    }

    /**
     * Builds one ServerListing per entry of Accounts. A missing required key throws out of this
     * method, so the callback never receives a partial list. An unknown ClanRole becomes INVALID,
     * and absent date keys become null.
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
            listing.setName(DisplayUtils.formatName(acc.getString("Name"), parseAccountColors(acc), false));
            listing.clanName = acc.getString("ClanName");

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

            listing.friendStatus = ServerListing.FriendStatus.NONE;
            listing.selected = false;

            result.add(listing);
        }
        callback.onAccounts(result);
    }

    /**
     * Delivers match stats to the listener. If json is null or any required key is missing, the
     * listener only gets the "Stats could not be loaded" text.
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
                    // A bad role is logged but does not stop the rest of the stats from loading.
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
                // This key is optional and defaults to 0 when absent.
                stats.trickCount = json.has("TrickCount") ? json.getInt("TrickCount") : 0;
                stats.accolades = json.has("Accolades") ? json.getInt("Accolades") : 0;

                // The Error is handed on to the listener instead of aborting the parse.
                String error = json.has("Error") && !json.isNull("Error") ? json.getString("Error") : null;
                if (json.has("SpecialObjects"))
                {
                    JSONArray specialObjects = json.getJSONArray("SpecialObjects");

                    for (int l2 = 0; l2 < specialObjects.length(); l2++)
                    {
                        JSONObject json1 = specialObjects.getJSONObject(l2);
                        String specialObjectType = json1.getString("Type");
                        Integer specialObjectCount = json1.getInt("Count");

                        // Unknown types are ignored, and if a type appears twice the later count
                        // wins.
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

                JSONArray achievementsEarned = json.getJSONArray("AchievementsEarned");

                for (int i = 0; i < achievementsEarned.length(); i++)
                {
                    // Codes are narrowed to short before the lookup, and codes with no ShopItem
                    // are skipped.
                    ShopItem achievement = ShopItem.itemsByCode.get((short) achievementsEarned.getInt(i));
                    if (achievement != null)
                        stats.achievements.add(achievement);
                }

                stats.loaded = true;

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
     * Reports only the XP multiplier. The other effects are passed as inactive, with durations of
     * -1 and a plasma boost of 1. Missing keys throw, leaving the handling to the caller.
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

    private void parseClanWarLeaderboard(DataListener listener, JSONObject json)
    {
        if (json != null)
        {
            // This text is used only in the failure message; a response carrying an Error is still
            // parsed as a leaderboard.
            String error = "";
            try
            {
                if (json.has("Error") && !json.isNull("Error"))
                    error = json.getString("Error");

                JSONArray clanNames = json.getJSONArray("Items");
                // StartIndex is zero-based and positions are one-based, so StartIndex 50 gives the
                // first entry position 51.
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

    /**
     * Replaces each soft hyphen (U+00AD) with a plain hyphen-minus rather than removing it. Null
     * is returned unchanged.
     */
    private String stripSoftHyphens(String input)
    {
        if (input == null)
            return null;

        return input.replace("\u00AD","-");
    }

    private void parseActiveEffects(ChallengeManager.ActiveEffectsCallback callback, JSONObject json)
    {
        try
        {
            if (json != null)
            {
                // When an Error is present, the callback is not called at all.
                if (!json.has("Error") || json.isNull("Error"))
                {
                    int xpMultiplier = json.getInt("XPMultiplier");
                    int xpDurationS = json.getInt("XPMultiplierDurationRemainingS");
                    int plasmaBoost = json.getInt("PlasmaBoost");
                    int plasmaDurationS = json.getInt("PlasmaBoostDurationRemainingS");
                    // An unknown ClickType name throws and ends up in the failure message.
                    Mode clickType = Mode.valueOf(json.getString("ClickType"));
                    int clickDurationS = json.getInt("ClickDurationS");
                    boolean clickEnabled = json.has("clickEnabled") && json.getBoolean("clickEnabled");
                    boolean xpBoostEnabled = json.has("xpBoostEnabled") && json.getBoolean("xpBoostEnabled");
                    boolean massBoostEnabled = json.has("massBoostEnabled") && json.getBoolean("massBoostEnabled");

                    // This is reset when absent so that a value from an earlier response does not
                    // carry over.
                    if (json.has("AlternateClick"))
                        activity.adController.alternateClick = json.getBoolean("AlternateClick");
                    else
                        activity.adController.alternateClick = false;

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

                // XPs sets the entry count. Names and NameColors need at least as many entries, or
                // the whole list is dropped.
                int length = xps.length();

                for (int i = 0; i < length; i++)
                    list.add(new XpEntry("ERROR", 0, -1));

                for (int l1 = 0; l1 < length; l1++)
                {
                    XpEntry entry = list.get(l1);
                    JSONArray colorsArray = nameColors.getJSONArray(l1);
                    byte[] colors = new byte[colorsArray.length()];
                    for (int k1 = 0; k1 < colorsArray.length(); k1++)
                        colors[k1] = (byte) colorsArray.getInt(k1);

                    entry.displayName = DisplayUtils.formatMarkedName(names.getString(l1), colors, activity.friendNames.contains(names.getString(l1)), activity.clanNames.contains(names.getString(l1)));
                    entry.xp = xps.getLong(l1);
                    // StartIndex 0 makes the first entry position 1.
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

    private void sendRequest(String req, String body, int retries, boolean allow_duplicate_requests, final JsonCallback callback)
    {
        // Drop a repeat of the same request sent shortly before, unless duplicates are allowed
        final long cur = TimeUtil.fromNanoTime(System.nanoTime());
        Long lastSent = lastRequestTimes.get(req);
        if (!allow_duplicate_requests && lastSent != null)
        {
            // A repeat of the same path within 100 units of the TimeUtil.fromNanoTime scale is
            // dropped silently, and its callback is never invoked. The key is the path alone, so a
            // call to the same path with a different body also counts as a repeat.
            if (cur <= lastSent + 100)
                return;
        }

        // The time is recorded before the request runs, so a request that later fails still
        // suppresses an immediate repeat.
        lastRequestTimes.put(req, cur);

        try
        {
            // The task runs on serialExecutor, so requests go out one at a time in submission
            // order. onPostExecute then runs on the main thread.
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
                    // This makes retries + 1 attempts in total. fails is incremented before the
                    // sleep check, so the first two attempts run back to back and each later one
                    // waits 3 s first. With retries = 3 that is four attempts and about 6 s of
                    // waiting.
                    while (fails < retries + 1)
                    {
                        try
                        {
                            if (++fails > 2)
                                Thread.sleep(3000);

                            byte[] bytes = params[0].getBytes(Charset.forName("UTF-8"));
                            url = new URL("https://www.gameserver.example" + req);

                            connection = (HttpURLConnection) url.openConnection();
                            // Each attempt waits at most 5 s to connect and 5 s between reads.
                            connection.setConnectTimeout(5000);
                            connection.setReadTimeout(5000);
                            connection.setDoOutput(true);
                            // The body is streamed in chunks of the default size instead of being
                            // buffered to compute a Content-Length.
                            connection.setChunkedStreamingMode(0);
                            connection.setRequestMethod("POST");

                            os = connection.getOutputStream();
                            os.write(bytes);

                            isr = connection.getInputStream();

                            byte[] resultBytes = StreamUtil.readAll(isr);
                            String result = new String(resultBytes, Charset.forName("UTF-8"));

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
                                    isr = connection.getErrorStream();
                                    if (isr != null)
                                    {
                                        byte[] resultBytes = StreamUtil.readAll(isr);
                                        errorStream = new String(resultBytes, Charset.forName("UTF-8"));
                                    }
                                }
                                catch (Exception e1) {}
                            }

                            // This is overwritten on every failed attempt, so after the loop it
                            // holds the last failure. The body part reads "null" when no error
                            // stream could be read.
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
                    // This sentinel is returned only after every attempt has failed, and
                    // onPostExecute checks for this exact string.
                    return "ERROR";
                }

                @Override
                protected void onPostExecute(String result)
                {
                    JSONObject json = null;
                    MainActivity act = activity;
                    // With no activity, the callback is skipped entirely.
                    if (act == null)
                        return;

                    try
                    {
                        if (result.equals("ERROR"))
                        {
                            act.pendingEvents.showError(result);
                        }
                        else
                        {
                            JSONObject parsed = new JSONObject(result);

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
                        Logger.log(Level.SEVERE, e.getMessage(), e);
                    }

                    // The callback runs with null after "ERROR" or unparsable text. It also runs
                    // with the parsed object when that object carries an Error, which has already
                    // been shown above, so handlers must check Error themselves.
                    callback.onJson(json);
                }
            }.executeOnExecutor(serialExecutor, body);
        }
        catch (Exception ex)
        {
            Logger.log(Level.SEVERE, ex.getMessage(), ex);
        }

    }

}
