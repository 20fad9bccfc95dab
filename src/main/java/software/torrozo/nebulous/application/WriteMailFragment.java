/*
 * Composes a paid mail either to one account or to the whole clan, with an optional clan rank
 * filter. loadMailInfo sets which controls are enabled for the current target and requests prices.
 * onMailInfoLoaded then picks the WRITE_MAIL or WRITE_MAIL_CLAN price and enables Send. Send
 * resolves the recipient ID and shows a confirm dialog that either mails through sendMail or
 * offers to buy plasma. The draft (recipient text, subject, message) is parked in activity fields
 * on pause and restored in onViewCreated, so it survives trips to the friend and clanmate pickers.
 */
package software.torrozo.nebulous.application;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import app.model.AccountApi;
import app.model.GameScreen;
import app.game.RecordEntry;
import app.game.Rank;
import app.dialog.DialogHelper;
import app.util.DisplayUtils;
import logging.Logger;
import ui.adapter.ClanRoleAdapter;

import software.torrozo.nebulous.R;

public class WriteMailFragment extends AccountHeaderFragment implements View.OnClickListener {
    public static final String TAG = WriteMailFragment.class.getName();

    TextView statusView;
    TextView priceView;
    EditText recipientField;
    EditText subjectField;
    EditText messageField;
    Button sendButton;
    Button resetButton;
    Button cancelButton;
    Button selectFriendButton;
    Button selectClanButton;
    CheckBox allClanCheckBox;
    Spinner clanRankSpinner;

    /**
     * Rank codes in spinner order. Index 0 is -1, and the rest come from toRankCode for INITIATE
     * through DIAMOND, so the spinner position indexes this list directly.
     */
    private ArrayList<Integer> rankIds;
    /**
     * Cleared only by a successful send. onPause reads it to decide whether to save the draft or
     * wipe it.
     */
    private boolean keepDraft = true;
    /**
     * Stays -1 until a price arrives. A value of 0 or less never marks account mail as
     * unaffordable in onClick.
     */
    private int mailPrice = -1;

    /**
     * In all-clan mode the recipient field is disabled and shows the clan name, the picker buttons
     * are hidden and the rank spinner is shown. The clan options stay disabled while
     * settings.clanName is null. Send is disabled and the price shows --- until onMailInfoLoaded
     * finds a price for this mode, so Send cannot be pressed while a toggle reload is pending.
     */
    private void loadMailInfo(HeaderMode mode) {
        statusView.setText(getString(R.string.Loading___));
        selectClanButton.setEnabled(!allClanCheckBox.isChecked() && activity.settings.clanName != null);
        selectFriendButton.setEnabled(!allClanCheckBox.isChecked());
        allClanCheckBox.setEnabled(activity.settings.clanName != null);
        recipientField.setEnabled(!allClanCheckBox.isChecked());
        if (allClanCheckBox.isChecked())
            recipientField.setText(DisplayUtils.colorizeText(activity.settings.clanName, activity.settings.clanColors, false, false));
        sendButton.setEnabled(false);
        priceView.setText("---");
        clanRankSpinner.setVisibility(allClanCheckBox.isChecked() ? View.VISIBLE : View.GONE);
        selectFriendButton.setVisibility(allClanCheckBox.isChecked() ? View.GONE : View.VISIBLE);
        selectClanButton.setVisibility(allClanCheckBox.isChecked() ? View.GONE : View.VISIBLE);
        // The lambda captures mode, so the reply is matched against the key of the mode that made
        // the request.
        activity.account.requestPurchasePrices(true, itemList -> onMailInfoLoaded(mode, itemList));
    }

    /**
     * ACCOUNT maps to WRITE_MAIL; every other mode, including CLAN, maps to WRITE_MAIL_CLAN.
     */
    private String getWriteMailKey(HeaderMode mode) {
        return mode == HeaderMode.ACCOUNT ? "WRITE_MAIL" : "WRITE_MAIL_CLAN";
    }

    /**
     * Takes the first entry whose name equals the mode's key and stops there. If no entry matches,
     * Send stays disabled and mailPrice keeps its earlier value.
     */
    private void onMailInfoLoaded(HeaderMode mode, List<RecordEntry> itemList) {
        if (activity == null)
            return;

        for (RecordEntry recordEntry : itemList) {
            if (recordEntry.name.equals(getWriteMailKey(mode))) {
                mailPrice = recordEntry.score;
                priceView.setText("" + recordEntry.score);
                sendButton.setEnabled(true);
                break;
            }
        }

        // Shows the message length against 1024, for example 37/1024. The message watcher keeps
        // this counter current.
        statusView.setText(messageField.getText().toString().length() + "/1024");
        updateHeaderMode(mode);
    }


