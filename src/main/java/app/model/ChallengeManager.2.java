package app.model;

import android.os.AsyncTask;

import logging.Logger;

import net.ixvevel.StreamUtil;

import app.game.BiMap;
import app.game.MapSize;
import app.game.Rank;
import app.game.RecordEntry;
import app.game.ServerListing;
import app.game.Theme;
import app.game.TimeUtil;
import app.arena.ArenaSize;
import app.highscore.HighScoreEntry2;
import app.highscore.XpEntry;
import arena.GameMode;
import arena.Outcome;
import software.torrozo.nebulous.application.MainActivity;
import app.util.DateParser;
import app.util.DisplayUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeManager {
    public static int port = 9001;
    public static BiMap<Rank, Integer> rankIds;
    private static String cachedTicket;

    private final ClientListener client;
    private MainActivity activity;

    public interface RankingsListener {
        void onRankingsLoaded(List<PendingImage> items, int sortType, int numItems);
    }

    public interface CheckInCallback {
        void onCheckIn(List<ServerListing> results);
    }

    public interface EntryStatusListener {
        void onTokenStatus(GameMode mode, int entryCost, boolean freeTrial);
    }

    public interface ArenaStatusListener {
        void onEnemyResult(ArenaSize size, int creationCost);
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

    private interface JsonCallback {
        void onResult(JSONObject root);
    }

    /**
     * A null root does nothing. A server Error is shown to the user and the listener is not
     * called.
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
                // An unknown Result name makes valueOf throw. The whole list is then dropped and
                // only a log entry is written.
                entry.result = Outcome.valueOf(item.getString("Result"));
                entry.loggedDate = DateParser.parse(item.getString("LoggedUtc"));
                entries.add(entry);
            }

            listener.onHeroesLoaded(entries);
        } catch (Exception e2) {
            activity.pendingEvents.logError("Error in GetArenaHistory: " + e2.getMessage());
        }
    }

    private void parseCoinPurchases(CoinPurchasesCallback callback, JSONObject root) {
        if (root != null)
            try {
                if (root.has("Error") && !root.isNull("Error")) {
                    String error = root.getString("Error");
                    activity.pendingEvents.showError(error, true);
                    return;
                }
                // The coin balance is stored before the items are parsed, so it updates even if an
                // item later fails to parse.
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
                activity.pendingEvents.logError("Failed to request coin purchases: " + ex.getMessage());
            }
    }

    private void sendSingleRetryRequest(String path, String postArgs, boolean async, JsonCallback callback) {
        sendRequest(path, postArgs, 1, async, callback);
    }

    private void parseArenaStatus(ArenaStatusListener listener, ArenaSize size, JSONObject root) {
        if (root == null)
            return;

        try {
            if (root.has("Error") && !root.isNull("Error")) {
                activity.pendingEvents.showError(root.getString("Error"), true);
                return;
            }

            int creationCost = root.getInt("CreationCost");
            // The coin balance is stored before the listener runs. A missing Coins field throws
            // and the listener is skipped.
            activity.lastSentTime.set(root.getLong("Coins"));

            listener.onEnemyResult(size, creationCost);
        } catch (Exception ex) {
            activity.pendingEvents.logError("Failed to get arena status." + ex.getMessage());
            Logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * JSON errors propagate to the caller. Only skinID and price are required per item.
     */
    private static void parseShopItems(BitmapCache bitmapCache, RankingsListener listener, int sortType, int numItems, JSONObject root) throws JSONException {
        JSONArray items = root.getJSONArray("items");
        List<PendingImage> results = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            PendingImage result = new PendingImage();
            result.image = bitmapCache.getOrCreateEntry(item.getInt("skinID"), false);
            result.status = item.getInt("price");
            // When an optional field is absent, purchaseCount and uploaderID default to -1 and
            // favorite defaults to false.
            result.index = item.has("purchaseCount") ? item.getInt("purchaseCount") : -1;
            result.count = item.has("uploaderID") ? item.getInt("uploaderID") : -1;
            result.isLoaded = item.has("favorite") && item.getBoolean("favorite");
            results.add(result);
        }

        listener.onRankingsLoaded(results, sortType, numItems);
    }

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
            // Price is read first, so a missing Price skips both the balance update and the
            // listener. A missing freePass counts as false.
            activity.lastSentTime.set(root.getLong("Coins"));

            listener.onTokenStatus(mode, entryCost, freeTrial);
        } catch (Exception ex) {
            activity.pendingEvents.logError("Failed to get arena status." + ex.getMessage());
            Logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    private void parseHighScores(DataListener listener, JSONObject root) {
        if (root == null)
            return;

        String errText = "";
        try {
            // An Error here does not stop parsing. Its text only goes into the failure log
            // message.
            if (root.has("Error") && !root.isNull("Error"))
                errText = root.getString("Error");

            List<HighScoreEntry2> scores = new ArrayList<>();
            // Count sets how many entries are read. Scores, Names, NameColors, NameFonts and IDs
            // must each hold at least Count elements, or the whole parse fails and onPlayers is
            // not called.
            int count = root.getInt("Count");
            for (int i = 0; i < count; i++)
                scores.add(new HighScoreEntry2("ERROR", 0, -1));

            JSONArray jScores =     root.getJSONArray("Scores");
            JSONArray jNames =      root.getJSONArray("Names");
            JSONArray jNameColors = root.getJSONArray("NameColors");
            JSONArray jNameFonts =  root.getJSONArray("NameFonts");
            JSONArray jIds = null;
            boolean hasIds = false;
            // When IDs is missing or null, every entry gets id -1.
            if (root.has("IDs") && !root.isNull("IDs")) {
                jIds =      root.getJSONArray("IDs");
                hasIds = true;
            }

            for (int i = 0; i < count; i++) {
                HighScoreEntry2 entry = scores.get(i);

                JSONArray jNameColorRow = jNameColors.getJSONArray(i);
                byte[] nameColors = new byte[jNameColorRow.length()];
                // Each color is narrowed to a byte, so values above 127 wrap around. For example,
                // 200 becomes -56.
                for (int k = 0; k < jNameColorRow.length(); k++)
                    nameColors[k] = (byte) jNameColorRow.getInt(k);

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

    private interface JsonCallback2 {
        void onJson(JSONObject root) throws JSONException;
    }

    private Map<String, Long> lastRequestTimes = new HashMap<>();


    private ExecutorService workerPool = Executors.newFixedThreadPool(64);
    private ExecutorService serialExecutor = Executors.newSingleThreadExecutor();

    private void postRequest(String path, Map<String, Object> postArgs, int retries, boolean closeOnError, boolean forceSend, JsonCallback2 callback) {
        // Drop repeated requests to the same endpoint made within a short interval unless forced
        long lastTime = TimeUtil.formatHoursMinutesSeconds(System.nanoTime());
        Long record = lastRequestTimes.get(path);
        // A call is dropped only when the new time is at most 100 units past the recorded one. A
        // forced call always goes through and still resets the recorded time.
        if (!forceSend && record != null && lastTime <= record + 100L)
            return;

        lastRequestTimes.put(path, lastTime);

        try {
            // With closeOnError set and no ticket, the request is abandoned silently and the
            // callback is never invoked.
            if (closeOnError && activity.settings.ticket == null)
                return;

            final String url = "/api/account/" + path;
            String args = "Game=Nebulous&Version=1101 " +
                    "&Ticket=" + URLEncoder.encode(activity.settings.ticket == null ? "" : activity.settings.ticket, "UTF-8");
            if (postArgs != null)
                for (String key : postArgs.keySet()) {
                    Object value = postArgs.get(key);
                    // Null values are sent as empty. String values are URL-encoded, while other
                    // types are appended with toString() and are not encoded. Keys are never
                    // encoded.
                    args += "&" + key + "=" + ((value == null) ? "" : value instanceof String ? URLEncoder.encode((String)value, "UTF-8") : value.toString());
                }

            // Requests run on the single-thread serialExecutor, so they go one at a time in call
            // order. A request that is retrying with sleeps delays every request queued behind it.
            new AsyncTask<String, Void, String>() {
                @Override
                protected String doInBackground(String... params) {
                    OutputStream out = null;
                    InputStream in = null;
                    HttpURLConnection urlConnection = null;

                    // Each pass makes one attempt, and i is incremented inside the try, so there
                    // are retries + 1 attempts in all. With retries = 3 there are four attempts
                    // and a 3000 ms pause before the third and the fourth. With 5000 ms connect
                    // and read timeouts, that can add up to about 46 s.
                    for (int i = 0; i < retries + 1; ) {
                        try {
                            // Wait before every attempt after the second one
                            if (++i > 2)
                                Thread.sleep(3000);

                            byte[] postData = params[0].getBytes(Charset.forName("UTF-8"));

                            urlConnection = (HttpURLConnection) new URL("https://www.game-service.example" + url).openConnection();
                            urlConnection.setConnectTimeout(5000);
                            urlConnection.setReadTimeout(5000);
                            urlConnection.setDoOutput(true);
                            // A chunk length of 0 selects the default chunk size, so the body is
                            // streamed without a Content-Length header.
                            urlConnection.setChunkedStreamingMode(0);
                            urlConnection.setRequestMethod("POST");

                            out = urlConnection.getOutputStream();
                            out.write(postData);

                            in = urlConnection.getInputStream();
                            byte[] bytes = StreamUtil.readAll(in);

                            return new String(bytes, Charset.forName("UTF-8"));

                        } catch (Exception ex) {
                            // cachedTicket is static, so every instance shares it. It is cleared,
                            // then set to the exception text plus the server's error body, or the
                            // word "null" when there is no error body.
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

                    // This sentinel is returned only when every attempt threw. onPostExecute
                    // checks for it by string equality, so a response body that is exactly "ERROR"
                    // is handled the same way.
                    return "ERROR";
                }

                @Override
                protected void onPostExecute(String rawResult) {
                    // onPostExecute runs on the main thread. The activity is read once into a
                    // local, and a null activity means the result is dropped without any callback.
                    MainActivity act = activity;
                    if (act == null)
                        return;

                    JSONObject json = null;
                    try {
                        if (rawResult.equals("ERROR")) {
                            act.pendingEvents.logError(rawResult);
                            return;
                        }

                        JSONObject parsed = new JSONObject(rawResult);

                        // When the server sends a non-null Error, the message is shown and json
                        // stays null, so the callback never runs.
                        if (parsed.has("Error") && !parsed.isNull("Error")) {
                            String error = parsed.getString("Error");
                            act.pendingEvents.showError(error, true);
                        } else {
                            json = parsed;
                        }

                    } catch (Exception ex) {
                        Logger.log(Level.SEVERE, ex.getMessage(), ex);
                    }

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
             Logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * This parser does not check the Error field. A response without ClanBans is logged, and the
     * callback is not called.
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
                    // An unknown role falls back to Rank.INVALID instead of dropping the whole
                    // list.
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
            // IDs is only checked for presence. If it is present but null, getJSONArray throws and
            // the whole list is dropped.
            if (root.has("IDs")) {
                jIds =      root.getJSONArray("IDs");
                hasIds = true;
            }
            int startIndex = root.getInt("StartIndex");

            // The row count comes from XPs, so Names and NameColors must be at least that long.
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
                // Ranks are 1-based and offset by the page start. With StartIndex 20, the first
                // row gets rank 21.
                entry.rank = startIndex + i + 1;
                if (hasIds)
                    entry.id = jIds.getInt(i);
            }

            listener.onClanMembers(xpEntries);


        } catch (Exception ex) {
            activity.pendingEvents.logError("Failed to parse RequestPlayerXPLB. " + errText + " " + ex.getMessage());
            Logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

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
                ChatMessage message = new ChatMessage();
                message.iconResId = item.getInt("UserID");
                message.title = DisplayUtils.getColoredText(item.getString("UserName"), readByteArray(item, "UserNameColors"), false);
                message.rank = item.getInt("TargetUserID");
                message.subtitle = DisplayUtils.getColoredText(item.getString("TargetName"), readByteArray(item, "TargetNameColors"), false);
                message.url = item.getString("Event");
                message.timestamp = DateParser.parse(item.getString("LoggedUtc"));
                entries.add(message);
            }

            // Both Items and Contributions are required. The listener is called only if both
            // parse.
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
            activity.pendingEvents.logError("Failed to request clan history: " + ex.getMessage());
        }
    }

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
            // The balance is updated before the purchases are parsed, so a bad purchase entry
            // leaves the new balance but does not replace the purchase list.
            activity.lastSentTime.set(coins);
            // The ad flag is changed only when the field is present. Otherwise the current value
            // is kept.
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
     * JSON errors propagate to the caller. Each room index goes through MapSize.fromIndex in array
     * order.
     */
    private static void parsePurchasedRooms(ClanHouseCallback callback, JSONObject root) throws JSONException {
        List<MapSize> results = new ArrayList<>();
        JSONArray jRooms = root.getJSONArray("purchasedRooms");
        for (int j = 0; j < jRooms.length(); j++)
            results.add(MapSize.fromIndex(jRooms.getInt(j)));

        callback.onVectors(results);
    }

}
