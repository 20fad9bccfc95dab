/*
 * Turns JSON responses from the game server into model objects and hands them to a listener or to
 * one of the callback interfaces declared here. Each private method takes a callback and a
 * response object, reads the keys it expects and calls the callback once with the finished result.
 * The instance methods share the `activity` field: they report failures and show errors through
 * `activity.pendingEvents`, store coin totals in `activity.lastSentTime`, and clear
 * `activity.settings` clan fields when the server says the player has left the clan. The two
 * static methods at the end use no shared state and pass `JSONException` on to their caller.
 */
package model;

import app.model.ImageData;
import software.torrozo.nebuluous_engine.clanwars.ClanWarResult;
import app.game.DataListener;
import app.model.GameListener;
import app.game.GameMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;
import static app.model.AccountApi.parseAccountColors;
import static app.model.AccountApi.readByteArray;

public class ChallengeManager {
    /**
     * Every instance method reads this activity for error reporting, so it must be set before any
     * of them runs; the two static parsers do not touch it.
     */
    private MainActivity activity;

    /**
     * Receives the clan's outgoing invites built by parseClanInvitationsList, one RankEntry per
     * invite; it is not called when the response carries an Error.
     */
    public interface ClanInvitationsCallback {
        void onInvitesLoaded(List<RankEntry> invites);
    }

    /**
     * Receives the duel history list built by the static parseDuelHistory.
     */
    public interface ClanWarHistoryCallback {
        void onHistoryLoaded(List<Comment> history);
    }

    /**
     * Receives the join requests built by parseClanJoinRequests, with names already colored for
     * display.
     */
    public interface ClanJoinRequestsCallback {
        void onArrayLoaded(ArrayList<TextStyle> requests);
    }

    /**
     * Receives the invites the player has received, as built by parseClanInvitations: each item
     * holds a clan name and the clan's color bytes.
     */
    public interface ReceivedClanInvitesCallback {
        void onReceivedInvitesLoaded(ArrayList<ImageData> items);
    }

    /**
     * Receives one page of clan members along with the server's `totalMembers` count, which can be
     * larger than the list size.
     */
    public interface ClanMemberPageCallback {
        void onIndexedListLoaded(ArrayList<app.game.ServerListing> members, int totalMembers);
    }

    /**
     * Receives the daily quest state; by the time it runs, the same `coins` value has already been
     * written to `activity.lastSentTime`.
     */
    public interface DailyQuestCallback {
        void onDailyQuest(app.game.WinCondition quest, boolean done, int resetsRemaining, long coins, int resetPrice, int randomizePrice);
    }

    /**
     * Called by parseAcceptedResponse only when the server reports `Accepted` as true.
     */
    public interface ActionCallback {
        void onDone();
    }

    public static app.game.BiMap<app.game.Rank, Integer> clanRoleCounts;

