/*
 * Shows mail as rows with the other party, the subject and the days left until expiry, and lets
 * the user open a message, delete one, or delete all. setMails replaces the full list and
 * reapplies the current filter, and applyFilter rebuilds the adapter's contents from it. Each
 * deletion goes to the account with the deleteRemote flag set through setDeleteRemote. It is then
 * removed from both mails and the adapter, so a later filter pass cannot bring it back. Unread
 * mail is drawn bold over the NewMail background color.
 */
package ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.util.DisplayUtils;

import app.model.GameScreen;
import settings.ServerEntry;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;
import software.torrozo.nebulous.application.NavigationAction;

/**
 * The full message list is kept in mails, and the adapter's own contents are the subset matching
 * filter.
 */
public class MailAdapter extends ArrayAdapter<ServerEntry> {
    /**
     * After setMails this is the same List object the caller passed in, so removals made here are
     * visible through the caller's reference too.
     */
    public List<ServerEntry> mails = new ArrayList<>();
    /**
     * An empty filter makes applyFilter add every mail.
     */
    public String filter = "";
    /**
     * Starts true and is passed unchanged to every deleteMail call until setDeleteRemote changes
     * it.
     */
    private boolean deleteRemote = true;
    private final MainActivity activity;

    public MailAdapter(MainActivity activity) {
        super(activity, R.layout.item_mail);
        this.activity = activity;
    }

    @Override
    public View getView(int position, final View convertView, final ViewGroup parent) {
        View result;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            result = inflater.inflate(R.layout.item_mail, parent, false);
        } else
            result = convertView;

        final ServerEntry item = getItem(position);
        TextView tvFromTo = result.findViewById(R.id.tvFromTo);
        TextView tvSubject = result.findViewById(R.id.tvSubject);
        TextView tvExpires = result.findViewById(R.id.tvExpires);
        ImageButton ibRemove = result.findViewById(R.id.ibRemove);

        LinearLayout llBG = result.findViewById(R.id.llBG);
        llBG.setBackgroundColor(item.unread ? activity.getResources().getColor(R.color.NewMail) : Color.TRANSPARENT);

        // Show the other party: the recipient for sent mail, otherwise the sender
        int id = item.fromId == activity.account.getAccountId() ? item.toId : item.fromId;
        CharSequence name = item.fromId == activity.account.getAccountId() ? item.toName : item.fromName;

        // These three flags, keyed by the other party's id, decide both the markers in the
        // bracketed prefix and the tint applied to it.
        boolean isMod = activity.gameClient.moderatorIds.contains(id);
        boolean isYTer = activity.selectedIds2.contains(id);
        boolean isFriend = activity.friendIds.contains(id);

        // Builds the prefix from the markers and the id. For example, a moderator friend with id
        // 42 gives "[" + the MOD string + " ❤42]".
        String s = "";
        s += "[";
        if (isMod) s += activity.getString(R.string.MOD) + " ";
        if (isYTer) s += activity.getString(R.string.YT) + " ";
        if (isFriend) s += "\u2764";
        s += "" + id + "]";
        int skyBlue = activity.getResources().getColor(R.color.SkyBlue);
        // The prefix length is taken before the name is appended, so the color span covers only
        // the bracketed prefix, while the unread bold span covers the whole text.
        int length = s.length();
        CharSequence fromTo = TextUtils.concat(s, " ", name);
        SpannableString coloredString = new SpannableString(fromTo);

        if (item.unread)
            coloredString.setSpan(new StyleSpan(Typeface.BOLD), 0, fromTo.length(), 0);

