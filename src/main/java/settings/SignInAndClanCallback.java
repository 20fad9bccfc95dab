/*
 * Handles two kinds of result for an AccountApi host. As an activity-result callback, it turns the
 * extras of the sign-in intent into either an account or a failure status. On success it stores a
 * resized profile photo URL in the activity's gameState and hands the account to host.login; on
 * failure it clears host.signingIn and reports the error. As a JSON response handler, it uses
 * messageType, fixed at construction, to choose how a server reply is read. Most branches parse
 * clan fields, write rank, name and colors into gameState, sometimes store coin values on the
 * activity, and then notify host.activity.observers.
 */
package settings;

import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Objects;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dialog.StatsHelper;
import app.game.ElementType;
import app.game.GuildRank;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public final class SignInAndClanCallback implements ActivityResultCallback<ActivityResult>, JsonResponseHandler {
    /**
     * Supplies the activity, the login call and the signingIn flag for the sign-in path, and it is
     * also the source of the activity, gameState and observers that handle works on.
     */
    public final AccountApi host;

    /**
     * Builds a result from the intent in three ways. A missing intent gives no account and the
     * internalError status. A missing account gives the intent's own status, or internalError when
     * that is absent too. A present account is paired with Status.w. The result then goes through
     * a task, and the j4.d_2 thrown by task.i routes control to the failure branch.
     */
    @Override
    public void onActivityResult(ActivityResult result) {
        Intent data = result.getData();
        MainActivity activity = host.activity;
        h4.m_2 signInLogger = f4.j_2.a;
        Status internalError = Status.y;
        e4.c_2 signInResult;
        if (data == null) {
            signInResult = new e4.c_2(null, internalError);
        } else {
            Status status = (Status) data.getParcelableExtra("googleSignInStatus");
            GoogleSignInAccount signedInAccount = (GoogleSignInAccount) data.getParcelableExtra("googleSignInAccount");
            if (signedInAccount == null) {
                signInResult = new e4.c_2(null, status != null ? status : internalError);
            } else {
                signInResult = new e4.c_2(signedInAccount, Status.w);
            }
        }
        Status resultStatus = signInResult.r;
        GoogleSignInAccount resultAccount;
        i5.o_2 task;
        // A task is built from e5.k_2.z with the account only when resultStatus.s is zero or below
        // and an account exists; every other case builds it from e5.k_2.y with the status.
        if (resultStatus.s <= 0 && (resultAccount = signInResult.s) != null) {
            task = e5.k_2.z(resultAccount);
        } else {
            task = e5.k_2.y(a5.u_2.k(resultStatus));
        }
        try {
            // If task.i throws j4.d_2, nothing below runs: no photo URL is stored and login is not
            // called.
            GoogleSignInAccount account = (GoogleSignInAccount) task.i(j4.d_2.class);
            try {
                Uri photoUrl = account.getPhotoUrl();
                // requireNonNull throws when the account has no photo, and the catch below absorbs
                // it, so the stored URL stays unchanged and login still happens. Example: a URL
                // ending in a.jpg gets ?sz=256 appended because the end-of-string alternative
                // matches, while one ending in a.jpg?sz=96 has only that size part swapped.
                Objects.requireNonNull(photoUrl);
                // request a 256px avatar, replacing any size parameter already present
                activity.gameState.profilePhotoUrl = photoUrl.toString().replaceFirst("(\\?sz=[0-9]+)|$", "?sz=256");
            } catch (Exception e) {
                Level level = Level.SEVERE;
                e.getMessage();
            }
            // Runs whether or not the photo step succeeded, passing account.t and the fixed tag
            // GoogleLogin.
            host.login(account.t, "GoogleLogin");
        } catch (j4.d_2 e) {
            // After a failed result, signingIn is false before the error is reported, with e.r.s
            // and the message in the report text.
            host.signingIn = false;
            activity.reportError("signInResult failed code=" + e.r.s + " / " + e.getMessage(), e.toString(), true);
        }
    }

    /**
     * Selects the branch that handle takes. It is final, so each instance decodes one kind of
     * reply for its whole life.
     */
    public final int messageType;
    public SignInAndClanCallback(AccountApi api, int type) {
        this.messageType = type;
        this.host = api;
    }@Override
public void handle(String error, JSONObject args) throws JSONException {
    // Dispatches on messageType. Any getString, getInt, getLong, getBoolean or getJSONArray on a
    // missing key throws JSONException out of handle, sometimes after gameState or coin values
    // have already been written; optional keys sit behind has checks with defaults. Only cases 12,
    // 6 and default guard against both an error and a null args; 11 and 2 look at error alone, and
    // the rest never look at it.
    switch (this.messageType) {
    case 12:
        // A failed or empty reply leaves clan state untouched.
        if ((error != null) || (args == null))
            break;
        String clanName = args.getString("ClanName");
        byte [] clanColor = AccountApi.parseByteArray("ClanColors", args);
        int clanID = args.getInt("clanID");
        GuildRank clanRank;

        // An unknown ClanRole name makes fromName throw IllegalArgumentException, which maps to
        // GuildRank.invalid so the rest of the reply is still applied; later branches repeat this
        // pattern.
        try {
            clanRank = GuildRank.fromName(args.getString("ClanRole"));
        } catch (IllegalArgumentException ex) {
            clanRank = GuildRank.invalid;
            Level level = Level.SEVERE;
            ex.getMessage();
        }

        PlayerSettings cs = host.activity.gameState;
        cs.clanRank = clanRank;
        // gameState keeps a null name whenever the rank is invalid, yet onClanChanged below
        // receives the raw ClanName. For example, an unknown ClanRole stores null but still passes
        // the server's name to observers.
        cs.clanName = clanRank == GuildRank.invalid ? null : clanName;
        cs.setClanColors(clanColor);
        host.activity.observers.onClanChanged(clanName,clanColor,clanRank,clanID);
        break;
    case 11:
        // On success no args are read: the clan rank and name in gameState are cleared and
        // observers hear onClanLeft, while the stored clan colors are not changed.
        if (error == null) {
            MainActivity m = host.activity;
            PlayerSettings cs1 = m.gameState;
            cs1.clanRank = GuildRank.invalid;
            cs1.clanName = null;
            m.observers.onClanLeft();
        }
        break;
    case 6:
        if ((error != null) || (args == null))
            break;
        // Reuses clanName, clanRank and other locals declared in case 12. A switch shares one
        // block scope, so this compiles only while those declarations stay earlier in the switch,
        // and each case must assign them before reading.
        clanName = args.getString("ClanName");
        byte[] colors = AccountApi.parseByteArray("ClanColors", args);
        int memberCount = args.getInt("ClanMemberCount");
        try {
            clanRank = GuildRank.fromName(args.getString("ClanRole"));
        } catch (IllegalArgumentException ex) {
            clanRank = GuildRank.invalid;
            Level level = Level.SEVERE;
            ex.getMessage();
        }

        PlayerSettings dataLayer = host.activity.gameState;
        dataLayer.clanRank = clanRank;
        dataLayer.clanName = clanRank == GuildRank.invalid ? null : clanName;
        dataLayer.setClanColors(colors);
        String motd = args.getString("Motd");
        boolean isPublic = args.getBoolean("Public");
        int minLevelToJoin = args.getInt("MinLevelToJoin");
        int maxMembers = args.getInt("maxMembers");
        // Role thresholds arrive as ints and go through AccountApi.statusCodes.b with a cast to
        // GuildRank.
        GuildRank minRankToClanWar = (GuildRank) AccountApi.statusCodes.b(args.getInt("MinRoleToStartClanWar"));
        GuildRank minRankToJoinClanWar = (GuildRank) AccountApi.statusCodes.b(args.getInt("MinRoleToJoinClanWar"));
        // ClanCoins is written to the activity's lastTickNanos holder before the remaining keys
        // are read, so the value stays applied even if a later required key is missing.
        host.activity.lastTickNanos.set(args.getLong("ClanCoins"));
        long createPrice = args.getLong("CreateClanPrice");
        long renamePrice = args.getLong("RenameClanPrice");
        int profileID = args.getInt("clanID");
        // Optional profile keys default when absent: profile to empty text, customSkinID to 0,
        // creatorID to -1, creatorName to "...", profileBGColor to -1 and profileBGColorEnabled to
        // false. creationDateUTC is required and is parsed by StatsHelper.parseDate.
        String profileName = args.has("profile") ? args.getString("profile") : "";
        byte[] profileColor = AccountApi.parseByteArray("profileColors", args);
        ElementType [] profileFonts = AccountApi.parseProfileFonts(args);
        int customSkinID = args.has("customSkinID") ? args.getInt("customSkinID") : 0;
        int creatorID = args.has("creatorID") ? args.getInt("creatorID") : -1;
        String creatorName = args.has("creatorName") ? args.getString("creatorName") : "...";
        byte[] creatorColor = AccountApi.parseByteArray("creatorColors", args);
        Date creatorDate = StatsHelper.parseDate(args.getString("creationDateUTC"));
        boolean enabled = args.has("profileBGColorEnabled") && args.getBoolean("profileBGColorEnabled");
        int bgColor = args.has("profileBGColor") ? args.getInt("profileBGColor") : -1;
        // The sixth argument -1 and the empty string after the profile text fill the positions
        // that case 4 fills with leaderID and leaderName. clanName is the raw server value even
        // when gameState holds null.
        host.activity.observers.onClanInfo(minLevelToJoin, maxMembers, memberCount, profileID, customSkinID, -1, creatorID, bgColor, createPrice, renamePrice, clanName,
                motd, profileName, "", creatorName, creatorDate, clanRank, minRankToClanWar, minRankToJoinClanWar, isPublic,
                enabled, colors, profileColor, creatorColor, profileFonts);
        break;
    case 10:
        // Any non-null Error text is shown first, but parsing continues, so a reply carrying both
        // an Error and full clan data still updates gameState and observers. args must be non-null
        // here, because has is called on it immediately.
        if (args.has("Error") && (!args.isNull("Error")))
            host.activity.observers.showError(args.getString("Error"),null, true);

        clanName = args.getString("ClanName");
        clanColor = AccountApi.parseByteArray("ClanColors", args);
        int clanMemberCount = args.getInt("ClanMemberCount");
        try {
            clanRank = GuildRank.fromName(args.getString("ClanRole"));
        } catch (IllegalArgumentException ex) {
            clanRank = GuildRank.invalid;
            Level level = Level.SEVERE;
            ex.getMessage();
        }

        MainActivity mainActivity8 = host.activity;
        PlayerSettings playerSettings = mainActivity8.gameState;
        playerSettings.clanRank = clanRank;
        playerSettings.clanName = clanRank == GuildRank.invalid ? null : clanName;
        playerSettings.setClanColors(clanColor);
        // From here on, the field order, defaults and required keys match case 6.
        String profileMotd = args.getString("Motd");
        boolean profileIsPublic = args.getBoolean("Public");
        int profileMinLevelToJoin = args.getInt("MinLevelToJoin");
        int profileMaxMembers = args.getInt("maxMembers");
        GuildRank profileStartClanWar = (GuildRank) AccountApi.statusCodes.b(args.getInt("MinRoleToStartClanWar"));
        GuildRank profileJoinClanWar = (GuildRank) AccountApi.statusCodes.b(args.getInt("MinRoleToJoinClanWar"));
        mainActivity8.lastTickNanos.set(args.getLong("ClanCoins"));
        long profileCreateClanPrice = args.getLong("CreateClanPrice");
        long profileRenameClanPrice = args.getLong("RenameClanPrice");
        int profileClanID = args.getInt("clanID");
        String profileProfile = args.has("profile") ? args.getString("profile") : "";
        byte [] profileProfileColors = AccountApi.parseByteArray("profileColors", args);
        ElementType[] profilePairedFonts = AccountApi.parseProfileFonts(args);
        int profileCustomSkinID = args.has("customSkinID") ? args.getInt("customSkinID") : 0;
        int profileCreatorID = args.has("creatorID") ? args.getInt("creatorID") : -1;
        String profileCreatorName = args.has("creatorName") ? args.getString("creatorName") : "...";
        byte[] profileCreatorColors = AccountApi.parseByteArray("creatorColors", args);
        Date profileCreationDate = StatsHelper.parseDate(args.getString("creationDateUTC"));
        boolean profileBGEnabled = args.has("profileBGColorEnabled") && args.getBoolean("profileBGColorEnabled");
        int profileBGColor = args.has("profileBGColor") ? args.getInt("profileBGColor") : -1;
        mainActivity8.observers.onClanInfo(profileMinLevelToJoin, profileMaxMembers, clanMemberCount, profileClanID, profileCustomSkinID, -1, profileCreatorID, profileBGColor, profileCreateClanPrice, profileRenameClanPrice, clanName,
                profileMotd, profileProfile, "", profileCreatorName, profileCreationDate, clanRank,
                profileStartClanWar, profileJoinClanWar, profileIsPublic,
                profileBGEnabled, clanColor, profileProfileColors, profileCreatorColors, profilePairedFonts);
        break;
    case 9:
        // Purchases and Coins are required. coinBalance is set before the purchase list is parsed,
        // so a malformed entry throws after the balance has changed and before any listener is
        // told.
        JSONArray purchases = args.getJSONArray("Purchases");
        ArrayList list = new ArrayList();
        long coins = args.getLong("Coins");
        host.activity.coinBalance.set(coins);
        // RemoveAds is optional. When present, its value goes to sessionState.paused and dismissed
        // becomes true; without it, sessionState is not touched.
        if (args.has("RemoveAds")) {
            boolean removeAds = args.getBoolean("RemoveAds");
            AdManager manager = host.activity.sessionState;
            manager.paused = removeAds;
            manager.dismissed = true;
        }
        for (int i = 0; i < purchases.length(); ++i) {
            JSONObject token2 = purchases.getJSONObject(i);
            list.add(new PurchaseRecord(token2));
        }
        // VIPEnabled is read after the loop and is required. Every listener in observers.listeners
        // receives the same list instance and flag.
        boolean vipEnabled = args.getBoolean("VIPEnabled");
        for (PlayerStatsListener playerStatsListener : (Collection<PlayerStatsListener>) host.activity.observers.listeners)
            playerStatsListener.onPurchasesChanged(list, vipEnabled);
        break;
    case 8:
        // Shows Invitation_Sent without reading args or error.
        host.activity.observers.showInfo(host.activity.getString(R.string.Invitation_Sent));
        break;
    case 7:
        // Only an UnpairedRequest key that is present and true selects Invitation_Sent; a missing
        // key or false shows Friend_Added_.
        if (args.has("UnpairedRequest") && args.getBoolean("UnpairedRequest"))
            host.activity.observers.showInfo(host.activity.getString(R.string.Invitation_Sent));
        else
            host.activity.observers.showInfo(host.activity.getString(R.string.Friend_Added_));
        break;
    case 5:
        // Performs the same update as case 12 but without its guard, so a null args throws
        // NullPointerException here.
        clanName = args.getString("ClanName");
        clanID = args.getInt("clanID");
        clanColor = AccountApi.parseByteArray("ClanColors", args);
        try {
            clanRank = GuildRank.fromName(args.getString("ClanRole"));
        } catch (IllegalArgumentException ex) {
            clanRank = GuildRank.invalid;
            Level level = Level.SEVERE;
            ex.getMessage();
        }

        MainActivity m = host.activity;
        PlayerSettings cs2 = m.gameState;
        cs2.clanRank = clanRank;
        cs2.clanName = clanRank == GuildRank.invalid ? null : clanName;
        cs2.setClanColors(clanColor);
        m.observers.onClanChanged(clanName, clanColor, clanRank, clanID);
        break;
    case 4: {
        // Reads clan data for display only. ClanRole is never read, and gameState and the coin
        // holders are not touched. All three rank arguments are GuildRank.invalid and both prices
        // are -1. The profile text fills both the motd and the profile positions, and leaderName
        // and leaderID are required keys in this branch alone.
        String n3 = args.getString("ClanName");
        byte[] colorData = AccountApi.parseByteArray("ClanColors", args);
        int profileID3 = args.getInt("ClanMemberCount");
        boolean isPublic2 = args.getBoolean("Public");
        int hp1 = args.getInt("MinLevelToJoin");
        int life = args.getInt("maxMembers");
        final int profileID2 = args.getInt("clanID");
        String n4 = args.has("profile") ? args.getString("profile") : "";
        byte[] profileColors = AccountApi.parseByteArray("profileColors", args);
        ElementType[] fonts = AccountApi.parseProfileFonts(args);
        int skinID2 = args.has("customSkinID") ? args.getInt("customSkinID") : 0;
        String leaderName = args.getString("leaderName");
        int leaderID = args.getInt("leaderID");
        int creatorID1 = args.has("creatorID") ? args.getInt("creatorID") : -1;
        String creatorName1 = args.has("creatorName") ? args.getString("creatorName") : "...";
        byte[] creatorColorData = AccountApi.parseByteArray("creatorColors", args);
        final Date creatorDate1 = StatsHelper.parseDate(args.getString("creationDateUTC"));
        boolean profileBGEnabled1 = args.has("profileBGColorEnabled") && args.getBoolean("profileBGColorEnabled");
        final int profileBGColor1 = args.has("profileBGColor") ? args.getInt("profileBGColor") : -1;
        // The argument order matches case 6, except that leaderID takes the sixth position and
        // leaderName the fourteenth, where the other branches pass -1 and empty text.
        host.activity.observers.onClanInfo(hp1, life, profileID3, profileID2, skinID2, leaderID,
                creatorID1, profileBGColor1, -1, -1, n3, n4, n4, leaderName, creatorName1, creatorDate1,
                GuildRank.invalid, GuildRank.invalid,
                GuildRank.invalid, isPublic2, profileBGEnabled1, colorData, profileColors, creatorColorData, fonts);
        break;
    }
    case 3: {
        // Reads the same fields as case 6, with no error or null check. m and cs were declared in
        // cases 5 and 12 and are assigned here before use.
        String n3 = args.getString("ClanName");
        byte[] coloredBackgroundColor = AccountApi.parseByteArray("ClanColors", args);
        int profileID3 = args.getInt("ClanMemberCount");
        try {
            clanRank = GuildRank.fromName(args.getString("ClanRole"));
        } catch (IllegalArgumentException exception3) {
            clanRank = GuildRank.invalid;
            Level level = Level.SEVERE;
            exception3.getMessage();
        }

        m = host.activity;
        cs = m.gameState;
        cs.clanRank = clanRank;
        cs.clanName = clanRank == GuildRank.invalid ? null : n3;
        cs.setClanColors(coloredBackgroundColor);
        String motd3 = args.getString("Motd");
        boolean isPublic3 = args.getBoolean("Public");
        int hp2 = args.getInt("MinLevelToJoin");
        int life2 = args.getInt("maxMembers");
        GuildRank left3 = (GuildRank) AccountApi.statusCodes.b(args.getInt("MinRoleToStartClanWar"));
        GuildRank left4 = (GuildRank) AccountApi.statusCodes.b(args.getInt("MinRoleToJoinClanWar"));
        m.lastTickNanos.set(args.getLong("ClanCoins"));
        long left5 = args.getLong("CreateClanPrice");
        long left6 = args.getLong("RenameClanPrice");
        int profileID4 = args.getInt("clanID");
        String n5 = args.has("profile") ? args.getString("profile") : "";
        byte[] profileColors1 = AccountApi.parseByteArray("profileColors", args);
        ElementType[] fonts1 = AccountApi.parseProfileFonts(args);
        int left = args.has("customSkinID") ? args.getInt("customSkinID") : 0;
        int left1 = args.has("creatorID") ? args.getInt("creatorID") : -1;
        String left2 = args.has("creatorName") ? args.getString("creatorName") : "...";
        byte[] creatorColorData1 = AccountApi.parseByteArray("creatorColors", args);
        final Date creatorDate2 = StatsHelper.parseDate(args.getString("creationDateUTC"));
        boolean left7 = args.has("profileBGColorEnabled") && args.getBoolean("profileBGColorEnabled");
        final int profileBGColor2 = args.has("profileBGColor") ? args.getInt("profileBGColor") : -1;
        m.observers.onClanInfo(hp2, life2, profileID3, profileID4, left, -1,
                left1, profileBGColor2, left5, left6, n3, motd3, n5, "", left2, creatorDate2,
                clanRank, left3, left4,
                isPublic3, left7, coloredBackgroundColor, profileColors1, creatorColorData1, fonts1);
        break;
    }
    case 2: {
        m = host.activity;
        // On error, clan state is cleared only if the reply still carries a ClanRole that is
        // unknown or maps to invalid. A missing or valid ClanRole leaves gameState alone, and
        // either way the branch ends here.
        if (error != null) {
            if (args.has("ClanRole")) {
                GuildRank role;
                try {
                    role = GuildRank.fromName(args.getString("ClanRole"));
                } catch (IllegalArgumentException ex) {
                    role = GuildRank.invalid;
                    Level level = Level.SEVERE;
                    ex.getMessage();
                }
                if (role == GuildRank.invalid) {
                    cs = m.gameState;
                    cs.clanRank = GuildRank.invalid;
                    cs.clanName = null;
                    m.observers.onClanLeft();
                }
            }
            break;
        }

        clanName = args.getString("ClanName");
        colors = AccountApi.parseByteArray("ClanColors", args);
        memberCount = args.getInt("ClanMemberCount");
        try {
            clanRank = GuildRank.fromName(args.getString("ClanRole"));
        } catch (IllegalArgumentException ex) {
            clanRank = GuildRank.invalid;
            Level level = Level.SEVERE;
            ex.getMessage();
        }

        dataLayer = m.gameState;
        dataLayer.clanRank = clanRank;
        dataLayer.clanName = clanRank == GuildRank.invalid ? null : clanName;
        dataLayer.setClanColors(colors);
        motd = args.getString("Motd");
        isPublic = args.getBoolean("Public");
        minLevelToJoin = args.getInt("MinLevelToJoin");
        maxMembers = args.getInt("maxMembers");
        minRankToClanWar = (GuildRank) AccountApi.statusCodes.b(args.getInt("MinRoleToStartClanWar"));
        // In this branch only, MinRoleToJoinClanWar and both prices are optional: the role
        // defaults to GuildRank.invalid and the prices to 0, while the other branches require
        // these keys.
        minRankToJoinClanWar = GuildRank.invalid;
        if (args.has("MinRoleToJoinClanWar"))
            minRankToJoinClanWar = (GuildRank) AccountApi.statusCodes.b(args.getInt("MinRoleToJoinClanWar"));
        m.lastTickNanos.set(args.getLong("ClanCoins"));
        createPrice = args.has("CreateClanPrice") ? args.getLong("CreateClanPrice") : 0;
        renamePrice = args.has("RenameClanPrice") ? args.getLong("RenameClanPrice") : 0;
        profileID = args.getInt("clanID");
        profileName = args.has("profile") ? args.getString("profile") : "";
        profileColor = AccountApi.parseByteArray("profileColors", args);
        profileFonts = AccountApi.parseProfileFonts(args);
        customSkinID = args.has("customSkinID") ? args.getInt("customSkinID") : 0;
        creatorID = args.has("creatorID") ? args.getInt("creatorID") : -1;
        creatorName = args.has("creatorName") ? args.getString("creatorName") : "...";
        creatorColor = AccountApi.parseByteArray("creatorColors", args);
        creatorDate = StatsHelper.parseDate(args.getString("creationDateUTC"));
        enabled = args.has("profileBGColorEnabled") && args.getBoolean("profileBGColorEnabled");
        bgColor = args.has("profileBGColor") ? args.getInt("profileBGColor") : -1;
        m.observers.onClanInfo(minLevelToJoin, maxMembers, memberCount, profileID, customSkinID, -1, creatorID,
                bgColor, createPrice, renamePrice, clanName, motd, profileName, "", creatorName, creatorDate,
                clanRank, minRankToClanWar, minRankToJoinClanWar,
                isPublic, enabled, colors, profileColor, creatorColor, profileFonts);
        break;
    }
    case 1:
        m = host.activity;
        // Shows Invitation_Sent without reading args or error, the same as case 8.
        m.observers.showInfo(m.getString(R.string.Invitation_Sent));
        break;
    case 13: {
        clanName = args.getString("ClanName");
        clanID = args.getInt("clanID");
        clanColor = AccountApi.parseByteArray("ClanColors", args);
        try {
            clanRank = GuildRank.fromName(args.getString("ClanRole"));
        } catch (IllegalArgumentException ex) {
            clanRank = GuildRank.invalid;
            Level level = Level.SEVERE;
            ex.getMessage();
        }

        m = host.activity;
        cs2 = m.gameState;
        cs2.clanRank = clanRank;
        cs2.clanName = clanRank == GuildRank.invalid ? null : clanName;
        cs2.setClanColors(clanColor);
        // Observers get the values read back from gameState rather than the raw reply used in case
        // 5. An invalid rank therefore sends a null name, and the colors are whatever
        // setClanColors stored.
        PlayerSettings settings = m.gameState;
        String name = settings.clanName;
        GuildRank rank = settings.clanRank;
        m.observers.onClanChanged(name, settings.clanColors, rank, clanID);
        break;
    }
    default:
        // Any other messageType is read like case 6; this guard skips replies that failed or came
        // without args.
        if ((error != null) || (args == null))
            break;
        clanName = args.getString("ClanName");
        byte[] color = AccountApi.parseByteArray("ClanColors", args);
        memberCount = args.getInt("ClanMemberCount");
        try {
            clanRank = GuildRank.fromName(args.getString("ClanRole"));
        } catch (IllegalArgumentException ex) {
            clanRank = GuildRank.invalid;
            Level level = Level.SEVERE;
            ex.getMessage();
        }

        dataLayer = host.activity.gameState;
        dataLayer.clanRank = clanRank;
        dataLayer.clanName = clanRank == GuildRank.invalid ? null : clanName;
        dataLayer.setClanColors(color);
        motd = args.getString("Motd");
        isPublic = args.getBoolean("Public");
        minLevelToJoin = args.getInt("MinLevelToJoin");
        maxMembers = args.getInt("maxMembers");
        minRankToClanWar = (GuildRank) AccountApi.statusCodes.b(args.getInt("MinRoleToStartClanWar"));
        minRankToJoinClanWar = (GuildRank) AccountApi.statusCodes.b(args.getInt("MinRoleToJoinClanWar"));
        host.activity.lastTickNanos.set(args.getLong("ClanCoins"));
        createPrice = args.getLong("CreateClanPrice");
        renamePrice = args.getLong("RenameClanPrice");
        profileID = args.getInt("clanID");
        profileName = args.has("profile") ? args.getString("profile") : "";
        byte[] profileColor2 = AccountApi.parseByteArray("profileColors", args);
        ElementType[] profileFonts2 = AccountApi.parseProfileFonts(args);
        customSkinID = args.has("customSkinID") ? args.getInt("customSkinID") : 0;
        creatorID = args.has("creatorID") ? args.getInt("creatorID") : -1;
        creatorName = args.has("creatorName") ? args.getString("creatorName") : "...";
        byte[] creatorColorData2 = AccountApi.parseByteArray("creatorColors", args);
        creatorDate = StatsHelper.parseDate(args.getString("creationDateUTC"));
        enabled = args.has("profileBGColorEnabled") && args.getBoolean("profileBGColorEnabled");
        bgColor = args.has("profileBGColor") ? args.getInt("profileBGColor") : -1;
        // m is only declared in an earlier case, so it is assigned here before it is read.
        m = host.activity;
        m.observers.onClanInfo(minLevelToJoin, maxMembers, memberCount, profileID, customSkinID, -1, creatorID,
                bgColor, createPrice, renamePrice, clanName, motd, profileName, "", creatorName, creatorDate,
                clanRank, minRankToClanWar, minRankToJoinClanWar,
                isPublic, enabled, color, profileColor2, creatorColorData2, profileFonts2);
        break;
    }
}
}
