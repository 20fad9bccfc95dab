package app.model;

import app.game.BiMap;
import app.game.PurchaseSource;
import app.game.Rank;
import app.game.Region;
import app.game.ScoreListener;
import app.game.ServerListing;
import app.game.Theme;
import logging.Logger;
import team.ArenaSize;
import team.ClanRole;
import app.util.DateParser;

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

// Turns the server's JSON replies for profiles, clans, teams, skins, spins and arenas into calls on
// the listeners that asked for them.
public class ChallengeManager {

    public static BiMap<Rank, Integer> clanRoleCounts;
    private static String cachedText;
    private com.google.android.gms.auth.api.signin.b_2 signInClient;
    public boolean enabled;
    /**
     * serialExecutor runs one task at a time in submission order. requestExecutor lets up to 64
     * run at once.
     */
    private ExecutorService requestExecutor = Executors.newFixedThreadPool(64);
    /**
     * Work that must not overlap or reorder belongs on this executor.
     */
    private ExecutorService serialExecutor = Executors.newSingleThreadExecutor();
    private MainActivity activity;
    private final Session session;

    public interface AccountDataCallback {

        void onPlayerProfile(String profileJson, byte[] colors, Theme[] theme, long setNamePrice, boolean banned, boolean chatBanned,
                             boolean arenaBanned, ServerListing.FriendStatus status,
                             int clothesSkinID, boolean hasCommunityClothes, boolean hasCommunityPets, boolean hasCommunityParticles, Visibility visibility,
                             boolean useProfileBGColor, int profileBGColor, int yearsPlayed, boolean legend, boolean hero, boolean champion, boolean supporter,
                             boolean conqueror, boolean tricky, int views, boolean masterTamer);

    }

    private void parseProfile(final AccountDataCallback cb, JSONObject obj) throws JSONException {
        // Long.MIN_VALUE is treated as "no value", so the stored amount is left unchanged. Only a
        // present, non-sentinel number overwrites it.
        if (obj.has("plasma") && obj.getLong("plasma") != Long.MIN_VALUE)
            activity.lastSentTime.set(obj.getLong("plasma"));

        String profileJson = obj.has("profile") ? obj.getString("profile") : "";
        byte[] colors = readByteArray(obj, "profileColors");
        Theme[] themes = readEnumArray(obj, "profileFonts");
        int clothesSkinID = obj.has("customSkinID") ? obj.getInt("customSkinID") : 0;
        // -1 marks an absent price, so it is distinct from a real price of zero.
        long setNamePrice = obj.has("setNamePrice") ? obj.getLong("setNamePrice") : -1;
        boolean banned = obj.has("banned") && obj.getBoolean("banned");
        boolean chatBanned = obj.has("chatBanned") && obj.getBoolean("chatBanned");
        boolean arenaBanned = obj.has("arenaBanned") && obj.getBoolean("arenaBanned");
        // valueOf throws IllegalArgumentException on an unknown name. That is not a JSONException,
        // but it still escapes to the caller. The default for one's own profile is NONE.
        ServerListing.FriendStatus status = ServerListing.FriendStatus.valueOf(obj.has("relationship") ? obj.getString("relationship") : ServerListing.FriendStatus.NONE.toString());
        Visibility visibility = obj.has("profileVisibility") ? Visibility.valueOf(obj.getString("profileVisibility")) : app.model.Visibility.PUBLIC;
        boolean useProfileBGColor = obj.has("profileBGColorEnabled") && obj.getBoolean("profileBGColorEnabled");
        // The default has all 32 bits set, which is -1 as an int.
        int profileBGColor = obj.has("profileBGColor") ? obj.getInt("profileBGColor") : 0xFFFFFFFF;

        int yearsPlayed = obj.has("yearsPlayed") ? obj.getInt("yearsPlayed") : 0;
        boolean legend = obj.has("legend") && obj.getBoolean("legend");
        boolean hero = obj.has("hero") && obj.getBoolean("hero");
        boolean champion = obj.has("champion") && obj.getBoolean("champion");
        boolean supporter = obj.has("supporter") && obj.getBoolean("supporter");
        boolean conqueror = obj.has("conqueror") && obj.getBoolean("conqueror");
        boolean tricky = obj.has("tricky") && obj.getBoolean("tricky");
        boolean masterTamer = obj.has("masterTamer") && obj.getBoolean("masterTamer");

        // The callback may be null here, yet the stored amount above is still updated. The three
        // community flags are always false and views is always -1 in this path.
        if (cb != null)
            cb.onPlayerProfile(profileJson, colors, themes, setNamePrice, banned, chatBanned, arenaBanned, status, clothesSkinID, false, false, false, visibility, useProfileBGColor,
                    profileBGColor, yearsPlayed,legend, hero, champion, supporter, conqueror, tricky, -1, masterTamer);
    }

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
        // Unlike the own-profile parse, a missing relationship defaults to PENDING here.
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

