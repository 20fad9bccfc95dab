package app.model;

import android.content.Context;
import android.content.Intent;
import app.arena.ArenaSize;
import app.game.ChatScope;
import app.game.Rank;
import app.game.ServerListing;
import app.game.Theme;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import logging.Logger;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import org.json.JSONException;
import org.json.JSONObject;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public class ChallengeManager {
    /**
     * This field is static and public, so every instance shares it. It serves as the request code
     * for Google sign-in.
     */
    public static int port = 9001;
    private ExecutorService workerPool = Executors.newFixedThreadPool(64);
    private ExecutorService serialExecutor = Executors.newSingleThreadExecutor();
    private MainActivity activity;
    private GoogleSignInClient signInClient;
    public boolean busy;
    private final ClientListener client;

    public interface CheckInCallback {
        void onCheckIn(List<ServerListing> list);
    }

    /**
     * This call needs no stored login. The caller's version string is URL-encoded and sent in the
     * Ticket field.
     */
    public void checkIn(String version, CheckInHandler callback) {
        try {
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

    public interface ResultCallback {
        void onResult(boolean success, String message, int value);
    }

    public interface SkinListListener {
        void onSkinListLoaded(ArrayList<Clan> items);
    }

    public interface ArenaStatusListener {
        void onQuad(int arenaSize, int players, int minutes, int entryFee);
    }

    public void requestBff(int friend, boolean bff, boolean isClan) {
        // Methods guarded this way do nothing, and report nothing, without a login ticket. The
        // guard also keeps a null ticket out of URLEncoder.encode.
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
            // The local unblock happens before the request is built and is not undone if sending
            // fails.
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

    public interface ItemCallback {
        void onItemLoaded(Visibility visibility);
    }

    public void setProfileVisibility(Visibility v, ItemCallback callback) {
        Map<String, Object> args = new HashMap<>();
        args.put("profileVisibility", v);

        postRequest("SetProfileVisibility", args, 1, true, false,
                (json) -> parseProfileVisibility(callback, json));
    }

    public void setName(String name) {
        Map<String, Object> args = new HashMap<>();
        args.put("Name", name);

        postRequest("SetName", args, 1, true, false,
                (json) -> handleSetName(name, json));
    }

    // ========== Block ==========

    public void blockMail(int accountID, boolean silentOnFail) {
        if (activity.settings.loginTicket != null) {
            try {
                String postData = "Game=Nebulous&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8");
                postData += "&AccountID=" + accountID;
                sendRequest("/api/account/BlockMail", postData, false, (json) -> reportErrorUnlessMuted(silentOnFail, json));
            } catch (Exception e) {
                // silentOnFail only hides the user-facing message. The exception is always logged.
                if (!silentOnFail)
                    activity.pendingEvents.addMessage("Failed to Block Mail: " + e.getMessage());
                Logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }

    public void unblock(int accountID, boolean silentOnFail) {
        if (activity.settings.loginTicket != null) {
            try {
                String postData = "Game=Nebulous&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8");
                postData += "&AccountID=" + accountID;
                sendRequest("/api/account/Unblock", postData, false, (json) -> reportErrorUnlessSilent(silentOnFail, json));
            } catch (Exception e) {
                // As in blockMail, silentOnFail only suppresses the message, and logging still
                // happens.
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

    public void markMailUnread(long ID) {
        Map<String, Object> args = new HashMap<>();
        args.put("msgID", ID);

        postRequest("MarkMailUnread", args, 1, true, false, null);
    }

    // ========== Wheel Spin ==========

    public interface LeaderboardCallback {
        void onLeaderboard(String username, int level, long currentSP, int achievementsPercentage);
    }

    public void requestSpinInfo(boolean spin, LeaderboardCallback callback) {
        Map<String, Object> args = new HashMap<>();
        // Spin travels as a flag. This call passes 2 where the other postRequest calls pass 1.
        args.put("Spin", spin);
        postRequest("GetSpinInfo", args, 2, true, false,
                (json) -> parseSpinResult(callback, json));
    }

    /**
     * The ticket comes from the caller rather than from settings, so this works without a stored
     * login.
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

    public void createTeam(String name, ArenaSize size, boolean mayhem, BooleanCallback callback) {
        if (activity.settings.loginTicket != null) {
            try {
                String postData = "Game=Nebulous&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8");
                // The team name is URL-encoded because it is free text and may contain '&' or '='.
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

    public void moveSkin(int index, int newIndex, WebpBitmap.ItemType type) {
        Map<String, Object> args = new HashMap<>();
        args.put("oldIndex", index);
        args.put("newIndex", newIndex);
        args.put("Type", type);

        // The response is accepted but not used, and the handler body is empty.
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

        // index is passed to the result handler along with the response.
        postRequest("CancelSkinUpload", args, 1, true, false,
                (json) -> invokeIntCallback(callback, index, json));
    }

    public interface AccountDataCallback {
        void onPlayerProfile(String profile, byte[] profileColors, Theme[] fonts, long ID, boolean alumnus,
                             boolean allstar, boolean developer, ServerListing.FriendStatus friend, int achievementsPercentage,
                             boolean nameChange, boolean skinChange, boolean dailyXP, Visibility profileVisibility,
                             boolean backgroundColorEnabled, int clanID, int court, boolean clanMember,
                             boolean cofounder, boolean mod, boolean isFriend, boolean isBlocked, boolean isBFF, int likes,
                             boolean isSamePackOwner);
    }

    private interface JsonCallback2 {
        void onJson(JSONObject json) throws JSONException;
    }

    public void answerClanRequest(int replyID, boolean accepted) {
        Map<String, Object> args = new HashMap<>();
        args.put("aid", replyID);
        args.put("accepted", accepted);

        postRequest("AnswerClanRequest", args, 1, true, false, null);
    }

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
                // The clan name is URL-encoded so characters like '&' cannot split it into extra
                // fields.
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
     * The early return means no request, no message and no refresh when there is no ticket.
     * DemoteTo is taken from Rank's toString.
     */
    public void demoteClanMember(int memberID, Rank demoteTo) {
        if (activity.settings.loginTicket == null) {
            return;
        }
        try {
            String postData = "Game=Nebulous&Version=1101&DemoteTo=" + URLEncoder.encode(demoteTo.toString(), "UTF-8");
            postData += "&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8");
            postData += "&MemberAccountID=" + memberID;
            sendRequest("/api/account/DemoteClanMember", postData, false, (json) -> handleDemoteResult(json));
        } catch (Exception e) {
            activity.pendingEvents.addMessage("Failed to demote clan member: " + e.getMessage());
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
        // This fixed 250 ms pause blocks the calling thread before the member is refreshed. The
        // refresh below runs even when building the request threw, so it happens either way.
        try {
            Thread.sleep(250L);
        } catch (InterruptedException e) {
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
        activity.gameClient.updateClanMember(memberID);
    }

    // ========== Profile Background ==========

    public void setPlayerProfileBackgroundColor(boolean enabled, int color) {
        Map<String, Object> args = new HashMap<>();
        args.put("colorEnabled", enabled);
        args.put("color", color);

        postRequest("SetPlayerProfileBackgroundColor", args, 1, true, false, null);
    }

    public void setPlayerProfileData(String profile, byte[] profileColors, Theme[] fonts,
                                     AccountDataCallback callback) {
        Map<String, Object> args = new HashMap<>();
        args.put("profile", profile);
        args.put("profileColors", Arrays.toString(profileColors));
        // Here fonts are sent using each Theme's toString, not as ordinals the way
        // setPlayerProfileColors sends them.
        args.put("profileFonts", Arrays.toString(fonts));

        postRequest("SetPlayerProfile", args, 1, true, false,
                (json) -> parseAccountProfile(callback, json));
    }

    public void setPlayerProfileSkin(int skinID, AccountDataCallback callback) {
        Map<String, Object> args = new HashMap<>();
        args.put("customSkinID", skinID);

        // This is the same SetPlayerProfile call as setPlayerProfileData but carries only the skin
        // ID. Its response goes to parseProfile rather than parseAccountProfile.
        postRequest("SetPlayerProfile", args, 1, true, false,
                (json) -> parseProfile(callback, json));
    }

    public void setPlayerProfileColors(byte[] colors, Theme[] fonts, int startScore, int startRatio) {
        Map<String, Object> args = new HashMap<>();
        // Arrays.toString produces a bracketed, comma-and-space list. For example, {5, -1} is sent
        // as "[5, -1]".
        args.put("colors", Arrays.toString(colors));
        args.put("start", startScore);
        args.put("end", startRatio);
        // Fonts go out as their enum ordinals, so the order of the Theme constants is part of what
        // the server receives. For example, fonts at ordinals 0, 2 and 1 are sent as "[0, 2, 1]".
        // An ordinal above 127 would wrap negative in the byte cast.
        byte[] fontInts = new byte[fonts.length];
        for (int i = 0; i < fonts.length; i++) {
            fontInts[i] = (byte) fonts[i].ordinal();
        }
        args.put("fonts", Arrays.toString(fontInts));

        postRequest("SetPlayerProfileColors", args, 1, true, false, null);
    }

    public void setClanColors(byte[] colors) {
        try {
            String postData = "Game=Nebulous&Version=1101&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8");
            postData += "&ClanColors=" + URLEncoder.encode(Arrays.toString(colors), "UTF-8");
            sendRequest("/api/account/SetClanColors", postData, false, (json) -> refreshClanInfo(json));
        } catch (Exception e) {
            activity.pendingEvents.addMessage("Failed to update clan info: " + e.getMessage());
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    public void setClanDescriptionColors(byte[] colors, Theme[] fonts, int startScore, int startRatio) {
        Map<String, Object> args = new HashMap<>();
        args.put("colors", Arrays.toString(colors));
        args.put("start", startScore);
        args.put("end", startRatio);
        // The ordinal encoding is the same as in setPlayerProfileColors, so the Theme order
        // matters here too.
        byte[] fontInts = new byte[fonts.length];
        for (int i = 0; i < fonts.length; i++) {
            fontInts[i] = (byte) fonts[i].ordinal();
        }
        args.put("fonts", Arrays.toString(fontInts));

        postRequest("SetClanDescriptionColors", args, 1, true, false, null);
    }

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

    public void makeCoinPurchase(String itemType, int itemID, int expectedPrice, ResultCallback callback) {
        if (activity.settings.loginTicket == null) {
            return;
        }
        try {
            String postData = "Game=Nebulous&Ticket=" + URLEncoder.encode(activity.settings.loginTicket, "UTF-8")
                    + "&ItemType=" + URLEncoder.encode(itemType, "UTF-8")
                    + "&ItemID=" + itemID;
            // Any value of -1 or below leaves ExpectedPrice out of the request. A price of 0 is
            // still sent.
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
        try {
            // The token is read once, so the value sent and the value given to handleLogin are the
            // same.
            String firebaseToken = activity.settings.firebaseToken;
            String postData = "Game=Nebulous&Version=1101&authToken=" + URLEncoder.encode(authToken, "UTF-8");
            postData += "&FirebaseToken=" + URLEncoder.encode(firebaseToken, "UTF-8");
            sendRequest("/api/account/FacebookLogin", postData, false, (json) -> handleLogin(firebaseToken, json));
        } catch (Exception e) {
            // Any failure while building the request drops local login state before code 4 is
            // reported. That includes a null token, which URLEncoder.encode rejects.
            logout(false);
            activity.pendingEvents.addMessage(activity.getString(R.string.Account_server_unavailable__Please_try_again_later_)
                    + " Code 4. " + e.getMessage());
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    public void initGoogleSignIn(Context context) {
        signInClient = GoogleSignIn.getClient(context,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.q)
                        .c("YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com").build());
    }

    public void startGoogleSignIn() {
        // Any existing session is cleared locally before the sign-in screen opens.
        logout(false);
        Intent intent = signInClient.getSignInIntent();
        // port doubles as the request code. Android hands this value back with the sign-in
        // activity result, and that result is handled by handleSignInResult.
        activity.startActivityForResult(intent, port);
        // busy stays true until logout or a failed sign-in result clears it.
        busy = true;
    }

    public void handleSignInResult(Intent data) {
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            // The avatar rewrite has its own try, so a failure here is only logged and googleLogin
            // still runs. The pattern matches an existing "?sz=N" if there is one, or else the
            // empty end of the string. So "…/a.jpg?sz=50" becomes "…/a.jpg?sz=256", and "…/a.jpg"
            // becomes "…/a.jpg?sz=256". Only the first match is replaced.
            try {
                // request a 256px avatar instead of the default size
                activity.settings.avatarUrl = account.D().toString().replaceFirst("(\\?sz=[0-9]+)|$", "?sz=256");
            } catch (Exception e) {
                Logger.log(Level.SEVERE, e.getMessage(), e);
            }
            googleLogin(account.C());
        } catch (ApiException e) {
            // Only the failure path clears busy here. The success path hands off to googleLogin.
            busy = false;
            activity.reportError("signInResult failed code=" + e.b() + " / " + e.getMessage(), true, e.toString());
        }
    }

    /**
     * Resets all local account state to the logged-out defaults, with account id -1 and public
     * chat. Passing fully also runs clearSession first. The sign-in start and the Facebook error
     * path pass false.
     */
    public void logout(boolean fully) {
        if (fully) {
            clearSession();
        }
        // This is read before the ticket is cleared below. So onLoggedOut fires only when a
        // session actually ended, not on the logout that runs ahead of every sign-in.
        boolean wasLoggedIn = activity.settings.loginTicket != null;
        busy = false;
        activity.settings.setNameAndColors("", new byte[0]);
        activity.settings.clanRank = Rank.INVALID;
        activity.settings.accountInfo = null;
        activity.settings.loginTicket = null;
        activity.settings.chatScope = ChatScope.PUBLIC;
        activity.gameClient.accountId = -1;
        activity.settings.avatarUrl = null;
        // This is called only after every account field above has been reset, so anything reacting
        // to the change sees the logged-out state.
        activity.onAccountChanged();
        if (com.facebook.m_2.v()) {
            com.facebook.login.g_2.e().m();
        }
        // This needs initGoogleSignIn to have run, because signInClient is only assigned there.
        signInClient.q();
        signInClient.r();
        if (wasLoggedIn) {
            activity.pendingEvents.onLoggedOut();
        }
    }

    /**
     * Both pools are stopped with their running tasks interrupted, then each gets up to 500 ms to
     * finish, about one second at most in all.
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
        // activity is cleared last, after both pools have had their chance to stop. The request
        // methods here dereference activity, so they must not be called after shutdown.
        activity = null;
    }

}
