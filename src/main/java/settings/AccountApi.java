/*
 * Wraps the game's account web API. Each request method packs its arguments into a HashMap of form
 * fields and passes it to postRequest or sendRequest. sendRequest adds the shared Game, Version
 * and Ticket fields, URL-encodes the map into a POST body and queues an HttpPostTask on a
 * single-thread executor, so requests leave one at a time in submission order. Replies go to the
 * JsonResponseHandler passed in, or nowhere when it is null. The login ticket in the activity's
 * gameState is read by every request and by getAccountId, and signOut clears it along with the
 * rest of the session state.
 */
package settings;

import com.google.android.gms.internal.ads.y20;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import app.clan.ArenaState;
import app.game.ElementType;
import app.game.GameMode;
import app.game.GuildRank;
import app.game.Stance;
import app.network.ServerMessageHandler;
import app.ui2.AccountFragment;
import app.ui2.ResponseCallback;
import app.ui2.SaveResultListener;
import app.util.GameUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import software.torrozo.nebulous.application.MainActivity;

public final class AccountApi
{
    /**
     * Filled once by the static block, which passes each GuildRank to its a method with a distinct
     * integer: invalid gets -1 and the other ranks span 0 to 5, with diamond at 4 below leader at
     * 5.
     */
    public static final y20 statusCodes;
    public final ExecutorService threadPool = Executors.newCachedThreadPool();
    /**
     * The one worker thread for every post queued by sendRequest, so requests run one after
     * another in the order they were submitted.
     */
    public final ExecutorService requestExecutor = Executors.newSingleThreadExecutor();
    public final androidx.activity.result.d_2 signInLauncher;
    public final MainActivity activity;
    /**
     * Not assigned anywhere in this class, yet signOut calls it unconditionally, so it must be set
     * before signOut runs.
     */
    public e4.a_2 mGoogleSignInClient;
    /**
     * Only ever cleared here, by signOut; nothing in this class sets it to true.
     */
    public boolean loggedIn;

    static
    {
        statusCodes = new y20(1);
        statusCodes.a(GuildRank.invalid, -1);
        statusCodes.a(GuildRank.member, 1);
        statusCodes.a(GuildRank.elder, 2);
        statusCodes.a(GuildRank.admin, 3);
        statusCodes.a(GuildRank.leader, 5);
        statusCodes.a(GuildRank.diamond, 4);
        statusCodes.a(GuildRank.initiate, 0);
    }

    /**
     * Keeps the activity, whose gameState supplies the login ticket for every request, and
     * registers signInLauncher through the activity's J with SignInAndClanCallback kind 0.
     */
    public AccountApi(final MainActivity activity)
    {
        this.activity = activity;
        this.signInLauncher = activity.J(new SignInAndClanCallback(this, 0), new d.c_2());
    }

