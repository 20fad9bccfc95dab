/*
 * Handles the JSON reply to an account request in one of three ways, chosen by the mode given at
 * construction. Mode 0 shows either the server's Error text in a dialog or a toast that names
 * fbToken. Mode 1 either reports a ban, signing out and showing the ban time and any reason, or
 * copies name, colours, ticket, clan data and coins into the activity's PlayerSettings and saves
 * fbToken to preferences; in both cases it then tells the observers whether this succeeded. Any
 * other mode stores fbToken as the account name and reports a login without reading the reply.
 */
package settings;

import android.content.SharedPreferences;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.dialog.StatsHelper;
import app.game.GuildRank;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public final class AccountResponseHandler implements JsonResultListener
{
    /**
     * Mode 0 shows it in the toast, mode 1 saves it under lastSentFBToken, and every other mode
     * stores it as the account name.
     */
    public final String fbToken;
    public final int mode;
    public final AccountApi owner;

    public AccountResponseHandler(AccountApi owner, String fbToken, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.fbToken = fbToken;
    }

    @Override
    public final void handle(String error, JSONObject json) throws JSONException {
        AccountApi api = this.owner;
        switch (this.mode) {
            case 0:
                // Mode 0 ignores the error string, and with a null json nothing is shown at all.
                if (json != null) {
                    boolean hasError;
                    // A present key that holds JSON null counts as no error, so the toast is
                    // shown.
                    if (json.has("Error") && !json.isNull("Error")) {
                        hasError = true;
                    } else {
                        hasError = false;
                    }

                    MainActivity activity = api.activity;
                    if (hasError) {
                        activity.observers.showDialog(json.getString("Error"), null, true);
                    } else {
                        activity.observers.showToast(activity.getString(R.string.Reported) + ": " + this.fbToken);
                    }
                }
                break;
            case 1:
                // An error string or a null json skips parsing and only signs out; setLoggedIn is
                // not called from this branch.
                if (error == null && json != null) {
                    MainActivity activity = api.activity;
                    // stays false when banned or when the response cannot be read
                    boolean success = false;
                    try {
                        if (json.has("BanUntilUtc") && !json.isNull("BanUntilUtc")) {
                            api.signOut(false);
                            Date banUntil = StatsHelper.parseDate(json.getString("BanUntilUtc"));
                            // Date style 3 is DateFormat.SHORT and time style 2 is MEDIUM, in the
                            // device's default locale.
                            DateFormat dateFormat = DateFormat.getDateTimeInstance(3, 2, Locale.getDefault());
                            String banText = activity.getString(R.string.banned_until) + ": " + dateFormat.format(banUntil);
                            String message;
                            // Only presence is checked, so the reason is appended whenever a
                            // banReason key exists.
                            if (json.has("banReason")) {
                                message = banText + " " + activity.getString(R.string.Reason) + ": " + json.getString("banReason");
                            } else {
                                message = banText;
                            }

                            activity.observers.showDialog(message, null, true);
                        } else {
                            PlayerSettings settings = activity.gameState;
                            String userName = json.getString("UserName");
                            byte[] nameColors = AccountApi.parseAccountColors(json);
                            settings.accountName = userName;
                            byte[] accountNameColors = settings.accountNameColors;
                            // The colour array keeps its size and is reset to -1 before the copy,
                            // so a shorter parsed array leaves the tail at -1. For example, 3
                            // parsed bytes copied into an 8-byte array fill slots 0 to 2 and leave
                            // 3 to 7 at -1, while a longer parsed array is cut to 8.
                            Arrays.fill(accountNameColors, (byte) -1);
                            System.arraycopy(nameColors, 0, accountNameColors, 0, Math.min(nameColors.length, accountNameColors.length));
                            settings.loginTicket = json.getString("Ticket");
                            String clanName = json.getString("ClanName");
                            byte[] clanColors = AccountApi.parseByteArray("ClanColors", json);
                            GuildRank invalidRank = GuildRank.invalid;
                            GuildRank clanRole = invalidRank;

                            // An unrecognised role makes fromName throw IllegalArgumentException,
                            // which leaves the invalid rank in place, and the check below then
                            // clears clanName.
                            try {
                                clanRole = GuildRank.fromName(json.getString("ClanRole"));
                            } catch (IllegalArgumentException e) {
                                // unknown roles are treated as no clan
                            }

                            settings.clanRole = clanRole;
                            // The clan name is kept only with a valid rank, but clan colours are
                            // set either way.
                            if (clanRole == invalidRank) {
                                settings.clanName = null;
                            } else {
                                settings.clanName = clanName;
                            }

                            settings.setClanColors(clanColors);
                            activity.coins.set(json.getLong("Coins"));
                            // Preferences mode 0 is private to the app. apply writes in the
                            // background, while the in-memory lastSentFBToken is updated at once.
                            SharedPreferences.Editor editor = activity.getPreferences(0).edit();
                            settings.lastSentFBToken = this.fbToken;
                            editor.putString("lastSentFBToken", this.fbToken);
                            editor.apply();
                            success = true;
                        }
                    } finally {
                        // This runs even when a getter throws JSONException, so the observers hear
                        // false. Fields written before the failure, such as accountName or
                        // loginTicket, keep their new values, and the exception still propagates.
                        api.loggedIn = false;
                        activity.observers.setLoggedIn(success);
                    }
                } else {
                    api.signOut(false);
                }
                break;
            default:
                api.activity.gameState.accountName = this.fbToken;
                api.activity.observers.setLoggedIn(true);
                return;
        }
    }
}
