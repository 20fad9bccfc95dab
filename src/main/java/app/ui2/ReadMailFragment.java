/*
 * Shows one mail message and offers actions on it. onCreateView binds the views and onViewCreated
 * attaches listeners to them, so listeners are set only after the fields are filled. Each onResume
 * loads the mail selected in the activity. An id of -1 builds a local warning entry and hands it
 * straight to the response callback; any other id posts a ReadMail request whose reply goes to the
 * same callback. Except for Done, each button needs the mail field to be set. Delete, report and
 * block first ask for confirmation, then pass the action to ProfileDialogListener as 0, 1 or 2.
 */
package app.ui2;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.Date;
import java.util.HashMap;

import app.net.CallbackAdapter;
import settings.AccountApi;
import settings.RequestParams;
import settings.ServerEntry;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public class ReadMailFragment extends ThemedFragment implements View.OnClickListener {
    public static final int NONE = 0;
    public Button blockButton;
    public Button copyButton;
    public Button deleteButton;
    public Button doneButton;
    public TextView fromText;
    public Button markUnreadButton;
    public TextView messageText;
    /**
     * The mail field starts null. While it is null, onClick ignores every button except Done.
     */
    public ServerEntry mail = null;
    public Button replyButton;
    public Button reportButton;
    public TextView sentTimeText;
    public TextView statusText;
    public TextView subjectText;
    public TextView toText;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without being attached; the fragment framework adds the returned
        // root to the container.
        View rootView = inflater.inflate(R.layout.fragment_read_mail, container, false);
        this.statusText = rootView.findViewById(R.id.tvStatus);
        this.fromText = rootView.findViewById(R.id.tvFrom);
        this.toText = rootView.findViewById(R.id.tvTo);
        this.sentTimeText = rootView.findViewById(R.id.tvSentTime);
        this.subjectText = rootView.findViewById(R.id.tvSubject);
        this.messageText = rootView.findViewById(R.id.tvMessage);
        this.deleteButton = rootView.findViewById(R.id.bDelete);
        this.replyButton = rootView.findViewById(R.id.bReply);
        this.markUnreadButton = rootView.findViewById(R.id.bMarkUnread);
        this.doneButton = rootView.findViewById(R.id.bDone);
        this.reportButton = rootView.findViewById(R.id.bReport);
        this.copyButton = rootView.findViewById(R.id.bCopy);
        this.blockButton = rootView.findViewById(R.id.bBlock);
        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // These reset on every resume. Nothing in this class re-enables the block, report or copy
        // buttons.
        this.statusText.setVisibility(View.VISIBLE);
        this.blockButton.setEnabled(false);
        this.reportButton.setEnabled(false);
        this.copyButton.setEnabled(false);
        MainActivity activity = this.activity;
        AccountApi api = activity.networkClient;
        long mailId = activity.selectedMailId;
        // Both branches share one callback of kind 6, so the local warning and a server reply are
        // shown the same way.
        ResponseCallback callback = new ResponseCallback(6, this);
        // -1 means no stored mail is selected; the local warning is shown instead.
        if (mailId == -1L) {
            // no stored mail: show the account warning as a message from the server
            MainActivity apiActivity = api.activity;
            // The warning is labeled as from the server, is addressed to the current account and
            // player name, has the Warning subject, and is dated now for both of its dates.
            ServerEntry warning = new ServerEntry(mailId, -1, apiActivity.getString(R.string.SERVER),
                    api.getAccountId(), apiActivity.gameState.getPlayerName(), apiActivity.getString(R.string.Warning), false, new Date(),
                    new Date());
            warning.message = apiActivity.getString(R.string.account_warning);
            // The result is delivered at once on this thread, with no network round trip.
            callback.onResult(warning);
        } else {
            // The request carries the base account parameters plus MsgID. The CallbackAdapter of
            // kind 21 forwards the reply to the callback.
            HashMap map = RequestParams.base(api);
            map.put("MsgID", mailId);
            api.postRequest("ReadMail", map, 1, new CallbackAdapter(api, 21, callback));
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        this.deleteButton.setOnClickListener(this);
        this.replyButton.setOnClickListener(this);
        this.markUnreadButton.setOnClickListener(this);
        this.doneButton.setOnClickListener(this);
        this.reportButton.setOnClickListener(this);
        this.copyButton.setOnClickListener(this);
        this.blockButton.setOnClickListener(this);
        // The From and To fields get their own listeners, told apart by 0 and 1.
        this.fromText.setOnClickListener(new ResourceSelectClickListener(this, 0));
        this.toText.setOnClickListener(new ResourceSelectClickListener(this, 1));
    }

    @Override
    public final void onClick(View view) {
        // Done is checked before the null test on mail, so it still works while the mail is
        // loading.
        if (view == this.doneButton) {
            this.activity.onBackPressed();
        } else if (this.mail != null) {
            if (view == this.markUnreadButton) {
                AccountApi api = this.activity.networkClient;
                // The request passes a null callback. The button is then disabled, so this screen
                // cannot send it again.
                api.postRequest("MarkMailUnread", AccountApi.paramMap(this.mail.id, "msgID"), 1, null);
                this.markUnreadButton.setEnabled(false);
            } else if (view == this.deleteButton) {
                // The delete runs only through ProfileDialogListener 0 when OK is pressed. The
                // null listener on Cancel just closes the dialog.
                new AlertDialog.Builder(this.activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Are_You_Sure_)).setMessage(getString(R.string.Delete_Message)).setPositiveButton(getString(R.string.OK), new ProfileDialogListener(this, 0)).setNegativeButton(getString(R.string.CANCEL), null).show();
            } else if (view == this.replyButton) {
                // When the current account sent the mail, the reply goes to its recipient;
                // otherwise it goes to the sender. Example: replying to one of your own sent mails
                // addresses the person you sent it to.
                if (this.mail.senderId == this.activity.networkClient.getAccountId()) {
                    this.activity.replyToId = this.mail.recipientId;
                    this.activity.replyToName = this.mail.recipientName;
                } else {
                    this.activity.replyToId = this.mail.senderId;
                    this.activity.replyToName = this.mail.senderName;
                }
                this.activity.replySubject = this.mail.subject;
                // The reply keeps the subject but starts with no message body. It then opens
                // through request code 51.
                this.activity.replyMessage = null;
                this.activity.sendRequest((byte) 51, (byte) 0);
            } else if (view == this.reportButton) {
                new AlertDialog.Builder(this.activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Are_You_Sure_)).setMessage(getString(R.string.REPORT)).setPositiveButton(getString(R.string.OK), new ProfileDialogListener(this, 1)).setNegativeButton(getString(R.string.CANCEL), null).show();
            } else if (view == this.copyButton) {
                // The message body is copied as plain text under the COPY_NAME label, and a
                // confirmation message follows.
                ClipboardManager clipboard = (ClipboardManager) this.activity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.COPY_NAME), this.mail.message));
                this.activity.showMessage(0, getString(R.string.Copied_to_clipboard_));
            } else if (view == this.blockButton) {
                // The confirmation note tells the user that a block can be undone by sending a
                // friend request.
                new AlertDialog.Builder(this.activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Are_You_Sure_)).setMessage(getString(R.string.Note__You_can_unblock_someone_by_sending_them_a_friend_request_)).setPositiveButton(getString(R.string.OK), new ProfileDialogListener(this, 2)).setNegativeButton(getString(R.string.CANCEL), null).show();
            }
        }
    }
}