    private void sendMail(int toID, DialogInterface dialogInterface, int which) {
        if (activity == null)
            return;

        // Passes the resolved ID, the subject and message text, the all-clan flag, and the rank
        // code at the spinner's position; the first spinner entry gives -1.
        activity.account.sendMail(
                toID,
                subjectField.getText().toString(),
                messageField.getText().toString(),
                allClanCheckBox.isChecked(),
                AccountApi.ClanRanks.fromRankCode(rankIds.get(clanRankSpinner.getSelectedItemPosition())),
                new AccountApi.MailSendCallback() {
                    @Override
                    public void onMailFailed() {
                        if (activity == null)
                            return;
                        // An exception while showing the error dialog is logged instead of
                        // escaping the callback.
                        try {
                            DialogHelper.showDialog(
                                    activity,
                                    getString(R.string.ERROR),
                                    getString(R.string.Failed_to_send_mail_),
                                    getString(R.string.OK));
                        } catch (Exception e) {
                            Logger.logError(Level.SEVERE, e.getMessage(), e);
                        }
                    }

                    @Override
                    public void onMailSent() {
                        if (activity == null)
                            return;
                        // A successful send clears the preselected recipient and the saved draft
                        // fields, so the next compose starts empty.
                        activity.lastErrorCode = -1;
                        activity.errorMessage2 = null;
                        activity.pendingAccount = null;
                        activity.lastMessage2 = null;
                        DialogHelper.showDialog(
                                activity,
                                getString(R.string.Information),
                                getString(R.string.Message_Sent_),
                                getString(R.string.OK));
                        // Cleared before leaving, so the onPause that follows wipes the draft
                        // instead of saving the sent text.
                        keepDraft = false;
                        activity.onBackPressed();
                    }
                });
    }

    private void onGetPlasmaClicked(DialogInterface dialogInterface, int which) {
        if (activity == null)
            return;
        // Taken when the balance is short: navigates to BUY_COINS_MENU with ADD.
        activity.changeState(GameScreen.BUY_COINS_MENU, NavigationAction.ADD);
    }

    private void clearForm(DialogInterface dialogInterface, int which) {
        if (activity == null)
            return;
        // Clears the subject and message and their saved copies. The recipient text and
        // activity.lastErrorCode are left unchanged.
        activity.lastMessage2 = activity.pendingAccount = null;
        subjectField.setText("");
        messageField.setText("");
    }

    private void onClanToggled(CompoundButton buttonView, boolean isChecked) {
        // Checking the box reloads in CLAN mode and unchecking reloads in ACCOUNT mode; either way
        // prices and the header are refreshed.
        loadMailInfo(isChecked ? HeaderMode.CLAN : HeaderMode.ACCOUNT);
    }

    @Override
    public void onClick(View v) {
        if (v == sendButton) {
            // activity.lastErrorCode holds a recipient ID set elsewhere, and -1 means none. With
            // -1 the typed recipient must parse as an integer. In all-clan mode no parsing happens
            // and the held value is passed on.
            int toID = activity.lastErrorCode;
            if (!allClanCheckBox.isChecked() && toID == -1) {
                try {
                    // Non-numeric text, such as a name, shows an error and nothing is sent.
                    toID = Integer.parseInt(recipientField.getText().toString());
                } catch (Exception e) {
                    DialogHelper.showDialog(activity, getString(R.string.ERROR), getString(R.string.Invalid_Account_ID_),
                            getString(R.string.OK));
                    return;
                }
            }

            // Copied to a final local so the dialog lambda can capture it.
            final int fromID = toID;

            AlertDialog.Builder adb = new AlertDialog.Builder(activity);
            adb.setIcon(android.R.drawable.ic_dialog_alert);

            // Only account mail is checked against the player's plasma balance
            boolean enoughPlasma = !(activity.lastSentTime.get() < mailPrice && !allClanCheckBox.isChecked() && mailPrice > 0);

            // With a price of 50 and activity.lastSentTime.get() at 30, account mail gets the
            // not-enough title and a GET_PLASMA button. The same numbers in clan mode still lead
            // to a purchase confirmation.
            adb.setTitle(getString(enoughPlasma ? R.string.Confirm_Purchase : R.string.Not_enough_plasma_));
            String itemName = getString(R.string.WRITE_MAIL);
            // Quotes the price label's text and a plasma label chosen by the clan flag.
            String message = (allClanCheckBox.isChecked() ? itemName + " " + getString(R.string.CLAN) : itemName) + "\n" + getString(R.string.Cost_) + " " + priceView.getText().toString() + " " + DisplayUtils.getPlasmaLabel(getResources(), allClanCheckBox.isChecked());
            adb.setMessage(message);


            if (enoughPlasma)
                adb.setPositiveButton(getString(R.string.PURCHASE), (dialog, which) -> sendMail(fromID, dialog, which));
            else
                adb.setPositiveButton(getString(R.string.GET_PLASMA), (dialog, which) ->
                        onGetPlasmaClicked(dialog, which));
            adb.setNegativeButton(getString(R.string.CANCEL), null);
            adb.show();

        } else if (v == cancelButton) {
            activity.onBackPressed();
        } else if (v == resetButton) {
            AlertDialog.Builder adb = new AlertDialog.Builder(activity);
            adb.setIcon(android.R.drawable.ic_dialog_alert);
            adb.setTitle(getString(R.string.Are_You_Sure_));
            adb.setMessage(getString(R.string.RESET));
            adb.setPositiveButton(getString(R.string.OK), (dialog, which) -> clearForm(dialog, which));
            adb.setNegativeButton(getString(R.string.CANCEL), null);
            adb.show();
        } else if (v == selectFriendButton) {
            // Sets the picker's mode through a static field before navigating, so the picker opens
            // in WRITE_MAIL mode.
            FriendSelectFragment.mode = FriendSelectFragment.SelectMode.WRITE_MAIL;
            activity.changeState(GameScreen.SELECTING_FRIEND, NavigationAction.ADD);
        } else if (v == selectClanButton) {
            ClanmateSelectFragment.action = ClanmateSelectFragment.ClanmateAction.WRITE_MAIL;
            activity.changeState(GameScreen.SELECTING_CLANMATE, NavigationAction.ADD);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_write_mail, container, false);

        super.bindViews(view);
        statusView = (TextView) view.findViewById(R.id.tvStatus);
        priceView = (TextView) view.findViewById(R.id.tvPrice);
        recipientField = (EditText) view.findViewById(R.id.etTo);
        subjectField = (EditText) view.findViewById(R.id.etSubject);
        messageField = (EditText) view.findViewById(R.id.etMessage);
        sendButton = (Button) view.findViewById(R.id.bSend);
        resetButton = (Button) view.findViewById(R.id.bReset);
        cancelButton = (Button) view.findViewById(R.id.bCancel);
        selectFriendButton = (Button) view.findViewById(R.id.bSelectFriend);
        selectClanButton = (Button) view.findViewById(R.id.bSelectClan);
        allClanCheckBox = (CheckBox) view.findViewById(R.id.cbAllClan);
        clanRankSpinner = (Spinner) view.findViewById(R.id.sClanRank);

        return view;
    }

