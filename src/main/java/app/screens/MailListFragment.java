/*
 * Lists the account's received or sent mail, with a text filter and a toggle for mail
 * notifications. refreshMailList marks the chosen tab, empties the adapter and requests the list,
 * and onMailLoaded fills the adapter and shows the notification checkbox with the server's value.
 * Changing the checkbox sends the new value and re-enables the box once the server answers.
 */
package app.screens;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ui.adapter.MailAdapter;

import java.util.List;

import app.model.AccountApi;
import app.model.GameScreen;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.NavigationAction;
import software.torrozo.nebulous.application.BaseGameFragment;

public class MailListFragment extends BaseGameFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public static final String TAG = MailListFragment.class.getName();
    /**
     * The field is static, so the chosen tab (received or sent) carries over to later instances of
     * this screen for as long as the process lives.
     */
    private static boolean showReceived = true;
    Button doneButton, refreshButton, filterButton, writeButton, receivedButton, sentButton;
    private CheckBox notificationsCheckBox;
    TextView statusText;
    ListView mailList;

    MailAdapter adapter;

    /**
     * The old rows are cleared and notified before the request, so they do not linger while the
     * new list loads. The checkbox is hidden until the reply, so the user cannot toggle it before
     * its value is known.
     */
    private void refreshMailList() {
        if (showReceived) {
            receivedButton.setBackgroundResource(R.drawable.menu_background_selected);
            sentButton.setBackgroundResource(R.drawable.menu_background_unselected);
        } else {
            receivedButton.setBackgroundResource(R.drawable.menu_background_unselected);
            sentButton.setBackgroundResource(R.drawable.menu_background_selected);
        }
        statusText.setVisibility(View.VISIBLE);
        notificationsCheckBox.setVisibility(View.GONE);

        adapter.clear();
        adapter.notifyDataSetChanged();

        // Passes the current tab flag to the adapter before any rows arrive.
        adapter.setDeleteRemote(showReceived);
        activity.account.requestMailList(showReceived, (mail, notifications) -> onMailLoaded(mail, notifications));
    }

    /**
     * Returns early if the fragment has lost its activity by the time the reply comes back.
     * Otherwise it swaps in the new rows and replaces the loading text with the notification
     * checkbox.
     */
    private void onMailLoaded(List mail, boolean notifications) {

        if (activity == null)
            return;

        adapter.setMails(mail);
        notificationsCheckBox.setChecked(notifications);
        notificationsCheckBox.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.GONE);
    }

    /**
     * Applies the typed text as the adapter filter, then bases the button color on adapter.filter.
     * Any non-empty filter turns it green, and an empty entry restores the normal background.
     */
    private void onFilterConfirmed(EditText input, DialogInterface dialog, int which) {
        if (activity == null)
            return;

        adapter.applyFilter(input.getText().toString());
        filterButton.setBackgroundResource(adapter.filter.length() > 0 ? R.drawable.button_menu_green : R.drawable.button_menu);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Disables the box and shows the status text while the server updates. Only the mail reply
        // is handled: it sets the confirmed value and re-enables the box, and the other setting
        // callbacks do nothing.
        if (buttonView == notificationsCheckBox) {
            notificationsCheckBox.setEnabled(false);
            statusText.setVisibility(View.VISIBLE);
            activity.account.updateMailNotificationSetting(isChecked, new AccountApi.SettingsCallback() {

                @Override
                public void onMailSetting(boolean enabled) {
                    notificationsCheckBox.setChecked(enabled);
                    notificationsCheckBox.setEnabled(true);
                    statusText.setVisibility(View.GONE);
                }

                @Override
                public void onClickSetting(boolean autoClick) {
                }

                @Override
                public void onMassBoostSetting(boolean enabled) {
                }

                @Override
                public void onXpBoostSetting(boolean enabled) {
                }
            });
        }
    }

    @Override
    public void onClick(View v) {

        if (v == writeButton) {
            activity.changeState(GameScreen.WRITE_MAIL, NavigationAction.ADD);
        }
        else if (v == refreshButton) {
            refreshMailList();
        }
        else if (v == filterButton) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(getString(R.string.Subject) + " / " + getString(R.string.Player_Name) + " / " + getString(R.string.Account_ID));

            // Input is capped at 32 characters and prefilled with the current filter, fully
            // selected, so typing replaces it at once.
            final EditText input = new EditText(activity);
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
            input.setText(adapter.filter);
            input.setSelection(0, input.getText().toString().length());
            builder.setView(input);

            builder.setPositiveButton(getString(R.string.OK), (dialog, which) -> onFilterConfirmed(input, dialog, which));
            builder.setNegativeButton(getString(R.string.CANCEL), null);
            AlertDialog dialog = builder.create();

            //reflect full screen settings
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            // Asks for the soft keyboard to show as soon as the dialog window appears.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            dialog.show();
            // Copies the activity's system UI visibility flags onto the dialog's decor view after
            // show(), while the window is still not focusable.
            dialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
            // Clearing the flag lets the dialog take input focus again, so the text field can be
            // typed into.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        else if (v == doneButton) {
            activity.onBackPressed();
        }
        else if (v == receivedButton) {
            // Sets the shared tab flag before reloading, because refreshMailList reads it for both
            // the tab highlight and the request.
            showReceived = true;
            refreshMailList();
        }
        else if (v == sentButton) {
            showReceived = false;
            refreshMailList();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mail_list, container, false);
        mailList = rootView.findViewById(R.id.lvMail);
        statusText = rootView.findViewById(R.id.tvStatus);
        notificationsCheckBox = rootView.findViewById(R.id.cbNotifications);
        writeButton = rootView.findViewById(R.id.bWrite);
        refreshButton = rootView.findViewById(R.id.bRefresh);
        filterButton = rootView.findViewById(R.id.bFilter);
        doneButton = rootView.findViewById(R.id.bDone);
        receivedButton = rootView.findViewById(R.id.bReceived);
        sentButton = rootView.findViewById(R.id.bSent);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshMailList();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        writeButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        receivedButton.setOnClickListener(this);
        sentButton.setOnClickListener(this);
        notificationsCheckBox.setOnCheckedChangeListener(this);

        // The adapter is created here, after the views are bound in onCreateView and before
        // onResume calls refreshMailList, which uses it.
        adapter = new MailAdapter(activity);
        mailList.setAdapter(adapter);
    }

}
