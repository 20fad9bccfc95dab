/*
 * Shows the player's mail, keeping the full set in mails and the adapter's own items as a filtered
 * copy of it. applyFilter rebuilds the displayed items from mails. getView draws each row: a
 * coloured header for the other party, bold text while the mail is unread, and the days left
 * before it expires. Row controls delete one mail or all of them through the network client and
 * from both lists, and tapping a row opens the full message and marks it read.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import app.dialog.StatsHelper;
import app.util.GameUtils;
import app.res.PermissionCompat;
import app.dialog.DialogHelper;
import settings.ServerEntry;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;
import app.util.SpanUtil;

public final class MailAdapter extends ArrayAdapter<ServerEntry> {
    public final MainActivity activity;
    /**
     * The source list for filtering; the displayed items are copied from it, so each deletion has
     * to update both lists, as the remove handlers do.
     */
    public List<ServerEntry> mails = new ArrayList<>();
    public String filterText = "";
    public boolean active = true;

    public MailAdapter(MainActivity activity) {
        super(activity, R.layout.item_mail);
        this.activity = activity;
    }

    public void applyFilter(String filterText) {
        this.filterText = filterText;
        this.clear();

        // An empty filter shows every mail without testing any of them.
        if (filterText.length() == 0) {
            this.addAll(mails);
            this.notifyDataSetChanged();
            return;
        }

        // Matches the filter as a case-sensitive substring of the sender ID, recipient ID, subject
        // and both names. For example, the filter "12" matches sender 5123.
        for (ServerEntry se : mails) {
            String name = "" + se.senderId;
            String name2 = "" + se.recipientId;

            if (name.contains(filterText) || name2.contains(filterText) || se.subject.contains(filterText) || se.senderName.toString().contains(filterText) || se.recipientName.toString().contains(filterText))
                this.add(se);
        }

        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View v, @NonNull ViewGroup parent) {
        Context context = activity;
        final ServerEntry entry;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.item_mail, parent, false);
        }

        entry = getItem(position);
        Objects.requireNonNull(entry);
        TextView tvFromTo = v.findViewById(R.id.tvFromTo);
        TextView tvSubject = v.findViewById(R.id.tvSubject);
        TextView tvExpires = v.findViewById(R.id.tvExpires);
        ImageButton ibRemove = v.findViewById(R.id.ibRemove);
        LinearLayout llBG = v.findViewById(R.id.llBG);
        // Unread mail gets the NewMail background; read mail stays transparent.
        llBG.setBackgroundColor(entry.unread ? PermissionCompat.getColorCompat(activity, R.color.NewMail) : Color.TRANSPARENT);

        // the account on the other side of the mail
        int otherAccountID = entry.senderId == activity.networkClient.getOwnId() ? entry.recipientId : entry.senderId;
        // Uses the same own-ID test as the line above, so the name shown always belongs to the
        // same side as the ID.
        CharSequence otherName = entry.senderId == activity.networkClient.getOwnId() ? entry.recipientName : entry.senderName;
        // Membership in these ID sets sets the flags that add tags to the header and choose its
        // colour.
        boolean isMod = activity.game.recentIds.contains(otherAccountID);
        boolean isYoutube = activity.youtubeIds.contains(otherAccountID);
        boolean isSupporter = activity.supporterIds.contains(otherAccountID);
        // An account ID of -1 marks a guest.
        boolean isGuest = otherAccountID == -1;

        // Builds the prefix as "[", then any tags, then the ID and "]". A guest with no other
        // flags gets "[" + the tag + "-1]".
        String header = "[";

        if (isMod)
            header += activity.getString(R.string.MOD) + " ";

        if (isYoutube)
            header = SpanUtil.builderOf(header).append(activity.getString(R.string.YT)).append(" ").toString();

        if (isSupporter)
            header = DialogHelper.concat(header, "❤");

        if (isGuest)
            header = DialogHelper.concat(header, "\uD83D\uDCBB");

        header += otherAccountID + "]";

        int blueColor = PermissionCompat.getColorCompat(activity, R.color.SkyBlue);
        // Measured before the name is appended, so the colour span below covers only the bracketed
        // prefix.
        int prefixLength = header.length();
        CharSequence result = TextUtils.concat(header, " ", otherName);
        SpannableString fromTo = new SpannableString(result);

        if (entry.unread)
            fromTo.setSpan(new StyleSpan(Typeface.BOLD), 0, result.length(), 0);

        fromTo.setSpan(new ForegroundColorSpan(GameUtils.getPlayerColor(blueColor, isMod, isYoutube, isSupporter, isGuest)), 0, prefixLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        tvFromTo.setText(fromTo);
        SpannableString subject = new SpannableString(entry.subject);

        if (entry.unread)
            subject.setSpan(new StyleSpan(Typeface.BOLD), 0, subject.length(), 0);

        tvSubject.setText(subject);

        Date now = new Date();
        // convert truncates, so 4.9 days left gives 4; an expiry already past gives a negative
        // value, which the next line clamps to 0.
        long diff = TimeUnit.DAYS.convert(entry.expires.getTime() - now.getTime(), TimeUnit.MILLISECONDS);
        diff = Math.max(diff, 0);
        SpannableString daysLeft = new SpannableString(DialogHelper.appendResource(activity, R.string.Days, new StringBuilder().append(diff).append(" ")));

        if (entry.unread)
            daysLeft.setSpan(new StyleSpan(Typeface.BOLD), 0, daysLeft.length(), 0);

        tvExpires.setText(daysLeft);

        // Fewer than 5 days shows red, 5 to 29 days yellow, and 30 or more light green.
        if (diff < 5)
            tvExpires.setTextColor(PermissionCompat.getColorCompat(activity, R.color.Red));
        else if (diff < 30)
            tvExpires.setTextColor(PermissionCompat.getColorCompat(activity, R.color.Yellow));
        else
            tvExpires.setTextColor(PermissionCompat.getColorCompat(activity, R.color.LightGreen));

        // A tap asks for confirmation, then removes the mail from the server, from mails and from
        // the displayed items.
        ibRemove.setOnClickListener(view -> {
            DialogClickListener diagClick = new DialogClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.networkClient.removeMail(entry);
                    mails.remove(entry);
                    MailAdapter.this.remove(entry);
                    MailAdapter.this.notifyDataSetChanged();
                }
            };

            StatsHelper.showDialog(activity, activity.getString(R.string.Warning), activity.getString(R.string.Remove_this_entry_), activity.getText(R.string.Yes), activity.getText(R.string.No), diagClick);
        });

        // A long press clears all mail after confirmation; returning true consumes the press so
        // the single-remove tap does not also fire.
        ibRemove.setOnLongClickListener(view -> {
            DialogClickListener diagClick = new DialogClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.networkClient.removeAllMail();
                    mails.clear();
                    MailAdapter.this.clear();
                    MailAdapter.this.notifyDataSetChanged();
                }
            };

            StatsHelper.showDialog(activity, activity.getString(R.string.Warning), activity.getString(R.string.Remove_all_entries_), activity.getText(R.string.Yes), activity.getText(R.string.No), diagClick);
            return true;
        });

        // The OK button sends markAsRead only if the mail is still unread, so it is sent once per
        // mail; the redraw then drops the bold text and highlight.
        v.setOnClickListener(view -> new AlertDialog.Builder(activity).setTitle(R.string.app_name).setMessage(activity.getString(R.string.Mail_Sent_From_) + entry.senderName + "\n" + activity.getString(R.string.Mail_Sent_To_) + entry.recipientName + "\n\n" + activity.getString(R.string.Subject_) + entry.subject + "\n\n" + activity.getString(R.string.Message_) + entry.message).setPositiveButton(android.R.string.yes, (dialog, which) -> {
            if (entry.unread) {
                entry.unread = false;
                activity.networkClient.markAsRead(entry);
            }

            notifyDataSetChanged();
        }).setIcon(android.R.drawable.ic_dialog_info).show());
        return v;
    }
}