    @Override
    public void onPause() {
        // Runs on every pause, including navigation to the pickers, so the draft is kept whenever
        // the screen is left without a send.
        super.onPause();

        // Keep the unsent draft unless the mail was sent
        if (keepDraft) {
            activity.errorMessage2 = recipientField.getText().toString();
            activity.pendingAccount = subjectField.getText().toString();
            activity.lastMessage2 = messageField.getText().toString();
        } else {
            // After a send the preselected recipient is also reset to -1.
            activity.lastErrorCode = -1;
            activity.errorMessage2 = null;
            activity.pendingAccount = null;
            activity.lastMessage2 = null;
        }
    }

    /**
     * Builds the rank list and the listeners, restores any saved draft, then loads prices in
     * ACCOUNT mode.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rankIds = new ArrayList<>();
        rankIds.add(-1);
        rankIds.add(AccountApi.ClanRanks.toRankCode(Rank.INITIATE));
        rankIds.add(AccountApi.ClanRanks.toRankCode(Rank.MEMBER));
        rankIds.add(AccountApi.ClanRanks.toRankCode(Rank.ELDER));
        rankIds.add(AccountApi.ClanRanks.toRankCode(Rank.ADMIN));
        rankIds.add(AccountApi.ClanRanks.toRankCode(Rank.DIAMOND));
        clanRankSpinner.setAdapter(new ClanRoleAdapter(activity, rankIds));
        clanRankSpinner.setVisibility(View.GONE);

        sendButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        selectFriendButton.setOnClickListener(this);
        selectClanButton.setOnClickListener(this);
        allClanCheckBox.setOnCheckedChangeListener((compoundButton, b) -> onClanToggled(compoundButton, b));

        // The text watchers are added after this restore, so setting the saved recipient does not
        // reset a preselected activity.lastErrorCode.
        if (activity.errorMessage2 != null)
            recipientField.setText(activity.errorMessage2);
        if (activity.pendingAccount != null)
            subjectField.setText(activity.pendingAccount);
        if (activity.lastMessage2 != null)
            messageField.setText(activity.lastMessage2);
        messageField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (activity == null)
                    return;
                statusView.setText(messageField.getText().toString().length() + "/1024");
                // Every edit also calls resetMatchTimer on the game client.
                activity.gameClient.resetMatchTimer();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        recipientField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (activity == null)
                    return;
                // Editing the recipient drops any preselected ID, so Send falls back to parsing
                // the typed text.
                activity.lastErrorCode = -1;
                activity.gameClient.resetMatchTimer();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        loadMailInfo(HeaderMode.ACCOUNT);
    }
}
