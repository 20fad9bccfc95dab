/*
 * Converts a mail response into ServerEntry rows and shows them in the MailListFragment behind
 * fragment.target. Each message's sender and recipient names are coloured from its FromColors and
 * ToColors byte arrays. When includeServer is set, one locally built SERVER warning entry is
 * appended. The list and the mailNotifications checkbox state are pushed into the fragment only
 * while its activity is non-null.
 */
package settings;

import android.view.View;

import java.util.ArrayList;
import java.util.Date;

import app.dialog.StatsHelper;
import app.ui.MailAdapter;
import app.ui2.MailListFragment;
import app.ui2.ResponseCallback;
import app.util.GameUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public final class MailResponseHandler implements JsonResponseHandler {
    public final AccountApi screen;
    public final boolean includeServer;
    public final ResponseCallback fragment;

    @Override
    public final void handle(String error, JSONObject json) throws JSONException {
        AccountApi accountApi = this.screen;
        JSONArray mail = json.getJSONArray("Mail");
        ArrayList entries = new ArrayList();
        for (int i = 0; i < mail.length(); i++) {
            JSONObject message = mail.getJSONObject(i);
            JSONArray toColors = message.getJSONArray("ToColors");
            byte[] toColorBytes = new byte[toColors.length()];
            for (int j = 0; j < toColors.length(); j++) {
                // The cast keeps only the low 8 bits, so 200 becomes -56 in the byte array.
                toColorBytes[j] = (byte) toColors.getInt(j);
            }
            JSONArray fromColors = message.getJSONArray("FromColors");
            byte[] fromColorBytes = new byte[fromColors.length()];
            for (int j = 0; j < fromColors.length(); j++) {
                fromColorBytes[j] = (byte) fromColors.getInt(j);
            }
            entries.add(new ServerEntry(message.getLong("MsgID"), message.getInt("FromAID"), GameUtils.createColoredSpannable(message.getString("FromName"), false, fromColorBytes), message.getInt("ToAID"), GameUtils.createColoredSpannable(message.getString("ToName"), false, toColorBytes), message.getString("Subject"), message.getBoolean("IsNew"), StatsHelper.parseDate(message.getString("TimeSent")), StatsHelper.parseDate(message.getString("TimeExpires"))));
        }
        if (this.includeServer) {
            MainActivity activity = accountApi.activity;
            // Local entry: -1 as message and sender ids, the current account as recipient, not
            // new, and both sent and expiry times set to now; it always sits after the server
            // messages.
            entries.add(new ServerEntry(-1L, -1, activity.getString(R.string.SERVER), accountApi.getAccountId(), activity.gameState.getStyledAccountName(), activity.getString(R.string.Warning), false, new Date(), new Date()));
        }
        // Read before the fragment check, so a missing key throws even when nothing would be
        // shown.
        boolean notifications = json.getBoolean("mailNotifications");
        MailListFragment mailListFragment = (MailListFragment) this.fragment.target;
        if (mailListFragment.activity != null) {
            MailAdapter mailAdapter = mailListFragment.mailAdapter;
            // Replacing mails alone would show the unfiltered list; reapplying filterText keeps
            // the user's current filter.
            mailAdapter.mails = entries;
            mailAdapter.applyFilter(mailAdapter.filterText);
            // The listener is removed while the state is set, so the programmatic setChecked does
            // not reach the fragment as a user toggle; it is reattached right after.
            mailListFragment.notificationsCheckBox.setOnCheckedChangeListener(null);
            mailListFragment.notificationsCheckBox.setChecked(notifications);
            mailListFragment.notificationsCheckBox.setOnCheckedChangeListener(mailListFragment);
            // Reveals the checkbox and hides statusText once data has arrived.
            mailListFragment.notificationsCheckBox.setVisibility(View.VISIBLE);
            mailListFragment.statusText.setVisibility(View.GONE);
        }
    }

    public MailResponseHandler(AccountApi accountApi, boolean includeServer, ResponseCallback fragment) {
        this.screen = accountApi;
        this.includeServer = includeServer;
        this.fragment = fragment;
    }
}