        // -1 marks that the server sent no view count.
        int views = obj.has("views") ? obj.getInt("views") : -1;

        // There is no null check here, unlike parseProfile, so cb must not be null. The profile
        // text passes through stripSoftHyphens first.
        cb.onPlayerProfile(stripSoftHyphens(profileJson), colors, themes, setNamePrice, banned, chatBanned, arenaBanned, status, clothesSkinID, hasCommunityClothes, hasCommunityPets, hasCommunityParticles, visibility, useProfileBGColor,
                profileBGColor, yearsPlayed,legend, hero, champion, supporter, conqueror, tricky, views, masterTamer);
    }

    public interface ItemCallback {

        void onItemLoaded(Visibility visibility);

    }

    /**
     * Both a missing key and an unknown visibility name throw to the caller.
     */
    private static void parseProfileVisibility(final ItemCallback cb, JSONObject obj) throws JSONException {
        Visibility visibility = Visibility.valueOf(obj.getString("profileVisibility"));

        cb.onItemLoaded(visibility);
    }

    private void parseSaleInfo(final ScoreListener cb, JSONObject obj) {
        if (obj == null)
            return;

        try {
            // The error and success paths are exclusive. Any parse failure, including an unknown
            // sale index or a bad date, is only logged, and the callback is skipped.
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

    public interface ResultCallback {

        void onResult(boolean result, String message, int currency);

    }

    /**
     * This only shows an error when "Error" is present and not JSON null. Otherwise it does
     * nothing.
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

    public interface SkinListCallback {

        void onSkinIds(List<Integer> skinIds, List<ReviewStatus> reviewStatus, List<Integer> purchaseCounts, int skinMapPrice, boolean purchasedSecondPet);

    }

    private void parseSkinIds(final SkinListCallback cb, JSONObject obj) {
        try {
            // A reply with a non-null "Error" is dropped without showing it and without calling
            // the callback.
            if (obj != null && (!obj.has("Error") || obj.isNull("Error"))) {
                List<Integer> skinIds = new ArrayList<>();
                List<ReviewStatus> reviewStatus = new ArrayList<>();
                List<Integer> purchaseCounts = new ArrayList<>();
                final JSONArray skinMaps = obj.getJSONArray("Skins");
                for (int i = 0; i < skinMaps.length(); i++) {
                    final JSONObject skin = skinMaps.getJSONObject(i);
                    skinIds.add(skin.getInt("ID"));
                    reviewStatus.add(ReviewStatus.valueOf(skin.getString("Status")));
                    // -1 stands in for a missing count so that the three lists stay index-aligned,
                    // one entry per skin.
                    if (skin.has("PurchaseCount"))
                        purchaseCounts.add(skin.getInt("PurchaseCount"));
                    else
                        purchaseCounts.add(-1);
                }

                // "Coins" and "ClanCoins" are required and are read after the loop. If either is
                // missing, the callback is skipped even though every skin parsed.
                activity.lastSentTime.set(obj.getLong("Coins"));
                activity.lastReceivedTime.set(obj.getLong("ClanCoins"));

                cb.onSkinIds(skinIds, reviewStatus, purchaseCounts, obj.has("skinMapPrice") ? obj.getInt("skinMapPrice") : -1, (obj.has("purchasedSecondPet") && obj.getBoolean("purchasedSecondPet")));
            }
        } catch (Exception e) {
            activity.pendingEvents.logError("Failed to GetSkinIDs: " + e.getMessage());
        }
    }

    /**
     * This behaves the same as reportError.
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

    private static byte[] parseAccountColors(JSONObject obj) throws JSONException {
        byte[] accountColors = new byte[0];
        if (obj.has("AccountColors")) {
            JSONArray accountColorsArray = obj.getJSONArray("AccountColors");
            // Each value is cast to byte and keeps only its low 8 bits, so 200 becomes -56 and 256
            // becomes 0. An absent key gives an empty array, never null.
            accountColors = new byte[accountColorsArray.length()];
            for (int i = 0; i < accountColorsArray.length(); i++)
                accountColors[i] = (byte) accountColorsArray.getInt(i);
        }
        return accountColors;
    }

    /**
     * This is a mutable static, so every instance shares one port value.
     */
    public static int port = 9001;

    public interface ArenaListener {

        void onArenaLoaded(String skinURL, int uploadSizeLimit, Map<String, String> vipServerAddresses, List<Integer> modAIDs, List<String> clanAllies, List<String> clanEnemies,
                           int petUploadSizeLimit, List<Integer> youtuberAIDs, List<Integer> friendAIDs, boolean freeTourneys, boolean freeArenas);

    }

    private static void parseServerConfig(final ArenaListener cb, JSONObject obj) throws JSONException {
        Map<String, String> vipServerAddresses = new HashMap<>();
        if (obj.has("ServerAddressOverrides")) {
            JSONObject jsonVipAddrs = obj.getJSONObject("ServerAddressOverrides");
            // Only keys that match a known Region name are copied. Any other override keys in the
            // reply are ignored.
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
        // "UploadSizeLimitBytes" and "SkinURLBase" are required. Every other field has a default.
        int skinUploadLimit = obj.getInt("UploadSizeLimitBytes");
        // Without an explicit pet limit, a quarter of the skin limit is used, with truncating
        // division. For example, 1048576 gives 262144 and 10 gives 2.
        int petUploadSizeLimit = obj.has("UploadPetSizeLimitBytes") ? obj.getInt("UploadPetSizeLimitBytes") : skinUploadLimit / 4;
        boolean freeTourneys = obj.has("freeTourneys") && obj.getBoolean("freeTourneys");
        boolean freeArenas = obj.has("freeArenas") && obj.getBoolean("freeArenas");
        cb.onArenaLoaded(obj.getString("SkinURLBase"), skinUploadLimit, vipServerAddresses, modAIDs, clanAllies, clanEnemies, petUploadSizeLimit, youtuberAIDs, friendAIDs, freeTourneys, freeArenas);
    }

    /**
     * When silent, neither the server's error nor a parse failure reaches the user.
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

    public interface LeaderboardCallback {

        void onLeaderboard(String spinType, int spinData, long nextSpinTime, int spinsRemaining);

    }

    private static void parseSpinResult(final LeaderboardCallback cb, JSONObject obj) throws JSONException {
        String spinType = obj.getString("SpinType");
        int spinData = obj.getInt("SpinData");
        // The server sends a relative delay, which is turned into an absolute epoch-millisecond
        // time at parse time. For example, now plus 90000 is 90 seconds later. A late parse shifts
        // the result by the same delay.
        long nextSpinTime = System.currentTimeMillis() + obj.getLong("NextSpinRemainingMs");
        // A missing count defaults to one remaining spin.
        int spinsRemaining = obj.has("SpinsRemaining") ? obj.getInt("SpinsRemaining") : 1;

        cb.onLeaderboard(spinType, spinData, nextSpinTime, spinsRemaining);
    }

    public interface ArenaStatusListener {

        void onQuad(int price, int minRegistrants, int teamPrice, int teamMinRegistrants);

    }

    private void parseClanInfo(JSONObject obj) {
        if (obj == null)
            return;

        try {
            // An error reply is shown, but parsing goes on. The reply must still carry every
            // required clan field, or a second failure is logged. parseArenaStatus returns here
            // instead.
            if (obj.has("Error") && !obj.isNull("Error")) {
                String errMsg = obj.getString("Error");

                activity.pendingEvents.showError(errMsg, true);
            }
            String clanName = obj.getString("ClanName");
            byte[] colors = readByteArray(obj, "ClanColors");
            int clanMemberCount = obj.getInt("ClanMemberCount");
            Rank clanRole = Rank.INVALID;
            try {
                // Only IllegalArgumentException from fromName is absorbed, leaving INVALID. A
                // missing "ClanRole" key throws JSONException, which ends the whole parse.
                clanRole = Rank.fromName(obj.getString("ClanRole"));
            } catch (IllegalArgumentException unused) {
            }

            activity.settings.clanRole = clanRole;
            // An unknown or unparseable role leaves the stored clan name null, so the name counts
            // only while the role is valid.
            if (clanRole == Rank.INVALID)
                activity.settings.clanName = null;
            else
                activity.settings.clanName = clanName;

            // Clan settings are written here, before the remaining required fields are read. If a
            // later field is missing, the settings keep the new role, name and colors, but
            // updateClanInfo is never called.
            activity.settings.setClanColors(colors);

            String clanMotd = obj.getString("Motd");
            boolean isPublicClan = obj.getBoolean("Public");
            int minLevelToJoin = obj.getInt("MinLevelToJoin");
            int maxMemberCount = obj.getInt("maxMembers");
            // clanRoleCounts is static and must be filled before any clan reply arrives. Otherwise
            // this throws, the outer catch logs it, and the callback is skipped.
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
            // A missing creator gives ID -1 and the placeholder name "...".
            String creatorName = obj.has("creatorName") ? obj.getString("creatorName") : "...";
            byte[] creatorColors = readByteArray(obj, "creatorColors");
            // "creationDateUTC" is required. A missing or unparseable date fails the whole clan
            // update.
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

    private void parseTeams(final SkinListListener cb, JSONObject obj) {
        if (obj == null)
            return;

        try {
            ArrayList<Clan> arrayTeams = new ArrayList<>();

            final JSONArray teams = obj.getJSONArray("Teams");
            for (int i = 0; i < teams.length(); i++) {
                // Each team and each member has its own catch, so one malformed entry is logged
                // and skipped while the rest are still delivered. Only a missing "Teams" array
                // stops the callback.
                try {
                    final JSONObject team = teams.getJSONObject(i);
                    int teamID = team.getInt("Id");
                    String teamName = team.getString("Name");
                    ArenaSize arenaSize = ArenaSize.valueOf(team.getString("TeamArenaSize"));
                    ClanRole myMembership = ClanRole.valueOf(team.getString("MyMembership"));
                    boolean mayhem = team.getBoolean("Mayhem");
                    List<Member> members = new ArrayList<>();
                    final JSONArray teamMembers = team.getJSONArray("Members");
                    for (int j = 0; j < teamMembers.length(); j++) {
                        try {
                            final JSONObject member = teamMembers.getJSONObject(j);
                            int memberID = member.getInt("Id");
                            String memberName = member.getString("Name");
                            ClanRole membership = ClanRole.valueOf(member.getString("Membership"));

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
     * This applies the same steps and rules as parseClanInfo.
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

    private void parseArenaStatus(final ArenaStatusListener cb, JSONObject obj) {
        if (obj == null)
            return;

        try {
            if (obj.has("Error") && !obj.isNull("Error")) {
                String errMsg = obj.getString("Error");

                activity.pendingEvents.showError(errMsg, true);
                // On an error reply, the coin balance is not updated and the callback is not
                // called.
                return;
            }
            int price = obj.getInt("Price");
            int minRegistrants = obj.getInt("MinRegistrants");
            int teamPrice = obj.getInt("TeamPrice");
            int teamMinRegistrants = obj.getInt("TeamMinRegistrants");
            // The balance is stored before the callback runs, so the callback sees the new value.
            activity.lastSentTime.set(obj.getLong("Coins"));

            cb.onQuad(price, minRegistrants, teamPrice, teamMinRegistrants);
        } catch (Exception e) {
            activity.pendingEvents.logError("Failed to get arena status." + e.getMessage());
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

}
