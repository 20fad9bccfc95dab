/*
 * Shows pending clan invitations as rows that offer only a remove button. Pressing it opens a
 * yes/no dialog. Confirming asks the account to remove the entry's score value as a clan member,
 * drops the row, redraws and then runs the caller's callback. Listeners are built for each bound
 * row and capture that row's entry, so a recycled view always acts on the entry it currently
 * shows.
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

import app.model.Callback;
import app.model.RankEntry;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public class ClanInvitationAdapter extends ArrayAdapter<RankEntry> {
    MainActivity activity;
    /**
     * Run after a confirmed removal, once the row is already gone from the adapter.
     */
    Callback actions;

    public ClanInvitationAdapter(MainActivity activity, Callback actions) {
        super(activity, R.layout.item_clan_invitation);
        this.activity = activity;
        this.actions = actions;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_clan_invitation, parent, false);
        }

        TextView tvName = (TextView) convertView.findViewById(R.id.tvName);

        ImageButton ibAccept = (ImageButton) convertView.findViewById(R.id.ibAccept);
        ImageButton ibRemove = (ImageButton) convertView.findViewById(R.id.ibRemove);

        // Invitation rows never offer accept, so the shared layout's accept button is hidden on
        // every bind.
        ibAccept.setVisibility(View.GONE);

        final RankEntry re = getItem(position);

        tvName.setText(String.format("%s (%d) -> %s (%d)", re.name, re.rank, re.tag, re.score));

        // Replacing the listener on every bind keeps a recycled view from acting on the entry it
        // showed earlier.
        ibRemove.setOnClickListener(new CancelInvitationListener(re));

        return convertView;
    }

    private class CancelInvitationListener implements View.OnClickListener {
        final RankEntry re;

        CancelInvitationListener(RankEntry re) {
            this.re = re;
        }

        @Override
        public void onClick(View view) {
            new AlertDialog.Builder(activity)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(activity.getString(R.string.Are_You_Sure_))
                    .setMessage(activity.getString(R.string.Cancel_Invitation) + ": " + re.score)
                    .setPositiveButton(activity.getString(R.string.Yes), new ConfirmCancelListener(this))
                    .setNegativeButton(activity.getString(R.string.No), null)
                    .show();
        }

        private class ConfirmCancelListener implements DialogInterface.OnClickListener {
            final CancelInvitationListener ciListener;

            ConfirmCancelListener(CancelInvitationListener ciListener) {
                this.ciListener = ciListener;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With no activity there is no account to update, so the confirmation does
                // nothing.
                if (activity == null)
                    return;

                activity.account.removeClanMember(re.score, false);
                // The row is dropped only after the account call, and the list redraws before the
                // callback runs.
                remove(re);
                ClanInvitationAdapter.this.notifyDataSetChanged();
                ClanInvitationAdapter.this.actions.onComplete();
            }
        }
    }
}
