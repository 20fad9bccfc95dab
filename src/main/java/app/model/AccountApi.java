package app.model;

import app.game.BiMap;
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

public class AccountApi {
    public static int port = 9001;
    /**
     * Maps each Rank to the integer the server uses; keyOf gives the reverse lookup used when
     * reading clan settings.
     */
    public static BiMap<Rank, Integer> clanRoleCounts;
    private static String cachedTicket;
    private com.google.android.gms.auth.api.signin.b_2 signInClient;
    /**
     * The pool runs up to 64 tasks at once; the single-thread executor runs its tasks one at a
     * time in submission order.
     */
    private ExecutorService workerPool = Executors.newFixedThreadPool(64), serialExecutor = Executors.newSingleThreadExecutor();
    private MainActivity activity;
    public boolean busy;
    private final ClientListener client;

    public interface MailListCallback {
        /**
         * The list may end with a local warning entry whose message id is -1.
         */
        void onMailList(List<MailMessage> messages, boolean mailNotifications);
    }

    public interface MailSendCallback {
        void onMailFailed();

        void onMailSent();
    }

    public interface DailyQuestCallback {
        void onDailyQuest(WinCondition dailyQuest, boolean isDone, int resetsRemaining, long updatedPlasma, int costToReset, int costToRandomize);
    }

    public interface AccountDataCallback {
        /**
         * hasKilledMiniboss, hasKilledDragon and hasComeFromTwitter are always false and
         * userFoodCount is -1 when called from parseAccountProfile.
         */
        void onPlayerProfile(String profile, byte[] profileColors, Theme[] profileFonts, long setNamePrice, boolean isBanned, boolean isChatBanned, boolean isArenaBanned, ServerListing.FriendStatus status, int customSkinId, boolean hasKilledMiniboss, boolean hasKilledDragon, boolean hasComeFromTwitter, Visibility profileVisibility, boolean bgColorEnabled, int bgColor, int yearsPlayed, boolean userIsLegend, boolean userIsHero, boolean userIsChampion, boolean userIsSupporter, boolean userIsConqueror, boolean hasTrickyKey, int userFoodCount, boolean isMasterTamer);
    }

    public interface CustomSkinCallback {
        /**
         * suggestedPlasmaCost is -1 when the server sent no price.
         */
        void onCustomSkinStatus(int customSkinId, ReviewStatus reviewStatus, int suggestedPlasmaCost, boolean isMasterTamer, boolean eatenTrickyAnywhere);
    }

    public interface CoinPurchasesCallback {
        void onItemListLoaded(List<RecordEntry> items);
    }

    public interface FriendRequestsCallback {
        void onFriends(ArrayList<ServerListing> friends, int totalFriends);
    }

    public interface ActiveEffectsCallback2 {
        void onActiveEffects(boolean aliasColors, boolean clanColors, boolean blobColors, boolean accountColors, boolean profileColors, boolean descriptionColors);
    }

    public interface PacksCallback {
        /**
         * The first argument receives the party id from parsePurchasedPacks, not a member count.
         */
        void onMembersLoaded(int memberCount, List<Holiday> purchasedPacks);
    }

    public interface BooleanCallback2 {
        void onResult(boolean success);
    }

    public interface BooleanListener {
        void onBooleanResult(boolean value);
    }

    public interface ModsCallback {
        void onMods(ArrayList<ServerListing> mods);
    }

    public interface ResultCallback {
        void onResult(boolean success, String message, int errorCode);
    }

    /**
     * A missing isFavorite key throws to the caller instead of reporting false.
     */
    private static void parseFavoriteStatus(BooleanCallback2 resultCallback, JSONObject response) throws JSONException {
        resultCallback.onResult(response.getBoolean("isFavorite"));
    }

