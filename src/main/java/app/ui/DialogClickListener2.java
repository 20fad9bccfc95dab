/*
 * Click handler for team buttons in a list backed by MultiTypeArrayAdapter, choosing its action by
 * mode. Mode 0 opens a digits-only dialog for an account id, and OK passes it with the section id
 * to DialogClickListener3. Mode 1 sends a JoinTeam request and then asks for the team list. Mode 2
 * asks the user to confirm rejecting an invitation, and any other mode asks the adapter to confirm
 * leaving. The section supplies the id and name every action uses.
 */
package app.ui;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import java.util.HashMap;

import app.core.MultiTypeArrayAdapter;
import app.dialog.StatsHelper;
import app.dialog.DialogHelper;
import settings.AccountApi;
import settings.ListCallback2;
import settings.ShopSection;
import settings.ViewHelpers;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public final class DialogClickListener2 implements View.OnClickListener {

    public final int mode;

    public final MultiTypeArrayAdapter adapter;

    public final ShopSection section;

    public DialogClickListener2(MultiTypeArrayAdapter multiTypeArrayAdapter, ShopSection shopSection, int mode) {
        this.mode = mode;

        this.adapter = multiTypeArrayAdapter;
        this.section = shopSection;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int mode = this.mode;
        ShopSection shopSection = this.section;

        MultiTypeArrayAdapter multiTypeArrayAdapter = this.adapter;
        if (mode == 0) {
            int defaultType = MultiTypeArrayAdapter.DEFAULT_TYPE;
            multiTypeArrayAdapter.getClass();
            final int sectionId = shopSection.id;
            // The adapter's host is cast to MainActivity, so an adapter built with another host
            // type throws ClassCastException here.
            MainActivity activity = (MainActivity) multiTypeArrayAdapter.host;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.Specify_Account_ID));
            final EditText editText = new EditText(activity);
            // Restricts the keyboard to digits; the value is read by DialogClickListener3 when OK
            // is pressed.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            builder.setView(editText);
            builder.setPositiveButton(activity.getString(R.string.OK), new DialogClickListener3(multiTypeArrayAdapter, sectionId, editText, 0));
            builder.setNegativeButton(activity.getString(R.string.CANCEL), null);
            StatsHelper.showDialogWithInput(builder, editText);
        } else if (mode == 1) {
            MainActivity activity = (MainActivity) multiTypeArrayAdapter.host;
            AccountApi networkClient = activity.networkClient;
            // Parameters start from ViewHelpers.newHashMap for this client; TeamID is then added
            // before the JoinTeam request.
            HashMap params = ViewHelpers.newHashMap(networkClient);
            params.put("TeamID", shopSection.id);
            networkClient.request("JoinTeam", params, 1, null);
            // The list request is made right after the join request, not from a callback of it;
            // the adapter's payload is cast to ListCallback2 to receive it.
            activity.networkClient.getTeamList((ListCallback2) multiTypeArrayAdapter.payload);
        } else if (mode != 2) {
            int defaultType = MultiTypeArrayAdapter.DEFAULT_TYPE;
            multiTypeArrayAdapter.getClass();
            multiTypeArrayAdapter.showLeaveConfirmation(shopSection.id, shopSection.name);
        } else {
            int defaultType = MultiTypeArrayAdapter.DEFAULT_TYPE;
            multiTypeArrayAdapter.getClass();
            final int sectionId = shopSection.id;
            MainActivity activity = (MainActivity) multiTypeArrayAdapter.host;

            AlertDialog.Builder builder2 = new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(activity.getString(R.string.Are_You_Sure_));
            StringBuilder sb = new StringBuilder();
            // The message is the Reject_Invitation string, then ": ", then the section name.
            ViewHelpers.appendResourceString(activity, R.string.Reject_Invitation, sb, ": ");

            // Yes runs TeamLeaveListener kind 1 with the section id. No only closes the dialog.
            DialogHelper.showWithNegativeButton(activity, R.string.No, builder2.setMessage(sb.append(shopSection.name).toString()).setPositiveButton(activity.getString(R.string.Yes), new TeamLeaveListener(multiTypeArrayAdapter, sectionId, 1)), null);
        }
    }
}
