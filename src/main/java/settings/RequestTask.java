/*
 * Finishes one account request: it turns the raw response into a JSONObject, reports any server
 * error, and passes the result to a JsonResponseHandler. When json is non-null, the body is not
 * parsed; body and json go straight to observers.report, and the handler still runs with a null
 * result. Handler exceptions are caught and reported, so none escape run.
 */
package settings;

import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

import app.game.GuildRank;
import software.torrozo.nebulous.application.MainActivity;

public final class RequestTask implements Runnable {
    public final AccountApi screen;
    public final String json;
    public final String body;
    public final boolean showError;
    public final boolean showErrorAgain;
    public final JsonResponseHandler callback;
    public final String action;

    @Override
    public final void run() {
        boolean showError = this.showError;
        boolean showErrorAgain = this.showErrorAgain;
        AccountApi screen = this.screen;
        MainActivity activity = screen.activity;
        String json = this.json;
        String body = this.body;
        JSONObject result;
        try {
            if (json == null) {
                result = new JSONObject(body);
            } else {
                activity.observers.report(body, json, showError);
                result = null;
            }
        } catch (Exception ex) {
            // An unparseable body leaves result null without any report.
            result = null;
        }
        String errorMsg = null;
        // A JSON null Error counts as no error.
        if (result != null && result.has("Error") && !result.isNull("Error")) {
            try {
                errorMsg = result.getString("Error");
                // This exact server text clears the local clan role and name and refreshes all
                // observers before the error is reported.
                if (errorMsg.equals("You are not in the clan.")) {
                    MainActivity activity1 = screen.activity;
                    PlayerSettings settings = activity1.gameState;
                    settings.clanRole = GuildRank.invalid;
                    settings.clanName = null;
                    activity1.observers.refreshAll();
                }
                activity.observers.report(errorMsg, null, showErrorAgain);
            } catch (JSONException e) {
                Level level = Level.SEVERE;
            }
        }
        // errorMsg is null when there was no error, and result may be null, so a handler that
        // reads it throws into the catch below.
        JsonResponseHandler handler = this.callback;
        if (handler != null) {
            try {
                handler.handle(errorMsg, result);
            } catch (Exception ex) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("Failed to handle ").append(action).append(" result.");
                // Reported with the flag false, with action naming which request failed.
                activity.observers.report(stringBuilder.toString() + ex.getMessage(), null, false);
            }
        }
    }

    public RequestTask(AccountApi screen, String json, String body, boolean showError, boolean showErrorAgain, JsonResponseHandler callback, String action) {
        this.screen = screen;
        this.json = json;
        this.body = body;
        this.showError = showError;
        this.showErrorAgain = showErrorAgain;
        this.callback = callback;
        this.action = action;
    }
}