    /**
     * Does nothing on a null response; a server error is shown and the callback is not called.
     */
    private void parseShopItems(CoinPurchasesCallback coinCallback, JSONObject response) {

        if (response == null) {
            return;
        }

        try {
            if (response.has("Error") && !response.isNull("Error")) {
                String error = response.getString("Error");
                activity.uiHandler.showError(error, true);

            } else {

                // ClanCoins is required whenever Coins is present; if it is missing, the whole
                // item list is dropped by the catch.
                if (response.has("Coins")) {
                    activity.coins.set(response.getLong("Coins"));
                    activity.clanCoins.set(response.getLong("ClanCoins"));
                }

                JSONArray userList = response.getJSONArray("Items");

                List<RecordEntry> items = new ArrayList<>();

                for (int i = 0; i < userList.length(); i++) {

                    JSONObject currentItem = userList.getJSONObject(i);
                    // RecordEntry fields are reused here: name holds the item type, rank the item
                    // id and score the price.
                    RecordEntry listing = new RecordEntry();
                    listing.name = currentItem.getString("ItemType");
                    listing.rank = currentItem.getInt("ItemID");
                    listing.score = currentItem.getInt("Price");
                    items.add(listing);
                }

                Set<Integer> activeIds = new HashSet<>();
                if (response.has("DailyFreeSkins")) {
                    JSONArray jItems = response.getJSONArray("DailyFreeSkins");
                    for (int i = 0; i < jItems.length(); i++)
                        activeIds.add(jItems.getInt(i));
                }
                // The set is replaced, not merged, so a response without DailyFreeSkins clears the
                // previous entries. It is assigned before the callback so listeners see the new
                // set.
                GameLoop.activeIds = activeIds;

                coinCallback.onItemListLoaded(items);

            }
        } catch (Exception e) {
            activity.uiHandler.showErrorMessage("Failed to request purchase prices: " + e.getMessage());
        }
    }

    private void parsePurchaseResult(CustomSkinCallback skinCallback, int itemId, JSONObject response) throws JSONException {
        // valueOf throws on a status name with no matching constant, before any balance is
        // updated.
        ReviewStatus result = ReviewStatus.valueOf(response.getString("status"));
        activity.coins.set(response.getLong("Coins"));
        activity.clanCoins.set(response.getLong("ClanCoins"));

        // -1 means the server sent no skin map price.
        int suggestedPrice = response.has("skinMapPrice") ? response.getInt("skinMapPrice") : -1;
        boolean isMasterTamer = response.has("purchasedSecondPet") && response.getBoolean("purchasedSecondPet");
        boolean hasEatenTricky = response.has("unlockedMultiskin") && response.getBoolean("unlockedMultiskin");
        skinCallback.onCustomSkinStatus(itemId, result, suggestedPrice, isMasterTamer, hasEatenTricky);
    }

    /**
     * Reports only success or the server error; a null response is ignored.
     */
    private void notifyInvitationSent(JSONObject response) {

        if (response == null) {
            return;
        }

        try {
            if (response.has("Error") && !response.isNull("Error")) {
                String errorMessage = response.getString("Error");
                activity.uiHandler.showError(errorMessage, true);
            } else {
                activity.uiHandler.showMessage(activity.getString(R.string.Invitation_Sent), true);
            }
        } catch (Exception e) {
            activity.uiHandler.showErrorMessage("Unknown Error.");
        }

    }

    /**
     * A null response counts as a failure. A server error is only shown, and neither callback
     * fires for it.
     */
    private void handleVoidResponse(MailSendCallback sendCallback, JSONObject response) {
        try {
            if (response != null) {
                if (response.has("Error") && !response.isNull("Error")) {
                    String errorMessage = response.getString("Error");
                    activity.uiHandler.showError(errorMessage, true);
                } else {
                    sendCallback.onMailSent();
                }
            } else {
                // Null is taken as a failed send, unlike the other handlers, which return silently
                // on null.
                sendCallback.onMailFailed();
            }
        } catch (Exception e) {
            activity.uiHandler.showErrorMessage("Unknown Error.");
            sendCallback.onMailFailed();
        }
    }

