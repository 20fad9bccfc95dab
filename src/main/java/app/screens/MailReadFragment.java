/*
 * Displays one mail message and lets the player act on it. onResume disables the block, report and
 * copy buttons, shows the status text and calls activity.account.readMail with showMail as the
 * callback. showMail stores the message in the mail field, fills the sender and recipient lines
 * with colored badge prefixes and re-enables buttons. Until mail is set, every button except Done
 * and both name taps do nothing. Delete, report and block go through a confirmation dialog whose
 * OK handler calls the account or settings and then disables that button.
 */
package app.screens;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.Locale;

import app.model.GameScreen;
import settings.ServerEntry;
import app.model.ReportReason;

import app.util.DisplayUtils;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.BaseGameFragment;
import software.torrozo.nebulous.application.NavigationAction;

public class MailReadFragment extends BaseGameFragment implements View.OnClickListener
{
    public static final String TAG = MailReadFragment.class.getName();
    
    TextView statusText;
    TextView fromText;
    TextView toText;
    TextView sentTimeText;
    TextView subjectText;
    TextView messageText;
    
    Button markUnreadButton;
    Button deleteButton;
    Button replyButton;
    Button doneButton;
    Button reportButton;
    Button copyButton;
    Button blockButton;
    
    /**
     * Set by showMail; null until the message arrives, and the click handlers check for that.
     */
    ServerEntry mail = null;
    
