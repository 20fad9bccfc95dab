/*
 * Binds clan invitations, one ImageData entry per row, and turns taps on a row into account
 * actions on the shared MainActivity. Each row shows the entry's text colorized by DisplayUtils,
 * plus accept and reject buttons that ask for confirmation in an AlertDialog before calling the
 * account with that text. A confirmed rejection also removes the entry from the adapter. A long
 * press on reject, wired only for moderators, rejects every invitation and empties the list.
 * Tapping the row itself opens the PLAYER_CLAN screen with the colorized text as its pending
 * title.
 */
package ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import app.model.GameScreen;
import app.model.ImageData;

import app.util.DisplayUtils;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;
import software.torrozo.nebulous.application.NavigationAction;

public class ClanInvitationAdapter2 extends ArrayAdapter<ImageData> {
    /**
     * Every handler reads strings, the friend and clan name sets, the account and navigation from
     * this activity when it fires, not when the row is bound.
     */
    private final MainActivity activity;

    public ClanInvitationAdapter2(MainActivity activity) {
        super(activity, R.layout.item_clan_invitation);
        this.activity = activity;
    }

    @Override
    public View getView(int position, final View convertView, ViewGroup parent) {
        View result;
        // A recycled row keeps the listeners of the entry it showed before, so every listener
        // below is set again on each bind to point at the current entry.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            result = inflater.inflate(R.layout.item_clan_invitation, parent, false);
        } else
            result = convertView;

        final ImageData ifo = getItem(position);
        TextView tvName = result.findViewById(R.id.tvName);
        // The colorized text depends on whether the text appears in the activity's friend and clan
        // name sets; the row click below builds the same value again for the title.
        tvName.setText(DisplayUtils.colorizeText(ifo.text, ifo.data, activity.friendNames.contains(ifo.text), activity.clanNames.contains(ifo.text)));

        ImageButton ibAccept = result.findViewById(R.id.ibAccept);
        ImageButton ibRemove = result.findViewById(R.id.ibRemove);

        ibAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog names the entry's text after the JOIN_CLAN string, and only Yes
                // reaches the account; notifyDataSetChanged here redraws the rows but does not
                // remove the entry.
                new AlertDialog.Builder(activity)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(activity.getString(R.string.Are_You_Sure_))
                        .setMessage(activity.getString(R.string.JOIN_CLAN) + ": " + ifo.text)
                        .setPositiveButton(activity.getString(R.string.Yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                if (activity == null) {
                                    return;
                                }

                                activity.account.acceptClanInvite(ifo.text);
                                notifyDataSetChanged();
                            }
                        })
                        .setNegativeButton(activity.getString(R.string.No), null).show();
            }
        });
        ibRemove.setOnClickListener(v -> confirmReject(ifo, v));
        // Only moderators can reject all invitations at once
        if (activity.gameClient.moderatorIds.contains(activity.account.getAccountId()))
            ibRemove.setOnLongClickListener(this::confirmRejectAll);

        // pendingTitle is set before changeState so the PLAYER_CLAN screen pushed with
        // NavigationAction.ADD finds the title ready.
        result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.pendingTitle = DisplayUtils.colorizeText(ifo.text, ifo.data, activity.friendNames.contains(ifo.text), activity.clanNames.contains(ifo.text));
                activity.changeState(GameScreen.PLAYER_CLAN, NavigationAction.ADD);
            }
        });

        return result;
    }

    /**
     * Only Yes reaches rejectInvitation; No has a null listener, so the dialog just closes and
     * nothing is sent.
     */
    private void confirmReject(ImageData ifo, View view) {
        new AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(activity.getString(R.string.Are_You_Sure_))
                .setMessage(activity.getString(R.string.Reject_Invitation) + ": " + ifo.text)
                .setPositiveButton(activity.getString(R.string.Yes), (dialog, id) -> rejectInvitation(ifo, dialog, id))
                .setNegativeButton(activity.getString(R.string.No), null).show();
    }

    private void rejectInvitation(ImageData ifo, DialogInterface dialog, int id) {
        if (activity == null)
            return;

        // The false flag rejects only the named invitation, which is then removed locally so the
        // row disappears without a reload.
        activity.account.rejectClanInvite(ifo.text, false);
        remove(ifo);
        notifyDataSetChanged();
    }

    /**
     * Returns true on every path so the long press is consumed and the plain click that opens the
     * single-reject dialog does not follow.
     */
    private boolean confirmRejectAll(View view) {
        if (activity == null)
            return true;

        new AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(activity.getString(R.string.Are_You_Sure_))
                .setMessage(activity.getString(R.string.Reject_Invitation) + ": " + activity.getString(R.string.ALL) + "!")
                .setPositiveButton(activity.getString(R.string.Yes), (dialog, id) -> rejectAll(dialog, id))
                .setNegativeButton(activity.getString(R.string.No), null).show();
        return true;
    }

    private void rejectAll(DialogInterface dialog, int id) {
        if (activity == null)
            return;

        // An empty name with the true flag asks the account to reject all invitations; clear()
        // then empties the local list to match.
        activity.account.rejectClanInvite("", true);
        clear();
        notifyDataSetChanged();
    }
}