    private void refreshClanInfoAlt(JSONObject response) {
        if (response == null) {
            return;
        }

        try {
            if (response.has("Error") && !response.isNull("Error")) {
                String errorMessage = response.getString("Error");
                activity.uiHandler.showError(errorMessage, true);
            }

            String clanName = response.getString("ClanName");
            byte[] clanColors = readByteArray(response, "ClanColors");
            int memberCount = response.getInt("ClanMemberCount");
            Rank clanRole;

            try {
                clanRole = Rank.fromName(response.getString("ClanRole"));
            } catch (IllegalArgumentException e) {
                clanRole = Rank.INVALID;
            }

            activity.settings.clanRole = clanRole;

            // The clan name is stored only while the role is valid, so settings never keep a name
            // alongside Rank.INVALID.
            if (clanRole == Rank.INVALID)
                activity.settings.clanName = null;
            else
                activity.settings.clanName = clanName;

            activity.settings.setClanColors(clanColors);

            String clanMotd = response.getString("Motd");
            boolean isPublic = response.getBoolean("Public");
            int levelToJoin = response.getInt("MinLevelToJoin");
            int maxMembers = response.getInt("maxMembers");
            // clanRoleCounts must be filled before this runs; keyOf maps the server's integer back
            // to a Rank, and an unset map makes the call fail into the catch below.
            Rank minRoleToStartWars = clanRoleCounts.keyOf(response.getInt("MinRoleToStartClanWar"));
            Rank minRoleToJoinWars = clanRoleCounts.keyOf(response.getInt("MinRoleToJoinClanWar"));
            activity.clanCoins.set(response.getLong("ClanCoins"));
            long createClanPrice = response.getLong("CreateClanPrice");
            long renameClanPrice = response.getLong("RenameClanPrice");

            int clanId = response.getInt("clanID");
            // Optional profile fields fall back to an empty text, skin id 0 and creator id -1.
            String clan_Profile = response.has("profile") ? response.getString("profile") : "";
            byte[] clan_ProfileColors = readByteArray(response, "profileColors");
            Theme[] clan_ProfileFonts = readEnumArray(response, "profileFonts");

            int clanCustomSkinId = response.has("customSkinID") ? response.getInt("customSkinID") : 0;
            // The creator string is always empty here, and -1 is passed alongside it to
            // onClanInfo.
            String clanCreatorString = "";

            int creatorId = response.has("creatorID") ? response.getInt("creatorID") : -1;
            String creatorName = response.has("creatorName") ? response.getString("creatorName") : "...";
            byte[] creatorColors = readByteArray(response, "creatorColors");
            // A missing creation date throws, so the whole update fails into the catch.
            Date creationDate = DateParser.parse(response.getString("creationDateUTC"));

            activity.uiHandler.onClanInfo(clanName, clanColors, clanMotd, isPublic, clanRole, levelToJoin, maxMembers, minRoleToStartWars, minRoleToJoinWars, createClanPrice, renameClanPrice, memberCount, clanId, clan_Profile, clan_ProfileColors, clan_ProfileFonts, clanCustomSkinId, clanCreatorString, -1, creatorId, creatorName, creatorColors, creationDate);

        } catch (Exception e) {
            activity.uiHandler.showErrorMessage("Failed to update clan info:" + e.getMessage());
        }
    }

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
                // address holds the clan name, rawData the clan colours and timestamp the XP.
                listing.setName(DisplayUtils.getColoredText(currentUser.getString("Name"), readAccountColors(currentUser), false));
                listing.address = currentUser.getString("ClanName");
                listing.rawData = readByteArray(currentUser, "ClanColors");
                listing.timestamp = currentUser.getLong("XP");
                // Dates stay null when the server omits them.
                listing.createdAt = currentUser.has("LastPlayedUtc") ? DateParser.parse(currentUser.getString("LastPlayedUtc")) : null;
                listing.expiresAt = currentUser.has("joinedClanUtc") ? DateParser.parse(currentUser.getString("joinedClanUtc")) : null;
                listings.add(listing);
            }

            mListCallback.onMods(listings);
        } catch (Exception e) {
            activity.uiHandler.showErrorMessage("Failed to get mods.");
        }
    }

    /**
     * Throws JSONException to the caller; only the banner fields with defaults may be absent.
     */
    private void parseAccountProfile(AccountDataCallback accountDataCallback, JSONObject response) throws JSONException {
        // Long.MIN_VALUE marks plasma as not sent, so the stored balance is left untouched in that
        // case.
        if (response.has("plasma") && response.getLong("plasma") != Long.MIN_VALUE) {
            activity.coins.set(response.getLong("plasma"));
        }

        String profile = response.has("profile") ? response.getString("profile") : "";
        byte[] profileColors = readByteArray(response, "profileColors");
        Theme[] profileFonts = readEnumArray(response, "profileFonts");

        int customSkinId = response.has("customSkinID") ? response.getInt("customSkinID") : 0;
        long setNamePrice = response.has("setNamePrice") ? response.getLong("setNamePrice") : -1;
        boolean isBanned = response.has("banned") && response.getBoolean("banned");
        boolean isChatBanned = response.has("chatBanned") && response.getBoolean("chatBanned");
        boolean isArenaBanned = response.has("arenaBanned") && response.getBoolean("arenaBanned");
        // A missing relationship counts as NONE, but an unknown name makes valueOf throw and the
        // JSONException-free IllegalArgumentException reaches the caller.
        ServerListing.FriendStatus friendStatus = ServerListing.FriendStatus.valueOf(response.has("relationship") ? response.getString("relationship") : ServerListing.FriendStatus.NONE.toString());
        // A missing visibility counts as PUBLIC, but an unknown name makes valueOf throw.
        Visibility visibility = response.has("profileVisibility") ? Visibility.valueOf(response.getString("profileVisibility")) : Visibility.PUBLIC;
        boolean bgColorEnabled = response.has("profileBGColorEnabled") && response.getBoolean("profileBGColorEnabled");
        // 0xFFFFFFFF is opaque white in ARGB, used when no background colour is sent.
        int bgColor = response.has("profileBGColor") ? response.getInt("profileBGColor") : 0xFFFFFFFF;

        int yearsPlayed = response.has("yearsPlayed") ? response.getInt("yearsPlayed") : 0;
        boolean userIsLegend = response.has("legend") && response.getBoolean("legend");
        boolean userIsHero = response.has("hero") && response.getBoolean("hero");
        boolean userIsChampion = response.has("champion") && response.getBoolean("champion");
        boolean userIsSupporter = response.has("supporter") && response.getBoolean("supporter");
        boolean userIsConqueror = response.has("conqueror") && response.getBoolean("conqueror");
        boolean userHasTrickyKey = response.has("tricky") && response.getBoolean("tricky");
        boolean userIsMasterTamer = response.has("masterTamer") && response.getBoolean("masterTamer");
        int userFoodCount = -1;

        // The coin balance above is updated even when no callback is given. The miniboss, dragon
        // and Twitter flags are always passed as false, and the food count as -1.
        if (accountDataCallback != null)
            accountDataCallback.onPlayerProfile(profile, profileColors, profileFonts, setNamePrice, isBanned, isChatBanned, isArenaBanned, friendStatus, customSkinId, false, false, false, visibility, bgColorEnabled, bgColor, yearsPlayed, userIsLegend, userIsHero, userIsChampion, userIsSupporter, userIsConqueror, userHasTrickyKey, userFoodCount, userIsMasterTamer);
    }

    private void parseDailyQuest(DailyQuestCallback dailyQuestCallback, JSONObject response) {

        if (response == null) {
            return;
        }

        try {
            if (response.has("Error") && !response.isNull("Error")) {
                String error = response.getString("Error");
                activity.uiHandler.showError(error, true);

            } else {
                // The id is narrowed to a byte before lookup, so values above 127 wrap: 200
                // becomes -56. An id with no entry falls back to NONE rather than null.
                WinCondition dailyQuest = WinCondition.BY_ID.get((byte) response.getInt("DQ"));
                if (dailyQuest == null)
                    dailyQuest = WinCondition.NONE;
                boolean isDone = response.getBoolean("DQDone");
                int resetsRemaining = response.getInt("DQResetsRemaining");
                long updatedPlasma = response.getLong("Coins");
                int costToReset = response.getInt("DQResetPrice");
                int costToRandomize = response.getInt("DQRandomizePrice");
                // The balance is stored before the callback so the listener reads the new value.
                activity.coins.set(updatedPlasma);

                dailyQuestCallback.onDailyQuest(dailyQuest, isDone, resetsRemaining, updatedPlasma, costToReset, costToRandomize);

            }
        } catch (Exception e) {
            activity.uiHandler.showErrorMessage("Failed to parse daily quest details. " + e.getMessage());
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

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
                listing.setName(DisplayUtils.getColoredText(currentUser.getString("Name"), readAccountColors(currentUser), false));
                listing.address = currentUser.getString("ClanName");
                // An unknown clan role does not drop the entry; it becomes Rank.INVALID.
                try {
                    listing.connectionState = Rank.fromName(currentUser.getString("ClanRole"));
                } catch (Exception e) {
                    listing.connectionState = Rank.INVALID;
                }
                listing.rawData = readByteArray(currentUser, "ClanColors");
                listing.timestamp = currentUser.getLong("XP");
                listing.createdAt = currentUser.has("LastPlayedUtc") ? DateParser.parse(currentUser.getString("LastPlayedUtc")) : null;
                listing.expiresAt = currentUser.has("joinedClanUtc") ? DateParser.parse(currentUser.getString("joinedClanUtc")) : null;
                // An unknown relationship name throws and discards the whole friend list, not just
                // this entry.
                listing.friendStatus = ServerListing.FriendStatus.valueOf(currentUser.getString("Relationship"));
                // busy carries the BFF flag and keeps its default when the key is absent.
                if (currentUser.has("BFF"))
                    listing.busy = currentUser.getBoolean("BFF");
                listings.add(listing);
            }

            int totalFriends = response.getInt("totalFriends");
            // The audio side gets the list before the callback does.
            activity.audio.updateFriends(listings);
            friendsCallback.onFriends(listings, totalFriends);

        } catch (Exception e) {
            activity.uiHandler.showErrorMessage("Failed to get friend requests.");
        }
    }

    /**
     * The party id is passed through as the first callback argument, not a count from the
     * response.
     */
    private static void parsePurchasedPacks(PacksCallback packsCallback, int partyId, JSONObject response) throws JSONException {
        List<Holiday> purchasedPacks = new ArrayList<>();
        JSONArray userList = response.getJSONArray("PurchasedPacks");
        for (int i = 0; i < userList.length(); i++) {
            // Packs are listed in the order the server sends them; duplicates are kept.
            purchasedPacks.add(Holiday.fromIndex(userList.getInt(i)));
        }
        packsCallback.onMembersLoaded(partyId, purchasedPacks);
    }

    private void parseActiveEffects(ActiveEffectsCallback2 activeCallback, JSONObject response) {

        try {
            // Any error or null response is ignored without a message and without calling the
            // callback.
            if (response != null && (!response.has("Error") || response.isNull("Error"))) {
                // The first three flags are required; the last three default to false when absent.
                activeCallback.onActiveEffects(response.getBoolean("PurchasedAliasColors"), response.getBoolean("PurchasedClanColors"), response.getBoolean("PurchasedBlobColors"), response.has("PurchasedAccountColors") && response.getBoolean("PurchasedAccountColors"), response.has("PurchasedProfileColors") && response.getBoolean("PurchasedProfileColors"), response.has("PurchasedClanDescriptionColors") && response.getBoolean("PurchasedClanDescriptionColors"));
            }
        } catch (Exception e) {
            activity.uiHandler.showErrorMessage("Failed to request active effects: " + e.getMessage());
        }
    }

    private void parseMailAlerts(BooleanListener listener, JSONObject response) {

        if (response == null) {
            return;
        }

        try {
            if (response.has("Error") && !response.isNull("Error")) {
                String error = response.getString("Error");
                activity.uiHandler.showError(error, true);

            } else {
                listener.onBooleanResult(response.getBoolean("NewMail"));
            }
        } catch (Exception e) {
            activity.uiHandler.showErrorMessage("Failed to GetMailAlerts: " + e.getMessage());
        }
    }

    /**
     * Returns silently on null; any parse failure drops the whole list with one message.
     */
    private void parseMailList(boolean onStation, MailListCallback mailCallback, JSONObject response) {

        if (response == null) {
            return;
        }

        try {
            JSONArray messageList = response.getJSONArray("Mail");
            List<MailMessage> messages = new ArrayList<>();

            for (int i = 0; i < messageList.length(); i++) {

                JSONObject currentMessage = messageList.getJSONObject(i);

                // Colour values are narrowed to bytes, so 255 is stored as -1.
                JSONArray colorsJArray = currentMessage.getJSONArray("ToColors");
                byte[] toColors = new byte[colorsJArray.length()];
                for (int j = 0; j < colorsJArray.length(); j++)
                    toColors[j] = (byte) colorsJArray.getInt(j);
                colorsJArray = currentMessage.getJSONArray("FromColors");
                byte[] fromColors = new byte[colorsJArray.length()];
                for (int j = 0; j < colorsJArray.length(); j++)
                    fromColors[j] = (byte) colorsJArray.getInt(j);

                MailMessage mail = new MailMessage(currentMessage.getLong("MsgID"), currentMessage.getInt("FromAID"), DisplayUtils.getColoredText(currentMessage.getString("FromName"), fromColors, false), currentMessage.getInt("ToAID"), DisplayUtils.getColoredText(currentMessage.getString("ToName"), toColors, false), currentMessage.getString("Subject"), currentMessage.getBoolean("IsNew"), DateParser.parse(currentMessage.getString("TimeSent")), DateParser.parse(currentMessage.getString("TimeExpires")));
                messages.add(mail);
            }

            // On a station a local warning is appended, with id -1, sender account 1 and both
            // timestamps set to now.
            if (onStation)
                messages.add(new MailMessage(-1, 1, activity.getString(R.string.SERVER), getAccountId(), activity.settings.getAliasText(), activity.getString(R.string.Warning), false, new Date(), new Date()));

            // mailNotifications is read after the list is built, so if it is missing the whole
            // list is lost to the catch.
            mailCallback.onMailList(messages, response.getBoolean("mailNotifications"));

        } catch (Exception e) {
            activity.uiHandler.showErrorMessage("Failed to GetMailList.");
        }
    }

    private void handleClanPermissionError(JSONObject response) {
        try {
            if (response != null && response.has("Error") && !response.isNull("Error")) {
                String error = response.getString("Error");
                activity.uiHandler.showError(error, true);

                // Matching is on the exact server text, so any change in its wording or case stops
                // this branch from clearing the local clan state.
                if (error.equals("You are not in the clan.")) {
                    activity.settings.clanRole = Rank.INVALID;
                    activity.settings.clanName = null;
                    activity.uiHandler.onClanLeft();
                }
            }
        } catch (Exception e) {
            activity.uiHandler.showErrorMessage("Failed to set clan permissions.");
        }
    }

    private void refreshClanInfo(JSONObject response) {
        if (response == null) {
            return;
        }

        try {
            if (response.has("Error") && !response.isNull("Error")) {
                String errorMessage = response.getString("Error");
                activity.uiHandler.showError(errorMessage, true);
            }

            String clanName = response.getString("ClanName");
            byte[] clanColors = readByteArray(response, "ClanColors");
            int memberCount = response.getInt("ClanMemberCount");
            Rank clanRole;

            try {
                clanRole = Rank.fromName(response.getString("ClanRole"));
            } catch (IllegalArgumentException e) {
                clanRole = Rank.INVALID;
            }

            activity.settings.clanRole = clanRole;

            // The local clan name is kept only while the role is valid, so settings never hold a
            // clan name with Rank.INVALID.
            if (clanRole == Rank.INVALID)
                activity.settings.clanName = null;
            else
                activity.settings.clanName = clanName;

            activity.settings.setClanColors(clanColors);

            String clanMotd = response.getString("Motd");
            boolean isPublic = response.getBoolean("Public");
            int levelToJoin = response.getInt("MinLevelToJoin");
            int maxMembers = response.getInt("maxMembers");
            // clanRoleCounts must be filled before this runs; the server sends roles as integers
            // and keyOf maps them back to a Rank. If the map is unset, the call throws inside the
            // try and only the failure message shows.
            Rank minRoleToStartWars = clanRoleCounts.keyOf(response.getInt("MinRoleToStartClanWar"));
            Rank minRoleToJoinWars = clanRoleCounts.keyOf(response.getInt("MinRoleToJoinClanWar"));
            activity.clanCoins.set(response.getLong("ClanCoins"));
            long createClanPrice = response.getLong("CreateClanPrice");
            long renameClanPrice = response.getLong("RenameClanPrice");

            int clanId = response.getInt("clanID");
            // Optional profile fields fall back to an empty text, skin id 0 and creator id -1.
            String clan_Profile = response.has("profile") ? response.getString("profile") : "";
            byte[] clan_ProfileColors = readByteArray(response, "profileColors");
            Theme[] clan_ProfileFonts = readEnumArray(response, "profileFonts");

            int clanCustomSkinId = response.has("customSkinID") ? response.getInt("customSkinID") : 0;
            // The creator string is always empty here, and -1 is passed alongside it to
            // onClanInfo.
            String clanCreatorString = "";

            int creatorId = response.has("creatorID") ? response.getInt("creatorID") : -1;
            String creatorName = response.has("creatorName") ? response.getString("creatorName") : "...";
            byte[] creatorColors = readByteArray(response, "creatorColors");
            // A missing creation date throws, so the whole update fails into the catch.
            Date creationDate = DateParser.parse(response.getString("creationDateUTC"));

            activity.uiHandler.onClanInfo(clanName, clanColors, clanMotd, isPublic, clanRole, levelToJoin, maxMembers, minRoleToStartWars, minRoleToJoinWars, createClanPrice, renameClanPrice, memberCount, clanId, clan_Profile, clan_ProfileColors, clan_ProfileFonts, clanCustomSkinId, clanCreatorString, -1, creatorId, creatorName, creatorColors, creationDate);

        } catch (Exception e) {
            activity.uiHandler.showErrorMessage("Failed to update clan info:" + e.getMessage());
        }
    }

    /**
     * Stores the new account name and tells the UI the account changed; the response is not read.
     */
    private void applyProfileText(String text, JSONObject response) {
        activity.settings.setAccountName(text);
        activity.uiHandler.onAccountUpdated(true);
    }

    private void signInWithGoogle(final String authToken) {
        try {
            final String fbToken = activity.settings.currentFBToken;
            // fbToken is captured once so the login handler sees the same token that was sent even
            // if settings change meanwhile. Both values are form-encoded as UTF-8; a null token
            // throws and ends in the catch.
            sendRequest("/api/account/GoogleLogin", "Game=Nebulous&Version=1101&authToken=" + URLEncoder.encode(authToken, "UTF-8") + "&FirebaseToken=" + URLEncoder.encode(fbToken, "UTF-8"), false, object -> handleLogin(fbToken, object));
        } catch (Exception e) {
            // Any failure to build or send the request signs out locally before the error is
            // shown.
            signOut(false);
            activity.uiHandler.showErrorMessage(activity.getString(R.string.Account_server_unavailable__Please_try_again_later_) + " Code 4. " + e.getMessage());
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    private void signOutAllDevices() {
        // Without a login ticket there is nothing to revoke, so no request is sent.
        if (activity.settings.loginTicket == null) {
            return;
        }

        try {
            // The ticket is URL-encoded because it goes into a form-encoded body.
            sendRequest("/api/account/SignOutAllDevices", "Game=Nebulous&Version=1101&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8"), false, object -> reportError(object));
        } catch (Exception e) {
            activity.uiHandler.showErrorMessage("Failed to Sign out all devices: " + e.getMessage());
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }


}