        coloredString.setSpan(new ForegroundColorSpan(DisplayUtils.getTintedColor(skyBlue, isMod, isYTer, isFriend)), 0, length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tvFromTo.setText(coloredString);

        SpannableString out = new SpannableString(item.subject);
        if (item.unread)
            out.setSpan(new StyleSpan(Typeface.BOLD), 0, out.length(), 0);

        tvSubject.setText(out);

        Date date = new Date();
        // TimeUnit.convert truncates toward zero, so 4 days 23 hours left shows 4. An expired
        // message gives zero or a negative count, which is clamped to 0.
        long diff = TimeUnit.DAYS.convert(item.expires.getTime() - date.getTime(), TimeUnit.MILLISECONDS);
        diff = Math.max(diff, 0L);
        out = new SpannableString(diff + " " + activity.getString(R.string.Days));
        if (item.unread)
            out.setSpan(new StyleSpan(Typeface.BOLD), 0, out.length(), 0);

        tvExpires.setText(out);
        // Days 0–4 show red, 5–29 yellow, and 30 or more light green.
        if (diff < 5)
            tvExpires.setTextColor(activity.getResources().getColor(R.color.Red));
        else if (diff < 30)
            tvExpires.setTextColor(activity.getResources().getColor(R.color.Yellow));
        else
            tvExpires.setTextColor(activity.getResources().getColor(R.color.LightGreen));

        ibRemove.setOnClickListener(v -> showDeleteDialog(item, v));
        // A click deletes one message; a long press offers to delete them all.
        ibRemove.setOnLongClickListener(this::showDeleteAllDialog);
        result.setOnClickListener(v -> openMail(item, v));
        return result;
    }

    public void setDeleteRemote(boolean isChecked) {
        deleteRemote = isChecked;
    }

    /**
     * The match is a case-sensitive substring test on both ids, the subject and both names. For
     * example, filter "12" keeps mail from id 312 or with "12" in its subject. The adapter is
     * cleared first, so the result never holds duplicates from an earlier pass.
     */
    public void applyFilter(String filter) {
        this.filter = filter;
        clear();
        if (filter.length() == 0)
            addAll(mails);
        else
            for (ServerEntry mm : mails) {
                String fromString = mm.fromId + "";
                String toString = mm.toId + "";

                if (fromString.contains(filter) || toString.contains(filter) || mm.subject.contains(filter) || mm.fromName.toString().contains(filter) || mm.toName.toString().contains(filter))
                    add(mm);
            }

        notifyDataSetChanged();
    }

    private void openMail(ServerEntry item, View v) {
        // The mail id is passed to the READ_MAIL screen through activity.lastUpdateTime, so it
        // must be set before changeState.
        activity.lastUpdateTime = item.mailId;
        activity.changeState(GameScreen.READ_MAIL, NavigationAction.ADD);
    }

    private boolean showDeleteAllDialog(View view) {
        new AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(activity.getString(R.string.Are_You_Sure_))
                .setMessage(activity.getString(R.string.Delete_ALL_Messages_))
                .setPositiveButton(activity.getString(R.string.OK), this::confirmDeleteAll)
                .setNegativeButton(activity.getString(R.string.CANCEL), null).show();
        // Returning true consumes the long press, so the single-delete click does not also fire.
        return true;
    }

    private void showDeleteDialog(ServerEntry mm, View v) {
        new AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(activity.getString(R.string.Are_You_Sure_))
                .setMessage(activity.getString(R.string.Delete_Message))
                .setPositiveButton(activity.getString(R.string.OK), (dialog, id) -> confirmDelete(mm, dialog, id))
                .setNegativeButton(activity.getString(R.string.CANCEL), null).show();
    }

    private void confirmDelete(ServerEntry mm, DialogInterface dialog, int id) {
        if (activity == null)
            return;

        activity.account.deleteMail(mm.mailId, deleteRemote);

        // The mail is removed from both lists; removing it only from the adapter would let the
        // next applyFilter restore it from mails.
        mails.remove(mm);
        remove(mm);
        notifyDataSetChanged();
    }

    private void confirmDeleteAll(DialogInterface dialog, int id) {
        if (activity == null)
            return;

        // Long.MAX_VALUE is passed as the mail id to ask for deleting every message.
        activity.account.deleteMail(Long.MAX_VALUE, deleteRemote);
        // Both the full list and the filtered view are emptied to match the delete-all request.
        mails.clear();
        clear();

        notifyDataSetChanged();
    }

    public void setMails(List<ServerEntry> mails) {
        // The new list is shown through the current filter, so a filter typed earlier stays in
        // effect.
        this.mails = mails;
        applyFilter(filter);
    }
}
