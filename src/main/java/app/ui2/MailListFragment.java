/*
 * Shows the player's mail as two tabs, received and sent, plus buttons for writing, refreshing,
 * filtering and leaving. onCreateView looks up the widgets, onViewCreated attaches listeners and
 * the adapter, and onResume then loads the list, so the adapter exists before the first request.
 * Every reload goes through updateMailList, which clears the adapter and asks the server for the
 * tab held in the static receivedSelected flag. The notification checkbox sends its own settings
 * request when toggled.
 */
package app.ui2;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import app.dialog.DialogHelper;
import app.ui.DialogActionListener;
import app.ui.MailAdapter;
import settings.AccountApi;
import settings.MailResponseHandler;
import settings.SettingsUpdateHandler;
import software.torrozo.nebulous.R;

public class MailListFragment extends ThemedFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
   public Button writeButton;
   public Button refreshButton;
    public Button filterButton;
    public ListView mailList;
   public MailAdapter mailAdapter;
    public Button doneButton;
   public Button receivedButton;
    public Button sentButton;
    /**
     * Static, so the chosen tab is shared by all instances and survives the fragment being
     * recreated; it defaults to the received tab.
     */
    public static boolean receivedSelected = true;
    public TextView statusText;
    public CheckBox notificationsCheckBox;

    /**
     * Only looks up widgets; listeners and the adapter are attached later in onViewCreated.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mail_list, container, false);

        mailList = (ListView) v.findViewById(R.id.lvMail);

        statusText = (TextView) v.findViewById(R.id.tvStatus);

        notificationsCheckBox = (CheckBox) v.findViewById(R.id.cbNotifications);

        writeButton = (Button) v.findViewById(R.id.bWrite);
        refreshButton = (Button) v.findViewById(R.id.bRefresh);
        filterButton = (Button) v.findViewById(R.id.bFilter);
        doneButton = (Button) v.findViewById(R.id.bDone);
        receivedButton = (Button) v.findViewById(R.id.bReceived);
        sentButton = (Button) v.findViewById(R.id.bSent);

        return v;
    }

    /**
     * Reloads on each resume, so returning from composing a message shows a fresh list.
     */
    @Override
    public final void onResume() {
        super.onResume();
        updateMailList();
    }

    /**
     * Relies on onCreateView having filled the widget fields; the fragment itself handles all
     * clicks and the checkbox change.
     */
    @Override
    public final void onViewCreated(View itemView, Bundle savedInstanceState) {
        writeButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        receivedButton.setOnClickListener(this);
        sentButton.setOnClickListener(this);

        notificationsCheckBox.setOnCheckedChangeListener(this);
        mailAdapter = new MailAdapter(activity);

        mailList.setAdapter(mailAdapter);
    }

    /**
     * Highlights the selected tab, then clears the list at once so rows from the other tab never
     * show while the request is pending. The status text is shown and the checkbox hidden for the
     * duration. The request passes the same flag under "Received" and to MailResponseHandler, so
     * the reply is read for the tab that was asked for.
     */
    public final void updateMailList() {
        if (receivedSelected) {
            receivedButton.setBackgroundResource(R.drawable.menu_background_selected);
            sentButton.setBackgroundResource(R.drawable.menu_background_unselected);
        }
        else {
            receivedButton.setBackgroundResource(R.drawable.menu_background_unselected);
            sentButton.setBackgroundResource(R.drawable.menu_background_selected);
        }

        statusText.setVisibility(View.VISIBLE);
        notificationsCheckBox.setVisibility(View.GONE);

        mailAdapter.clear();
        mailAdapter.notifyDataSetChanged();
        // The adapter is told which tab it is filling; received mail sets this to true.
        mailAdapter.active = receivedSelected;

        AccountApi api = activity.networkClient;
        ResponseCallback callback = new ResponseCallback(0, this);
        HashMap map = new HashMap<>();
        map.put("Received", receivedSelected);
        api.call("GetMailList", map, 1, new MailResponseHandler(api, receivedSelected, callback));
    }

    /**
     * Only the notification checkbox is handled. It is disabled before the request is sent, so the
     * user cannot send a second change while the first is in flight.
     */
    @Override
    public final void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
        if (buttonView == notificationsCheckBox) {
            notificationsCheckBox.setEnabled(false);
            statusText.setVisibility(View.VISIBLE);
            AccountApi api = activity.networkClient;
            com.facebook.ads.a_2 callback = new com.facebook.ads.a_2(this);
            // The checked state is sent under the key "mailNotifications".
            api.call("UpdateMailNotificationSetting", AccountApi.paramMap(isChecked, "mailNotifications"), 1,
                    new SettingsUpdateHandler(callback, 0));
        }
    }

    @Override
    public final void onClick(View v) {
        if (v == writeButton)
            activity.sendRequest((byte) 51, (byte) 0);
        else if (v == refreshButton)
            updateMailList();
        else if (v == filterButton) {
            // The title names the three fields the filter text can match: subject, player name and
            // account ID.
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setTitle(getString(R.string.Subject) + " / " + getString(R.string.Player_Name) + " / " + getString(R.string.Account_ID));

            final EditText input = new EditText(activity);
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            InputFilter[] FilterArray = new InputFilter[1];
            // Caps filter input at 32 characters.
            FilterArray[0] = new InputFilter.LengthFilter(32);
            input.setFilters(FilterArray);
            // Pre-fills the current filter and selects all of it, so typing replaces it outright.
            input.setText(mailAdapter.filterText);
            input.setSelection(0, input.getText().toString().length());

            alert.setView(input);

            // OK passes the field to DialogActionListener with code 17; Cancel just closes the
            // dialog.
            alert.setPositiveButton(getString(R.string.OK), new DialogActionListener(MailListFragment.this, 17, input));
            alert.setNegativeButton(getString(R.string.CANCEL), null);
            DialogHelper.showDialogWithInput(alert, input);

        } else if (v == doneButton)
            activity.onBackPressed();
        else if (v == receivedButton) {
            // Switching tabs updates the shared flag before reloading, so updateMailList
            // highlights and requests the new tab.
            receivedSelected = true;
            updateMailList();
        } else if (v == sentButton) {
            receivedSelected = false;
            updateMailList();
        }
    }
}