    /**
     * Reads the AccountColors array into one byte per element; the int cast keeps only the low 8
     * bits, so 300 becomes 44. A missing key gives an empty array, not null, and an element that
     * can't be read as an int throws JSONException.
     */
    public static byte[] parseAccountColors(final JSONObject object) throws JSONException
    {
        final byte[] arr;
        if (object.has("AccountColors"))
        {
            final JSONArray jsonArray = object.getJSONArray("AccountColors");
            arr = new byte[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); ++i)
            {
                arr[i] = (byte)jsonArray.getInt(i);
            }
        }
        else
        {
            arr = new byte[0];
        }
        return arr;
    }

    /**
     * Same conversion as parseAccountColors but for any key s, so parseByteArray("AccountColors",
     * object) gives the same result.
     */
    public static byte[] parseByteArray(final String s, final JSONObject object) throws JSONException
    {
        final byte[] arr;
        if (object.has(s))
        {
            final JSONArray jsonArray = object.getJSONArray(s);
            arr = new byte[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); ++i)
            {
                arr[i] = (byte)jsonArray.getInt(i);
            }
        }
        else
        {
            arr = new byte[0];
        }
        return arr;
    }

    /**
     * Maps each element's low byte through ElementType.fromCode; setPlayerProfileColors and
     * updateClanProfile go the other way, writing each type's code. A missing key gives an empty
     * array.
     */
    public static ElementType[] parseProfileFonts(final JSONObject object) throws JSONException
    {
        final ElementType[] arr;
        if (object.has("profileFonts"))
        {
            final JSONArray jsonArray = object.getJSONArray("profileFonts");
            arr = new ElementType[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); ++i)
            {
                arr[i] = ElementType.fromCode((byte)jsonArray.getInt(i));
            }
        }
        else
        {
            arr = new ElementType[0];
        }
        return arr;
    }

    /**
     * Note the argument order, value first and key second: singleEntry(5, "accountID") yields
     * {accountID=5}.
     */
    public static HashMap singleEntry(final Object o, final String s) {
        final HashMap hashMap = new HashMap();
        hashMap.put(s, o);
        return hashMap;
    }

    /**
     * The account is unblocked locally before the request is even queued, so that change stands
     * whatever the server later answers.
     */
    public final void addFriend(final int accountId)
    {
        final MainActivity mainActivity = this.activity;
        mainActivity.gameState.unblockAccount(accountId, mainActivity);
        final HashMap hashMap = new HashMap();
        hashMap.put("FriendAccountID", accountId);
        this.postRequest("AddFriend", hashMap, 1, new SignInAndClanCallback(this, 7));
    }

    /**
     * No handler is given, so the server's reply is not delivered anywhere.
     */
    public final void answerClanRequest(final int aid, final boolean b)
    {
        final HashMap hashMap = new HashMap();
        hashMap.put("aid", aid);
        hashMap.put("accepted", b);
        this.postRequest("AnswerClanRequest", hashMap, 1, null);
    }

    public final void setBff(final int accountId, final boolean b, final boolean b2)
    {
        final HashMap hashMap = new HashMap();
        hashMap.put("AID", accountId);
        hashMap.put("BFF", b);
        hashMap.put("ForClan", b2);
        this.postRequest("BFF", hashMap, 1, null);
    }

    public final void coinPurchase(final String s, final int n, final int n2, final ResponseHandler2 responseHandler2)
    {
        final HashMap hashMap = new HashMap();
        hashMap.put("ItemType", s);
        hashMap.put("ItemID", n);
        // Only zero or positive prices are sent; passing -1, or any negative value, omits
        // ExpectedPrice entirely. maxAttempts is 0 here, where most calls pass 1.
        if (n2 > -1)
        {
            hashMap.put("ExpectedPrice", n2);
        }
        this.postRequest("CoinPurchase", hashMap, 0, new ServerMessageHandler(this, 25, responseHandler2));
    }

    public final void deleteMail(final boolean b, final long l)
    {
        final HashMap hashMap = new HashMap();
        hashMap.put("MsgID", l);
        hashMap.put("Received", b);
        this.postRequest("DeleteMail", hashMap, 1, null);
    }

    /**
     * The request is only queued, and the 250 ms sleep runs on the calling thread without waiting
     * for the reply, so onClanMemberChanged may run before the server has answered. An interrupt
     * during the sleep is ignored and the refresh still happens.
     */
    public final void demoteClanMember(final int accountId, final GuildRank guildRank)
    {
        final HashMap hashMap = new HashMap();
        // The rank travels as its toString() text, because sendRequest stringifies every value.
        hashMap.put("DemoteTo", guildRank);
        hashMap.put("MemberAccountID", accountId);
        this.postRequest("DemoteClanMember", hashMap, 1, null);
        try
        {
            Thread.sleep(250L);
        }
        catch (InterruptedException ex)
        {
            Level level = Level.SEVERE;
            ex.getMessage();
        }
        this.activity.game.onClanMemberChanged(accountId);
    }

    /**
     * The account id is the integer before the first comma of the login ticket, so "42,xyz" gives
     * 42. A null ticket, a non-numeric first part or any other failure returns -1.
     */
    public final int getAccountId()
    {
        try
        {
            return Integer.parseInt(activity.gameState.loginTicket.split(",")[0]);
        }
        catch (Exception ex)
        {
            return -1;
        }
    }

    public final void getActiveEffects(final SettingsListener settingsListener)
    {
        this.postRequest("GetActiveEffects", null, 1, new BoostStatusHandler(this, settingsListener, 1));
    }

    /**
     * b chooses between the clan and player endpoints; both send the id under AID.
     */
    public final void getAchievementStats(final boolean b, final int n, final AchievementListener achievementListener)
    {
        final HashMap hashMap = new HashMap();
        hashMap.put("AID", n);
        this.postRequest(b ? "GetClanAchievementStats" : "GetAchievementStats", hashMap, 1, new ResponseCallback(19, achievementListener));
    }

    public final void getClanInfo()
    {
        this.postRequest("GetClanInfo", null, 1, new SignInAndClanCallback(this, 2));
    }

    /**
     * Pages the member list 100 at a time from index n. A null search is sent as an empty value,
     * because sendRequest turns null values into empty strings.
     */
    public final void getClanMembers(final String s, final int n, final String s2, final IndexedListCallback indexedListCallback)
    {
        final HashMap hashMap = new HashMap();
        hashMap.put("ClanName", s);
        hashMap.put("StartIndex", n);
        hashMap.put("Count", 100);
        hashMap.put("Search", s2);
        this.postRequest("GetClanMembers", hashMap, 1, new ResponseCallback(17, indexedListCallback));
    }

    public final void getClanStats(final GameMode gameMode, final String s, final PlayerStatsListener playerStatsListener)
    {
        final HashMap hashMap = new HashMap();
        hashMap.put("ClanName", s);
        // A null mode is sent as the text ALL, while the handler still receives the original
        // gameMode, null included.
        hashMap.put("GameMode", (gameMode == null) ? "ALL" : gameMode);
        this.postRequest("GetClanStats", hashMap, 1, new ServerMessageHandler(playerStatsListener, 24, gameMode));
    }

    public final void getFriends(final int startIndex, final int count, final String s, final boolean b, final boolean b2, final IndexedListSink indexedListSink)
    {
        final HashMap hashMap = new HashMap();
        hashMap.put("StartIndex", startIndex);
        hashMap.put("includeFriendRequests", b);
        hashMap.put("includeFriendInvites", b2);
        hashMap.put("Count", count);
        hashMap.put("Search", s);
        this.postRequest("GetFriends", hashMap, 1, new ServerMessageHandler(this, 27, indexedListSink));
    }

    public final void getPacks(final int n, final EntriesListener entriesListener)
    {
        this.postRequest("GetPacks", singleEntry(n, "accountID"), 1, new ApiResponseHandler(entriesListener, n, 1));
    }

    public final void getPlayerProfile(final int n, final ProfileApplier profileApplier)
    {
        this.postRequest("GetPlayerProfile", singleEntry(n, "accountID"), 1, new ProfileResponseHandler(this, profileApplier, 0));
    }

    public final void getPlayerStats(final GameMode gameMode, final int n, final PlayerStatsListener playerStatsListener)
    {
        // An id of -1, the value getAccountId returns on failure and signOut stores, sends
        // nothing, and the listener is never called.
        if (n == -1)
        {
            return;
        }
        final HashMap hashMap = new HashMap();
        hashMap.put("AccountId", n);
        hashMap.put("GameMode", (gameMode == null) ? "ALL" : gameMode);
        this.postRequest("GetPlayerStats", hashMap, 1, new ResponseHandler(this, playerStatsListener, gameMode, n, 2));
    }

    public final void getPurchasePrices(final boolean b, final ListCallback listCallback)
    {
        final HashMap hashMap = new HashMap();
        // ForMail is added only when b is true; otherwise just the standard fields are sent.
        if (b)
        {
            hashMap.put("ForMail", Boolean.TRUE);
        }
        this.postRequest("GetPurchasePrices", hashMap, 1, new ItemResponseHandler(this, listCallback, 0));
    }

    public final void getSkinIds(final ItemCategory itemCategory, final SkinIdListener skinIdListener)
    {
        final HashMap hashMap = new HashMap();
        // A null category requests ALL; otherwise the category's label is sent.
        hashMap.put("Type", (itemCategory != null) ? itemCategory.label : "ALL");
        this.postRequest("GetSkinIDs", hashMap, 1, new ServerMessageHandler(this, 19, skinIdListener));
    }

    public final void getTeamList(final ListCallback2 listCallback2)
    {
        this.postRequest("GetTeamList", null, 1, new ResponseCallback(16, listCallback2));
    }

    public final void joinClan(final String s)
    {
        final HashMap hashMap = new HashMap();
        hashMap.put("ClanName", s);
        this.postRequest("JoinClan", hashMap, 1, new SignInAndClanCallback(this, 5));
    }

    public final void promoteClanMember(final int accountId, final GuildRank guildRank)
    {
        final HashMap hashMap = new HashMap();
        hashMap.put("PromoteTo", guildRank);
        hashMap.put("MemberAccountID", accountId);
        this.postRequest("PromoteClanMember", hashMap, 1, null);
        try
        {
            Thread.sleep(250L);
        }
        catch (InterruptedException ex)
        {
            Level level = Level.SEVERE;
            ex.getMessage();
        }
        this.activity.game.onClanMemberChanged(accountId);
    }

    /**
     * Only the token, signature and target account reach the server; s and s1 go only to the
     * ResponseHandler. b drives both the blocker and disableRequests flags, which postRequest
     * fixes at true and false.
     */
    public final void redeemPurchase(final String s, final String s1, final String s2, final String s3, final int n, final boolean b)
    {
        final HashMap hashMap = new HashMap();
        hashMap.put("PurchaseToken", s2);
        hashMap.put("Signature", s3);
        hashMap.put("TargetAccountID", n);
        this.sendRequest("RedeemPurchase", hashMap, 1, b, b, new ResponseHandler(this, s1, s, n, 3));
    }

    public final void removeClanMember(final int accountId, final boolean b)
    {
        final HashMap hashMap = new HashMap();
        hashMap.put("MemberAccountID", accountId);
        hashMap.put("Ban", b);
        this.postRequest("RemoveClanMember", hashMap, 1, null);
        try
        {
            Thread.sleep(250L);
        }
        catch (InterruptedException ex)
        {
            Level level = Level.SEVERE;
            ex.getMessage();
        }
        this.activity.game.onClanMemberChanged(accountId);
    }

    /**
     * Calls sendRequest directly so that b is inverted into the blocker flag: b true gives a
     * non-blocking request. disableRequests stays false and there is no reply handler.
     */
    public final void removeFriend(final int n, final boolean b)
    {
        final HashMap hashMap = new HashMap();
        hashMap.put("FriendAccountID", n);
        this.sendRequest("RemoveFriend", hashMap, 1, !b, false, null);
    }

    /**
     * s is sent as Message, while s2 only reaches the AccountResponseHandler. maxAttempts is 0
     * here.
     */
    public final void report(final int n, final ReportReason reportReason, final long n2, final String s, final String s2)
    {
        final HashMap hashMap = new HashMap();
        hashMap.put("AccountID", n);
        hashMap.put("ReportType", reportReason);
        hashMap.put("AuxData", n2);
        hashMap.put("Message", s);
        this.postRequest("Report", hashMap, 0, new AccountResponseHandler(this, s2, 0));
    }

    /**
     * s2 is the endpoint name chosen by the caller. The Firebase token is read once and given both
     * to the body and to the handler, so the handler sees exactly the value that was posted.
     */
    public final void sendAuthToken(final String s, final String s2)
    {
        final String currentFBToken = this.activity.gameState.currentFBToken;
        final HashMap hashMap = new HashMap();
        hashMap.put("authToken", s);
        hashMap.put("FirebaseToken", currentFBToken);
        this.sendRequest(s2, hashMap, 1, true, true, new AccountResponseHandler(this, currentFBToken, 1));
    }

    public final void sendClanInvite(final int accountId)
    {
        final HashMap hashMap = new HashMap();
        hashMap.put("InvitedAccountID", accountId);
        this.postRequest("SendClanInvite", hashMap, 1, new SignInAndClanCallback(this, 8));
    }

    /**
     * Builds and queues one POST. A null map is replaced with a new one, and the caller's map is
     * otherwise modified in place. Game and Version are added only when absent. Ticket is added
     * when a non-empty login ticket exists and the caller set none. The endpoint gets the
     * /api/account/ prefix unless it already has it, so GetClanInfo becomes
     * /api/account/GetClanInfo.
     */
    public final void sendRequest(final String str, HashMap<String, Object> postObj, final int maxAttempts, final boolean blocker, final boolean disableRequests, final JsonResponseHandler onResultListener)
    {
        String str2;
        try
        {
            final String loginTicket = activity.gameState.loginTicket;
            String auth = (loginTicket == null) ? "" : loginTicket;
            StringBuilder postData = new StringBuilder();

            if (postObj == null) {
                postObj = new HashMap<>();
            }

            // Standard parameters required for the server
            if (!postObj.containsKey("Game")) {
                postObj.put("Game", "Nebulous");
            }
            if (!postObj.containsKey("Version")) {
                postObj.put("Version", (short)1215);
            }

            // Construct URL
            String url = str.startsWith("/api/account/") ? str : "/api/account/".concat(str);

            if (!auth.isEmpty() && !postObj.containsKey("Ticket")) {
                postObj.put("Ticket", auth);
            }

            // Build POST Body
            boolean isFirst = true;
            // Joins the fields as URL-encoded key=value pairs separated by &. HashMap iteration
            // decides their order, not insertion order, so {Count=100, Search=null} gives
            // Count=100&Search= in either order.
            for (final Map.Entry<String, Object> entry : postObj.entrySet()) {
                String value = (entry.getValue() != null) ? entry.getValue().toString() : "";
                if (!isFirst) {
                    postData.append("&");
                } else {
                    isFirst = false;
                }
                postData.append(GameUtils.urlEncode(entry.getKey())).append("=").append(GameUtils.urlEncode(value));
            }

            str2 = postData.toString();

            // Execute Request
            try {
                // Only the body is built on the caller's thread. The network work runs in
                // HttpPostTask on the single-thread executor, which receives maxAttempts, both
                // flags and the handler.
                this.requestExecutor.execute(new HttpPostTask(this, maxAttempts, url, str2, disableRequests, blocker, onResultListener));
            } catch (Exception ex2) {
                Level level = Level.SEVERE;
                ex2.getMessage();
            }

        } catch (Exception ex) {
            Level level = Level.SEVERE;
            ex.getMessage();
        }
    }

    public final void sendTeamInvite(final int teamId, final int accountId)
    {
        final HashMap hashMap = new HashMap();
        hashMap.put("TeamID", teamId);
        hashMap.put("InvitedAccountID", accountId);
        this.postRequest("SendTeamInvite", hashMap, 1, new SignInAndClanCallback(this, 1));
    }

    public final void setClanPermissions(final int memberAccountId, final boolean b, final boolean b2, final boolean b3, final boolean b4)
    {
        final HashMap hashMap = new HashMap();
        // The four booleans map, in order, to starting a clan war, joining a clan war, uploading a
        // clan skin and setting the MOTD.
        hashMap.put("MemberID", memberAccountId);
        hashMap.put("CanStartClanWar", b);
        hashMap.put("CanJoinClanWar", b2);
        hashMap.put("CanUploadClanSkin", b3);
        hashMap.put("CanSetMOTD", b4);
        this.postRequest("SetClanPermissions", hashMap, 1, null);
    }

    public final void setPlayerProfile(final int n, final SaveResultListener saveResultListener)
    {
        this.postRequest("SetPlayerProfile", singleEntry(n, "customSkinID"), 1, new ProfileResponseHandler(this, saveResultListener, 2));
    }

    /**
     * Colors and font codes go as Arrays.toString text, so bytes {1, -2} become "[1, -2]"; start
     * and end go as plain numbers. array2 must not be null and must hold no null elements, since
     * each element's code is read.
     */
    public final void setPlayerProfileColors(final byte[] array, final ElementType[] array2, final int n, final int n2)
    {
        final HashMap hashMap = new HashMap();
        hashMap.put("colors", Arrays.toString(array));
        hashMap.put("start", n);
        hashMap.put("end", n2);
        final byte[] array3 = new byte[array2.length];
        for (int i = 0; i < array3.length; ++i) {
            array3[i] = array2[i].code;
        }
        hashMap.put("fonts", Arrays.toString(array3));
        this.postRequest("SetPlayerProfileColors", hashMap, 1, null);
    }

    public final void setProfileVisibility(final ProfileVisibility profileVisibility, final AccountFragment accountFragment)
    {
        this.postRequest("SetProfileVisibility", singleEntry(profileVisibility, "profileVisibility"), 1, new ResponseCallback(24, accountFragment));
    }

    /**
     * With b true, SignOutAllDevices is queued first. Its body already holds the ticket, because
     * sendRequest copies it in before the reset below clears it. The local reset does not wait for
     * that request to be sent.
     */
    public final void signOut(final boolean b)
    {
        if (b) {
            this.sendRequest("SignOutAllDevices", new HashMap<>(), 2, true, true, null);
        }

        final MainActivity mainActivity = this.activity;
        final PlayerSettings gameState = mainActivity.gameState;
        // Captured before the ticket is cleared. Observers are told only when a ticket existed, so
        // a second signOut in a row notifies no one.
        final boolean loggedIn = gameState.loginTicket != null;
        this.loggedIn = false;
        final byte[] password = new byte[0];
        gameState.accountName = "";
        final byte[] sessionKey = gameState.sessionKey;
        // Every byte of the session key becomes -1. The arraycopy that follows copies zero bytes
        // from the empty array, so the key stays all -1.
        Arrays.fill(sessionKey, (byte) -1);
        System.arraycopy(password, 0, sessionKey, 0, Math.min(password.length, sessionKey.length));
        final PlayerSettings gameState2 = mainActivity.gameState;
        gameState2.clanRole = GuildRank.invalid;
        gameState2.clanName = null;
        gameState2.loginTicket = null;
        gameState2.chatMode = Stance.LOW;
        mainActivity.game.accountId = -1;
        gameState2.googleProfilePicURL = null;
        mainActivity.lastUpdateNanos.set(Long.MIN_VALUE);
        mainActivity.lastTickNanos.set(Long.MIN_VALUE);
        if (t1.b0_2.i()) {
            com.facebook.login.i0_2.j.g().e();
        }
        // Called even when no one was signed in.
        this.mGoogleSignInClient.e();
        if (loggedIn) {
            // The listeners collection is cast to PlayerStatsListener, so any entry that does not
            // implement it throws ClassCastException here.
            for (final PlayerStatsListener playerStatsListener : (Collection<PlayerStatsListener>) mainActivity.observers.listeners) {
                playerStatsListener.onDisconnected();
            }
        }
    }

    /**
     * Encodes the colors and font codes the same way as setPlayerProfileColors. The ArenaState
     * handler keeps the original text and arrays.
     */
    public final void updateClanProfile(final String s, final byte[] array, final ElementType[] array2, final ConfirmListener2 confirmListener2)
    {
        final HashMap hashMap = new HashMap();
        hashMap.put("profile", s);
        hashMap.put("profileColors", Arrays.toString(array));
        final byte[] array3 = new byte[array2.length];
        for (int i = 0; i < array3.length; ++i) {
            array3[i] = array2[i].code;
        }
        hashMap.put("profileFonts", Arrays.toString(array3));
        this.postRequest("UpdateClanProfile", hashMap, 1, new ArenaState(confirmListener2, array, array2, s));
    }

    /**
     * The default path for most calls here: blocker true, disableRequests false.
     */
    public final void postRequest(final String s, final HashMap hashMap, final int n, final JsonResponseHandler jsonResponseHandler) {
        this.sendRequest(s, hashMap, n, true, false, jsonResponseHandler);
    }

}