    @Override
    public void onClick(View v)
    {
        // Done is handled before the null check so the player can leave while the message is still
        // loading.
        if (v == doneButton)
        {
            activity.onBackPressed();
            return;
        }
        
        if (mail == null)
            return;
        
        if (v == markUnreadButton)
        {
            // The button is disabled after marking the mail unread, so the same request cannot be
            // sent again from this screen.
            activity.account.markMailUnread(mail.id);
            markUnreadButton.setEnabled(false);
        }
        else if (v == deleteButton)
            new AlertDialog.Builder(activity)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.Are_You_Sure_))
                    .setMessage(getString(R.string.Delete_Message))
                    .setPositiveButton(getString(R.string.OK), (dialog, which) -> deleteConfirmed(dialog, which))
                    .setNegativeButton(getString(R.string.CANCEL), null)
                    .show();

        else if (v == replyButton)
        {
            // Reply targets the other party: if the player sent this mail, the recipient's id and
            // name go into lastErrorCode and errorMessage2; otherwise the sender's id and name do.
            if (mail.senderId == activity.account.getAccountId())
            {
                activity.lastErrorCode = mail.recipientId;
                activity.errorMessage2 = mail.recipientName;
            }
            else
            {
                activity.lastErrorCode = mail.senderId;
                activity.errorMessage2 = mail.senderName;
            }
            
            // The subject is stored in pendingAccount and lastMessage2 is cleared before
            // WRITE_MAIL is pushed with ADD navigation.
            activity.pendingAccount = mail.subject;
            activity.lastMessage2 = null;
            activity.changeState(GameScreen.WRITE_MAIL, NavigationAction.ADD);
        }
        else if (v == reportButton)
            new AlertDialog.Builder(activity)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.Are_You_Sure_))
                    .setMessage(getString(R.string.REPORT))
                    .setPositiveButton(getString(R.string.OK), (dialog, which) -> reportConfirmed(dialog, which))
                    .setNegativeButton(getString(R.string.CANCEL), null)
                    .show();
        else if (v == copyButton)
        {
            // Copies only the body as plain text and confirms with a short toast.
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(getString(R.string.COPY_NAME), mail.body);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(activity, getString(R.string.Copied_to_clipboard_), Toast.LENGTH_SHORT).show();
        }
        else if (v == blockButton)
            new AlertDialog.Builder(activity)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.Are_You_Sure_))
                    .setMessage(getString(R.string.Note__You_can_unblock_someone_by_sending_them_a_friend_request_))
                    .setPositiveButton(getString(R.string.OK), (dialog, which) -> blockConfirmed(dialog, which))
                    .setNegativeButton(getString(R.string.CANCEL), null)
                    .show();
    }
    
    private void deleteConfirmed(DialogInterface dialog, int which)
    {
        // A dialog callback can run after the activity is gone, so each confirm handler returns
        // early when activity is null.
        if (activity == null)
            return;
        
        // Deletes by mail id with true as the second argument, then disables the button.
        activity.account.deleteMail(mail.id, true);
        deleteButton.setEnabled(false);
    }
    
    private void reportConfirmed(DialogInterface dialog, int which)
    {
        if (activity == null)
            return;
        
        // Reports the sender with the MAIL reason, the mail id and subject, and the sender name
        // converted with toString.
        activity.account.reportPlayer(mail.senderId, ReportReason.MAIL, mail.id, mail.subject, mail.senderName.toString());
        reportButton.setEnabled(false);
    }
    
    private void blockConfirmed(DialogInterface dialog, int which)
    {
        if (activity == null)
            return;
        
        // Blocks the sender through activity.settings, then disables the button so the block is
        // not sent twice.
        activity.settings.blockUser(mail.senderId, mail.senderName.toString(), activity, true);
        blockButton.setEnabled(false);
    }
    
    private void showMail(ServerEntry message)
    {
        // Returns without storing the message when the activity is gone, so mail stays null and
        // block, report and copy stay disabled.
        if (activity == null)
            return;
        
        mail = message;
        
        // Block and report are enabled only for mail the player did not send, because both act on
        // the sender.
        if (mail.senderId != activity.account.getAccountId())
        {
            blockButton.setEnabled(true);
            reportButton.setEnabled(true);
        }

        copyButton.setEnabled(true);
        
        // Badge flags for the sender: moderator comes from gameClient.moderatorIds, youtuber from
        // selectedIds2 and sponsor from friendIds, each looked up by the sender's id.
        boolean moderator = activity.gameClient.moderatorIds.contains(mail.senderId);
        boolean youtuber = activity.selectedIds2.contains(mail.senderId);
        boolean sponsor = activity.friendIds.contains(mail.senderId);
        
        int baseColor = activity.getResources().getColor(R.color.SkyBlue);
        
        // Badge prefix "[MOD YT ❤id]" shown in a tinted color before the name
        String badgeStr = "[";

        if (moderator)
            badgeStr += getString(R.string.MOD) + " ";

        if (youtuber)
            badgeStr += getString(R.string.YT) + " ";

        if (sponsor)
            badgeStr += "❤";
        
        // Example: a moderator and sponsor with id 42 gets "[" + the MOD string + " ❤42]". The id
        // is always inside the brackets, so a sender with no badges shows "[42]".
        CharSequence fromStr = badgeStr + mail.senderId + "]";
        
        // pos marks the end of the bracketed prefix, so the color span covers only the badges and
        // id and not the name that follows.
        int pos = fromStr.length();
        // TextUtils.concat keeps any spans already on senderName.
        fromStr = TextUtils.concat(fromStr, " ", mail.senderName);
        Spannable spannable = new SpannableString(fromStr);
        
        // getTintedColor derives the prefix color from SkyBlue and the three flags.
        spannable.setSpan(new ForegroundColorSpan(DisplayUtils.getTintedColor(baseColor, moderator, youtuber, sponsor)), 0, pos, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        
        fromText.setText(spannable);
        
        // The same badge and color logic is repeated for the recipient, reusing the same locals.
        moderator = activity.gameClient.moderatorIds.contains(mail.recipientId);
        youtuber = activity.selectedIds2.contains(mail.recipientId);
        sponsor = activity.friendIds.contains(mail.recipientId);
        
        baseColor = activity.getResources().getColor(R.color.SkyBlue);
        
        badgeStr = "[";

        if (moderator)
            badgeStr += getString(R.string.MOD) + " ";

        if (youtuber)
            badgeStr += getString(R.string.YT) + " ";

        if (sponsor)
            badgeStr += "❤";
        
        CharSequence recipientStr = badgeStr + mail.recipientId + "]";
        
        pos = recipientStr.length();
        
        if (recipientStr.length() > 0)
            recipientStr = TextUtils.concat(recipientStr, " ");

        recipientStr = TextUtils.concat(recipientStr, mail.recipientName);
        spannable = new SpannableString(recipientStr);

        spannable.setSpan(new ForegroundColorSpan(DisplayUtils.getTintedColor(baseColor, moderator, youtuber, sponsor)), 0, pos, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        
        toText.setText(spannable);
        // The sent time is formatted with SHORT date and time styles for the default locale.
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
        sentTimeText.setText(df.format(mail.sentTime));
        subjectText.setText(mail.subject);
        messageText.setText(mail.body);
        
        // Hiding the status text marks loading as finished, and onResume shows it again.
        statusText.setVisibility(View.GONE);
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();

        // Every resume resets the screen to its loading state and fetches again, so block, report
        // and copy are re-enabled only when showMail runs.
        statusText.setVisibility(View.VISIBLE);
        blockButton.setEnabled(false);
        reportButton.setEnabled(false);
        copyButton.setEnabled(false);
        
        // readMail receives activity.lastUpdateTime, and showMail is the callback that gets the
        // message.
        activity.account.readMail(activity.lastUpdateTime, this::showMail);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_read_mail, container, false);

        statusText = view.findViewById(R.id.tvStatus);
        fromText = view.findViewById(R.id.tvFrom);
        toText = view.findViewById(R.id.tvTo);
        sentTimeText = view.findViewById(R.id.tvSentTime);
        subjectText = view.findViewById(R.id.tvSubject);
        messageText = view.findViewById(R.id.tvMessage);
        deleteButton = view.findViewById(R.id.bDelete);
        replyButton = view.findViewById(R.id.bReply);
        markUnreadButton = view.findViewById(R.id.bMarkUnread);
        doneButton = view.findViewById(R.id.bDone);
        reportButton = view.findViewById(R.id.bReport);
        copyButton = view.findViewById(R.id.bCopy);
        blockButton = view.findViewById(R.id.bBlock);
        
        return view;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // All buttons share onClick, which tells them apart by reference, while the two name lines
        // use their own handlers.
        deleteButton.setOnClickListener(this);
        replyButton.setOnClickListener(this);
        markUnreadButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        blockButton.setOnClickListener(this);
        
        fromText.setOnClickListener(this::openSenderMenu);
        toText.setOnClickListener(this::openRecipientMenu);
    }
    
    /**
     * Opens PLAYER_MENU for the sender by setting viewedAccountId, clearing errorMessage and
     * setting pendingTitle to empty, then pushing the screen with ADD; it does nothing before the
     * mail loads.
     */
    private void openSenderMenu(View view)
    {
        if (mail == null)
            return;
        
        activity.viewedAccountId = mail.senderId;
        activity.errorMessage = null;
        activity.pendingTitle = "";
        activity.changeState(GameScreen.PLAYER_MENU, NavigationAction.ADD);
    }

    /**
     * Works like openSenderMenu but uses the recipient's id.
     */
    private void openRecipientMenu(View view)
    {
        if (mail == null)
            return;
        
        activity.viewedAccountId = mail.recipientId;
        activity.errorMessage = null;
        activity.pendingTitle = "";
        activity.changeState(GameScreen.PLAYER_MENU, NavigationAction.ADD);
    }
}