    /**
     * Builds a MatchStats and a ClanInfo from one stats object and delivers them, together with
     * purchases and boosts, through a single onSettingsUpdate call. `result` is compared with the
     * own account id to decide whether coins are stored. Any exception from a required key
     * abandons the whole parse, so the listener gets either onSettingsUpdate or the "could not be
     * loaded" message, never both.
     */
    private void parseStatsResult(game.GameMode gameMode, int result, GameListener listener, JSONObject item) {
        // Starts false so that a null item and a parse exception both reach the failure message at
        // the end.
        boolean success = false;
        if (item != null) {
            app.game.MatchStats stats = new app.game.MatchStats();
            game.ClanInfo clanInfo = new game.ClanInfo();

            try {
                String name = item.getString("AccountName");
                byte[] colors = parseAccountColors(item);
                // `yearsPlayed` is optional and stays 0 when absent; `AccountName`, `ClanName` and
                // `ClanColors` above and below are required.
                int yearsPlayed = 0;
                if (item.has("yearsPlayed")) {
                    yearsPlayed = item.getInt("yearsPlayed");
                }

                clanInfo.name = item.getString("ClanName");
                clanInfo.colors = readByteArray(item, "ClanColors");
                // A bad or missing role is tolerated: it becomes INVALID and is logged, whereas a
                // missing required key aborts the whole parse.
                try {
                    clanInfo.role = app.game.Rank.fromName(item.getString("ClanRole"));
                } catch (Exception e) {
                    clanInfo.role = app.game.Rank.INVALID;
                    Logger.log(Level.SEVERE, e.getMessage(), e);
                }

                stats.mode = gameMode;
                // The JSON keys do not match the stats field names, so this mapping is the only
                // record of which server counter lands in which field; every `get*` here throws if
                // its key is missing.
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
                // `ChallengesWon`, `TrickCount` and `Accolades` are the only optional counters
                // here, and each defaults to 0.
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
                // An error text is passed to the listener as data and does not count as a failure;
                // it stays null when the key is absent or JSON null.
                String errorMessage = (item.has("Error") && !item.isNull("Error")) ? item.getString("Error") : null;

                // Each special object's `Type` picks which stats field receives its `Count`.
                // Unknown types are ignored, and if a type appears twice the later count
                // overwrites the earlier one.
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

                // Achievement codes are narrowed to short before lookup, so a value such as 70000
                // is looked up as 4464; codes with no matching ShopItem are skipped.
                JSONArray achievementsEarned = item.getJSONArray("AchievementsEarned");
                for (int i = 0; i < achievementsEarned.length(); i++) {
                    app.game.ShopItem si = app.game.ShopItem.itemsByCode.get((short) achievementsEarned.getInt(i));
                    if (si != null)
                        stats.uniqueTargets.add(si);
                }

                // These defaults (empty sets, multipliers of 1, zero durations, false flags) reach
                // the listener unchanged whenever the response has no `CurrentCoins` key.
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
                // The presence of `CurrentCoins` gates all inventory data; once it is present,
                // every purchase array plus the `PurchasedSkinMap`, `XPMultiplier` and
                // `PlasmaBoost` keys become required.
                if (item.has("CurrentCoins")) {
                    // Coins are only taken over for the player's own account
                    if (result == activity.account.getAccountId()) {
                        long curCoins = item.getLong("CurrentCoins");
                        activity.lastSentTime.set(curCoins);
                    }

                    JSONArray jsonPurchasedAvatars = item.getJSONArray("PurchasedAvatars");
                    for (int i = 0; i < jsonPurchasedAvatars.length(); i++) {
                        int a = jsonPurchasedAvatars.getInt(i);
                        // Out-of-range avatar indices are skipped instead of throwing; for
                        // example, with 10 avatars both -1 and 10 are dropped.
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
                        // Pets are keyed by their byte id, so a duplicate ID in the array replaces
                        // the earlier pet, XP included.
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
                    // These two flags use lower-case keys, unlike their neighbours, and default to
                    // false when absent.
                    purchasedSecondPet = item.has("purchasedSecondPet") && item.getBoolean("purchasedSecondPet");
                    unlockedMultiskin = item.has("unlockedMultiskin") && item.getBoolean("unlockedMultiskin");
                    xpMultiplier = item.getInt("XPMultiplier");
                    // Both durations are remaining seconds; they are turned into absolute
                    // millisecond deadlines when the listener is called.
                    xpMultiplierDurationR = item.getInt("XPMultiplierDurationRemainingS");
                    plasmaBoost = item.getInt("PlasmaBoost");
                    plasmaBoostDurationR = item.getInt("PlasmaBoostDurationRemainingS");
                }

                stats.dirty = true;
                // Each boost deadline is the current monotonic time in milliseconds plus the
                // remaining seconds times 1000; for example, 90 s remaining gives now + 90000.
                // Because the base is System.nanoTime, these deadlines can only be compared
                // against the same clock, not against wall-clock time.
                listener.onSettingsUpdate(stats, clanInfo, purchasedAvatars, errorMessage, name, colors,
                        xpMultiplier, app.game.TimeUtil.toMillis(System.nanoTime()) + (xpMultiplierDurationR * 1000L), plasmaBoost, app.game.TimeUtil.toMillis(System.nanoTime()) + (plasmaBoostDurationR * 1000L),
                        purchasedSkinMap, purchasedEjectSkins, true, validCustomSkinIDs, purchasedPets, purchasedHats, purchasedParticles, purchasedHalos, validCustomPetSkinIDs, purchasedSecondPet, validCustomParticleIDs, yearsPlayed, unlockedMultiskin);
                success = true;
            } catch (Exception e) {
                // The failure is both reported and logged, and leaving `success` false makes the
                // listener show the generic message as well.
                activity.pendingEvents.reportFailure("Failed to parse stats result." + e.getMessage());
                Logger.log(Level.SEVERE, e.getMessage(), e);
                success = false;
            }
        }
        if (!success) {
            listener.onTextMessage("Stats could not be loaded", false, null);
        }
    }

    /**
     * Builds the list of received clan invites; a null response is ignored silently, and on any
     * parse error the callback is skipped and a failure is reported without logging.
     */
    private void parseClanInvitations(ReceivedClanInvitesCallback callback, JSONObject json) {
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

                callback.onReceivedInvitesLoaded(fis);
            } catch (Exception e) {
                activity.pendingEvents.reportFailure("Failed to get clan invites.");
            }
        }
    }

    /**
     * Builds one page of the arena leaderboard. The Error text is read first but does not stop
     * parsing; it is included in the failure report only if a later key turns out to be missing.
     */
    private void parseArenaLeaderboard(DataListener callback, JSONObject response) {
        if (response != null) {
            String error = "";
            try {
                if (response.has("Error") && !response.isNull("Error")) {
                    error = response.getString("Error");
                }

                JSONArray items = response.getJSONArray("Items");
                // Ranks are 1-based: with `StartIndex` 20, the first item gets rank 21, the second
                // 22, and so on.
                int startRank = response.getInt("StartIndex") + 1;
                String yourGuild = null;
                // Teams are optional; without this key the callback receives a null name.
                if (response.has("CurrentTeamName")) {
                    yourGuild = response.getString("CurrentTeamName");
                }

                List<leaderboard.ArenaEntry> list = new ArrayList<>();

                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    int mmr = 0;
                    // A missing or null MMR becomes 0 rather than failing the entry.
                    if (item.has("MMR") && !item.isNull("MMR")) {
                        mmr = item.getInt("MMR");
                    }
                    list.add(new leaderboard.ArenaEntry(item.getString("Name"), startRank + i, item.getInt("Wins"),
                            item.getInt("Losses"), item.getInt("Draws"), mmr));
                }

                callback.onPlayersByName(list, yourGuild);
            } catch (Exception e) {
                activity.pendingEvents.reportFailure("Failed to parse RequestArenaLB. " + error + " " + e.getMessage());
                Logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }

    /**
     * Loads the clan's pending outgoing invites, or handles an Error response instead of calling
     * the callback.
     */
    private void parseClanInvitationsList(ClanInvitationsCallback callback, JSONObject response) {
        if (response != null) {
            try {
                if (response.has("Error") && !response.isNull("Error")) {
                    String message = response.getString("Error");
                    activity.pendingEvents.showError(message, true);
                    // Only this exact server text clears the locally stored clan role and name and
                    // refreshes the clan state; any other error is only shown.
                    if (message.equals("You are not in the clan.")) {
                        activity.settings.clanRole = app.game.Rank.INVALID;
                        activity.settings.clanName = null;
                        activity.pendingEvents.refreshClanState();
                    }
                } else {
                    JSONArray clanInvites = response.getJSONArray("ClanInvites");

                    List<RankEntry> list = new ArrayList<>();
                    for (int i = 0; i < clanInvites.length(); i++) {
                        JSONObject invite = clanInvites.getJSONObject(i);
                        // RankEntry fields are reused for invite data: `rank` holds the inviter's
                        // account id, `name` the inviter's name, `score` the invitee's id and
                        // `tag` the invitee's name.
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
                activity.pendingEvents.reportFailure("Failed to get clan members.");
            }
        }
    }

    /**
     * Builds the tournament leaderboard from parallel arrays indexed together. `Winnings` sets the
     * entry count, so `Names` and `NameColors` must be at least as long or the whole list is
     * dropped with a failure report.
     */
    private void parseTourneyLeaderboard(DataListener callback, JSONObject response) {
        if (response != null) {
            String error = "";
            try {
                if (response.has("Error") && !response.isNull("Error")) {
                    error = response.getString("Error");
                }

                List<leaderboard.TourneyEntry> list = new ArrayList<>();

                JSONArray names = response.getJSONArray("Names");
                JSONArray nameColors = response.getJSONArray("NameColors");
                JSONArray aids = response.has("AccountIDs") ? response.getJSONArray("AccountIDs") : null;
                JSONArray winnings = response.getJSONArray("Winnings");
                int startIndex = response.getInt("StartIndex");

                int count = winnings.length();
                // Placeholder entries are created first and then overwritten in place by the
                // second loop.
                for (int i = 0; i < count; i++) {
                    list.add(new leaderboard.TourneyEntry("ERROR", 0, -1));
                }

                for (int i = 0; i < count; i++) {
                    leaderboard.TourneyEntry te = list.get(i);
                    JSONArray colors = nameColors.getJSONArray(i);
                    byte[] nameColorsA = new byte[colors.length()];
                    for (int j = 0; j < colors.length(); j++)
                        nameColorsA[j] = (byte) colors.getInt(j);

                    te.name = app.util.DisplayUtils.coloredName(names.getString(i), nameColorsA, false);
                    // `AccountIDs` is optional; without it every entry's account id is -1.
                    te.accountId = (aids != null ? aids.getInt(i) : -1);
                    te.winnings = winnings.getInt(i);
                    // Ranks are 1-based offsets from `StartIndex`; for example, `StartIndex` 0
                    // gives ranks 1, 2, 3 and so on.
                    te.rank = startIndex + i + 1;
                }

                callback.onFriends(list);
            } catch (Exception e) {
                activity.pendingEvents.reportFailure("Failed to parse RequestTourneyLB. " + error + " " + e.getMessage());
                Logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }

    /**
     * Builds the list of players asking to join the clan; on any parse error the callback is
     * skipped and a failure is reported.
     */
    private void parseClanJoinRequests(ClanJoinRequestsCallback callback, JSONObject response) {
        if (response != null) {
            try {
                JSONArray clanJoinRequests = response.getJSONArray("ClanJoinRequests");
                ArrayList<TextStyle> fis = new ArrayList<>();

                for (int i = 0; i < clanJoinRequests.length(); i++) {
                    JSONObject joinRequest = clanJoinRequests.getJSONObject(i);
                    TextStyle fi = new TextStyle();
                    fi.name = app.util.DisplayUtils.coloredName(joinRequest.getString("Name"), (readByteArray(joinRequest, "NameColors")), false);
                    fi.accountId = joinRequest.getInt("AID");
                    // An absent XP becomes -1, which keeps it distinct from a real XP of 0.
                    fi.xp = (joinRequest.has("XP") ? joinRequest.getLong("XP") : -1);
                    fis.add(fi);
                }
                callback.onArrayLoaded(fis);
            } catch (Exception e) {
                activity.pendingEvents.reportFailure("Failed to get clan invites.");
            }
        }
    }

    /**
     * Reads the daily quest state. An Error response is shown and returns early without calling
     * the callback, so callers must not wait on it in that case.
     */
    private void parseDailyQuestDetails(DailyQuestCallback callback, JSONObject jsonResponse) {
        if (jsonResponse != null) {
            try {
                if (jsonResponse.has("Error") && !jsonResponse.isNull("Error")) {
                    activity.pendingEvents.showError(jsonResponse.getString("Error"), true);
                    return;
                }

                // An unknown quest id falls back to NONE instead of failing.
                app.game.WinCondition quest = app.game.WinCondition.BY_ID.get((byte) jsonResponse.getInt("DQ"));
                if (quest == null)
                    quest = app.game.WinCondition.NONE;
                boolean done = jsonResponse.getBoolean("DQDone");
                int resetsRemaining = jsonResponse.getInt("DQResetsRemaining");
                long curCoins = jsonResponse.getLong("Coins");
                int resetPrice = jsonResponse.getInt("DQResetPrice");
                int randomizePrice = jsonResponse.getInt("DQRandomizePrice");
                // The coin total is stored before the callback runs, so code inside the callback
                // already sees the new value.
                activity.lastSentTime.set(curCoins);
                callback.onDailyQuest(quest, done, resetsRemaining, curCoins, resetPrice, randomizePrice);
            } catch (Exception e) {
                activity.pendingEvents.reportFailure("Failed to parse daily quest details. " + e.getMessage());
                Logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }

    /**
     * Loads one page of clan members into ServerListing objects; an Error response is shown
     * instead, and the not-in-clan text also clears the local clan state.
     */
    private void parseClanMembers(ClanMemberPageCallback callback, JSONObject response) {
        if (response != null) {
            try {
                if (response.has("Error") && !response.isNull("Error")) {
                    String message = response.getString("Error");
                    activity.pendingEvents.showError(message, true);
                    if (message.equals("You are not in the clan.")) {
                        activity.settings.clanRole = app.game.Rank.INVALID;
                        activity.settings.clanName = null;
                        activity.pendingEvents.refreshClanState();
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
                        sl.setName(app.util.DisplayUtils.coloredName(serverInfo.getString("Name"), parseAccountColors(serverInfo), false));
                        // `LastPlayedUtc` is required, while `joinedClanUtc` is optional and
                        // leaves `expiresAt` null.
                        sl.createdAt = app.util.DateParser.parse(serverInfo.getString("LastPlayedUtc"));
                        sl.expiresAt = serverInfo.has("joinedClanUtc") ? app.util.DateParser.parse(serverInfo.getString("joinedClanUtc")) : null;
                        sl.timestamp = serverInfo.getLong("XP");
                        // Every member on the page carries the same clan name and color bytes from
                        // the top of the response.
                        sl.address = clanName;
                        sl.rawData = clanColors;
                        try {
                            // An unknown role falls back to INVALID here without logging.
                            sl.connectionState = app.game.Rank.fromName(serverInfo.getString("Role"));
                        } catch (Exception e) {
                            sl.connectionState = app.game.Rank.INVALID;
                        }
                        // Missing permission flags default to allowed for clan wars, denied otherwise
                        sl.hidden = !serverInfo.has("CanJoinClanWar") || serverInfo.getBoolean("CanJoinClanWar");
                        sl.locked = !serverInfo.has("CanStartClanWar") || serverInfo.getBoolean("CanStartClanWar");
                        sl.premium = serverInfo.has("CanUploadClanSkin") && serverInfo.getBoolean("CanUploadClanSkin");
                        sl.banned = serverInfo.has("CanSetMOTD") && serverInfo.getBoolean("CanSetMOTD");
                        // When `BFF` is absent, `busy` keeps whatever value ServerListing starts
                        // with.
                        if (serverInfo.has("BFF"))
                            sl.busy = serverInfo.getBoolean("BFF");

                        list.add(sl);
                    }

                    // `totalMembers` is read only after the loop, so if it is missing the whole
                    // parsed page is discarded with a failure report.
                    callback.onIndexedListLoaded(list, response.getInt("totalMembers"));
                }
            } catch (Exception e) {
                activity.pendingEvents.reportFailure("Failed to get clan members.");
            }
        }
    }

    /**
     * Shows either the server's Error text or the localized "invitation sent" message; no callback
     * is involved, and a null response does nothing.
     */
    private void handleInviteSent(JSONObject response) {
        if (response != null) {
            try {
                if (response.has("Error") && !response.isNull("Error")) {
                    activity.pendingEvents.showError(response.getString("Error"), true);
                } else {
                    activity.pendingEvents.showMessage(activity.getString(R.string.Invitation_Sent), true);
                }
            } catch (Exception e) {
                activity.pendingEvents.reportFailure("Unknown Error.");
            }
        }
    }

    /**
     * Builds the duel history list. The response must be non-null, and JSON errors are thrown to
     * the caller instead of being reported here.
     */
    private static void parseDuelHistory(ClanWarHistoryCallback callback, JSONObject response) throws JSONException {
        JSONArray items = response.getJSONArray("Items");

        ArrayList<Comment> list = new ArrayList<>();

        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            Comment entry = new Comment();
            // `id` and `rank` hold the account ids of sides A and B, and `title` and `subtitle`
            // hold their colored names.
            entry.id = item.getInt("idA");
            entry.title = app.util.DisplayUtils.coloredText(item.getString("nameA"), readByteArray(item, "nameAColors"), false, false);
            entry.rank = item.getInt("idB");
            entry.subtitle = app.util.DisplayUtils.coloredText(item.getString("nameB"), readByteArray(item, "nameBColors"), false, false);
            // `Result` must exactly match a ClanWarResult constant name; otherwise valueOf throws
            // IllegalArgumentException, which is unchecked and not declared here.
            entry.icon = ClanWarResult.valueOf(item.getString("Result"));
            entry.createdAt = app.util.DateParser.parse(item.getString("LoggedUtc"));
            list.add(entry);
        }
        callback.onHistoryLoaded(list);
    }

    /**
     * Calls the callback only when `Accepted` is true; false does nothing, and a missing key
     * throws JSONException to the caller.
     */
    private static void parseAcceptedResponse(ActionCallback acceptCallback, JSONObject response) throws JSONException {
        if (response.getBoolean("Accepted")) {
            acceptCallback.onDone();
        }
    }
}
